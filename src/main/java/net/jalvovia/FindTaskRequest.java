/*
 * Builds a POST request whose JSON body carries the app id and the device uuid, and gives the
 * inherited HttpPostRequest machinery a primary and a backup endpoint to send it to. The callback
 * goes straight to the superclass.
 */
package net.jalvovia;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import sdk.rtc.core.env.app.AppEnv;
import sdk.rtc.core.net.HttpResult;
import sdk.rtc.core.util.UuidUtils;

public final class FindTaskRequest extends HttpPostRequest {
    public final String appId;
    /**
     * Both URLs are fixed when the fields initialize, after the superclass constructor returns, so
     * later changes to the log paths do not reach an existing request.
     */
    public final String backupReportUrl = (getDefaultLogPath() + "/log/findtask");
    public final String reportUrl = (getLogPath() + "/log/findtask");

    public FindTaskRequest(String appId, Function1<? super HttpResult, Unit> callBack) {
        super(callBack);
        Intrinsics.checkParameterIsNotNull(appId, "appidstr");
        this.appId = appId;
    }

    @Override // net.jalvovia.HttpPostRequest
    public String getBackupUrl() {
        return this.backupReportUrl;
    }

    @Override // net.jalvovia.HttpPostRequest
    public String getBody() {
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("appidstr", this.appId);
            bodyObject.put("uuid", UuidUtils.getUuid(AppEnv.context));
        } catch (Exception ignored) {
        }
        String body = bodyObject.toString();
        Intrinsics.checkExpressionValueIsNotNull(body, "bodyObject.toString()");
        return body;
    }

    @Override // net.jalvovia.HttpPostRequest
    public String getPrimaryUrl() {
        return this.reportUrl;
    }
}
