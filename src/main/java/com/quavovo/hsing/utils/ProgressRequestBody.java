/*
 * Wraps an OkHttp request body so uploads report progress. writeTo routes the wrapped body's bytes
 * through a forwarding sink. That sink calls the callback's onStart once per writeTo, then
 * onProgress after each chunk with the total length and the bytes written so far. Content type and
 * length come from the wrapped body.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.utils.http.HttpUtils;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Request body wrapper that reports the written bytes to a progress callback.
 */
public class ProgressRequestBody extends RequestBody {
    /**
     * Passes contentType() and writes through to requestBody and reports each write to listener.
     */
    private RequestBody requestBody;
    private HttpUtils.ProgressCallback listener;
    private long cachedContentLength;

    public ProgressRequestBody(RequestBody requestBody, HttpUtils.ProgressCallback listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        try {

            // Zero means not yet read, so a body of length 0 is queried again on every call; an
            // IOException gives -1, which onProgress then receives as the total.
            if (cachedContentLength == 0) {
                cachedContentLength = requestBody.contentLength();

            }
            return cachedContentLength;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Creating the sink fires onStart; the flush pushes the last buffered bytes through write,
        // so the final progress report depends on it.
        BufferedSink bufferedSink = Okio.buffer(new ProgressForwardingSink(sink));
        requestBody.writeTo(bufferedSink);
        bufferedSink.flush();
    }

    private final class ProgressForwardingSink extends ForwardingSink {
        private long bytesWritten = 0;

        ProgressForwardingSink(Sink delegate) {
            super(delegate);
            listener.onStart();
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // Counted only after super.write returns, so a write that throws is not reported.
            bytesWritten += byteCount;
            long contentLength = ProgressRequestBody.this.contentLength();
            listener.onProgress(contentLength, bytesWritten);
        }
    }
}
