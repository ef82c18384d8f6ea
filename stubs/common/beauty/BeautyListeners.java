// Stand-in for the video SDK's beauty listeners common.beauty.BeautyListeners.
package common.beauty;

public final class BeautyListeners {
    private BeautyListeners() {
    }

    public interface FaceNumCallback {
        void onFaceNumGot(int faceNum);
    }
}
