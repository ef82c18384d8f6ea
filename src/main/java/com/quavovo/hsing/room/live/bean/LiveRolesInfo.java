/*
 * Holds a role number and a list of users parsed from a JSON response. parseContent checks the
 * response envelope through JsonResponseUtil and passes its data object to parseObject, which
 * fills a fresh instance. When there is nothing to parse, callers get an empty instance with role
 * 0 and an empty list.
 */
package com.quavovo.hsing.room.live.bean;

import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.JsonResponseUtil;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LiveRolesInfo {

    private int role;
    /**
     * Starts as an empty list, not null, so callers can iterate over it without a check even when
     * the response has no ulist key.
     */
    private List<UserInfo> ulist = new ArrayList<>();

    public final int getRole() {
        return role;
    }

    public final void setRole(int role) {
        this.role = role;
    }

    public final List<UserInfo> getUlist() {
        return ulist;
    }

    public final void setUlist(List<UserInfo> list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        ulist = list;
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public static final LiveRolesInfo parseContent(String content) throws JSONException {
            LiveRolesInfo result = new LiveRolesInfo();
            // A null body is not treated as an error: it returns the default instance instead of
            // throwing.
            if (content == null) {
                return result;
            } else {
                // Malformed text makes the org.json constructor throw JSONException, which
                // propagates to the caller.
                JSONObject json = new JSONObject(content);
                if (JsonResponseUtil.isSuccess(json)) {
                    JSONObject data = JsonResponseUtil.getResponseData(json);
                    Intrinsics.checkNotNullExpressionValue(data, "JSONUtil.getResponseData(json)");
                    return parseObject(data);
                } else {
                    return result;
                }
            }
        }


        public static final LiveRolesInfo parseObject(JSONObject data) throws JSONException {
            Intrinsics.checkNotNullParameter(data, "data");
            LiveRolesInfo liveRolesInfo = new LiveRolesInfo();

            if (data.has("role")) {
                liveRolesInfo.setRole(data.getInt("role"));
            }
            // When the key is absent the default empty list is kept. When present, elements are
            // parsed in order, and any element that is not an object throws before a partial list
            // is stored.
            if (data.has("ulist")) {
                List<UserInfo> userInfos = new ArrayList<>();
                JSONArray ulist = data.getJSONArray("ulist");
                int len = ulist.length();
                for (int i = 0; i < len; i++) {
                    userInfos.add(UserInfo.parseFromJson(ulist.getJSONObject(i)));
                }
                liveRolesInfo.setUlist(userInfos);
            }
            return liveRolesInfo;
        }
    }

}
