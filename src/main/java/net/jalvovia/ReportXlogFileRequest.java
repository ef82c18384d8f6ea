/*
 * Turns a ReportXlogEntry into a signed POST request. Its body carries the entry's file URL,
 * expire, size and type together with the app id, the device uuid, a timestamp and a signature
 * from generateSign. The superclass sends it to the filereport primary or backup URL and delivers
 * the result to the entry's callback.
 */
package net.jalvovia;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import sdk.rtc.core.env.app.AppEnv;
import sdk.rtc.core.util.UuidUtils;

import sg.bigo.opensdk.utils.Log;

public final class ReportXlogFileRequest extends HttpPostRequest {
    public final String backupReportUrl = (getDefaultLogPath() + "/log/filereport");
    public final ReportXlogEntry entry;
    public final String reportUrl = (getLogPath() + "/log/filereport");

    public ReportXlogFileRequest(ReportXlogEntry entry) {
        super(entry.getCallBack());
        Intrinsics.checkParameterIsNotNull(entry, "entry");
        this.entry = entry;
    }

    @Override // net.jalvovia.HttpPostRequest
    public String getBackupUrl() {
        return this.backupReportUrl;
    }

    @Override // net.jalvovia.HttpPostRequest
    public String getBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            String rawUuid = UuidUtils.getUuid(AppEnv.context);
            // A null uuid is replaced by an empty string before it is both sent and signed.
            String uuid = rawUuid != null ? rawUuid : "";
            // The timestamp is taken once, so the body field and the signature agree.
            long currentTimeMillis = System.currentTimeMillis();
            jsonObject.put("timestamp", currentTimeMillis);
            jsonObject.put("appidstr", this.entry.appId);
            jsonObject.put("uuid", uuid);
            jsonObject.put("fileurl", this.entry.fileUrl);
            jsonObject.put("expire", this.entry.expire);
            jsonObject.put("filesize", this.entry.fileSize);
            jsonObject.put("type", this.entry.type);
            jsonObject.put("token", generateSign(this.entry.appId, uuid, currentTimeMillis));
        } catch (Exception e) {
            // If any put fails, the error is logged and getBody still returns the keys added so
            // far.
            Log.e(HttpPostRequest.TAG, "ReportXlogFileRequest createBody error", e);
        }
        String body = jsonObject.toString();
        Intrinsics.checkExpressionValueIsNotNull(body, "jsonObject.toString()");
        return body;
    }

    @Override // net.jalvovia.HttpPostRequest
    public String getPrimaryUrl() {
        return this.reportUrl;
    }
}
