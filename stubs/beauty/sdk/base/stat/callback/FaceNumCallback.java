// Stand-in for the beauty SDK's face count callback beauty.sdk.base.stat.callback.FaceNumCallback.
package beauty.sdk.base.stat.callback;

public interface FaceNumCallback {
    void onFaceNum(int faceNum);
}
