package com.tormerel.mywallet.events;

/**
 * Posted when the user's categories of one record type change.
 */
public class EventReloadCategory {
    private int type;

    public EventReloadCategory(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
