/*
 * Runs Google sign-in for a FragmentActivity through an auto-managed GoogleApiClient that requests
 * the id, profile, email and an ID token for the web client id taken from resources. An
 * interactive login needs start() first, which sets state to 1. The client's onConnected then
 * advances state, clears the default account and launches the sign-in screen with request code
 * 101, whose result must come back through onActivityResult. signInSilently skips that screen.
 * Both paths end in handleSignInResult, which reports to the single stored Callback.
 */
package com.quavovo.hsing.utils.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.quavovo.hsing.HSingApplication;

/**
 * 该类处理Google账号相关逻辑。
 */
public class GoogleLoginHolder implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private final FragmentActivity activity;
    private final GoogleApiClient apiClient;
    private Callback callback;
    /**
     * Flow stage: 0 before start() or after a connection failure, 1 while waiting for the
     * connection after start(), and 2 once the sign-in screen is being requested.
     */
    private int state;

    public GoogleLoginHolder(FragmentActivity activity) {
        this.activity = activity;
        GoogleSignInOptions.Builder gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        gso.requestId();
        gso.requestProfile();
        String webClientId = HSingApplication.getResString(com.valtemex.hsing.R.string.default_web_client_id);
        gso.requestIdToken(webClientId);
        gso.requestEmail();
        GoogleSignInOptions opt = gso.build();

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
        // enableAutoManage ties connecting and disconnecting to the activity's lifecycle and
        // registers this as the failure listener, so the constructor never calls connect() itself.
        builder.enableAutoManage(activity, this);
        builder.addConnectionCallbacks(this);
        builder.addApi(Auth.GOOGLE_SIGN_IN_API, opt);
        this.apiClient = builder.build();
    }

    /**
     * Replaces any earlier callback; onStart fires before state becomes 1, so only a connection
     * that arrives after this call launches the sign-in screen.
     */
    public void start(Callback callback) {
        this.callback = callback;
        notifyStarted();
        state = 1;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // clearDefaultAccountAndReconnect below triggers onConnected again; by then state is 2, so
        // that second call returns instead of opening a second sign-in screen.
        if (state == 1) {
            // 开始连接
            state++;
        } else {
            return;
        }
        try {
            // Clearing the default account makes the chooser ask for an account instead of reusing
            // the last one; a failure here is only logged and sign-in still proceeds.
            apiClient.clearDefaultAccountAndReconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Intent i = Auth.GoogleSignInApi.getSignInIntent(apiClient);
            activity.startActivityForResult(i, 101);
        } catch (Exception e) {
            e.printStackTrace();
            notifyFailed();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Failures are reported only while waiting after start(); in any other stage, including
        // silent sign-in, they are ignored.
        if (state == 1) {
            state = 0;
            notifyFailed();
        }
    }


    /**
     * 在Activity.onActivityResult调用
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 101:
                // Code 101 is the one onConnected uses; any other code throws, so the activity
                // must pass only this holder's results here.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
                break;
            default:
                throw new IllegalArgumentException("GoogleLoginHolder requestCode is wrong.");
        }
    }

    /**
     * Leaves state unchanged and sends no onStart; a cached result is handled at once, otherwise
     * the pending result is handled when it arrives.
     */
    public void signInSilently(Callback callback) {
        this.callback = callback;
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(apiClient);
        if (opr.isDone()) {
            GoogleSignInResult result = opr.get();
            handleSignInResult(result);
        } else {
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    handleSignInResult(googleSignInResult);
                }
            });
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

    private void notifySuccess(String id, String name, String token) {
        if (callback != null) {
            callback.onSuccess(id, name, token);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        GoogleSignInAccount account = result.getSignInAccount();
        // A null account is the failure case for both the sign-in screen and silent sign-in; on
        // success the values go out in id, name, token order.
        if (account != null) {
            String name = account.getDisplayName();
            String id = account.getId();
            String token = account.getIdToken();
            notifySuccess(id, name, token);
        } else {
            notifyFailed();
        }
    }

    public interface Callback {
        void onStart();

        void onFailure();

        void onSuccess(String id, String name, String token);
    }
}
