// Stand-in for the voice SDK's (com.dorlerex.sdk) receiver of Bluetooth headset connection broadcasts.
package com.dorlerex.sdk.headset;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BluetoothHeadsetBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(intent.getAction())) {
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            if (state == BluetoothProfile.STATE_CONNECTED || state == BluetoothProfile.STATE_DISCONNECTED) {
                HeadsetPlugManager.getInstance().notifyBluetooth(state == BluetoothProfile.STATE_CONNECTED);
            }
        }
    }
}
