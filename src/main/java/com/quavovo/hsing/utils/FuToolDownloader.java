/*
 * Downloads tool source images into the tools folder, with at most one download in flight per
 * source URL. download records the tool under a generated id and adds its URL to an in-flight set.
 * DownloadManager later calls onDownloadFinished with that id, which posts an event carrying the
 * tool and clears both records. Local files are named by the md5 of the URL under fuToolsPath(),
 * the same name download passes to DownloadManager, so the lookup methods find what a download
 * wrote.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.FUTool;
import com.quavovo.hsing.utils.http.DownloadCallbacks;
import com.quavovo.hsing.utils.http.DownloadManager;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

public class FuToolDownloader implements DownloadCallbacks.DownloadListener {
    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile FuToolDownloader instance;
    /**
     * Maps each pending download id back to its tool; entries are removed on finish or when
     * starting the download throws.
     */
    private HashMap<Long, FUTool> toolsById = new HashMap<>();
    /**
     * Source URLs with a download in flight; this is what turns a repeated request for the same
     * image into a no-op and what isDownloading reads.
     */
    private HashSet<String> sourceImages = new HashSet<>();

    public static FuToolDownloader getInstance() {
        if (instance == null) {
            synchronized (FuToolDownloader.class) {
                if (instance == null) {
                    instance = new FuToolDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * synchronized so the contains-then-add on sourceImages and the free-key search act as one
     * step across callers; a URL already in the set returns at once without starting anything.
     */
    public synchronized void download(FUTool data) {
        if (!sourceImages.contains(data.source_img)) {
            sourceImages.add(data.source_img);
            long taskId = System.currentTimeMillis();
            // The download id is the tool id plus the current time in ms, moved up past any id
            // already in use. For example, id 7 at 1,000,000 gives 1,000,007, and toolsById maps
            // it back in onDownloadFinished.
            long key = data.id + taskId;
            while (toolsById.containsKey(key)) {
                key++;
            }
            toolsById.put(key, data);
            try {
                DownloadManager.getInstance().download(data.source_img, key,
                        Md5Util.md5(data.source_img),
                        FileUtil.fuToolsPath(),
                        this, true, false,
                        null, false);
            } catch (Exception e) {
                // Undoing both records lets a later call retry this image, and isDownloading
                // reports false again.
                e.printStackTrace();
                toolsById.remove(key);
                sourceImages.remove(data.source_img);
            }
        }
    }

    /**
     * Returns the cached file only when it exists on disk; null if it is missing or if building
     * the path threw.
     */
    public File getLocalFile(FUTool data) {
        File result = null;
        try {
            result = new File(FileUtil.fuToolsPath() + Md5Util.md5(data.source_img));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null && result.exists()) {
            return result;
        }
        return null;
    }

    public File getLocalFileByUrl(String sourceUrl) {
        File result = null;
        try {
            result = new File(FileUtil.fuToolsPath() + Md5Util.md5(sourceUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null && result.exists()) {
            return result;
        }
        return null;
    }

    /**
     * Builds the path whether or not the file exists; returns an empty string if hashing or the
     * folder lookup throws.
     */
    public String getLocalPath(String sourceUrl) {
        try {
            return FileUtil.fuToolsPath() + Md5Util.md5(sourceUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onDownloadFinished(long id, int errorCode, long fileSize, String filePath) {
        // id is the key chosen in download, so this gives back the tool that started it.
        FUTool tool = toolsById.get(id);
        EventBus.EventMessage message = new EventBus.EventMessage(-12);
        message.data = tool;
        // success is true for code 0 and false for codes 1 and 3.
        switch (errorCode) {
            case 0:
                message.success = true;
                break;
            case 1:
                message.success = false;
                break;
            case 3:
                message.success = false;
                break;
        }
        EventBus.getInstance().post(message);
        // Clearing both records allows the same image to be downloaded again later.
        toolsById.remove(id);
        sourceImages.remove(tool.source_img);
    }

    @Override
    public void onDownloadProgress(long id, long progress, long total, String filePath) {
    }

    public boolean isDownloading(FUTool tool) {
        return sourceImages.contains(tool.source_img);
    }
}
