package com.quavovo.hsing.utils;

import com.quavovo.hsing.utils.http.HttpUtils;

import java.io.IOException;

import o.b0;
import o.v;

import p.c;
import p.d;
import p.g_2;
import p.l_2;
import p.s_2;

/**
 * Request body wrapper that reports the written bytes to a progress callback.
 */
public class ProgressRequestBody extends b0 {
    /**
     * Passes b() and writes through to requestBody and reports each write to listener.
     */
    private b0 requestBody;
    private HttpUtils.ProgressCallback listener;
    private long cachedContentLength;

    public ProgressRequestBody(b0 requestBody, HttpUtils.ProgressCallback listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Override
    public long a() {
        try {

            // 0 counts as not cached, so a zero result is fetched again on every call. An
            // IOException returns -1 and is not cached.
            if (cachedContentLength == 0) {
                cachedContentLength = requestBody.a();

            }
            return cachedContentLength;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public v b() {
        return requestBody.b();
    }

    @Override
    public void g(d sink) {
        // A new forwarding sink is made per call, so onStart fires and bytesWritten restarts at 0
        // each time the body is written.
        d bufferedSink = l_2.a(new ProgressForwardingSink(sink));
        requestBody.g(bufferedSink);
        bufferedSink.flush();
    }

    private final class ProgressForwardingSink extends g_2 {
        private long bytesWritten = 0;

        ProgressForwardingSink(s_2 delegate) {
            super(delegate);
            listener.onStart();
        }

        @Override
        public void N(c source, long byteCount) {
            super.N(source, byteCount);
            // Counted only after super.N returns, so a write that throws is not reported.
            bytesWritten += byteCount;
            // Called on every write; after the first nonzero result it returns the cached value.
            long contentLength = ProgressRequestBody.this.a();
            listener.onProgress(contentLength, bytesWritten);
        }
    }
}
