/*
 * Plays a local video file with no sound on a TextureView. onAttachedToWindow finds the texture
 * view, builds two scale animations and creates the MediaPlayer. When the texture's surface is
 * ready, it is wrapped and startPlayback prepares the file at playPath asynchronously, and
 * onPrepared mutes and starts it. Detaching stops and frees the player, so setPlayPath must be
 * called before the surface is ready for the first load to find a file.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ScreenUtil;

import java.io.File;
import java.io.IOException;

public class MvChorusVideoView extends RelativeLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private TextureView textureView;

    private MediaPlayer mediaPlayer;

    private String playPath;

    private Surface surface;

    private ScaleAnimation enterAnimation;

    private ScaleAnimation exitAnimation;

    /**
     * Set once the player has started and cleared on completion or release; startPlayback uses it
     * to choose between loading the file again and just restarting.
     */
    private boolean isPlaying;

    /**
     * Ratio of 56 dp to a quarter of the screen width: at 3x density with a 1080 px screen, 168 /
     * 270 ≈ 0.62.
     */
    private float scale = ScreenUtil.dpToPx(56) / (ScreenUtil.getScreenWidth() / 4.0f);

    public MvChorusVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews() {
        textureView = findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(this);
        // Both animations scale around the view's center over 500 ms, and fillAfter keeps the
        // final size once they end.
        enterAnimation = new ScaleAnimation(1.0f, scale, 1.0f, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        enterAnimation.setDuration(500);
        enterAnimation.setFillAfter(true);
        exitAnimation = new ScaleAnimation(scale, 1.0f, scale, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        exitAnimation.setDuration(500);
        exitAnimation.setFillAfter(true);
        initPlayer();
    }

    private void initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
        }
    }

    /**
     * Nulling the player lets the next attach create a fresh one through initPlayer.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPlaying = false;
        clearAnimation();
    }

    /**
     * With no surface yet, it only makes the texture visible. When not playing, an existing file
     * at playPath is loaded with reset, a new data source and an async prepare, so onPrepared
     * starts playback. When already playing, the current surface is rebound and playback restarts
     * muted.
     */
    public void startPlayback() {
        showTextureView();
        if (surface == null) return;
        if (!isPlaying) {
            if (playPath != null) {
                File file = new File(playPath);
                if (file.exists()) {
                    try {
                        mediaPlayer.setSurface(surface);
                        mediaPlayer.reset();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(file.getPath());
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            mediaPlayer.setSurface(surface);
            mediaPlayer.setVolume(0f, 0f);
            mediaPlayer.start();
        }
    }



    public void showTextureView() {
        if (textureView != null) {
            textureView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initViews();
    }

    /**
     * Clearing the flag makes the next startPlayback load the file from the beginning.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        isPlaying = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releasePlayer();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.setVolume(0f, 0f);
        mediaPlayer.start();
        isPlaying = true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Any older Surface wrapper is released before a new one is made for the new texture.
        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = new Surface(surface);
        startPlayback();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player is detached before the Surface is released, so it never draws into a released
        // surface; returning true lets the TextureView release the SurfaceTexture.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void setPlayPath(String playPath) {
        this.playPath = playPath;
    }
}
