/*
 * Declares native login, logout and lookup calls, and hands the push device token to the native
 * layer. reportDeviceToken uses the given token or, when it is null, asks Firebase Messaging for
 * the current one. Either way, postDeviceToken prefixes the token with "android:" and runs the
 * native setDeviceToken on the thread pool's long-task executor.
 */
package JNI.pack;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.quavovo.hsing.async.ThreadPoolManager;

public class LoginJNI {
    public static native void login(
            Context applicationContext
            , int uid
            , String token
            , String appVersion
            , String hSingVersion
            , String cpu
            , int device_id
            , String conn_slave
            , String reg_source
            , String campaign
            , String zone_name
            , int svrType
            , String secSVRInfo
    );

    public static native void logout();
    public static native int sleep();
    public static native String getArcStats();

    public static native String getPersonInfo();
    public static native String getReportData();
    public static native String getProperty(String key);

    private static native void setDeviceToken(String token);

    public static void reportDeviceToken(String deviceToken) {
        if (deviceToken != null) {
            postDeviceToken("android:" + deviceToken);
            return;
        }
        // Only the success listener is attached, so if Firebase cannot supply a token nothing is
        // sent.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
            // Get new FCM registration token
            postDeviceToken("android:" + token);
        });
    }

    private static void postDeviceToken(final String content) {
        // The native call runs asynchronously, so the log line below can appear before it
        // finishes.
        ThreadPoolManager.getInstance().executeLong(() -> setDeviceToken(content));
        Log.i("TEST", "onNewToken token: " + content);
    }
}
