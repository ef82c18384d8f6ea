/*
 * Implements VideoEngine with no video pipeline behind it; SwitchableVideoService builds it in
 * place of VideoService when Constants.SUPPORT_VIDEO is false. Most methods ignore their arguments
 * and either do nothing or return a fixed neutral value such as false, 0f, an empty array, an
 * empty string or an empty map. A few methods pass this instance on to VideoEngineUtils helpers
 * and return whatever those give back. isInitialized goes through VideoServiceChecker, which
 * answers false. The class holds no state, so the order of calls makes no difference to its
 * answers.
 */
package app.video;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.polly.mobile.videosdk.AestronOrientation;
import com.polly.mobile.videosdk.AestronVideoFrameParam;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.lbs.operation.ChannelConfig;
import app.lbs.operation.JoinParams;

import sdk.face.FaceDetector.FaceNumCallback;

import sg.bigo.opensdk.api.callback.BigoBeautifyDrawFrameCallback;
import sg.bigo.opensdk.api.callback.BigoMediaSideCallback;
import sg.bigo.opensdk.api.impl.Constants;
import sg.bigo.opensdk.api.impl.VideoPlaySmoothStatusListener;
import sg.bigo.opensdk.api.struct.VideoRenderInfo;
import sg.bigo.opensdk.api.struct.WatermarkOptions;
import sg.bigo.opensdk.rtm.IpInfo;
import sg.bigo.opensdk.utils.Log;

public class EmptyVideoService implements VideoEngine {

    public static final String TAG = Constants.getLogTag(EmptyVideoService.class);

    public EmptyVideoService() {
        // Writing this log line is the only side effect of creating the engine.
        Log.i(TAG, "EmptyVideoService create.");
    }

    @Override
    public void startVideo() {

    }

    @Override
    public void stopVideo() {

    }

    @Override
    public boolean isRunning() {
        // Always false, because startVideo does nothing and nothing here tracks a running state.
        return false;
    }

    @Override
    public void setVideoProfile(int profile) {

    }

    @Override
    public void bindRemoteView(long uid, GLSurfaceView surfaceView, int renderMode) {
        // The result depends only on VideoEngineUtils, since this object carries no view state of
        // its own.
        VideoEngineUtils.bindRemoteView(this, uid, surfaceView, renderMode);
    }

    @Override
    public void clearRenderView() {

    }

    @Override
    public float getCameraZoom() {
        // A zoom of 0f is returned for every call.
        return 0f;
    }

    @Override
    public void enableBeautyMode(boolean enable) {

    }

    @Override
    public void enableCustomVideoCapture(boolean enable) {
        // The flag goes through VideoEngineUtils.setVideoEnabled with this instance, not into a
        // field here.
        VideoEngineUtils.setVideoEnabled(this, enable);
    }

    @Override
    public void enableVenusEngine(String path) {

    }

    @Override
    public String getVersion() {
        // The version is the empty string rather than null.
        return "";
    }

    @Override
    public void setEventListener(StateListener iMediaEvent) {

    }

    @Override
    public void release() {

    }

    @Override
    public void getFaceNum() {

    }

    @Override
    public void setRenderInfos(Map<Integer, VideoRenderInfo> map, short s, short s2) {

    }

    @Override
    public void setOrientation(AestronOrientation aestronOrientation) {

    }

    @Override
    public boolean isCameraTorchSupported() {
        return false;
    }

    @Override
    public boolean isFrontCamera() {
        // The answer comes from VideoEngineUtils.isVideoReady(this), not from any camera.
        return VideoEngineUtils.isVideoReady(this);
    }

    @Override
    public void onDrawFrame(byte[] bArr, int i, int i2, int i3, int i4) {

    }

    @Override
    public byte[] getVideoFrameData(int i, Long l) {
        // Each call builds a new zero-length array, so the result is never null, and both
        // arguments are ignored.
        return new byte[0];
    }

    @Override
    public void pushVideoFrame(ByteBuffer byteBuffer) {

    }

    @Override
    public int pushVideoFrame(ByteBuffer buffer, int frameType, AestronVideoFrameParam param, double timestamp) {
        // Only this int-returning overload delegates. The void pushVideoFrame(ByteBuffer) overload
        // above drops its buffer.
        return VideoEngineUtils.pushVideoFrame(this, buffer, frameType, param, timestamp);
    }

    @Override
    public void setChannelConfig(ChannelConfig channelConfig) {

    }

    @Override
    public void updateIpInfos(long sid, List<IpInfo> list) {

    }

    @Override
    public void setRemoteVideoState(long j, int i) {

    }

    @Override
    public void setVideoEncodeParams(int i, int i2, int i3, int i4, boolean z, double d) {
        // The six encode values pass through in their given order without any change.
        VideoEngineUtils.setVideoEncodeParams(this, i, i2, i3, i4, z, d);
    }

    @Override
    public void setPublishMode(int publishMode) {

    }

    @Override
    public void leaveChannel() {

    }

    @Override
    public boolean checkCapability(JoinParams joinParams) {
        // Returns false for every JoinParams, null included, because the argument is never read.
        return false;
    }

    @Override
    public void muteAllRemoteVideoStreams(boolean mute) {

    }

    @Override
    public void muteLocalVideoStream(boolean mute) {

    }

    @Override
    public void muteRemoteVideoStream(long uid, boolean mute) {

    }

    @Override
    public void drawBitmap(Bitmap bitmap, int i, int i2) {

    }

    @Override
    public void setClientRole(int clientRole) {

    }

    @Override
    public void setDefaultMuteAllRemoteVideoStreams(boolean mute) {

    }

    @Override
    public void setDrawFrameCallback(BigoBeautifyDrawFrameCallback beautifyDrawFrameCallback) {

    }

    @Override
    public void setLocalVideoMirrorMode(int mirrorMode) {

    }

    @Override
    public void setLocalVideoView(GLSurfaceView surfaceView) {

    }

    @Override
    public void setMediaSideCallback(BigoMediaSideCallback avUploadInfoCallback) {

    }

    @Override
    public void setRemoteVideoMute(long uid, boolean mute, int reason) {

    }

    @Override
    public void setRemoteVideoView(long uid, GLSurfaceView surfaceView, int renderMode) {
        VideoEngineUtils.setRemoteVideoView(this, uid, surfaceView, renderMode);
    }

    @Override
    public void setVideoPlaySmoothStatusListener(VideoPlaySmoothStatusListener videoPlaySmoothStatusListener) {

    }

    @Override
    public void setVideoRateArrays(int[] iArr, int[] iArr2, int[] iArr3, int[] iArr4, int[] iArr5, int[] iArr6, int[] iArr7) {

    }

    @Override
    public boolean snapshot(int i, OutputStream outputStream) {
        // The stream is neither written nor closed, and the caller stays in charge of it.
        return false;
    }

    @Override
    public int setWatermark(WatermarkOptions watermarkOptions) {
        return VideoEngineUtils.setWatermark(this, watermarkOptions);
    }

    @Override
    public boolean isInitialized() {
        // VideoServiceChecker.isServiceReady returns false for any argument, so this engine always
        // reports that it is not initialized.
        return VideoServiceChecker.isServiceReady(this);
    }

    @Override
    public boolean getVideoPlaySmoothStatus() {
        return false;
    }

    @Override
    public void setBeautifyBigEye(int level) {

    }

    @Override
    public void setBeautifyFilter(String path, int level) {

    }

    @Override
    public void setBeautifySkinWhite(String str, int i) {

    }

    @Override
    public void setBeautifyStrength(int level) {

    }

    @Override
    public void setBeautifyThinFace(int level) {

    }

    @Override
    public void setCameraTorchOn(boolean on) {

    }

    @Override
    public void setEventListener(FaceNumCallback faceNumCallback) {

    }

    @Override
    public void setAllVideoMaxEncodeParams(int resolution, int fps) {

    }

    @Override
    public void setVideoRotation(int i) {

    }

    @Override
    public void setVideoConfigs(Map<Integer, Integer> map) {

    }

    @Override
    public void setSticker(String stickerPath) {

    }

    @Override
    public void releaseBeautyResource() {

    }

    @Override
    public void switchCamera() {

    }

    @Override
    public Map<String, Object> getVideoStats() {
        // Each call returns a new, empty, mutable HashMap, so a caller's changes to it are not
        // seen by later calls.
        return new HashMap<>();
    }

    @Override
    public void startPreview() {

    }

    @Override
    public void stopPreview() {

    }

    @Override
    public void unbindRemoteView(long uid) {
        // Removal is handled by VideoEngineUtils.removeRemoteView with this instance and the uid.
        VideoEngineUtils.removeRemoteView(this, uid);
    }

}
