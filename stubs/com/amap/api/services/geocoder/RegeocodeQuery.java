/* Stand-in for the AMap search SDK (reverse geocoding query), for running under Robolectric. */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/** Only the point shapes the plain answer; radius and coordinate type are not kept. */
public class RegeocodeQuery {

    private final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
