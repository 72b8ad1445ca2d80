/*
 * Stores Note objects in the "Note" table via BaseDao, and getInstance lazily creates the single
 * instance and returns it. The constructor names the table and supplies update and delete clauses
 * keyed on NoteID. createContent maps a note to ContentValues with fixed date patterns. insert and
 * delete are overridden so that the cash notification is refreshed after each base write.
 */
package com.tormerel.mywallet.db;

import android.content.ContentValues;

import com.tormerel.mywallet.App;
import com.tormerel.mywallet.CashNotification;
import com.tormerel.mywallet.db2.BaseDao;
import com.tormerel.mywallet.db2.ClauseStrategy;
import com.tormerel.mywallet.db2.DateParser;
import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.model.Note;

import java.util.Date;

public class NoteDB extends BaseDao<Note> {

    private static NoteDB INSTANCE;

    public static NoteDB getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NoteDB();
        }
        return INSTANCE;
    }


    private NoteDB() {
        TB_Name = "Note";
        updateClauseStragory = new ClauseStrategy<Note>() {
            @Override
            public String getClause(Note t) {
                // Quotes in NoteID are doubled before it is placed between single quotes, keeping
                // the value a single SQL literal.
                return "NoteID = '" + String.valueOf(t.getNoteID()).replace("'", "''") + "'";
            }
        };

        deleteClauseStragory = new ClauseStrategy<Note>() {
            @Override
            public String getClause(Note t) {
                return "NoteID = '" + String.valueOf(t.getNoteID()).replace("'", "''") + "'";
            }
        };
    }

    @Override
    protected ContentValues createContent(Note t) {
        try {
            // Dates are read and written as yyyy-MM-dd and date-times as yyyy-MM-dd HH:mm:ss. If
            // genericContentValues throws IllegalAccessException, the method returns null.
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
        return null;
    }


    @Override
    public Class<Note> getClassType() {
        return Note.class;
    }

    @Override
    public boolean insert(Note bean) {
        boolean result = super.insert(bean);
        // The notification is shown only after super.insert has finished, and it is shown whatever
        // result the insert returned.
        CashNotification.showCashNotification(App.getContext());
        return result;
    }

    @Override
    public boolean delete(Note bean) {
        boolean result =  super.delete(bean);
        // As in insert, the notification follows the base delete regardless of its outcome, and
        // the delete result is returned as is.
        CashNotification.showCashNotification(App.getContext());
        return result;
    }
}
