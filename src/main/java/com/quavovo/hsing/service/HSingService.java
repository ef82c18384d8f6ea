/*
 * onCreate stores the current network and registers one receiver for connectivity changes and
 * headset plugs. The receiver splits by action: a headset plug goes to every event callback with
 * the plugged and microphone flags, and anything else runs onNetworkChanged. onNetworkChanged
 * detects the network again, stores it and passes it to every network callback. The other public
 * methods only add or remove callbacks in those two lists; callers must remove their own
 * callbacks. onBind returns a LocalBinder that hands out this instance.
 */
package com.quavovo.hsing.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

import com.quavovo.hsing.event.EventCallback;
import com.quavovo.hsing.event.ResponseCallback;
import com.quavovo.hsing.utils.PkSlotKey;
import com.quavovo.hsing.utils.http.NetworkUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Background service that the application binds at start. It watches the network and the
 * headset: each network change is stored through NetworkUtils.setCurrentNetwork and handed to the
 * network callbacks (rooms, uploads, the player); each headset change goes to the event
 * callbacks (the accompaniment players).
 */
public class HSingService extends Service {

    /** Listener names that the rooms use; each hears of network changes. */
    public interface ServiceListener extends ResponseCallback {
    }

    public interface ServiceCallback extends ResponseCallback {
    }

    public interface StateListener extends ResponseCallback {
    }

    /**
     * Clients in the same process get the service object itself and can call its methods directly.
     */
    public class LocalBinder extends Binder {
        public HSingService getService() {
            return HSingService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * Copy-on-write lists let a callback add or remove callbacks while a notification loop is
     * running, because each loop walks a snapshot.
     */
    private final CopyOnWriteArrayList<ResponseCallback> networkCallbacks = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<EventCallback> eventCallbacks = new CopyOnWriteArrayList<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // A missing extra reads as 0, which counts as unplugged and without a microphone.
                boolean plugged = intent.getIntExtra("state", 0) == 1;
                boolean hasMic = intent.getIntExtra("microphone", 0) == 1;
                for (EventCallback callback : eventCallbacks) {
                    callback.onHeadsetChanged(plugged, hasMic);
                }
            } else {
                // Only the two actions in the filter arrive here, so any other action means a
                // connectivity change.
                onNetworkChanged();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The network is stored right away, so it has a value before the first broadcast arrives.
        NetworkUtils.setCurrentNetwork(NetworkUtils.detectNetwork());
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered here, matching its registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Stores the network now in use (null when there is none) and tells every callback. */
    void onNetworkChanged() {
        PkSlotKey network = NetworkUtils.detectNetwork();
        NetworkUtils.setCurrentNetwork(network);
        for (ResponseCallback callback : networkCallbacks) {
            callback.onResponse(network);
        }
    }

    public void addNetworkCallback(ResponseCallback callback) {
        // Null callbacks and callbacks already listed are ignored, so each callback hears a change
        // once.
        if (callback != null && !networkCallbacks.contains(callback)) {
            networkCallbacks.add(callback);
        }
    }

    public void removeNetworkCallback(ResponseCallback callback) {
        networkCallbacks.remove(callback);
    }

    /**
     * register, addListener and bindMediaService all add to the network list; MediaService is
     * passed as a ResponseCallback.
     */
    public void register(ResponseCallback callback) {
        addNetworkCallback(callback);
    }

    public void addListener(ResponseCallback callback) {
        addNetworkCallback(callback);
    }

    public void removeListener(ResponseCallback callback) {
        removeNetworkCallback(callback);
    }

    public void bindMediaService(MediaService service) {
        addNetworkCallback(service);
    }

    public void unbindMediaService(MediaService service) {
        removeNetworkCallback(service);
    }

    public void addEventCallback(EventCallback callback) {
        // The event list follows the same rules: null and duplicate callbacks are ignored.
        if (callback != null && !eventCallbacks.contains(callback)) {
            eventCallbacks.add(callback);
        }
    }

    public void removeEventCallback(EventCallback callback) {
        eventCallbacks.remove(callback);
    }

    /**
     * These two are aliases for adding and removing event callbacks.
     */
    public void registerEventCallback(EventCallback callback) {
        addEventCallback(callback);
    }

    public void unregisterEventCallback(EventCallback callback) {
        removeEventCallback(callback);
    }
}
