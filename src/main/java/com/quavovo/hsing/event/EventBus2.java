/*
 * Keeps one shared dispatcher that takes locate JSON messages, passes them to registered
 * LocateListener objects, and can start device location for the method-1, sub_type-1 message.
 * Payload and alert messages are dispatched straight away on the caller's thread. Sub-type
 * messages are posted to the main looper, where locating may be started before listeners are told.
 * Each location fix is stored on the application object and handed to the native LocateInterface
 * with the user's sex plus one, and locating stops after a fix that is not flagged as an update.
 */
package com.quavovo.hsing.event;

import JNI.pack.LocateInterface;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.LocationHelper;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.UserInfoManager;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class EventBus2 implements LocationHelper.LocationCallback {

    /**
     * Wall-clock milliseconds of the last location start. It begins at 0, so the first sub_type-1
     * request always passes the one-hour check.
     */
    private long lastLocateTime;
    private Handler handler;

    /**
     * A concurrent queue lets dispatch loops iterate while other threads add or remove listeners.
     */
    private ConcurrentLinkedQueue<LocateListener> listeners = new ConcurrentLinkedQueue<>();

    private static EventBus2 INSTANCE = new EventBus2();
    /**
     * Set only when locating is started inside onLocateMessage.
     */
    private LocationHelper locationProvider;

    private EventBus2() {
        LogUtil.logWarn("location=======", "LocateQueryEventDispatcher 構造方法");
        // Bound to the main looper, so the location start and the sub-type dispatch run on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public static EventBus2 getInstance() {
        return INSTANCE;
    }

    /**
     * Each dispatch method walks a snapshot-free iteration of the queue and skips null entries.
     */
    private void dispatchSubType(int from) {
        for (LocateListener listener : listeners) {
            if (listener != null) {
                listener.onLocateSubType(from);
            }
        }
    }

    private void dispatchPayload(String message) {
        for (LocateListener listener : listeners) {
            if (listener != null) {
                listener.onLocatePayload(message);
            }
        }
    }

    private void dispatchAlert(String message) {
        for (LocateListener listener : listeners) {
            if (listener != null) {
                listener.onLocateAlert(message);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location, boolean isUpdate) {
        if (location==null) {
            return;
        }
        HSingApplication.getInstance().latitude = location.getLatitude();
        HSingApplication.getInstance().longitude = location.getLongitude();
        int gender = UserInfoManager.getInstance().getSelfUserInfo().sex;
        // The user's sex is passed offset by one, so a sex of 0 is sent as 1.
        LocateInterface.SetLocateInfo(location.getLatitude(), location.getLongitude(), gender+1);
        // A one-shot fix stops the provider, while update fixes leave it running.
        if (!isUpdate) {
            locationProvider.stopLocating();
        }
        LogUtil.logWarn("location=======", "LocateQueryEventDispatcher 上報定位信息");
    }


    @Override
    public void onLocationError(int status) {

    }

    /**
     * Method 2 goes to payload listeners and method 3 to alert listeners, each with the whole JSON
     * text. Method 1 reads sub_type, and any other method is ignored. A missing key throws
     * JSONException, which is swallowed, so nothing is dispatched.
     */
    public void onLocateMessage(JSONObject json) {
        try {
            final int method = json.getInt("method");
            switch (method) {
                case 2:
                    dispatchPayload(json.toString());
                    break;
                case 3:
                    dispatchAlert(json.toString());
                    break;
                case 1:
                    final int from = json.getInt("sub_type");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (from==1) {
                                // start locating again at most once an hour
                                if (System.currentTimeMillis()-lastLocateTime > 60*60*1000) {
                                    locationProvider = LocationHelper.getInstance(HSingApplication.getInstance());
                                    locationProvider.addListener(EventBus2.this);
                                    locationProvider.startLocating();
                                    // The timestamp moves only when locating actually starts. A
                                    // start at time T means a request at T+30 min is skipped and
                                    // one at T+61 min starts again.
                                    lastLocateTime = System.currentTimeMillis();
                                    LogUtil.logWarn("location=======", "LocateQueryEventDispatcher 開啟定位");
                                }

                            }
                            // Listeners get every sub_type, whether or not locating was started.
                            dispatchSubType(from);
                        }
                    });
                    break;
            }
        } catch (JSONException e) {
        }
    }

    public void removeListener(LocateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Removing before adding means a repeated registration leaves one entry, moved to the end. A
     * null listener is ignored.
     */
    public void addListener(LocateListener listener) {
        if (listener == null)
            return;
        listeners.remove(listener);
        listeners.add(listener);
    }
}
