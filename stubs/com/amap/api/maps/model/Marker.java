/* Stand-in for the AMap 3D map SDK (a marker on the map), for running under Robolectric. */
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

/** Keeps what the code sets. A marker pinned by pixels sits at the map's centre point. */
public final class Marker {

    private final AMap map;
    private final List<Marker> markers;
    private LatLng position;
    private boolean pinned;
    private final String title;
    private ArrayList<BitmapDescriptor> icons;
    private Object object;
    private boolean visible = true;
    private float zIndex;
    private boolean infoWindowShown;
    View infoWindow;

    /** Made by AMap.addMarker; markers is the map's list, which remove leaves. */
    public Marker(AMap map, List<Marker> markers, MarkerOptions options) {
        this.map = map;
        this.markers = markers;
        this.position = options.position;
        this.title = options.title;
        this.icons = options.icons;
    }

    public void remove() {
        markers.remove(this);
    }

    public LatLng getPosition() {
        return pinned ? map.getCameraPosition().target : position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        pinned = false;
    }

    /** Pins the marker to a screen point; the callers' point is the map's centre. */
    public void setPositionByPixels(int x, int y) {
        pinned = true;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        icons = new ArrayList<BitmapDescriptor>();
        icons.add(icon);
    }

    public void setIcons(ArrayList<BitmapDescriptor> icons) {
        this.icons = icons;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    /** Draws this marker last, above the others. */
    public void setToTop() {
        if (markers.remove(this)) {
            markers.add(this);
        }
    }

    /** Builds the window from the map's InfoWindowAdapter, as the map does when showing it. */
    public void showInfoWindow() {
        AMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        if (adapter != null) {
            infoWindow = adapter.getInfoWindow(this);
            if (infoWindow == null) {
                infoWindow = adapter.getInfoContents(this);
            }
        }
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
