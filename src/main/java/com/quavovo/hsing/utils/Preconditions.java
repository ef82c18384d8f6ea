/*
 * Returns its argument unchanged, or throws NullPointerException with the message when null.
 */
package com.quavovo.hsing.utils;

public class Preconditions {
    public static <T> T checkNotNull(T t, String message) {
        if (t == null) {
            throw new NullPointerException(message);
        }
        return t;
    }
}
