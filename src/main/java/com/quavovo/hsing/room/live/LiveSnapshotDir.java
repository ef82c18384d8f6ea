/*
 * Gives one shared path, live_snapshot under the application's cache directory, plus an enum of
 * snapshot resolutions.
 */
package com.quavovo.hsing.room.live;

import android.app.Application;

import com.quavovo.hsing.HSingApplication;

import java.io.File;

/**
 * 快照目录
 */
public final class LiveSnapshotDir {
    public static final LiveSnapshotDir INSTANCE = new LiveSnapshotDir();
    private static final File snapshotDir;

    private LiveSnapshotDir() {
    }

    public final File getSnapshotDir() {
        return snapshotDir;
    }

    public enum SnapshotResolution {
        PX0,
        /**
         * 360P
         */
        PX360,
        /**
         * 480P
         */
        PX480,
        /**
         * 540P
         */
        PX540,
        /**
         * 720P
         */
        PX720;
    }

    static {
        Application app = HSingApplication.getContext();
        File cacheDir = app.getCacheDir();
        String path = cacheDir.getAbsolutePath();
        // Built once when the class loads, so HSingApplication's context must exist by first use;
        // only the path is built here.
        snapshotDir = new File(path, "live_snapshot");
    }
}
