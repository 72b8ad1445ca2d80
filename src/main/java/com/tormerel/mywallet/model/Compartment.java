/*
 * Mutable holder for one compartment: id, name, icon, free-form strings, a starting amount, type,
 * sort order, a remaining amount and an edit mode. Setters assign directly with no range or null
 * checks, so a negative amount or sort value is kept as given. RemainAmout is never derived from
 * StartAmout in this class and holds only what the last setRemainAmout call stored, or 0.0.
 */
package com.tormerel.mywallet.model;

import com.tormerel.mywallet.db2.DbEnabled;
import com.tormerel.mywallet.db2.DbIgnore;

public class Compartment {
    @DbEnabled
    private String CompartmentID;
    private String Name;
    private String Icon;
    private String More;
    private String Data;
    /**
     * A double, so amounts carry binary floating-point rounding; a sum such as 0.1 + 0.2 is stored
     * as 0.30000000000000004.
     */
    private double StartAmout;
    private int Type;
    private int Sort;
    @DbIgnore
    private double RemainAmout;
    @DbIgnore
    private int EditMode;

    public int getEditMode() {
        return EditMode;
    }

    public void setEditMode(int editMode) {
        EditMode = editMode;
    }

    public double getRemainAmout() {
        return RemainAmout;
    }

    public void setRemainAmout(double remainAmout) {
        RemainAmout = remainAmout;
    }

    public int getSort() {
        return Sort;
    }

    public void setSort(int sort) {
        Sort = sort;
    }

    public double getStartAmout() {
        return StartAmout;
    }

    public void setStartAmout(double startAmout) {
        StartAmout = startAmout;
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

    public String getCompartmentID() {
        return CompartmentID;
    }
    public void setCompartmentID(String compartmentID) {
        CompartmentID = compartmentID;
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
    public String getIcon() {
        return Icon;
    }
    public void setIcon(String icon) {
        Icon = icon;
    }



}
