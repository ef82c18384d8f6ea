/*
 * Holds up to two VideoEngine instances and forwards each engine call to one of them. The
 * constructor always builds a default engine, which is VideoService when Constants.SUPPORT_VIDEO
 * is set and EmptyVideoService otherwise. A BeautifyService is built as the beauty engine only
 * when VideoService.debugFlag is set. activeService starts as the default engine; switchService
 * repoints it and makes the engine that becomes inactive leave its channel. Most methods forward
 * to activeService, but unbindRemoteView, getVideoFrameData and setWatermark always use
 * defaultService, and enableVenusEngine, releaseBeautyResource and release reach the beauty engine
 * directly.
 */
package app.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.polly.mobile.videosdk.AestronOrientation;
import com.polly.mobile.videosdk.AestronVideoFrameParam;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

import app.lbs.operation.ChannelConfig;
import app.lbs.operation.JoinParams;

import common.Logger;

import sdk.log.SdkLogger;
import sdk.face.FaceDetector.FaceNumCallback;

import sg.bigo.opensdk.api.IAVContext;
import sg.bigo.opensdk.api.callback.BigoBeautifyDrawFrameCallback;
import sg.bigo.opensdk.api.callback.BigoMediaSideCallback;
import sg.bigo.opensdk.api.impl.Constants;
import sg.bigo.opensdk.api.impl.VideoPlaySmoothStatusListener;
import sg.bigo.opensdk.api.struct.VideoRenderInfo;
import sg.bigo.opensdk.api.struct.WatermarkOptions;
import sg.bigo.opensdk.rtm.IpInfo;

public class SwitchableVideoService implements VideoEngine {
    public static final String TAG = Constants.getLogTag(SwitchableVideoService.class);

    /**
     * Always refers to the same object as defaultService or beautyService, and it is non-null once
     * the constructor returns.
     */
    public VideoEngine activeService;
    /**
     * Stays null unless debugFlag was true during construction. Every method of this class that
     * touches it first checks for null.
     */
    public VideoEngine beautyService;
    /**
     * Set once in the constructor, and this class never reassigns it.
     */
    public VideoEngine defaultService;

    public SwitchableVideoService(Context context, final IAVContext iavContext, ChannelState channelState) {
        VideoEngine baseService;
        // The flag is read only here, so turning it on later never creates a beauty engine.
        if (VideoService.debugFlag) {
            beautyService = new BeautifyService(context);
            // Face counts from the beauty engine go to the same AV engine callback as those from
            // the default engine, and the ADVANCED_BEAUTY text in the log marks which engine sent
            // them.
            beautyService.setEventListener(new FaceNumCallback() {
                public void onFaceNumGot(int nums) {
                    Logger.log(TAG, "onFaceNumGot ADVANCED_BEAUTY nums = " + nums);
                    iavContext.getAVEngineCallback().onFaceNumGot(nums);
                }
            });
        }
        if (Constants.SUPPORT_VIDEO) {
            baseService = new VideoService(context, iavContext, channelState);
        } else {
            baseService = new EmptyVideoService();
        }
        activeService = baseService;
        defaultService = baseService;
        // At this point activeService is the default engine, so only the default engine gets this
        // listener; iavContext is final so the anonymous class can capture it.
        activeService.setEventListener(new FaceNumCallback() {
            public void onFaceNumGot(int nums) {
                Logger.log(TAG, "onFaceNumGot nums = " + nums);
                iavContext.getAVEngineCallback().onFaceNumGot(nums);
            }
        });
    }

    /**
     * Like the other forwarding setters, this reaches only the engine that is active when it is
     * called, and switchService does not replay it to the engine that becomes active next.
     */
    @Override
    public void setChannelConfig(ChannelConfig channelConfig) {
        activeService.setChannelConfig(channelConfig);
    }


    @Override
    public void updateIpInfos(long callid, List<IpInfo> ipInfos) {
        activeService.updateIpInfos(callid, ipInfos);
    }

    @Override
    public void bindRemoteView(long callId, GLSurfaceView glSurfaceView, int renderMode) {
        activeService.bindRemoteView(callId, glSurfaceView, renderMode);
    }

    @Override
    public void unbindRemoteView(long callId) {
        // Unbinding always goes to the default engine, whichever engine is active. When there is
        // no beauty engine, the default and active engines are the same object.
        defaultService.unbindRemoteView(callId);
    }


    @Override
    public void setRemoteVideoState(long callId, int timeout) {
        activeService.setRemoteVideoState(callId, timeout);
    }

    @Override
    public float getCameraZoom() {
        return activeService.getCameraZoom();
    }

    @Override
    public void setVideoEncodeParams(int width, int height, int frameRate, int maxKBps, boolean lowerFrameRate, double beautifyEngineDropFrameThreshold) {
        activeService.setVideoEncodeParams(width, height, frameRate, maxKBps, lowerFrameRate, beautifyEngineDropFrameThreshold);
    }

    @Override
    public void setVideoPlaySmoothStatusListener(VideoPlaySmoothStatusListener listener) {
        activeService.setVideoPlaySmoothStatusListener(listener);
    }

    @Override
    public void setRemoteVideoMute(long callId, boolean mute, int reason) {
        activeService.setRemoteVideoMute(callId, mute, reason);
    }

    @Override
    public void muteRemoteVideoStream(long uid, boolean mute) {
        activeService.muteRemoteVideoStream(uid, mute);
    }

    @Override
    public void setLocalVideoView(GLSurfaceView view) {
        activeService.setLocalVideoView(view);
    }

    /**
     * true selects defaultService and false selects beautyService. For example,
     * switchService(false) makes the beauty engine active and then calls
     * defaultService.leaveChannel().
     */
    public void switchService(boolean isDefaultService) {
        // Without a beauty engine the call only logs, so activeService stays the default engine.
        if (beautyService == null) {
            SdkLogger.log(TAG, "switchService is not support, because beautyS is null");
            return;
        }
        activeService = isDefaultService ? defaultService : beautyService;

        // The two engines are compared by reference. Whichever one is inactive after the switch
        // leaves its channel, and this happens even when the selected engine was already active.
        if (activeService == defaultService) {
            beautyService.leaveChannel();
        } else {
            defaultService.leaveChannel();
        }
    }

    @Override
    public boolean isInitialized() {
        return activeService.isInitialized();
    }

    @Override
    public void setRemoteVideoView(long callId, GLSurfaceView glSurfaceView, int renderMode) {
        activeService.setRemoteVideoView(callId, glSurfaceView, renderMode);
    }

    @Override
    public void clearRenderView() {
        activeService.clearRenderView();
    }

    @Override
    public void enableBeautyMode(boolean enable) {
        activeService.enableBeautyMode(enable);
    }

    @Override
    public void enableCustomVideoCapture(boolean enable) {
        activeService.enableCustomVideoCapture(enable);
    }

    /**
     * The beauty engine frees its beauty resources before it gets the new path. The default engine
     * gets the path whichever engine is active.
     */
    @Override
    public void enableVenusEngine(String str) {
        if (beautyService != null) {
            beautyService.releaseBeautyResource();
            beautyService.enableVenusEngine(str);
        }
        defaultService.enableVenusEngine(str);
    }

    @Override
    public String getVersion() {
        return activeService.getVersion();
    }

    @Override
    public void setEventListener(StateListener callback) {
        activeService.setEventListener(callback);
    }

    /**
     * Releases the active engine first, then the other engine if there is one.
     */
    @Override
    public void release() {
        activeService.release();
        // With no beauty engine, the default engine is active, so otherService is null and only
        // one release happens. When the beauty engine is active, otherService is the default
        // engine, which is never null.
        VideoEngine otherService = activeService == defaultService ? beautyService : defaultService;
        if (otherService != null) {
            otherService.release();
        }
    }

    @Override
    public void getFaceNum() {
        activeService.getFaceNum();
    }

    @Override
    public boolean getVideoPlaySmoothStatus() {
        return activeService.getVideoPlaySmoothStatus();
    }

    @Override
    public void setRenderInfos(Map<Integer, VideoRenderInfo> infos, short maxBitrate, short maxFramerate) {
        activeService.setRenderInfos(infos, maxBitrate, maxFramerate);
    }

    @Override
    public void setOrientation(AestronOrientation aestronOrientation) {
        activeService.setOrientation(aestronOrientation);
    }

    @Override
    public boolean isCameraTorchSupported() {
        return activeService.isCameraTorchSupported();
    }

    @Override
    public boolean isFrontCamera() {
        return activeService.isFrontCamera();
    }

    @Override
    public byte[] getVideoFrameData(int type, Long timestamp) {
        // Frame data is always read from the default engine, even while the beauty engine is
        // active.
        return defaultService.getVideoFrameData(type, timestamp);
    }

    @Override
    public void pushVideoFrame(ByteBuffer buffer) {
        activeService.pushVideoFrame(buffer);
    }

    @Override
    public int pushVideoFrame(ByteBuffer buffer, int frameType, AestronVideoFrameParam param, double rbgAverage) {
        return activeService.pushVideoFrame(buffer, frameType, param, rbgAverage);
    }

    @Override
    public void setPublishMode(int publishMode) {
        activeService.setPublishMode(publishMode);
    }

    /**
     * Only the active engine is told to leave. The inactive engine was already told to leave when
     * switchService last ran.
     */
    @Override
    public void leaveChannel() {
        activeService.leaveChannel();
    }

    @Override
    public boolean checkCapability(JoinParams joinParams) {
        return activeService.checkCapability(joinParams);
    }

    @Override
    public void muteAllRemoteVideoStreams(boolean mute) {
        activeService.muteAllRemoteVideoStreams(mute);
    }

    @Override
    public void muteLocalVideoStream(boolean mute) {
        activeService.muteLocalVideoStream(mute);
    }

    @Override
    public void startVideo() {
        activeService.startVideo();
    }

    @Override
    public void onDrawFrame(byte[] bArr, int i, int i2, int i3, int i4) {
        activeService.onDrawFrame(bArr, i, i2, i3, i4);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, int x, int y) {
        activeService.drawBitmap(bitmap, x, y);
    }

    @Override
    public void setVideoProfile(int videoProfile) {
        activeService.setVideoProfile(videoProfile);
    }

    @Override
    public void releaseBeautyResource() {
        // With no beauty engine this does nothing, and the default engine never receives this
        // call.
        if (beautyService != null) {
            beautyService.releaseBeautyResource();
        }
    }

    @Override
    public void setEventListener(FaceNumCallback faceNumCallback) {
        activeService.setEventListener(faceNumCallback);
    }

    @Override
    public void setAllVideoMaxEncodeParams(int resolution, int fps) {
        activeService.setAllVideoMaxEncodeParams(resolution, fps);
    }

    @Override
    public void setBeautifyBigEye(int value) {
        activeService.setBeautifyBigEye(value);
    }

    @Override
    public void setBeautifyFilter(String path, int param2) {
        activeService.setBeautifyFilter(path, param2);
    }

    @Override
    public void setBeautifySkinWhite(String path, int param2) {
        activeService.setBeautifySkinWhite(path, param2);
    }

    @Override
    public void setBeautifyStrength(int value) {
        activeService.setBeautifyStrength(value);
    }

    @Override
    public void setBeautifyThinFace(int value) {
        activeService.setBeautifyThinFace(value);
    }

    @Override
    public void setCameraTorchOn(boolean isOn) {
        activeService.setCameraTorchOn(isOn);
    }

    @Override
    public void setClientRole(int clientRole) {
        activeService.setClientRole(clientRole);
    }

    @Override
    public void setDefaultMuteAllRemoteVideoStreams(boolean mute) {
        activeService.setDefaultMuteAllRemoteVideoStreams(mute);
    }

    @Override
    public void setDrawFrameCallback(BigoBeautifyDrawFrameCallback beautifyDrawFrameCallback) {
        activeService.setDrawFrameCallback(beautifyDrawFrameCallback);
    }

    @Override
    public void setLocalVideoMirrorMode(int mirrorMode) {
        activeService.setLocalVideoMirrorMode(mirrorMode);
    }

    @Override
    public void setSticker(String path) {
        activeService.setSticker(path);
    }

    @Override
    public void setVideoConfigs(Map<Integer, Integer> configs) {
        activeService.setVideoConfigs(configs);
    }

    @Override
    public void setVideoRateArrays(int[] newSupportResolution,
                                   int[] newFouseRate,
                                   int[] newTargetBitrate,
                                   int[] supportResolution,
                                   int[] fouseRate,
                                   int[] targetBitrate,
                                   int[] threshold) {
        activeService.setVideoRateArrays(newSupportResolution,
                newFouseRate,
                newTargetBitrate,
                supportResolution,
                fouseRate,
                targetBitrate,
                threshold);
    }

    @Override
    public boolean snapshot(int dstRole, OutputStream outputStream) {
        return activeService.snapshot(dstRole, outputStream);
    }

    @Override
    public void startPreview() {
        activeService.startPreview();
    }

    @Override
    public void stopPreview() {
        activeService.stopPreview();
    }

    @Override
    public void switchCamera() {
        activeService.switchCamera();
    }

    @Override
    public void setMediaSideCallback(BigoMediaSideCallback callback) {
        // A VideoEngine can be assigned to VideoServiceBase, so this assignment widens the active
        // engine to the base interface before the call.
        VideoServiceBase videoServiceBase = activeService;
        videoServiceBase.setMediaSideCallback(callback);
    }

    @Override
    public boolean isRunning() {
        return activeService.isRunning();
    }

    @Override
    public Map<String, Object> getVideoStats() {
        return activeService.getVideoStats();
    }

    @Override
    public void stopVideo() {
        activeService.stopVideo();
    }

    @Override
    public int setWatermark(WatermarkOptions watermarkOptions) {
        // The watermark is always applied through the default engine, whichever engine is active.
        return defaultService.setWatermark(watermarkOptions);
    }

    @Override
    public void setVideoRotation(int rotation) {
        activeService.setVideoRotation(rotation);
    }
}
