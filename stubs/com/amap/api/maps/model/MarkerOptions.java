/* Stand-in for the AMap 3D map SDK (marker options), for running under Robolectric. */
package com.amap.api.maps.model;

import java.util.ArrayList;

public final class MarkerOptions {

    LatLng position;
    String title;
    ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        icons = new ArrayList<BitmapDescriptor>();
        icons.add(icon);
        return this;
    }

    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        this.icons = icons;
        return this;
    }

    /** Nothing drags this map's markers; not kept. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    /** Drawing only; not kept. */
    public MarkerOptions perspective(boolean perspective) {
        return this;
    }
}
