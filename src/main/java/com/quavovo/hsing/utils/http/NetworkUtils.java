/*
 * Reads the device's connection state from ConnectivityManager and keeps the app's chosen current
 * network, forwarding each change to the native ProtoInterface. detectNetwork describes the first
 * connected Wi-Fi or mobile network as a PkSlotKey, while setCurrentNetwork stores one and
 * notifies the native side; detecting alone stores nothing. HttpUtils also reads updateUrl to
 * decide which requests go out as GET.
 */
package com.quavovo.hsing.utils.http;

import JNI.pack.ProtoInterface;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.PkSlotKey;
import com.quavovo.hsing.utils.ResourceHelper;

public class NetworkUtils {
    /**
     * Set only through setCurrentNetwork; null means no network.
     */
    private static PkSlotKey currentNetwork = null;
    public static final String updateUrl = ResourceHelper.getInstance().getString(R.string.update_url);


    public static PkSlotKey getCurrentNetwork() {
        return currentNetwork;
    }

    /**
     * Returns the first connected Wi-Fi or mobile entry with flag true, primary 1 for Wi-Fi or 2
     * for mobile, and secondary set to the entry's subtype. Other types and disconnected entries
     * are skipped, and null is returned when none match or the service is missing.
     */
    public static PkSlotKey detectNetwork() {
        ConnectivityManager cm = (ConnectivityManager) HSingApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
            if (networkInfos != null) {
                for (int i = 0; i < networkInfos.length; i++) {
                    if (networkInfos[i] != null) {
                        int state = networkInfos[i].getType();
                        if ((ConnectivityManager.TYPE_MOBILE == state) || (ConnectivityManager.TYPE_WIFI == state)) {
                            if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                                int networkType = ConnectivityManager.TYPE_WIFI == state ? 1 : 2;
                                int secondary = networkInfos[i].getSubtype();

                                PkSlotKey result = new PkSlotKey();
                                result.flag = true;
                                result.primary = networkType;
                                result.secondary = secondary;

                                if (ConnectivityManager.TYPE_WIFI == state) {
                                    networkInfos[i].getTypeName();
                                    return result;
                                }
                                networkInfos[i].getSubtypeName();
                                return result;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * True when any network of any type reports CONNECTED, unlike detectNetwork, which counts only
     * Wi-Fi and mobile.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) HSingApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
            if (networkInfos != null) {
                for (int i = 0; i < networkInfos.length; i++) {
                    if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isNetworkAvailable() {
        return isNetworkConnected();
    }

    public static boolean isConnected() {
        return isNetworkConnected();
    }

    /**
     * A null network is reported to the native side as (0, 0); otherwise primary and secondary are
     * passed. The field is updated even when ProtoInterface has no instance, in which case nothing
     * is sent.
     */
    public static void setCurrentNetwork(PkSlotKey network) {
        currentNetwork = network;
        ProtoInterface mProtoManager = ProtoInterface.getInstance();
        if (mProtoManager != null) {

            if (network == null) {
                mProtoManager.onNetEnableChanged(0, 0);
            } else {
                mProtoManager.onNetEnableChanged(network.primary, network.secondary);
            }

        }
    }


}
