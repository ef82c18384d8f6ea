/*
 * Static native recorder bindings in proto-jni, taking a sample rate and callback at creation,
 * then start, stop and shutdown.
 */
package JNI.pack;

import com.quavovo.hsing.model.SLESRecorderCallback;

public class SLESRecorder {
    
    static {
        System.loadLibrary("proto-jni");
    }

    public static native void create(int samplerate, SLESRecorderCallback callback);
    public static native void startRecord();
    public static native void stop();
    public static native void shutdown();

}
