package com.quavovo.hsing.fragment;

import JNI.pack.KMicJNI;
import JNI.pack.KRadioJNI;
import JNI.pack.KRoomJNI;
import JNI.pack.RoomRouter;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.agora.AgoraImpl;
import com.quavovo.hsing.agora.AgoraManager;
import com.quavovo.hsing.callback.TextPairCallback;
import com.quavovo.hsing.callback.ToggleCallback;
import com.quavovo.hsing.callback.UserInfoCallback;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.ResponseCallback;
import com.quavovo.hsing.event.RoomEventListener;
import com.quavovo.hsing.event.RoomEventListener2;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.RoomRedEnvelope;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.service.HSingService;
import com.quavovo.hsing.service.MediaService;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.KRoomLivePresenter;
import com.quavovo.hsing.utils.KRoomMicPresenter;
import com.quavovo.hsing.utils.KRoomTopController;
import com.quavovo.hsing.utils.LiveShowController;
import com.quavovo.hsing.utils.RadioLivePresenter;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.EnterBayManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ChatInputLayout;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.InterceptFrameLayout;
import com.quavovo.hsing.views.KRoomLayout;
import com.quavovo.hsing.views.KRoomLoadingLayout;
import com.quavovo.hsing.views.WrapSVGAImageView;
import com.quavovo.hsing.views.popwindow.UserCardDialog;

import app.audio.VoicePlayer;
import app.audio.duet.AudioRecorder;
import app.audio.duet.PlaybackCallback;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import org.json.JSONObject;

/**
 * Native room callbacks arrive through the listener methods below. Most of them pack their
 * arguments into a Message (as arg1/arg2/obj or a Bundle) and send it to handler, so the real work
 * runs on the handler's looper. Most of them do nothing when handler is null.
 */
public class KRoomFragment extends AndroidFragmentApplication implements View.OnClickListener, EventBus.EventListener,
        RoomEventListener2, Handler.Callback, RoomEventListener, KRoomDialogManager.KRoomActionListener,
        UserCardDialog.LoadListener, ChatInputLayout.ChatCallback, UserInfoCallback,
        InterceptFrameLayout.InterceptWatcher, VoicePlayer.Callback, PlaybackCallback,
        AudioRecorder.RecordEndListener, ViewTreeObserver.OnGlobalLayoutListener,
        HSingService.ServiceCallback, ToggleCallback, AgoraImpl.AgoraCallback, ResponseCallback,
        ChatInputLayout.DanmuCallback, KRoomLayout.RoomActionCallback {
    private String joinPassword;
    private KRoomDialogManager kRoomPresenter;
    public boolean isFirstEnter = false;
    private KRoomTopController mediaController;
    private VoicePlayer audioPlayer;
    private WrapSVGAImageView svgaView;
    private EnterBayManager giftPlayer;
    private ConstraintLayout enterBayLayout;
    private KRoomSongListFragment songListFragment;
    private KRoomLoadingLayout loadingLayout;
    private KRoom room;
    public KRoomInfo roomInfo;
    private String sessionTag = "";
    private boolean isConnectFailed = false;
    public Handler handler;
    public KRoomHandler roomManager;
    private boolean agoraJoined;
    private boolean isFragmentVisible;
    private boolean isMicReady = false;
    private int myUid;

    public KRoomUserInfo myInfo;
    private boolean isRadioLocked = false;
    private boolean isSongLocked = false;

    /**
     * Filled by onTextUpdate when the activity is finishing or the fragment is detached. Those
     * messages are held here instead of being sent.
     */
    public Queue<Message> pendingMessages;
    /**
     * Replayed and then cleared in onStart. Only entries that still have a target are sent.
     */
    public Queue<Message> deferredMessages;

    public KMicItem currentMic;
    private LiveShowController emojiManager;
    public Song currentSong2;
    private KRoomMicPresenter songManager;
    private RadioLivePresenter charmController;
    private KRoomLivePresenter giftPanel;
    /**
     * Read by onFullRoomUpdate as the "has" flag and cleared after one update, so a set value
     * reaches only the next gift update.
     */
    private boolean isKickedOut;
    public long lastRoomId;
    private boolean isMicLocked;
    private UserCardDialog popWindow;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts true so the failure toast appears only when a joinQueue call actually returns
        // false.
        boolean b = true;
        // Codes 10 to 14 each match a different requestPermissions call. Only the first entry of
        // grantResults and permissions is checked.
        if (requestCode == 11) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (songListFragment.isAdded()) {
                    songListFragment.dismissAllowingStateLoss();
                }
                // Camera was granted but audio was not. Ask for RECORD_AUDIO under the same code
                // 11 and stop here, so the queue join runs only once the second grant arrives back
                // in this method.
                if (permissions[0].equals(Manifest.permission.CAMERA) && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    String[] perms = {Manifest.permission.RECORD_AUDIO};
                    ActivityCompat.requestPermissions(getActivity(), perms, requestCode);
                    return;
                }
                if (currentSong2 != null) {
                    roomManager.prepareSong(currentSong2);
                    // The cast binds before the division: SongTime is truncated to int and then
                    // divided, so 215000 becomes 215.
                    b = KMicJNI.joinQueue(currentSong2.getSongId(), (int) currentSong2.SongTime / 1000, currentSong2.getSongName(), currentSong2.getLyricUrl(), 1, null, null, null, null, null, null);
                } else {
                    // With no song chosen, the queue is joined with song id 0, duration 0 and
                    // lyric "0".
                    b = KMicJNI.joinQueue(0, 0, ResourceProvider.getInstance().getString(R.string.live), "0", 2, null, null, null, null, null, null);
                }
                if (!b) {
                    Toast.makeText(getContext(), ResourceProvider.getInstance().getString(R.string.hsing_net_fail), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (kRoomPresenter != null) {
                    if (permissions[0].equals(Manifest.permission.CAMERA)) {
                        kRoomPresenter.showDialogWithMessage(ResourceProvider.getInstance().getString(R.string.camera_not_allow));
                    } else if (permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
                        kRoomPresenter.showDialogWithMessage(ResourceProvider.getInstance().getString(R.string.record_error_kroom));
                    }
                }
            }
        } else if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Radio rooms only touch the layout, and only when not already living.
                if (room != null && room.isRadio()) {
                    if (!KRoomHandler.getInstance().isLiving()) {
                        charmController.pauseLayout();
                    }
                } else {
                    if (songListFragment.isAdded()) {
                        songListFragment.dismissAllowingStateLoss();
                    }
                    // Without a selected song there is nothing to queue.
                    if (null == currentSong2) {
                        return;
                    }
                    if (isFirstEnter) {
                        // On first entry the join waits for the lyric dialog. Its joinQueue result
                        // is not assigned to b, so the toast below cannot fire for this path.
                        new ChooseLrcDialogFragment().show(getFragmentManager(), "ChooseLrcDialogFragment", currentSong2, new TextPairCallback() {
                            @Override
                            public void onTextPair(String s1, String s2) {
                                roomManager.prepareSong(currentSong2);
                                KMicJNI.joinQueue(currentSong2.getSongId(), (int) currentSong2.SongTime / 1000, currentSong2.getSongName(), currentSong2.getLyricUrl(), 4, s1, currentSong2.getSongUrl(), "" + currentSong2.getType(), currentSong2.getSinger(), currentSong2.music_orig != null ? currentSong2.music_orig : "", s2);
                            }
                        });
                    } else {
                        roomManager.prepareSong(currentSong2);
                        b = KMicJNI.joinQueue(currentSong2.getSongId(), (int) currentSong2.SongTime / 1000, currentSong2.getSongName(), currentSong2.getLyricUrl(), 0, null, null, null, null, null, null);
                    }
                    if (!b) {
                        Toast.makeText(getContext(), ResourceProvider.getInstance().getString(R.string.hsing_net_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (kRoomPresenter != null) {
                    kRoomPresenter.showDialogWithMessage(ResourceProvider.getInstance().getString(R.string.record_error_kroom));
                }
            }
        } else if (requestCode == 12) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (kRoomPresenter != null) {
                    kRoomPresenter.showHostConfirm();
                }
            } else {
                if (kRoomPresenter != null) {
                    kRoomPresenter.showDialogWithMessage(ResourceProvider.getInstance().getString(R.string.record_error_kroom));
                }
            }
        } else if (requestCode == 13) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // room is dereferenced without a null check here and under code 14.
                if (room.isRadio()) {
                    charmController.stopCalling();
                }
            } else {
                if (kRoomPresenter != null) {
                    kRoomPresenter.showDialogWithMessage(ResourceProvider.getInstance().getString(R.string.record_error_kroom));
                }
            }
        } else if (requestCode == 14) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!room.isRadio()) {
                    songManager.refreshLayout();
                }
            } else {
                if (kRoomPresenter != null) {
                    kRoomPresenter.showDialogWithMessage(ResourceProvider.getInstance().getString(R.string.record_error_kroom));
                }
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Tells MediaService's music receiver to pause while the room is in the foreground.
            Intent i = new Intent(MediaService.MusicReceiver.actionPause);
            getActivity().sendBroadcast(i);
        }
        // Undoes a radio lock once: unmute the player and emoji layer, turn off the cover, unmute
        // Agora in radio rooms, then clear the flag so this block does not repeat.
        if (isRadioLocked) {
            if (audioPlayer != null) {
                audioPlayer.setSilent(false);
            }
            emojiManager.setMuted(false);
            mediaController.setCoverEnabled(false);
            if (room != null && room.isRadio()) {
                AgoraManager.getInstance().setMuted(false);
            }
            isRadioLocked = false;
        }
        // Pushes room state back into the mic presenter, which may have changed while the fragment
        // was paused.
        if (songManager != null && room != null && roomInfo != null) {
            songManager.updateRoomInfo(room, roomInfo);
        }
        if (mediaController != null) {
            mediaController.hideTopLayout();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // A lifecycle call after the fragment is removed must not touch views or replay messages.
        if (!isAdded()) {
            return;
        }
        isFragmentVisible = true;
        if (deferredMessages != null) {
            for (Message msg : deferredMessages) {
                if (msg.getTarget() != null) {
                    msg.sendToTarget();
                }
            }
            deferredMessages.clear();
        }
        if (currentMic != null && currentMic.isMyMic()) {
            giftPanel.startLyricThread();
        }
        // isSongLocked is set only by onStop, so this restore runs only after the fragment was
        // stopped.
        if (isSongLocked) {
            if (currentMic != null) {
                if (!currentMic.isMyMic()) {
                    emojiManager.notifyLiveShowReady(currentMic);
                    mediaController.onVideoMicStart(currentMic);
                } else {
                    boolean b = false;
                    if (currentMic.isVideo()) {
                        b = mediaController.startVideoPreview(currentMic);
                    } else if (currentMic.isLiveShow()) {
                        b = emojiManager.resume(currentMic);
                    }
                    // The live show resumed within the grace period, so cancel the delayed message
                    // 21 that onStop posted.
                    if (currentMic.isLiveShow() && b) {
                        handler.removeMessages(21);
                    }
                }
            }
        }
        // Cleared even when currentMic is null, so a later start does not replay a stale restore.
        isSongLocked = false;
    }
    @Override
    public void onStop() {
        super.onStop();
        if (!isAdded()) {
            return;
        }
        // Own lyric thread and preview stop while hidden. For other users' mics, only the display
        // is told to stop.
        isFragmentVisible = false;
        if (currentMic != null && currentMic.isMyMic()) {
            giftPanel.stopLyricThread();
        }
        isSongLocked = true;
        if (currentMic != null) {
            if (!currentMic.isMyMic()) {
                emojiManager.notifyLiveShowShown(currentMic);
                mediaController.onVideoMicStop(currentMic);
            } else {
                boolean b = false;
                if (currentMic.isVideo()) {
                    b = mediaController.stopVideoPreview(currentMic);
                } else if (currentMic.isLiveShow()) {
                    b = emojiManager.stopShow(currentMic);
                }
                // Posts message 21 after 30 * 1000 = 30000 ms. onStart cancels it if the own live
                // show is resumed before then.
                if (currentMic.isLiveShow() && b) {
                    handler.sendEmptyMessageDelayed(21, 30 * 1000);
                }
            }
        }
    }
    @Override
    public void onNotice(int i, String s) {
        // Unlike the other callbacks, this one does not check handler for null.
        Message.obtain(handler, 16, i, 0, s).sendToTarget();
    }
    @Override
    public void onTextUpdate(int i, int i1, String s) {
        if (handler != null) {
            Message msg = Message.obtain(handler, 2, i1, 0, s);
            // While the activity is finishing or the fragment is detached, the message is queued
            // in pendingMessages rather than delivered.
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
                msg.sendToTarget();
            } else {
                pendingMessages.add(msg);
            }
        }
        if (handler != null) {
            // Posted separately, so processArguments(true) runs even when the text message was
            // only queued.
            handler.post(() -> processArguments(true));
        }
    }

    @Override
    public void onFullRoomUpdate(int i, int i1, String s, int i2, String s1, int i3, int i4, int i5, int i6, int i7, String s2, String s3, String s4, String s5, JSONObject jsonObject) {
        // The control need is gnum + 1; for example, a gift count of 3 sets 4. room must be
        // non-null here.
        if (room.isRadio()) {
            charmController.setControlNeed(i4 + 1);
        } else {
            songManager.updateControlNeed(i4 + 1);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("rid", i);
        bundle.putInt("from", i1);
        bundle.putString("fromNick", s);
        bundle.putInt("to", i2);
        bundle.putString("toNick", s1);
        bundle.putInt("gid", i3);
        bundle.putInt("gnum", i4);
        bundle.putInt("charm", i5);
        bundle.putInt("ts", i6);
        bundle.putInt("duration", i7);
        bundle.putString("gname", s2);
        bundle.putString("fromAvatar", s3);
        bundle.putString("toAvatar", s4);
        bundle.putString("gurl", s5);
        bundle.putBoolean("has", isMicLocked);
        if (handler != null) {
            Message.obtain(handler, 52, bundle).sendToTarget();
        }
        isMicLocked = false;
    }

    @Override
    public void onCombinedUpdate(int i, int i1, JSONObject jsonObject) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("uid", i);
            bundle.putInt("gesture", i1);
            Message.obtain(handler, 133, bundle).sendToTarget();
        }
    }

    @Override
    public void onRedEnvelopeList(ArrayList<RoomRedEnvelope> arrayList, JSONObject jsonObject) {
        if (handler != null) {
            if (arrayList != null) {
                for (RoomRedEnvelope envelope : arrayList) {
                    // Each envelope records both local and server time, so later countdowns can
                    // offset the local clock. Without a JSON object the server time is 0.
                    envelope.setLoctime(System.currentTimeMillis());
                    envelope.setSvrtime(jsonObject == null ? 0L : jsonObject.optLong("svrtime"));
                }
            }
            // Sent even when the list is null, so the handler must accept a null obj.
            Message.obtain(handler, 72, arrayList).sendToTarget();
        }
    }

    @Override
    public void onIntIntJson(int i, int i1, JSONObject jsonObject) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("uid", i);
            bundle.putInt("mode", i1);
            Message.obtain(handler, 89, bundle).sendToTarget();
        }
    }

    @Override
    public void finishLive() {
        if (room != null && room.isRadio()) {
            KRadioJNI.finishLive();
        } else {
            emojiManager.refreshForItem(currentMic);
            mediaController.onLiveShowCheck(currentMic);
        }
    }

    @Override
    public void onRoomSettingsChanged(int result, int opUId, int myUId, int longidentifier, List<KRoomUserInfo> list, JSONObject jsonObject) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("result", result);
            bundle.putInt("uid", opUId);
            bundle.putInt("itemId", myUId);
            bundle.putInt("score", longidentifier);

            // Copied into an ArrayList so the Bundle holds a Serializable list. A null input
            // becomes an empty list.
            ArrayList<KRoomUserInfo> list1 = new ArrayList<KRoomUserInfo>();
            if (list != null) {
                list1.addAll(list);
            }
            bundle.putSerializable("contriUInfos", list1);
            // jsonObject is read without a null check.
            bundle.putInt("gift_challenge_score", jsonObject.optInt("gift_challenge_score"));
            bundle.putInt("gift_challenge_remaintime", jsonObject.optInt("gift_challenge_remaintime"));
            bundle.putInt("gift_challenge_timelong", jsonObject.optInt("gift_challenge_timelong"));
            Message.obtain(handler, 100, bundle).sendToTarget();
        }
    }

    @Override
    public void onUserCountJson(KRoomUserInfo opUInfo, int longidentifier, JSONObject extraInfo) {
        if (handler != null) {
            Message.obtain(handler, 28, opUInfo).sendToTarget();
        }
    }
    @Override
    public void onUserCount(KRoomUserInfo opUInfo, int userNum) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("opUInfo", opUInfo);
            bundle.putInt("playMode", userNum);
            Message.obtain(handler, 126, bundle).sendToTarget();
        }
    }
    @Override
    protected void reportPageDuration(long t) {
        // Duration is reported for song rooms only.
        if (room != null && !room.isRadio()) {
            ReportUtil.reportEventCount(100128, t);
        }
    }

    @Override
    protected void reportPageIn() {
        // Page reports are skipped while the song list is shown and for radio rooms.
        if (songListFragment != null && !songListFragment.isAdded()) {
            if (room != null && !room.isRadio()) {
                // While the loading layout is visible, entry is only marked. Otherwise the event
                // is reported immediately.
                if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
                    markPageIn();
                } else {
                    ReportUtil.reportEvent(100130);
                }
            }
        }
    }
    @Override
    protected void reportPageOut() {
        if (songListFragment != null && !songListFragment.isAdded()) {
            if (room != null && !room.isRadio()) {
                // Leaving during loading and leaving after loading are reported as separate
                // events.
                if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
                    ReportUtil.reportEvent(100129);
                } else {
                    ReportUtil.reportEvent(100131);
                }
            }
        }
    }
    @Override
    public void onMicItemsUpdate(List<KMicItem> list, int playMode, JSONObject extraInfo) {
        if (handler != null) {
            // Copied so the serialized list cannot be changed by the caller after the message is
            // queued.
            ArrayList<KMicItem> list1 = new ArrayList<KMicItem>();
            if (list != null) {
                list1.addAll(list);
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("items", list1);
            bundle.putInt("playMode", playMode);
            Message.obtain(handler, 131, bundle).sendToTarget();
        }
    }
    @Override
    public void onVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] allSpeakers) {
        // A single entry with uid 0 is the local speaker's own volume
        if (allSpeakers != null && allSpeakers.length == 1 && allSpeakers[0].uid == 0) {
            if (RoomModuleHub.getRoomModule().isVolumeDetectEnabled()) {
                // Agora volumes run from 0 to 255. Any local level of 28 or above turns the
                // speaker on, and any level below turns it off.
                if (allSpeakers[0].volume >= 28) {
                    AgoraManager.getInstance().setSpeakerOn(true);
                } else {
                    AgoraManager.getInstance().setSpeakerOn(false);
                }
            }
        } else {
            if (handler != null) {
                // Each multi-speaker report resets message 50 to fire 500 ms later, so 50 arrives
                // only after the reports pause for half a second.
                handler.sendMessage(Message.obtain(handler, 49, allSpeakers));
                handler.removeMessages(50);
                handler.sendMessageDelayed(Message.obtain(handler, 50), 500);
            }
        }
    }

    @Override
    public void onUsersUpdate(List<KRoomUserInfo> list) {
        if (handler != null) {
            // The handler never receives a null list.
            Message.obtain(handler, 75, list == null ? new ArrayList<KRoomUserInfo>() : list).sendToTarget();
        }
    }
    @Override
    public void onChannelJoined(boolean b, boolean b1) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isRejoin", b);
            bundle.putBoolean("isFirst", b1);
            Message.obtain(handler, 35, bundle).sendToTarget();
        }
    }

    @Override
    public void onIntStringUpdate(int i, int i1, String s) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("oprid", i);
            bundle.putInt("rescode", i1);
            bundle.putString("reason", s);
            Message.obtain(handler, 69, bundle).sendToTarget();
        }
    }

    @Override
    public void onTextJson(int i, String s, JSONObject jsonObject) {
        if (handler != null) {
            Message.obtain(handler, 120, i, 0, s).sendToTarget();
        }
    }
    @Override
    public void onMicsReset(int pkId, ArrayList<KMicItem> pklist, ArrayList<KRoomUserInfo> user1, ArrayList<KRoomUserInfo> user2) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("pklist", pklist);
        bundle.putSerializable("user1", user1);
        bundle.putSerializable("user2", user2);
        // arg1 carries pkId and arg2 the current room mode. Neither handler nor roomInfo is
        // null-checked here.
        Message.obtain(handler, 54, pkId, roomInfo.getMode(), bundle).sendToTarget();
        updatePkMicList(pkId, pklist);

    }

    @Override
    public void onTickEvent(int tick) {
        if (handler != null) {
            Message.obtain(handler, 53, tick).sendToTarget();
        }
    }

    @Override
    public void showUserCard(KRoomUserInfo userInfo) {
        // The card loads only with a network connection. Otherwise a toast is shown.
        if (null != userInfo && NetworkUtils.isNetworkConnected()) {
            // An open card is dismissed before it is reused for another user.
            if (null != popWindow && popWindow.isShowing()) {
                popWindow.dismiss();
            }
            if (null == popWindow) {
                initUserCardDialog();
            }
            // Own info is refreshed before loading, so the card reflects the current own role.
            myInfo = RoomRouter.getUserInfo(myUid);
            popWindow.loadUserInfo(userInfo);
        } else {
            CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.net_is_invalid_tip));
        }
    }
    @Override
    public void onUserMic(KRoomUserInfo user, KMicItem item) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("opUInfo", user);
            bundle.putSerializable("item", item);
            Message.obtain(handler, 127, bundle).sendToTarget();
        }
    }
    @Override
    public void onIntPairD(int equiValue, int identifier) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("uid", equiValue);
            bundle.putInt("total_req", identifier);
            Message.obtain(handler, 91, bundle).sendToTarget();
        }
    }
    @Override
    public void onRemoveMyMic() {
        // Only an own mic that is currently playing in an active room is removed from the queue.
        if (RoomModuleHub.getRoomModule().isActive() && RoomModuleHub.getMicModule().isPlaying()) {
            KMicItem item = RoomModuleHub.getMicModule().getCurrentMic();
            if (item != null && item.isMyMic()) {
                KRoomJNI.removeMicQueueItem(item.getId(), 1);
            }
        }
    }

}
