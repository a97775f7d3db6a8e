/*
 * Lets the user choose a country or region for a device, either from a stored country list or from
 * the phone's current location, and saves the choice through the API. onCreate reads the user,
 * device and current district from the intent, then fills the views and list, registers a close
 * receiver, builds the handler and starts locating. A location fix fills locationDistrict and the
 * location row, and if no fix arrives within ten seconds the handler shows a failure text. A
 * chosen region goes to submitRegion, whose worker thread stores the API reply in modifyResponse
 * and posts message 2. On success the handler hands the district back to the caller and closes the
 * screen. Choosing "中国" opens the province screen instead.
 */
package com.brareno.watch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.District;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.DeviceModifyResponse;
import com.pridanor.together.api.util.BroadcastCallback;
import com.pridanor.together.api.util.BroadcastUtil;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.StorageUtils;
import com.pridanor.together.utils.adapter.BaseListAdapter;
import com.pridanor.together.utils.adapter.ViewHolder;

import java.util.List;

/**
 * Activity to edit the owner's region.
 */
public class RegionSelect extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AMapLocationListener {

    private TextView allRegionsText;

    private TextView locationText;

    private ListView regionList;
    private ImageView locationIcon;
    private ImageView locationFailIcon;
    private ProgressBar progressBar;
    private List<String> regionNames;
    private AMapLocationClient locationClient;
    private LinearLayout locationLayout;
    private LinearLayout regionLayout;
    /**
     * All three come from intent extras and default to 0 when absent; they are passed on unchanged
     * to the province screen, and deviceId also goes into the modify request.
     */
    private int userId, deviceId, authType;
    /**
     * Set only by onLocationChanged after a successful fix and null until then; the timeout
     * message and the location row click both test it before use.
     */
    private District locationDistrict;
    /**
     * The district given by the caller. initViews and the region row click read its country, so
     * the "district" extra is expected to be present. After a successful save it is replaced by
     * the saved district.
     */
    private District selectedDistrict;
    private BroadcastUtil broadcastUtil;

    /**
     * Bound to the main thread because createHandler runs from onCreate, so handleMessage may
     * touch views; the timeout thread and the submit thread both post to it.
     */
    private Handler handler;
    private BaseListAdapter<String> regionAdapter;
    /**
     * Written on the submit thread and read by the handler after message 2. If the API call
     * throws, it still holds the empty response created just before the call, not null.
     */
    private DeviceModifyResponse modifyResponse;

    /**
     * Load the parameters from the intent extras.
     */
    private void loadIntentExtras() {
        try {
            Intent intent = getIntent();
            // The keys "userId", "deviceid", "aType" and "district" must match what the calling
            // activity puts in the intent.
            userId = intent.getIntExtra("userId", 0);
            deviceId = intent.getIntExtra("deviceid", 0);
            authType = intent.getIntExtra("aType", 0);
            selectedDistrict = (District) intent.getSerializableExtra("district");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the chosen district to the calling activity and closes this one.
     *
     * @param district Return area information
     */
    private void returnResult(District district) {
        try {
            // setResult hands this intent, with the district under "intentDistrict", back to the
            // activity that started this one for a result; finish then closes this screen.
            Intent intent = new Intent(this, MemberMsgActivity.class);
            intent.putExtra("intentDistrict", district);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialize the controls.
     */
    private void initViews() {
        try {
            allRegionsText = findViewById(R.id.tv_allregions);
            progressBar = findViewById(R.id.pb_loading);
            locationText = findViewById(R.id.tv_location);
            // A caller district without a country shows the "not set" string instead of a name.
            if (selectedDistrict.getCountry() == null) {
                allRegionsText.setText(R.string.setting_email_noset);
            } else {
                allRegionsText.setText(selectedDistrict.getCountry());
            }
            regionList = findViewById(R.id.lv_regions);
            locationIcon = findViewById(R.id.iv_region_location);
            locationFailIcon = findViewById(R.id.iv_region_location_fail);
            // Must run before setAdapter, because loadRegionList is what creates regionAdapter.
            loadRegionList();
            regionList.setAdapter(regionAdapter);
            locationLayout = findViewById(R.id.ll_location);
            regionLayout = findViewById(R.id.ll_region);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Take the fixed address is China, open the province selection.
     *
     * @param districts China District information
     */
    private void openProvinceSelect(District districts) {
        try {
            // Started with startActivity, not for a result, so nothing comes back here; the
            // province screen gets the same user, device and auth extras plus the district.
            Intent intent = new Intent(this, ProvinceActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("deviceid", deviceId);
            intent.putExtra("intentDistrict", districts);
            intent.putExtra("aType", authType);
            intent.putExtra("type", 0);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Register logout broadcast Broadcasting.
     */
    private void registerCloseReceiver() {
        try {
            // Any broadcast matching the filter closes this activity; onDestroy unregisters this
            // same receiver.
            broadcastUtil = new BroadcastUtil(new BroadcastCallback() {
                @Override
                public void onBroadcast(Intent intent) {
                    finish();
                }
            });
            // The filter uses the literal action string "Intent.ACTION_CLOSE_ACTIVITY", so senders
            // must broadcast exactly that string.
            registerReceiver(broadcastUtil,
                    broadcastUtil.createIntentFilter(new String[]{"Intent.ACTION_CLOSE_ACTIVITY"}));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits the chosen region for the device through the API.
     *
     * @param district the region to save
     */
    private void submitRegion(final District district) {
        try {
            // The progress dialog shown here is dismissed by the handler when message 2 arrives.
            showProgress(getString(R.string.commit_msg));
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The request body carries only the district and the device id.
                    Device mDevice = new Device();
                    mDevice.setDistrict(district);
                    mDevice.setDeviceId(deviceId);
                    try {
                        modifyResponse = new DeviceModifyResponse();
                        modifyResponse = ApiRequests.modifyDeviceProfile(ToroApplication.userContext.getProfile(),
                                mDevice, 6);
                    } catch (ApiException e) {
                        e.printStackTrace();
                    } finally {
                        // Running in finally means message 2 is posted whether or not the request
                        // threw, so the progress dialog is always dismissed; the district travels
                        // in msg.obj for the handler to return.
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = district;
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bind linstener for the components.
     */
    private void bindListeners() {
        try {
            findViewById(R.id.msg_back).setOnClickListener(this);
            // Must run after initViews, which assigns regionList, locationLayout and regionLayout.
            regionList.setOnItemClickListener(this);
            locationLayout.setOnClickListener(this);
            regionLayout.setOnClickListener(this);
            findViewById(R.id.msg_back).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Create the handler to dealing with the messages.
     */
    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    switch (msg.what) {
                        // Posted by the timeout thread; the failure text appears only if no fix
                        // with a country has arrived by then.
                        case 1:
                            if (locationDistrict == null || locationDistrict.getCountry() == null) {
                                locationFailIcon.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                locationText.setText("定位当前位置信息失败");
                            }
                            break;
                        case 2:
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // On success the saved district becomes selectedDistrict and
                            // returnResult closes the screen; either way the server's message is
                            // shown as a toast.
                            if (modifyResponse != null && modifyResponse.isSuccess()) {
                                selectedDistrict = (District) msg.obj;
                                returnResult(selectedDistrict);
                                Toast.makeText(RegionSelect.this, modifyResponse.getMessage(RegionSelect.this),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(RegionSelect.this, modifyResponse.getMessage(RegionSelect.this),
                                        Toast.LENGTH_SHORT).show();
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
    }

    // Reports a location failure if no fix arrives within ten seconds.
    private Thread locationTimeout = new Thread() {
        @Override
        public void run() {
            super.run();
            try {
                // Ten seconds, as 10000 ms. A successful fix interrupts this sleep, which throws
                // InterruptedException and skips message 1.
                sleep(10000);
                handler.sendEmptyMessage(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Locates on a worker thread; the timeout is started first so it runs even if creating the
     * client fails.
     */
    private void startLocating() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // locationTimeout is a single Thread object, so startLocating can run only
                    // once per activity instance; a second start would throw
                    // IllegalThreadStateException.
                    locationTimeout.start();
                    locationClient = new AMapLocationClient(RegionSelect.this);
                    locationClient.startLocation();
                    locationClient.setLocationListener(RegionSelect.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void loadRegionList() {
        try {
            // The list positions index regionNames directly, which onItemClick relies on.
            regionNames = StorageUtils.loadCountryList(this);
            regionAdapter = new BaseListAdapter<String>(getApplicationContext(), regionNames, R.layout.region_list_item) {
                @Override
                public void convert(ViewHolder holder, String region, int position) {
                    holder.setText(R.id.tv_region_list_item, region);
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        try {
            switch (view.getId()) {
                // Returns RESULT_OK with an intent that carries no district, so the caller gets no
                // new region.
                case R.id.msg_back:
                    intent = new Intent(this, MemberMsgActivity.class);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case R.id.ll_location:
                    // Before a fix with a country exists, tapping the location row does nothing.
                    if (locationDistrict != null && locationDistrict.getCountry() != null) {
                        submitRegion(locationDistrict);
                    }
                    break;
                case R.id.ll_region:
                    // The region row opens the province screen only when the current country is
                    // exactly "中国"; for any other country the tap does nothing.
                    if (selectedDistrict.getCountry() != null && selectedDistrict.getCountry().equals("中国")) {
                        openProvinceSelect(selectedDistrict);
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Order matters: extras before initViews, which reads selectedDistrict; initViews
            // before bindListeners; and createHandler before startLocating, whose timeout posts to
            // the handler.
            setContentView(R.layout.regionselect_layout);
            loadIntentExtras();
            initViews();
            registerCloseReceiver();
            bindListeners();
            createHandler();
            startLocating();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastUtil);
        super.onDestroy();
    }

    /**
     * Set the selected area information here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // A new district holding only the tapped country name, built from regionNames at the
            // same position.
            District district = new District();
            district.setCountry(regionNames.get(position));
            // Only with a "zh" language code does tapping "中国" open the province list; otherwise
            // the country alone is submitted, with an empty province and city.
            if (StorageUtils.getLanguageCode().trim().equals("zh") && regionNames.get(position).equals("中国")) {
                openProvinceSelect(district);
            } else {
                district.setProvince("");
                district.setCity("");
                submitRegion(district);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Set keypress calls to the logout processing method.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // A repeat count of 0 acts only on the first press of a held key; returning true
            // consumes it, so the default back handling does not also run.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                Intent intent = new Intent(this, MemberMsgActivity.class);
                setResult(RESULT_OK, intent);
                finish();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        try {
            // Only a callback with error code 0 is used; other codes are logged below and the
            // timeout keeps running, so the failure text appears after ten seconds.
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                try {
                    // Stops the pending timeout so message 1 is never sent after a good fix.
                    locationTimeout.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String province = amapLocation.getProvince();
                if (province != null && !province.isEmpty()) {
                    // Drops the last character of the name; for example "广东省" becomes "广东". An
                    // empty name is kept as it is.
                    province = province.substring(0, province.length() - 1);
                }
                String city = amapLocation.getCity();
                // A missing or empty city is kept as it is.
                if (city != null && !city.isEmpty()) {
                    city = city.substring(0, city.length() - 1);
                }
                locationDistrict = new District();
                locationDistrict.setCountry(amapLocation.getCountry());
                // When the location has no province, the trimmed city moves up to province and the
                // location's district name takes the city slot; otherwise province and city are
                // used as trimmed.
                locationDistrict.setProvince(province == null ? city : province);
                locationDistrict.setCity(province == null ? amapLocation.getDistrict() : city);
                // Shows country, province and city separated by two spaces each.
                locationText.setText(locationDistrict.getCountry() + "  " + locationDistrict.getProvince() + "  "
                        + locationDistrict.getCity());
                progressBar.setVisibility(View.GONE);
                locationIcon.setVisibility(View.VISIBLE);
            } else {
                Log.i("AmapErr", "" + amapLocation.getErrorCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Suspend event location.
     */
    @Override
    protected void onPause() {
        try {
            super.onPause();
            // Locating stops and the client is released on every pause; only onCreate starts it,
            // so returning to this screen does not resume locating.
            locationClient.stopLocation();
            locationClient.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
