package com.quavovo.hsing.activity;

import androidx.lifecycle.b0;
import androidx.lifecycle.t;

/**
 * Holds one Integer. setNumber boxes the int before passing it on.
 */
public final class NumberViewModel extends b0 {
    private final t<Integer> number = new t<>();

    public final void setNumber(int number) {
        this.number.m(number);
    }

    public final t<Integer> getNumber() {
        return number;
    }
}
