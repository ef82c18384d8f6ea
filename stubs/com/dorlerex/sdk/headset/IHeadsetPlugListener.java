// Stand-in for the voice SDK's (com.dorlerex.sdk) listener for headsets being plugged in or out.
package com.dorlerex.sdk.headset;

public interface IHeadsetPlugListener {
    void notifyWiredHeadsetPlugged(boolean plugged);

    void notifyBluetoothHeadsetPlugged(boolean plugged);
}
