/*
 * Keeps gift animation files on disk, one directory per gift id under the animation path.
 * findLocalSvga returns a playable task when the gift's directory already holds an extracted file.
 * Otherwise it unzips a leftover archive or calls downloadSvga, and returns null so a later call
 * can find the result. Every finished download goes through unzipInBackground, which extracts into
 * the same per-gift directory on the short-task pool. hasCachedSvga checks that layout for an
 * "svga" or "bundle" subdirectory holding a matching file.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.file.FileHashUtil;
import com.quavovo.hsing.download.DownloadCallback;
import com.quavovo.hsing.download.DownloadManager;
import com.quavovo.hsing.download.DownloadProgress;
import com.quavovo.hsing.download.DownloadTask;
import com.quavovo.hsing.download.source.DownloadSource;

import java.io.File;

public class GiftIconCache {

    private static GiftIconCache instance;

    public static GiftIconCache getInstance() {
        if (instance == null) {
            synchronized (GiftIconCache.class) {
                if (instance == null) {
                    instance = new GiftIconCache();
                }
            }
        }
        return instance;
    }

    public boolean hasCachedSvga(final int giftId) {
        // Paths append the gift id straight to svgaPath(). Gift 12 checks "12/svga" for a name
        // containing ".svga", then "12/bundle" for ".bundle".
        String[] types = {"svga", "bundle"};
        for (String type : types) {
            File[] files = new File(FileUtil.svgaPath() + giftId + "/" + type).listFiles();
            // listFiles gives null for a missing directory, so an absent subdirectory just moves
            // on to the next type.
            if (files == null || files.length == 0) {
                continue;
            }

            for (File file : files) {
                if (file.getName().contains("." + type)) {
                    return true;
                }
            }
        }

        return false;
    }

    public void downloadSvga(final String svga, final int giftId) {
        // The url serves as both task key and source, and the target is the gift's own folder.
        DownloadTask downloadTask = DownloadManager.createTask(svga, new DownloadSource<>(svga), FileUtil.svgaPath() + giftId, "", svga);
        downloadTask.setMaxRetry(3);
        downloadTask.start();
        downloadTask.setCallback(new DownloadCallback(svga) {
            @Override
            public void onStart(DownloadProgress progress) {
                LogUtil.logDebug("HsingDownload", "onStart：" + progress.url);
            }

            @Override
            public void onError(DownloadProgress progress) {
                LogUtil.logDebug("HsingDownload", "onError：" + progress.errorMessage);
            }

            @Override
            public void onProgress(DownloadProgress progress) {
                LogUtil.logDebug("HsingDownload", "onProgress：" + progress.percent);
            }

            @Override
            public void onFinish(File result, DownloadProgress progress) {
                // Extraction targets the folder the archive was downloaded into, so the unpacked
                // files sit beside the archive until it is deleted.
                unzipInBackground(result.getAbsolutePath(), FileUtil.svgaPath() + giftId);
                LogUtil.logDebug("HsingDownload", "onFinish：" + progress.errorMessage);
            }
        });
        downloadTask.execute();
    }

    private void unzipInBackground(final String zipPath, final String targetDir) {
        ThreadPoolManager.getInstance().executeShort(new Runnable() {
                @Override
                public void run() {
                    try {
                        FileHashUtil.unzip(zipPath, targetDir);
                        // The archive is deleted only after a successful extraction, so a failed
                        // one stays for findLocalSvga to try again.
                        deleteZipFile();
                    } catch (Exception e) {
                        // Only IllegalArgumentException gets a second attempt, with the
                        // three-argument unzip. Any other error is logged and ends the run.
                        if (e instanceof IllegalArgumentException) {
                            try {
                                FileHashUtil.unzip(zipPath, targetDir, true);
                                deleteZipFile();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                LogUtil.logDebug(getClass().getName(), "-----解压失败2----" + ex.getMessage());
                            }
                        } else {
                            e.printStackTrace();
                            LogUtil.logDebug(getClass().getName(), "-----解压失败1----" + e.getMessage());
                        }
                    } finally {
                        // The ".temp" sibling of the archive is removed whatever the outcome.
                        deleteTempFile();
                    }
                }

                private void deleteZipFile() {
                    File zipFile = new File(zipPath);
                    if (zipFile.exists()) {
                        zipFile.delete();
                    }
                }

                private void deleteTempFile() {
                    File tempFile = new File(zipPath + ".temp");
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                }
        });
    }

    public GiftAnimationPlayer.AnimationTask findLocalSvga(final int giftId, final String url) {
        File[] files = FileUtil.listFilesFilterHidden(new File(FileUtil.svgaPath() + giftId));
        if (files != null && files.length != 0) {
            // The first entry's name becomes the animation type, and the first non-hidden file
            // inside it becomes the path to play.
            String type = files[0].getName();
            File[] result = FileUtil.listFilesFilterHidden(files[0]);
            if (result != null && result.length != 0) {
                GiftAnimationPlayer.AnimationTask task = new GiftAnimationPlayer.AnimationTask();
                task.path = result[0].getPath();
                task.type = type;
                task.cacheKey = giftId;
                return task;
            }

            // Reached when the first entry yields no files. Whichever of the first two entries has
            // "zip" in its name is extracted, and only when neither does is the url downloaded
            // again.
            boolean delete = true;
            if (files.length > 0 && files[0].getName().contains("zip")) {
                delete = false;
                unzipInBackground(files[0].getAbsolutePath(), FileUtil.svgaPath() + giftId);
            }
            if (files.length > 1 && files[1].getName().contains("zip")) {
                delete = false;
                unzipInBackground(files[1].getAbsolutePath(), FileUtil.svgaPath() + giftId);
            }
            if (delete) {
                downloadSvga(url, giftId);
            }
        } else {
            downloadSvga(url, giftId);
        }

        // Null means nothing is playable yet, while extraction or download has been started.
        return null;
    }
}
