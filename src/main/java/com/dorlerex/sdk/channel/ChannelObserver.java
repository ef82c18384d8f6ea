/*
 * Callbacks for channel events: sound state, join results, others joining or leaving, role and
 * mute changes, errors and warnings, effect completion, connection loss or break, network stats,
 * audio route changes, talking volumes and leaving.
 */
package com.dorlerex.sdk.channel;

public interface ChannelObserver {
    void onSoundStateChanged(int state);
    void onJoinSuccess(String qttcode, long uid, ChannelRole role, boolean mic, boolean speaker);
    void onJoinFail(int code, String msg);
    void onError(int err, String msg);
    void onWarning(int warn, String msg);
    void onRoleStatusChanged(long uid, ChannelRole role);
    void onMuteStatusChanged(long uid, boolean mute);
    void onEffectFinished(int soundId);
    void onOtherJoin(long uid, ChannelRole role, boolean mic);
    void onOtherLeave(long uid, ChannelRole role);
    void onConnectionLost();
    void onConnectionBreak();
    void onNetworkStats(long roundTripDelayInMs, int uplinkBPS, int uplinkLostratio, RtcStat rtc);
    void onAudioRouteChanged(int routing);
    void onTalking(VolumeInfo[] volume, int size);
    void onLeave();
}
