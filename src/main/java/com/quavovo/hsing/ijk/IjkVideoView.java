/*
 * Plays a uri through an IjkMediaPlayer, drawing on the Surface of a child SurfaceView or
 * TextureView. setRender swaps that child, and setSurface passes each new or destroyed surface to
 * the current player. openVideo builds a fresh player for the stored uri each time a uri is set or
 * resumePlayback runs. The prepared and targetPlaying flags are shared between the public calls
 * and the prepared callback: start, pause and seekTo reach the player only once it is prepared,
 * and until then the wish to play is kept and acted on when preparation ends. Volume is kept
 * across players and applied to each new one.
 */
package com.quavovo.hsing.ijk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays a video (a room's or a chorus partner's) in this view through IjkMediaPlayer, drawn on a
 * SurfaceView (render 0) or a TextureView (render 2). The video opens when a path or uri is
 * set; it starts once prepared if start or setPlaying(true) was asked for.
 */
public class IjkVideoView extends FrameLayout {
    public static final int RENDER_SURFACE_VIEW = 0;
    public static final int RENDER_TEXTURE_VIEW = 2;

    private IjkMediaPlayer player;
    private Surface surface;
    private View renderView;
    private Uri uri;
    private boolean prepared;
    /**
     * Whether playback should run once prepared; only pause and release(true) clear it, so
     * release(false) keeps a pending start.
     */
    private boolean targetPlaying;
    private float volume = 1f;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnInfoListener infoListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRender(RENDER_SURFACE_VIEW);
    }

    public void setRender(int render) {
        if (renderView != null) {
            removeView(renderView);
        }
        // The old child's surface goes with it; the new child's callback supplies the next one.
        surface = null;
        // Any value other than RENDER_TEXTURE_VIEW gives a SurfaceView, so 1 behaves like 0.
        if (render == RENDER_TEXTURE_VIEW) {
            TextureView textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    setSurface(new Surface(texture));
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    setSurface(null);
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            });
            renderView = textureView;
        } else {
            SurfaceView surfaceView = new SurfaceView(getContext());
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    setSurface(holder.getSurface());
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    setSurface(null);
                }
            });
            renderView = surfaceView;
        }
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The stored surface is what openVideo hands to a player created later; null is passed on when
     * the surface is destroyed.
     */
    private void setSurface(Surface surface) {
        this.surface = surface;
        if (player != null) {
            player.setSurface(surface);
        }
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        openVideo();
    }

    private void openVideo() {
        // Drops any earlier player but keeps targetPlaying, so a start asked for before this open
        // still applies; with a null uri no player is left.
        release(false);
        if (uri == null) {
            return;
        }
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
            // Starts here when start or setPlaying(true) came before preparation finished.
            if (targetPlaying) {
                mp.start();
            }
        });
        // With no listener set, the error counts as not handled (false).
        player.setOnErrorListener((mp, what, extra) -> errorListener != null && errorListener.onError(mp, what, extra));
        player.setOnInfoListener((mp, what, extra) -> infoListener != null && infoListener.onInfo(mp, what, extra));
        player.setVolume(volume, volume);
        // The surface may still be null; setSurface passes it on once the view creates it.
        player.setSurface(surface);
        try {
            player.setDataSource(uri.toString());
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            if (errorListener != null) {
                errorListener.onError(player, 1, 0);
            }
        }
    }

    public void start() {
        // Before preparation only the flag is recorded; the prepared callback does the start.
        targetPlaying = true;
        if (player != null && prepared) {
            player.start();
        }
    }

    public void pause() {
        targetPlaying = false;
        if (player != null && prepared) {
            player.pause();
        }
    }

    public void setPlaying(boolean playing) {
        if (playing) {
            start();
        } else {
            pause();
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void seekTo(int msec) {
        if (player != null && prepared) {
            player.seekTo(msec);
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public void setMute(boolean mute) {
        // Unmuting sets 1f, not the earlier level: after setVolume(0.5f), setMute(true) then
        // setMute(false) leaves 1.0.
        setVolume(mute ? 0f : 1f);
    }

    public void setMuted(boolean muted) {
        setMute(muted);
    }

    /**
     * Opens the last video again and plays it, after stopBackgroundPlay or stopPlayback.
     */
    public void resumePlayback() {
        // Always builds a new player for the stored uri; if the uri is null no player is made, but
        // the flag stays set, so the next setVideoURI starts by itself.
        targetPlaying = true;
        openVideo();
    }

    /**
     * Stops and forgets the video.
     */
    public void resetVideo() {
        release(true);
        uri = null;
    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }
        // Clears targetPlaying, so a later setVideoURI waits for start, while resumePlayback still
        // reopens and plays.
        release(true);
    }

    /**
     * Stops the sound going on while the view is not shown.
     */
    public void stopBackgroundPlay() {
        release(false);
    }

    /**
     * Releases the player; with clearTargetState a later open does not start by itself.
     */
    public void release(boolean clearTargetState) {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        // Reset even without a player, so later calls wait for the next preparation.
        prepared = false;
        if (clearTargetState) {
            targetPlaying = false;
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }
}
