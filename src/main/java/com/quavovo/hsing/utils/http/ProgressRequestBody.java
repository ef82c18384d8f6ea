/*
 * Wraps an HttpClient entity so its bytes pass through a counting stream during writeTo. Each
 * chunk first checks the upload's Future, then goes to the real stream, then reports the new total
 * to the listener on the writing thread.
 */
package com.quavovo.hsing.utils.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.Future;

/**
 * Upload body for RequestTask's HttpClient requests: writes the wrapped entity and tells the
 * listener the running total of bytes written. A cancelled upload task stops the write.
 */
public class ProgressRequestBody extends HttpEntityWrapper {

    public interface Listener {
        void onProgress(long written);
    }

    private final Future<?> task;
    private final Listener listener;

    public ProgressRequestBody(Future<?> task, HttpEntity entity, Listener listener) {
        super(entity);
        this.task = task;
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(new FilterOutputStream(out) {
            // Counts from 0 on each writeTo call, so a body written twice reports from the start
            // again.
            private long written;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (task != null && task.isCancelled()) {
                    // The exception aborts the request partway through the body.
                    throw new InterruptedIOException("upload cancelled");
                }
                out.write(b, off, len);
                written += len;
                if (listener != null) {
                    listener.onProgress(written);
                }
            }

            @Override
            public void write(int b) throws IOException {
                // Single bytes go through the array write, so they too are checked and counted.
                write(new byte[]{(byte) b}, 0, 1);
            }
        });
    }
}
