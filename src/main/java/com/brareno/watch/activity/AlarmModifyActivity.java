/*
 * Edits, creates or deletes one alarm for a device, sends the result to the server and then
 * returns to the alarm list. Edits go into the public static editingAlarm, which for an existing
 * alarm is a copy of the list entry, so leaving without saving changes nothing in the list.
 * onResume re-reads it to show the weekday, label and time, including any change made while the
 * week or label screen was on top. Save and delete each call setAlarmMode on a worker thread with
 * the alarm as Gson JSON and a sign of 1, 2 or 3, then post what 0 or 1 to the handler. Only a
 * successful response makes the handler change AlarmclockActivity.alarmItems and alarmTimestamp
 * before reopening that list.
 */
package com.brareno.watch.activity;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.AlarmItem;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.AlarmModeResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.google.gson.Gson;

/**
 * 闹钟修改页面逻辑控制类 <br/>
 * 该页面主要包括删除/新增/修改/修改结果提交
 */
public class AlarmModifyActivity extends BaseActivity {

        /**
         * Filled from editingAlarm in onResume; the start time is also set directly by
         * setAlarmTime.
         */
        private TextView weekCycleView, labelView;
        private TextView startTimeView;
        /**
         * Created for each save or delete and dismissed by the handler for every message.
         */
        private ProgressDialog progressDialog8;
        /**
         * Written by the worker thread in saveAlarm or deleteAlarm; if the request threw, it keeps
         * its earlier value, and null is reported as a refresh failure.
         */
        private AlarmModeResponse alarmModeResponse = null;
        /**
         * Static and public, so it outlives this instance and can be reached from other classes;
         * readIntentExtras replaces it with a new object on each launch.
         */
        public static AlarmItem editingAlarm;

        /**
         * Read from the "deviceId" extra; it is sent with every request and passed back to the
         * list screen as "userid".
         */
        private int deviceId;

        // 修改类型，0-新增；1-修改或删除
        private int modifyType;

        // 修改下的列表索引
        private int alarmIndex;
        // 修改下的AlarmItem对象
        private AlarmItem originalAlarm;

        /**
         * Bound to the main looper, so list changes and navigation run on the UI thread.
         */
        private Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                        try {
                                super.handleMessage(msg);
                                if (progressDialog8 != null) {
                                        progressDialog8.dismiss();
                                }

                                if (alarmModeResponse == null) {
                                        Toast.makeText(AlarmModifyActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT)
                                                        .show();
                                } else if (!alarmModeResponse.isSuccess()) {
                                        Toast.makeText(AlarmModifyActivity.this,
                                                        alarmModeResponse.getMessage(AlarmModifyActivity.this),
                                                        Toast.LENGTH_SHORT).show();
                                }
                                // 成功添加或修改
                                else {
                                        // 修改时间戳
                                        AlarmclockActivity.alarmTimestamp = alarmModeResponse.getTime();
                                        // what is 0 when posted by saveAlarm and 1 when posted by
                                        // deleteAlarm.
                                        if (msg.what == 0) {
                                                // 添加
                                                if (modifyType == 0) {
                                                        // 获取后台返回的模式id
                                                        if (alarmModeResponse.getAlarmId() != 0L) {
                                                                // A new alarm joins the list only when the server
                                                                // returns a nonzero id; with id 0 the response still
                                                                // counts as success and the screen closes without
                                                                // adding it.
                                                                editingAlarm.setId(alarmModeResponse.getAlarmId());
                                                                AlarmclockActivity.alarmItems.add(editingAlarm);
                                                        }
                                                }
                                                // 修改
                                                else {
                                                        // Copies the edits back into the object held by
                                                        // alarmItems, so the list changes in place without
                                                        // replacing the entry at alarmIndex.
                                                        copyAlarmItem(editingAlarm, originalAlarm);
                                                }
                                        }
                                        // 删除
                                        else {
                                                // Removes by the index read at launch, so the list
                                                // must not have been reordered since then.
                                                AlarmclockActivity.alarmItems.remove(alarmIndex);
                                        }

                                        // 修改时间戳
                                        AlarmclockActivity.alarmTimestamp = alarmModeResponse.getTime();
                                        // 返回闹钟列表页面
                                        Intent intent = new Intent(AlarmModifyActivity.this, AlarmclockActivity.class);
                                        // Reopens the list screen with type 2 and the device id
                                        // under "userid", then finishes this screen.
                                        intent.putExtra("type", 2);
                                        intent.putExtra("userid", deviceId);
                                        startActivity(intent);
                                        finish();
                                }
                        } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                        }
                }
        };

        /**
         * Copies label, schedule, id, time and the on/off flag from source to destination, then
         * calls parseRanges on the destination; it makes the editable copy at launch and writes a
         * saved edit back.
         */
        private void copyAlarmItem(AlarmItem sourceItem, AlarmItem destItem) {
                try {
                        destItem.setLabel(sourceItem.getLabel());
                        destItem.setSchedule(sourceItem.getSchedule());
                        destItem.setId(sourceItem.getId());
                        destItem.setTime(sourceItem.getTime());
                        destItem.setSchedule(sourceItem.getSchedule());
                        destItem.setOnoff(sourceItem.getOnoff());
                        destItem.parseRanges();
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
        }

        /**
         * 新建进度框
         */
        private void showProgressDialog(String message) {
                try {
                        progressDialog8 = new ProgressDialog(this);
                        progressDialog8.setMessage(message);
                        // Blocks only touches outside the dialog; the back key can still cancel it
                        // while the request goes on.
                        progressDialog8.setCanceledOnTouchOutside(false);
                        progressDialog8.show();
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
        }

        /**
         * 读取界面传递过来的Intent.Extras
         */
        private void readIntentExtras() {
                // With no extras at all, the NullPointerException is caught and editingAlarm is
                // not replaced.
                try {
                        // 获取设备ID
                        deviceId = getIntent().getExtras().getInt("deviceId");
                        // 配置类型（0-新增 / 1-修改删除）
                        modifyType = getIntent().getExtras().getInt("type");

                        // A fresh item with the default label; for a new alarm this is the object
                        // the user edits.
                        editingAlarm = new AlarmItem();
                        editingAlarm.setLabel(getString(R.string.getup));

                        // 修改删除
                        if (modifyType != 0) {
                                // 获取修改/删除的闹钟在列表中的索引
                                alarmIndex = getIntent().getExtras().getInt("index");
                                // The list entry is kept as originalAlarm and copied into
                                // editingAlarm, so edits touch only the copy until a save
                                // succeeds.
                                originalAlarm = AlarmclockActivity.alarmItems.get(alarmIndex);
                                copyAlarmItem(originalAlarm, editingAlarm);
                        }
                        // parseRanges runs for new and existing alarms alike, after any copy.
                        editingAlarm.parseRanges();
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
        }

        /**
         * 初始化控件
         */
        private void initViews() {
                try {
                        weekCycleView = findViewById(R.id.week_cycle);
                        labelView = findViewById(R.id.label);
                        startTimeView = findViewById(R.id.time_start);

                        // 放弃与保存修改
                        findViewById(R.id.alarm_modify_cancel).setOnClickListener(this);
                        findViewById(R.id.alarm_modify_save).setOnClickListener(this);

                        findViewById(R.id.alarm_modify_week_cycle_view).setOnClickListener(this);
                        findViewById(R.id.alarm_modify_label_view).setOnClickListener(this);
                        findViewById(R.id.alarm_modify_start_time_view).setOnClickListener(this);

                        // Delete is wired in both modes; onClick deletes on the server only when
                        // modifyType is 1.
                        findViewById(R.id.alarm_modify_delete).setOnClickListener(this);
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
        }

        /**
         * 删除闹钟模式
         */
        private void deleteAlarm() {
                try {
                        // show progressDialog
                        showProgressDialog(getString(R.string.commit_msg));

                        new Thread() {
                                @Override
                                public void run() {
                                        super.run();
                                        try {
                                                // 设置删除标志位
                                                editingAlarm.setSign(3);

                                                // The whole alarm is sent with its id, after
                                                // setSign(3) has been applied to it.
                                                alarmModeResponse = ApiRequests.setAlarmMode(
                                                                ToroApplication.userContext.getUserId(), deviceId,
                                                                new Gson().toJson(editingAlarm));
                                        } catch (ApiException e) {
                                                e.printStackTrace();
                                        } finally {
                                                // Posted in finally so the dialog is dismissed after
                                                // every attempt; what 1 selects the delete branch.
                                                handler.sendEmptyMessage(1);
                                        }
                                }
                        }.start();

                } catch (Exception ex) {
                        ex.printStackTrace();
                }
        }

        /**
         * 校验闹钟输入
         */
        private boolean validateInput() {
                try {
                        int time = Integer.parseInt(editingAlarm.getTime());
                        String labelName = editingAlarm.getLabel();
                        // Schedule 0 means no weekday is selected, so saving is refused.
                        if (editingAlarm.getSchedule() == 0) {
                                Toast.makeText(this, R.string.please_select_a_weekday, Toast.LENGTH_SHORT).show();
                                return false;
                        }
                        // 标签最长30字节
                        if (labelName.getBytes().length > 30) {
                                // getBytes uses the platform default charset, UTF-8 on Android, so
                                // ten Chinese characters make 30 bytes and pass, while eleven make
                                // 33 and fail.
                                Toast.makeText(this, R.string.label_name_len, Toast.LENGTH_SHORT).show();
                                return false;
                        }
                } catch (NumberFormatException e) {
                        e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                }
                // Reaching this line, even through a caught exception, counts as valid.
                return true;
        }

        /**
         * 保存（新建/修改）闹钟模式
         */
        private void saveAlarm() {
                try {
                        // show progressDialog
                        showProgressDialog(getString(R.string.commit_msg));
                        new Thread() {
                                @Override
                                public void run() {
                                        super.run();
                                        try {
                                                // 打开状态
                                                if (modifyType == 0) {
                                                        // A new alarm is always sent switched on; an edited
                                                        // one keeps its copied on/off value.
                                                        editingAlarm.setOnoff(1);
                                                }
                                                // 1-新增 2-修改
                                                editingAlarm.setSign((modifyType == 0) ? 1 : 2);

                                                // Sent as Gson JSON with the user id and device id;
                                                // for a new alarm, the handler reads the id returned
                                                // in the response.
                                                alarmModeResponse = ApiRequests.setAlarmMode(
                                                                ToroApplication.userContext.getUserId(), deviceId,
                                                                new Gson().toJson(editingAlarm));
                                        } catch (ApiException e) {
                                                e.printStackTrace();
                                        } finally {
                                                // what 0 selects the save branch in the handler.
                                                handler.sendEmptyMessage(0);
                                        }
                                }
                        }.start();

                } catch (Exception ex) {
                        ex.printStackTrace();
                }
        }

        /**
         * 显示开始时间TimePicker
         */
        public void showTimePicker() {
                // editingAlarm.getTime() holds four digits in HHmm form: "0730" opens the picker
                // at 7:30, in 24-hour mode.
                try {
                        TimePickerDialog timePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                        // The chosen time goes through setAlarmTime, which stores
                                        // it in the same HHmm form parsed here.
                                        setAlarmTime(hourOfDay, minute);
                                }
                        }, Integer.parseInt(editingAlarm.getTime().substring(0, 2)),
                                        Integer.parseInt(editingAlarm.getTime().substring(2)), true);
                        timePicker.show();
                        timePicker.setCanceledOnTouchOutside(true);
                } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                }
        }

        /**
         * 设置闹钟开始时间
         */
        public void setAlarmTime(int hour, int minute) {
                try {
                        String hourValue, minuteValue;
                        // Pads both parts to two digits: 7 and 5 give timeValue "07:05" for
                        // display and time "0705" for the request and for showTimePicker.
                        if (hour < 10) {
                                hourValue = "0" + hour;
                        } else {
                                hourValue = String.valueOf(hour);
                        }

                        if (minute < 10) {
                                minuteValue = "0" + minute;
                        } else {
                                minuteValue = String.valueOf(minute);
                        }

                        String timeValue = hourValue + ":" + minuteValue;

                        editingAlarm.setTimeValue(timeValue);
                        // set time text
                        editingAlarm.setTime(hourValue + minuteValue);
                        ((TextView) findViewById(R.id.time_start)).setText(editingAlarm.getTimeValue());
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
        }

        @Override
        public void onClick(View v) {
                // BaseActivity.onClick runs for every view before the switch.
                super.onClick(v);
                try {
                        switch (v.getId()) {
                        case R.id.alarm_modify_cancel:
                                // 放弃闹钟修改
                                finish();
                                break;
                        // Saving goes ahead only after validateInput; the server call and
                        // navigation then happen later, in the handler.
                        case R.id.alarm_modify_save:
                                // 输入合法性校验
                                if (validateInput()) {
                                        // 提交闹钟创建/修改数据
                                        saveAlarm();
                                }
                                break;
                        case R.id.alarm_modify_week_cycle_view:
                                // 设置每周重复
                                Intent intent = new Intent(this, WeekActivity.class);
                                // Opens the weekday screen with type 4; any change shows up
                                // through onResume on return.
                                intent.putExtra("type", 4);
                                startActivity(intent);
                                break;
                        case R.id.alarm_modify_label_view:
                                // 设置标签
                                Intent intent1 = new Intent(this, TimesLabelAty.class);
                                // Opens the label screen with type 1; the label shown is re-read
                                // in onResume.
                                intent1.putExtra("type", 1);
                                startActivity(intent1);
                                break;
                        case R.id.alarm_modify_start_time_view:
                                // 设置开始时间
                                showTimePicker();
                                break;
                        case R.id.alarm_modify_delete:
                                // 删除闹钟模式
                                if (modifyType == 1) {
                                        deleteAlarm();
                                } else {
                                        finish();
                                }
                                break;
                        }
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The layout is set outside the try, so initViews finds its views;
                // readIntentExtras runs first because onResume relies on editingAlarm.
                setContentView(R.layout.alarm_modify);
                try {
                        // 读取界面设置元数据
                        readIntentExtras();

                        // 初始化控件
                        initViews();
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
        }

        @Override
        protected void onResume() {
                super.onResume();
                try {
                        // 更新每周提醒
                        weekCycleView.setText(AppUtils.getWeekdayNames(this, editingAlarm.getSchedule()));
                        // 更新标签名称
                        labelView.setText(editingAlarm.getLabel());
                        // 更新开始时间
                        startTimeView.setText(editingAlarm.getTimeValue());
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
        }
}
