/*
 * Delivers two strings together, labelled left and right.
 */
package com.quavovo.hsing.callback;

public interface TextPairCallback {
    void onTextPair(String left, String right);
}
