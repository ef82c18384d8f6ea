/*
 * Plays a recorded MV file from local storage in a TextureView and keeps a lyric view and a
 * seek/control bar in step with playback. It also offers a publish button for songs longer than
 * ten seconds. The song arrives as a serializable intent extra and must be loaded before the views
 * are built, because layout, lyric loading and the video path all read it. Playback begins when
 * the texture surface becomes available: the player is reset, pointed at the file and prepared
 * asynchronously, and onPrepared starts it together with a background thread that posts progress
 * updates to the main thread every 50 ms. Completion restarts playback so the clip loops, the
 * progress thread follows onStart/onStop, and onDestroy releases the player, surface and lyric
 * view.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.utils.BitmapUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.LyricView;
import com.quavovo.hsing.views.LyricView2;
import com.quavovo.hsing.views.MvControlLayout;

import java.io.File;
import java.io.IOException;

public class MvPreviewActivity extends BasicActivity implements View.OnClickListener, TextureView.SurfaceTextureListener, Handler.Callback, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, EventBus.EventListener, SeekBar.OnSeekBarChangeListener {
    private Bitmap background;
    private RelativeLayout totalLayout;
    private RelativeLayout topLayout;
    private TextureView textureView;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private LyricView lyricView;
    private LyricView2 lyricDrawer;
    /**
     * True once a data source has been handed to prepareAsync (before onPrepared fires) or when
     * completion restarts playback; while true, a new surface only reattaches and resumes instead
     * of reloading the file.
     */
    private boolean prepared;
    private MvControlLayout controlLayout;
    private TextView publishButton;
    private MySong song;

    private void loadSong() {
        // initViews and onSurfaceTextureAvailable read this song's fields, so this must run before
        // initUi and the extra is expected to be present.
        song = (MySong) getIntent().getSerializableExtra("extra_song");
    }

    private void initBackground() {
        totalLayout = findViewById(R.id.total_rl);
        background = BitmapUtil.decodeResource(getResources(), R.drawable.bg_record, null);
        totalLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), background));
    }

    private void initMediaPlayer() {
        // Creates the player only once; this activity receives its completion and prepared
        // callbacks, which drive looping and the start of progress polling.
        if (null == mediaPlayer) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
        }
    }

    private void initTitleBar() {
        // Without a song the title falls back to an empty string.
        if (null != song) {
            ToolbarHelper.setTitleWithIcon(getToolbar(), this, song.SongName, getResources().getDrawable(R.drawable.selector_back_btn_write), clickListener, R.style.WhiteTitleStyle);
        } else {
            ToolbarHelper.setTitleWithIcon(getToolbar(), this, "", getResources().getDrawable(R.drawable.selector_back_btn_write), clickListener, R.style.WhiteTitleStyle);
        }
        // 0xFFFFFF has a zero alpha byte, so the toolbar background is fully transparent.
        getToolbar().setBackgroundColor(0xFFFFFF);
        hideToolbarLine();
    }

    private void initUi() {
        initBackground();
        initTitleBar();
        initViews();
        initMediaPlayer();
    }

    private void initViews() {
        topLayout = findViewById(R.id.top_layout);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
        // Makes the video area square, with its height equal to the screen width.
        lp.height = ScreenUtil.getScreenWidth();
        topLayout.requestLayout();

        textureView = findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(this);
        // For the 540x960 size type the video is narrowed to 9/16 of the screen width; for
        // example, 1080 px gives (int) 607.5 = 607 px wide inside a 1080 px tall area, which is a
        // 9:16 portrait frame.
        if ("540x960".equals(song.mSizeType)) {
            lp = (RelativeLayout.LayoutParams) textureView.getLayoutParams();
            lp.width = (int) (ScreenUtil.getScreenWidth() * 9f / 16);
        }

        lyricView = findViewById(R.id.lyric_view);
        lyricView.setShowLines(0);
        lyricDrawer = lyricView.getDrawer();
        // Lyrics are read from the song's folder under mySongDir, named by timeSpan;
        // progressUpdater later picks the current line from this drawer.
        lyricDrawer.applyLyricsFromFile(song.getSongID(), false, LyricView2.DEFAULT_OTHER_TEXT_SIZE, UrlConfig.mySongDir + "/" + song.timeSpan, 0);

        controlLayout = findViewById(R.id.mv_control_total_layout);
        lp = (RelativeLayout.LayoutParams) controlLayout.getLayoutParams();
        // Pins the control bar to the bottom; its seek bar reports back to this activity's SeekBar
        // callbacks.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        controlLayout.requestLayout();
        controlLayout.setSeekLinstener(this);

        publishButton = findViewById(R.id.mv_preview_publish_tv);
        publishButton.setText(ResourceHelper.getInstance().getString(R.string.present));
        publishButton.setOnClickListener(this);
    }

    /**
     * EventBus接收事件消息的方法
     *
     * @see com.quavovo.hsing.event.EventBus.EventListener#onEvent(com.quavovo.hsing.event.EventBus.EventMessage)
     */
    @Override
    public void onEvent(EventBus.EventMessage event) {
        // Only events of type -35, registered in onCreate, are handled. Their data is a Boolean:
        // true pauses and false resumes, and the control bar's play state is set to match.
        if (event.eventType == -35) {
            final Object data = event.data;
            if (null != data && null != mediaPlayer) {
                if ((boolean) data) {   //pause
                    controlLayout.setPlayState(true);
                    mediaPlayer.pause();
                } else {    //play
                    controlLayout.setPlayState(false);
                    mediaPlayer.start();
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 carries a formatted elapsed time in obj and a seek position in arg1; returning
        // false lets the Handler's own handleMessage run as well.
        if (msg.what == 1) {
            final String inTime = (String) msg.obj;
            final int position = msg.arg1;
            controlLayout.setInTime(inTime);
            controlLayout.setSeekProgress(position);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mv_preview_publish_tv:    //发表作品
                // songTime is compared with 10000. A value of 9500 shows the tip toast, while
                // 12000 opens UploadWorksActivity with the song as an extra.
                if (song.songTime > 10000) {    //  大于10秒的歌曲才能上传作品
                    Intent intent = new Intent(this, UploadWorksActivity.class);
                    // 传递Song详细信息
                    if (null != song) {
                        intent.putExtra("song", song);
                    }
                    startActivity(intent);
                } else { //  提示
                    CustomToast.showStringById(HSingApplication.getInstance(), R.string.share_works_of_10_second_tip);
                }
                break;

            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Called when the end of a media source has been reached during playback.
     *
     * @param mp the MediaPlayer that reached the end of the file
     * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Looping works like this: prepared is cleared and the bar shows paused; then, if the
        // player has stopped, start replays it from the beginning and the prepared flag and play
        // state are restored.
        prepared = false;
        controlLayout.setPlayState(true);
        if (null != mediaPlayer && !mediaPlayer.isPlaying()) {
            prepared = true;
            mediaPlayer.start();
            controlLayout.setPlayState(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mv_preview);
        EventBus.getInstance().register(this, -35);
        loadSong();
        initUi();
        new Handler(this);
    }

    @Override
    protected void onDestroy() {
        // Teardown order: first stop incoming events and surface callbacks, then the polling
        // thread. The player is then released and nulled, so any progressUpdater already posted
        // returns early. Finally the Surface and lyric resources are freed.
        super.onDestroy();
        EventBus.getInstance().unregister(this);
        textureView.setSurfaceTextureListener(null);
        stopProgressThread();
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (null != surface) {
            surface.release();
        }
        if (null != lyricView) {
            lyricView.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Called when the media file is ready for playback.
     *
     * @param mp the MediaPlayer that is ready for playback
     * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts progress polling, which also switches the bar to the playing state, and then
        // begins playback.
        startProgressThread();
        mediaPlayer.start();
        mp.start();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // A drag only records the target and moves the bar; the player is sought once, in
            // onStopTrackingTouch, rather than on every step.
            seekPosition = progress;
            controlLayout.setSeekProgress(progress);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes progress polling on return to the foreground if a file had been loaded; onStop
        // stops it again.
        if (prepared) {
            startProgressThread();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While seeking is true, progressUpdater leaves the seek bar alone so it does not jump
        // back under the finger.
        seeking = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopProgressThread();
    }

    @Override
    @SensorsDataInstrumented
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (null != mediaPlayer) {
            // seekPosition is in milliseconds, because progressUpdater sets the bar's max to the
            // player's duration.
            mediaPlayer.seekTo(seekPosition);
        }
        seeking = false;
        SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Releases the Surface wrapped around any earlier texture before wrapping the new one.
        if (null != this.surface) { //尝试释放上一个Surface
            this.surface.release();
        }
        this.surface = new Surface(surface);
        // If a file is already loaded, the new surface is reattached and playback resumes.
        // Otherwise <mySongDir><timeSpan>.mv is loaded, but only for a song with a nonzero ID
        // whose file exists.
        if (prepared) {
            mediaPlayer.setSurface(this.surface);
            mediaPlayer.start();
        } else if (null != song && 0 != song.getSongID()) {
            File mvFile = new File(UrlConfig.mySongDir + song.timeSpan + ".mv");
            if (mvFile.exists()) {
                try {
                    mediaPlayer.setSurface(this.surface);
                    // reset returns the player to its idle state so setDataSource is accepted even
                    // if a source was set before; prepareAsync then reports through onPrepared.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(mvFile.getPath());
                    mediaPlayer.prepareAsync();
                    // Set as soon as preparation is requested. An IOException leaves it false, so
                    // the next available surface tries to load the file again.
                    prepared = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Detaches the player's output before the texture goes away; returning true tells
        // TextureView to release the SurfaceTexture itself.
        if (null != mediaPlayer)
            mediaPlayer.setSurface(null);
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private boolean seeking;
    private int seekPosition;

    // Syncs the lyrics and the control bar with the current playback position
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (null == lyricView || null == mediaPlayer) {
                return;
            }
            // The lyric line is chosen from the playback position shifted by the song's mvOffset;
            // for example, 12000 ms with an offset of 300 selects the line at 12300 ms.
            lyricDrawer.findLineIndex(mediaPlayer.getCurrentPosition() + song.mvOffset);
            lyricView.invalidate();

            if (null != controlLayout) {
                controlLayout.setInTime(StringFormatter.formatDuration(mediaPlayer.getCurrentPosition()));
                controlLayout.setAllTime(StringFormatter.formatDuration(mediaPlayer.getDuration()));
            }

            // Seek bar position and max are updated only when the user is not dragging.
            if (!seeking) {
                controlLayout.setSeekProgress(mediaPlayer.getCurrentPosition());
                controlLayout.setMaxProgress(mediaPlayer.getDuration());
            }
        }
    };

    /**
     * The polling loop checks this flag on every pass; together with an interrupt it ends the
     * polling thread.
     */
    private boolean progressRunning;
    private Thread progressThread;

    // Posts progressUpdater to the main thread every 50 ms until stopped
    public void startProgressThread() {
        // Shows the playing state and stops any earlier polling thread before starting a new one.
        controlLayout.setPlayState(false);
        stopProgressThread();
        progressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                progressRunning = true;
                while (progressRunning && !Thread.currentThread().isInterrupted()) {
                    try {
                        ThreadPoolManager.getInstance().getMainHandler().post(progressUpdater);
                        // A 50 ms period gives about 20 UI updates per second. An interrupt during
                        // sleep ends the loop and restores the thread's interrupt status.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        progressRunning = false;
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
        progressThread.start();
    }

    public void stopProgressThread() {
        // Clearing the flag ends the loop at its next check, and the interrupt wakes a sleeping
        // thread at once. If no thread was ever started, only the flag is cleared.
        progressRunning = false;
        if (null != progressThread) {
            progressThread.interrupt();
        }
    }
}
