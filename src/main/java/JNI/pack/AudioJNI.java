package JNI.pack;

import com.quavovo.hsing.model.BeatCallback;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.LogUtil;

/**
 * 音频JNI方法
 */
public class AudioJNI {

	static {
		// Loads the native library once, the first time the class is used. Every native method
		// below resolves against it, so if the load fails, any later call into this class throws
		// an error.
		System.loadLibrary("apm-encryption");
	}

	/**
	 * 创建解码器
	 */
	public static long createLameDecoder() {
		LogUtil.logThreadInfo("initLameDecoder");
		// The handle returned here is what decodeLame expects. The caller owns it, must hand it to
		// freeLameDecoder once, and must not use it after that.
		return initLameDecoder();
	}

	/**
	 * 释放音频解码器
	 * 
	 * @param id
	 *            解码器句柄
	 */
	public static void freeLameDecoder(long id) {
		LogUtil.logThreadInfo("releaseLameDecoder");
		releaseLameDecoder(id);
	}

	/**
	 * JNI解码音频
	 * 
	 * @param id
	 *            解码器句柄
	 * @param mp3Data
	 *            mp3数据(压缩源)
	 * @param pcmData
	 *            pcm数据(原始输出)
	 * @return pcm数据长度
	 */
	public static int decodeLame(long id, byte[] mp3Data, byte[] pcmData) {
		// The channel argument is fixed at 2, so every decode asks the native decoder for
		// two-channel PCM whatever the source holds.
		return lameDecoding(id, mp3Data, pcmData, 2);
	}

	/**
	 * 创建编码器
	 * 
	 * @param sampleRate
	 *            采样率
	 * @param channel
	 *            通道数
	 * @return 编码器句柄
	 */
	public static long createLameEncoder(int sampleRate, int channel) {
		// The bitrate is fixed at 112 for every encoder; callers can choose only the sample rate
		// and channel count.
		int bps = 112;
		LogUtil.logThreadInfo("initLameEncoder");
		return initLameEncoder(sampleRate, channel, bps);
	}

	/**
	 * JNI编码音频，转成mp3
	 * 
	 * @param id
	 *            编码器句柄
	 * @param pcmData
	 *            pcm源数据
	 * @param mp3Data
	 *            mp3目标数据
	 * @return mp3数据长度
	 */
	public static int encodeLame(long id, byte[] pcmData, byte[] mp3Data) {
		// Only the first N bytes of mp3Data hold encoded output, where N is the returned length.
		return lameEncoding(id, pcmData, mp3Data);
	}

	/**
	 * 释放mp3编码器
	 * 
	 * @param id
	 *            编码器句柄
	 */
	public static void freeLameEncoder(long id) {
		LogUtil.logThreadInfo("releaseLame");
		// Takes the handle from createLameEncoder; after this call the handle must not be passed
		// to encodeLame again.
		releaseLame(id);
	}

	/**
	 * 混合人声伴奏
	 * 
	 * @param voiceData
	 *            人声数据
	 * @param voiceVolume
	 *            人声音量
	 * @param musicData
	 *            伴奏数据
	 * @param musicVolume
	 *            伴奏音量
	 * @param stereoData
	 *            输出数据
	 * @return 输出数据长度
	 */
	public static int mixAudioTracks(byte[] voiceData, float voiceVolume, byte[] musicData,
			float musicVolume, byte[] stereoData, float reserveVolume, int maxDataLen) {
		// Pure pass-through. reserveVolume and maxDataLen go to native unchanged, and the native
		// side treats maxDataLen as the input data length.
		return mixAudio(voiceData, voiceVolume, musicData, musicVolume, stereoData,
				reserveVolume, maxDataLen);
	}

	/**
	 * 变声处理
	 * 
	 * @param dataBuf
	 *            输入数据
	 * @param bufferLength
	 *            数据长度
	 * @param outBuf
	 *            输出数据
	 * @param id
	 *            变声器句柄
	 * @return 输出数据长度
	 */
	public static int processSoundChange(byte[] dataBuf, int bufferLength, byte[] outBuf, long id) {
		// The handle comes last here but first in the Lame wrappers, so take care with argument
		// order when editing calls.
		return processSoundChanger(dataBuf, bufferLength, outBuf, id);
	}

	/**
	 * 创建变声器
	 * 
	 * @param sampleRate
	 *            采样率
	 * @param channel
	 *            通道数
	 * @return 变声器句柄
	 */
	public static long newSoundChanger(int sampleRate, int channel) {
		LogUtil.logThreadInfo("createSoundChanger");
		// The handle returned here is the one processSoundChange, applyPitch and
		// releaseSoundChanger expect.
		return createSoundChanger(sampleRate, channel);
	}

	/**
	 * 释放变声器
	 * 
	 * @param id
	 *            变声器句柄
	 */
	public static void releaseSoundChanger(long id) {
		LogUtil.logThreadInfo("destroySoundChanger");
		destroySoundChanger(id);
	}

	/**
	 * 变声升降调
	 * 
	 * @param pitch
	 *            音调
	 * @param id
	 *            变声器句柄
	 */
	public static void applyPitch(float pitch, long id) {
		LogUtil.logThreadInfo("setPitch");
		// The pitch applies only to the changer identified by id; other changers are untouched.
		setPitch(pitch, id);
	}

	/**
	 * 单双声道转换
	 * 
	 * @param inData
	 *            输入数据
	 * @param outData
	 *            输出数据
	 */
	public static int convertToStereo(byte[] inData, byte[] outData) {
		return toStereo(inData, outData);
	}

	/**
	 * 初始化重采样器
	 * 
	 * @param oldRate
	 *            输入采样率
	 * @param newRate
	 *            输出采样率
	 * @param channel
	 *            通道数
	 */
	public static int initResampler(int oldRate, int newRate, int channel) {
		LogUtil.logThreadInfo("initResample");
		// The resampler has no handle: init, process and release all act on one native resampler.
		// Two users needing different rates therefore cannot run side by side through this class.
		return initResample(oldRate, newRate, channel);
	}

	/**
	 * 重采样
	 * 
	 * @param inData
	 *            输入数据
	 * @param length
	 *            输入数据长度
	 * @param outData
	 *            输出数据
	 * @return 输出数据长度
	 */
	public static int resampleAudio(byte[] inData, int length, byte[] outData) {
		// length gives how many bytes of inData are read; the array may be larger.
		return resampleProcess(inData, length, outData);
	}

	/**
	 * 初始化音效处理
	 * 
	 * @param delay
	 *            延迟
	 * @param decay
	 *            衰减
	 * @param channel
	 *            通道
	 * @param sampleRate
	 *            采样率
	 * @return int
	 */
	public static int initReverbEffect(int delay, float decay, int channel, int sampleRate) {
		LogUtil.logThreadInfo("initReverb");
		// Like the resampler, reverb takes no handle. initReverb, applyReverbType, applyReverb and
		// freeReverb all act on one shared native effect.
		return initReverb(delay, decay, channel, sampleRate);
	}

	/**
	 * 释放音效器
	 */
	public static int freeReverb() {
		LogUtil.logThreadInfo("releaseReverb begin");
		// The begin and end log lines bracket the native release, so a stall inside it shows up as
		// a begin line with no matching end.
		int result = releaseReverb();
		LogUtil.logThreadInfo("releaseReverb end " + result);
		return result;
	}

	/**
	 * 音效处理
	 * 
	 * @param inData
	 *            输入数据
	 * @return 输出数据长度
	 */
	public static int applyReverb(byte[] inData) {
		// Only one buffer is passed, so the processed audio can only come back inside inData. The
		// return value says how much of it is valid.
		return reverb(inData);
	}

	/**
	 * 释放重采样器
	 */
	public static void freeResampler() {
		LogUtil.logThreadInfo("releaseResample");
		releaseResample();
	}

	/**
	 * 设置音效类型
	 * 
	 * @param type
	 *            音效类型
	 */
	public static void applyReverbType(int type) {
		LogUtil.logThreadInfo("setReverbType");
		// The type is set on the single shared reverb, so it affects every caller of applyReverb.
		setReverbType(type);
	}

	/**
	 * 获取Beat数据
	 * 
	 * @param callback
	 *            获取数据回调
	 * @param beatPath
	 *            加密文件路径
	 * @param beatCallback
	 *            Beat回调
	 * @return 是否获取成功
	 */
	public static boolean decodeBeatFile(Object callback, String beatPath, BeatCallback beatCallback) {
		LogUtil.logThreadInfo("saveBeatFile");
		// All three beat readers pass the same BuildFlavor code to native along with the path.
		return decBeatFile(callback, beatPath, beatCallback, BuildFlavor.getFlavorCode());
	}

	/**
	 * 获取Beat字符串数据
	 * 
	 * @param beatPath
	 *            加密文件路径
	 * @return 字符串
	 */
	public static String readBeatString(Object callback, String beatPath) {
		LogUtil.logThreadInfo("getBeatString");
		return getBeatString(callback, beatPath, BuildFlavor.getFlavorCode());
	}

	/**
	 * 获取音频采样率
	 * 
	 * @param id
	 *            编码句柄
	 * @return 音频采样率
	 */
	public static int querySampleRate(long id) {
		LogUtil.logThreadInfo("getSampleRate");
		return getSampleRate(id);
	}

	/**
	 * 获取Beat数据长度
	 * 
	 * @param beatPath
	 *            加密文件路径
	 * @return 时长
	 */
	public static int getBeatDuration(Object callback, String beatPath) {
		LogUtil.logThreadInfo("getBeatFileDuration");
		// The result is a duration, even though the native name says file duration and the doc
		// says data length.
		return getBeatFileDuration(callback, beatPath, BuildFlavor.getFlavorCode());
	}

	/**
	 * 初始化解码器
	 * 
	 * @return 解码器句柄
	 */
	private static native long initLameDecoder();

	/**
	 * 释放解码器
	 * 
	 * @param id
	 *            解码器句柄
	 */
	private static native void releaseLameDecoder(long id);

	/**
	 * pcm格式，处理音频数据
	 * 
	 * @param id
	 *            解码器句柄
	 * @param mp3Buffer
	 *            mp3压缩数据
	 * @param pcmBuffer
	 *            pcm原始数据
	 * @param channel
	 *            通道数
	 * @return pcm数据长度
	 */
	private static native int lameDecoding(long id, byte[] mp3Buffer, byte[] pcmBuffer, int channel);

	/**
	 * 音频编码器
	 * 
	 * @param sampleRate
	 *            采样率
	 * @param channel
	 *            通道数
	 * @param bps
	 *            比特率
	 * @return 编码器句柄
	 */
	private static native long initLameEncoder(int sampleRate, int channel, int bps);

	/**
	 * 获取mp3比特率
	 * 
	 * @param id
	 *            编码句柄
	 * @return 音频比特率
	 */
	private static native int getBitRate(long id);

	/**
	 * 获取音频采样率
	 * 
	 * @param id
	 *            编码句柄
	 * @return 音频采样率
	 */
	private static native int getSampleRate(long id);

	/**
	 * 音频编码
	 * 
	 * @param id
	 *            编码句柄
	 * @param pcmBuffer
	 *            pcm数据
	 * @param encodedData
	 *            目标数据
	 * @return 目标数据长度
	 */
	private static native int lameEncoding(long id, byte[] pcmBuffer, byte[] encodedData);

	/**
	 * 释放音频编码器
	 * 
	 * @param id
	 *            编码句柄
	 */
	private static native void releaseLame(long id);

	/**
	 * jni混合人声伴奏
	 * 
	 * @param voiceData
	 *            人声数据
	 * @param voiceVolume
	 *            人声音量
	 * @param musicData
	 *            伴奏数据
	 * @param musicVolume
	 *            伴奏音量
	 * @param stereoData
	 *            输出数据
	 * @param maxDataLen
	 *            输入数据长度
	 * @return 输出数据长度
	 */
	private static native int mixAudio(byte[] voiceData, float voiceVolume, byte[] musicData,
			float musicVolume, byte[] stereoData, float reserveVolume, int maxDataLen);

	/**
	 * 获取Beat数据长度
	 * 
	 * @param beatPath
	 *            加密文件路径
	 * @param flavorCode
	 *            版本代码
	 * @return 时长
	 */
	private static native int getBeatFileDuration(Object callback, String beatPath, int flavorCode);

	/**
	 * 获取Beat数据
	 * 
	 * @param callback
	 *            获取数据回调
	 * @param beatPath
	 *            加密文件路径
	 * @param beatCallback
	 *            Beat回调
	 * @param flavorCode
	 *            版本代码
	 * @return 是否获取成功
	 */
	private static native boolean decBeatFile(Object callback, String beatPath,
			BeatCallback beatCallback, int flavorCode);

	/**
	 * 获取Beat字符串数据
	 * 
	 * @param beatPath
	 *            加密文件路径
	 * @param flavorCode
	 *            版本代码
	 * @return 字符串
	 */
	private static native String getBeatString(Object callback, String beatPath, int flavorCode);

	/**
	 * 初始化重采样器
	 * 
	 * @param oldRate
	 *            输入采样率
	 * @param newRate
	 *            输出采样率
	 * @param channel
	 *            通道数
	 */
	private static native int initResample(int oldRate, int newRate, int channel);

	/**
	 * 重采样
	 * 
	 * @param data
	 *            输入数据
	 * @param size
	 *            输入数据长度
	 * @param resampleData
	 *            输出数据
	 * @return 输出数据长度
	 */
	private static native int resampleProcess(byte[] data, int size, byte[] resampleData);

	/**
	 * 释放重采样器
	 */
	private static native void releaseResample();

	/**
	 * 单双声道转换
	 * 
	 * @param inData
	 *            输入数据
	 * @param outData
	 *            输出数据
	 */
	private static native int toStereo(byte[] inData, byte[] outData);

	/**
	 * 创建变声器
	 * 
	 * @param sampleRate
	 *            采样率
	 * @param channel
	 *            通道数
	 * @return 变声器句柄
	 */
	private static native long createSoundChanger(int sampleRate, int channel);

	/**
	 * 变声处理
	 * 
	 * @param dataBuf
	 *            输入数据
	 * @param bufferLength
	 *            输入数据长度
	 * @param outBuf
	 *            输出数据
	 * @param id
	 *            变声器句柄
	 * @return 输出数据长度
	 */
	private static native int processSoundChanger(byte[] dataBuf, int bufferLength, byte[] outBuf,
			long id);

	/**
	 * 变声升降调
	 * 
	 * @param pitch
	 *            音调
	 * @param id
	 *            变声器句柄
	 */
	private static native void setPitch(float pitch, long id);

	/**
	 * 释放变声器
	 * 
	 * @param id
	 *            变声器句柄
	 */
	private static native void destroySoundChanger(long id);

	/**
	 * 初始化音效处理
	 * 
	 * @param delay
	 *            延迟
	 * @param decay
	 *            衰减
	 * @param channel
	 *            通道
	 * @param sampleRate
	 *            采样率
	 * @return int
	 */
	private static native int initReverb(int delay, float decay, int channel, int sampleRate);

	/**
	 * 设置音效类型
	 * 
	 * @param type
	 *            音效类型
	 */
	private static native void setReverbType(int type);

	/**
	 * 音效处理
	 * 
	 * @param inData
	 *            输入数据
	 * @return 输出数据长度
	 */
	private static native int reverb(byte[] inData);

	/**
	 * 释放音效器
	 */
	private static native int releaseReverb();
}
