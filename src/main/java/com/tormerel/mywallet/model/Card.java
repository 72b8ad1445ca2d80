/*
 * Plain mutable holder for one card entry, where each getter and setter reads or assigns its field
 * directly with no checks, so null strings and any int value pass through unchanged. Its
 * CompartmentID is a string that shares the name of Compartment's key field, Data and ImageData
 * are raw strings, and EditMode sits apart from the other fields under a different annotation.
 */
package com.tormerel.mywallet.model;

import com.tormerel.mywallet.db2.DbEnabled;
import com.tormerel.mywallet.db2.DbIgnore;

public class Card{
    @DbEnabled
    private String CardID;
    private String Name;
    private String Data;
    private String CompartmentID;
    private int Type;
    private int Sort;
    private String ImageUrl;
    private String ImageData;
    @DbIgnore
    private int EditMode;

    public int getEditMode() {
        return EditMode;
    }

    public void setEditMode(int editMode) {
        EditMode = editMode;
    }

    public String getCardID() {
        return CardID;
    }

    public void setCardID(String cardID) {
        CardID = cardID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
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

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getImageData() {
        return ImageData;
    }

    public void setImageData(String imageData) {
        ImageData = imageData;
    }

    public String getCompartmentID() {
        return CompartmentID;
    }

    public void setCompartmentID(String compartmentID) {
        CompartmentID = compartmentID;
    }

    public int getSort() {
        return Sort;
    }

    public void setSort(int sort) {
        Sort = sort;
    }

}
