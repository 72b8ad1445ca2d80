/*
 * Mutable holder for one record: id, int type, category name and icon, amount, date, denomination,
 * note text, compartment id, and two raw strings, More and Data. getMoreData parses More into a
 * MoreRecordData through GsonHelper.createGson and caches it in a field marked @DbIgnore. endByDay
 * and EditMode are also marked @DbIgnore and change only through their setters. Data gets no
 * parsing here and is returned as stored.
 */
package com.tormerel.mywallet.model;

import com.tormerel.mywallet.db2.DbDateTime;
import com.tormerel.mywallet.db2.DbEnabled;
import com.tormerel.mywallet.db2.DbIgnore;
import com.tormerel.mywallet.db2.GsonHelper;

import java.util.Date;

public class Record{
    @DbEnabled
    private String RecordID;
    private int Type;
    private String CategoryName;
    private String CategoryIcon;
    private double Amount;
    @DbDateTime(dateTime = true)
    private Date Date;
    private String Denomination;
    private String Note;
    private String CompartmentID;
    /**
     * Starts false and changes only through setEndByDay; nothing in this class reads it except
     * isEndByDay.
     */
    @DbIgnore
    private boolean endByDay;
    private String More;
    private String Data;
    /**
     * Written only by getMoreData; no setter touches it, so setMore leaves the old parse in place.
     */
    @DbIgnore
    private MoreRecordData moreRecordData;
    @DbIgnore
    private int EditMode;

    public int getEditMode() {
        return EditMode;
    }

    public void setEditMode(int editMode) {
        EditMode = editMode;
    }

    public String getRecordID() {
        return RecordID;
    }

    public void setRecordID(String recordID) {
        RecordID = recordID;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public String getCategoryIcon() {
        return CategoryIcon;
    }

    public void setCategoryIcon(String categoryIcon) {
        CategoryIcon = categoryIcon;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public Date getDate() {
        return Date;
    }

    public void setDate(Date date) {
        Date = date;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public String getDenomination() {
        return Denomination;
    }

    public void setDenomination(String denomination) {
        Denomination = denomination;
    }
    public String getCompartmentID() {
        return CompartmentID;
    }

    public void setCompartmentID(String compartmentID) {
        CompartmentID = compartmentID;
    }
    public void setEndByDay(boolean endByDay){
        this.endByDay = endByDay;
    }
    public boolean isEndByDay() {
        return endByDay;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }

    /**
     * Returns the raw More text; use getMoreData for the parsed form.
     */
    public String getMore() {
        return More;
    }

    /**
     * Parses More again on every call while it is non-null and non-empty, replacing the cached
     * object. When More is null or empty, it returns the object from the last successful parse, or
     * null if there was none. If More is not valid JSON, the exception from fromJson reaches the
     * caller.
     */
    public MoreRecordData getMoreData()
    {
        if(More != null && More.length() > 0){
            moreRecordData = GsonHelper.createGson().fromJson(More,MoreRecordData.class);
        }
        return  moreRecordData;
    }
    public void setMore(String more) {
        More = more;
    }
}
