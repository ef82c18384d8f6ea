/*
 * Passes one room's server events, taken from the shared EventBus, on to a single
 * RoomEventCallback and sends room requests through RoomManager. The constructor takes a snapshot
 * of the current room from RoomRouter and registers for a fixed set of event ids. onEvent drops
 * room events whose requestData does not match that snapshot's room id. Successful results are
 * turned into callback calls, and member-list payloads are parsed into UserInfo lists first. The
 * owner must attach a callback with withCallback before events arrive, and must call
 * unregisterListener when done.
 */
package com.quavovo.hsing.activity;

import JNI.pack.RoomRouter;

import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.RoomManager;
import com.quavovo.hsing.utils.KRoomHandler;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomEventHandler implements EventBus.EventListener {

    /**
     * Stays null until withCallback is called, and every handled event calls through it without a
     * check.
     */
    private RoomEventCallback callback;

    private File mKroomFile;
    private KRoomInfo mKRoomInfo;

    public RoomEventHandler() {
        // The room id is read once here, and every room filter and request in this class uses this
        // snapshot.
        mKRoomInfo = RoomRouter.getRoomInfo();

        // From here on the EventBus holds a reference to this handler until unregisterListener is
        // called. Ids with no case in onEvent are passed over with no action.
        EventBus.getInstance().register(this, 108, 6106, 6107, 6134, 6135, 6136, 6144);
    }

    public void requestRoomInfo() {
        RoomManager.getInstance().checkRoomFocus(mKRoomInfo.getRoomId());
    }

    @Override
    public void onEvent(final EventBus.EventMessage e) {
        switch (e.eventId) {
            case 108:
                // The event data must be a File; any other type throws a ClassCastException here,
                // and nothing in this branch catches it.
                mKroomFile = (File) e.data;
                getCallback().onFileReceived(mKroomFile);
                break;
            case 6134:
                // Events for other rooms are ignored. e.requestData must be an Integer, or the cast
                // throws.
                if ((int) e.requestData != mKRoomInfo.getRoomId()) return;
                boolean ok = e.success;
                if (ok) {
                    // While KRoomHandler reports busy, a successful mic change is dropped, not
                    // queued for later.
                    if (KRoomHandler.getInstance().isBusy()) return;
                    getCallback().onMicStateChanged((Boolean) e.boolExtra);
                }
                break;
            case 6135:
                if ((int) e.requestData != mKRoomInfo.getRoomId()) return;
                ok = e.success;
                if (ok) getCallback().onSpeakStateChanged(true);
                break;
            case 6136:
                if ((int) e.requestData != mKRoomInfo.getRoomId()) return;
                ok = e.success;
                if (ok) getCallback().onSpeakStateChanged(false);
                break;
            case 6144:
                if ((int) e.requestData != mKRoomInfo.getRoomId()) return;
                ok = e.success;
                try {
                    if (ok) {
                        // A payload that is not a JSONObject throws here, and the catch below
                        // swallows it, so no callback fires.
                        JSONObject data = (JSONObject) e.payload;
                        // If "rinfo" is missing, optJSONObject returns null and this line throws;
                        // the catch logs it and the whole update is dropped.
                        int isUpgradeable = data.optJSONObject("rinfo").optInt("can_upgrade");//是否可以被顶替
                        String roomTheme = data.optJSONObject("rinfo").optString("room_theme");//房间主题
                        int roomFollowersNum = data.optJSONObject("rinfo").optInt("total");//房间关注个数

                        // optInt gives 0 when the key is absent, so missing counts reach the
                        // callback as "0".
                        int muteNums = data.optInt("untext_cnt");
                        int blockNums = data.optInt("banned_cnt");

                        ArrayList<UserInfo> admins = new ArrayList<>();
                        ArrayList<UserInfo> vips = new ArrayList<>();
                        ArrayList<UserInfo> hosts = new ArrayList<>();
                        JSONArray adminsJA = data.optJSONArray("admin_list");
                        JSONArray vipsJA = data.optJSONArray("vip_list");
                        JSONArray hostsJA = data.optJSONArray("host_list");

                        // A missing list gives an empty ArrayList, not null, so the callback
                        // always receives three non-null lists.
                        if (adminsJA != null) {
                            for (int i = 0; i < adminsJA.length(); i++) {
                                UserInfo user;
                                // An element that is not a JSON object makes getJSONObject throw,
                                // which discards all three lists, not just this entry.
                                JSONObject userJO = adminsJA.getJSONObject(i);
                                user = UserInfo.parseFromJson(userJO);
                                admins.add(user);
                            }
                        }

                        if (vipsJA != null) {
                            for (int i = 0; i < vipsJA.length(); i++) {
                                UserInfo user;
                                JSONObject userJO = vipsJA.getJSONObject(i);
                                user = UserInfo.parseFromJson(userJO);
                                vips.add(user);
                            }
                        }

                        if (hostsJA != null) {
                            for (int i = 0; i < hostsJA.length(); i++) {
                                UserInfo user;
                                JSONObject userJO = hostsJA.getJSONObject(i);
                                user = UserInfo.parseFromJson(userJO);
                                hosts.add(user);
                            }
                        }
                        boolean isRoomCanBeUpgraded;
                        // Only exactly 1 counts as true, so 0, 2, or a missing key (read as 0) all
                        // give false.
                        isRoomCanBeUpgraded = isUpgradeable == 1;

                        // The counts go out as decimal strings, so untext_cnt 3 becomes "3".
                        getCallback().onRoomMembersLoaded(admins, vips, hosts, isRoomCanBeUpgraded, String.valueOf(muteNums),
                                String.valueOf(blockNums), roomTheme, roomFollowersNum);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;
        }
    }


    /**
     * true calls unfocusRoom and false calls focusRoom, both for the room id captured in the
     * constructor.
     */
    public void setRoomOpen(boolean open) {

        if (open) {
            RoomManager.getInstance().unfocusRoom(mKRoomInfo.getRoomId());
        } else {
            RoomManager.getInstance().focusRoom(mKRoomInfo.getRoomId());
        }
    }

    public RoomEventCallback getCallback() {
        return callback;
    }

    public boolean isRoomOwner() {
        // Reads RoomRouter's room info again on each call instead of using the mKRoomInfo
        // snapshot.
        return RoomRouter.getRoomInfo().getOwner() == RoomRouter.getMyUid();
    }

    public void leaveRoom() {
        RoomManager.getInstance().requestRoomInfo(mKRoomInfo.getRoomId());
    }

    /**
     * Without this call the EventBus keeps this handler, and its callback, reachable and keeps
     * delivering events to it.
     */
    public void unregisterListener() {
        EventBus.getInstance().unregister(this);
    }

    /**
     * Returns this so that construction and setup chain, as in new
     * RoomEventHandler().withCallback(cb).
     */
    public RoomEventHandler withCallback(RoomEventCallback callback) {
        this.callback = callback;
        return this;
    }

    public interface RoomEventCallback {

        void onRoomMembersLoaded(ArrayList<UserInfo> admins, ArrayList<UserInfo> vips,
                                 ArrayList<UserInfo> hosts,
                                 boolean isRoomCanBeUpgraded, String muteNum,
                                 String blockNum, String roomTheme, int roomFollowersNum);

        void onSpeakStateChanged(boolean speakOn);

        void onMicStateChanged(boolean canSpeak);

        void onFileReceived(File file);
    }
}
