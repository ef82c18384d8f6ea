/*
 * Mutable key of two ints and a flag. equals compares all three fields, while hashCode uses only
 * primary and secondary.
 */
package com.quavovo.hsing.utils;

public class PkSlotKey{
    public int primary;
    public int secondary;
    public boolean flag;

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PkSlotKey)) {
            return false;
        }
        PkSlotKey key = (PkSlotKey)obj;
        return flag == key.flag && primary == key.primary && secondary==key.secondary;
    }

    @Override
    public int hashCode() {
        // For example, primary 3 and secondary 4 hash to 34; keys that differ only in flag share a
        // hash but are not equal.
        return primary * 10 + secondary;
    }
}
