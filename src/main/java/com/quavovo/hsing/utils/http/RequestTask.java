/*
 * Uploads a string or byte body by POST or PUT on a worker thread, reporting progress and the
 * final result on the main thread. submitTask wraps it in the FutureTask stored as HttpUtils.task.
 * call wraps the entity in a ProgressRequestBody whose UploadProgressForwarder posts
 * ProgressRunnable updates, then posts a ResultRunnable with status, body and tag. Cancellation of
 * HttpUtils.task is checked before and after sending, and a task found cancelled there posts
 * nothing.
 */
package com.quavovo.hsing.utils.http;


import com.quavovo.hsing.utils.LocaleUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

class RequestTask
        implements Callable<Integer> {
    final String url;
    final byte[] bytes;
    final String body;
    final HttpUtils.HttpMethod method;
    final HttpUtils.ResultCallback callback;
    final Object tag;
    final Map<String, String> headers;
    final int requestCode;

    RequestTask(String url, HttpUtils.HttpMethod method, String body, byte[] byt, HttpUtils.ResultCallback callback, Map<String, String> heads, Object tag, int requestCode) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.bytes = byt;
        this.callback = callback;
        this.headers = heads;
        this.tag = tag;
        this.requestCode = requestCode;
    }

    public Integer call() throws Exception {
        HttpResponse response = null;

        String host = HttpUtils.appendParam(this.url, "lang=" + LocaleUtils.getCurrentLanguage());
        int code = 0;
        String data = null;
        try {

            HttpEntityEnclosingRequestBase requestBase;
            // POST when method is POST; every other method, GET included, is sent as PUT.
            if (this.method.getValue().equals(HttpUtils.HttpMethod.POST.getValue())) {
                requestBase = new HttpPost(host);
            } else {
                requestBase = new HttpPut(host);
            }
            HttpEntity requestEntity = null;
            ProgressRequestBody progressRequestBody;
            if (body != null) {
                requestEntity = new StringEntity(body, "UTF-8");
            }
            // When both body and bytes are given, bytes wins because it is assigned last.
            if (bytes != null) {
                requestEntity = new ByteArrayEntity(bytes);
            }

            // The total length is handed to the forwarder so progress is reported against it.
            long totalSize = requestEntity.getContentLength();

            //绑定传输进度
            progressRequestBody = new ProgressRequestBody(HttpUtils.task, requestEntity, new UploadProgressForwarder(this, totalSize));

            requestBase.setEntity(progressRequestBody);

            BasicHttpParams params = new BasicHttpParams();
            // 300000 ms is five minutes for both connecting and reading, against PostRequestTask's
            // 30 seconds.
            HttpConnectionParams.setConnectionTimeout(params, 300000);
            HttpConnectionParams.setSoTimeout(params, 300000);
            DefaultHttpClient clientInit = new DefaultHttpClient(params);
            HttpProtocolParams.setUserAgent(clientInit.getParams(), HttpHelper.getUserAgent());
            // Headers with null values are skipped.
            if (headers != null) {
                Set<String> set = headers.keySet();
                Iterator<String> iterator = set.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String val = (String) headers.get(key);
                    if (val != null) {
                        requestBase.addHeader(key, val);
                    }
                }
            }

            // A cancel seen before or after execute returns 0 with no result posted.
            if (HttpUtils.task.isCancelled()) {
                return 0;
            }
            response = clientInit.execute(requestBase);
            if (HttpUtils.task.isCancelled()) return 0;
        } catch (Exception e) {
            e.printStackTrace();
            data = e.getMessage();
        }

        if (response != null) {
            code = response.getStatusLine().getStatusCode();
        }
        try {
            // With a response, the body text replaces any earlier message; with none, the
            // exception message from above is kept.
            data = response == null ? (data != null ? data : null) : EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
            data = e.getMessage();
        }
        Object resultTag = tag;
        // When tag is the string "ETag", the response's ETag header array is passed to the
        // callback as its tag instead.
        if (response != null && tag != null && ((String)tag).equals("ETag")) {
            Header[] headers = response.getHeaders("ETag");
            if (headers != null) {
                resultTag = headers;
            }
        }
        HttpUtils.mainHandler.post(new ResultRunnable(this, code, data, resultTag));
        // Returns 1 once a result has been posted.
        return Integer.valueOf(1);
    }
}
