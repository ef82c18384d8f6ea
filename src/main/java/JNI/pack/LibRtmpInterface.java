/*
 * Serializes the native RTMP publishing calls. Connecting, disconnecting, and writing the audio
 * config, the PPS and SPS parameter sets and frame data each go through a public wrapper that
 * holds one static lock around the native call, while the native methods themselves stay private.
 * Because every wrapper takes the same lock, a disconnect cannot run in the middle of a frame
 * write on another thread.
 */
package JNI.pack;

import android.util.Log;

import com.quavovo.hsing.utils.LogUtil;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 对rtmp模块jni接口的封装
 */
public class LibRtmpInterface {
    /**
     * Static and shared by every wrapper, so only one native RTMP call is in flight at a time
     * across the whole process.
     */
    private static final ReentrantLock rtmpLock = new ReentrantLock();

    public static int lockedConnect(String url) {
        rtmpLock.lock();
        LogUtil.logThreadInfo("LibRtmpInterface.connect begin");
        int ret = connect(url);
        // Unlocked before the end log, so this log line can follow another thread's begin line.
        rtmpLock.unlock();
        LogUtil.logThreadInfo("LibRtmpInterface.connect end");
        return ret;
    }

    public static String lockedDisconnect() {
        rtmpLock.lock();
        LogUtil.logThreadInfo("LibRtmpInterface.disconnect begin");
        String result = disconnect();
        Log.i("TEST", "disconnect_jni " + result);
        rtmpLock.unlock();
        LogUtil.logThreadInfo("LibRtmpInterface.disconnect end");
        return result;
    }

    public static int lockedWriteASC(byte[] abASC, int anASCLen) {
        rtmpLock.lock();
        LogUtil.logThreadInfo("LibRtmpInterface.writeASC");
        int ret = writeASC(abASC, anASCLen);
        rtmpLock.unlock();
        return ret;
    }

    public static int lockedWritePPSAndSPS(byte[] abPPS, byte[] abSPS) {
        rtmpLock.lock();
        LogUtil.logThreadInfo("LibRtmpInterface.writePPSAndSPS");
        int ret = writePPSAndSPS(abPPS, abSPS);
        rtmpLock.unlock();
        return ret;
    }

    public static int lockedWriteRtmpData(int viType, boolean vbKeyFrame, byte[] vabData, int vnLen) {
        rtmpLock.lock();
        int ret = writeRtmpData(viType, vbKeyFrame, vabData, vnLen);
        rtmpLock.unlock();
        return ret;
    }

    // rtmp native接口
    private static native int connect(String pszRtmpURLInPutParam);

    private static native String disconnect();

    private static native boolean isConnect();

    private static native int writeASC(byte[] vabSC, int vnCS);

    private static native int writePPSAndSPS(byte[] vabPPS, byte[] vabSPS);

    private static native int writeRtmpData(int viType, boolean vbKeyFrame, byte[] vabData, int vnLen);
}
