/*
 * Builds OkHttp calls from a URL, a parameter map, headers and a method, and ties each call to a
 * caller-supplied DNS record. request lazily creates one shared client, derives a per-call client
 * when more than ten seconds of timeout is asked for, puts GET parameters in the query string or
 * builds a multipart form body otherwise, then registers the unstarted call with the shared event
 * listener and returns it. The listener, installed on the shared client and carried into derived
 * clients by newBuilder, fills the record with lookup duration and resolved address as the call
 * runs. The caller must execute or enqueue the returned call.
 */
package com.quavovo.hsing.utils.http;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.AppInfoUtil;
import com.quavovo.hsing.utils.ProgressRequestBody;
import com.quavovo.hsing.utils.UrlConfig;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpHelper {
    private static OkHttpClient client;
    /**
     * One listener serves every call, so its state is keyed by Call.
     */
    private static DnsTimingListener dnsListener = new DnsTimingListener();

    public static Call request(
            String url,
            Map<String, Object> params,
            Map<String, String> headers,
            int timeoutSeconds,
            HttpUtils.HttpMethod httpMethod,

            final HttpUtils.ResultCallback callback,
            final DnsRecord record
    ) {
        // -- client --
        if (null == client) {
            initClient();
        }
        OkHttpClient cli = client;
        // Values of 10 or less keep the shared client's fixed 10-second timeouts; 30 gives a
        // derived client with 30 seconds for connect, read and write, sharing the base
        // configuration plus one more logging interceptor.
        if (timeoutSeconds > 10) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            OkHttpClient.Builder builder = client.newBuilder();
            builder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS);
            builder.readTimeout(timeoutSeconds, TimeUnit.SECONDS);
            builder.writeTimeout(timeoutSeconds, TimeUnit.SECONDS);
            builder.addInterceptor(httpLoggingInterceptor);
            cli = builder.build();
        }

        // -- url with get params --
        if (null != params && httpMethod.getValue().equals("GET")) {
            StringBuilder builder = new StringBuilder();
            if (!url.contains("?")) {
                builder.append("?");
            }
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.append("&");
                builder.append(Uri.encode(entry.getKey()) + "=" + Uri.encode(String.valueOf(entry.getValue())));
            }
            url += builder;
        }

        // -- header --
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // Set before caller headers so a caller-supplied User-Agent replaces it, since header()
        // overwrites.
        requestBuilder.header("User-Agent", HttpHelper.getUserAgent());
        if (null != headers) {
            for (String key : headers.keySet()) {
                String val = headers.get(key);
                if (null != val) {
                    requestBuilder.header(key, val);
                }
            }
        }

        // -- post params --
        if (null != params && !httpMethod.getValue().equals("GET")) {
            // The marker key alone forces an empty form POST, and all other entries are then
            // ignored.
            if (params.containsKey("tag_empty_body")) {
                requestBuilder.post((new FormBody.Builder()).build());
            } else if (!params.isEmpty()) {
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                multipartBuilder.setType(MultipartBody.FORM);

                for (String key : params.keySet()) {
                    Object value = params.get(key);
                    // Unlike the GET path, null values are left out of the form entirely.
                    if (null == value) {
                        continue;
                    }
                    if (value instanceof File) {
                        File file = (File) value;
                        RequestBody body = RequestBody.create(
                                MediaType.parse("multipart/form-data"),
                                file
                        );
                        // Each file part gets its own wrapper, all reporting to the same callback.
                        if (null != callback && callback instanceof HttpUtils.ProgressCallback) {
                            body = new ProgressRequestBody(
                                    body,
                                    (HttpUtils.ProgressCallback) callback
                            );
                        }
                        multipartBuilder.addFormDataPart(key, file.getName(), body);
                    } else if (value instanceof List && !((List) value).isEmpty() && ((List) value).get(0) instanceof File) {
                        List<File> fileList = (List<File>) value;
                        for (File file : fileList) {
                            RequestBody fileBody = RequestBody.create(
                                    MediaType.parse("multipart/form-data"),
                                    file
                            );
                            if (null != callback && callback instanceof HttpUtils.ProgressCallback) {
                                fileBody = new ProgressRequestBody(
                                        fileBody,
                                        (HttpUtils.ProgressCallback) callback
                                );
                            }
                            multipartBuilder.addFormDataPart(
                                    key + "[]",
                                    file.getName(),
                                    fileBody
                            );
                        }
                    } else {
                        multipartBuilder.addFormDataPart(key, String.valueOf(value));
                    }
                }
                requestBuilder.post(multipartBuilder.build());
            }
        }

        // -- call --
        Call call = cli.newCall(requestBuilder.build());
        // Tracking must happen before the call runs so dnsStart finds the record.
        dnsListener.trackCall(call, record);
        return call;
    }

    private static void initClient() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10L, TimeUnit.SECONDS);
        builder.readTimeout(10L, TimeUnit.SECONDS);
        builder.writeTimeout(10L, TimeUnit.SECONDS);
        builder.eventListener(dnsListener);
        builder.addInterceptor(httpLoggingInterceptor);

        HttpInterceptors.configure(builder);

        client = builder.build();
    }

    /**
     * Cached after the first build; the values it is built from are read once per process.
     */
    static String userAgent;

    public static String getUserAgent() {
        if (userAgent == null)
            userAgent = "Android_version=" + AppInfoUtil.getVersionName(HSingApplication.getInstance()) + ";system=" + Build.VERSION.RELEASE + ",app=" + UrlConfig.appName + ",bundleId=" + HSingApplication.getInstance().getPackageName();
        return userAgent;
    }

    // Records DNS lookup duration and resolved address for tracked calls
    private static class DnsTimingListener extends EventListener {
        /**
         * Event callbacks arrive on OkHttp threads, so every access goes through synchronized
         * methods.
         */
        private HashMap<Call, DnsRecord> records = new HashMap<>();

        @Override
        public synchronized void callFailed(Call call, IOException ioe) {
            super.callFailed(call, ioe);
            // A failed call stops being tracked; the record keeps whatever was filled so far.
            records.remove(call);
        }

        @Override
        public synchronized void connectionAcquired(Call call, Connection connection) {
            super.connectionAcquired(call, connection);
            DnsRecord record = records.get(call);
            if (null == record)
                return;
            // Falls back to the connected socket's address when no lookup ran or dnsEnd returned
            // no address, for example on a reused pooled connection.
            if (TextUtils.isEmpty(record.host)) {
                try {
                    record.host = connection.route().socketAddress().getAddress().getHostAddress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Ends tracking, so events after the first acquired connection, such as those of a
            // redirect, are ignored.
            records.remove(call);
        }

        @Override
        public synchronized void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
            super.dnsEnd(call, domainName, inetAddressList);
            DnsRecord record = records.get(call);
            if (null == record)
                return;

            // Wall-clock difference from dnsStart; a start of 1000 and an end of 1042 gives 42 ms.
            record.durationMs = System.currentTimeMillis() - record.startTime;
            if (null != inetAddressList && inetAddressList.size() > 0) {
                // Only the first resolved address is kept.
                InetAddress inetAddress = inetAddressList.get(0);
                record.host = inetAddress.getHostAddress();
            }
        }

        @Override
        public synchronized void dnsStart(Call call, String domainName) {
            super.dnsStart(call, domainName);
            DnsRecord record = records.get(call);
            if (null == record)
                return;

            record.startTime = System.currentTimeMillis();
        }

        public synchronized void trackCall(Call call, DnsRecord record) {
            records.put(call, record);
        }
    }

    /**
     * Owned by the caller and written from listener threads; host starts empty so the socket
     * fallback can tell whether dnsEnd set it, and durationMs stays 0 when no lookup happens.
     */
    protected static class DnsRecord {
        public String host = "";
        public long startTime = 0;
        public long durationMs = 0;
    }
}
