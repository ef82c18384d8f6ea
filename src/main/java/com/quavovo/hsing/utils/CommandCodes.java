/*
 * Sorts integer command codes into two fixed sets with stateless static tests; isVoiceCommand and
 * isGroupCommand share no code.
 */
package com.quavovo.hsing.utils;

public class CommandCodes {

    /**
     * Returns true for exactly four codes (101, 102, 103, 106); any other value, including zero or
     * a negative number, gives false.
     */
    public static boolean isVoiceCommand(int code) {
        return (code == 101 ||
                code == 106 ||
                code == 102 ||
                code == 103);
    }

    /**
     * Matches 23 listed codes; 54 is not among them, so the values from 50 to 69 do not form one
     * unbroken range.
     */
    public static boolean isGroupCommand(int code) {
        return (code == 35 ||
                code == 69 ||
                code == 40 ||
                code == 55 ||
                code == 68 ||
                code == 50 ||
                code == 51 ||
                code == 52 ||
                code == 53 ||
                code == 64 ||
                code == 56 ||
                code == 57 ||
                code == 58 ||
                code == 59 ||
                code == 60 ||
                code == 61 ||
                code == 62 ||
                code == 63 ||
                code == 65 ||
                code == 66 ||
                code == 67 ||
                code == 107 ||
                code == 108);
    }
}
