package com.quavovo.hsing.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.AccountBindingActivity;
import com.quavovo.hsing.activity.GoodVoiceRateActivity;
import com.quavovo.hsing.activity.SongActivity;
import com.quavovo.hsing.activity.SongLibraryActivity;
import com.quavovo.hsing.activity.StartWalletActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.activity.WalletActivity;
import com.quavovo.hsing.dialog.PayGuideDialog;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.room.live.control.LiveRoomEntry;
import com.quavovo.hsing.ui.recorded.KMusicActivity;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ActivityLauncher;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Banner implements Serializable {
    public static final String APP_PAY_PANNEL = "payPannel";

    /**
     * ID
     */
    public int mId;

    /**
     * 名字
     */
    public String mName;

    /**
     * 图片
     */
    public String mImage;

    /**
     * 链接
     */
    public String mLink;

    /**
     * 结束时间
     */
    public int mEnd;

    /**
     * 分享标题
     */
    public String mShareTitle;

    /**
     * 分享内容
     */
    public String mShareContent;

    /**
     * 分享链接
     */
    public String mShareUrl;

    /**
     * 分享图片
     */
    public String mShareImage;

    /**
     * 是否允许分享
     */
    public int mShareEnable;

    /**
     * 原始json字符串
     */
    public String mShareJson;

    /**
     * App内部跳转链接
     */
    public String mAppUrl;

    /**
     * 是否是房间banner
     */
    public boolean mIsRoom;

    /**
     * 扩展字段
     */
    public ArrayList<Integer> mExtens;

    /**
     * 排除字段
     */
    public ArrayList<Integer> mExcludes;

    /**
     * 房间图片
     */
    public String mRoomImage;

    /**
     * 小图
     */
    public String mSmallImg;

    /**
     * 房间定义：0=全部房间 1=家族房 2=排除家族房 3=扩展，默认3
     */
    public int mRoomTarget;

    /**
     * 来源：SRC_BANNER 或 SRC_WEB
     */
    public int mSrc;

    /**
     * 加载的链接
     */
    public String mLoadUrl;

    /**
     * Values for mSrc; parseBannerItem reads src with optInt, so a missing key gives SRC_BANNER
     * (0).
     */
    public static final int SRC_BANNER = 0;
    public static final int SRC_WEB = 1;

    public String mJumpUrl;

    public int mOpenStyle;

    /**
     * 图片的比例
     */
    public float mRatio;

    /**
     * Values for mRoomTarget; BANNER_EXTEN is the fallback when roomTarget is missing from the
     * JSON.
     */
    public static final int BANNER_EXTEN = 3;
    public static final int BANNER_ALL_ROOM = 0;
    public static final int BANNER_FAMILY_ONLY = 1;
    public static final int BANNER_FAMILY_NOT = 2;

    /**
     * Keys checked with has are read with typed getters, so a present key of the wrong type throws
     * JSONException out of this method; keys read with opt methods fall back to empty strings, 0
     * or NaN instead.
     */
    public static Banner parseBannerItem(JSONObject json) throws JSONException {
        Banner item = new Banner();
        // Keeps the whole raw object text before any field is read, so it holds the exact input
        // even where later steps rewrite values such as the share url.
        item.mShareJson = json.toString();
        if (json.has("id")) {
            item.mId = json.getInt("id");
        }
        if (json.has("name")) {
            item.mName = json.getString("name");
        }
        if (json.has("image")) {
            item.mImage = json.getString("image");
        }
        if (json.has("link")) {
            item.mLink = json.getString("link");
        }
        if (json.has("end")) {
            item.mEnd = json.getInt("end");
        }
        if (json.has("share_title")) {
            item.mShareTitle = json.getString("share_title");
        }
        if (json.has("share_content")) {
            item.mShareContent = json.getString("share_content");
        }
        if (json.has("share_url")) {
            String shareUrl = json.getString("share_url");
            // Every #ID# in the share url is replaced with the current uid, e.g. a url ending in
            // ?u=#ID# becomes ?u=123 for uid 123; as a regex the pattern is literal, since # has
            // no special meaning.
            if (shareUrl.contains("#ID#")) {
                shareUrl = shareUrl.replaceAll("#ID#", String.valueOf(HSingApplication.getInstance().getUid()));
            }
            item.mShareUrl = shareUrl;
        }
        if (json.has("share_image")) {
            item.mShareImage = json.getString("share_image");
        }
        if (json.has("enable_share")) {
            item.mShareEnable = json.getInt("enable_share");
        }

        // optString returns an empty string when app_url is missing, so mAppUrl is never null
        // after parsing and the kroom check below can rely on it.
        item.mAppUrl = json.optString("app_url");
        item.mExtens = new ArrayList<>();
        // Passing null as the fallback makes a missing exten key skip the split entirely;
        // otherwise 1,,3 yields [1, 3], because empty pieces are skipped and pieces that are not
        // integers are logged and dropped.
        String extens = json.optString("exten", null);
        if (extens != null) {
            String[] extensStrs = extens.split(",");
            for (String str : extensStrs) {
                if (TextUtils.isEmpty(str)) {
                    continue;
                }
                try {
                    item.mExtens.add(Integer.valueOf(str));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        item.mExcludes = new ArrayList<>();
        if (!TextUtils.isEmpty(item.mAppUrl) && item.mAppUrl.startsWith("app://kroom?rid=")) {
            String rid;
            int index = item.mAppUrl.indexOf("&");
            if (index < 0) {
                rid = item.mAppUrl.substring("app://kroom?rid=".length());
            } else {
                rid = item.mAppUrl.substring(16, index);
            }
            try {
                item.mExcludes.add(Integer.valueOf(rid));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        item.mRoomImage = json.optString("room_image");


        item.mSmallImg = json.optString("new_image");
        // Falls back to the main image when new_image is missing or empty; mSmallImg can still be
        // null if image was also absent.
        if (TextUtils.isEmpty(item.mSmallImg)) {
            item.mSmallImg = item.mImage;
        }
        item.mRoomTarget = json.optInt("roomTarget", BANNER_EXTEN);
        item.mSrc = json.optInt("src");
        item.mLoadUrl = json.optString("loadUrl");
        item.mJumpUrl = json.optString("jumpUrl");
        item.mOpenStyle = json.optInt("openStyle");
        // optDouble gives NaN when lwRatio is missing or not numeric, and the cast keeps it as
        // Float.NaN, so callers see NaN rather than 0.
        item.mRatio = (float) json.optDouble("lwRatio");
        return item;
    }

    /**
     * With a null context the top activity from ActivityLauncher is used; nothing is shown if
     * there is none or it is finishing, since the dialog needs a live activity.
     */
    public static void showPayPannel(Activity context, int payType) {
        if (context == null) {
            context = ActivityLauncher.getTopActivity();
        }
        if (context == null || context.isFinishing()) {
            return;
        }
        PayGuideDialog dialog = new PayGuideDialog(context, payType);
        dialog.show();
    }

    /**
     * Uses this banner's own app url and room flag; the static overload does the parsing and
     * dispatch.
     */
    public boolean goToAppUrl() {
        return goToAppUrl(mAppUrl, mIsRoom);
    }

    /**
     * Only the exact value 1 counts as enabled; 0, a missing key or any other number means sharing
     * is off.
     */
    public boolean isShareEnable() {
        return mShareEnable == 1;
    }

    /**
     * Returns whether the link's type was recognised, not whether navigation happened: a handled
     * type with a zero or unparseable id still returns true without launching anything.
     */
    public static boolean goToAppUrl(String appUrl, boolean isRoomBanner) {
        if (TextUtils.isEmpty(appUrl)) {
            return false;
        }
        if (!appUrl.contains("app://")) {
            return false;
        }
        String logicAppUrl = appUrl.split("app://")[1];

        // Splits on every ?, so params holds the type followed by each query piece.
        String[] params = logicAppUrl.split("\\?");
        if (params == null) {
            return false;
        }
        String type = null;
        String action = "";
        switch (params.length) {
            case 1:
                type = params[0];
                break;
            case 2:
                type = params[0];
                action = params[1];
                break;
            default:
                type = params[0];
                for (int i = 1; i < params.length; i++) {
                    action += "?" + params[i];
                }
                break;
        }

        if (type == null) {
            return false;
        }

        switch (type) {
            // start song by accompany id
            // app://accid?id=100
            case "accid":
                // The query is split on & and then on =; the last id pair wins, and a bare id with
                // no = gives an empty value, which then fails to parse and leaves id at 0.
                String[] actions = action.split("&");
                String value = "";
                for (String str : actions) {
                    String[] act = str.split("=");
                    if ("id".equals(act[0])) {
                        value = act.length > 1 ? act[1] : "";
                    }
                }
                int id = 0;
                try {
                    id = Integer.parseInt(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An id of 0, from a missing, empty or non-numeric value, launches nothing, yet
                // the method still returns true.
                if (id != 0) {
                    Intent intent = new Intent(HSingApplication.getInstance(), SongActivity.class);
                    intent.putExtra("accompany_id", id);
                    ActivityLauncher.startActivity(HSingApplication.getInstance(), intent);
                }
                break;
            // start record song
            // app://record?id=100
            case "record":
                // Same id parsing as accid, but the id opens the recording screen under the
                // key_accompany_id extra.
                String[] recordAction = action.split("&");
                String recordId = "";
                for (String str : recordAction) {
                    String[] act = str.split("=");
                    if ("id".equals(act[0])) {
                        recordId = act.length > 1 ? act[1] : "";
                    }
                }
                int recordSongId = 0;
                try {
                    recordSongId = Integer.parseInt(recordId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (recordSongId != 0) {
                    Intent intent = new Intent(HSingApplication.getInstance(), KMusicActivity.class);
                    intent.putExtra("key_accompany_id", recordSongId);
                    ActivityLauncher.startActivity(HSingApplication.getInstance(), intent);
                }
                break;
            // start person page by uid
            // app://myPage?uid=100
            case "myPage":
                // Reads uid instead of id and opens that user's space page only when it parses to
                // a non-zero number.
                String[] personAction = action.split("&");
                String personUid = "";
                for (String str : personAction) {
                    String[] act = str.split("=");
                    if ("uid".equals(act[0])) {
                        personUid = act.length > 1 ? act[1] : "";
                    }
                }
                int uid = 0;
                try {
                    uid = Integer.parseInt(personUid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (uid != 0) {
                    Intent intent = new Intent(HSingApplication.getInstance(), UserSpaceActivity.class);
                    intent.putExtra("uid", uid);
                    ActivityLauncher.startActivity(HSingApplication.getInstance(), intent);
                }
                break;
            // start activity of account binding
            // app://bind
            case "bind":
                ActivityLauncher.startActivity(HSingApplication.getInstance(), new Intent(HSingApplication.getInstance(), AccountBindingActivity.class));
                break;
            // show pay panel
            // app://payPannel
            case APP_PAY_PANNEL:
                // Passes a null context so showPayPannel falls back to the top activity, with pay
                // type 0.
                showPayPannel(null, 0);
                break;
            // start activity of wallet
            // app://wallet
            case "wallet":
                ActivityLauncher.startActivity(HSingApplication.getInstance(), new Intent(HSingApplication.getInstance(), WalletActivity.class));
                break;
            // start activity of walletConfig
            // app://walletConfig
            case "walletConfig":
                ActivityLauncher.startActivity(HSingApplication.getInstance(), new Intent(HSingApplication.getInstance(), StartWalletActivity.class));
                break;
            // start activity of song library
            // app://songLibrary
            case "songLibrary":
                ActivityLauncher.startActivity(HSingApplication.getInstance(), new Intent(HSingApplication.getInstance(), SongLibraryActivity.class));
                break;
            // start activity of good voice rate
            // app://goodvoicerate
            case "goodvoicerate":
                ActivityLauncher.startActivity(HSingApplication.getInstance(), new Intent(HSingApplication.getInstance(), GoodVoiceRateActivity.class));
                break;
            // The songId value is itself JSON text, e.g. songId={"songlist":[1,2],"index":1},
            // holding the ids to play and the start position; a missing songlist or index, or
            // malformed JSON, is logged and nothing opens.
            case "songPage":
                String[] songAction = action.split("&");
                String jsonData = "";
                JSONArray songListArray;
                for (String str : songAction) {
                    String[] act = str.split("=");
                    if ("songId".equals(act[0])) {
                        jsonData = act.length > 1 ? act[1] : "";
                    }
                }
                try {
                    JSONObject json = new JSONObject(jsonData);
                    songListArray = json.getJSONArray("songlist");
                    ArrayList<Integer> songListTemp = new ArrayList<>();
                    if (songListArray != null) {
                        for (int i = 0; i < songListArray.length(); i++) {
                            // Each songlist element is cast to Integer, so the array must hold
                            // whole numbers within int range.
                            songListTemp.add((Integer) songListArray.get(i));
                        }
                    }
                    int index = json.getInt("index");
                    Intent intent = new Intent(HSingApplication.getInstance(), FriendsSongActivity.class);
                    intent.putExtra("extra_ids", songListTemp);
                    intent.putExtra("extra_position", index);
                    ActivityLauncher.startActivity(HSingApplication.getInstance(), intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Instead of starting an activity directly, kroom posts event code 6601 with a Bundle
            // carrying the rid, an empty name, a notify flag and whether the link came from a room
            // banner, leaving room entry to whatever handles that event.
            case "kroom":
                String[] kroomAction = action.split("&");
                String rid = "";
                for (String str : kroomAction) {
                    String[] temp = str.split("=");
                    if ("rid".equals(temp[0])) {
                        rid = temp.length > 1 ? temp[1] : "";
                    }
                }
                int kroomRid = 0;
                try {
                    kroomRid = Integer.parseInt(rid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (kroomRid != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_kroom_id", kroomRid);
                    bundle.putString("extra_kroom_name", "");
                    bundle.putBoolean("extra_kroom_notify", true);
                    bundle.putBoolean("extra_kroom_banner", isRoomBanner);
                    EventBus.EventMessage msg = new EventBus.EventMessage(6601);
                    msg.extra = bundle;
                    EventBus.getInstance().post(msg);
                }
                break;
            // Enters the live room of the given uid through LiveRoomEntry, only when the uid
            // parses to a non-zero number.
            case "live":
                String[] liveAction = action.split("&");
                String liveUid = "";
                for (String str : liveAction) {
                    String[] act = str.split("=");
                    if ("uid".equals(act[0])) {
                        liveUid = act.length > 1 ? act[1] : "";
                    }
                }
                int live_uid = 0;
                try {
                    live_uid = Integer.parseInt(liveUid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (live_uid != 0) {
                    LiveRoomEntry.getInstance().enterRoomById(live_uid, 0);
                }
                break;
            case "browser":
                int index = action.indexOf("http");
                String url;
                if (index == -1) {
                    int index2 = action.indexOf("=");
                    if (index2 == -1) {
                        url = "http://" + action;
                    } else {
                        url = "http://" + action.substring(index2 + 1);
                    }
                } else {
                    url = action.substring(index);
                }
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    ActivityLauncher.startActivity(HSingApplication.getInstance(), intent);
                }
                break;
            // Unknown types return false; every handled case above breaks out to return true.
            default:
                return false;
        }
        return true;
    }
}
