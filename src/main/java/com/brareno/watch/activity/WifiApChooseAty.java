/*
 * Lets the user pick a Wi-Fi access point for the check-in that WifiCheckinModifyAty is editing,
 * using a half-screen map and a list of access points. The marker is pinned to the map's centre
 * pixel, so panning the map moves the point being searched. The first finished camera move starts
 * a server query around that point, and the refresh button repeats it. A background thread stores
 * the reply in the shared response field and posts a message, and processMessage merges or
 * replaces wifiList. Tapping a row writes that access point's SSID, MAC and coordinates into
 * WifiCheckinModifyAty.editingItem and returns RESULT_OK.
 */
package com.brareno.watch.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.WifiCheckinItem;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.WifiApResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.data.GpsInfo;
import com.pridanor.together.utils.adapter.BaseListAdapter;
import com.pridanor.together.utils.adapter.ViewHolder;

import java.util.ArrayList;

public class WifiApChooseAty extends BaseActivity implements AdapterView.OnItemClickListener, AMap.OnCameraChangeListener, AMap.OnMarkerDragListener {

    private ListView listView;
    private BaseListAdapter<WifiCheckinItem> adapter;
    /**
     * Written by the request thread and read on the UI thread in processMessage. It keeps the last
     * reply until a new request overwrites it.
     */
    private WifiApResponse response;

    private AMap map = null;

    private MapView mapView = null;
    private Marker centerMarker;
    private Circle radiusCircle;
    /**
     * Counts finished camera moves. Only the first one starts a request automatically. Once it
     * exceeds 1, a reply replaces the list instead of being merged into it.
     */
    private int cameraChangeCount=0;

    /**
     * Backing list shared with the adapter. It holds locally scanned entries and server entries,
     * and every change is followed by notifyDataSetChanged.
     */
    private ArrayList<WifiCheckinItem> wifiList=new ArrayList<WifiCheckinItem>();


    private void initAdapter() {
        try {
            adapter = new BaseListAdapter<WifiCheckinItem>(getApplicationContext(), wifiList, R.layout.gps_info_item) {
                @Override
                public void convert(ViewHolder holder, WifiCheckinItem wifiCheckinItem, int position) {
                    holder.setText(R.id.wifiName, wifiCheckinItem.getSsid());
                    // Shows the check mark only on the row that equals the item being edited. This
                    // relies on WifiCheckinItem.equals, so the current choice is marked even when
                    // it is a different instance.
                    holder.findView(R.id.wifi_selected).setVisibility(WifiCheckinModifyAty.editingItem.equals(wifiCheckinItem) ? View.VISIBLE : View.GONE);
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the device's own Wi-Fi scan results into list rows. The uid is used as the MAC and
     * the address as the SSID. Only MAC and SSID are set, so these rows carry no coordinates of
     * their own.
     */
    private void loadLocalWifis() {
        try {
            ArrayList<GpsInfo> wifis = AppUtils.getWifiGpsInfos(this);
            for (int i = 0; i < wifis.size(); i++) {
                GpsInfo item = wifis.get(i);
                WifiCheckinItem wifi=new WifiCheckinItem();
                wifi.setMac(item.getUid());
                wifi.setSsid(item.getAddress());
                wifiList.add(wifi);
            }
            updateEmptyTip();
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void requestWifiAps() {
        try {
            // The spinner is hidden again in processMessage. The request thread posts its message
            // from a finally block, so the spinner is cleared even when the call throws
            // ApiException.
            findViewById(R.id.loading_requesting).setVisibility(View.VISIBLE);
            Thread requestThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // Queries around the marker's current position rather than the original
                        // item location, so it follows any panning the user has done.
                        response = ApiRequests.queryWifiAp(centerMarker.getPosition().latitude, centerMarker.getPosition().longitude);
                    } catch (ApiException e) {
                        e.printStackTrace();
                    } finally {
                        messageHandler.sendEmptyMessage(0);
                    }
                }
            };
            requestThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void updateEmptyTip() {
        try {
            if (wifiList.size() == 0) {
                findViewById(R.id.no_ap_tip).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.no_ap_tip).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initMap() {
        try {
            // The map takes the full screen width and half the screen height. On a 1080x1920
            // screen that is 1080x960.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.getScreenWidth(this), AppUtils.getScreenHeight(this) / 2);
            mapView.setLayoutParams(params);

            // Centres on the edited item's saved coordinates when it has them. Otherwise it falls
            // back to the user's profile location.
            LatLng position = WifiCheckinModifyAty.editingItem.getLatLon() == null ? ToroApplication.userContext.getProfile().getLatlng() : new LatLng(WifiCheckinModifyAty.editingItem.getLat(), WifiCheckinModifyAty.editingItem.getLon());
            centerMarker = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker()));
            // With the map half the screen tall, the point at width/2 and height/4 is the map's
            // centre pixel. For a 1080x1920 screen that is (540, 480), so the marker stays over
            // the camera target as the map pans.
            centerMarker.setPositionByPixels(AppUtils.getScreenWidth(this) / 2, AppUtils.getScreenHeight(this) / 4);
            map.setOnMarkerDragListener(this);
            map.setOnCameraChangeListener(this);
            moveCamera(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void moveCamera(LatLng point) {
        // Animates over 500 ms to zoom 16 with no tilt or bearing, and passes no completion
        // callback.
        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(point, 16, 0, 0)), 500, null);
    }


    @Override
    protected boolean processMessage(Message msg) {

        try {
            findViewById(R.id.loading_requesting).setVisibility(View.GONE);
            // A null or failed response leaves the list as it is, apart from hiding the spinner.
            if (response != null && response.isSuccess()) {
                // The first reply arrives while the count is 1 and is merged with the local scan,
                // skipping entries already present by equals. Once the user has panned again the
                // count is above 1, and the list is replaced with the server results for the new
                // area.
                if (cameraChangeCount > 1) {
                    wifiList.clear();
                    if(response.getWifiAps()!=null){
                        wifiList.addAll(response.getWifiAps());
                    }
                } else {
                    if(response.getWifiAps()!=null){
                        for (WifiCheckinItem item : response.getWifiAps()) {
                            if (!wifiList.contains(item)) {
                                wifiList.add(item);
                            }
                        }
                    }
                }
                updateEmptyTip();
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.processMessage(msg);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        try {
            // Only the first finished move requests automatically. Later moves need the refresh
            // button.
            if (cameraChangeCount == 0) {
                requestWifiAps();
            }
            cameraChangeCount++;
            if (radiusCircle != null) {
                radiusCircle.remove();
            }
            // Redraws the 200 m circle around the marker after every finished move. The previous
            // circle is removed first so that only one circle is ever shown.
            radiusCircle = map.addCircle(new CircleOptions().center(centerMarker.getPosition()).radius(200).strokeColor(Color.BLUE));
            // Uses the same blue with alpha 15 of 255 to give a faint translucent fill.
            radiusCircle.setFillColor(Color.argb(15, Color.red(Color.BLUE), Color.green(Color.BLUE), Color.blue(Color.BLUE)));
            radiusCircle.setStrokeWidth(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.refresh_wifi) {
            requestWifiAps();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.wifi_ap_choose);

            mapView = findViewById(R.id.mymapView);
            map = mapView.getMap();
            // MapView needs the activity's onCreate forwarded to it. onPause, onResume and
            // onDestroy are forwarded the same way below.
            mapView.onCreate(savedInstanceState);

            listView = findViewById(R.id.wifiApListView);
            initAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            findViewById(R.id.msg_back).setOnClickListener(this);
            findViewById(R.id.refresh_wifi).setOnClickListener(this);
            initMap();
            // Measures how far the edited item's coordinates are from the user's profile location.
            // The result decides whether the device's own scan results are worth showing.
            float distance = AMapUtils.calculateLineDistance(new LatLng(WifiCheckinModifyAty.editingItem.getLat(),
                    WifiCheckinModifyAty.editingItem.getLon()), ToroApplication.userContext.getProfile().getLatlng());
            // Local scans are added only when the item has no saved location or lies within 20 m
            // of the user. In both cases the nearby Wi-Fi is likely to match that place.
            if (WifiCheckinModifyAty.editingItem.getLatLon() == null || distance < 20.0f) {
                loadLocalWifis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            WifiCheckinItem checkinItem = wifiList.get(position);
            WifiCheckinModifyAty.editingItem.setSsid(checkinItem.getSsid());
            WifiCheckinModifyAty.editingItem.setMac(checkinItem.getMac());
            // Stores the coordinates as one "lat,lon" string. For example, 31.2 and 121.5 become
            // "31.2,121.5".
            WifiCheckinModifyAty.editingItem.setLatLon(String.format("%s,%s", checkinItem.getLat(), checkinItem.getLon()));
            WifiCheckinModifyAty.editingItem.fixFields();
            // The caller re-reads editingItem's SSID once it receives RESULT_OK, because nothing
            // is passed back in the result Intent.
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }
}
