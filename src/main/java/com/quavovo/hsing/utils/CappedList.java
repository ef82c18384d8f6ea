package com.quavovo.hsing.utils;

import java.util.ArrayList;

/**
 * ArrayList that, once it has grown past its capacity, removes the entries
 * following the first {@code trimOffset} ones before adding a new element.
 */
public class CappedList<E> extends ArrayList<E> {

    private int capacity = 100;
    private int trimOffset = 1;

    public CappedList() {
    }

    public CappedList(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public boolean add(E object) {
        boolean flag = false;
        // Trims only once size exceeds capacity. With capacity 100 and size 101, index 1 is
        // removed and the recursive add appends, so the size stays at 101.
        if (size() > capacity) {
            removeRange(trimOffset, trimOffset + size() - capacity);
            add(object);
            flag = true;
        } else {
            flag = super.add(object);
        }

        return flag;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }
}
