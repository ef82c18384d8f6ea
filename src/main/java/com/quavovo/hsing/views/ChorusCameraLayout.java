/*
 * Stacks a camera preview and an optional Ijk video player for chorus recording, and splits the
 * width between them in onLayout. When the player is prepared before playback has been requested,
 * a background thread plays it until the first frame renders and onInfo pauses it, so a still
 * frame shows. startPlayback takes the same class-level lock, so it waits for that frame step to
 * finish. releaseVideo and onError clear the flag the thread polls, which also ends the wait.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.widget.RelativeLayout;

import com.seu.magicfilter.widget.ChorousCameraView;
import com.quavovo.hsing.ijk.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class ChorusCameraLayout extends RelativeLayout implements IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnInfoListener {

    /**
     * Set once startPlayback has really started, after which the onPrepared thread skips the frame
     * step and startPlayback no longer needs a seek position.
     */
    private boolean playbackStarted = false;
    /**
     * Written from player callbacks and releaseVideo and read in the polling loop; volatile makes
     * those writes visible to that loop.
     */
    private volatile boolean pauseOnStart = false;
    private boolean isSideBySide = false;
    public ChorousCameraView cameraView;
    public IjkVideoView videoView;

    public ChorusCameraLayout(Context context) {
        super(context);
        cameraView = new ChorousCameraView(context);
        addView(cameraView);
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        pauseOnStart = false;
        return false;
    }

    public void pauseVideo() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * A negative seekTo means no seek. Before the first start, a negative value does nothing.
     * Example: startPlayback(0) starts and seeks to 0, and a later startPlayback(-1) resumes
     * without seeking.
     */
    public void startPlayback(int seekTo) {
        synchronized (ChorusCameraLayout.class) {
            if ((seekTo >= 0 || playbackStarted)) {
                playbackStarted = true;
                if (videoView != null) {
                    videoView.start();
                    videoView.setPlaying(true);
                    if (seekTo >= 0) {
                        videoView.seekTo(seekTo);
                    }
                }
            }
        }
    }

    public void initVideoView(boolean sideBySide) {
        isSideBySide = sideBySide;
        videoView = new IjkVideoView(getContext());
        videoView.setRender(2);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnInfoListener(this);
        // Index 0 draws the video beneath the camera preview.
        addView(videoView, 0);
    }

    public void releaseVideo() {
        // Clearing the flag first lets any polling thread end and release the class lock.
        pauseOnStart = false;
        if (videoView != null) {
            videoView.setOnPreparedListener(null);
            videoView.setOnErrorListener(null);
            videoView.stopPlayback();
            videoView.release(true);
            videoView.stopBackgroundPlay();
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Pauses only on the first rendered frame of a frame step; other info events pass through.
        if (pauseOnStart && what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            videoView.pause();
            pauseOnStart = false;
        }

        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Example with l=0, r=1080: side by side the video fills 0–1080; otherwise it spans
        // -270–810, moving it a quarter-width left. The camera covers 540–1080 in both cases.
        // Without video, the camera takes 0–540.
        if (videoView != null) {
            if (isSideBySide) {
                videoView.layout(l, t, r, b);
            } else {
                videoView.layout(l - r / 4, t, r - r / 4, b);
            }
            cameraView.layout(l + r / 2, t, r, b);
        } else if (cameraView != null) {
            cameraView.layout(l, t, r / 2, b);
        }
    }

    @Override
    public void onPrepared(final IMediaPlayer mp) {
        // If startPlayback has not run yet, this starts playback to render a first frame, which
        // onInfo then pauses. The thread keeps the class lock while polling every 20 ms, so
        // startPlayback waits until that pause, an error or a release.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                synchronized (ChorusCameraLayout.class) {
                    if (!playbackStarted) {
                        pauseOnStart = true;
                        videoView.start();
                        videoView.setPlaying(true);
                        // wait until the first frame is rendered and the video is paused again
                        while (pauseOnStart) {
                            try {
                                sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        };
        thread.start();
    }

    public void setVideoPath(String path) {
        if (videoView != null) {
            videoView.setVideoPath(path);
        }
    }
}
