/*
 * A lazily made singleton that keeps the application context and a list of listeners.
 * startLocating checks permission, then whether a provider is on, hands every listener the last
 * known fix, and registers this object with the enabled providers for live fixes. Live fixes then
 * reach every listener through onLocationChanged until stopLocating unregisters it. Failures in
 * those checks go to every listener as an error code, and nothing is registered.
 */
package com.quavovo.hsing.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Finds the device's position for the nearby-people search and the locate reports: the last
 * known fix first, then live fixes from the network and GPS providers until stopLocating.
 */
public class LocationHelper implements LocationListener {

    /** Location results. fromCache is true for the last known fix handed out at the start. */
    public interface LocationCallback {
        void onLocationChanged(Location location, boolean fromCache);

        /** 0: no permission or no fix could be had; 1: location is switched off. */
        void onLocationError(int errType);
    }

    private static LocationHelper instance;

    private final Context context;
    /**
     * Copy-on-write, so a listener may add or remove itself inside a callback without breaking the
     * loop over the list.
     */
    private final CopyOnWriteArrayList<LocationCallback> listeners = new CopyOnWriteArrayList<>();
    /**
     * Keeps repeated startLocating calls from registering twice; only stopLocating sets it back to
     * false.
     */
    private boolean locating;

    private LocationHelper(Context context) {
        // The application context is kept, so the singleton holds no activity; the context of the
        // first caller is the one used.
        this.context = context.getApplicationContext();
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    public void addListener(LocationCallback listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LocationCallback listener) {
        listeners.remove(listener);
    }

    @SuppressLint("MissingPermission")
    public void startLocating() {
        // Either the fine or the coarse permission is enough; error 0 only when both are missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            notifyError(0);
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            notifyError(0);
            return;
        }
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Both providers switched off gives error 1, the location-off case.
        if (!network && !gps) {
            notifyError(1);
            return;
        }
        // Network is preferred when it is on. The fix may be null (none known yet), and then
        // listeners wait for the first live fix.
        Location last = manager.getLastKnownLocation(network ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER);
        if (last != null) {
            for (LocationCallback listener : listeners) {
                listener.onLocationChanged(last, true);
            }
        }
        // Each call hands out the cached fix again, but updates are registered only once until
        // stopLocating.
        if (locating) {
            return;
        }
        locating = true;
        if (network) {
            // At most one fix every 60000 ms and every 100 m per provider, delivered on the main
            // thread through the main looper.
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 100, this, Looper.getMainLooper());
        }
        if (gps) {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 100, this, Looper.getMainLooper());
        }
    }

    public void stopLocating() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            // One call removes the registrations with both providers, since this same listener was
            // used for each.
            manager.removeUpdates(this);
        }
        locating = false;
    }

    private void notifyError(int errType) {
        for (LocationCallback listener : listeners) {
            listener.onLocationError(errType);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        for (LocationCallback listener : listeners) {
            listener.onLocationChanged(location, false);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
