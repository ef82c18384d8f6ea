/*
 * Parses decimal text to int or long, mapping any failure to zero.
 */
package com.quavovo.hsing.utils;

/**
 * 数字解析工具，错误时返回0
 */
public class NumberParser {
    public static int parseIntOrZero(String str) {
        try {
            // Null, blank, non-numeric or out-of-range text such as "3000000000" yields 0, so 0
            // also stands for failure.
            return Integer.parseInt(str);
        } catch (Exception e) {
            return 0;
        }
    }

    public static long parseLongOrZero(String str) {
        try {
            return Long.parseLong(str);
        } catch (Exception e) {
            return 0l;
        }
    }
}
