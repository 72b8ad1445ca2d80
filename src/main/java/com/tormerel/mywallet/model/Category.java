/*
 * Plain holder for one category: an id, a name, an int type, extra info, an icon string and a load
 * flag. Values can be filled through the five-argument constructor or one by one through setters,
 * and none of them is checked.
 */
package com.tormerel.mywallet.model;

public class Category {
    private String CategoryID;
    private String CategoryName;
    private int Type;
    private String MoreInfo;
    private String CategoryIcon;
    /**
     * Read with isLoadDb() and written with setLoadDb(); neither constructor sets it, so it starts
     * false.
     */
    private boolean isLoadDb;

    /**
     * Leaves every field at its default: strings null, Type 0, isLoadDb false.
     */
    public Category() {
    }

    /**
     * Sets the five values in the order given; isLoadDb stays false until setLoadDb is called.
     */
    public Category(String categoryID, String categoryName, int type, String moreInfo, String categoryIcon) {
        CategoryID = categoryID;
        CategoryName = categoryName;
        Type = type;
        MoreInfo = moreInfo;
        CategoryIcon = categoryIcon;
    }

    public boolean isLoadDb() {
        return isLoadDb;
    }

    public void setLoadDb(boolean loadDb) {
        isLoadDb = loadDb;
    }

    public String getCategoryIcon() {
        return CategoryIcon;
    }

    public void setCategoryIcon(String categoryIcon) {
        CategoryIcon = categoryIcon;
    }

    public String getCategoryID() {
        return CategoryID;
    }

    public void setCategoryID(String categoryID) {
        CategoryID = categoryID;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getMoreInfo() {
        return MoreInfo;
    }

    public void setMoreInfo(String moreInfo) {
        MoreInfo = moreInfo;
    }



}
