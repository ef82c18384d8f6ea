/*
 * Wraps a native media engine as an audio-only channel engine. It configures the engine, joins and
 * leaves channels, and passes volume, mixing, effect and voice calls through. It also turns the
 * engine's numeric status callbacks into calls on the context's engine callback, channel manager,
 * mic connector and statistics manager. The sequence the code expects is bindService to reach the
 * media service and install SDK-wide callbacks, then prepare to push configs and start media. Next
 * comes joinChannel, which does a full prepare-and-connect the first time and a lighter rejoin
 * afterwards, then leaveChannel, and finally unPrepare or release. The fields started,
 * connectState, localPlayerEnabled and mediaConfigs carry state between these steps. Mic-seat,
 * transcoding and room-list events are posted to the main handler, while stats, volume and speaker
 * events are forwarded on whatever thread delivers them.
 */
package app.video;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.polly.mobile.mediasdk.AudioStats;
import com.polly.mobile.mediasdk.IPInfo;
import com.polly.mobile.mediasdk.KAudioSdkRtmpStreamStateInfo;
import com.polly.mobile.mediasdk.LiveTranscodingCallback;
import com.polly.mobile.mediasdk.LocalAudioStats;
import com.polly.mobile.mediasdk.MediaChannelInfo;
import com.polly.mobile.mediasdk.MediaCrossPlatformApi;
import com.polly.mobile.mediasdk.MsEnableMicRes;
import com.polly.mobile.mediasdk.MsMicSeat;
import com.polly.mobile.mediasdk.MsMicSeats;
import com.polly.mobile.mediasdk.OnAudioStatsListener;
import com.polly.mobile.mediasdk.OnLocalAudioStatsListener;
import com.polly.mobile.mediasdk.OnMediaConfigsCallback;
import com.polly.mobile.mediasdk.OnMsMicSeatChangeListener;
import com.polly.mobile.mediasdk.YYMedia;
import com.polly.mobile.util.AppSubType;
import com.polly.mobile.util.AppType;
import com.polly.mobile.util.ExtraLongKey;
import com.polly.mobile.util.PlayerRole;
import com.polly.mobile.util.SessionType;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sdk.core.logging.Logger;
import app.lbs.operation.ChannelConfig;
import app.lbs.operation.JoinParams;
import app.sdk.media.model.server.ProxyInfo;
import sdk.rtc.event.SdkEvent;
import sdk.rtc.event.Event;
import media.rtc.core.util.TelephonyUtils;
import com.quavovo.hsing.async.ThreadPoolManager;

import device.info.provider.util.DeviceInfo2;

import net.state.monitor.util.helper.NetworkUtils;

import sg.bigo.opensdk.api.IAVContext;
import sg.bigo.opensdk.api.IAudioFrameObserver;
import sg.bigo.opensdk.api.IStatisticsManager;
import sg.bigo.opensdk.api.IUserMicConnector;
import sg.bigo.opensdk.api.callback.BigoMediaSideCallback;
import sg.bigo.opensdk.api.impl.ChannelManager;
import sg.bigo.opensdk.api.impl.Constants;
import sg.bigo.opensdk.api.impl.EntityTransverter;
import sg.bigo.opensdk.api.struct.ChannelMicUser;
import sg.bigo.opensdk.rtm.IpInfo;
import sg.bigo.opensdk.utils.Log;
import sg.bigo.opensdk.utils.PrintUtils;

/**
 * Serves as the AudioEngine for the rest of the SDK. In prepare it passes itself to the engine
 * through setSdkDataListener and setMediaReadyListener, and the onMediaConnectionStatusChange
 * overloads further down are where engine status codes enter this class.
 */
public class AudioService implements AudioEngine, YYMedia.SdkDataListener, YYMedia.OnMediaConnectionStatusListener {
    public static final String TAG = Constants.getLogTag(AudioService.class);
    /**
     * Receives connected/disconnected notifications from handleMediaStatus. As a HashSet it keeps
     * one entry for a listener added twice, and addStateListener never adds null.
     */
    public final Set<StateListener> listeners = new HashSet();
    public IAVContext avContext;
    /**
     * Read throughout for isConnected(), role, autoSubscribe, elapsedTime, userId and tokenInfo;
     * tokenInfo is always read while holding this object's monitor. A null config makes
     * getAppType, prepare and setAudioProfile throw NullPointerException, which also breaks the
     * constructor.
     */
    public ChannelState config;
    // 媒体引擎
    public YYMedia mediaEngine;
    /**
     * The application context, not the caller's, is kept so that prepare can look up the audio and
     * telephony system services from it.
     */
    public Context appContext;
    /**
     * Set to true only by a successful firstJoinChannel in joinChannel, and cleared only by
     * unPrepare; leaveChannel leaves it true, so the next joinChannel after a leave takes the
     * rejoin path.
     */
    public boolean started;
    // 是否开启播放器
    public boolean localPlayerEnabled = true;
    // 本地是否开启发言状态
    public boolean localSpeaking = false;
    // 所有发言的uid
    public Set<Long> speakerUids = new HashSet();
    /**
     * Written by updatePkState with values 1 to 4 and reset to 0 by leaveChannel. The value 2 is
     * the one reported to state listeners as connected, and getRecordingState returns this field
     * as it is.
     */
    public int connectState = 0;
    /**
     * Integer key/value engine settings. addMediaConfigs, setAudioParameters and the engine's
     * config callback merge into it, and setAudioConfigs replaces it. Its contents reach the
     * engine only inside prepare, so changes made after prepare take effect on the next prepare.
     * Every access synchronizes on the map itself.
     */
    public Map<Integer, Integer> mediaConfigs = new HashMap();
    /**
     * Kept, together with audioScenario, so that prepare reapplies whatever setAudioProfile stored
     * earlier; both start at 7 until setAudioProfile is called.
     */
    public int audioProfile;
    public int audioScenario;
    /**
     * These two flags make ensureKaraokeListener and ensureEffectListener register their engine
     * listener once; prepare and unPrepare clear them so the listener is registered again on the
     * next use.
     */
    public boolean karaokeListenerSet;
    public boolean effectListenerSet;
    public OnLocalAudioStatsListener localAudioStatsListener;
    public OnAudioStatsListener audioStatsListener;
    public AudioService.AudioVolumeListener volumeListener;
    public LiveTranscodingCallback transcodingCallback;
    public OnMsMicSeatChangeListener micSeatListener;

    public AudioService(Context context, IAVContext ctx, ChannelState config) {
        // AUDIO_PROFILE_UNKONOWN
        this.audioProfile = 7;
        // AUDIO_SCENARIO_UNKONOWN
        this.audioScenario = 7;
        this.karaokeListenerSet = false;
        this.effectListenerSet = false;
        // Both stats listeners forward straight to the engine callback on the delivering thread.
        // They read avContext at call time, which is assigned later in this constructor and before
        // prepare registers them with MediaCrossPlatformApi.
        this.localAudioStatsListener = new OnLocalAudioStatsListener() {
            @Override
            public void onLocalAudioStats(LocalAudioStats stats) {
                AudioService.this.avContext.getAVEngineCallback().onLocalAudioStats(stats);
            }
        };
        this.audioStatsListener = new OnAudioStatsListener() {
            @Override
            public void onAudioRoomStats(AudioStats audioStats) {
                AudioService.this.avContext.getAVEngineCallback().onAudioRoomStats(audioStats);
            }
        };
        this.volumeListener = null;
        // Installed by bindService. Both events hop onto the main handler before reaching the
        // engine callback, so transcoding updates arrive on the main thread in the order they were
        // posted.
        this.transcodingCallback = new LiveTranscodingCallback() {
            private void notifyTranscodingUpdated() {
                // 处理转码信息变化
                AudioService.this.avContext.getAVEngineCallback().onTranscodingUpdated();
            }

            private void notifyRtmpStreamingState(final KAudioSdkRtmpStreamStateInfo kAudioSdkRtmpStreamStateInfo) {
                // 处理转码状态变化
                AudioService.this.avContext.getAVEngineCallback().onRtmpStreamingStateChanged(kAudioSdkRtmpStreamStateInfo.getRtmpUrl(), kAudioSdkRtmpStreamStateInfo.getState(), kAudioSdkRtmpStreamStateInfo.getErrCode());
            }

            @Override
            public void onLiveTranscodingInfoUpdated() {
                ThreadPoolManager.getInstance().getMainHandler().post(() -> {
                    this.notifyTranscodingUpdated();
                });
            }

            @Override
            public void onLiveTranscodingStateChanged(final KAudioSdkRtmpStreamStateInfo kAudioSdkRtmpStreamStateInfo) {
                ThreadPoolManager.getInstance().getMainHandler().post(() -> {
                    this.notifyRtmpStreamingState(kAudioSdkRtmpStreamStateInfo);
                });
            }
        };
        // Installed by bindService. Both events are posted to the main handler and then turn the
        // engine's seat list into a map keyed by uid for the mic connector.
        this.micSeatListener = new OnMsMicSeatChangeListener() {
            private void handleEnableMicRes(final MsEnableMicRes msEnableMicRes) {
                // 处理上麦下麦信息
                Logger.debug(AudioService.TAG, "onEnableMicRes  res = [" + msEnableMicRes + "] ");
                // The channel name is resolved from the response's sid, so every ChannelMicUser
                // built below carries the same channel name and sid.
                String nowChannelNameBySid = AudioService.this.avContext.getUserMicConnector().getNowChannelNameBySid(msEnableMicRes.getSid());
                IUserMicConnector userMicConnector = AudioService.this.avContext.getUserMicConnector();
                long sid = msEnableMicRes.getSid();
                long seqId = msEnableMicRes.getSeqId();
                long resCode = msEnableMicRes.getResCode();
                long orderVersion = msEnableMicRes.getOrderVersion();
                // Keyed by uid, so if the same uid appears on two seats, the seat listed later
                // overwrites the earlier one. An empty seat list yields an empty map that is still
                // reported.
                HashMap<Long, ChannelMicUser> map = new HashMap();
                for (MsMicSeat seat : msEnableMicRes.getMicSeats()) {
                    final ChannelMicUser channelMicUser = new ChannelMicUser(nowChannelNameBySid, msEnableMicRes.getSid(), seat.getUid(), seat.getMicNum(), seat.getVideoMuted(), seat.getAudioMuted(), seat.getTimestamp(), seat.getExtraInfo());
                    map.put(channelMicUser.uid, channelMicUser);
                }
                // Passes the sequence id, result code and order version unchanged, so the mic
                // connector can match this response to the enableMic request it belongs to.
                userMicConnector.onSendClientRoleResult(2, sid, seqId, resCode, orderVersion, map);
            }

            private void handleMicSeatsUpdate(final MsMicSeats msMicSeats) {
                // 麦位发生变化
                Logger.debug(AudioService.TAG, "onMicSeatsUpdate  micSeats = [" + msMicSeats + "] ");
                String nowChannelNameBySid = AudioService.this.avContext.getUserMicConnector().getNowChannelNameBySid(msMicSeats.getSid());
                IUserMicConnector userMicConnector = AudioService.this.avContext.getUserMicConnector();
                long sid = msMicSeats.getSid();
                long version = msMicSeats.getVersion();
                HashMap<Long, ChannelMicUser> map = new HashMap();
                for (MsMicSeat seat : msMicSeats.getMicSeats()) {
                    final ChannelMicUser channelMicUser = new ChannelMicUser(nowChannelNameBySid, msMicSeats.getSid(), seat.getUid(), seat.getMicNum(), seat.getVideoMuted(), seat.getAudioMuted(), seat.getTimestamp(), seat.getExtraInfo());
                    map.put(channelMicUser.uid, channelMicUser);
                }
                // Unlike the enable-mic path, a plain seat update carries only a version and no
                // request sequence or result code.
                userMicConnector.onMicStatusUpdate(2, sid, version, map);
            }

            @Override
            public void onEnableMicRes(final MsEnableMicRes msEnableMicRes) {
                ThreadPoolManager.getInstance().getMainHandler().post(() -> {
                    this.handleEnableMicRes(msEnableMicRes);
                });
            }

            @Override
            public void onMicSeatsUpdate(final MsMicSeats msMicSeats) {
                ThreadPoolManager.getInstance().getMainHandler().post(() -> {
                    this.handleMicSeatsUpdate(msMicSeats);
                });
            }
        };
        // config must be assigned before the YYMedia constructor call, because getAppType() throws
        // when config is null.
        this.avContext = ctx;
        this.config = config;
        this.appContext = context.getApplicationContext();
        this.mediaEngine = new YYMedia(context, this.getAppType());
        // The sub type picked here depends only on SUPPORT_VIDEO; prepare picks it again and also
        // requires config.autoSubscribe for the party sub type.
        this.mediaEngine.setAppSubType(Constants.SUPPORT_VIDEO ? AppSubType.MultiConferenceParty : AppSubType.MultiConferencePartyAudio);
        Log.v(TAG, "AudioService create");
    }

    /**
     * Any nonzero value counts as speaking, so both 1 and -1 set the flag. The combined speaker
     * list is then re-sent at once.
     */
    private void setLocalSpeaking(int speaking) {
        localSpeaking = speaking != 0;
        notifySpeakerChange();
    }

    private void notifyAudioMixingState(int state, int errorCode) {
        this.avContext.getAVEngineCallback().onAudioMixingStateChanged(state, errorCode);
    }

    private void notifyAudioEffectState(int effectId, int state, int errorCode) {
        this.avContext.getAVEngineCallback().onAudioEffectStateChange(effectId, state, errorCode);
    }

    /**
     * Runs on the main thread via onMediaConnectionStatusChange(int, long[]). Status 1005 delivers
     * a user-list page to the channel manager, 1007 reports an enable-mic timeout to the mic
     * connector, 1008 reports a failed user-list query, and any other status is ignored.
     */
    private void handleRoomEvent(int status, long[] params) {
        if (status != 1005) {
            if (status == 1007) {
                Logger.debug(TAG, "OnVideoStatusListener [OP_MEDIA_ENABLE_MIC_FAILED] -> " + PrintUtils.toString(status, params));
                this.avContext.getUserMicConnector().onSendClientRoleTimeout(params, 2);
            } else if (status == 1008) {
                Logger.debug(TAG, "OnVideoStatusListener [OP_MEDIA_GET_ROOM_USER_LIST_FAILED] -> " + PrintUtils.toString(status, params));
                this.avContext.getChannelManager().onQueryChannelUserListTimeout(params);
            }
        } else {
            Logger.debug(TAG, "OnVideoStatusListener [OP_MEDIA_ROOM_USER_LIST] -> " + PrintUtils.toString(status, params));
            this.avContext.getChannelManager().onQueryChannelUserListResult(params);
        }
    }

    /**
     * Replaces the remote speaker set with the first count entries of uids. A count of 0 empties
     * it, duplicate uids collapse into one entry, and a count larger than the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private void updateSpeakerUids(long[] uids, int count) {
        this.speakerUids.clear();
        for (int i = 0; i < count; ++i) {
            this.speakerUids.add(uids[i]);
        }
        notifySpeakerChange();
    }

    /**
     * Stamps the join timestamp, then reapplies the stored player mute state so that a PK join
     * does not change it. It then joins the PK channel using the sid and uid from channelConfig
     * and the cookie, timestamp and IP list from its serverInfo. A null serverInfo throws
     * NullPointerException.
     */
    public void startPk(ChannelConfig channelConfig) {
        Logger.debug(TAG, "AudioService startPk sid-> " + channelConfig.sid + ", uid -> " + channelConfig.uid);
        this.mediaEngine.setJoinChannelTs(channelConfig.serverInfo.joinChannelTs);
        this.enableLocalAudioPlayer(this.localPlayerEnabled);
        YYMedia yYMedia = this.mediaEngine;
        long sid = channelConfig.sid;
        long uid = channelConfig.uid;
        ProxyInfo proxyInfo = channelConfig.serverInfo;
        yYMedia.joinPkChannel(sid, uid, proxyInfo.cookie, proxyInfo.timestamp, 220090707, EntityTransverter.toIpInfoList(proxyInfo.ipList), null, 0);
    }

    public void onRegetChannelRes(long sid, List<IpInfo> ipInfos) {
        Logger.debug(TAG, "AudioService onRegetChannelRes sid -> " + sid + ", size -> " + (ipInfos != null ? ipInfos.size() : 0));
        // Hands the re-fetched media server list to the engine as network operation 301 for the
        // given sid; updateIpInfos arrives here too.
        this.mediaEngine.networkOP(301, EntityTransverter.toIpInfoList(ipInfos), sid, 0);
    }

    @Override
    public byte[] pullAudioFrame(int type, long percall) {
        // Returns whatever the engine's onReportTimer gives for this type and uid; no buffering or
        // copying happens in this class.
        return this.mediaEngine.onReportTimer(type, percall);
    }

    public void queryChannelUserList(long channelId, int pageIndex) {
        Logger.debug(TAG, "queryChannelUserList: " + channelId + ",pageIdx: " + pageIndex);
        // Only sends the request. handleRoomEvent later forwards a page result (status 1005) or a
        // failure (status 1008) to the channel manager.
        this.mediaEngine.getRoomUserList(channelId, pageIndex);
    }

    public void enableMic(long channelId, boolean enable, int micIndex) {
        // Extra info comes from the channel manager's static per-channel map. A channel with no
        // entry sends an empty string, so the engine never receives null here.
        String channelExtraInfo = ChannelManager.sChannelExtraInfos.get(channelId);
        if (channelExtraInfo == null) {
            channelExtraInfo = "";
        }
        Logger.debug(TAG, "enableMic: " + channelId + ",enable: " + enable + ",micNum: " + micIndex + ",extraInfo: " + channelExtraInfo);
        this.mediaEngine.enableMic(channelId, enable, micIndex, channelExtraInfo);
    }

    /**
     * The config check comes first, so a null config throws NullPointerException even though the
     * result is always MultiConference.
     */
    public final AppType getAppType() {
        if (this.config == null) {
            throw null;
        }
        return AppType.MultiConference;
    }

    /**
     * Called before playEffect and preloadEffect so that effect state changes can reach the engine
     * callback; the flag limits registration to once per prepare cycle.
     */
    public final void ensureEffectListener() {
        if (!this.effectListenerSet) {
            this.mediaEngine.setAudioEffectFilePlayerStatusListener((effectId, state, errorCode) -> {
                this.notifyAudioEffectState(effectId, state, errorCode);
            });
            this.effectListenerSet = true;
        }
    }

    /**
     * Called before startKaraoke in startAudioMixing; unPrepare also clears the engine's karaoke
     * listener by setting it to null.
     */
    public final void ensureKaraokeListener() {
        if (!this.karaokeListenerSet) {
            this.mediaEngine.setKaraokePlayerStatusListener((state, errorCode) -> {
                this.notifyAudioMixingState(state, errorCode);
            });
            this.karaokeListenerSet = true;
        }

    }

    /**
     * Called at the end of prepare. Both engine listeners end in notifySpeakerChange, so a local
     * change and a remote change each re-send the whole merged list.
     */
    public final void registerLocalListeners() {
        this.mediaEngine.setLocalSpeakChangeListener(speaking -> {
            this.setLocalSpeaking(speaking);
        });
        this.mediaEngine.setOnSpeakerChangeListener((uids, count) -> {
            this.updateSpeakerUids(uids, count);
        });
    }

    /**
     * Builds one array with the local entry first, if the local user is speaking, followed by
     * every remote uid. For example, with speakerUids {7, 9} and localSpeaking true, the array has
     * length 3: config.elapsedTime, then 7 and 9 in HashSet order. With no speakers at all, null
     * is sent instead of an empty array.
     */
    public final void notifySpeakerChange() {
        int index = this.speakerUids.size() + (this.localSpeaking ? 1 : 0);
        if (index <= 0) {
            this.avContext.getAVEngineCallback().onSpeakerChange(null);
        } else {
            long[] uids = new long[index];
            index = 0;
            if (this.localSpeaking) {
                uids[0] = this.config.elapsedTime;
                index = 0 + 1;
            }

            Iterator iterator = this.speakerUids.iterator();
            while (iterator.hasNext()) {
                uids[index] = (Long) iterator.next();
                ++index;
            }
            this.avContext.getAVEngineCallback().onSpeakerChange(uids);
        }

    }

    /**
     * Maps engine statuses onto connectState. 901 sets 2 and 904 sets 4. For 903, the result is 3
     * if the previous state was 2 or 4, and 1 otherwise; for example, 903 after 901 gives 3, and
     * 903 from 0 gives 1. Any handled status is also recorded as statistics event 19 with the new
     * state. Other statuses return false so that handleMediaStatus can try its own cases.
     */
    public final boolean updatePkState(int state) {
        boolean handled = true;
        switch (state) {
            case 901:
                this.connectState = 2;
                break;
            case 903:
                if (this.connectState != 2 && this.connectState != 4) {
                    this.connectState = 1;
                } else {
                    this.connectState = 3;
                }
                break;
            case 904:
                this.connectState = 4;
                break;
            default:
                handled = false;
        }

        if (handled) {
            IStatisticsManager statisticsManager = this.avContext.getStatisticsManager();
            int stat = this.connectState;
            Event event = new SdkEvent(19);
            event.putValue("stat", stat);
            statisticsManager.notifyEvent(event);
        }

        return handled;
    }

    /**
     * Used by joinChannel once started is true. It resets the peer network type, then joins with
     * the sid, cookie, IP list and token from the params. It returns true if joinChannel returns
     * normally. An exception is logged and gives false; the finally block copies joined into
     * result, which only matters on that exception path.
     */
    public final boolean rejoinChannel(JoinParams params) {
        long sid = params.sid;
        byte[] token = params.token;
        ProxyInfo info = params.serverInfo;
        boolean joined = true;

        boolean result;
        try {
            List<IPInfo> ipInfos = EntityTransverter.toIpInfoList(info.ipList);
            mediaEngine.updatePeersNetworkType(1, 5);
            mediaEngine.joinChannel(sid, 0, 0L, info.cookie, ipInfos, token, 0);
            Logger.debug(TAG, "AudioService reJoin msInfo=" + info);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "AudioService reJoin failed", e);
            joined = false;
        } finally {
            result = joined;

        }

        return result;
    }

    /**
     * Connection-state codes handled by updatePkState update the channel manager and tell every
     * state listener whether connectState is now 2, then return early. Any other code falls
     * through to the chain below; codes missing from the chain are ignored. Any exception thrown
     * by a downstream callback is caught and logged, so the engine's status thread is never
     * interrupted.
     */
    public final void handleMediaStatus(int status, long uid) {
        Logger.debug(TAG, "handleMediaConnectStatus state:" + status + " param: " + uid);
        try {
            if (this.updatePkState(status)) {
                boolean connected = false;
                this.avContext.getChannelManager().onConnectionStateChanged(this.connectState, 0);
                if (this.connectState == 2) {
                    connected = true;
                }

                Iterator iterator = this.listeners.iterator();
                while (iterator.hasNext()) {
                    StateListener listener = (StateListener) iterator.next();
                    listener.onStateChanged(connected);
                }
                return;
            }

            if (909 == status) {
                // Peer连接完成
                Logger.debug(TAG, "OnMediaSDKStatusListener [MEDIA_PEER_CONNECTED] -> " + uid);
                this.avContext.getChannelManager().onConnectionStateChanged(this.connectState, 0);
            } else if (920 == status) {
                // 重新获取频道信息
                Logger.debug(TAG, "OnMediaSDKStatusListener [MEDIA_REGET_MS_LIST] -> " + uid);
                // Asks the channel manager for fresh channel info, passing config.userId and
                // config.elapsedTime; the new server list is expected back through
                // onRegetChannelRes or updateIpInfos.
                this.avContext.getChannelManager().regetChannelReq(this.config.userId, this.config.elapsedTime);
            } else if (910 == status) {
                // 对端无心跳
                Logger.debug(TAG, "OnMediaSDKStatusListener [MEDIA_PEER_NOT_ALIVE] -> " + uid);
            } else if (911 == status) {
                // 对端有心跳
                Logger.debug(TAG, "OnMediaSDKStatusListener [MEDIA_PEER_BECOME_ALIVE] -> " + uid);
            } else if (912 == status) {
                // 录音设备错误
                Logger.debug(TAG, "OnMediaSDKStatusListener [MEDIA_RECORDER_DEVICE_ERROR] -> " + uid);
                this.avContext.getAVEngineCallback().onError(-12);
            } else if (931 == status) {
                // 录音设备初始化失败
                Logger.debug(TAG, "OnMediaSDKStatusListener [MEDIA_AUDIO_RECORD_INITFAILED] -> " + uid);
                this.avContext.getAVEngineCallback().onError(-13);
            } else if (919 == status) {
                // 录音开始
                Logger.debug(TAG, "OnMediaSDKStatusListener [MEDIA_AUDIO_RECORD_STARTED] -> " + uid);
                this.avContext.getAVEngineCallback().onAudioRecordStart();
            } else if (922 == status) {
                // 第一帧音频播放
                Logger.debug(TAG, "OnMediaSDKStatusListener [MEDIA_FIRST_FRAME_PLAYED] [uid]-> " + uid);
                // Both first-frame callbacks include the elapsed time since the channel join,
                // taken from the statistics manager when the status arrives.
                this.avContext.getAVEngineCallback().onFirstRemoteAudioFrame(uid, this.avContext.getStatisticsManager().getElapsedTsFromJoinChannel());
            } else if (923 == status) {
                // 第一帧音频解码完成
                Logger.debug(TAG, "OnMediaSDKStatusListener [MEDIA_FIRST_FRAME_ARRIVED] [uid]-> " + uid);
                this.avContext.getAVEngineCallback().onFirstRemoteAudioDecoded(uid, this.avContext.getStatisticsManager().getElapsedTsFromJoinChannel());
            } else if (924 == status) {
                // 第一音频包已发送
                Log.i(TAG, "OnMediaSDKStatusListener [MEDIA_FIRST_PACKET_SENDED] [uid]-> " + uid);
                this.avContext.getAVEngineCallback().onFirstLocalAudioPkgSend(this.avContext.getStatisticsManager().getElapsedTsFromJoinChannel());
            } else if (1001 == status) {
                // ip上报成功
                Logger.debug(TAG, "OnMediaSDKStatusListener [OP_SUCCESS_MS_IP_REPORT] -> " + uid);
                IStatisticsManager statisticsManager = this.avContext.getStatisticsManager();
                Event event = new SdkEvent(18);
                event.putValue("isConnected", Boolean.TRUE);
                // For IP report results the second argument is recorded under "ip", and statistics
                // event 18 gets isConnected set to TRUE for 1001 or FALSE for 1002.
                event.putValue("ip", uid);
                statisticsManager.notifyEvent(event);
            } else if (1002 == status) {
                // ip上报失败
                Logger.debug(TAG, "OnMediaSDKStatusListener [OP_FAIL_MS_IP_REPORT] -> " + uid);
                IStatisticsManager statisticsManager = this.avContext.getStatisticsManager();
                Event event = new SdkEvent(18);
                event.putValue("isConnected", Boolean.FALSE);
                event.putValue("ip", uid);
                statisticsManager.notifyEvent(event);
            } else if (1003 == status) {
                Logger.debug(TAG, "OnMediaSDKStatusListener [OP_MEDIA_AUDIO_FLAG_REPORT] -> " + uid);
            } else if (927 == status) {
                Logger.debug(TAG, "OnMediaSDKStatusListener [AUDIO_PROCESS_DONE] -> " + uid);
            } else if (928 == status) {
                Logger.debug(TAG, "OnMediaSDKStatusListener [CONNECT_ERROR] -> " + uid);
            } else if (926 == status) {
                Logger.debug(TAG, "OnMediaSDKStatusListener [MEDIA_USER_REACTIVE] -> " + uid);
            } else if (925 == status) {
                Logger.debug(TAG, "OnMediaSDKStatusListener [MEDIA_USER_INACTIVE] -> " + uid);
            } else if (913 == status) {
                Logger.debug(TAG, "OnMediaSDKStatusListener [MEDIA_FIRST_VOICE_RECEIVED] -> " + uid);
                this.avContext.getAVEngineCallback().onFirstRemoteAudioPkgReceived(uid);
            } else if (1009 == status) {
                Logger.debug(TAG, "OnMediaSDKStatusListener [OP_MEDIA_KICKED] -> " + uid);
                this.avContext.getAVEngineCallback().onKicked();
            }
        } catch (Exception e) {
            Log.w(TAG, "handle media status failed", e);
        }
    }

    public final boolean firstJoinChannel(JoinParams joinParams) {
        ProxyInfo pi = joinParams.serverInfo;
        boolean result = false;
        // Builds the media session, reports the server IP list (operation 305), sets the live
        // policy and connects, in that order. The engine gets half of the join timeout; for
        // example, timeoutMs 10000 passes 5000.
        try {
            Logger.debug(TAG, "AudioService prepare info " + joinParams.toString());

            // 创建media session.
            mediaEngine.prepare(pi.uid, joinParams.sid, 0, 0L, pi.timestamp, pi.serverTs,
                    pi.cookie, joinParams.timeoutMs / 2, pi.flags,
                    220090707, joinParams.token,
                    "1.7.0.2".getBytes(), Build.MODEL.getBytes(), DeviceInfo2.getDeviceInfo().getBytes());

            List<IPInfo> ipInfos = EntityTransverter.toIpInfoList(pi.ipList);

            // 第一次上报
            mediaEngine.networkOP(305, ipInfos, joinParams.sid, 0);

            // The live policy is switched on for a config that is not connected and off for a
            // connected one, matching the audience and host branches of setClientRole.
            mediaEngine.enableMultiConferenceLivePolicy(!config.isConnected());

            // result becomes true only after connect() returns, so a failure at any earlier step
            // leaves it false.
            mediaEngine.connect();
            result = true;
            Logger.debug(TAG, "AudioService firstJoin msInfo=" + pi);
        } catch (Exception ex) {
            Logger.debug(TAG, "AudioService Exception" + ex.toString());
        } finally {
            // Returning from finally means any exception from the steps above is logged and gives
            // false instead of reaching the caller.
            return result;
        }
    }

    @Override
    public void release2() {
        // Only stops recording; the channel session and the engine stay in place.
        mediaEngine.stopRecord();
    }

    @Override
    public void adjustAudioMixingPlayoutVolume(int volume) {
        this.mediaEngine.setKaraokePlayoutVolume(volume);
    }

    @Override
    public void adjustAudioMixingPublishVolume(int volume) {
        this.mediaEngine.setKaraokeMixsendVolume(volume);
    }

    @Override
    public void adjustAudioMixingVolume(int volume) {
        this.mediaEngine.setKaraokeVolume(volume);
    }

    @Override
    public void adjustPlaybackSignalVolume(int volume) {
        // The volume is clamped to 0..400 before it reaches the engine; for example, 500 becomes
        // 400 and -5 becomes 0. The same clamp applies to recording volume below.
        volume = Math.min(400, Math.max(0, volume));
        this.mediaEngine.setVolLevel(volume);
    }

    @Override
    public void adjustRecordingSignalVolume(int volume) {
        volume = Math.min(400, Math.max(0, volume));
        this.mediaEngine.setMicVolume(volume);
    }

    public boolean isInChannel() {
        // Asks the engine singleton directly, so the answer can differ from the started flag,
        // which is not cleared by leaveChannel.
        return MediaCrossPlatformApi.instance().inChannel();
    }

    @Override
    public int getRecordingState() {
        // Returns the connection state kept by updatePkState (0 to 4), not a recorder state.
        return this.connectState;
    }

    @Override
    public Map<String, Object> getStats() {
        HashMap<String, Object> stats = new HashMap();
        // Per-second byte rates are multiplied by 8 to report bits per second; for example, 1500
        // bytes/s becomes 12000.
        stats.put("audioReadBps", this.mediaEngine.getBytesReadPerSecond() * 8);
        stats.put("audioWriteBps", this.mediaEngine.getBytesWritePerSecond() * 8);
        stats.put("audioRTTP2P", this.mediaEngine.getRTT());
        stats.put("audioRTTMS", this.mediaEngine.getRTTMS());
        stats.put("audioRTTRS", this.mediaEngine.getRTTRS());
        stats.put("audioMissingRate", this.mediaEngine.getMissingRate());
        stats.put("audioReadBytes", this.mediaEngine.getTotalBytesRead());
        stats.put("audioWriteBytes", this.mediaEngine.getTotalBytesWrite());
        return stats;
    }

    /**
     * Despite its name, this returns a multi-line text report: the same traffic, RTT and loss
     * figures as getStats, followed by the current media configs.
     */
    public String getSessionId() {
        StringBuilder builder = new StringBuilder();
        StringBuilder configBuilder = new StringBuilder();
        // The config map is locked only while its entries are copied into text. The entries are
        // written as "key-value" pairs separated by two spaces; for example, {3=1} gives
        // "MediaConfig: 3-1  " plus a newline.
        synchronized (this.mediaConfigs) {
            if (!this.mediaConfigs.isEmpty()) {
                configBuilder.append("MediaConfig: ");
                Iterator iterator = this.mediaConfigs.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    configBuilder.append(entry.getKey());
                    configBuilder.append("-");
                    configBuilder.append(entry.getValue());
                    configBuilder.append("  ");
                }

                configBuilder.append("\n");
            }
        }

        builder.append("----------Audio statistics----------\n").append("AudioDataFlow: ").append("read ").append(this.mediaEngine.getBytesReadPerSecond() * 8).append(" bps, ").append("write : ").append(this.mediaEngine.getBytesWritePerSecond() * 8).append(" bps\n").append("rttP2P: ").append(this.mediaEngine.getRTT()).append(", rttMs: ").append(this.mediaEngine.getRTTMS()).append(", ").append("missingRate: ").append(this.mediaEngine.getMissingRate()).append("\n").append("readBytes: ").append(this.mediaEngine.getTotalBytesRead()).append(", writeBytes: ").append(this.mediaEngine.getTotalBytesWrite()).append("\n").append("RTTRS: ").append(this.mediaEngine.getRTTRS()).append("\n").append(configBuilder.toString()).append("\n");
        return builder.toString();
    }

    @Override
    public void enableAudioVolumeIndication(int interval, int smooth, boolean withSpectrumData) {
        // The volume listener is created and registered once, on the first call; later calls only
        // change interval, smoothing and spectrum settings on the engine.
        if (this.volumeListener == null) {
            this.volumeListener = this.new AudioVolumeListener();
            this.mediaEngine.setAudioVolumeInfoListener(this.volumeListener);
        }

        this.mediaEngine.pollyMedia_enableAudioVolumeIndication(interval, smooth, withSpectrumData);
    }

    @Override
    public void enableInEarMonitoring(boolean enabled) {
        this.mediaEngine.pollyMedia_enableInEarMonitoring(enabled);
    }

    @Override
    public void enableLocalAudio(boolean enabled) {
        Logger.debug(TAG, "AudioService enableLocalAudio enabled -> " + enabled);
        // Starts or stops the recorder only; the sent stream's mute state is controlled separately
        // by muteLocalAudioStream.
        if (enabled) {
            this.mediaEngine.startRecord();
        } else {
            this.mediaEngine.stopRecord();
        }
    }

    @Override
    public void enableLocalAudioPlayer(boolean enabled) {
        Logger.debug(TAG, "enableLocalAudioPlayer -> " + enabled);
        // The flag is stored so that startPk, prepare and setClientRole can reapply it later; the
        // engine takes the inverse, so enabled=false mutes the player.
        this.localPlayerEnabled = enabled;
        this.mediaEngine.mutePlayer(!enabled);
    }

    public void addStateListener(StateListener onStateListener) {
        // A null listener is dropped instead of being added to the set.
        if (onStateListener != null) {
            this.listeners.add(onStateListener);
        }

    }

    public void stopPk() {
        // tokenInfo is read under the config's lock, and the engine call is made after the lock is
        // released. The token's expireTs is what gets passed to leavePkChannel, and only when it
        // is nonzero.
        ChannelState state = this.config;
        ChannelToken token;
        synchronized (state) {
            token = state.tokenInfo;
        }

        if (token != null && token.expireTs != 0L) {
            Logger.debug(TAG, "AudioService stopPk sid -> " + token.expireTs);
            this.mediaEngine.leavePkChannel(token.expireTs);
        }
    }

    @Override
    public int getAudioMixingCurrentPosition() {
        return this.mediaEngine.getKaraokeCurrentPlayPosition();
    }

    @Override
    public int getAudioMixingDuration() {
        return this.mediaEngine.getKaraokeFileDuration();
    }

    @Override
    public int getAudioMixingPlayoutVolume() {
        return this.mediaEngine.getKaraokePlayoutVolume();
    }

    @Override
    public int getCurrentEffectFilePlayPosition(int soundId) {
        return this.mediaEngine.pollyMedia_getCurrentEffectFilePlayPosition(soundId);
    }

    @Override
    public int getEffectFileDuration(int soundId) {
        return this.mediaEngine.pollyMedia_getEffectFileDuration(soundId);
    }

    @Override
    public double getEffectsVolume() {
        return this.mediaEngine.pollyMedia_getEffectsVolume();
    }

    @Override
    public Map<Integer, Long> getGlobalRecvUdpPortMap() {
        // Always returns a new empty map; the insert, erase and clear methods for this port map do
        // nothing.
        return new HashMap();
    }

    @Override
    public boolean isUseCommunicationMode() {
        return this.mediaEngine.isUseCommunicationMode();
    }

    public void addMediaConfigs(Map<Integer, Integer> map) {
        synchronized (this.mediaConfigs) {
            // Merges into the existing settings, and a repeated key takes the new value; putAll on
            // a null map throws NullPointerException.
            this.mediaConfigs.putAll(map);
        }
    }

    public void setStatId(int statId) {
        this.mediaEngine.setStatId(statId);
    }

    @Override
    public void leaveChannel() {
        Logger.debug(TAG, "AudioService stop mStarted -> " + this.started);
        // A service that has never joined a channel returns without touching the engine.
        if (!this.started) {
            return;
        }
        ChannelState state = this.config;
        ChannelToken token;
        synchronized (state) {
            token = state.tokenInfo;
        }

        // Leaves any PK channel first, as stopPk does, and then the main channel.
        if (token != null && token.expireTs != 0L) {
            this.mediaEngine.leavePkChannel(token.expireTs);
        }
        // 离开频道
        mediaEngine.leaveChannel();

        // After a leave, the player flag returns to enabled and connectState returns to 0, but
        // started stays true, so the next join goes through rejoinChannel.
        this.localPlayerEnabled = true;
        this.connectState = 0;
    }

    public boolean joinChannel(JoinParams joinParams) {

        // The channel name is registered with the engine singleton before either join path runs,
        // so it is set for first joins and rejoins alike.
        MediaCrossPlatformApi mediaCrossPlatformApi = MediaCrossPlatformApi.instance();
        MediaChannelInfo mediaChannelInfo = new MediaChannelInfo(joinParams.channelName);
        mediaCrossPlatformApi.preSetJoinChannelInfo(mediaChannelInfo);

        boolean joined;
        // The first successful join sets started; a failed first join leaves it false, so the next
        // call tries the full first join again.
        if (!this.started) {
            // 第一次加入频道
            joined = this.firstJoinChannel(joinParams);
            this.started = joined;
        } else {
            // 再次加入频道
            joined = this.rejoinChannel(joinParams);
        }
        Logger.debug(TAG, "AudioService start -> " + this.started);
        return joined;
    }

    @Override
    public void muteAllRemoteAudioStreams(boolean muted) {
        Logger.debug(TAG, "AudioService muteAllRemoteAudioStreams muted -> " + muted);
        this.mediaEngine.muteAllRemoteAudioStreams(muted);
    }

    @Override
    public void muteLocalAudioStream(boolean muted) {
        Logger.debug(TAG, "AudioService muteLocalAudioStream muted -> " + muted);
        this.mediaEngine.muteMe(muted);
    }

    @Override
    public void muteRemoteAudioStream(long percall, boolean muted) {
        Logger.debug(TAG, "AudioService muteRemoteAudioStream uid -> " + percall + ", muted -> " + muted);
        this.mediaEngine.muteRemoteAudioStream(percall, muted);
    }

    // 初始化
    public void prepare() {
        AudioManager audioManager = (AudioManager) this.appContext.getSystemService(Context.AUDIO_SERVICE);
        boolean debugEnabled = Constants.DEBUG_ENABLED;
        // Debug mode uses level 3 when enabled and -1 otherwise, and the engine log is initialized
        // only in debug mode.
        this.mediaEngine.setDebugMode(debugEnabled, debugEnabled ? 3 : -1);
        if (debugEnabled) {
            this.mediaEngine.initLog();
        }

        this.mediaEngine.setLogHandler(CallbackHolder.getInstance());
        synchronized (this.mediaConfigs) {
            // Copies the settings into two parallel arrays in a single pass, so keys[i] and
            // values[i] always come from the same entry. An empty map sends nothing at all.
            if (this.mediaConfigs.size() > 0) {
                int[] keys = new int[this.mediaConfigs.size()];
                int[] values = new int[this.mediaConfigs.size()];
                int index = 0;

                for (Integer key : this.mediaConfigs.keySet()) {
                    keys[index] = key;
                    values[index] = this.mediaConfigs.get(key).intValue();
                    index++;
                }

                this.mediaEngine.setConfigs(keys, values);
            }
        }

        // 设置会话类型Room
        this.mediaEngine.setSessionType(SessionType.Room);
        YYMedia media = this.mediaEngine;
        int profile = this.audioProfile;
        int scence = this.audioScenario;
        if (this.config == null) {
            throw null;
        }

        // 配置处理音频的模式和场景
        media.pollyMedia_setAudioProfile(profile, scence, true);

        // The party sub type requires both SUPPORT_VIDEO and config.autoSubscribe; otherwise the
        // audio-only sub type is used.
        this.mediaEngine.setAppType(this.getAppType(), Constants.SUPPORT_VIDEO && this.config.autoSubscribe ? AppSubType.MultiConferenceParty : AppSubType.MultiConferencePartyAudio);
        this.mediaEngine.setLiveVideoHost(this.config.isConnected());
        this.mediaEngine.setProxy(false, 0, (short) 0);
        // Host flag, player role, Bluetooth handling and recording below all follow
        // config.isConnected(): connected gets the interactive, host-like setup.
        this.mediaEngine.setPlayerRole(this.config.isConnected() ? PlayerRole.UserInteractive : PlayerRole.User);
        MediaCrossPlatformApi.instance().setLocalAudioStatsListener(this.localAudioStatsListener);
        MediaCrossPlatformApi.instance().setAudioStatsListener(this.audioStatsListener);
        this.mediaEngine.muteMe(false);
        // A connected config keeps the stored player preference, while any other config forces the
        // player on.
        if (this.config.isConnected()) {
            this.enableLocalAudioPlayer(this.localPlayerEnabled);
        } else {
            this.enableLocalAudioPlayer(true);
        }

        this.mediaEngine.setBluetoothManagementEnabled(this.config.isConnected());
        this.mediaEngine.prepareBluetoothSpeaker(this.config.isConnected());
        this.mediaEngine.setIsCaller(false);
        this.mediaEngine.setIsGroupCall(true);
        this.mediaEngine.enableVoipCall(false);
        this.mediaEngine.setCallAccepted(true);
        this.mediaEngine.enableCongAvoid(true);
        this.mediaEngine.enableAnyFrame(true);
        this.mediaEngine.enableCompactVoiceHeader(true);
        this.mediaEngine.fixCompactHeader(true);
        this.mediaEngine.switchToCallMode(true);

        boolean speakerphoneOn = audioManager.isSpeakerphoneOn();
        // Echo cancellation follows whether the speakerphone is on at this moment; a later route
        // change does not reapply it here.
        this.mediaEngine.enableAEC(speakerphoneOn);
        this.mediaEngine.changeSpeakerType();
        this.mediaEngine.enableMultiFrameSwitch(true);
        this.mediaEngine.setPlayerMaxCount(16);
        this.mediaEngine.setVadConfig(400, 800);
        this.mediaEngine.setLocalVadConfig(400, 800);
        this.mediaEngine.updatePeersNetworkType(NetworkUtils.getNetworkType(this.appContext), 5);
        this.mediaEngine.setCountry(TelephonyUtils.getCountry(this.appContext));
        media = this.mediaEngine;
        Context context = this.appContext;
        String operator;
        // The operator lookup is serialized on TelephonyUtils.class. On any exception the operator
        // falls back to an empty string and prepare continues.
        synchronized (TelephonyUtils.class) {
            operator = "";
            try {
                operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        media.setOperator(operator, 1);
        // Earphone support is enabled only for role 0.
        this.mediaEngine.setEarPhoneSupport(this.config.role == 0);
        this.mediaEngine.setSdkDataListener(this);
        this.mediaEngine.setMediaReadyListener(this);
        // Recording starts here only for a connected config; other configs start it later through
        // setClientRole(1) or enableLocalAudio(true).
        if (this.config.isConnected()) {
            this.mediaEngine.startRecord();
        }
        this.mediaEngine.startMedia();
        // The speaker listeners are registered after startMedia. The effect and karaoke flags are
        // cleared so their listeners are registered again on the first use after this prepare.
        registerLocalListeners();
        karaokeListenerSet = false;
        effectListenerSet = false;
        Log.v(TAG, "AudioService prepare isBroadcaster -> " + this.config.isConnected());
    }

    @Override
    public void onMediaConnectionStatusChange(int status) {
        // A status without a parameter goes through the same handling with 0 as the uid.
        handleMediaStatus(status, 0);
    }

    @Override
    public void onMediaConnectionStatusChange(int status, int count, int[] ids, short[][] ports, short[][] backupPorts,
            long sid, long uid, byte[] payload, int flags, int reserved) {
    }

    @Override
    public void onMediaConnectionStatusChange(int status, long sid, long uid, short port) {
    }

    public void sendMediaSideInfo(ByteBuffer byteBuffer) {
        this.mediaEngine.sendMediaSideInfo(byteBuffer);
    }

    @Override
    public int pauseAllEffects() {
        return this.mediaEngine.pollyMedia_pauseAllEffects();
    }

    @Override
    public void pauseAudioMixing() {
        this.mediaEngine.pauseKaraoke();
    }

    @Override
    public int pauseEffect(int soundId) {
        return this.mediaEngine.pollyMedia_pauseEffect(soundId);
    }

    @Override
    public int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish, boolean isRemote) {
        // Registers the effect state listener before the first play so that state changes for this
        // sound can reach the engine callback.
        this.ensureEffectListener();
        return this.mediaEngine.pollyMedia_playEffect(soundId, filePath, loopCount, pitch, pan, gain, publish, isRemote);
    }

    @Override
    public int preloadEffect(int soundId, String filePath) {
        // Preloading also ensures the effect listener, so a later playEffect does not need to
        // register it first.
        this.ensureEffectListener();
        return this.mediaEngine.pollyMedia_preloadEffect(soundId, filePath);
    }

    public void setAppId(int appId) {
        this.mediaEngine.setAppId(appId);
    }

    @Override
    public int registerAudioFrameObserver(IAudioFrameObserver frameObserver) {
        // A null observer clears the engine's frame listener; any other observer is wrapped. The
        // method returns 0 in both cases.
        AudioFrameWrapper observer = frameObserver != null ? this.new AudioFrameWrapper(frameObserver) : null;
        this.mediaEngine.setAudioFrameListener(observer);
        return 0;
    }

    @Override
    public int registerNativeAudioFrameObserver(long nativeObserver) {
        return this.mediaEngine.setNativeAudioFrameListener(nativeObserver);
    }

    @Override
    public int resumeAllEffects() {
        return this.mediaEngine.pollyMedia_resumeAllEffects();
    }

    @Override
    public void resumeAudioMixing() {
        this.mediaEngine.resumeKaraoke();
    }

    @Override
    public int resumeEffect(int soundId) {
        return this.mediaEngine.pollyMedia_resumeEffect(soundId);
    }

    @Override
    public void setAudioConfigs(Map<Integer, Integer> map) {
        synchronized (this.mediaConfigs) {
            // Replaces all settings, unlike addMediaConfigs and setAudioParameters, which merge;
            // the engine sees the result at the next prepare.
            this.mediaConfigs.clear();
            this.mediaConfigs.putAll(map);
        }
    }

    @Override
    public int setAudioMixingPitch(int pitch) {
        return MediaCrossPlatformApi.instance().pollysdkSetAudioMixingPitch(pitch);
    }

    @Override
    public int setAudioMixingPosition(int position) {
        return this.mediaEngine.setKaraokeCurrentPlayPosition(position);
    }

    @Override
    public int setAudioProfile(int audioProfile, int audioScenario) {
        // The fields are updated before the config check, so with a null config the new values are
        // kept but the engine is not updated and NullPointerException is thrown.
        this.audioProfile = audioProfile;
        this.audioScenario = audioScenario;
        Logger.debug(TAG, "setAudioProfile mAudioProfile: " + this.audioProfile + ",mAudioScenario: " + this.audioScenario);
        YYMedia media = this.mediaEngine;
        int audioProf = this.audioProfile;
        int audioScen = this.audioScenario;
        if (this.config == null) {
            throw null;
        } else {
            media.pollyMedia_setAudioProfile(audioProf, audioScen, true);
            return 0;
        }
    }

    @Override
    public void setAudioQuality(int quality) {
        this.mediaEngine.setAudioQuality(quality);
    }

    @Override
    public void setClientRole(int role) {
        Logger.debug(TAG, "AudioService markClientRole role -> " + role + ", ms connect state: " + this.connectState);
        // Only role 1 takes the host path of unmute, interactive role, recording and live policy
        // off. Any other value, including 0, takes the audience path. Both paths reapply the
        // stored player preference.
        if (role == 1) {
            // 主播角色
            this.mediaEngine.setLiveVideoHost(true);
            this.mediaEngine.muteMe(false);
            this.enableLocalAudioPlayer(this.localPlayerEnabled);
            this.mediaEngine.setPlayerRole(PlayerRole.UserInteractive);
            this.mediaEngine.startRecord();
            this.mediaEngine.enableMultiConferenceLivePolicy(false);
        } else {
            // 观众角色
            this.mediaEngine.setLiveVideoHost(false);
            this.mediaEngine.muteMe(true);
            this.enableLocalAudioPlayer(this.localPlayerEnabled);
            this.mediaEngine.setPlayerRole(PlayerRole.User);
            this.mediaEngine.stopRecord();
            this.mediaEngine.enableMultiConferenceLivePolicy(true);
        }
    }

    @Override
    public int setCurrentEffectFilePlayPosition(int soundId, int position) {
        return this.mediaEngine.pollyMedia_setCurrentEffectFilePlayPosition(soundId, position);
    }

    @Override
    public int setDefaultAudioRoutetoSpeakerphone(boolean enable) {
        return this.mediaEngine.setDefaultAudioRoutetoSpeakerphone(enable);
    }

    @Override
    public void setDefaultMuteAllRemoteAudioStreams(boolean muted) {
        Logger.debug(TAG, "AudioService setDefaultMuteAllRemoteAudioStreams muted -> " + muted);
        this.mediaEngine.setDefaultMuteAllRemoteAudioStreams(muted);
    }

    @Override
    public int setEffectsVolume(double volume) {
        return this.mediaEngine.pollyMedia_setEffectsVolume(volume);
    }

    @Override
    public void setEnableSpeakerphone(boolean enable) {
    }

    @Override
    public void setInEarMonitoringVolume(int volume) {
        this.mediaEngine.pollyMedia_setInEarMonitoringVolume(volume);
    }

    @Override
    public void setInEarMonitoringVolumeRange(int volume, int range) {
        this.mediaEngine.pollyMedia_setInEarMonitoringVolumeRange(volume, range);
    }

    @Override
    public int setLocalVoiceChanger(int voiceChanger) {
        return MediaCrossPlatformApi.instance().pollysdkSetLocalVoiceChanger(voiceChanger);
    }

    @Override
    public int setLocalVoiceEqualization(int bandFrequency, int bandGain) {
        return MediaCrossPlatformApi.instance().pollysdkSetLocalVoiceEqualization(bandFrequency, bandGain);
    }

    @Override
    public int setLocalVoiceEqualizerPreset(int preset) {
        return MediaCrossPlatformApi.instance().pollysdkSetLocalVoiceEqualizerPreset(preset);
    }

    @Override
    public int setLocalVoicePitch(double pitch) {
        return MediaCrossPlatformApi.instance().pollysdkSetLocalVoicePitch(pitch);
    }

    @Override
    public int setLocalVoiceReverb(int reverbKey, int value) {
        return MediaCrossPlatformApi.instance().pollysdkSetLocalVoiceReverb(reverbKey, value);
    }

    @Override
    public int setLocalVoiceReverbPreset(int preset) {
        return MediaCrossPlatformApi.instance().pollysdkSetLocalVoiceReverbPreset(preset);
    }

    @Override
    public void setUserCallMode(boolean enabled) {
        this.mediaEngine.setIsUseCallMode(enabled);
    }

    @Override
    public int setVolumeOfEffect(int soundId, double volume) {
        return this.mediaEngine.pollyMedia_setVolumeOfEffect(soundId, volume);
    }

    @Override
    public void startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        this.ensureKaraokeListener();
        // loopback is inverted for the engine's third argument, and the start position is 0.
        this.mediaEngine.startKaraoke(filePath, 0, !loopback);
        // A cycle of 0 skips setting the loop count and only logs a warning; any nonzero value,
        // negative included, is passed to the engine.
        if (cycle != 0) {
            this.mediaEngine.setKaraokeLoopcount(cycle);
        } else {
            Log.w(TAG, "AudioService startAudioMixing cycle num may error: " + cycle + " use default 1");
        }

    }

    @Override
    public int stopAllEffects() {
        return this.mediaEngine.pollyMedia_stopAllEffects();
    }

    @Override
    public void stopAudioMixing() {
        this.mediaEngine.stopKaraoke();
    }

    @Override
    public int stopEffect(int soundId) {
        return this.mediaEngine.pollyMedia_stopEffect(soundId);
    }

    @Override
    public void setMediaSideCallback(BigoMediaSideCallback bigoMediaSideCallback) {
        Logger.debug(TAG, "setBigoMediaSideCallback");
        // A null callback clears the engine's side-info callback; any other callback is wrapped,
        // and the wrapper holds it only weakly.
        MediaSideCallbackWrapper cb = bigoMediaSideCallback != null ? this.new MediaSideCallbackWrapper(bigoMediaSideCallback) : null;
        this.mediaEngine.setMediaSideCallback(cb);
    }

    @Override
    public int unloadEffect(int soundId) {
        return this.mediaEngine.pollyMedia_unloadEffect(soundId);
    }

    @Override
    public void reset() {
        // Only stops recording, the same as release2.
        this.mediaEngine.stopRecord();
    }

    public boolean bindService() {
        Logger.debug(TAG, "AudioService bindService.");
        // If the service is already bound, this returns true without installing the transcoding,
        // mic-seat and config callbacks below, so those are installed only on a call that performs
        // the bind.
        if (this.mediaEngine.IsServiceOK()) {
            return true;
        } else {
            boolean bound = this.mediaEngine.bind(() -> Logger.debug(TAG, "AudioService bindService onMediaServiceBound."));
            MediaCrossPlatformApi.instance().setLiveTranscodingCallback(this.transcodingCallback);
            MediaCrossPlatformApi.instance().setMicSeatChangeListener(this.micSeatListener);
            // Updates from the engine are merged into mediaConfigs under its lock and are pushed
            // back to the engine at the next prepare.
            MediaCrossPlatformApi.instance().setMediaConfigsCallback(new OnMediaConfigsCallback() {
                @Override
                public void onMediaConfigsUpdate(HashMap<Integer, Integer> configs) {
                    synchronized (AudioService.this.mediaConfigs) {
                        AudioService.this.mediaConfigs.putAll(configs);
                    }
                }
            });
            this.mediaEngine.setLogHandler(CallbackHolder.getInstance());
            return bound;
        }
    }

    public void unPrepare() {
        // Unlike stopPk and leaveChannel, this leaves the PK channel whenever a token exists, even
        // if its expireTs is 0.
        ChannelState state = this.config;
        ChannelToken token;
        synchronized (state) {
            token = state.tokenInfo;
        }

        // 离开pk频道
        if (token != null) {
            this.mediaEngine.leavePkChannel(token.expireTs);
        }
        try {
            // The teardown order is statistics, recorder, service foreground, then disconnect,
            // stop and release.
            this.mediaEngine.stopStatistics();
            this.mediaEngine.stopRecord();
            if (this.mediaEngine.IsServiceOK()) {
                this.mediaEngine.stopServiceForeground();
            }
            this.mediaEngine.disconnectForResident();
            this.mediaEngine.stopMediaForResident();
            this.mediaEngine.releaseForResident();
        } catch (Exception e) {
            // After a failure, the recorder and the three resident teardown calls are tried once
            // more. A second failure is only logged, and the flag resets below still run.
            Log.w(TAG, "stopMediaForResident media failed", e);
            try {
                this.mediaEngine.stopRecord();
                this.mediaEngine.disconnectForResident();
                this.mediaEngine.stopMediaForResident();
                this.mediaEngine.releaseForResident();
            } catch (Exception releaseError) {
                Log.e(TAG, "release media failed", releaseError);
            }
        }

        this.effectListenerSet = false;
        this.karaokeListenerSet = false;
        this.mediaEngine.setKaraokePlayerStatusListener(null);
        // Clearing started makes isRunning and isInitialized false, and makes the next joinChannel
        // a full first join.
        this.started = false;
        Log.v(TAG, "AudioService unPrepare.");
    }

    @Override
    public void onMediaConnectionStatusChange(int status, long param) {
        if (924 == status) {
            // For status 924 the engine's parameter is replaced by config.elapsedTime before
            // handling; every other status passes its parameter through.
            this.handleMediaStatus(status, this.config.elapsedTime);
            return;
        }

        this.handleMediaStatus(status, param);
    }

    public void setSeatUids(long[] uids) {
        // The log shows 0 as the length for a null array.
        Logger.debug(TAG, "AudioService setSeatUids uids -> " + (uids == null ? 0 : uids.length) + " " + PrintUtils.toString(uids));
        // The live policy is reapplied from config.isConnected() before the seat list is sent, as
        // in firstJoinChannel.
        this.mediaEngine.enableMultiConferenceLivePolicy(!this.config.isConnected());
        this.mediaEngine.setSeatUids(uids);
    }

    @Override
    public void onMediaConnectionStatusChange(int status, long[] params) {
        // Room events are moved to the main handler, so handleRoomEvent and the channel manager
        // run on the main thread.
        ThreadPoolManager.getInstance().getMainHandler().post(() -> {
            this.handleRoomEvent(status, params);
        });
    }

    @Override
    public void onMediaConnectionStatusChange(int status, String message, HashMap<String, String> stringInfos, HashMap<String, Long> longInfos) {
        ThreadPoolManager.getInstance().getMainHandler().post(() -> {
            if (status == 1010) {
                if (!stringInfos.isEmpty()) {
                    Map.Entry<String, String> entry = stringInfos.entrySet().iterator().next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                }

                long uid = 0L;
                if (longInfos.get(ExtraLongKey.KEY_UID.key) != null) {
                    uid = longInfos.get(ExtraLongKey.KEY_UID.key);
                }

                long role;
                if (longInfos.get(ExtraLongKey.KEY_ROLE.key) != null) {
                    role = longInfos.get(ExtraLongKey.KEY_ROLE.key);
                } else {
                    // PlayerRole.Unknown
                    role = 4;
                }
            }

        });
    }

    @Override
    public void clearGlobalRecvUdpPortMap() {
    }

    @Override
    public void eraseGlobalRecvUdpPort(int port) {
    }

    @Override
    public void insertGlobalRecvUdpPort(int port, long value) {
    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        return false;
    }


    /**
     * Passes the engine's audio frames on to an IAudioFrameObserver. registerAudioFrameObserver
     * never builds one with a null observer, yet each method still checks before forwarding.
     */
    public class AudioFrameWrapper implements YYMedia.onAudioFrameListener {
        public IAudioFrameObserver observer;

        public AudioFrameWrapper(IAudioFrameObserver frameObserver) {
            this.observer = null;
            this.observer = frameObserver;
        }

        @Override
        public void onEffectFileFrame(byte[] bytes, int length, int sampleRate, int channels, int bitsPerSample) {
            if (this.observer != null) {
                this.observer.onEffectFileFrame(bytes, length, sampleRate, channels, bitsPerSample);
            }

        }

        @Override
        public void onPlaybackFrame(byte[] bytes, int length, int sampleRate, int channels, int bitsPerSample) {
            if (this.observer != null) {
                this.observer.onPlaybackFrame(bytes, length, sampleRate, channels, bitsPerSample);
            }

        }

        @Override
        public void onRecordFrame(byte[] bytes, int length, int sampleRate, int channels, int bitsPerSample) {
            if (this.observer != null) {
                this.observer.onRecordFrame(bytes, length, sampleRate, channels, bitsPerSample);
            }

        }
    }

    // 音量回调
    public class AudioVolumeListener implements YYMedia.onAudioVolumeInfoListener {
        @Override
        public void onActiveSpeaker(long percall) {
            AudioService.this.avContext.getAVEngineCallback().onActiveSpeaker(percall);
        }

        /**
         * The count argument is not passed on; receivers get the arrays exactly as the engine
         * delivered them.
         */
        @Override
        public void onAudioVolumeIndication(long[] uids, int[] volumes, int[] vads, String[] channelIds, int count, int totalVolume) {
            AudioService.this.avContext.getAVEngineCallback().onAudioVolumeIndication(uids, volumes, vads, channelIds, totalVolume);
        }
    }

    /**
     * Holds the app's side-info callback through a WeakReference. Once the app drops its own
     * reference and the callback is collected, incoming side info is silently discarded, so the
     * caller must keep the callback reachable.
     */
    public class MediaSideCallbackWrapper implements YYMedia.IMediaSideCallback {
        public WeakReference<BigoMediaSideCallback> bigoCallbackRef = null;

        public MediaSideCallbackWrapper(BigoMediaSideCallback bigoMediaSideCallback) {
            this.bigoCallbackRef = new WeakReference(bigoMediaSideCallback);
        }

        @Override
        public void onRecvMediaSideInfo(long percall, ByteBuffer byteBuffer, int type) {
            if (this.bigoCallbackRef.get() != null) {
                this.bigoCallbackRef.get().onRecvMediaSideInfo(percall, byteBuffer, type);
            }

        }
    }

    // ---- VideoServiceBase / AudioEngine parts an audio-only service answers plainly ----

    private ChannelConfig channelConfig;
    /**
     * Stored by setPublishMode and read nowhere in this class.
     */
    private int publishMode;

    @Override
    public void setChannelConfig(ChannelConfig channelConfig) {
        // Only stored; startPk takes its ChannelConfig as a parameter instead.
        this.channelConfig = channelConfig;
    }

    /** New media server addresses for the channel: handled like a channel re-fetch. */
    @Override
    public void updateIpInfos(long sid, List<IpInfo> ipInfos) {
        // Treats a new server list exactly like a re-fetch response: operation 301 for the sid.
        onRegetChannelRes(sid, ipInfos);
    }

    /** Video state of a remote user: this service carries no video. */
    @Override
    public void setRemoteVideoState(long uid, int state) {
    }

    @Override
    public void setRemoteVideoMute(long uid, boolean mute, int reason) {
    }

    /** Initialized once prepare() has started the media engine, until unPrepare(). */
    @Override
    public boolean isInitialized() {
        // Returns started, which becomes true after the first successful joinChannel and false
        // after unPrepare; prepare alone does not set it.
        return started;
    }

    @Override
    public void setEventListener(StateListener listener) {
        addStateListener(listener);
    }

    @Override
    public void release() {
        // Releasing runs the full unPrepare teardown, including leaving any PK channel and
        // clearing started.
        unPrepare();
    }

    @Override
    public void setPublishMode(int mode) {
        this.publishMode = mode;
    }

    /** Audio can join any channel the server hands out. */
    @Override
    public boolean checkCapability(JoinParams joinParams) {
        // Accepts any non-null params; the params' content is not inspected.
        return joinParams != null;
    }

    @Override
    public void startVideo() {
    }

    @Override
    public void pushVideoFrame(ByteBuffer byteBuffer) {
    }

    @Override
    public void setVideoProfile(int profile) {
    }

    @Override
    public boolean isRunning() {
        // The same flag as isInitialized, so a left but not unprepared service still reports
        // running.
        return started;
    }

    @Override
    public void stopVideo() {
    }

    /** The statistics of getStats() as text. */
    @Override
    public String getAudioInfo() {
        // Gives the map's toString form, for example "{audioReadBps=12000, ...}", with keys in
        // HashMap order.
        return String.valueOf(getStats());
    }

    /** Adds to the media configs (setAudioConfigs replaces them). */
    @Override
    public void setAudioParameters(Map<Integer, Integer> map) {
        // A null map is ignored rather than passed to putAll.
        if (map != null) {
            addMediaConfigs(map);
        }
    }

    /** The uids on the mic seats, which the engine mixes. */
    @Override
    public void updateRemoteUids(long[] uids) {
        // Passes the uid list straight on to setSeatUids, which reapplies the live policy first.
        setSeatUids(uids);
    }
}
