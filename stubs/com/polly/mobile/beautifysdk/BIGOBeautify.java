// Stand-in for the beauty SDK's (com.polly.mobile) frame state holder BIGOBeautify. The beauty filters run
// in the SDK's GPU renderer, which is a device here (see EffectRender): this class only holds the frame
// buffers, locks and settings that the caller drives, and copies each frame through unchanged.
package com.polly.mobile.beautifysdk;

import android.content.Context;

import com.polly.mobile.videosdk.render.EffectRender;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import beauty.sdk.base.stat.callback.FaceNumCallback;

public class BIGOBeautify {
    public interface OnDrawFrameListener {
        void onDrawFrame(byte[] data, int format, int width, int height, int rotation);
    }

    /** Receives the frame reports; the reports stay in the Reporter. */
    public interface FrameCallback {
    }

    public enum PixelFormat {
        I420(0),
        NV21(1),
        RGBA(2);

        private final int value;

        PixelFormat(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }

    /** One frame handed between the camera thread and the processing thread. */
    public static class Frame {
        public byte[] data;
        public int width;
        public int height;
        public long timestamp;
        public boolean isNew;
        public boolean isSkipped;
        public boolean endSignal;
        public boolean needSmoothTouched;
        public boolean disableMirror;
        public boolean changeRenderAndCpu;

        public void clear() {
            data = null;
            width = 0;
            height = 0;
            isNew = false;
            isSkipped = false;
            endSignal = false;
            needSmoothTouched = false;
        }
    }

    /** Counts frames per second for debug logs. */
    public static class FpsMonitor {
        private long startMs = System.currentTimeMillis();
        private int frames;

        public void printFps() {
            frames++;
            long now = System.currentTimeMillis();
            if (now - startMs >= 1000) {
                android.util.Log.d("BIGOBeautify", "fps " + frames * 1000 / (now - startMs));
                startMs = now;
                frames = 0;
            }
        }
    }

    /** Keeps the last value of each report key, per report type. */
    public static class Reporter {
        public final Map<Integer, Map<String, String>> reports = new HashMap<>();

        public synchronized void report(int type, String key, String value) {
            Map<String, String> map = reports.get(type);
            if (map == null) {
                map = new HashMap<>();
                reports.put(type, map);
            }
            map.put(key, value);
        }

        public synchronized void dispatch(FrameCallback callback) {
            reports.clear();
        }
    }

    public class FrameProcessor {
        public boolean hasValidFrame;
        public int frameCount = 1;
        public long timestamp;
        public byte[] rotateBuffer;
        public FpsMonitor fpsMonitor = new FpsMonitor();
        public boolean lastEffectRenderWorking;

        /** Copies the current camera buffer (I420, width x height) into the frame. */
        public void fillFrame(Frame frame, long timestamp, int width, int height, boolean disableMirror, boolean needSmooth) {
            int size = width * height * 3 / 2;
            if (frame.data == null || frame.data.length != size) {
                frame.data = new byte[size];
            }
            System.arraycopy(cameraBufData, 0, frame.data, 0, size);
            frame.width = width;
            frame.height = height;
            frame.timestamp = timestamp;
            frame.disableMirror = disableMirror;
            frame.needSmoothTouched = needSmooth;
            frame.isNew = true;
            frame.isSkipped = false;
        }
    }

    public Context context;
    public final boolean cameraMirror;
    public boolean disableMirror;
    public boolean sdkCreated;
    public boolean debugFps;
    public final EffectRender effectRender = new EffectRender();
    public boolean effectRenderInited;
    public int renderHandle;
    public FrameCallback drawFrameCallback;
    public FaceNumCallback faceNumCallback;
    public boolean needFaceNum;
    public boolean firstFrame;
    public int smoothStrength;
    public int bigEyeLevel;
    public int thinFaceLevel;
    public final Reporter reporter = new Reporter();
    public final ReentrantLock frameLock = new ReentrantLock();
    public final Condition frameCondition = frameLock.newCondition();
    public final ReentrantLock processLock = new ReentrantLock();
    public final ReentrantLock renderLock = new ReentrantLock();
    public final Frame frameToBeProcessed = new Frame();
    public final Frame renderFrame = new Frame();
    public final FrameProcessor frameProcessor = new FrameProcessor();
    public byte[] myData;
    public byte[] cameraBufData;
    public int pixelFormat;
    public int mCameraRawWidth;
    public int mCameraRawHeight;
    public int frameWidth;
    public int frameHeight;
    public int rotation;
    public boolean noTranspose = true;
    public boolean reversed;
    public final AtomicInteger blackFrameCount = new AtomicInteger();
    public final AtomicInteger normalFrameCount = new AtomicInteger();

    public BIGOBeautify(Context context, boolean cameraMirror) {
        this.context = context;
        this.cameraMirror = cameraMirror;
    }

    public void initEffectRender() {
        effectRenderInited = true;
    }

    /** -1 keeps the current level. */
    public void updateFaceShape(int bigEye, int thinFace) {
        if (bigEye != -1) {
            bigEyeLevel = bigEye;
        }
        if (thinFace != -1) {
            thinFaceLevel = thinFace;
        }
    }

    public static void setFirstFrame(BIGOBeautify beautify, boolean first) {
        beautify.firstFrame = first;
    }

    public static void setNeedFaceNum(BIGOBeautify beautify, boolean need) {
        beautify.needFaceNum = need;
    }
}
