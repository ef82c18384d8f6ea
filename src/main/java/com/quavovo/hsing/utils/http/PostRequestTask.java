/*
 * Sends one POST with the Apache HTTP client on a worker thread and reports back through the main
 * handler. run appends the current language, picks a raw UTF-8 body or a form encoding, and
 * applies 30-second timeouts and the shared user agent. It then posts a SuccessRunnable for status
 * 200, or a FailureRunnable for any other status or a thrown exception; both read callback,
 * requestCode and tag from this task.
 */
package com.quavovo.hsing.utils.http;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.quavovo.hsing.utils.LocaleUtils;
import com.quavovo.hsing.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

class PostRequestTask
        implements Runnable {
    final String url;
    final String body;
    final Map<String, String> params;
    final HttpUtils.ResultCallback callback;
    final int requestCode;
    final Object tag;

    PostRequestTask(String url, String body, Map<String, String> params, HttpUtils.ResultCallback callback, int requestCode, Object tag) {
        this.url = url;
        this.body = body;
        this.params = params;
        this.callback = callback;
        this.requestCode = requestCode;
        this.tag = tag;
    }

    public void run() {
        try {
            String host = HttpUtils.appendParam(this.url, "lang=" + LocaleUtils.getCurrentLanguage());
            LogUtil.logWarn("HttpsUtils", "sendRequestEntity");
            if ((host != null) && (this.body != null)) {
                LogUtil.logWarn("HttpsUtils", "sendRequestEntity " + host + " ---> " + this.body);
            }
            HttpPost post = new HttpPost(host);
            Uri uri = Uri.parse(host);
            String hostName = uri.getHost();
            // When the parsed URL has a host, the Host header is set to it explicitly; otherwise
            // the client's default is kept.
            if (TextUtils.isEmpty(hostName)) {
            } else {
                post.removeHeaders("Host");
                post.addHeader("Host", hostName);
            }
            Log.i("HttpsUtils", "sendRequestEntity " + host + " ---> " + (hostName == null ? "null" : hostName));
            // With params null the body string is sent as is; otherwise params go as a URL-encoded
            // form and body is used only for logging.
            if (this.params == null) {
                post.setEntity(new StringEntity(this.body, "UTF-8"));
            } else {
                ArrayList pairs = new ArrayList();
                for (Map.Entry entry : this.params.entrySet()) {
                    pairs.add(new BasicNameValuePair((String) entry.getKey(), (String) entry.getValue()));
                }
                post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            }
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);

            DefaultHttpClient defaultHttpClient = new DefaultHttpClient(httpParams);
            try {
                HttpProtocolParams.setUserAgent(defaultHttpClient.getParams(), HttpHelper.getUserAgent());
                HttpResponse response = defaultHttpClient.execute(post);

                int statusCode = response.getStatusLine().getStatusCode();
                // Only exactly 200 counts as success; 201 or 204 go to FailureRunnable with that
                // code.
                if (statusCode == 200) {
                    String responseBody = EntityUtils.toString(response.getEntity());
                    HttpUtils.mainHandler.post(new SuccessRunnable(this, responseBody));
                } else {
                    HttpUtils.mainHandler.post(new FailureRunnable(this, statusCode));
                }
            } finally {
                // Each run builds its own client, so its connection manager is shut down here
                // whether execute returned or threw.
                defaultHttpClient.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
            HttpUtils.mainHandler.post(new FailureRunnable(this, 0));
        }
    }
}
