/* Stand-in for the AMap 3D map SDK (marker image factory), for running under Robolectric. */
package com.amap.api.maps.model;

import android.view.View;

public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0.0F;

    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor(view);
    }

    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor(null);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
