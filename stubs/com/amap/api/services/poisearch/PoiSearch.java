/* Stand-in for the AMap search SDK (POI search, a web service), for running under Robolectric. */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

/**
 * Answers without a network: one place at the bound's centre, titled with the keyword, or with
 * the category when the keyword is empty. Without a bound the page is empty.
 */
public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {

        private final String query;
        private final String category;

        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.category = ctgr;
        }

        /** The plain answer fits any page size. */
        public void setPageSize(int size) {
        }

        /** The plain answer has one page. */
        public void setPageNum(int pageNum) {
        }
    }

    public static class SearchBound {

        private final LatLonPoint center;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /** Reports to the listener on the main thread with the success code. */
    public void searchPOIAsyn() {
        handler.post(() -> {
            if (listener != null) {
                ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
                if (bound != null) {
                    String title = query.query == null || query.query.length() == 0 ? query.category : query.query;
                    pois.add(new PoiItem("", bound.center, title, ""));
                }
                listener.onPoiSearched(new PoiResult(query, pois), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
