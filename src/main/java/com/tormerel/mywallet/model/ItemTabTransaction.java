package com.tormerel.mywallet.model;

/**
 * One month tab of the transaction list; month is zero-based as in Calendar.MONTH.
 */
public class ItemTabTransaction {
    private String title;
    private int month;
    private int year;

    public ItemTabTransaction(String title, int month, int year) {
        this.title = title;
        this.month = month;
        this.year = year;
    }

    public String getTitle() {
        return title;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }
}
