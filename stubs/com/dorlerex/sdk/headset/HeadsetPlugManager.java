// Stand-in for the voice SDK's (com.dorlerex.sdk) fan-out of headset events to its listeners.
package com.dorlerex.sdk.headset;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HeadsetPlugManager {
    private static final HeadsetPlugManager INSTANCE = new HeadsetPlugManager();

    private final List<IHeadsetPlugListener> listeners = new CopyOnWriteArrayList<>();

    public static HeadsetPlugManager getInstance() {
        return INSTANCE;
    }

    public void registerHeadsetPlugListener(IHeadsetPlugListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterHeadsetPlugListener(IHeadsetPlugListener listener) {
        listeners.remove(listener);
    }

    void notifyWired(boolean plugged) {
        for (IHeadsetPlugListener listener : listeners) {
            listener.notifyWiredHeadsetPlugged(plugged);
        }
    }

    void notifyBluetooth(boolean plugged) {
        for (IHeadsetPlugListener listener : listeners) {
            listener.notifyBluetoothHeadsetPlugged(plugged);
        }
    }
}
