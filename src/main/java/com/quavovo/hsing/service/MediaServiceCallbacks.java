package com.quavovo.hsing.service;

import com.quavovo.hsing.service.MediaService.PlayerListener;

/**
 * Default handling of MediaService.PlayerListener callbacks for screens that list works but show
 * no video: a video size change of the playing work needs no layout there.
 */
public class MediaServiceCallbacks {

    public static void handleVideoSizeChanged(PlayerListener listener, int sarNum, int sarDen, int width, int height) {
    }

    public static void onVideoSizeChanged(PlayerListener listener, int width, int height, int widthRatio, int heightRatio) {
    }
}
