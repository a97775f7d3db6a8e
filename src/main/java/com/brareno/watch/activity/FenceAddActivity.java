/*
 * Lets the user create or edit a circular fence for one device on an AMap map. A fixed circle
 * drawn at the screen centre sets the radius: zooming the map changes the radius in metres, and
 * panning moves the centre. onCreate resolves the device, fills the lookup arrays, binds views and
 * reads the launching intent's extras. onMapLoaded then either fits the stored fence into the
 * circle or moves to the device. Name, alert type and notify settings are edited through dialogs,
 * a child activity and a broadcast receiver that all write into shared index fields; commit
 * validates them, builds a FenceBean, sends it on a background thread and returns it to the caller
 * in the result intent.
 */
package com.brareno.watch.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.AlarmBean;
import com.pridanor.together.api.model.CircleBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.FenceBean;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.FenceMakeResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.LogUtil;
import com.pridanor.together.commons.TimeFormatter;

import java.lang.reflect.Field;

/**
 * 添加/编辑围栏
 */
public class FenceAddActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, AMap.CancelableCallback,
        AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, AMap.OnInfoWindowClickListener,
        AMap.OnMapClickListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener,
        AMap.OnMarkerDragListener {

    private Button commitButton = null;

    private ImageView backView = null;
    /* 控件 */
    private View nameView, typeView, recordView;
    private TextView nameText, tipTypeText, recordText;

    /**
     * 0 SMS, 1 email, 2 call: indexes recTypeNames and decides which AlarmBean contact field
     * receives notifyContact on submit.
     */
    private int recTypeIndex = 0;// 推送类型index
    /**
     * Index into spaceValues, not the interval itself; the value sent is spaceValues[spaceIndex].
     */
    private int spaceIndex = 0;// 间隔时间index
    /**
     * Index into maxValues; the value sent is maxValues[maxIndex].
     */
    private int maxIndex = 0;// 最大次数index
    /**
     * Also used as the pre-checked item of the tip-type dialog, so it must stay within 0..2.
     */
    private int alarmType = 2;// 提醒类型index 0:进入 1:离开 2:进入离开，提交时加1
    /**
     * Filled in onCreate with 5, 10, 30, 60; updateRecordText shows values below 60 in minutes and
     * the rest in hours.
     */
    private int[] spaceValues = new int[4];// 间隔时间array
    /**
     * Filled in onCreate with 1 to 5.
     */
    private int[] maxValues = new int[5];// 最大次数array
    private String[] recTypeNames = new String[3];// 推送方式名称array

    private AlarmReceiver alarmReceiver = null;

    /**
     * Not changed anywhere here, so every submitted fence carries status 1.
     */
    private int fenceStatus = 1;// 围栏状态
    private String fenceId = null;// 围栏ID
    private Device device = null;// 设备
    EditText nameEdit = null;// 编辑窗口的name编辑控件
    /**
     * Set from the intent in edit mode and to 2000 in add mode; the radius actually submitted is
     * currentRadius.
     */
    private double initialRadius = 0;// 设置服务半径
    private MapView mapView = null;
    private AMap map = null;
    /**
     * Stays null until the first camera callback; submitFence reads it for the circle centre, and
     * hasUnsavedChanges treats null as nothing changed.
     */
    private LatLng centerPoint = null;
    private TextView radiusText = null;
    private ImageView staticCircleView = null;
    /**
     * Zoom recorded once the fence is placed; onCameraChange recomputes the radius only while the
     * current zoom differs from it.
     */
    private float lastZoom = 0;
    private FenceMakeResponse makeResponse = null;
    /**
     * Handed from fitRadiusOn to placeHandler, which draws the fence there after the delay.
     */
    LatLng targetLatLng = null;
    /**
     * One contact string for whichever method recTypeIndex selects; a null or empty value blocks
     * commit.
     */
    private String notifyContact = null; // 接听人信息

    private int editType = 0;// 编辑状态 0 新增状态 1 编辑状态
    /**
     * Both coordinates zero is treated as no stored position, and the device's own location is
     * used instead.
     */
    private double editLat = 0;// 编辑状态，纬度
    private double editLng = 0;// 编辑状态，经度
    /**
     * pixelRadius is set in onCreate and is the on-screen radius of staticCircleView; radiusMeters
     * only feeds fitRadiusOn and the first radius label.
     */
    private double pixelRadius, radiusMeters = 500;// 屏幕上的圆半径(像素)；半径(米)，默认500米
    /**
     * The value checked against 200..2000 m and submitted; recomputed from the map scale whenever
     * the zoom changes.
     */
    private double currentRadius;// 当前半径(米)


    private ProgressDialog progressDialog = null;
    private FenceBean fenceBean = null;// 提交的围栏
    private String fenceName = "";

    /**
     * Maps the zero-based alarmType (0 enter, 1 leave, 2 both) to its label; any other value
     * leaves the text unchanged.
     */
    private void showTipForType(int value) {
        switch (value) {
            case 0:
                tipTypeText.setText(getString(R.string.fence_into_tip));
                break;
            case 1:
                tipTypeText.setText(getString(R.string.fence_leave_tip));
                break;
            case 2:
                tipTypeText.setText(getString(R.string.fence_inleave_tip));
                break;
        }
    }

    // 初始化地图
    private void initMap(Bundle savedInstanceState) {
        // Registers this activity for marker, info window, camera, load and click callbacks;
        // onMapLoaded later positions the camera and circle. Must run before loadIntentData, which
        // animates the camera through map.
        try {
            radiusText = findViewById(R.id.matersValue);
            mapView = this.findViewById(R.id.mymap);
            mapView.onCreate(savedInstanceState);
            map = mapView.getMap();
            map.setOnMarkerClickListener(this);
            map.setInfoWindowAdapter(this);
            map.setOnCameraChangeListener(this);
            map.setOnMapLoadedListener(this);
            map.setOnMapClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the summary "method,interval,count". For example, method SMS, space 30 and max 3
     * gives SMS,30 plus the minute unit,3 plus the count unit. A space of 60 takes the else branch
     * and gives 60 / 60 = 1 plus the hour unit.
     */
    private void updateRecordText(String method, int space, int max) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(method).append(",");
            if (space < 60) {
                sb.append(space).append(getString(R.string.date_min));
            } else {
                sb.append(space / 60)
                        .append(getString(R.string.date_hour));
            }
            sb.append(",").append(max)
                    .append(getString(R.string.fence_rec_count));
            recordText.setText(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断名称是否重复
     */
    private boolean isNameUnique(String name) {
        // In edit mode the fence's own current name counts as unique, so saving without renaming
        // passes. Otherwise nameList is comma-separated: with "Home,School", the name "School"
        // returns false and "Park" returns true. A missing or empty list, or any exception, yields
        // true.
        boolean result = true;
        try {
            if (editType == 1) {
                String ident = getIntent().getExtras().getString("name");
                if (ident.equals(name)) {
                    return true;
                }
            }

            String nameList = getIntent().getExtras().getString("nameList");
            if ("".equals(nameList) || nameList == null) {
                return true;
            }
            String[] nameStrings = nameList.split(",");
            for (String string : nameStrings) {
                if (string.equals(name)) {
                    result = false;
                    break;
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Reads the launch extras into the edit state. onCreate calls it after bindViews and initMap
     * because it writes to the text views and moves the camera. A non-zero "type" means edit mode.
     */
    private void loadIntentData() {
        try {
            editType = getIntent().getExtras().getInt("type", 0);
            TextView titleText = findViewById(R.id.title);
            if (editType != 0) {
                titleText.setText(R.string.editradius);
                String name = getIntent().getExtras().getString("name");
                // The intent carries a one-based alarm type (1 enter, 2 leave, anything else
                // both); the label is chosen on that value before the field is turned zero-based
                // below.
                alarmType = getIntent().getExtras().getInt("alarmType");
                fenceId = getIntent().getExtras().getString("fenceId");
                editLat = getIntent().getExtras().getDouble("lat");
                editLng = getIntent().getExtras().getDouble("lng");

                nameText.setText(name);
                if (alarmType == 1) {
                    tipTypeText.setText(getString(R.string.fence_into_tip));
                } else if (alarmType == 2) {
                    tipTypeText.setText(getString(R.string.fence_leave_tip));
                } else {
                    tipTypeText
                            .setText(getString(R.string.fence_inleave_tip));
                }
                // Back to the zero-based form used by the dialog and showTipForType; submitFence
                // and hasUnsavedChanges add 1 again.
                alarmType -= 1;

                // The extra holds an interval value, which the loop below maps to its index. For
                // example, 30 gives spaceIndex 2; a value not in spaceValues leaves the index at
                // 0.
                int space = getIntent().getExtras().getInt("rec_SpaceIndex");
                double radius = getIntent().getExtras().getDouble("radius");
                initialRadius = radius;
                radiusMeters = radius;
                currentRadius = radius;

                moveCameraTo(new LatLng(editLat, editLng));
                updateRadiusText(radiusMeters);

                for (int i = 0; i < spaceValues.length; i++) {
                    if (space == spaceValues[i]) {
                        spaceIndex = i;
                        break;
                    }
                }
                // Same value-to-index mapping for the count: a max of 4 gives maxIndex 3, and an
                // unknown value leaves 0.
                int max = getIntent().getExtras().getInt("rec_MaxIndex");
                for (int i = 0; i < maxValues.length; i++) {
                    if (max == maxValues[i]) {
                        maxIndex = i;
                    }
                }
                recTypeIndex = getIntent().getExtras().getInt("rec_typeIndex");
                updateRecordText(recTypeNames[recTypeIndex],
                        spaceValues[spaceIndex], maxValues[maxIndex]);
                // The first non-empty of SMS, email and call becomes notifyContact, the same
                // precedence hasUnsavedChanges uses to rebuild the old contact.
                String sms = getIntent().getExtras().getString("by_sms");
                String email = getIntent().getExtras().getString("by_email");
                String phone = getIntent().getExtras().getString("by_call");
                if (!"".equals(sms) && sms != null) {
                    notifyContact = sms;
                } else if (!"".equals(email) && email != null) {
                    notifyContact = email;
                } else if (!"".equals(phone) && phone != null) {
                    notifyContact = phone;
                }
            } else {
                titleText.setText(R.string.addradius);
                tipTypeText.setText(R.string.fence_inleave_tip);
                // For device types 4 and 5 the record line shows the email method name.
                int deviceType = device.getDeviceType();
                if (deviceType == 4 || deviceType == 5) {
                    updateRecordText(recTypeNames[1],
                            spaceValues[spaceIndex], maxValues[maxIndex]);
                } else {
                    updateRecordText(recTypeNames[recTypeIndex],
                            spaceValues[spaceIndex], maxValues[maxIndex]);
                }
                initialRadius = 2000;
                // New fences default to the signed-in user's mobile number as the contact.
                notifyContact = ToroApplication.userContext.getProfile()
                        .getMobile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a draggable marker and a circle whose radius is pixelRadius converted to metres at the
     * current map scale, so the circle matches staticCircleView. Called from placeHandler after
     * the camera move.
     */
    private void drawFence(LatLng center) {
        try {
            double radius = pixelRadius * map.getScalePerPixel();
            Marker marker = map.addMarker(
                    new MarkerOptions().position(center).draggable(true)
                            .icon(BitmapDescriptorFactory.defaultMarker()));
            Circle circle = map.addCircle(new CircleOptions().center(center)
                    .radius(radius).strokeColor(Color.BLUE)
                    .fillColor(Color.WHITE).strokeWidth(3f));
            // Fill is set to blue and then re-applied with alpha 50 of 255, giving a roughly 20%
            // opaque blue over the map.
            circle.setFillColor(Color.BLUE);
            int fillColor = circle.getFillColor();
            circle.setFillColor(Color.argb(50, Color.red(fillColor),
                    Color.green(fillColor), Color.blue(fillColor)));
            circle.setStrokeWidth(2f);
            updateRadiusText(radiusMeters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 初始化控件
    private void bindViews() {
        try {
            // The three rows open the name dialog, the tip-type dialog and the record screen
            // through onClick. Must run before loadIntentData, which writes into these text views.
            nameView = findViewById(R.id.view1);
            typeView = findViewById(R.id.view2);
            recordView = findViewById(R.id.view3);

            nameView.setOnClickListener(this);
            typeView.setOnClickListener(this);
            recordView.setOnClickListener(this);

            nameText = findViewById(R.id.fence_name);
            tipTypeText = findViewById(R.id.fence_tip_type);
            recordText = findViewById(R.id.fence_rec_tip);

            commitButton = findViewById(R.id.commitButton);
            backView = findViewById(R.id.backView);

            commitButton.setOnClickListener(this);
            backView.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only in edit mode. Compares every editable value against the extras the screen was
     * opened with; if any differs, it shows a confirm dialog and returns true, so callers must not
     * finish themselves. Returns false with no dialog when centerPoint is still null or when an
     * exception occurs.
     */
    private boolean hasUnsavedChanges() {
        if (centerPoint == null) {
            return false;
        }
        try {
            String ouldName = getIntent().getExtras().getString("name");
            // The intent alarm type is one-based, hence alarmType + 1 below; lat and lng are
            // compared exactly, so any pan of the map counts as a change.
            int ouldtipTypeText = getIntent().getExtras().getInt("alarmType");
            double ouldLat = getIntent().getExtras().getDouble("lat");
            double ouldLng = getIntent().getExtras().getDouble("lng");
            int oldSpace = getIntent().getExtras().getInt("rec_SpaceIndex");
            float oldRadius = getIntent().getExtras().getFloat("radius");
            int oldRecTypeIndex = getIntent().getExtras().getInt(
                    "rec_typeIndex");
            int oldMaxNum = getIntent().getExtras().getInt("rec_MaxIndex");
            String sms = getIntent().getExtras().getString("by_sms");
            String email = getIntent().getExtras().getString("by_email");
            String phone = getIntent().getExtras().getString("by_call");
            String oldNotifyContact = null;
            if (!"".equals(sms) && sms != null) {
                oldNotifyContact = sms;
            } else if (!"".equals(email) && email != null) {
                oldNotifyContact = email;
            } else if (!"".equals(phone) && phone != null) {
                oldNotifyContact = phone;
            }
            if (!(ouldName.equals(nameText.getText().toString().trim())
                    && ouldtipTypeText == alarmType + 1
                    && ouldLat == centerPoint.latitude
                    && ouldLng == centerPoint.longitude
                    && oldSpace == spaceValues[spaceIndex]
                    && oldMaxNum == maxValues[maxIndex]
                    && oldRadius == currentRadius
                    && oldRecTypeIndex == recTypeIndex
                    && oldNotifyContact.equals(notifyContact))) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.quit_edit_log);
                // The button labelled OK discards the edits and finishes; the other button only
                // closes the dialog.
                builder.setNegativeButton(R.string.button_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                builder.setPositiveButton(R.string.button_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Starts FenceRecTipActivity with the current indexes and device type. Its choices come back
     * through AlarmReceiver broadcasts, not onActivityResult, which only calls super.
     */
    private void openRecTipActivity() {
        try {
            Intent intent = new Intent(FenceAddActivity.this,
                    FenceRecTipActivity.class);
            intent.putExtra("type", editType);
            intent.putExtra("rec_type_index", recTypeIndex);
            intent.putExtra("rec_space_index", spaceIndex);
            intent.putExtra("rec_max_index", maxIndex);
            intent.putExtra("deviceType", device.getDeviceType());
            // In edit mode the current contact goes under the key of the selected method, and the
            // other two keys keep their launch values so the child screen has all three; in add
            // mode only the selected method's key is filled.
            if (editType == 1) {
                if (!"".equals(notifyContact) && notifyContact != null) {
                    if (recTypeIndex == 0) {
                        intent.putExtra("by_sms", notifyContact);
                        intent.putExtra("by_email",
                                getIntent().getExtras().getString("by_email"));
                        intent.putExtra("by_call",
                                getIntent().getExtras().getString("by_call"));
                    } else if (recTypeIndex == 1) {
                        intent.putExtra("by_email", notifyContact);
                        intent.putExtra("by_sms",
                                getIntent().getExtras().getString("by_sms"));
                        intent.putExtra("by_call",
                                getIntent().getExtras().getString("by_call"));
                    } else if (recTypeIndex == 2) {
                        intent.putExtra("by_call", notifyContact);
                        intent.putExtra("by_sms",
                                getIntent().getExtras().getString("by_sms"));
                        intent.putExtra("by_email",
                                getIntent().getExtras().getString("by_email"));
                    }
                } else {
                    intent.putExtra("by_sms",
                            getIntent().getExtras().getString("by_sms"));
                    intent.putExtra("by_email",
                            getIntent().getExtras().getString("by_email"));
                    intent.putExtra("by_call",
                            getIntent().getExtras().getString("by_call"));
                }

            } else {
                if (recTypeIndex == 0) {
                    intent.putExtra("by_sms", notifyContact);
                } else if (recTypeIndex == 1) {
                    intent.putExtra("by_email", notifyContact);
                } else if (recTypeIndex == 2) {
                    intent.putExtra("by_call", notifyContact);
                }
            }
            startActivityForResult(intent, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCommitProgress() {
        try {
            // Dismissed in processMessage once the worker thread reports back.
            progressDialog = new ProgressDialog(FenceAddActivity.this);
            progressDialog.setMessage(getString(R.string.edit_commit_waiting));
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when currentRadius is within 200..2000 m inclusive. Outside that range it shows
     * a warning and returns false, and the dialog's OK submits anyway: 150 m shows the
     * small-radius message, 2500 m the large one, and Cancel aborts.
     */
    private boolean checkRadiusRange() {
        try {
            if (currentRadius > 2000 || currentRadius < 200) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.set_phone_tip);
                if (currentRadius > 2000) {
                    builder.setMessage(R.string.radius_tip_big);
                } else {
                    builder.setMessage(R.string.radius_tip_smail);
                }
                builder.setPositiveButton(R.string.button_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                submitFence();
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
     * Checks in order: contact present, name not empty, name unique (reopening the name dialog if
     * not), radius in range. Only the last step submits. Without a contact it offers to open the
     * record screen instead.
     */
    private void validateAndCommit() {
        try {
            if (!"".equals(notifyContact) && notifyContact != null) {
                fenceName = nameText.getText().toString().trim();
                if ("".equals(fenceName) || fenceName == null) {
                    Toast.makeText(FenceAddActivity.this,
                            R.string.fence_name_unnull_msg, Toast.LENGTH_SHORT)
                            .show();
                } else if (!isNameUnique(fenceName)) {
                    Toast.makeText(FenceAddActivity.this,
                            R.string.fence_name_disrepeat_msg,
                            Toast.LENGTH_SHORT).show();
                    showNameDialog();
                } else if (checkRadiusRange()) {
                    submitFence();
                }
            } else {
                showRecTypeNullDialog();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the FenceBean from the current state and sends it on a new thread. fenceId is null
     * for a new fence, and centerPoint must already have been set by a camera callback.
     */
    private void submitFence() {
        try {
            showCommitProgress();
            fenceBean = new FenceBean();
            fenceBean.setName(fenceName);
            fenceBean.setFenceType(1);
            fenceBean.setStatus(fenceStatus);
            fenceBean.setFriendId(device.getDeviceId());
            fenceBean.setFenceId(fenceId);

            AlarmBean alarm = new AlarmBean();
            alarm.setAlarmType(alarmType + 1); // 1:进入 2:离开 3:进入离开
            alarm.setRate(spaceValues[spaceIndex]);
            alarm.setLimit(maxValues[maxIndex]);
            // Only the field of the selected method carries the contact; the other two are null.
            alarm.setByCall(recTypeIndex == 2 ? notifyContact : null);
            alarm.setByEmail(recTypeIndex == 1 ? notifyContact : null);
            alarm.setBySms(recTypeIndex == 0 ? notifyContact : null);
            fenceBean.setAlarm(alarm);

            CircleBean circle = new CircleBean();
            circle.setLat(centerPoint.latitude);
            circle.setLon(centerPoint.longitude);
            circle.setRadius(currentRadius);
            fenceBean.setCircle(circle);

            LogUtil.logError("fenceId", "fenceId = " + fenceId);
            // The request runs off the main thread. The finally block posts message 0 whether
            // makeFence returned or threw, so processMessage always dismisses the progress dialog;
            // on ApiException makeResponse is not assigned here.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        makeResponse = ApiRequests.makeFence(
                                ToroApplication.userContext.getProfile(),
                                device.getDeviceId(), fenceBean);
                    } catch (ApiException e) {
                        e.printStackTrace();
                    } finally {
                        messageHandler.sendEmptyMessage(0);
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    LayoutInflater inflater = null;

    private void showNameDialog() {
        try {
            // The home, company and school buttons inside the dialog are routed to onClick, which
            // writes preset names into nameEdit; that is why nameEdit is a field.
            inflater = LayoutInflater.from(this);
            View inflate = inflater.inflate(R.layout.add_radius_dialog, null);
            nameEdit = inflate.findViewById(R.id.radius_name);
            nameEdit.setSingleLine(true);// 设置为单行
            nameEdit.setText(nameText.getText().toString().trim());
            inflate.findViewById(R.id.home).setOnClickListener(this);
            inflate.findViewById(R.id.company).setOnClickListener(this);
            inflate.findViewById(R.id.school).setOnClickListener(this);
            new AlertDialog.Builder(FenceAddActivity.this)
                    .setTitle(R.string.fence_name)
                    .setIcon(android.R.drawable.ic_dialog_dialer)
                    .setView(inflate)
                    .setPositiveButton(R.string.button_ok,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    String string = nameEdit.getText()
                                            .toString().trim();
                                    // An empty name sets the private mShowing field of the
                                    // dialog's superclass to false by reflection, marking the
                                    // dialog as closed so it stays on screen for another entry;
                                    // the accepting and cancel paths set it back to true before
                                    // dismiss.
                                    if ("".equals(string) || string == null) {
                                        Toast.makeText(getBaseContext(),
                                                R.string.setting_msg_null,
                                                Toast.LENGTH_SHORT).show();
                                        try {
                                            Field field = dialog.getClass()
                                                    .getSuperclass()
                                                    .getDeclaredField(
                                                            "mShowing");
                                            field.setAccessible(true);
                                            // 将mShowing变量设为false，表示对话框已关闭
                                            field.set(dialog, false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        // Names longer than 10 characters are rejected with a
                                        // toast, and nameText is left unchanged.
                                        if (string.length() > 10) {
                                            Toast.makeText(getBaseContext(),
                                                    R.string.fence_length,
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            nameText.setText(string);

                                            try {
                                                Field field = dialog
                                                        .getClass()
                                                        .getSuperclass()
                                                        .getDeclaredField(
                                                                "mShowing");
                                                field.setAccessible(true);
                                                // 将mShowing变量设为true，使对话框能够关闭
                                                field.set(dialog, true);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            dialog.dismiss();
                                        }
                                    }
                                }
                            })
                    .setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Restores mShowing to true so that dismiss takes effect even
                                    // after an empty-name attempt set it to false.
                                    try {
                                        Field field = dialog
                                                .getClass()
                                                .getSuperclass()
                                                .getDeclaredField(
                                                        "mShowing");
                                        field.setAccessible(true);
                                        // 将mShowing变量设为true，使对话框能够关闭
                                        field.set(dialog, true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    dialog.dismiss();
                                }
                            }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTipTypeDialog() {
        try {
            // Pre-checks the current zero-based alarmType, and a choice stores its index directly.
            // The items must therefore stay in enter, leave, both order to match showTipForType
            // and the +1 on submit.
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    FenceAddActivity.this)
                    .setTitle(R.string.fence_tip_type)
                    .setIcon(android.R.drawable.ic_dialog_dialer)
                    .setSingleChoiceItems(
                            new String[]{getString(R.string.fence_into_tip),
                                    getString(R.string.fence_leave_tip),
                                    getString(R.string.fence_inleave_tip)},
                            alarmType, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    alarmType = which;
                                    LogUtil.logError("showTipChooseDialog",
                                            "value=" + alarmType);
                                    showTipForType(which);
                                    dialog.dismiss();
                                }
                            });
            builder.setNegativeButton(R.string.button_cancel, null);
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showRecTypeNullDialog() {
        try {
            // Shown when commit finds no contact; the button labelled OK opens the record screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.radius_rec_type_null);
            builder.setTitle(R.string.set_phone_tip);
            builder.setIcon(android.R.drawable.ic_dialog_dialer);
            builder.setNegativeButton(R.string.button_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            openRecTipActivity();
                        }
                    });
            builder.setPositiveButton(R.string.button_cancel, null);
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateRadiusText(double radius) {
        try {
            // Below 1000 m the radius is truncated to whole metres, so 750.9 shows R = 750 m. From
            // 1000 m up it is divided by 1000 and formatted with pattern #.##, so 1500 m is shown
            // as 1.5 km.
            if (radius < 1000) {
                radiusText.setText("R = " + (int) radius + " m");
            } else {
                radiusText.setText("R = "
                        + TimeFormatter
                        .formatDouble(radius / 1000, "#.##")
                        + " km");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void moveCameraTo(LatLng point) {
        try {
            // Animates to zoom level 14 over 100 ms, with no completion callback.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 14),
                    100, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * messageHandler处理
     */
    @Override
    protected boolean processMessage(Message msg) {
        // Runs for the message posted by submitFence's worker thread. It toasts the server
        // message, or code_failed when there is no response. On success it copies any returned
        // fence id into fenceBean and returns the bean with the edit type to the caller as
        // RESULT_OK; otherwise the screen stays open for another try.
        try {
            progressDialog.dismiss();
            Toast.makeText(getBaseContext(), makeResponse != null ? makeResponse.getMessage(getBaseContext())
                    : getString(R.string.code_failed), Toast.LENGTH_SHORT).show();
            if (makeResponse != null && makeResponse.isSuccess()) {
                if (makeResponse.getFenceId() != null) {
                    fenceBean.setFenceId(makeResponse.getFenceId());
                }
                Intent intent = new Intent();
                intent.putExtra("type", editType);
                intent.putExtra("item", fenceBean);
                setResult(Activity.RESULT_OK, intent);
                this.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void centerOnDevice() {
        try {
            // Uses the stored fence position in edit mode, or the device's location when both
            // coordinates are zero.
            LatLng center = null;
            if (editLat == 0 && editLng == 0) {
                center = device.getLatlng();
            } else {
                center = new LatLng(editLat, editLng);
            }
            fitRadiusOn(center);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * make the radius circle fit to the device
     */
    public void fitRadiusOn(LatLng center) {
        // Fits a north–south span of 2 × radiusMeters into the width of staticCircleView, taking
        // one degree of latitude as 111000 m, so 500 m gives about 0.0045°. With a 1080 px map and
        // pixelRadius 270, padding is (1080 − 540) / 2 = 270 px per side, leaving 540 px, the
        // circle's diameter, for the span.
        try {
            double degreeRadius = radiusMeters / 111000;
            LatLng northPoint = new LatLng(center.latitude + degreeRadius,
                    center.longitude);
            LatLng southPoint = new LatLng(center.latitude - degreeRadius,
                    center.longitude);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(southPoint);
            builder.include(northPoint);
            int mapSize = mapView.getWidth();
            int padding = (int) (mapSize - 2 * pixelRadius) / 2;
            map.moveCamera(CameraUpdateFactory
                    .newLatLngBounds(builder.build(), padding));
            targetLatLng = center;
            // Drawing is deferred 500 ms through placeHandler, giving the camera move time to
            // apply before drawFence reads getScalePerPixel.
            placeHandler.sendEmptyMessageDelayed(0, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After drawing, records the zoom and sets cameraReady, so that from then on zoom changes
     * recompute currentRadius in onCameraChange.
     */
    Handler placeHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                drawFence(targetLatLng);
                lastZoom = map.getCameraPosition().zoom;
                cameraReady = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Add-mode path from onMapLoaded: sets cameraReady and centres on the device at zoom 14
     * without drawing a fence. lastZoom stays 0 here, so any camera change with a non-zero zoom
     * recomputes the radius.
     */
    Handler locateHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                LatLng center = null;
                if (editLat == 0 && editLng == 0) {
                    center = device.getLatlng();
                } else {
                    center = new LatLng(editLat, editLng);
                }
                cameraReady = true;
                moveCameraTo(center);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    float zoomFactor = 1;
    boolean mapLoaded = false;
    boolean cameraReady = false;
    boolean dirty = false;

    @Override
    public void onCameraChange(CameraPosition position) {
        // Converts the fixed on-screen circle into metres at the new scale: at 2 m per pixel with
        // pixelRadius 270, currentRadius becomes 540 m. Ignored until cameraReady, and while the
        // zoom equals lastZoom, so a plain pan keeps the radius.
        float currentZoom = position.zoom;
        if (cameraReady) {
            if (lastZoom != currentZoom) {
                currentRadius = map.getScalePerPixel() * pixelRadius;
                centerPoint = position.target;
            }
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        // Updates the centre after every move, pans included, and refreshes the label from
        // currentRadius.
        centerPoint = position.target;
        updateRadiusText(currentRadius);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onClick(View view) {
        // One dispatcher for the row views, commit, back and the preset buttons inside the name
        // dialog; the preset cases rely on nameEdit having been set by showNameDialog.
        try {
            switch (view.getId()) {
                case R.id.view1:
                    showNameDialog();
                    break;
                case R.id.view2:
                    showTipTypeDialog();
                    break;
                case R.id.view3:
                    openRecTipActivity();
                    break;
                case R.id.commitButton:
                    validateAndCommit();
                    break;
                case R.id.backView:
                    // Only edit mode asks before leaving; when hasUnsavedChanges returns true, its
                    // dialog decides whether to finish.
                    if (editType == 1) {
                        if (!hasUnsavedChanges()) {
                            finish();
                        }
                    } else {
                        finish();
                    }
                    break;
                case R.id.home:
                    nameEdit.setText(R.string.safe_region_radius_name_home);
                    break;
                case R.id.company:
                    nameEdit.setText(R.string.safe_region_radius_name_company);
                    break;
                case R.id.school:
                    nameEdit.setText(R.string.safe_region_radius_name_school);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Order matters here: the device and map come first, and the lookup arrays and
            // pixelRadius are filled before loadIntentData indexes them. bindViews also precedes
            // loadIntentData because the latter writes to the text views.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.add_radius_layout);
            int deviceId = getIntent().getExtras().getInt("deviceId");
            device = ToroApplication.userContext.getDeviceById(deviceId);
            initMap(savedInstanceState);
            spaceValues[0] = 5;
            spaceValues[1] = 10;
            spaceValues[2] = 30;
            spaceValues[3] = 60;
            maxValues[0] = 1;
            maxValues[1] = 2;
            maxValues[2] = 3;
            maxValues[3] = 4;
            maxValues[4] = 5;
            recTypeNames[0] = getString(R.string.fence_rec_sms);
            recTypeNames[1] = getString(R.string.fence_rec_email);
            recTypeNames[2] = getString(R.string.fence_rec_phone);
            // A quarter of the screen width, so the static circle's diameter is half the screen;
            // every metre conversion uses this value.
            pixelRadius = AppUtils.getScreenWidth(getBaseContext()) / 4;
            staticCircleView = findViewById(R.id.staticCircle);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (int) pixelRadius * 2, (int) pixelRadius * 2);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            staticCircleView.setLayoutParams(params);
            bindViews();
            loadIntentData();
            IntentFilter filter = new IntentFilter();
            // The action on which the record screen's choices arrive; AlarmReceiver handles it.
            filter.addAction("com.faimly.rec_alarm");
            alarmReceiver = new AlarmReceiver();
            // On API 33 and above the receiver is registered as not exported, so broadcasts from
            // other apps do not reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(alarmReceiver, filter,
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(alarmReceiver, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Pairs with the registration in onCreate.
            unregisterReceiver(alarmReceiver);
            super.onDestroy();
            mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onInfoWindowClick(Marker arg0) {
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode with changes, the confirm dialog is shown and super is skipped, so the back
        // key does not finish the activity; in every other case default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && editType == 1) {
            if (hasUnsavedChanges()) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMapClick(LatLng arg0) {
        LogUtil.logError("XXXXXXXXXXXXX", "onMapClick");
    }

    @Override
    public void onMapLoaded() {
        try {
            // Edit mode fits the stored radius into the circle and draws the fence; add mode waits
            // 500 ms and then centres on the device.
            if (editType == 1) {
                centerOnDevice();
            } else {
                locateHandler.sendEmptyMessageDelayed(0, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onMarkerClick(Marker arg0) {
        return false;
    }

    @Override
    public void onMarkerDrag(Marker arg0) {
    }

    @Override
    public void onMarkerDragEnd(Marker arg0) {
    }

    @Override
    public void onMarkerDragStart(Marker arg0) {
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            mapView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView needs its own lifecycle and state calls; initMap passes savedInstanceState to
        // it.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Receives the record screen's choices, with "type" selecting what changed: 1 is the method
     * index plus contact, 2 the interval index, 3 the count index. Each case redraws the summary
     * line, and since the indexes are used directly, they must fall within recTypeNames,
     * spaceValues and maxValues.
     */
    class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            try {
                Bundle bundle = intent.getExtras();
                switch (bundle.getInt("type")) {
                    case 1:
                        recTypeIndex = bundle.getInt("rec_type");
                        notifyContact = bundle.getString("rec_value");

                        updateRecordText(recTypeNames[recTypeIndex],
                                spaceValues[spaceIndex], maxValues[maxIndex]);
                        break;
                    case 2:
                        spaceIndex = bundle.getInt("rec_space");
                        updateRecordText(recTypeNames[recTypeIndex],
                                spaceValues[spaceIndex], maxValues[maxIndex]);
                        break;
                    case 3:
                        maxIndex = bundle.getInt("rec_max");
                        updateRecordText(recTypeNames[recTypeIndex],
                                spaceValues[spaceIndex], maxValues[maxIndex]);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
