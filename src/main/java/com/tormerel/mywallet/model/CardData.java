/*
 * Holds a card code, a note and a date, each set and returned as is with no checks.
 */
package com.tormerel.mywallet.model;

import java.util.Date;

public class CardData {
    private String CardCode;
    private String Note;
    /**
     * The field shares its name with its type, and the accessors below spell the type out as
     * java.util.Date.
     */
    private Date Date;
    public String getCardCode() {
        return CardCode;
    }

    public void setCardCode(String cardCode) {
        CardCode = cardCode;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public java.util.Date getDate() {
        return Date;
    }

    public void setDate(java.util.Date date) {
        Date = date;
    }
}
