package com.quavovo.hsing.download;

import java.io.File;

/**
 * The state of a download as its callbacks see it: bytes done (current, also as downloaded) of
 * total, as a fraction (0..1) and as a percent (also as progress), the status, the file written
 * and, after an error, its message.
 */
public class DownloadProgress {
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public Object tag;
    public String url;
    public int status;
    public long current;
    public long downloaded;
    public long total;
    public float fraction;
    public int percent;
    public int progress;
    public String errorMessage;
    public File file;

    void update(long current, long total) {
        this.current = current;
        this.downloaded = current;
        this.total = total;
        fraction = total > 0 ? (float) current / total : 0f;
        percent = (int) (fraction * 100);
        progress = percent;
    }
}
