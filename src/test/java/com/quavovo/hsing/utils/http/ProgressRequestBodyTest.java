/*
 * Checks ProgressRequestBody, which writes a wrapped HTTP entity to a stream and passes each
 * running byte total to a listener. It stops with an InterruptedIOException once its future has
 * been cancelled.
 */
package com.quavovo.hsing.utils.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.apache.http.entity.ByteArrayEntity;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class ProgressRequestBodyTest {

    @Test
    public void writesTheBodyAndReportsTheRunningTotal() throws IOException {
        byte[] body = new byte[10000];
        // A nonzero last byte makes the array comparison catch a body that is cut short by even
        // one byte.
        body[9999] = 7;
        List<Long> totals = new ArrayList<>();
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        new ProgressRequestBody(new CompletableFuture<Void>(), new ByteArrayEntity(body), totals::add).writeTo(out);

        assertArrayEquals(body, out.toByteArray());
        assertTrue(totals.size() > 0);
        assertEquals(10000L, (long) totals.get(totals.size() - 1));
        // Totals must rise strictly, so each report is a cumulative count and no report repeats
        // the one before it.
        for (int i = 1; i < totals.size(); i++) {
            assertTrue(totals.get(i) > totals.get(i - 1));
        }
    }

    @Test
    public void aCancelledUploadStopsWriting() throws IOException {
        CompletableFuture<Void> task = new CompletableFuture<>();
        // Cancelling before writeTo means not one byte may reach the stream.
        task.cancel(false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            new ProgressRequestBody(task, new ByteArrayEntity(new byte[100]), null).writeTo(out);
            fail("a cancelled upload must not be written");
        } catch (InterruptedIOException expected) {
            assertEquals(0, out.size());
        }
    }
}
