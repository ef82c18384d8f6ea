/*
 * Tells the server that a song or room was shared, and for some song sources also tracks an app
 * click. The constructor that is used fixes the mode: a nonzero song id selects the song share
 * request, otherwise the room type and id are sent. share signs the request with a SHA-1 of a
 * fixed prefix, the uid, the shared id and the token. It sends the request as POST with no
 * callback, so the reply is ignored, then logs the click for listed sources.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.crypto.HashUtils;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.util.HashMap;

public class ShareReporter {
    private int songId;
    private int roomType;
    private int roomId;
    private String songType;
    /**
     * -1 means no source. Only the circle-item constructor sets one, so the other two constructors
     * never track clicks.
     */
    private int shareSource = -1;

    public ShareReporter(int sid) {
        songId = sid;
    }

    public ShareReporter(int rtype, int rid) {
        roomType = rtype;
        roomId = rid;
    }

    /**
     * songType depends on mType and mMode. With mType 1 it is '3' for mMode 0 and '4' otherwise;
     * any other mType gives '0' or '1'. For example, mType 2 with mMode 5 gives '1'.
     */
    public ShareReporter(int source, SongFriendsCircleItem circleItem) {
        songId = circleItem.mSong.SongId;
        shareSource = source;
        if (circleItem.mType == 1) {
            songType = circleItem.mMode == 0 ? "3" : "4";
        } else {
            songType = circleItem.mMode == 0 ? "0" : "1";
        }
    }

    public void share(int shareType) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String action = "";
        // A song id of 0 falls through to the room path, so the song constructor given sid 0 sends
        // a room share with room_type 0 and roomid 0.
        if (songId != 0) {
            action = "ShareMessage";
            params.put("sid", songId);
            // request signature: SHA-1 over prefix, uid, shared id and token
            String inputKey = "hsing" + HSingApplication.getInstance().getUid() + songId
                    + HSingApplication.getInstance().getToken();
            String key = HashUtils.hash(inputKey, "SHA-1");
            params.put("key", key);
        } else {
            action = "shareRoomMessage";
            params.put("room_type", roomType);
            params.put("roomid", roomId);
            String inputKey = "hsing" + HSingApplication.getInstance().getUid() + roomId
                    + HSingApplication.getInstance().getToken();
            String key = HashUtils.hash(inputKey, "SHA-1");
            params.put("key", key);
        }

        params.put("action", action);
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("type", shareType);
        HttpUtils.request(UrlConfig.webIndexUrl, action, HttpUtils.HttpMethod.POST, params,
                null, 0, null);

        // share sources: 8 discover, 3 song circle, 1 profile, 7 family, 2 favourites
        if (shareSource == 8
                || shareSource == 3
                || shareSource == 1
                || shareSource == 7
                || shareSource == 2) {
            // sid is sent as a string, and click_content is a fixed label chosen per source.
            HashMap argsmap = new HashMap<>();
            argsmap.put("sid", songId + "");
            argsmap.put("song_type", songType);
            if (shareSource == 8)
                argsmap.put("click_content", "首页发现-发现-分享成功");
            else if (shareSource == 3)
                argsmap.put("click_content", "首页发现-歌友圈-分享成功");
            else if (shareSource == 2)
                argsmap.put("click_content", "收藏-分享成功");
            else if (shareSource == 1)
                argsmap.put("click_content", "个人主页-分享成功");
            else if (shareSource == 7)
                argsmap.put("click_content", "家族主页-分享成功");
            ReportUtil.trackAppClick(argsmap);
        }

    }
}
