/*
 * Holds the state of one singing-recording session as a view model, so every screen sharing this
 * instance reads and writes the same song, lyrics, files, volumes, effect choice, timing and
 * MV-edit inputs. Most members are plain getters and setters, and no setter updates any other
 * field, so callers must keep related values consistent, for example the vocal, mixed and preview
 * files. The constructor fills in defaults, including a VIP flag read once from the current user.
 * Two pure helpers turn a stored index into an AudioEffectType and a score into a grade letter.
 */
package com.quavovo.hsing.ui.recorded;

import androidx.lifecycle.MutableLiveData;

import app.audio.decode.AudioConfig.AudioEffectType;

import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.mvvm.BaseViewModel;
import com.quavovo.hsing.mvvm.SingleLiveEvent;
import com.quavovo.hsing.utils.UserInfoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class RecordingState extends BaseViewModel {
    /**
     * Starts out holding 1000 rather than null, so an observer attached before the first update
     * receives that value at once.
     */
    private MutableLiveData<Integer> progressLiveData = new MutableLiveData<>(1000);

    private int reverbLevel;
    public final boolean isPreviewing() {
        return isPreviewing;
    }

    public final void setReverbLevel(int reverbLevel) {
        this.reverbLevel = reverbLevel;
    }

    public final int getRecordingType() {
        return this.recordingType;
    }

    public final void setMixedFile(File file) {
        this.mixedFile = file;
    }

    public final long getTotalLength() {
        return this.totalLength;
    }

    public final void setVocalFile(File file) {
        this.vocalFile = file;
    }

    public final int getScoreValue() {
        return this.scoreValue;
    }

    public final void setScoreValue(int scoreValue) {
        this.scoreValue = scoreValue;
    }

    public final void setTemplateIndex(int templateIndex) {
        this.templateIndex = templateIndex;
    }

    public final Song getSong() {
        return this.song;
    }

    public final void setResolution(String resolution) {
        // Throws on null; together with the constructor default, this means getResolution never
        // returns null.
        Intrinsics.checkNotNullParameter(resolution, "<set-?>");
        this.resolution = resolution;
    }

    public final long getRecordingStartTime() {
        return this.recordingStartTime;
    }

    public final void setVip(boolean vip) {
        this.vip = vip;
    }

    public final int getLyricIndex() {
        return this.lyricIndex;
    }

    public final int getMixVolume() {
        return this.mixVolume;
    }

    public final File getVideoFile() {
        return this.videoFile;
    }

    public final int getEffectIndex() {
        return this.effectIndex;
    }

    public final int getReverbLevel() {
        return this.reverbLevel;
    }

    public final File getMixedFile() {
        return this.mixedFile;
    }

    public final File getVocalFile() {
        return this.vocalFile;
    }

    public final int getTemplateIndex() {
        return this.templateIndex;
    }

    public final String getResolution() {
        return this.resolution;
    }

    /**
     * Maps an effect index to the audio engine's effect type. Index 0 and every index outside
     * 0..9, such as -1 or 10, fall through to kRecordingStudio, so any int yields a usable effect.
     * For example, 4 gives kNoReverb and 9 gives kForest. The method reads no field, so callers
     * pass the index themselves.
     */
    public final AudioEffectType toRecordingStudio(int index) {
        switch (index) {
            case 0:
            default:
                return AudioEffectType.kRecordingStudio;
            case 1:
                return AudioEffectType.kKTVRoom;
            case 2:
                return AudioEffectType.kConcert;
            case 3:
                return AudioEffectType.kMusicHall;
            case 4:
                return AudioEffectType.kNoReverb;
            case 5:
                return AudioEffectType.kUnderWater;
            case 6:
                return AudioEffectType.kHanger;
            case 7:
                return AudioEffectType.kStoneCorridor;
            case 8:
                return AudioEffectType.kCave;
            case 9:
                return AudioEffectType.kForest;
        }
    }

    /**
     * Returns the live object itself, never a copy; the field has no setter, so observers attached
     * once keep seeing every later update.
     */
    public final MutableLiveData<Integer> getProgressLiveData() {
        return this.progressLiveData;
    }

    /**
     * status starts at 0, so a new instance reports idle until setStatus stores another value.
     */
    public final boolean isIdle() {
        return this.status == 0;
    }

    private boolean vip;

    public final boolean isVip() {
        return this.vip;
    }

    private int bufferSize;

    public final void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * A list separate from lyricLines; setting one leaves the other unchanged. It stays null until
     * setLyrics is called.
     */
    private List<? extends LyricObject> lyrics;

    public final void setLyrics(List<? extends LyricObject> list) {
        this.lyrics = list;
    }

    public final List<LyricObject> getLyrics() {
        // The cast returns the stored list object itself rather than a copy, so changes made
        // through it are seen by everyone holding that list.
        return (List<LyricObject>) this.lyrics;
    }

    public final void reset(int index) {

    }

    private boolean isSaved;
    private boolean isPreviewing;

    public final boolean isSaved() {
        return this.isSaved;
    }

    public final void setSaved(boolean saved) {
        this.isSaved = saved;
    }

    public final void setPreviewing(boolean previewing) {
        this.isPreviewing = previewing;
    }

    private int recordingType;
    /**
     * Only the value 0 has a meaning inside this class, where isIdle treats it as idle; callers
     * assign the other codes.
     */
    private int status;

    public final void setStatus(int status) {
        this.status = status;
    }

    private File accompanimentFile;
    private File previewFile;

    public final File getPreviewFile() {
        return this.previewFile;
    }

    public final void setPreviewFile(File file) {
        this.previewFile = file;
    }

    public final File getAccompanimentFile() {
        return this.accompanimentFile;
    }

    public final void setAccompanimentFile(File file) {
        this.accompanimentFile = file;
    }

    private int scoreValue;

    public final int getStatus() {
        return this.status;
    }

    private long durationMs;

    public final void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public final long getDurationMs() {
        return this.durationMs;
    }

    private boolean isMonitoring;

    public final void setMonitoring(boolean monitoring) {
        this.isMonitoring = monitoring;
    }

    public final boolean isMonitoring() {
        return this.isMonitoring;
    }

    private boolean echoEnabled;

    public final void setEchoEnabled(boolean echoEnabled) {
        this.echoEnabled = echoEnabled;
    }

    public final boolean isEchoEnabled() {
        return this.echoEnabled;
    }

    private int micVolume;

    public final void setMicVolume(int micVolume) {
        this.micVolume = micVolume;
    }

    public final int getMicVolume() {
        return this.micVolume;
    }

    private int musicVolume;

    public final void setMusicVolume(int musicVolume) {
        this.musicVolume = musicVolume;
    }

    public final int getMusicVolume() {
        return this.musicVolume;
    }

    /**
     * Kept apart from durationMs and elapsedTime; nothing here computes any of these times from
     * another.
     */
    private long totalLength;

    public final void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public final int getBufferSize() {
        return this.bufferSize;
    }

    public final void setRecordingType(int recordingType) {
        this.recordingType = recordingType;
    }

    private boolean autoScroll;

    public final void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public final boolean isAutoScroll() {
        return this.autoScroll;
    }

    private long lyricOffset;

    public final void setLyricOffset(long lyricOffset) {
        this.lyricOffset = lyricOffset;
    }

    public final long getLyricOffset() {
        return this.lyricOffset;
    }

    private long elapsedTime;

    public final void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public final long getElapsedTime() {
        return this.elapsedTime;
    }

    private long recordingStartTime;

    public final void setRecordingStartTime(long recordingStartTime) {
        this.recordingStartTime = recordingStartTime;
    }

    private long lyricStartTime;

    public final void setLyricStartTime(long lyricStartTime) {
        this.lyricStartTime = lyricStartTime;
    }

    public final long getLyricStartTime() {
        return this.lyricStartTime;
    }

    private MySong mySong;

    public final void setMySong(MySong mySong) {
        this.mySong = mySong;
    }

    public final MySong getMySong() {
        return this.mySong;
    }

    private int pitchIndex;

    public final void setPitchIndex(int pitchIndex) {
        this.pitchIndex = pitchIndex;
    }

    public final int getPitchIndex() {
        return this.pitchIndex;
    }

    private Song song;

    public final void setSong(Song song) {
        this.song = song;
    }

    private int lyricIndex;

    public final void setLyricIndex(int lyricIndex) {
        this.lyricIndex = lyricIndex;
    }

    private File vocalFile;

    private File mixedFile;

    private File videoFile;

    public final void setVideoFile(File file) {
        this.videoFile = file;
    }

    private File coverFile;

    public final void setCoverFile(File file) {
        this.coverFile = file;
    }

    public final File getCoverFile() {
        return this.coverFile;
    }

    private int mixVolume;

    public final void setMixVolume(int mixVolume) {
        this.mixVolume = mixVolume;
    }

    private int effectIndex;

    public final void setEffectIndex(int effectIndex) {
        this.effectIndex = effectIndex;
    }

    private int templateIndex;

    private String resolution;

    /**
     * Float gains, kept apart from the int micVolume and musicVolume; nothing here derives one
     * pair from the other.
     */
    private float micGain;
    private float musicGain;

    public final void setMicGain(float micGain) {
        this.micGain = micGain;
    }

    public final float getMicGain() {
        return this.micGain;
    }

    public final void setMusicGain(float musicGain) {
        this.musicGain = musicGain;
    }

    public final float getMusicGain() {
        return this.musicGain;
    }

    /**
     * Tests thresholds from the top down, so the first bound the score reaches wins: 9000 and up
     * gives SSS, then 8000 SS, 7000 S, 6000 A, 5000 B, 2500 C, 1000 D, and anything lower,
     * negatives included, gives E. For example, 7500 fails the 9000 and 8000 tests and returns S,
     * while 999 returns E. It does not read scoreValue; the caller passes the score.
     */
    public final String scoreGrade(int score) {
        return score >= 9000 ? "SSS" : score >= 8000 ? "SS" : score >= 7000 ? "S" : score >= 6000 ? "A" : score >= 5000 ? "B" : score >= 2500 ? "C" : score >= 1000 ? "D" : "E";
    }

    /**
     * Created along with the instance and never replaced, so observers attached through
     * getIndexLiveData stay attached to the same event source.
     */
    private SingleLiveEvent<Integer> indexLiveData = new SingleLiveEvent<>();

    public final SingleLiveEvent<Integer> getIndexLiveData() {
        return this.indexLiveData;
    }

    /**
     * Reads the current user's VIP flag once, so later changes to the user info are not seen
     * unless setVip is called. Construction fails if UserInfoManager or its user info is null.
     */
    public RecordingState() {
        UserInfoManager userInfoUtil = UserInfoManager.getInstance();
        Intrinsics.checkNotNullExpressionValue(userInfoUtil, "UserInfoManager.getInstance()");
        UserInfo myUserInfo = userInfoUtil.getMyUserInfo();
        Intrinsics.checkNotNullExpressionValue(myUserInfo, "UserInfoManager.getInstance().myUserInfo");
        this.vip = myUserInfo.isVip();
        // Both gains start at 1.0f, while int settings such as micVolume, musicVolume, effectIndex
        // and pitchIndex keep Java's default of 0.
        micGain = 1.0f;
        musicGain = 1.0f;
        // lyricLines starts as an empty list and setLyricLines refuses null, so getLyricLines
        // never returns null.
        lyricLines = new ArrayList<>();
        // Default resolution string; setResolution can replace it, but not with null.
        resolution = "480x480";
    }

    private ArrayList<LyricObject> lyricLines;

    public final ArrayList<LyricObject> getLyricLines() {
        return this.lyricLines;
    }

    public final void setLyricLines(ArrayList<LyricObject> lyricLines) {
        Intrinsics.checkNotNullParameter(lyricLines, "<set-?>");
        this.lyricLines = lyricLines;
    }

    // Also kept for the review (PlaybackActivity) and MV edit (MvEditActivity) screens.

    /** "extra_type": the kind of work being made. */
    private int songType;
    /**
     * Stays 0 until setSampleRate is called; nothing here checks that it is positive.
     */
    private int sampleRate;
    /** When the review screen last redrew its position (ms), so it redraws at most once a second. */
    private long lastProgressUpdateMillis;
    /** The position (ms) the user last sought to. */
    private long seekPosition;
    /** A second part (the MV of an audio work) was made, so saving also offers it. */
    private boolean hasSecondary;
    /** The MV edit screen's inputs ("extra_start_position", "extra_end_position", "extra_end_time", "extra_filter_effect"). */
    private int playbackStart;
    /**
     * The int end index and the long end value are stored separately; nothing here checks them
     * against each other or against playbackStart.
     */
    private int playbackEndIdx;
    private long playbackEnd;
    private int filterEffect;
    /** The recorder's side files the MV composer reads. */
    private File videoInfoPath;
    private File ptsPath;
    private File keyFrameTimePath;

    public final int getSongType() {
        return this.songType;
    }

    public final void setSongType(int songType) {
        this.songType = songType;
    }

    public final int getSampleRate() {
        return this.sampleRate;
    }

    public final void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public final long getLastProgressUpdateMillis() {
        return this.lastProgressUpdateMillis;
    }

    public final void setLastProgressUpdateMillis(long lastProgressUpdateMillis) {
        this.lastProgressUpdateMillis = lastProgressUpdateMillis;
    }

    public final void setSeekPosition(long seekPosition) {
        this.seekPosition = seekPosition;
    }

    public final boolean getHasSecondary() {
        return this.hasSecondary;
    }

    public final void setHasSecondary(boolean hasSecondary) {
        this.hasSecondary = hasSecondary;
    }

    public final int getPlaybackStart() {
        return this.playbackStart;
    }

    public final void setPlaybackStart(int playbackStart) {
        this.playbackStart = playbackStart;
    }

    public final int getPlaybackEndIdx() {
        return this.playbackEndIdx;
    }

    public final void setPlaybackEndIdx(int playbackEndIdx) {
        this.playbackEndIdx = playbackEndIdx;
    }

    public final long getPlaybackEnd() {
        return this.playbackEnd;
    }

    public final void setPlaybackEnd(long playbackEnd) {
        this.playbackEnd = playbackEnd;
    }

    public final int getFilterEffect() {
        return this.filterEffect;
    }

    public final void setFilterEffect(int filterEffect) {
        this.filterEffect = filterEffect;
    }

    public final File getVideoInfoPath() {
        return this.videoInfoPath;
    }

    public final void setVideoInfoPath(File file) {
        this.videoInfoPath = file;
    }

    public final File getPtsPath() {
        return this.ptsPath;
    }

    public final void setPtsPath(File file) {
        this.ptsPath = file;
    }

    public final File getKeyFrameTimePath() {
        return this.keyFrameTimePath;
    }

    public final void setKeyFrameTimePath(File file) {
        this.keyFrameTimePath = file;
    }
}
