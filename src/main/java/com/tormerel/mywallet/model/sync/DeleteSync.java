/*
 * Names one table and the list of string keys deleted from it, as carried in SyncUpload's delete
 * list.
 */
package com.tormerel.mywallet.model.sync;

import java.util.List;

public class DeleteSync {
    private String Table;
    private List<String> ListDeletes;

    public String getTable() {
        return Table;
    }

    public void setTable(String table) {
        Table = table;
    }

    public List<String> getListDeletes() {
        return ListDeletes;
    }

    public void setListDeletes(List<String> listDeletes) {
        ListDeletes = listDeletes;
    }
}
