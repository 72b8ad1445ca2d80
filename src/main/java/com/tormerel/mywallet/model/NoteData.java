/*
 * Holds a background color, a text color and an image, all as strings; Note.getNoteData builds it
 * by parsing a note's Data string with Gson.
 */
package com.tormerel.mywallet.model;

public class NoteData {
    private String BackgroundColor;
    private String TextColor;
    private String Image;

    public String getBackgroundColor() {
        return BackgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        BackgroundColor = backgroundColor;
    }

    public String getTextColor() {
        return TextColor;
    }

    public void setTextColor(String textColor) {
        TextColor = textColor;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }
}
