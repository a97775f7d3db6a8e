/* Stand-in for the AMap search SDK (a place found by POI search), for running under Robolectric. */
package com.amap.api.services.core;

/** Keeps the point and title; id and snippet are not read here. */
public class PoiItem {

    private final LatLonPoint point;
    private final String title;

    public PoiItem(String id, LatLonPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }
}
