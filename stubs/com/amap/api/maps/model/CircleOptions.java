/* Stand-in for the AMap 3D map SDK (circle options), for running under Robolectric. */
package com.amap.api.maps.model;

public final class CircleOptions {

    LatLng center;
    double radius;
    int fillColor;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    /** Drawing only; not kept. */
    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    /** Drawing only; not kept. */
    public CircleOptions strokeWidth(float width) {
        return this;
    }
}
