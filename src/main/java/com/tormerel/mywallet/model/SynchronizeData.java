/*
 * Holds one row of sync data: its own id, a table name, the id of the object it concerns, a data
 * string, an int action and a creation date. Every value is set and returned as given, with no
 * checks.
 */
package com.tormerel.mywallet.model;

public class SynchronizeData {
    /**
     * The setter takes a parameter with the same name, so it assigns through this.ID.
     */
    private String ID;
    private String TableName;
    private String ObjectID;
    private String Data;
    /**
     * An int with no named constants in this class; any value is accepted.
     */
    private int Action;
    /**
     * Kept as a String, unlike the java.util.Date fields in Note, Record and CommonValue, so no
     * date parsing happens here.
     */
    private String CreatedDate;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTableName() {
        return TableName;
    }

    public void setTableName(String tableName) {
        TableName = tableName;
    }

    public String getObjectID() {
        return ObjectID;
    }

    public void setObjectID(String objectID) {
        ObjectID = objectID;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }

    public int getAction() {
        return Action;
    }

    public void setAction(int action) {
        Action = action;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }
}
