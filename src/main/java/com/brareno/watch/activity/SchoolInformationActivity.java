/*
 * Lets the user set the place for a watch profile: a school (type 1), a home community (type 2) or
 * a custom fence (type 3), chosen by the "type" extra. The user picks the centre by panning the
 * map under a fixed circle overlay, and the radius by zooming. Camera callbacks keep center and
 * radius current, and the Save button checks the name and the radius range. Save then
 * reverse-geocodes the centre on a worker thread, and only a good address leads to saveFence. That
 * step writes into static profile objects held by other screens, or for a home uploads the values
 * and applies them in the handler.
 */
package com.brareno.watch.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Fence;
import com.pridanor.together.api.model.HomeBean;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.ProfileModeResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.TimeFormatter;

import java.lang.reflect.Field;

public class SchoolInformationActivity extends BaseActivity implements View.OnClickListener,
        AMap.OnCameraChangeListener, AMap.OnInfoWindowClickListener, AMap.OnMapClickListener,
        AMap.OnMapLoadedListener, AMap.OnMarkerClickListener {

    /**
     * Runs getFromLocationAsyn on a new thread; the answer comes back through the listener set in
     * buildRegeocodeQuery. With pfid 1 the listener only fills the address text, and with pfid 2
     * it also calls saveFence.
     */
    private void reverseGeocode(final double lat, final double lng, final int pfid) {
        try {
            final RegeocodeQuery query = buildRegeocodeQuery(lat, lng, pfid);
            new Thread() {
                public void run() {
                    super.run();
                    try {
                        geocodeSearch.getFromLocationAsyn(query);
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
     * The Bundle given here is the saved state from onCreate, passed on to mapView.onCreate as the
     * map view needs. Everything else is read from the launching Intent, so views must already be
     * bound by initViews.
     */
    private void initFromIntent(Bundle intent) {
        try {
            mapView.onCreate(intent);
            aMap = mapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.setOnMarkerClickListener(this);
            aMap.setOnCameraChangeListener(this);
            aMap.setOnMapLoadedListener(this);
            aMap.setOnMapClickListener(this);
            // A missing extra falls back to 1, so the screen then acts as the school screen.
            type = getIntent().getIntExtra("type", 1); // 1学校，2家，3电子围栏
            poiName = getIntent().getStringExtra("poi_name");
            deviceId = getIntent().getIntExtra("deviceId", 0);
            if (type == 1) {
                itemIndex = getIntent().getIntExtra("itemIndex", 0);
                titleText.setText(R.string.school_information);
                nameLabelText.setText(getString(R.string.school_name) + " :");
                // Reads the shared static profile being edited on the school schedule screen, so
                // that profile must be set before this screen opens.
                cellNameText.setText(TimesModifyAty_new.editingProfile.getLabel());
                lastTimeLayout.setVisibility(View.GONE);
            } else if (type == 2) {
                titleText.setText(R.string.home_community_information);
                nameLabelText.setText(getString(R.string.community_name) + " :");
                lastArriveLabel.setText(getString(R.string.last_arrive_time) + " :");
                lastTimeLayout.setVisibility(View.VISIBLE);
                // Home data comes from the static profileResponses map, keyed by deviceId. A
                // missing HomeBean is replaced by an empty one, so the name and time fields get
                // its default values.
                HomeBean homeBean = ProfilesAty_new.profileResponses.get(deviceId).getGuard().getHomeBean();
                if (homeBean == null) {
                    homeBean = new HomeBean();
                }
                cellNameText.setText(homeBean.getName());
                lastTimeValue = homeBean.getLasttimeValue();
                lastTimeText.setText(homeBean.getLasttime());
            } else {
                titleText.setText(R.string.fence_information);
                nameLabelText.setText(getString(R.string.fence_name) + " :");
                cellNameText.setText(TimesModifyAty_new_custom.editingProfile.getLabel());
                // fenceRadius keeps the radius passed in, which zoomToCircle uses to frame the
                // first view. radius starts with the same value, but camera moves after map load
                // overwrite it.
                fenceRadius = radius = getIntent().getDoubleExtra("radius", 0);
            }

            // Missing coordinates default to 0, 0.
            center = new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lon", 0));
            /*
            获取到地址名称，设置显示。没有就按照初始路径来搜索。
            就算根据初始路径搜索也有可能获取不到，那么就提示地址范围选取，用户重新选取。 关于搜索请参考reverseGeocode()
             */
            if (poiName == null || "".equals(poiName)) {
                // With no place name passed in, the address line is filled from a lookup of the
                // starting centre; pfid 1 means nothing is saved.
                reverseGeocode(center.latitude, center.longitude, 1);
            } else {
                locationText.setText(poiName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new dialog on each call and keeps only the last one in progressDialog32; saveFence
     * and the handler dismiss that one.
     */
    private void showProgress12(String text) {
        try {
            progressDialog32 = new ProgressDialog(SchoolInformationActivity.this);
            progressDialog32.setMessage(text);
            progressDialog32.setCanceledOnTouchOutside(false);
            progressDialog32.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Radius in metres as last shown by the circle overlay, or the starting fence radius before
     * the map has loaded.
     */
    private double radius;
    /**
     * Map centre, updated by camera callbacks; saved and geocoded on Save.
     */
    private LatLng center;
    private AMap aMap;
    private String poiName = "";
    /**
     * Set in onMapLoaded; until then onCameraChange leaves radius and center alone.
     */
    private boolean mapLoaded = false;

    /**
     * Replaces geocodeSearch and its listener on each call, so only the newest lookup's listener
     * is attached. The listener decides between showing the address and, with pfid 2, saving.
     */
    private RegeocodeQuery buildRegeocodeQuery(final double lat, final double lng, final int pfid) {

        // A new search object on each call, so a lookup started earlier keeps its own listener.
        geocodeSearch = new GeocodeSearch(this);
        final LatLonPoint point = new LatLonPoint(lat, lng);
        // Searches within 200 m of the point, and the coordinates are given in the "autonavi"
        // system. Any result code other than 1000, or a missing formatted address, shows the
        // select-area prompt, and nothing is saved.
        final RegeocodeQuery regeoQuery = new RegeocodeQuery(point, 200, "autonavi");
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

                if (rCode == 1000 && result != null && result.getRegeocodeAddress() != null
                        && result.getRegeocodeAddress().getFormatAddress() != null) {
                    final String amapPoiName = result.getRegeocodeAddress().getFormatAddress();

                    // 获取得到了高德定位结果，可以设置这个值到地址请输入的地方了
                    locationText.setText(amapPoiName);
                    // pfid 2 is sent only from the Save flow, so a good address for the chosen
                    // centre is required before anything is stored.
                    if (pfid == 2) {
                        saveFence();
                    }
                } else {
                    locationText.setText(getString(R.string.select_arange));
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

            }
        });
        return regeoQuery;
    }

    /**
     * The most recent progress dialog from showProgress12; null until the first save attempt.
     */
    private ProgressDialog progressDialog32;

    /**
     * Binds every view field and sizes the circle overlay; onCreate calls it before
     * bindClickListeners and initFromIntent, which use these fields.
     */
    private void initViews() {
        try {
            cellNameLayout = findViewById(R.id.ll_cellname);
            lastTimeLayout = findViewById(R.id.ll_lasttime);
            cellNameText = findViewById(R.id.tv_cellname);
            nameLabelText = findViewById(R.id.tv_name);
            lastTimeText = findViewById(R.id.tv_lasttime);
            radiusText = findViewById(R.id.tv_radius);
            locationText = findViewById(R.id.tv_location);
            titleText = findViewById(R.id.tv_schoolinformation);
            lastArriveLabel = findViewById(R.id.tv_last_arrive_time);
            staticCircleView = findViewById(R.id.iv_staticCircle);
            // Quarter of the screen width in pixels, the circle's on-screen radius. For example, a
            // 1080 px wide screen gives 270, so the overlay is 540 by 540 px.
            circleSize = AppUtils.getScreenWidth(getBaseContext()) / 4;
            // Width and height are both twice circleSize, so the overlay's diameter is half the
            // screen width.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) circleSize * 2, (int) circleSize * 2);
            staticCircleView.setLayoutParams(layoutParams);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            saveButton = findViewById(R.id.bt_saveinformation);

            mapView = findViewById(R.id.map_gaode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LinearLayout cellNameLayout, lastTimeLayout;
    private TextView cellNameText, nameLabelText, locationText, lastTimeText, radiusText, titleText, lastArriveLabel;
    private ImageView staticCircleView;
    private int deviceId;
    private int type; // 1学校，2家，3电子围栏
    private Button saveButton;
    private MapView mapView;
    /**
     * Circle radius in pixels; onCameraChange multiplies it by metres per pixel to get radius.
     */
    private double circleSize;
    private int itemIndex;
    /**
     * Radius from the Intent, only used to frame the first camera view in zoomToCircle.
     */
    private double fenceRadius;
    private GeocodeSearch geocodeSearch;
    /**
     * Last-arrive time without the colon, e.g. "0830"; showTimePicker splits it into hours and
     * minutes.
     */
    private String lastTimeValue;

    private void bindClickListeners() {
        try {
            cellNameLayout.setOnClickListener(this);
            lastTimeLayout.setOnClickListener(this);
            saveButton.setOnClickListener(this);
            findViewById(R.id.msg_back).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Edits the name in a dialog, starting empty when the text still shows the Click_enter prompt.
     * OK accepts only 1 to 10 characters after trimming, and otherwise shows a toast and leaves
     * the dialog open.
     */
    private void showNameDialog() {
        try {
            View nameView = LayoutInflater.from(SchoolInformationActivity.this).inflate(R.layout.ic_dialog_profilemode, null);
            final EditText nameEdit = nameView.findViewById(R.id.et_profile_name);
            CharSequence nameText = cellNameText.getText().equals(getString(R.string.Click_enter)) ? "" : cellNameText.getText();
            nameEdit.setText(nameText);
            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(type == 1 ? R.string.school_name : R.string.community_name)
                    .setIcon(android.R.drawable.ic_dialog_dialer)
                    .setView(nameView)
                    .setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    String name = nameEdit.getText().toString().trim();
                                    if ("".equals(name) || name == null) {
                                        Toast.makeText(getBaseContext(), R.string.setting_msg_null, Toast.LENGTH_SHORT).show();
                                        try {
                                            // Setting the Dialog superclass field mShowing to
                                            // false makes the dismissal that follows an OK click
                                            // do nothing, so the dialog stays open for another
                                            // try.
                                            Field field = dialog.getClass()
                                                    .getSuperclass().getDeclaredField(
                                                            "mShowing");
                                            field.setAccessible(true);
                                            // 将mShowing变量设为false，表示对话框已关闭
                                            field.set(dialog, false);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else if (name.length() > 10) {
                                        // For example, an 11-character name ends up here, and the
                                        // dialog stays open through the same mShowing step.
                                        Toast.makeText(getBaseContext(),
                                                getString(R.string.fence_length),
                                                Toast.LENGTH_SHORT).show();
                                        try {
                                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                            field.setAccessible(true);
                                            // 将mShowing变量设为false，表示对话框已关闭
                                            field.set(dialog, false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        cellNameText.setText(name);
                                        try {
                                            // mShowing goes back to true first, so the dismiss
                                            // call below really closes a dialog that an earlier
                                            // rejected attempt kept open.
                                            Field field = dialog.getClass()
                                                    .getSuperclass().getDeclaredField(
                                                            "mShowing");
                                            field.setAccessible(true);
                                            field.set(dialog, true);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        dialog.dismiss();
                                    }
                                }
                            })
                    .setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Same restore as on OK, so Cancel closes the dialog even
                                        // after a rejected name.
                                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                        field.setAccessible(true);
                                        field.set(dialog, true);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    dialog.dismiss();
                                }
                            }).create();
            dialog.setCanceledOnTouchOutside(true);

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts radii from 200 to 2000 m inclusive and returns true. Outside that range it shows a
     * warning whose OK still starts the save, and it returns false so onClick does not start a
     * second save. For example, 150 m shows the too-small message.
     */
    private boolean checkRadius() {
        try {
            if (radius > 2000 || radius < 200) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.set_phone_tip);
                if (radius > 2000) {
                    builder.setMessage(R.string.radius_tip_big);
                } else {
                    builder.setMessage(R.string.radius_tip_smail);
                }
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress12(getString(R.string.commit_msg));
                        // The same steps onClick takes for an in-range radius: progress dialog,
                        // then lookup with pfid 2.
                        reverseGeocode(center.latitude, center.longitude, 2);
                    }
                });
                builder.setNegativeButton(R.string.button_cancel, null);
                builder.show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;

    }

    /**
     * Called from the geocode listener after a good lookup on Save. School data is written into
     * the shared profile and that screen is reopened with the item index. Home data is uploaded,
     * and fence data is written into the custom profile before this screen closes.
     */
    private void saveFence() {
        try {
            if (type == 1) { // 如果是学校，保存数据并跳转
                TimesModifyAty_new.editingProfile.getFenceBean().setLat(center.latitude);
                TimesModifyAty_new.editingProfile.getFenceBean().setLon(center.longitude);
                TimesModifyAty_new.editingProfile.setLabel(cellNameText.getText().toString());
                TimesModifyAty_new.editingProfile.getFenceBean().setRadius(radius);

                if (progressDialog32 != null) {
                    progressDialog32.dismiss();
                }
                // Reopens the school schedule screen with the same deviceId and item index, so it
                // can show the changed profile.
                Intent editIntent = new Intent(SchoolInformationActivity.this,
                        TimesModifyAty_new.class);
                editIntent.putExtra("type", 1);
                editIntent.putExtra("deviceId", deviceId);
                editIntent.putExtra("index", itemIndex);
                startActivity(editIntent);
                finish();
            } else if (type == 2) {
                uploadHome();
            } else {  //如果是电子围栏
                // Unlike the school branch, a missing fence bean is created here before its fields
                // are set.
                if (TimesModifyAty_new_custom.editingProfile.getFenceBean() == null) {
                    TimesModifyAty_new_custom.editingProfile.setFenceBean(new Fence());
                }
                TimesModifyAty_new_custom.editingProfile.getFenceBean().setLat(center.latitude);
                TimesModifyAty_new_custom.editingProfile.getFenceBean().setLon(center.longitude);
                TimesModifyAty_new_custom.editingProfile.getFenceBean().setName(cellNameText.getText().toString());
                TimesModifyAty_new_custom.editingProfile.setLabel(cellNameText.getText().toString());
                TimesModifyAty_new_custom.editingProfile.getFenceBean().setRadius(radius);
                if (progressDialog32 != null) {
                    progressDialog32.dismiss();
                }
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the home value string and sends it on a worker thread. The finally block always posts
     * message 1, so the handler dismisses the progress dialog and reports the result on the main
     * thread.
     */
    private void uploadHome() {
        new Thread() {
            public void run() {
                try {
                    // Converts the shown "HH:mm" text into the compact form kept in lastTimeValue,
                    // which the handler then stores in the HomeBean.
                    lastTimeValue = lastTimeText.getText().toString();
                    // "HH:mm" -> "HHmm"
                    int index = lastTimeValue.indexOf(":");
                    lastTimeValue = lastTimeValue.substring(0, index) + lastTimeValue.substring(index + 1);
                    // For example, centre 31.2, 121.5, radius 540.7, name Home and time 0830 give
                    // {sign:4,home:"31.2,121.5,540,Home,0830"}. The radius is truncated to whole
                    // metres.
                    String homeValue = "{sign:4,home:\"" + center.latitude + "," + center.longitude + ","
                            + (int) radius + "," + cellNameText.getText().toString() + "," + lastTimeValue + "\"}";

                    // Stays null if the call throws ApiException, which the handler reports as a
                    // failed refresh.
                    profileResponse = ApiRequests.setProfileMode(ToroApplication.userContext.getProfile().getDeviceId(),
                            deviceId, 6, homeValue, -1);
                } catch (ApiException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success or an ApiException alike, so the progress dialog is
                    // always dismissed.
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    private ProfileModeResponse profileResponse = null;
    /**
     * Handles the message from uploadHome on the main thread. A null response or a failed one
     * shows a toast and keeps the screen open. Success copies the values into the cached HomeBean,
     * recomputes its ranges, and returns to the profiles screen.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (progressDialog32 != null) {
                    progressDialog32.dismiss();
                }
                if (profileResponse == null) {
                    Toast.makeText(SchoolInformationActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                } else if (!profileResponse.isSuccess()) {
                    Toast.makeText(SchoolInformationActivity.this,
                            profileResponse.getMessage(SchoolInformationActivity.this),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Creates the cached HomeBean if there is none, so the setters below have a
                    // target.
                    if (ProfilesAty_new.profileResponses.get(deviceId).getGuard().getHomeBean() == null) {
                        ProfilesAty_new.profileResponses.get(deviceId).getGuard().setHomeBean(new HomeBean());
                    }
                    ProfilesAty_new.profileResponses.get(deviceId).getGuard().getHomeBean().setLat(center.latitude);
                    ProfilesAty_new.profileResponses.get(deviceId).getGuard().getHomeBean().setLon(center.longitude);
                    ProfilesAty_new.profileResponses.get(deviceId).getGuard().getHomeBean().setName(cellNameText.getText().toString());
                    ProfilesAty_new.profileResponses.get(deviceId).getGuard().getHomeBean().setLasttimeValue(lastTimeValue);
                    ProfilesAty_new.profileResponses.get(deviceId).getGuard().getHomeBean().parseRanges();
                    Intent intent = new Intent(SchoolInformationActivity.this, ProfilesAty_new.class);
                    intent.putExtra("profile_type", ProfilesAty_new.profileType);
                    intent.putExtra("fid", deviceId);
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void showTimePicker() {
        try {
            // The start time comes from lastTimeValue in "HHmm" form; for example "0830" opens at
            // 8 and 30. A null or too-short value throws here, the exception is caught, and no
            // picker appears.
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker arg0, int h, int m) {
                    showTime(h, m);
                }
            }, Integer.parseInt(lastTimeValue.substring(0, 2)), Integer.parseInt(lastTimeValue.substring(2)), true);
            timePickerDialog.show();
            timePickerDialog.setTitle(R.string.please_set_times);
            timePickerDialog.setCanceledOnTouchOutside(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Under 1000 m shows whole metres, so 540.7 shows as "R = 540 m". From 1000 m up it shows
     * kilometres using the #.## pattern, so 1500 m is passed in as 1.5.
     */
    public void showRadius(double radius) {
        try {
            if (radius < 1000) {
                radiusText.setText("R = " + (int) radius + " m");
            } else {
                radiusText.setText("R = " + TimeFormatter.formatDouble(radius / 1000, "#.##") + " km");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pads both parts to two digits, so 8 and 5 show as "08:05". uploadHome later strips the colon
     * from this text.
     */
    public void showTime(int h, int m) {
        try {
            String hourStringValue;
            String minuteStringValue;
            if (h < 10) {
                hourStringValue = "0" + h;
            } else {
                hourStringValue = String.valueOf(h);
            }
            if (m < 10) {
                minuteStringValue = "0" + m;
            } else {
                minuteStringValue = String.valueOf(m);
            }
            String t = hourStringValue + ":" + minuteStringValue;
            lastTimeText.setText(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Centres on the point at zoom level 14, animated over 100 ms.
     */
    public void moveToCenter(LatLng center) {
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, 14), 100, null);
    }

    /**
     * Frames the starting fence radius inside the fixed circle. The bounds span fenceRadius north
     * and south of the point; 555 m gives 0.005 degrees each way.
     */
    public void zoomToCircle(LatLng point) {
        try {
            // roughly 111 km per degree of latitude
            double latSlideD = fenceRadius / 111000.0;
            // Only latitude is shifted, so the bounds are a north-south line whose length equals
            // the fence diameter.
            LatLng pointT1 = new LatLng(point.latitude + latSlideD, point.longitude);
            LatLng pointT2 = new LatLng(point.latitude - latSlideD, point.longitude);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(pointT2);
            builder.include(pointT1);
            // 调整bound的大小并给地图设置显示的区域
            int y = (int) (mapView.getWidth() - circleSize * 2) / 2;
            // The padding is the gap beside the circle on each side. For example, a map 1080 px
            // wide and circleSize 270 give 270 px, leaving the 540 px circle to cover the bounds.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), y));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After map load, keeps radius equal to what the overlay covers. For example, 2 m per pixel
     * times 270 px gives 540 m.
     */
    @Override
    public void onCameraChange(CameraPosition arg0) {
        try {
            if (mapLoaded) {
                // Depends on the current scale, so zooming in shrinks the radius and zooming out
                // grows it.
                radius = aMap.getScalePerPixel() * circleSize;
                center = arg0.target;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike onCameraChange, this sets center even before map load, and it shows the radius text
     * only when movement ends.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition arg0) {
        try {
            center = arg0.target;
            showRadius(radius);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save first rejects a name still showing the Click_enter prompt, then checks the radius. For
     * a radius in range it starts the lookup whose success calls saveFence.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            switch (v.getId()) {
                case R.id.ll_cellname:
                    showNameDialog();
                    break;
                case R.id.ll_lasttime:
                    showTimePicker();
                    break;
                case R.id.bt_saveinformation:
                    // Stops before any progress dialog or lookup starts, so nothing is saved
                    // without a name.
                    if (cellNameText.getText().equals(getString(R.string.Click_enter))||"".equals(cellNameText.getText())) {
                        Toast.makeText(getBaseContext(), R.string.name_could_no_be_null, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A false result means checkRadius has shown its own dialog, which starts the
                    // save if the user confirms.
                    if (checkRadius()) {
                        showProgress12(getString(R.string.commit_msg));
                        reverseGeocode(center.latitude, center.longitude, 2);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: layout, then views, then listeners, then Intent data and the map.
     */
    @Override
    public void onCreate(Bundle intent) {
        try {
            super.onCreate(intent);
            setContentView(R.layout.schoolinformation);
            initViews();
            bindClickListeners();
            // Also passes the saved state to the map view, which must get onCreate before the
            // lifecycle calls below.
            initFromIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the activity lifecycle to the map view, as the map view needs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onInfoWindowClick(Marker arg0) {

    }

    @Override
    public void onMapClick(LatLng arg0) {

    }

    /**
     * Sets mapLoaded before moving the camera, so the moves below already update radius through
     * onCameraChange. A fence with a known radius is framed by zoomToCircle; any other case
     * centres at zoom 14.
     */
    @Override
    public void onMapLoaded() {
        try {
            mapLoaded = true;
            if (type == 3) {
                // A zero radius means the Intent gave none, so there is no circle to frame.
                if (radius == 0) {
                    moveToCenter(center);
                } else {
                    zoomToCircle(center);
                }
            } else {
                moveToCenter(center);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning false leaves marker clicks to the map's default handling.
     */
    @Override
    public boolean onMarkerClick(Marker arg0) {
        return false;
    }
}
