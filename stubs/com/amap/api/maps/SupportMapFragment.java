/* Stand-in for the AMap 3D map SDK (the support-v4 map fragment), for running under Robolectric. */
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Its map exists from the start, so getMap works before the fragment has a view. */
public class SupportMapFragment extends Fragment {

    private final AMap map = new AMap(null);

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public AMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapView(inflater.getContext(), map);
    }
}
