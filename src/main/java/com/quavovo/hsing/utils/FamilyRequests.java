/*
 * Builds and sends the app's family (clan) API requests and turns their JSON replies into event
 * messages. Each public request method fills a parameter map with an action name, its arguments
 * and the current uid and token, then calls HttpUtils.request with this object as the callback, a
 * numeric tag and an extra value. Replies come back through onResult, which checks the status and
 * the JSON success flag and then lets parseResponse pick a parser by tag. The result is posted on
 * EventCenter as an EventMessage carrying that tag. The only state kept is the family from the
 * last successful 6801 reply.
 */
package com.quavovo.hsing.utils;

import android.os.Bundle;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.event.EventCenter;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.model.BaseResponse;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.ClanBillboardItem;
import com.quavovo.hsing.model.ClanLeaderConditionMembers;
import com.quavovo.hsing.model.ClanPeople;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request method passes this same object as the callback, so replies to all family requests
 * funnel into one onResult and are told apart only by their numeric tag.
 */
public class FamilyRequests implements HttpUtils.ResultCallback {

    /**
     * Lazily created by getInstance and then shared for the life of the process.
     */
    private static FamilyRequests instance;

    /**
     * Written only when a tag 6801 reply from getUidFamily parses, so it stays null until then and
     * holds the last parsed family afterwards.
     */
    private Clan currentFamily;

    private FamilyRequests() {

    }

    private void setCurrentFamily(Clan family) {
        this.currentFamily = family;
    }

    public Clan getCurrentFamily() {
        return currentFamily;
    }

    /**
     * Checks for an instance before locking and again after taking the class lock, so concurrent
     * first calls still create only one object.
     */
    public static FamilyRequests getInstance() {
        if (instance == null) {
            synchronized (FamilyRequests.class) {
                if (instance == null) {
                    instance = new FamilyRequests();
                }
            }
        }
        return instance;
    }

    /**
     * Every reply ends in exactly one posted message whose what-tag is the request tag, whatever
     * the outcome, so a listener can always stop waiting.
     */
    @Override
    public void onResult(int code, String result, int tag, Object extra) {
        EventCenter.EventMessage msg = new EventCenter.EventMessage(tag);
        // Only status 200 is parsed; any other code skips parsing and is reported as networkError.
        if (code == 200) {
            try {
                JSONObject json = new JSONObject(result);
                // When the body says it failed, the server's own error code and message are passed
                // on instead of any parsed data.
                if (JsonResponseUtil.isSuccess(json)) {
                    parseResponse(tag, json, extra, msg, result);
                    // Set only after parseResponse returns normally, so a reply that throws midway
                    // reports parseError and never success, even if some fields were already
                    // filled.
                    msg.success = true;
                } else {
                    msg.errorCode = JsonResponseUtil.getErrorCode(json);
                    msg.errorMessage = JsonResponseUtil.getErrorMessage(json);
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg.parseError = true;
            }
        } else {
            msg.networkError = true;
        }
        // Set on success and on every failure path, so listeners can always read back the extra
        // the request was sent with.
        msg.requestTag = extra;
        EventCenter.getInstance().post(msg);
    }

    /**
     * The type of extra depends on the tag: an int offset or flag for most tags, a Bundle for
     * 6807, 6816, 6819 and 6820, a String for 6817, 6818 and 6825, and a Boolean for 6812. Each
     * case casts it back to the type its request method passed.
     */
    private void parseResponse(int tag, JSONObject json, Object extra, EventCenter.EventMessage msg, String result) throws JSONException {
        switch (tag) {
            // Besides posting the parsed family, this stores it as the current family on the
            // shared instance.
            case 6801:
                Clan c = Clan.parseFromJson(JsonResponseUtil.getDataObject(json));
                msg.param = c;
                getInstance().setCurrentFamily(c);
                break;
            case 6802:
                // extra is the from offset given to searchFamily, returned so the listener knows
                // which page of up to 20 results this is.
                int from = (int) extra;
                JSONArray searchResult = JsonResponseUtil.getDataArray(json);
                ArrayList<Clan> searchResultList = new ArrayList<>();
                int searchResultListLen = searchResult.length();
                for (int i = 0; i < searchResultListLen; i++) {
                    searchResultList.add(Clan.parseFromJson(searchResult.getJSONObject(i)));
                }
                msg.data = searchResultList;
                msg.extraData = from;
                break;
            case 6803:
                // Here extra is the operType argument of getFamilyInfo, not its flag argument,
                // which is only sent to the server.
                int flag = (int) extra;
                JSONObject jobj = JsonResponseUtil.getDataObject(json);
                Clan c_detail = Clan.parseFromJson(jobj.optJSONObject("familyInfo"));
                Clan.ClanUserInfo userInfo = Clan.ClanUserInfo.parseFromJson(jobj.optJSONObject("uinfo"));
                msg.data = c_detail;
                msg.extraData = userInfo;
                msg.param = flag;
                break;
            // Both member list replies share one parser; for 6804 param is the from offset, but
            // searchFamilyMember always passes 0, so for 6806 param is 0.
            case 6806:
            case 6804:
                JSONArray pArr = JsonResponseUtil.getDataArray(json);
                ArrayList<ClanPeople> pList = new ArrayList<>();
                for (int a = 0; a < pArr.length(); a++) {
                    pList.add(ClanPeople.parseFromJson(pArr.getJSONObject(a)));
                }
                msg.data = pList;
                msg.param = extra;
                break;
            case 6805:
                JSONArray bArr = JsonResponseUtil.getDataArray(json);
                ArrayList<Banner> bList = new ArrayList<>();
                for (int a = 0; a < bArr.length(); a++) {
                    bList.add(Banner.parseBannerItem(bArr.getJSONObject(a)));
                }
                msg.data = bList;
                break;
            // Nothing is read from the reply; the Bundle built by updateBaseInfo is echoed so the
            // listener gets the new text and which field changed (0 name, 1 description, 2
            // notice).
            case 6807:
                Bundle b = (Bundle) extra;
                msg.data = b.getString("newStr");
                msg.extraData = b.getInt("type");
                break;
            // The three song list endpoints share one reply shape: a user array and a song array
            // that refers to authors by uid. Users are indexed by uid first so each song can look
            // up its author.
            case 6808:
            case 6809:
            case 6810:
                JSONObject jobj2 = JsonResponseUtil.getDataObject(json);
                ArrayList<SongFriendsCircleItem> songList = new ArrayList<>();
                SparseArray<UserInfo> users = new SparseArray<>();
                JSONArray users_arr = jobj2.optJSONArray("user");
                if (users_arr != null) {
                    for (int i = 0; i < users_arr.length(); i++) {
                        UserInfo temp = UserInfo.parseFromJson(users_arr.getJSONObject(i));
                        users.put(temp.uid, temp);
                    }
                }
                JSONArray song_arr = jobj2.optJSONArray("song");
                if (song_arr != null) {
                    for (int i = 0; i < song_arr.length(); i++) {
                        SongFriendsCircleItem item = SongFriendsCircleItem.parseSongFriendsItemFromJson(song_arr.getJSONObject(i));
                        // songs whose author is not in the user list are skipped
                        if (item != null) {
                            // Assigns the looked-up author into the item and tests it in one step;
                            // a song whose uid has no entry in the user array is dropped.
                            if ((item.mUserInfo = users.get(item.mUid)) != null) {
                                songList.add(item);
                            }
                        }
                    }
                }
                msg.data = songList;
                // Counts only the songs that were kept; for example 10 songs with 2 unknown
                // authors gives 8. That can be below the 10 requested even when more pages exist.
                msg.param = songList.size();
                break;
            // targetUid and affected are read with getInt, so a reply missing either ends as
            // parseError. extra is the admin operType for 6811 and the isOut Boolean for 6812.
            case 6811:
            case 6812:
                JSONObject jobj_m = JsonResponseUtil.getDataObject(json);
                msg.param = jobj_m.getInt("targetUid");
                msg.extraParam = extra;
                msg.data = jobj_m.getInt("affected");
                break;
            // optInt and optString fall back to 0 and an empty string, so missing fields never
            // fail this case. extra is the operType from applyInFamily.
            case 6813:
                JSONObject jobj_ac = JsonResponseUtil.getDataObject(json);
                msg.data = jobj_ac.optInt("result");
                msg.extraData = extra;
                msg.param = jobj_ac.optString("msg");
                msg.extraParam = jobj_ac.optString("toastMsg");
                break;
            // result, rank and days each default to 0 when absent. The fid passed as extra is not
            // copied here, only kept in requestTag.
            case 6814:
                JSONObject jobj_s = JsonResponseUtil.getDataObject(json);
                msg.param = jobj_s.optInt("result");
                msg.data = jobj_s.optInt("rank");
                msg.extraData = jobj_s.optInt("days");
                break;
            // Four billboard endpoints share one parser. selfItem stays null when the reply has no
            // userRankInfo, and items stays empty without a list. param is the from offset for
            // 6815 and the type string for the others.
            case 6815:
            case 6817:
            case 6818:
            case 6825:
                JSONObject joR = JsonResponseUtil.getDataObject(json);
                ArrayList<ClanBillboardItem> items = new ArrayList<>();
                ClanBillboardItem selfItem = null;
                if (joR.has("userRankInfo")) {
                    selfItem = ClanBillboardItem.parseFromJson(joR.getJSONObject("userRankInfo"));
                }
                if (joR.has("list")) {
                    JSONArray jo_item = joR.getJSONArray("list");
                    for (int j = 0; j < jo_item.length(); j++) {
                        items.add(ClanBillboardItem.parseFromJson(jo_item.getJSONObject(j)));
                    }
                }
                msg.data = selfItem;
                msg.extraData = items;
                msg.param = extra;
                break;
            // position comes from the server's reply, not from the Bundle sent with the request.
            // That Bundle, holding operType, item and position, is passed on whole as param.
            case 6816:
                JSONObject jobj_sm = JsonResponseUtil.getDataObject(json);
                msg.data = jobj_sm.optInt("affected");
                msg.extraData = jobj_sm.optInt("sid");
                msg.param = extra;
                msg.extraParam = jobj_sm.optInt("position");
                break;
            // Each non-empty page is also written to a per-type cache file for loadHotFamilyCache
            // to read later; an empty page leaves the old file alone.
            case 6819:
            case 6820:
                JSONArray hotArray = JsonResponseUtil.getDataArray(json);
                int hotListLength = hotArray.length();
                if (hotArray != null && hotArray.length() > 0) {
                    int cacheType = ((Bundle) extra).getInt("type");
                    // Type 3 (getNewFamily) maps to the newest file and 2 to monthly; any other
                    // value, including the default branch of getHotFamily, maps to weekly. For
                    // example type 5 is cached as weekly.
                    String cacheName = cacheType == 3 ? "hot_rank_cache_newest" : (cacheType == 2 ? "hot_rank_cache_monthly" : "hot_rank_cache_weekly");
                    // The file is replaced by whatever page arrived last, so a reply with from 20
                    // overwrites a first page cached earlier.
                    FileUtil.saveStringToFile(new File(FileUtil.downloadPath(), cacheName), hotArray.toString(), false);
                }
                ArrayList<Clan> hotList = new ArrayList<>();
                for (int a = 0; a < hotListLength; a++) {
                    hotList.add(Clan.parseFromJson(hotArray.getJSONObject(a)));
                }
                // The same Bundle read above for the cache name; its type and from are echoed so
                // the listener can tell weekly, monthly or newest lists and which page this is.
                Bundle bf = (Bundle) extra;
                msg.data = hotList;
                msg.extraData = bf.getInt("type");
                msg.param = bf.getInt("from");
                break;
            // taskList stays empty when the reply has no tasks array. uinfo is passed on as a raw
            // JSONObject, and the level is parsed whether or not it is present.
            case 6826:
                JSONObject tJson = JsonResponseUtil.getDataObject(json);
                ArrayList<Clan.FamilyTask> taskList = new ArrayList<>();
                JSONArray arr0 = tJson.optJSONArray("tasks");
                if (arr0 != null) {
                    for (int i = 0; i < arr0.length(); i++) {
                        taskList.add(Clan.FamilyTask.parseFromJson(arr0.optJSONObject(i)));
                    }
                }
                JSONObject uinfo = tJson.optJSONObject("uinfo");
                Clan.FamilyTaskLevel level = Clan.FamilyTaskLevel.parseFromJson(tJson.optJSONObject("level"));
                msg.data = taskList;
                msg.extraData = uinfo;
                msg.moreData = level;
                break;
            // The reply fields go into fixed slots: result in data, msg in extraData and toastMsg
            // in extraParam. param carries the caller's tag given to acceptInFamily.
            case 6822:
                JSONObject jobj_aif = JsonResponseUtil.getDataObject(json);
                int affected = jobj_aif.optInt("result");
                String msg_aif = jobj_aif.optString("msg");
                String toastMsg_aif = jobj_aif.optString("toastMsg");
                msg.data = affected;
                msg.extraData = msg_aif;
                msg.param = extra;
                msg.extraParam = toastMsg_aif;
                break;
            // The rank page holds four optional lists, each left empty when its key is absent.
            // They go into slots as sign to data, rich to extraData, hot to param and guard to
            // extraParam, and listeners must read them in that order.
            case 6823:
                JSONObject jobj_grp = JsonResponseUtil.getDataObject(json);
                ArrayList<ClanBillboardItem> grp_s = new ArrayList<>();
                ArrayList<ClanBillboardItem> grp_g = new ArrayList<>();
                ArrayList<ClanBillboardItem> grp_h = new ArrayList<>();
                ArrayList<ClanBillboardItem> grp_r = new ArrayList<>();
                if (jobj_grp.has("sign")) {
                    JSONArray jo_item = jobj_grp.getJSONArray("sign");
                    for (int j = 0; j < jo_item.length(); j++) {
                        grp_s.add(ClanBillboardItem.parseFromJson(jo_item.getJSONObject(j)));
                    }
                }
                if (jobj_grp.has("guard")) {
                    JSONArray jo_item = jobj_grp.getJSONArray("guard");
                    for (int j = 0; j < jo_item.length(); j++) {
                        grp_g.add(ClanBillboardItem.parseFromJson(jo_item.getJSONObject(j)));
                    }
                }
                if (jobj_grp.has("rich")) {
                    JSONArray jo_item = jobj_grp.getJSONArray("rich");
                    for (int j = 0; j < jo_item.length(); j++) {
                        grp_r.add(ClanBillboardItem.parseFromJson(jo_item.getJSONObject(j)));
                    }
                }
                if (jobj_grp.has("hot")) {
                    JSONArray jo_item = jobj_grp.getJSONArray("hot");
                    for (int j = 0; j < jo_item.length(); j++) {
                        grp_h.add(ClanBillboardItem.parseFromJson(jo_item.getJSONObject(j)));
                    }
                }
                msg.data = grp_s;
                msg.extraData = grp_r;
                msg.param = grp_h;
                msg.extraParam = grp_g;
                break;
            case 6829:
                // Unlike the other cases, this one parses the raw response string with Gson into
                // the generic BaseResponse wrapper. The anonymous TypeToken keeps the Clan type
                // argument for that parse.
                BaseResponse<Clan> dis_response = new Gson().fromJson(result, new TypeToken<BaseResponse<Clan>>() {
                }.getType());
                Clan fam = dis_response.getResponse_data();
                msg.data = fam;
                break;
            // Transfer member lists and their search share one parser; param is the from offset
            // each method passed.
            case 6830:
            case 6834:
                BaseResponse<ClanLeaderConditionMembers> response = new Gson().fromJson(result, new TypeToken<BaseResponse<ClanLeaderConditionMembers>>() {
                }.getType());
                ClanLeaderConditionMembers members = response.getResponse_data();
                msg.data = members.getUsers();
                msg.param = extra;
                break;
            // Tags with no case here, such as 6831, 6832 and 6833, still post a success message
            // that has only requestTag set.
            default:
                break;
        }
    }

    /**
     * isConfirm=1 is added only when confirming; otherwise the key is absent. operType is not sent
     * to the server but comes back in the reply message's extraData.
     */
    public void applyInFamily(int fid, boolean isConfirm, int operType) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.applyInFamily");
        p.put("fid", fid);
        if (isConfirm) {
            p.put("isConfirm", 1);
        }
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "family.applyInFamily", HttpUtils.HttpMethod.GET, p, this, 6813, operType);
    }

    /**
     * A successful reply also replaces the family returned by getCurrentFamily.
     */
    public void getUidFamily() {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.getUidFamily");
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "family.getUidFamily", HttpUtils.HttpMethod.GET, p, this, 6801, 0);
    }

    /**
     * flag goes to the server, while operType travels only as extra and returns in param.
     */
    public void getFamilyInfo(int fid, int flag, int operType) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.getFamilyInfo");
        p.put("fid", fid);
        p.put("flag", flag);
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "family.getFamilyInfo", HttpUtils.HttpMethod.GET, p, this, 6803, operType);
    }

    /**
     * The page size is fixed at 20, and from is both sent and echoed so results can be appended at
     * the right place.
     */
    public void searchFamily(String str, int from) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.searchFamily");
        p.put("from", from);
        p.put("str", str);
        p.put("len", 20);
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "family.searchFamily", HttpUtils.HttpMethod.GET, p, this, 6802, from);
    }

    /**
     * Sent as POST with extra 0, so the reply message does not say which offset it answers.
     */
    public void searchFamilyMember(String str, int fid, int from, int len, int flag) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.searchFamilyMember");
        p.put("fid", fid);
        p.put("flag", flag);
        p.put("from", from);
        p.put("len", len);
        p.put("str", str);
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "family.searchFamilyMember", HttpUtils.HttpMethod.POST, p, this, 6806, 0);
    }

    /**
     * Sent as POST; from is echoed as param so a listener can tell a first page (0) from a later
     * one.
     */
    public void getFamilyMember(int fid, int from, int len, int flag) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.getFamilyMember");
        p.put("fid", fid);
        p.put("flag", flag);
        p.put("from", from);
        p.put("len", len);
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "family.getFamilyMember", HttpUtils.HttpMethod.POST, p, this, 6804, from);
    }

    /**
     * Takes no arguments besides the session, and its reply becomes a list of banners.
     */
    public void getActivityList() {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.getActivityList");
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "family.getActivityList", HttpUtils.HttpMethod.GET, p, this, 6805, 0);
    }

    /**
     * Only type 0, 1 or 2 adds a field to change. Any other type sends a request with no field but
     * still echoes the text and type back.
     */
    public void updateBaseInfo(String newStr, int fid, int type) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.updateBaseInfo");
        p.put("fid", fid);
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        switch (type) {
            case 0:
                p.put("familyname", newStr);
                break;
            case 1:
                p.put("description", newStr);
                break;
            case 2:
                p.put("notice", newStr);
                break;
        }
        Bundle b = new Bundle();
        b.putString("newStr", newStr);
        b.putInt("type", type);
        HttpUtils.request(ApiConfig.webIndexUrl, "family.updateBaseInfo", HttpUtils.HttpMethod.GET, p, this, 6807, b);
    }

    /**
     * operType both picks the endpoint and serves as the reply tag, so it must be 6808, 6809 or
     * 6810. Any other value returns without a request or an event. loadTag is sent as id, with 10
     * songs per page.
     */
    public void getFamilySongList(int fid, int loadTag, int operType) {
        HashMap<String, Object> p = new HashMap<>();
        String url = "";
        switch (operType) {
            case 6808:
                url = "family.getFamilySongList";
                break;
            case 6809:
                url = "family.getFamilyEliteSongList";
                break;
            case 6810:
                url = "family.getFamilyStickSongList";
                break;
            default:
                return;
        }
        p.put("action", url);
        p.put("fid", fid);
        p.put("id", loadTag);
        p.put("qty", 10);
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, url, HttpUtils.HttpMethod.GET, p, this, operType, 0);
    }

    /**
     * type is sent as operType and echoed as extra, so the reply's extraParam tells the listener
     * which admin change was made.
     */
    public void setFamilyAdmin(int type, int fid, int targetUid) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.setFamilyAdmin");
        p.put("fid", fid);
        p.put("operType", type);
        p.put("targetUid", targetUid);
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "family.setFamilyAdmin", HttpUtils.HttpMethod.POST, p, this, 6811, type);
    }

    /**
     * isOut is not sent to the server; it is only boxed into extra and comes back in the reply's
     * extraParam.
     */
    public void delMember(int fid, int targetUid, boolean isOut) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.delMember");
        p.put("fid", fid);
        p.put("targetUid", targetUid);
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "family.delMember", HttpUtils.HttpMethod.POST, p, this, 6812, isOut);
    }

    /**
     * Only the song id from item is sent; the item itself, operType and position ride along in a
     * Bundle so the listener can update that list row. item must have mSong set.
     */
    public void setFamilySongStatus(int fid, SongFriendsCircleItem item, int operType, boolean isConfirm, int position) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.setFamilySongStauts");
        p.put("fid", fid);
        p.put("sid", item.mSong.SongId);
        p.put("operType", operType);
        if (isConfirm) {
            p.put("isConfirm", 1);
        }
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        Bundle extra = new Bundle();
        extra.putInt("operType", operType);
        extra.putSerializable("item", item);
        extra.putInt("position", position);
        HttpUtils.request(ApiConfig.webIndexUrl, "family.setFamilySongStauts", HttpUtils.HttpMethod.GET, p, this, 6816, extra);
    }

    /**
     * flag is always 1, and fid is passed as extra.
     */
    public void sign(int fid) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.sign");
        p.put("fid", fid);
        p.put("flag", 1);
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "family.sign", HttpUtils.HttpMethod.GET, p, this, 6814, fid);
    }

    /**
     * from is echoed as param, so a listener can tell whether to replace or append the rank list.
     */
    public void getSignRank(int fid, int from, int len) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.getSignRank");
        p.put("fid", fid);
        p.put("flag", 1);
        p.put("from", from);
        p.put("len", len);
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "family.getSignRank", HttpUtils.HttpMethod.GET, p, this, 6815, from);
    }

    /**
     * The reply carries all four rank groups for one family at once.
     */
    public void getRankPage(int fid) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.getRankPage");
        p.put("fid", fid);
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "family.getRankPage", HttpUtils.HttpMethod.GET, p, this, 6823, fid);
    }

    /**
     * type is a String both sent and echoed, so listeners for tag 6817 get it back in param.
     */
    public void getRichFamilyMember(int fid, int from, String type, int len) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.getRichFamilyMember");
        p.put("fid", fid);
        p.put("flag", 1);
        p.put("from", from);
        p.put("len", len);
        p.put("type", type);
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "family.getRichFamilyMember", HttpUtils.HttpMethod.GET, p, this, 6817, type);
    }

    /**
     * Same parameters as getRichFamilyMember but on the hot endpoint with tag 6818.
     */
    public void getHotFamilyMember(int fid, int from, String type, int len) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.getHotFamilyMember");
        p.put("fid", fid);
        p.put("flag", 1);
        p.put("from", from);
        p.put("len", len);
        p.put("type", type);
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "family.getHotFamilyMember", HttpUtils.HttpMethod.GET, p, this, 6818, type);
    }

    /**
     * Sends the offset under the key start rather than from, unlike the other rank requests.
     */
    public void getGuardRank(int fid, int from, String type, int len) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.getGuardRank");
        p.put("fid", fid);
        p.put("start", from);
        p.put("len", len);
        p.put("type", type);
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "family.getGuardRank", HttpUtils.HttpMethod.GET, p, this, 6825, type);
    }

    /**
     * time_sign 2 asks for the monthly list; 1 and every other value ask for weekly. The raw
     * time_sign is what goes into the Bundle, and that also picks the cache file name.
     */
    public void getHotFamily(int time_sign, int from) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.getHotFamily");
        switch (time_sign) {
            case 1:
                p.put("type", "week");
                break;
            case 2:
                p.put("type", "month");
                break;
            default:
                p.put("type", "week");
                break;
        }
        p.put("from", from);
        p.put("len", 20);
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        Bundle extra = new Bundle();
        extra.putInt("type", time_sign);
        extra.putInt("from", from);
        HttpUtils.request(ApiConfig.webIndexUrl, "family.getHotFamily", HttpUtils.HttpMethod.GET, p, this, 6819, extra);
    }

    /**
     * Fixed type 3 in the Bundle, so the reply is cached and reported as the newest list.
     */
    public void getNewFamily(int from) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.getNewFamily");
        p.put("from", from);
        p.put("len", 20);
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        Bundle extra = new Bundle();
        extra.putInt("type", 3);
        extra.putInt("from", from);
        HttpUtils.request(ApiConfig.webIndexUrl, "family.getNewFamily", HttpUtils.HttpMethod.GET, p, this, 6820, extra);
    }

    // Reads the cached family ranking list for the given type (1 weekly, 2 monthly, 3 newest) off the main thread
    public void loadHotFamilyCache(final int TYPE) {
        // The file is read on a pool thread and the result is posted as a tag 6821 message from
        // that thread, not the caller's.
        ThreadPoolManager.getInstance().executeShort(() -> {
            EventCenter.EventMessage msg = new EventCenter.EventMessage(6821);
            File file = null;
            switch (TYPE) {
                case 1:
                    file = new File(FileUtil.downloadPath(), "hot_rank_cache_weekly");
                    break;
                case 2:
                    file = new File(FileUtil.downloadPath(), "hot_rank_cache_monthly");
                    break;
                case 3:
                    file = new File(FileUtil.downloadPath(), "hot_rank_cache_newest");
                    break;
            }
            ArrayList<Clan> list = new ArrayList<>();
            msg.success = false;
            ArrayList<Clan> cacheList = new ArrayList<>();
            // A missing file leaves success false and posts an empty list, so a listener can fall
            // back to a network load.
            if (file.exists()) {
                try {
                    String cache = FileUtil.readFile(file, false);
                    JSONArray arr = new JSONArray(cache);
                    int len = arr.length();
                    for (int i = 0; i < len; i++) {
                        cacheList.add(Clan.parseFromJson(arr.getJSONObject(i)));
                    }
                    msg.success = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            msg.data = cacheList;
            // The requested type is echoed so a listener can match the cache to weekly (1),
            // monthly (2) or newest (3).
            msg.extraData = TYPE;
            EventCenter.getInstance().post(msg);
        });
    }

    /**
     * Sent as POST with a null extra. The reply needs only the session uid and token, and becomes
     * the task list, uinfo and level.
     */
    public void getFamilyTask() {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.getFamilyTask");
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "family.getFamilyTask", HttpUtils.HttpMethod.POST, p, this, 6826, null);
    }

    /**
     * accept is sent as the string 1 or 0. tag belongs to the caller and comes back as param, so
     * it can mark which request is answered.
     */
    public void acceptInFamily(int tag, int fid, int targetUid, boolean accept) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.acceptInFamily");
        p.put("fid", fid);
        p.put("targetUid", targetUid);
        p.put("operType", accept ? "1" : "0");
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "family.acceptInFamily", HttpUtils.HttpMethod.POST, p, this, 6822, tag);
    }

    /**
     * The reply tag 6831 has no parse case, so success only reports that the server accepted it.
     */
    public void dismissFamily(String fid) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.dismissFamily");
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        p.put("fid", fid);
        HttpUtils.request(ApiConfig.webIndexUrl, "family.dismissFamily", HttpUtils.HttpMethod.GET, p, this, 6831, 0);
    }

    /**
     * The reply is parsed with Gson into a Clan and posted as data.
     */
    public void showDismissAndTransferStatus(String fid) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.showDismissAndTransferStatus");
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        p.put("fid", fid);
        HttpUtils.request(ApiConfig.webIndexUrl, "family.showDismissAndTransferStatus", HttpUtils.HttpMethod.GET, p, this, 6829, 0);
    }

    /**
     * Sent as POST; from is echoed as param so pages of candidates can be appended.
     */
    public void getTransferMembers(int fid, int from, int len, int flag) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.getTransferMembers");
        p.put("fid", fid);
        p.put("flag", flag);
        p.put("from", from);
        p.put("len", len);
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "family.getTransferMembers", HttpUtils.HttpMethod.POST, p, this, 6830, from);
    }

    /**
     * The reply tag 6833 has no parse case, so the message carries no data beyond success or the
     * error fields.
     */
    public void cancelTransfer(int fid) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.cancelTransfer");
        p.put("fid", fid);
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "family.cancelTransfer", HttpUtils.HttpMethod.GET, p, this, 6833, 0);

    }

    /**
     * The chosen member is sent as to_uid and the whole UserInfo rides as extra. The reply
     * message's requestTag then names who the transfer was offered to.
     */
    public void createTransferApply(int fid, UserInfo userInfo) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.createTransferApply");
        p.put("fid", fid);
        p.put("to_uid", userInfo.uid);
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "family.createTransferApply", HttpUtils.HttpMethod.GET, p, this, 6832, userInfo);

    }

    /**
     * Shares the 6830 parser through tag 6834, so search results arrive in the same shape as the
     * plain transfer member list.
     */
    public void searchTransferMembers(int fid, int from, int len, int flag, String str) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("action", "family.searchTransferMembers");
        p.put("fid", fid);
        p.put("flag", flag);
        p.put("from", from);
        p.put("len", len);
        p.put("str", str);
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "family.searchTransferMembers", HttpUtils.HttpMethod.POST, p, this, 6834, from);
    }
}
