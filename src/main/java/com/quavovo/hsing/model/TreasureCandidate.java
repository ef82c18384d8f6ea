package com.quavovo.hsing.model;

import java.io.Serializable;

/**
 * A user who may receive a national treasure, as shown on the candidate page.
 */
public class TreasureCandidate implements Serializable {
    private String avatar;

    public String getAvatar() {
        return avatar;
    }
}
