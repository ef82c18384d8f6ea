package com.quavovo.hsing.utils;

import com.quavovo.hsing.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's JSON replies: {"response_status": {...}, "response_data": ...}. A reply
 * succeeded when its response_status holds no "code"; a failed one carries the code and an
 * "error" text there.
 */
public class ResponseParser {

    protected ResponseParser() {
    }

    private static JSONObject status(JSONObject json) {
        return json == null ? null : json.optJSONObject("response_status");
    }

    public static boolean isSuccess(JSONObject json) {
        JSONObject status = status(json);
        return status != null && !status.has("code");
    }

    public static boolean isOk(JSONObject json) {
        return isSuccess(json);
    }

    public static boolean isValid(JSONObject json) {
        return isSuccess(json);
    }

    public static boolean isDataValid(JSONObject json) {
        return isSuccess(json) && !json.isNull("response_data");
    }

    /** The error code, 0 for a successful reply, -1 when the reply has no status at all. */
    public static int getErrorCode(JSONObject json) {
        JSONObject status = status(json);
        return status == null ? -1 : status.optInt("code", 0);
    }

    public static int getCode(JSONObject json) {
        return getErrorCode(json);
    }

    public static int checkCode(JSONObject json) {
        return getErrorCode(json);
    }

    public static int getResCode(JSONObject json) {
        return getErrorCode(json);
    }

    public static int getResultCode(JSONObject json) {
        return getErrorCode(json);
    }

    public static int getResponseCode(JSONObject json) {
        return getErrorCode(json);
    }

    /** The status's "error" text, "" when there is none. */
    public static String getErrorMessage(JSONObject json) {
        JSONObject status = status(json);
        return status == null ? "" : status.optString("error", "");
    }

    public static String getErrorMsg(JSONObject json) {
        return getErrorMessage(json);
    }

    public static String getMessage(JSONObject json) {
        return getErrorMessage(json);
    }

    public static String getResMsg(JSONObject json) {
        return getErrorMessage(json);
    }

    public static String getResultMsg(JSONObject json) {
        return getErrorMessage(json);
    }

    /** response_data as an object, or null when it is missing or of another type. */
    public static JSONObject getData(JSONObject json) {
        return json == null ? null : json.optJSONObject("response_data");
    }

    public static JSONObject getResponseData(JSONObject json) {
        return getData(json);
    }

    public static JSONObject getDataObject(JSONObject json) {
        return getData(json);
    }

    public static JSONObject getResponseObject(JSONObject json) {
        return getData(json);
    }

    /** response_data as an array, or null when it is missing or of another type. */
    public static JSONArray getDataArray(JSONObject json) {
        return json == null ? null : json.optJSONArray("response_data");
    }

    public static JSONArray getResponseArray(JSONObject json) {
        return getDataArray(json);
    }

    public static int getIntData(JSONObject json) {
        return json == null ? 0 : json.optInt("response_data", 0);
    }

    /**
     * Fills a reply event from an HTTP status and body: success, the error code and text, and
     * response_data read as a yes/no answer (true, or a number other than 0) in boolExtra. A
     * non-200 status or an unreadable body is a failure.
     */
    public static void fillMessage(EventBus.EventMessage message, int httpStatus, String body) {
        message.success = false;
        if (httpStatus != 200 || body == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            message.success = isSuccess(json);
            message.errorCode = getErrorCode(json);
            message.errorMessage = getErrorMessage(json);
            Object data = json.opt("response_data");
            message.boolExtra = Boolean.TRUE.equals(data) || "true".equals(data)
                    || (data instanceof Number && ((Number) data).intValue() != 0);
        } catch (JSONException e) {
            message.success = false;
        }
    }
}
