/*
 * Shows one device's Wi-Fi check-in list, where each row has an on/off switch and opens an editor
 * when tapped. Rows live in the static wifiCheckins list, which WifiCheckinModifyAty also changes
 * directly, together with a shared timestamp used for incremental fetches. On start it shows the
 * device's cached rows at once, then fetches from the server on a thread and replaces the list on
 * success. Toggling a switch sends a modify request, and a failed request flips the switch back.
 * On destroy the list is copied back into the device buffer, the static list is cleared and
 * location updates stop.
 */
package com.brareno.watch.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.WifiCheckinItem;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.WiFiCheckinsResponse;
import com.pridanor.together.api.response.WifiCheckinResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.utils.adapter.BaseListAdapter;
import com.pridanor.together.utils.adapter.ViewHolder;
import com.pridanor.together.view.SlideButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class WifiCheckinAty extends BaseActivity implements AdapterView.OnItemClickListener, AMapLocationListener {

    private ListView listView;
    private BaseListAdapter<WifiCheckinItem> adapter;
    /**
     * Written by the load thread and read in the handler when WHAT_LOAD arrives.
     */
    private WiFiCheckinsResponse checkinsResponse;
    /**
     * Written by a switch thread and read in the handler when WHAT_MODIFY arrives. Overlapping
     * toggles share this one field.
     */
    private WifiCheckinResponse modifyResponse;
    private int deviceId;

    /**
     * 可增量更新的数据
     */
    public static List<WifiCheckinItem> wifiCheckins=new ArrayList<>();
    /**
     * Last server timestamp, sent with getWifiCheckins to ask for changes since then.
     * WifiCheckinModifyAty also updates it after each successful change.
     */
    public static long timestamp=0;

    private ProgressDialog progressDialog = null;
    private AMapLocationClient locationClient = null;

    private Device device=null;

    private static int WHAT_LOAD = 0;
    private static int WHAT_MODIFY = 1;

    /**
     * Runs on the thread that created the activity and picks a branch by msg.what. Every branch
     * first dismisses any open progress dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (msg.what == WHAT_LOAD) {

                    if (checkinsResponse == null) {
                        Toast.makeText(WifiCheckinAty.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                    } else if (!checkinsResponse.isSuccess()) {
                        Toast.makeText(WifiCheckinAty.this, checkinsResponse.getMessage(WifiCheckinAty.this), Toast.LENGTH_SHORT).show();
                    } else {
                        // On success the server list fully replaces the cached rows, and its
                        // timestamp is kept for the next fetch.
                        wifiCheckins.clear();
                        wifiCheckins.addAll(checkinsResponse.getWifiCheckins());
                        timestamp=checkinsResponse.getTimestamp();
                        adapter.notifyDataSetChanged();
                        updateEmptyView();
                    }
                } else if (msg.what == WHAT_MODIFY) {
                    // arg1 holds the row position captured when the switch was bound, which is
                    // used to find the item that was toggled.
                    int index = msg.arg1;
                    WifiCheckinItem item = wifiCheckins.get(index);
                    if (modifyResponse == null) {
                        Toast.makeText(WifiCheckinAty.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                        // The thread already set onoff to the requested value. On failure it is
                        // inverted back, for example 1 back to 0, so the switch shows the server's
                        // state again.
                        item.setOnoff(item.getOnoff() == 1 ? 0 : 1);
                        adapter.notifyDataSetChanged();
                    } else if (!modifyResponse.isSuccess()) {
                        Toast.makeText(WifiCheckinAty.this, modifyResponse.getMessage(WifiCheckinAty.this), Toast.LENGTH_SHORT).show();
                        item.setOnoff(item.getOnoff() == 1 ? 0 : 1);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(WifiCheckinAty.this, R.string.commit_success, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    protected void showProgress(String message) {
        try {
            // A new dialog is created on each call, and the field only tracks the latest one.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateEmptyView() {
        try {
            // With no rows the explanatory tip is hidden and the empty placeholder is shown
            // instead. With rows it is the other way round.
            if (wifiCheckins.size() == 0) {
                findViewById(R.id.wifi_checkin_tip).setVisibility(View.GONE);
                findViewById(R.id.no_wifi_checkin_view).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.wifi_checkin_tip).setVisibility(View.VISIBLE);
                findViewById(R.id.no_wifi_checkin_view).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void initViews() {
        try {
            findViewById(R.id.msg_back).setOnClickListener(this);
            findViewById(R.id.add_wifi_checkin).setOnClickListener(this);

            listView = findViewById(R.id.wifi_checkins_listView);
            createAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            findViewById(R.id.wifi_checkin_tip).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void loadCheckins() {
        try {
            // When the device buffer already holds rows, they and their timestamp are shown
            // immediately without a dialog. Otherwise the empty view is shown with a progress
            // dialog. In both cases the server is still queried afterwards.
            if(device.getDeviceBuffer().getWifiCheckins().size()>0){
                wifiCheckins.clear();
                wifiCheckins.addAll(device.getDeviceBuffer().getWifiCheckins());
                timestamp=device.getDeviceBuffer().getWifiTimestamp();
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
            else {
                adapter.notifyDataSetChanged();
                updateEmptyView();
                showProgress(getString(R.string.req_usermsg));
            }

            Thread loadThread = new Thread() {
                @Override
                public void run() {
                    try {
                        // Passes the current timestamp, which is 0 when nothing is cached yet.
                        checkinsResponse = ApiRequests.getWifiCheckins(ToroApplication.userContext.getProfile(), deviceId, timestamp);
                    } catch (ApiException e) {
                        e.printStackTrace();
                    } finally {
                        // Posted from finally so the dialog is dismissed and an error toast shown
                        // even when the request throws.
                        handler.sendEmptyMessage(WHAT_LOAD);
                    }
                }
            };
            loadThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void createAdapter() {
        try{
            adapter = new BaseListAdapter<WifiCheckinItem>(getApplicationContext(),wifiCheckins, R.layout.wifi_checkin_item) {
                @Override
                public void convert(ViewHolder holder, final WifiCheckinItem item, final int position) {
                    holder.setText(R.id.name, item.getName());
                    holder.setText(R.id.ssid, item.getSsid());
                    SlideButton slideButton = (SlideButton) holder.findView(R.id.wifi_checkin_switch);
                    slideButton.setChecked(item.getOnoff() == 1);
                    slideButton.setOnSwitchListener(new SlideButton.OnSwitchListener() {
                        @Override
                        public void onSwitch(boolean open) {
                            showProgress(getString(R.string.req_usermsg));
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    // The row's own object is changed in place before sending:
                                    // SIGN_MODIFY marks the operation and onoff takes the new
                                    // switch state. The handler relies on this when it reverts a
                                    // failure.
                                    item.setSign(WifiCheckinItem.SIGN_MODIFY);
                                    item.setOnoff(open ? 1 : 0);
                                    try {
                                        // Sends the whole item as JSON, including its sign, to the
                                        // same endpoint that the editor uses for add, edit and
                                        // delete.
                                        modifyResponse = ApiRequests.modifyWifiCheckin(ToroApplication.userContext.getUserId(), deviceId, new Gson().toJson(item));
                                    } catch (ApiException e) {
                                        e.printStackTrace();
                                    } finally {
                                        Message message = new Message();
                                        message.what = WHAT_MODIFY;
                                        // Captures the row position from when the view was bound.
                                        // The handler uses it to find the item whose change must
                                        // be undone on failure.
                                        message.arg1 = position;
                                        handler.sendMessage(message);
                                    }
                                }
                            };
                            thread.start();
                        }
                    });
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void startLocation() {
        locationClient = new AMapLocationClient(this);
        locationClient.setLocationListener(this);
        // Location updates only refresh the user's profile position, which WifiApChooseAty later
        // uses as its fallback centre and for its 20 m check.
        locationClient.startLocation();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Request code 10 covers both add and edit. The editor has already changed wifiCheckins
        // itself, so only the views need refreshing here.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            try {
                updateEmptyView();
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.add_wifi_checkin) {
            Intent i = new Intent(this, WifiCheckinModifyAty.class);
            i.putExtra("type", WifiCheckinModifyAty.TYPE_ADD);
            i.putExtra("device_id", deviceId);
            startActivityForResult(i,10);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.wifi_checkin);
            // A missing extra gives 0, which is treated as having no device.
            deviceId = getIntent().getIntExtra("device_id", 0);
            if (deviceId == 0) {
                finish();
            }
            device=ToroApplication.userContext.getDeviceById(deviceId);
            initViews();
            loadCheckins();
            startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Saves the current rows into the device buffer so the next visit can show them
            // immediately. The static list is then cleared so that another device's screen starts
            // empty.
            device.getDeviceBuffer().getWifiCheckins().clear();
            device.getDeviceBuffer().getWifiCheckins().addAll(wifiCheckins);
            wifiCheckins.clear();
            locationClient.stopLocation();
            locationClient.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Intent i = new Intent(this, WifiCheckinModifyAty.class);
            i.putExtra("type", WifiCheckinModifyAty.TYPE_EDIT);
            i.putExtra("device_id", deviceId);
            // Passes the row position. The editor reads and later replaces or removes wifiCheckins
            // at this index.
            i.putExtra("index", position);
            startActivityForResult(i,10);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        try {
            ToroApplication.userContext.getProfile().setLat(aMapLocation.getLatitude());
            ToroApplication.userContext.getProfile().setLon(aMapLocation.getLongitude());
            // The stop-over is set to a two-element array with the same current time in both
            // slots.
            ToroApplication.userContext.getProfile().setStopOver(new long[]{System.currentTimeMillis(), System.currentTimeMillis()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
