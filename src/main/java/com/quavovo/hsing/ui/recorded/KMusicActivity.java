/*
 * Takes one recording screen through a fixed sequence. First it gets the Song, from the intent or
 * from event 3002, and makes sure its accompaniment file exists, downloading it with progress if
 * needed. It then gets microphone permission or diverts to MvRecordActivity, and startSession
 * builds the decoder and recording session, whose callbacks post to the UI thread before touching
 * views. stopSession is the one teardown path, guarded by finishing so repeated stops do nothing.
 * The recorder's finish callback then decides whether openPlayback runs, and restart, chorus and
 * MV all tear down and re-enter askMicrophone.
 */
package com.quavovo.hsing.ui.recorded;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valtemex.hsing.R;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.activity.MvRecordActivity;
import com.quavovo.hsing.activity.SongActivity;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.SongEventListener;
import com.quavovo.hsing.fragment.ChooseLrcDialogFragment;
import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.LyricUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SongDownloadManager;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.LyricView;
import com.quavovo.hsing.views.LyricView2;
import com.quavovo.hsing.views.ToastUtil;

import java.io.File;
import java.util.ArrayList;

import app.audio.decode.AudioConfig;
import app.audio.decode.AudioListener;
import app.audio.decode.AudioSource;
import app.audio.decode.RecordProgressListener;
import app.audio.duet.AudioRecorder;
import app.audio.duet.PlaybackCallback;

/**
 * The recording screen: sings a song over its accompaniment. The song comes as "song" or is
 * loaded by "key_accompany_id" (event 3002); its accompaniment and lyrics are downloaded first when
 * they are not on the device. The accompaniment is decoded (AudioSource), then AudioConfig plays it
 * while the microphone records; the lyrics follow the playback. Finishing (or the song's end) keeps
 * the vocal and accompaniment files and opens the review (PlaybackActivity) with the song, the
 * mode ("extra_mode": 0 solo, 1 chorus, 2 a chorus started here: the singer marks the lines
 * (ChooseLrcDialogFragment's lyric_mark file, which the review keeps with the take) and sings again),
 * the lyrics and the recorded length. An MV ("extra_type" 1, or the "MV" choice) is handed to
 * MvRecordActivity once its song is on the device. restartCount counts the restarts,
 * so the lyric views can tell a new take from the same one.
 */
public class KMusicActivity extends BasicActivity implements View.OnClickListener, SongEventListener,
        EventBus.EventListener, AudioListener, PlaybackCallback, AudioRecorder.RecordEndListener, RecordProgressListener {
    /**
     * Static, so it outlives this activity and keeps growing across screens; it is incremented on
     * each restart and on each chorus choice.
     */
    public static int restartCount;

    private static final int REQUEST_RECORD_AUDIO = 1;
    private static final int CHUNK_SIZE = 3528;

    private Song song;
    private int mode;
    private int fromType;
    private ArrayList<LyricObject> lyrics = new ArrayList<>();
    private AudioSource source;
    private AudioConfig session;
    /**
     * Written by the session's progress callback and read by the lyric drawer's time source, hence
     * volatile; openPlayback also takes it as the recorded length.
     */
    private volatile long positionMs;
    /**
     * Set by stopSession so that a second stop and the error path in onEndOfStream do nothing;
     * startSession clears it for a new take.
     */
    private boolean finishing;

    private TextView titleText;
    private TextView timeText;
    private TextView stateText;
    private TextView pauseButton;
    private LyricView lyricView;
    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.activity_kmusic);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.start_recording, clickListener);
        titleText = findViewById(R.id.activity_kmusic_title);
        timeText = findViewById(R.id.activity_kmusic_time);
        stateText = findViewById(R.id.activity_kmusic_state);
        lyricView = findViewById(R.id.activity_kmusic_lyric);
        // The drawer pulls the time on each draw rather than having it pushed, so onProgress only
        // needs to invalidate the view.
        lyricView.getDrawer().setTimeSource(() -> positionMs);
        pauseButton = findViewById(R.id.activity_kmusic_pause);
        pauseButton.setOnClickListener(this);
        findViewById(R.id.activity_kmusic_restart).setOnClickListener(this);
        findViewById(R.id.activity_kmusic_finish).setOnClickListener(this);
        findViewById(R.id.activity_kmusic_chorus).setOnClickListener(this);
        findViewById(R.id.activity_kmusic_mv).setOnClickListener(this);

        mode = intent.getIntExtra("extra_mode", 0);
        fromType = intent.getIntExtra("extra_from", -1);
        song = (Song) intent.getSerializableExtra("song");
        // Registration comes before loadMusicInfo, so a reply finds this listener already in
        // place; onDestroy unregisters it.
        EventBus.getInstance().register(this, 3002);
        if (song != null) {
            onSongReady();
        } else {
            int accompanyId = intent.getIntExtra("key_accompany_id", 0);
            // With neither a song nor a non-zero id there is nothing to record, so the screen
            // closes at once.
            if (accompanyId == 0) {
                finish();
                return;
            }
            stateText.setText(ResourceHelper.getInstance().getString(R.string.loading));
            SongActivity.MusicInfoLoader.loadMusicInfo(accompanyId);
        }
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        // Once a song is set, from the intent or an earlier reply, later 3002 messages are
        // ignored, so onSongReady runs only once per screen.
        if (isFinishing() || msg.id != 3002 || song != null) {
            return;
        }
        if (msg.success && msg.payload instanceof Song) {
            song = (Song) msg.payload;
            onSongReady();
        } else {
            ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
            finish();
        }
    }

    private String accompanyPath() {
        return UrlConfig.accompanyDir + SongDownloadManager.getInstance().getSongFileName(song);
    }

    private void onSongReady() {
        titleText.setText(song.getSongName());
        // An existing file skips the download entirely. The path is the accompaniment folder plus
        // the download manager's file name for this song.
        if (new File(accompanyPath()).exists()) {
            askMicrophone();
        } else {
            stateText.setText(ResourceHelper.getInstance().getString(R.string.downloading));
            SongDownloadManager.getInstance().addListener(this);
            SongDownloadManager.getInstance().startDownload(song);
        }
    }

    @Override
    public void onSongChanged(Song changed, boolean cancelled) {
        // Events for other songs, and for downloads still running, are ignored; only a settled
        // state for this song goes on.
        if (changed.getSongId() != song.getSongId() || changed.getDownloadState() == Song.DOWNLOADING) {
            return;
        }
        // posted: the download manager is still going through its listeners
        stateText.post(() -> {
            if (isFinishing()) {
                return;
            }
            SongDownloadManager.getInstance().removeListener(this);
            // State 1 continues to the microphone step; any other settled state counts as a
            // failure and closes the screen.
            if (changed.getDownloadState() == 1) {
                askMicrophone();
            } else {
                ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.download_failed));
                finish();
            }
        });
    }

    @Override
    public void onMicStateChanged(int songId, int progress) {
        if (song != null && songId == song.getSongId()) {
            // The id check keeps other songs' progress off this screen; the value is shown as a
            // plain percentage.
            runOnUiThread(() -> stateText.setText(progress + "%"));
        }
    }

    private void askMicrophone() {
        // MV mode hands over every original extra plus the loaded song and closes this screen, so
        // no audio session is created here.
        if (getIntent().getIntExtra("extra_type", 0) == 1) {
            Intent mv = new Intent(this, MvRecordActivity.class);
            mv.putExtras(getIntent());
            mv.putExtra("extra_song", song);
            startActivity(mv);
            finish();
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startSession();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD_AUDIO) {
            // An empty result array counts as a denial and closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startSession();
            } else {
                finish();
            }
        }
    }

    /**
     * Loads the lyrics, starts decoding the accompaniment and the recording session; playing and
     * capturing begin once the decoded accompaniment is ready (markAudioReady).
     */
    private void startSession() {
        // These are reset first because restart, chorus and MV come back here after stopSession
        // has set finishing.
        finishing = false;
        paused = false;
        positionMs = 0;
        // Lyrics are read from a file named by the song id in the accompaniment folder. Copying
        // them into a new list lets the mark step remove the lead-in and put it back.
        lyrics = new ArrayList<>(LyricUtil.loadLyricsFromFile(LyricView2.DEFAULT_CURRENT_TEXT_SIZE,
                UrlConfig.accompanyDir + song.getSongId(), false));
        if (mode == 2 && !lyrics.isEmpty()) {
            // the marks count from the first sung line, after the lead-in dots
            LyricObject leadIn = lyrics.remove(0);
            LyricUtil.applyLyricMarks(new File(FileUtil.lyricMarkPath(), "lyric_mark_" + song.getSongId()), lyrics, 2);
            lyrics.add(0, leadIn);
        }
        lyricView.getDrawer().setLyrics(lyrics, mode);
        lyricView.getDrawer().setScrollOffset(ScreenUtil.dpToPx(20));
        stateText.setText(ResourceHelper.getInstance().getString(R.string.start_recording));
        source = new AudioSource();
        // The anonymous listener forwards only the ready signal, to this activity's
        // markAudioReady.
        source.open(accompanyPath(), null, false, new AudioListener() {
            @Override
            public void markAudioReady() {
                KMusicActivity.this.markAudioReady();
            }
        }, false);
        session = new AudioConfig();
        // This activity serves as the session's playback, end-of-stream and record-progress
        // listener. Playing and capturing wait for setAudioReady.
        session.start(this, CHUNK_SIZE, this, false, 0, this);
        lyricView.setListeners(session, source);
    }

    @Override
    public void markAudioReady() {
        runOnUiThread(() -> {
            // The session may already be stopped and nulled by the time decoding finishes, so the
            // flag is set only on a live session.
            if (session != null) {
                session.setAudioReady(true);
            }
        });
    }

    @Override
    public void onPlaybackStart() {
    }

    @Override
    public void onProgress(long current) {
        // The position is stored before posting, so the redraw triggered by the posted block
        // already sees the new time.
        positionMs = current;
        runOnUiThread(() -> {
            timeText.setText(TextUtil.formatDuration(current));
            lyricView.invalidate();
        });
    }

    @Override
    public boolean onPlaybackEnd(boolean running) {
        // Only an end that happens while the session is running saves the take; a stop already
        // under way is left to stopSession.
        if (running) {
            runOnUiThread(() -> stopSession(true));
        }
        return true;
    }

    /**
     * The microphone could not be opened or stopped.
     */
    @Override
    public void onEndOfStream() {
        runOnUiThread(() -> {
            // When stopSession started the stop, finishing is already set and no error is
            // reported.
            if (!finishing) {
                ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.record_error));
                stopSession(false);
            }
        });
    }

    @Override
    public void onRecordProgress(float progress) {
    }

    /**
     * The vocal and accompaniment files are written; a kept take goes to the review.
     */
    @Override
    public void onRecordFinished(boolean kept) {
        // Only a kept take leaves for the review; otherwise the screen stays open, as after a
        // restart.
        if (kept) {
            runOnUiThread(this::openPlayback);
        }
    }

    private void stopSession(boolean keep) {
        if (finishing) {
            return;
        }
        finishing = true;
        if (session != null) {
            // The keep flag goes to the session's release. Nulling the fields makes the session
            // checks in onClick reject later pause, finish, chorus and MV taps.
            session.stopAndRelease(keep);
            session = null;
        }
        if (source != null) {
            source.release();
            source = null;
        }
    }

    private void openPlayback() {
        // Prevents the review from opening after the screen is already closing.
        if (isFinishing()) {
            return;
        }
        MySong mySong = new MySong();
        mySong.timeSpan = System.currentTimeMillis();
        // The last reported playback position is taken as the length of the take.
        mySong.songTime = positionMs;
        mySong.SongName = song.getSongName();
        mySong.Singer = song.getSinger();
        mySong.mMusicId = song.getSongId();
        mySong.mode = mode;
        mySong.type = 0;
        Intent intent = new Intent(this, PlaybackActivity.class);
        intent.putExtra("mySong", mySong);
        intent.putExtra("song", song);
        // The review gets a fixed 44100 sample rate and -1 as score. The key shift and sound
        // effect are passed through from this screen's own intent, defaulting to 0.
        intent.putExtra("sampleRate", 44100);
        intent.putExtra("extra_mode", mode);
        intent.putExtra("extra_type", 0);
        intent.putExtra("extra_lyric", lyrics);
        intent.putExtra("updown_key", getIntent().getIntExtra("updown_key", 0));
        intent.putExtra("sound_effect", getIntent().getIntExtra("sound_effect", 0));
        intent.putExtra("extra_score", -1);
        intent.putExtra("extra_from", fromType);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_kmusic_pause && session != null) {
            // The pause state is kept here and mirrored on the button through its activated state.
            paused = !paused;
            if (paused) {
                session.pause();
            } else {
                session.resume();
            }
            pauseButton.setActivated(paused);
        } else if (id == R.id.activity_kmusic_restart && song != null) {
            // A restart drops the take and goes through askMicrophone again, which skips the
            // request when permission is already granted.
            stopSession(false);
            restartCount++;
            askMicrophone();
        } else if (id == R.id.activity_kmusic_finish && session != null) {
            stopSession(true);
        } else if (id == R.id.activity_kmusic_chorus && session != null) {
            // The session keeps running while the dialog is open. Only picking a lyric drops the
            // take and restarts in mode 2, which makes startSession apply the lyric marks.
            new ChooseLrcDialogFragment().show(getSupportFragmentManager(), "ChooseLrcDialogFragment", song, (lyricUrl, lyricId) -> {
                stopSession(false);
                mode = 2;
                restartCount++;
                askMicrophone();
            });
        } else if (id == R.id.activity_kmusic_mv && session != null) {
            stopSession(false);
            // Setting extra_type on this activity's own intent makes askMicrophone forward to
            // MvRecordActivity.
            getIntent().putExtra("extra_type", 1);
            askMicrophone();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        SongDownloadManager.getInstance().removeListener(this);
        // This does nothing after a finish or error stop, since finishing is already set;
        // otherwise the take is dropped.
        stopSession(false);
        super.onDestroy();
    }
}
