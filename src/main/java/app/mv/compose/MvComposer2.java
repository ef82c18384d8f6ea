/*
 * Renders a music-video template frame by frame and encodes it with AvcEncoder2 into an MP4
 * through Mp4Recorder, together with either mixed vocal and background PCM or a pre-composed PCM
 * file. prepare reads a 4-byte count and a duration from the info file, builds a VEEditor timeline
 * of H.264 video, effect and lyric tracks, then starts an encode thread and a draw thread. The
 * draw thread paints 50 ms frames at 20 fps into one Bitmap, copies the pixels into pooled int
 * arrays and queues them. The encode thread feeds those arrays to the encoder and, between frames,
 * writes 2048-byte PCM chunks kept ahead of the video. The threads share the volatile running
 * flag, the concurrent frame queue and the synchronized pixel pool. The pitch and effect setters
 * must be called before prepare, and stop clears running and waits for the encode thread.
 */
package app.mv.compose;

import JNI.pack.AudioJNI;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SynchronizedPool;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelProvider;

import com.quavovo.hsing.videoedit.ExportConfig;
import com.quavovo.hsing.videoedit.VEEditor;
import com.quavovo.hsing.videoexport.ExportEngine.FrameData;
import com.quavovo.hsing.media.frame.H264FrameReader;
import com.quavovo.hsing.media.frame.TimelineBuilder;
import com.quavovo.hsing.media.frame.VideoMetadata;
import com.quavovo.hsing.lyric.animation.LyricPaintUtilsKt;
import com.quavovo.hsing.video.render.track.CanvasTrack;
import com.quavovo.hsing.video.render.track.OffsetTrack;
import com.quavovo.hsing.video.render.track.SequenceTrack;
import com.quavovo.hsing.video.render.track.Track2;
import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.model.MvH264FilesInfo;
import com.quavovo.hsing.model.MvTemplate;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.Template;
import com.quavovo.hsing.model.Text;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.ui.recorded.MvEditActivity;
import com.quavovo.hsing.ui.recorded.RecordingState;
import com.quavovo.hsing.ui.recorded.material.MaterialViewModel;
import com.quavovo.hsing.ui.recorded.material.ViewModelFactorySupplier;
import com.quavovo.hsing.ui.recorded.material.ViewModelStoreSupplier;
import com.quavovo.hsing.utils.Logger;
import com.quavovo.hsing.utils.LyricUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;

import app.audio.decode.AudioConfig;
import media.codec.AvcEncoder2;
import media.codec.FileStreamReader;
import media.codec.MediaUtils;
import media.codec.Mp4Recorder;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Reflection;
import kotlin.ranges.RangesKt;

public final class MvComposer2 implements Mp4Recorder.Mp4RecorderListener {
    private final String songName;
    /**
     * Frame size copied into frameConfig and the H.264 files info by prepare; the draw bitmap and
     * the encoder take their size from frameConfig.
     */
    private final int frameWidth;
    private final int frameHeight;
    /**
     * Only handed to the Mp4Recorder constructor; the timeline length comes from durationMs, which
     * prepare reads from the info file.
     */
    private final int durationSec;
    /**
     * Offset used by the lyric track and, after conversion to PCM bytes in the encode task, for
     * the audio: a positive value delays when vocal chunks start to be mixed, a negative one skips
     * that much of the background track.
     */
    private final long offsetMs;
    /**
     * Timeline length in milliseconds; every frame pts is a fraction of it, taken through
     * frameConfig.
     */
    private long durationMs;
    private ExportConfig frameConfig;
    private MvH264FilesInfo h264Info;
    private Thread drawThread;
    private Thread encodeThread;
    private MvComposer.ProgressListener listener;
    /**
     * Computed by the encode task with the draw thread's formula (duration × 20 / 1000), so 180000
     * ms gives 3600; the encoder is stopped once this many frames are submitted.
     */
    private int totalVideoFrames;
    /**
     * Countdown for the silent tail after the audio source is exhausted: starting at 8, seven
     * silence chunks are written and the eighth empty read reports the end.
     */
    private int tailFrames = 8;
    /**
     * Big-endian int from the first four bytes of the info file; the encode task divides the audio
     * byte length by it to get bytes per video frame, so a zero would throw there.
     */
    private int headerSize;
    /**
     * Count of encoded frames received in onData; it drives each frame's pts, the progress value
     * and how far ahead audio is written.
     */
    private int videoIndex;
    private final int videoBitrate;
    private FileStreamReader keyframeReader;
    /**
     * Counts every mixAudioFrame call, including dropped and silent chunks; the encode loop
     * compares it with videoIndex.
     */
    private long audioIndex;
    private long totalAudioFrames;
    /**
     * Vocal bytes consumed so far in mix mode, compared with the offset in bytes to decide when
     * vocal chunks start to be mixed.
     */
    private long audioPosition;
    private long audioLength;
    /**
     * Volatile because the draw thread, the encode thread and stop() all read or clear it.
     */
    private volatile boolean running = true;
    private float vocalVolume = 1.0f;
    private float musicVolume = 1.0f;
    /**
     * Zero means no sound changer; a non-zero value is passed to AudioJNI.applyPitch in
     * openReaders and makes openReaders allocate effectBuffer.
     */
    private float reverbLevel;
    private AudioConfig.AudioEffectType recordMode = AudioConfig.AudioEffectType.kRecordingStudio;
    /**
     * Handle from AudioJNI.newSoundChanger, passed to every processSoundChange call.
     */
    private long reverbHandle;
    /**
     * Set on the encode thread, videoEnded from the encoder's onStop; the encode loop ends when
     * both are true.
     */
    private boolean audioEnded;
    private boolean videoEnded;
    private Mp4Recorder muxer;
    /**
     * True mixes the separate background and vocal files; false copies the pre-composed PCM at
     * UrlConfig.composePcmPath. The constructor sets it from useAudioFrontMode.
     */
    private boolean mixMode = true;
    private FileStreamReader bgmReader;
    private FileStreamReader vocalReader;
    private VEEditor timeline;
    private final RecordingState recordedViewModel;
    /**
     * PCM chunk size in bytes; at 44100 Hz, stereo, 16-bit (176400 bytes per second) one chunk is
     * about 11.6 ms.
     */
    private final int bufferSize = 2048;
    private Bitmap coverBitmap;
    private final Handler handler = new Handler();
    /**
     * The draw thread waits while more than this many frames are queued.
     */
    private final int queueLimit = 16;
    private File videoFile;
    private File outputFile;
    private String tempName;
    private File vocalFile;
    private File bgmFile;
    private File keyframeFile;
    private FileStreamReader audioReader;
    /**
     * Chunk buffers of bufferSize bytes allocated by openReaders; silenceBuffer is only ever
     * passed to the muxer, so it keeps the zeros of a new array.
     */
    private byte[] pcmBuffer;
    private byte[] silenceBuffer;
    private byte[] vocalBuffer;
    private byte[] outputBuffer;
    private byte[] effectBuffer;

    /**
     * Opens the audio sources on the encode thread and sets the chunk counters; offset is in PCM
     * bytes. In mix mode audioLength is the vocal file's available bytes, so e.g. 441000 bytes
     * gives totalAudioFrames 441000 / 2048 + 1 = 216.
     */
    private void openReaders(long offset) {
        if (mixMode) {
            bgmReader = new FileStreamReader(bgmFile);
            Intrinsics.checkNotNull(bgmReader);
            bgmReader.open();
            vocalReader = new FileStreamReader(vocalFile);
            Intrinsics.checkNotNull(vocalReader);
            vocalReader.open();
            audioPosition = 0L;
            long tmpVocalLength = audioLength = vocalReader.available();
            audioIndex = 0L;
            totalAudioFrames = ((tmpVocalLength / bufferSize) + 1);
            // An effect id of 100 means no reverb; the same test guards applyReverb in
            // mixAudioFrame and freeReverb in closeAllStreams. The frame size passed is bufferSize
            // / 2, i.e. 1024 samples of 16 bits per chunk.
            if (AudioConfig.getEffectId(recordMode) != 100) {
                AudioJNI.initReverbEffect(AudioConfig.getEffectId(recordMode), 0.7f, (bufferSize / 2), 44100);
            }
            if (reverbLevel != 0) {
                // The sound changer is set up for 44100 Hz and 2 channels, matching the PCM layout
                // used for the offset.
                reverbHandle = AudioJNI.newSoundChanger(44100, 2);
                AudioJNI.applyPitch(reverbLevel, reverbHandle);
            }
            if (offset < 0) {
                // a negative offset skips the start of the background track
                byte[] offsetBuffer = new byte[(int) -offset];
                Intrinsics.checkNotNull(bgmReader);
                bgmReader.read(offsetBuffer);
            }

            pcmBuffer = new byte[bufferSize];
            silenceBuffer = new byte[bufferSize];
            vocalBuffer = new byte[bufferSize];
            outputBuffer = new byte[bufferSize];
            if (reverbLevel != 0) {
                effectBuffer = new byte[bufferSize];
            }
        } else {
            // Without mix mode only the pre-composed file is opened, so vocalBuffer, outputBuffer
            // and effectBuffer stay unallocated and mixAudioFrame uses only pcmBuffer and
            // silenceBuffer.
            audioReader = new FileStreamReader(new File(UrlConfig.composePcmPath));
            Intrinsics.checkNotNull(audioReader);
            audioReader.open();
            audioIndex = 0L;
            Intrinsics.checkNotNull(audioReader);
            audioLength = audioReader.available();
            Intrinsics.checkNotNull(audioReader);
            totalAudioFrames = audioReader.available() / bufferSize + 1;
            pcmBuffer = new byte[bufferSize];
            silenceBuffer = new byte[bufferSize];
        }
    }

    /**
     * Builds the timeline the draw thread paints: H.264 video, template effects and lyrics, all
     * spanning durationMs, then seeks to 0. It needs frameConfig and durationMs filled in, which
     * prepare does first, and the MaterialViewModel must hold a current template.
     */
    private void buildLayers(MvH264FilesInfo mvFrameReaders) {
        timeline = new VEEditor();
        Object template = getViewModel().getCurrentTemplate().getValue();
        Intrinsics.checkNotNull(template);
        MvTemplate mvTemplate = ((Template) template).getMvTemplate();
        CanvasTrack videoTrack = TimelineBuilder.INSTANCE.buildH264Track(mvTemplate, mvFrameReaders, durationMs, false, false);
        SequenceTrack effectTrack = TimelineBuilder.INSTANCE.buildEffectTrack(mvTemplate, durationMs, false);

        assert frameConfig != null;
        float canvasWidth = frameConfig.getWidth();
        Intrinsics.checkNotNull(mvTemplate);
        Text lyric = mvTemplate.getLyric();
        Intrinsics.checkNotNull(lyric);
        Float maxWidth = lyric.getMaxWidth();
        // Lyric lines wrap at a fraction of the canvas width: 720 px with no maxWidth gives 720 ×
        // 0.75 = 540 px.
        int lyricMaxWidth = (int) (canvasWidth * (maxWidth != null ? maxWidth.floatValue() : 0.75f));
        Text selectedLyric = mvTemplate.getLyric();
        Float selectedTextSize;
        if (selectedLyric == null || (selectedTextSize = selectedLyric.getSelectedTextSize()) == null) {
            Text plainLyric = mvTemplate.getLyric();
            if (plainLyric != null) {
                selectedTextSize = plainLyric.getTextSize();
            } else {
                selectedTextSize = null;
            }
        }
        if (selectedTextSize != null) {
            selectedTextSize.floatValue();
        }

        float textSize = LyricPaintUtilsKt.scaleLyricTextSize(mvTemplate, frameConfig.getWidth());
        Song song = recordedViewModel.getSong();
        Intrinsics.checkNotNull(song);
        // Lyrics are loaded for the recorded song's id at the width-scaled text size and typeface,
        // wrapped to lyricMaxWidth.
        LinkedList<LyricObject> lyricList = LyricUtil.loadLyricsByIndex(textSize, song.SongId, false, false, LyricPaintUtilsKt.getLyricTypeface(mvTemplate), lyricMaxWidth);
        UserInfoManager userInfoManager = UserInfoManager.getInstance();
        Intrinsics.checkNotNullExpressionValue(userInfoManager, "UserInfoManager.getInstance()");
        UserInfo userInfo = userInfoManager.getUserInfo();
        Intrinsics.checkNotNullExpressionValue(lyricList, "lyricList");
        // The lyric track spans frameConfig's duration, which prepare set to durationMs, and
        // carries the song name, the user's nick and offsetMs.
        OffsetTrack lyricTrack = TimelineBuilder.INSTANCE.buildLyricTrack(mvTemplate, frameConfig.getDuration(), lyricList, songName, userInfo.nick, offsetMs);
        assert timeline != null;
        // Tracks are added in the order video, effects, lyrics; the draw thread paints them in the
        // order timeline.getTracks() returns.
        timeline.addVideoTrack(videoTrack);
        assert timeline != null;
        timeline.addEffectTrack(effectTrack);
        assert timeline != null;
        timeline.addTextTrack(lyricTrack);
        assert timeline != null;
        timeline.seek(0L);

    }

    /**
     * Opens keyframeFile on the encode thread; closeKeyframeReader closes it after the encode loop
     * ends.
     */
    private void openKeyframes() {
        keyframeReader = new FileStreamReader(keyframeFile);
        Intrinsics.checkNotNull(keyframeReader);
        keyframeReader.open();
    }

    // returns true once the audio, including its silent tail, has ended
    private boolean mixAudioFrame(int vocalDataSize, long videoPts) {
        // Writes at most one chunk to the muxer per call. videoPts receives the offset in bytes
        // from the encode task; in mix mode, vocal chunks read while audioPosition is below it are
        // dropped without output. For example, an offset of 17640 bytes drops the reads at
        // positions 0 to 16384 (nine chunks), and mixing starts at position 18432.
        ++audioIndex;
        boolean playEnded = false;
        if (mixMode) {
            Intrinsics.checkNotNull(vocalReader);
            int nRet = vocalReader.read(vocalBuffer);
            // An empty vocal read starts the silent tail; the early return leaves audioPosition
            // unchanged.
            if (nRet <= 0) {
                --tailFrames;
                if (tailFrames > 0) {
                    Intrinsics.checkNotNull(muxer);
                    muxer.onPcmData(silenceBuffer, vocalDataSize);
                } else {
                    playEnded = true;
                }
                return playEnded;
            }
            if (audioPosition - videoPts >= 0) {
                Intrinsics.checkNotNull(bgmReader);
                // The background track is read only once vocal mixing has started. If it is
                // exhausted, nothing is written for this chunk, but audioPosition still advances
                // below.
                int nTmp = bgmReader.read(pcmBuffer);
                if (nTmp > 0) {
                    if (AudioConfig.getEffectId(this.recordMode) != 100) {
                        // The reverb is applied in place to the background chunk held in
                        // pcmBuffer.
                        AudioJNI.applyReverb(this.pcmBuffer);
                    }
                    if (rawAudio) {
                        Intrinsics.checkNotNull(muxer);
                        muxer.onPcmData(pcmBuffer, nTmp);
                    } else {
                        // With a pitch set, the vocal chunk first goes through the sound changer
                        // into effectBuffer, which is then mixed instead of vocalBuffer.
                        if (reverbLevel != 0) {
                            AudioJNI.processSoundChange(vocalBuffer, vocalDataSize, effectBuffer, reverbHandle);
                            // The sample count is nRet / 2 because samples are 16-bit: a full
                            // 2048-byte read mixes 1024 samples, while the muxer is always given
                            // vocalDataSize bytes of outputBuffer.
                            AudioJNI.mixAudioTracks(pcmBuffer, vocalVolume, effectBuffer, musicVolume, outputBuffer, 1.0f, (nRet / 2));
                        } else {
                            AudioJNI.mixAudioTracks(pcmBuffer, vocalVolume, vocalBuffer, musicVolume, outputBuffer, 1.0f, (nRet / 2));
                        }

                        Intrinsics.checkNotNull(muxer);
                        muxer.onPcmData(outputBuffer, vocalDataSize);
                    }
                }
            }
            audioPosition += nRet;
        } else {
            Intrinsics.checkNotNull(audioReader);
            // Each chunk read from the pre-composed file is passed on with the full vocalDataSize
            // length, whatever the read returned.
            if (audioReader.read(pcmBuffer) > 0) {
                Intrinsics.checkNotNull(muxer);
                muxer.onPcmData(pcmBuffer, vocalDataSize);
            } else {
                --tailFrames;
                if (tailFrames > 0) {
                    Intrinsics.checkNotNull(muxer);
                    muxer.onPcmData(silenceBuffer, vocalDataSize);
                    playEnded = false;
                } else {
                    playEnded = true;
                }
            }
        }
        return playEnded;
    }

    /**
     * Runs once from the encode task after its loop. The muxer gets a null chunk of length 0
     * before the readers close, in the same form onStop uses for the H.264 stream.
     */
    private void closeAllStreams() {
        if (muxer != null) {
            Intrinsics.checkNotNull(muxer);
            muxer.onPcmData(null, 0);
        }
        if (this.bgmReader != null) {
            Intrinsics.checkNotNull(bgmReader);
            bgmReader.close();
            bgmReader = null;
        }
        if (this.vocalReader != null) {
            Intrinsics.checkNotNull(vocalReader);
            vocalReader.close();
            vocalReader = null;
        }
        if (audioReader != null) {
            Intrinsics.checkNotNull(audioReader);
            audioReader.close();
            audioReader = null;
        }
        // freeReverb runs under the same condition that made openReaders call initReverbEffect.
        if (mixMode && AudioConfig.getEffectId(this.recordMode) != 100) {
            AudioJNI.freeReverb();
        }
    }

    private void closeKeyframeReader() {
        if (keyframeReader != null) {
            Intrinsics.checkNotNull(keyframeReader);
            keyframeReader.close();
            keyframeReader = null;
        }
    }

    /**
     * Read by mixAudioFrame for every chunk on the encode thread, so a change applies from the
     * next mixed chunk; it is the gain passed next to pcmBuffer.
     */
    public final void setVocalVolume(float volume) {
        vocalVolume = volume;
    }

    /**
     * Passed to mixAudioTracks as the gain next to the vocal or sound-changed buffer.
     */
    public final void setMusicVolume(float volume) {
        musicVolume = volume;
    }

    /**
     * Must be set before prepare: openReaders reads it once to decide whether to create the sound
     * changer and effectBuffer.
     */
    public final void setReverbLevel(float level) {
        reverbLevel = level;
    }

    // Names the edit screen uses for the setters, start and stop of this class.
    public final void setHumanVolume(float volume) { setVocalVolume(volume); }
    /**
     * The pitch is stored in reverbLevel, which openReaders hands to AudioJNI.applyPitch.
     */
    public final void setUpDownKey(float pitch) { setReverbLevel(pitch); }
    public final void setSoundType(AudioConfig.AudioEffectType type) { setRecordMode(type); }
    public final long getRecordDuration() { return getDurationMs(); }
    /**
     * Only stops; it joins the encode thread but does not wait for the draw thread.
     */
    public final void release() { stop(); }

    /**
     * Composes the template MV at path from the recorded info file, H.264 frames, key-frame index,
     * timestamp file, vocal PCM and accompaniment PCM.
     */
    public final void startCompose(String path, File video, File vocal, File info, File keyFrames, File timestamps, File accompaniment) {
        // Arguments are reordered for prepare: path becomes tempName, info inputFile, timestamps
        // outputFile, video keyframeFile, keyFrames keyframeIndexFile, and accompaniment bgm.
        prepare(path, info, timestamps, video, keyFrames, accompaniment, vocal);
    }

    /**
     * Must be set before prepare, since openReaders and closeAllStreams both test its effect id.
     */
    public final void setRecordMode(AudioConfig.AudioEffectType type) {
        Intrinsics.checkNotNullParameter(type, "type");
        recordMode = type;
    }

    /**
     * Does nothing unless tempName and the other five files are non-null, while a null
     * keyframeIndexFile throws instead. On success it reads the info header, configures 20 fps
     * output, builds the timeline and starts the encode thread before the draw thread.
     */
    public final void prepare(String tempName, File inputFile, File outputFile, File keyframeFile, File keyframeIndexFile, File bgm, File vocal) {
        Intrinsics.checkNotNullParameter(keyframeIndexFile, "keyframe");
        if ((tempName != null) && (inputFile != null) && (outputFile != null) && (keyframeFile != null) && (bgm != null) && (vocal != null)) {
            this.tempName = tempName;
            videoIndex = 0;
            this.keyframeFile = keyframeFile;
            this.bgmFile = bgm;
            this.vocalFile = vocal;
            this.videoFile = inputFile;
            this.outputFile = outputFile;
            // 读取文件开头的4字节整数
            byte[] head = new byte[4];
            FileStreamReader readHead = new FileStreamReader(inputFile);
            readHead.open();
            readHead.read(head);
            headerSize = MediaUtils.readIntBE(head);
            readHead.close();
            // The info duration is scaled by 1000 into the milliseconds that frameConfig and the
            // tracks use; a value of 180 becomes 180000.
            durationMs = 1000 * VideoMetadata.INSTANCE.readInfoDuration(inputFile);
            frameConfig = new ExportConfig();
            assert frameConfig != null;
            // Fixed at 20 fps, so each frame spans 50 ms of the timeline.
            frameConfig.setFrameRate(20);
            assert frameConfig != null;
            frameConfig.setDuration(durationMs);
            // The composed frames have the size and bitrate this composer was built with.
            frameConfig.setWidth(frameWidth);
            frameConfig.setHeight(frameHeight);
            // A bitrate of zero or less keeps ExportConfig's own default.
            if (videoBitrate > 0) {
                frameConfig.setBitrate(videoBitrate);
            }
            h264Info = new MvH264FilesInfo(frameWidth, frameHeight, inputFile, outputFile, keyframeFile, keyframeIndexFile, false);
            Intrinsics.checkNotNull(h264Info);
            buildLayers(h264Info);
            // The draw thread also sleeps 100 ms before its first frame; frames queued before the
            // encoder polls simply wait in the queue.
            encodeThread = new Thread(encodeTask);
            assert encodeThread != null;
            encodeThread.start();
            drawThread = new Thread(drawTask);
            assert drawThread != null;
            drawThread.start();
        }
    }

    /**
     * Both the encode and draw loops read running; the draw loop stops early once it is false. The join waits at
     * most 2 s, after which the reference is dropped either way.
     */
    public final void stop() {
        // Clearing running also ends the encode loop without waiting for both ended flags, after
        // which the encode thread still closes the readers and stops the muxer.
        running = false;

        try {
            if (encodeThread != null) {
                Intrinsics.checkNotNull(encodeThread);
                // If the join gives up after 2000 ms, stop returns while that teardown may still
                // be running on the encode thread.
                encodeThread.join(2 * 1000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        encodeThread = null;
        Log.e("MVComposer", "record finish ....");
    }

    @Override
    public void onFinish() {
        // Reports full progress before completion; the encode loop caps its own reports at 0.99,
        // so 1.0 comes only from here. Both calls pass videoBitrate and need a non-null listener.
        assert listener != null;
        listener.onProgress(1.0F, videoBitrate);
        assert listener != null;
        listener.onCompleted(videoBitrate);
    }

    @Override
    public void onStart() {
        // do nothing
    }

    @Override
    public void onProgress() {
        // do nothing
    }

    /**
     * Defaults to false; when true, mixAudioFrame writes the background chunk alone, with its own
     * read length.
     */
    private boolean rawAudio;


    private Runnable drawTask = new Runnable() {

        // Producer side of the frame queue: renders frameCount frames, each at pts = duration ×
        // index / frameCount, so at 20 fps index 1 is at 50 ms and 180000 ms gives 3600 frames.
        @Override
        public final void run() {
            try {
                Thread.sleep(100);
            } catch (Exception ignored) {
            }

            assert frameConfig != null;

            // The same formula gives totalVideoFrames in the encode task, which stops the encoder
            // once that many frames are submitted.
            int frameCount = (int) (frameConfig.getDuration() * (long) frameConfig.getFrameRate() / 1000L);
            assert frameConfig != null;

            // One bitmap and canvas serve every frame, so each frame's tracks draw over what the
            // previous frame left.
            Bitmap bitmap = Bitmap.createBitmap(frameConfig.getWidth(), frameConfig.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            int index = 0;

            int[] pixels;
            for (int count = frameCount; running && index < count; ++index) {
                Intrinsics.checkNotNull(frameConfig);
                long pts = (long) ((float) frameConfig.getDuration() * ((float) index / (float) frameCount));
                Intrinsics.checkNotNull(timeline);
                int trackCount = timeline.getTracks().size();

                for (int trackIndex = 0; trackIndex < trackCount; ++trackIndex) {
                    Intrinsics.checkNotNull(timeline);
                    Track2 track = timeline.getTracks().get(trackIndex);
                    // A track draws only while pts lies in its half-open window from start time up
                    // to end time.
                    if (pts >= track.getParam().getStartTime() && pts < track.getParam().getEndTime()) {
                        track.draw(canvas, pts);
                    }
                }

                // Frame 30 (1500 ms at 20 fps) is copied once as the immutable cover; a timeline
                // under 1550 ms has at most 30 frames and leaves coverBitmap null.
                if (coverBitmap == null && index == 30) {
                    Intrinsics.checkNotNullExpressionValue(bitmap, "bitmap");
                    coverBitmap = bitmap.copy(bitmap.getConfig(), false);
                }

                // Arrays released by the encode thread are reused; a null from an empty pool, or
                // an array of the wrong size, is replaced by a new width × height array.
                pixels = (int[]) bufferPool.acquire();
                if (pixels == null || pixels.length != frameConfig.getWidth() * frameConfig.getHeight()) {
                    assert frameConfig != null;
                    assert frameConfig != null;
                    pixels = new int[frameConfig.getWidth() * frameConfig.getHeight()];
                }

                assert bitmap != null;
                // Copies the ARGB pixels, using the bitmap width as stride, into the array that
                // goes into the queue.
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

                // Back-pressure on the draw thread: while running, it waits while more than queueLimit
                // frames are queued. With one producer this bounds the queue at queueLimit + 1 frames.
                while (running && audioQueue.size() > queueLimit) {
                    try {
                        Thread.sleep(5L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The queue has no bound of its own; only the wait above limits it.
                audioQueue.offer(new FrameData(pts, pixels));
            }

            assert timeline != null;
            SparseArray<Track2> tracks = timeline.getTracks();
            int size = tracks.size();

            // After the last frame, or once running is cleared, every track's prepare() runs, then
            // the H.264 frame reader's.
            for (index = 0; index < size; ++index) {
                tracks.keyAt(index);
                tracks.valueAt(index).prepare();
            }

            if (h264Info != null) {
                H264FrameReader helper = h264Info.mHelper;
                if (helper != null) {
                    helper.prepare();
                }
            }

        }
    };

    /**
     * Carries frames from the draw thread to the encode thread without locking; each entry holds a
     * pts and a pixel array.
     */
    private final Queue<FrameData> audioQueue = new ConcurrentLinkedQueue<>();
    /**
     * Recycles up to 15 pixel arrays: the encode thread releases each one after encoding it and
     * the draw thread acquires from here.
     */
    private final Pool<int[]> bufferPool = new SynchronizedPool<>(15);
    /**
     * Consumer side: opens the muxer, key-frame reader and audio readers, runs the encoder,
     * interleaves audio with the encoded frames, and tears everything down when both streams have
     * ended or running is cleared.
     */
    private Runnable encodeTask = new Runnable() {
        @Override
        public final void run() {
            muxer = new Mp4Recorder(MvComposer2.this, durationSec, frameConfig.getWidth(), frameConfig.getHeight());
            assert muxer != null;
            muxer.start(tempName, videoFile, outputFile);
            openKeyframes();
            // PCM byte offset: 44100 Hz, 2 channels, 2 bytes per sample
            long offsetBytes = offsetMs * 44100 * 2 * 2 / 1000;
            // Example: offsetMs 250 gives 250 × 176400 / 1000 = 44100 bytes.
            openReaders(offsetBytes);
            // Audio bytes per video frame: e.g. 31752000 bytes of vocal (180 s) over a header
            // count of 3600 gives 8820 bytes, which is 50 ms of PCM.
            long bytesPerFrame = audioLength / headerSize;
            assert frameConfig != null;
            totalVideoFrames = (int) (frameConfig.getDuration() * (long) frameConfig.getFrameRate() / 1000L);
            // Ref holders let the encoder callback keep the previous and current pts across calls.
            final Ref.LongRef lastPts = new Ref.LongRef();
            lastPts.element = 0L;
            final Ref.LongRef curPts = new Ref.LongRef();
            curPts.element = 0L;
            AvcEncoder2.EncoderListener encoderListener = new AvcEncoder2.EncoderListener() {
                @Override
                public void onStart(int type) {
                }

                // Each output buffer gets pts = duration × videoIndex / totalVideoFrames and is
                // passed with the gap since the previous one; at 20 fps the first gap is 0 and
                // later gaps are 50 ms.
                @Override
                public void onData(byte[] out, int nKeyFrame, int nOutLen, int nDTS) {
                    Intrinsics.checkNotNullParameter(out, "out");
                    assert frameConfig != null;
                    curPts.element = (long) ((float) frameConfig.getDuration() * ((float) videoIndex / (float) totalVideoFrames));
                    assert muxer != null;
                    muxer.onH264Frame(out, nOutLen, curPts.element - lastPts.element, frameConfig.getFrameRate());
                    ++videoIndex;
                    lastPts.element = curPts.element;
                }

                // Sends a null H.264 chunk of length 0 to the muxer and flags the video as ended,
                // so the encode loop can drain the audio and exit.
                @Override
                public void onStop(int type) {
                    assert muxer != null;
                    muxer.onH264Data((byte[]) null, 0);
                    videoEnded = true;
                }
            };
            assert frameConfig != null;

            assert frameConfig != null;

            assert frameConfig != null;

            assert frameConfig != null;
            AvcEncoder2.EncoderConfig encoderConfig = new AvcEncoder2.EncoderConfig();
            encoderConfig.mimeType = "video/avc";
            encoderConfig.width = frameConfig.getWidth();
            encoderConfig.height = frameConfig.getHeight();
            encoderConfig.frameRate = frameConfig.getFrameRate();
            encoderConfig.bitrate = frameConfig.getBitrate();
            encoderConfig.iFrameInterval = 5;
            AvcEncoder2 encoder = new AvcEncoder2(encoderListener, 0);
            encoder.start(encoderConfig);
            int encodedCount = 0;

            // Each pass encodes at most one queued frame, then tops up the audio; the loop does
            // not sleep between passes.
            while (running) {
                if (audioQueue.size() > 0) {
                    FrameData frame = audioQueue.poll();
                    ++encodedCount;
                    // The array goes back to the pool as soon as encodeFrame returns, so the draw
                    // thread may refill it.
                    encoder.encodeFrame(frame.getPixels(), 0, frame.getPixels().length);
                    bufferPool.release(frame.getPixels());
                    if (listener != null) {
                        Logger.logVerbose("MVComposer", " audio index : " + audioIndex + " total audio frame : " + totalAudioFrames + ", video index: " + videoIndex + ", total video count: " + totalVideoFrames);
                        // Progress counts frames the encoder has output (videoIndex), not frames
                        // submitted.
                        float progress = (float) videoIndex / (float) totalVideoFrames;
                        assert listener != null;
                        listener.onProgress(RangesKt.coerceAtMost(progress, 0.99F), videoBitrate);
                    }

                    // The encoder is stopped as soon as the expected frame count has been submitted
                    // to it; the loop ends once the audio has drained too.
                    if (encodedCount >= totalVideoFrames) {
                        // Each frame polled after the count is reached calls stop. Since the draw
                        // thread produces exactly totalVideoFrames frames, this happens once, and
                        // continue skips the audio step for that pass.
                        encoder.stop();
                        continue;
                    }
                }

                // keep the audio written ahead of the encoded video frames
                while (!audioEnded && bufferSize * (audioIndex - 50) < (long) videoIndex * bytesPerFrame) {
                    // With videoIndex 0 the condition holds until audioIndex reaches 50, so 50
                    // chunks (102400 bytes, about 580 ms) are written before any frame. At
                    // videoIndex 100 and 8820 bytes per frame, writing continues until audioIndex
                    // is 481.
                    audioEnded = mixAudioFrame(bufferSize, offsetBytes);
                }
                // Once the encoder has stopped, the remaining audio, including its silent tail, is
                // written in one go.
                if (videoEnded && !audioEnded) {
                    while (!audioEnded) {
                        audioEnded = mixAudioFrame(bufferSize, offsetBytes);
                    }
                }
                if (audioEnded && videoEnded) {
                    break;
                }
            }
            // Clearing running here also releases a draw thread still waiting on the queue limit.
            running = false;
            // Readers close before the muxer stops, after closeAllStreams has handed it the final
            // null PCM chunk.
            closeKeyframeReader();
            closeAllStreams();
            if (muxer != null) {
                assert muxer != null;
                muxer.stop();
                muxer = null;
            }
            System.currentTimeMillis();
        }

    };


    /**
     * Zero until the encode task computes it at start.
     */
    public final int getTotalVideoFrames() {
        return totalVideoFrames;
    }

    /**
     * Overwriting it changes the pts and progress math in onData and when the encode loop stops
     * the encoder.
     */
    public final void setTotalVideoFrames(int size) {
        totalVideoFrames = size;
    }

    public final int getQueueLimit() {
        return queueLimit;
    }

    public final MvComposer.ProgressListener getListener() {
        return listener;
    }

    public final long getDurationMs() {
        return durationMs;
    }

    public final boolean getAudioEnded() {
        return audioEnded;
    }

    /**
     * Setting both ended flags to true makes the encode loop break on its next check.
     */
    public final void setAudioEnded(boolean ended) {
        audioEnded = ended;
    }

    public final boolean getVideoEnded() {
        return videoEnded;
    }

    public final void setVideoEnded(boolean ended) {
        videoEnded = ended;
    }

    /**
     * Null until the draw thread reaches frame 30.
     */
    public final Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    /**
     * Stores the output settings and fetches the RecordingState view model scoped to the activity,
     * from which buildLayers reads the song; context, lyricList and songName must be non-null.
     */
    public MvComposer2(MvEditActivity context, int durationSec, MvComposer.ProgressListener listener, int videoBitrate, boolean useAudioFrontMode, int frameWidth, int frameHeight, List<? extends LyricObject> lyricList, String songName, long offsetMs) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(lyricList, "lyricList");
        Intrinsics.checkNotNullParameter(songName, "songName");
        this.durationSec = durationSec;
        this.listener = listener;
        this.videoBitrate = videoBitrate;
        this.mixMode = useAudioFrontMode;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.songName = songName;
        this.offsetMs = offsetMs;
        ViewModel viewModel = (new ViewModelProvider(context)).get(RecordingState.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(contex…ackViewModel::class.java)");
        this.recordedViewModel = (RecordingState) viewModel;
    }

    /**
     * MaterialViewModel is created on the first getViewModel call from the store and factory
     * suppliers; buildLayers reads the current template from it.
     */
    private final Lazy viewModelLazy = new ViewModelLazy(Reflection.getOrCreateKotlinClass(MaterialViewModel.class), ViewModelStoreSupplier.viewModelStoreSupplier, ViewModelFactorySupplier.viewModelFactorySupplier);

    private final MaterialViewModel getViewModel() {
        return (MaterialViewModel) viewModelLazy.getValue();
    }

}
