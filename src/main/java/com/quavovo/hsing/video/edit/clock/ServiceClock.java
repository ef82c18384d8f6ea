/*
 * Clock that reads the application's media service, looked up again on every call. Play, pause and
 * seek do nothing.
 */
package com.quavovo.hsing.video.edit.clock;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.service.MediaService;

public final class ServiceClock implements Clock {
    @Override
    public void play() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void seekTo(long position) {
    }

    @Override
    public long getPosition() {
        MediaService mediaService = HSingApplication.getContext().getMediaService();
        // With no media service, position and duration both read 0, so a render loop testing
        // position >= duration sees the end at once.
        if (mediaService != null) {
            return mediaService.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        MediaService mediaService = HSingApplication.getContext().getMediaService();
        if (mediaService != null) {
            return mediaService.getDuration(false, false);
        }
        return 0;
    }
}
