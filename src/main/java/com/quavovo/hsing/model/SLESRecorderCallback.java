/*
 * Single-method listener interface that receives a byte array on each call.
 */
package com.quavovo.hsing.model;

public interface SLESRecorderCallback {
    void recordCallback(byte[] data);
}
