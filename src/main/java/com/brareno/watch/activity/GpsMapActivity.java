/*
 * Shows the selected device on an AMap map as a marker built from its head icon, with buttons for
 * refreshing the position, opening footprints or fences, showing the address and editing settings.
 * Each onResume adds a new map fragment, wires the map's listeners and starts a
 * LocationUpdateThread; its code-0 messages redraw the marker. onPause removes that fragment and
 * the accuracy circle, and stops the thread through its running flag. The address lookup and the
 * refresh run on plain threads. Each stores its response in a field and posts to
 * deviceLocationHandler, which tells the cases apart by the type of msg.obj and uses msg.what as
 * the device id. Every camera move zooms according to the device's location method; once the move
 * ends, the accuracy circle is redrawn.
 */
package com.brareno.watch.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.DeviceConstants;
import com.pridanor.together.api.model.GpsBean;
import com.pridanor.together.api.model.GpsLocation;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.DeviceLocationResponse;
import com.pridanor.together.api.response.FriendsLocResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.commons.TimeFormatter;
import com.pridanor.together.pkg.MarkerTag;
import com.pridanor.together.service.LocationUpdateThread;
import com.pridanor.together.utils.DeviceFactory;
import com.brareno.watch.R;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class GpsMapActivity extends FragmentActivity implements
        View.OnClickListener, AMap.CancelableCallback, AMap.OnCameraChangeListener,
        AMap.OnMapLoadedListener,
        AMap.OnMarkerClickListener, AMap.OnMapClickListener {

    private View rootView = null;
    private TextView timeText = null;
    private Context context = null;
    private ImageView backView = null;
    private ImageView setIconView = null;
    private AMap map = null;
    /**
     * The marker added by the latest showDeviceMarker call. moveCamera moves it to each new
     * position before animating.
     */
    private Marker marker;
    private Device device = null;
    /**
     * Replaced with a new thread in every onResume. onPause stops the current one by setting its
     * running flag to false.
     */
    private LocationUpdateThread locationService;

    /**
     * 坐标缓存
     */
    private Map<Integer, GpsLocation> locationCache = new HashMap<Integer, GpsLocation>();


    /**
     * Handles messages from LocationUpdateThread on the main thread.
     */
    Handler locationHandler = new Handler() {
        /*
         * 处理定位服务的返回坐标
         */
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 0: {
                        if (GpsMapActivity.this.map != null) {
                            // A device carried in the message is taken only while no device is
                            // set, so a device already chosen through initMap is kept.
                            if (GpsMapActivity.this.device == null && msg.obj != null) {
                                GpsMapActivity.this.device = (Device) msg.obj;
                            }
                            // Without a map from setMap, code 0 does nothing.
                            if (GpsMapActivity.this.device != null) {
                                GpsMapActivity.this.showDeviceMarker(GpsMapActivity.this.device, 0);
                            }

                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * 刷新设备位置
     */
    private FriendsLocResponse friendsLocResponse;

    /**
     * 根据坐标显示地址
     */
    private DeviceLocationResponse deviceLocationResponse;
    /**
     * These dialog views are bound in showAddressDialog and written by showAddress. They stay null
     * until the address dialog has been opened once.
     */
    private TextView addressText;
    private TextView cityText;
    private Dialog addressDialog = null;
    private TextView locTypeText;
    private View addressMsgView;
    private View loadingView;

    /**
     * 精确度圆
     */
    public Circle accuracyCircle = null;

    /**
     * There are three cases. A DeviceLocationResponse is an address result, null is a failed
     * address request, and a Device is the reply to refreshLocation.
     */
    Handler deviceLocationHandler = new Handler() {
        /*
         * 处理地址查询与刷新定位的结果
         */
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                int deviceId = msg.what;
                Object reponse = msg.obj;
                if (reponse instanceof DeviceLocationResponse) {
                    // 显示地址
                    if (!GpsMapActivity.this.deviceLocationResponse.isSuccess()
                            || GpsMapActivity.this.deviceLocationResponse.getLocation() == null) {
                        GpsMapActivity.this.addressDialog.dismiss();
                        Toast.makeText(GpsMapActivity.this.context, GpsMapActivity.this.deviceLocationResponse.getMessage(GpsMapActivity.this.context), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The address is shown only when msg.what, which is the id of the requested
                    // device, still matches the device on screen.
                    if (deviceId == GpsMapActivity.this.device.getDeviceId()) {
                        GpsMapActivity.this.showAddress(GpsMapActivity.this.device,
                                GpsMapActivity.this.deviceLocationResponse.getLocation());
                    }
                }
                else if (reponse == null) {
                    // 地址查询失败
                    if (GpsMapActivity.this.addressDialog != null) {
                        GpsMapActivity.this.addressDialog.dismiss();
                    }
                    Toast.makeText(GpsMapActivity.this.context, GpsMapActivity.this.context.getString(R.string.get_address_failed), Toast.LENGTH_SHORT).show();
                }
                else if (reponse instanceof Device) {
                    //显示定位
                    String message = GpsMapActivity.this.context.getString(R.string.getlocation_failed);
                    // The getlocation_failed text set just above is always replaced by either the
                    // success text or the failure text.
                    if (GpsMapActivity.this.friendsLocResponse.isSuccess()) {
                        message = GpsMapActivity.this.context.getString(R.string.refresh_locaion_sucess);
                    }
                    else {
                        message = GpsMapActivity.this.context.getString(R.string.refresh_locaion_failed);
                    }
                    Toast.makeText(GpsMapActivity.this.context, message, Toast.LENGTH_LONG).show();

                    Device deviceCreate = (Device) reponse;
                    // Only the first GpsBean is used. An empty list throws here, the exception is
                    // caught below, and the map is not moved.
                    GpsBean gpsBean = (GpsBean) GpsMapActivity.this.friendsLocResponse.getGpsBeans().get(0);
                    if (gpsBean == null) {
                        return;
                    }
                    // The device object from the message gets the new coordinates and stop-over
                    // data. The camera and the marker then move to that position.
                    deviceCreate.setDeviceLatLng(new LatLng(gpsBean.getGpsLocation().getLat(), gpsBean.getGpsLocation().getLon()), gpsBean.getStopOver());

                    message = GpsMapActivity.this.context.getString(R.string.getlocation_sucessed);
                    GpsMapActivity.this.moveCamera(deviceCreate.getLatlng());

                    Toast.makeText(GpsMapActivity.this.context, message, Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Clears the whole map, so earlier markers and overlays are removed, and then adds a single
     * marker built from the device's head icon. Its title is the device id. Returns null only when
     * there is no map yet; otherwise it returns the device's position, even if drawing failed.
     */
    private LatLng showDeviceMarker(Device device, int type) {
        try {
            if (map == null) {
                return null;
            }
            map.clear();
            MarkerTag markerTag = new MarkerTag();
            markerTag.tagType = 3;
            markerTag.device = device;
            markerTag.markerMode = type;
            BitmapDescriptor icon = null;
            View headView = LayoutInflater.from(context).inflate(R.layout.map_head_view, null);
            final ImageView headIcon = headView.findViewById(R.id.head_icon);
            // A bitmap that is already available comes back at once. One that loads later is
            // delivered to the callback, which sets it on the same head ImageView.
            Bitmap headIconBitmap = new ImageLoader(context, new ImageLoader.OnImageLoadListener() {
                @Override
                public void onImageLoaded(String urlString, Bitmap bitmap) {
                    if (bitmap != null) {
                        headIcon.setImageBitmap(bitmap);
                    }
                }
            }).loadDeviceIcon(device, 0, "", true, true, 1, "");//加载设备头像
            if (headIconBitmap != null) {
                headIcon.setImageBitmap(headIconBitmap);
            }
            // The marker icon is rendered from the inflated head view at this point, using
            // whatever image the view holds now.
            icon = BitmapDescriptorFactory.fromView(headView);
            this.marker = map.addMarker(
                    new MarkerOptions().perspective(true).title("" + device.getDeviceId()).position(device.getLatlng()).
                            icon(icon).draggable(true));
            // Moving the camera also repositions this marker, and once the camera move ends the
            // accuracy circle is redrawn.
            moveCamera(device.getLatlng());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return device.getLatlng();
    }

    private void initMap() {
        try {
            // A fresh fragment is added under the tag "GpsMapActivity"; onPause looks up that tag
            // to remove it again.
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.mapContainer, mapFragment, "GpsMapActivity");
            fragmentTransaction.commitAllowingStateLoss();
            AMap amap = mapFragment.getMap();
            UiSettings uiSettings = amap.getUiSettings();
            // setMap below turns zoom controls off again, so they end up off.
            uiSettings.setZoomControlsEnabled(true);
            // The device is refreshed from the user's selected device before setMap registers the
            // listeners that read it.
            this.setDevice(ToroApplication.userContext.getSelectedDevice());
            this.setMap(amap);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when there is no map or no position.
     */
    private void moveCamera(LatLng latlng) {
        try {
            if (this.map == null || latlng == null) {
                return;
            }
            if (this.marker != null) {
                this.marker.setPosition(latlng);
            }
            // The zoom depends on the location method: BS gives 16, WIFI gives 18, GPS gives 20,
            // and any other method keeps 18. For example, a GPS fix animates to zoom 20 over 500
            // ms. This object receives the animation's finish and cancel callbacks.
            int zoomLevel = 18;
            if (this.device.getLocWay() == DeviceConstants.LocWay.BS) {
                zoomLevel = 16;
            }
            else if (this.device.getLocWay() == DeviceConstants.LocWay.WIFI) {
                zoomLevel = 18;
            }
            else if (this.device.getLocWay() == DeviceConstants.LocWay.GPS) {
                zoomLevel = 20;
            }
            this.map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, zoomLevel, 0, 0)), 500, this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes any previous circle first, so at most one accuracy circle is on the map.
     */
    private void drawAccuracyCircle(LatLng latlng, int accuracy) {

        try {
            if (this.accuracyCircle != null) {
                this.accuracyCircle.remove();
                this.accuracyCircle = null;
            }

            this.accuracyCircle = this.map.addCircle(new CircleOptions()
                    .center(latlng)
                    .radius(accuracy)
                    .strokeColor(Color.BLUE));
            // The fill is blue at alpha 15 out of 255, which leaves the map visible underneath.
            this.accuracyCircle.setFillColor(Color.argb(15,
                    Color.red(Color.BLUE), Color.green(Color.BLUE),
                    Color.blue(Color.BLUE)));
            this.accuracyCircle.setStrokeWidth(1);


        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the address dialog's views. It must run only after showAddressDialog has bound them.
     */
    private void showAddress(Device device, GpsLocation gpsLocation) {
        try {
            String address = AppUtils.formatLocation(context, gpsLocation);

            addressText.setText(address);

            // When the address is null or empty, the raw latitude and longitude are shown with a
            // failure note, and the city line is hidden.
            if (address == null || "".equals(address)) {
                addressText.setText(device.getLatlng().latitude + "," + device.getLatlng().longitude + "\n\n" +
                        GpsMapActivity.this.context.getString(R.string.location_failed_poi));
                cityText.setVisibility(View.GONE);
            }
            else {
                cityText.setVisibility(View.VISIBLE);
                String accultyString = null;
                // BS is labelled LBS with the 500 offset text, while WIFI and GPS use the 50
                // offset text.
                if (device.getLocWay() == DeviceConstants.LocWay.BS) {
                    accultyString = "LBS "+ GpsMapActivity.this.context.getString(R.string.offset_value500);
                }
                else if (device.getLocWay() == DeviceConstants.LocWay.WIFI) {
                    accultyString = "WIFI "+ GpsMapActivity.this.context.getString(R.string.offset_value50);
                }
                else if (device.getLocWay() == DeviceConstants.LocWay.GPS) {
                    accultyString = "GPS "+ GpsMapActivity.this.context.getString(R.string.offset_value50);
                }
                cityText.setText(gpsLocation.getCity() + gpsLocation.getDistrict() + " | " + accultyString);
            }

            // Both branches end by revealing the address panel and hiding the loading view.
            addressMsgView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAddressDialog() {
        try {
            // Builds a new dialog on every call; the address fields are rebound to it.
            addressDialog = new Dialog(context, R.style.Dialog);

            View textEntryView = LayoutInflater.from(context).inflate(
                    R.layout.info_address_view, null);
            addressText = textEntryView.findViewById(R.id.address);

            addressDialog.setContentView(textEntryView);
            addressDialog.setCanceledOnTouchOutside(true);
            addressDialog.show();

            // The loading, panel and city views are bound before showAddress may write to them.
            loadingView = textEntryView.findViewById(R.id.loadingView);
            addressMsgView = textEntryView.findViewById(R.id.addressMsg);
            cityText = textEntryView.findViewById(R.id.city);
            locTypeText = textEntryView.findViewById(R.id.loc_type);

            loadingView.setVisibility(View.VISIBLE);
            // A cached location for this device is shown at once, while a fresh lookup may still
            // follow.
            GpsLocation lastLocation = (GpsLocation) locationCache.get(device.getDeviceId());

            if (lastLocation != null) {
                showAddress(device, lastLocation);
            }
            // Without a network the dialog closes right away and no request is made.
            if (!AppUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, R.string.reg_net_error, Toast.LENGTH_SHORT).show();
                addressDialog.dismiss();
            }
            else {
                requestDeviceLocation(device);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openFenceList() {

        try {
            Intent intent = new Intent(context, FenceListActivity.class);
            // The fence list receives the device id under the "deviceId" key.
            intent.putExtra("deviceId", device.getDeviceId());
            context.startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestDeviceLocation(final Device device) {

        try {
            new Thread() {
                @Override
                public void run() {
                    // Only the device's latitude and longitude are filled into the location that
                    // is sent.
                    GpsLocation gpsLocation = new GpsLocation();
                    gpsLocation.setLat(device.getLat());
                    gpsLocation.setLon(device.getLon());

                    try {
                        deviceLocationResponse = ApiRequests.reportDeviceLocation(
                                ToroApplication.userContext.getProfile(),
                                device.getDeviceId(), gpsLocation);

                    }
                    catch (ApiException e) {
                        e.printStackTrace();
                        // A failed request posts null, which the handler shows as a failed address
                        // lookup.
                        deviceLocationResponse = null;
                    }
                    finally {
                        Message message = new Message();
                        // msg.what carries the device id, so the handler can ignore results for a
                        // device that is no longer shown.
                        message.what = device.getDeviceId();
                        message.obj = deviceLocationResponse;
                        deviceLocationHandler.sendMessage(message);
                    }
                }

            }.start();

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openFootPrint() {
        try {
            Intent intent = new Intent(context, FootPrintActivity.class);
            // Uses the "userId" key that FootPrintActivity reads in its onCreate.
            intent.putExtra("userId", device.getDeviceId());
            context.startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshLocation(final Device device) {
        try {
            Toast.makeText(context, context.getString(R.string.refresh_locaion_ing), Toast.LENGTH_SHORT).show();
            new Thread() {
                @Override
                public void run() {
                    // Devices built from plain ids are used for the request, the signed-in
                    // profile's and the target's.
                    Device profile = DeviceFactory.createDeviceWithId(ToroApplication.userContext.getProfile().getDeviceId());
                    Locator locator = DeviceFactory.createLocator(device.getDeviceId());
                    try {
                        // If this throws, nothing is posted, and the user sees only the
                        // "refreshing" toast.
                        friendsLocResponse = ApiRequests.getFriendLocation(
                                profile, locator.getDeviceId() + "", 0l);

                        Message message = new Message();
                        message.what = device.getDeviceId();
                        // The Device in obj tells the handler that this is a refresh reply; the
                        // response itself is read from friendsLocResponse.
                        message.obj = device;
                        deviceLocationHandler.sendMessage(message);

                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }.start();

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showStopOver() {

        // Shows the first stop-over value as a relative time.
        timeText.setText(TimeFormatter.formatTimeAgo(this.context, device.getStopOver()[0]));
    }

    public void setMap(AMap map) {
        try {
            this.map = map;
            // Clears anything already on the map, then registers this activity for marker, map
            // click, camera and map-loaded events.
            this.map.clear();
            this.map.setOnMarkerClickListener(this);// 设置点击marker事件监听器
            this.map.setOnMapClickListener(this);// 设置点击地图事件监听器
            this.map.setOnCameraChangeListener(this);
            UiSettings uiSettings = this.map.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            // The first marker is drawn in onMapLoaded, once this listener fires.
            this.map.setOnMapLoadedListener(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Centres the circle on the device's current position.
     */
    public void updateAccuracyCircle(Device device) {
        try {
            LatLng targetLatLng = device.getLatlng();
            // The radius, in metres, comes from ToroApplication.getAccuracyRadius for the device's
            // location method.
            int accuracy = ToroApplication.getAccuracyRadius(device.getLocWay());

            this.drawAccuracyCircle(targetLatLng, accuracy);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCameraChange(CameraPosition arg0) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition arg0) {
        // Every finished camera move redraws the circle for the current device.
        updateAccuracyCircle(device);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.setIcon:
                    // The settings screen receives the selected device as a Serializable inside a
                    // Bundle, and that Bundle is itself stored under "device".
                    Intent intent = new Intent(this, MemberSettingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("device", ToroApplication.userContext.getSelectedDevice());
                    intent.putExtra("device", bundle);
                    this.startActivity(intent);
                    break;
                case R.id.refresh:
                    // A refresh is requested only when getIsOnline returns 1; otherwise a toast
                    // explains that an offline device cannot be updated.
                    if (device.getIsOnline() == 1) {
                        refreshLocation(this.device);
                    }
                    else {
                        Toast.makeText(context, R.string.outline_cant_update, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.track:
                    openFootPrint();
                    break;
                case R.id.saferegion:
                    openFenceList();
                    break;
                case R.id.address:
                    showAddressDialog();
                    break;
                default:
                    break;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The activity is registered with AppUtils here and removed again in onDestroy.
            AppUtils.addActivity(this);
            context = this;
            // Only the layout and the click handlers are set up here. The map, the device and the
            // location thread are created in onResume.
            rootView = LayoutInflater.from(this).inflate(R.layout.gps_map_layout, null);

            rootView.findViewById(R.id.refresh).setOnClickListener(this);
            rootView.findViewById(R.id.track).setOnClickListener(this);
            rootView.findViewById(R.id.saferegion).setOnClickListener(this);
            rootView.findViewById(R.id.address).setOnClickListener(this);

            timeText = rootView.findViewById(R.id.timeId);
            setIconView = rootView.findViewById(R.id.setIcon);
            setIconView.setOnClickListener(this);
            backView = rootView.findViewById(R.id.back);
            backView.setOnClickListener(this);
            setContentView(rootView);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            AppUtils.removeActivity(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This screen is left through the back view's click, which calls finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 屏蔽返回键
            return false;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onMapClick(LatLng arg0) {
    }

    @Override
    public void onMapLoaded() {
        try {
            // Draws the marker once the map has finished loading.
            this.showDeviceMarker(this.device, 0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves marker clicks to the map's default handling.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag("GpsMapActivity");
            // The fragment added in initMap is removed here, so each resume starts with a new map.
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            if (accuracyCircle != null) {
                this.accuracyCircle.remove();
                this.accuracyCircle = null;
            }
            if (locationService != null) {
                // The thread is only signalled to stop; a new one is started in the next onResume.
                locationService.running = false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // initMap sets the device first, so the thread below gets the current selected device.
            this.initMap();

            // Each resume starts a new thread that posts its results to locationHandler.
            this.locationService = new LocationUpdateThread(this.device,
                    false, 0l, this.locationHandler);
            // 启动定位线程
            this.locationService.start();
            // showStopOver runs after the location thread has started.
            this.showStopOver();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
