/*
 * Holds one static method whose body does nothing when called.
 */
package com.quavovo.hsing.utils;

public class PlaceholderUtil {
    public static void noOp() {
    }
}
