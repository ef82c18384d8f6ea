/*
 * Declares the engine's video operations over VideoServiceBase. It covers camera and local preview
 * control, and rendering of local and remote streams into GLSurfaceView instances keyed by a long
 * uid. Other calls handle beauty, filter, sticker and watermark effects, encoding parameters, and
 * externally captured frames pushed as ByteBuffers. Snapshots go to an OutputStream, and there are
 * statistics and muting of local and remote video. Listeners for frame drawing, face counts and
 * playback smoothness are registered through setters.
 */
package app.video;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.polly.mobile.videosdk.AestronOrientation;
import com.polly.mobile.videosdk.AestronVideoFrameParam;


import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Map;

import sg.bigo.opensdk.api.callback.BigoBeautifyDrawFrameCallback;
import sg.bigo.opensdk.api.impl.VideoPlaySmoothStatusListener;
import sg.bigo.opensdk.api.struct.VideoRenderInfo;
import sg.bigo.opensdk.api.struct.WatermarkOptions;

/**
 * Video-side controls of the engine. Where the implementations disagree on a parameter, its name
 * stays positional; units and ranges come from the implementation.
 */
public interface VideoEngine extends VideoServiceBase
{

	/**
	 * Remote views attach per uid with a render mode; setRemoteVideoView takes the same three
	 * arguments, and unbindRemoteView detaches by uid alone.
	 */
	public abstract void bindRemoteView(long uid, GLSurfaceView surfaceView, int renderMode);

	public abstract void clearRenderView();

	public abstract void drawBitmap(Bitmap bitmap, int i, int j);

	public abstract void enableBeautyMode(boolean enable);

	public abstract void enableCustomVideoCapture(boolean enable);

	public abstract void enableVenusEngine(String s);

	/**
	 * Returns nothing; the only face-count hook here is the FaceNumCallback passed to
	 * setEventListener.
	 */
	public abstract void getFaceNum();

	public abstract float getCameraZoom();

	public abstract String getVersion();

	/**
	 * The key is a boxed Long, so unlike a primitive it can be passed as null.
	 */
	public abstract byte[] getVideoFrameData(int i, Long key);

	public abstract Map<String, Object> getVideoStats();

	public abstract boolean getVideoPlaySmoothStatus();

	public abstract void onDrawFrame(byte data[], int i, int j, int k, int l);

	/**
	 * Takes frame bytes in a ByteBuffer with an AestronVideoFrameParam describing them;
	 * enableCustomVideoCapture is the separate switch for custom capture.
	 */
	public abstract int pushVideoFrame(ByteBuffer bytebuffer, int i, AestronVideoFrameParam frameParam,
			double d);

	public abstract void releaseBeautyResource();

	/**
	 * setAllVideoMaxEncodeParams takes two ints, while setVideoEncodeParams adds a boolean and a
	 * double to four ints.
	 */
	public abstract void setAllVideoMaxEncodeParams(int i, int j);

	/**
	 * Beauty levels are plain ints; the filter and skin-white setters also take a string, which
	 * for the filter is named as a path.
	 */
	public abstract void setBeautifyBigEye(int level);

	public abstract void setBeautifyFilter(String path, int level);

	public abstract void setBeautifySkinWhite(String s, int i);

	public abstract void setBeautifyStrength(int level);

	public abstract void setBeautifyThinFace(int level);

	public abstract void setCameraTorchOn(boolean on);

	public abstract void setDefaultMuteAllRemoteVideoStreams(boolean mute);

	public abstract void setDrawFrameCallback(BigoBeautifyDrawFrameCallback bigobeautifydrawframecallback);

	public abstract void setEventListener(sdk.face.FaceDetector.FaceNumCallback facenumcallback);

	public abstract void setLocalVideoMirrorMode(int mirrorMode);

	public abstract void setLocalVideoView(GLSurfaceView surfaceView);

	public abstract void setOrientation(AestronOrientation orientation);

	public abstract void setRemoteVideoView(long uid, GLSurfaceView surfaceView, int renderMode);

	/**
	 * Render infos are keyed by Integer, with two shorts passed alongside the map.
	 */
	public abstract void setRenderInfos(Map<Integer, VideoRenderInfo> map, short first, short second);

	public abstract void setSticker(String stickerPath);

	public abstract int setWatermark(WatermarkOptions options);

	public abstract void setVideoConfigs(Map<Integer, Integer> map);

	public abstract void setVideoEncodeParams(int i, int j, int k, int l, boolean flag, double d);

	public abstract void setVideoPlaySmoothStatusListener(VideoPlaySmoothStatusListener videoplaysmoothstatuslistener);

	/**
	 * Seven int arrays are passed together in one call.
	 */
	public abstract void setVideoRateArrays(int ai[], int ai1[], int ai2[], int ai3[], int ai4[], int ai5[],
			int ai6[]);

	public abstract void setVideoRotation(int i);

	/**
	 * Writes into the caller's OutputStream and reports the outcome as a boolean.
	 */
	public abstract boolean snapshot(int i, OutputStream outputstream);

	public abstract void unbindRemoteView(long uid);

	public abstract boolean isCameraTorchSupported();

	public abstract boolean isFrontCamera();

	public abstract void muteAllRemoteVideoStreams(boolean mute);

	public abstract void muteLocalVideoStream(boolean mute);

	public abstract void muteRemoteVideoStream(long uid, boolean mute);

	public abstract void startPreview();

	public abstract void stopPreview();

	public abstract void switchCamera();

}
