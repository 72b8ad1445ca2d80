/*
 * Holds a single image string and is the type Record.getMoreData parses its More text into.
 */
package com.tormerel.mywallet.model;

public class MoreRecordData {
    private String Image;

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }
}
