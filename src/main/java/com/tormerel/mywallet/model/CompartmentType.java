/*
 * Names three compartment kinds, each fixed to the int that getValue returns: MONEY 0, CARD 1,
 * NOTE 2.
 */
package com.tormerel.mywallet.model;

public enum CompartmentType {
    MONEY(0),
    CARD(1),
    NOTE(2);

    private int value;

    CompartmentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
