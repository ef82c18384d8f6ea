/*
 * Drives one MV take from the camera preview to the editor. onCreate sets up the camera view,
 * FaceUnity with the stored filter, and the lyrics from the accompaniment folder, and opens the
 * accompaniment into sharedSession if none exists yet. The start button checks the camera and
 * microphone permissions before startRecording builds a SoloRecorder on that session. The
 * recorder's callbacks update positionMs, which both the time label and the lyric drawer read.
 * onFinished hands a kept take to MvEditActivity and sets editing, so onDestroy leaves
 * sharedSession alive.
 */
package com.quavovo.hsing.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seu.magicfilter.widget.MagicCameraView;
import com.valtemex.hsing.R;
import com.quavovo.hsing.dialog.MvFaceToolsDialog;
import com.quavovo.hsing.dialog.MvRecordStopDialog;
import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.ui.recorded.MvEditActivity;
import com.quavovo.hsing.utils.FaceUnityManager;
import com.quavovo.hsing.utils.LyricUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.SongDownloadManager;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.BeautyEffectLayout;
import com.quavovo.hsing.views.FaceEffectView;
import com.quavovo.hsing.views.LyricView;
import com.quavovo.hsing.views.LyricView2;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;

import app.audio.decode.AudioSource;
import app.audio.duet.AudioRecorder;
import video.recorder.Recorder;
import video.recorder.SoloRecorder;

/**
 * Recording an MV: the camera preview (MagicCameraView) is recorded with the singing over the
 * accompaniment of "extra_song" (already on the device), through SoloRecorder. The decoded
 * accompaniment is kept in sharedSession, because the editing screen (MvEditActivity) that follows
 * plays it too; that screen releases it, and this one does when it ends without handing a take on.
 * The editor gets the song, the mode, the effect and key, the lyrics and the recorded length. The
 * camera's beauty, filters and face tools are FaceUnity's MV settings (FaceUnityManager mode 0,
 * released when this screen ends); leaving the screen while recording pauses the take behind
 * MvRecordStopDialog until the singer continues.
 */
public class MvRecordActivity extends BasicActivity implements View.OnClickListener,
        Recorder.RecorderCallback, AudioRecorder.RecordEndListener,
        FaceEffectView.OnFilterSelectListener, BeautyEffectLayout.EffectChangeListener {
    /**
     * Static so the editor can use the same decoded accompaniment; whichever screen ends the flow
     * must release it and set it back to null.
     */
    public static AudioSource sharedSession;

    private static final int REQUEST_PERMISSIONS = 1;

    private Song song;
    private SoloRecorder recorder;
    private MagicCameraView cameraView;
    private LyricView lyricView;
    private TextView timeText;
    private ArrayList<LyricObject> lyrics = new ArrayList<>();
    /**
     * Written in the recorder's time callback and read by the lyric drawer's time source, hence
     * volatile; it is also handed to the editor as extra_end_time.
     */
    private volatile long positionMs;
    /**
     * True from startRecording until the take finishes, is cancelled or hits end of stream; it
     * gates the start and finish taps and the pause dialog.
     */
    private boolean recording;
    private MvFaceToolsDialog faceToolsDialog;
    private MvRecordStopDialog stopDialog;
    /** Set when a kept take goes to the editor, which then owns sharedSession. */
    private boolean editing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mv_record);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.start_recording, clickListener);
        song = (Song) getIntent().getSerializableExtra("extra_song");
        // Without a song nothing can be loaded, so the screen closes before any view or FaceUnity
        // setup.
        if (song == null) {
            finish();
            return;
        }
        cameraView = new MagicCameraView(this);
        ((FrameLayout) findViewById(R.id.activity_mv_record_camera)).addView(cameraView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FaceUnityManager faceUnity = FaceUnityManager.getInstance();
        // The VIP state is read once here; the beauty dialog reads it again each time it opens.
        faceUnity.init(this, 0, cameraView.h, isVip());
        faceUnity.initDialogs(this);
        faceUnity.applyBeautyEffects();
        // The last-used filter is applied at once, or "origin" when none was stored.
        faceUnity.applyFilter(storedFilter());
        findViewById(R.id.activity_mv_record_beauty).setOnClickListener(this);
        findViewById(R.id.activity_mv_record_face_tools).setOnClickListener(this);
        lyricView = findViewById(R.id.activity_mv_record_lyric);
        // The drawer takes its time from positionMs, so the lyrics move only as the recorder
        // reports progress.
        lyricView.getDrawer().setTimeSource(() -> positionMs);
        timeText = findViewById(R.id.activity_mv_record_time);
        ((TextView) findViewById(R.id.activity_mv_record_title)).setText(song.getSongName());
        findViewById(R.id.activity_mv_record_start).setOnClickListener(this);
        findViewById(R.id.activity_mv_record_finish).setOnClickListener(this);
        // Lyrics are read from the accompaniment folder by song id into a fresh list, which is
        // later passed to the editor as extra_lyric.
        lyrics = new ArrayList<>(LyricUtil.loadLyricsFromFile(LyricView2.DEFAULT_CURRENT_TEXT_SIZE,
                UrlConfig.accompanyDir + song.getSongId(), false));
        // extra_mode defaults to 0; the editor also receives it, because this screen's extras are
        // copied there.
        lyricView.getDrawer().setLyrics(lyrics, getIntent().getIntExtra("extra_mode", 0));
        lyricView.getDrawer().setScrollOffset(ScreenUtil.dpToPx(20));
        // The file is opened only when no session exists, so a live session is never opened a
        // second time.
        if (sharedSession == null) {
            sharedSession = new AudioSource();
            sharedSession.open(UrlConfig.accompanyDir + SongDownloadManager.getInstance().getSongFileName(song),
                    null, false, null, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.onResume();
    }

    @Override
    protected void onPause() {
        cameraView.onPause();
        // Leaving mid-take pauses the recorder and shows the stop dialog, whose button dismisses
        // it and resumes. On the way out the pause is skipped, and onDestroy cancels the take
        // instead.
        if (recording && !isFinishing()) {
            recorder.pause();
            // The dialog is built once and shown again on later pauses.
            if (stopDialog == null) {
                stopDialog = new MvRecordStopDialog(this, v -> {
                    stopDialog.dismiss();
                    recorder.resume();
                });
            }
            stopDialog.show();
        }
        super.onPause();
    }

    private static boolean isVip() {
        return UserInfoManager.getInstance().getSelfUserInfo().isVip();
    }

    /** The MV filter picked last (the beauty panel keeps it under FaceUnity's MV filter key). */
    private static String storedFilter() {
        return SettingsStore.getInstance().getString2(FaceUnityManager.getInstance().getFilterKey(), "origin");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Start is ignored while recording and finish while idle; the outcome of stopAndRelease
        // arrives later through onFinished.
        if (id == R.id.activity_mv_record_start && !recording) {
            askPermissions();
        } else if (id == R.id.activity_mv_record_finish && recording) {
            recorder.stopAndRelease(false, false);
        } else if (id == R.id.activity_mv_record_beauty) {
            FaceUnityManager.getInstance().showBeautyDialog(storedFilter(), this, this, isVip());
        } else if (id == R.id.activity_mv_record_face_tools) {
            if (faceToolsDialog == null) {
                faceToolsDialog = new MvFaceToolsDialog();
                // the dialog calls its dismiss listener when it ends, so one must be set; nothing is left to do then
                faceToolsDialog.setOnDismissListener(dialog -> { });
            }
            faceToolsDialog.show(getSupportFragmentManager(), "MvFaceToolsDialog");
        }
    }

    /** A filter picked in the beauty panel (the panel keeps it under the MV filter key). */
    @Override
    public void onFilterSelected(String key, boolean success) {
        // A failed selection changes neither the dialog title nor the applied filter.
        if (success) {
            FaceUnityManager.getInstance().setBeautyDialogTitle(key);
            FaceUnityManager.getInstance().applyFilter(key);
        }
    }

    @Override
    public void onEffectSelected(int index, boolean success) {
        // Only a successful selection moves the beauty dialog to the chosen tab.
        if (success) {
            FaceUnityManager.getInstance().setBeautyDialogTab(index);
        }
    }

    private void askPermissions() {
        String[] needed = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // Both permissions are requested together as soon as one is missing; recording starts
        // directly only when both are already granted.
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, needed, REQUEST_PERMISSIONS);
                return;
            }
        }
        startRecording();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Recording starts only when every requested permission was granted; any denial, or an
        // empty result, leaves the screen idle.
        if (requestCode != REQUEST_PERMISSIONS || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        startRecording();
    }

    private void startRecording() {
        // Set before the recorder is built, so a second start tap is refused straight away.
        recording = true;
        recorder = new SoloRecorder(this, this, null);
        recorder.setView(cameraView);
        // Prepared on sharedSession, the same source the editor receives afterwards.
        recorder.prepare(sharedSession);
        recorder.startRecord(0, false);
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onSpeedChanged(float speed) {
    }

    @Override
    public void onTimeChanged(long msec, long duration) {
        // Stored before posting, so when invalidate redraws the lyrics the drawer reads the new
        // time.
        positionMs = msec;
        runOnUiThread(() -> {
            timeText.setText(TextUtil.formatDuration(msec));
            lyricView.invalidate();
        });
    }

    /**
     * The microphone could not be opened.
     */
    @Override
    public void onEndOfStream() {
        runOnUiThread(() -> {
            // Checked because the take may already have ended before this runs on the UI thread.
            if (recording) {
                ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.record_error));
                // The take is cancelled and recording cleared, so the start button can begin a new
                // one.
                recorder.cancel(false);
                recording = false;
            }
        });
    }

    /**
     * The files are written; a kept take goes to the editor.
     */
    @Override
    public void onFinished(boolean kept) {
        runOnUiThread(() -> {
            // recording is cleared for every outcome; a discarded take, or one that finishes after
            // the screen has started closing, ends here.
            recording = false;
            if (!kept || isFinishing()) {
                return;
            }
            Intent intent = new Intent(this, MvEditActivity.class);
            // This screen's extras are copied first, then the song, lyrics and range are set on
            // top of them.
            intent.putExtras(getIntent());
            intent.putExtra("extra_song", song);
            intent.putExtra("extra_lyric", lyrics);
            // The last reported position is used as the take's length.
            intent.putExtra("extra_end_time", positionMs);
            intent.putExtra("extra_start_position", 0);
            // Start 0 and the last index cover the whole lyric list; an empty list gives 0 for
            // both.
            intent.putExtra("extra_end_position", lyrics.isEmpty() ? 0 : lyrics.size() - 1);
            // Set before finish() so that onDestroy leaves sharedSession to the editor.
            editing = true;
            startActivity(intent);
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        // A take still running when the screen is destroyed is cancelled rather than kept.
        if (recorder != null && recording) {
            recorder.cancel(false);
        }
        if (!editing && sharedSession != null) {
            sharedSession.release();
            sharedSession = null;
        }
        // FaceUnity is released on every exit, including the path into the editor.
        FaceUnityManager.getInstance().release();
        super.onDestroy();
    }
}
