// Stand-in for the video SDK's face count callback video.beauty.face.detect.callback.FaceNumCallback.
package video.beauty.face.detect.callback;

public interface FaceNumCallback {
    void onFaceNumGot(int faceNum);
}
