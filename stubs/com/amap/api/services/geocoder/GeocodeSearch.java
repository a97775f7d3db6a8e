/* Stand-in for the AMap search SDK (geocoding, a web service), for running under Robolectric. */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

/** Answers without a network: the formatted address is the queried point as "lat,lon". */
public class GeocodeSearch {

    /** AMap's own coordinate system. */
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        return answer(query);
    }

    /** Reports to the listener on the main thread with the success code. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(() -> {
            if (listener != null) {
                listener.onRegeocodeSearched(new RegeocodeResult(query, answer(query)), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private static RegeocodeAddress answer(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        return new RegeocodeAddress(point.getLatitude() + "," + point.getLongitude());
    }
}
