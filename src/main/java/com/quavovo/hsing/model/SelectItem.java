package com.quavovo.hsing.model;

/**
 * A choice of a selection list: either a named role with its bit position in a flag word, or a
 * number.
 */
public class SelectItem {
    private String name;
    private int value;
    private int bitCount;
    private boolean selected;

    public SelectItem(String name) {
        this.name = name;
    }

    public SelectItem(int value, boolean selected) {
        this.value = value;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public int getBitCount() {
        return bitCount;
    }

    public void setBitCount(int bitCount) {
        this.bitCount = bitCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
