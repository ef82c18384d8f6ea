package com.quavovo.hsing.utils.http;

import okhttp3.OkHttpClient;

/**
 * The interceptors of the shared HTTP client: every request says which app and version sends it.
 */
public class HttpInterceptors {

    public static void configure(OkHttpClient.Builder builder) {
        builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .header("User-Agent", HttpHelper.getUserAgent()).build()));
    }
}
