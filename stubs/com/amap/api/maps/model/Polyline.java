/* Stand-in for the AMap 3D map SDK (a line on the map), for running under Robolectric. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Holds a copy of the options' points, taken when it was added. */
public final class Polyline {

    private final List<LatLng> points;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<LatLng>(options.points);
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
