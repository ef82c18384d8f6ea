/*
 * Turns numbered Handler messages from the room's broadcast and call flow into updates on a
 * KRadioLayout view and on the shared KRoomHandler singleton. handleMessage switches on msg.what
 * and unpacks the Bundle, JSONObject, boxed value or user object carried in msg.obj, arg1 and
 * arg2. It then compares user ids with RoomRouter.getMyUid() to decide whether the current user is
 * the anchor, the target or a bystander, and updates the layout, shows toasts or posts EventBus
 * events to match. Two pieces of state, anchorUser and callingUser, live here and are copied into
 * KRoomHandler whenever they change. setRadioLayout must be called before messages arrive, because
 * most handleMessage branches use radioLayout without a null check; release drops it again.
 */
package com.quavovo.hsing.utils;

import JNI.pack.KRadioJNI;
import JNI.pack.ProtoInterface;
import JNI.pack.RoomRouter;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.UserLinkAdapter;
import com.quavovo.hsing.agora.AgoraManager;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.fragment.KRoomFragment;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.GiftBean;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.KRadioLayout;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class RadioLivePresenter {

    /**
     * Null until setRadioLayout is called and set back to null by release; each public forwarder
     * below checks it before use.
     */
    private KRadioLayout radioLayout;
    /**
     * Used only as the Context source for toasts.
     */
    private KRoomFragment fragment;

    public RadioLivePresenter(KRoomFragment fragment){
        this.fragment = fragment;
    }

    /**
     * Clears the chat input and chat-user list, stops any running session and forgets the caller,
     * then sets up for the given mode. Mode 1 installs an empty user map for live users; any other
     * value, for example 0 or 2, sets the map to null and restarts a single call with calling
     * state 0.
     */
    private void resetLiveState(int mode){
        radioLayout.refreshChatInput();
        radioLayout.clearChatInput();
        radioLayout.setChatUsers(new ArrayList<KRoomUserInfo>());
        radioLayout.stopLive();
        // Cleared before mirroring, so KRoomHandler also receives null.
        callingUser = null;
        KRoomHandler.getInstance().setCallingUser(callingUser);

        KRoomHandler.getInstance().setLiveMode(mode == 1);
        if(mode == 1){
            // A new map replaces the old one rather than clearing it, so cases 45, 46 and 48 start
            // from no users.
            HashMap<Integer, KRoomUserInfo> userMap = new HashMap<>();
            KRoomHandler.getInstance().setUserMap(userMap);
            radioLayout.hideLiveOverlay();
        }else{
            KRoomHandler.getInstance().setUserMap(null);
            radioLayout.restartLive();
            radioLayout.setCallingState(0);
            radioLayout.startLive();
        }
    }

    /**
     * Set by cases 27, 29 and 30 and cleared by reset; null means no anchor. Branches compare its
     * uid with getMyUid() to tell whether this user is the anchor.
     */
    private KRoomUserInfo anchorUser;// 主播
    /**
     * Set by cases 22, 26 and 27; cleared by resetLiveState, case 24 and reset.
     */
    private KRoomUserInfo callingUser;//正在通话中的人

    /**
     * Ignored silently while no layout is attached.
     */
    public void setUserList(List<KRoomUserInfo> list) {
        if (radioLayout != null) {
            radioLayout.setBtUsers(list);
        }
    }

    public void setVoiceEnabled(boolean enable){
        if(radioLayout != null) {
            radioLayout.setBtEnabled(enable);
        }
    }

    /**
     * Dispatches on msg.what; codes with no case fall through the switch with no effect. The
     * payload type for each code is fixed by the sender, and the casts below throw if it differs.
     */
    public void handleMessage(Message msg){
        switch (msg.what){
            case 13:{
                Bundle bundle = (Bundle) msg.obj;
                // Bundle keys are gift, from, to and num; -1 is passed as the final layout
                // argument unchanged.
                GiftBean gift = (GiftBean) bundle.getSerializable("gift");          //礼物
                KRoomUserInfo tempFromInfo = (KRoomUserInfo) bundle.getSerializable("from");    //从谁送出
                KRoomUserInfo tempToInfo = (KRoomUserInfo) bundle.getSerializable("to");    //送给谁
                int num = bundle.getInt("num");                                     //礼物数量
                radioLayout.showGiftInLive(gift,num,tempFromInfo,tempToInfo,-1);
                break;
            }
            case 62: {
                // Only the room owner gets the menu; msg.obj is a boxed Integer where 1 means
                // opened and any other value means closed.
                if(RoomRouter.getOwnerInfo().getUid() == RoomRouter.getMyUid()){
                    boolean opened = ((Integer) msg.obj) == 1;
                    KRoomDialogManager.getInstance().showSongVideoMenu(radioLayout.getRadioLiveLayout(),opened);
                }
                break;
            }
            case 23: {//邀请上麦或申请者时间到了
                // The boxed Integer is unboxed and then narrowed to short; for example 404 stays
                // 404 and takes the disconnect branch. Codes other than 410, 406 and 404 show the
                // timeout toast.
                short cmd_type = (short) (int) msg.obj;
                if (cmd_type == 410) {
                    radioLayout.setChatUsers(new ArrayList<KRoomUserInfo>());
                } else if (cmd_type == 406) {
                    radioLayout.refreshChatInput();
                    radioLayout.clearChatInput();
                    CustomToast.showPlainText(fragment.getContext(), ResourceHelper.getInstance().getString(R.string.call_fail));
                } else if (cmd_type == 404) {//超过时间 主动断掉agora,kradioJNI
                    // Leaves the voice channel first, then ends the broadcast through the native
                    // layer.
                    AgoraManager.getInstance().leaveChannel();
                    KRadioJNI.finishLive();
                } else {
                    CustomToast.showPlainText(fragment.getContext(), ResourceHelper.getInstance().getString(R.string.op_out_time));
                }
                break;
            }
            case 24: {//上麦或申请者同步时间到了
                Bundle bundle = (Bundle) msg.obj;
                int mode = msg.arg1;
                KRoomUserInfo fromUinfo = (KRoomUserInfo) bundle.getSerializable("fromUinfo");
                KRoomUserInfo toUinfo = (KRoomUserInfo) bundle.getSerializable("toUinfo");

                // If the sender is the anchor, the anchor ended a call or request; otherwise a
                // caller ended their own.
                if (anchorUser != null && anchorUser.getUid() == fromUinfo.getUid()) {// A->B A:主播 B:申请用户
                    // Target uid 0 ends the current call with no named user. The toast depends on
                    // the calling state: 1 shows the request-hangup text, 2 shows the hangup text,
                    // and other states show nothing.
                    if (toUinfo.getUid() == 0) {
                        if (radioLayout.getCallingState() == 1) {
                            CustomToast.showPlainText(fragment.getContext(), ResourceHelper.getInstance().getString(R.string.other_hangup_req));
                        }else if(radioLayout.getCallingState() == 2){
                            CustomToast.showPlainText(fragment.getContext(), ResourceHelper.getInstance().getString(R.string.other_hangup));
                        }
                        radioLayout.refreshChatInput();
                        radioLayout.clearChatInput();
                        radioLayout.stopLive();
                        callingUser = null;
                        KRoomHandler.getInstance().setCallingUser(callingUser);
                    } else {
                        // The named target resets its own input whether or not it is the tracked
                        // caller.
                        if (RoomRouter.getMyUid() == toUinfo.getUid()) {
                            radioLayout.refreshChatInput();
                            radioLayout.clearChatInput();
                            CustomToast.showPlainText(fragment.getContext(), ResourceHelper.getInstance().getString(R.string.other_hangup));
                        }
                        // Stops the session only when the target is the tracked caller, so ending
                        // some other user's request leaves a call in progress running.
                        if(callingUser!=null&&callingUser.getUid() == toUinfo.getUid()) {
                            radioLayout.stopLive();
                            callingUser = null;
                            KRoomHandler.getInstance().setCallingUser(callingUser);
                        }
                    }
                } else {
                    // On the anchor's device the layout switches to chat mode for the leaving
                    // user; the toast appears only if that user was the active caller.
                    if (anchorUser != null && anchorUser.getUid() == RoomRouter.getMyUid()) {//若当前我是主播
                        radioLayout.setChatMode(fromUinfo.getUid());
                        if (callingUser!=null&&callingUser.getUid() == fromUinfo.getUid()) {
                            CustomToast.showPlainText(fragment.getContext(), ResourceHelper.getInstance().getString(R.string.other_hangup));
                        }
                    }

                    // Runs whatever this user's role is, and it also resets the static
                    // UserLinkAdapter.linkedUid shared with the adapter.
                    if(callingUser!=null&&callingUser.getUid() == fromUinfo.getUid()) {
                        UserLinkAdapter.linkedUid = 0;
                        radioLayout.stopLive();
                        callingUser = null;
                        KRoomHandler.getInstance().setCallingUser(callingUser);
                    }
                }
                // Runs on every path of this case.
                radioLayout.clearChatInputFocus();
                break;
            }
            case 25:
                // Unchecked cast; the whole list replaces the layout's chat users.
                ArrayList<KRoomUserInfo> chatList = (ArrayList<KRoomUserInfo>) msg.obj;
                radioLayout.setChatUsers(chatList);
                break;

            case 28:                 // 显示申请或主动用户列表
                radioLayout.addChatUser((KRoomUserInfo) msg.obj);
                break;

            case 33: { //同步升降麦消息
                Bundle bundle = (Bundle) msg.obj;
                // Keys are opcode, opuinfo (the operator) and ainfo (the affected user). Event
                // 6904 is posted before any check, so subscribers see every add and every remove.
                int action_type = bundle.getInt("opcode");
                KRoomUserInfo opinfo = (KRoomUserInfo) bundle.getSerializable("opuinfo");
                KRoomUserInfo ainfo = (KRoomUserInfo) bundle.getSerializable("ainfo");
                EventBus.EventMessage message = new EventBus.EventMessage(6904);
                message.arg = action_type;
                message.data = ainfo;
                EventBus.getInstance().post(message);
                // Operator's view. Opcode 1 is an add and also sends a message to the new anchor's
                // uid with the formatted room name and id and both nicknames; any other opcode is
                // treated as a remove.
                if (opinfo.getUid() == RoomRouter.getMyUid()) {
                    if (action_type == 1) {
                        CustomToast.showPlainText(fragment.getContext(), ResourceHelper.getInstance().getString(R.string.add_anchor_success));
                        KRoomInfo info = RoomRouter.getRoomInfo();
                        // Locale.US keeps the formatting of the room id the same on every device
                        // locale.
                        String formatStr = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.set_anchor_msg),
                                info.getName(), info.getRoomId());
                        ProtoInterface.getInstance().getDataManager().sendMessage(0,
                                0, ainfo.getUid(), 35, formatStr, 0,
                                opinfo.getNick(), ainfo.getNick(), new JSONObject());
                    } else {
                        CustomToast.showPlainText(fragment.getContext(), ResourceHelper.getInstance().getString(R.string.remove_anchor_success));
                    }
                } else if (ainfo.getUid() == RoomRouter.getMyUid()) {
                    if (action_type == 1) {//添加主播
                        radioLayout.setStartRadioLiveVisiable(View.VISIBLE);
                    } else {//删除主播
                        radioLayout.setStartRadioLiveVisiable(View.INVISIBLE);
                        // Shows the finished-and-removed text only when this user is not the
                        // current anchor.
                        if (anchorUser == null || anchorUser.getUid() != RoomRouter.getMyUid()) {
                            radioLayout.updateLiveState(R.string.live_finished_and_delete_anchor);
                        }
                    }
                }
                break;
            }

            case 27:
                // Full state sync with keys ainfo, title, list, mode and timelong; a missing mode
                // reads as 0, which is not live mode.
                Bundle bundle = (Bundle) msg.obj;
                anchorUser = (KRoomUserInfo) bundle.getSerializable("ainfo");
                KRoomHandler.getInstance().setAnchorUser(anchorUser);
                String title = bundle.getString("title");
                KRoomHandler.getInstance().setTitle(title);
                ArrayList<KRoomUserInfo> userList = (ArrayList<KRoomUserInfo>) bundle.getSerializable("list");
                int liveMode = bundle.getInt("mode",0);
                long timelong = bundle.getLong("timelong");

                // Set here and again inside resetLiveState from the same value, so isInLive below
                // reflects this message.
                KRoomHandler.getInstance().setLiveMode(liveMode == 1);

                radioLayout.setLiveTitle(title);
                if(anchorUser!=null) {
                    // When this user is the anchor, the broadcaster controls are prepared and
                    // resetLiveState clears callingUser; the non-live branch below may set the
                    // caller again.
                    if (anchorUser.getUid() == RoomRouter.getMyUid()) {
                        radioLayout.setBtTime(timelong);
                        radioLayout.setStartRadioLiveVisiable(View.INVISIBLE);
                        radioLayout.pauseChatInput();
                        resetLiveState(liveMode);
                    }
                    // true plus the anchor uid marks an active anchor; false with uid 0 marks
                    // none.
                    radioLayout.setBtStatus(true, anchorUser.getUid());
                }else{
                    radioLayout.setBtStatus(false, 0);
                }

                // Live mode rebuilds a fresh user map from the list and adds each user to the
                // layout. If this user's uid is in the list, they are already on the mic, so state
                // 2 is set and the hint is shown.
                if(KRoomHandler.getInstance().isInLive()) {
                    HashMap<Integer, KRoomUserInfo> userMap = new HashMap<>();
                    KRoomHandler.getInstance().setUserMap(userMap);
                    radioLayout.hideLiveOverlay();

                    if (userList != null && !userList.isEmpty()) {
                        for (KRoomUserInfo uinfo : userList) {
                            KRoomHandler.getInstance().getUserMap().put(uinfo.getUid(), uinfo);
                            radioLayout.addLiveUser(uinfo);

                            if (uinfo.getUid() == HSingApplication.getInstance().getMyUid()) {
                                radioLayout.setCallingState(2);
                                showLongPressHint();
                            }
                        }
                    }
                }else{
                    // Outside live mode only the first entry counts, as the current caller, and
                    // its mic time is passed through; later entries are ignored.
                    if (userList != null && !userList.isEmpty()) {
                        callingUser = userList.get(0);
                        KRoomHandler.getInstance().setCallingUser(callingUser);
                        radioLayout.onLiveUserChanged(callingUser,callingUser.getPropers().getMic_timelong());
                    }
                }
                break;
            case 26:
                // A new caller replaces the old one, with elapsed time 0.
                KRoomUserInfo calluserInfo = (KRoomUserInfo) msg.obj;
                callingUser = calluserInfo;
                KRoomHandler.getInstance().setCallingUser(callingUser);
                radioLayout.onLiveUserChanged(callingUser,0);
                break;

            case 29: {//显示广播UI
                // optLong and optInt return 0 for missing keys, so a JSON without mode falls into
                // the non-live setup.
                JSONObject jsvalue = (JSONObject) msg.obj;
                long limitTime = jsvalue.optLong("timelong");
                int mode = jsvalue.optInt("mode");
                // This user becomes the anchor, looked up by their own uid.
                anchorUser = RoomRouter.getUserInfo(RoomRouter.getMyUid());
                KRoomHandler.getInstance().setAnchorUser(anchorUser);
                radioLayout.setLiveTitle(KRoomHandler.getInstance().getTitle());
                radioLayout.setBtTime(limitTime);
                radioLayout.setBtStatus(true, RoomRouter.getMyUid());
                radioLayout.setStartRadioLiveVisiable(View.INVISIBLE);
                radioLayout.pauseChatInput();
                resetLiveState(mode);
                break;
            }

            case 30: {
                // Another user became anchor. Unlike case 27 there is no user list, and mode
                // defaults to 0 when absent.
                Bundle anchorBundle = (Bundle) msg.obj;
                anchorUser = (KRoomUserInfo) anchorBundle.getSerializable("ainfo");
                KRoomHandler.getInstance().setAnchorUser(anchorUser);
                String anchorTitle = anchorBundle.getString("title");
                KRoomHandler.getInstance().setTitle(anchorTitle);
                radioLayout.setLiveTitle(anchorTitle);
                radioLayout.setBtStatus(true, anchorUser.getUid());
                resetLiveState(anchorBundle.getInt("mode"));
                break;
            }

            case 31:
                // Handled entirely by the layout.
                radioLayout.handleMessage(msg);
                break;

            case 32: {
                // Reposts the payload unchanged as event 6903.
                EventBus.EventMessage message = new EventBus.EventMessage(6903);
                message.data = msg.obj;
                EventBus.getInstance().post(message);
                break;
            }

            case 34:
                /*错误提示*/
                if (radioLayout != null) {
                    // The layout check runs first so the toast is skipped after release. The
                    // anchor then sends notify value 2, the same value case 36 treats as an error
                    // opcode.
                    radioLayout.setErrorToastVisiable(View.VISIBLE);
                    radioLayout.setErrorToastText(ResourceHelper.getInstance().getString(R.string.agora_net_error));
                }
                if (anchorUser!=null && anchorUser.getUid() == RoomRouter.getMyUid()) {
                    RoomRouter.sendNotify(0, 2);
                }
                break;

            case 36:
                // Ignores messages this user sent. Opcode 2 shows the network error, 3 hides it,
                // and other values do nothing.
                Bundle bundle5 = (Bundle) msg.obj;
                int action_type5 = bundle5.getInt("opcode");
                KRoomUserInfo minfo5 = (KRoomUserInfo) bundle5.getSerializable("fromUinfo");
                if (minfo5.getUid() != RoomRouter.getMyUid()){
                    if (action_type5 == 2) {
                        radioLayout.setErrorToastVisiable(View.VISIBLE);
                        radioLayout.setErrorToastText(ResourceHelper.getInstance().getString(R.string.agora_net_error2));
                    } else if (action_type5 == 3) {
                        radioLayout.setErrorToastVisiable(View.GONE);
                    }
                }
                break;

            case 35:
                Bundle bundle6 = (Bundle) msg.obj;
                // Hides the error in every case, and the anchor sends notify value 3 only on a
                // rejoin or a non-first join. For example isRejoin false with isFirst true sends
                // nothing.
                boolean hasErrorSelf = bundle6.getBoolean("isRejoin");
                boolean isFirstAnchor = bundle6.getBoolean("isFirst");
                /*错误提示*/
                if (radioLayout != null) {
                    radioLayout.setErrorToastVisiable(View.GONE);
                }
                if ((hasErrorSelf || !isFirstAnchor) && anchorUser!=null && anchorUser.getUid() == RoomRouter.getMyUid()) {
                    RoomRouter.sendNotify(0, 3);
                }
                break;

            case 44:
                // arg1 is the uid and arg2 the flag. Speaking is enabled only when the flag equals
                // 1, while the toasts test for 0.
                int selfSpeakFlag = msg.arg2;
                int selfUid = msg.arg1;
                if (selfUid == RoomRouter.getMyUid()) {
                    radioLayout.setSpeakEnable(selfSpeakFlag==1);
                    if(selfSpeakFlag == 0){
                        CustomToast.showPlainText(fragment.getContext(),
                                ResourceHelper.getInstance().getString(R.string.you_cant_speak));
                    }
                }
                // The anchor sees an opened or closed toast for every user's change, including
                // their own.
                if (anchorUser != null && anchorUser.getUid() == RoomRouter.getMyUid()) {
                    if(selfSpeakFlag == 0){
                        CustomToast.showPlainText(fragment.getContext(),
                                ResourceHelper.getInstance().getString(R.string.closed_mic));
                    }else{
                        CustomToast.showPlainText(fragment.getContext(),
                                ResourceHelper.getInstance().getString(R.string.opened_mic));
                    }
                }
                // The counts update for every uid, not only this user's.
                radioLayout.updateLiveCounts(selfUid,selfSpeakFlag);
                break;

            case 47:
                // Clears the shared linked uid before resetting with the mode carried as a boxed
                // Integer.
                UserLinkAdapter.linkedUid = 0;
                resetLiveState((int)msg.obj);
                break;

            case 45:               // 直播用户加入
                KRoomUserInfo hUinfo = (KRoomUserInfo) msg.obj;
                // Relies on the user map that resetLiveState or case 27 installs in live mode; in
                // other modes the map is null.
                KRoomHandler.getInstance().getUserMap().put(hUinfo.getUid(), hUinfo);
                radioLayout.addLiveUser(hUinfo);
                break;

            case 46:
                /*移除用户*/
                Bundle bundle2 = (Bundle) msg.obj;
                // Same sender and target structure as case 24, but for removal from the mic.
                KRoomUserInfo fromUinfo2 = (KRoomUserInfo) bundle2.getSerializable("fromUinfo");
                KRoomUserInfo toUinfo2 = (KRoomUserInfo) bundle2.getSerializable("toUinfo");
                if (anchorUser != null && anchorUser.getUid() == fromUinfo2.getUid()) {
                    // Target uid 0 means the anchor refused a pending application; this only acts
                    // while the calling state is 1.
                    if (toUinfo2.getUid() == 0) {
                        if (radioLayout.getCallingState() == 1) {
                            radioLayout.refreshChatInput();
                            radioLayout.clearChatInput();
                            CustomToast.showPlainText(fragment.getContext(), ResourceHelper.getInstance().getString(R.string.refuse_appley_seat));
                        }
                    } else {
                        if (RoomRouter.getMyUid() == fromUinfo2.getUid()) {
                            CustomToast.showPlainText(fragment.getContext(), ResourceHelper.getInstance().getString(R.string.remove_success));
                        }
                        if (RoomRouter.getMyUid() == toUinfo2.getUid()) {
                            radioLayout.refreshChatInput();
                            radioLayout.clearChatInput();
                            CustomToast.showPlainText(fragment.getContext(), ResourceHelper.getInstance().getString(R.string.you_be_remove));
                        }
                        // The null and containsKey guards make a repeated removal of the same uid,
                        // or one outside live mode, a no-op.
                        if (KRoomHandler.getInstance().getUserMap() != null && KRoomHandler.getInstance().getUserMap().containsKey(toUinfo2.getUid())) {
                            KRoomHandler.getInstance().getUserMap().remove(toUinfo2.getUid());
                            radioLayout.setSelfSpeak(false);
                            radioLayout.removeLiveUser(toUinfo2);
                        }
                    }
                } else {
                    // The sender left on their own initiative.
                    if (anchorUser != null && anchorUser.getUid() == RoomRouter.getMyUid()) {
                        radioLayout.setChatMode(fromUinfo2.getUid());
                    }

                    // The existing comment means the removal happens passively, triggered by the
                    // sender's message.
                    if (KRoomHandler.getInstance().getUserMap() != null && KRoomHandler.getInstance().getUserMap().containsKey(fromUinfo2.getUid())) {//被动
                        KRoomHandler.getInstance().getUserMap().remove(fromUinfo2.getUid());
                        radioLayout.setSelfSpeak(false);
                        radioLayout.removeLiveUser(fromUinfo2);
                        if(fromUinfo2.getUid() == RoomRouter.getMyUid()){
                            radioLayout.clearChatInput();
                            radioLayout.resetChatInput();
                        }
                    }
                    // Sender equals target equals this user means they cancelled their own
                    // application, so the state goes back to 0.
                    if(fromUinfo2.getUid() == toUinfo2.getUid() && fromUinfo2.getUid() == RoomRouter.getMyUid()){
                        radioLayout.setCallingState(0);
                        CustomToast.showPlainText(fragment.getContext(),
                                ResourceHelper.getInstance().getString(R.string.cancel_apply_success));
                    }
                }
                // Runs on every path of this case.
                radioLayout.clearChatInputFocus();
                break;

            case 22:
                // arg1 equal to 1 is success; any other value shows the reason string from the
                // bundle.
                int is_success1 = msg.arg1;
                Bundle bundle1 = (Bundle) msg.obj;
                String fail_tips1 = bundle1.getString("reason");
                KRoomUserInfo userinfo = (KRoomUserInfo) bundle1.getSerializable("uinfo");
                if (is_success1 == 1) {//成功
                    callingUser = userinfo;
                    KRoomHandler.getInstance().setCallingUser(callingUser);
                    radioLayout.setCallingState(2);
                    // Success starts the call with state 2 and elapsed time 0.
                    radioLayout.onLiveUserChanged(userinfo, 0);
                }else{
                    radioLayout.refreshChatInput();
                    CustomToast.showPlainText(fragment.getContext(), fail_tips1);
                }
                // Runs after both success and failure.
                radioLayout.clearChatInput();
                break;

            case 48:
                // Result of joining the live session. On success the user goes into the shared
                // map, which must exist, and the calling state becomes 2; failure resets the state
                // to 0 and shows the reason.
                int is_success2 = msg.arg1;
                Bundle bundle4 = (Bundle)msg.obj;
                String fail_tips2 = bundle4.getString("reason");
                KRoomUserInfo user = (KRoomUserInfo)bundle4.getSerializable("uinfo");

                if(is_success2 == 1){
                    KRoomHandler.getInstance().getUserMap().put(user.getUid(),user);
                    radioLayout.addLiveUser(user);
                    radioLayout.setCallingState(2);
                    showLongPressHint();
                }else{
                    radioLayout.setCallingState(0);
                    CustomToast.showPlainText(fragment.getContext(), fail_tips2);
                }
                break;

            case 49:
                if (radioLayout != null) {
                    // Volume levels from the voice engine are passed straight to the layout; case
                    // 50 passes null to clear them.
                    radioLayout.setOtherSpeak((IRtcEngineEventHandler.AudioVolumeInfo[]) msg.obj);
                }
                break;
            case 50:
                if (radioLayout != null) {
                    radioLayout.setOtherSpeak(null);
                }
                break;
            case 51:
                if (radioLayout != null) {
                    // Unboxes a Boolean, so msg.obj must not be null.
                    radioLayout.setSelfSpeak((Boolean) msg.obj);
                }
                break;
        }
    }

    /**
     * The unbraced if guards the whole show call, so no hint appears without an activity. It is
     * placed at start-bottom, offset 85dp and the chat input's height; 3 is passed unchanged.
     */
    private void showLongPressHint(){
        if(KRoomDialogManager.getInstance().getActivity()!=null)
        DialogManager.getInstance().show(KRoomDialogManager.getInstance().getActivity(),
                Gravity.START | Gravity.BOTTOM,
                ScreenUtil.dpToPx(85.0F),
                radioLayout.getChatInputLayoutHeight(),
                3,
                ResourceHelper.getInstance().getString(R.string.long_pressed_talk));
    }

    public void onShow(){
        if(radioLayout!=null)radioLayout.refreshBtLayout();
    }

    /**
     * Unlike the other accessors it has no null guard, so it may only be called while a layout is
     * attached.
     */
    public boolean isLiveActive(){
        return radioLayout.isChatInputVisible();
    }

    /**
     * Drops the layout so later forwarders become no-ops; anchorUser and callingUser are left as
     * they are, and reset clears those.
     */
    public void release(){
        if(radioLayout!=null){
            radioLayout.release();
            radioLayout = null;
        }
    }


    /**
     * This and the following forwarders pass straight to the matching layout method and do nothing
     * while no layout is attached.
     */
    public void stopCalling() {
        if(radioLayout!=null)radioLayout.stopRadioChat();
    }

    public void pauseLayout() {
        if(radioLayout!=null)radioLayout.pauseLive();
    }

    /**
     * Reports false when no layout is attached, otherwise whether the chat keyboard is up.
     */
    public boolean isRadioShowing() {
        if (radioLayout==null) {
            return false;
        }else{
            return radioLayout.isChatKeyboardShown();
        }
    }

    public void setAdmire(int count) {
        if(radioLayout!=null)radioLayout.setAdmire(count);
    }

    public void setControlData(Bundle data) {
        if(radioLayout!=null)radioLayout.setControlData(data);
    }

    public void setControlNeed(int flag) {
        if(radioLayout!=null)radioLayout.setControlNeed(flag);
    }

    public void setKRoom(KRoom kRoom) {
        if(radioLayout!=null)radioLayout.setKRoom(kRoom);
    }

    public void updateRoomInfo(KRoom kRoom, KRoomInfo info) {
        if(radioLayout!=null)radioLayout.setRoomInfo(kRoom,info);
    }

    /**
     * Replaces the reference without releasing any earlier layout.
     */
    public void setRadioLayout(KRadioLayout radioLayout) {
        this.radioLayout = radioLayout;
    }

    public void setReply(KRoomUserInfo userInfo) {
        if(radioLayout!=null)radioLayout.setReply(userInfo);
    }

    public void setMicTimer(int duration,long countDownTime,boolean isPause) {
        if(radioLayout!=null)radioLayout.updateBtLayout(duration,countDownTime,isPause);
    }

    public void setSeatState(int position,int uid) {
        if(radioLayout!=null)radioLayout.updateLiveLevel(position,uid);
    }

    public void setUserNum(int num) {
        if(radioLayout!=null)radioLayout.setUserNum(num);
    }

    public void setNotice(String userNum, String roomNotice) {
        if(radioLayout!=null)radioLayout.setBtLabels(userNum,roomNotice);
    }

    public void clearControl() {
        if(radioLayout!=null)radioLayout.resetBtLayout();
    }

    /**
     * keng is passed through unchanged.
     */
    public void showGift(GiftBean gift, int giftNum, KRoomUserInfo tempFromInfo, KRoomUserInfo tempToInfo, boolean keng) {
        if(radioLayout!=null)radioLayout.showGiftInGiftView(gift,giftNum,tempFromInfo,tempToInfo,keng);
    }

    public void resetView() {
        if(radioLayout!=null)radioLayout.clearLive();
    }

    public void setRadioMode(int roomMode) {
        if(radioLayout!=null)radioLayout.showReturnMoney(roomMode);
    }

    /**
     * Clears both roles, but only callingUser is pushed to KRoomHandler; its anchor keeps the
     * value from the last anchor message.
     */
    public void reset() {
        anchorUser = callingUser = null;
        KRoomHandler.getInstance().setCallingUser(callingUser);
        if(radioLayout!=null)radioLayout.resetLive();
    }
}
