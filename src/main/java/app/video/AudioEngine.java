/*
 * Declares the engine's audio operations as an interface over VideoServiceBase. These cover volume
 * setters for playback, recording, mixing and effects, and a single mixed audio file that is
 * started, paused, resumed, stopped and positioned. Sound effects are keyed by an int soundId that
 * preload, play, pause, resume, stop and unload all share. Voice shaping, in-ear monitoring,
 * speaker routing, and muting of local and remote streams sit beside raw frame access, either by
 * pulling frames or by registering a Java or native observer.
 */
package app.video;

import java.util.Map;

import sg.bigo.opensdk.api.IAudioFrameObserver;

/**
 * Audio controls of the engine. Parameters are named as AudioService names them; units and
 * ranges are set by the implementation, not by this interface.
 */
public interface AudioEngine extends VideoServiceBase
{

	/**
	 * Three separate mixing volume setters follow; getAudioMixingPlayoutVolume reads back only the
	 * playout one.
	 */
	public abstract void adjustAudioMixingPlayoutVolume(int volume);

	public abstract void adjustAudioMixingPublishVolume(int volume);

	public abstract void adjustAudioMixingVolume(int volume);

	public abstract void adjustPlaybackSignalVolume(int volume);

	public abstract void adjustRecordingSignalVolume(int volume);

	/**
	 * Takes the reporting interval and smoothing value together, plus a flag for whether spectrum
	 * data is included.
	 */
	public abstract void enableAudioVolumeIndication(int interval, int smooth, boolean withSpectrumData);

	public abstract void enableInEarMonitoring(boolean enabled);

	public abstract void enableLocalAudio(boolean enabled);

	public abstract void enableLocalAudioPlayer(boolean enabled);

	public abstract int getAudioMixingCurrentPosition();

	public abstract int getAudioMixingDuration();

	public abstract int getAudioMixingPlayoutVolume();

	/**
	 * Effect queries and seeks use the same soundId that was given to preloadEffect or playEffect.
	 */
	public abstract int getCurrentEffectFilePlayPosition(int soundId);

	public abstract int getEffectFileDuration(int soundId);

	public abstract double getEffectsVolume();

	public abstract int getRecordingState();

	public abstract Map<String, Object> getStats();

	public abstract String getAudioInfo();

	/**
	 * Returns audio data as a byte array on request, the pull counterpart to the two observer
	 * registrations below.
	 */
	public abstract byte[] pullAudioFrame(int type, long percall);

	public abstract int registerAudioFrameObserver(IAudioFrameObserver iaudioframeobserver);

	/**
	 * Native variant of frame observation: the observer arrives as a long value rather than a Java
	 * object.
	 */
	public abstract int registerNativeAudioFrameObserver(long nativeObserver);

	public abstract void reset();

	/**
	 * setAudioConfigs and setAudioParameters both take Integer-to-Integer maps, so one call can
	 * carry several settings.
	 */
	public abstract void setAudioConfigs(Map<Integer, Integer> map);

	public abstract int setAudioMixingPitch(int pitch);

	public abstract int setAudioMixingPosition(int position);

	public abstract void setAudioParameters(Map<Integer, Integer> map);

	public abstract int setAudioProfile(int audioProfile, int audioScenario);

	public abstract void setAudioQuality(int quality);

	public abstract int setCurrentEffectFilePlayPosition(int soundId, int position);

	public abstract int setDefaultAudioRoutetoSpeakerphone(boolean enable);

	public abstract void setDefaultMuteAllRemoteAudioStreams(boolean muted);

	public abstract int setEffectsVolume(double volume);

	public abstract void setEnableSpeakerphone(boolean enable);

	public abstract void setInEarMonitoringVolume(int volume);

	/**
	 * Unlike setInEarMonitoringVolume, this takes a range value along with the volume.
	 */
	public abstract void setInEarMonitoringVolumeRange(int volume, int range);

	public abstract int setLocalVoiceChanger(int voiceChanger);

	/**
	 * Sets one band at a time by frequency and gain; setLocalVoiceEqualizerPreset applies a whole
	 * preset instead.
	 */
	public abstract int setLocalVoiceEqualization(int bandFrequency, int bandGain);

	public abstract int setLocalVoiceEqualizerPreset(int preset);

	public abstract int setLocalVoicePitch(double pitch);

	public abstract int setLocalVoiceReverb(int reverbKey, int value);

	public abstract int setLocalVoiceReverbPreset(int preset);

	public abstract void setUserCallMode(boolean enabled);

	public abstract int setVolumeOfEffect(int soundId, double volume);

	/**
	 * Mixes one file at a time; pauseAudioMixing, resumeAudioMixing and stopAudioMixing take no
	 * path and act on the mixing started here.
	 */
	public abstract void startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle);

	public abstract void stopAudioMixing();

	public abstract void updateRemoteUids(long[] uids);

	public abstract int pauseAllEffects();

	public abstract void pauseAudioMixing();

	public abstract int pauseEffect(int soundId);

	/**
	 * Takes per-play loop count, pitch, pan and gain, plus the publish and isRemote flags.
	 */
	public abstract int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish,
			boolean isRemote);

	public abstract int preloadEffect(int soundId, String filePath);

	public abstract int resumeAllEffects();

	public abstract void resumeAudioMixing();

	public abstract int resumeEffect(int soundId);

	public abstract int stopAllEffects();

	public abstract int stopEffect(int soundId);

	public abstract int unloadEffect(int soundId);

	public abstract boolean isSpeakerphoneEnabled();

	public abstract boolean isUseCommunicationMode();

	public abstract void muteAllRemoteAudioStreams(boolean muted);

	public abstract void muteLocalAudioStream(boolean muted);

	/**
	 * Acts on the single remote stream named by the long argument; muteAllRemoteAudioStreams
	 * covers every remote stream at once.
	 */
	public abstract void muteRemoteAudioStream(long percall, boolean muted);

	public abstract void release2();

}
