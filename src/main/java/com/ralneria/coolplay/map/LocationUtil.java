/*
 * Hands a caller the newest location the device has cached, once, synchronously on the calling
 * thread, without asking for a new fix. register also records the listener in a list and clear
 * removes it again.
 */
package com.ralneria.coolplay.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ralneria.coolplay.domain.MyLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the listeners that want the device location. register adds one and hands it the device's
 * last known fix (or onLocationFail without one); clear removes one so it gets no more calls.
 */
public class LocationUtil {
    private static LocationUtil instance;
    private final List<LocationListener> listeners = new ArrayList<>();

    public static synchronized LocationUtil getInstance() {
        if (instance == null) {
            instance = new LocationUtil();
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    public void register(Context context, LocationListener listener) {
        // Guarded by the same lock as clear; the lookup itself runs outside it. A listener already
        // present is not added twice but still gets a result.
        synchronized (this) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists only enabled providers; the fix with the greatest getTime
            // wins, so one stamped 2000 beats one stamped 1000.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Without location permission the lookup counts as having no fix, so the listener gets
            // onLocationFail.
            best = null;
        }
        if (best == null) {
            listener.onLocationFail();
            return;
        }
        MyLocation myLocation = new MyLocation();
        myLocation.setLatitude(best.getLatitude());
        myLocation.setLongitude(best.getLongitude());
        myLocation.setAdCode("0");
        listener.locationSuccess(myLocation);
    }

    public synchronized void clear(LocationListener listener) {
        listeners.remove(listener);
    }

    public interface LocationListener {
        void locationSuccess(MyLocation myLocation);

        void onLocationFail();
    }
}
