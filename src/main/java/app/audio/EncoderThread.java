/*
 * Runs a looper thread that takes PCM frames from messages, turns each into stereo, applies reverb
 * and mixes in a second track, then either encodes and sends it or hands it to a Sink. configure
 * must come before start, because run sizes its buffers from frameSize and picks its encoders from
 * mode. messageHandler is assigned inside run, so getHandler and shutdown depend on run having
 * reached that point. Native Opus and LAME encoders are created at the top of run and freed,
 * together with the reverb, after Looper.loop returns.
 */
package app.audio;

import JNI.pack.AudioJNI;
import JNI.pack.KMicJNI;
import JNI.pack.OpusEncoderJNI;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavovo.hsing.utils.UrlConfig;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EncoderThread extends Thread {
	private int streamId;
	private FileOutputStream output;
	private Handler messageHandler = null;
	private float bitrateScale = 0.0f;
	private boolean stopping = false;

    /**
     * Each byte pair is read as a little-endian 16-bit sample, scaled and written back; the low
     * byte is masked so its sign does not spread into the high bits. For example, bytes 0x10, 0x01
     * are 272, and gain 0.5 gives 136, written as 0x88, 0x00. The float product is cast back to
     * short, dropping the fraction.
     */
    private void applyGain(byte[] buf, float gain){
        short curval;
        for(int i=0; i<buf.length / 2; ++i){
            curval = (short)(buf[2 * i] & 0x00ff);
            curval |= (buf[2 * i + 1] << 8) & 0xff00;
            curval *= gain;
            
            buf[2 * i] = (byte) (curval & 0x00ff);
            buf[2 * i + 1] = (byte) ((curval >> 8) & 0x00ff);
        }
    }
	
	public interface Sink {
	    public void onChunk(byte[] data, int len);
	}
	private Sink sink = null;
	private boolean streamOnly = false;
	
	private int opusBufferSize = 96 * 1024;
	
	/**
	 * With false, a quit message is posted and the call does not wait. With true, the looper quits
	 * once the frames already queued are handled, and the call waits up to 10 s for the thread to
	 * end. The file, if it was opened, is closed in both cases.
	 */
	public void shutdown(boolean writeLame) {
		// stopping makes the handler quit on whatever message it sees next, not only on message 1.
		if(!writeLame) {
			stopping = true;
			messageHandler.sendEmptyMessage(1);
		} else {
			messageHandler.getLooper().quitSafely();
			try {
				join(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		try {
			if(!streamOnly && output != null) {
				output.flush();
				output.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		releaseHook();
	}

	private int frameSize;
	private void releaseHook() {
	}


	public Handler getHandler() {
		return messageHandler;
	}

	private long encoderHandle;
	private long chorusEncoderHandle;
	private int effectType = 0;
	private float recordVolume = 1.f;
	private float accompanyVolume = 1.f;

	private int mode;
	@Override
	@SuppressLint("HandlerLeak")
	public void run() {
		stopping = false;
		Looper.prepare();
		
		// Half of frameSize (1920 for the 3840 set by configure) is passed to mixAudioTracks.
		int bytesPerSamples = frameSize / 2;


		encoderHandle = OpusEncoderJNI.create(48000, 2, opusBufferSize, false);
		// The chorus encoder is made only when mode is not 2, and it is destroyed under the same
		// test after the loop.
		if(mode !=2) {
			chorusEncoderHandle = OpusEncoderJNI.create(48000, 2, opusBufferSize, true);
		}

		// This handle is passed to encodeLame for every frame and to freeLameEncoder after the loop ends.
		long hande = AudioJNI.createLameEncoder(44100, 2);
		
		final byte[] recordBuffer = new byte[frameSize];
		
		messageHandler = new Handler() {
			byte[] intemp = new byte[frameSize];   //record data
			
			// copy of the processed voice used for chorus encoding
			byte[] outOpuse = new byte[frameSize];
			
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1 || stopping) {
					this.getLooper().quit();
					return;
				}

				byte[] tmp = msg.getData().getByteArray("RecordData");
				byte[] rr = msg.getData().getByteArray("AccompanyData");
				int playTimeStamp = msg.getData().getInt("PlayTimeStamp");

				AudioJNI.convertToStereo(tmp, intemp);
				if(effectType != 100){
				    AudioJNI.applyReverb(intemp);
				}
				
				// The copy is taken after reverb but before mixing, so chorus sends carry the
				// processed voice without the second track.
				System.arraycopy(intemp, 0, outOpuse, 0, intemp.length);
				
				// When AccompanyData is absent, the frame is only scaled by accompanyVolume
				// through applyGain instead of being mixed.
				if (rr != null) {
					AudioJNI.mixAudioTracks(intemp, accompanyVolume, rr, recordVolume, intemp, bitrateScale, bytesPerSamples);
				}
				else {
					applyGain(intemp, accompanyVolume);
				}
				
				if(!streamOnly) {
				    // mode 0: network stream and chorus, mode 1: chorus only, otherwise network stream only
				    if(mode == 0) {
				       OpusEncoderJNI.encodeToNetwork(0, streamId, encoderHandle, intemp, playTimeStamp);
				       // chorusId -1 means there is no chorus target; RecordEngine passes its
				       // routeId, which starts at -1.
				       if(chorusId != -1) {
				           // The encoder reads outOpuse and writes the packet back into the same
				           // array; a non-positive length skips sending.
				           int opusLen  = OpusEncoderJNI.encode(chorusEncoderHandle, outOpuse, outOpuse);
				           if(opusLen > 0)  
				               KMicJNI.sendChorusVoice(chorusId, streamId, playTimeStamp, outOpuse, opusLen);
				       }
				    }
				    else if(mode == 1) {
				        if(chorusId != -1) {
				            int opusLen  = OpusEncoderJNI.encode(chorusEncoderHandle, outOpuse, outOpuse);    
				            if(opusLen > 0)
				                KMicJNI.sendChorusVoice(chorusId, streamId, playTimeStamp, outOpuse, opusLen);
				        }
				    }
				    else {
				        OpusEncoderJNI.encodeToNetwork(0, streamId, encoderHandle, intemp, playTimeStamp);
				    }
					
				     
					try {
						// The MP3 bytes land in recordBuffer, which is frameSize long, and are
						// written only when the file opened.
						int encLen2 = AudioJNI.encodeLame(hande, intemp, recordBuffer);
						if (encLen2 > 0 && output != null)
							output.write(recordBuffer, 0, encLen2);
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
				else {
					if(sink != null) {
					    // intemp is overwritten by the next message, so a sink that keeps the data
					    // past this call needs its own copy.
					    sink.onChunk(intemp, intemp.length);
					}
				}
			}
		};
		Looper.loop();
		
		AudioJNI.freeLameEncoder(hande);
		
		AudioJNI.freeReverb();
		OpusEncoderJNI.destroy(encoderHandle, false);
		if(mode != 2){
		    OpusEncoderJNI.destroy(chorusEncoderHandle, true);
		}
	}


	public void configure(int streamId, int bitRate, int effectType, Sink sink, int opusBufferSize, boolean streamOnly, int mode) {
	    this.mode = mode;
		this.streamId = streamId;
		this.sink = sink;
		this.streamOnly = streamOnly;
		
		// For example, 8192 keeps the 96 KiB default, while 32768 replaces it.
		if(opusBufferSize > 10 * 1024)
		    this.opusBufferSize = opusBufferSize;
		
		frameSize = 3840;
		this.effectType = effectType;
        // The reverb is set up here on the caller's thread with 1920 samples and 44100 Hz, and it
        // is freed at the end of run.
        AudioJNI.initReverbEffect(effectType, 0.5f, frameSize / 2, 44100);
		
		// For example, 26000 gives 0.5, while 0 or anything above 32767 falls back to 0.45.
		if(bitRate <= 0 || bitRate > 32767)
			bitrateScale = 0.45f;
		else
			bitrateScale = 13000.0f / bitRate;
		
		if(!streamOnly) {
			try {
				// If the file cannot be opened, output stays null and no frame is written to a
				// file.
				this.output = new FileOutputStream(UrlConfig.songTempMp3Path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public void setRecordVolume(float value) {
		recordVolume = value;
	}
	
	private int chorusId;
	
	public void setChorusId(int value) {
	    this.chorusId = value;
	}

	public void setAccompanyVolume(float value) {
		accompanyVolume = value;
	}

	public void setEffectType(int type) {
		// An unchanged type returns early; a type of 100 also makes the handler skip reverb.
		if(effectType == type)
			return;
		effectType = type;
		AudioJNI.applyReverbType(type);
	}

}
