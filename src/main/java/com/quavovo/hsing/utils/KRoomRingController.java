/*
 * Drives the PK ring screen of a room from room messages. handleMessage switches on msg.what and
 * pushes each result into the ring layout, the supply layout, the countdown view, the choose-song
 * tip and the ring flags held by KRoomHandler. bindViews must run first, because most methods use
 * the bound views without null checks. release clears them again, after which only setHost and
 * setChooseSongVisibility still guard against null. The ringPending flag links messages: one case
 * raises it and the round-state case consumes it. While the fragment has no live activity, arena
 * results are copied into roomFragment.pendingMessages instead of being shown.
 */
package com.quavovo.hsing.utils;

import JNI.pack.KMicJNI;
import JNI.pack.RoomRouter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventCenter;
import com.quavovo.hsing.fragment.KRoomFragment;
import com.quavovo.hsing.fragment.KRoomSongListFragment;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.KRoomLayout;
import com.quavovo.hsing.views.KroomRingLayout;
import com.quavovo.hsing.views.KroomRingSupplyLayout;
import com.quavovo.hsing.views.RingCountDownView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PK 擂台控制器
 */
public class KRoomRingController
{

    private KroomRingLayout ringLayout;
    private KroomRingSupplyLayout supplyLayout;
    private RingCountDownView countDownView;
    /**
     * Set by message 1 and cleared by 53. While it is true, the next round-state message (76) with
     * a state other than 0 or 7 re-applies the whole ring state once. A state of 0 instead drops
     * the joined flags and clears it, and a state of 7 leaves it set.
     */
    private boolean ringPending;
    private KRoomSongListFragment songListFragment;
    private TextView chooseSongTip;
    /**
     * First uid of the latest players list. When a round is being prepared, it is compared with
     * the own uid to decide who gets countdown stage 0.
     */
    private int firstPlayerId;
    private KRoomFragment roomFragment;

    /**
     * Views are not bound here; bindViews must be called before any method that touches them.
     */
    public KRoomRingController(KRoomSongListFragment songListFragment, KRoomFragment roomFragment)
    {
        this.songListFragment = songListFragment;
        this.roomFragment = roomFragment;
    }

    /**
     * Forwards the same step value to both layouts; dispatchStepOnly makes the identical two
     * calls.
     */
    public void dispatchStep(int step)
    {
        ringLayout.setStage(step);
        supplyLayout.setStatus(step);
    }

    /**
     * Reads the host uid from the ring layout, where setHost stores it.
     */
    public int getHost()
    {
        return ringLayout.getHost();
    }

    /**
     * Each case casts msg.obj to the type it expects, so a message carrying the wrong type throws
     * ClassCastException, and an unboxed null throws NullPointerException. Codes that are not
     * listed are ignored.
     */
    public void handleMessage(Message msg)
    {
        int cmd = msg.what;
        switch (cmd){
            case 1:
                ringPending = true;
                break;
            case 53:
                ringPending = false;
                // msg.obj must be a non-null Integer. Only the value 3 also resets the ring views.
                if((int)msg.obj == 3){
                    resetRingState();
                }
                break;
            case 54:
            {
                // Only arg2 == 3 is handled; a bundle arriving with any other arg2 is ignored.
                if (msg.arg2 == 3)
                {
                    if (msg.obj != null)
                    {
                        Bundle pkBundle = (Bundle) msg.obj;
                        ArrayList<KMicItem> pkList = (ArrayList<KMicItem>) pkBundle.getSerializable("pklist");
                        ArrayList<KRoomUserInfo> firstSupporters = (ArrayList<KRoomUserInfo>) pkBundle.getSerializable("user1");
                        ArrayList<KRoomUserInfo> secondSupporters = (ArrayList<KRoomUserInfo>) pkBundle.getSerializable("user2");
                        supplyLayout.setPKInfo(pkList);
                        // Seats are filled only when there are exactly two PK items and the gift
                        // module is on. Supporters in user1 go to item 0's user and those in user2
                        // to item 1's user. A user that RoomRouter cannot resolve leaves its seat
                        // untouched.
                        if (pkList != null && pkList.size() == 2 && RoomModuleHub.getGiftModule().isEnabled())
                        {
                            KRoomUserInfo firstUser = RoomRouter.getUserInfo(pkList.get(0).getUid());
                            if (firstUser != null)
                            {
                                supplyLayout.updateSeats(firstUser, firstSupporters);
                            }
                            KRoomUserInfo secondUser = RoomRouter.getUserInfo(pkList.get(1).getUid());
                            if (secondUser != null)
                            {
                                supplyLayout.updateSeats(secondUser, secondSupporters);
                            }
                        }
                    }
                    else
                    {
                        // A null obj clears both the PK info and the supporter seats.
                        supplyLayout.setPKInfo(null);
                        supplyLayout.updateSeats(null, null);
                    }
                }
                break;
            }
            case 85:
                // arg1 carries the removed uid and arg2 the uid of whoever removed it. The toast
                // shows only when someone else removed the own user. For example, arg1 = arg2 =
                // own uid still resets the views but shows no toast.
                int islogoutUid = msg.arg1;
                int opDevice = msg.arg2;
                if(islogoutUid == RoomRouter.getMyUid()){
                    if(opDevice != RoomRouter.getMyUid()){
                        CustomToast.showPlainText(HSingApplication.getInstance(), HSingApplication.getResString(R.string.ring_pk_removed_tip));
                    }
                    ringLayout.setJoined(false);
                    supplyLayout.setJoined(false);
                    ringLayout.showStartButton();
                    songListFragment.setReportPending(false);
                }
                break;
            case 38:
            {
                JSONObject jb = (JSONObject) msg.obj;
                try
                {
                    // type and creator are read with getInt, as is time, so a missing field throws
                    // JSONException and skips setHost. partner uses optInt and defaults to 0.
                    int opCode = jb.getInt("type");
                    int creator = jb.getInt("creator");
                    jb.getInt("time");
                    int partner = jb.optInt("partner");
                    // The host becomes creator for every type except 2; for type 2 nothing
                    // changes, whatever the partner value.
                    if ((opCode != 2 || partner != HSingApplication.getInstance().getUid()) &&
                            opCode != 2) {
                        setHost(creator);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;
            }
            case 39:
                // msg.obj must be a non-null Integer; the value 1 clears the host by storing -1 in
                // both layouts.
                if ((int) msg.obj == 1) {
                    setHost(-1);
                }
                break;
            case 74:
            {
                // op 为操作类型，opuid 为操作者
                Bundle bd = (Bundle) msg.obj;
                KRoomUserInfo userInfo = (KRoomUserInfo) bd.getSerializable("uinfo");
                int op =  bd.getInt("op");
                int opid = bd.getInt("opuid");
                // Ops 0, 1 and 2 compare opuid with the own uid, while ops 3 and 4 compare the uid
                // inside the user info.
                if (op == 0) {
                    KRoomDialogManager.getInstance().refreshSeatUser(userInfo);
                    if (opid == HSingApplication.getInstance().getUid()) {
                        // Three arena songs are required. With arena_num 1 the tip shows 2; with 3
                        // or more the tip is hidden.
                        int remaining = 3 - userInfo.getPropers().getArena_num();
                        if (remaining <= 0) {
                            chooseSongTip.setVisibility(View.GONE);
                        } else {
                            setChooseSongText(String.format(Locale.US,HSingApplication.getResString(R.string.need_choose_song_d),remaining));
                        }
                    }
                } else if (op == 1) {
                    if (opid == HSingApplication.getInstance().getUid()) {
                        CustomToast.showPlainText(KRoomDialogManager.getInstance().getActivity(), HSingApplication.getResString(R.string.apply_success));
                        ringLayout.setJoined(true);
                        supplyLayout.setJoined(true);
                        KRoomHandler.getInstance().setRingJoined(true);
                        // The tip becomes visible only below three arena songs, and its text is
                        // always set with a count of 3.
                        if(userInfo.getPropers().getArena_num() < 3){
                            chooseSongTip.setVisibility(View.VISIBLE);
                        }
                        setChooseSongText(String.format(Locale.US,HSingApplication.getResString(R.string.need_choose_song_d),3));
                    }
                    KRoomDialogManager.getInstance().showApplyUser(userInfo);
                } else if (op == 2) {
                    if (opid == HSingApplication.getInstance().getUid()) {
                        ringLayout.setJoined(false);
                        supplyLayout.setJoined(false);
                        KRoomHandler.getInstance().setRingJoined(false);
                        chooseSongTip.setVisibility(View.GONE);
                    }
                    KRoomDialogManager.getInstance().updateMicUser(userInfo);
                } else if (op == 3) {
                    if (userInfo.getUid() == HSingApplication.getInstance().getUid()) {
                        ringLayout.setJoined(false);
                        supplyLayout.setJoined(false);
                        KRoomHandler.getInstance().setRingJoined(false);
                        chooseSongTip.setVisibility(View.GONE);
                    }
                    KRoomDialogManager.getInstance().updateMicUser(userInfo);
                } else if (op == 4) {
                    KRoomDialogManager.getInstance().updateMicUser(userInfo);
                    if(userInfo.getUid() == HSingApplication.getInstance().getUid()){
                        chooseSongTip.setVisibility(View.GONE);
                        songListFragment.setReportPending(true);
                        // The own mic items are counted on a new thread, so KMicJNI.getMicItemList
                        // is not called on the handler's thread, and the event is posted from that
                        // thread. A null list counts as zero, and any count below three posts
                        // event 6138.
                        new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                int arena_num = 0;
                                List<KMicItem> kMicItems = KMicJNI.getMicItemList();
                                if(kMicItems != null){
                                    for (KMicItem item : kMicItems) {
                                        if(item.isMyMic()){
                                            arena_num++;
                                        }
                                    }
                                }
                                if(arena_num < 3){
                                    EventCenter.getInstance().post(new EventCenter.EventMessage(6138));
                                }
                            }
                        }.start();
                    }
                }
                break;
            }
            case 55:
            {
                if(RoomModuleHub.getGiftModule().isEnabled())
                {
                    // Without a live activity, a copy of the message is queued in
                    // roomFragment.pendingMessages and nothing else in this case runs.
                    // Message.copyFrom does not carry the target handler, so setTarget gives the
                    // copy the same handler.
                    if (roomFragment.getActivity() == null || roomFragment.getActivity().isFinishing() || roomFragment.isDetached())
                    {
                        Message msgTemp = Message.obtain();
                        msgTemp.copyFrom(msg);
                        msgTemp.setTarget(msg.getTarget());
                        roomFragment.pendingMessages.add(msgTemp);
                        break;
                    }
                    int arena_seasons = msg.arg2;
                    ArrayList<KMicItem> data = (ArrayList<KMicItem>) msg.obj;
                    // Only arg2 == 3 is handled, and obj must then hold at least two items or get
                    // throws.
                    if (arena_seasons == 3)
                    {
                        int myscore = 0;
                        int bscore = 0;
                        // The loop reads item 0's ticket count into myscore and item 1's into
                        // bscore.
                        for (int m = 0; m < 2; m++)
                        {
                            KMicItem item = data.get(m);
                            if (m == 0)
                            {
                                myscore = item.getPropers().getTicket();
                            }
                            else
                            {
                                bscore = item.getPropers().getTicket();
                            }
                        }
                        // The item with fewer tickets has its joined state reset, but only if it
                        // is the own mic; a tie counts against item 1. For example, 10 vs 12
                        // resets item 0's owner, and 7 vs 7 resets item 1's owner.
                        if (myscore < bscore)
                        {
                            if (data.get(0).isMyMic())
                            {
                                ringLayout.setJoined(false);
                                supplyLayout.setJoined(false);
                                KRoomHandler.getInstance().setRingJoined(false);
                                ringLayout.showStartButton();
                            }
                        }
                        else if (bscore <= myscore)
                        {
                            if (data.get(1).isMyMic())
                            {
                                ringLayout.setJoined(false);
                                supplyLayout.setJoined(false);
                                KRoomHandler.getInstance().setRingJoined(false);
                                ringLayout.showStartButton();
                            }
                        }
                        // The result dialog is shown for every arg2 == 3 message, whoever owns the
                        // two seats.
                        KRoomDialogManager.getInstance().showArenaResultDialog(roomFragment.getFragmentManager(), data);
                    }
                }
                break;
            }
            case 75:
            {
                KRoomDialogManager.getInstance().updateFloatingList((ArrayList<KRoomUserInfo>) msg.obj);
                break;
            }
            case 76:
                Bundle bundle = (Bundle) msg.obj;
                int roomState = bundle.getInt("state");
                int currentIndex = bundle.getInt("round");
                ArrayList<Integer> uids = bundle.getIntegerArrayList("players");
                ArrayList<KRoomUserInfo> uinfos = (ArrayList<KRoomUserInfo>) bundle.getSerializable("playerUInfos");
                // Throws if the players list is empty.
                firstPlayerId = uids.get(0); //  默认当前第一个人

                // The step label shows the ring_step name for currentIndex, the round number
                // currentIndex+1 and a total. In a live state the total is the info count plus
                // one, so index 1 with 2 infos reads round 2 of 3. In state 0 the total is fixed
                // at 5. currentIndex must lie within the ring_step array.
                if(roomState > 0){
                    ringLayout.setRingStep(String.format(Locale.US,HSingApplication.getResString(R.string.ring_step_s_d_d),ResourceHelper.getInstance().getStringArray(R.array.ring_step)[currentIndex],currentIndex+1,uinfos.size()+1));
                }else{
                    ringLayout.setRingStep(String.format(Locale.US,HSingApplication.getResString(R.string.ring_step_s_d_d),ResourceHelper.getInstance().getStringArray(R.array.ring_step)[currentIndex],currentIndex+1,5));
                }

                // 当前活动结束时 重置挑战者的头像为空
                if(roomState == 0 && ringPending){
                    ringLayout.setChallengers(null,null);
                    supplyLayout.setMemberUids(null,null);
                    supplyLayout.updateSeats(null,null);
                }

                ringLayout.setChallengers(uids, uinfos);
                supplyLayout.setMemberUids(uids, uinfos);
                // Applied on the first live state after ringPending. It marks the ring active,
                // hides the start button and consumes the flag. It then shows stage 1 for
                // currentIndex, and stage 4 as well when roomState is 4 or more.
                if (roomState != 7 && roomState != 0 && ringPending)
                {
                    KRoomHandler.getInstance().setRingActive(true);
                    ringLayout.hideStartButton();
                    ringPending = false;
                    ringLayout.setRingState(currentIndex, 1);
                    supplyLayout.showPkState(currentIndex ,1);
                    if(roomState >= 4){
                        ringLayout.setRingState(currentIndex, 4);
                        supplyLayout.showPkState(currentIndex ,4);
                    }
                    boolean isChallenger = false;
                    // Each Integer uid is unboxed for the compare; appearing anywhere in players
                    // marks the own user as joined.
                    for (Integer uid : uids) {
                        if (uid == HSingApplication.getInstance().getUid()) {
                            isChallenger = true;
                            break;
                        }
                    }
                    if(isChallenger){
                        ringLayout.setJoined(true);
                        supplyLayout.setJoined(true);
                        KRoomHandler.getInstance().setRingJoined(true);
                        ringLayout.hideStartButton();
                    }
                }
                // In state 0, a pending ring drops the joined flags, and the flag is cleared
                // either way. In round 0, if the first player is the own user, it is marked joined
                // again with reporting pending.
                if (roomState == 0)
                {
                    if (ringPending)
                    {
                        ringLayout.setJoined(false);
                        supplyLayout.setJoined(false);
                        KRoomHandler.getInstance().setRingJoined(false);
                        songListFragment.setReportPending(false);
                    }
                    ringPending = false;
                    if(currentIndex == 0 && uids.get(0) == HSingApplication.getInstance().getUid()){
                        ringLayout.setJoined(true);
                        supplyLayout.setJoined(true);
                        KRoomHandler.getInstance().setRingJoined(true);
                        chooseSongTip.setVisibility(View.GONE);
                        songListFragment.setReportPending(true);
                    }
                }
                else if (roomState == 1 || roomState == 4) //回合准备、回合进行中
                {
                    KRoomHandler.getInstance().setRingActive(true);
                    // While a round is being prepared (state 1), the host's controls and ring info
                    // are hidden. They are shown again when the ring ends in case 79.
                    if (roomState == 1 && ringLayout.getHost() == HSingApplication.getInstance().getUid())
                    {
                        ringLayout.hideControls();
                        supplyLayout.hideRingInfo();

                    }
                    // During preparation the countdown plays stage 0 for the first player. During
                    // a round it plays stage currentIndex for the player at that index: state 4
                    // with currentIndex 2 plays stage 2 only for uids.get(2).
                    if (roomState == 1 && firstPlayerId == HSingApplication.getInstance().getUid())
                    {
                        countDownView.playStage(0);
                    }
                    else if (roomState == 4 && uids.get(currentIndex) == HSingApplication.getInstance().getUid())
                    {
                        countDownView.playStage(currentIndex);
                    }
                    ringLayout.setRingState(currentIndex, roomState);
                    supplyLayout.showPkState(currentIndex, roomState);

                    ringLayout.hideStartButton();
                }
                break;
            case 79:
                bundle = (Bundle) msg.obj;
                uids = bundle.getIntegerArrayList("players");
                uinfos = (ArrayList<KRoomUserInfo>) bundle.getSerializable("playerUInfos");
                ArrayList roundinfos = (ArrayList) bundle.getSerializable("roundInfos");
                int bestSupporter = bundle.getInt("best_supportor");
                String supportor_nick = bundle.getString("supportor_nick");
                String supportor_avatar = bundle.getString("supportor_avatar");
                int ticket = bundle.getInt("best_ticket");
                boolean hottest = bundle.getBoolean("hottest");
                boolean fromMsgQueue = bundle.getBoolean("from_msgqueue");
                // A copy queued below carries from_msgqueue = true. Handled again, it only shows
                // the PK dialog, so the view reset is not applied twice. It is dropped if the
                // fragment still has no activity.
                if (fromMsgQueue)
                {
                    if (roomFragment.getActivity() == null || roomFragment.getActivity().isFinishing() || roomFragment.isDetached())
                    {
                        break;
                    }
                    KRoomDialogManager.getInstance().showArenaPkDialog(roomFragment.getFragmentManager(), uids, uinfos, roundinfos, bestSupporter, ticket, hottest, supportor_nick, supportor_avatar);
                    break;
                }
                else
                {
                    // The end label uses ring_step[4], with round and total both set to the info
                    // count plus one; 2 infos gives 3 of 3.
                    ringLayout.setRingStep(String.format(Locale.US,HSingApplication.getResString(R.string.ring_step_s_d_d),ResourceHelper.getInstance().getStringArray(R.array.ring_step)[4],uinfos.size()+1,uinfos.size()+1));
                    if(ringLayout.getHost() == HSingApplication.getInstance().getUid()){
                        ringLayout.showControls();
                        supplyLayout.showRingInfo();
                    }
                    ringLayout.setChallengers(null, null);
                    supplyLayout.setMemberUids(null, null);
                    supplyLayout.updateSeats(null, null);
                    songListFragment.setReportPending(false);
                    // Without a live activity, the message is copied with a new Bundle holding the
                    // same entries plus from_msgqueue. The original bundle keeps its values, and
                    // the copy keeps msg's target.
                    if (roomFragment.getActivity() == null || roomFragment.getActivity().isFinishing() || roomFragment.isDetached())
                    {
                        Message msg1 = Message.obtain();
                        msg1.copyFrom(msg);
                        msg1.setTarget(msg.getTarget());
                        Bundle en = new Bundle(bundle);
                        en.putBoolean("from_msgqueue", true);
                        msg1.obj = en;
                        roomFragment.pendingMessages.add(msg1);
                    }
                    else
                    {
                        KRoomDialogManager.getInstance().showArenaPkDialog(roomFragment.getFragmentManager(), uids, uinfos, roundinfos, bestSupporter, ticket, hottest, supportor_nick, supportor_avatar);
                    }
                    // Whether the dialog was shown or queued, the mic list is refreshed with null,
                    // the ring is marked inactive and the start button returns.
                    roomFragment.onMicChanged(null);
                    KRoomHandler.getInstance().setRingActive(false);
                    ringLayout.showStartButton();
                }
                break;
            case 77:
                // Notifies the fragment first, then toasts the sing_over text filled with the
                // room's arena_condition. RoomRouter.getRoomInfo must return a room here, since
                // unlike showPkUsers this case does not check for null.
                roomFragment.onRingOver();
                CustomToast.showPlainText(KRoomDialogManager.getInstance().getActivity(), String.format(Locale.US,HSingApplication.getResString(R.string.sing_over_d),
                        RoomRouter.getRoomInfo().getPropers().getArena_condition()));
                break;
            case 78:
                CustomToast.showPlainText(KRoomDialogManager.getInstance().getActivity(), String.format(Locale.US,HSingApplication.getResString(R.string.sing_all),
                        RoomRouter.getRoomInfo().getPropers().getArena_condition()));
                break;
            case 80:
                resetRingState();
                break;
            case 81:
                // msg.obj must be a non-null Integer uid; it becomes the selected seat in the
                // supply layout.
                int uid = (int) msg.obj;
                supplyLayout.setSelectedSeatId(uid);
                break;
        }
    }

    /**
     * ringLayout, chooseSongTip and supplyLayout are looked up under parent, and the countdown
     * under rootView. This controller registers itself with rootView only after the views are
     * found.
     */
    public void bindViews(KRoomLayout rootView, View parent)
    {
        ringLayout = (KroomRingLayout) parent.findViewById(R.id.kroom_ring_layout);
        countDownView = (RingCountDownView) rootView.findViewById(R.id.ring_countdown);
        chooseSongTip = (TextView) parent.findViewById(R.id.ring_choose_song_pop);
        supplyLayout = (KroomRingSupplyLayout) parent.findViewById(R.id.kroom_ring_supply_layout);
        rootView.setRingControler(this);
    }

    /**
     * Returns the supply layout's isContributionHidden result unchanged.
     */
    public boolean isSupplyShowing(){
        return supplyLayout.isContributionHidden();
    }

    /**
     * Each view is reset or stopped before its field is nulled. The null checks let release run
     * twice, or before bindViews.
     */
    public void release()
    {
        if (ringLayout != null)
        {
            ringLayout.reset();
            ringLayout = null;
        }
        if (supplyLayout != null)
        {
            supplyLayout.reset();
            supplyLayout = null;
        }
        if (countDownView != null)
        {
            countDownView.stopCountDown();
            countDownView = null;
        }
    }

    /**
     * Shared by message 53 with value 3 and by message 80. It delegates the joined reset to
     * resetJoinedIfNotHost and clears the challengers, but leaves the supply seats as they are.
     */
    private void resetRingState(){
        ringLayout.resetJoinedIfNotHost();
        supplyLayout.refreshJoinState();
        ringLayout.setChallengers(null,null);
        supplyLayout.setMemberUids(null,null);
        songListFragment.setReportPending(false);
        ringLayout.showStartButton();
    }

    /**
     * 擂台赛时更新风云榜，只有礼物模式下才有风云榜
     */
    public void showPkUsers(final KRoomUserInfo info, final ArrayList<KRoomUserInfo> listening)
    {
        // Without room info, returns before touching the supply layout.
        if (RoomRouter.getRoomInfo() == null)
            return;

        if (RoomModuleHub.getGiftModule().isEnabled())
        {
            supplyLayout.updateSeats(info, listening);
        }
    }

    /**
     * Passes values to the supply layout as given, but only once room info exists.
     */
    public void updateMicList(List<KMicItem> values)
    {
        if (RoomRouter.getRoomInfo() == null)
            return;
        supplyLayout.updateScores(values);
    }

    /**
     * Both views are null-checked, so this may run before bindViews or after release, as cases 38
     * and 39 can.
     */
    public void setHost(int uid){
        if(ringLayout != null){
            ringLayout.setHost(uid);
        }
        if(supplyLayout != null){
            supplyLayout.setHost(uid);
        }
    }

    public void dispatchStepOnly(int status) {
        ringLayout.setStage(status);
        supplyLayout.setStatus(status);
    }

    /**
     * Unlike setChooseSongVisibility, this has no null check and needs bindViews first.
     */
    public void setChooseSongText(String text) {
        chooseSongTip.setText(text);
    }

    public void setChooseSongVisibility(int visibility) {
        if(chooseSongTip != null){
            chooseSongTip.setVisibility(visibility);
        }
    }
}
