package com.quavovo.hsing.utils.http;

import android.os.Handler;

import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.TimeFormatUtil;

/**
 * The playing work's download, as the player tracks it: what came, how fast, whether it
 * completed. run() logs it once, when the player finishes or abandons it or after its 10 s check.
 */
public class DownloadTask implements Runnable {

    public final Handler handler;
    public int songId;
    public String url;
    public String fileType;
    public long startTime;
    public long initialOffset;
    public long cachedBytes;
    public long totalBytes;
    public boolean finishing;
    public boolean success;
    private boolean logged;

    public DownloadTask(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        if (logged) {
            return;
        }
        logged = true;
        handler.removeCallbacks(this);
        long duration = System.currentTimeMillis() - startTime;
        ReportUtil.saveHttpLog("download." + fileType, success ? 200 : 0, url == null ? "" : url,
                (int) (cachedBytes / 1024), cachedBytes + "/" + totalBytes, "", 0, duration,
                TimeFormatUtil.formatFullDateTime(startTime));
    }
}
