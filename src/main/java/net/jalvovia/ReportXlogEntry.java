/*
 * Holds the parameters of one uploaded-file report: app id, file URL, expire string, file size,
 * type and the result callback, with value-style equals, hashCode and toString over all six
 * fields. ReportXlogFileRequest copies these into its body and hands the callback to its
 * superclass.
 */
package net.jalvovia;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import sdk.rtc.core.net.HttpResult;

public final class ReportXlogEntry {
    public final String appId;
    public final String fileUrl;
    public final String expire;
    public final int fileSize;
    public final int type;
    public final Function1<HttpResult, Unit> callBack;

    /**
     * appId, fileUrl and expire are rejected with an exception when null; the two ints and the
     * callback are taken as given.
     */
    public ReportXlogEntry(String appId, String fileUrl, String expire, int fileSize, int type, Function1<? super HttpResult, Unit> callBack) {
        Intrinsics.checkParameterIsNotNull(appId, "appidstr");
        Intrinsics.checkParameterIsNotNull(fileUrl, "fileUrl");
        Intrinsics.checkParameterIsNotNull(expire, "expire");
        this.appId = appId;
        this.fileUrl = fileUrl;
        this.expire = expire;
        this.fileSize = fileSize;
        this.type = type;
        this.callBack = (Function1<HttpResult, Unit>) callBack;
    }

    public final Function1<HttpResult, Unit> getCallBack() {
        return this.callBack;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ReportXlogEntry) {
                ReportXlogEntry reportXlogEntry = (ReportXlogEntry) obj;
                // Equality includes the callback, so entries with the same file data but distinct
                // callback objects differ unless those objects compare equal.
                if (Intrinsics.areEqual(this.appId, reportXlogEntry.appId) && Intrinsics.areEqual(this.fileUrl, reportXlogEntry.fileUrl) && Intrinsics.areEqual(this.expire, reportXlogEntry.expire) && this.fileSize == reportXlogEntry.fileSize && this.type == reportXlogEntry.type && Intrinsics.areEqual(this.callBack, reportXlogEntry.callBack)) {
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
        String fileUrl = this.fileUrl;
        int hashCode2 = (hashCode + (fileUrl != null ? fileUrl.hashCode() : 0)) * 31;
        // Folds expire, fileSize and type into the running hash in declaration order, multiplying
        // by 31 at each step. For example, with prior value h, expire hash e, size 10 and type 2,
        // this gives (((h+e)*31+10)*31+2)*31.
        int hashCode3 = (((hashCode2 + (this.expire != null ? this.expire.hashCode() : 0)) * 31 + this.fileSize) * 31 + this.type) * 31;
        Function1<HttpResult, Unit> function = this.callBack;
        if (function != null) {
            i = function.hashCode();
        }
        return hashCode3 + i;
    }

    public String toString() {
        return "ReportXlogEntry(appidstr=" + this.appId + ", fileUrl=" + this.fileUrl + ", expire=" + this.expire + ", fileSize=" + this.fileSize + ", type=" + this.type + ", callBack=" + this.callBack + ")";
    }
}
