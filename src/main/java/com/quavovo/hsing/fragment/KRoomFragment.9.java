package com.quavovo.hsing.fragment;

import JNI.pack.KRoomJNI;
import JNI.pack.RoomRouter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.agora.AgoraImpl;
import com.quavovo.hsing.agora.VoiceEngine;
import com.quavovo.hsing.callback.ToggleCallback;
import com.quavovo.hsing.callback.UserInfoCallback;
import com.quavovo.hsing.db.RecentRoomStore;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.ResponseCallback;
import com.quavovo.hsing.event.RoomEventListener;
import com.quavovo.hsing.event.RoomEventListener2;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.SeatInfo;
import com.quavovo.hsing.room.kroom.bean.MeleeInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.service.HSingService;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.KRoomTopController;
import com.quavovo.hsing.utils.LiveShowController;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.RoomManager;
import com.quavovo.hsing.views.ChatInputLayout;
import com.quavovo.hsing.views.EnterBayWindowView;
import com.quavovo.hsing.views.InterceptFrameLayout;
import com.quavovo.hsing.views.KRoomDrawerLayout;
import com.quavovo.hsing.views.KRoomLayout;
import com.quavovo.hsing.views.popwindow.UserCardDialog;

import app.audio.player.AudioPlayer;
import app.audio.player.PlayerListener;
import app.audio.RecordEngine;
import app.audio.record.duet.PlaybackCallback;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Room fragment. The room and mic event callbacks here turn server events into bundles
 * and messages for the room's handler.
 */
public class KRoomFragment extends AndroidFragmentApplication
        implements View.OnClickListener, EventBus.EventListener, RoomEventListener2, Handler.Callback,
        RoomEventListener, KRoomDialogManager.KRoomActionListener, UserCardDialog.LoadListener,
        ChatInputLayout.ChatCallback, UserInfoCallback, InterceptFrameLayout.InterceptWatcher,
        PlaybackCallback, PlayerListener, AudioPlayer.PlaybackCallback,
        ViewTreeObserver.OnGlobalLayoutListener, HSingService.ServiceCallback,
        ToggleCallback, AgoraImpl.AgoraCallback, ResponseCallback,
        ChatInputLayout.DanmuCallback, KRoomLayout.RoomActionCallback {
    private int myUid;
    /**
     * Room id of the last released RecordEngine, captured just before each release.
     */
    public long lastRoomId;
    private KRoom currentRoom;
    private RecordEngine audioHelper;
    private KRoomDialogManager kRoomPresenter;

    private KRoomTopController mediaController;
    private KRoomSongListFragment songListFragment;
    private KRoomDrawerLayout drawerLayout;
    private InterceptFrameLayout interceptFrameLayout;
    private LiveShowController emojiManager;
    public Queue<String> chatMessages;
    public Handler handler;

    private EnterBayWindowView carEnterWindow;
    private KRoomLayout kRoomLayout;

    public KMicItem currentMic;
    public KRoomInfo roomInfo;

    /**
     * Mic held for onMicAssigned while the gift module is not ready; it is consumed and cleared on
     * the first such event.
     */
    private KMicItem pendingMic;
    private boolean stopped;
    private boolean isMicReady = false;
    private boolean firstShow = true;
    private boolean firstLayout = true;

    public KRoomUserInfo myInfo;


    @Override
    public void onMicAssigned(int itemId, String name, KRoomUserInfo singerInfo, int charm, int opcode,
                              KRoomUserInfo opInfo, String songName, long timelong, int watch_users, int extType) {

        KMicItem curMic = currentMic;

        // While the gift module is not ready, a stored pendingMic replaces currentMic for this
        // event only. It is cleared here, so it is used at most once.
        if (!RoomModuleHub.getGiftModule().isReady()) {
            if (pendingMic != null) {
                curMic = pendingMic;
                pendingMic = null;
            }
        }
        if (handler != null) {
            Message msg = Message.obtain(handler, 14);
            Bundle bundle = new Bundle();
            bundle.putInt("itemId", itemId);
            bundle.putSerializable("singerInfo", singerInfo);
            bundle.putSerializable("opUInfo", opInfo);
            bundle.putInt("charm", charm);
            bundle.putInt("opcode", opcode);
            bundle.putString("songname", songName);
            bundle.putLong("timelong", timelong);
            bundle.putInt("watch_users", watch_users);
            bundle.putInt("type", extType);
            // Mic fields are added only when a mic is known, so the handler must accept a bundle
            // that lacks currMicId, isMyMic, song and partner.
            if (curMic != null) {
                bundle.putInt("currMicId", curMic.getId());
                bundle.putBoolean("isMyMic", curMic.isMyMic());
                bundle.putSerializable("song", getSongById(curMic.getSong()));
                bundle.putInt("partner", curMic.getPropers().getPartner());
            }
            msg.obj = bundle;
            msg.sendToTarget();
        }
        // The audio and live-view changes below apply only when the assigned item is the mic this
        // fragment is tracking.
        if (curMic != null && itemId == curMic.getId()) {
            if (!curMic.isMyMic()) {
                // When this user is the partner on someone else's mic, the local recorder is
                // released. Its room id is kept in lastRoomId first, because it cannot be read
                // after release.
                if (curMic.getPropers().getPartner() == HSingApplication.getInstance().getMyUid()) {
                    if (audioHelper != null) {
                        lastRoomId = audioHelper.getRoomId();
                        audioHelper.release(true);
                        audioHelper = null;
                    }
                } else if (curMic.isVideo()) {
                    emojiManager.setLiveType(1);
                    mediaController.setLiveType(1);
                } else if (curMic.isLiveShow()) {
                    emojiManager.setLiveType(2);
                    mediaController.setLiveType(2);
                    emojiManager.showLive();

                }
            } else {
                // reset
                if (audioHelper != null) {
                    lastRoomId = audioHelper.getRoomId();
                    // The mic is dropped on the server only when the helper holds a mic id,
                    // belongs to this user and is still recording.
                    if (audioHelper.getMicId() != -1) {
                        if (audioHelper.getUid() == HSingApplication.getInstance().getMyUid() && audioHelper.isRecording()) {
                            KRoomJNI.dropMic(audioHelper.getMicId());
                            ReportUtil.updateChorusLyricCount(curMic.getPropers().getChorus_lyric_id());
                        }
                    }
                    audioHelper.release(true);
                    audioHelper = null;
                }
                emojiManager.stopLive();
                mediaController.stopPlayback();
                mediaController.resetProgress();
                emojiManager.resetNoteIndex();
                resetSongState();
            }
        }

        // The current mic is not refreshed in PK mode (pk == 1) or while the gift module is busy.
        if (!(roomInfo.getPropers().getPk() == 1 || RoomModuleHub.getGiftModule().isBusy())) {
            refreshCurrentMic();
        }
        // Event 6403 is posted on every call, whether or not the item matched.
        EventBus.getInstance().post(new EventBus.EventMessage(6403));
    }

    public void refreshPresenter() {
        kRoomPresenter.initRoomUser(roomInfo, currentRoom, currentMic);
    }

    @Override
    public void onCommand(int itemId, JSONObject json) {
        // Nothing is sent unless the command carries "partner". Only the partner uid goes to the
        // handler; the nick and url values read here are discarded.
        if (json != null && json.has("partner")) {
            int partner = json.optInt("partner");
            json.optString("partner_nick");
            json.optString("partner_url");
            if (handler != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("itemId", itemId);
                bundle.putInt("partner", partner);

                Message msg = Message.obtain(handler, 86, bundle);
                msg.sendToTarget();
            }
        }
    }

    @Override
    public void onIntPairE(int zero, int one) {
        if (handler != null) {
            // The two ints travel as arg1 and arg2, so no bundle is allocated.
            Message msg = Message.obtain(handler, 44, zero, one);
            msg.sendToTarget();
        }
    }

    @Override
    public void onIntPairF(int prevItemId, int nextItemId) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("prevItemId", prevItemId);
            bundle.putInt("nextItemId", nextItemId);
            Message msg = Message.obtain(handler, 125, bundle);
            msg.sendToTarget();
        }
    }

    @Override
    public void onRawEvent(JSONObject json) {
        if (handler != null) {
            Message msg = Message.obtain(handler, 77);
            msg.sendToTarget();
        }
    }

    @Override
    public void onUsersJson(List<KRoomUserInfo> users, JSONObject json) {
        // myInfo is fetched once. The PK start time is set only on the call that first finds this
        // user's info.
        if (myInfo == null) {
            myInfo = RoomRouter.getUserInfo(myUid);
            if (myInfo != null) {
                RoomManager.getInstance().setStartTime(myInfo.getPropers().getPk_ticket_time());
            }
        }
        if (handler != null) {
            Message msg = Message.obtain(handler, 6);
            Bundle bundle = new Bundle();
            bundle.putInt("roomRank", json.optInt("room_rank"));
            bundle.putLong("roomSocre", json.optLong("room_score"));
            bundle.putInt("charmRank", json.optInt("charm_rank"));
            bundle.putInt("star", json.optInt("star"));
            bundle.putInt("star_lvl", json.optInt("star_lvl"));
            bundle.putInt("star_score", json.optInt("star_score"));
            bundle.putInt("next_star_score", json.optInt("next_star_score"));
            bundle.putInt("gm_closed", json.optInt("gm_closed"));
            bundle.putInt("roompk_score", json.optInt("roompk_score"));
            bundle.putInt("roompk_next_lvl_score", json.optInt("roompk_next_lvl_score"));
            bundle.putString("roompk_lvl_img", json.optString("roompk_lvl_img"));
            // The users are copied into an ArrayList so they can go into the bundle as a
            // Serializable; the list itself is new, but its elements are shared. A null list is
            // stored as null under "users".
            if (users != null) {
                final ArrayList<KRoomUserInfo> userArray = new ArrayList<KRoomUserInfo>();
                userArray.addAll(users);
                bundle.putSerializable("users", userArray);
            } else {
                bundle.putSerializable("users", null);
            }
            msg.obj = bundle;
            msg.sendToTarget();
        }
    }

    @Override
    public void onUsersPropers(List<KRoomUserInfo> users, JSONObject json) {

        if (handler != null) {
            Message msg = Message.obtain(handler, 25, users);
            msg.sendToTarget();
        }
    }

    @Override
    public void onUserProps(KRoomUserInfo user, JSONObject json) {
        if (handler != null) {
            Message msg = Message.obtain(handler, 28, user);
            msg.sendToTarget();
        }
    }

    @Override
    public void onUserPropsTwo(KRoomUserInfo user, JSONObject json) {
        if (handler != null) {
            Message msg = Message.obtain(handler, 45, user);
            msg.sendToTarget();
        }
    }

    @Override
    public void onStringEventTwo(int one, String event) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("uid", one);
            bundle.putString("reason", event);
            Message msg = Message.obtain(handler, 96, bundle);
            msg.sendToTarget();
        }
    }


    @Override
    public void onMuteToggle(boolean mute) {
        // Ignored until a room is set.
        if (currentRoom == null) {
            return;
        }
        // Radio rooms pass the flag straight to the voice engine and skip the playback handling.
        if (currentRoom.isRadio()) {
            VoiceEngine.getInstance().setMicEnabled(mute);
            return;
        }
        // Muting ends playback as if it had finished; unmuting does nothing here.
        if (mute) {
            onPlaybackEnd(true);
        }
    }

    @Override
    public void onIntJsonEvent(int one, JSONObject event) {
        // The bundle is created even when the event is null, so the handler then receives it
        // without "sysmsg" or "content".
        Bundle bundle = new Bundle();
        if (event != null) {
            bundle.putString("sysmsg", event.optString("sysmsg"));
            bundle.putString("content", event.optString("content"));
        }
        if (handler != null) {
            Message msg = Message.obtain(handler, 123, bundle);
            msg.sendToTarget();
        }
    }

    @Override
    public void onIntJsonTwo(int one, JSONObject json) {

        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("uid", one);
            Message msg = Message.obtain(handler, 134, bundle);
            msg.sendToTarget();
        }
    }

    @Override
    public void onEnd() {
        // The old bulletin must be read before roomInfo is replaced, or the change test below
        // would compare the new value with itself.
        String prevbulletin = roomInfo.getBulletin();
        roomInfo = RoomRouter.initRoomInfo(currentRoom);
        // A null new bulletin counts as unchanged, while a change from null to text counts as
        // changed.
        boolean isbulletinChange = (roomInfo.getBulletin() != null) && !roomInfo.getBulletin().equals(prevbulletin) ? true : false;
        if (songListFragment != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("extra_mic_control", roomInfo.getPropers().getMic_control());
            bundle.putInt("extra_live_type", roomInfo.getPropers().getLive_type());
            bundle.putInt("extra_my_role", currentRoom.getRole());
            bundle.putInt("EXTRA_PK_MODE", roomInfo.getPropers().getPk());
            // Radio rooms open the song list with from type 1 and all other rooms with 0.
            if (currentRoom != null && currentRoom.isRadio()) {
                bundle.putInt("extra_from_type", 1);
            } else {
                bundle.putInt("extra_from_type", 0);

            }
            songListFragment.setExtraArgs(bundle);
        }
        // The room's cached fields are refreshed from the newly loaded info, so later saves and
        // displays use the server values.
        if (roomInfo != null) {
            currentRoom.setRid(roomInfo.getRoomId());
            currentRoom.setRname(roomInfo.getName());
            currentRoom.setType(roomInfo.getType());
            currentRoom.setOwner(roomInfo.getOwner());
            currentRoom.setPic_url(roomInfo.getPic_url());
            currentRoom.setTotal(roomInfo.getLimit());
            final KRoomInfo.Propers propers = roomInfo.getPropers();
            if (propers != null) {
                currentRoom.setBulletin(propers.getBulletin());
                currentRoom.setIntro(propers.getIntro());
                currentRoom.setPasswd(propers.getPasswd());
            }
            // The room is stored in recent rooms only when multi-seat is unavailable and the room
            // is not radio.
            if (!KRoomHandler.getInstance().isMultiSeatAvailable() && !currentRoom.isRadio()) {
                RecentRoomStore.getInstance().saveRoom(currentRoom);
            }
        }
        if (handler != null) {
            // Message 7 carries whether the bulletin changed, so the handler can decide whether to
            // show it.
            Message msg = Message.obtain(handler, 7, Boolean.valueOf(isbulletinChange));
            msg.sendToTarget();
        }
        EventBus.getInstance().post(new EventBus.EventMessage(6403));
    }

    @Override
    public void onRoomClosed() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onMixingStarted() {

    }

    @Override
    public void onProgress(long ms) {

    }

    @Override
    public void onPlaybackStart() {

    }

    @Override
    public void onUserMessage(int tId, int ntype, String content) {
    }

    @Override
    public void onTripleEvent(int arenaFrom, int bMatchFrom, int roomIdTo) {
    }

    @Override
    public void onToggle(int type, boolean open) {
    }


    @Override
    public void onArenaEnd() {

    }

    @Override
    public void onObjectEvent(Object obj, JSONObject json) {
    }

    @Override
    public void onMeleeRound(int fid, MeleeInfo info, JSONObject json) {

        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("opUid", fid);
            bundle.putSerializable("info", info);
            Message msg = Message.obtain(handler, 136, bundle);
            msg.sendToTarget();
        }

    }

    @Override
    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.END);
    }

    @Override
    public void leaveRoom() {

        exitRoom(true);
    }

    @Override
    public void onMeleeSeats(MeleeInfo info, ArrayList<SeatInfo> seats, JSONObject json) {

        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", info);
            bundle.putSerializable("seats", seats);
            // roundCountdown is absent from the bundle when no json is given.
            if (json != null) {
                bundle.putInt("roundCountdown", json.optInt("round_countdown"));
            }
            Message msg = Message.obtain(handler, 140, bundle);
            msg.sendToTarget();
        }
    }

    @Override
    public void onJsonEvent(JSONObject json) {

        // Builds "miclist" as a fixed 9-entry array: the mic user's uid (0 if none) followed by 8
        // seat slots. Every branch keeps that length, so a room with mic user 1001 and no seat
        // users gives [1001,0,0,0,0,0,0,0,0].
        if (json != null) {
            JSONArray arr = new JSONArray();
            boolean hasMicUser = false;
            // mic uid
            KRoomUserInfo userInfo = KRoomHandler.getInstance().getMicUser();
            if (userInfo != null) {
                arr.put(userInfo.getUid());
                hasMicUser = true;
            } else {
                arr.put(0);
            }


            if (KRoomHandler.getInstance().isMultiSeat()) {
                HashMap<Integer, KRoomUserInfo> seatUsers = null;
                // The seat map is cloned and iterated as a snapshot. Any exception while cloning
                // leaves seatUsers null, which falls through to eight zero slots.
                try {
                    if (KRoomHandler.getInstance().getSeatUsers() != null) {
                        seatUsers = (HashMap<Integer, KRoomUserInfo>) KRoomHandler.getInstance().getSeatUsers().clone();
                    }
                } catch (Exception e) {

                }
                if (seatUsers != null) {
                    // one uid per seat position, 0 for an empty seat
                    for (int pos = 0; pos < 8; pos++) {
                nextKey:
                        {
                            for (Map.Entry<Integer, KRoomUserInfo> entry : seatUsers.entrySet()) {
                                if (entry.getValue().getPropers().getMic_position() == pos) {
                                    arr.put(entry.getValue().getUid());
                                    break nextKey;
                                }
                            }
                            arr.put(0);
                        }
                    }
                } else {
                    for (int pos = 0; pos < 8; pos++) {
                        arr.put(0);
                    }
                }

            } else {
                // Without multi-seat, only the first seat user can be filled; the 7 zeros that
                // follow keep the array the same length as in the multi-seat case.
                KRoomUserInfo firstUser = KRoomHandler.getInstance().getFirstSeatUser();
                if (firstUser != null) {
                    arr.put(firstUser.getUid());
                } else {
                    arr.put(0);
                }
                for (int pos = 0; pos < 7; pos++) {
                    arr.put(0);
                }
            }

            try {
                // "miclist" is written into the caller's json even when no log is sent below.
                json.put("miclist", arr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The stats log goes out only when a mic user exists, even though the array is always
            // built.
            if (hasMicUser) {
                ReportUtil.sendLog("voicestats", json.toString());
            }
        }
    }

    @Override
    public void onSeatCountChanged(int count) {
    }

    @Override
    public void onSeatChanged(int mSeatId) {
    }

    @Override
    public void onUserJoin(KRoomUserInfo kRoomUserInfo) {
    }

    @Override
    public void onUserEvent(KRoomUserInfo kRoomUserInfo) {
    }

    @Override
    public void onKicked(int i) {
    }

    @Override
    public void onNotice(String s) {
    }

    @Override
    public void onPropers(JSONObject jsonObject) {
    }

}
