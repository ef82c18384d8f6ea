package com.quavovo.hsing.fragment;

import JNI.pack.KMicJNI;
import JNI.pack.KRoomJNI;
import JNI.pack.RoomRouter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.agora.AgoraImpl;
import com.quavovo.hsing.agora.VoiceEngine;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.ResponseCallback;
import com.quavovo.hsing.event.RoomEventListener;
import com.quavovo.hsing.event.RoomEventListener2;
import com.quavovo.hsing.callback.ToggleCallback;
import com.quavovo.hsing.callback.UserInfoCallback;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.service.HSingService;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RadioLivePresenter;
import com.quavovo.hsing.utils.KRoomMicPresenter;
import com.quavovo.hsing.utils.KRoomTopController;
import com.quavovo.hsing.utils.LiveShowController;
import com.quavovo.hsing.utils.KRoomLivePresenter;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.ChatInputLayout;
import com.quavovo.hsing.views.InterceptFrameLayout;
import com.quavovo.hsing.views.KRoomLayout;
import com.quavovo.hsing.views.popwindow.UserCardDialog;

import app.audio.RecordEngine;
import app.audio.VoicePlayer;
import app.audio.duet.AudioRecorder;
import app.audio.duet.PlaybackCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import org.json.JSONObject;

/**
 * Room screen. Most listener callbacks pack their arguments into a Bundle or Message and post it
 * to handler under a what-code. Work that touches views is then done in the handler rather than in
 * the callback.
 */
public class KRoomFragment extends AndroidFragmentApplication implements View.OnClickListener, EventBus.EventListener, RoomEventListener2, Handler.Callback, RoomEventListener, KRoomDialogManager.KRoomActionListener, UserCardDialog.LoadListener, ChatInputLayout.ChatCallback, UserInfoCallback, InterceptFrameLayout.InterceptWatcher, VoicePlayer.PlaybackCallback, PlaybackCallback, AudioRecorder.RecordEndListener, ViewTreeObserver.OnGlobalLayoutListener, HSingService.ServiceCallback, ToggleCallback, AgoraImpl.AgoraCallback, ResponseCallback, ChatInputLayout.DanmuCallback, KRoomLayout.RoomActionCallback {
    private KRoom currentRoom;
    public KRoomInfo roomInfo;
    private RecordEngine audioHelper;
    private VoicePlayer audioPlayer;
    private KRoomTopController mediaController;
    private KRoomDialogManager kRoomPresenter;
    private RadioLivePresenter charmController;
    private UserCardDialog popWindow;
    private LiveShowController emojiManager;
    public KMicItem currentMic;
    private KRoomUserInfo currentUser;
    public KRoomUserInfo myInfo;
    private KRoomUserInfo agoraSpeakerInfo;
    public long savedPlayTime;
    private KRoomMicPresenter songManager;
    private KRoomLivePresenter giftPanel;
    private InterceptFrameLayout interceptLayout;
    private boolean isConnectFailed = false;
    private boolean isMicReady = false;
    private long currentCharm = 0L;
    private long totalCharm = 0L;
    public Queue<Message> pendingMessages;
    public Handler handler;
    private boolean isMuted;
    private boolean agoraJoined;
    private int hostUid;
    private int clickedRole;
    @Override
    public void onCodeEvent(int code) {
        // The event code travels in arg1 of message 43.
        Message.obtain(handler, 43, code, 0, null).sendToTarget();
    }
    private KRoomSongListFragment songListFragment;
    @Override
    public void onAction(int action, Bundle bundle) {
        switch (action) {
            case 0:
                confirmAction();
                break;
            case 1:
                ArrayList kTVList = (ArrayList) bundle.getSerializable("seat_users");
                showUserCard(0, null);
                KRoomDialogManager.getInstance().getMicPanel().setSeatUsers(3, kTVList);
                break;
            case 2:
                KRoomUserInfo receiver = (KRoomUserInfo) bundle.getSerializable("send_user");
                showUserCard(1, receiver);
                break;
            case 3:
                // This local shadows the hostUid field, so the field is left unchanged.
                int hostUid = bundle.getInt("host_uid");
                showUserCard(1, RoomRouter.getUserInfo(hostUid));
                break;
        }
    }
    @Override
    public void onEndOfStream() {
        // The handler field is read once, so the null check and the send act on the same object.
        Handler handler = this.handler;
        if (null != handler) {
            handler.sendEmptyMessage(103);
        }
    }
    public void handleMediaAction(int action, String param) {
        // Action 1 resets the emoji layer, and every other value stops the top layout.
        if (action == 1) {
            emojiManager.reset();
        } else {
            mediaController.onStopTopLayout();
        }
    }
    @Override
    public void onLoadStart() {
        // Nothing is shown once the activity is finishing or the fragment is detached. The popup
        // is created lazily on first use.
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }

        if (this.popWindow == null) {
            this.createPopWindow();
        }
        if (null != currentRoom && !currentRoom.isRadio()) {
            ReportUtil.reportEvent(100137);
        }
        this.popWindow.show();
    }
    public void resetUi() {
        fragmentResetUi();
        kRoomPresenter.showGiftOrWarn();
    }

    @Override
    public void onMicListUpdate(List<KMicItem> songList, int mode, JSONObject jsonObject) {
        if (null != handler) {
            Bundle bundle = new Bundle();
            ArrayList<KMicItem> items = new ArrayList<>();
            if (null != songList) {
                items.addAll(songList);
            }
            bundle.putSerializable("items", items);
            bundle.putInt("playMode", mode);
            bundle.putInt("curritemid", jsonObject.optInt("curritemid"));
            bundle.putInt("playedtime", jsonObject.optInt("playedtime"));
            Message.obtain(handler, 124, bundle).sendToTarget();
        }
    }

    @Override
    public void onUserCountEvent(int type, KRoomUserInfo user, int opcode, JSONObject data) {
        android.os.Message message;
        if (null != handler) {
            Bundle b = new Bundle();
            b.putInt("itemId", type);
            b.putSerializable("opUInfo", user);
            b.putInt("opcode", opcode);
            if (null != data) {
                b.putInt("charm", data.optInt("charm"));
                b.putInt("time", data.optInt("time"));
            }
            message = Message.obtain(handler, 128, b);
            message.sendToTarget();
        }
    }
    public void showMessage(String message) {
        kRoomPresenter.showTip(message);
    }
    @Override
    public void onCountEvent(int type, int opcode, JSONObject data) {
        android.os.Message message;
        if (null != handler) {
            Bundle b = new Bundle();
            b.putInt("itemId", type);
            // The bundle key "time" carries opcode.
            b.putInt("time", opcode);
            if (null != data) {
                b.putInt("start", data.optInt("start"));
                b.putString("singer", data.optString("singer"));
                b.putInt("total_charm", data.optInt("total_charm"));
                b.putInt("charm_rank", data.optInt("charm_rank"));
            }
            message = Message.obtain(handler, 132, b);
            message.sendToTarget();
        }
    }
    public void showUserCard(int mode, KRoomUserInfo user) {
        fragmentResetUi();
        kRoomPresenter.showGiftPanel(currentRoom, this.interceptLayout, mode, user);
    }
    @Override
    public void onUserDetails(KRoomUserInfo ainfo, String play, String origin, String title, String medialUrl, JSONObject data) {
        if (null != KRoomDialogManager.getInstance().getMicPanel()) {
            KRoomDialogManager.getInstance().getMicPanel().setSelectedUid(ainfo.getUid());
        }
        agoraSpeakerInfo = ainfo;
        VoiceEngine.getInstance().setEngine(RoomRouter.getRoomInfo().getPropers().getMedia_sdk());
        VoiceEngine.getInstance().startEngine(this);
        VoiceEngine.getInstance().initReverb(AgoraImpl.mapEffectIndex(4), 0.5f, 2048, 44100);
        VoiceEngine.getInstance().initSoundChanger(44100, 2);
        VoiceEngine.getInstance().startPlaying(play, origin, false);
        VoiceEngine.getInstance().setRecordState(2);
        VoiceEngine.getInstance().setAutoGain(true);
        int admire = ainfo.getPropers().getCharm_rank();
        charmController.setAdmire(admire);
        totalCharm = ainfo.getPropers().getTotal_charm();
        currentCharm = data.optLong("charm", currentCharm);
        Bundle b = new Bundle();
        b.putSerializable("ainfo", ainfo);
        b.putString("title", title);
        b.putInt("mode", data.optInt("mode"));
        Handler handler = this.handler;
        if (null != handler) {
            android.os.Message message = Message.obtain(handler, 30, b);
            message.sendToTarget();
        }
    }
    private int myUid;
    @Override
    public void onUserPair(KRoomUserInfo oldUInfo, KRoomUserInfo newUInfo) {
        if (null != oldUInfo) {
            if (oldUInfo.getUid() == myUid) {
                myInfo = RoomRouter.getUserInfo(myUid);
            }
        }
        hostUid = newUInfo.getUid();
        android.os.Message message;
        if (null != handler) {
            message = Message.obtain(handler, 5, oldUInfo);
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
                message.sendToTarget();
            } else {
                pendingMessages.add(message);
            }
        }
    }
    @Override
    public void onUserSelected(int action, KRoomUserInfo user) {
        switch (action) {
            case 204:
                VoicePlayer vp;
                // The room audio, player, emoji layer and cover are all switched together, based
                // on isMuted.
                if (!isMuted) {
                    RoomRouter.mute(true);
                    vp = audioPlayer;
                    if (null != vp) vp.setSilent(true);
                    emojiManager.setMuted(true);
                    mediaController.setCoverEnabled(true);
                } else {
                    RoomRouter.mute(false);
                    vp = audioPlayer;
                    if (null != vp) vp.setSilent(false);
                    emojiManager.setMuted(false);
                    mediaController.setCoverEnabled(false);
                }
                break;
            case 205:
                this.kRoomPresenter.showSharePanel(this.interceptLayout, this.currentRoom.isRadio());
                break;
            case 207:
                kRoomPresenter.showClanKeyCallDialog();
                break;
            case R.id.item_radio_seat_portrait:
                showUserCard(1, user);
                break;
            case R.id.kroom_card_comment_tv:
                showUserInfo(user);
                kRoomPresenter.dismissUserCard();
                break;
            case R.id.kroom_card_manager_tv:
                clickedRole = user.getRole();
                kRoomPresenter.showMicUserMenu(getActivity(), user, myInfo.getRole());
                break;
            case R.id.kroom_card_send_gift_tv:
                showUserCard(1, user);
                break;
            case R.id.kroom_pk_icon1:
            case R.id.kroom_pk_icon2:
            case R.id.pk_gift_head_iv1:
            case R.id.pk_gift_head_iv2:
                // Sending a gift to yourself is refused with a toast, and no card is shown.
                if (user.getUid() == HSingApplication.getInstance().getUid()) {
                    Toast.makeText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.cannot_post_gift_to_self), Toast.LENGTH_SHORT).show();
                    return;
                }
                showUserCard(2, user);
                break;
            case R.id.kroom_radio_share:
                this.kRoomPresenter.showSharePanel(this.interceptLayout, this.currentRoom.isRadio());
                break;
            case R.id.no_sing_tv:
                songListFragment.show(getActivity().getSupportFragmentManager(), "KRoomSongListFragment");
                break;
            default:
                break;
        }
    }
    @Override
    public void onSeatEvent(int isOccupied) {
        if (null != handler) {
            Bundle b = new Bundle();
            // The isOccupied value is stored under the key "uid".
            b.putInt("uid", isOccupied);
            Message.obtain(handler, 94, b).sendToTarget();
        }
    }
    @Override
    public void onFlaggedEvent(int type, boolean token, JSONObject data) {
        if (null != handler) {
            Bundle b = new Bundle();
            b.putInt("uid", type);
            b.putBoolean("ready", token);
            Message.obtain(handler, 135, b).sendToTarget();
        }
    }
    @Override
    public void onUserJoinedMic(final int opcode, int action, final int uid, KRoomUserInfo user) {
        android.os.Message message;
        Handler handler = this.handler;
        if (null != handler) {
            message = Message.obtain(handler, 15);
            Bundle b = new Bundle();
            b.putInt("itemId", opcode);
            b.putInt("itemUid", uid);
            b.putSerializable("fromUInfo", user);
            message.obj = b;
            message.sendToTarget();
        }
    }
    @Override
    public void releaseSongPlayer() {
        if (audioHelper != null) {
            this.savedPlayTime = audioHelper.getAccompanyTime();
            if (audioHelper.getRouteId() != -1 && audioHelper.getMicId() == HSingApplication.getInstance().getUid()) {
                if (audioHelper.isMonitorEnabled()) {
                    KRoomJNI.dropMic(audioHelper.getRouteId());
                }
            }
            audioHelper.stopRecording(true);
            audioHelper = null;
        }
    }
    @Override
    public void onScoreUpdated(int admire, int countTime, int opcode, int itemId, long charm, int uid) {
        currentMic = KMicJNI.getOnMicItem();
        if (null == currentMic) return;
        if (opcode == 1) {
            songManager.updateAdmire(uid);
            totalCharm = charm;
            boolean chorus = currentMic.getPropers().getChorus() == 1;
            // The partner flag is true only when the mic is a chorus and its partner uid matches
            // the logged-in user.
            boolean partner = currentMic.getPropers().getChorus() == 1 && currentMic.getPropers().getPartner() == HSingApplication.getInstance().getUid();
            if (currentMic.isMyMic() || partner) {
                if (currentMic.isLiveShow()) {
                    songManager.clearQueueItems();
                    releaseSongPlayer();
                    emojiManager.showOnMainThread(currentMic, this);
                } else {
                    // A local Song is preferred. Without one, only the partner builds a path, from
                    // the mic's song id. For example, song 123 with a non-empty music_orig gives
                    // T_PATH + "orig_123.hsing".
                    Song song = getSongById(currentMic.getSong());
                    String sp = null;
                    if (null == song) {
                        if (partner) {
                            if (!TextUtils.isEmpty(currentMic.getPropers().getMusic_orig())) {
                                sp = UrlConfig.T_PATH + "orig_" + currentMic.getSong() + ".hsing";
                            } else {
                                sp = UrlConfig.T_PATH + currentMic.getSong() + ".hsing";
                            }
                        }
                    } else {
                        if (song.hasOrig()) {
                            sp = UrlConfig.T_PATH + "orig_" + song.getSongId() + ".hsing";
                        } else {
                            sp = UrlConfig.T_PATH + song.getSongId() + ".hsing";
                        }
                    }
                    // If the track file is missing, message 109 is posted. Only the mic owner, not
                    // the partner, removes the item from the queue.
                    if (!new File(sp).exists()) {
                        Handler handler = this.handler;
                        if (null != handler)
                            handler.sendEmptyMessage(109);
                        if (!partner) {
                            KMicJNI.removeItem(currentMic.getId(), 1);
                        }
                        return;
                    }
                    // The queue is cleared and any earlier recorder is released before a new
                    // player or recorder is created, so two never run at once.
                    songManager.clearQueueItems();
                    releaseSongPlayer();
                    if (currentMic.isVideo()) {
                        mediaController.showPlayer(currentMic.getPropers().getRtmpPush(), sp, song.erlo, this, song.hasOrig(), song.mChorusId == 0);
                    } else {
                        boolean monitor = false;
                        // Only a chorus owner with a partner uid above zero opens mic route 2 and
                        // turns on monitoring. releaseSongPlayer later relies on that monitoring
                        // flag to call dropMic on the route.
                        if (chorus && !partner && currentMic.getPropers().getPartner() > 0) {
                            KRoomJNI.createMic(2, "" + currentMic.getPropers().getPartner(), "" + currentMic.getId());
                            monitor = true;
                        }
                        audioHelper = new RecordEngine(0);
                        audioHelper.setMonitorEnabled(monitor);
                        // role: 0 = chorus owner, 1 = chorus partner, 2 = solo
                        if (null != song) {
                            audioHelper.startRecording(admire, sp, this, song.erlo, null, this, RoomRouter.getBitRate(), false, song.hasOrig(), song.mChorusId == 0, chorus ? (currentMic.isMyMic() ? 0 : 1) : 2);
                        } else if (partner) {
                            // The partner-only branch has no local Song, so erlo is 0, the last
                            // boolean flag is false, and the original-track flag comes from
                            // music_orig.
                            audioHelper.startRecording(admire, sp, this, 0, null, this, RoomRouter.getBitRate(), false, !TextUtils.isEmpty(currentMic.getPropers().getMusic_orig()), false, chorus ? (currentMic.isMyMic() ? 0 : 1) : 2);
                        }
                        mediaController.setAudioRecorder(audioHelper);
                    }
                    giftPanel.refresh();
                }
                Handler handler = this.handler;
                if (null != handler)
                    android.os.Message.obtain(handler, 17, currentMic.getPropers().getPartner(), currentMic.getPropers().getChorus(), Boolean.valueOf(partner)).sendToTarget();
            } else {
                // Someone else holds the mic, so only display data and the remaining time are
                // posted.
                Handler handler = this.handler;
                if (null != handler) {
                    android.os.Message message = Message.obtain(handler, 9);
                    Bundle d = new Bundle();
                    d.putInt("uid", currentMic.getUid());
                    d.putString("songname", currentMic.getSongName());
                    d.putInt("restTime", countTime);
                    d.putInt("chorus", currentMic.getPropers().getChorus());
                    d.putInt("partner", currentMic.getPropers().getPartner());
                    message.obj = d;
                    message.sendToTarget();
                }
            }
        }
    }

}
