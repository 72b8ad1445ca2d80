/*
 * Stores Card objects in the "Card" table through BaseDao, and getInstance returns one instance
 * that it creates on the first call. The constructor sets the table name and the update and delete
 * clauses, both keyed on CardID. createContent turns a card into ContentValues using fixed date
 * patterns. insert and delete run the base write first and then refresh the cash notification.
 */
package com.tormerel.mywallet.db;

import android.content.ContentValues;

import com.tormerel.mywallet.App;
import com.tormerel.mywallet.CashNotification;
import com.tormerel.mywallet.db2.BaseDao;
import com.tormerel.mywallet.db2.ClauseStrategy;
import com.tormerel.mywallet.db2.DateParser;
import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.model.Card;

import java.util.Date;

public class CardDB extends BaseDao<Card> {

    private static CardDB INSTANCE;

    public static CardDB getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CardDB();
        }
        return INSTANCE;
    }


    private CardDB() {
        TB_Name = "Card";
        updateClauseStragory = new ClauseStrategy<Card>() {
            @Override
            public String getClause(Card t) {
                // Each single quote in the ID is doubled so the ID stays one SQL string literal,
                // so an ID of a'b yields CardID = 'a''b'.
                return "CardID = '" + String.valueOf(t.getCardID()).replace("'", "''") + "'";
            }
        };

        deleteClauseStragory = new ClauseStrategy<Card>() {
            @Override
            public String getClause(Card t) {
                return "CardID = '" + String.valueOf(t.getCardID()).replace("'", "''") + "'";
            }
        };
    }

    @Override
    protected ContentValues createContent(Card t) {
        // If genericContentValues throws IllegalAccessException, the exception is swallowed and
        // the method falls through to return null.
        try {
            return genericContentValues(t, new DateParser() {
                @Override
                public Date parserStringToDate(String date) {
                    // Each parse method uses the same pattern as its matching format method:
                    // yyyy-MM-dd for dates and yyyy-MM-dd HH:mm:ss for date-times.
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
    public Class<Card> getClassType() {
        return Card.class;
    }

    @Override
    public boolean insert(Card bean) {
        boolean result =  super.insert(bean);
        // The notification runs after the base insert, even when that insert returned false, and
        // the base result is passed back unchanged.
        CashNotification.showCashNotification(App.getContext());
        return result;
    }

    @Override
    public boolean delete(Card bean) {
        boolean result = super.delete(bean);
        CashNotification.showCashNotification(App.getContext());
        return result;
    }
}
