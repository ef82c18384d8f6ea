/*
 * Serializable country record read from JSON with opt* calls, so missing keys give "" for strings
 * and 0 for ints instead of errors.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Country implements Serializable {
    public String name;
    public int code;
    public String url;
    public String fs_code;
    public int mobileCode;

    public static Country parseCountryFromJson(JSONObject object) {
        Country country = new Country();
        country.name = object.optString("country");
        country.code = object.optInt("code");
        country.fs_code = object.optString("fs_code");
        // mobileCode just mirrors code; url is never set by the parser and stays null.
        country.mobileCode = country.code;

        return country;
    }
}
