/*
 * Loads wealth ranking lists and the user's wealth info from the server and hands them to
 * registered listeners. Rank requests use the rank type, 0 to 3, as their request code. onResult
 * saves each 200 reply to a per-type cache file before dispatching it, and loadRankFromCache
 * replays that file through the same dispatch with the cached flag set. Request code 4 carries
 * wealth info, which is decoded with Gson and passed to wealth listeners.
 */
package com.quavovo.hsing.utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.RichItem;
import com.quavovo.hsing.model.WealthInfo;
import com.quavovo.hsing.utils.http.HttpUtils;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WealthManager implements HttpUtils.ResultCallback {

    /**
     * Each instance has its own listener lists, so listeners must be added to the instance that
     * issues the request.
     */
    public static volatile WealthManager instance;
    private ArrayList<RankListener> rankListeners;
    private ArrayList<WealthInfoListener> wealthListeners;

    public WealthManager() {
        rankListeners = new ArrayList<>();
        wealthListeners = new ArrayList<>();
    }

    public static WealthManager getInstance(){
        if(instance == null){
            synchronized (WealthManager.class){
                if(instance == null){
                    instance = new WealthManager();
                }
            }
        }

        return instance;
    }

    private void dispatchRankResult(String result, int type, boolean cache){
        // Stays false unless parsing reaches the end.
        boolean flag = false;
        JSONObject object ;
        String rank = "";
        String wealth = "";
        ArrayList<RichItem> richItems = new ArrayList<>();

        try {
            object = new JSONObject(result);
            JSONObject status = object.getJSONObject("response_status");
            // A response_status with a "code" key counts as failure and leaves the lists empty.
            if(!status.has("code")){
                JSONObject data = object.getJSONObject("response_data");
                JSONArray array = data.getJSONArray("rankList");

                JSONObject myRank = data.getJSONObject("myRank");
                if(myRank != null){
                    if(myRank.has("rank")){
                        rank = myRank.getString("rank");
                        // Rank "0" is shown as the localized "none" text in lower case.
                        if("0".equals(rank)){
                            rank = ResourceHelper.getInstance().getString(R.string.still_none).toLowerCase();
                        }
                    }

                    if(myRank.has("wealthValue")){
                        wealth = myRank.getString("wealthValue");

                    }
                }

                int length = array.length();
                for(int i = 0; i < length; i++){
                    RichItem item = RichItem.parseFromJson(array.getJSONObject(i));
                    richItems.add(item);
                }
                // On a JSONException listeners still run, with success false and whatever rank,
                // wealth and items were read before it.
                flag = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int size = rankListeners.size();
        for(int i = 0; i < size; i++){
            RankListener l = rankListeners.get(i);
            // The cached flag picks which callback fires, so listeners can tell replayed data from
            // fresh data.
            if(cache){
                l.onCachedRankLoaded(flag, richItems, type, rank, wealth);
            }else{
                l.onRankLoaded(flag, richItems, type, rank, wealth);
            }
        }
    }

    private File getRankCacheFile(int type){
        File file;
        // Types map to daily, weekly, monthly and total files, and any other type falls back to
        // the daily file.
        switch (type) {
            case 0:
                file = new File(FileUtil.downloadPath(), "cache_rich_file_daily");
                break;
            case 1:
                file = new File(FileUtil.downloadPath(), "cache_rich_file_weekly");
                break;
            case 2:
                file = new File(FileUtil.downloadPath(), "cache_rich_file_monthly");
                break;
            case 3:
                file = new File(FileUtil.downloadPath(), "cache_rich_file_totally");
                break;

            default:
                file = new File(FileUtil.downloadPath(), "cache_rich_file_daily");
                break;
        }

        return file;
    }

    @Override
    public void onResult(int resultCode, String data, int reqCode, Object param) {
        // Non-200 replies neither update the cache nor reach listeners.
        if(resultCode != 200){
            return;
        }

        switch (reqCode) {
            case 0:
            case 1:
            case 2:
            case 3:
                //保存数据到本地
                FileUtil.saveStringToFile(getRankCacheFile(reqCode), data, false);
                dispatchRankResult(data, reqCode, false);
                break;

            case 4:
                handleWealthInfo(data);
                break;

            default:
                break;
        }
    }

    public void loadRankFromCache(int type){
        // Text that fails to parse gives onCachedRankLoaded success false and an empty list.
        String value = FileUtil.readFile(getRankCacheFile(type), false);
        dispatchRankResult(value, type, true);
    }

    public void requestRank(int type){
        HashMap<String , Object> params = new HashMap<String , Object>();
        // Only types 0 to 3 are sent. Any other type returns without a request or a callback.
        switch (type) {
            case 0:
                params.put("type", 0);
                break;

            case 1:
                params.put("type", 1);
                break;

            case 2:
                params.put("type", 2);
                break;

            case 3:
                params.put("type", 3);
                break;

            default:
                return;
        }

        params.put("action", "wealth.getWealthRank");
        params.put("source", 1);
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());

        // The type goes in as both request code and param, so onResult can pick the cache file
        // from the code.
        HttpUtils.request(ApiConfig.webIndexUrl, "wealth.getWealthRank", HttpUtils.HttpMethod.GET, params, this, type, type);
    }

    private void handleWealthInfo(String result){
        JSONObject object;
        try {
            object = new JSONObject(result);

            String error = JsonResponseUtil.getErrorMessage(object);
            // A non-empty error message ends handling without any listener call.
            if(error != null && !error.equals("")){
                return;
            }

            JSONObject data = object.getJSONObject("response_data");
            // wealthInfo is a string holding its own JSON, which Gson decodes into WealthInfo.
            String wealthInfo = data.getString("wealthInfo");
            Gson gson = new Gson();
            WealthInfo info = gson.fromJson(wealthInfo, WealthInfo.class);

            int size = wealthListeners.size();
            for (int i = 0; i < size; i++) {
                WealthInfoListener listener = wealthListeners.get(i);
                listener.onWealthInfoChanged(info);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestWealthInfo(){
        HashMap<String , Object> params = new HashMap<String , Object>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "wealth.getWealthInfo");

        // Sent as POST, unlike the rank request, and code 4 routes the reply to handleWealthInfo.
        HttpUtils.request(ApiConfig.webIndexUrl, "wealth.getWealthInfo", HttpUtils.HttpMethod.POST, params, this, 4, null);
    }

    public void addRankListener(RankListener l){
        if(l != null){
            // Duplicates are not filtered, so a listener added twice is called twice per result,
            // and removal takes out one occurrence.
            rankListeners.add(l);
        }
    }

    public void addWealthListener(WealthInfoListener l){
        if(l != null){
            wealthListeners.add(l);
        }
    }

    public void removeRankListener(RankListener l){
        if(l != null){
            rankListeners.remove(l);
        }
    }

    public void removeWealthListener(WealthInfoListener l){
        if(l != null){
            wealthListeners.remove(l);
        }
    }

    public interface RankListener{
        void onRankLoaded(boolean success, ArrayList<RichItem> items, int type, String rank, String wealth);
        void onCachedRankLoaded(boolean success, ArrayList<RichItem> items, int type, String rank, String wealth);
    }

    public interface WealthInfoListener{
        void onWealthInfoChanged(WealthInfo info);
    }
}
