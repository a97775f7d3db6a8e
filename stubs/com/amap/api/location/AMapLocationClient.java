/* Stand-in for the AMap location SDK (the location client), for running under Robolectric. */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * startLocation reports one fix, on the main thread, to the listener set by then. The fix comes
 * from system properties: "amap.location" = "lat,lon" (default "0,0"), and "amap.address" =
 * "country,province,city,district" (parts left empty or missing are null).
 */
public class AMapLocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.post(() -> {
            if (listener != null) {
                listener.onLocationChanged(readFix());
            }
        });
    }

    /** Drops a fix not yet reported. */
    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation readFix() {
        String[] latLon = System.getProperty("amap.location", "0,0").split(",");
        String[] address = System.getProperty("amap.address", "").split(",", 4);
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(Double.parseDouble(latLon[0].trim()));
        location.setLongitude(Double.parseDouble(latLon[1].trim()));
        location.setTime(System.currentTimeMillis());
        location.country = part(address, 0);
        location.province = part(address, 1);
        location.city = part(address, 2);
        location.district = part(address, 3);
        return location;
    }

    private static String part(String[] parts, int i) {
        return i < parts.length && parts[i].trim().length() > 0 ? parts[i].trim() : null;
    }
}
