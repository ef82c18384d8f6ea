package com.quavovo.hsing.ui.recorded;

import androidx.lifecycle.MutableLiveData;

import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.mvvm.BaseViewModel;
import com.quavovo.hsing.mvvm.SingleLiveEvent;
import com.quavovo.hsing.utils.UserInfoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The state of one recording while it is reviewed and edited: PlaybackActivity (audio works),
 * MvEditActivity (MV works) and the SongAdjustFragment panel they both host share it as an
 * activity-scoped view model, and the MV players (MvTemplatePlayer, MvComposer2) read it too.
 * <p>
 * SongAdjustFragment reports a change through two live data: {@link #getProgressLiveData()} holds
 * the voice-offset slider (0..2000, 1000 = no offset; {@link #getVoiceOffset()} is the offset in
 * ms) and {@link #getIndexLiveData()} posts what changed: {@link #ADJUST_OFFSET_BACK} /
 * {@link #ADJUST_OFFSET_FORWARD} (offset buttons), {@link #ADJUST_HUMAN_VOLUME},
 * {@link #ADJUST_MUSIC_VOLUME}, {@link #ADJUST_SOUND_EFFECT}.
 */
public final class RecordingState extends BaseViewModel {
    public static final int ADJUST_OFFSET_BACK = 1;
    public static final int ADJUST_OFFSET_FORWARD = 2;
    public static final int ADJUST_HUMAN_VOLUME = 3;
    public static final int ADJUST_MUSIC_VOLUME = 4;
    public static final int ADJUST_SOUND_EFFECT = 5;

    private final MutableLiveData<Integer> progressLiveData = new MutableLiveData<>(1000);
    private final SingleLiveEvent<Integer> indexLiveData = new SingleLiveEvent<>();

    /** The accompaniment/lyric song being recorded ("song" / "extra_song" extra). */
    private Song song;
    /** The saved work, made when the recording is stored. */
    private MySong mySong;
    /** "extra_mode": 0 solo, 1 chorus start, 2 chorus join. */
    private int recordingType;
    /** "extra_type": the kind of work (audio, MV...). */
    private int songType;
    private int sampleRate = 44100;
    /** The index of the sound effect (AudioConfig.effectOf gives its type). */
    private int soundEffect;
    /** The vocal's offset against the accompaniment, in ms (negative: earlier). */
    private int voiceOffset;
    /** The key change ("updown_key" / "extra_up_down_key"). */
    private int pitchIndex;
    /** Vocal and accompaniment gains, 0..2 (1 = unchanged). */
    private float humanVolume = 1.0f;
    private float musicVolume = 1.0f;
    /** The singing score, -1 when there is none. */
    private int scoreValue = -1;
    private long durationMs;
    private long elapsedTime;
    private long lastProgressUpdateMillis;
    /** The stamp the work's files are named by (&lt;timeSpan&gt;.hsing, .mv, .jpg), as MySong.timeSpan. */
    private long timeSpan;
    private ArrayList<LyricObject> lyricLines = new ArrayList<>();
    /** Lyrics laid out for an MV template, and the template they were laid out for. */
    private List<LyricObject> layoutLyrics;
    private int layoutTemplateId;
    private boolean hasSecondary;
    private boolean vip;
    private int status;
    private final Set<Integer> reportedAdjustments = new HashSet<>();

    // MV edit
    private long videoSyncOffset;
    private String videoResolution = "480x480";
    private int playbackStart;
    private int playbackEndIdx;
    private long playbackEnd;
    private int filterEffect;
    private File inputVideoPath;
    private File inputPcmPath;
    private File videoInfoPath;
    private File ptsPath;
    private File accompanyPcmPath;
    private File keyFrameTimePath;

    /**
     * Reads the current user's VIP flag once; later changes are seen only through setVip.
     */
    public RecordingState() {
        UserInfo me = UserInfoManager.getInstance().getMyUserInfo();
        this.vip = me != null && me.isVip();
    }

    public MutableLiveData<Integer> getProgressLiveData() {
        return progressLiveData;
    }

    public SingleLiveEvent<Integer> getIndexLiveData() {
        return indexLiveData;
    }

    /**
     * True the first time an adjustment kind is reported, false afterwards (each kind is counted
     * once per recording).
     */
    public boolean markReported(int adjustment) {
        return reportedAdjustments.add(adjustment);
    }

    /**
     * The grade of a score: the first bound reached from the top wins, 9000 gives "SSS", 8999
     * "SS", 2500 "C", and 999 or a negative score "E".
     */
    public String scoreGrade(int score) {
        return score >= 9000 ? "SSS" : score >= 8000 ? "SS" : score >= 7000 ? "S" : score >= 6000 ? "A"
                : score >= 5000 ? "B" : score >= 2500 ? "C" : score >= 1000 ? "D" : "E";
    }

    /** status starts at 0, so a fresh state counts as idle until setStatus is called. */
    public boolean isIdle() {
        return status == 0;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Song getSong() {
        return song;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    public MySong getMySong() {
        return mySong;
    }

    public void setMySong(MySong mySong) {
        this.mySong = mySong;
    }

    public int getRecordingType() {
        return recordingType;
    }

    public void setRecordingType(int recordingType) {
        this.recordingType = recordingType;
    }

    public int getSongType() {
        return songType;
    }

    public void setSongType(int songType) {
        this.songType = songType;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getSoundEffect() {
        return soundEffect;
    }

    public void setSoundEffect(int soundEffect) {
        this.soundEffect = soundEffect;
    }

    public int getVoiceOffset() {
        return voiceOffset;
    }

    public void setVoiceOffset(int voiceOffset) {
        this.voiceOffset = voiceOffset;
    }

    public int getPitchIndex() {
        return pitchIndex;
    }

    public void setPitchIndex(int pitchIndex) {
        this.pitchIndex = pitchIndex;
    }

    public float getHumanVolume() {
        return humanVolume;
    }

    public void setHumanVolume(float humanVolume) {
        this.humanVolume = humanVolume;
    }

    public float getMusicVolume() {
        return musicVolume;
    }

    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
    }

    public int getScoreValue() {
        return scoreValue;
    }

    public void setScoreValue(int scoreValue) {
        this.scoreValue = scoreValue;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public long getLastProgressUpdateMillis() {
        return lastProgressUpdateMillis;
    }

    public void setLastProgressUpdateMillis(long lastProgressUpdateMillis) {
        this.lastProgressUpdateMillis = lastProgressUpdateMillis;
    }

    public long getTimeSpan() {
        return timeSpan;
    }

    public void setTimeSpan(long timeSpan) {
        this.timeSpan = timeSpan;
    }

    /** Never null: starts empty and the setter refuses null. */
    public ArrayList<LyricObject> getLyricLines() {
        return lyricLines;
    }

    public void setLyricLines(ArrayList<LyricObject> lyricLines) {
        if (lyricLines == null) {
            throw new NullPointerException("lyricLines");
        }
        this.lyricLines = lyricLines;
    }

    public List<LyricObject> getLayoutLyrics() {
        return layoutLyrics;
    }

    public void setLayoutLyrics(List<LyricObject> layoutLyrics) {
        this.layoutLyrics = layoutLyrics;
    }

    public int getLayoutTemplateId() {
        return layoutTemplateId;
    }

    public void setLayoutTemplateId(int layoutTemplateId) {
        this.layoutTemplateId = layoutTemplateId;
    }

    public boolean getHasSecondary() {
        return hasSecondary;
    }

    public void setHasSecondary(boolean hasSecondary) {
        this.hasSecondary = hasSecondary;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public long getVideoSyncOffset() {
        return videoSyncOffset;
    }

    public void setVideoSyncOffset(long videoSyncOffset) {
        this.videoSyncOffset = videoSyncOffset;
    }

    public String getVideoResolution() {
        return videoResolution;
    }

    public void setVideoResolution(String videoResolution) {
        this.videoResolution = videoResolution;
    }

    public int getPlaybackStart() {
        return playbackStart;
    }

    public void setPlaybackStart(int playbackStart) {
        this.playbackStart = playbackStart;
    }

    public int getPlaybackEndIdx() {
        return playbackEndIdx;
    }

    public void setPlaybackEndIdx(int playbackEndIdx) {
        this.playbackEndIdx = playbackEndIdx;
    }

    public long getPlaybackEnd() {
        return playbackEnd;
    }

    public void setPlaybackEnd(long playbackEnd) {
        this.playbackEnd = playbackEnd;
    }

    public int getFilterEffect() {
        return filterEffect;
    }

    public void setFilterEffect(int filterEffect) {
        this.filterEffect = filterEffect;
    }

    public File getInputVideoPath() {
        return inputVideoPath;
    }

    public void setInputVideoPath(File inputVideoPath) {
        this.inputVideoPath = inputVideoPath;
    }

    public File getInputPcmPath() {
        return inputPcmPath;
    }

    public void setInputPcmPath(File inputPcmPath) {
        this.inputPcmPath = inputPcmPath;
    }

    public File getVideoInfoPath() {
        return videoInfoPath;
    }

    public void setVideoInfoPath(File videoInfoPath) {
        this.videoInfoPath = videoInfoPath;
    }

    public File getPtsPath() {
        return ptsPath;
    }

    public void setPtsPath(File ptsPath) {
        this.ptsPath = ptsPath;
    }

    public File getAccompanyPcmPath() {
        return accompanyPcmPath;
    }

    public void setAccompanyPcmPath(File accompanyPcmPath) {
        this.accompanyPcmPath = accompanyPcmPath;
    }

    public File getKeyFrameTimePath() {
        return keyFrameTimePath;
    }

    public void setKeyFrameTimePath(File keyFrameTimePath) {
        this.keyFrameTimePath = keyFrameTimePath;
    }
}
