/*
 * Static counterparts of VideoEngine operations that take the engine as their first argument. No
 * body reads or calls that engine, so each helper gives the same outcome for any engine passed,
 * null included.
 */
package app.video;

import android.opengl.GLSurfaceView;

import com.polly.mobile.videosdk.AestronVideoFrameParam;

import java.nio.ByteBuffer;

import sg.bigo.opensdk.api.struct.WatermarkOptions;

/**
 * Static helpers that take the engine as an explicit first argument. isVideoReady and isFrontCamera return true and
 * both int-returning helpers return -1 whatever engine is passed.
 */
public final class VideoEngineUtils { public static void startVideoEngine(VideoEngine videoengine) { } public static void setRemoteVideoView(VideoEngine videoengine, long l, GLSurfaceView glsurfaceview, int i) { } public static void setLocalVideoView(VideoEngine videoengine, long l, GLSurfaceView glsurfaceview, int i) { }

    public static void removeRemoteView(VideoEngine engine, long uid) {
    }

    /**
     * Takes the same uid, view and render mode as VideoEngine.bindRemoteView, after the engine
     * argument.
     */
    public static void bindRemoteView(VideoEngine engine, long uid, GLSurfaceView view, int renderMode) {
    }

    public static void unbindRemoteView(VideoEngine engine, long uid) {
    }

    public static void enableCustomVideoCapture(VideoEngine engine, boolean enabled) {
    }

    public static boolean isFrontCamera(VideoEngine engine) {
        return true;
    }

    public static void setVideoEncodeParams(VideoEngine videoengine, int i, int j, int k, int l, boolean flag, double d) { }

    public static int setWatermark(VideoEngine videoengine, WatermarkOptions options) {
        return -1;
    }

    /**
     * Parameters match VideoEngine.pushVideoFrame after the engine; the result does not depend on
     * the buffer or the frame parameters.
     */
    public static int pushVideoFrame(VideoEngine videoengine, ByteBuffer bytebuffer, int i, AestronVideoFrameParam frameParam, double d) {
        return -1;
    } public static boolean isVideoReady(VideoEngine videoengine) { return true; } public static void setVideoEnabled(VideoEngine videoengine, boolean flag) { }
}
