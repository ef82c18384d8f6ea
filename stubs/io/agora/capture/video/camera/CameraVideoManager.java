// Stand-in for the Agora capture framework's (io.agora.capture) camera manager. The camera is a device
// here: the settings are kept and capture starts and stops, but no frame is produced.
package io.agora.capture.video.camera;

import android.content.Context;
import android.view.TextureView;

public class CameraVideoManager {
    private final Object preprocessor;
    private VideoCapture.VideoCaptureStateListener listener;
    private TextureView localPreview;
    private boolean preprocessorEnabled;
    private int frameRate;
    private int previewMirror;
    private int width;
    private int height;
    private int facing;
    private boolean capturing;

    public CameraVideoManager(Context context, Object preprocessor) {
        this.preprocessor = preprocessor;
    }

    public Object getPreprocessor() {
        return preprocessor;
    }

    public void setCameraStateListener(VideoCapture.VideoCaptureStateListener listener) {
        this.listener = listener;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setLocalPreviewMirror(int mode) {
        this.previewMirror = mode;
    }

    public void setPictureSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void enablePreprocessor(boolean enabled) {
        this.preprocessorEnabled = enabled;
    }

    public void setLocalPreview(TextureView view) {
        this.localPreview = view;
    }

    /** 0 front, 1 back */
    public void setFacing(int facing) {
        this.facing = facing;
    }

    public void switchCamera() {
        facing = facing == 0 ? 1 : 0;
    }

    /**
     * Unlike the framework, which opens the camera here, this only sets a flag, so the state
     * listener never gets a first-frame or error callback.
     */
    public void startCapture() {
        capturing = true;
    }

    public void stopCapture() {
        capturing = false;
    }
}
