/*
 * Loads, caches and searches the gift catalogues, and sends gifts, flowers, barrages and lucky-box
 * openings through HttpUtils. Every request passes a request code and request data to one shared
 * response handler, and onRequestResult switches on that code to parse, post EventBus messages or
 * notify listeners. Gift list responses are parsed on the thread pool while holding this
 * instance's monitor. The parsed items go into member lists that the synchronized find methods
 * search, the raw text goes to a cache file, and GiftListListener objects are called through the
 * main handler. Each list request also replays its cache file, so listeners can get a cached and a
 * fresh result, told apart by fromCache.
 */
package com.quavovo.hsing.utils;

import JNI.pack.ProtoInterface;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.PreviewResManager;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.ActivityGiftItem;
import com.quavovo.hsing.model.ClanGiftItem;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.GiftBean;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.LGiftInfo;
import com.quavovo.hsing.model.LuckyBoxGiftItem;
import com.quavovo.hsing.model.PackGiftItem;
import com.quavovo.hsing.model.SendHongbao;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.service.MediaService;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.views.ControlScreenView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One shared instance, reached through getInstance, holds the catalogue lists, the listener list
 * and openConfig. Parsing and the find methods all lock this instance, so a search never sees a
 * list while it is being cleared and refilled inside those blocks.
 */
public class GiftManager {
    //连击等级对应index
    public static int[] tierIndexes = {1, 2, 3, 4, 5};
    //连击等级对应次数
    public static int[] tierCounts = {1, 2, 3, 5, 10};
    //连击等级对应金币价格(1, 5, 10, 66, 100)
    public static int[] tierPrices = {1, 5, 10, 66, 100};
    //连击等级对应星级
    public static int[] tierLevels = {1, 2, 3, 4, 1};

    /**
     * Created lazily by getInstance and never reset in this class.
     */
    private static GiftManager instance = null;
    /**
     * Stays null until the first addListener call, so every notification loop checks for null
     * first. It is a plain ArrayList, so adding the same listener twice makes it get each callback
     * twice, and one removeListener call takes away only the first occurrence.
     */
    private ArrayList<GiftListListener> listeners = null;

    /**
     * Each affordability check tests only one currency, chosen by the item. BOTH_ENOUGH therefore
     * means the one currency that was checked is sufficient, not that coin and balance were both
     * tested.
     */
    public enum BuyCheckResult {
        COIN_NOT_ENOUGH,
        BALANCE_NOT_ENOUGH,
        BOTH_ENOUGH
    }

    /**
     * songGiftList is rebuilt by parseTypedGiftList. songPackList holds knapsack gifts fetched
     * with a type other than 0. findSongGift searches them in that order.
     */
    private ArrayList<FriendsSongMenuGiftItem> songGiftList = new ArrayList<>();
    private ArrayList<FriendsSongMenuGiftItem> songPackList = new ArrayList<>();

    /**
     * commonGiftList is rebuilt by parseCommonGiftList, and bundleGiftList holds knapsack gifts
     * fetched with type 0. findCommonGift searches them in that order. The lucky-box result
     * handling also uses them to find the image of the gift that was won.
     */
    private ArrayList<FriendsSongMenuGiftItem> commonGiftList = new ArrayList<>();
    private ArrayList<FriendsSongMenuGiftItem> bundleGiftList = new ArrayList<>();
    /**
     * Holds only the "extra" array of the common list response. The typed list parse keeps its own
     * extra items in a local list and never writes here.
     */
    private ArrayList<FriendsSongMenuGiftItem> newGiftList = new ArrayList<>();
    /**
     * The two "Gifts" lists (gpInfoGifts, hongbaoGifts) come from the gplist and gpinfo parts of a
     * typed gift list. The two "Items" lists (gpInfoItems, hongbaoItems) come from the anchor gift
     * packet response. findGiftItem and findHongbao pick between the two sets with their boolean
     * argument: true selects the Items lists.
     */
    private ArrayList<FriendsSongMenuGiftItem> gpInfoGifts = new ArrayList<>();
    private ArrayList<SendHongbao> hongbaoGifts = new ArrayList<>();
    private ArrayList<FriendsSongMenuGiftItem> gpInfoItems = new ArrayList<>();
    private ArrayList<SendHongbao> hongbaoItems = new ArrayList<>();
    private Context context;

    private int roomId;
    /**
     * Null until setOpenConfig is first called, so callers of getOpenConfig must allow for null.
     */
    private Map<String, Integer> openConfig;
    private GiftManager() {
        context = HSingApplication.getInstance();
    }

    /**
     * Double-checked creation: the outer test skips locking once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each building an instance.
     */
    public static GiftManager getInstance() {
        if (instance == null) {
            synchronized (GiftManager.class) {
                if (instance == null) {
                    instance = new GiftManager();
                }
            }
        }
        return instance;
    }

    /**
     * Callbacks for list loads and send results. onGiftListLoaded and onTypedGiftListLoaded are
     * posted through the main handler. onGiftSent is called directly from onRequestResult.
     */
    public interface GiftListListener {
        /**
         * songId is the request data of the common list request. Both requestCommonGiftList and
         * its cache replay use 0. The lists are fresh objects built by that one parse, separate
         * from the manager's own lists.
         */
        void onGiftListLoaded(ArrayList<FriendsSongMenuGiftItem> payList, ArrayList<FriendsSongMenuGiftItem> nobleList,
                              ArrayList<FriendsSongMenuGiftItem> activityList, ArrayList<FriendsSongMenuGiftItem> familyList,
                              int songId);

        /**
         * type is 1, 2 or 4, as passed by the typed list requests. payList already has the free
         * gifts merged in by seq order. For types 1 and 4 a red-packet entry with mId -1 is first.
         * When the response has a free ticket, it sits right after the red packet, or first if
         * there is none.
         */
        void onTypedGiftListLoaded(ArrayList<FriendsSongMenuGiftItem> payList, ArrayList<FriendsSongMenuGiftItem> nobleList,
                                   ArrayList<FriendsSongMenuGiftItem> activityList, ArrayList<FriendsSongMenuGiftItem> familyList,
                                   ArrayList<FriendsSongMenuGiftItem> treasureList, ArrayList<FriendsSongMenuGiftItem> weekstarList,
                                   int type, boolean fromCache);

        /**
         * On success, code is 0, data is the response_data object, and totalCoin or totalFlower
         * hold the computed totals. On a server error, code is the server's code, data is null,
         * and every number is 0.
         */
        void onGiftSent(int code, JSONObject data, int gid, int qty, int totalCoin, int totalFlower);
    }

    /**
     * Creates the list on first use. It never checks for duplicates.
     */
    public void addListener(GiftListListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * Does nothing before the first addListener call, and does nothing for a listener that was
     * never added.
     */
    public void removeListener(GiftListListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Forwards every HttpUtils result to onRequestResult, so one handler instance serves all
     * request types. The request code and request data given at request time are what let
     * onRequestResult tell the results apart.
     */
    private class GiftResponseHandler implements HttpUtils.ResultCallback {
        @Override
        public void onResult(int resultCode, String responseBody, int requestCode,
                             Object requestData) {
            onRequestResult(resultCode, responseBody, requestCode, requestData);
        }
    }

    /**
     * Shared by every request method below. It is an inner class, so it calls onRequestResult on
     * this same manager.
     */
    private GiftResponseHandler responseHandler = new GiftResponseHandler();

    /**
     * Asks for the general gift list with request code 0 and request data 0. onRequestResult
     * therefore calls parseCommonGiftList with songId 0, and the timestamp keys end in "song0".
     */
    public void requestCommonGiftList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GetNewGiftList");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("new", 1);
        params.put("dstflag", "1");
        params.put("ext", "2");
        // Right after sending, the cached copy in cache_gift_list is replayed through the same
        // parser with fromCache true. Listeners may receive both results.
        HttpUtils.request(ApiConfig.webIndexUrl, "GetNewGiftList",
                HttpUtils.HttpMethod.GET, params, responseHandler, 0, 0);
        //尝试从缓存加载
        loadCachedGiftList(0, "cache_gift_list");
    }

    /**
     * Request code 3 with request data 1 routes the response to parseTypedGiftList as type 1. That
     * parse adds a red-packet entry first and saves the text to cache_ktvgift_list, the same file
     * replayed just below.
     */
    public void requestKtvGiftList(boolean b) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GetNewGiftList");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("new", 1);
        params.put("gtype", 1);
        params.put("proper", "pk");
        params.put("dstflag", "1");
        params.put("ext", "2");
        HttpUtils.request(ApiConfig.webIndexUrl, "GetNewGiftList",
                HttpUtils.HttpMethod.GET, params, responseHandler, 3, 1);
        //尝试从缓存加载
        loadCachedGiftList(1, "cache_ktvgift_list");
    }

    /**
     * Request code 12 routes the response to parseHongbaoList, which refills hongbaoItems and
     * gpInfoItems. The replay that follows reads cache_livegift_list as type 4, so type 4
     * listeners are called even though this request fetches no gift list.
     */
    public void requestAnchorGiftPacket(int roomId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "AnchorGiftPacket.GetGiftPacketList");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("rid", roomId);
        params.put("rtype", 1);
        HttpUtils.request(ApiConfig.webIndexUrl, "AnchorGiftPacket.GetGiftPacketList",
                HttpUtils.HttpMethod.GET, params, responseHandler, 12, null);
        loadCachedGiftList(4, "cache_livegift_list");
    }

    /**
     * A roomId of 0 leaves "rid" out of the request. Type 4 gets a red-packet entry first, and its
     * fresh text is saved to cache_livegift_list.
     */
    public void requestLiveGiftList(int roomId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GetNewGiftList");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("new", 1);
        params.put("gtype", 4);
        params.put("dstflag", "1");
        params.put("ext", "2");
        if (roomId != 0) params.put("rid", roomId);
        HttpUtils.request(ApiConfig.webIndexUrl, "GetNewGiftList",
                HttpUtils.HttpMethod.GET, params, responseHandler, 3, 4);
        //尝试从缓存加载
        loadCachedGiftList(4, "cache_livegift_list");
    }

    /**
     * type is sent to the server and also passed as request data. Case 8 uses it as the event tag
     * and to choose the list. Type 0 refills bundleGiftList; any other value refills songPackList.
     * No cache is read or written for knapsack gifts.
     */
    public void requestKnapsackGifts(int type) {
        //获取背包礼物
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "knapsack.getKnapsackGift");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("type", type);
        HttpUtils.request(ApiConfig.webIndexUrl, "knapsack.getKnapsackGift", HttpUtils.HttpMethod.GET,
                params, responseHandler, 8, type);
    }

    /**
     * Type 2 gets no red-packet entry. Its text is cached in cache_radiogift_list, which
     * fillGiftResource reads when isRadio is true.
     */
    public void requestRadioGiftList(boolean b) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GetNewGiftList");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("new", 1);
        params.put("gtype", 2);
        params.put("dstflag", "1");
        params.put("ext", "2");
        HttpUtils.request(ApiConfig.webIndexUrl, "GetNewGiftList",
                HttpUtils.HttpMethod.GET, params, responseHandler, 3, 2);
        //尝试从缓存加载
        loadCachedGiftList(2, "cache_radiogift_list");
    }

    /**
     * Request code 1. The bundle comes back in onRequestResult, which reads sendGiftCount,
     * songName, songId, uid, price, isVip, name, gid and offset from it. The caller must fill
     * those keys, because a missing int reads as 0. The type argument is sent as "bid".
     */
    public void sendGift(int sid, int qty, int gid, Bundle bundle, int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "SendGift");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("sid", sid);
        params.put("gid", gid);
        params.put("qty", qty);
        params.put("bid", type);
        MediaService service = HSingApplication.getInstance().getMediaService();
        if (service != null) {
            // The playback position in milliseconds becomes whole seconds, so 83500 becomes 83. It
            // is written to the request and to the bundle, so the response handler reports the
            // same offset. With no media service, the key stays absent and reads back as 0.
            int currDur = service.getCurrentPosition() / 1000;
            params.put("offset", currDur);
            bundle.putInt("offset", currDur);
        }
        HttpUtils.request(ApiConfig.webIndexUrl, "SendGift", HttpUtils.HttpMethod.GET,
                params, responseHandler, 1, bundle);
    }

    /**
     * Request code 2. No offset is added, so the response handler reads offset 0 from the bundle.
     * The totals it reports are a flower count equal to sendGiftCount and zero coin.
     */
    public void sendFlower(int sid, int qty, Bundle bundle) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "SendFlower");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("sid", sid);
        params.put("qty", qty);
        HttpUtils.request(ApiConfig.webIndexUrl, "SendFlower", HttpUtils.HttpMethod.GET,
                params, responseHandler, 2, bundle);
    }

    /**
     * Request code 11, sent by POST. In the response handler, the gid and gift name come from the
     * server's response_data instead of the bundle, because the box decides the gift. When a media
     * service exists, bundle must not be null, since the offset is written into it.
     */
    public void openLuckyBox(final int sid, final int boxType, final Bundle bundle) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("action", "luckyBox.openSongLuckyBox");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("sid", sid);
        params.put("lucky_box_type", boxType);
        MediaService service = HSingApplication.getInstance().getMediaService();
        if (service != null) {
            int currDur = service.getCurrentPosition() / 1000;
            params.put("offset", currDur);
            bundle.putInt("offset", currDur);
        }
        HttpUtils.request(ApiConfig.webIndexUrl, "luckyBox.openSongLuckyBox",
                HttpUtils.HttpMethod.POST, params, responseHandler, 11, bundle);
    }

    /**
     * Returns the stored map itself, not a copy, so later setOpenConfig calls show through to
     * anyone holding it.
     */
    public Map<String, Integer> getOpenConfig() {
        return openConfig;
    }

    /**
     * Each call overwrites all five keys, and the map is created on the first call only.
     */
    public void setOpenConfig(int minCoin, int maxNum, int openCost, int raisecond, int pushcond) {
        if (openConfig == null) {
            openConfig = new HashMap<>();
        }
        openConfig.put("minCoin", minCoin);
        openConfig.put("maxNum", maxNum);
        openConfig.put("openCost", openCost);
        openConfig.put("raisecond", raisecond);
        openConfig.put("pushcond", pushcond);
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    /**
     * Linear scan of the "extra" items from the last common list parse. It returns the first item
     * whose mId matches, or null. Being synchronized, it waits while a parse is rebuilding the
     * list.
     */
    public synchronized FriendsSongMenuGiftItem findNewGift(int gid) {
        if (this.newGiftList == null) {
            return null;
        }

        int i = 0;
        while (i < this.newGiftList.size()) {
            if (this.newGiftList.get(i).mId == gid) {
                return this.newGiftList.get(i);
            }
            i++;
        }
        return null;
    }

    /**
     * Compares the argument with each item's mId, first in songGiftList and then in songPackList,
     * and returns the first match. Weekstar and treasure items from the typed list are not in
     * songGiftList, so they are not found here.
     */
    public synchronized FriendsSongMenuGiftItem findSongGift(int songId) {

        if (this.songGiftList == null) {
            return null;
        }

        int i = 0;
        while (i < this.songGiftList.size()) {
            if (this.songGiftList.get(i).mId == songId) {
                return this.songGiftList.get(i);
            }
            i++;
        }

        if (this.songPackList == null) {
            return null;
        }
        i = 0;
        while (i < this.songPackList.size()) {
            if (this.songPackList.get(i).mId == songId) {
                return this.songPackList.get(i);
            }
            i++;
        }
        return null;
    }

    /**
     * true searches gpInfoItems (from the anchor packet) and false searches gpInfoGifts (from the
     * typed list). It matches on mId and returns the first hit, or null.
     */
    public synchronized FriendsSongMenuGiftItem findGiftItem(int giftId, boolean b) {
        if (b) {
            if (this.gpInfoItems == null) {
                return null;
            }

            int i = 0;
            while (i < this.gpInfoItems.size()) {
                if (this.gpInfoItems.get(i).mId == giftId) {
                    return this.gpInfoItems.get(i);
                }
                i++;
            }
        } else {
            if (this.gpInfoGifts == null) {
                return null;
            }

            int i = 0;
            while (i < this.gpInfoGifts.size()) {
                if (this.gpInfoGifts.get(i).mId == giftId) {
                    return this.gpInfoGifts.get(i);
                }
                i++;
            }
        }

        return null;
    }

    /**
     * Matches on getGpType rather than an id. true uses hongbaoItems and false uses hongbaoGifts.
     * If two entries share a gpType, the first one in list order wins.
     */
    public synchronized SendHongbao findHongbao(int gpType, boolean b) {
        if (b) {
            if (this.hongbaoItems == null) {
                return null;
            }

            int i = 0;
            while (i < this.hongbaoItems.size()) {
                if (this.hongbaoItems.get(i).getGpType() == gpType) {
                    return this.hongbaoItems.get(i);
                }
                i++;
            }
        } else {
            if (this.hongbaoGifts == null) {
                return null;
            }

            int i = 0;
            while (i < this.hongbaoGifts.size()) {
                if (this.hongbaoGifts.get(i).getGpType() == gpType) {
                    return this.hongbaoGifts.get(i);
                }
                i++;
            }
        }

        return null;
    }

    /**
     * Returns the live list, not a copy. A later parse clears and refills it in place, so a caller
     * holding it sees the new contents.
     */
    public synchronized ArrayList<SendHongbao> getHongbaoList(boolean b) {
        if (b) {
            return this.hongbaoItems;
        } else {
            return this.hongbaoGifts;
        }

    }

    /**
     * Searches the common list first and the type 0 knapsack gifts second. With a duplicate mId,
     * the common list entry is the one returned.
     */
    public synchronized FriendsSongMenuGiftItem findCommonGift(int giftId) {

        if (this.commonGiftList == null) {
            return null;
        }

        int i = 0;
        while (i < this.commonGiftList.size()) {
            if (this.commonGiftList.get(i).mId == giftId) {
                return this.commonGiftList.get(i);
            }
            i++;
        }

        if (this.bundleGiftList == null) {
            return null;
        }
        i = 0;
        while (i < this.bundleGiftList.size()) {
            if (this.bundleGiftList.get(i).mId == giftId) {
                return this.bundleGiftList.get(i);
            }
            i++;
        }
        return null;
    }

    /**
     * Request code 7. content is passed as request data and comes back to case 7 as the event tag.
     */
    public void sendBarrage(int rid, String rtype, String content) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "SendBarrage");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("rid", rid);
        params.put("rtype", rtype);
        HttpUtils.request(ApiConfig.webIndexUrl, "SendBarrage",
                HttpUtils.HttpMethod.GET, params, responseHandler, 7, content);
    }

    /**
     * Request code 10 with gtype as request data. handleNewGiftCheck compares the server time with
     * the timestamps stored under that gtype, the same keys that updateGiftTimestamps writes when
     * a list of that type is parsed.
     */
    public void checkNewGift(int gtype) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "msg.checkNewGift");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("gtype", gtype);
        HttpUtils.request(ApiConfig.webIndexUrl, "msg.checkNewGift",
                HttpUtils.HttpMethod.GET, params, responseHandler, 10, gtype);
    }

    /**
     * The gift id is sent as "kind". userInfo is only passed through as request data, so that
     * handlePopResult can give it to the support dialog.
     */
    public void checkDiscountGift(int gift_id, int rid, KRoomUserInfo userInfo) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("action", "CheckDiscountGift");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("kind", gift_id);
        params.put("rid", rid);
        HttpUtils.request(ApiConfig.webIndexUrl, "CheckDiscountGift", HttpUtils.HttpMethod.GET,
                params, responseHandler, 6, userInfo);
    }

    /**
     * Request code 9. Case 8 is not involved: case 9 posts event 6203 with a boolean taken from
     * the response flag.
     */
    public void checkKnapsack() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "knapsack.checkKnapsack");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "knapsack.checkKnapsack",
                HttpUtils.HttpMethod.GET, params, responseHandler, 9, null);
    }

    /**
     * The discount price is used only when it is positive and below the list price. For example,
     * price 10, discount 8 and gcount 3 give a total of 24. With discount 0, or discount 12, the
     * total would be 30.
     */
    public BuyCheckResult checkItemAffordable(FriendsSongMenuGiftItem giftItem, int gcount) {
        UserInfo selfUserInfo = UserInfoManager.getInstance().getSelfUserInfo();
        int price = giftItem.mPrice;
        int discountPrice = giftItem.mDiscountPrice;
        if (discountPrice > 0 && discountPrice < price) {    //打折价格有效
            price = discountPrice;
        }
        int totalPrice = price * gcount;
        // A free item is paid in coin and any other item in balance, and only that one field is
        // compared with the total.
        if (giftItem.isFree()) {
            if (selfUserInfo.coin < totalPrice) {
                return BuyCheckResult.COIN_NOT_ENOUGH;
            }
        } else if (selfUserInfo.balance < totalPrice) {
            return BuyCheckResult.BALANCE_NOT_ENOUGH;
        }
        return BuyCheckResult.BOTH_ENOUGH;
    }

    /**
     * Currency 1 is checked against coin and any other value against balance. The cost is compared
     * as is, with no quantity factor.
     */
    public BuyCheckResult checkHongbaoAffordable(SendHongbao sendHongbao) {
        UserInfo selfUserInfo = UserInfoManager.getInstance().getSelfUserInfo();
        int price = sendHongbao.getCost();
        boolean isCurrency = sendHongbao.getCurrency() == 1;
        if (isCurrency) {//红包金币
            if (selfUserInfo.coin < price) {
                return BuyCheckResult.COIN_NOT_ENOUGH;
            }
        } else if (selfUserInfo.balance < price) {
            return BuyCheckResult.BALANCE_NOT_ENOUGH;
        }
        return BuyCheckResult.BOTH_ENOUGH;
    }

    /**
     * Does nothing when response_status has a non-empty error. When pop is 1, give_coin is stored
     * in KRoomHandler before the dialog opens, with gid, salt, sign and the passed user. Any
     * parse failure is swallowed.
     */
    private void handlePopResult(String content, KRoomUserInfo data) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONObject obj = jsonObject.getJSONObject("response_status");
            if (obj.has("error") && !"".equals(obj.getString("error"))) {
                return;
            }

            // response_data is read with getString, which gives its JSON text, and that text is
            // parsed again as an object.
            String info = jsonObject.getString("response_data");
            jsonObject = new JSONObject(info);
            int pop = jsonObject.getInt("pop");
            if (pop == 1) {
                int expense = jsonObject.getInt("salt");
                String purpose = jsonObject.getString("sign");
                int gid = jsonObject.getInt("gid");
                int counts = jsonObject.getInt("give_coin");
                KRoomHandler.getInstance().setGiveCoin(counts);
                KRoomDialogManager.getInstance().showSupportDialog(gid, counts, expense, purpose, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cmd is the gtype echoed from checkNewGift. It is the event tag and the suffix of the two
     * stored timestamp keys.
     */
    private void handleNewGiftCheck(String content, int cmd) {
        try {
            JSONObject jsonObj = new JSONObject(content);
            if (JsonResponseUtil.isSuccess(jsonObj)) {
                JSONObject gObj = JsonResponseUtil.getData(jsonObj);
                int ret = gObj.getInt("ret");
                if (ret == 0) {
                    long ct = gObj.getLong("create_time");
                    long localCommon = PreferenceStore.getInstance().getLong2("common_gift_timestamp_song" + cmd, 0);
                    long localNoble = PreferenceStore.getInstance().getLong2("noble_gift_timestamp_song" + cmd, 0);
                    EventBus.EventMessage message = new EventBus.EventMessage(6506);
                    message.tag = cmd;
                    // The value is set to TRUE only when create_time is newer than both stored
                    // timestamps. For example, 300 against 250 and 320 leaves value unset, but the
                    // event is still posted whenever ret is 0.
                    if (ct > localCommon && ct > localNoble) {
                        message.value = Boolean.TRUE;
                    }
                    EventBus.getInstance().post(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the request code given at request time. Codes 7, 8 and 9 post their event even
     * when the HTTP result is not 200, with success left unset. The other codes do nothing unless
     * resultCode is 200.
     */
    public void onRequestResult(int resultCode, String resultData, int requestCode, Object requestData) {
        switch (requestCode) {
            // Anchor gift packet result. Only the Items lists are refilled; no listener or event
            // is notified.
            case 12:
                if (resultCode == 200) {
                    parseHongbaoList(resultData);
                }
                break;
            case 9:
                //检查背包
                EventBus.EventMessage knapsackMessage = new EventBus.EventMessage(6203);
                // success and the flag value are set only when the body parses and reports
                // success. Otherwise the event is posted with its defaults.
                if (resultCode == 200) {
                    try {
                        JSONObject json = new JSONObject(resultData);
                        if (JsonResponseUtil.isSuccess(json)) {
                            JSONObject obj = JsonResponseUtil.getData(json);
                            int flag = obj.optInt("flag");
                            knapsackMessage.success = true;
                            knapsackMessage.value = flag == 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                EventBus.getInstance().post(knapsackMessage);
                break;
            case 8: {
                //获取背包礼物
                EventBus.EventMessage msg = new EventBus.EventMessage(6202);
                // The request data is the type given to requestKnapsackGifts. It is unboxed here,
                // so it must be an Integer.
                int type = (int) requestData;
                msg.tag = type;
                if (resultCode == 200) {
                    try {
                        JSONObject json = new JSONObject(resultData);
                        if (JsonResponseUtil.isSuccess(json)) {
                            JSONArray gifts = JsonResponseUtil.getDataArray(json);
                            ArrayList<PackGiftItem> list = new ArrayList<>();
                            if (gifts != null) {
                                for (int i = 0; i < gifts.length(); i++) {
                                    PackGiftItem packGiftItem = PackGiftItem.parseFromJson(gifts.getJSONObject(i));
                                    list.add(packGiftItem);

                                }
                            }
                            msg.success = true;
                            msg.value = list;
                            // The event value and the stored list are the same items. Replacing
                            // the list only happens after every entry has parsed; an exception
                            // leaves the old list as it was.
                            if (type == 0) {
                                bundleGiftList.clear();
                                bundleGiftList.addAll(list);
                            } else {
                                songPackList.clear();
                                songPackList.addAll(list);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                EventBus.getInstance().post(msg);
                break;
            }
            // The barrage text comes back as requestData and is returned as the event tag.
            // the free barrage count (danmuFreeCount) is decremented only on success. Error 10022 is passed on to the
            // dialog manager. The event is posted in every case.
            case 7: {
                EventBus.EventMessage msg = new EventBus.EventMessage(6611);
                if (resultCode == 200) {
                    try {
                        JSONObject json = new JSONObject(resultData);
                        int errcode = JsonResponseUtil.getErrorCode(json);
                        if (JsonResponseUtil.isSuccess(json)) {
                            JSONObject data = JsonResponseUtil.getData(json);
                            String msgValue = (String) requestData;
                            msg.success = true;
                            msg.tag = msgValue;
                            String sessionid = data.optString("sessionId");
                            msg.extra = sessionid;
                            KRoomHandler.danmuFreeCount--;
                        } else if (errcode == 10022) {
                            KRoomDialogManager.getInstance().onSendBarrageFailed();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                EventBus.getInstance().post(msg);
                break;
            }
            // The request data is the list type (1, 2 or 4). Parsing happens later on the thread
            // pool, not in this callback.
            case 3: {
                if (resultCode == 200) {
                    parseTypedGiftList(resultData, (int) requestData, false);
                }
                break;
            }
            case 1:
            case 2:
            case 11: {
                if (resultCode == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultData);
                        JSONObject status = jsonObject.optJSONObject("response_status");
                        JSONObject data = jsonObject.optJSONObject("response_data");
                        // Success is signalled by response_status having no "code" key. When the
                        // key is present, the else branch reports that code to listeners.
                        if (!status.has("code")) {
                            Bundle bundle = (Bundle) (requestData);
                            int count = bundle.getInt("sendGiftCount");
                            String song = bundle.getString("songName");
                            int song_id = bundle.getInt("songId");
                            int to_uid = bundle.getInt("uid");
                            int coin = bundle.getInt("price");
                            int vip = bundle.getInt("isVip");
                            // For VIP gifts, the localized VIP label is put in front of the
                            // bundle's name. Otherwise the name is used alone.
                            String giftname = vip == 1 ? ResourceProvider.getInstance().getString(R.string.vip_gift) : "";
                            giftname += bundle.getString("name");
                            int gid = bundle.getInt("gid");
                            int offset = bundle.getInt("offset");
                            FriendsSongMenuGiftItem item = null;
                            // For a lucky box, the send time is stored in AppPrefs. The won gift
                            // is looked up in the common and bundle lists, then in the extra list,
                            // and the box animation is played only when that item is found, using
                            // its image.
                            if (requestCode == 11) { //福运礼盒特效
                                AppPrefs prefs = AppPrefs.getInstance();
                                prefs.putLong("key_works_lucky_box_send", System.currentTimeMillis());
                                gid = data.optInt("gid");
                                giftname = data.optString("gift_name");
                                item = GiftManager.getInstance().findCommonGift(gid);
                                if (item == null) {
                                    item = GiftManager.getInstance().findNewGift(gid);
                                }
                                if (item != null) {
                                    GiftAnimationPlayer.AnimationTask params = new GiftAnimationPlayer.AnimationTask();
                                    params.path = "fuyunlihe.svga";
                                    params.type = "svga";
                                    params.fromAssets = true;
                                    params.putParam("gift", item.mImage);
                                    EffectPlayerHolder.PlayerHolder.getInstance().showLuckyBox(params);
                                }
                            }

                            //添加礼物特效
                            EffectPlayerHolder.PlayerHolder.getInstance().onGiftSent(song_id, gid, count, offset);

                            // The recipient's cached language picks the localized strings. If the
                            // recipient is not cached, the empty language string is passed on.
                            UserInfo toU = UserInfoManager.getInstance().getCachedUserInfo(to_uid);
                            String curLang = "";
                            if (toU != null) {
                                curLang = toU.lang;
                            }
                            JSONObject body = new JSONObject();
                            int totalCoin;
                            int totalFlower;
                            // Gifts and lucky boxes cost count times the bundle price, so 3 at 10
                            // gives totalCoin 30. Flowers cost no coin and report the count as
                            // totalFlower.
                            if (requestCode == 1 || requestCode == 11) {
                                totalCoin = count * coin;
                                totalFlower = 0;
                            } else {
                                totalCoin = 0;
                                totalFlower = count;
                            }
                            // A failure while building the JSON body is caught here, so the chat
                            // message and the listener calls below still happen with whatever
                            // fields were set.
                            try {
                                if (requestCode == 1 || requestCode == 11) {
                                    body.put("gift", String.format(Locale.US, ResourceProvider.getInstance().getLocalizedString(R.string.send_you_gift, curLang), count, giftname));
                                } else {
                                    body.put("gift", String.format(Locale.US, ResourceProvider.getInstance().getLocalizedString(R.string.send_you_flower, curLang), count, giftname));
                                }

                                body.put("song", song);
                                body.put("song_id", song_id);
                                body.put("name", UserInfoManager.getInstance().getSelfUserInfo().nick);
                                body.put("body", String.format(Locale.US, ResourceProvider.getInstance().getLocalizedString(R.string.gift_you, curLang), giftname, count));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The recipient gets a message of type 102. Its text is the sender's
                            // nick followed by the localized "gift you" sentence, and the JSON
                            // body goes with it.
                            ProtoInterface.getInstance().getDataManager().sendMessage(to_uid, 102, UserInfoManager.getInstance().getSelfUserInfo().nick + " " + String.format(Locale.US, ResourceProvider.getInstance().getLocalizedString(R.string.gift_you, curLang), giftname, count), body.toString());
                            if (listeners != null) {
                                for (GiftListListener listener : listeners) {
                                    listener.onGiftSent(0, data, gid, count, totalCoin, totalFlower);
                                }
                            }
                        } else {
                            // On a server error, each listener gets the code with null data and
                            // zero amounts. No effect, chat message or AppPrefs write happens.
                            int code = status.getInt("code");
                            status.optString("error");
                            if (listeners != null) {
                                for (GiftListListener listener : listeners) {
                                    listener.onGiftSent(code, null, 0, 0, 0, 0);
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // The request data is the songId (0 from requestCommonGiftList). It is used for the
            // timestamp keys and in the listener callback.
            case 0: {
                if (resultCode == 200) {
                    parseCommonGiftList(resultData, (int) requestData, false);
                }
                break;
            }
            // The request data is the KRoomUserInfo given to checkDiscountGift.
            case 6: {
                if (resultCode == 200) {
                    handlePopResult(resultData, (KRoomUserInfo) requestData);
                }
                break;
            }
            // The request data is the gtype given to checkNewGift.
            case 10: {
                if (resultCode == 200) {
                    handleNewGiftCheck(resultData, (int) requestData);
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Copies resource_new into giftInfo from the cached type 4 list. The free, pay and noble
     * arrays are searched in that order and the first mId match ends the search. Nothing changes
     * when the status has an error or no id matches, and any parse failure is caught.
     */
    public void fillLiveGiftResource(LGiftInfo giftInfo) {
        File file = new File(FileUtil.downloadPath(), "cache_livegift_list");
        String info = FileUtil.readFile(file, false);
        if (info == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(info);
            JSONObject obj = jsonObject.getJSONObject("response_status");
            if (obj.has("error") && !"".equals(obj.getString("error"))) {
                return;
            }
            JSONObject jsonData = jsonObject.getJSONObject("response_data");
            if (jsonData.has("free")) {
                JSONArray freeArray = jsonData.getJSONArray("free");
                int freeSize = freeArray.length();
                for (int i = 0; i < freeSize; i++) {
                    JSONObject object = freeArray.getJSONObject(i);
                    FriendsSongMenuGiftItem item = FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(object);
                    if (item.mId == giftInfo.getId()) {
                        giftInfo.setResource_new(item.resource_new);
                        return;
                    }
                }
            }
            if (jsonData.has("pay")) {
                JSONArray payArray = jsonData.getJSONArray("pay");
                int paySize = payArray.length();
                for (int i = 0; i < paySize; i++) {
                    JSONObject object = payArray.getJSONObject(i);
                    FriendsSongMenuGiftItem item = FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(object);
                    if (item.mId == giftInfo.getId()) {
                        giftInfo.setResource_new(item.resource_new);
                        return;
                    }
                }
            }
            if (jsonData.has("noble")) {
                JSONArray nobleArray = jsonData.getJSONArray("noble");
                int nobleSize = nobleArray.length();
                for (int i = 0; i < nobleSize; i++) {
                    JSONObject object = nobleArray.getJSONObject(i);
                    FriendsSongMenuGiftItem item = FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(object);
                    if (item.mId == giftInfo.getId()) {
                        giftInfo.setResource_new(item.resource_new);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as fillLiveGiftResource, reading the type 2 cache when isRadio is true and the
     * type 1 cache otherwise. Items that parse to null are skipped.
     */
    public void fillGiftResource(GiftBean gift, boolean isRadio) {
        File file = isRadio ? new File(FileUtil.downloadPath(), "cache_radiogift_list") : new File(FileUtil.downloadPath(), "cache_ktvgift_list");
        String info = FileUtil.readFile(file, false);
        if (info == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(info);
            JSONObject obj = jsonObject.getJSONObject("response_status");
            if (obj.has("error") && !"".equals(obj.getString("error"))) {
                return;
            }
            JSONObject jsonData = jsonObject.getJSONObject("response_data");
            if (jsonData.has("free")) {
                JSONArray freeArray = jsonData.getJSONArray("free");
                int freeSize = freeArray.length();
                for (int i = 0; i < freeSize; i++) {
                    JSONObject object = freeArray.getJSONObject(i);
                    FriendsSongMenuGiftItem item = FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(object);
                    if (item != null) {
                        if (item.mId == gift.getGiftId()) {
                            gift.setResource_new(item.resource_new);
                            return;
                        }
                    }
                }
            }
            if (jsonData.has("pay")) {
                JSONArray payArray = jsonData.getJSONArray("pay");
                int paySize = payArray.length();
                for (int i = 0; i < paySize; i++) {
                    JSONObject object = payArray.getJSONObject(i);
                    FriendsSongMenuGiftItem item = FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(object);
                    if (item != null) {
                        if (item.mId == gift.getGiftId()) {
                            gift.setResource_new(item.resource_new);
                            return;
                        }
                    }
                }
            }
            if (jsonData.has("noble")) {
                JSONArray nobleArray = jsonData.getJSONArray("noble");
                int nobleSize = nobleArray.length();
                for (int i = 0; i < nobleSize; i++) {
                    JSONObject object = nobleArray.getJSONObject(i);
                    FriendsSongMenuGiftItem item = FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(object);
                    if (item != null) {
                        if (item.mId == gift.getGiftId()) {
                            gift.setResource_new(item.resource_new);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the common list on the thread pool. The steps are: the extra items become the new
     * list; the free items, led by a built-in free flower, are merged into pay by seq; noble,
     * lucky box, activity and family lists are added; timestamps are updated for songId. It then
     * stores the lists, notifies listeners and caches the fresh text. An error status, or any
     * exception, stops the parse with the stored lists unchanged.
     */
    private void parseCommonGiftList(final String data, final int songId, final boolean fromCache) {
        ThreadPoolManager.getInstance().executeShort(new Runnable() {
            @Override
            public void run() {
                // Holding the same monitor as the synchronized find methods and
                // parseTypedGiftList, so a parse never overlaps a search or another parse.
                synchronized (GiftManager.this) {

                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        JSONObject status = jsonObject.getJSONObject("response_status");
                        if (status.has("error") && !"".equals(status.getString("error"))) {
                            return;
                        }
                        ArrayList<FriendsSongMenuGiftItem> newGiftList = new ArrayList<>();
                        ArrayList<FriendsSongMenuGiftItem> freeGiftList = new ArrayList<>();
                        ArrayList<FriendsSongMenuGiftItem> payGiftList = new ArrayList<>();
                        ArrayList<FriendsSongMenuGiftItem> nobleGiftList = new ArrayList<>();
                        ArrayList<FriendsSongMenuGiftItem> familyGiftList = new ArrayList<>();
                        ArrayList<FriendsSongMenuGiftItem> activityGiftList = new ArrayList<>();
                        ArrayList<FriendsSongMenuGiftItem> luckyList = new ArrayList<>();   //幸运宝箱
                        //添加免费礼物
                        FriendsSongMenuGiftItem freeFlower = new FriendsSongMenuGiftItem();
                        // The built-in free flower has mId 0, price 0 and seq 0, so mergeBySeq
                        // places it before every paid gift with seq 0 or more. It is only added
                        // when ApiConfig.isNotHsing() returns false.
                        if (!ApiConfig.isNotHsing()) {
                            freeFlower.mId = 0;
                            freeFlower.mName = ResourceProvider.getInstance().getString(R.string.free_flower);
                            freeFlower.mPrice = 0;
                            freeFlower.mImage = "image_flower";
                            freeFlower.mSeq = 0;
                            freeGiftList.add(freeFlower);
                        }
                        JSONObject jsonData = jsonObject.getJSONObject("response_data");

                        JSONArray extraArray = jsonData.optJSONArray("extra");
                        // free and pay are read with getJSONArray, so a response missing either
                        // throws. The catch below then ends the parse before any stored list is
                        // touched. extra and noble are optional.
                        JSONArray freeArray = jsonData.getJSONArray("free");
                        JSONArray payArray = jsonData.getJSONArray("pay");
                        JSONArray nobleArray = jsonData.optJSONArray("noble");
                        if (extraArray != null) {
                            int newSize = extraArray.length();
                            int i = 0;
                            while (i < newSize) {
                                JSONObject object = extraArray.getJSONObject(i);
                                FriendsSongMenuGiftItem item = FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(object);
                                newGiftList.add(item);

                                i++;
                            }
                        }
                        prefetchResources(newGiftList);
                        int freeSize = freeArray.length();
                        int i = 0;
                        while (i < freeSize) {
                            JSONObject object = freeArray.getJSONObject(i);
                            FriendsSongMenuGiftItem item = FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(object);
                            freeGiftList.add(item);

                            i++;
                        }
                        int paySize = payArray.length();
                        int i2 = 0;
                        while (i2 < paySize) {
                            FriendsSongMenuGiftItem item = FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(payArray.getJSONObject(i2));
                            payGiftList.add(item);


                            i2++;
                        }
                        // After this call, the pay list also holds the free gifts, including the
                        // built-in flower. Everything later uses this merged list.
                        GiftManager.this.mergeBySeq(freeGiftList, payGiftList);
                        prefetchResources(payGiftList);

                        if (nobleArray != null) {
                            int nobleSize = nobleArray.length();
                            for (int i3 = 0; i3 < nobleSize; i3++) {
                                JSONObject object = nobleArray.getJSONObject(i3);
                                FriendsSongMenuGiftItem item = FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(object);
                                nobleGiftList.add(item);
                            }
                        }
                        prefetchResources(nobleGiftList);
                        // The timestamp keys use songId as their suffix, so the common list
                        // (songId 0) and each typed list keep separate "new gift" state.
                        GiftManager.this.updateGiftTimestamps(jsonData, songId);
                        JSONArray jsonArray = jsonData.optJSONArray("luckyBoxList");
                        //添加幸运宝箱
                        if (jsonArray != null) {
                            int size = jsonArray.length();
                            for (int i4 = 0; i4 < size; i4++) {
                                JSONObject object = jsonArray.getJSONObject(i4);
                                LuckyBoxGiftItem item = LuckyBoxGiftItem.parseFromJson(object);
                                luckyList.add(item);
                            }
                        }
                        // Lucky box items go in front of the activity items. They are not checked
                        // for global gifts or prefetched as previews separately from the activity
                        // list.
                        activityGiftList.addAll(0, luckyList);
                        JSONArray jsonArray2 = jsonData.optJSONArray("activity");
                        if (jsonArray2 != null) {
                            int size = jsonArray2.length();
                            for (int i4 = 0; i4 < size; i4++) {
                                JSONObject object = jsonArray2.getJSONObject(i4);
                                FriendsSongMenuGiftItem item = ActivityGiftItem.parseFromJson(object);
                                activityGiftList.add(item);
                                // ControlScreenView.giftItem is overwritten by each global
                                // activity gift, so the last one in the array is kept.
                                if (item.isGlobalGift()) {
                                    ControlScreenView.giftItem = item;
                                }
                                if (roomId != 0) {
                                    int code = roomId;
                                    int gid = item.mId;
                                }
                            }
                        }
                        prefetchPreviews(activityGiftList);
                        prefetchResources(activityGiftList);

                        JSONArray jsonArray3 = jsonData.optJSONArray("family");
                        if (jsonArray3 != null) {
                            int size = jsonArray3.length();
                            for (int i4 = 0; i4 < size; i4++) {
                                JSONObject object = jsonArray3.getJSONObject(i4);
                                FriendsSongMenuGiftItem item = ClanGiftItem.parseFromJson(object);
                                familyGiftList.add(item);
                            }
                        }
                        prefetchResources(familyGiftList);
                        // The stored order is pay (with free gifts), activity, family, noble,
                        // which is the search order of findCommonGift. It differs from the order
                        // of songGiftList.
                        commonGiftList.clear();
                        commonGiftList.addAll(payGiftList);
                        commonGiftList.addAll(activityGiftList);
                        commonGiftList.addAll(familyGiftList);
                        commonGiftList.addAll(nobleGiftList);
                        GiftManager.this.newGiftList.clear();
                        GiftManager.this.newGiftList.addAll(newGiftList);
                        // The listener list is read again when the runnable runs on the main
                        // handler, so listeners added or removed in between are taken into
                        // account.
                        if (listeners != null) {
                            ThreadPoolManager.getInstance().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    for (GiftListListener listener : listeners) {
                                        listener.onGiftListLoaded(payGiftList, nobleGiftList, activityGiftList, familyGiftList, songId);
                                    }
                                }
                            });
                        }
                        // Only a network response is written back. A replayed cache has fromCache
                        // true and does not rewrite its own file.
                        if (!fromCache) {
                            File file = new File(FileUtil.downloadPath(), "cache_gift_list");
                            FileUtil.saveStringToFile(file, data, false);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 免费礼物按序号插入付费礼物列表，序号相同时免费礼物在前
     */
    private void mergeBySeq(ArrayList<FriendsSongMenuGiftItem> freeGiftList, ArrayList<FriendsSongMenuGiftItem> payGiftList) {
        // Free items are inserted in front of the first pay item whose seq is equal or larger, and
        // start only moves forward. For example, free seq [0, 5] into pay [1, 3, 5, 7] gives [F0,
        // 1, 3, F5, 5, 7]. F0 goes to index 0, then the scan for F5 starts at index 1 and stops at
        // the pay 5 (index 3).
        int start = 0;
        for (FriendsSongMenuGiftItem item : freeGiftList) {
            int index = payGiftList.size();
            for (int i = start; i < payGiftList.size(); i++) {
                FriendsSongMenuGiftItem other = payGiftList.get(i);
                if (item.mSeq <= other.mSeq) {
                    index = i;
                    break;
                }
            }
            payGiftList.add(index, item);
            start = index + 1;
        }
    }

    /**
     * Starts a preview download for each item that has a preview_url and no cached preview under
     * its mId. Items that are already cached are skipped.
     */
    private void prefetchPreviews(ArrayList<FriendsSongMenuGiftItem> song_common_free) {
        for (FriendsSongMenuGiftItem item : song_common_free) {
            if (!TextUtils.isEmpty(item.preview_url) && !PreviewResManager.getInstance().hasPreviewCache(item.mId)) {
                PreviewResManager.getInstance().downloadPreview(item.preview_url, item.mId);
            }
        }
    }

    /**
     * An item with a resource_url that is not cached under resource_idx is downloaded. Otherwise
     * the item falls to the second test, so an already-cached resource_url item also gets
     * findLocalSvga when it has a resource_new not cached under its mId.
     */
    public void prefetchResources(ArrayList<FriendsSongMenuGiftItem> list) {
        for (FriendsSongMenuGiftItem item : list) {
            if (!TextUtils.isEmpty(item.resource_url) && !GiftResManager.getInstance().hasGiftRes(item.resource_idx)) {
                GiftResManager.getInstance().downloadGiftRes(item.resource_url, item.resource_idx);
            } else if (!TextUtils.isEmpty(item.resource_new) && !GiftIconCache.getInstance().hasCachedSvga(item.mId)) {
                GiftIconCache.getInstance().findLocalSvga(item.mId, item.resource_new);
            }
        }
    }

    /**
     * Each server timestamp is stored only when it is newer than the local one, and then its "new"
     * flag is set. For example, common 200 against local 150 stores 200 and flags it, while noble
     * 100 against 100 is left alone. Event 6506 is posted whenever gift_timestamp exists.
     */
    private void updateGiftTimestamps(JSONObject jsonData, int songId) {
        JSONObject jsonObject = jsonData.optJSONObject("gift_timestamp");
        if (jsonObject == null) {
            return;
        }
        long common_ts = jsonObject.optLong("common_gift");
        long noble_ts = jsonObject.optLong("noble_gift");
        long local_common_ts = PreferenceStore.getInstance().getLong2("common_gift_timestamp_song" + songId, 0);
        long local_noble_ts = PreferenceStore.getInstance().getLong2("noble_gift_timestamp_song" + songId, 0);
        if (common_ts > local_common_ts) {
            PreferenceStore.getInstance().putLong2("common_gift_timestamp_song" + songId, common_ts);
            PreferenceStore.getInstance().putBoolean2("common_gift_new_song"+songId, true);
        }
        if (noble_ts > local_noble_ts) {
            PreferenceStore.getInstance().putLong2("noble_gift_timestamp_song" + songId, noble_ts);
            PreferenceStore.getInstance().putBoolean2("noble_gift_new_song"+songId, true);
        }
        //tag=songId
        EventBus.EventMessage message = new EventBus.EventMessage(6506);
        message.tag = songId;
        EventBus.getInstance().post(message);
    }

    /**
     * Like parseCommonGiftList but for types 1, 2 and 4. All arrays are optional here, weekstar
     * and treasure lists are added, and a free ticket and a red-packet entry can be put at the
     * front of the pay list. songGiftList and the hongbao and gpinfo lists are refilled. The fresh
     * text is cached under a file chosen by type.
     */
    private void parseTypedGiftList(final String data, final int type, final boolean fromCache) {
        ThreadPoolManager.getInstance().executeShort(new Runnable() {
            @Override
            public void run() {
                synchronized (GiftManager.this) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        JSONObject status = jsonObject.getJSONObject("response_status");
                        if (status.has("error") && !"".equals(status.getString("error"))) {
                            return;
                        }
                        ArrayList<FriendsSongMenuGiftItem> newGiftList = new ArrayList<>();
                        ArrayList<FriendsSongMenuGiftItem> freeGiftList = new ArrayList<>();
                        ArrayList<FriendsSongMenuGiftItem> payGiftList = new ArrayList<>();
                        ArrayList<FriendsSongMenuGiftItem> nobleGiftList = new ArrayList<>();
                        ArrayList<FriendsSongMenuGiftItem> weekstarList = new ArrayList<>();
                        ArrayList<FriendsSongMenuGiftItem> treasureList = new ArrayList<>();
                        ArrayList<FriendsSongMenuGiftItem> activityGiftList = new ArrayList<>();
                        ArrayList<FriendsSongMenuGiftItem> familyGiftList = new ArrayList<>();
                        ArrayList<FriendsSongMenuGiftItem> luckyList = new ArrayList<>();

                        JSONObject jsonData = jsonObject.getJSONObject("response_data");

                        // The extra items stay in this local list. They are prefetched and scanned
                        // for challenge items, but unlike the common parse they are not stored for
                        // findNewGift.
                        JSONArray newArray = jsonData.optJSONArray("extra");
                        int newSize;
                        boolean chanllengOneSet = false;
                        boolean chanllengTwoSet = false;
                        if(newArray != null){
                            newSize = newArray.length();
                            int i = 0;
                            while (i < newSize) {
                                JSONObject object = newArray.getJSONObject(i);
                                FriendsSongMenuGiftItem item = FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(object);
                                newGiftList.add(item);

                                // Only the first item with mChallenge 1 and the first with
                                // mChallenge 2 (both needing mChallengeSwift == 1) are handed to
                                // KRoomHandler. The scan order is extra, free, pay, noble,
                                // weekstar, treasure, activity, family, so an earlier list wins
                                // over a later one.
                                if (item.mChallengeSwift == 1)
                                {
                                    if (item.mChallenge == 1 && !chanllengOneSet) {
                                        KRoomHandler.getInstance().setLastGiftItem(item);
                                        chanllengOneSet = true;
                                    } else if (item.mChallenge == 2 && !chanllengTwoSet) {
                                        KRoomHandler.getInstance().setPendingGiftItem(item);
                                        chanllengTwoSet = true;
                                    }
                                }
                                i++;
                            }
                        }

                        prefetchResources(newGiftList);
                        // In this parse a missing free array is simply skipped, whereas the common
                        // parse gives up on a missing free or pay array.
                        if (jsonData.has("free")) {
                            JSONArray freeArray = jsonData.getJSONArray("free");
                            int freeSize = freeArray.length();
                            int i = 0;
                            while (i < freeSize) {
                                JSONObject object = freeArray.getJSONObject(i);
                                FriendsSongMenuGiftItem item = FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(object);
                                freeGiftList.add(item);
                                if (item.isGlobalGift()) {
                                    ControlScreenView.giftItem = item;
                                }
                                if (roomId != 0) {
                                    int code = roomId;
                                    int gid = item.mId;
                                }
                                if (item.mChallengeSwift == 1)
                                {
                                    if (item.mChallenge == 1 && !chanllengOneSet) {
                                        KRoomHandler.getInstance().setLastGiftItem(item);
                                        chanllengOneSet = true;
                                    } else if (item.mChallenge == 2 && !chanllengTwoSet) {
                                        KRoomHandler.getInstance().setPendingGiftItem(item);
                                        chanllengTwoSet = true;
                                    }
                                }
                                i++;
                            }
                        }
                        FriendsSongMenuGiftItem freeTicket = null;  //免费点歌卷
                        if (jsonData.has("pay")) {
                            JSONArray payArray = jsonData.getJSONArray("pay");
                            int paySize = payArray.length();
                            int i = 0;
                            while (i < paySize) {
                                JSONObject object = payArray.getJSONObject(i);
                                FriendsSongMenuGiftItem item = FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(object);
                                // A free ticket is kept out of the pay list so it can be placed at
                                // the front later. If several are present, the last one in the
                                // array is used.
                                if (item.isFreeTicket()) {
                                    freeTicket = item;
                                } else {
                                    payGiftList.add(item);
                                }
                                if (item.isGlobalGift()) {
                                    ControlScreenView.giftItem = item;
                                }
                                if (roomId != 0) {
                                    int code = roomId;
                                    int gid = item.mId;
                                }
                                if (item.mChallengeSwift == 1)
                                {
                                    if (item.mChallenge == 1 && !chanllengOneSet) {
                                        KRoomHandler.getInstance().setLastGiftItem(item);
                                        chanllengOneSet = true;
                                    } else if (item.mChallenge == 2 && !chanllengTwoSet) {
                                        KRoomHandler.getInstance().setPendingGiftItem(item);
                                        chanllengTwoSet = true;
                                    }
                                }
                                i++;
                            }
                        }

                        // Merging happens before the red packet and ticket are added, so those two
                        // stay at the very front whatever their seq.
                        mergeBySeq(freeGiftList, payGiftList);
                        // Types 1 and 4 get a synthetic red-packet entry with mId -1 and price 0
                        // at index 0. Type 2 does not.
                        if (type == 1 || type == 4) {
                            FriendsSongMenuGiftItem redPacket = new FriendsSongMenuGiftItem();
                            redPacket.mId = -1;
                            redPacket.mName = ResourceProvider.getInstance().getString(R.string.red_envelope);
                            redPacket.mPrice = 0;
                            payGiftList.add(0, redPacket);
                        }
                        //免费点歌卷
                        if (freeTicket != null) {
                            // The ticket goes right after the red packet when one is first,
                            // otherwise at index 0. For type 1 the order becomes red packet,
                            // ticket, then the merged gifts.
                            if (payGiftList.get(0).mId == -1)
                                payGiftList.add(1, freeTicket);
                            else payGiftList.add(0, freeTicket);
                        }
                        prefetchResources(payGiftList);
                        if (jsonData.has("noble")) {
                            JSONArray nobleArray = jsonData.getJSONArray("noble");
                            int nobleSize = nobleArray.length();
                            int i = 0;
                            while (i < nobleSize) {
                                JSONObject object = nobleArray.getJSONObject(i);
                                FriendsSongMenuGiftItem item = FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(object);
                                nobleGiftList.add(item);
                                if (item.isGlobalGift()) {
                                    ControlScreenView.giftItem = item;
                                }
                                if (roomId != 0) {
                                    int code = roomId;
                                    int gid = item.mId;
                                }
                                if (item.mChallengeSwift == 1)
                                {
                                    if (item.mChallenge == 1 && !chanllengOneSet) {
                                        KRoomHandler.getInstance().setLastGiftItem(item);
                                        chanllengOneSet = true;
                                    } else if (item.mChallenge == 2 && !chanllengTwoSet) {
                                        KRoomHandler.getInstance().setPendingGiftItem(item);
                                        chanllengTwoSet = true;
                                    }
                                }
                                i++;
                            }
                        }
                        prefetchPreviews(nobleGiftList);
                        prefetchResources(nobleGiftList);

                        // Weekstar items are reported to listeners and prefetched, but they are
                        // not added to songGiftList, so findSongGift does not see them. Treasure
                        // items are handled the same way.
                        if (jsonData.has("weekstar")) {
                            JSONArray weekstarArray = jsonData.getJSONArray("weekstar");
                            int weekstarSize = weekstarArray.length();
                            for (int i = 0; i < weekstarSize; i++) {
                                JSONObject object = weekstarArray.getJSONObject(i);
                                FriendsSongMenuGiftItem item = FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(object);
                                weekstarList.add(item);
                                if (item.isGlobalGift()) {
                                    ControlScreenView.giftItem = item;
                                }
                                if (roomId != 0) {
                                    int code = roomId;
                                    int gid = item.mId;
                                }
                                if (item.mChallengeSwift == 1)
                                {
                                    if (item.mChallenge == 1 && !chanllengOneSet) {
                                        KRoomHandler.getInstance().setLastGiftItem(item);
                                        chanllengOneSet = true;
                                    } else if (item.mChallenge == 2 && !chanllengTwoSet) {
                                        KRoomHandler.getInstance().setPendingGiftItem(item);
                                        chanllengTwoSet = true;
                                    }
                                }
                            }
                        }
                        prefetchPreviews(weekstarList);
                        prefetchResources(weekstarList);

                        if (jsonData.has("treasure")) {
                            JSONArray treasureArray = jsonData.getJSONArray("treasure");
                            int treasureSize = treasureArray.length();
                            for (int i = 0; i < treasureSize; i++) {
                                JSONObject object = treasureArray.getJSONObject(i);
                                FriendsSongMenuGiftItem item = FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(object);
                                treasureList.add(item);
                                if (item.isGlobalGift()) {
                                    ControlScreenView.giftItem = item;
                                }
                                if (roomId != 0) {
                                    int code = roomId;
                                    int gid = item.mId;
                                }
                                if (item.mChallengeSwift == 1)
                                {
                                    if (item.mChallenge == 1 && !chanllengOneSet) {
                                        KRoomHandler.getInstance().setLastGiftItem(item);
                                        chanllengOneSet = true;
                                    } else if (item.mChallenge == 2 && !chanllengTwoSet) {
                                        KRoomHandler.getInstance().setPendingGiftItem(item);
                                        chanllengTwoSet = true;
                                    }
                                }
                            }
                        }
                        prefetchPreviews(treasureList);
                        prefetchResources(treasureList);

                        JSONArray jsonArray = jsonData.optJSONArray("luckyBoxList");
                        if (jsonArray != null) {
                            int size = jsonArray.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                LuckyBoxGiftItem item = LuckyBoxGiftItem.parseFromJson(object);
                                luckyList.add(item);
                            }
                        }
                        // As in the common parse, lucky box items lead the activity list and skip
                        // the per-item global and challenge checks.
                        activityGiftList.addAll(0, luckyList);
                        JSONArray jsonArray2 = jsonData.optJSONArray("activity");
                        if (jsonArray2 != null) {
                            int size = jsonArray2.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject object = jsonArray2.getJSONObject(i);
                                FriendsSongMenuGiftItem item = ActivityGiftItem.parseFromJson(object);
                                activityGiftList.add(item);
                                if (item.isGlobalGift()) {
                                    ControlScreenView.giftItem = item;
                                }
                                if (roomId != 0) {
                                    int code = roomId;
                                    int gid = item.mId;
                                }
                                if (item.mChallengeSwift == 1)
                                {
                                    if (item.mChallenge == 1 && !chanllengOneSet) {
                                        KRoomHandler.getInstance().setLastGiftItem(item);
                                        chanllengOneSet = true;
                                    } else if (item.mChallenge == 2 && !chanllengTwoSet) {
                                        KRoomHandler.getInstance().setPendingGiftItem(item);
                                        chanllengTwoSet = true;
                                    }
                                }
                            }
                        }
                        prefetchPreviews(activityGiftList);
                        prefetchResources(activityGiftList);
                        JSONArray jsonArray3 = jsonData.optJSONArray("family");
                        if (jsonArray3 != null) {
                            int size = jsonArray3.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject object = jsonArray3.getJSONObject(i);
                                FriendsSongMenuGiftItem item = ClanGiftItem.parseFromJson(object);
                                familyGiftList.add(item);
                                if (item.isGlobalGift()) {
                                    ControlScreenView.giftItem = item;
                                }
                                if (roomId != 0) {
                                    int code = roomId;
                                    int gid = item.mId;
                                }
                                if (item.mChallengeSwift == 1)
                                {
                                    if (item.mChallenge == 1 && !chanllengOneSet) {
                                        KRoomHandler.getInstance().setLastGiftItem(item);
                                        chanllengOneSet = true;
                                    } else if (item.mChallenge == 2 && !chanllengTwoSet) {
                                        KRoomHandler.getInstance().setPendingGiftItem(item);
                                        chanllengTwoSet = true;
                                    }
                                }
                            }
                        }
                        prefetchPreviews(familyGiftList);
                        prefetchResources(familyGiftList);

                        // The stored order is pay (with the red packet, ticket and free gifts),
                        // noble, activity (lucky boxes first), family. findSongGift searches in
                        // this order.
                        songGiftList.clear();
                        songGiftList.addAll(payGiftList);
                        songGiftList.addAll(nobleGiftList);
                        songGiftList.addAll(activityGiftList);
                        songGiftList.addAll(familyGiftList);
                        // hongbaoGifts is cleared even when the response has no gplist, so the
                        // list ends up empty in that case.
                        hongbaoGifts.clear();
                        JSONArray hongbaoArray = jsonData.optJSONArray("gplist");
                        //红包列表
                        if (hongbaoArray != null) {
                            for (int i = 0; i < hongbaoArray.length(); i++) {
                                JSONObject object = hongbaoArray.getJSONObject(i);
                                SendHongbao sendHongbao = SendHongbao.Companion.parseFromJson(object, false);
                                hongbaoGifts.add(sendHongbao);
                            }
                        }
                        gpInfoGifts.clear();
                        //红包对应的礼物信息
                        JSONObject gpInfo = jsonData.optJSONObject("gpinfo");
                        // Each key of gpinfo is only used to reach its value. Values that are not
                        // objects are skipped, and the gift id comes from the parsed item, not
                        // from the key.
                        if (gpInfo != null)
                            for (Iterator itr = gpInfo.keys(); itr.hasNext(); ) {
                                JSONObject json = gpInfo.optJSONObject((String) itr.next());
                                if (json == null) continue;
                                FriendsSongMenuGiftItem giftItem = FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(json);
                                gpInfoGifts.add(giftItem);
                            }
                        // Here the type is the key suffix, matching the gtype that checkNewGift
                        // uses for the same type.
                        updateGiftTimestamps(jsonData, type);
                        if (listeners != null) {
                            ThreadPoolManager.getInstance().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    for (GiftListListener listener : listeners) {
                                        listener.onTypedGiftListLoaded(payGiftList, nobleGiftList, activityGiftList, familyGiftList, treasureList, weekstarList, type, fromCache);
                                    }
                                }
                            });
                        }
                        // Types 1, 4 and 2 have their own files, which the request methods and
                        // fill methods read back. Any other type is written to
                        // cache_gamegift_list, which loadCachedGiftList never replays.
                        if (!fromCache) {
                            String fileName;
                            if (type == 1) {
                                fileName = "cache_ktvgift_list";
                            } else if (type == 4) {
                                fileName = "cache_livegift_list";
                            } else if (type == 2) {
                                fileName = "cache_radiogift_list";
                            } else {
                                fileName = "cache_gamegift_list";
                            }
                            File file = new File(FileUtil.downloadPath(), fileName);
                            FileUtil.saveStringToFile(file, data, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs synchronized on the calling thread, not on the thread pool. It parses each gplist entry
     * with the flag true, where parseTypedGiftList passes false. hongbaoItems and gpInfoItems are
     * cleared only after the status passes the error check.
     */
    private synchronized void parseHongbaoList(final String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject status = jsonObject.getJSONObject("response_status");
            if (status.has("error") && !"".equals(status.getString("error"))) {
                return;
            }
            JSONObject jsonData = jsonObject.getJSONObject("response_data");
            hongbaoItems.clear();
            //红包列表
            JSONArray hongbaoArray = jsonData.optJSONArray("gplist");
            if (hongbaoArray != null) {
                for (int i = 0; i < hongbaoArray.length(); i++) {
                    JSONObject object = hongbaoArray.getJSONObject(i);
                    SendHongbao sendHongbao = SendHongbao.Companion.parseFromJson(object, true);
                    hongbaoItems.add(sendHongbao);
                }
            }
            gpInfoItems.clear();
            //红包对应的礼物信息
            JSONObject gpInfo = jsonData.optJSONObject("gpinfo");
            if (gpInfo != null)
                for (Iterator itr = gpInfo.keys(); itr.hasNext(); ) {
                    JSONObject json = gpInfo.optJSONObject((String) itr.next());
                    if (json == null) continue;
                    FriendsSongMenuGiftItem giftItem = FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(json);
                    gpInfoItems.add(giftItem);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the cache file on the thread pool and hands it to the matching parser with fromCache
     * true, which then queues a second pool task. A missing or empty file does nothing.
     */
    private void loadCachedGiftList(final int nType, final String cacheFile) {
        ThreadPoolManager.getInstance().executeShort(new Runnable() {
            @Override
            public void run() {
                File file = new File(FileUtil.downloadPath(), cacheFile);
                String content = FileUtil.readFile(file, false);
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                // Type 0 goes to the common parser and types 1, 2 and 4 to the typed parser. Any
                // other nType is ignored after the file has been read.
                if (nType == 0) {
                    parseCommonGiftList(content, nType, true);
                } else if (nType == 1 || nType == 2 || nType == 4) {
                    parseTypedGiftList(content, nType, true);
                }
            }
        });
    }
}
