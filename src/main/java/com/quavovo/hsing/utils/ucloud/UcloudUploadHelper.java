/*
 * A single shared instance that passes upload calls straight on to UploadManager's shared
 * instance; it keeps no state of its own.
 */
package com.quavovo.hsing.utils.ucloud;

import com.quavovo.hsing.model.MySong;

/**
 * The upload of audio works, through UploadManager's multipart upload.
 */
public class UcloudUploadHelper {

    private static final UcloudUploadHelper INSTANCE = new UcloudUploadHelper();

    public static UcloudUploadHelper getInstance() {
        return INSTANCE;
    }

    public void setUploadRecords(com.quavovo.hsing.event.EventBus.EventMessage progress,
                                 com.quavovo.hsing.event.EventBus.EventMessage complete) {
        UploadManager.getInstance().setUploadRecords(progress, complete);
    }

    /**
     * Starts a work's upload, passing syncFamily on unchanged, with an empty string and false as
     * UploadManager's last two arguments.
     */
    public void startUpload(MySong song, String description, int syncFamily) {
        UploadManager.getInstance().startUpload(song, description, syncFamily, "", false);
    }
}
