package com.quavovo.hsing.download;

import com.quavovo.hsing.download.source.DownloadSource;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the download tasks by tag, so a second caller for the same file can join the running
 * task. create, createTask and request all make and keep a task.
 */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    private final Map<Object, DownloadTask> tasks = new HashMap<>();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * A task that downloads url into folder/fileName (an empty name takes the url's last path
     * segment), kept under tag.
     */
    public static DownloadTask createTask(Object tag, DownloadSource<?> source, String folder, String fileName, String url) {
        DownloadTask task = new DownloadTask(tag, source, folder, fileName, url);
        synchronized (INSTANCE) {
            INSTANCE.tasks.put(tag, task);
        }
        return task;
    }

    public static DownloadTask create(Object tag, DownloadSource<?> source, String folder, String fileName, String url) {
        return createTask(tag, source, folder, fileName, url);
    }

    public static DownloadTask request(Object tag, DownloadSource<?> source, String folder, String fileName, String url) {
        return createTask(tag, source, folder, fileName, url);
    }

    public synchronized DownloadTask getTask(Object tag) {
        return tasks.get(tag);
    }

    public synchronized void remove(Object tag) {
        tasks.remove(tag);
    }
}
