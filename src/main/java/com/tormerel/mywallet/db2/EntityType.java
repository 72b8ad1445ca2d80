/*
 * Exposes an entity's Class object so BaseDao can map cursor rows into it.
 */
package com.tormerel.mywallet.db2;

public interface EntityType<T> {
    Class<T> getClassType();
}
