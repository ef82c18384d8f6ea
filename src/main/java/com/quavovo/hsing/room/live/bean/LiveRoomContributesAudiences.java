/*
 * Parses a paged contribution ranking response into a Resource wrapping one
 * LiveRoomContributesAudiences, which holds the room id, the paging start and count, the
 * requesting user's own entry and the ranked list. The envelope's code and error go into errorInfo
 * first, and the payload is read only when the error text is empty. Each entry is passed to
 * LiveRoomContributeAudience's Companion parsers. Failures are rethrown unchecked rather than
 * turned into a null result.
 */
package com.quavovo.hsing.room.live.bean;

import com.quavovo.hsing.mvvm.data.Resource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class LiveRoomContributesAudiences implements Serializable {

    private Integer rid;

    private Integer start;

    private Integer num;
    private LiveRoomContributeAudience user;

    private List<LiveRoomContributeAudience> ulist;


    /**
     * The boxed fields start at 0 and ulist starts as an empty list, so a payload missing rid,
     * start, num or ulist still reads as zeros and no entries. Only user stays null.
     */
    public LiveRoomContributesAudiences() {
        Integer zero = 0;
        rid = zero;
        start = zero;
        num = zero;
        ulist = new ArrayList();
    }

    public final Integer getNum() {
        return num;
    }

    public final void setNum(Integer value) {
        num = value;
    }

    public final Integer getStart() {
        return start;
    }

    public final void setStart(Integer value) {
        start = value;
    }

    public final Integer getRid() {
        return rid;
    }

    public final void setRid(Integer value) {
        rid = value;
    }

    public final LiveRoomContributeAudience getUser() {
        return user;
    }

    public final void setUser(LiveRoomContributeAudience audience) {
        user = audience;
    }

    public final List<LiveRoomContributeAudience> getUlist() {
        return ulist;
    }

    public final void setUlist(List<LiveRoomContributeAudience> list) {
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


        /**
         * Null input returns null. A missing response_status or response_data, or a bad entry,
         * escapes as the original JSONException even though the signature declares none.
         */
        public static Resource<LiveRoomContributesAudiences> parseLiveRoomContributesAudiences(JSONObject json) {
            try {
                if (json != null) {
                    JSONObject responseStatus = json.getJSONObject("response_status");
                    Intrinsics.checkNotNullExpressionValue(responseStatus, "json.getJSONObject(\"response_status\")");
                    int optInt = responseStatus.optInt("code");
                    String optString = responseStatus.optString("error");
                    Resource<LiveRoomContributesAudiences> resource = new Resource<>();
                    resource.errorInfo = new Resource.ErrorInfo();
                    resource.errorInfo.code = optInt;
                    resource.errorInfo.message = optString;
                    // Example: error "" with response_data {"rid":7,"ulist":[...]} gives rid 7,
                    // start 0, num 0 and the parsed list. A non-empty error leaves data unset and
                    // keeps only code and message.
                    if (optString == null || optString.length() == 0) {

                        JSONObject data = json.getJSONObject("response_data");
                        Intrinsics.checkNotNullExpressionValue(data, "json.getJSONObject(\"response_data\")");
                        LiveRoomContributesAudiences contributesAudiences = new LiveRoomContributesAudiences();
                        if (data.has("rid")) {
                            contributesAudiences.setRid(data.getInt("rid"));
                        }

                        if (data.has("start")) {
                            contributesAudiences.setStart(data.getInt("start"));
                        }

                        if (data.has("num")) {
                            contributesAudiences.setNum(data.getInt("num"));
                        }
                        // user is a single entry, parsed the same way as each ulist item.
                        if (data.has("user")) {
                            contributesAudiences.setUser(LiveRoomContributeAudience.Companion.parseLiveRoomContributeAudienceJson(data.getJSONObject("user")));
                        }
                        if (data.has("ulist")) {
                            contributesAudiences.setUlist(
                                    LiveRoomContributeAudience.Companion.
                                            parseLiveRoomContributeAudienceListJson(data.getJSONArray("ulist"))
                            );
                        }
                        resource.data = contributesAudiences;
                    }
                    return resource;
                } else {
                    return null;
                }
            } catch (Throwable t) {
                // sneakyThrow itself throws, so this throw is never reached; its RuntimeException
                // return type only lets the compiler accept the catch branch as ending the method.
                throw sneakyThrow(t);
            }
        }

        // Rethrows checked exceptions without declaring them
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is unchecked and erased at runtime, so the caught Throwable leaves
            // with its original type and stack trace.
            throw (T) thrown;
        }
    }
}
