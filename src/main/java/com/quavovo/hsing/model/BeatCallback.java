/*
 * Receives raw byte buffers one call at a time; an implementation may throw IOException, which
 * passes to the caller.
 */
package com.quavovo.hsing.model;

import java.io.IOException;

public interface BeatCallback {
    void onDataCallback(byte[] buff) throws IOException;
}
