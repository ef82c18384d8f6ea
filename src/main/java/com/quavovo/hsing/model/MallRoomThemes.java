/*
 * Wraps a single list of MallProp room themes, with a getter and a setter that stores the list by
 * reference and returns this.
 */
package com.quavovo.hsing.model;

import java.util.List;

public class MallRoomThemes {
    private List<MallProp> room_themes;

    public List<MallProp> getRoom_themes() {
        return room_themes;
    }

    public MallRoomThemes setRoom_themes(List<MallProp> room_themes) {
        this.room_themes = room_themes;
        return this;
    }

}
