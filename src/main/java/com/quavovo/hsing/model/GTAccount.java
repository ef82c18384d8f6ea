package com.quavovo.hsing.model;

/**
 * A saved login account: one row of the "account" table kept by AccountDbHelper.
 */
public class GTAccount {
    public int id;
    public int countryCode;
    public String number;
    public String password;
    public long loginTimestamp;
    public int loginType;

    @Override
    public String toString() {
        return "GTAccount{id=" + id + ", countryCode=" + countryCode + ", number=" + number
                + ", loginType=" + loginType + ", loginTimestamp=" + loginTimestamp + "}";
    }
}
