/*
 * Holds the parameters of one join report: app id, channel name, sid, uid and the result callback,
 * with value-style equals, hashCode and toString over all five fields. JoinUuidTask reads these
 * fields to build its body and passes the callback to its superclass.
 */
package net.jalvovia;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import sdk.rtc.core.net.HttpResult;

public final class JoinUuidEntry {
    public final String appId;
    public final Function1<HttpResult, Unit> callBack;
    public final String channelName;
    public final String sid;
    public final long uid;

    /**
     * The three strings are rejected with an exception when null; uid is a primitive and the
     * callback is not checked, so it may be null.
     */
    public JoinUuidEntry(String appId, String channelName, String sid, long uid, Function1<? super HttpResult, Unit> callBack) {
        Intrinsics.checkParameterIsNotNull(appId, "appidstr");
        Intrinsics.checkParameterIsNotNull(channelName, "channelName");
        Intrinsics.checkParameterIsNotNull(sid, "sid");
        this.appId = appId;
        this.channelName = channelName;
        this.sid = sid;
        this.uid = uid;
        this.callBack = (Function1<HttpResult, Unit>) callBack;
    }

    public final Function1<HttpResult, Unit> getCallBack() {
        return this.callBack;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof JoinUuidEntry) {
                JoinUuidEntry joinUuidEntry = (JoinUuidEntry) obj;
                // The callback takes part in equality, so two entries with identical data but
                // different callback objects are unequal unless those objects compare equal
                // themselves.
                if (Intrinsics.areEqual(this.appId, joinUuidEntry.appId) && Intrinsics.areEqual(this.channelName, joinUuidEntry.channelName) && Intrinsics.areEqual(this.sid, joinUuidEntry.sid) && this.uid == joinUuidEntry.uid && Intrinsics.areEqual(this.callBack, joinUuidEntry.callBack)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        String appId = this.appId;
        int i = 0;
        int hashCode = (appId != null ? appId.hashCode() : 0) * 31;
        String channelName = this.channelName;
        int hashCode2 = (hashCode + (channelName != null ? channelName.hashCode() : 0)) * 31;
        String sid = this.sid;
        int hashCode3 = (hashCode2 + (sid != null ? sid.hashCode() : 0)) * 31;
        long uid = this.uid;
        // The long uid is folded into an int by XOR of its two halves, e.g. uid 0x100000002 gives
        // 1 ^ 2 = 3.
        int hashCode4 = (hashCode3 + ((int) (uid ^ (uid >>> 32)))) * 31;
        Function1<HttpResult, Unit> function = this.callBack;
        if (function != null) {
            i = function.hashCode();
        }
        return hashCode4 + i;
    }

    public String toString() {
        return "JoinUuidEntry(appidstr=" + this.appId + ", channelName=" + this.channelName + ", sid=" + this.sid + ", uid=" + this.uid + ", callBack=" + this.callBack + ")";
    }
}
