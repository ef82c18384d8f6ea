/*
 * Forwards voice and accompaniment controls to one of two audio backends chosen by mode: AgoraImpl
 * for 0, and AgoraAudioEngine for 1, which setEngine selects when given "qtt". Most methods are
 * one-line dispatches whose names often differ from the backend method they call, so check the
 * target before relying on a name. The class also owns an AudioFileDecoder, whose payloads go to
 * the current backend's startMixing. A timer adds up talk time across sessions in stored
 * preferences and reports once five minutes are reached.
 */
package com.quavovo.hsing.agora;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.PreferenceStore;
import com.quavovo.hsing.utils.ReportUtil;

import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class VoiceEngine {

	private static VoiceEngine instance;

	/**
	 * Created in startEngine; sendMessage does nothing while it is null.
	 */
	private AudioFileDecoder relay;
	/**
	 * Read on every call, so setEngine redirects later calls without moving any state between
	 * backends.
	 */
	private int mode = 0;
	private Timer talkTimer;

	// 开始连麦计时
	private long talkStartMillis = -1;
	// Time up to which talk has already been added to the stored total.
	private long talkCountedMillis = -1;

	public static VoiceEngine getInstance() {
		if (instance == null) {
			synchronized (VoiceEngine.class) {
				if (instance == null) {
					instance = new VoiceEngine();
				}
			}
		}

		return instance;
	}

	public void setPitch(float pitch) {

		if (mode == 0) {
			AgoraImpl.getInstance().setPitch(pitch);
		} else {
			AgoraAudioEngine.getInstance().setEffectLevel(pitch);
		}

	}

	public void setMicGain(int level) {
		if (mode == 0) {
			AgoraImpl.getInstance().setMixingPitch(level);
		} else {
			AgoraAudioEngine.getInstance().setMixingPitch(level);
		}
	}

	/**
	 * Only the mode 0 backend receives this; any value of 1 or more counts as on.
	 */
	public void setHeadsetState(int state) {
		if (mode == 0) {
			AgoraImpl.getInstance().setHeadsetState(state >= 1);
		}
	}

	/**
	 * State 1 starts the talk clock and keeps the original start on repeated calls. Any other
	 * state clears it, so the timer adds nothing until talking resumes.
	 */
	public boolean setRecordState(int aState) {
		if (aState == 1) {
			if (talkStartMillis == -1) {
				talkStartMillis = System.currentTimeMillis();
			}
		} else {
			talkStartMillis = -1;
		}

		if (mode == 0) {
			return AgoraImpl.getInstance().setClientRole(aState);
		} else {
			return AgoraAudioEngine.getInstance().setClientRole(aState);
		}
	}

	public void setReverbType(int type) {
		if (mode == 0) {
			AgoraImpl.getInstance().setReverbType(type);
		} else {
			AgoraAudioEngine.getInstance().setVoiceEffectType(type);
		}
	}

	public void setVolume(float mic, float accompany) {

		if (mode == 0) {
			AgoraImpl.getInstance().setVolume(mic, accompany);
		} else {
			AgoraAudioEngine.getInstance().setMixRatio(mic, accompany);
		}

	}

	public void setEffectMode(int mode) {
		if (this.mode == 0) {
			AgoraImpl.getInstance().setRecordingVolume(mode);
		} else {
			AgoraAudioEngine.getInstance().setRecordingVolume(mode);
		}
	}

	public void setVoiceEffect(int mode) {
		if (this.mode == 0) {
			AgoraImpl.getInstance().setMixingVolume(mode);
		} else {
			AgoraAudioEngine.getInstance().setMixingVolume(mode);
		}
	}

	public int getRecordLevel() {
		if (mode == 0) {
			return AgoraImpl.getInstance().getMixingDuration();
		} else {
			return AgoraAudioEngine.getInstance().getMixingDuration();
		}
	}

	public void setAutoGain(boolean isOn) {
		if (mode == 0) {
			AgoraImpl.getInstance().setMicMuted(isOn);
		} else {
			AgoraAudioEngine.getInstance().setLocalMute(isOn);
		}
	}

	public void setSpeakerOn(boolean isOn) {
		if (mode == 0) {
			AgoraImpl.getInstance().notifyRemoteMute(isOn);
		} else {
			AgoraAudioEngine.getInstance().notifyMute(isOn);
		}
	}

	public void setMicEnabled(boolean isOn) {
		if (mode == 0) {
			AgoraImpl.getInstance().setHeld(isOn);
		} else {
			AgoraAudioEngine.getInstance().setDeferMute(isOn);
		}
	}

	/**
	 * Only mode 0 acts on this; in mode 1 the call does nothing.
	 */
	public void setAudioPath(String path) {
		if (mode == 0) {
			AgoraImpl.getInstance().renewToken(path);
		}
	}

	public void setEngine(String switcher) {
		// Any value other than "qtt", including null, selects mode 0.
		mode = "qtt".equals(switcher) ? 1 : 0;
	}

	public void stop() {
		if (mode == 0) {
			AgoraImpl.getInstance().stopMixing();
		} else {
			AgoraAudioEngine.getInstance().stopMixing();
		}
	}

	public void pause() {
		if (mode == 0) {
			AgoraImpl.getInstance().leaveChannel();
		} else {
			// Both backends leave the channel here.
			AgoraAudioEngine.getInstance().leave();
		}
	}

	public void resume() {
		if (mode == 0) {
			AgoraImpl.getInstance().release();
		} else {
			AgoraAudioEngine.getInstance().resetMixState();
		}
	}

	/**
	 * Cancels the relay, releases the current backend and stops the talk timer; startEngine
	 * recreates the relay and the timer.
	 */
	public void release() {
		if (relay != null) {
			relay.cancel();
			relay = null;
		}

		if (mode == 0) {
			AgoraImpl.getInstance().reset();
		} else {
			AgoraAudioEngine.getInstance().release();
		}

		if (talkTimer != null) {
			talkTimer.cancel();
			talkTimer = null;
		}
	}

	public void initReverb(int delaytime, float level, int damp, int roomsize) {
		if (mode == 0) {
			AgoraImpl.getInstance().initReverb(delaytime, level, damp, roomsize);
		} else {
			AgoraAudioEngine.getInstance().setVoiceEffect(delaytime, level, damp, roomsize);
		}
	}

	public void releaseReverb() {
		if (mode == 0) {
			AgoraImpl.getInstance().releaseReverb();
		} else {
			AgoraAudioEngine.getInstance().resetVoiceEffect();
		}
	}

	public boolean isRunning() {
		if (mode == 0) {
			return AgoraImpl.getInstance().isRemoteMuted();
		} else {
			return AgoraAudioEngine.getInstance().isAllRemoteMuted();
		}
	}

	/**
	 * Replaces any earlier relay, starts the current backend with the callback and restarts the
	 * talk timer. The timer is created only when a total is already stored under key_in_talk5min,
	 * so nothing accumulates until that key exists.
	 */
	public void startEngine(final AgoraImpl.AgoraCallback la) {
		if (relay != null) {
			relay.cancel();
		}
		relay = new AudioFileDecoder(new Function1<String, Unit>() {
			@Override
			public Unit invoke(String payload) {
				if (mode == 0) {
					AgoraImpl.getInstance().startMixing(payload);
				} else {
					AgoraAudioEngine.getInstance().startMixing(payload);
				}

				return null;
			}
		});

		if (mode == 0) {
			AgoraImpl.getInstance().start2(la);
		} else {
			AgoraAudioEngine.getInstance().initEngine(la);
		}

		if (talkTimer != null) {
			talkTimer.cancel();
			talkTimer = null;
		}

		// 增加上次的计时
		long existTime = PreferenceStore.getInstance().getLong2("key_in_talk5min", -1);
		if (existTime != -1) {
			talkTimer = new Timer();
			talkTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Every 10 s, adds the talk time since the later of the talk start and the
					// last tick. For example, with 290000 ms stored, talk started 25 s ago and the
					// last tick 10 s ago, it adds 10000 to reach 300000. That meets the limit, so
					// it reports, removes the key and cancels.
					long existTime = PreferenceStore.getInstance().getLong2("key_in_talk5min", -1);
					long startMillis = talkStartMillis;
					if (startMillis != -1) {
						long now = System.currentTimeMillis();
						long newTime = existTime + (now - Math.max(startMillis, talkCountedMillis));
						talkCountedMillis = now;
						if (newTime >= 300 * 1000) {
							ReportUtil.reportTalkLimit(R.string.se_talk5, R.string.sec_talk5, R.string.fir_talk5);
							PreferenceStore.getInstance().removeKey("key_in_talk5min");
							cancel();
						} else {
							PreferenceStore.getInstance().putLong2("key_in_talk5min", newTime);
						}
					}
				}
			}, 0, 10 * 1000);
		}

	}

	public void initSoundChanger(int m, int l) {
		if (mode == 0) {
			AgoraImpl.getInstance().createSoundChanger(m, l);
		} else {
			AgoraAudioEngine.getInstance().initNative(m, l);
		}
	}

	public void destroySoundChanger() {
		if (mode == 0) {
			AgoraImpl.getInstance().destroySoundChanger();
		} else {
			AgoraAudioEngine.getInstance().releaseNative();
		}
	}

	/**
	 * Whether all remote voices are muted, as set by setMuted, on the current backend.
	 */
	public boolean isMuted() {
		if (mode == 0) {
			return AgoraImpl.getInstance().isRemoteMuted();
		} else {
			return AgoraAudioEngine.getInstance().isAllRemoteMuted();
		}
	}

	public boolean setMuted(boolean isMute) {
		if (mode == 0) {
			return AgoraImpl.getInstance().muteAllRemote(isMute);
		} else {
			return AgoraAudioEngine.getInstance().muteAllRemoteAudio(isMute);
		}
	}

	public void prepareNewSong() {
		if (mode == 0) {
			AgoraImpl.getInstance().newSongPrepare();
		} else {
			AgoraAudioEngine.getInstance().resetBuffers();
		}
	}

	/**
	 * AccompanyPlayer.run passes song PCM as the first pair and warm-up PCM as the second, with
	 * the byte count in each int slot and null with 0 for a missing part.
	 */
	public boolean pushData(byte[] leftPart, int leftOffset, byte[] rightPart, int rightOffset) {
		if (mode == 0) {
			return AgoraImpl.getInstance().pushData(leftPart, leftOffset, rightPart, rightOffset);
		} else {
			return AgoraAudioEngine.getInstance().mixAccompaniment(leftPart, leftOffset, rightPart, rightOffset);
		}
	}

	public void startPlaying(String aUrl, String aDir, boolean local) {
		if (mode == 0) {
			AgoraImpl.getInstance().joinChannel(aUrl, aDir, local);
		} else {
			AgoraAudioEngine.getInstance().joinChannel(aUrl, aDir, local);
		}
	}

	/**
	 * Payloads that the relay hands back go to startMixing on whichever backend is current at that
	 * moment.
	 */
	public void sendMessage(String payload, boolean sync) {
		if (relay != null) {
			relay.requestDecode(payload, sync);
		}
	}

	public int getPlayState() {
		if (mode == 0) {
			return AgoraImpl.getInstance().getMixingPosition();
		} else {
			return AgoraAudioEngine.getInstance().getMixingPosition();
		}
	}

	public void setAudioListener(PlaybackEventListener listener) {
		if (mode == 0) {
			AgoraImpl.getInstance().setAccompanimentListener(listener);
		} else {
			AgoraAudioEngine.getInstance().setPlayTimeListener(listener);
		}
	}

}
