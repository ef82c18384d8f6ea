/*
 * Requests one singer's gift ranking and fans the parsed result out to registered listeners.
 * requestGiftRank sends request code 1 with the singer's uid as the callback param. onResult
 * matches that code, builds three lists from the "song", "ktv" and "radio" arrays of
 * response_data, and calls every listener with them. The listener list lives in a lazily created
 * single instance.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsSongMenuGiftManager implements HttpUtils.ResultCallback {

    private static FriendsSongMenuGiftManager instance;

    /**
     * Holds no duplicates, because addListener checks contains before adding.
     */
    private ArrayList<GiftRankListener> listeners;

    private FriendsSongMenuGiftManager(){
        listeners = new ArrayList<>();
    }

    public static FriendsSongMenuGiftManager getInstance(){
        if(instance == null){
            synchronized (FriendsSongMenuGiftManager.class) {
                if(instance == null){
                    instance = new FriendsSongMenuGiftManager();
                }
            }
        }

        return instance;
    }

    @Override
    public void onResult(int resultCode, String result, int reqCode, Object param) {
        // A non-200 reply is dropped without telling listeners, and so is a body that fails to
        // parse.
        if(resultCode != 200){
            return;
        }

        try {
            JSONObject object = new JSONObject(result);
            JSONObject data = null;

            if(object.has("response_data")){
                data = object.getJSONObject("response_data");
            }
            // The success flag comes from the shared response helper, not from whether
            // response_data is present.
            boolean success = JsonResponseUtil.isSuccess(object);

            switch (reqCode) {
                case 1:
                {
                    ArrayList<FriendsSongMenuGiftItem> song = new ArrayList<FriendsSongMenuGiftItem>();
                    ArrayList<FriendsSongMenuGiftItem> ktv = new ArrayList<FriendsSongMenuGiftItem>();
                    ArrayList<FriendsSongMenuGiftItem> radio = new ArrayList<FriendsSongMenuGiftItem>();

                    // When the server reports failure, listeners are still called, with success
                    // false and three empty lists.
                    if(success){
                        // Each category is optional. A missing key leaves that list empty while
                        // the others still fill.
                        if(data.has("song")){
                            JSONArray array = data.getJSONArray("song");
                            int length = array.length();
                            for(int i = 0; i < length; i++){
                                FriendsSongMenuGiftItem item = FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(array.getJSONObject(i));
                                song.add(item);
                            }
                        }

                        if(data.has("ktv")){
                            JSONArray array = data.getJSONArray("ktv");
                            int length = array.length();
                            for(int i = 0; i < length; i++){
                                FriendsSongMenuGiftItem item = FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(array.getJSONObject(i));
                                ktv.add(item);
                            }
                        }

                        if(data.has("radio")){
                            JSONArray array = data.getJSONArray("radio");
                            int length = array.length();
                            for(int i = 0; i < length; i++){
                                FriendsSongMenuGiftItem item = FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(array.getJSONObject(i));
                                radio.add(item);
                            }
                        }
                    }

                    // Reads back the uid passed as the request param in requestGiftRank, which
                    // arrives boxed as an Integer.
                    int singerUid = (Integer)param;
                    for(GiftRankListener l : listeners){
                        // The lists go out in song, ktv, radio order, so the listener's first list
                        // parameter receives the song list.
                        l.onGiftRankLoaded(success, singerUid, song, ktv, radio);
                    }

                }
                    break;

                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addListener(GiftRankListener listener){

        if(!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public void requestGiftRank(int singerUid){
        HashMap<String , Object> params = new HashMap<>();

        params.put("action", "GetUserGiftRankExt");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("singerUid", singerUid);

        // Request code 1 selects the parsing branch in onResult. Any other code falls to default
        // and is ignored.
        HttpUtils.request(ApiConfig.webIndexUrl, "GetUserGiftRankExt", HttpUtils.HttpMethod.GET, params, this, 1, singerUid);
    }

    public void removeListener(GiftRankListener listener){
        listeners.remove(listener);
    }

    public interface GiftRankListener{
        void onGiftRankLoaded(boolean success, int singerUid, ArrayList<FriendsSongMenuGiftItem> triple, ArrayList<FriendsSongMenuGiftItem> ktv, ArrayList<FriendsSongMenuGiftItem> radio);
    }
}
