// Stand-in for the voice SDK's (com.dorlerex.sdk) receiver of wired headset plug broadcasts.
package com.dorlerex.sdk.headset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeadsetBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            HeadsetPlugManager.getInstance().notifyWired(intent.getIntExtra("state", 0) == 1);
        }
    }
}
