/* Stand-in for the AMap 3D map SDK (polyline options), for running under Robolectric. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    final List<LatLng> points = new ArrayList<LatLng>();

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    /** Drawing only; not kept. */
    public PolylineOptions width(float width) {
        return this;
    }

    /** Drawing only; not kept. */
    public PolylineOptions color(int color) {
        return this;
    }
}
