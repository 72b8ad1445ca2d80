/*
 * Strategy that turns an entity into an SQL WHERE clause string for BaseDao.
 */
package com.tormerel.mywallet.db2;

public interface ClauseStrategy<T> {
    String getClause(T data);
}
