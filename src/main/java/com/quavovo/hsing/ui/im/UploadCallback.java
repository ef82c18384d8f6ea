/*
 * Receives upload progress, or null with a message text on failure.
 */
package com.quavovo.hsing.ui.im;

public interface UploadCallback {
    void onUpdate(Object result, String msg);//更新进度消息
}
