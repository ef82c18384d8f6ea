// Stand-in for the media SDK's (com.polly.mobile) keys of the long values in a status report.
package com.polly.mobile.util;

public enum ExtraLongKey {
    KEY_UID("uid"),
    KEY_ROLE("role");

    public final String key;

    ExtraLongKey(String key) {
        this.key = key;
    }
}
