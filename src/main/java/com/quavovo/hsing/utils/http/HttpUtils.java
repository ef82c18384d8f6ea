/*
 * Builds, signs and sends the app's HTTP requests and hands the results back to callers. doRequest
 * copies the caller's parameters, adds language and credentials, and may defer to
 * PendingValidator; it then signs with signParams and signAuthParams, runs the call through
 * HttpHelper, and posts both the ResultCallback and a stats report to mainHandler. postForm and
 * submitTask instead hand a PostRequestTask or a RequestTask to the thread pool; uploads share the
 * static task field, which is checked for cancellation. Server error codes map to localized text
 * through a table filled once at class load.
 */
package com.quavovo.hsing.utils.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.model.ValidateData;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.LocaleUtils;
import com.quavovo.hsing.utils.Md5Util;
import com.quavovo.hsing.utils.PendingValidator;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ResponseParser;
import com.quavovo.hsing.utils.SignKeyUtil;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.DialogHandle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import okhttp3.Response;
import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    /**
     * The FutureTask from the latest submitTask call; each call replaces it, and RequestTask,
     * ResultRunnable and ProgressRequestBody read it to check cancellation.
     */
    static FutureTask task;
    /**
     * Handler on the main looper; callbacks, progress updates and dialog or toast steps in this
     * package are posted through it so they run on the UI thread.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps a server error code to its localized message; filled in the static block and read by
     * getErrorText.
     */
    private static HashMap<Integer, String> errorMessages = new HashMap();
    public enum HttpMethod {
        GET("GET"),
        POST("POST"),
        PUT("PUT");

        /**
         * RequestTask compares this string to pick POST, and sends every other value as PUT.
         */
        private String value = "";

        private HttpMethod(String val) {
            this.value = val;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * A ResultCallback that also receives upload progress; ProgressRunnable calls onProgress with
     * the body's total length and the bytes written so far.
     */
    public static abstract interface ProgressCallback
            extends HttpUtils.ResultCallback {
        public abstract void onStart();

        public abstract void onProgress(long contentLength, long bytesWritten);
    }

    /**
     * Receives each request's outcome; requestCode and tag are echoed back, except in
     * RequestTask's ETag case, so one callback can tell its requests apart.
     */
    public static abstract interface ResultCallback {
        public abstract void onResult(int httpCode, String body, int requestCode, Object tag);
    }

    static {
        HSingApplication.getInstance();
        // Entries are keyed by the numeric server code; codes not listed here get only the number
        // from getErrorText.
        errorMessages.put(Integer.valueOf(1062), ResourceHelper.getInstance().getString(R.string.error_1062));
        errorMessages.put(Integer.valueOf(10001), ResourceHelper.getInstance().getString(R.string.error_10001));
        errorMessages.put(Integer.valueOf(10002), ResourceHelper.getInstance().getString(R.string.error_10002));
        errorMessages.put(Integer.valueOf(10003), ResourceHelper.getInstance().getString(R.string.error_10003));
        errorMessages.put(Integer.valueOf(10004), ResourceHelper.getInstance().getString(R.string.error_10004));
        errorMessages.put(Integer.valueOf(10005), ResourceHelper.getInstance().getString(R.string.error_10005));
        errorMessages.put(Integer.valueOf(10006), ResourceHelper.getInstance().getString(R.string.error_10006));
        errorMessages.put(Integer.valueOf(10007), ResourceHelper.getInstance().getString(R.string.error_10007));
        errorMessages.put(Integer.valueOf(10008), ResourceHelper.getInstance().getString(R.string.error_10008));
        errorMessages.put(Integer.valueOf(10009), ResourceHelper.getInstance().getString(R.string.error_10009));
        errorMessages.put(Integer.valueOf(10010), ResourceHelper.getInstance().getString(R.string.error_10010));
        errorMessages.put(Integer.valueOf(10011), ResourceHelper.getInstance().getString(R.string.error_10011));
        errorMessages.put(Integer.valueOf(10012), ResourceHelper.getInstance().getString(R.string.error_10012));
        errorMessages.put(Integer.valueOf(10013), ResourceHelper.getInstance().getString(R.string.error_10013));
        errorMessages.put(Integer.valueOf(10020), ResourceHelper.getInstance().getString(R.string.error_10020));
        errorMessages.put(Integer.valueOf(10021), ResourceHelper.getInstance().getString(R.string.error_10021));
        errorMessages.put(Integer.valueOf(10022), ResourceHelper.getInstance().getString(R.string.error_10022));

        errorMessages.put(Integer.valueOf(41002), ResourceHelper.getInstance().getString(R.string.error_41002));
    }

    public static String appendParam(String path, String param) {
        // A limit of 2 keeps everything after the first = as the value; a param with no = uses the
        // whole string as its name.
        String name = param.split("=", 2)[0];
        if ((!path.contains("?" + name + "=")) && (!path.contains("&" + name + "="))) {
            if (path.contains("?")) {
                path = path + "&" + param;
            } else {
                path = path + "?" + param;
            }
        }
        return path;
    }

    /**
     * Adds authts (Unix seconds) and authsign to params in place. authsign is the MD5 of every
     * non-file key and value in sorted key order, followed by the sign_key string resource.
     * Returns the string that was hashed, or an empty string for null params.
     */
    private static String signAuthParams(Map<String, Object> params) {
        String str = "";
        if (params == null) {return str;}

        params.put("authts", String.valueOf(System.currentTimeMillis() / 1000L));
        ArrayList<String> keys = new ArrayList<String>();
        for (String key : params.keySet()) {
            // Skips values that are Files or non-empty lists starting with a File, so upload
            // payloads stay out of the signature; empty lists and other lists are kept.
            if ((!(params.get(key) instanceof File)) && ((!(params.get(key) instanceof List)) || ((List)params.get(key)).isEmpty() || (!(((List)params.get(key)).get(0) instanceof File)))) {
                keys.add(key);
            }
        }
        // Sorting makes the hash independent of HashMap order: {b=2, a=1} plus authts=T hashes
        // "a1authtsTb2" followed by the key.
        Collections.sort(keys);

        for (String key : keys) {
            str = str + key + params.get(key);
        }

        str = str + HSingApplication.getResString(R.string.sign_key);
        try {
            // If hashing throws, authsign is left out and the request goes on without it.
            params.put("authsign", Md5Util.md5(str));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * A known code such as 10001 gives its message followed by "(10001)"; an unknown code such as
     * 500 gives just "(500)".
     */
    public static String getErrorText(int errorCode) {
        String errorText = (errorMessages.containsKey(errorCode) ? errorMessages.get(errorCode) : "") + "(" + errorCode + ")";
        return errorText;
    }

    /**
     * Parses a JSON response into {code, message}, keeping {0, ""} for null, empty or unparsable
     * text. Code 30000 with a message opens a confirm dialog on the current activity, and 20000 or
     * 30001 shows a toast, so this must run on the main thread, as doRequest arranges.
     */
    public static Object[] handleResponse(String response) {
        Object[] result = {Integer.valueOf(0), ""};
        final String msg;
        if ((response != null) && (!response.isEmpty())) {
            try {
                JSONObject jobj = new JSONObject(response);
                int code = ResponseParser.getCode(jobj);
                msg = ResponseParser.getMessage(jobj);
                result[0] = Integer.valueOf(code);
                result[1] = msg;
                if ((code == 30000) && (msg != null)) {
                    Activity activity = ActivityLauncher.getCurrentActivity();
                    if (activity != null) {
                        final ConfirmDialog notice = new ConfirmDialog(activity);
                        notice.setGravity(Gravity.CENTER);
                        notice.init();

                        // The single button only dismisses the dialog.
                        notice.setPositiveButton(ResourceHelper.getInstance().getString(R.string.i_know), new OnItemSelectListener()  {
                            @Override
                            public void onItemSelected(DialogHandle dialog, int i) {
                             dialog.cancel();
                            }
                        });
                        notice.setMessage(msg);
                        notice.show();
                    }
                } else if ((code == 20000 || code == 30001) && (msg != null)) {
                    CustomToast.showPlainText(HSingApplication.getInstance(), msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Shortest form: no extra headers, timeout 0, no signature, validation allowed; the type given
     * here is replaced in doRequest.
     */
    public static void request(String host, String method, HttpMethod type, Map<String, Object> params, ResultCallback callback, int requestCode, Object tag)
    {
        request(host, method, type, params, callback, requestCode, tag, null, 0, false);
    }

    public static void request(String host, String method, HttpMethod type, Map<String, Object> params, ResultCallback callback, int requestCode, Object tag, Map<String, String> headers, int timeoutMs, boolean withSignature)
    {
        requestAsync(host, method, type, params, callback, requestCode, tag, headers, timeoutMs, withSignature, true);
    }

    /**
     * Same as the ten-argument request; requestWithOptions below passes through the same way.
     */
    public static void requestWithHeaders(String host, String method, HttpMethod type, Map<String, Object> params, ResultCallback callback, int requestCode, Object tag, Map<String, String> headers, int timeoutMs, boolean withSignature)
    {
        request(host, method, type, params, callback, requestCode, tag, headers, timeoutMs, withSignature);
    }

    public static void requestWithOptions(String host, String method, HttpMethod type, Map<String, Object> params, ResultCallback callback, int requestCode, Object tag, Map<String, String> headers, int timeoutMs, boolean withSignature)
    {
        request(host, method, type, params, callback, requestCode, tag, headers, timeoutMs, withSignature);
    }

    /**
     * Runs doRequest on the long-task pool with useCache false, so the callback is posted to the
     * main thread rather than run on the worker.
     */
    public static void requestAsync(final String host, final String method, final HttpMethod type, final Map<String, Object> params, final ResultCallback callback, final int requestCode, final Object tag, final Map<String, String> headers, final int timeoutMs, final boolean withSignature, final boolean allowValidation)
    {
        ThreadPoolManager.getInstance().executeLong(new Runnable()
        {
            public void run()
            {
                doRequest(host, method, type, params, callback, requestCode, tag, headers, timeoutMs, withSignature, false, allowValidation);
            }
        });
    }

    /**
     * Sends s as the body, or params as a form when params is non-null, via PostRequestTask on the
     * long-task pool; the callback runs on the main thread.
     */
    public static void postForm(String host, String s, Map<String, String> params, ResultCallback callback, int requestCode, Object tag)
    {
        PostRequestTask task = new PostRequestTask(host, s, params, callback, requestCode, tag);
        ThreadPoolManager.getInstance().executeLong(task);
    }

    /**
     * Adds a millisecond _t timestamp when absent, then an MD5 signature over all keys and values
     * in sorted order plus SignKeyUtil's key. The signature goes under skey when UrlConfig.appName
     * is "wekara" and under sign otherwise.
     */
    public static void signParams(Map<String, Object> params)
    {
        if (params == null) {return;}

        if (!params.containsKey("_t")) {
            params.put("_t", String.valueOf(System.currentTimeMillis()));
        }

        ArrayList<String> keys = new ArrayList();

        // Unlike signAuthParams, this includes every key, File values too.
        for (String key : params.keySet()) {
            keys.add(key);
        }
        Collections.sort(keys);

        String str = "";
        for (String key : keys) {
            str = str + key + params.get(key);
        }
        str += SignKeyUtil.getSignKey();

        try
        {
            if (UrlConfig.appName.equals("wekara")) {
                params.put("skey", Md5Util.md5(str));
            } else {
                params.put("sign", Md5Util.md5(str));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Main request path, run on a worker thread: copy params, add lang and credentials, maybe
     * defer to validation, upgrade the host and sign, send synchronously, then deliver the
     * callback and post a stats report. useCache true runs the callback on the calling thread;
     * false posts it to the main thread.
     */
    public static void doRequest(String host, final String action, HttpMethod type, Map<String, Object> params, ResultCallback callback, int requestCode, Object tag, Map<String, String> headers, int timeoutMs, boolean withSignature, boolean useCache, boolean allowValidation)
    {
        HashMap<String, Object> params1;
        if (params != null)
        {
            // Works on a copy so the keys added below do not change the caller's map.
            params1 = new HashMap<String, Object>(params);
        }
        else {
            params1 = new HashMap<String, Object>();
        }

        params1.put("lang", LocaleUtils.getCurrentLanguage());

        boolean hasUserInfo = false;
        // When the caller already supplied uid, neither uid nor token is added; otherwise both
        // come from the application and are also appended to the URL below.
        if (params1.containsKey("uid"))
        {
            hasUserInfo = true;
        }
        else
        {
            params1.put("uid", HSingApplication.getInstance().getUid());
            params1.put("token", HSingApplication.getInstance().getToken());
        }

        // An empty host returns here without calling the callback.
        if (TextUtils.isEmpty(host)) {return;}

        // Actions that PendingValidator matches are handed over whole, with a copy of the headers,
        // and are not sent here; allowValidation false skips this check.
        if ((allowValidation) && (PendingValidator.Companion.getInstance().matchesAction(action)))
        {
            PendingValidator.Companion.getInstance().queryValidate(action, new ValidateData.ValidateHTTP(host, action, type, params1, callback, requestCode, tag, headers == null ? null : new HashMap<>(headers), timeoutMs, withSignature, useCache));
            return;
        }

        boolean isWekara = BuildFlavor.isWekaraBuild();
        String ssl = null;
        if ((isWekara) && (!UrlConfig.testMode)) {
            host = host.replaceAll("http://act", "https://act").replaceAll("http://pay", "https://pay");
            withSignature = true;
        }

        if (!hasUserInfo)
        {
            host = appendParam(host, "uid=" + HSingApplication.getInstance().getUid());
            host = appendParam(host, "token=" + HSingApplication.getInstance().getToken());
        }

        // Null values become empty strings; put on an existing key does not change the map's
        // structure, so the iteration is not disturbed.
        if (params1 != null) {
            for (Map.Entry en : params1.entrySet()) {
                if (en.getValue() == null) {
                    params1.put((String)en.getKey(), "");
                }
            }
        }

        // signParams runs first so that its _t and sign or skey values are included in the
        // authsign hash computed next.
        if (withSignature) {
            signParams(params1);
        }

        // Hosts containing "avatar." get no authts or authsign.
        if (!host.contains("avatar.")) {
            signAuthParams(params1);
        }

        // This query string is built only for the log line below; HttpHelper builds the actual
        // request from params1.
        StringBuilder sb = new StringBuilder();
        if (!host.endsWith("?")) {
            sb.append("?");
        }
        if (params1 != null)
        {
            // first becomes true after the first pair, so each later pair is preceded by &.
            boolean first = false;
            for (Map.Entry en : params1.entrySet()) {
                // uid and token are already in the url when they were added here
                if ((hasUserInfo) || ((!"uid".equals(en.getKey())) && (!"token".equals(en.getKey())))) {
                    if (first) {
                        sb.append("&");
                    }
                    first = true;
                    sb.append((String)en.getKey() + "=" + en.getValue());
                }
            }
        }

        Log.i("HttpsUtils", host + sb);

        // The method is chosen from the host, replacing the type argument: GET for the static
        // radio file, update and ping host prefixes, and POST for everything else.
        type = HttpMethod.POST;
        if ((host.startsWith(UrlConfig.staticRadioFileUrl)) || (host.startsWith(NetworkUtils.updateUrl)) || (host.startsWith(UrlConfig.pingHostsUrl))) {
            type = HttpMethod.GET;
        }

        // dnsRecord is handed to HttpHelper.request, and its host and durationMs are read later
        // for the stats report.
        HttpHelper.DnsRecord dnsRecord = new HttpHelper.DnsRecord();
        final Call call = HttpHelper.request(host, params1, headers, timeoutMs, type, callback, dnsRecord);
        final long requestStartTime = System.currentTimeMillis();
        int finalStatusCode = 0;
        int rawStatusCode = 0;
        String data = null;
        Response response = null;
        try
        {
            // Runs synchronously on this thread.
            response = call.execute();
            response.code();
            rawStatusCode = response.code();
            data = response.body().string();
            // Any successful status reaches the callback as 200 (a 204 becomes 200) and other
            // statuses pass through; an IOException leaves 0, with the exception message as the
            // body.
            if (response.isSuccessful()) {
                finalStatusCode = 200;
            } else {
                finalStatusCode = rawStatusCode;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            data = e.getMessage();
            if (response != null)
                rawStatusCode = response.code();
        }
        final int httpCode = finalStatusCode;
        final String finalBody = data;
        final ResultCallback finalCallback = callback;
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                if (finalCallback != null) {
                    finalCallback.onResult(httpCode, finalBody, requestCode, tag);
                }
            }
        };
        if (useCache) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }

        // The report gets the raw status, so it sees 204 where the callback saw 200. It calls
        // handleResponse on the main thread because that may show a dialog or toast.
        final int finalStatusCode1 = rawStatusCode;
        mainHandler.post(new Runnable() {
            public void run() {
                Object[] result = handleResponse(finalBody);
                reportStat(action, finalStatusCode1, finalBody, ((Integer)result[0]).intValue(), (String)result[1], dnsRecord.host, dnsRecord.durationMs, requestStartTime);
            }
        });

        Log.i("HttpsUtils", action + " : httpCode ? " + httpCode + ", data ---> " + (data != null ? data : ssl));
    }

    /**
     * Wraps a RequestTask in a FutureTask, stores it in the static task field (replacing any
     * earlier one) and submits it to the upload pool. Cancelling the stored task makes RequestTask
     * and ResultRunnable skip delivery.
     */
    public static Future submitTask(String host, HttpMethod type, String params, byte[] bytes, ResultCallback callback, int requestCode, Object tag, Map<String, String> headers)
    {
        RequestTask requestTask = new RequestTask(host, type, params, bytes, callback, headers, tag, requestCode);
        task = new FutureTask(requestTask);
        Future future = ThreadPoolManager.getInstance().submitUpload(task);
        return future;
    }

    /**
     * Saves one HTTP log entry through ReportUtil. A null or empty httpReportActions list reports
     * every action, and a non-empty list reports only the actions it contains. Bodies of 200
     * responses are dropped; time is the request start, used for the elapsed milliseconds and a
     * formatted start time.
     */
    public static void reportStat(String action, int httpCode, String result, int code, String message, String hostip, long dns, long time)
    {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if ((ReportUtil.getConfig().httpReportActions != null) && (!ReportUtil.getConfig().httpReportActions.isEmpty()) && (!ReportUtil.getConfig().httpReportActions.contains(action))) {
            return;
        }

        if (httpCode == 200) result = "";
        ReportUtil.saveHttpLog(action, httpCode, result, code, message == null ? "" : message, hostip, dns, System.currentTimeMillis() - time, TimeFormatUtil.formatFullDateTime(time));
    }
}
