/*
 * Shows a shared location on an AMap map in the top half of the screen, optionally alongside a
 * footprint trail. initMap reads the LocationMsg and display type from the launching intent; once
 * the map loads, showCurrentLocation drops a single marker. processMessage later redraws
 * footprints or refreshes device details from the response fields. Every marker carries a
 * MarkerTag whose GpsBean getInfoWindow renders through showMarkerInfo, which records that marker
 * and bean as the current selection. Reverse geocoding, started from the info window's more icon,
 * writes an address into the selected bean and reopens its window.
 */
package com.brareno.watch.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.pridanor.together.api.model.DeviceConstants;
import com.pridanor.together.api.model.GpsBean;
import com.pridanor.together.api.model.GpsLocation;
import com.pridanor.together.api.response.DeviceLocationResponse;
import com.pridanor.together.api.response.FootPrintResponse;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.TimeFormatter;
import com.pridanor.together.pkg.LocationMsg;
import com.pridanor.together.pkg.MarkerTag;
import com.pridanor.together.view.ExtendedListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 分享位置地图
 */
public class ShareLocationActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AMap.CancelableCallback, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener,
        AMap.OnMapClickListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, ExtendedListView.OnPositionChangedListener {

    // 地图控件
    private MapView mapView;
    /**
     * Obtained from mapView in onCreate and again in initMap; every listener setupMapListeners
     * registers on it is this activity.
     */
    private AMap map;
    /**
     * Intent extra msg; supplies the coordinates and time for the single marker and for the point
     * merged into footprints, and is read without a null check.
     */
    private LocationMsg locationMsg;
    /**
     * Marker whose info window getInfoWindow built last, or the inserted shared-location marker
     * after showFootPrints; the geocode callback and refreshDeviceLocation call showInfoWindow on
     * it to redraw details.
     */
    private Marker selectedMarker;
    /**
     * Bean behind the last rendered info window, set by showMarkerInfo; geocoding and device
     * refresh change its GpsLocation, not the marker.
     */
    private GpsBean selectedBean;
    /**
     * Read when processMessage receives code 1 (footprints) or 2 (device location), so each must
     * hold the latest response before its message arrives.
     */
    FootPrintResponse footPrintResponse = null;
    DeviceLocationResponse deviceLocationResponse = null;
    /**
     * Replaced with a new instance by every buildRegeocodeQuery call; requestAddress's worker
     * thread uses whichever instance is current when it runs.
     */
    GeocodeSearch geocodeSearch;
    private final int gpsType = 1;
    private final int lbsType = 2;
    /**
     * Intent extra type, default 0. 0 places a draggable marker at the location and hides the
     * change_location button; any other value pins the marker to a screen point and shows that
     * button.
     */
    private int displayType = 0;

    @Override
    public void onCameraChange(CameraPosition arg0) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition arg0) {

    }

    @Override
    public void onCancel() {

    }

    /**
     * Binary search over a list sorted by ascending time. It returns the mid index whose time, and
     * whose successor's time if any, are greater than the given time. It returns the list size when
     * the search ends without such a match.
     */
    private int findIndexByTime(List<GpsBean> list, long time) {
        // The list must be non-empty, as handleFootPrints ensures: with size 0, mid is 0 and
        // list.get throws. Example with times 10, 20, 30 and time 15: mid 1 has 20 > 15 and 15 <
        // 30, so 1 is returned and the new point lands between 10 and 20. With time 35, start
        // climbs to 3 and the loop breaks, so 3, the list size, appends the point at the end.
        int index = list.size();
        int start = 0;
        int end = list.size() - 1;

        while (true) {
            int mid = (start + end) / 2;
            if (list.get(mid).getTime() > time && (mid + 1 >= list.size() || time < list.get(mid + 1).getTime())) {
                index = mid;
                return index;
            }
            // The exit test comes after the match test, so the mid computed from crossed bounds is
            // still tested once before the loop ends.
            if (start > end) {
                break;
            }
            if (list.get(mid).getTime() < time) {
                start = mid + 1;
            } else {
                end = mid - 1;
            }
        }

        return index;
    }

    /**
     * Builds a query for the point with a radius of 200 in AMap coordinates and attaches a fresh
     * result listener; requestAddress sends the query later.
     */
    private RegeocodeQuery buildRegeocodeQuery(double lat, double lng) {
        geocodeSearch = new GeocodeSearch(this);
        LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                try {
                    // Only result code 1000 counts as success; any other code, or a result without
                    // a formatted address, shows the No_geocoder_available toast.
                    if (rCode == 1000) {
                        if (result != null && result.getRegeocodeAddress() != null
                                && result.getRegeocodeAddress().getFormatAddress() != null) {
                            // The address, with a nearby suffix, goes into the selected bean's
                            // poi, and showInfoWindow rebuilds the window so showMarkerInfo prints
                            // it unless the bean has a road cross, which takes precedence.
                            String address = result.getRegeocodeAddress()
                                    .getFormatAddress() + "附近";
                            if (selectedBean != null && selectedBean.getGpsLocation() != null) {
                                selectedBean.getGpsLocation().setPoi(address);
                                selectedMarker.showInfoWindow();
                            }
                        } else {
                            Toast.makeText(ShareLocationActivity.this, R.string.No_geocoder_available,
                                    Toast.LENGTH_LONG).show();

                        }
                    } else {
                        Toast.makeText(ShareLocationActivity.this, R.string.No_geocoder_available,
                                Toast.LENGTH_LONG).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {
            }
        });
        return query;
    }

    /**
     * Called from the info window's more icon when the bean has no road cross; the lookup starts
     * on a new thread, and its result arrives through the listener set in buildRegeocodeQuery.
     */
    private void requestAddress(GpsLocation gps) {
        final RegeocodeQuery query = buildRegeocodeQuery(gps.getLat(), gps.getLon());
        Thread th = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    geocodeSearch.getFromLocationAsyn(query);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        th.start();
    }

    /**
     * Redraws the map with the footprint list plus the shared location merged in by time. The
     * caller's list is copied first, so inserting the extra point leaves the original unchanged; a
     * null list falls back to the single-marker view.
     */
    private void showFootPrints(List<GpsBean> gpsBeans) {
        try {
            if (map != null) {
                // clear removes every marker, so the old selection reference is dropped along with
                // them.
                map.clear();
                selectedMarker = null;
                int index = 0;
                if (gpsBeans != null) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    List<GpsBean> beans = new ArrayList<GpsBean>();
                    beans.addAll(gpsBeans);

                    // Wraps the shared location as a footprint bean with loc way 1, so it can sit
                    // in time order and get its own numbered marker.
                    GpsBean gb = new GpsBean();
                    GpsLocation loc = new GpsLocation();
                    loc.setLat(locationMsg.latitude);
                    loc.setLon(locationMsg.longitude);
                    gb.setTime(locationMsg.time);
                    gb.setGpsLocation(loc);
                    gb.setLocWay(1);

                    int insertIndex = findIndexByTime(beans, locationMsg.time);
                    if (insertIndex != -1) {
                        beans.add(insertIndex, gb);
                    }

                    LatLng latLng = null;
                    int count = beans.size();
                    // One inflated view is reused for every icon: its number text is set before
                    // each fromView call, so each marker's bitmap captures the count at that
                    // moment.
                    View view = LayoutInflater.from(this).inflate(R.layout.footmarker_view, null);
                    TextView txtid = view.findViewById(R.id.id);
                    Marker marker = null;
                    for (int i = 0; i < beans.size(); i++) {
                        GpsBean bb = beans.get(i);
                        latLng = new LatLng(bb.getGpsLocation().getLat(),
                                bb.getGpsLocation().getLon());
                        // Icons count down while titles count up: with three beans, the icons read
                        // 3, 2, 1 and the titles 1, 2, 3, so the last, latest point shows 1.
                        txtid.setText(count + "");
                        index++;
                        count--;
                        MarkerOptions options = new MarkerOptions()
                                .title("" + index)
                                .position(latLng)
                                .draggable(true)
                                .icon(BitmapDescriptorFactory
                                        .fromView(view));
                        marker = map.addMarker(options);
                        MarkerTag tag = new MarkerTag();
                        tag.type = 2;
                        tag.bean = bb;
                        tag.time = bb
                                .getTime();
                        marker.setObject(tag);
                        // The marker built at insertIndex is the shared location; it becomes the
                        // selection that gets the info window and camera focus. An appended point
                        // sits at the last index, so the loop still reaches it.
                        if (i == insertIndex) {
                            selectedMarker = marker;
                        }
                        builder.include(latLng);

                    }

                    // Focuses the shared location at zoom 16 over 200 ms, or the last marker if
                    // none matched; this activity is the callback, and its onFinish and onCancel
                    // do nothing.
                    if (selectedMarker != null) {
                        selectedMarker.showInfoWindow();
                        map.animateCamera(
                                CameraUpdateFactory
                                        .newCameraPosition(new CameraPosition(selectedMarker
                                                .getPosition(), 16f, 0, 0)), 200,
                                this);
                    } else if (marker != null) {
                        marker.showInfoWindow();
                        map.animateCamera(
                                CameraUpdateFactory
                                        .newCameraPosition(new CameraPosition(marker
                                                .getPosition(), 16f, 0, 0)), 200,
                                this);
                    }

                    // 移动地图
                    if (beans.size() >= 2) {
                        // With two or more points, the camera then jumps without animation to the
                        // bounds of every point, after the animated focus above has started.
                        LatLngBounds bounds = builder.build();
                        // 设置安全边距
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                    }

                } else {
                    showCurrentLocation();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the launch extras and gives the map container half the screen height; any failure,
     * including missing extras, is only logged.
     */
    private void initMap() {
        try {
            locationMsg = (LocationMsg) this.getIntent().getExtras()
                    .get("msg");
            displayType = this.getIntent().getIntExtra("type", 0);
            findViewById(R.id.mapBg).setOnClickListener(this);
            mapView = this.findViewById(R.id.mymap);
            int height = AppUtils.getScreenHeight(this);
            findViewById(R.id.container).setLayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            height / 2));
            // setupMapListeners registers onMapLoaded, which is what first draws the shared
            // location.
            map = mapView.getMap();
            setupMapListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Adds one marker for the shared location without clearing the map, tags it with a synthetic
     * bean carrying the message time, animates to it at zoom 16 over 500 ms and opens its info
     * window.
     */
    private void showCurrentLocation() {
        try {
            LatLng latLng = new LatLng(locationMsg.latitude, locationMsg.longitude);
            Marker marker = null;

            if (displayType == 0) {
                marker = map.addMarker(new MarkerOptions()
                        .title("1")
                        .position(latLng)
                        .draggable(true)
                        .icon(BitmapDescriptorFactory
                                .defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                findViewById(R.id.change_location).setVisibility(View.GONE);
            } else {
                marker = map.addMarker(new MarkerOptions()
                        .title("1")
                        .icon(BitmapDescriptorFactory
                                .defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                marker.setPositionByPixels(AppUtils.getScreenWidth(this) / 2, AppUtils.getScreenHeight(this) / 4);
                findViewById(R.id.change_location).setVisibility(View.VISIBLE);
                findViewById(R.id.change_location).setOnClickListener(this);
            }

            GpsBean bean = new GpsBean();
            GpsLocation loc = new GpsLocation();
            loc.setLat(locationMsg.latitude);
            loc.setLon(locationMsg.longitude);
            bean.setGpsLocation(loc);
            bean.setTime(locationMsg.time);
            bean.setLocWay(0);
            MarkerTag tag = new MarkerTag();
            tag.type = 2;
            tag.bean = bean;
            tag.time = locationMsg.time;
            marker.setObject(tag);

            map.animateCamera(
                    CameraUpdateFactory
                            .newCameraPosition(new CameraPosition(latLng, 16f, 0, 0)),
                    500, this);

            marker.showInfoWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles message 2. On success, the selected bean takes the response's location object but
     * keeps its own latitude and longitude, so the marker stays in place while the other location
     * fields come from the response; the window is then redrawn. On failure, the response's
     * message is shown with duration 1, the value of Toast.LENGTH_LONG.
     */
    private void refreshDeviceLocation() {
        try {
            if (deviceLocationResponse != null && deviceLocationResponse.isSuccess() == true) {
                GpsLocation loc = deviceLocationResponse.getLocation();
                if (selectedBean != null && selectedBean.getGpsLocation() != null) {
                    GpsLocation tmp = selectedBean.getGpsLocation();
                    selectedBean.setGpsLocation(loc);
                    selectedBean.getGpsLocation().setLat(tmp.getLat());
                    selectedBean.getGpsLocation().setLon(tmp.getLon());
                    selectedMarker.showInfoWindow();
                }
            } else {
                Toast.makeText(this, deviceLocationResponse.getMessage(this), 1)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles message 1: a successful, non-empty footprint list is drawn, which also guarantees
     * findIndexByTime a non-empty list; an empty list shows no_footprint, and a failure shows the
     * response's message.
     */
    private void handleFootPrints() {
        try {
            if (footPrintResponse != null && footPrintResponse.isSuccess() == true) {
                List<GpsBean> gpsBeans = footPrintResponse.getGpsBeans();
                if (gpsBeans.size() > 0) {
                    showFootPrints(gpsBeans);
                } else {
                    Toast.makeText(this, R.string.no_footprint, 1).show();
                }
            } else {
                Toast.makeText(this, footPrintResponse.getMessage(this), 1).show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Map clicks close only the current selection's open window.
     */
    private void hideInfoWindow() {
        if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
            selectedMarker.hideInfoWindow();
        }
    }

    /**
     * 设置一些amap的属性
     */
    public void setupMapListeners() {

        try {
            map.setOnMarkerClickListener(this);
            map.setInfoWindowAdapter(this);
            map.setOnMapClickListener(this);
            map.setOnCameraChangeListener(this);
            map.setOnMapLoadedListener(this);
            map.getUiSettings().setZoomControlsEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getInfoContents(Marker arg0) {
        return null;
    }

    /**
     * AMap calls this for whichever marker shows its window, so opening any window also makes that
     * marker the selection used by geocoding and device refresh. A fresh view, half the screen
     * wide, is inflated each time.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = null;
        try {
            selectedMarker = marker;
            infoWindow = LayoutInflater.from(this).inflate(
                    R.layout.custom_info_window, null);
            infoWindow.findViewById(R.id.pop).setLayoutParams(
                    new LinearLayout.LayoutParams(
                            AppUtils.getScreenWidth(this) / 2,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

            showMarkerInfo(marker, infoWindow);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infoWindow;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    @Override
    public void onMapClick(LatLng arg0) {
        hideInfoWindow();
    }

    @Override
    public void onMapLoaded() {
        showCurrentLocation();

    }


    /**
     * Returning false keeps the map's default marker-click handling.
     */
    @Override
    public boolean onMarkerClick(Marker arg0) {
        return false;
    }

    @Override
    public void onPositionChanged(ExtendedListView listView,
                                  int firstVisibleItem, View topChild) {

    }

    @Override
    public void onViewPositionChanged(View view, int oldTop) {
    }

    /**
     * Fills the info window from the marker's MarkerTag bean and records that bean as selectedBean
     * before any view is filled.
     */
    public void showMarkerInfo(final Marker marker, View infoWindow) {
        try {
            final GpsBean bean = ((MarkerTag) marker.getObject()).bean;
            selectedBean = bean;
            TextView lat_lng = (TextView) infoWindow
                    .findViewById(R.id.lat_lng);
            TextView msgText = infoWindow.findViewById(R.id.msg);
            ImageView moreIcon = (ImageView) infoWindow
                    .findViewById(R.id.more);
            // The more icon reopens the window when a road cross is already known; otherwise it
            // starts a reverse geocode, whose callback stores a poi and reopens the window.
            moreIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (bean.getGpsLocation() != null && bean.getGpsLocation().getRoadCross() != null) {
                        marker.showInfoWindow();
                    } else {
                        requestAddress(bean.getGpsLocation());
                    }
                }
            });

            if (bean != null) {
                if (bean.getGpsLocation() != null) {
                    GpsLocation location = bean.getGpsLocation();
                    String latlng = TimeFormatter.formatDouble(location.getLat(), "#.####") + ","
                            + TimeFormatter.formatDouble(location.getLon(), "#.####");
                    String typeName = "";
                    String gridius = "";
                    // GPS and WIFI fixes get the offset_value50 text and base-station fixes
                    // offset_value500; the type prefix is placed before the coordinates, each
                    // formatted with #.####.
                    if (bean.getLocWay().intValue() == DeviceConstants.LocWay.GPS) {
                        typeName = "GPS ";
                        gridius = getString(R.string.offset_value50);
                    } else if (bean.getLocWay().intValue() == DeviceConstants.LocWay.BS) {
                        typeName = "LBS ";
                        gridius = getString(R.string.offset_value500);
                    } else if (bean.getLocWay().intValue() == DeviceConstants.LocWay.WIFI) {
                        typeName = "WIFI ";
                        gridius = getString(R.string.offset_value50);
                    } else if (bean.getLocWay().intValue() == 0) {
                        typeName = "";
                    }
                    lat_lng.setText(typeName + latlng);
                    ((TextView) infoWindow.findViewById(R.id.loc_type)).setVisibility(View.GONE);

                    String speed = getString(R.string.speed) + location.getSpeed() + "km/h";
                    String altitude = getString(R.string.altitude) + location.getAltitude() + getString(R.string.meter);
                    // time
                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
                    // The fix time shows only hours and minutes, in the device's default time
                    // zone.
                    String time = sdf2.format(new Date(bean.getTime().longValue()));

                    String dateStr = "";

                    // Only GPS fixes append the radius text plus the speed and altitude lines;
                    // other ways get the date line alone.
                    if (bean.getLocWay().intValue() == DeviceConstants.LocWay.GPS) {
                        dateStr = getString(R.string.date_msg) + time + gridius + "\n" + speed + "\n" + altitude;
                    } else {
                        dateStr = getString(R.string.date_msg) + time;
                    }


                    // A road cross takes precedence over the poi; the poi, which reverse geocoding
                    // fills, appears only when the road cross is null or empty.
                    if (location.getRoadCross() == null || "".equals(location.getRoadCross())) {
                        if (location.getPoi() == null || "".equals(location.getPoi())) {

                        } else {
                            dateStr = dateStr + "\n" + location.getPoi();
                        }
                    } else {
                        dateStr = dateStr + "\n" + location.getRoadCross();
                    }

                    msgText.setText(dateStr);
                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Code 1 draws footprints and code 2 refreshes device details; every message, known or not, is
     * reported as handled by returning true.
     */
    @Override
    protected boolean processMessage(Message msg) {
        switch (msg.what) {
            case 1:
                handleFootPrints();
                break;
            case 2:
                refreshDeviceLocation();
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mapBg:
                finish();
                break;
            case R.id.change_location:
                Toast.makeText(ShareLocationActivity.this, "已提交正确位置", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * mapView.onCreate receives the saved state before getMap and initMap run; exceptions,
     * including a failing super.onCreate, are only logged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.share_location_layout);
            mapView = findViewById(R.id.mymap);
            mapView.onCreate(savedInstanceState);// 此方法必须重写
            if (map == null) {
                map = mapView.getMap();
            }
            initMap();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each lifecycle override below forwards the same event to mapView after the activity's
        // own handling.
        mapView.onDestroy();
    }

    @Override
    public void onFinish() {
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Map view state is saved into the same bundle that onCreate later passes to
        // mapView.onCreate.
        try {
            super.onSaveInstanceState(outState);
            mapView.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
