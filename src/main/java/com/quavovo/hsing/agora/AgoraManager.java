package com.quavovo.hsing.agora;

/**
 * The room screens' handle on the voice channel. It forwards to {@link VoiceEngine}, which sends
 * each call to the backend the room uses (AgoraImpl or AgoraAudioEngine).
 */
public final class AgoraManager {
    private static final AgoraManager INSTANCE = new AgoraManager();

    private AgoraManager() {
    }

    public static AgoraManager getInstance() {
        return INSTANCE;
    }

    /** Mutes or unmutes every remote voice; true when the backend took it. */
    public boolean setMuted(boolean muted) {
        return VoiceEngine.getInstance().setMuted(muted);
    }

    public boolean isMuted() {
        return VoiceEngine.getInstance().isMuted();
    }

    public void setSpeakerOn(boolean on) {
        VoiceEngine.getInstance().setSpeakerOn(on);
    }

    /** Leaves the voice channel of the current room. */
    public void leaveChannel() {
        VoiceEngine.getInstance().pause();
    }
}
