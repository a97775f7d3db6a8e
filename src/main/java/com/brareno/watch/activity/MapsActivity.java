package com.brareno.watch.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.TogetherApiClient;
import com.pridanor.together.api.internal.util.StringUtil;
import com.pridanor.together.api.model.CallBack;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.DeviceConstants;
import com.pridanor.together.api.model.GpsBean;
import com.pridanor.together.api.model.GpsLocation;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.model.TTwoModels;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.request2.FriendModifyRequest;
import com.pridanor.together.api.response.DeviceModifyResponse;
import com.pridanor.together.api.response.FriendsLocResponse;
import com.pridanor.together.api.response.LocDevieResponse;
import com.pridanor.together.api.response.LocatorControlV3Response;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.commons.LogUtil;
import com.pridanor.together.commons.TimeFormatter;
import com.pridanor.together.service.LocationReporter;
import com.pridanor.together.utils.DeviceFactory;
import com.pridanor.together.utils.GeoUtils;
import com.pridanor.together.view.CircleImageView;
import com.pridanor.together.view.MenuViewGroup;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MapsActivity extends Fragment implements OnClickListener, OnItemClickListener,
        AMap.CancelableCallback,
        AMap.OnCameraChangeListener,
        AMap.OnMapClickListener,
        AMap.OnMapLoadedListener,
        AMap.OnMarkerClickListener {
    public DeviceListAdapter deviceAdapter = null;
    private AMap aMap = null;
    private ImageView headImage;
    private TextView updateTimeView, updateModeView, addressView;
    private TextView locationHint;
    private LinearLayout locLayout, poiAddressLayout, locationLayout;
    private ImageView locatePointView;
    private MapView mapView;
    private ArrayList<View> deviceViews = new ArrayList<View>();

    private ArrayList<CircleImageView> headViews = new ArrayList<CircleImageView>();

    private MenuViewGroup menuGroup = null;
    private View menuView = null;
    private ListView friendListView;

    GeocodeSearch geocodeSearch;

    private boolean firstLaunch = true;

    private Map<Integer, Integer> locatingDevices = new HashMap<Integer, Integer>();

    public Device selectedDevice = null;

    private boolean initialized = false;

    private float zoomLevel = 16.0f;

    public Map<Integer, Marker> markers = new HashMap<Integer, Marker>();

    public Map<Integer, String> headIconUrls = new HashMap<Integer, String>();

    public Map<Double, Double> lastLocations = new HashMap<Double, Double>();

    private Circle accuracyCircle = null;

    static public boolean mapLoaded = false;

    private ProgressBar loadingBar;

    private LinearLayout stateLayout;
    private TranslateAnimation radarAnimation;

    public final int msgSendInstruction = 1;
    private final int msgRefreshMap = 2;
    private final int msgPoiResolved = 3;
    private final int msgLocationUpdated = 4;
    private final int msgRefreshSucceeded = 5;
    private Dialog dialog = null;

    private List<Timer> locateTimers = new ArrayList<Timer>();

    /**
     * 监听action变化的广播
     */
    private BroadcastReceiver actionReceiver = null;

    /**
     * 广播action的intentFilter
     */
    private IntentFilter intentFilter = null;

    private boolean isDefaultLocation = false;

    public Handler locationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {

                switch (msg.what) {
                    case msgSendInstruction:
                        try {
                            // arg1 holds the device id set in requestDeviceLocation. It is used to
                            // clear that device's locating mark.
                            int deviceId = msg.arg1;
                            // obj carries the gps flag from the locate response. Any value other
                            // than 1 means the device did not accept the instruction. The device
                            // then stops being marked as locating, and the header returns to the
                            // finished state.
                            if (msg.obj != null && Integer.parseInt("" + msg.obj) != 1) {
                                Toast.makeText(getActivity(), R.string.send_loc_instr_failed, Toast.LENGTH_SHORT).show();
                                refreshSelectedView(1);
                                locatingDevices.remove(deviceId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Case 2 has the same value as msgRefreshMap.
                    case 2:
                        try {
                            reloadDevices();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case msgPoiResolved:
                        try {
                            if (msg.obj != null) {
                                GpsLocation gpsLocation = (GpsLocation) msg.obj;
                                hideAddressLoading();
                                // isDefaultLocation is set when focusDevice substituted fallback
                                // coordinates. Such coordinates have no real address, so a fixed
                                // hint is shown in place of the POI.
                                if (isDefaultLocation) {
                                    addressView.setText(getString(R.string.Tlocation_information));
                                } else {
                                    // The POI was already written into the device buffer by
                                    // resolveAddress. The message object itself carries no
                                    // address.
                                    addressView.setText(selectedDevice.getDeviceBuffer().getPoi());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case msgLocationUpdated:
                        try {
                            GpsBean gpsBean = (GpsBean) msg.obj;
                            int deviceId = gpsBean.getDeviceId();
                            locatingDevices.remove(deviceId);
                            Device device = ToroApplication.userContext.getDeviceById(deviceId);
                            // device is dereferenced here before the null check on the next line,
                            // so an id that getDeviceById cannot resolve ends in the catch below.
                            String deviceName = StringUtil.isBlank(device.getRemarkName()) ? device.getNickName() : device.getRemarkName();
                            if (device != null) {
                                // For locWay 2 (LBS), the server fix replaces the stored one only
                                // if it lies more than 500 m away. Smaller LBS jumps are ignored,
                                // so the marker does not jitter. GPS and other modes are always
                                // applied.
                                if (gpsBean.getLocWay() == DeviceConstants.LocWay.BS) {//LBS的定位方式，判断返回的坐标与原始的坐标相差500米，客户端就不更新设备
                                    double distance = GeoUtils.getDistance(device.getLat(), device.getLon(), gpsBean.getGpsLocation().getLat(), gpsBean.getGpsLocation().getLon());
                                    if (distance > 500.00f) {//相差大于500米
                                        device.setLon(gpsBean.getGpsLocation().getLon());
                                        device.setLat(gpsBean.getGpsLocation().getLat());
                                        device.setLocWay(gpsBean.getLocWay());
                                        device.setAccuracy(gpsBean.getAccuracy());
                                    } else {//相差不到500米
                                        // Inside 500 m, the LBS fix is still taken when the device
                                        // has no usable position yet. That is the "no fix" pattern
                                        // used throughout this class: latitude exactly 0 and
                                        // longitude in [0, 0.1).
                                        if (device.getLon() >= 0.00f && device.getLon() < 0.1 && device.getLat() == 0) {

                                            device.setLon(gpsBean.getGpsLocation().getLon());
                                            device.setLat(gpsBean.getGpsLocation().getLat());
                                            device.setLocWay(gpsBean.getLocWay());
                                            device.setAccuracy(gpsBean.getAccuracy());
                                        }
                                    }
                                } else {
                                    device.setLon(gpsBean.getGpsLocation().getLon());
                                    device.setLat(gpsBean.getGpsLocation().getLat());
                                    device.setLocWay(gpsBean.getLocWay());
                                    device.setAccuracy(gpsBean.getAccuracy());

                                }
                                // Stop-over time is updated for every mode, even when the 500 m
                                // rule kept the old coordinates.
                                device.setStopOver(gpsBean.getStopOver());
                                //更新设备位置完成
                                if (selectedDevice != null && selectedDevice.getDeviceId() == deviceId) {
                                    selectedDevice.setDeviceLatLng(device.getLatlng(), device.getStopOver());
                                    refreshSelectedView(1);
                                    moveCameraTo(device);

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Manual refresh (requestLocation with a type other than 1). It applies the
                    // same 500 m LBS rule as msgLocationUpdated, but it also shows a success toast
                    // and checks that the device exists.
                    case msgRefreshSucceeded:
                        try {
                            String msg_refreshsucc = getString(R.string.refresh_locaion_sucess);
                            Toast.makeText(getActivity(), msg_refreshsucc, Toast.LENGTH_LONG).show();
                            GpsBean newFriend = (GpsBean) msg.obj;
                            int friendId = newFriend.getDeviceId();
                            locatingDevices.remove(friendId);
                            Device device = (Device) ToroApplication.userContext.getDeviceById(friendId);
                            if (device == null) {
                                LogUtil.logWarning("UpdateDevicesLatLonTask", "new friendId[" + friendId + "] not " +
                                        "found in current friendList");
                                // The return leaves handleMessage only for this message. The
                                // handler keeps serving later messages.
                                return;
                            }
                            if (newFriend.getLocWay() == DeviceConstants.LocWay.BS) {
                                double distance = GeoUtils.getDistance(device.getLat(), device.getLon(), newFriend.getGpsLocation().getLat(), newFriend.getGpsLocation().getLon());
                                if (distance > 500.00f) {//相差大于500米
                                    device.setLon(newFriend.getGpsLocation().getLon());
                                    device.setLat(newFriend.getGpsLocation().getLat());
                                    device.setLocWay(newFriend.getLocWay());
                                    device.setAccuracy(newFriend.getAccuracy());
                                } else {//相差不到500米
                                    if (device.getLon() >= 0.00f && device.getLon() < 0.1 && device.getLat() == 0) {

                                        device.setLon(newFriend.getGpsLocation().getLon());
                                        device.setLat(newFriend.getGpsLocation().getLat());
                                        device.setLocWay(newFriend.getLocWay());
                                        device.setAccuracy(newFriend.getAccuracy());
                                    }
                                }
                            } else {
                                device.setLon(newFriend.getGpsLocation().getLon());
                                device.setLat(newFriend.getGpsLocation().getLat());
                                device.setLocWay(newFriend.getLocWay());
                                device.setAccuracy(newFriend.getAccuracy());

                            }
                            //更新设备位置完成
                            device.setStopOver(newFriend.getStopOver());

                            if (selectedDevice != null && selectedDevice.getDeviceId() == friendId) {
                                selectedDevice.setDeviceLatLng(device.getLatlng(), device.getStopOver());
                                refreshSelectedView(1);
                                moveCameraTo(device);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    // Message 6 is sent by selectDevice when the camera is already on the device.
                    // No animation runs then, so onFinish never fires, and the menu has to be
                    // opened directly.
                    case 6:
                        try {
                            updateMenu();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };

    private LatLng lastTarget = null;
    private DecimalFormat coordFormat = new DecimalFormat("######0.0000");

    /**
     * Clears a device's "locating" mark after the timeout set in scheduleTimeout, in case no
     * answer arrives. It runs on the Timer thread, not on the main thread.
     */
    class LocateTimeoutTask extends TimerTask {
        Device device;

        LocateTimeoutTask(final Device device) {
            this.device = device;
        }

        public void run() {
            if (locatingDevices.containsKey(device.getDeviceId())) {
                locatingDevices.remove(device.getDeviceId());
            }
        }
    }

    class MenuClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            try {

                switch (view.getId()) {
                    case R.id.state:

                        // Member settings are opened only for a device other than the user's own.
                        if (selectedDevice != null && selectedDevice.getDeviceId() != ToroApplication.userContext.getProfile().getDeviceId()) {
                            Intent intent = new Intent(getActivity(), MemberSettingActivity.class);
                            Bundle mBundle = new Bundle();
                            mBundle.putSerializable("device", selectedDevice);
                            intent.putExtra("device", mBundle);
                            startActivity(intent);

                        }
                        break;
                    case R.id.menu_refresh:
                        // A manual refresh is sent only for online devices. Type 2 makes
                        // requestLocation show the "refreshing" toast and report back through
                        // msgRefreshSucceeded.
                        if (selectedDevice.getIsOnline() == 1) {
                            requestLocation(selectedDevice.getDeviceId(), 2);
                        } else {
                            Toast.makeText(getActivity(), R.string.outline_cant_update, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.menu_phone:
                        callDevice();
                        break;
                    case R.id.menu_location:
                        locateDevice(selectedDevice);
                        break;
                    case R.id.menu_foot:
                        openFootPrint();
                        break;
                    case R.id.menu_fence:
                        openFenceList();
                        break;
                    case R.id.menu_monitor:
                        requestMonitorControl(selectedDevice);
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void requestMonitorControl(final Device device) {
        if (device.getIsOnline() != 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.set_phone_tip);
            builder.setMessage(R.string.device_offline_tip2);
            builder.setPositiveButton(R.string.button_ok, null);
            builder.show();
        } else {
            double nowTime = System.currentTimeMillis();
            Double lastrequestIntervalTime = lastRequestTimes.get(device.getDeviceId());
            if (lastrequestIntervalTime == null) {
                lastrequestIntervalTime = 0.0;
            }
            // Monitor requests are limited to one per device every 60 s (60 * 1000 = 60000 ms).
            // Times are wall-clock milliseconds stored as Double. A device with no earlier request
            // counts as last requested at 0, so its first request always passes.
            if (nowTime - lastrequestIntervalTime > (60 * 1000)) {//间隔大于60秒才进行请求
                // The time is recorded before the request runs, so a failed request also starts
                // the 60 s wait.
                lastRequestTimes.put(device.getDeviceId(), nowTime);
                new Thread() {
                    @Override
                    public void run() {

                        LocatorControlV3Response res = null;
                        try {
                            CallBack bean = new CallBack(ToroApplication.userContext.getProfile().getMobile());
                            // The finally block always posts message 10, so the user gets a toast
                            // even when the call throws. A null response is reported as failure.
                            res = ApiRequests.controlLocatorV3(ToroApplication.userContext.getUserId(), device.getDeviceId(), 10, 1, new Gson().toJson(bean));
                        } catch (ApiException e1) {
                            e1.printStackTrace();
                        } finally {
                            Message msg = new Message();
                            msg.obj = res;
                            msg.what = 10;
                            controlHandler.sendMessage(msg);
                        }

                    }
                }.start();
            } else {
                Toast.makeText(getActivity(), R.string.too_fast_tip, Toast.LENGTH_SHORT).show();
            }

        }
    }

    private Map<Integer, Double> lastRequestTimes = new HashMap<Integer, Double>();

    /**
     * Handles only what == 10, the result of requestMonitorControl. Success means the command was
     * accepted and a call back is expected.
     */
    Handler controlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 10) {
                    LocatorControlV3Response res = msg.obj == null ? null : (LocatorControlV3Response) msg.obj;
                    if (res != null && res.isSuccess()) {
                        Toast.makeText(getActivity(), R.string.wait_callback, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    private void openFootPrint() {
        try {
            Intent intent = new Intent(getActivity(), FootPrintActivity.class);
            intent.putExtra("userId", selectedDevice.getDeviceId());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void openFenceList() {
        Intent intent = null;
        try {
            intent = new Intent(getActivity(), FenceListActivity.class);
            intent.putExtra("deviceId", selectedDevice.getDeviceId());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callDevice() {
        try {
            String mobile0 = selectedDevice.getMobile();
            String mobile1 = selectedDevice.getMobile2();

            // The second number counts as unset when it is "0" or null. The first counts as unset
            // when it is "" or null.
            if ((mobile0 == null || "".equals(mobile0)) && (mobile1 == null || "0".equals(mobile1))) {//设备没设置手机号码
                selectedMobile = null;
                // Device types 4 and 5 with no number open the dialer empty. All other types ask
                // for a number first.
                if (selectedDevice.getDeviceType() == 4 || selectedDevice.getDeviceType() == 5) {
                    AppUtils.dialNumber(getActivity(), "");

                } else {
                    showSetPhoneDialog(selectedDevice);
                }
            } else {
                // When exactly one number is set, it is dialed directly. When both are set, the
                // user picks from a list.
                if (mobile0 == null || "".equals(mobile0) || mobile1 == null || "0".equals(mobile1)) {

                    selectedMobile = (mobile0 == null || "".equals(mobile0)) ? selectedDevice.getMobile2() : selectedDevice.getMobile();
                    AppUtils.dialNumber(getActivity(), selectedMobile);
                } else {
                    mobileNumbers.clear();
                    mobileNumbers.add(mobile0);
                    mobileNumbers.add(mobile1);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    View mobileSelectionView = LayoutInflater.from(getActivity()).inflate(R.layout.select_mobile_to_call, null);
                    mobileListView = mobileSelectionView.findViewById(R.id.mobile_list);
                    mobileListView.setAdapter(new MobileListAdapter());
                    builder.setView(mobileSelectionView);
                    final Dialog callDialog = builder.create();
                    callDialog.show();
                    mobileListView.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            selectedMobile = mobileNumbers.get(position);
                            callDialog.dismiss();
                            AppUtils.dialNumber(getActivity(), selectedMobile);

                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private ListView mobileListView;
    private List<String> mobileNumbers = new ArrayList<String>();

    class MobileListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mobileNumbers.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            try {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.idlist_item, parent, false);
                TextView mobileTextView = ((TextView) view.findViewById(R.id.useriditem));
                mobileTextView.setText(mobileNumbers.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    private String selectedMobile = null;

    /**
     * A device without a fix is given fallback coordinates (39.92, 116.46) at zoom 3, and
     * isDefaultLocation is set so the address line shows a hint. These coordinates are written
     * into the Device itself, so the no-fix pattern no longer matches it afterwards.
     */
    private void focusDevice(Device device) {
        if (device != null) {
            try {
                selectedDevice = device;
                boolean defaultLocation = false;
                if (device.getLon() >= 0.00f && device.getLon() < 0.1 && device.getLat() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.Tlocation_information), Toast.LENGTH_SHORT).show();
                    selectedDevice.setLat(39.92);
                    selectedDevice.setLon(116.46);
                    zoomLevel = 3.0f;
                    defaultLocation = true;
                } else if (selectedDevice.getLocWay() == DeviceConstants.LocWay.BS) {
                    zoomLevel = 14.0f;
                } else if (selectedDevice.getLocWay() == DeviceConstants.LocWay.WIFI) {
                    zoomLevel = 16.0f;
                } else if (selectedDevice.getLocWay() == DeviceConstants.LocWay.GPS) {
                    zoomLevel = 18.0f;
                } else {
                    zoomLevel = 16.0f;
                }
                updateMarker(selectedDevice);
                isDefaultLocation = defaultLocation;
                // Passing this as the callback makes onFinish run when the camera arrives, and
                // onFinish opens the menu.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        device.getLatlng(), zoomLevel), 600, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Selecting the device the camera already shows would start no animation, so onFinish would
     * not fire. That case is detected and the menu opened through message 6.
     */
    private void selectDevice(Device device) {
        try {
            selectedDevice = device;
            updateMarker(selectedDevice);
            // On the first selection lastTarget equals the device's position, which leads into the
            // comparison branch below.
            if (lastTarget == null) {
                lastTarget = selectedDevice.getLatlng();
            }
            if (selectedDevice.getLocWay() == DeviceConstants.LocWay.BS) {
                zoomLevel = 14.0f;
            } else if (selectedDevice.getLocWay() == DeviceConstants.LocWay.WIFI) {
                zoomLevel = 16.0f;
            } else if (selectedDevice.getLocWay() == DeviceConstants.LocWay.GPS) {
                zoomLevel = 18.0f;
            } else {
                zoomLevel = 16.0f;
            }
            if (lastTarget.latitude != selectedDevice.getLatlng().latitude
                    || lastTarget.longitude != selectedDevice.getLatlng().longitude) {
                lastTarget = selectedDevice.getLatlng();
                // The address is cleared only when the camera actually moves to a new target.
                showAddressLoading();
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        device.getLatlng(), zoomLevel), 600, this);
            } else {
                CameraPosition position = aMap.getCameraPosition();

                // The camera position and the device position are compared after rounding to 4
                // decimals (about 11 m of latitude). Small differences in float precision
                // therefore do not count as a move.
                String latText0 = coordFormat.format(position.target.latitude);
                String latText1 = coordFormat.format(selectedDevice.getLatlng().latitude);
                String lonText0 = coordFormat.format(position.target.longitude);
                String lonText1 = coordFormat.format(selectedDevice.getLatlng().longitude);
                if (latText0.equals(latText1) && lonText0.equals(lonText1)) {
                    locationHandler.sendEmptyMessage(6);
                } else {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            device.getLatlng(), zoomLevel), 600, this);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    private void refreshUI() {
        // A device shown at fallback coordinates gets no menu.
        if (isDefaultLocation) {
            hideMenu();
        } else {
            if (deviceAdapter != null) {
                deviceAdapter.notifyDataSetChanged();
            }
            // Flags the menu as open, so that updateMenu after the camera move actually fills it.
            menuGroup.setMenuOpened(true);
        }

    }

    private void initViews(View v, Bundle savedInstanceState, LayoutInflater inflater) {
        try {
            locLayout = v.findViewById(R.id.ll_loc);
            poiAddressLayout = v.findViewById(R.id.ll_poiaddrdss);
            locationLayout = v.findViewById(R.id.ll_location);
            updateTimeView = v.findViewById(R.id.tv_updatatime);
            updateModeView = v.findViewById(R.id.tv_updatamode);
            addressView = v.findViewById(R.id.tv_updataaddress);

            locationHint = v.findViewById(R.id.tv_loc);
            locatePointView = v.findViewById(R.id.iv_locatpoint);
            // The dot sweeps horizontally across the screen width minus 60 px. It repeats
            // indefinitely, so the stages are driven from onAnimationRepeat and not from
            // onAnimationEnd.
            radarAnimation = new TranslateAnimation(0, AppUtils.getScreenWidth(getActivity()) - 60, 0, 0);
            radarAnimation.setDuration(1000);
            // With INFINITE repeats, onAnimationEnd is not reached through normal repeating. The
            // animation stops only through radarAnimation.cancel() in setLocatingState(true).
            radarAnimation.setRepeatCount(Animation.INFINITE);
            radarAnimation.setAnimationListener(new FrameCountAnimListener(new StageCallback() {

                @Override
                public void onStageOne() {
                    // Stage one, about 30 s in: asks for a sync through the "action_sync_tcp"
                    // broadcast.
                    locationHint.setText("正在准备接收位置中...");
                    Intent ii = new Intent();
                    ii.setAction("action_sync_tcp");
                    MapsActivity.this.getContext().sendBroadcast(ii);
                }

                @Override
                public void onStageTwo() {
                    // Stage two, about 40 s in: the network call runs off the main thread. Its
                    // result goes back through locationHandler as msgLocationUpdated, so the UI is
                    // only touched on the handler's thread.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                FriendsLocResponse res = ApiRequests.getFriendLocation(ToroApplication.userContext.getProfile(), selectedDevice.getDeviceId() + "", 0);
                                Log.d("recv res:", res.toString());
                                if (res.isSuccess()) {
                                    if (res.getGpsBeans() != null) {
                                        // Only the first GpsBean in the response is used.
                                        GpsBean bean = (GpsBean) res.getGpsBeans().get(0);
                                        // A fix counts as fresh only if it is less than 3 minutes
                                        // old (3 * 60 * 1000 = 180000 ms). An older fix is treated
                                        // like no answer and falls through to the timeout text.
                                        if (System.currentTimeMillis() - bean.getTime() < 3 * 60 * 1000) {
                                            Message msg = new Message();
                                            msg.obj = bean;
                                            msg.what = msgLocationUpdated;
                                            locationHandler.sendMessage(msg);
                                        } else {
                                            // Here onStageThree runs on the worker thread, not on
                                            // the animation callback's thread.
                                            onStageThree();
                                        }
                                    } else {
                                        onStageThree();
                                    }
                                } else {
                                    onStageThree();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }.start();

                }

                @Override
                public void onStageThree() {
                    locationHint.setText(getString(R.string.location_timeout));

                }

                @Override
                public void onStageFour() {
                    // Stage four, about 52 s in: true means "finished". It hides the radar layout
                    // and cancels the animation, which ends the stage sequence.
                    setLocatingState(true);

                }
            }));
            friendListView = v.findViewById(R.id.lv_my_freind);
            mapView = v.findViewById(R.id.map_gaode);
            mapView.onCreate(savedInstanceState);
            aMap = mapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.setOnMarkerClickListener(this);
            aMap.setOnCameraChangeListener(this);
            aMap.setOnMapLoadedListener(this);
            aMap.setOnMapClickListener(this);
            aMap.getUiSettings().setScaleControlsEnabled(true);
            menuView = inflater.inflate(R.layout.menu_group, (ViewGroup) v.findViewById(R.id.rl_rootView));
            headImage = v.findViewById(R.id.iv_devicehead);
            loadingBar = v.findViewById(R.id.pb_loading);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void initDeviceList() {
        try {
            deviceAdapter = new DeviceListAdapter();
            friendListView.setAdapter(deviceAdapter);
            friendListView.setOnItemClickListener(this);
            initMenuGroup();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void registerActionReceiver() {
        try {
            if (actionReceiver != null) {
                return;
            }
            intentFilter = new IntentFilter();
            intentFilter.addAction("action_refresh_memberlist");
            intentFilter.addAction("action_sing_redot_map_loc");
            intentFilter.addAction("1");
            actionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // "1" reloads everything. A member-list broadcast carries either one device to
                    // update or delete, or no extras, which means a full reload. The red-dot
                    // broadcast requests a silent location refresh.
                    switch (action) {
                        case "1":
                            onDeviceChanged(null);
                            break;
                        case "action_refresh_memberlist":
                            Bundle extras = intent.getExtras();
                            if (extras != null) {
                                Device device = (Device) extras.getSerializable("user");
                                String actionString = "";
                                try {
                                    actionString = extras.getString("action");
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                if (actionString != null && actionString.equals("delete")) {
                                    removeDevice(device);
                                } else {
                                    onDeviceChanged(device);

                                }
                            } else {
                                reloadDevices();
                            }

                            break;

                        case "action_sing_redot_map_loc":
                            Bundle b = intent.getBundleExtra("twomodelbundle");
                            TTwoModels twomodels = (TTwoModels) b.getSerializable("twomodel");
                            requestLocation(twomodels.getDevice_id(), 1);
                            break;
                        default:
                            break;
                    }
                }

            };
            // From API level 33 a runtime receiver must declare whether it is exported. This
            // receiver only takes broadcasts from within the app.
            if (Build.VERSION.SDK_INT >= 33) {
                getActivity().registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(actionReceiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the single accuracy circle on first use, later reuses and moves it. radius is in
     * meters, taken from Device.getAccuracy(). The fill is blue at alpha 15 of 255, so the map
     * stays readable.
     */
    private void drawAccuracyCircle(LatLng latlng, int radius) {

        try {
            if (accuracyCircle == null) {
                if (aMap != null) {
                    accuracyCircle = aMap.addCircle(new CircleOptions()
                            .center(latlng)
                            .radius(radius)
                            .strokeColor(Color.BLUE));

                    int bgColor = Color.BLUE;
                    accuracyCircle.setFillColor(Color.argb(15, Color.red(bgColor),
                            Color.green(bgColor), Color.blue(bgColor)));
                    accuracyCircle.setStrokeWidth(1.0f);
                }
            } else {
                accuracyCircle.setVisible(true);
                accuracyCircle.setCenter(latlng);
                accuracyCircle.setRadius(radius);
                accuracyCircle.setZIndex(2.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves an existing marker, or creates one, without the icon-change check and z-order changes
     * that updateMarker performs.
     */
    public Marker refreshMarker(Device device) {
        Marker distanceMarker = markers.get(device.getDeviceId());
        if (distanceMarker != null) {
            distanceMarker.setPosition(device.getLatlng());

        } else {
            distanceMarker = createMarker(device);
        }

        if (selectedDevice != null && selectedDevice.getDeviceId() == device.getDeviceId()) {
            updateAccuracyCircle(selectedDevice);
        }
        return distanceMarker;
    }


    public Marker updateMarker(Device device) {
        // Any explicit marker update clears the default-location flag that focusDevice may have
        // set.
        isDefaultLocation = false;
        Marker distanceMarker = markers.get(device.getDeviceId());
        String headIconUrl = headIconUrls.get(device.getDeviceId());
        //若头像图标有改变，就刷新
        if (distanceMarker != null && (StringUtil.isBlank(headIconUrl) || !headIconUrl.equals(device.getHeadIcon()))) {
            markers.remove(device.getDeviceId());
            // The new marker must not be shifted off the device's own old place.
            lastLocations.remove(device.getLat());
            distanceMarker.remove();
            distanceMarker = null;
        }
        if (distanceMarker == null) {
            headIconUrls.put(device.getDeviceId(), device.getHeadIcon());
            distanceMarker = createMarker(device);
        } else {

            distanceMarker.setPosition(device.getLatlng());
            // All markers are lowered to z-index 0 and then the updated one is raised to 2, so the
            // most recently updated device draws on top.
            Collection<Marker> values = markers.values();
            Iterator<Marker> itr = values.iterator();
            while (itr.hasNext()) {
                Marker ma = itr.next();
                ma.setZIndex(0.0f);
            }
            distanceMarker.setZIndex(2.0f);
        }
        if (selectedDevice != null && selectedDevice.getDeviceId() == device.getDeviceId()) {
            // A selected device at exactly (0,0) has no real fix, so its accuracy circle is
            // hidden, not drawn at the origin.
            if (selectedDevice.getLat() == 0 && selectedDevice.getLon() == 0) {
                if (accuracyCircle != null) {
                    accuracyCircle.setVisible(false);
                }
            } else {
                updateAccuracyCircle(selectedDevice);
            }
        } else {
            if (accuracyCircle != null) {
                accuracyCircle.setVisible(false);
            }
        }
        return distanceMarker;
    }

    // 同一位置已有设备时，将经度略微偏移，避免标记重叠
    private void offsetOverlap(Device device) {
        try {
            if (lastLocations.containsKey(device.getLat())) {
                double lonntitude = lastLocations.get(device.getLat());
                if (lonntitude == device.getLon() && !(device.getLat() == 0 && device
                        .getLon() == 0)) {
                    // This changes the Device's stored longitude, not just the marker, so later
                    // distance checks see the shifted value.
                    double newLontiude = device.getLatlng().longitude + 0.0003;
                    device.setLon(newLontiude);
                }
            }

            // Only the last longitude per latitude is kept. A third device at the same spot is
            // compared with the shifted second one, so it is not shifted again.
            lastLocations.put(device.getLat(), device.getLon());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将Device转化成Marker,并将其存入markers中
     */
    private Marker createMarker(Device device) {
        Marker distanceMarker = null;
        if (markers.containsKey(device.getDeviceId())) {
            distanceMarker = markers.get(device.getDeviceId());

        } else {

            View headView = LayoutInflater.from(getActivity()).inflate(R.layout.map_head_view, null);//表示地图头像的layout

            final ImageView headIcon = headView.findViewById(R.id.head_icon);
            // The icon may come back immediately as a Bitmap or later through the callback. Both
            // paths set the same ImageView.
            Bitmap bitmap = new ImageLoader(getActivity(), new ImageLoader.OnImageLoadListener() {

                @Override
                public void onImageLoaded(String url, Bitmap bitmap) {
                    if (bitmap != null) {
                        headIcon.setImageBitmap(bitmap);
                    }

                }
            }).loadDeviceIcon(device, 0, "", true, true, 1, "");
            if (bitmap != null) {
                headIcon.setImageBitmap(bitmap);
            }

            offsetOverlap(device);
            // Without a map, nothing is stored in markers and the method returns null.
            if (aMap != null) {

                distanceMarker = aMap.addMarker(new MarkerOptions().perspective(true)
                        .position(device.getLatlng())
                        .icon(BitmapDescriptorFactory.fromView(headView))
                        .draggable(true));

                // Devices without a fix (latitude 0, longitude in [0, 0.1)) get a marker that
                // stays hidden, not no marker at all.
                if (device.getLatlng().latitude == 0
                        && device.getLatlng().longitude >= 0.00f
                        && device.getLatlng().longitude < 0.1) {
                    distanceMarker.setVisible(false);
                } else {
                    distanceMarker.setVisible(true);
                }

                markers.put(device.getDeviceId(), distanceMarker);
                if (!(StringUtil.isBlank(device.getHeadIcon()))) {
                    headIconUrls.put(device.getDeviceId(), device.getHeadIcon());
                }
            }
        }
        return distanceMarker;
    }

    private void initMenuGroup() {
        menuGroup = new MenuViewGroup();
        menuGroup.init(getActivity(), menuView, new MenuClickListener());
        stateLayout = menuView.findViewById(R.id.state);
        stateLayout.setOnClickListener(new MenuClickListener());

    }

    private void initClickListeners() {
        try {
            locLayout.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The animation passes no callback, so onFinish does not run and the menu is not refilled
     * after this move.
     */
    private void moveCameraTo(Device device) {
        try {
            updateMarker(device);
            refreshUI();
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    device.getLatlng(), zoomLevel, 0f, 0f)), 200, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onMarkerClick(Marker arg0) {
        return false;
    }

    /**
     * Any camera movement, whether by the user or by an animation, closes the menu. onFinish opens
     * it again after the animated moves.
     */
    @Override
    public void onCameraChange(CameraPosition postion) {
        System.out.println("==============================onCameraChange");
        hideMenu();
    }

    public void hideMenu() {
        if (menuGroup != null && menuGroup.isMenuOpened()) {
            menuGroup.setMenuOpened(false);
            menuGroup.closeMenu();
        }

    }

    @Override
    public void onCameraChangeFinish(CameraPosition postion) {
        try {
            System.out.println("==============================onmaploadedonCameraChangeFinish");
            // The user's zoom is stored, so the next camera move without a mode-based zoom keeps
            // it.
            zoomLevel = aMap.getCameraPosition().zoom;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onMapClick(LatLng arg0) {
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {

                case R.id.ll_loc:
                    if (selectedDevice.getDeviceId() == ToroApplication.userContext.getProfile().getDeviceId()) {
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            System.out.println("=============================MapsActivity====onCreateView");
            view = inflater.inflate(R.layout.activity_maps, null);
            initViews(view, savedInstanceState, inflater);
            initDeviceList();
            initClickListeners();
            registerActionReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            Device device = (Device) view.getTag();
            // A row without a fix is not selected. The first row, the user's own device, is
            // selected in its place.
            if (device.getLon() >= 0.00f && device.getLon() < 0.1 && device.getLat() == 0) {
                Toast.makeText(getActivity(), getString(R.string.Tlocation_information), Toast.LENGTH_SHORT).show();
                // deviceViews.get(0) throws if the list is empty, and the catch then skips the
                // selection.
                device = (Device) deviceViews.get(0).getTag();
            }

            selectDevice(device);
            refreshUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list rows from scratch. The user's own device always comes first at position 0.
     * Device types 4 to 6 and 11 get no row.
     */
    private void reloadDevices() {
        try {


            headViews.clear();
            deviceViews.clear();
            headIconUrls.clear();
            // All locating marks are cleared here. addDeviceItem then marks again every online
            // Locator in mode 3.
            locatingDevices.clear();
            int deviceCount = ToroApplication.userContext.getDeviceCount();
            addDeviceItem(ToroApplication.userContext.getProfile(), 0);

            // i runs up to and including deviceCount. An index past the end is expected to return
            // null and is skipped by the null check.
            for (int i = 0; i <= deviceCount; i++) {
                Device device = ToroApplication.userContext.getDevice(i);

                if (device != null) {
                    if (device.getDeviceType() >= 4 && device.getDeviceType() <= 6) {
                        //这里不用处理
                    } else {
                        if (device.getDeviceType() == 11) {
                            //这里不用处理
                        } else {
                            addDeviceItem(device, i + 1);
                        }
                    }
                }
            }
            if (deviceAdapter == null) {
                deviceAdapter = new DeviceListAdapter();
                friendListView.setAdapter(deviceAdapter);
                friendListView.setOnItemClickListener(this);
            } else {
                deviceAdapter.notifyDataSetChanged();
            }

            // With no other devices, the user's own device is selected and shown at once.
            if (deviceCount < 1) {
                selectedDevice = ToroApplication.userContext.getProfile();
                refreshSelectedView(1);
                moveCameraTo(selectedDevice);
                refreshUI();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    //头像图片处理，根据在线状态
    public void setHeadImage(final ImageView headIcon, Bitmap bitmap, int isOnLine) {
        try {

            if (isOnLine == 1 && AppUtils.isNetworkAvailable(getActivity())) {
                headIcon.setImageBitmap(bitmap);
            } else {//离线的处理(即黑白处理)
                Drawable drawable = new BitmapDrawable(bitmap);
                // 对Drawable调用mutate()方法，返回Drawable副本。
                // 这么做确保该Drawable的修改不会影响其他Drawable
                drawable.mutate();
                //给drawable定义成彩色过滤
                ColorMatrix cm = new ColorMatrix();
                //将饱和度设置为0，即得到黑白图片
                cm.setSaturation(0);
                drawable.setColorFilter(new ColorMatrixColorFilter(cm));
                headIcon.setImageDrawable(drawable);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * position is not used. Rows are appended in call order.
     */
    private void addDeviceItem(final Device device, int position) {
        try {

            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View headView = layoutInflater.inflate(R.layout.friendlist_item, null);

            final CircleImageView headIcon = headView.findViewById(R.id.userHeadIcon);

            headView.setTag(device);
            if (device instanceof Locator) {
                // An online Locator in mode 3 is shown as locating from the start.
                if (((Locator) device).getMode() == 3 && device.getIsOnline() == 1) {
                    locatingDevices.put(device.getDeviceId(), 1);
                }
            }

            Bitmap bitmap = new ImageLoader(getActivity(), new ImageLoader.OnImageLoadListener() {

                @Override
                public void onImageLoaded(String url, Bitmap bitmap) {
                    if (bitmap != null) {
                        setHeadImage(headIcon, AppUtils.toCircleBitmap(getActivity(), bitmap, 1), device.getIsOnline());
                    }
                }
            }).loadDeviceIcon(device, 0, "", true, false, 1, "");

            if (bitmap != null) {
                setHeadImage(headIcon, AppUtils.toCircleBitmap(getActivity(), bitmap, 1), device.getIsOnline());
            }
            deviceViews.add(headView);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Runs once the map is ready. Markers and camera moves need the loaded map, so onResume
     * repeats this work only after mapLoaded is set.
     */
    @Override
    public void onMapLoaded() {
        try {
            System.out.println("=========================MapsActivity==onmaploaded");
            mapLoaded = true;
            try {
                reloadDevices();
                // Selection fallback order: keep the current device, then device 0, then the
                // user's own device.
                if (selectedDevice == null) {
                    selectedDevice = ToroApplication.userContext.getDevice(0);
                }
                if (selectedDevice == null) {
                    selectedDevice = ToroApplication.userContext.getProfile();
                }
                if (!initialized) {
                    initialized = true;

                }
                // Markers are created before focusDevice, which then refreshes the selected
                // device's marker and moves the camera.
                loadAllMarkers();
                focusDevice(selectedDevice);
                refreshUI();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void loadAllMarkers() {
        try {


            List<Device> devices = ToroApplication.userContext.getDevices();
            for (int i = 0; i < devices.size(); i++) {
                createMarker(devices.get(i));
            }
            // The user's own device is added after the others. createMarker skips any id already
            // present.
            createMarker(ToroApplication.userContext.getProfile());

            moveCameraToDevice(selectedDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void moveCameraToDevice(Device device) {
        if (device != null) {
            try {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        device.getLatlng(), zoomLevel), 600, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 1 marks locating as finished before the header is redrawn. The name is kept as it stands.
     */
    private void refreshSelectedView(final int locwayBak) {
        try {

            if (locwayBak == 1) {
                setLocatingState(true);
            }
            if (selectedDevice != null) {
                Bitmap bitmap = new ImageLoader(getActivity(), new ImageLoader.OnImageLoadListener() {

                    @Override
                    public void onImageLoaded(String url, Bitmap bitmap) {
                        if (bitmap != null) {
                            headImage.setImageBitmap(bitmap);
                        }
                    }
                }).loadDeviceIcon(selectedDevice, 0, "", true, true, 1, "");
                if (bitmap != null) {
                    headImage.setImageBitmap(bitmap);

                }


                // A device at exactly (0,0) shows "location unknown" and no address lookup is
                // made.
                if (selectedDevice.getLatlng().latitude == 0 && selectedDevice.getLatlng().longitude == 0) {
                    updateTimeView.setText(R.string.location_unknow);
                } else {
                    updateTimeView.setText(TimeFormatter.formatLastUpdate(getActivity(), selectedDevice.getStopOver()));
                    String locwayDesc = describeLocWay(selectedDevice.getLocWay(), selectedDevice.getAccuracy());
                    // A device in the no-fix pattern gets a fixed mode text in place of
                    // describeLocWay.
                    if (selectedDevice.getLon() >= 0.00f && selectedDevice.getLon() < 0.1 && selectedDevice.getLat() == 0) {
                        locwayDesc = getString(R.string.lac_wifi);
                    }

                    updateModeView.setText(locwayDesc);

                    // The cached POI is reused only if the buffer's coordinates match the device
                    // exactly. Otherwise the address is looked up again.
                    if (selectedDevice.getDeviceBuffer().getPoi() != null
                            && !"".equals(selectedDevice.getDeviceBuffer().getPoi())
                            && selectedDevice.getDeviceBuffer().getLat() == selectedDevice.getLat()
                            && selectedDevice.getDeviceBuffer().getLon() == selectedDevice.getLon()) {
                        hideAddressLoading();
                        addressView.setText(selectedDevice.getDeviceBuffer().getPoi());
                    } else {
                        resolveAddress(selectedDevice, geocodeSearch);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the reverse geocode on a worker thread. The address is stored in the device buffer, and
     * an empty GpsLocation is posted only as a signal. A null address posts nothing, so the
     * loading bar stays visible.
     */
    public void resolveAddress(final Device device, final GeocodeSearch geocodeSearch) {
        new Thread() {
            @Override
            public void run() {
                RegeocodeQuery query = buildRegeocodeQuery(device.getLat(), device.getLon());
                try {
                    RegeocodeAddress res = geocodeSearch.getFromLocation(query);
                    if (res != null) {
                        if (res.getFormatAddress() != null) {
                            device.getDeviceBuffer().setPoi(res.getFormatAddress());
                            Message updatemessage = new Message();
                            GpsLocation gpsLocation = new GpsLocation();
                            updatemessage.obj = gpsLocation;
                            updatemessage.what = msgPoiResolved;
                            locationHandler.sendMessage(updatemessage);
                        }
                    }
                } catch (AMapException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private RegeocodeQuery buildRegeocodeQuery(double latitude, double longtitude) {
        LatLonPoint latLonPoint = new LatLonPoint(latitude, longtitude);
        // Searches within 200 m of the point, with coordinates in the AMap system.
        return new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
    }


    /**
     * Draws nothing while the selected device is at exactly (0,0). It then draws the circle for
     * the given device, not necessarily the selected one.
     */
    public void updateAccuracyCircle(Device device) {
        try {

            if (selectedDevice != null
                    && (selectedDevice.getLatlng().longitude != 0 || selectedDevice.getLatlng().latitude != 0)) {
                LatLng distanceLatLng = device.getLatlng();
                int accuracy = device.getAccuracy();
                drawAccuracyCircle(distanceLatLng, accuracy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onStart() {
        super.onStart();

        System.out.println("=========================MapsActivity==onStart");
        try {
            if (selectedDevice != null && selectedDevice.getLonlat() != null) {
                // After 1 s the camera zooms back to the selected device. This TimerTask runs on
                // the Timer's thread.
                TimerTask timerTask_firstZoom = new TimerTask() {
                    public void run() {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedDevice.getLatlng(), zoomLevel), 600, MapsActivity.this);

                    }
                };
                Timer timer = new Timer();
                timer.schedule(timerTask_firstZoom, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        geocodeSearch = new GeocodeSearch(getActivity());

    }

    @Override
    public void onResume() {
        super.onResume();

        System.out.println("=========================MapsActivity==onResume");
        mapView.onResume();

        registerActionReceiver();
        if (mapLoaded) {
            try {
                reloadDevices();
                if (selectedDevice == null) {
                    selectedDevice = ToroApplication.userContext.getDevice(0);
                }
                if (selectedDevice == null) {
                    selectedDevice = ToroApplication.userContext.getProfile();
                }
                if (!initialized) {
                    initialized = true;

                }
                loadAllMarkers();
                focusDevice(selectedDevice);
                refreshUI();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public void onStop() {
        super.onStop();

        System.out.println("=========================MapsActivity==onStop");
    }


    @Override
    public void onPause() {
        super.onPause();

        System.out.println("=========================MapsActivity==onPause");
        mapView.onPause();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        System.out.println("=========================MapsActivity==onDestroy");
        getActivity().unregisterReceiver(actionReceiver);
        for (Timer timer : locateTimers) {
            timer.cancel();
        }
        locateTimers.clear();
        mapView.onDestroy();
    }

    /**
     * Called when an animateCamera started with this as callback completes. It refreshes the UI
     * and opens the menu for the selected device.
     */
    public void onFinish() {
        Log.i("MapsActivity", "移动完位置。。。，打开菜单");
        refreshUI();
        updateMenu();
    }

    public void updateMenu() {
        try {

            // The menu contents are opened only if the menu is already flagged as open. Type 11
            // devices and devices at exactly (0,0) get no menu items.
            if (selectedDevice != null && menuGroup.isMenuOpened()) {

                if (selectedDevice.getDeviceType() != 11) {
                    if (!(selectedDevice.getLatlng().latitude == 0 && selectedDevice.getLatlng().longitude == 0)) {
                        menuGroup.openMenu(selectedDevice, selectedDevice.getDeviceType(), selectedDevice.getDeviceId());
                    }
                }
                refreshSelectedView(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCancel() {

    }

    class DeviceListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return deviceViews.size();
        }

        @Override
        public Object getItem(int arg0) {
            return deviceViews.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            View view = arg1;
            try {

                // Rows are the views prebuilt by addDeviceItem, so convertView is ignored and no
                // row is ever recycled.
                view = deviceViews.get(arg0);
                ImageView bgIcon = view.findViewById(R.id.bgIcon);
                ImageView bgLocationIcon = view.findViewById(R.id.iv);
                Device device = ((Device) view.getTag());

                if (selectedDevice != null && device.getDeviceId() == selectedDevice.getDeviceId()) {
                    bgIcon.setBackgroundResource(R.drawable.photo_bg_checked);
                } else {
                    bgIcon.setBackgroundResource(R.drawable.photo_bg);
                }
                // While a device is locating, each getView call flips the locator icon, so it
                // blinks on every notifyDataSetChanged and does not stay lit.
                if (locatingDevices.containsKey(device.getDeviceId())) {
                    if (bgLocationIcon.getVisibility() == View.VISIBLE) {
                        bgLocationIcon.setVisibility(View.GONE);
                    } else {
                        bgLocationIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    bgLocationIcon.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;

        }
    }

    //设置手机对话框
    private void showSetPhoneDialog(final Device device) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.edit_phone_number_dialog_view, null);
            builder.setView(view);
            builder.setTitle(R.string.set_phone_tip);
            final EditText phoneInput = view.findViewById(R.id.phoneNumber);
            Button okButton = view.findViewById(R.id.okbutton);
            Button cancelButton = view.findViewById(R.id.cancelButton);
            final Dialog dialog = builder.create();
            okButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phoneNumberString = phoneInput.getText().toString();
                    if (!(AppUtils.isPhoneValid(phoneNumberString, 1))) {
                        Toast.makeText(getActivity(), R.string.reg_phone_len_tip, Toast.LENGTH_LONG).show();
                    } else {
                        dialog.dismiss();
                        AppUtils.dialNumber(getActivity(), phoneNumberString);
                        // The number is dialed at once, but it is stored on selectedDevice only
                        // after the modify request reports success in mobileHandler.
                        requestDeviceModify(device, phoneNumberString);
                    }
                }
            });
            cancelButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    DeviceModifyResponse modifyResponse = null;

    private void requestDeviceModify(final Device device, final String phoneNumberString) {
        try {
            Thread getWarnListThread = new Thread() {
                public void run() {
                    super.run();
                    try {
                        FriendModifyRequest request = new FriendModifyRequest();
                        request.setDeviceId(ToroApplication.userContext.getUserId());
                        request.setFriendId(device.getDeviceId());
                        request.setMobile(phoneNumberString);
                        modifyResponse = TogetherApiClient.execute(request);
                    } catch (ApiException e) {
                        e.printStackTrace();
                    } finally {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = phoneNumberString;
                        mobileHandler.sendMessage(msg);
                    }

                }
            };
            getWarnListThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public Handler mobileHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {

                if (modifyResponse != null && modifyResponse.isSuccess()) {
                    selectedDevice.setMobile((String) msg.obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * LBS (2) includes the accuracy in meters. GPS is 1. WiFi (3), unknown values and errors all
     * fall back to the WiFi text.
     */
    private String describeLocWay(int locWay, int accuracy) {
        String locwayString = "";
        try {

            if (locWay == DeviceConstants.LocWay.BS) {//方案2中LBS的描述要加上精度
                locwayString = getString(R.string.location_bs) + " " + getString(R.string.precision) + String.valueOf(accuracy + getString(R.string.meter));
            } else if (locWay == DeviceConstants.LocWay.WIFI) {
                locwayString = getString(R.string.wifi_location_switch);
            } else if (locWay == DeviceConstants.LocWay.GPS) {
                locwayString = getString(R.string.location_gps);
            } else {
                locwayString = getString(R.string.wifi_location_switch);
            }
        } catch (Exception e) {
            e.printStackTrace();
            locwayString = getString(R.string.wifi_location_switch);
        }

        return locwayString;
    }

    /**
     * true shows the address panel and stops the radar. false shows the locating panel and starts
     * the radar, which also restarts the 30/40/50/52 stage timeline.
     */
    private void setLocatingState(boolean finished) {
        try {

            if (finished) {//表示已经定位完成
                poiAddressLayout.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.GONE);
                radarAnimation.cancel();
            } else {
                poiAddressLayout.setVisibility(View.GONE);
                locationLayout.setVisibility(View.VISIBLE);
                locationHint.setText(getString(R.string.location_system));
                // startAnimation attaches the animation to the view, and startNow resets its start
                // time so the frame count begins from zero again.
                locatePointView.startAnimation(radarAnimation);
                radarAnimation.startNow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //方案2手动刷新服务器位置
    private void requestLocation(final int deviceId, final int type) {
        try {

            // Type 1 is the silent path, used by the red-dot broadcast. Any other type shows a
            // toast first and is later answered with a success toast.
            if (type != 1) {//类型为1时不需要显示正在刷新位置的提示
                Toast.makeText(getActivity(), getString(R.string.refresh_locaion_ing), Toast.LENGTH_SHORT).show();
            }
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Client and server devices are built from ids alone, so the request does
                        // not depend on the cached Device objects.
                        Device client = DeviceFactory.createDeviceWithId(ToroApplication.userContext.getProfile().getDeviceId());
                        Device server = DeviceFactory.createLocator(deviceId);
                        FriendsLocResponse res = ApiRequests.getFriendLocation(client, server.getDeviceId() + "", 0);
                        if (res != null && res.isSuccess()) {
                            Message updatemessage = new Message();
                            // Only the first GpsBean is forwarded. Nothing is posted when the
                            // request fails, so no failure is shown.
                            updatemessage.obj = res.getGpsBeans().get(0);
                            if (type == 1) {
                                updatemessage.what = msgLocationUpdated;
                            } else {
                                updatemessage.what = msgRefreshSucceeded;
                            }
                            locationHandler.sendMessage(updatemessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each call creates its own Timer thread that fires once after 120 s (120 * 1000 = 120000 ms).
     * The Timer is returned so the caller can keep it in locateTimers.
     */
    public Timer scheduleTimeout(Device device) {
        Timer timer = new Timer();
        TimerTask locateTimeoutTask = new LocateTimeoutTask(device);
        timer.schedule(locateTimeoutTask, 120 * 1000);
        return timer;
    }

    //发送定位请求
    public void requestDeviceLocation(final Device device) {
        try {

            // The device is marked as locating before the request starts. DeviceListAdapter shows
            // the blinking locator icon while the mark exists. The mark is cleared by a failure,
            // by a received fix or by the 120 s timeout.
            locatingDevices.put(device.getDeviceId(), 1);
            locateTimers.add(scheduleTimeout(device));
            setLocatingState(false);
            new Thread() {
                @Override
                public void run() {
                    try {
                        LocDevieResponse res = ApiRequests.getDeviceLocation(ToroApplication.userContext.getProfile(), device);
                        Message msg = new Message();
                        msg.what = msgSendInstruction;
                        msg.arg1 = device.getDeviceId();
                        // res.getGps() is the flag checked in msgSendInstruction, where any value
                        // other than 1 counts as failure.
                        msg.obj = res.getGps();
                        locationHandler.sendMessage(msg);
                    } catch (ApiException e) {
                        LogUtil.logError("device_loaction", e.getErrorCode());
                        e.printStackTrace();
                    }

                }
            }.start();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    private void locateDevice(Device device) {
        try {

            if (device.getDeviceId() == ToroApplication.userContext.getProfile().getDeviceId()) {//若为本机类型的设备，只需调用LocationReport进行定位即可
                LocationReporter mLocationReport = LocationReporter
                        .getInstance(getActivity());
                mLocationReport.startLocating();

            } else {//表示对于手表的定位请求
                if (device.getIsOnline() == 1) {//只有在线才请求定位
                    requestDeviceLocation(device);
                } else {
                    Toast.makeText(getActivity(), R.string.outline_cant_location, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    public void removeDevice(Device device) {
        Marker distanceMarker = markers.get(device.getDeviceId());
        if (distanceMarker != null) {
            markers.remove(device.getDeviceId());
            selectedDevice = null;
            distanceMarker.setVisible(false);
            distanceMarker.remove();
        }
        // aMap.clear() removes every marker and the circle from the map, so the caches are emptied
        // and the remaining markers are drawn again.
        aMap.clear();
        markers.clear();
        lastLocations.clear();
        accuracyCircle = null;
        loadAllMarkers();
    }

    public void onDeviceChanged(Device device) {
        reloadDevices();
        // The circle is removed here so the next draw creates it again.
        if (accuracyCircle != null) {
            accuracyCircle.remove();
            accuracyCircle = null;
        }
        // Without a specific device, every marker is refreshed. With a device, that device is
        // updated and, if it is selected, it is selected again.
        if (device == null) {
            List<Device> devices = ToroApplication.userContext.getDevices();
            for (Device dd : devices) {
                refreshMarker(dd);
            }

        } else {
            updateMarker(device);

            if (selectedDevice != null
                    && selectedDevice.getDeviceId() == device.getDeviceId()) {
                // A selected device without a fix is replaced by the first row, the user's own
                // device.
                if (device.getLon() >= 0.00f && device.getLon() < 0.1 && device.getLat() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.Tlocation_information), Toast.LENGTH_SHORT).show();
                    device = (Device) deviceViews.get(0).getTag();
                }
                selectDevice(device);
            }
        }
        updateAccuracyCircle(selectedDevice);
    }

    public void showAddressLoading() {
        try {

            addressView.setText("");
            if (loadingBar != null) {
                loadingBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void hideAddressLoading() {
        try {

            if (loadingBar != null) {
                loadingBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Turns the repeat callbacks of the endlessly repeating radar animation into four timed stages
     * for a pending locate request.
     */
    class FrameCountAnimListener implements AnimationListener {
        int frameCount = 0;
        StageCallback listener;

        public FrameCountAnimListener(StageCallback listener) {
            this.listener = listener;
        }

        public void onAnimationStart(Animation animation) {
            frameCount = 0;
        }

        public void onAnimationEnd(Animation animation) {

        }

        /**
         * Each repeat is one full pass of the radar sweep, and the sweep lasts 1000 ms. The counts
         * are therefore close to seconds since locating began. Stage one fires at about 30 s,
         * stage two at 40 s, stage three at 50 s and stage four at 52 s. The counter is reset only
         * in onAnimationStart.
         */
        public void onAnimationRepeat(Animation animation) {
            frameCount++;
            // These thresholds must stay in increasing order. Stage two polls the server after
            // stage one has broadcast the sync request. Stage four closes the locating view
            // shortly after stage three shows the timeout text.
            if (frameCount == 30) {
                listener.onStageOne();
            }
            if (frameCount == 40) {
                listener.onStageTwo();
            }
            if (frameCount == 50) {
                listener.onStageThree();
            }
            if (frameCount == 52) {
                listener.onStageFour();
            }
        }
    }

    /**
     * Steps of a locate attempt, driven by FrameCountAnimListener: prepare, poll the server,
     * report a timeout, then finish.
     */
    public interface StageCallback {
        void onStageOne();

        void onStageTwo();

        void onStageThree();

        void onStageFour();
    }

}
