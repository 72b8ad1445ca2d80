package com.tormerel.mywallet.model.sync;

/**
 * The sync server's answer to an upload: status is "success" when it kept the rows.
 */
public class ResponseSync {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
