/*
 * Persists CommonValue objects in the "CommonValue" table via BaseDao, and getInstance hands out
 * one instance that it creates on the first call. The private constructor fills in the table name
 * and the update and delete clauses keyed on CommonValueID. createContent converts an object to
 * ContentValues using fixed date patterns. Unlike the card, note and record stores, this class
 * keeps the base insert and delete, so no notification follows a write here.
 */
package com.tormerel.mywallet.db;

import android.content.ContentValues;

import com.tormerel.mywallet.db2.BaseDao;
import com.tormerel.mywallet.db2.ClauseStrategy;
import com.tormerel.mywallet.db2.DateParser;
import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.model.CommonValue;

import java.util.Date;

public class CommonValueDB extends BaseDao<CommonValue> {

    private static CommonValueDB INSTANCE;

    /**
     * The instance is built on the first call, and the same object is returned on every later
     * call.
     */
    public static CommonValueDB getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CommonValueDB();
        }
        return INSTANCE;
    }


    private CommonValueDB() {
        TB_Name = "CommonValue";
        updateClauseStragory = new ClauseStrategy<CommonValue>() {
            @Override
            public String getClause(CommonValue t) {
                // Doubling each single quote keeps the ID inside the quoted literal. The delete
                // clause below is built the same way, so updates and deletes select rows by the
                // same condition.
                return "CommonValueID = '" + String.valueOf(t.getCommonValueID()).replace("'", "''") + "'";
            }
        };

        deleteClauseStragory = new ClauseStrategy<CommonValue>() {
            @Override
            public String getClause(CommonValue t) {
                return "CommonValueID = '" + String.valueOf(t.getCommonValueID()).replace("'", "''") + "'";
            }
        };
    }

    @Override
    protected ContentValues createContent(CommonValue t) {
        try {
            return genericContentValues(t, new DateParser() {
                @Override
                public Date parserStringToDate(String date) {
                    return DateUtils.parseDate(date, "yyyy-MM-dd");
                }

                @Override
                public Date parserStringToDateTime(String date) {
                    return DateUtils.parseDate(date, "yyyy-MM-dd HH:mm:ss");
                }

                @Override
                public String parserStringToDateTime(Date date) {
                    return DateUtils.formatDate(date, "yyyy-MM-dd HH:mm:ss");
                }

                @Override
                public String parserStringToDate(Date date) {
                    return DateUtils.formatDate(date, "yyyy-MM-dd");
                }
            });
        } catch (IllegalAccessException e) {

        }
        // Reached only when genericContentValues throws IllegalAccessException, so callers get
        // null instead of an exception.
        return null;
    }


    @Override
    public Class<CommonValue> getClassType() {
        return CommonValue.class;
    }

}
