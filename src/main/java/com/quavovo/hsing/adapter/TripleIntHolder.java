/*
 * A class with a single public constructor taking three int arguments.
 */
package com.quavovo.hsing.adapter;

public class TripleIntHolder {
    public TripleIntHolder(int mFirst, int mSecond, int mThird) {
    }
}
