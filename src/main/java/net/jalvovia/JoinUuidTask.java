/*
 * Turns a JoinUuidEntry into a signed POST request. The body combines the entry's fields with the
 * device uuid, the toString form of LbsManager.mediaLbsIp, a timestamp and a signature from
 * generateSign. The entry's callback goes to the superclass, which sends the request to the join
 * primary or backup URL.
 */
package net.jalvovia;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import sdk.rtc.core.env.app.AppEnv;
import app.lbs.operation.LbsManager;
import sdk.rtc.core.util.UuidUtils;

import sg.bigo.opensdk.utils.Log;

public final class JoinUuidTask extends HttpPostRequest {
    public final String backupJoinUrl = (getDefaultLogPath() + "/log/join");
    public final JoinUuidEntry entry;
    public final String joinUrl = (getLogPath() + "/log/join");

    public JoinUuidTask(JoinUuidEntry joinUuidEntry) {
        super(joinUuidEntry.getCallBack());
        Intrinsics.checkParameterIsNotNull(joinUuidEntry, "entry");
        this.entry = joinUuidEntry;
    }

    @Override // net.jalvovia.HttpPostRequest
    public String getBackupUrl() {
        return this.backupJoinUrl;
    }

    @Override // net.jalvovia.HttpPostRequest
    public String getBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            String rawUuid = UuidUtils.getUuid(AppEnv.context);
            // A null uuid becomes an empty string, and that same value is both sent and signed.
            String uuid = rawUuid != null ? rawUuid : "";
            long currentTimeMillis = System.currentTimeMillis();
            jsonObject.put("timestamp", currentTimeMillis);
            jsonObject.put("appidstr", this.entry.appId);
            jsonObject.put("uuid", uuid);
            jsonObject.put("medialbs_ip", LbsManager.mediaLbsIp.toString());
            // The uid goes out as a decimal string, not as a JSON number.
            jsonObject.put("uid", String.valueOf(this.entry.uid));
            jsonObject.put("channelName", this.entry.channelName);
            jsonObject.put("sid", this.entry.sid);
            jsonObject.put("token", generateSign(this.entry.appId, uuid, currentTimeMillis));
        } catch (Exception e) {
            // On any failure, such as a null LbsManager.mediaLbsIp, the error is logged and the
            // body keeps only the keys put before it, down to an empty object.
            Log.e(HttpPostRequest.TAG, "JoinUuidTask createBody error", e);
        }
        String body = jsonObject.toString();
        Intrinsics.checkExpressionValueIsNotNull(body, "jsonObject.toString()");
        return body;
    }

    @Override // net.jalvovia.HttpPostRequest
    public String getPrimaryUrl() {
        return this.joinUrl;
    }
}
