/*
 * Reports whether the default Bluetooth adapter has a device connected on the A2DP, headset or
 * health profile.
 */
package com.quavovo.hsing.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

public class BluetoothUtil {
    
    /**
     * Returns false when there is no adapter or it is switched off; otherwise returns true if any
     * of the three profiles reports STATE_CONNECTED.
     */
    public static boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            return false;
        }
        boolean enabled = mBluetoothAdapter.isEnabled();
        if (!enabled) {
            return false;
        }
        int a2dpStatus = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        int headsetStatus = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        int healthStatus = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);
        // -1 means no profile matched; which connected profile is stored doesn't matter, since
        // only the -1 marker is tested.
        int phoneStatus = -1;
        if (a2dpStatus == BluetoothProfile.STATE_CONNECTED) {
            phoneStatus = a2dpStatus;
        }
        if (headsetStatus == BluetoothProfile.STATE_CONNECTED) {
            phoneStatus = headsetStatus;
        }
        if (healthStatus == BluetoothProfile.STATE_CONNECTED) {
            phoneStatus = healthStatus;
        }
        if (phoneStatus != -1) {
            return true;
        }
        return false;

    }

}
