package com.quavovo.hsing.model;

/**
 * A ranked user with one value (charm, admiration, contribution). Subclasses say what the value
 * is through getItemValueText.
 */
public class CharmUserItem extends UserItem {
    public int mValue;

    public String getItemValueText() {
        return "";
    }
}
