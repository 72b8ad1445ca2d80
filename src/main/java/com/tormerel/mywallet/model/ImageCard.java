/*
 * Holds two strings for a card's front and back photos, set and returned as is, with no checks.
 */
package com.tormerel.mywallet.model;

public class ImageCard {
    private String PhotoFront;
    private String PhotoBehind;

    public String getPhotoBehind() {
        return PhotoBehind;
    }

    public void setPhotoBehind(String photoBehind) {
        PhotoBehind = photoBehind;
    }

    public String getPhotoFront() {
        return PhotoFront;
    }

    public void setPhotoFront(String photoFront) {
        PhotoFront = photoFront;
    }
}
