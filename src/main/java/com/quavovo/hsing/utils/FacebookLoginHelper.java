package com.quavovo.hsing.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

/**
 * Facebook login for the guide, login, register, binding and friend-finding screens. A login
 * reports onLoginStarted, then either onLoginSuccess(facebook id, name, token) once the profile's name has been
 * read, or onLoginError when the login is cancelled or fails. The screen passes its
 * onActivityResult on to this helper (unless it already hands it to the shared CallbackManager).
 */
public class FacebookLoginHelper implements FacebookCallback<LoginResult> {

    public interface FacebookLoginCallback {
        void onLoginStarted();

        void onLoginError();

        void onLoginSuccess(String facebookId, String name, String token);
    }

    private final CallbackManager callbackManager;
    private FacebookLoginCallback callback;

    public FacebookLoginHelper() {
        this(CallbackManager.Factory.create());
    }

    /** Uses the screen's own CallbackManager, so its onActivityResult reaches this login too. */
    public FacebookLoginHelper(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
        LoginManager.getInstance().registerCallback(callbackManager, this);
    }

    public void setCallback(FacebookLoginCallback callback) {
        this.callback = callback;
    }

    public void login(Activity activity) {
        if (callback != null) {
            callback.onLoginStarted();
        }
        LoginManager.getInstance().logInWithReadPermissions(activity, FacebookUtil.FB_PERMISSIONS);
    }

    public void login(Fragment fragment) {
        if (callback != null) {
            callback.onLoginStarted();
        }
        LoginManager.getInstance().logInWithReadPermissions(fragment, FacebookUtil.FB_PERMISSIONS);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(LoginResult result) {
        final AccessToken token = result.getAccessToken();
        // The name comes from the profile; a failed profile read still logs in with an empty name.
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, com.facebook.GraphResponse response) {
                String name = object != null ? object.optString("name", "") : "";
                if (callback != null) {
                    callback.onLoginSuccess(token.getUserId(), name, token.getToken());
                }
            }
        });
        android.os.Bundle parameters = new android.os.Bundle();
        parameters.putString("fields", "id,name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onLoginError();
        }
    }

    @Override
    public void onError(FacebookException error) {
        LogUtil.logError("FacebookLoginHelper", "login failed: " + error);
        if (callback != null) {
            callback.onLoginError();
        }
    }
}
