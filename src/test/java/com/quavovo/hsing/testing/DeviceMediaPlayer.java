package com.quavovo.hsing.testing;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's media player for the tests that play works: Robolectric's, but a player with no source yet answers
 * duration 0 where Robolectric's fails (MediaService reads it when it stops a fresh player). The tests give each
 * source its track (ShadowMediaPlayer.setMediaInfoProvider).
 */
@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {
    @Implementation
    @Override
    protected int getDuration() {
        return getMediaInfo() == null ? 0 : super.getDuration();
    }
}
