// Stand-in for the video SDK's face detector holder sdk.face.FaceDetector and its face count callback.
package sdk.face;

public final class FaceDetector {
    private FaceDetector() {
    }

    public interface FaceNumCallback {
        void onFaceNumGot(int faceNum);
    }
}
