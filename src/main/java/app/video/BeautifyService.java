/*
 * Adapts a beauty-filter SDK object to the VideoEngine interface. Many engine calls are empty or
 * pass `this` to helper classes; the working parts are the beauty setters and the per-frame
 * `onDrawFrame`. The setters write into the shared `beautify` state and create its effect renderer
 * on first use. `onDrawFrame` turns each camera frame into upright YUV420p and hands it either to
 * the effect renderer or to a CPU queue guarded by `frameLock`/`frameCondition`. It then takes
 * back a processed buffer, undoes the rotation and format change, and writes the result into the
 * caller's array. `releaseBeautyResource` wakes any waiting frame and resets the per-stream state,
 * and `isRunning` sets the `sdkCreated` flag that `stopVideo` checks.
 */
package app.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.WindowManager;

import com.polly.mobile.beautifysdk.BIGOBeautify;
import com.polly.mobile.videosdk.AestronOrientation;
import com.polly.mobile.videosdk.AestronVideoFrameParam;
import com.polly.mobile.videosdk.AutoToucherWrapper;
import com.polly.mobile.videosdk.VideoTransform;
import com.polly.mobile.videosdk.render.EffectRender;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.lbs.operation.ChannelConfig;
import app.lbs.operation.JoinParams;
import sdk.core.logging.Logger;

import beauty.sdk.base.log.SdkLogger;
import beauty.sdk.base.stat.StatKeys;
import beauty.sdk.base.stat.callback.FaceNumCallback;

import sg.bigo.opensdk.api.callback.BigoBeautifyDrawFrameCallback;
import sg.bigo.opensdk.api.callback.BigoMediaSideCallback;
import sg.bigo.opensdk.api.impl.Constants;
import sg.bigo.opensdk.api.impl.VideoPlaySmoothStatusListener;
import sg.bigo.opensdk.api.struct.VideoRenderInfo;
import sg.bigo.opensdk.api.struct.WatermarkOptions;
import sg.bigo.opensdk.rtm.IpInfo;
import sg.bigo.opensdk.utils.Log;
import sg.bigo.opensdk.utils.VideoEncoderConfiguration;

public class BeautifyService implements VideoEngine, BIGOBeautify.OnDrawFrameListener {

    public static final String TAG = Constants.getLogTag(BeautifyService.class);

    /**
     * Engine state listeners; being a set, adding the same listener twice keeps one entry, and
     * `release` empties it.
     */
    public final Set<StateListener> listeners = new HashSet<StateListener>();
    /**
     * Shared state for every beauty call and for `onDrawFrame`: buffers, sizes, rotation flags,
     * locks and the effect renderer all live on this object.
     */
    public BIGOBeautify beautify;

    static {
        VideoEncoderConfiguration.VideoResolutionConfigType.Resolution_1User_high.getValue();
    }

    public BeautifyService(Context context) {
        new HashMap<>();
        context.getApplicationContext();
        boolean bCameraMirror = false;
        beautify = new BIGOBeautify(context, bCameraMirror);
        Logger.info(TAG, "BeautifyService create.");
    }

    @Override
    public Map<String, Object> getVideoStats() {
        return new HashMap<>();
    }

    @Override
    public String getVersion() {
        // Returns only the header line; no statistics are appended.
        return new StringBuilder().append("----------Video statistics----------\n").toString();
    }

    @Override
    public boolean isInitialized() {
        return VideoServiceChecker.isServiceReady(this);
    }

    @Override
    public void setEventListener(StateListener listener) {
        // A null listener is ignored rather than stored.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public float getCameraZoom() {
        return 0;
    }

    @Override
    public void setPublishMode(int minSize) {
        // do nothing
    }

    @Override
    public boolean isCameraTorchSupported() {
        return false;
    }

    @Override
    public void setCameraTorchOn(boolean on) {

    }

    @Override
    public boolean isFrontCamera() {
        return VideoEngineUtils.isFrontCamera(this);
    }

    @Override
    public void setAllVideoMaxEncodeParams(int allWidth, int allHeight) {

    }

    @Override
    public void setVideoProfile(int minSize) {

    }

    @Override
    public void startVideo() {
        // Debug logging of the beauty SDK follows the global debug flag while video runs;
        // `leaveChannel`, `stopVideo` and `isRunning` switch it off again.
        boolean debugEnabled = Constants.DEBUG_ENABLED;
        SdkLogger.setDebug(debugEnabled);
    }

    @Override
    public void startPreview() {

    }

    @Override
    public void stopPreview() {

    }

    @Override
    public void clearRenderView() {
    }

    @Override
    public void muteRemoteVideoStream(long uid, boolean mute) {

    }

    @Override
    public void muteLocalVideoStream(boolean mute) {

    }

    @Override
    public void setRemoteVideoMute(long uid, boolean mute, int resolutionMode) {

    }

    @Override
    public void muteAllRemoteVideoStreams(boolean mute) {

    }

    @Override
    public void setDefaultMuteAllRemoteVideoStreams(boolean mute) {

    }

    //设置美颜引擎 license
    @Override
    public void enableVenusEngine(String venusLicense) {
        BIGOBeautify beautify = this.beautify;
        Context context = beautify.context;
        // Without a context on the beauty object the license is not applied and nothing is
        // reported.
        if (context != null) {
            beautify.effectRender.enableVenusEngine(context, venusLicense, venusLicense);
        }
    }

    // 把对外的帧回调包装成美颜 SDK 的回调类型
    public class DrawFrameCallbackAdapter implements BIGOBeautify.FrameCallback {

        public BigoBeautifyDrawFrameCallback callback = null;

        public DrawFrameCallbackAdapter(BigoBeautifyDrawFrameCallback callback) {
            this.callback = callback;
        }
    }

    @Override
    public int setWatermark(WatermarkOptions options) {
        return VideoEngineUtils.setWatermark(this, options);
    }

    @Override
    public boolean snapshot(int videoSource, OutputStream dataOutStream) {
        return false;
    }

    @Override
    public void switchCamera() {

    }

    @Override
    public void setClientRole(int clientRole) {

    }

    @Override
    public void setVideoEncodeParams(int uiWidth, int uiHeight, int iFrameRate, int iBitrate, boolean uiEnableFec, double iscreen) {
        VideoEngineUtils.setVideoEncodeParams(this, uiWidth, uiHeight, iFrameRate, iBitrate, uiEnableFec, iscreen);
    }

    @Override
    public void setLocalVideoMirrorMode(int mirrorMode ) {

    }
    @Override
    public void enableBeautyMode(boolean enable) {

    }

    @Override
    public void pushVideoFrame(ByteBuffer arrayToBuffer) {

    }
    @Override
    public int pushVideoFrame(ByteBuffer frameBuffer, int timestamp, AestronVideoFrameParam nSeq, double mVinsideOpt) {
        return VideoEngineUtils.pushVideoFrame(this, frameBuffer, timestamp, nSeq, mVinsideOpt);
    }

    @Override
    public void setRemoteVideoView(long uid, GLSurfaceView view, int renderMode) {
        VideoEngineUtils.setRemoteVideoView(this, uid, view,  renderMode);
    }
    @Override
    public void setRenderInfos(Map<Integer, VideoRenderInfo> videoRenderInfos, short uiWidth, short uiHeight) {

    }

    @Override
    public void bindRemoteView(long uid, GLSurfaceView view, int renderMode) {
        VideoEngineUtils.bindRemoteView(this, uid, view, renderMode);
    }
    @Override
    public void unbindRemoteView(long uid) {
        VideoEngineUtils.unbindRemoteView(this, uid);
    }
    @Override
    public void setLocalVideoView(GLSurfaceView view) {

    }

    @Override
    public void enableCustomVideoCapture(boolean enable) {
        VideoEngineUtils.enableCustomVideoCapture(this, enable);
    }

    @Override
    public void setVideoRateArrays(int[] videoSampleRate, int[] videoEncoderRate, int[] videoDecoderRate, int[] audioSampleRate, int[] audioEncoderRate, int[] audioDecoderRate, int[] jointRate) {

    }

    @Override
    public void setVideoConfigs(Map<Integer, Integer> videoConfigs) {

    }

    @Override
    public byte[] getVideoFrameData(int nWidth, Long lHeight) {
        // Logs the arguments and returns an empty array, so callers get no frame data from this
        // engine.
        Log.d( TAG, " beuty not impl getVideoMetricData() called with: genSeq = [" + nWidth + "], now = [" + lHeight + "]");
        return new byte[0];
    }

    @Override
    public void leaveChannel() {
        SdkLogger.d("BIGOBeautify", "VideoSdk stop service 2");
        SdkLogger.setDebug(false);
    }

    @Override
    public void stopVideo() {
        try {
            BIGOBeautify beautify = this.beautify;
            SdkLogger.d("BIGOBeautify", "YYVideo release resident");
            // `sdkCreated` is set by `isRunning`; this branch only logs and turns off debug
            // logging, and the flag itself is left unchanged.
            if (!beautify.sdkCreated) {
                SdkLogger.warn("BIGOBeautify", "has no sdk to release2...");
            } else {
                SdkLogger.d("BIGOBeautify", "VideoSdk stop service 2");
                SdkLogger.setDebug(false);
            }
        } catch (Exception e) {
            Log.w(TAG, "VideoService unPrepare stop video failed", e);
        }
        Logger.info(TAG, "VideoService unPrepare");
    }

    @Override
    public void setOrientation(AestronOrientation aestronOrientation) {

    }

    @Override
    public void updateIpInfos(long sid, List<IpInfo> list) {

    }

    @Override
    public void setVideoPlaySmoothStatusListener(VideoPlaySmoothStatusListener videoPlaySmoothStatusListener) {

    }

    @Override
    public boolean getVideoPlaySmoothStatus() {
        return false;
    }

    @Override
    public void setVideoRotation(int rotateDegree){

    }

    @Override
    public boolean isRunning() {
        Logger.info(TAG, "VideoService bindService.");
        BIGOBeautify beautify = this.beautify;
        // The check and set of `sdkCreated` happen under the beauty object's monitor, so two
        // concurrent calls cannot both see it unset; a missing context throws before the flag is
        // touched, otherwise the method returns true.
        synchronized (beautify) {
            if (beautify.context == null) {
                throw new IllegalStateException("context==null when bind(),plz re-create YYVideo with context");
            }
            if (beautify.sdkCreated) {
                SdkLogger.warn("BIGOBeautify", "sdk has been created...");
            } else {
                beautify.sdkCreated = true;
            }
        }
        SdkLogger.setDebug(false);
        return true;
    }

    @Override
    public void drawBitmap(Bitmap bmp, int x, int y) {

    }

    @Override
    public boolean checkCapability(JoinParams joinParams) {
        return false;
    }

    @Override
    public void setChannelConfig(ChannelConfig mGroupCallConfig) {
        // do nothing
    }

    @Override
    public void setMediaSideCallback(BigoMediaSideCallback mBigoMediaSideCallback) {

    }

    /**
     * Ends the service: the video stops, the beauty engine drops its resources and no state
     * listener is told anything afterwards.
     */
    @Override
    public void release() {
        stopPreview();
        // `stopVideo` runs before the buffers are dropped, and `releaseBeautyResource` runs before
        // the listeners are cleared.
        stopVideo();
        releaseBeautyResource();
        listeners.clear();
    }

    public void resetBeautyMode() {

    }

    @Override
    public void setRemoteVideoState(long uid, int resolution) {
        // do nothing
    }
/* BeautifySDK 功能 */
    //注册美颜算法帧回调
    @Override
    public void setDrawFrameCallback(BigoBeautifyDrawFrameCallback callback) {
        Logger.info(TAG, "BeautifyService setBigoDrawFrameCallback ");
        // A null callback stores null, which turns off the per-frame dispatch at every exit of
        // `onDrawFrame`.
        DrawFrameCallbackAdapter adapter = callback != null ? new DrawFrameCallbackAdapter(callback) : null;
        beautify.drawFrameCallback = adapter;
    }

    //设置基础美颜强度，正值按负值处理，结果限制在[-100,0]
    @Override
    public void setBeautifyStrength(int strength){
        BIGOBeautify beautify = this.beautify;
        // Example: strength 30 becomes -30; strength -150 is clamped to -100; strength 0 stays 0,
        // which later turns the smoothing passes in `onDrawFrame` off.
        int smooth = beautify.smoothStrength = Math.min(Math.max(strength > 0 ? -strength : strength, -100), 0);
        // The reported value is the positive magnitude, so -30 is reported as "30".
        beautify.reporter.report(0, StatKeys.beautyKeys[0], Integer.toString(-smooth));
        SdkLogger.d("BIGOBeautify", "setBeautifyStrength.  smooth = " + beautify.smoothStrength);
    }
    /*设置瘦脸程度 */
    @Override
    public void setBeautifyThinFace(int thinFaceVal){
        // The thin-face value goes in the second argument with -1 in the first;
        // `setBeautifyBigEye` uses the opposite layout.
        beautify.updateFaceShape(-1, thinFaceVal);
    }
    //设置大眼程度
    @Override
    public void setBeautifyBigEye(int bigEyeRatio){
        beautify.updateFaceShape(bigEyeRatio, -1);
    }
    /*添加人脸贴纸   参数：人脸贴纸目录，为空时卸载贴纸*/
    @Override
    public void setSticker(String stickerPath){
        // A null or empty path unloads the current sticker without creating the effect renderer; a
        // non-empty path creates the renderer first if needed, then loads.
        if (stickerPath != null && !stickerPath.isEmpty()) {
            BIGOBeautify beautify = this.beautify;
            if (!beautify.effectRenderInited) {
                beautify.initEffectRender();
            }
            beautify.effectRender.loadStickerMaterial(stickerPath);
            SdkLogger.d("BIGOBeautify", "loadStickerMaterial, materialDir:" + stickerPath);
        } else {
            BIGOBeautify beautify = this.beautify;
            beautify.effectRender.unloadMaterial();
            beautify.reporter.report(0, StatKeys.beautyKeys[4], "null");
            SdkLogger.d("BIGOBeautify", "unloadMaterial.");
        }
    }
    /* 设置美白  参数：lut文件路径 	参数：强度 */
    @Override
    public void setBeautifySkinWhite(String lutImgPath, int progress){
        BIGOBeautify beautify = this.beautify;
        if (!beautify.effectRenderInited) {
            beautify.initEffectRender();
        }
        // LUT beautify is switched on at every call, before the face LUT and its strength are
        // updated.
        beautify.effectRender.enableLutBeautify(true);
        beautify.effectRender.updateLutParam(EffectRender.lutProcessType.FACE_BEAUTIFY, lutImgPath, progress);
        beautify.reporter.report(0, StatKeys.beautyKeys[1], Integer.toString(progress));
        SdkLogger.d("setWhitenProgress", "lutImgPath:" + lutImgPath +" ,progress:" + progress);
    }
    /* 设置滤镜  参数：滤镜的lut文件路径 	参数：强度 */
    @Override
    public void setBeautifyFilter(String lutImgPath, int progress){
        BIGOBeautify beautify = this.beautify;
        if (!beautify.effectRenderInited) {
            beautify.initEffectRender();
        }
        // Unlike skin whitening, the filter updates only the FILTER LUT and does not switch on LUT
        // beautify here.
        beautify.effectRender.updateLutParam(EffectRender.lutProcessType.FILTER, lutImgPath, progress);
        SdkLogger.d("setFilterProgress", "lutImgPath:" + lutImgPath +" ,progress:" + progress);
    }
    /**
     * The engine-wide face-count listener: counts reported by the beauty SDK go on to it.
     */
    @Override
    public void setEventListener(final sdk.face.FaceDetector.FaceNumCallback callback) {
        // A null callback is passed on as null, and `setFaceNumCallBack` ignores null, so the
        // face-count callback set earlier stays in place.
        setFaceNumCallBack(callback == null ? null : new FaceNumCallback() {
            @Override
            public void onFaceNum(int faceNum) {
                callback.onFaceNumGot(faceNum);
            }
        });
    }

    public void setFaceNumCallBack(FaceNumCallback callback){
        // Null is ignored, so a callback once set can be replaced but not removed here.
        if (callback != null) {
            beautify.faceNumCallback = callback;
        }
    }
    @Override
    public void getFaceNum(){
        BIGOBeautify beautify = this.beautify;
        if (!beautify.effectRenderInited) {
            beautify.initEffectRender();
        }
        // While the effect renderer works, the count is answered at once on the calling thread;
        // otherwise the answer is deferred to the next valid frame in `onDrawFrame`, on the thread
        // that delivers frames.
        if (beautify.effectRender.isEffectRenderWorking()) {
            beautify.faceNumCallback.onFaceNum(beautify.effectRender.getFaceNumRender());
        } else {
            // 下一帧在 CPU 路径上统计人脸数
            beautify.needFaceNum = true;
        }
    }

    @Override
    public void releaseBeautyResource() {
        BIGOBeautify beautify = this.beautify;
        // Queue state and buffers change under `frameLock`, the same lock `onDrawFrame` takes when
        // it waits for a result.
        beautify.frameLock.lock();
        try {
            beautify.frameToBeProcessed.clear();
            beautify.frameToBeProcessed.endSignal = true;
            beautify.frameToBeProcessed.isNew = true;
            // With `isNew` set to true, this wakes any `onDrawFrame` blocked in its wait loop
            // instead of leaving it waiting for a frame that will not come.
            beautify.frameCondition.signalAll();
            // Dropping both buffers makes the next frame allocate a fresh `cameraBufData`.
            beautify.myData = null;
            beautify.cameraBufData = null;
        } finally {
            beautify.frameLock.unlock();
        }
        SdkLogger.d("BIGOBeautify", "releaseEffectRender");
        // Clearing this flag makes the next sticker, whitening, filter or face-count call run
        // `initEffectRender` again.
        beautify.effectRenderInited = false;
        beautify.effectRender.release(beautify.renderHandle);
        BIGOBeautify.FrameProcessor processor = beautify.frameProcessor;
        // Resetting the processor makes the next stream behave as new: the first frame is marked
        // again (`frameCount` 1), empty frames are screened again, and the rotation buffer is
        // reallocated.
        processor.hasValidFrame = false;
        processor.frameCount = 1;
        processor.timestamp = 0L;
        processor.rotateBuffer = null;
        processor.fpsMonitor = null;
        processor.lastEffectRenderWorking = false;
    }

    @Override
    public void onDrawFrame(byte[] frameData, int format, int width, int height, int rotation) {
        BIGOBeautify beautify = this.beautify;
        beautify.pixelFormat = format;
        beautify.mCameraRawWidth = width;
        beautify.mCameraRawHeight = height;
        beautify.frameWidth = width;
        beautify.frameHeight = height;
        int displayRotation;
        try {
            // `getRotation` gives one of the four Surface rotation constants 0 to 3; if it fails,
            // the code treats the display as unrotated.
            displayRotation = ((WindowManager) beautify.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        } catch (Exception e) {
            SdkLogger.error("BIGOBeautify", "failed to get default display rotation", e);
            displayRotation = 0;
        }
        int displayDegrees;
        // Maps the rotation constant to degrees; any other value counts as 0.
        if (displayRotation != 0) {
            if (displayRotation == 1) {
                displayDegrees = 90;
            } else if (displayRotation == 2) {
                displayDegrees = 180;
            } else if (displayRotation == 3) {
                displayDegrees = 270;
            } else {
                displayDegrees = 0;
            }
        } else {
            displayDegrees = 0;
        }
        // Adding 360 keeps the unmirrored result non-negative. Example: camera 0 and display 270
        // give (0 - 270 + 360) % 360 = 90. Mirrored, camera 270 and display 90 give 360 % 360 = 0.
        int frameRotation = (beautify.cameraMirror ? rotation + displayDegrees : rotation - displayDegrees + 360) % 360;
        beautify.rotation = frameRotation;
        // 0 and 180 keep the axes and 180 also flips; 90 and 270 transpose, and 270 uses the
        // reverse direction. Any other angle leaves the flags from the previous frame.
        if (frameRotation == 0) {
            beautify.noTranspose = true;
            beautify.reversed = false;
        } else if (frameRotation == 90) {
            beautify.noTranspose = false;
            beautify.reversed = false;
        } else if (frameRotation == 180) {
            beautify.noTranspose = true;
            beautify.reversed = true;
        } else if (frameRotation == 270) {
            beautify.noTranspose = false;
            beautify.reversed = true;
        }
        beautify.reporter.report(1, StatKeys.frameKeys[0], Integer.toString(beautify.pixelFormat));
        beautify.reporter.report(1, StatKeys.frameKeys[1], Integer.toString(beautify.rotation));
        beautify.reporter.report(1, StatKeys.frameKeys[2], Integer.toString(beautify.mCameraRawWidth));
        beautify.reporter.report(1, StatKeys.frameKeys[3], Integer.toString(beautify.mCameraRawHeight));
        beautify.reporter.report(1, StatKeys.frameKeys[6], Integer.toString(frameData.length));

        // 把输入帧统一转换成 yuv420p 放入 cameraBufData
        int yuvSize = beautify.mCameraRawWidth * beautify.mCameraRawHeight * 3 / 2;
        // Example: 640x480 gives 640*480*3/2 = 460800 bytes. The buffer only grows and is reused
        // while it is large enough.
        byte[] cameraBufData = beautify.cameraBufData;
        if (cameraBufData == null || cameraBufData.length < yuvSize) {
            beautify.cameraBufData = new byte[yuvSize];
            SdkLogger.d("BIGOBeautify",
                    "init cameraBufData, mCameraRawWidth:" + beautify.mCameraRawWidth + "  mCameraRawHeight" + beautify.mCameraRawHeight);
        }
        byte[] inputImage;
        // I420 and NV21 copy `yuvSize` bytes from the caller's array, NV21 is then converted in
        // place, and RGBA is converted straight from `frameData`. Each way the frame ends up as
        // YUV420p in `cameraBufData`.
        if (beautify.pixelFormat == BIGOBeautify.PixelFormat.I420.intValue()) {
            System.arraycopy(frameData, 0, beautify.cameraBufData, 0, yuvSize);
            inputImage = beautify.cameraBufData;
        } else if (beautify.pixelFormat == BIGOBeautify.PixelFormat.NV21.intValue()) {
            System.arraycopy(frameData, 0, beautify.cameraBufData, 0, yuvSize);
            VideoTransform.convertNv21toYuv420p(beautify.cameraBufData, beautify.mCameraRawWidth, beautify.mCameraRawHeight);
            inputImage = beautify.cameraBufData;
        } else if (beautify.pixelFormat != BIGOBeautify.PixelFormat.RGBA.intValue()) {
            inputImage = null;
        } else {
            VideoTransform.convertRGBAto420p(beautify.cameraBufData, frameData, beautify.mCameraRawWidth, beautify.mCameraRawHeight, true, 709);
            inputImage = beautify.cameraBufData;
        }
        // An unsupported format leaves `frameData` as it came in, but the frame callback is still
        // dispatched before returning.
        if (inputImage == null) {
            SdkLogger.e("BIGOBeautify", "[onDrawFrame] bigobeautify is not work! inputImage is not in (yuv420p,nv21,rgba).");
            beautify.reporter.report(2, StatKeys.resultKeys[0], "error");
            BIGOBeautify.FrameCallback callback = beautify.drawFrameCallback;
            if (callback != null) {
                beautify.reporter.dispatch(callback);
            }
            return;
        }

        beautify.reporter.report(2, StatKeys.resultKeys[0], "succ");
        BIGOBeautify.FrameProcessor processor = beautify.frameProcessor;
        if (beautify.debugFps) {
            processor.fpsMonitor.printFps();
        }
        // `processLock` covers screening, rotation and the hand-off. It is released before the
        // wait below, so that wait never holds it.
        beautify.processLock.lock();
        // 0: 帧已交给渲染线程，需要等待处理结果
        int processResult = -1;
        try {
            long timestamp = processor.timestamp;
            // The counter stops at 11, so `setFirstFrame` fires once per stream, after
            // `releaseBeautyResource` has reset the counter to 1.
            if (processor.frameCount <= 10) {
                if (processor.frameCount == 1) {
                    BIGOBeautify.setFirstFrame(beautify, true);
                }
                processor.frameCount++;
            }
            boolean frameValid = true;
            if (!processor.hasValidFrame) {
                // 在第一帧有效画面出现前，跳过全空的帧
                int lumaSize = beautify.frameHeight * beautify.frameWidth;
                // A frame is empty when every luma byte is 0 and every chroma byte is -128 (0x80),
                // which in YUV is a black picture with neutral colour.
                boolean emptyFrame = true;
                for (int index = 0; index < lumaSize; index++) {
                    if (beautify.cameraBufData[index] != 0) {
                        emptyFrame = false;
                        break;
                    }
                }
                if (emptyFrame) {
                    // Scans only this frame's yuvSize bytes; the reused array can be longer when
                    // a smaller frame follows a larger one.
                    for (int index = lumaSize; index < yuvSize; index++) {
                        if (beautify.cameraBufData[index] != -128) {
                            emptyFrame = false;
                            break;
                        }
                    }
                }
                // A second, separate test rejects a frame whose chroma bytes are all zero,
                // whatever its luma holds.
                boolean zeroChroma = true;
                for (int index = lumaSize; index < yuvSize; index++) {
                    if (beautify.cameraBufData[index] != 0) {
                        zeroChroma = false;
                        break;
                    }
                }
                // A rejected frame is not processed and `hasValidFrame` stays false, so the next
                // frame is screened again; once one frame passes, the screening stops until the
                // processor is reset.
                if (emptyFrame || zeroChroma) {
                    frameValid = false;
                } else {
                    processor.hasValidFrame = true;
                }
            }
            if (frameValid) {
                int frameWidth = beautify.frameWidth;
                int frameHeight = beautify.frameHeight;
                // Only counts black and non-black frames; both kinds are processed the same way
                // afterwards.
                if (AutoToucherWrapper.IsBlackFrame(beautify.cameraBufData, frameWidth, frameHeight, 32, 0.95F)) {
                    beautify.blackFrameCount.incrementAndGet();
                } else {
                    beautify.normalFrameCount.incrementAndGet();
                }
                // Turns the frame upright for processing: a 180 turn flips it in place, while 90
                // and 270 need the separate rotate buffer because the width and height swap.
                if (beautify.noTranspose) {
                    if (beautify.reversed) {
                        VideoTransform.upsideDownYv12(beautify.cameraBufData, frameWidth, frameHeight);
                    }
                } else {
                    // The buffer is reallocated whenever its length differs from the current frame
                    // size, including the first rotated frame after a reset.
                    if (processor.rotateBuffer == null || processor.rotateBuffer.length != frameWidth * frameHeight * 3 / 2) {
                        processor.rotateBuffer = new byte[frameWidth * frameHeight * 3 / 2];
                    }
                    if (beautify.reversed) {
                        AutoToucherWrapper.bigo_rotate270(processor.rotateBuffer, beautify.cameraBufData, frameWidth, frameHeight);
                    } else {
                        AutoToucherWrapper.bigo_rotate90(processor.rotateBuffer, beautify.cameraBufData, frameWidth, frameHeight);
                    }
                    // Swapping the arrays makes `cameraBufData` hold the rotated frame and keeps
                    // the old array as the next rotate buffer. Example: 640x480 at 90 becomes
                    // 480x640, stored back into `frameWidth`/`frameHeight`.
                    byte[] rotated = processor.rotateBuffer;
                    processor.rotateBuffer = beautify.cameraBufData;
                    beautify.cameraBufData = rotated;
                    frameWidth = beautify.frameHeight;
                    frameHeight = beautify.frameWidth;
                    beautify.frameWidth = frameWidth;
                    beautify.frameHeight = frameHeight;
                }
                // needFaceNum is consumed here, so a pending CPU face count is answered on the
                // next valid frame at any rotation.
                if (beautify.needFaceNum) {
                    // The CPU count uses the upright frame and its rotated sizes.
                    beautify.faceNumCallback.onFaceNum(beautify.effectRender.getFaceNumNone(frameWidth, frameHeight, 1, beautify.cameraBufData));
                    BIGOBeautify.setNeedFaceNum(beautify, false);
                }
                boolean disableMirror = beautify.disableMirror;
                boolean effectRenderWorking = beautify.effectRender.isEffectRenderWorking();
                boolean renderModeChanged = processor.lastEffectRenderWorking != effectRenderWorking;
                processor.lastEffectRenderWorking = effectRenderWorking;
                // On the renderer path, smoothing is applied here before the frame is queued; on
                // the CPU path it is only flagged through `fillFrame`'s last argument and applied
                // after the swap.
                if (effectRenderWorking) {
                    if (beautify.smoothStrength != 0) {
                        AutoToucherWrapper.bigo_touchimageWithStrength(beautify.cameraBufData, frameWidth, frameHeight, 2, beautify.smoothStrength);
                    }
                    beautify.renderLock.lock();
                    try {
                        processor.fillFrame(beautify.renderFrame, timestamp, frameWidth, frameHeight, disableMirror, false);
                        // True only on the first frame after the path switches between renderer
                        // and CPU.
                        beautify.renderFrame.changeRenderAndCpu = renderModeChanged;
                    } finally {
                        beautify.renderLock.unlock();
                    }
                    // The rendered image is mirrored only when the camera is mirrored and
                    // mirroring is not disabled.
                    beautify.effectRender.setImageMirrored(beautify.cameraMirror && !disableMirror);
                    beautify.effectRender.requestRender();
                    processResult = 0;
                } else {
                    beautify.frameLock.lock();
                    try {
                        // Signalling `frameCondition` under `frameLock` wakes whatever waits for a
                        // queued CPU frame; this thread does not wait for that result.
                        processor.fillFrame(beautify.frameToBeProcessed, timestamp, frameWidth, frameHeight, disableMirror, beautify.smoothStrength != 0);
                        beautify.frameCondition.signal();
                    } finally {
                        beautify.frameLock.unlock();
                    }
                }
            }
        } finally {
            beautify.processLock.unlock();
        }

        if (processResult == 0) {
            beautify.frameLock.lock();
            // Blocks until the render result is marked new or skipped; `releaseBeautyResource`
            // also ends the wait by setting `isNew`. An interrupt is printed and the loop goes on
            // waiting.
            while (!beautify.frameToBeProcessed.isNew && !beautify.frameToBeProcessed.isSkipped) {
                SdkLogger.warn("BIGOBeautify", "[onDrawFrame] wait for frameToBeProcessed.isNew.");
                try {
                    beautify.frameCondition.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            beautify.frameLock.unlock();
            beautify.reporter.report(2, StatKeys.resultKeys[1], "true");
        } else {
            beautify.reporter.report(2, StatKeys.resultKeys[1], "false");
        }
        beautify.frameLock.lock();
        try {
            // Exchanging the arrays gives this call the processed buffer and returns the previous
            // output array to the queue for reuse. Clearing `isNew` marks the result as taken, so
            // the next renderer frame waits for a fresh one.
            byte[] previousData = beautify.myData;
            beautify.myData = beautify.frameToBeProcessed.data;
            beautify.frameToBeProcessed.data = previousData;
            beautify.frameToBeProcessed.isNew = false;
        } finally {
            beautify.frameLock.unlock();
        }
        // With no processed buffer, `frameData` keeps the unprocessed input and only the callback
        // is dispatched.
        if (beautify.myData == null) {
            SdkLogger.e("BIGOBeautify", "[onDrawFrame] bigobeautify is not work! myData is null.");
            beautify.reporter.report(2, StatKeys.resultKeys[2], "error");
            BIGOBeautify.FrameCallback callback = beautify.drawFrameCallback;
            if (callback != null) {
                beautify.reporter.dispatch(callback);
            }
            return;
        }

        beautify.reporter.report(2, StatKeys.resultKeys[2], "succ");
        // Smoothing that the CPU path deferred is applied here on the processed buffer.
        if (beautify.frameToBeProcessed.needSmoothTouched) {
            AutoToucherWrapper.bigo_touchimageWithStrength(beautify.myData, beautify.frameWidth, beautify.frameHeight, 2, beautify.smoothStrength);
        }
        // 把处理后的帧转回输入的方向和像素格式
        byte[] outData = beautify.myData;
        int outWidth = beautify.frameWidth;
        int outHeight = beautify.frameHeight;
        // Undoes the earlier rotation in the opposite direction and swaps the sizes back. Example:
        // 480x640 returns to 640x480, matching the caller's array again.
        if (beautify.noTranspose) {
            if (beautify.reversed) {
                VideoTransform.upsideDownYv12(outData, outWidth, outHeight);
            }
        } else {
            byte[] rotated = new byte[outWidth * outHeight * 3 / 2];
            if (beautify.reversed) {
                AutoToucherWrapper.bigo_rotate90(rotated, outData, outWidth, outHeight);
            } else {
                AutoToucherWrapper.bigo_rotate270(rotated, outData, outWidth, outHeight);
            }
            outWidth = beautify.frameHeight;
            outHeight = beautify.frameWidth;
            outData = rotated;
        }
        // Converts back to the input format: NV21 in place, RGBA into a new array of 4 bytes per
        // pixel (640x480 gives 1228800 bytes).
        if (beautify.pixelFormat != BIGOBeautify.PixelFormat.I420.intValue()) {
            if (beautify.pixelFormat == BIGOBeautify.PixelFormat.NV21.intValue()) {
                VideoTransform.convert420ptoNv21(outData, outWidth, outHeight);
            } else if (beautify.pixelFormat == BIGOBeautify.PixelFormat.RGBA.intValue()) {
                byte[] rgba = new byte[outWidth * outHeight * 4];
                AutoToucherWrapper.bigo_yuv420ToRgba(ByteBuffer.wrap(rgba), outData, outWidth, outHeight, 1, 709);
                outData = rgba;
            } else {
                outData = null;
            }
        }
        if (outData != null) {
            // The processed frame is returned by overwriting the caller's array in place; that
            // array must hold at least `outData.length` bytes.
            System.arraycopy(outData, 0, frameData, 0, outData.length);
            beautify.reporter.report(2, StatKeys.resultKeys[3], "succ");
        } else {
            beautify.reporter.report(2, StatKeys.resultKeys[3], "error");
            SdkLogger.e("BIGOBeautify", "[onDrawFrame] bigobeautify is not work! outData is null.");
        }
        beautify.reporter.report(1, StatKeys.frameKeys[7], Integer.toString(frameData.length));
        // Dispatch happens at each of the method's three exits whenever a callback is set, so the
        // callback sees failed frames too.
        BIGOBeautify.FrameCallback callback = beautify.drawFrameCallback;
        if (callback != null) {
            beautify.reporter.dispatch(callback);
        }
    }

}
