/*
 * A two-step region picker that also saves the chosen region to a device. Opened with type 0 it
 * lists provinces; with any other type it lists the cities of the District's province. Region data
 * is parsed from a raw JSON resource on a worker thread, and handler message 1 builds the matching
 * adapter. Picking a province starts a new instance with type 1, while picking a city sends the
 * District to the server and posts message 2. On success that opens a settings screen chosen by
 * aType and broadcasts a close action that finishes each open instance. onCreate must create the
 * handler before readArguments starts loading.
 */
package com.brareno.watch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.City;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.District;
import com.pridanor.together.api.model.Province;
import com.pridanor.together.api.model.RegionContainer;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.DeviceModifyResponse;
import com.pridanor.together.api.util.BroadcastCallback;
import com.pridanor.together.api.util.BroadcastUtil;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.utils.adapter.BaseListAdapter;
import com.pridanor.together.utils.adapter.ViewHolder;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class ProvinceActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private int userId;
    private int deviceId;
    private ListView regionListView;
    private BaseListAdapter<Province> provinceAdapter;
    private BaseListAdapter<City> cityAdapter;
    private LinearLayout provinceLayout;
    private TextView selectedProvinceText;
    private BroadcastUtil closeReceiver;
    private District district;
    /**
     * 0 selects the province list, and other values select the city list. When the extra is
     * missing it is -1, loadRegions posts nothing, and the list stays empty.
     */
    private int regionType;
    /**
     * A value of 1 leads to PersonalSettingActivity and any other value to MemberMsgActivity. It
     * is forwarded to the city step so the final screen is still chosen correctly.
     */
    private int actionType;
    private List<Province> provinces;
    private List<City> cities;
    /**
     * Written by the commit thread and read in handler case 2.
     */
    private DeviceModifyResponse modifyResponse;
    private Handler handler;

    private void readArguments() {
        try {
            // When extras are missing, userId and deviceId default to 0, type defaults to -1 and
            // aType defaults to 0.
            userId = getIntent().getIntExtra("userId", 0);
            deviceId = getIntent().getIntExtra("deviceid", 0);
            district = (District) getIntent().getSerializableExtra(
                    "intentDistrict");
            regionType = getIntent().getIntExtra("type", -1);
            actionType = getIntent().getIntExtra("aType", 0);
            loadRegions(regionType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadRegions(int regionType) {
        new Thread() {
            public void run() {
                super.run();
                try {
                    InputStream inputStream = ProvinceActivity.this.getResources()
                            .openRawResource(R.raw.region);
                    // The whole resource is read into a buffer sized by available(), decoded as
                    // UTF-8 and parsed by Gson into a RegionContainer.
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    String jsonStr = EncodingUtils.getString(buffer, "utf-8");
                    Gson gson = new Gson();
                    RegionContainer regionContainer = gson.fromJson(jsonStr,
                            RegionContainer.class);
                    if (regionType != -1) {
                        switch (regionType) {
                            case 0:
                                provinces = new ArrayList<Province>();
                                provinces = regionContainer.getProvince();
                                // The first parsed entry is dropped before display. The city
                                // branch does the same at its own list.
                                provinces.remove(0);
                                break;
                            default:
                                // Every province is compared by name with the District's province,
                                // and the sub list of a match becomes cities. If no name matches,
                                // cities stays null.
                                for (Province p : regionContainer.getProvince()) {
                                    if (district.getProvince().equals(p.name)) {
                                        cities = p.getSub();
                                        cities.remove(0);
                                    }
                                }
                        }
                        // Posted from the worker thread, so createAdapters and setAdapter run on
                        // the main thread after the lists are assigned.
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * The District and type 6 are handed to the next screen. The close broadcast is sent after
     * startActivity, so this picker and any earlier picker still open finish behind the new
     * screen.
     */
    private void openSettings(District district) {
        try {
            Intent intent = null;
            if (actionType == 1) {
                intent = new Intent(this, PersonalSettingActivity.class);
            } else {
                intent = new Intent(this, MemberMsgActivity.class);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("currentUserId", userId);
            bundle.putInt("deviceid", deviceId);
            bundle.putSerializable("intentDistrict", district);
            bundle.putInt("type", 6);
            intent.putExtras(bundle);
            startActivity(intent);
            BroadcastUtil.sendBroadcast(this, "Intent.ACTION_CLOSE_ACTIVITY", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        try {
            regionListView = findViewById(R.id.lv_Provices_city);
            provinceLayout = findViewById(R.id.ll_province);
            selectedProvinceText = findViewById(R.id.tv_select_province);
            // The header row shows the current province in province mode or the current city in
            // city mode. It is hidden when that value is null or empty, and left alone for any
            // other type.
            if (regionType == 0) {
                if (district.getProvince() != null
                        && !district.getProvince().equals("")) {
                    selectedProvinceText.setText(district.getProvince());
                } else {
                    provinceLayout.setVisibility(View.GONE);
                }
            } else if (regionType == 1) {
                if (district.getCity() != null && !district.getCity().equals("")) {
                    selectedProvinceText.setText(district.getCity());
                } else {
                    provinceLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openCitySelection(District district) {
        try {
            // Starts a new instance of this activity in city mode, passing on both IDs and
            // actionType so the last step knows where to go.
            Intent provinceIntent=new Intent(ProvinceActivity.this,ProvinceActivity.class);
            provinceIntent.putExtra("userId", userId);
            provinceIntent.putExtra("deviceid", deviceId);
            provinceIntent.putExtra("intentDistrict", district);
            provinceIntent.putExtra("type", 1);
            provinceIntent.putExtra("aType", actionType);
            startActivity(provinceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerCloseReceiver() {
        try {
            // Calls finish whenever the custom close action arrives. It is registered in onCreate
            // and unregistered in onDestroy.
            closeReceiver = new BroadcastUtil(new BroadcastCallback() {

                @Override
                public void onBroadcast(Intent intent) {
                    finish();
                }

            });
            registerReceiver(closeReceiver, closeReceiver
                    .createIntentFilter(new String[]{"Intent.ACTION_CLOSE_ACTIVITY"}));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void commitDistrict(final District district) {
        // progressDialog, which showProgress sets up in the base class, is dismissed by the
        // handler.
        showProgress(getString(R.string.commit_msg));
        new Thread() {
            public void run() {
                super.run();
                // The Device sent to the server carries only the district and the device ID,
                // together with modify code 6.
                Device device = new Device();
                device.setDistrict(district);
                device.setDeviceId(deviceId);
                try {
                    // If the request throws, modifyResponse keeps this newly created empty
                    // response.
                    modifyResponse = new DeviceModifyResponse();
                    modifyResponse = ApiRequests.modifyDeviceProfile(
                            ToroApplication.userContext.getProfile(), device, 6);
                } catch (ApiException e) {
                    e.printStackTrace();
                } finally {
                    // Sent from finally, so message 2 always arrives, with the District in obj for
                    // the success path to use.
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = district;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    private void bindListeners() {
        try {
            findViewById(R.id.msg_back).setOnClickListener(this);
            regionListView.setOnItemClickListener(this);
            provinceLayout.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createAdapters() {
        try {
            // Only the adapter that matches regionType is built, and the handler attaches that
            // same adapter.
            if (regionType == 0) {
                provinceAdapter = new BaseListAdapter<Province>(
                        getApplicationContext(), provinces, R.layout.region_list_item) {
                    @Override
                    public void convert(ViewHolder holder, Province province, int position) {
                        holder.setText(R.id.tv_region_list_item, province
                                .getName());
                    }
                };
            } else {
                cityAdapter = new BaseListAdapter<City>(getApplicationContext(),
                        cities, R.layout.region_list_item) {
                    @Override
                    public void convert(ViewHolder holder, City city, int position) {
                        holder.setText(R.id.tv_region_list_item, city.getName());
                    }
                };
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                try {
                    super.handleMessage(msg);
                    // The progress dialog is dismissed for every message, including the load
                    // message.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    switch (msg.what) {
                        case 1:
                            createAdapters();
                            regionListView.setAdapter(regionType == 0 ? provinceAdapter
                                    : cityAdapter);
                            break;
                        case 2:
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (modifyResponse == null
                                    || !modifyResponse.isSuccess()) {
                                Toast.makeText(
                                        ProvinceActivity.this,
                                        modifyResponse
                                                .getMessage(ProvinceActivity.this),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // On success the committed District replaces the field, the next
                                // screen opens, and the server's message is shown.
                                district = (District) msg.obj;
                                openSettings(district);
                                Toast.makeText(
                                        ProvinceActivity.this,
                                        modifyResponse
                                                .getMessage(ProvinceActivity.this),
                                        Toast.LENGTH_SHORT).show();
                            }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_province:
                // In province mode, tapping the header reopens the city step with the unchanged
                // District, so the current province can be kept. In city mode the tap does nothing
                // here.
                if (regionType == 0) {
                    openCitySelection(district);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provice_layout);
        try {
            createHandler();
            readArguments();
            bindViews();
            registerCloseReceiver();
            bindListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy so no close broadcast reaches a
        // finished activity.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            // Country is always copied. Suppose the District holds province A and city X: picking
            // A again gives A/X, and picking B gives B with no city. In city mode the province is
            // kept, the chosen city is set, and the result is committed instead of opening another
            // step.
            District result = new District();
            result.setCountry(district.getCountry());
            if (regionType == 0) {
                // keep the current city when the same province is picked again
                if (TextUtils.equals(provinces.get(position).getName(),
                        district.getProvince())) {
                    result.setProvince(provinces.get(position)
                            .getName());
                    result.setCity(district.getCity());
                } else {
                    result.setProvince(provinces.get(position).getName());
                }
            } else {
                result.setProvince(district.getProvince());
                result.setCity(cities.get(position).getName());
            }
            if (regionType == 0) {
                openCitySelection(result);
            } else {
                commitDistrict(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event finishes the screen. Repeated key events are left to the base
        // class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
