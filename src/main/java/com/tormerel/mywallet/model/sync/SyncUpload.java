/*
 * Bundles what the device sends in a sync: the same four entity lists as the download response,
 * plus user and device identifiers and the deletions grouped by table. It is a plain bean with no
 * logic, so any field left unset stays null.
 */
package com.tormerel.mywallet.model.sync;

import com.tormerel.mywallet.model.Card;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.model.Note;
import com.tormerel.mywallet.model.Record;

import java.util.List;

public class SyncUpload {
    private List<Compartment> DataCompartment;
    private List<Record> DataRecord;
    private List<Card> DataCard;
    private List<Note> DataNote;
    private String UserID;
    /**
     * Deletions travel apart from the entity lists; each DeleteSync entry holds one table name and
     * the keys removed from that table.
     */
    private List<DeleteSync> ListDelete;

    public List<Record> getDataRecord() {
        return DataRecord;
    }

    public void setDataRecord(List<Record> dataRecord) {
        DataRecord = dataRecord;
    }

    public List<Compartment> getDataCompartment() {
        return DataCompartment;
    }

    public void setDataCompartment(List<Compartment> dataCompartment) {
        DataCompartment = dataCompartment;
    }

    public List<Card> getDataCard() {
        return DataCard;
    }

    public void setDataCard(List<Card> dataCard) {
        DataCard = dataCard;
    }

    public List<Note> getDataNote() {
        return DataNote;
    }

    public void setDataNote(List<Note> dataNote) {
        DataNote = dataNote;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public List<DeleteSync> getListDelete() {
        return ListDelete;
    }

    public void setListDelete(List<DeleteSync> listDelete) {
        ListDelete = listDelete;
    }

    /**
     * DeviceID is a separate string from UserID, and both are stored as given with no checks.
     */
    private String DeviceID;

    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String deviceID) {
        DeviceID = deviceID;
    }
}
