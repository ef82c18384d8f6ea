/*
 * Manages the daily sign-in task as a lazily created singleton that talks to
 * ApiConfig.webIndexUrl. Each request method builds a parameter map with an action name plus the
 * current uid and token from HSingApplication, then hands HttpUtils.request a lambda that parses
 * the JSON reply. Results reach callers through SignInContract callbacks, usually onStart first
 * and then either a success method or onError, and sign-in state changes are also posted on
 * EventBus. A cached SignInBean is shared between the calls, and helpFriend keeps its invite code
 * so retryFriendHelp can resend it once the user is logged in.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.mvp.contract.SignInContract;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.EventBus.EventMessage;
import com.quavovo.hsing.mvp.model.SignInAward;
import com.quavovo.hsing.mvp.model.SignInBean;
import com.quavovo.hsing.mvp.view.SignInDialog;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.utils.http.HttpUtils.HttpMethod;
import com.quavovo.hsing.views.CustomToast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile SignInManager instance;
    /**
     * Last sign-in data loaded by getSignInTask; signIn, openAward and inviteFriends patch it in
     * place, and it is null until the first successful load or after clearSignInBean.
     */
    private SignInBean signInBean;
    /**
     * True once helpFriend has handed a friendHelp request to HttpUtils; false when it was skipped
     * for lack of a uid or token.
     */
    private boolean friendHelpSent;
    /**
     * Last non-empty key given to helpFriend, kept so retryFriendHelp can resend it after login.
     */
    private String inviteCode;

    private SignInManager() {
    }

    public static SignInManager getInstance() {
        if (instance == null) {
            synchronized (SignInManager.class) {
                if (instance == null) {
                    instance = new SignInManager();
                }
            }
        }
        return instance;
    }

    /**
     * Resends only when the last attempt was skipped; before any helpFriend call inviteCode is
     * null, so helpFriend returns at its empty check and nothing is sent.
     */
    public void retryFriendHelp() {
        if (!friendHelpSent) {
            helpFriend(inviteCode);
        }
    }

    public void setAutoRefresh(boolean autoRefresh) {
        // No-op
    }

    public void inviteFriends(final SignInContract.MessageCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "signInTask.inviteFriends");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());

        // The lambda runs when the response arrives; every path that does not reach the return
        // inside it ends in onError, including a non-200 code, a failed check or a JSONException.
        HttpUtils.request(ApiConfig.webIndexUrl, "signInTask.inviteFriends", HttpMethod.POST, params,
                (code, content, headers, extraData) -> {
                    if (code == 200) {
                        try {
                            JSONObject json = new JSONObject(content);
                            if (ResponseParser.isSuccess(json)) {
                                JSONObject data = ResponseParser.getData(json);
                                if (data != null) {
                                    String ret = data.optString("ret");
                                    String key = data.optString("key");
                                    // optString yields "" for a missing field, so a response
                                    // without a key fails here even when ret is "0".
                                    if (TextUtils.equals(ret, "0") && !TextUtils.isEmpty(key)) {
                                        // Only an already loaded bean with an invite section is
                                        // updated; otherwise the key still reaches the callback.
                                        if (signInBean != null && signInBean.invite != null) {
                                            signInBean.invite.key = key;
                                        }
                                        if (callback != null) {
                                            callback.onMessage(key);
                                        }
                                        return;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (callback != null) {
                        callback.onError();
                    }
                }, 0, null);
    }

    public void getSignInTask(final SignInContract.SignInDataCallback callback) {
        if (callback != null) {
            callback.onStart();
        }

        // Hands cached data over at once so the caller has something to show while the network
        // call runs; the fresh copy later arrives through onDataRefreshed.
        if (signInBean != null && callback != null) {
            callback.onDataLoaded(signInBean);
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "signInTask.getSignInTask");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());

        HttpUtils.request(ApiConfig.webIndexUrl, "signInTask.getSignInTask", HttpMethod.GET, params,
                (code, content, headers, extraData) -> {
                    if (code == 200) {
                        try {
                            JSONObject json = new JSONObject(content);
                            // Gates on ResponseParser.isValid, where the other calls here use
                            // isSuccess.
                            if (ResponseParser.isValid(json)) {
                                JSONObject data = ResponseParser.getData(json);
                                if (data != null) {
                                    SignInBean bean = new Gson().fromJson(data.toString(), SignInBean.class);
                                    // Called before the bean is cached or delivered, so the
                                    // callback and later readers of signInBean all see the days it
                                    // builds.
                                    bean.createDays();
                                    signInBean = bean;

                                    if (callback != null) {
                                        callback.onDataRefreshed(bean);
                                    }

                                    // Event 10108 carries refresh set to true and the new bean's
                                    // isSignedIn() result.
                                    EventMessage msg = new EventMessage(10108);
                                    msg.refresh = true;
                                    msg.signedIn = bean.isSignedIn();
                                    EventBus.getInstance().post(msg);
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (callback != null) {
                        callback.onError();
                    }
                }, 0, null);
    }

    public void openAward(final int index, final SignInContract.AwardCallback callback) {
        if (callback != null) {
            callback.onStart();
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "signInTask.openAward");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        // idx picks which extra award entry to open; the same index is reused below to patch the
        // cache.
        params.put("idx", index);

        HttpUtils.request(ApiConfig.webIndexUrl, "signInTask.openAward", HttpMethod.POST, params,
                (code, content, headers, extraData) -> {
                    if (code == 200) {
                        try {
                            JSONObject json = new JSONObject(content);
                            if (ResponseParser.isSuccess(json)) {
                                JSONObject data = ResponseParser.getData(json);
                                if (data != null) {
                                    SignInAward award = new Gson().fromJson(data.toString(), SignInAward.class);

                                    // The size check keeps remove and add in bounds: with three
                                    // cached awards, index 2 swaps the last entry for the returned
                                    // one, while index 3 leaves the cache alone and still passes
                                    // the award to the callback.
                                    if (signInBean != null && signInBean.extraAward != null &&
                                            signInBean.extraAward.list != null &&
                                            signInBean.extraAward.list.size() > index) {
                                        signInBean.extraAward.list.remove(index);
                                        signInBean.extraAward.list.add(index, award);
                                    }

                                    if (callback != null) {
                                        callback.onSuccess(award);
                                    }
                                    return;
                                }
                            } else {
                                // A failed business result shows the server message, if any, as a
                                // toast and then still falls through to onError.
                                String errorMsg = ResponseParser.getErrorMessage(json);
                                if (!TextUtils.isEmpty(errorMsg)) {
                                    CustomToast.showPlainText(HSingApplication.getInstance(), errorMsg);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (callback != null) {
                        callback.onError();
                    }
                }, 0, index);
    }

    public void signIn(final SignInContract.SignInResultCallback callback) {
        if (callback != null) {
            callback.onStart();
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "signInTask.signin");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());

        HttpUtils.request(ApiConfig.webIndexUrl, "signInTask.signin", HttpMethod.POST, params,
                (code, content, headers, extraData) -> {
                    if (code == 200) {
                        try {
                            JSONObject json = new JSONObject(content);
                            if (ResponseParser.isSuccess(json)) {
                                JSONObject data = ResponseParser.getData(json);
                                if (data != null) {
                                    EventMessage msg = new EventMessage(10107);
                                    int ret = data.optInt("ret");
                                    String message = data.optString("msg");
                                    // optInt returns 0 for a missing ret, so only the msg text
                                    // "ok" then decides success.
                                    boolean success = ret == 0 && "ok".equals(message);
                                    // -1 means the user had already signed in today
                                    msg.signedIn = success || ret == -1;
                                    EventBus.getInstance().post(msg);

                                    // Patches the cache locally instead of reloading: a bean at 4
                                    // days becomes 5, is marked signed in, and createDays
                                    // recomputes the days from that.
                                    if (success && signInBean != null) {
                                        signInBean.hasSignIned = 1;
                                        signInBean.days++;
                                        signInBean.createDays();
                                    }

                                    // Reached for every parsed response with data, including ret
                                    // -1 and other failures, so the callback gets the cached bean,
                                    // which may be null or unchanged.
                                    if (callback != null) {
                                        callback.onSuccess(signInBean);
                                    }
                                    return;
                                }
                            } else {
                                // Same handling as in openAward: toast the server message when
                                // present, then onError.
                                String errorMsg = ResponseParser.getErrorMessage(json);
                                if (!TextUtils.isEmpty(errorMsg)) {
                                    CustomToast.showPlainText(HSingApplication.getInstance(), errorMsg);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (callback != null) {
                        callback.onError();
                    }
                }, 0, null);
    }

    public void clearSignInBean() {
        signInBean = null;
    }

    /**
     * Records today's first login through AppPrefs only after the dialog has been shown.
     */
    public void showSignInDialog(Context context, SignInDialogListener listener) {
        SignInDialog dialog = new SignInDialog(context, listener);
        dialog.show();
        AppPrefs.getInstance().recordTodayFirstLogin();
    }

    public void helpFriend(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // Stored before the login check so a call made while logged out can be replayed by
        // retryFriendHelp.
        inviteCode = key;

        int uid = HSingApplication.getInstance().getUid();
        String token = HSingApplication.getInstance().getToken();
        // Without a positive uid and a token the request is not sent, and the flag stays false for
        // a later retry.
        if (uid <= 0 || TextUtils.isEmpty(token)) {
            friendHelpSent = false;
            return;
        }

        // Set before the request, which has no response callback, so the flag means sent rather
        // than accepted, and retryFriendHelp will not send it again even if the server rejects it.
        friendHelpSent = true;
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "signInTask.friendHelp");
        params.put("inviteCode", key);
        params.put("uid", uid);
        params.put("token", token);

        HttpUtils.request(ApiConfig.webIndexUrl, "signInTask.friendHelp", HttpMethod.POST, params, null, 0, null);
    }

    public interface SignInDialogListener {
        void onClose();
    }
}
