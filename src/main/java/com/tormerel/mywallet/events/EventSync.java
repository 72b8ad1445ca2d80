package com.tormerel.mywallet.events;

/**
 * Posted by SyncManager when a sync ends: success tells how.
 */
public class EventSync {
    private boolean success;

    public EventSync(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
