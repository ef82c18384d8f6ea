/*
 * Loads the native library, hands it device audio parameters and DNS settings, and keeps one
 * shared ChannelEngine. SetContext must run first: it stores the Context used later, reads the
 * output sample rate and mono input and output buffer sizes in frames, and passes them with the
 * low-latency flag to native code. GetChannelInstance then builds the engine lazily under a lock,
 * and Destroy tears it down under the same lock. The private helpers choose between low-latency
 * hardware values and AudioRecord or AudioTrack minimums, with fixed defaults on older API levels.
 */
package com.dorlerex.sdk.channel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;

import com.dorlerex.sdk.util.DnsServersDetector;

public class ChannelFactory {
    static{
        // The library loads when the class initializes, before any native method here can run.
        System.loadLibrary("DorleRex");
    };
    private final static int BITS_PER_SAMPLE = 16;
    private final static int DEFAULT_FRAME_PER_BUFFER = 256;
    private final static int DEFAULT_SAMPLE_RATE_HZ = 16000;

    /**
     * Shared by every static method here and null until SetContext runs.
     */
    protected static Context mContext = null;

    protected static ChannelEngine instance = null;
    /**
     * Guards creation and teardown of instance so GetChannelInstance and Destroy cannot
     * interleave.
     */
    private static final Object mutex = new Object();

    public static native String GetQttSerial();
    public static native String GetQttVersion();

    public static native String GetError();
    private static native long nativeGetChannelInstance(Object context);
    private static native void nativeDestroy();

    public static native void SetDevLicense(String serial, String License);
    public static native void SetAppkey(String appkey);
    public static native void SetAppLicense(String license);
    public static native void SetLogLevel(int loglevel);
    public static native void SetLogFile(String filename, int size);
    private static native void  nativeSetDnsServer(String lang, String servers);

    private static native void setEffectChecked(boolean enable);
    private static native void setLowLatencySupported(boolean enable);

    private static native void setDeviceSampleRate(int samplingRateInHz);
    private static native void setOutputBufferSize(int nSamples);
    private static native void setInputBufferSize(int nSamples);

    public static void Destroy() {
        synchronized (mutex) {
            // The headset monitor stops before the native side is destroyed, and the Java wrapper
            // is deleted last.
            if (instance != null)
                instance.shutDownHeadsetMonitor();

            nativeDestroy();

            if (instance != null) {
                instance.delete();
                instance = null;
            }
        }
    }

    public static ChannelEngine GetChannelInstance() {
        synchronized (mutex) {
            if (instance == null){
                // Uses mContext, so SetContext must have run first.
                DnsServersDetector detector = new DnsServersDetector(mContext);
                String[] dnsservers = detector.getServers();
                StringBuilder serverInfo = new StringBuilder();
                for (int i = 0; i < dnsservers.length; i++) {
                    // Entries containing a colon, as IPv6 addresses do, are dropped and the rest
                    // joined by commas; entries a, b:c and d give "a,d".
                    if(!dnsservers[i].contains(":")) {
                        if (serverInfo.length() > 0) {
                            serverInfo.append(",");
                        }
                        serverInfo.append(dnsservers[i]);
                    }
                }
                // DNS settings reach native code before the instance is created.
                nativeSetDnsServer(detector.getLocale(), serverInfo.toString());
                long result = nativeGetChannelInstance(mContext);
                // A zero handle means native creation failed; instance stays null, so the next
                // call tries again.
                if (result == 0) {
                    return null;
                }
                instance = new ChannelEngine(mContext, result);
            }
            return instance;
        }
    }

    public static void SetContext(Context context) {
        mContext = context;
        AudioOutput.setContext(mContext);
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        // Every size here is computed for one channel and passed in frames, not bytes.
        int sampleRate = getSampleRate(am);
        setDeviceSampleRate(sampleRate);
        setInputBufferSize(getInputBufferSize(am, sampleRate, 1));
        setOutputBufferSize(getOutputBufferSize(am, sampleRate, 1));
        setLowLatencySupported(isLowLatencyOutputSupported(mContext));
    }

    public static void SetLogFile(String filename) {
        // 512 is the size passed when the caller gives none.
        SetLogFile(filename, 512);
    }

    public static void SetLogLevel(LogLevel level) {
        SetLogLevel(level.value());
    }

    // Returns 3 for a bluetooth headset, 2 for a wired or USB headset, 0 otherwise.
    private static int getAudioRoute() {
        // Bluetooth is checked first, so a connected bluetooth headset wins over a wired one.
        if (BluetoothAdapter.getDefaultAdapter() != null &&
                BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET) ==
                        BluetoothProfile.STATE_CONNECTED) {
            return 3;
        }

        if (mContext == null) {
            return 0;
        }

        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return 0;
        }

        // getDevices exists from API 23; older levels fall back to isWiredHeadsetOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            if (audioDevices == null) {
                return 0;
            }

            for(AudioDeviceInfo devInfo : audioDevices) {
                if(devInfo.getType() == AudioDeviceInfo.TYPE_USB_HEADSET ||
                        devInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    return 2;
                }
            }
        } else {
            if(audioManager.isWiredHeadsetOn())
                return 2;
        }

        return 0;
    }

    private static int getInputBufferSize(AudioManager audioManager, int sampleRate, int numberOfInputChannels) {
        // Low-latency devices use the hardware frames-per-buffer value; others use the AudioRecord
        // minimum converted to frames.
        if (isLowLatencyInputSupported(mContext)) {
            return getLowLatencyFramesPerBuffer(audioManager);
        } else {
            return getMinInputFrameSize(sampleRate, numberOfInputChannels);
        }
    }

    private static int getLowLatencyFramesPerBuffer(AudioManager audioManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return DEFAULT_FRAME_PER_BUFFER;
        }
        String framesPerBuffer =
                audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        // Integer.parseInt throws if the property holds anything but a number.
        return framesPerBuffer == null
                ? DEFAULT_FRAME_PER_BUFFER : Integer.parseInt(framesPerBuffer);
    }

    private static int getMinInputFrameSize(int sampleRate, int numChannels) {
        int channelConfig =
                numChannels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        // getMinBufferSize returns bytes; dividing by 2 bytes per 16-bit sample times channels
        // gives frames, so 3840 bytes mono is 1920 frames.
        return AudioRecord.getMinBufferSize(sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT) / (2 * numChannels);
    }

    private static int getMinOutputFrameSize(int sampleRate, int numChannels) {
        int channelConfig =
                numChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        // Same conversion as for input: 7680 bytes in stereo is 7680 / 4 = 1920 frames.
        return AudioTrack.getMinBufferSize(sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT) / (2 * numChannels);
    }

    private static int getOutputBufferSize(
            AudioManager audioManager, int sampleRate, int numberOfOutputChannels) {
        if (isLowLatencyOutputSupported(mContext)) {
            return getLowLatencyFramesPerBuffer(audioManager);
        } else {
            return getMinOutputFrameSize(sampleRate, numberOfOutputChannels);
        }
    }

    // Returns the native output sample rate for this device's output stream.
    private static int getSampleRate(AudioManager audioManager) {
        return getSampleRateForApiLevel(audioManager);
    }

    // Returns the native output sample rate for this device's output stream.
    private static int getSampleRateForApiLevel(AudioManager audioManager) {
        // The property only exists from API 17; before that, or when it is missing, 16000 Hz is
        // used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return DEFAULT_SAMPLE_RATE_HZ;
        }
        String sampleRateString =
                audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        return sampleRateString == null
                ? DEFAULT_SAMPLE_RATE_HZ : Integer.parseInt(sampleRateString);
    }

    // Low latency input needs API level 21 and low latency output support.
    private static boolean isLowLatencyInputSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                isLowLatencyOutputSupported(context);
    }

    // Returns true if the device has support for low latency audio.
    private static boolean isLowLatencyOutputSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
    }
}
