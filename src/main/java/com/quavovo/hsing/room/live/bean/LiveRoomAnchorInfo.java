/*
 * Turns a list response into LiveRoomAnchorInfo items, each pairing a user parsed by UserInfo with
 * the nested live-state fields in AnchorInfo. parseLiveRoomAnchorInfoList reads the
 * response_status envelope and copies its code and error into a Resource. Only when the error text
 * is empty does it walk response_data, calling parseLiveRoomAnchorJson for each element. That
 * method fills the AnchorInfo instance created by the field initializer, so the object returned by
 * getAnchor_info is changed in place rather than replaced.
 */
package com.quavovo.hsing.room.live.bean;

import com.quavovo.hsing.mvvm.data.Resource;
import com.quavovo.hsing.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LiveRoomAnchorInfo {

    /**
     * Created eagerly so getAnchor_info never returns null for parsed items; items without a
     * nested anchor_info object keep null strings and zero counts.
     */
    private AnchorInfo anchor_info = new AnchorInfo();
    private UserInfo mUserInfo;

    public final AnchorInfo getAnchor_info() {
        return anchor_info;
    }

    public final void setAnchor_info(AnchorInfo anchorInfo) {
        Intrinsics.checkNotNullParameter(anchorInfo, "<set-?>");
        anchor_info = anchorInfo;
    }

    public final UserInfo getMUserInfo() {
        return mUserInfo;
    }

    public final void setMUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

        /**
         * Serializable holder for the anchor's live state; each field is set on its own by the
         * parser below.
         */
        public static final class AnchorInfo implements Serializable {

            private String cover;


            private String live_title;

            private String tag_title;

            private String tag_img;

            private int live_onlines;
            private int is_live;

            private int gptag;
            private int gptag_anchor;
            private int tips_status;

            private int show_bean_tag;
            private int raise;

            private int visitors;

            public final int getVisitors() {
                return visitors;
            }

            public final void setVisitors(int i) {
                visitors = i;
            }

            public final int getRaise() {
                return raise;
            }

            public final void setRaise(int i) {
                raise = i;
            }

            public final int getGptag() {
                return gptag;
            }

            public final void setGptag(int i) {
                gptag = i;
            }

            public final int getShow_bean_tag() {
                return show_bean_tag;
            }

            public final void setShow_bean_tag(int i) {
                show_bean_tag = i;
            }

            /**
             * Named is_live and set_live rather than following the get/set pattern of the other
             * fields, so callers must use these exact names.
             */
            public final int is_live() {
                return is_live;
            }

            public final void set_live(int i) {
                is_live = i;
            }

            public final int getTips_status() {
                return tips_status;
            }

            public final void setTips_status(int i) {
                tips_status = i;
            }

            public final int getGptag_anchor() {
                return gptag_anchor;
            }

            public final void setGptag_anchor(int i) {
                gptag_anchor = i;
            }

            public final String getTag_img() {
                return tag_img;
            }

            public final void setTag_img(String s) {
                tag_img = s;
            }

            public final int getLive_onlines() {
                return live_onlines;
            }

            public final void setLive_onlines(int i) {
                live_onlines = i;
            }

            public final String getCover() {
                return cover;
            }

            public final void setCover(String str) {
                cover = str;
            }

            public final String getLive_title() {
                return live_title;
            }

            public final void setLive_title(String str) {
                live_title = str;
            }

            public final String getTag_title() {
                return tag_title;
            }

            public final void setTag_title(String str) {
                tag_title = str;
            }
        }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }


        /**
         * Returns null for null input and for any exception, after printing the stack trace, so
         * callers cannot tell a missing response_status from a malformed element. A non-null
         * result always carries errorInfo, but it carries data only on success.
         */
        public static Resource<List<LiveRoomAnchorInfo>> parseLiveRoomAnchorInfoList(JSONObject data) {
            try {
                if (data != null) {
                    JSONObject responseStatus = data.getJSONObject("response_status");
                    Intrinsics.checkNotNullExpressionValue(responseStatus, "obj.getJSONObject(\"response_status\")");
                    // optInt gives 0 when code is absent and optString gives an empty string when
                    // error is absent, so a response with no error key counts as success.
                    int optInt = responseStatus.optInt("code");
                    String optString = responseStatus.optString("error");
                    Resource<List<LiveRoomAnchorInfo>> resource = new Resource<>();
                    resource.errorInfo = new Resource.ErrorInfo();
                    resource.errorInfo.code = optInt;
                    resource.errorInfo.message = optString;
                    // Example: {"response_status":{"code":0},"response_data":[{...},{...}]} gives
                    // a Resource with code 0, message "" and a two-item list. With "error":"x" it
                    // keeps the code and message but leaves data unset.
                    if (optString == null || optString.length() == 0) {

                        ArrayList arrayList = new ArrayList();
                        JSONArray jsonArray = data.getJSONArray("response_data");
                        Intrinsics.checkNotNullExpressionValue(jsonArray, "obj.getJSONArray(\"response_data\")");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            Intrinsics.checkNotNullExpressionValue(obj, "dataList.getJSONObject(i)");
                            // If one element fails to parse, the loop stops and the outer catch
                            // discards the whole list, so no partial result is returned.
                            arrayList.add(parseLiveRoomAnchorJson(obj));
                        }
                        resource.data = arrayList;
                    }
                    return resource;

                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }


        public static LiveRoomAnchorInfo parseLiveRoomAnchorJson(JSONObject obj) throws JSONException {
            Intrinsics.checkNotNullParameter(obj, "json");
            LiveRoomAnchorInfo liveRoomAnchorInfo = new LiveRoomAnchorInfo();
            // User fields are read from the element itself, while live-state fields come from its
            // nested anchor_info object.
            liveRoomAnchorInfo.setMUserInfo(UserInfo.parseFromJson(obj));

            JSONObject optJSONObject = obj.optJSONObject("anchor_info");
            // Without a nested object nothing below runs, and the defaults from the field
            // initializer remain.
            if (optJSONObject != null) {
                // optString stores an empty string, not null, for keys missing inside a present
                // anchor_info, so these strings differ from the null defaults of the no-object
                // case.
                liveRoomAnchorInfo.getAnchor_info().setCover(optJSONObject.optString("cover"));
                liveRoomAnchorInfo.getAnchor_info().setLive_title(optJSONObject.optString("live_title"));

                liveRoomAnchorInfo.getAnchor_info().setLive_onlines(optJSONObject.optInt("live_onlines"));
                liveRoomAnchorInfo.getAnchor_info().set_live(optJSONObject.optInt("is_live"));
                liveRoomAnchorInfo.getAnchor_info().setTag_title(optJSONObject.optString("tag_title"));
                liveRoomAnchorInfo.getAnchor_info().setTag_img(optJSONObject.optString("tag_img"));
                // Guarded by has, though a missing key would still leave the fresh instance's
                // default of 0.
                if (optJSONObject.has("tips_status")) {
                    liveRoomAnchorInfo.getAnchor_info().setTips_status(optJSONObject.optInt("tips_status"));
                }
                liveRoomAnchorInfo.getAnchor_info().setGptag(optJSONObject.optInt("gptag", 0));
                liveRoomAnchorInfo.getAnchor_info().setGptag_anchor(optJSONObject.optInt("gptag_anchor", 0));

                liveRoomAnchorInfo.getAnchor_info().setRaise(optJSONObject.optInt("raise", 0));
                liveRoomAnchorInfo.getAnchor_info().setVisitors(optJSONObject.optInt("visitors", 0));
                if (optJSONObject.has("show_bean_tag")) {
                    liveRoomAnchorInfo.getAnchor_info().setShow_bean_tag(optJSONObject.optInt("show_bean_tag", 0));
                }

            }
            return liveRoomAnchorInfo;
        }
    }
}
