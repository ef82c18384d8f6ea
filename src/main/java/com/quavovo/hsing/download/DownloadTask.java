/*
 * Downloads one url into folder/fileName on the shared download pool and reports to keyed
 * listeners on the main thread. start submits run at most once while a run is in flight; run calls
 * download up to maxRetry + 1 times, then posts FINISH or ERROR unless canceled. download streams
 * the body into a ".tmp" file, posting LOADING at most about every 200 ms, and renames it onto the
 * target only after the whole body is read. One DownloadProgress object is shared by the worker
 * and every listener.
 */
package com.quavovo.hsing.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.download.source.DownloadSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Downloads one url into a folder on the download pool and reports to its listeners on the main
 * thread. The file is written as "<name>.tmp" and renamed when complete; a failed attempt is
 * retried up to the retry count.
 */
public class DownloadTask {
    /**
     * Bound to the main looper, so every callback runs on the main thread whatever thread posts.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Object tag;
    private final DownloadSource<?> source;
    private final String folder;
    private final String fileName;
    /**
     * Keyed by listener tag: a second callback with the same tag replaces the first, and delivery
     * follows insertion order.
     */
    private final Map<Object, DownloadCallback> listeners = new LinkedHashMap<>();
    private final DownloadProgress progress = new DownloadProgress();
    private int maxRetry;
    /**
     * Volatile because cancel writes it on a caller thread while run and download read it on the
     * pool thread.
     */
    private volatile boolean canceled;
    private boolean started;

    DownloadTask(Object tag, DownloadSource<?> source, String folder, String fileName, String url) {
        this.tag = tag;
        this.source = source;
        this.folder = folder;
        // A null or empty name falls back to the url's last segment; a url ending in
        // /a/song.mp3?x=1 gives song.mp3.
        this.fileName = TextUtils.isEmpty(fileName) ? lastSegment(url != null ? url : source.url) : fileName;
        progress.tag = tag;
        // An explicit url wins over the source's; download opens progress.url.
        progress.url = url != null ? url : source.url;
    }

    /**
     * Resets the progress before the task is started.
     */
    public DownloadTask prepare() {
        // Clearing canceled lets a canceled task be started again.
        canceled = false;
        progress.status = DownloadProgress.WAITING;
        // With total 0, update leaves fraction and percent at 0.
        progress.update(0, 0);
        progress.errorMessage = null;
        return this;
    }

    /**
     * Tasks share one download pool in the order they start, so a priority changes nothing.
     */
    public void setPriority(int priority) {
    }

    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public synchronized void addListener(DownloadCallback callback, Object tag) {
        listeners.put(tag, callback);
    }

    public void register(DownloadCallback callback) {
        addListener(callback, callback.tag);
    }

    public void setListener(DownloadCallback callback) {
        register(callback);
    }

    public void setCallback(DownloadCallback callback) {
        register(callback);
    }

    /**
     * Stops the download and drops every listener.
     */
    public synchronized void cancel() {
        // With the listeners cleared and run returning early when canceled, no final FINISH or
        // ERROR reaches anyone.
        canceled = true;
        listeners.clear();
    }

    /**
     * Drops one listener; the download goes on for the others.
     */
    public synchronized void cancelByTag(Object tag) {
        listeners.remove(tag);
    }

    public synchronized void start() {
        // Blocks a second submission while a run is in flight; run resets the flag after its
        // attempts, so a later start downloads again.
        if (started) {
            return;
        }
        started = true;
        ThreadPoolManager.getInstance().getDownloadPool().execute(this::run);
    }

    public void execute() {
        start();
    }

    private void run() {
        post(DownloadProgress.WAITING);
        File target = new File(folder, fileName);
        String error = null;
        // maxRetry 0 gives one attempt and 2 up to three; the loop also stops once canceled.
        for (int attempt = 0; attempt <= maxRetry && !canceled; attempt++) {
            try {
                download(target);
                error = null;
                break;
            } catch (IOException e) {
                // Only the last attempt's error is kept and reported.
                error = e.toString();
            }
        }
        synchronized (this) {
            started = false;
        }
        // A canceled task posts neither FINISH nor ERROR.
        if (canceled) {
            return;
        }
        if (error == null) {
            progress.file = target;
            post(DownloadProgress.FINISH);
        } else {
            progress.errorMessage = error;
            post(DownloadProgress.ERROR);
        }
    }

    private void download(File target) throws IOException {
        target.getParentFile().mkdirs();
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection connection = (HttpURLConnection) new URL(progress.url).openConnection();
        try {
            int code = connection.getResponseCode();
            // Any non-2xx status, such as 404, fails this attempt, which may then be retried.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            // getContentLength gives -1 when the length is unknown, and update then keeps fraction
            // at 0.
            long total = connection.getContentLength();
            long current = 0;
            long lastPost = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    // A cancel during the stream ends the attempt as an IOException; the loop
                    // condition then stops any retry.
                    if (canceled) {
                        throw new IOException("canceled");
                    }
                    out.write(buffer, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    // Throttles LOADING posts to about one per 200 ms.
                    if (now - lastPost > 200) {
                        lastPost = now;
                        progress.update(current, total);
                        post(DownloadProgress.LOADING);
                    }
                }
            }
            // When the length was unknown, total becomes the bytes read, so 5000 read bytes give
            // 5000 of 5000 and percent 100.
            progress.update(current, total > 0 ? total : current);
            post(DownloadProgress.LOADING);
            // The target name appears only after a complete body; until then the data sits under
            // target plus ".tmp".
            if (!temp.renameTo(target)) {
                throw new IOException("rename failed: " + target);
            }
        } finally {
            connection.disconnect();
        }
    }

    private void post(final int status) {
        // The callback is chosen by the captured status, while the progress fields are read when
        // the runnable runs on the main thread.
        progress.status = status;
        MAIN.post(() -> {
            DownloadCallback[] all;
            synchronized (DownloadTask.this) {
                // A snapshot taken under the task lock, so listeners added or canceled during
                // delivery don't disturb the loop.
                all = listeners.values().toArray(new DownloadCallback[0]);
            }
            for (DownloadCallback callback : all) {
                if (status == DownloadProgress.WAITING) {
                    callback.onStart(progress);
                } else if (status == DownloadProgress.LOADING) {
                    callback.onProgress(progress);
                } else {
                    // FINISH and ERROR go through dispatch, which calls onFinish and onSuccess or
                    // onError and onFailure.
                    DownloadCallbackUtil.dispatch(callback, progress);
                }
            }
        });
    }

    /**
     * The last path segment of a url, query left out, as the file name when none is given.
     */
    private static String lastSegment(String url) {
        // Cuts at the first ? or #; a path with no slash is returned whole.
        String path = url.split("[?#]")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
