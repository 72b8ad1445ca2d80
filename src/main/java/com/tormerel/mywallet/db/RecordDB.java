/*
 * Persists Record objects in the bracketed "[Record]" table through BaseDao and computes a
 * compartment's balance from its records. getInstance lazily creates the single instance, and the
 * constructor sets update and delete clauses keyed on RecordID. createContent maps records to
 * ContentValues with fixed date patterns. insert and delete refresh the cash notification after
 * the base write. getRemainAmout reads the records through getAll and sums their amounts.
 */
package com.tormerel.mywallet.db;

import android.content.ContentValues;

import com.tormerel.mywallet.App;
import com.tormerel.mywallet.CashNotification;
import com.tormerel.mywallet.db2.BaseDao;
import com.tormerel.mywallet.db2.ClauseStrategy;
import com.tormerel.mywallet.db2.DateParser;
import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.model.RecordType;

import java.util.Date;
import java.util.List;

public class RecordDB extends BaseDao<Record> {

    private static RecordDB INSTANCE;

    public static RecordDB getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RecordDB();
        }
        return INSTANCE;
    }


    private RecordDB() {
        // The square brackets quote the table name as an identifier, and the query in
        // getRemainAmout uses the same bracketed form.
        TB_Name = "[Record]";
        updateClauseStragory = new ClauseStrategy<Record>() {
            @Override
            public String getClause(Record t) {
                // Single quotes in RecordID are doubled so the ID cannot end the literal early.
                return "RecordID = '" + String.valueOf(t.getRecordID()).replace("'", "''") + "'";
            }
        };

        deleteClauseStragory = new ClauseStrategy<Record>() {
            @Override
            public String getClause(Record t) {
                return "RecordID = '" + String.valueOf(t.getRecordID()).replace("'", "''") + "'";
            }
        };
    }

    @Override
    protected ContentValues createContent(Record t) {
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
        // Null is returned only when genericContentValues throws IllegalAccessException, which is
        // caught above.
        return null;
    }


    @Override
    public Class<Record> getClassType() {
        return Record.class;
    }

    // Type 1 adds to the balance, type 0 subtracts from it.
    public double getRemainAmout(String compartmentID) {

        // A compartment with no records gets a balance of 0.
        double amount = 0;
        // Quotes are doubled so the ID stays inside the SQL string literal.
        String sql = "SELECT Amount, Type FROM [Record] where CompartmentID = '" + String.valueOf(compartmentID).replace("'", "''") + "'";
        // The query selects only Amount and Type, which are the only two fields the loop reads.
        List<Record> records = getInstance().getAll(sql);
        for (Record record : records) {
            // Records of any type other than INCOMING or EXPENSSE are skipped. For example,
            // incoming records of 100 and 30 and an expense of 45 give a balance of 85.
            if (record.getType() == RecordType.INCOMING.getValue()) {
                amount += record.getAmount();

            } else if (record.getType() == RecordType.EXPENSSE.getValue()) {
                amount -= record.getAmount();

            }

        }
        return  amount;
    }

    @Override
    public boolean insert(Record bean) {
        boolean result = super.insert(bean);
        // The notification runs after the new record is written, even if super.insert returned
        // false.
        CashNotification.showCashNotification(App.getContext());
        return result;
    }

    @Override
    public boolean delete(Record bean) {
        boolean result =  super.delete(bean);
        CashNotification.showCashNotification(App.getContext());
        return result;
    }
}
