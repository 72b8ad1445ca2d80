/*
 * Holds one typed value: an id, an int type, a data string, a more string and a date, each set and
 * returned directly.
 */
package com.tormerel.mywallet.model;

import com.tormerel.mywallet.db2.DbDateTime;

import java.util.Date;

public class CommonValue {
    private String CommonValueID;
    private int Type;
    private String Data;
    private String More;
    @DbDateTime
    private Date Date;

    public String getCommonValueID() {
        return CommonValueID;
    }

    public void setCommonValueID(String commonValueID) {
        CommonValueID = commonValueID;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }

    public String getMore() {
        return More;
    }

    public void setMore(String more) {
        More = more;
    }

    public Date getDate() {
        return Date;
    }

    public void setDate(Date date) {
        Date = date;
    }


}
