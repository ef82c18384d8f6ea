/*
 * Routes room PK messages, keyed by Message.what, to the PK seat layout, the PK support layout and
 * the dialog manager, reading role and seat state from RoomModuleHub and user and room lookups
 * from RoomRouter. bindPkViews must run first because it is what fetches both views from the root
 * view. Most methods then use the views without null checks, while resetPkLayout, clearPkLayout,
 * updatePkSupply and isPkShowing tolerate an unbound handler. The fragment is kept so mic-seat
 * messages can check whether its activity is usable and be queued into its pendingMessages list
 * when it is not.
 */
package com.quavovo.hsing.utils;

import JNI.pack.RoomRouter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.callback.UserInfoCallback;
import com.quavovo.hsing.fragment.KRoomFragment;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.views.KroomPKLayout;
import com.quavovo.hsing.views.KroomPKSupplyLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * K歌房 PK 消息处理器 - 负责处理 PK 相关的消息与视图状态
 */
public class KRoomPkMessageHandler {
    private KroomPKLayout pkLayout;
    private KroomPKSupplyLayout pkSupplyLayout;
    private KRoomFragment fragment; // 用于检查页面状态和缓存待处理消息

    /**
     * Stores only the fragment; both views stay null until bindPkViews is called.
     */
    public KRoomPkMessageHandler(KRoomFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Pushes one state to both views so they stay in step, the same as refreshPkState; it needs
     * bound views.
     */
    public void updatePkState(int state) {
        pkLayout.setState(state);
        pkSupplyLayout.setPkState(state);// 处理PK支持
    }

    public void resetPkLayout() {
        if (null != pkLayout) pkLayout.initOnce(); // 初始化PK布局
    }

    /**
     * Each case casts msg.obj to a type fixed by its code, so a sender must attach that type.
     * Codes not listed fall to default and are ignored.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 8: {
                // 检查用户是否仍在房间
                KRoomUserInfo temp = RoomRouter.getUserInfo(((KMicItem) (msg.obj)).getUid());
                // A null lookup means RoomRouter has no info for the seat item's uid, so the match
                // status is not refreshed.
                if (null == temp) {
                    return;
                }
                if (null != pkLayout) {
                    pkLayout.refreshMatchStatus();
                }
                break;
            }
            case 14:
                pkLayout.refreshMatchStatus();
                break;
            case 110:
                pkLayout.refreshStartButton();
                break;
            case 38: {
                // type, creator and time are required: a missing key throws JSONException, which
                // is caught below, so nothing is refreshed. partner is optional and optInt gives 0
                // when it is absent.
                JSONObject object = (JSONObject) msg.obj;
                try {
                    int type = object.getInt("type");
                    int creatorId = object.getInt("creator");
                    int time = object.getInt("time");
                    int partnerId = object.optInt("partner");// 配合用户ID

                    int battleState = msg.arg1;// PK状态
                    // Both branches for type 2 do nothing, so only other types act. For example,
                    // type 2 addressed to this user and type 2 addressed to another user are both
                    // ignored, while type 1 refreshes the start button.
                    if (type == 2 && partnerId == HSingApplication.getInstance().getUid()) {// 发给我的pk请求
                        // 无需处理
                    } else {
                        if (type == 2) {
                            // 无需处理
                        } else {
                            pkLayout.refreshStartButton();
                            // Status 1 is moved to 2 before the dynamic key is requested, so a
                            // repeat of this message finds status 2 and does not request again.
                            if (RoomModuleHub.getGiftModule().isOnMic() && RoomModuleHub.getRadioSeatModule().getStatus() == 1) {
                                RoomModuleHub.getRadioSeatModule().setStatus(2);
                                RoomRouter.getDynamicKey();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 39:
                // msg.obj must be a boxed Integer; the cast unboxes it, so a null obj throws here.
                if ((int) msg.obj == 1) {
                    pkLayout.refreshStartButton();
                }
                break;
            case 54: {
                // 处理PK用户列表更新
                int pkState = msg.arg1;
                int pkMode = msg.arg2;
                // Only modes 1 and 2 reach the views; any other mode leaves both layouts
                // unchanged.
                if (pkMode != 2 && pkMode != 1) {
                    break;
                }
                Bundle bundle = (Bundle) (msg.obj);
                if (bundle != null) {
                    // getSerializable gives null for an absent key, and a null pklist is passed on
                    // to both views as is.
                    ArrayList<KMicItem> pklist = (ArrayList<KMicItem>) bundle.getSerializable("pklist");
                    ArrayList<KRoomUserInfo> userList1 = (ArrayList<KRoomUserInfo>) bundle.getSerializable("user1");
                    ArrayList<KRoomUserInfo> userList2 = (ArrayList<KRoomUserInfo>) bundle.getSerializable("user2");

                    pkLayout.updateSeats(pkState, pklist);
                    pkSupplyLayout.setPkData(pkState, pklist);// 处理PK支持视图的数据设置

                    // Portraits are updated only with exactly two seats and for an admin or host;
                    // seat 0 pairs with the "user1" list and seat 1 with "user2".
                    if (pklist != null && pklist.size() == 2
                            && (RoomModuleHub.getGiftModule().isAdmin() || RoomModuleHub.getGiftModule().isHost())) {
                        // 更新PK用户的头像信息
                        KMicItem item1 = pklist.get(0);
                        KRoomUserInfo userInfo = RoomRouter.getUserInfo(item1.getUid());
                        if (userInfo != null) {
                            pkSupplyLayout.updateSeatPortraits(userInfo, userList1);
                        }
                        item1 = pklist.get(1);
                        userInfo = RoomRouter.getUserInfo(item1.getUid());
                        if (userInfo != null) {
                            pkSupplyLayout.updateSeatPortraits(userInfo, userList2);
                        }
                    }
                } else {
                    // A null bundle clears the seats, the support data and the portraits together.
                    pkLayout.updateSeats(pkState, null);
                    pkSupplyLayout.setPkData(pkState, null);// 清空PK数据
                    pkSupplyLayout.updateSeatPortraits(null, null);// 清空列表
                }
                break;
            }
            case 55:
                // 处理PK麦位操作事件
                if (RoomModuleHub.getGiftModule().isHost() || RoomModuleHub.getGiftModule().isAdmin()) {
                    // 页面不可用时先缓存消息，稍后再处理
                    if (fragment.getActivity() != null && !fragment.getActivity().isFinishing() && !fragment.isDetached()) {
                        int index = msg.arg1;
                        ArrayList<KMicItem> microusers = (ArrayList<KMicItem>) msg.obj;
                        KRoomDialogManager.getInstance().showMicDialogForSeat(index, microusers);
                    } else {
                        // Looper recycles the original message after handling, so a copy is queued
                        // instead. copyFrom does not copy the target, so it is set here to let the
                        // queued copy be sent to the same handler later. Users who are neither
                        // host nor admin drop the message.
                        Message message = Message.obtain();
                        message.copyFrom(msg);
                        message.setTarget(msg.getTarget());
                        fragment.pendingMessages.add(message);// 添加到待处理消息列表
                    }
                }
                break;
            case 56:
                // Sends the PK request and starts the support animation together.
                pkLayout.sendRequest();
                pkSupplyLayout.startPkAnimation();// 处理PK支持
                break;
            case 63:
                pkLayout.onPkBegin();
                break;
            case 64:
                pkLayout.onPkFinish();
                break;
            case 65:
                pkLayout.onPkCancel();
                break;
            case 66:
                // Events are acted on only when arg1 matches the current room id; arg2 is passed
                // to the dialog manager.
                if (msg.arg1 == RoomRouter.getRoomId()) {
                    KRoomDialogManager.getInstance().onPkEvent(msg.arg2);
                }
                break;
            case 67: {
                Bundle data = (Bundle) msg.obj;
                int rid = data.getInt("rid");
                data.getInt("uid");
                int op = data.getInt("op");
                pkLayout.onPkOperation(rid, op);
                break;
            }
            case 68: {
                Bundle data = (Bundle) msg.obj;
                KRoomDialogManager.getInstance().showPopupWindow(data);
                // The popup is always shown; the matching view appears only when arg1 is 1.
                int result = msg.arg1;
                if (result == 1) {
                    pkLayout.showMatching();
                }
                break;
            }
            case 69: {
                Bundle data = (Bundle) msg.obj;
                data.getInt("oprid");
                int errorCode = data.getInt("rescode");
                String reason = data.getString("reason");
                // rescode 0 shows matching and refreshes the status with no tip. Otherwise a tip
                // is shown: codes of 1 or below swap the server reason for the connect_failed text
                // plus the code, so -1 gives "...(-1)", and codes above 1 show the reason as sent.
                if (errorCode == 0) {
                    pkLayout.showMatching();
                    pkLayout.refreshMatchStatus();
                    break;
                }
                if (errorCode <= 1) {
                    reason = HSingApplication.getResString(R.string.connect_failed) + "(" + errorCode + ")";
                }
                KRoomDialogManager.getInstance().showTip(reason);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Looks up both views, resets each to state 0 and wires the user-info callback into the
     * support layout's sub-views.
     */
    public void bindPkViews(View rootView, UserInfoCallback userInfoCallback) {
        pkLayout = rootView.findViewById(R.id.kroom_pk_layout);
        pkLayout.setState(0);// 重置PK状态

        // PK支持视图
        pkSupplyLayout = rootView.findViewById(R.id.kroom_pk_supply_layout);
        pkSupplyLayout.setSubViewOnClickListener(userInfoCallback);
        pkSupplyLayout.setPkState(0);// 初始化PK支持状态
    }

    public boolean isPkShowing() {
        // Returns false while the views are unbound.
        return  pkLayout != null && pkLayout.isRequested();
    }

    public void clearPkLayout() {
        if (null != pkLayout) {
            // Does nothing if bindPkViews never ran.
            pkLayout.unregister();
        }
    }

    public void updatePkSupply(KMicItem microuser, Song song) {
        if (null != pkSupplyLayout) {
            pkSupplyLayout.onSongChanged(microuser, song);
        }
    }


    public void refreshPkState(int pkState) {
        pkLayout.setState(pkState);
        pkSupplyLayout.setPkState(pkState);
    }

    public void updatePkUserList(KRoomUserInfo microuser, ArrayList<KRoomUserInfo> userLists) {
        // Non-admin, non-host users get no portrait update.
        if (RoomModuleHub.getGiftModule().isAdmin() || RoomModuleHub.getGiftModule().isHost()) {
            // 仅管理员可以管理PK麦位
            pkSupplyLayout.updateSeatPortraits(microuser, userLists);
        }
    }

    public void updatePkMicList(List<KMicItem> files) {
        // Scores are skipped while RoomRouter has no room info.
        if(null == RoomRouter.getRoomInfo()) return;
        pkSupplyLayout.updateScores(files);// 更新PK分数
    }
}
