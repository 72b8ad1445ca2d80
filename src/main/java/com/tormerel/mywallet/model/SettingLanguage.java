package com.tormerel.mywallet.model;

public class SettingLanguage {
    private String name;
    private String code;

    public SettingLanguage(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
