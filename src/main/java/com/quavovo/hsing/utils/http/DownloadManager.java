/*
 * Runs file downloads on a background pool with OkHttp and reports them on the main thread.
 * download() checks the target and temp files and builds the request, adding a Range header when
 * resuming. It stores the Call under the id in calls so cancel() can reach it, then streams the
 * body into the temp file, posting progress per buffer and one final result. Each post goes to the
 * download's own listener plus the shared list from addListener, merged by targets(). Both calls
 * and listeners are guarded by the instance lock.
 */
package com.quavovo.hsing.utils.http;

import android.os.Handler;
import android.os.Looper;

import com.quavovo.hsing.async.ThreadPoolManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads files by id: each download goes to "&lt;name&gt;.tmp" in the folder and is renamed to
 * the name when complete. Progress and the result reach the download's listener, and every added
 * listener, on the main thread.
 */
public class DownloadManager {

    private static DownloadManager instance;

    /**
     * One client for all downloads: a connect over 15 s or a read stall over 30 s fails the call
     * with an IOException, which ends as result 1.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Long, Call> calls = new HashMap<>();
    private final List<DownloadCallbacks.DownloadListener> listeners = new ArrayList<>();

    protected DownloadManager() {
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public synchronized void addListener(DownloadCallbacks.DownloadListener listener) {
        // Null and duplicate listeners are ignored, so a listener added twice still hears each
        // event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(DownloadCallbacks.DownloadListener listener) {
        listeners.remove(listener);
    }

    public void removeCallbacks(DownloadCallbacks.DownloadListener listener) {
        removeListener(listener);
    }

    /**
     * Downloads url to dir/name under the id.
     *
     * @param overwrite  deletes a file already at dir/name first
     * @param useCached  a file already at dir/name finishes the download at once
     * @param tag        the caller's mark, not sent
     * @param resume     continues a partial ".tmp" file with a range request
     */
    public void download(final String url, final long id, final String name, final String dir,
                         final DownloadCallbacks.DownloadListener listener, boolean overwrite,
                         boolean useCached, Object tag, final boolean resume) {
        final File target = new File(dir, name);
        // Deleting first means overwrite beats useCached: with both set, an existing file is
        // fetched again.
        if (overwrite && target.exists()) {
            target.delete();
        }
        // Result 0 with the existing file's length, posted like any finish, so the listener is
        // called later on the main thread and not inside this call.
        if (useCached && target.exists()) {
            finish(listener, id, 0, target.length(), target.getPath());
            return;
        }
        if (url == null || url.length() == 0) {
            finish(listener, id, 1, 0, target.getPath());
            return;
        }
        final File temp = new File(dir, name + ".tmp");
        if (!temp.getParentFile().exists()) {
            temp.getParentFile().mkdirs();
        }
        // Resume example: a 4000-byte temp file gives offset 4000 and the header "bytes=4000-".
        // Without resume, any old temp file is deleted and the fetch starts at byte 0.
        final long offset = resume && temp.exists() ? temp.length() : 0;
        if (!resume && temp.exists()) {
            temp.delete();
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (offset > 0) {
            builder.header("Range", "bytes=" + offset + "-");
        }
        final Call call = client.newCall(builder.build());
        synchronized (this) {
            calls.put(id, call);
        }
        ThreadPoolManager.getInstance().executeLong(new Runnable() {
            @Override
            public void run() {
                int result = 1;
                long size = 0;
                try (Response response = call.execute()) {
                    // A non-2xx response or a missing body leaves result 1, size 0 and the temp
                    // file untouched.
                    if (response.isSuccessful() && response.body() != null) {
                        // Appends only on 206 Partial Content. A plain 200 to a range request
                        // carries the whole file, so the temp file is overwritten and counting
                        // restarts at 0. Example: offset 4000 and a 206 with 6000 bytes give total
                        // 10000, with current starting at 4000.
                        boolean append = offset > 0 && response.code() == 206;
                        long total = response.body().contentLength() + (append ? offset : 0);
                        long current = append ? offset : 0;
                        try (InputStream in = response.body().byteStream();
                             FileOutputStream out = new FileOutputStream(temp, append)) {
                            byte[] buffer = new byte[16384];
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                                current += read;
                                progress(listener, id, current, total, target.getPath());
                            }
                        }
                        size = current;
                        // A full stream still ends as result 1 if the temp file can't be renamed
                        // to the target name.
                        result = temp.renameTo(target) ? 0 : 1;
                    }
                } catch (IOException e) {
                    // cancel() makes the running call fail with an IOException. isCanceled tells
                    // that apart from a network error, giving 3 rather than 1.
                    result = call.isCanceled() ? 3 : 1;
                }
                // The id leaves calls before the result is posted, so a cancel from here on finds
                // nothing to stop.
                synchronized (DownloadManager.this) {
                    calls.remove(id);
                }
                finish(listener, id, result, size, target.getPath());
            }
        });
    }

    public void startDownload(String url, long id, String name, String dir,
                              DownloadCallbacks.DownloadListener listener, boolean overwrite,
                              boolean useCached, Object tag, boolean resume) {
        download(url, id, name, dir, listener, overwrite, useCached, tag, resume);
    }

    /** Stops the download; its listener then hears result 3. */
    public void cancel(long id) {
        Call call;
        synchronized (this) {
            call = calls.get(id);
        }
        // The lookup runs under the lock but the cancel runs outside it; an unknown or finished id
        // does nothing.
        if (call != null) {
            call.cancel();
        }
    }

    public void cancelDownload(long id) {
        cancel(id);
    }

    public void cancelTask(long id) {
        cancel(id);
    }

    private List<DownloadCallbacks.DownloadListener> targets(DownloadCallbacks.DownloadListener listener) {
        List<DownloadCallbacks.DownloadListener> all;
        synchronized (this) {
            // Copied under the lock, so listeners added or removed during a callback don't disturb
            // the loop.
            all = new ArrayList<>(listeners);
        }
        if (listener != null && !all.contains(listener)) {
            // The download's own listener goes first, unless it is already in the shared list,
            // where it keeps its place.
            all.add(0, listener);
        }
        return all;
    }

    private void progress(final DownloadCallbacks.DownloadListener listener, final long id, final long current,
                          final long total, final String path) {
        // Listeners are gathered when the post runs, not when it is queued, so a listener removed
        // in between is skipped unless it is the download's own.
        mainHandler.post(() -> {
            for (DownloadCallbacks.DownloadListener l : targets(listener)) {
                l.onDownloadProgress(id, current, total, path);
            }
        });
    }

    private void finish(final DownloadCallbacks.DownloadListener listener, final long id, final int result,
                        final long size, final String path) {
        mainHandler.post(() -> {
            for (DownloadCallbacks.DownloadListener l : targets(listener)) {
                l.onDownloadFinished(id, result, size, path);
            }
        });
    }
}
