// Stand-in for the video SDK's (com.polly.mobile) video engine YYVideo. The native camera, codec and video
// servers are a device here: settings are accepted, startVideo() reports status 5003 (connected) to the
// status listener, and statistics are 0 because no video flows; snapshot() has no frame and returns false.
package com.polly.mobile.videosdk;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.polly.mobile.mediasdk.IPInfo;
import com.polly.mobile.util.AppSubType;
import com.polly.mobile.util.AppType;
import com.polly.mobile.util.PlayerRole;
import com.polly.mobile.util.SessionType;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

import common.log.SdkLogger;
import sg.bigo.opensdk.api.impl.VideoPlaySmoothStatusListener;
import video.beauty.face.detect.callback.FaceNumCallback;

/**
 * The status listener set by setVideoStatusListener is read once when startVideo() runs and copied
 * to a local, so the 5003 report goes to that listener even if another is set before the post
 * runs, and a listener set after the call gets no report; the report is posted to the main looper,
 * so it runs later on the main thread rather than inside startVideo(). leaveChannel() nulls the
 * channel info in VideoCrossPlatformApi, which makes its inChannel() false.
 * RenderMode.valueOf(int) maps 0, 1 and 2 to CENTER_CROP, CENTER_INSIDE and FIT_XY, and any other
 * value, negative or too large, to CENTER_CROP. The other setters ignore their arguments, and the
 * getters return fixed values: true for smooth play, false for torch support and snapshot, an
 * empty array for stats events.
 */
public class YYVideo {
    public interface OnVideoStatusListener {
        void onVideoStatusChange(int status);

        void onVideoStatusChange(int status, long param);

        void onVideoStatusChange(int status, long param1, long param2);

        void onVideoStatusChange(int status, long[] params);

        void onVideoStatusChange(int status, long uid, long sid, short resCode);

        void onVideoStatusChange(int status, List<IPInfo> ipInfos, long timestamp, long sid, byte[] cookie, int mediaType, int extra);
    }

    public interface IVideoFrameObserver {
        void onCaptureVideoFrame(byte[] data, int width, int height, int fps, int pixelFormat, int format, long utc);
    }

    public interface IMediaSideCallback {
        void onRecvMediaSideInfo(long uid, ByteBuffer info, int type);
    }

    public enum RenderMode {
        CENTER_CROP,
        CENTER_INSIDE,
        FIT_XY;

        public static RenderMode valueOf(int value) {
            return value >= 0 && value < values().length ? values()[value] : CENTER_CROP;
        }
    }

    public enum Orientation {
        PORTRAIT,
        LANDSCAPE
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnVideoStatusListener statusListener;

    public boolean mEncodeOutputDelayed;
    public boolean mDecodeOutputDelayed;
    public boolean mEncodeASMDisabled;

    public YYVideo(Context context, AppType appType, boolean reserved) {
    }

    public void bind() { }

    public void unbindForResident() { }

    public void setVideoStatusListener(OnVideoStatusListener listener) {
        statusListener = listener;
    }

    public void prepare(long uid, long sid, int reserved, int sessionFlag, byte netType, int timestamp, int timeout,
            byte[] token, byte[] extraInfo, byte[] sdkVersion, byte[] model, byte[] deviceInfo) {
    }

    public void networkOP(List<IPInfo> ipInfos, int flags) { }

    public void startVideo() {
        final OnVideoStatusListener listener = statusListener;
        if (listener != null) {
            mainHandler.post(() -> listener.onVideoStatusChange(5003));
        }
    }

    public void joinChannel(long sid, int reserved, int timestamp, int timeout, List<IPInfo> ipInfos, byte[] extraInfo, int flags) { }

    public void joinPKChannel(long sid, long uid, int timestamp, byte[] token, List<IPInfo> ipInfos, byte[] extraInfo, int reserved, int flags) { }

    public void leaveChannel() {
        VideoCrossPlatformApi.instance().channelInfo = null;
    }

    public void leavePKChannel(long sid) { }

    public void handleReget(List<IPInfo> ipInfos, long sid, int flags) { }

    public void getRoomUserList(long sid, int pageIndex) { }

    public void enableMic(long sid, boolean enable, int micNum, String extraInfo) { }

    public void setSessionType(SessionType type) { }

    public void setAppId(int appId) { }

    public void setAppType(AppType appType, AppSubType subType) { }

    public void setAppSubType(AppSubType subType) { }

    public void setPlayerRole(PlayerRole role) { }

    public void setPlayerRoleAndSeatId(PlayerRole role, int seatId) { }

    public void setLiveType(int type) { }

    public void setJoinPKChannelTs(long ts) { }

    public void setStatId(int statId) { }

    public void setUid(long uid) { }

    public void updatePreviewUid(long uid) { }

    public void setCountry(String country) { }

    public void setOperator(String operator, int type) { }

    public void enableDebug(boolean debug, int level) { }

    public void initLog() { }

    public void setLogHandler(SdkLogger.Callback handler) { }

    public void setConfigs(int[] keys, int[] values) { }

    public void setSdkDataListener(YYVideoInterface.SdkDataListener listener) { }

    public void setVideoFrameObserver(IVideoFrameObserver observer) { }

    public void setMediaSideCallback(IMediaSideCallback callback) { }

    public void sendMediaSideInfo(ByteBuffer info) { }

    public void setOnVideoPlaySmoothStatusListener(VideoPlaySmoothStatusListener listener) { }

    public boolean getVideoPlaySmoothStatus() {
        return true;
    }

    public void setFixGameOrientation(boolean fix) { }

    public void enableCamera2API(boolean enable) { }

    public void initHardwareCodec() { }

    public void setHWDocederForceDisable(boolean disable) { }

    public void setHWEncoderForceDisable(boolean disable) { }

    public void setCodeRateRange(int min, int max) { }

    public void setInitCodeRate(int rate) { }

    public void setInitFrameRate(int rate) { }

    public void setPeerDecoderCfg(int cfg) { }

    public void enableP2pInServer(boolean enable) { }

    public void enableFecVideo(boolean enable) { }

    public void enableVideoP2pModify(boolean enable) { }

    public void enableVideoDataWithAck(boolean enable) { }

    public void remoteVideoIsClosed(boolean closed) { }

    public void enableGroup(boolean enable) { }

    public void setIsCaller(boolean caller) { }

    public void setCallAccepted(boolean accepted) { }

    public void enableCongestionControl(boolean enable) { }

    public void enableModifiedCongestionControl(boolean enable) { }

    public void setPeerSupportNewAlgo(boolean support) { }

    public void setPeerSupportLongGop(boolean support) { }

    public void enableVideoInterleave(boolean enable) { }

    public void enableMultiConferenceLivePolicy(boolean enable) { }

    public void setCameraIndex(int index) { }

    public void switchCamera(int index) { }

    public void resumeCapture() { }

    public void pauseCapture() { }

    public void enableTorch(boolean on) { }

    public boolean cameraSupportTorch() {
        return false;
    }

    public void enableFrontCameraMirrorImage(boolean mirror) { }

    public void setDisplayOrientation(Orientation orientation) { }

    public void setVideoCaptureOrientation(int resolutionType, AestronOrientation orientation) { }

    public void setConfigResolutionType(int type) { }

    public void setConfigResolutionType(int type, boolean apply) { }

    public void setVideoMaxEncodeParams(int type, int fps) { }

    public void setVideoInfoList2(int[] lowRange, int[] lowValue, int[] normalRange, int[] normalValue,
            int[] highRange, int[] highValue, int[] vipValue) { }

    public void setInteractiveUids(HashMap userInfos, short width, short height, long reserved) { }

    public void setShowView(GLSurfaceView view) { }

    public void setShowViewRenderMode(RenderMode mode) { }

    public void setupLocalView(long uid, GLSurfaceView view, int renderMode) { }

    public void setupRemoteView(long uid, GLSurfaceView view, int renderMode) { }

    public void clearFirstVideoFrameFlag(long uid) { }

    public void clearRenderData() { }

    public void setBackgroundDisplay(byte[] rgba, int width, int height) { }

    public void clearBackgroundDisplay() { }

    public int addWatermark(String url, int x, int y, int width, int height) {
        return 0;
    }

    public int removeWaterMark() {
        return 0;
    }

    public boolean snapshot(int videoType, OutputStream output) {
        return false;
    }

    public void muteVideo(boolean mute) { }

    public void muteLocalVideoStream(boolean mute) { }

    public void muteRemoteVideoStream(long uid, boolean mute) { }

    public void muteAllRemoteVideoStreams(boolean mute) { }

    public void setDefaultMuteAllRemoteVideoStreams(boolean mute) { }

    public void enableCustomVideoCapture(boolean enable) { }

    public int sendCustomVideoCaptureDrawData(ByteBuffer data, int length, AestronVideoFrameParam param, double stride) {
        return 0;
    }

    public void sendCustomVideoCaptureTextureData(int width, int height, int degree, int color, boolean mirror, double trackId) { }

    public void enableVenusEngine(String license, String assetPath) { }

    public void EnableFaceBeautify(boolean enable) { }

    public void setBeautifyStrength(int level) { }

    public void setWhitenProgress(String lutPath, int progress) { }

    public void setFilterProgress(String lutPath, int progress) { }

    public void setFaceliftLevel(int bigEye, int thinFace) { }

    public void loadStickerMaterial(String path) { }

    public void unloadMaterial() { }

    public void setFaceNumCallback(FaceNumCallback callback) { }

    public void getFaceNum() { }

    public float blackFrameRatio() {
        return 0f;
    }

    public void clearBlackFrameStat() { }

    public byte[] getVideoStatsEventsData(int frameCount, Long timestamp) {
        return new byte[0];
    }

    public int getReadCodeRate() {
        return 0;
    }

    public int getWriteCodeRate() {
        return 0;
    }

    public int getCodecType() {
        return 0;
    }

    public int getDeccodeType() {
        return 0;
    }

    public int getEncodeCount() {
        return 0;
    }

    public int getCameraCapCount() {
        return 0;
    }

    public int getCameraOpenWidth() {
        return 0;
    }

    public int getCameraOpenHeight() {
        return 0;
    }

    public int getEncodeWidth() {
        return 0;
    }

    public int getEncodeHeight() {
        return 0;
    }

    public int getRemoteWidth() {
        return 0;
    }

    public int getRemoteHeight() {
        return 0;
    }

    public int getCodeRate() {
        return 0;
    }

    public int getFrameRate() {
        return 0;
    }

    public int getPlayFrameRate(long uid) {
        return 0;
    }

    public int getRtt() {
        return 0;
    }

    public int getLossPackageCount() {
        return 0;
    }

    public int getLossRate() {
        return 0;
    }

    public int getBandwidth() {
        return 0;
    }

    public long getBytesSend() {
        return 0;
    }

    public long getBytesRecv() {
        return 0;
    }

    public int getDecoderConfig() {
        return 0;
    }

    public int getSocketType() {
        return 0;
    }
}
