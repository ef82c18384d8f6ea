/*
 * Supplies the lyric view's clock by returning the media service's current playback position on
 * every call, so the lyrics follow actual playback.
 */
package com.quavovo.hsing.ui.songfriends;

import com.quavovo.hsing.service.MediaService;
import com.quavovo.hsing.views.VELyricView;

public final class LyricTimeProvider implements VELyricView.MillisecondProvider {

    public final MediaService mediaService;

    public LyricTimeProvider(MediaService mediaService) {
        this.mediaService = mediaService;
    }

    @Override
    public final long getMillisecond() {
        return this.mediaService.getCurrentPosition();
    }
}
