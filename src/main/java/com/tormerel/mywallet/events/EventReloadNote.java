/*
 * Holds one mutable string identifier, null until set, read and written through a plain getter and
 * setter.
 */
package com.tormerel.mywallet.events;

public class EventReloadNote {
    private String compartID;

    public EventReloadNote() {
    }

    public String getCompartID() {
        return compartID;
    }

    public void setCompartID(String compartID) {
        this.compartID = compartID;
    }
}
