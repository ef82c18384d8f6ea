/*
 * Sends the user's base profile fields (nick, sex, zone, birthday) to the server and writes the
 * same values into the locally cached self user info. The server's boolean verdict is passed on to
 * every registered UpdateCallback. A lazily created singleton holds the listener list.
 * updateBaseInfo issues a GET tagged with request type 1 and passes itself as the callback, so
 * onResult only acts on that type. Static helpers dismiss or clear a shared loading dialog, and
 * checkNetworkAndRefresh either starts a head photo upload on the long-task pool or shows a
 * no-network toast.
 */
package com.quavovo.hsing.utils;

import android.text.TextUtils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.HeadPhotoUploader;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.model.Country;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.model.Zone;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.CountdownDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.LoadingDialog2;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseInfoManager implements HttpUtils.ResultCallback {

    private static CountdownDialog loadingDialog;
    /**
     * Kept free of nulls and duplicates by addListener, and notified in insertion order on each
     * type 1 result.
     */
    public ArrayList<UpdateCallback> listeners = new ArrayList<>();

    public static BaseInfoManager instance;

    private BaseInfoManager() {

    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The second null check inside the lock stops a thread that waited on the lock from creating a
     * second instance after another thread already did.
     */
    public static BaseInfoManager getInstance() {
        if (instance == null){
            synchronized (BaseInfoManager.class) {
                if (instance == null) {
                    instance = new BaseInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Dismisses first, then drops the reference, so a dialog that is still showing is not left on
     * screen without a handle.
     */
    public static void resetLoading() {
        dismissLoading();
        loadingDialog = null;
    }

    @Override
    public void onResult(int requestCode, String result, int type, Object tag) {
        // Only request type 1, the type updateBaseInfo sends, is handled; results of any other
        // type are ignored.
        if (type == 1) {
            // Stays false on a non-200 code, unparsable JSON, a response JsonResponseUtil does not
            // mark as success, or a missing response_data; listeners are still called with false
            // in all these cases.
            boolean updateResult = false;
            if (requestCode == HttpURLConnection.HTTP_OK) {
                try {
                    JSONObject resultData = new JSONObject(result);
                    if (JsonResponseUtil.isSuccess(resultData)) {
                        if (resultData.has("response_data")) {
                            updateResult = resultData.getBoolean("response_data");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            for (UpdateCallback listener : listeners) {
                listener.onResult(updateResult);
            }
        }
    }

    /**
     * Ignores null and listeners already registered, so one callback is never invoked twice for
     * the same result.
     */
    public void addListener(UpdateCallback listener){
        if(listener != null && !listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public void removeListener(UpdateCallback listener) {
        listeners.remove(listener);
    }

    /**
     * An empty nick or birthday and a null zone are left out of the request, while sex is always
     * sent; country is never sent and only feeds the locally cached zone name.
     */
    public void updateBaseInfo(String nick, int sex, Zone zone, Country country, String birth_day) {
        HashMap<String, Object> parameters = new HashMap<>();

        parameters.put("uid", HSingApplication.getInstance().getUid());
        parameters.put("token", HSingApplication.getInstance().getToken());
        parameters.put("action", "UpdateBaseInfo");

        if(!TextUtils.isEmpty(nick)) {
            parameters.put("nick", nick);
        }

        parameters.put("sex", sex);

        if (zone != null) {
            parameters.put("zone", zone.id);
        }

        if (!TextUtils.isEmpty(birth_day)) {
            parameters.put("birthday", birth_day);
        }

        // The local cache is updated before the request goes out and whatever its outcome, and it
        // takes nick and birthday as given, so an empty nick is stored locally even though it was
        // not sent.
        UserInfo selfInfo = UserInfoManager.getInstance().getSelfUserInfo();
        selfInfo.nick = nick;
        selfInfo.sex = sex;

        // For this one configured app name the cached zone is the country's name; otherwise it is
        // the zone's name. A null source gives "".
        if (ApiConfig.appName.equals("gosing")) {
            selfInfo.zone = country != null ? country.name : "";
        } else {
            selfInfo.zone = zone != null ? zone.name : "";
        }
        selfInfo.birthday = birth_day;
        UserInfoManager.getInstance().updateUserInfo(selfInfo);

        // Request type 1 is what lets onResult recognise this reply.
        HttpUtils.request(ApiConfig.webIndexUrl, "UpdateBaseInfo", HttpUtils.HttpMethod.GET, parameters, this, 1, null);
    }

    /**
     * With a network, HeadPhotoUploader runs on the long-task pool; without one, any
     * LoadingDialog2 spinner is closed and a toast explains the failure.
     */
    public void checkNetworkAndRefresh() {
        if (NetworkUtils.isNetworkAvailable()) {
            ThreadPoolManager.getInstance().executeLong(new HeadPhotoUploader());
        } else {
            LoadingDialog2.dismissLoading();
            CustomToast.showStringById(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
        }
    }

    public interface UpdateCallback{
        void onResult(boolean result);
    }
}
