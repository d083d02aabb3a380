package com.ralneria.coolplay.map;

import com.ralneria.coolplay.domain.MyLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the listeners that want the device location. clear removes one so it gets no more calls.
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

    public synchronized void clear(LocationListener listener) {
        listeners.remove(listener);
    }

    public interface LocationListener {
        void locationSuccess(MyLocation myLocation);

        void onLocationFail();
    }
}
