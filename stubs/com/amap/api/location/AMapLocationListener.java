/* Stand-in for the AMap location SDK (the fix listener), for running under Robolectric. */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
