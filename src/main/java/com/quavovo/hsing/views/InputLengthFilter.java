package com.quavovo.hsing.views;

import android.text.InputFilter;

/**
 * Keeps an input to at most the given number of characters.
 */
public class InputLengthFilter extends InputFilter.LengthFilter {

    public InputLengthFilter(int max) {
        super(max);
    }
}
