package com.tormerel.mywallet.model;

public enum RecordType {
    EXPENSSE(0),
    INCOMING(1);

    private int value;

    RecordType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
