package com.quavovo.hsing.utils;

import android.app.Activity;
import android.content.Intent;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.AccountLoginActivity;
import com.quavovo.hsing.activity.StartActivity;
import com.quavovo.hsing.event.LoginEventDispatcher;
import com.quavovo.hsing.event.LoginResultListener;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import JNI.pack.ProtoInterface;

/**
 * Starts and ends the signed-in session: login through the proto layer (phone, Facebook, Google,
 * LINE, or uid and token for a relogin), logout, being kicked out, and leaving the app.
 */
public class SessionUtils {

    /**
     * Logs in with the given type (1 phone, 3 Facebook, 4 uid and token, 5 Google, 6 LINE) and
     * credentials. The result reaches the listener, and every other login listener, through
     * LoginEventDispatcher.
     */
    public static void startSocialLogin(Activity activity, LoginResultListener listener, int loginType,
                                        String account, String password) {
        HSingApplication app = HSingApplication.getInstance();
        app.loginType = loginType;
        app.account = account;
        // A relogin by uid and token keeps the number and password of the account it renews.
        if (loginType != 4) {
            app.loginNumber = account;
            app.loginPassword = password;
        }
        if (listener != null) {
            LoginEventDispatcher.getInstance().addListener(listener);
        }
        ProtoInterface.getInstance().login2(loginType, UrlConfig.gatewayHost, account, password);
    }

    /** The user logs out: the session ends and the start screen opens without auto-login. */
    public static void logout() {
        endSession();
        restart();
    }

    /**
     * Another device took the account: the session ends and the phone login opens, which says why
     * (its "kicked" extra) and leaves the K-room.
     */
    public static void kickOut() {
        endSession();
        ActivityLauncher.finishAll();
        HSingApplication app = HSingApplication.getInstance();
        Intent intent = new Intent(app, AccountLoginActivity.class).putExtra("kicked", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app.startActivity(intent);
    }

    /** Closes every screen and ends the process, as a declined forced update does. */
    public static void exitApp() {
        ActivityLauncher.finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** Ends the session, then leaves the app. */
    public static void forceExit() {
        endSession();
        exitApp();
    }

    /**
     * The first IPv4 address of the host, or null when it does not resolve. The tag names the
     * room kind (-1 K-room, -2 radio, -3 live) in the log.
     */
    public static String resolveIpv4(String host, int tag) {
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        } catch (UnknownHostException e) {
            LogUtil.logWarn("SessionUtils", "dns failed " + tag + " " + host);
        }
        return null;
    }

    /** Logs out of the proto layer, forgets the saved password and clears the user's state. */
    private static void endSession() {
        HSingApplication app = HSingApplication.getInstance();
        int uid = app.getUid();
        ProtoInterface.getInstance().logout();
        app.setLogined(false);
        if (uid != 0) {
            new AccountManager2(app).clearPassword(uid);
        }
        app.setToken(null);
        AppStateReset.resetState();
    }

    private static void restart() {
        ActivityLauncher.finishAll();
        HSingApplication app = HSingApplication.getInstance();
        Intent intent = new Intent(app, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app.startActivity(intent);
    }
}
