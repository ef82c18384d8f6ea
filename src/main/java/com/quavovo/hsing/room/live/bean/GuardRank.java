/*
 * Bundles a list of GuardStar entries with one separate GuardStar and a GuardInfo, and builds all
 * three from a JSON reply. Companion.parseContent applies the same null and envelope checks as the
 * other parsers here, then fills rank_list, guard_star and guard_info from the data object, each
 * only when its key is present. It hands each element to GuardStar.Companion.parseObject or
 * GuardInfo.Companion.parseObject, and whatever is absent keeps the constructor's empty list or
 * blank objects.
 */
package com.quavovo.hsing.room.live.bean;

import com.quavovo.hsing.utils.ResponseParser;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GuardRank {
    public static final Companion Companion = new Companion(null);
    private GuardInfo guard_info;
    private GuardStar guard_star;
    private List<GuardStar> rank_list;

    /**
     * All three members get non-null starting values here and the setters reject null, so the
     * getters never return null.
     */
    public GuardRank() {
        this.rank_list = new ArrayList<>();
        this.guard_star = new GuardStar();
        this.guard_info = new GuardInfo();
    }

    public final GuardInfo getGuard_info() {
        return this.guard_info;
    }

    public final GuardStar getGuard_star() {
        return this.guard_star;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public final List<GuardStar> getRank_list() {
        return this.rank_list;
    }

    public final void setGuard_info(GuardInfo guardInfo) {
        Intrinsics.checkNotNullParameter(guardInfo, "<set-?>");
        this.guard_info = guardInfo;
    }

    public final void setGuard_star(GuardStar guardStar) {
        Intrinsics.checkNotNullParameter(guardStar, "<set-?>");
        this.guard_star = guardStar;
    }

    public final void setRank_list(List<GuardStar> list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        this.rank_list = list;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Throws JSONException on malformed text or a mistyped value, in which case nothing is
         * returned.
         */
        public static final GuardRank parseContent(String str) throws JSONException {
            GuardRank guardRank = new GuardRank();
            if (str == null) {
                return guardRank;
            }
            JSONObject json = new JSONObject(str);
            if (!ResponseParser.isSuccess(json)) {
                return guardRank;
            }
            JSONObject data = ResponseParser.getResponseData(json);
            // Builds a new list rather than adding to the constructor's one, then swaps it in.
            // Example: a rank_list of three objects yields three GuardStar entries in the same
            // order; an empty array gives an empty list.
            if (data.has("rank_list")) {
                JSONArray guardInfoJSONArray = data.getJSONArray("rank_list");
                List<GuardStar> list = new ArrayList<>();
                int length = guardInfoJSONArray.length();
                for (int i = 0; i < length; i++) {
                    GuardStar.Companion companion = GuardStar.Companion;
                    // getJSONObject throws if an element is not an object, which aborts the whole
                    // parse.
                    JSONObject item = guardInfoJSONArray.getJSONObject(i);
                    Intrinsics.checkNotNullExpressionValue(item, "guardInfoJSONArray.getJSONObject(index)");
                    list.add(companion.parseObject(item));
                }
                guardRank.setRank_list(list);
            }
            // guard_star and guard_info are parsed independently of rank_list; one being absent
            // leaves the others unaffected.
            if (data.has("guard_star")) {
                JSONObject guardStarJson = data.getJSONObject("guard_star");
                GuardStar.Companion companion = GuardStar.Companion;
                Intrinsics.checkNotNullExpressionValue(guardStarJson, "knightInfoJSONObject");
                GuardStar guardStar = companion.parseObject(guardStarJson);
                Intrinsics.checkNotNull(guardStar);
                guardRank.setGuard_star(guardStar);
            }
            if (data.has("guard_info")) {
                JSONObject guardInfoJson = data.getJSONObject("guard_info");
                GuardInfo.Companion companion = GuardInfo.Companion;
                Intrinsics.checkNotNullExpressionValue(guardInfoJson, "knightInfoJSONObject");
                GuardInfo guardInfo = companion.parseObject(guardInfoJson);
                Intrinsics.checkNotNull(guardInfo);
                guardRank.setGuard_info(guardInfo);
            }
            return guardRank;
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
