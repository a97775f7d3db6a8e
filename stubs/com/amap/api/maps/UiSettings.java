/* Stand-in for the AMap 3D map SDK (map control settings), for running under Robolectric. */
package com.amap.api.maps;

/** The map's own controls; the stand-in map draws none, so the settings change nothing. */
public final class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }
}
