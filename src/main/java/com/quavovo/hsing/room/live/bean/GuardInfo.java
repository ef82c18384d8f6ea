/*
 * Wraps one integer count and builds it from a JSONObject. Companion.parseObject requires non-null
 * input, starts from a zero count and overwrites it only when the guard_num key is present.
 */
package com.quavovo.hsing.room.live.bean;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class GuardInfo {
    public static final Companion Companion = new Companion(null);
    private int guard_num;

    public GuardInfo() {
    }

    public final int getGuard_num() {
        return this.guard_num;
    }

    public final void setGuard_num(int guard_num) {
        this.guard_num = guard_num;
    }

    public static final class Companion {
        private Companion() {
        }

        public static final GuardInfo parseObject(JSONObject data) throws JSONException {
            Intrinsics.checkNotNullParameter(data, "data");
            GuardInfo guardInfo = new GuardInfo();
            // A guard_num that can't be read as an int throws JSONException rather than falling
            // back to 0.
            if (data.has("guard_num")) {
                guardInfo.setGuard_num(data.getInt("guard_num"));
            }
            return guardInfo;
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
