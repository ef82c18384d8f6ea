/*
 * Holds one integer in a LiveData that observers can watch; until setNumber is first called its
 * value is null.
 */
package com.quavovo.hsing.activity;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public final class NumberViewModel extends ViewModel {
    private final MutableLiveData<Integer> number = new MutableLiveData<>();

    public final void setNumber(int number) {
        this.number.setValue(number);
    }

    public final MutableLiveData<Integer> getNumber() {
        return number;
    }
}
