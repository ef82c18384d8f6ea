package com.quavovo.hsing.error;

import android.util.Base64;

/**
 * Base64 (standard alphabet, no line breaks) for payloads exchanged with the server.
 */
public class Base64Util {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
