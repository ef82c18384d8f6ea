/*
 * Fetches charm leaderboard summaries from the server and turns each response into a list of
 * KTVCharmItem rows, each with a title, a type and the avatars of up to three leaders. A single
 * shared instance acts as the HTTP callback. requestRankTop sends a request under code 2, and
 * onResult routes each reply by its code to one of two parsers. The parsers fill the rows and hand
 * them, with the request's tag, to every listener registered through addListener, so a screen
 * should register before requesting and remove itself when done.
 */
package com.quavovo.hsing.utils;

import android.text.TextUtils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KTVCharmItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the HTTP result callback so the shared instance can be passed straight to
 * HttpUtils.request.
 */
public class CharmRankManager implements HttpUtils.ResultCallback {

    /**
     * Set lazily by getInstance; being public, it can also be read directly without triggering
     * creation.
     */
    public static CharmRankManager instance;

    /**
     * Creates the instance on first call; the lock and the second null check stop two racing
     * threads from each constructing one.
     */
    public static CharmRankManager getInstance() {
        if (instance == null) {
            synchronized (CharmRankManager.class) {
                if (instance == null) {
                    instance = new CharmRankManager();
                }
            }
        }
        return instance;
    }

    /**
     * Listeners are notified in registration order. addListener does not check for duplicates, so
     * a listener added twice is notified twice.
     */
    private ArrayList<CharmRankListener> listeners = new ArrayList<>();


    /**
     * Builds three rows from one RoomPK.RankTop response: clan rooms, singers and judgers, with
     * titles from string resources. On any status other than 200, or on any parse failure,
     * listeners are still called, with success false and an empty list.
     */
    private void parseFamilyRank(int status, String response, Object tag) {
        ArrayList<KTVCharmItem> charmItems = new ArrayList<>();
        if (status == 200) {
            try {
                JSONObject json = new JSONObject(response);
                JSONObject jsonData = json.getJSONObject("response_data");
                KTVCharmItem familyItem = new KTVCharmItem();
                // Each entry is added before its data is filled. A parse error midway clears the
                // list in the catch below, and the result is reported as failure.
                charmItems.add(familyItem);
                // Each room_rank entry wraps its room under rinfo; only the first three fill the
                // avatar slots, and later ones are parsed but ignored. A missing array leaves
                // familyList null, so the length call throws into the catch and the whole result
                // is reported as failed.
                JSONArray familyList = jsonData.optJSONArray("room_rank");
                familyItem.charmName = HSingApplication.getResString(R.string.family_rank);
                familyItem.type = "clan";
                for (int i = 0; i < familyList.length(); i++) {
                    JSONObject json2 = familyList.getJSONObject(i);
                    KRoom room = KRoom.parseToKRoom(json2.getJSONObject("rinfo"));
                    switch (i) {
                        case 0:
                            familyItem.firstImgUrl = room.getPic_url();
                            break;
                        case 1:
                            familyItem.secondImgUrl = room.getPic_url();
                            break;
                        case 2:
                            familyItem.thirdImgUrl = room.getPic_url();
                            break;
                    }
                }

                // The singer and rich lists share fillTopThree, which reads each person from a
                // uinfo wrapper.
                KTVCharmItem singerItem = new KTVCharmItem();
                charmItems.add(singerItem);
                JSONArray singList = jsonData.optJSONArray("singer_rank");
                singerItem.charmName = HSingApplication.getResString(R.string.family_singer_rank);
                singerItem.type = "singer";
                fillTopThree(singerItem, singList);

                KTVCharmItem judgerItem = new KTVCharmItem();
                charmItems.add(judgerItem);
                JSONArray judgerList = jsonData.optJSONArray("rich_rank");
                judgerItem.charmName = HSingApplication.getResString(R.string.family_judger_rank);
                judgerItem.type = "judger";
                fillTopThree(judgerItem, judgerList);
            } catch (Exception e) {
                e.printStackTrace();
                charmItems.clear();
            }
        }
        // Success depends only on whether the list survived: three rows after a clean parse, none
        // otherwise.
        boolean success = !charmItems.isEmpty();
        for (CharmRankListener l : listeners) {
            l.onRoomRankLoaded(success, charmItems, tag);
        }
    }

    /**
     * Builds one row per rank category in response_data. Unlike parseFamilyRank, a non-200 status
     * or a JSONException returns without calling any listener, so a caller waiting on this path
     * gets no failure callback.
     */
    private void parseRankList(int status, String response, Object tag) {
        if (status != 200) {
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            JSONArray rankList = json.getJSONArray("response_data");
            ArrayList<KTVCharmItem> items = new ArrayList<>();

            for (int i = 0; i < rankList.length(); i++) {
                JSONObject crJson = rankList.getJSONObject(i);
                String charmName = crJson.optString("name");
                // type decides below how rank entries are read; sub_type is 0 when absent.
                String type = crJson.optString("type", "");
                int sub_type = crJson.optInt("sub_type");

                KTVCharmItem item = new KTVCharmItem();
                // An empty or missing name leaves charmName at the KTVCharmItem default.
                if (!TextUtils.isEmpty(charmName)) {
                    item.charmName = charmName;
                }
                item.type = type;
                item.sub_type = sub_type;

                // A category whose rank array is present but empty is dropped entirely by the
                // continue; a category with no rank key is kept with no avatars.
                if (crJson.has("rank")) {
                    JSONArray topList = crJson.getJSONArray("rank");
                    if (topList == null || topList.length() == 0) {
                        continue;
                    }
                    for (int j = 0; j < topList.length(); j++) {
                        // popular categories list rooms and take each room's picture. Every other
                        // type lists users, read directly rather than under uinfo, with their VIP
                        // flag and level.
                        if ("popular".equals(item.type)) {
                            KRoom room = KRoom.parseToKRoom(topList.getJSONObject(j));
                            switch (j) {
                                case 0:
                                    item.firstImgUrl = room.getPic_url();
                                    break;
                                case 1:
                                    item.secondImgUrl = room.getPic_url();
                                    break;
                                case 2:
                                    item.thirdImgUrl = room.getPic_url();
                                    break;
                            }
                        } else {
                            UserInfo topInfo = UserInfo.parseFromJson(topList.getJSONObject(j));
                            switch (j) {
                                case 0:
                                    item.firstImgUrl = topInfo.headImg;
                                    item.firstIsVip = topInfo.isVip();
                                    item.firstVipLevel = topInfo.mVipLevel;
                                    break;
                                case 1:
                                    item.secondImgUrl = topInfo.headImg;
                                    item.secondIsVip = topInfo.isVip();
                                    item.secondVipLevel = topInfo.mVipLevel;
                                    break;
                                case 2:
                                    item.thirdImgUrl = topInfo.headImg;
                                    item.thirdIsVip = topInfo.isVip();
                                    item.thirdVipLevel = topInfo.mVipLevel;
                                    break;
                            }
                        }
                    }
                }
                items.add(item);
            }
            // An empty response_data array reports success false with an empty list.
            final boolean success = !items.isEmpty();
            for (CharmRankListener l : listeners) {
                l.onRankListLoaded(success, items, tag);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the avatar, VIP flag and VIP level of the first three users into the item's slots;
     * with fewer than three users the remaining slots are left untouched. A missing uinfo throws,
     * and the caller's catch turns that into failure.
     */
    private void fillTopThree(KTVCharmItem item, JSONArray topList) throws JSONException {
        for (int j = 0; j < topList.length(); j++) {
            UserInfo topInfo = UserInfo.parseFromJson(topList.getJSONObject(j).getJSONObject("uinfo"));
            switch (j) {
                case 0:
                    item.firstImgUrl = topInfo.headImg;
                    item.firstIsVip = topInfo.isVip();
                    item.firstVipLevel = topInfo.mVipLevel;
                    break;
                case 1:
                    item.secondImgUrl = topInfo.headImg;
                    item.secondIsVip = topInfo.isVip();
                    item.secondVipLevel = topInfo.mVipLevel;
                    break;
                case 2:
                    item.thirdImgUrl = topInfo.headImg;
                    item.thirdIsVip = topInfo.isVip();
                    item.thirdVipLevel = topInfo.mVipLevel;
                    break;
            }
        }
    }

    @Override
    public void onResult(int status, String responseText, int code, Object tag) {
        // code is the value given to HttpUtils.request: 1 goes to the category parser, 2 to the
        // family rank parser, and any other code is ignored.
        switch (code) {
            case 1: {
                parseRankList(status, responseText, tag);
                break;
            }
            case 2:
                parseFamilyRank(status, responseText, tag);
                break;
        }
    }

    /**
     * Sends the current uid and token from the application. The reply arrives later through
     * onResult under code 2, which runs parseFamilyRank.
     */
    public void requestRankTop() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "RoomPK.RankTop");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "RoomPK.RankTop", HttpUtils.HttpMethod.GET, params, this, 2, null);
    }

    /**
     * A null listener is ignored.
     */
    public void addListener(CharmRankListener rl) {
        if (rl != null) {
            listeners.add(rl);
        }
    }

    public void removeListener(CharmRankListener rl) {
        if (rl != null) {
            listeners.remove(rl);
        }
    }

    /**
     * Both callbacks receive a success flag and a list; the list is empty exactly when success is
     * false.
     */
    public interface CharmRankListener {
        void onRankListLoaded(boolean success, ArrayList<KTVCharmItem> list, Object tag);

        void onRoomRankLoaded(boolean success, ArrayList<KTVCharmItem> list, Object tag);
    }
}
