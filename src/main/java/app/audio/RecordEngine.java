/*
 * Coordinates one recording session. An AudioSource decodes the song file into pcmBuffer, and
 * microphone PCM reaches ringBuffer through an AudioRecorder, or through feedPcm when mode is 2.
 * An AccompanimentPlayer receives both buffers along with the EncoderThread. startRecording builds
 * these parts under lock and stopRecording tears them down under the same lock, setting idle
 * before each. The setters forward values to the running parts, and the properties map backs the
 * AudioRecorder.SettingsStore calls.
 */
package app.audio;

import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.SettingsStore;

import app.audio.decode.AudioConfig;
import app.audio.decode.AudioListener;
import app.audio.decode.AudioSource;
import app.audio.decode.RingBuffer;

import app.audio.duet.AudioRecorder;
import app.audio.duet.PlaybackCallback;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class RecordEngine
        implements AudioRecorder.SettingsStore, AudioListener {
    private AudioRecorder pcmRecorder = null;
    private AccompanimentPlayer accompanyPlayer = null;
    private EncoderThread audioThread = null;
    private AudioSource recordSession = null;
    /**
     * 3840 * 40 * 4 is 614400 bytes, which is room for 160 frames of the 3840 bytes the encoder
     * uses.
     */
    RingBuffer pcmBuffer = new RingBuffer(3840 * 40 * 4);
    RingBuffer ringBuffer = new RingBuffer(20480);

    private int effectType = AudioConfig.getEffectValue(AudioConfig.AudioEffectType.kRecordingStudio);  //default set Studio
    
    private float recordVolume = 1.0f;
    private float accompanyVolume = 1.0f;

    private final ReentrantLock lock = new ReentrantLock();
    private HashMap<String, Object> properties = new HashMap<String, Object>();
    private boolean idle = true;
    private boolean muted = false;
    
    /**
     * Stays -1 until setRoute is called; it is handed to the encoder as its chorus id, where -1
     * turns chorus sending off.
     */
    private int routeId = -1;
    private int micId;
    private boolean ignoreInput;
    
    private int mode;
    
    public RecordEngine(int mode) {
    	this.mode = mode;
    }
    
	@Override
	public Object getSetting(String key) {
		return properties.get(key);
	}

	@Override
	public void putSetting(String key, Object value) {
		properties.put(key, value);
	}
	
	public int getRouteId() {
	    return routeId;
	}
	
	public int getMicId() {
        return micId;
    }
	
	public long getRecordedTime() {
	    if(recordSession != null)
	        return recordSession.getCurrentTime();
	    
	    return 0;
	}
	
	/**
	 * -1 signals that no player exists, unlike getRecordedTime, which gives 0 when there is no
	 * session.
	 */
	public long getAccompanyTime() {
	    if(accompanyPlayer == null)
	        return -1;
	    
	    return accompanyPlayer.getPositionMs();
	}

	public boolean isMonitorEnabled(){
	    return monitorEnabled;
	}
	
	public boolean isIdle() {
	    return idle;
	}
	
	
	 /**
	  * Unchanged values return early; otherwise the value goes to both the player's setVolume and
	  * the encoder's setRecordVolume.
	  */
	 public void setRecordVolume(float value) {
	        if(value == recordVolume)
	            return;
	        
	        recordVolume = value;
	        accompanyPlayer.setVolume(value);
	        audioThread.setRecordVolume(value);
	    }
	 
	 /**
	  * The route is kept for the next startRecording and is also applied now to any encoder or
	  * player that exists.
	  */
	 public void setRoute(int route, int micId) {
	        this.routeId = route;
	        this.micId = micId;
	        if(audioThread != null)
	            audioThread.setChorusId(route);
	        
	        if(accompanyPlayer != null)
	            accompanyPlayer.setHostVoiceSource(route);
	    } 

	public void setMonitorEnabled(boolean enabled) {
		this.monitorEnabled = enabled;
	}

	public void setAccompanyVolume(float value) {
	        if(value == accompanyVolume)
	            return;
	        
	        accompanyVolume = value;

	        if(audioThread != null)
	            audioThread.setAccompanyVolume(value);
	    }
	
	/**
	 * Forwards to the player's setAccompanyVolume and does nothing when there is no player.
	 */
	public void setReverbLevel(float value) {
	        if(accompanyPlayer != null)
	            accompanyPlayer.setAccompanyVolume(value);
	    }
	
	 /**
	  * Only mode 2 takes PCM this way, since no AudioRecorder fills ringBuffer in that mode;
	  * resume(false) makes this method drop input.
	  */
	 public void feedPcm(byte[] buffer, int len) {
	        if(ignoreInput)
	            return;
	        
	        if(mode == 2 )
	        	ringBuffer.pushRange(buffer, 0, len);
	    }
	
	   public void setEffectType(AudioConfig.AudioEffectType value) {
	        effectType = AudioConfig.getEffectValue(value);
	        if(audioThread != null)
	            audioThread.setEffectType(effectType);
	    }
	/**
	 * The player controls of the K-room sound panel: pitch (position), accompaniment (speed) and
	 * voice (volume), effect, time and duration (in s) of the song.
	 */
	public boolean isStopped() {
		return idle;
	}

	/**
	 * setPosition, setSpeed and setVolume reach setReverbLevel, setAccompanyVolume and
	 * setRecordVolume respectively.
	 */
	public void setPosition(float pitch) {
		setReverbLevel(pitch);
	}

	public void setSpeed(float value) {
		setAccompanyVolume(value);
	}

	public void setVolume(float value) {
		setRecordVolume(value);
	}

	public void setEffect(AudioConfig.AudioEffectType value) {
		setEffectType(value);
	}

	/**
	 * Takes microphone input again.
	 */
	public void resume(boolean enabled) {
		ignoreInput = !enabled;
	}

	/**
	 * Reports the accompaniment position, so it is -1 when there is no player.
	 */
	public long getCurrentTime() {
		return getAccompanyTime();
	}

	public long getDuration() {
		return recordSession != null ? recordSession.getDuration() : 0;
	}

   private boolean monitorEnabled;
   /**
    * Starts decoding the song file, microphone capture (unless mode is 2),
    * the encoder thread and the accompaniment player.
    * @return false if microphone capture could not be prepared
    */
   public boolean startRecording(int sessionId, String file, PlaybackCallback listener, int bitrate, EncoderThread.Sink sink, AudioRecorder.RecordEndListener onEnd, int sendingBufferSize, boolean onlySending, boolean stopWhenFinish, boolean custom, int newgroup) {
      	// idle and the flags change before the lock is taken. muted is cleared so that only an end
      	// of stream during this start can set it.
      	idle = false;
      	this.ignoreInput = false;
      	muted = false;
      	
      	lock.lock();
      	recordSession = new AudioSource();
      	// The decoder writes into pcmBuffer, which is also passed to the player's prepare.
      	recordSession.open(file, pcmBuffer, true, this, custom);

      	if (mode != 2) {
      		    pcmRecorder = new AudioRecorder(this, (newgroup == 2? false:true));
                // A non-positive result aborts the start: the failure is reported, onEnd is told,
                // the recorder is released, and the lock is freed before returning false.
                if (pcmRecorder.prepare(ringBuffer,onEnd) <= 0) {
                      ReportUtil.reportType("record_audio_error", "xx");
	                	  if (onEnd != null) {
	                		  onEnd.onEndOfStream();
	                	  }
	                 
	                      pcmRecorder.release();
	                      lock.unlock();
	                    
	                      return false;
	                  } 
	                pcmRecorder.start();                           //real record 
            }
      	 // The stored effect setting replaces any value from setEffectType before the encoder is
      	 // configured.
      	 int effect = SettingsStore.getInstance().getInt2("key_kroom_effect", 0);   
	     effectType = AudioConfig.getEffectValue(AudioConfig.getEffectType(effect));
      	
      	audioThread = new EncoderThread();   
      	audioThread.setChorusId(routeId);
      	// newgroup becomes the encoder's mode; it is separate from this object's mode, which only
      	// decides microphone capture and feedPcm.
      	audioThread.configure(sessionId, bitrate, effectType, sink, sendingBufferSize, onlySending, newgroup);
      	audioThread.start();

      	accompanyPlayer = new AccompanimentPlayer(this, (newgroup == 2? false:true));    
        accompanyPlayer.setHostVoiceSource(routeId);
        accompanyPlayer.prepare(pcmBuffer, ringBuffer, audioThread, listener, bitrate, stopWhenFinish);
        accompanyPlayer.start();
        // muted is set by onEndOfStream if this song ended before the player existed; it is
        // cleared at each start.
        accompanyPlayer.setStopWhenDone(muted);   
        lock.unlock();
        return true;
    } 

    /**
     * Each part is released and nulled under the lock. writeLame goes to the encoder's shutdown,
     * whose true case waits up to 10 s.
     */
    public void stopRecording(boolean writeLame) {
        idle = true;
        ignoreInput = false;
        lock.lock();
        if (recordSession != null) {
        	recordSession.close();
        	recordSession = null;
        }
        
        if (accompanyPlayer != null) {
            accompanyPlayer.release();
            accompanyPlayer = null;
        }

        if (audioThread != null) {
            audioThread.shutdown(writeLame);
            audioThread = null;
        }

        if (pcmRecorder != null) {
            pcmRecorder.release();
            pcmRecorder = null;
        }
        lock.unlock();
    }

	@Override
	public void onEndOfStream() {
		// Called as the AudioListener of the AudioSource opened in startRecording; a player that
		// already exists is told to stop when done right away.
		muted = true;
		if(accompanyPlayer != null)
			accompanyPlayer.setStopWhenDone(true);
	}
}
