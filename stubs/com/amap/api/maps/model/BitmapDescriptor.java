/* Stand-in for the AMap 3D map SDK (a marker image), for running under Robolectric. */
package com.amap.api.maps.model;

/** Wraps what the image was made from: a View, a default-marker hue (Float), or null. */
public final class BitmapDescriptor {

    final Object source;

    BitmapDescriptor(Object source) {
        this.source = source;
    }
}
