/*
 * Pins and unpins songs in a song friends circle by sending setStickSong or deleteStickSong
 * requests, and acts as the callback for both. onResult turns the reply into an EventBus message
 * with code 10105 for pin or 10106 for unpin, caches up to two pinned song ids from the data
 * array, and passes the message to handleStickResult. handleStickResult dismisses the loading
 * dialog, shows a toast, updates the item's stick flag and reposts the message. placeStickedItem
 * reorders a local list: pinned items go first, and a demoted item is reinserted among the
 * unpinned ones by song id.
 */
package com.quavovo.hsing.utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.LoadingDialog2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickSongManager implements HttpUtils.ResultCallback{

    private static final int SET_STICK = 1;
    private static final int CANCEL_STICK = 2;

    private static StickSongManager instance;
    /**
     * Holds only the positive ids from the last successful reply, at most two. cacheStickedIds
     * replaces the whole list each time.
     */
    private ArrayList<Integer> stickedSongIds = new ArrayList<>();
    private StickSongManager(){}

    public static StickSongManager getInstance(){
        if(instance == null){
            synchronized (StickSongManager.class){
                if(instance == null){
                    instance = new StickSongManager();
                }
            }
        }
        return instance;
    }

    private void handleStickResult(EventBus.EventMessage message){
        // The loading dialog is dismissed for every outcome, network errors included.
        LoadingDialog2.dismiss();
        if(message.networkError){
            CustomToast.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
        }else{
            if (message.success) {
                // Any code other than 10105 is handled as an unpin result.
                if(message.code == 10105){
                    CustomToast.showPlainText(HSingApplication.getInstance(), HSingApplication.getResString(R.string.be_top_success));
                    SongFriendsCircleItem item = (SongFriendsCircleItem)message.data;
                    if(item != null){
                        // On pin, the flag is set before the message is reposted, so listeners see
                        // mStick as 1. The unpin branch below reposts first and then sets the flag
                        // to 0.
                        item.mStick = 1;
                        EventBus.getInstance().post(message);
                    }
                }else{
                    CustomToast.showPlainText(HSingApplication.getInstance(), HSingApplication.getResString(R.string.cancel_be_top_success));
                    SongFriendsCircleItem item = (SongFriendsCircleItem)message.data;
                    if(item != null){
                        EventBus.getInstance().post(message);
                        item.mStick = 0;
                    }
                }
            } else {
                // A failed reply without an error message shows no toast.
                if(message.errorMessage != null) {
                    CustomToast.showPlainText(HSingApplication.getInstance(), message.errorMessage);
                }
            }
        }
    }

    @Override
    public void onResult(int status, String result, int code, Object extra) {
        // Unknown request codes leave message null, and the reply is ignored.
        EventBus.EventMessage message = null;
        switch (code){
            case SET_STICK:
                message = new EventBus.EventMessage(10105);
                break;

            case CANCEL_STICK:
                message = new EventBus.EventMessage(10106);
                break;
        }
        if(message != null){
            if(status == 200){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(ResponseParser.isSuccess(jsonObject)) {
                        JSONArray array = ResponseParser.getDataArray(jsonObject);
                        if(array != null) {
                            // The message's extra carries how many ids the server returned; data
                            // later carries the request's item.
                            message.extra = array.length();
                            // Missing positions become 0, which cacheStickedIds skips. For
                            // example, a data array of [812] caches only 812.
                            int sid1 = array.length() > 0 ? array.optInt(0) : 0;
                            int sid2 = array.length() > 1 ? array.optInt(1) : 0;
                            cacheStickedIds(sid1, sid2);
                        }
                        // A success reply without a data array still counts as success, but the
                        // cached ids stay unchanged.
                        message.success = true;
                    }else {
                        message.errorCode = ResponseParser.getErrorCode(jsonObject);
                        message.errorMessage = ResponseParser.getErrorMessage(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message.errorMessage = e.getMessage();
                }

            }else {
                message.networkError = true;
            }
            // The item passed as the request extra travels as message.data so the handler can
            // update its stick flag.
            message.data = extra;
            handleStickResult(message);
        }
    }

    public void cancelStickSong(SongFriendsCircleItem item)
    {
        final String Action = "deleteStickSong";
        HashMap<String, Object> params = new HashMap<>();
        params.put("action",Action);
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("sid",item.mSong.SongId);

        HttpUtils.request(UrlConfig.webIndexUrl, Action, HttpUtils.HttpMethod.GET, params, this, CANCEL_STICK, item);
    }

    /**
     * Returns the live list itself, so callers see later changes made by cacheStickedIds.
     */
    public ArrayList getStickedSongIds(){
        return stickedSongIds;
    }

    public void setStickSong(final SongFriendsCircleItem item)
    {

        final String Action = "setStickSong";
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", Action);
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("sid", item.mSong.SongId);

        HttpUtils.request(UrlConfig.webIndexUrl, Action, HttpUtils.HttpMethod.GET, params, this, SET_STICK, item);
    }

    /**
     * A pinned item moves to the front, and a third pinned item, now at index 2, is demoted in its
     * place. For example, pinned A and B plus a newly pinned C give C, A, B, and B is then
     * unpinned. An item that is not pinned is removed and reinserted by song id.
     */
    public void placeStickedItem(SongFriendsCircleItem item, ArrayList<SongFriendsCircleItem> data, boolean dropIfNotFound){
        if(item.isStick()){
            data.remove(item);
            data.add(0, item);
            // a stuck item pushed to index 2 loses its stick and is placed again
            item = data.size() > 2 ? data.get(2) : null;
            if(item == null || !item.isStick()){
                return;
            }
        }
        data.remove(item);
        item.mStick = 0;
        // The item goes before the first unpinned entry whose SongId is smaller. For example, with
        // unpinned ids 90, 70 and 40, id 60 lands where 40 was. With no smaller id, the item is
        // appended, or left out of the list when dropIfNotFound is true.
        int index = 0;
        boolean find = false;
        for (; index < data.size(); ++index){
            SongFriendsCircleItem object = data.get(index);
            if(!object.isStick()){
                if(object.mSong.SongId < item.mSong.SongId){
                    find = true;
                    break;
                }
            }
        }
        if(!find){
            if(!dropIfNotFound){
                find = true;
            }
        }
        if(find) {
            data.add(index, item);
        }
    }

    public void cacheStickedIds(int sid1, int sid2){
        // Clearing first means a reply with fewer ids also forgets the older ones.
        stickedSongIds.clear();
        if(sid1 > 0){
            stickedSongIds.add(sid1);
        }
        if(sid2 > 0){
            stickedSongIds.add(sid2);
        }
    }
}
