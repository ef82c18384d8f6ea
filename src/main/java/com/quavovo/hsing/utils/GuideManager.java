/*
 * Process-wide singleton that drives the new-user guide's server calls and holds shared guide
 * state. Callers start the requests: free gift info, sending a free gift to a song, and the room
 * and song red packages. Each request goes to the web index URL with the user's uid and token and
 * uses this object as its callback. onResult then parses the reply by request id and posts an
 * EventBus message for the UI. completeGuide marks the guide as finished, writes the guide prefs,
 * starts the free gift request and logs registration. The gift counter, gift limit, busy flag and
 * circle item are plain fields that other code sets and reads between guide steps.
 */
package com.quavovo.hsing.utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.PackGiftItem;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.firebase.FirebaseEvents;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideManager implements HttpUtils.ResultCallback {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static GuideManager instance;

    /**
     * Null until completeGuide is called; after that it holds that call's isOK argument.
     */
    private Boolean guideDone = null;
    /**
     * Both limit and counter start at 100 and change only through their setters, which store one
     * more than the value passed.
     */
    private int giftLimit = 100;
    private int giftCounter = 100;
    private SongFriendsCircleItem circleItem;
    /**
     * True while callers mark a guide step as in progress through setGuideBusy; this class only
     * stores and returns it.
     */
    private boolean guideBusy = false;

    private GuideManager() {

    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static GuideManager getInstance() {
        if (instance == null) {
            synchronized (GuideManager.class) {
                if (instance == null) {
                    instance = new GuideManager();
                }
            }
        }

        return instance;
    }

    @Override
    public void onResult(int code, String content, int rqId, Object tag) {
        switch (rqId) {
            case 10114:
                if (code == 200) {
                    try {
                        JSONObject jobj = new JSONObject(content);
                        if (ResponseParser.isSuccess(jobj)) {
                            JSONObject dataJobj = ResponseParser.getData(jobj);
                            // The free gift info yields a PackGiftItem and the 'amount' value,
                            // which optInt makes 0 when absent; the event is posted only if
                            // parsing produced an item.
                            PackGiftItem packGiftItem = PackGiftItem.
                                    parseFromJson(dataJobj);
                            int bid = dataJobj.optInt("amount");
                            if (packGiftItem != null) {
                                EventBus.EventMessage eventMessage = new EventBus.EventMessage(10114);
                                eventMessage.success = true;
                                eventMessage.data = packGiftItem;
                                eventMessage.amount = bid;
                                EventBus.getInstance().post(eventMessage);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 10115:
                if (code == 200) {
                    try {
                        JSONObject jobj = new JSONObject(content);
                        if (ResponseParser.isSuccess(jobj)) {
                            JSONObject dataJobj = ResponseParser.getData(jobj);
                            // The reply's 'bid' goes into the item's mBid, and its 'amount'
                            // travels as the event's intValue.
                            int sid = dataJobj.optInt("bid");
                            int bid = dataJobj.optInt("amount");
                            // The tag is the PackGiftItem passed to sendFreeGiftToSong, so this
                            // reply updates that same caller object.
                            PackGiftItem packGiftItem = (PackGiftItem) tag;
                            packGiftItem.mBid = sid;

                            // Two events are posted in this order: 6501 carries the updated item
                            // and the amount, then 10115 signals success.
                            EventBus.EventMessage eventMessage = new EventBus.
                                    EventMessage(6501);
                            eventMessage.extra = packGiftItem;
                            eventMessage.intValue = bid;
                            EventBus.getInstance().post(eventMessage);

                            EventBus.EventMessage giftMessage = new EventBus.EventMessage(10115);
                            giftMessage.success = true;
                            EventBus.getInstance().post(giftMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            case 10116:
                if (code == 200) {
                    try {
                        JSONObject jobj = new JSONObject(content);
                        if (ResponseParser.isSuccess(jobj)) {
                            // Red package replies are passed on as the raw data array, and the
                            // subscriber does the parsing.
                            JSONArray jsonArray = ResponseParser.getDataArray(jobj);
                            EventBus.EventMessage eventMessage = new EventBus.
                                    EventMessage(10116);
                            eventMessage.success = true;
                            eventMessage.data = jsonArray;
                            EventBus.getInstance().post(eventMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                break;
            default:
                break;
        }
    }

    /**
     * Stores the value plus one, so setGiftCounter(99) makes getGiftCounter return 100.
     */
    public void setGiftCounter(int giftCounter) {
        this.giftCounter = giftCounter + 1;
    }

    public void setGiftLimit(int giftLimit) {
        this.giftLimit = giftLimit + 1;
    }

    /**
     * Used by both red package requests. The action name serves as both the 'action' parameter and
     * the request's action argument. Every reply arrives as request id 10116 with no tag, so
     * onResult cannot tell the two red package kinds apart.
     */
    public void sendGuideRequest(String action) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", action);
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(UrlConfig.webIndexUrl,
                action, HttpUtils.HttpMethod.GET, params, this,
                10116, null);
    }

    /**
     * The reply comes back as request id 10114 and is posted as a PackGiftItem event.
     */
    public void requestFreeGift() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "guide.getFreeGiftInfo");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(UrlConfig.webIndexUrl,
                "guide.getFreeGiftInfo",
                HttpUtils.HttpMethod.GET, params, this,
                10114, null);
    }

    public int getGiftCounter() {
        return giftCounter;
    }

    public int getGiftLimit() {
        return giftLimit;
    }

    public void requestRoomRedPackage() {
        sendGuideRequest("guide.getRoomRedPackage");
    }

    public void requestSongRedPackage() {
        sendGuideRequest("guide.getSongPlayRedPackage");
    }

    public SongFriendsCircleItem getCircleItem() {
        return circleItem;
    }


    /**
     * Builds a local room object only, with the current uid as the room id and a localized name;
     * no server call is made.
     */
    public KRoom createGuideRoom() {
        KRoom room = new KRoom();
        room.setRid(HSingApplication.getInstance().getUid());
        room.setRname(HSingApplication.getAppString(R.string.new_users_ktv));
        room.setType(1);
        room.setRole(10);
        room.setPic_url("http://img.songapp.example/uc/ktv/vroom.png");
        return room;
    }

    public boolean isGuideBusy() {
        return guideBusy;
    }

    /**
     * Only sid, uid and token are sent. The item rides along as the request tag so that onResult
     * can set its mBid.
     */
    public void sendFreeGiftToSong(int sid, PackGiftItem packGiftItem, int totalCount) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "guide.sendFreeGiftToSong");
        params.put("sid", sid);
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());

        HttpUtils.request(UrlConfig.webIndexUrl,
                "guide.sendFreeGiftToSong",
                HttpUtils.HttpMethod.GET, params,
                this, 10115, packGiftItem);
    }

    /**
     * Only a true argument writes the prefs, requests the free gift and logs registration; false
     * just records the result.
     */
    public void completeGuide(boolean isOK) {
        guideDone = isOK;

        if (guideDone) {
            // the guides still to show: the language choice (where offered), the song and KTV guides
            AppPrefs.getInstance().put("key_guide_lang",
                    BuildFlavor.getGuideLanguage());
            AppPrefs.getInstance().put("key_guide_song", true);
            AppPrefs.getInstance().put("key_guide_ktv", true);

            // The reply reaches onResult as request id 10114.
            requestFreeGift();

            FirebaseEvents.Companion.logEvent("Complete_registration");
            FirebaseEvents.Companion.reportRegistration();
        }
    }

    public void setGuideBusy(boolean guideBusy) {
        this.guideBusy = guideBusy;
    }

    public void setCircleItem(SongFriendsCircleItem circleItem) {
        this.circleItem = circleItem;
    }
}
