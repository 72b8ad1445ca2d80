package com.tormerel.mywallet.model;

/**
 * The rows of the overview list; each value is a distinct view type of OverviewAdapter.
 */
public enum WalletType {
    WALLET(0),
    CARD(1),
    NOTE(2);

    private int value;

    WalletType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
