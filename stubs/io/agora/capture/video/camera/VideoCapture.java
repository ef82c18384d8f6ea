// Stand-in for the Agora capture framework's (io.agora.capture) camera capture and its state listener.
package io.agora.capture.video.camera;

public class VideoCapture {
    public interface VideoCaptureStateListener {
        void onFirstCapturedFrame(int width, int height);

        void onCameraCaptureError(int error, String message);
    }
}
