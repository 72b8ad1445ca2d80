/*
 * Stores SynchronizeData objects in the "SynchronizeData" table via BaseDao, with update and
 * delete clauses that match on ObjectID rather than a table-named ID. getInstance lazily creates a
 * shared instance, but the constructor is public, so callers can also build separate instances.
 * createContent builds ContentValues with fixed date patterns. The list form of insert is
 * overridden, while single inserts and deletes use the base behaviour.
 */
package com.tormerel.mywallet.db;

import android.content.ContentValues;

import com.tormerel.mywallet.db2.BaseDao;
import com.tormerel.mywallet.db2.ClauseStrategy;
import com.tormerel.mywallet.db2.DateParser;
import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.model.SynchronizeData;

import java.util.Date;
import java.util.List;

public class SynchronizeDataDB extends BaseDao<SynchronizeData> {

    private static SynchronizeDataDB INSTANCE;

    public static SynchronizeDataDB getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SynchronizeDataDB();
        }
        return INSTANCE;
    }


    /**
     * This constructor is public, unlike those of the other stores, so new SynchronizeDataDB()
     * yields an instance separate from the one held by getInstance.
     */
    public SynchronizeDataDB() {
        TB_Name = "SynchronizeData";
        updateClauseStragory = new ClauseStrategy<SynchronizeData>() {
            @Override
            public String getClause(SynchronizeData t) {
                // Rows are identified by ObjectID, with each single quote doubled so an ID such as
                // p'q matches as 'p''q'.
                return "ObjectID = '" + String.valueOf(t.getObjectID()).replace("'", "''") + "'";
            }
        };

        deleteClauseStragory = new ClauseStrategy<SynchronizeData>() {
            @Override
            public String getClause(SynchronizeData t) {
                return "ObjectID = '" + String.valueOf(t.getObjectID()).replace("'", "''") + "'";
            }
        };
    }

    @Override
    protected ContentValues createContent(SynchronizeData t) {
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
        // Reached only if genericContentValues throws IllegalAccessException, so the caller
        // receives null.
        return null;
    }


    @Override
    public Class<SynchronizeData> getClassType() {
        return SynchronizeData.class;
    }

    // Bulk insert is skipped for sync data and always reports success.
    @Override
    public boolean insert(List<SynchronizeData> beans) {
        // Only the list overload is replaced here; inserting a single SynchronizeData object still
        // goes through the base insert.
        return true;
    }

}
