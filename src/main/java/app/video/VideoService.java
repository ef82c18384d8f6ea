/*
 * Adapts the engine's video interface onto a single YYVideo instance, forwarding most setters
 * almost directly. startVideo pushes a fixed block of codec, network, role and listener settings
 * before any join. joinChannel uses the started flag to choose a full prepare on the first join
 * and a lighter rejoin afterwards, and release runs leaveChannel and then stopVideo. Status codes
 * from YYVideo arrive on several onVideoStatusChange overloads, are mostly re-posted to the
 * HttpThreadHolder handler, and end in dispatchVideoStatus. That method updates connectState,
 * notifies StateListeners and forwards first-frame, error and statistics events to avEngine, while
 * the mic-seat, frame and stats listeners relay SDK data to the same engine.
 */
package app.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.polly.mobile.mediasdk.IPInfo;
import com.polly.mobile.util.AppSubType;
import com.polly.mobile.util.AppType;
import com.polly.mobile.util.CPUFeatures;
import com.polly.mobile.util.PlayerRole;
import com.polly.mobile.util.SessionType;
import com.polly.mobile.videosdk.AestronOrientation;
import com.polly.mobile.videosdk.AestronVideoFrameParam;
import com.polly.mobile.videosdk.LocalVideoStats;
import com.polly.mobile.videosdk.OnLocalVideoStatsListener;
import com.polly.mobile.videosdk.OnVideoRoomStatsListener;
import com.polly.mobile.videosdk.OnVsMicSeatChangeListener;
import com.polly.mobile.videosdk.VideoChannelInfo;
import com.polly.mobile.videosdk.VideoCrossPlatformApi;
import com.polly.mobile.videosdk.VideoStats;
import com.polly.mobile.videosdk.VsEnableMicRes;
import com.polly.mobile.videosdk.VsMicSeat;
import com.polly.mobile.videosdk.VsMicSeats;
import com.polly.mobile.videosdk.YYVideo;
import com.polly.mobile.videosdk.YYVideoInterface;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import media.rtc.core.SdkBuildConfig;
import app.lbs.operation.ChannelConfig;
import app.lbs.operation.JoinParams;
import media.rtc.core.channel.proxy.ProxyInfo;
import sdk.rtc.event.Event;
import sdk.rtc.event.SdkEvent;
import media.rtc.core.util.CameraIndexHelper;
import media.rtc.core.util.HttpThreadHolder;
import media.rtc.core.util.TelephonyUtils;
import media.rtc.log.Logger;

import video.beauty.face.detect.callback.FaceNumCallback;

import sg.bigo.opensdk.api.IAVContext;
import sg.bigo.opensdk.api.IChannelManagerEx;
import sg.bigo.opensdk.api.IStatisticsManager;
import sg.bigo.opensdk.api.IUserMicConnector;
import sg.bigo.opensdk.api.callback.BigoBeautifyDrawFrameCallback;
import sg.bigo.opensdk.api.callback.BigoMediaSideCallback;
import sg.bigo.opensdk.api.impl.ChannelManager;
import sg.bigo.opensdk.api.impl.Constants;
import sg.bigo.opensdk.api.impl.EntityTransverter;
import sg.bigo.opensdk.api.impl.VideoPlaySmoothStatusListener;
import sg.bigo.opensdk.api.struct.ChannelMicUser;
import sg.bigo.opensdk.api.struct.VideoRenderInfo;
import sg.bigo.opensdk.api.struct.WatermarkOptions;
import sg.bigo.opensdk.libreport.biz.LiveConnectState;
import sg.bigo.opensdk.rtm.IpInfo;
import sg.bigo.opensdk.utils.Log;
import sg.bigo.opensdk.utils.PrintUtils;
import sg.bigo.opensdk.utils.VideoEncoderConfiguration;

import common.device.info.util.DeviceInfo2;

/**
 * Video engine backed by the YYVideo SDK.
 */
public class VideoService implements VideoEngine, YYVideoInterface.SdkDataListener, YYVideo.OnVideoStatusListener {
    /**
     * Holds the application context, which startVideo uses for the country lookup and for the
     * telephony operator lookup.
     */
    public Context context;
    /**
     * The owning engine. It supplies the client config, statistics manager, channel manager, mic
     * connector and SDK uid, plus the callback object that receives every forwarded video event.
     */
    public IAVContext avEngine;
    /**
     * Shared channel state read on many paths: isConnected, autoSubscribe, role, userId and
     * elapsedTime. Its tokenInfo field is read in this class only while holding the serviceConfig
     * monitor.
     */
    public ChannelState serviceConfig;
    /**
     * Camera that capture uses. It starts at the front camera with a back-camera fallback,
     * leaveChannel resets it the same way, and switchCamera flips it between the two indices.
     */
    public int cameraIndex;

    /**
     * Build-time switch. The Venus engine, face-lift and sticker calls run only when it is true
     * and otherwise return without doing anything.
     */
    public static final boolean debugFlag = SdkBuildConfig.debug;

    /** Video SDK */
    public YYVideo yyVideo;
    /**
     * Connection listeners. Because this is a HashSet, registering the same listener twice still
     * notifies it once. Nothing in this class removes entries, and dispatchVideoStatus iterates
     * the set on whichever thread runs the dispatch.
     */
    public final Set<StateListener> listeners = new HashSet<>();
    /**
     * Tuning key/value pairs that startVideo passes to YYVideo. The map object is also the lock
     * shared by setVideoConfigs and startVideo, so its contents are replaced in place; reassigning
     * the field would split that lock.
     */
    public Map<Integer, Integer> videoConfigs = new HashMap<>();
    // seat -> uid of the rendered user
    public Map<Integer,Long> remoteUidMap = new LinkedHashMap<>();
    /**
     * Both counters are fed only from getVersion. Their rates therefore measure frames between
     * successive getVersion calls that find the local uid in remoteUidMap.
     */
    public FrameRateCounter encodeFrameCounter = new FrameRateCounter();
    public FrameRateCounter captureFrameCounter = new FrameRateCounter();

    public static final String TAG = Constants.getLogTag(VideoService.class);

    // default resolution, 540p on low end devices
    public final int defaultResolutionType = isLowEndDevice() ?
            VideoEncoderConfiguration.VideoResolutionConfigType.Resolution_1User_540p.getValue() :
            VideoEncoderConfiguration.VideoResolutionConfigType.Resolution_1User_high.getValue();
    // current resolution type
    public int resolutionType = defaultResolutionType;

    /**
     * Set to true by a successful first join. joinChannel reads it to pick firstJoinChannel or
     * reJoinChannel, and leaveChannel returns early while it is false. Only stopVideo clears it,
     * so a leave followed by a join goes through reJoinChannel, not prepare.
     */
    public boolean started;
    /**
     * serviceConfig is assigned before YYVideo is built because getAppType, called while building
     * it, throws when serviceConfig is null. YYVideo receives the caller's context as given, while
     * the field keeps the application context.
     */
    public VideoService(Context context, IAVContext avEngine, ChannelState serviceConfig) {
        this.serviceConfig = serviceConfig;

        this.avEngine = avEngine;

        this.context = context.getApplicationContext();

        this.yyVideo = new YYVideo(context, getAppType(), false);

        this.yyVideo.setSessionType(SessionType.Room);

        this.yyVideo.setAppSubType(AppSubType.MultiConferenceParty);

        this.context = context.getApplicationContext();

        // Uses the front camera unless CameraIndexHelper reports -1 for it, in which case the back
        // camera index is taken.
        this.cameraIndex = CameraIndexHelper.getFrontCameraIndex() != -1 ? CameraIndexHelper.getFrontCameraIndex() : CameraIndexHelper.getBackCameraIndex();

        Logger.d(TAG, "VideoService create, with cameraIndex: " + cameraIndex);
    }

    /**
     * Always returns MultiConference. Its only other effect is that `throw null` raises a
     * NullPointerException when serviceConfig is null, so both the constructor and startVideo fail
     * at once without a config.
     */
    public final AppType getAppType() {
        AppType appType = AppType.MultiConference;
        if (serviceConfig == null)
            throw null;
        return appType;
    }

    /**
     * Static cache shared by every instance: -1 means not yet measured, 1 means low end and 0
     * means otherwise. It is filled on first use, which already happens while
     * defaultResolutionType is initialised, before the constructor body runs.
     */
    public static int cpuLevel = -1;
    /**
     * A device counts as low end when CPUFeatures.y() is below 2 or the value held in maxFreq is
     * at most 1000000. For example, y() = 8 with maxFreq = 2200000 gives cpuLevel 0 and the high
     * default resolution. A maxFreq of 900000 gives 1 and the 540p default.
     */
    public final boolean isLowEndDevice() {
        if (cpuLevel == -1) {
            int maxFreq = CPUFeatures.z();
            if (CPUFeatures.y() < 2 || maxFreq <= 1000000 || maxFreq < 0) {
                cpuLevel = 1;
            } else {
                cpuLevel = 0;
            }
        }
        return cpuLevel == 1;
    }

    /**
     * Starts disconnected. updateConnectState changes it from status codes, and leaveChannel sets
     * it back to VS_DISCONNECTED directly, without sending a statistics event.
     */
    public LiveConnectState connectState = LiveConnectState.VS_DISCONNECTED;
    /**
     * Maps a YYVideo status code onto connectState and reports the resulting state to the
     * statistics manager as SdkEvent 20 under key "stat". The event is sent for every recognised
     * code, even when the state does not change. Unrecognised codes return false, leave the state
     * as it was and send nothing.
     */
    public final boolean updateConnectState(int status) {
        LiveConnectState oState = connectState;
        boolean success = true;
        switch (status) {
            case 5003: // OP_NETWORK_CONNECTED
            case 6004: {
                connectState = LiveConnectState.VS_CONNECTED;
                break;
            }
            case 5004: { // OP_NETWORK_DISCONNECTED
                connectState = LiveConnectState.VS_DISCONNECTED;
                break;
            }
            case 5010: { // OP_NETWORK_RECONNECTING
                // A reconnecting code becomes VS_RECONNECTING only when the previous state was
                // connected, failed or P2P-disconnected. Any other prior state gives
                // VS_CONNECTING. For example, VS_CONNECTFAILED then 5010 gives VS_RECONNECTING,
                // while VS_DISCONNECTED then 5010 gives VS_CONNECTING.
                if (oState.getState() == LiveConnectState.VS_CONNECTED.getState() ||
                        oState.getState() == LiveConnectState.VS_CONNECTFAILED.getState() ||
                        oState.getState() == LiveConnectState.VS_P2PDISCONNECTED.getState()) {
                    connectState = LiveConnectState.VS_RECONNECTING;
                } else {
                    connectState = LiveConnectState.VS_CONNECTING;
                }
                break;
            }
            case 12001: { // OP_CONNECT_ERROR
                connectState = LiveConnectState.VS_CONNECTFAILED;
                break;
            }
            case 9000: { // OP_STATE_P2P_CONNECTED
                connectState = LiveConnectState.VS_P2PCONNECTED;
                break;
            }
            case 9001: { // OP_STATE_P2P_DISCONNECTED
                connectState = LiveConnectState.VS_P2PDISCONNECTED;
                break;
            }
            default: {
                success = false;
            }
        }
        if (success) {
            IStatisticsManager statisticsManager = avEngine.getStatisticsManager();
            Event event = new SdkEvent(20);
            event.putValue("stat", connectState);
            statisticsManager.notifyEvent(event);
        }
        return success;
    }
    @Override
    public boolean isInitialized() {
        // Answered by the shared VideoCrossPlatformApi singleton, not by this instance's started
        // flag.
        return VideoCrossPlatformApi.instance().inChannel();
    }
    @Override
    public void muteLocalVideoStream(boolean mute) {
        // The same flag goes to both calls, so muting affects the video mute and the local stream
        // send together.
        yyVideo.muteVideo(mute);
        yyVideo.muteLocalVideoStream(mute);
    }
    @Override
    public void muteRemoteVideoStream(long uid, boolean on) {

        Logger.d(TAG, "VideoService muteRemoteVideoStream uid -> " + uid + ", muted -> " + on);
        yyVideo.muteRemoteVideoStream(uid, on);
    }

    @Override
    public void muteAllRemoteVideoStreams(boolean mute){
        yyVideo.muteAllRemoteVideoStreams(mute);
    }

    @Override
    public void setDefaultMuteAllRemoteVideoStreams(boolean mute) {
        Logger.d(TAG, "VideoService setDefaultMuteAllRemoteVideoStreams muted -> " + mute);
        yyVideo.setDefaultMuteAllRemoteVideoStreams(mute);
    }

    @Override
    public void bindRemoteView(long uid, GLSurfaceView surfaceView, int renderMode) {
        yyVideo.setupLocalView(uid, surfaceView, renderMode);
    }
    @Override
    public void setRemoteVideoView(long uid, GLSurfaceView surfaceView, int renderMode) {
        yyVideo.setupRemoteView(uid, surfaceView, renderMode);
    }
    @Override
    public void unbindRemoteView(long uid) {
        yyVideo.clearFirstVideoFrameFlag(uid);
    }
    @Override
    public void clearRenderView() {

        yyVideo.clearRenderData();

    }
    @Override
    public void setLocalVideoView(GLSurfaceView surfaceView) {
        Logger.d(TAG, "VideoService attachRendererView. ");
        yyVideo.setShowView(surfaceView);
    }
    public boolean bindService() {
        Logger.d(TAG, "VideoService bindService.");


        // Binds YYVideo and registers micSeatListener with the shared API. Without this
        // registration, mic-seat results never reach avEngine's mic connector. Debug output is
        // switched off here and set again from Constants.DEBUG_ENABLED by startVideo. The method
        // always returns true.
        yyVideo.bind();

        VideoCrossPlatformApi.instance().setMicSeatChangeListener(micSeatListener);

        yyVideo.enableDebug(false, -1);
        return true;
    }
    @Override
    public void enableVenusEngine(String assetPath) {
        if (debugFlag) {

            // The same assetPath is passed for both arguments, and only in debug builds.
            yyVideo.enableVenusEngine(assetPath, assetPath);
        }
    }
    @Override
    public void setDrawFrameCallback(BigoBeautifyDrawFrameCallback callback) {

    }
    @Override
    public void onDrawFrame(byte[] data, int width, int height, int format, int rotation) {

    }
    /**
     * The engine-wide face-count listener: counts reported by YYVideo go on to it.
     */
    @Override
    public void setEventListener(final sdk.face.FaceDetector.FaceNumCallback callback) {
        // Wraps the public callback in the beauty library's FaceNumCallback type. A null callback
        // produces a null wrapper, which setFaceNumCallback ignores, so the previously registered
        // face-count callback stays in place.
        setFaceNumCallback(callback == null ? null : new FaceNumCallback() {
            @Override
            public void onFaceNumGot(int faceNum) {
                callback.onFaceNumGot(faceNum);
            }
        });
    }

    public void setFaceNumCallback(FaceNumCallback listener) {

        if (listener != null) {
            yyVideo.setFaceNumCallback(listener);
        }
    }
    @Override
    public void setEventListener(StateListener listener) {

        // A null listener is ignored, not rejected.
        if (listener != null) {
            listeners.add(listener);
        }
    }
    @Override
    public void getFaceNum() {

        yyVideo.getFaceNum();
    }
    @Override
    public void setBeautifyStrength(int level) {

        yyVideo.setBeautifyStrength(level);
    }
    @Override
    public void enableBeautyMode(boolean enable) {

        yyVideo.EnableFaceBeautify(enable);
    }
    @Override
    public void releaseBeautyResource() {

        VideoEngineUtils.startVideoEngine(this);
    }
    @Override
    public void setBeautifySkinWhite(String path, int pro) {

        yyVideo.setWhitenProgress(path, pro);
    }
    @Override
    public void setBeautifyBigEye(int level) {

        if (debugFlag) {
            // The two face-lift setters each pass their own level in one argument slot and -1 in
            // the other.
            yyVideo.setFaceliftLevel(level, -1);
        }
    }
    @Override
    public void setBeautifyThinFace(int level) {

        if (debugFlag) {
            yyVideo.setFaceliftLevel(-1, level);
        }
    }
    @Override
    public void setBeautifyFilter(String path, int level) {

        yyVideo.setFilterProgress(path, level);
    }
    @Override
    public void setSticker(String stickerPath) {

        if (debugFlag) {
            // A null or empty path unloads the current material instead of loading a new one.
            if (stickerPath != null && !stickerPath.isEmpty()) {
                yyVideo.loadStickerMaterial(stickerPath);
            } else {
                yyVideo.unloadMaterial();
            }
        }
    }
    @Override
    public void setVideoRotation(int layer) {
        yyVideo.setShowViewRenderMode(YYVideo.RenderMode.valueOf(layer));
    }
    @Override
    public void setLocalVideoMirrorMode(int layer) {
        Logger.d(TAG, "VideoService setLocalVideoMirrorMode mode -> " + layer);

        // 1 turns front-camera mirroring on and 2 turns it off. Any other value leaves the
        // mirroring as it was, with only the log line written.
        if (layer == 1) {
            yyVideo.enableFrontCameraMirrorImage(true);
        } else if (layer == 2) {
            yyVideo.enableFrontCameraMirrorImage(false);
        }
    }
    @Override
    public void enableCustomVideoCapture(boolean enable) {

        yyVideo.enableCustomVideoCapture(enable);
    }
    @Override
    public int pushVideoFrame(ByteBuffer dataBuffer, int dataLen, AestronVideoFrameParam param, double stride) {
        // YYVideo's return value is handed back unchanged.
        return yyVideo.sendCustomVideoCaptureDrawData(dataBuffer, dataLen, param, stride);
    }
    @Override
    public void setVideoEncodeParams(int width, int height, int degree, int color, boolean mirror, double trackId) {

        yyVideo.sendCustomVideoCaptureTextureData(width, height, degree, color, mirror, trackId);
    }
    @Override
    public float getCameraZoom() {

        return yyVideo.blackFrameRatio();
    }
    @Override
    public void setCameraTorchOn(boolean on) {

        yyVideo.enableTorch(on);
    }
    @Override
    public boolean isCameraTorchSupported() {

        return yyVideo.cameraSupportTorch();
    }
    @Override
    public boolean isFrontCamera() {

        CameraIndexHelper.ensureInit();
        return cameraIndex == CameraIndexHelper.frontCameraIndex;
    }
    @Override
    public void setPublishMode(int publishMode) {

        yyVideo.setStatId(publishMode);
    }
    @Override
    public void drawBitmap(Bitmap bitmap, int videoWidth, int videoHeight) {
        if(bitmap != null){

            // Allocates four bytes per pixel of videoWidth × videoHeight; for example, 720 × 1280
            // gives 3,686,400 bytes. copyPixelsToBuffer fills it from the bitmap, so the bitmap's
            // pixel data must fit in that size. A null bitmap clears the background display
            // instead.
            byte[] mWatermarkBuf = new byte[videoWidth * videoHeight * 4];
            bitmap.copyPixelsToBuffer(ByteBuffer.wrap(mWatermarkBuf));
            yyVideo.setBackgroundDisplay(mWatermarkBuf, videoWidth,videoHeight);
        }
        else{
            yyVideo.clearBackgroundDisplay();
        }
    }
    @Override
    public void setRemoteVideoMute(long uid, boolean isMute, int muteReason) {
        // Per-uid extra info comes from ChannelManager's static map. A uid with no entry is sent
        // an empty string, so enableMic never receives null. isMute and muteReason go to enableMic
        // unchanged.
        String extraInfo = ChannelManager.sChannelExtraInfos.get(uid);
        if (extraInfo == null) {
            extraInfo = "";
        }
        Logger.d(TAG, "enableMic: " + uid + ",enable: " + isMute + ",micNum: " + muteReason+",extraInfo: "+extraInfo);
        yyVideo.enableMic(uid, isMute, muteReason, extraInfo);
    }
    @Override
    public byte[] getVideoFrameData(int frameCount, Long timestamp) {
        return yyVideo.getVideoStatsEventsData(frameCount, timestamp);
    }

    @Override
    public void setVideoConfigs(Map<Integer, Integer> configs) {
        // Replaces the whole contents under the map's own lock. The new values reach YYVideo only
        // at the next startVideo, which is the only place setConfigs is called.
        synchronized (videoConfigs) {
            videoConfigs.clear();
            videoConfigs.putAll(configs);
        }
    }

    @Override
    public void startVideo() {
        // The YYVideo log and debug level 3 are enabled only when Constants.DEBUG_ENABLED is set;
        // otherwise the level passed is -1.
        if (Constants.DEBUG_ENABLED) {
            yyVideo.initLog();
        }
        yyVideo.enableDebug(Constants.DEBUG_ENABLED, Constants.DEBUG_ENABLED ? 3 : -1);

        yyVideo.setLogHandler(CallbackHolder.getInstance());

        // Copies the map into two parallel arrays whose index i holds the key and value of the
        // same entry, in the HashMap's iteration order. For example, {10→1, 20→0} could give keys
        // [10, 20] and vals [1, 0]. An empty map skips setConfigs entirely.
        synchronized (videoConfigs) {
            if (videoConfigs.size() > 0) {
                int[] keys = new int[videoConfigs.size()];
                int[] vals = new int[videoConfigs.size()];
                int i = 0;
                for (Integer key : videoConfigs.keySet()) {
                    keys[i] = key;
                    vals[i] = videoConfigs.get(key);
                    i++;
                }
                yyVideo.setConfigs(keys, vals);
            }
        }
        yyVideo.setAppType(getAppType(), AppSubType.MultiConferenceParty);

        // A connected config starts as UserInteractive and anything else as User. setClientRole
        // and setChannelConfig can change the role later.
        yyVideo.setPlayerRole(serviceConfig.isConnected() ? PlayerRole.UserInteractive: PlayerRole.User);

        YYVideoInterface.setProxy(false, 0, (short) 0);

        yyVideo.setFixGameOrientation(true);

        yyVideo.enableCamera2API(false);

        yyVideo.initHardwareCodec();
        // Hardware codecs are initialised first, then decoding and encoding are each forced off
        // when the app config does not declare support for them.
        yyVideo.setHWDocederForceDisable(!avEngine.getClientConfig().getAppConfig().mSupportHardwareDecoder);
        yyVideo.setHWEncoderForceDisable(!avEngine.getClientConfig().getAppConfig().mSupportHardwareEncoder);
        yyVideo.setCodeRateRange(1000, 1000000);
        yyVideo.setInitCodeRate(400000);
        yyVideo.setInitFrameRate(8);
        yyVideo.setPeerDecoderCfg(0);
        yyVideo.enableP2pInServer(false);
        yyVideo.enableFecVideo(false);
        yyVideo.enableVideoP2pModify(false);
        yyVideo.enableVideoDataWithAck(false);
        yyVideo.remoteVideoIsClosed(false);
        yyVideo.enableGroup(true);
        yyVideo.setIsCaller(false);
        yyVideo.setCallAccepted(true);
        yyVideo.enableCongestionControl(true);
        yyVideo.enableModifiedCongestionControl(true);
        yyVideo.setPeerSupportNewAlgo(false);
        yyVideo.setPeerSupportLongGop(false);
        yyVideo.enableVideoInterleave(false);

        yyVideo.setCameraIndex(cameraIndex);

        // Registers this object for SDK data and status callbacks. Every onVideoStatusChange
        // overload below is fed through this registration.
        yyVideo.setSdkDataListener(this);

        yyVideo.setVideoStatusListener(this);

        yyVideo.setUid(0);

        yyVideo.setCountry(TelephonyUtils.getCountry(context));

        String operator;
        // The lookup runs while holding the TelephonyUtils class monitor.
        synchronized (TelephonyUtils.class) {
            operator = "";
            try {
                // Any failure, including a null service, leaves the operator empty instead of aborting
                // startVideo.
                operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty operator is passed when the lookup failed.
        yyVideo.setOperator(operator, 1);

        // Frame and stats observers are attached before capture can be resumed below.
        yyVideo.setVideoFrameObserver(videoFrameObserver);

        VideoCrossPlatformApi.instance().setLocalVideoStatsListener(localStatsListener);

        VideoCrossPlatformApi.instance().setVideoRoomStatsListener(roomStatsListener);

        // When connected, the current resolutionType is used, and capture resumes only with
        // autoSubscribe. Otherwise a fixed 360p type is set and capture is not resumed here.
        if (serviceConfig.isConnected()) {
            yyVideo.setConfigResolutionType(resolutionType);

            if (serviceConfig.autoSubscribe) {

                yyVideo.resumeCapture();
            }
        } else {
            yyVideo.setConfigResolutionType(VideoEncoderConfiguration.VideoResolutionConfigType.Resolution_1to2_ratio9to8_360p.getValue());
        }
        boolean isBroadcaster = serviceConfig.isConnected();
        boolean isConnected = true;
        Logger.d(TAG, "VideoService preapre livemode -> " + isConnected + ", isBroadcaster -> " + isBroadcaster);
    }

    @Override
    public void stopVideo() {

        ChannelToken tokenInfo;
        // tokenInfo is copied under the lock and used outside it. expireTs serves as the PK
        // channel id here, in leaveChannel and in stopPk.
        synchronized (serviceConfig) {
            tokenInfo = serviceConfig.tokenInfo;
        }
        if (tokenInfo != null) {
            yyVideo.leavePKChannel(tokenInfo.expireTs);
        }
        // All teardown steps share one try. A failure skips the remaining steps but is only
        // logged, and started is cleared either way, so the next joinChannel goes through
        // firstJoinChannel.
        try {

            yyVideo.pauseCapture();
            yyVideo.setShowViewRenderMode(YYVideo.RenderMode.CENTER_CROP);
            yyVideo.setDisplayOrientation(YYVideo.Orientation.PORTRAIT);
            yyVideo.unbindForResident();

        } catch (Exception e) {

            Log.w(TAG, "VideoService unPrepare stop video failed", e);
        }
        started = false;

        Logger.d(TAG, "VideoService unPrepare");
    }

    /**
     * The channel name and preview uid are registered before either join path runs. On the first
     * call started takes firstJoinChannel's result; on later calls started stays true even when
     * reJoinChannel fails. params.proxyInfo is dereferenced here, so it must not be null.
     */
    public boolean joinChannel(JoinParams params) {
        VideoCrossPlatformApi.instance().preSetJoinChannelInfo(new VideoChannelInfo(params.channelName));
        yyVideo.updatePreviewUid(params.proxyInfo.uid);
        boolean suc;
        if (!started) {
            suc = firstJoinChannel(params);
            started = suc;
        } else {
            suc = reJoinChannel(params);
        }
        Logger.d(TAG, "VideoService start suc -> " + suc);
        return suc;
    }

    @Override
    public void leaveChannel() {
        Logger.d(TAG, "VideoService stop mStarted -> " + started);
        // Does nothing until a first join has succeeded. started is not cleared here.
        if (!started) {
            return;
        }
        ChannelToken tokenInfo;
        synchronized (serviceConfig) {
            tokenInfo = serviceConfig.tokenInfo;
        }
        if (tokenInfo != null) {
            long pkSid = tokenInfo.expireTs;
            // The PK channel is left only for a non-zero id.
            if (pkSid != 0) {
                yyVideo.leavePKChannel(pkSid);
            }
        }
        // Disables beautify, resets connectState, moves cameraIndex back to front (or back when
        // there is no front camera) and clears black-frame stats, all before YYVideo leaves the
        // channel.
        yyVideo.EnableFaceBeautify(false);
        connectState = LiveConnectState.VS_DISCONNECTED;
        CameraIndexHelper.ensureInit();
        int index;
        if (CameraIndexHelper.frontCameraIndex != -1) {
            CameraIndexHelper.ensureInit();
            index = CameraIndexHelper.frontCameraIndex;
        } else {
            CameraIndexHelper.ensureInit();
            index = CameraIndexHelper.backCameraIndex;
        }
        cameraIndex = index;
        yyVideo.clearBlackFrameStat();
        yyVideo.leaveChannel();
    }

    @Override
    public void startPreview() {
        Logger.d(TAG, "VideoService startPreview. ");
        // Without autoSubscribe this method only logs.
        if (serviceConfig.autoSubscribe) {
            yyVideo.resumeCapture();
        }
    }

    @Override
    public void stopPreview() {
        Logger.d(TAG, "VideoService stopPreview. ");
        yyVideo.pauseCapture();
    }

    @Override
    public void updateIpInfos(long sid, List<IpInfo> ipInfos) {
        Logger.d(TAG, "VideoService onRegetChannelRes sid -> " + sid);
        // A null list or a zero sid is ignored. Otherwise the list is converted to YYVideo's
        // IPInfo type and handed to handleReget.
        if (ipInfos != null && sid != 0) {
            List<IPInfo> videoIpInfoList = EntityTransverter.toIpInfoList(ipInfos);
            yyVideo.handleReget(videoIpInfoList, sid, 0);
        }
    }

    @Override
    public void switchCamera() {
        int backCamera;
        CameraIndexHelper.ensureInit();
        // backCamera holds the target index: the back camera when currently on the front one, and
        // the front camera otherwise. For example, with front 1 and back 0 and cameraIndex 1, the
        // switch goes to 0. A target of -1 leaves cameraIndex and YYVideo unchanged and logs an
        // error.
        if (cameraIndex == CameraIndexHelper.frontCameraIndex) {
            CameraIndexHelper.ensureInit();
            backCamera = CameraIndexHelper.backCameraIndex;
        } else {
            CameraIndexHelper.ensureInit();
            backCamera = CameraIndexHelper.frontCameraIndex;
        }
        if (backCamera != -1) {
            cameraIndex = backCamera;
            yyVideo.switchCamera(backCamera);
            Logger.d(TAG, "VideoService switchCamera -> " + cameraIndex);
        } else {
            Log.e(TAG, "VideoService get swtich camera idx error, maybe there is only one camera");
        }
    }

    @Override
    public void setRemoteVideoState(long sid, int pageIndex) {

        Logger.d(TAG, "queryChannelUserList: " + sid + ",pageIdx: " + pageIndex);

        // The result of this query comes back as status 18002 and a failure as 18005, both decoded
        // in dispatchStatusArray.
        yyVideo.getRoomUserList(sid, pageIndex);
    }

    public void stopPk() {

        ChannelToken tokenInfo;
        synchronized (serviceConfig) {
            tokenInfo = serviceConfig.tokenInfo;
        }
        // Performs the same PK leave as leaveChannel but does not leave the main channel or touch
        // started.
        if (tokenInfo != null) {
            if (tokenInfo.expireTs != 0) {
                Logger.d(TAG, "VideoService stopPk pkSid -> " + tokenInfo.expireTs);
                yyVideo.leavePKChannel(tokenInfo.expireTs);
            }
        }
    }

    @Override
    public void setVideoProfile(int appId) {

        yyVideo.setAppId(appId);
    }

    @Override
    public void setOrientation(AestronOrientation orientation) {
        Log.i(TAG, "VideoService setLocalVideoOrientation orientation -> " + orientation);
        // Uses the resolution type chosen most recently, so orientation follows
        // setAllVideoMaxEncodeParams.
        yyVideo.setVideoCaptureOrientation(resolutionType, orientation);
    }

    @Override
    public void setAllVideoMaxEncodeParams(int setType, int winSize) {
        int type;
        // setType is accepted only inside [defaultResolutionType, Resolution_num); any other
        // value, such as one below the default, falls back to defaultResolutionType. A low-end
        // device at the default is then pinned to 540p. The result is kept in resolutionType for
        // startVideo, setOrientation and setRenderInfos.
        if(setType>=defaultResolutionType && setType<VideoEncoderConfiguration.VideoResolutionConfigType.Resolution_num.getValue()){
            type = setType;
        }else{
            type = defaultResolutionType;
        }
        // low end devices can't use highEnd
        if(type==defaultResolutionType && isLowEndDevice()){
            type = VideoEncoderConfiguration.VideoResolutionConfigType.Resolution_1User_540p.getValue();
        }
        resolutionType = type;
        yyVideo.setVideoMaxEncodeParams(resolutionType,winSize);
        yyVideo.setConfigResolutionType(resolutionType,true);
    }

    @Override
    public void setVideoRateArrays(int[] lowRateRangeArray, int[] lowRateValueArray, int[] normalRateRangeArray,
                                   int[] normalRateValueArray, int[] highRateRangeArray, int[] highRateValueArray,
                                   int[] vipValueArray) {
        // All arrays are passed only when lowRateRangeArray is non-empty. When it is null or
        // empty, no call is made and the other arrays are not examined.
        if (lowRateRangeArray == null || lowRateRangeArray.length <= 0) {

        } else {

            yyVideo.setVideoInfoList2(lowRateRangeArray, lowRateValueArray, normalRateRangeArray,
                    normalRateValueArray, highRateRangeArray, highRateValueArray, vipValueArray);
        }
    }

    @Override
    public Map<Integer, Long> getGlobalRecvUdpPortMap() {

        // Returns a new empty map on every call. The three port methods below do nothing.
        return new HashMap<>();
    }
    @Override
    public void clearGlobalRecvUdpPortMap() {

    }
    @Override
    public void eraseGlobalRecvUdpPort(int port) {


    }
    @Override
    public void insertGlobalRecvUdpPort(int port, long uid) {


    }
    @Override
    public void setChannelConfig(ChannelConfig channelConfig) {
        // Sets the join timestamp, live type 0 and an interactive role with seat -1 before joining
        // the PK channel. The (int) cast passes only the low 32 bits of pkSid as the last-but-one
        // argument. stopPk or leaveChannel leaves this channel again.
        Logger.d(TAG, "VideoService startPk pkSid -> " + channelConfig.pkSid + ", pkUid -> " + channelConfig.pkUid);
        yyVideo.setJoinPKChannelTs(channelConfig.proxyInfo.joinTs);
        yyVideo.setLiveType(0);
        yyVideo.setPlayerRoleAndSeatId(PlayerRole.UserInteractive, -1);
        yyVideo.joinPKChannel(channelConfig.pkSid, channelConfig.pkUid,
                channelConfig.proxyInfo.timestamp,
                channelConfig.proxyInfo.token, EntityTransverter.toIpInfoList(channelConfig.proxyInfo.ipInfos), null,
                (int)channelConfig.pkSid,0);
    }

    @Override
    public boolean snapshot(int videoType, OutputStream output) {

        return yyVideo.snapshot(videoType, output);
    }

    @Override
    public void setMediaSideCallback(BigoMediaSideCallback callback) {

        Logger.d(TAG, "setBigoMediaSideCallback");
        // A null callback passes null to YYVideo; any other callback is wrapped in an adapter
        // first.
        MediaSideCallbackAdapter callbackAdapter = null;
        if(callback != null){
            callbackAdapter = new MediaSideCallbackAdapter(callback);
        }
        yyVideo.setMediaSideCallback(callbackAdapter);
    }

    /**
     * Holds the callback only weakly. If the caller keeps no strong reference, the callback can be
     * collected, and incoming side info is then dropped without any error.
     */
    public class MediaSideCallbackAdapter implements YYVideo.IMediaSideCallback{
        public WeakReference<BigoMediaSideCallback> callback = null;

        public MediaSideCallbackAdapter(BigoMediaSideCallback callback){
            this.callback = new WeakReference<>(callback);
        }
        @Override
        public void onRecvMediaSideInfo(long uid, ByteBuffer payloadBuffer, int payloadType) {

            if(callback.get() != null){
                callback.get().onRecvMediaSideInfo(uid, payloadBuffer, payloadType);
            }
        }
    }

    public void sendMediaSideInfo(ByteBuffer frame) {

        yyVideo.sendMediaSideInfo(frame);
    }

    @Override
    public void setVideoPlaySmoothStatusListener(VideoPlaySmoothStatusListener listener) {
        yyVideo.setOnVideoPlaySmoothStatusListener(listener);
    }

    @Override
    public boolean getVideoPlaySmoothStatus() {

        return yyVideo.getVideoPlaySmoothStatus();
    }

    @Override
    public int setWatermark(WatermarkOptions watermarkOptions) {
        // Null options remove the watermark, and any other options add one. YYVideo's result is
        // returned unchanged in both cases.
        if (watermarkOptions == null) {
            return yyVideo.removeWaterMark();
        } else {
            return yyVideo.addWatermark(watermarkOptions.watermarkUrl, watermarkOptions.x, watermarkOptions.y, watermarkOptions.width, watermarkOptions.height);
        }
    }

    @Override
    public void setRenderInfos(Map<Integer, VideoRenderInfo> renderInfos, short width, short height) {

        StringBuilder renderInfoSb = new StringBuilder();
        // remoteUidMap is rebuilt from scratch on each call in renderInfos' iteration order, keyed
        // by seat. getVersion relies on it to split local and remote statistics.
        remoteUidMap.clear();

        renderInfoSb.append("setupVideoRenderInfo: w -> ").append(width).append(" h -> ").append(height).append(" size -> ").append(renderInfos.size()).append("\n");

        for (Map.Entry<Integer, VideoRenderInfo> item : renderInfos.entrySet()) {

            renderInfoSb.append("seat: ").append(item.getKey()).append(",canvas: ").append(item.getValue()).append("\n");
            remoteUidMap.put(item.getKey(), item.getValue().uid);
        }
        Logger.d(TAG, renderInfoSb.toString());

        // Only seats whose VideoRenderInfo converts to non-null interactive info are passed on,
        // keyed by seat number, together with width and height.
        HashMap userInfoMap = new LinkedHashMap<>();
        for (Map.Entry<Integer, VideoRenderInfo> item : renderInfos.entrySet()) {

            if (EntityTransverter.toInteractiveUserInfo(item.getValue()) != null) {
                userInfoMap.put(item.getKey(), EntityTransverter.toInteractiveUserInfo(item.getValue()));
            }
        }
        yyVideo.setInteractiveUids(userInfoMap, width, height, 0L);

        int micCount = avEngine.getChannelManager().getChannelUser().size();
        int videoCount = userInfoMap.size();
        int type;
        switch (videoCount) {
            case 1:
            case 2:
                type = VideoEncoderConfiguration.VideoResolutionConfigType.Resolution_multiUser_1to2_360p
                        .getValue();
                break;
            case 3:
            case 4:
                type = VideoEncoderConfiguration.VideoResolutionConfigType.Resolution_multiUser_3to4_360p
                        .getValue();
                break;
            case 5:
            case 6:
                type = VideoEncoderConfiguration.VideoResolutionConfigType.Resolution_multiUser_5to6_240p
                        .getValue();
                break;
            case 7:
            case 8:
            case 9:
                type = VideoEncoderConfiguration.VideoResolutionConfigType.Resolution_multiUser_7to9_240p
                        .getValue();
                break;
            default:
                type = VideoEncoderConfiguration.VideoResolutionConfigType.Resolution_multiUser_7to9_240p.getValue();
        }

        type = serviceConfig.role == 0 ? resolutionType : resolutionType;
        Logger.d(TAG, "updateVideoRate micCount -> " + micCount + ", videoMicCount -> " + videoCount + ", type -> " + type);
        yyVideo.setConfigResolutionType(type);
    }

    @Override
    public Map<String, Object> getVideoStats() {
        Map<String, Object> vStats = new HashMap<>();
        // The two keys hold YYVideo's current read and write code rates.
        vStats.put("videoReadKbps", yyVideo.getReadCodeRate());
        vStats.put("videoWriteKbps", yyVideo.getWriteCodeRate());

        return vStats;
    }

    /**
     * Seat callbacks are re-posted to the HttpThreadHolder handler, so seat handling runs on the
     * same handler as the posted status dispatches.
     */
    public OnVsMicSeatChangeListener micSeatListener = new OnVsMicSeatChangeListener() {
        // Builds a seat map keyed by uid, where a duplicate uid keeps the last seat seen. The
        // channel name is looked up from the response sid. The map goes with seq, resCode and
        // version to onSendClientRoleResult with role 1.
        private void handleEnableMicRes(VsEnableMicRes vsEnableMicRes) {
            Logger.d(TAG, "onEnableMicRes  res = [" + vsEnableMicRes + "] ");

            long sid = vsEnableMicRes.getSid();

            String channelName = avEngine.getUserMicConnector().getNowChannelNameBySid(sid);

            IUserMicConnector micConnector = avEngine.getUserMicConnector();
            int userRole = 1;
            long uid = vsEnableMicRes.getSid();
            long seq = vsEnableMicRes.getSeqId();
            long resCode = vsEnableMicRes.getResCode();
            long version = vsEnableMicRes.getOrderVersion();

            HashMap<Long, ChannelMicUser> seats = new HashMap<>();
            for (VsMicSeat s : vsEnableMicRes.getMicSeats()) {
                ChannelMicUser channelMicUser = new ChannelMicUser(channelName,
                        vsEnableMicRes.getSid(),
                        s.getUid(),
                        s.getMicNum(),
                        s.getVideoMuted(),
                        s.getAudioMuted(),
                        s.getTimestamp(),
                        s.getExtraInfo());
                seats.put(channelMicUser.uid, channelMicUser);
            }
            micConnector.onSendClientRoleResult(userRole, uid, seq, resCode, version, seats);
        }

        // Same conversion as handleEnableMicRes, but only the version accompanies the seats, and
        // they go to onMicStatusUpdate.
        private void handleMicSeatsUpdate(VsMicSeats vsMicSeats) {
            Logger.d(TAG, "onMicSeatsUpdate  micSeats = [" + vsMicSeats + "] ");

            long sid = vsMicSeats.getSid();

            String channelName = avEngine.getUserMicConnector().getNowChannelNameBySid(sid);

            IUserMicConnector micConnector = avEngine.getUserMicConnector();
            int userRole = 1;
            long uid = vsMicSeats.getSid();
            long version = vsMicSeats.getVersion();

            HashMap<Long, ChannelMicUser> seats = new HashMap<>();
            for (VsMicSeat s : vsMicSeats.getMicSeats()) {
                ChannelMicUser channelMicUser = new ChannelMicUser(channelName,
                        vsMicSeats.getSid(),
                        s.getUid(),
                        s.getMicNum(),
                        s.getVideoMuted(),
                        s.getAudioMuted(),
                        s.getTimestamp(),
                        s.getExtraInfo());
                seats.put(channelMicUser.uid, channelMicUser);
            }
            micConnector.onMicStatusUpdate(userRole, uid, version, seats);
        }

        @Override
        public void onEnableMicRes(VsEnableMicRes vsEnableMicRes) {
            HttpThreadHolder.getHandler().post(() -> handleEnableMicRes(vsEnableMicRes));
        }

        @Override
        public void onMicSeatsUpdate(VsMicSeats micSeats) {
            HttpThreadHolder.getHandler().post(() -> handleMicSeatsUpdate(micSeats));
        }
    };

    @Override
    public void setClientRole(int clientRole) {
        Logger.d(TAG, "VideoService markClientRole role -> " + clientRole);
        // 1 takes the interactive path and any other value the audience path; both unmute video.
        // Capture resumes only for the interactive role with autoSubscribe. The multi-conference
        // live policy is off for interactive and on otherwise, matching what firstJoinChannel sets
        // from isConnected.
        if (clientRole == 1) {

            yyVideo.muteVideo(false);

            yyVideo.setPlayerRole(PlayerRole.UserInteractive);

            if (serviceConfig.autoSubscribe) {

                yyVideo.resumeCapture();
            } else {

                yyVideo.pauseCapture();
            }

            yyVideo.enableMultiConferenceLivePolicy(false);
        } else {

            yyVideo.muteVideo(false);

            yyVideo.setPlayerRole(PlayerRole.User);

            yyVideo.pauseCapture();

            yyVideo.enableMultiConferenceLivePolicy(true);

        }
    }

    /**
     * Frames are forwarded on whatever thread YYVideo calls from, without posting, unlike the
     * status callbacks.
     */
    public YYVideo.IVideoFrameObserver videoFrameObserver = new YYVideo.IVideoFrameObserver() {
        @Override
        public void onCaptureVideoFrame(byte[] byteBuffer,
                                        int width, int height, int fps, int pixformat, int format, long utc) {
            avEngine.getAVEngineCallback().onCaptureVideoFrame(byteBuffer, width, height, fps, pixformat, format, utc);
        }
    };

    /**
     * The two stats listeners also forward directly to avEngine's callback without posting.
     */
    public OnLocalVideoStatsListener localStatsListener = new OnLocalVideoStatsListener() {
        @Override
        public void onLocalVideoStats(LocalVideoStats stats) {

            avEngine.getAVEngineCallback().onLocalVideoStats(stats);
        }
    };

    public OnVideoRoomStatsListener roomStatsListener = new OnVideoRoomStatsListener() {
        @Override
        public void onVideoRoomStats(VideoStats stats) {

            avEngine.getAVEngineCallback().onVideoRoomStats(stats);
        }
    };

    /**
     * Turns a cumulative frame total into frames per second measured over windows of at least one
     * second. Each instance keeps its own baseline.
     */
    public static class FrameRateCounter {
        public int frameCount = 0;
        public long lastUptimeMs = 0;
        public double frameRate = 0.0;

        // totalEncodeCount: cumulative frame count reported by the engine
        public void recordFrame(int totalEncodeCount) {
            long uptimeMs = SystemClock.uptimeMillis();
            // On the first call, or when the total has gone backwards, only the baseline is stored
            // and no rate is computed.
            if (lastUptimeMs == 0 || frameCount > totalEncodeCount) {
                lastUptimeMs = uptimeMs;
                frameCount = totalEncodeCount;
                return;
            }

            long timespanMs = uptimeMs - lastUptimeMs;
            // Example: baseline 300 frames at 10,000 ms, then a call at 12,500 ms with total 375
            // gives 75 / 2.5 = 30.0 fps and a new baseline. Calls less than 1000 ms apart keep
            // both the previous rate and the baseline.
            if (timespanMs >= 1000) {
                double frameTimespan = totalEncodeCount - frameCount;
                frameRate = frameTimespan * 1.0 / (timespanMs * 1.0 / 1000.0);

                lastUptimeMs = uptimeMs;
                frameCount = totalEncodeCount;
            }
        }
    }

    /** Leaves the channel and stops the video; the service can be bound again later. */
    @Override
    public void release() {
        // Order matters: leaveChannel acts only while started is true, and stopVideo clears it, so
        // the reverse order would skip leaving the channel.
        leaveChannel();
        stopVideo();
    }

    /** Running from a successful bindService until stopVideo. */
    @Override
    public boolean isRunning() {
        // Reflects the started flag.
        return started;
    }

    /** A join needs a channel name and a token; there is no other precondition for video. */
    @Override
    public boolean checkCapability(JoinParams joinParams) {
        // Returns true for non-null params with a non-empty channel name; no other field is
        // checked.
        return joinParams != null && joinParams.channelName != null && !joinParams.channelName.isEmpty();
    }

    /**
     * Raw buffers without frame parameters are not sent: YYVideo takes frames only through
     * pushVideoFrame(ByteBuffer, int, AestronVideoFrameParam, double).
     */
    @Override
    public void pushVideoFrame(ByteBuffer byteBuffer) {
        Logger.d(TAG, "pushVideoFrame without frame params ignored");
    }

    @Override
    public String getVersion() {
        // Builds multi-line debug text, not a version number. Each call also advances both frame
        // counters when the local uid appears in remoteUidMap.
        StringBuilder textView = new StringBuilder();
        StringBuilder local = new StringBuilder();
        StringBuilder remote = new StringBuilder();
        StringBuilder config = new StringBuilder();
        StringBuilder codecType = new StringBuilder();

        long myUid = avEngine.getMediaSdkState().uid;
        int videoCodecType = -1;
        int videoDecodeType = -1;
        for (Map.Entry<Integer,Long> item:remoteUidMap.entrySet()
                ) {
            // The Long unboxes here, so this is a numeric match against the SDK uid. That entry
            // fills the local section and every other seat adds a remote section.
            if(item.getValue() == (myUid)){
                videoCodecType = yyVideo.getCodecType();

                encodeFrameCounter.recordFrame(yyVideo.getEncodeCount());
                captureFrameCounter.recordFrame(yyVideo.getCameraCapCount());

                local.append("captureWidth: ").append(yyVideo.getCameraOpenWidth()).append(" captureHeight: ")
                        .append(yyVideo.getCameraOpenHeight()).append("\n");
                local.append("encodeWidth: ").append(yyVideo.getEncodeWidth()).append( " encodeHieght: ")
                        .append(yyVideo.getEncodeHeight()).append("\n");
                local.append("codeRate: ").append(yyVideo.getCodeRate()).append(" CodecType: ")
                        .append(yyVideo.getCodecType()).append(" FrameRate: ").append(yyVideo.getFrameRate())
                        .append("\n");
                local.append("captureFrameRate: ").append((int)captureFrameCounter.frameRate)
                        .append(" encodeFrameRate: ").append((int)encodeFrameCounter.frameRate).append("\n");
                local.append("encodeCount: ").append(yyVideo.getEncodeCount()).append("\n");
            } else {
                videoDecodeType = yyVideo.getDeccodeType();
                yyVideo.getPlayFrameRate(item.getValue());
                remote.append("Mic").append(item.getKey()).append(" , ").append(item.getValue()).append("\n");
                remote.append("decWidth: ").append(yyVideo.getRemoteWidth()).append(" decHieght: ")
                        .append(yyVideo.getRemoteHeight()).append(" PlayFrameRate: ")
                        .append(yyVideo.getPlayFrameRate(item.getValue())).append("\n");
            }
        }
        // -1 means no entry of that kind was found, and the line is then left out.
        codecType.append(videoCodecType == -1? "":"codecType: "+videoCodecType+"\n")
                .append(videoDecodeType == -1 ? "":"decodecType: "+videoDecodeType+"\n");
        if (!videoConfigs.isEmpty()) {
            config.append("VideoConfig: ");
            for (Map.Entry<Integer, Integer> _config : videoConfigs.entrySet()) {
                config.append(_config.getKey()).append("-").append(_config.getValue()).append("  ");
            }
            config.append("\n");
        }

        return textView.append("----------Video statistics----------\n")
                .append("VideoDataFlow: ").append("read ").append(yyVideo.getReadCodeRate()).append(" kbps, ")
                .append("write ").append(yyVideo.getWriteCodeRate()).append(" kbps ")
                .append("rtt: ").append(yyVideo.getRtt()).append("\n")
                .append("LossPkgCount: ").append(yyVideo.getLossPackageCount()).append(" LossRate: ").append(yyVideo.getLossRate()).append("\n")
                .append(local.toString())
                .append("video bandwidth: ").append(yyVideo.getBandwidth()).append("\n")
                .append("remote width: ").append(yyVideo.getRemoteWidth()).append(" remote height: ").append(yyVideo.getRemoteHeight()).append("\n")
                .append("send Byte: ").append(yyVideo.getBytesSend()).append(" recv byte: ").append(yyVideo.getBytesRecv()).append("\n")
                .append("loss rate: ").append(yyVideo.getLossRate()).append( " loss rate count: ").append(yyVideo.getLossPackageCount()).append("\n")
                .append("playFrameRate: ").append(yyVideo.getPlayFrameRate(myUid)).append("\n")
                .append("EncodeOutputDelayed: ").append(yyVideo.mEncodeOutputDelayed).append(" DecodeOutputDelayed: ")
                .append(yyVideo.mDecodeOutputDelayed).append("\n")
                .append("EncodeASMDisabled: ").append(yyVideo.mEncodeASMDisabled).append("\n")
                .append("DecoderConfig: ").append(yyVideo.getDecoderConfig()).append("\n")
                .append("socketType: ").append(yyVideo.getSocketType()).append("\n")
                .append(remote.toString())
                .append(codecType.toString())
                .append(config.toString()).toString();
    }

    @Override
    public void onVideoStatusChange(int status) {
        Logger.d(TAG, "VideoService onStatusChange -> status(" + status + ")");
        // Status 6005 is dispatched with the local SDK uid as param1. This overload dispatches on
        // the caller's thread, while the overloads with parameters post to the handler.
        if (6005 == status) {
            dispatchVideoStatus(status, avEngine.getMediaSdkState().uid, 0);
            return;
        }
        dispatchVideoStatus(status, 0, 0);
    }

    @Override
    public void onVideoStatusChange(int status, long param) {
        Logger.d(TAG, "VideoService onStatusChange -> status(" + status + ") param(" + param + ")");
        // Posted to the HttpThreadHolder handler, so dispatch runs there in posting order.
        HttpThreadHolder.getHandler().post(() -> dispatchStatus(status, param));
    }

    @Override
    public void onVideoStatusChange(int status, long param1, long param2) {
        Logger.d(TAG, "VideoService onStatusChange -> status(" + status + ") param(" + param1 + ") param2(" + param2 + ")");
        HttpThreadHolder.getHandler().post(() -> dispatchStatusWithParams(status, param1, param2));
    }

    @Override
    public void onVideoStatusChange(int status, List<IPInfo> ipInfos, long timestamp, long sid, byte[] cookie, int mediaType, int extra) {
        // Only logged; this overload and the one below send nothing to dispatchVideoStatus.
        Logger.d(TAG, "VideoService onStatusChange -> status(" + status + ") timestamp(" + timestamp + ") sid(" + sid + ") mediaType(" + mediaType
                + ")");
    }

    @Override
    public void onVideoStatusChange(int status, long uid, long sid, short resCode) {
        Logger.d(TAG, "VideoService onStatusChange -> status(" + status + ") uid(" + uid + ") sid(" + sid + ") resCode(" + (int) resCode
                + ")");
    }

    @Override
    public void onVideoStatusChange(int status, long[] params) {
        Logger.d(TAG, "VideoService onStatusChange -> status(" + status + ") params" + PrintUtils.toString(params));
        HttpThreadHolder.getHandler().post(() -> dispatchStatusArray(status, params));
    }

    private void dispatchStatus(int videoStatus, long param1) {

        dispatchVideoStatus(videoStatus, param1, 0);
    }

    private void dispatchStatusWithParams(int videoStatus, long param1, long param2) {

        dispatchVideoStatus(videoStatus, param1, param2);
    }

    /**
     * Decodes array-shaped status payloads. Room-list and mic codes go straight to their managers;
     * everything else is reduced to two longs for dispatchVideoStatus.
     */
    private void dispatchStatusArray(int videoStatus, long[] params) {
        long param1 = 0;
        long param2 = 0;
        switch (videoStatus) {
            case 5002: // OP_FIRST_IFRAME_ARRIVE
                long uid;
                // The array is read as [uid, p1, p2], and the callback receives them in that order
                // after int casts. For example, [1001, 720, 1280] gives
                // onFirstRemoteVideoFrame(1001, 720, 1280, elapsed). Fewer than three elements
                // send zeros.
                if (params == null || params.length < 3) {
                    param1 = 0;
                    param2 = 0;
                    uid = 0;
                } else {
                    param1 = params[2];
                    param2 = params[1];
                    uid = params[0];
                    if (params.length >= 4) {
                        long flag = params[3];
                    }
                }
                int elapsedFromJoinChannel = avEngine.getStatisticsManager().getElapsedTsFromJoinChannel();
                Logger.d("AV_SDK",
                        "OnVideoStatusListener [OP_FIRST_IFRAME_ARRIVE] -> " + PrintUtils.toString(videoStatus, params)
                                + ", elapse:" + elapsedFromJoinChannel);

                avEngine.getAVEngineCallback().onFirstRemoteVideoFrame(uid, (int) param2, (int) param1, elapsedFromJoinChannel);
                break;
            // These two codes are consumed here and never reach updateConnectState.
            case 18001:
            case 18003:
                break;
            case 18002: // OP_VIDEO_ROOM_USER_LIST
                Logger.d(TAG, "OnVideoStatusListener [OP_VIDEO_ROOM_USER_LIST] -> "
                        + PrintUtils.toString(videoStatus, params));
                IChannelManagerEx channelManager = avEngine.getChannelManager();
                // The full array is handed over unchanged. The same holds for the timeout paths
                // below; the mic timeout also passes 1.
                channelManager.onQueryChannelUserListResult(params);
                break;
            case 18004: // OP_VIDEO_ENABLE_MIC_FAILED
                Logger.d(TAG, "OnVideoStatusListener [OP_VIDEO_ENABLE_MIC_FAILED] -> "
                        + PrintUtils.toString(videoStatus, params));
                IUserMicConnector userMicConnector = avEngine.getUserMicConnector();
                userMicConnector.onSendClientRoleTimeout(params, 1);
                break;
            case 18005: // OP_VIDEO_GET_USER_ROOM_LIST_FAILED
                Logger.d(TAG, "OnVideoStatusListener [OP_VIDEO_GET_USER_ROOM_LIST_FAILED] -> "
                        + PrintUtils.toString(videoStatus, params));

                avEngine.getChannelManager().onQueryChannelUserListTimeout(params);
                break;

            default:
                // Takes the first two elements, or 0 where they are missing. For example, [5, 7,
                // 9] dispatches 5 and 7, and a null array dispatches 0 and 0.
                if (params != null) {
                    param1 = params.length > 0 ? params[0] : 0;
                    param2 = params.length > 1 ? params[1] : 0;
                }
                dispatchVideoStatus(videoStatus, param1, param2);
        }
    }

    /**
     * Prepares YYVideo with the proxy uid, the sid and half of timeoutMs; for example, 10000
     * becomes 5000. The version, model and device strings are encoded with the platform default
     * charset. Any exception returns false, so started stays false and the next join tries this
     * full path again.
     */
    public final boolean firstJoinChannel(JoinParams params) {

        long userId = params.sid;
        byte[] extraInfo = params.extraInfo;
        ProxyInfo videoProxyInfo = params.proxyInfo;

        boolean suc = false;
        try {

            yyVideo.prepare(videoProxyInfo.uid, userId, 0,
                    videoProxyInfo.sessionFlag, videoProxyInfo.netType.byteValue(), videoProxyInfo.timestamp,
                    params.timeoutMs / 2, videoProxyInfo.token, extraInfo,
                    "1.7.0.2".getBytes(),
                    Build.MODEL.getBytes(),
                    DeviceInfo2.getDeviceInfo().getBytes());

            // The live policy is enabled for a non-connected config, as setClientRole does for the
            // audience role.
            yyVideo.enableMultiConferenceLivePolicy(!serviceConfig.isConnected());

            List<IPInfo> ipInfoList = EntityTransverter.toIpInfoList(videoProxyInfo.ipInfos);
            yyVideo.networkOP(ipInfoList, 0);

            // start video listen or push video stream
            if (serviceConfig.autoSubscribe) {
                // Without autoSubscribe the join completes but YYVideo's video start is not
                // issued.
                yyVideo.startVideo();
            }
            suc = true;

            Logger.d(TAG, "VideoService firstJoin sid=" + userId + " mVideoProxyInfo=" + videoProxyInfo);
        } catch (Exception e) {
            Log.w(TAG, "VideoService start video failed", e);
            suc = false;
        }
        return suc;
    }

    /**
     * Skips prepare and joins directly with the sid, timestamp, half of timeoutMs and the
     * converted IP list. An exception is logged and false is returned.
     */
    public final boolean reJoinChannel(JoinParams params) {
        long userId = params.sid;
        byte[] extraInfo = params.extraInfo;
        ProxyInfo videoProxyInfo = params.proxyInfo;
        boolean suc = false;
        try {

            Logger.d(TAG, "VideoService reJoin sid=" + userId
                    + " mVideoProxyInfo=" + videoProxyInfo);

            List<IPInfo> ipInfoList = EntityTransverter.toIpInfoList(videoProxyInfo.ipInfos);
            yyVideo.joinChannel(userId, 0, videoProxyInfo.timestamp, params.timeoutMs / 2, ipInfoList, extraInfo, 0);
            suc = true;
        } catch (Exception e) {
            Log.w(TAG, "VideoService reJoin failed", e);
        }
        return suc;
    }

    public final void dispatchVideoStatus(int videoStatus, long param1, long param2) {
        // The four first-event codes go only to avEngine callbacks and bypass updateConnectState.
        // Every other code updates connectState first and is then matched below.
        if (6003 == videoStatus ||
                5022 == videoStatus ||
                5002 == videoStatus ||
                6005 == videoStatus) {
            PrintUtils.toString(videoStatus, param1, param2);
            if (5002 == videoStatus) { // OP_FIRST_IFRAME_ARRIVE
                Logger.d(TAG, "OnVideoStatusListener [OP_FIRST_IFRAME_ARRIVE] -> "
                        + PrintUtils.toString(videoStatus, param1, param2));
                int elapsedFromJoinChannel =
                        avEngine.getStatisticsManager().getElapsedTsFromJoinChannel();
                avEngine.getAVEngineCallback().onFirstRemoteVideoFrame(param2, (int) param1,
                        (int) param2, elapsedFromJoinChannel);
            } else if (6005 == videoStatus) { // OP_VIDEO_FIRST_PACKET_SENDED
                int elapsedFromJoinChannel =
                        avEngine.getStatisticsManager().getElapsedTsFromJoinChannel();
                Log.i(TAG, "OnVideoStatusListener [OP_VIDEO_FIRST_PACKET_SENDED] -> "
                        + PrintUtils.toString(videoStatus, param1, param2));
                avEngine.getAVEngineCallback().onFirstLocalVideoPkgSend(
                        elapsedFromJoinChannel);
            } else if (5022 == videoStatus) { // OP_FIRST_IFRAME_ASSEMBLED
                Logger.d(TAG, "OnVideoStatusListener [OP_FIRST_IFRAME_ASSEMBLED] -> "
                        + PrintUtils.toString(videoStatus, param1, param2)
                        +", myUid -> "+ avEngine.getMediaSdkState().uid);
                int elapsedFromJoinChannel =
                        avEngine.getStatisticsManager().getElapsedTsFromJoinChannel();
                avEngine.getAVEngineCallback().onFirstRemoteVideoDecoded(
                        param1, elapsedFromJoinChannel);
            } else if (6003 == videoStatus) { // OP_FIRST_PACKET_RECEIVED
                Logger.d(TAG, "OnVideoStatusListener [OP_FIRST_PACKET_RECEIVED] -> "
                        + PrintUtils.toString(videoStatus, param1, param2));
                avEngine.getAVEngineCallback().onFirstRemoteVideoPkgReceived(param1);
            }
        } else {
            // connectState is updated before listeners run, so a listener that reads it sees the
            // new state.
            updateConnectState(videoStatus);

            switch (videoStatus) {
                case 12001: // OP_CONNECT_ERROR
                    Logger.d(TAG, "OnVideoStatusListener [OP_CONNECT_ERROR]");
                    break;

                case 5003: // OP_NETWORK_CONNECTED
                case 6004:
                    Logger.d(TAG, "OnVideoStatusListener [OP_NETWORK_CONNECTED] -> " + videoStatus
                            + " " + param1 + " " + param2);
                    // Listeners get true for 5003 and 6004 and false for 5004. Reconnecting and
                    // connect-error codes change connectState without notifying listeners.
                    for (StateListener listener : listeners) {
                        listener.onStateChanged(true);
                    }
                    break;

                case 5010: // OP_NETWORK_RECONNECTING
                    Logger.d(TAG, "OnVideoStatusListener [OP_NETWORK_RECONNECTING]");
                    break;

                case 5004: // OP_NETWORK_DISCONNECTED
                    Logger.d(TAG, "OnVideoStatusListener [OP_NETWORK_DISCONNECTED]");
                    for (StateListener listener : listeners) {
                        listener.onStateChanged(false);
                    }
                    break;

                case 5023: // OP_VIDEO_MIX_INFO_CHANGED
                    Logger.d(TAG, "OnVideoStatusListener [OP_VIDEO_MIX_INFO_CHANGED] video mix info -> "
                            + param1);
                    break;

                case 5024: // OP_VIDEO_CROP_INFO_CHANGED
                    Logger.d(TAG, "OnVideoStatusListener [OP_VIDEO_CROP_INFO_CHANGED]");
                    break;

                case 5025: // OP_VIDEO_ORIENTATION_CHANGED
                    Logger.d(TAG, "OnVideoStatusListener [OP_VIDEO_ORIENTATION_CHANGED]");
                    break;

                case 5026: // OP_VIDEO_BLEND_UID_CHANGED
                    Logger.d(TAG, "OnVideoStatusListener [OP_VIDEO_BLEND_UID_CHANGED] -> blend uid changed");
                    break;

                case 5027: // OP_UPSTREAM_BANDWIDTH_LOW
                    Logger.d(TAG, "OnVideoStatusListener [OP_UPSTREAM_BANDWIDTH_LOW] -> upstream bandwidth low");
                    break;
                case 5028: // OP_UPSTREAM_BANDWIDTH_NORMAL
                    Logger.d(TAG, "OnVideoStatusListener [OP_UPSTREAM_BANDWIDTH_NORMAL] -> upstream bandwidth normal");
                    break;
                case 5029: // OP_PLAY_RECORD_PROCESS_DONE
                    Logger.d(TAG, "OnVideoStatusListener [OP_PLAY_RECORD_PROCESS_DONE] -> video process done");
                    break;
                case 5030: // OP_PLAY_RECORD_PROCESS_PERCENT
                    Logger.d(TAG, "OnVideoStatusListener [OP_PLAY_RECORD_PROCESS_PERCENT] -> video process percentage " + param1);
                    break;

                case 5031: // OP_VIDEO_RENDER_MODE_CHANGED
                    Logger.d(TAG, "OnVideoStatusListener [OP_VIDEO_RENDER_MODE_CHANGED] -> render mode changed " + param1);
                    break;

                case 9000: // OP_STATE_P2P_CONNECTED
                    Logger.d(TAG, "OnVideoStatusListener [OP_STATE_P2P_CONNECTED]");

                    break;

                case 9001: // OP_STATE_P2P_DISCONNECTED
                    Logger.d(TAG, "OnVideoStatusListener [OP_STATE_P2P_DISCONNECTED]");

                    break;

                case 5006: // OP_CAMERA_RESOLUTION_SET
                    Logger.d(TAG, "OnVideoStatusListener [OP_CAMERA_RESOLUTION_SET]");

                    break;

                case 5005: // OP_REMOTE_VIDEO_RESOLUTION_CHANGED
                    Logger.d(TAG, "OnVideoStatusListener [OP_REMOTE_VIDEO_RESOLUTION_CHANGED]");
                    break;

                case 5011: // OP_NETWORK_REQUEST_REGET
                    Logger.d(TAG, "OnVideoStatusListener [OP_NETWORK_REQUEST_REGET] sid -> " + param1);

                    IChannelManagerEx channelManager = avEngine.getChannelManager();
                    // The reget request uses serviceConfig's userId and elapsedTime; param1 is
                    // only logged.
                    channelManager.regetChannelReq(serviceConfig.userId, serviceConfig.elapsedTime);
                    break;
                case 12002: // OP_PK_STREAM_STATE_CHANGED
                    Logger.d(TAG, "OnVideoStatusListener [OP_PK_STREAM_STATE_CHANGED] pk mark -> " + (param1 == 1));

                    break;

                case 5020: // OP_CAMERA_PREVIEW_DRAWN
                    Logger.d(TAG, "OnVideoStatusListener [OP_CAMERA_PREVIEW_DRAWN] -> " + videoStatus);
                    avEngine.getAVEngineCallback().onLocalVideoStateChanged(1);
                    break;

                case 5007: // OP_CAMERA_OPEN_ERROR
                    Logger.d(TAG, "OnVideoStatusListener [OP_CAMERA_OPEN_ERROR] -> " + videoStatus);
                    // The local video state change is reported before the error.
                    avEngine.getAVEngineCallback().onLocalVideoStateChanged(2);
                    avEngine.getAVEngineCallback().onError(-14);
                    break;

                case 6002: // OP_INVALID_CAMERA_INDEX
                    Logger.d(TAG, "OnVideoStatusListener [OP_INVALID_CAMERA_INDEX]");
                    break;

                case 17000: // OP_RENDER_ENV_INIT_FAILED
                    Logger.d(TAG, "OnVideoStatusListener [OP_RENDER_ENV_INIT_FAILED]");
                    break;

                case 16001: // OP_SUCCESS_VS_IP_REPORT
                    Logger.d(TAG, "OnVideoStatusListener [OP_SUCCESS_VS_IP_REPORT]");
                    IStatisticsManager statisticsManager = avEngine.getStatisticsManager();

                    // Both IP reports go out as SdkEvent 21 and differ only in the isConnected
                    // value; param1 is passed as "ip".
                    Event successEvent = new SdkEvent(21);
                    successEvent.putValue("isConnected", Boolean.TRUE);
                    successEvent.putValue("ip", param1);
                    statisticsManager.notifyEvent(successEvent);

                    break;
                case 16002: // OP_FAIL_VS_IP_REPORT
                    Logger.d(TAG, "OnVideoStatusListener [OP_FAIL_VS_IP_REPORT]");

                    IStatisticsManager _statisticsManager = avEngine.getStatisticsManager();

                    Event failEvent = new SdkEvent(21);
                    failEvent.putValue("isConnected", Boolean.FALSE);
                    failEvent.putValue("ip", param1);
                    _statisticsManager.notifyEvent(failEvent);

                    break;
                case 16003: // OP_MEDIA_VIDEO_FLAG_REPORT
                    Logger.d(TAG, "OnVideoStatusListener [OP_MEDIA_VIDEO_FLAG_REPORT]");
                    break;

                case 19001: // TEST_OP_KICKED
                    Logger.d(TAG, "OnVideoStatusListener [TEST_OP_KICKED]");
                    // The kick is forwarded to avEngine with no local state change here.
                    avEngine.getAVEngineCallback().onKicked();
                    break;
                default:
            }
        }
    }

}
