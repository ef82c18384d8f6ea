/*
 * Immutable entry holding an int icon and two texts; the constructor throws if title or desc is
 * null, so those getters never return null.
 */
package com.quavovo.hsing.room.live.bean;

import kotlin.jvm.internal.Intrinsics;

public final class GuardStarAuth {
    private final String desc;
    private final int icon;
    private final String title;

    public GuardStarAuth(int icon, String title, String desc) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(desc, "desc");
        this.icon = icon;
        this.title = title;
        this.desc = desc;
    }

    public final String getDesc() {
        return this.desc;
    }

    public final int getIcon() {
        return this.icon;
    }

    public final String getTitle() {
        return this.title;
    }
}
