/*
 * Keeps Compartment objects in the "Compartment" table through BaseDao, with one lazily created
 * instance returned by getInstance. The private constructor sets the table name and gives BaseDao
 * update and delete clauses that match on CompartmentID. createContent builds the ContentValues
 * for a compartment, passing a DateParser with fixed patterns. Writes use the base insert and
 * delete unchanged.
 */
package com.tormerel.mywallet.db;

import android.content.ContentValues;

import com.tormerel.mywallet.db2.BaseDao;
import com.tormerel.mywallet.db2.ClauseStrategy;
import com.tormerel.mywallet.db2.DateParser;
import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.model.Compartment;

import java.util.Date;

public class CompartmentDB extends BaseDao<Compartment> {

    private static CompartmentDB INSTANCE;

    public static CompartmentDB getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CompartmentDB();
        }
        return INSTANCE;
    }


    private CompartmentDB() {
        TB_Name = "Compartment";
        updateClauseStragory = new ClauseStrategy<Compartment>() {
            @Override
            public String getClause(Compartment t) {
                // The ID is wrapped in single quotes, and any quote inside it is doubled, so an ID
                // of x'y becomes CompartmentID = 'x''y'.
                return "CompartmentID = '" + String.valueOf(t.getCompartmentID()).replace("'", "''") + "'";
            }
        };

        deleteClauseStragory = new ClauseStrategy<Compartment>() {
            @Override
            public String getClause(Compartment t) {
                return "CompartmentID = '" + String.valueOf(t.getCompartmentID()).replace("'", "''") + "'";
            }
        };
    }

    @Override
    protected ContentValues createContent(Compartment t) {
        try {
            // The DateParser's date methods use yyyy-MM-dd and its date-time methods use
            // yyyy-MM-dd HH:mm:ss, in both the parse and the format direction.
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
        // An IllegalAccessException from genericContentValues is caught above and ends here as a
        // null result.
        return null;
    }


    @Override
    public Class<Compartment> getClassType() {
        return Compartment.class;
    }

}
