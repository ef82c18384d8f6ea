/*
 * Builds the signed POST request that asks for a token. The body holds the app id, the uuid, the
 * current time, a signature from the inherited generateSign over those three values, and a fixed
 * platform value of 1. The superclass sends it to the primary or backup URL and reports the
 * outcome through the callback.
 */
package net.jalvovia;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import sdk.rtc.core.env.app.AppEnv;
import sdk.rtc.core.net.HttpResult;
import sdk.rtc.core.util.UuidUtils;

public final class GetBfsTokenRequest extends HttpPostRequest {
    public final String appId;
    public final String backupTokenUrl = (getDefaultLogPath() + "/log/getbfstoken");
    public final String tokenUrl = (getLogPath() + "/log/getbfstoken");

    public GetBfsTokenRequest(String appId, Function1<? super HttpResult, Unit> callBack) {
        super(callBack);
        Intrinsics.checkParameterIsNotNull(appId, "appidstr");
        this.appId = appId;
    }

    @Override // net.jalvovia.HttpPostRequest
    public String getBackupUrl() {
        return this.backupTokenUrl;
    }

    @Override // net.jalvovia.HttpPostRequest
    public String getBody() {
        JSONObject bodyObject = new JSONObject();
        try {
            // One timestamp is taken and reused for both the timestamp field and the signature, so
            // the body's timestamp matches the one that was signed.
            long currentTimeMillis = System.currentTimeMillis();
            String uuid = UuidUtils.getUuid(AppEnv.context);
            // A null uuid is signed as an empty string, so generateSign never receives null.
            if (uuid == null) {
                uuid = "";
            }
            bodyObject.put("appidstr", this.appId);
            bodyObject.put("uuid", UuidUtils.getUuid(AppEnv.context));
            bodyObject.put("timestamp", currentTimeMillis);
            bodyObject.put("token", generateSign(this.appId, uuid, currentTimeMillis));
            bodyObject.put("platform", 1);
        } catch (Exception ignored) {
        }
        String body = bodyObject.toString();
        Intrinsics.checkExpressionValueIsNotNull(body, "bodyObject.toString()");
        return body;
    }

    @Override // net.jalvovia.HttpPostRequest
    public String getPrimaryUrl() {
        return this.tokenUrl;
    }
}
