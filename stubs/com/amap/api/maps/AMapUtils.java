/* Stand-in for the AMap 3D map SDK (map math utilities), for running under Robolectric. */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class AMapUtils {

    /** Great-circle distance in metres (haversine, WGS-84 equatorial radius). */
    public static float calculateLineDistance(LatLng start, LatLng end) {
        double dLat = Math.toRadians(end.latitude - start.latitude);
        double dLon = Math.toRadians(end.longitude - start.longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(start.latitude))
                * Math.cos(Math.toRadians(end.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
        return (float) (2 * 6378137 * Math.asin(Math.sqrt(a)));
    }
}
