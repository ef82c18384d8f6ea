/*
 * Starts a LINE login from an Activity and turns its result into Callback events. start() stores
 * the callback, sends onStart, builds a login intent with a single scope and launches it with
 * request code 102. The activity must pass its onActivityResult arguments back here. A successful
 * result that carries a profile yields onSuccess; every other outcome yields onFailure.
 */
package com.quavovo.hsing.utils.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Collections;

/**
 * 该类处理Line账号相关逻辑
 */
public class LineLoginHolder {
    private static final String TAG = "b";
    private Activity activity;
    private Callback callback;

    public LineLoginHolder(Activity activity) {
        this.activity = activity;
    }

    public void start(Callback callback) {
        this.callback = callback;
        notifyStarted();
        // 设置Auth请求参数对象。
        try {
            // app_id
            Intent loginIntent = LineLoginApi.b(activity, "YOUR_LINE_CHANNEL_ID",
                new LineAuthenticationParams.Builder().scopes(Collections.singletonList(Scope.c)).c());
            activity.startActivityForResult(loginIntent, 102);
        } catch (Exception e) {
            // An error while building or launching the intent ends the attempt with onFailure,
            // after onStart has already been sent.
            e.printStackTrace();
            notifyFailed();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 102:
                // Only code 102, the one start() uses, is accepted; any other request code throws
                // IllegalArgumentException.
                LineLoginResult loginResult = LineLoginApi.getLoginResultFromIntent(data);
                switch (loginResult.d()) {
                    case SUCCESS:
                        String accessToken = loginResult.b().a().a();
                        Log.i(TAG, "accessToken received");
                        Log.i(TAG, "result : " + loginResult.toString());

                        LineProfile profile = loginResult.c();
                        // A successful login that returns no profile is still reported as a
                        // failure.
                        if (profile != null) {
                            String id = profile.a();
                            String name = profile.b();
                            // Arguments go in name, id, token order to match this Callback, which
                            // differs from the id, name, token order used by GoogleLoginHolder.
                            notifySuccess(name, id, accessToken);
                        } else {
                            notifyFailed();
                        }
                        break;
                    // Every status other than SUCCESS is logged together with the result's error
                    // details and then reported as onFailure.
                    default:
                        Log.e(TAG, "Login FAILED!");
                        Log.e(TAG, loginResult.a().toString());
                        notifyFailed();
                        break;
                }
                break;
            default:
                throw new IllegalArgumentException("LineLoginHolder requestCode is wrong.");
        }
    }

    private void notifyStarted() {
        if (callback != null) {
            callback.onStart();
        }
    }

    private void notifyFailed() {
        if (callback != null) {
            callback.onFailure();
        }
    }

    private void notifySuccess(String name, String id, String token) {
        if (callback != null) {
            callback.onSuccess(name, id, token);
        }
    }

    public interface Callback {
        void onStart();

        void onFailure();

        void onSuccess(String name, String id, String token);
    }
}
