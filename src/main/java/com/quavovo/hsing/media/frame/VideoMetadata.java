/*
 * Static helpers that read a video's length and size from a frame directory, a binary info file or
 * Android's MediaMetadataRetriever. Each takes a path or file, null-checks it with Kotlin
 * Intrinsics and returns a plain value, with -1 or null meaning failure where exceptions are
 * caught.
 */
package com.quavovo.hsing.media.frame;

import android.media.MediaMetadataRetriever;

import java.io.File;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

import media.codec.FileStreamReader;
import media.codec.MediaUtils;

public final class VideoMetadata {
    /**
     * Singleton instance; every method is static, so it holds no state.
     */
    public static final VideoMetadata INSTANCE = new VideoMetadata();

    private VideoMetadata() {
    }

    /**
     * Counts the entries of a directory and multiplies by the per-frame interval 1000/frameRate in
     * whole ms; 90 entries at 30 fps give 90*33=2970 ms. A missing path, a non-directory or an
     * empty or unreadable listing gives 5000, and frameRate 0 throws in the division and returns
     * -1.
     */
    public static long estimateDuration(String path, int frameRate) {
        long defaultDuration = 5000;
        Intrinsics.checkNotNullParameter(path, "path");
        try {
            final long interval = 1000 / frameRate;
            File file = new File(path);
            if (!file.exists() || !file.isDirectory())
                return defaultDuration;

            String[] list = file.list();
            return list == null || list.length == 0 ? defaultDuration : list.length * interval;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns the second big-endian int of the info file unscaled; H264FrameReader multiplies the
     * same value by 1000 to get ms.
     */
    public static long readInfoDuration(File infoFile) {
        Intrinsics.checkNotNullParameter(infoFile, "infoFile");

        byte[] timeBytes = new byte[4];
        FileStreamReader videoStream = new FileStreamReader(infoFile);
        videoStream.open();
        videoStream.read(timeBytes);
        videoStream.read(timeBytes);
        long duration = MediaUtils.readIntBE(timeBytes);
        videoStream.close();
        return duration;
    }

    public static long getVideoDurationMs(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // A missing duration fails the null check and, like any other failure, returns -1; the
        // retriever is released in every case.
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            Intrinsics.checkNotNull(duration);
            Intrinsics.checkNotNullExpressionValue(duration, "retriever.extractMetadata(METADATA_KEY_DURATION)!!");
            return Long.parseLong(duration);
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        } finally {
            releaseQuietly(retriever);
        }
    }

    /**
     * Release errors are printed, not thrown, so a failure in the finally block cannot replace the
     * caller's return value.
     */
    private static void releaseQuietly(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the displayed size: width and height swap when the rotation tag is 90 or 270, so
     * 1920x1080 at 90 gives (1080, 1920). A missing width or height returns null.
     */
    public static Pair<Long, Long> getVideoSize(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String widthString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            Intrinsics.checkNotNull(widthString);
            Intrinsics.checkNotNullExpressionValue(widthString, "retriever.extractMetadat\u2026TADATA_KEY_VIDEO_WIDTH)!!");
            long width = Long.parseLong(widthString);
            String heightString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            Intrinsics.checkNotNull(heightString);
            Intrinsics.checkNotNullExpressionValue(heightString, "retriever.extractMetadat\u2026ADATA_KEY_VIDEO_HEIGHT)!!");
            long height = Long.parseLong(heightString);
            // A missing rotation tag counts as 0, keeping the stored order.
            int rotation = 0;
            String rotationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (rotationString != null) {
                rotation = Integer.parseInt(rotationString);
            }
            return rotation == 90 || rotation == 270 ? TuplesKt.to(height, width) : TuplesKt.to(width, height);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            releaseQuietly(retriever);
        }
    }
}
