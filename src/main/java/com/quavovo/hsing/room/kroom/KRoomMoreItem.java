package com.quavovo.hsing.room.kroom;

/**
 * One entry of the K-room more panel: its action id, title and icon. type keys its red dot.
 */
public class KRoomMoreItem {
    public final int id;
    public String title;
    public int iconRes;
    public int type;

    public KRoomMoreItem(int id, String title, int iconRes) {
        this.id = id;
        this.title = title;
        this.iconRes = iconRes;
        this.type = id;
    }
}
