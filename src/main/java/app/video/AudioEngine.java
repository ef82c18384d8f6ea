package app.video;

import java.util.Map;

import sg.bigo.opensdk.api.IAudioFrameObserver;

/**
 * Audio controls of the engine. Parameters keep positional names, so units and ranges are set by
 * the implementation, not by this interface.
 */
public interface AudioEngine extends VideoServiceBase
{

	public abstract void adjustAudioMixingPlayoutVolume(int i);

	public abstract void adjustAudioMixingPublishVolume(int i);

	public abstract void adjustAudioMixingVolume(int i);

	public abstract void adjustPlaybackSignalVolume(int i);

	public abstract void adjustRecordingSignalVolume(int i);

	public abstract void enableAudioVolumeIndication(int i, int j, boolean flag);

	public abstract void enableInEarMonitoring(boolean flag);

	public abstract void enableLocalAudio(boolean flag);

	public abstract void enableLocalAudioPlayer(boolean flag);

	public abstract int getAudioMixingCurrentPosition();

	public abstract int getAudioMixingDuration();

	public abstract int getAudioMixingPlayoutVolume();

	public abstract int getCurrentEffectFilePlayPosition(int i);

	public abstract int getEffectFileDuration(int i);

	/**
	 * Effects volume is a double here and in setEffectsVolume and setVolumeOfEffect, while mixing,
	 * playback and recording volumes are ints.
	 */
	public abstract double getEffectsVolume();

	public abstract int getRecordingState();

	public abstract Map<String, Object> getStats();

	public abstract String getAudioInfo();

	public abstract byte[] pullAudioFrame(int i, long l);

	public abstract int registerAudioFrameObserver(IAudioFrameObserver iaudioframeobserver);

	public abstract int registerNativeAudioFrameObserver(long l);

	public abstract void reset();

	/**
	 * Takes an Integer-to-Integer map, the same shape as setAudioParameters and
	 * VideoEngine.setVideoConfigs.
	 */
	public abstract void setAudioConfigs(Map<Integer, Integer> map);

	public abstract int setAudioMixingPitch(int i);

	public abstract int setAudioMixingPosition(int i);

	public abstract void setAudioParameters(Map<Integer, Integer> map);

	public abstract int setAudioProfile(int i, int j);

	public abstract void setAudioQuality(int i);

	public abstract int setCurrentEffectFilePlayPosition(int i, int j);

	public abstract int setDefaultAudioRoutetoSpeakerphone(boolean flag);

	public abstract void setDefaultMuteAllRemoteAudioStreams(boolean flag);

	public abstract int setEffectsVolume(double d);

	public abstract void setEnableSpeakerphone(boolean flag);

	public abstract void setInEarMonitoringVolume(int i);

	public abstract void setInEarMonitoringVolumeRange(int i, int j);

	public abstract int setLocalVoiceChanger(int i);

	public abstract int setLocalVoiceEqualization(int i, int j);

	public abstract int setLocalVoiceEqualizerPreset(int i);

	public abstract int setLocalVoicePitch(double d);

	public abstract int setLocalVoiceReverb(int i, int j);

	public abstract int setLocalVoiceReverbPreset(int i);

	public abstract void setUserCallMode(boolean flag);

	public abstract int setVolumeOfEffect(int i, double d);

	public abstract void startAudioMixing(String s, boolean flag, boolean flag1, int i);

	public abstract void stopAudioMixing();

	public abstract void updateRemoteUids(long[] uids);

	public abstract int pauseAllEffects();

	public abstract void pauseAudioMixing();

	public abstract int pauseEffect(int i);

	/**
	 * The first int is the same kind of key taken by preloadEffect, pauseEffect, resumeEffect,
	 * stopEffect and unloadEffect.
	 */
	public abstract int playEffect(int i, String s, int j, double d, double d1, double d2, boolean flag,
			boolean flag1);

	public abstract int preloadEffect(int i, String s);

	public abstract int resumeAllEffects();

	public abstract void resumeAudioMixing();

	public abstract int resumeEffect(int i);

	public abstract int stopAllEffects();

	public abstract int stopEffect(int i);

	public abstract int unloadEffect(int i);

	public abstract boolean isSpeakerphoneEnabled();

	public abstract boolean isUseCommunicationMode();

	public abstract void muteAllRemoteAudioStreams(boolean flag);

	public abstract void muteLocalAudioStream(boolean flag);

	/**
	 * Per-user mute is keyed by the same long used for the ids passed to updateRemoteUids.
	 */
	public abstract void muteRemoteAudioStream(long l, boolean flag);

	/**
	 * Declared apart from reset(); this interface sets no order between the two.
	 */
	public abstract void release2();

}
