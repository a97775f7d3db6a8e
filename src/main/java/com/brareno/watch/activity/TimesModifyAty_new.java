/*
 * Lets the user edit one school-time item of a device's guard profile and send it to the service.
 * Each onResume, refreshViews reads type, deviceId and index from the intent, copies the cached
 * item into the static editingProfile when editing, and shows label, times and weekdays. The time
 * pickers write HHmm values and the combined ranges string into editingProfile. Save validates
 * them, then submitProfile sends the fields as JSON on a worker thread and posts to resultHandler.
 * On success the handler writes a copy of editingProfile back into ProfilesAty_new's lists at
 * itemIndex and finishes with RESULT_OK.
 */
package com.brareno.watch.activity;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.ProfileBean;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.ProfileModeResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener: bindClickListeners registers it on the buttons and rows,
 * and onClick branches on the view id.
 */
public class TimesModifyAty_new extends BaseActivity {

    /**
     * Created anew by each showProgress call and dismissed by resultHandler once the request
     * thread has posted its message.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Written by the submit thread and read by resultHandler; it stays null if the request throws
     * before assigning it.
     */
    private ProfileModeResponse response = null;

    /**
     * Intent extra "type"; 0 means edit the cached item at the "index" extra.
     */
    private int editType;
    private int deviceId;
    /**
     * Position of the item in both ProfilesAty_new.schoolTimes and the cached school items; only
     * the type 0 path of refreshViews assigns it.
     */
    private int itemIndex;

    private TextView tipView;
    private TextView weekCycleView, schoolNameView;
    private String nickName;
    /**
     * Static, so it outlives any one instance of this activity and other classes can reach it; it
     * holds the unsaved edits until save.
     */
    public static ProfileBean editingProfile;
    /**
     * Points straight at the cached item rather than a copy; once it is non-null, refreshViews
     * does not rebuild editingProfile, and onNewIntent clears it.
     */
    public ProfileBean originalProfile;

    // Handles the result of the submit request on the UI thread
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                // The dialog is dismissed first so it goes away whatever the outcome below.
                if (progressDialog != null) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // With no response or a failed one, only a toast is shown and the screen stays
                // open, so the user can save again.
                if (response == null) {
                    Toast.makeText(TimesModifyAty_new.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                } else if (!response.isSuccess()) {
                    Toast.makeText(TimesModifyAty_new.this, response.getMessage(TimesModifyAty_new.this), Toast.LENGTH_SHORT).show();
                } else {

                    // submitProfile posts what 0, the save path; a nonzero what removes the item
                    // at itemIndex instead.
                    if (msg.what == 0) {
                        // A time not yet on the service (the placeholder) takes the id it was
                        // saved under, so a later change modifies it instead of adding another.
                        if (editingProfile.getId() == null) {
                            editingProfile.setId(response.getProfileId());
                        }
                        editingProfile.parseRanges();
                        // A fresh bean goes into the lists, so later setter calls on the static
                        // editingProfile do not change the saved entry.
                        ProfileBean pb = new ProfileBean();
                        copyProfile(editingProfile, pb);
                        ProfilesAty_new.schoolTimes.set(itemIndex, pb);
                        // The display list and the cached response's school items are updated at
                        // the same index, keeping them in step.
                        ProfilesAty_new.profileResponses.get(deviceId).getGuard().getSchoolItems().set(itemIndex, pb);
                    } else {
                        ProfilesAty_new.schoolTimes.remove(itemIndex);
                    }

                    // Only a successful response reaches this point, so RESULT_OK tells the caller
                    // the list changed.
                    TimesModifyAty_new.this.setResult(RESULT_OK, null);
                    TimesModifyAty_new.this.finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Needs setContentView to have run first; refreshViews later fills these views.
     */
    private void initViews() {
        try {
            tipView = findViewById(R.id.times_tip);
            weekCycleView = findViewById(R.id.week_cycle);
            schoolNameView = findViewById(R.id.tv_school_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the listed fields by setter; fields set elsewhere, such as sign, are not copied.
     * parseRanges runs last, after the ranges string has been copied.
     */
    private void copyProfile(ProfileBean from, ProfileBean to) {
        try {
            to.setSchedule(from.getSchedule());
            to.setMode(from.getMode());
            to.setId(from.getId());
            to.setLabel(from.getLabel());
            to.setAlert(from.getAlert());
            to.setFence(from.getFence());
            to.setFenceBean(from.getFenceBean());
            to.setRanges(from.getRanges());
            to.parseRanges();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces progressDialog with a new dialog; touches outside do not close it, so it stays up
     * until resultHandler dismisses it.
     */
    protected void showProgress(String message) {
        try {

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindClickListeners() {
        try {
            findViewById(R.id.save).setOnClickListener(this);
            findViewById(R.id.cancel).setOnClickListener(this);
            findViewById(R.id.delete).setOnClickListener(this);
            findViewById(R.id.end_time_view).setOnClickListener(this);
            findViewById(R.id.start_time_view).setOnClickListener(this);
            findViewById(R.id.week_cycle_view).setOnClickListener(this);
            findViewById(R.id.layout_school_info).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshViews() {
        try {

            // This runs on every onResume, so returning from WeekActivity or SchoolSettingActivity
            // re-reads the intent. With type 0 editingProfile is built from the cache only once per
            // intent, so unsaved edits are kept.
            editType = getIntent().getExtras().getInt("type");
            deviceId = getIntent().getExtras().getInt("deviceId");

            // Only type 0 (edit an existing item) builds a new editingProfile from the cached item
            // at "index", once per intent. Otherwise the static editingProfile is used as it was
            // left by earlier screens.
            if (editType == 0 && originalProfile == null) {
                // The default fence is overwritten by copyProfile with the cached item's fence.
                editingProfile = new ProfileBean();
                editingProfile.setFence("0.00,0.00,0,0,0");
                editingProfile.parseRanges();
                itemIndex = getIntent().getExtras().getInt("index");
                originalProfile = ProfilesAty_new.profileResponses.get(deviceId).getGuard().getSchoolItems().get(itemIndex);
                // parseRanges runs on the cached item itself before its fields are copied into
                // editingProfile.
                originalProfile.parseRanges();
                copyProfile(originalProfile, editingProfile);
            }

            // The nickname comes from the device at ProfilesAty_new.selectedIndex; when it is
            // null, the tip is built without a name.
            nickName = ProfilesAty_new.devices.get(ProfilesAty_new.selectedIndex).getNickName();
            if (nickName == null) {
                tipView.setText(getString(R.string.during_class) + getString(R.string.in_privacy_mode));
            } else {
                tipView.setText(getString(R.string.during_class) + nickName + getString(R.string.in_privacy_mode));
            }
            schoolNameView.setText(editingProfile.getLabel());
            ((TextView) findViewById(R.id.time_end)).setText(editingProfile.getEndTime());
            ((TextView) findViewById(R.id.time_start)).setText(editingProfile.getStartTime());

            ((TextView) findViewById(R.id.week_cycle)).setText(AppUtils.getWeekdayNames(TimesModifyAty_new.this, editingProfile.getSchedule()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Times are compared as HHmm numbers: start 0830 and end 1700 give 830 and 1700 and pass; 0000
     * and 0000 ask the user to set times; end 0800 against start 0830 fails the order check. If
     * parsing throws, the catch falls through and true is returned.
     */
    private boolean validateTimes() {
        try {

            int startTime = Integer.parseInt(editingProfile.getStartTimeValue());
            int endTime = Integer.parseInt(editingProfile.getEndTimeValue());

            if ((startTime == 0) && (endTime == 0)) {
                Toast.makeText(TimesModifyAty_new.this, R.string.please_set_times, Toast.LENGTH_SHORT).show();
                return false;
            }

            if (endTime <= startTime) {
                Toast.makeText(TimesModifyAty_new.this, R.string.time_check, Toast.LENGTH_SHORT).show();
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Shows the dialog on the calling thread and runs the request on a new thread. The finally
     * block posts to resultHandler whether or not ApiException was thrown.
     */
    private void submitProfile() {
        try {
            showProgress(getString(R.string.commit_msg));

            new Thread() {
                @Override
                public void run() {
                    super.run();

                    // The fence is rebuilt from the fence bean as lat,lon,radius with the radius
                    // cut to an int, so a radius of 150.7 is sent as 150.
                    editingProfile.setFence(editingProfile.getFenceBean().getLat() + "," + editingProfile.getFenceBean().getLon() + "," + editingProfile.getFenceBean().getRadius().intValue());
                    editingProfile.setSign(2);

                    // Every value is a string; concatenation turns a null id into the text "null".
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("sign", editingProfile.getSign() + "");
                    map.put("ranges", editingProfile.getRanges());
                    map.put("schedule", editingProfile.getSchedule() + "");
                    map.put("id", editingProfile.getId() + "");
                    map.put("label", editingProfile.getLabel());
                    map.put("alert", editingProfile.getAlert());
                    map.put("fence", editingProfile.getFence());

                    try {
                        // The map is sent as one JSON object string built by Gson.
                        response = ApiRequests.setProfileMode(
                                ToroApplication.userContext.getUserId(), deviceId,
                                6, new Gson().toJson(map), -1);
                    } catch (ApiException e) {
                        e.printStackTrace();
                    } finally {
                        resultHandler.sendEmptyMessage(0);
                    }
                }
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * type 1 opens on the start time and any other value on the end time. A value of 0830 splits
     * into hour 8 and minute 30, and the picker is in 24-hour mode.
     */
    public void showTimePicker(final int type) {

        try {

            TimePickerDialog dialog = new TimePickerDialog(this,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay,
                                              int minute) {
                            updateTime(type, hourOfDay, minute);
                        }
                    }, Integer.parseInt((type == 1 ? editingProfile.getStartTimeValue() : editingProfile.getEndTimeValue()).substring(0, 2)),
                    Integer.parseInt((type == 1 ? editingProfile.getStartTimeValue() : editingProfile.getEndTimeValue()).substring(2)),
                    true);
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads both parts to two digits: hour 7 and minute 5 give the label 07:05 and the value 0705.
     */
    public void updateTime(int type, int hour, int minute) {
        try {
            String hourStr = "", minuteStr = "";

            if (hour < 10) {
                hourStr = ("0" + hour);
            } else {
                hourStr = String.valueOf(hour);
            }

            if (minute < 10) {
                minuteStr = ("0" + minute);
            } else {
                minuteStr = String.valueOf(minute);
            }

            String time = hourStr + ":" + minuteStr;

            if (type == 1) {
                editingProfile.setStartTime(time);
                editingProfile.setStartTimeValue(hourStr + minuteStr);
                ((TextView) findViewById(R.id.time_start)).setText(editingProfile.getStartTime());
            } else {
                editingProfile.setEndTime(time);
                editingProfile.setEndTimeValue(hourStr + minuteStr);

                // An end time that is not after the start only triggers a warning here; the value
                // is still stored, and validateTimes rejects it on save.
                if (Integer.parseInt(editingProfile.getEndTimeValue()) <= Integer
                        .parseInt(editingProfile.getStartTimeValue())) {
                    Toast.makeText(TimesModifyAty_new.this,
                            R.string.time_check, Toast.LENGTH_SHORT).show();
                }

                ((TextView) findViewById(R.id.time_end)).setText(editingProfile.getEndTime());
            }

            // ranges is the start value followed by the end value, so 0830 and 1700 give 08301700.
            editingProfile.setRanges(editingProfile.getStartTimeValue() + editingProfile.getEndTimeValue());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // -------------------------------------------------------------------------------------------
    // override methods
    // -------------------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        try {
            // BaseActivity's onClick runs before the id switch.
            super.onClick(v);

            switch (v.getId()) {
                case R.id.save:
                    // The request is sent only when validateTimes passes.
                    if (validateTimes())
                        submitProfile();
                    break;

                case R.id.cancel:
                    TimesModifyAty_new.this.finish();
                    break;

                case R.id.start_time_view:
                    showTimePicker(1);
                    break;

                case R.id.end_time_view:
                    showTimePicker(2);
                    break;

                case R.id.week_cycle_view: { // 跳转到周周期设置Activity
                    Intent intent = new Intent(TimesModifyAty_new.this, WeekActivity.class);
                    // The week screen is started without a result; when the user comes back,
                    // onResume runs refreshViews, which redraws from editingProfile.
                    intent.putExtra("type", 1);
                    intent.putExtra("deviceId", deviceId);
                    startActivity(intent);

                }
                break;
                case R.id.layout_school_info: { // 学校信息设置Activity
                    Intent intent = new Intent(TimesModifyAty_new.this, SchoolSettingActivity.class);
                    intent.putExtra("deviceId", deviceId);
                    intent.putExtra("type", 1);
                    // itemIndex is passed on together with deviceId and type 1.
                    intent.putExtra("itemIndex", itemIndex);
                    startActivity(intent);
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
        // Only sets up views and listeners; the data is loaded by refreshViews in onResume, which
        // follows onCreate.
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.times_modify_new);
            initViews();
            bindClickListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes refreshViews read the new extras, and clearing originalProfile makes it
        // rebuild editingProfile for them. onNewIntent runs before the onResume that follows.
        setIntent(intent);
        originalProfile = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from editingProfile each time the screen comes back to the front.
        refreshViews();

    }
}
