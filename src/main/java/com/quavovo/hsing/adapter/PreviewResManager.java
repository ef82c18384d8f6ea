/*
 * Downloads zipped gift preview frames, unpacks them into per-gift folders under the preview
 * directory, and plays the unpacked frames in an ImageView as a looping slideshow. downloadPreview
 * saves the zip as "pg_<id>_<zip name>", and unzipPreview unpacks it into a folder with the same
 * name minus ".zip". hasPreviewCache and getPreviewDir find that folder by prefix, and showPreview
 * reads its "preview" subfolder. Playback goes through one shared PreviewSlideshow, so only one
 * ImageView animates at a time and starting another stops the previous one.
 */
package com.quavovo.hsing.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.download.DownloadCallback;
import com.quavovo.hsing.download.DownloadManager;
import com.quavovo.hsing.download.DownloadProgress;
import com.quavovo.hsing.download.DownloadTask;
import com.quavovo.hsing.download.callback.FileCallback;
import com.quavovo.hsing.file.FileHashUtil;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.GiftResInfo;
import com.quavovo.hsing.utils.BitmapUtil;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class PreviewResManager {

    private static PreviewResManager sInstance;

    /**
     * Lazily creates the single shared instance; showPreview goes through it too, so every caller
     * shares one preview folder and one slideshow.
     */
    public static PreviewResManager getInstance() {
        if (sInstance == null) {
            synchronized (PreviewResManager.class) {
                if (sInstance == null) {
                    sInstance = new PreviewResManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null unless the last path segment ends in ".zip". The local name is "pg_" + resId +
     * "_" + that segment. For example, resId 12 with ".../a.zip" gives "pg_12_a.zip". The preview folder
     * is created if it is missing.
     */
    private GiftResInfo buildResInfo(String url, int resId) {
        GiftResInfo resInfo = new GiftResInfo();

        String[] split = url.split("/");

        if (split[split.length - 1].endsWith(".zip")) {
            resInfo.setFileName("pg_" + resId + "_" + split[split.length - 1]);
            resInfo.setResId(resId);

            File resDir = new File(FileUtil.previewResPath());
            if (!resDir.exists()) {
                resDir.mkdirs();
            }
            resInfo.setPath(resDir.getAbsolutePath());
            resInfo.setUrl(url);
            return resInfo;
        }
        return null;
    }

    /**
     * 预览图是否缓存了
     */
    public boolean hasPreviewCache(int serverResId) {
        File resDir = new File(FileUtil.previewResPath());
        File[] files = resDir.listFiles();
        if (files == null || files.length == 0) {
            return false;
        }
        for (File file : files) {
            if (file.getName().startsWith("pg_" + serverResId + "_")
                    && !file.getName().contains(".")) {
                return true;
            }
        }
        return false;
    }


    /**
     * 获取缓存的预览图目录
     */
    public File getPreviewDir(int serverResId) {
        File resDir = new File(FileUtil.previewResPath());
        File[] files = resDir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        for (File file : files) {
            if (file.getName().startsWith("pg_" + serverResId + "_")
                    && !file.getName().contains(".")) {
                return file;
            }
        }
        return null;
    }

    /**
     * 下载预览图
     */
    public void downloadPreview(String url, int serverResId) {
        FileCallback<File> fileCallback = new FileCallback<>(url);
        GiftResInfo resInfo = buildResInfo(url, serverResId);
        if (resInfo == null) {
            return;
        }
        DownloadTask task = DownloadManager.createTask(url, fileCallback, FileUtil.previewResPath(), resInfo.getFileName(), url);
        task.prepare();
        task.register(new DownloadCallback(url) {
            @Override
            public void onStart(DownloadProgress progress) {
                Logger.debug("HsingDownload", "onStart：" + progress.tag);
            }

            @Override
            public void onError(DownloadProgress progress) {
                Logger.debug("HsingDownload", "onError：" + progress.status);
            }

            @Override
            public void onProgress(DownloadProgress progress) {
                Logger.debug("HsingDownload", "onProgress：" + progress.fraction);
            }

            @Override
            public void onFinish(File file, DownloadProgress progress) {
                unzipPreview(file.getAbsolutePath());
                Logger.debug("HsingDownload", "onFinish：" + progress.status);
            }
        });
        task.start();
    }

    /**
     * Returns without drawing when the gift has no preview URL, nothing is unpacked for its id, or
     * the preview subfolder is missing or empty.
     */
    public void showPreview(FriendsSongMenuGiftItem preGift, ImageView imageView) {
        if (TextUtils.isEmpty(preGift.preview_url)) {
            return;
        }
        if (!getInstance().hasPreviewCache(preGift.mId)) {
            return;
        }
        File previewDir = getInstance().getPreviewDir(preGift.mId);
        if (previewDir == null) {
            return;
        }

        File[] files = new File(previewDir.getAbsolutePath() + "/preview").listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        // 按名称排序
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Names are compared by character, so "10.png" comes before "2.png" and frames
                // play in that order.
                return o1.getName().compareTo(o2.getName());
            }
        });

        PreviewSlideshow.getInstance().startSlideshow(imageView, files);
    }

    public void stopSlideshow() {
        PreviewSlideshow.getInstance().reset();
    }

    public void releasePreviewView(ImageView imageView) {
        PreviewSlideshow.getInstance().releaseView(imageView);
    }

    /**
     * Shared playback state: the current ImageView, a running flag read by the frame thread, the
     * current thread, and the main-thread handler that draws each frame.
     */
    private static class PreviewSlideshow {
        private static PreviewSlideshow sInstance;

        public static PreviewSlideshow getInstance() {
            if (sInstance == null) {
                synchronized (PreviewSlideshow.class) {
                    if (sInstance == null) {
                        sInstance = new PreviewSlideshow();
                    }
                }
            }
            return sInstance;
        }

        private ImageView imageView;
        private volatile boolean running;
        private SlideshowThread thread;
        private Handler handler;

        /**
         * Stops playback for whatever view is current; the frame thread exits at its next check of
         * running, and a later startSlideshow may use any view again, including the same one.
         */
        public void reset() {
            imageView = null;
            running = false;
        }

        public void startSlideshow(ImageView imageView, File[] files) {
            if (imageView == null) {
                return;
            }
            // A repeat request for the view that is already playing is ignored, so rebinding it
            // does not restart the animation.
            if (imageView == this.imageView) {
                return;
            }

            // The old thread is flagged to stop and the old handler's queued frames are dropped
            // before the fields are replaced.
            if (thread != null) {
                thread.cancelled = true;
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            this.imageView = imageView;
            running = true;

            handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Frames still queued after reset, release or a restart are discarded.
                    if (!running || msg.getTarget() != handler) {
                        return false;
                    }
                    // Each frame is decoded on the main looper right before it is drawn.
                    Bitmap decodePathWithOptions = BitmapUtil.decodePathWithOptions(((File) msg.obj).getAbsolutePath(), null);
                    PreviewSlideshow.this.imageView.setImageBitmap(decodePathWithOptions);
                    return true;
                }
            });

            // The thread keeps its own handler copy, so after a restart its late frames reach the
            // old handler and are dropped by the check in handleMessage.
            final Handler slideHandler = handler;
            thread = new SlideshowThread() {
                @Override
                public void run() {
                    loop:
                    while (true) {
                        // next starts at 0 on every outer pass, so after the last file playback
                        // wraps back to the first.
                        int next = 0;
                        while (running) {
                            if (cancelled) {
                                return;
                            }

                            Message message = Message.obtain(slideHandler, 0, files[next]);
                            message.sendToTarget();

                            try {
                                // One frame about every 40 ms, roughly 25 a second; an interrupt
                                // sets cancelled, which ends the loop at its next check.
                                Thread.sleep(40);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                cancelled = true;
                            }
                            next++;

                            // 退出循环重新开始
                            if (next == files.length) {
                                continue loop;
                            }
                        }
                        // Reached once running is false, after reset or releaseView.
                        return;
                    }
                }
            };

            ThreadPoolManager.getInstance().executeShort(thread);
        }

        /**
         * Stops playback only when the given view is the one currently playing, so releasing any
         * other view leaves the current slideshow running.
         */
        public void releaseView(ImageView ImageView) {
            if (ImageView == imageView) {
                this.imageView = null;
                running = false;
            }
        }

        private class SlideshowThread extends Thread {
            public volatile boolean cancelled = false;
        }
    }

    /**
     * Runs off the calling thread. The target folder is the zip path with ".zip" removed, e.g.
     * ".../pg_12_a.zip" becomes ".../pg_12_a". That is the dot-free name hasPreviewCache looks for.
     */
    public void unzipPreview(String zipPath) {
        ThreadPoolManager.getInstance().executeShort(new Runnable() {
            @Override
            public void run() {
                try {
                    FileHashUtil.unzip(zipPath, zipPath.replace(".zip", ""));
                    File zip = new File(zipPath);
                    // The zip is deleted only after unpacking succeeds; on failure it stays and
                    // the error is logged.
                    if (zip.exists()) {
                        zip.delete();
                    }
                } catch (Exception e) {
                    Logger.debug("資源下載", zipPath + " 解壓失敗");
                    e.printStackTrace();
                } finally {
                    // The .temp file beside the zip is removed whether or not unpacking worked.
                    File temp = new File(zipPath + ".temp");
                    if (temp.exists()) {
                        temp.delete();
                    }
                }
            }
        });

    }
}
