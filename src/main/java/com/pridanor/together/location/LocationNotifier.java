package com.pridanor.together.location;

import com.pridanor.together.api.model.GpsLocation;

import java.util.ArrayList;
import java.util.Iterator;

public class LocationNotifier {
    private static LocationNotifier instance = null;
    private ArrayList<LocationListener> listeners = new ArrayList();

    public static LocationNotifier getInstance() {
        if (instance == null) {
            instance = new LocationNotifier();
        }
        return instance;
    }

    public void addListener(LocationListener listener) {
        this.listeners.add(listener);
    }

    public void notifyLocation(GpsLocation location, boolean isCache) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            LocationListener listener = (LocationListener)iterator.next();
            listener.onLocation(location, isCache);
        }

    }

    public interface LocationListener {
        void onLocation(GpsLocation location, boolean isCache);
    }
}
