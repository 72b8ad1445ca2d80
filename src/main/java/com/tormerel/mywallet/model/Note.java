/*
 * Mutable holder for one note: id, title, content, date, type, status, owning compartment id, a
 * raw Data string and a sort order. getNoteData turns Data into a NoteData object with the Gson
 * instance from GsonHelper.createGson, so Data is expected to hold JSON of that shape. Selected
 * and EditMode are per-object values with plain accessors and are marked @DbIgnore, as is
 * noteData.
 */
package com.tormerel.mywallet.model;

import com.tormerel.mywallet.db2.DbEnabled;
import com.tormerel.mywallet.db2.DbIgnore;
import com.tormerel.mywallet.db2.GsonHelper;

import java.util.Date;

public class Note{
    @DbEnabled
    private String NoteID;
    private String Title;
    private String Content;
    private Date Date;
    private int Type;
    private int Status;
    private String CompartmentID;
    private String Data;
    @DbIgnore
    private NoteData noteData;
    private int Sort;
    @DbIgnore
    private boolean Selected;
    @DbIgnore
    private int EditMode;

    public int getEditMode() {
        return EditMode;
    }

    public void setEditMode(int editMode) {
        EditMode = editMode;
    }

    public int getSort() {
        return Sort;
    }

    public void setSort(int sort) {
        Sort = sort;
    }

    public boolean isSelected() {
        return Selected;
    }

    public void setSelected(boolean selected) {
        Selected = selected;
    }

    /**
     * Parses Data again on every call while Data is non-null and non-empty, replacing any object
     * returned earlier. When Data is null or empty, it returns whatever the last successful parse
     * stored, or null if none has happened. If Data holds text Gson cannot parse, the exception
     * from fromJson reaches the caller.
     */
    public NoteData getNoteData() {
        if(Data != null && Data.length() > 0){
            noteData = GsonHelper.createGson().fromJson(Data,NoteData.class);
        }
        return noteData;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }

    public String getNoteID() {
        return NoteID;
    }

    public void setNoteID(String noteID) {
        NoteID = noteID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public Date getDate() {
        return Date;
    }

    public void setDate(Date date) {
        Date = date;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getCompartmentID() {
        return CompartmentID;
    }

    public void setCompartmentID(String compartmentID) {
        CompartmentID = compartmentID;
    }

}
