/*
 * Carries the data a sync brings back: lists of compartments, records, cards and notes, plus a
 * last-date string. It is a plain bean with no logic, and any list may be null if it was never
 * set.
 */
package com.tormerel.mywallet.model.sync;

import com.tormerel.mywallet.model.Card;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.model.Note;
import com.tormerel.mywallet.model.Record;

import java.util.List;

public class SyncGetDataResponse {
    private List<Compartment> DataCompartment;
    private List<Record> DataRecord;
    private List<Card> DataCard;
    private List<Note> DataNote;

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

    /**
     * LastDate is kept as a raw string and is never parsed here, so its format is whatever the
     * sender provides.
     */
    private String LastDate;

    public String getLastDate() {
        return LastDate;
    }

    public void setLastDate(String lastDate) {
        LastDate = lastDate;
    }

}
