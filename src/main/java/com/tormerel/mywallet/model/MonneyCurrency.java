package com.tormerel.mywallet.model;

public class MonneyCurrency {
    private String name;
    private String code;
    private String symbol;
    private int digits;

    public MonneyCurrency(String name, String code, String symbol, int digits) {
        this.name = name;
        this.code = code;
        this.symbol = symbol;
        this.digits = digits;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getDigits() {
        return digits;
    }
}
