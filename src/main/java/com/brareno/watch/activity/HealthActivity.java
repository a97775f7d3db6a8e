/*
 * Shows a device's latest heart rate, runs a measurement on request, and edits three monitoring
 * settings: the alert switch, the alert range and the measuring interval. Each network call runs
 * on a new background thread that stores its response in a field and then posts a message code to
 * uiHandler. uiHandler reads that field on the main thread and updates views or shows a toast. A
 * measurement sends a test command, sets testing to true and starts a progress thread that ticks
 * until testing turns false or the wheel reaches 70. A result broadcast, a failed command or the
 * timeout clears testing through resetTestingUi. onCreate must bind views before listeners and
 * data loading, since both use the fields initViews fills.
 */
package com.brareno.watch.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.model.TTwoModels;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.HealthMgrResponse;
import com.pridanor.together.api.response.HealthResponse;
import com.pridanor.together.api.response.HealthTestResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.TimeFormatter;
import com.pridanor.together.view.SlideButton;
import com.pridanor.together.view.SuperProgressWheel;
import com.pridanor.together.view.TwinkleDrawable;
import com.pridanor.together.view.WaveView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 健康
 */
public class HealthActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts a test when tapped; its label is switched to the in-progress string at test start and
     * back to the idle string by resetTestingUi.
     */
    private Button measureButton; // 测量按钮

    private TextView timeView; // 时间

    private TextView rateValueView; // 测量频率

    private TextView healthValueView; // 心率

    /**
     * Set on the main thread and polled by the progress thread on every pass; setting it false
     * ends that loop, which then posts stopMsg.
     */
    private boolean testing = false; // 是否正在测试

    private SuperProgressWheel progressWheel;

    /**
     * A new thread is created for each measurement and only the latest reference is kept here.
     */
    private Thread progressThread = null;

    /**
     * Message codes for uiHandler; each background thread posts exactly one of these as the what
     * value when its work ends.
     */
    private final int timeoutMsg = 0;

    private final int refreshMsg = 1;

    private final int testMsg = 2;

    private final int mgrMsg = 3;

    /**
     * tickMsg carries the progress counter in arg2, which the handler shows as the changing number
     * during a test.
     */
    private final int tickMsg = 4;

    private final int stopMsg = 5;

    /**
     * Last known rate, taken from the server response or from a broadcast result; the UI falls
     * back to it after a timeout, a failed command or the end of the progress loop.
     */
    private int currentHeartRate; // 心率值

    /**
     * Read from the launching intent's userid extra and passed to every API call, the device
     * lookup and the history screen.
     */
    private int userId; // 用户Id

    private WaveView waveView; // 测量时的波纹视图

    private ImageView heartImage;

    private ProgressBar loadingBar;

    private TwinkleDrawable twinkleDrawable; // 闪烁图片

    private SlideButton alertSwitch; // 开启报警开关

    /**
     * Written by the fetch thread and read by uiHandler after refreshMsg; null means the request
     * threw before returning.
     */
    private HealthResponse healthResponse;

    /**
     * Written by the test-command thread and read by uiHandler after testMsg.
     */
    private HealthTestResponse testResponse;

    /**
     * Written by the settings upload thread and read by uiHandler after mgrMsg.
     */
    private HealthMgrResponse mgrResponse;

    private AlertDialog rangeDialog = null; // 报警范围对话框

    /**
     * Rebuilt each time the frequency dialog opens, keyed by radio button view id;
     * selectFrequencyButton uses it to keep exactly one button checked.
     */
    private HashMap<Integer, RadioButton> frequencyButtons; // 心率检测频率按钮

    private AlertDialog frequencyDialog = null; // 心率监测频率对话框

    /**
     * initViews binds these to the activity layout, but showRangeDialog rebinds both to the
     * dialog's fields, so onClick parses the dialog values on confirm.
     */
    private EditText minEdit; // 最小报警范围

    private EditText maxEdit; // 最大告警范围

    /**
     * Kept as text and uploaded joined as min,max; seeded from the server and overwritten when the
     * range dialog is confirmed.
     */
    private String minRange; // 最小范围

    private String maxRange; // 最大范围

    /**
     * The committed interval; selectedFrequency is the pending choice in the dialog, and only the
     * confirm button copies it here, so cancelling drops the choice.
     */
    private int frequencyMinutes; // 心率检测频率分钟数

    private int selectedFrequency; // 选择频率分钟数

    /**
     * 初始化控件
     */
    private void initViews() {
        try {
            measureButton = findViewById(R.id.bt_hrate);
            timeView = findViewById(R.id.tv_time);
            rateValueView = findViewById(R.id.tv_ratevalue);
            healthValueView = findViewById(R.id.tv_health);
            progressWheel = findViewById(R.id.circle);
            // The same round colour is set again at the start of every progress thread.
            progressWheel.setRoundColor(getResources().getColor(R.color.translhealth));
            waveView = findViewById(R.id.wv_start);
            heartImage = findViewById(R.id.iv_heart_measure);
            // Registers the big and small heart images on one ImageView; start and stop of this
            // animation are driven by the measure button and resetTestingUi.
            twinkleDrawable = new TwinkleDrawable(heartImage);
            twinkleDrawable.addDrawable(
                getResources().getDrawable(R.drawable.ic_heart_big),
                true
            );
            twinkleDrawable.addDrawable(
                getResources().getDrawable(R.drawable.ic_heart_small),
                false
            );

            // These first point at the activity layout's range fields; showRangeDialog later
            // replaces both references.
            minEdit = findViewById(R.id.et_min);
            maxEdit = findViewById(R.id.et_max);

            loadingBar = findViewById(R.id.pb_loading);

            alertSwitch = findViewById(R.id.sb_hrate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传心率数据设置
     * 0：开启，关闭报警
     * 1：心率范围
     * 2：心率检测频率
     */
    private void uploadSettings(final int type) {
        // Builds a one-key map for the chosen type, serialises it to JSON with Gson and sends it
        // with ApiRequests.manageHealth. Example: type 1 with minRange 60 and maxRange 120 sends
        // {"hr_range":"60,120"}; type 2 with 15 minutes sends {"hr_cycle":"15"}. Any other type
        // sends an empty object {}.
        try {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Map<String, String> params = new HashMap<>();
                        switch (type) {
                            case 0:
                                // The switch state is read when the thread runs, after the toggle
                                // has already changed it, and sent as 1 or 0.
                                params.put("alert_switch", alertSwitch.isChecked() ? "1" : "0");
                                break;
                            case 1:
                                params.put("hr_range", minRange + "," + maxRange);
                                break;
                            case 2:
                                params.put("hr_cycle", frequencyMinutes + "");
                                break;
                            default:
                                break;
                        }
                        String config = new Gson().toJson(params);
                        mgrResponse = ApiRequests.manageHealth(userId, config);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // In finally so uiHandler gets mgrMsg even when building or sending the
                        // request throws.
                        uiHandler.sendEmptyMessage(mgrMsg);
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示测试的结果
     */
    private void showTestResult(long time, int hr) {
        // Called by the broadcast receiver with a finished measurement; resetting the test UI
        // clears testing, which ends the progress loop, so its later stopMsg shows the same rate
        // again.
        try {
            resetTestingUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
        timeView.setVisibility(View.VISIBLE);
        currentHeartRate = hr;

        // The reading's time is shown as hour and minute through TimeFormatter.
        timeView.setText(TimeFormatter.formatHourMinute(HealthActivity.this, time));
        healthValueView.setText(currentHeartRate + "");
    }

    /**
     * Created with the activity on the main thread, so every background result is handled there;
     * each case reads the response field its thread set just before posting.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    // Reached only from the progress thread once the wheel hits 70; the test UI is
                    // reset and the last known rate shown again.
                    case timeoutMsg:
                        resetTestingUi();
                        timeView.setVisibility(View.VISIBLE);
                        healthValueView.setText(currentHeartRate + "");
                        Toast.makeText(HealthActivity.this, R.string.testing_timeout, Toast.LENGTH_LONG).show();
                        break;
                    case refreshMsg:
                        // The loading bar shown by fetchHealthInfo is hidden here whatever the
                        // outcome.
                        loadingBar.setVisibility(View.GONE);
                        if (healthResponse == null) {
                            // Fetch errors are shown only while no test is running, so they do not
                            // cover the measurement's own messages.
                            if (!testing) {
                                Toast.makeText(HealthActivity.this, R.string.refresh_failed, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            if (!healthResponse.isSuccess()) {
                                // 返回数据失败
                                if (!testing) {
                                    Toast.makeText(HealthActivity.this, healthResponse.getMessage(HealthActivity.this), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // 返回数据成功
                                showHealthInfo();
                            }
                        }
                        break;
                    // Only failure is handled; on success the UI stays in testing mode and waits
                    // for the result broadcast or the timeout.
                    case testMsg:
                        if (testResponse == null) {
                            resetTestingUi();
                            Toast.makeText(HealthActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                            Toast.makeText(HealthActivity.this, R.string.send_detection_instr_failed, Toast.LENGTH_SHORT).show();
                            timeView.setVisibility(View.VISIBLE);
                            healthValueView.setText(currentHeartRate + "");
                        } else {
                            if (!testResponse.isSuccess()) {
                                // 测试数据返回失败
                                resetTestingUi();
                                Toast.makeText(HealthActivity.this, testResponse.getMessage(HealthActivity.this), Toast.LENGTH_SHORT).show();
                                Toast.makeText(HealthActivity.this, R.string.send_detection_instr_failed, Toast.LENGTH_SHORT).show();
                                timeView.setVisibility(View.VISIBLE);
                                healthValueView.setText(currentHeartRate + "");
                            }
                        }
                        break;
                    case mgrMsg:
                        // Nothing is reverted on failure; the switch, range fields and interval
                        // label keep the value the user chose.
                        if (mgrResponse == null) {
                            Toast.makeText(HealthActivity.this, R.string.refresh_failed, Toast.LENGTH_LONG).show();
                        } else {
                            if (!mgrResponse.isSuccess()) {
                                // 设置数据返回失败
                                Toast.makeText(HealthActivity.this, mgrResponse.getMessage(HealthActivity.this), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case tickMsg:
                        // The counter runs up to 150 and restarts at 1, so the displayed number
                        // keeps cycling while the wheel advances.
                        int progress = msg.arg2;
                        healthValueView.setText(progress + "");
                        break;
                    case stopMsg:
                        // Posted when the progress loop ends because testing went false; restores
                        // the time label hidden at test start.
                        timeView.setVisibility(View.VISIBLE);
                        healthValueView.setText(currentHeartRate + "");
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 设置监听器
     */
    private void setListeners() {
        try {
            // 设置测量按键的监听器
            measureButton.setOnClickListener(this);
            // 返回的按键
            findViewById(R.id.iv_back).setOnClickListener(this);
            // 心律异常风险
            findViewById(R.id.ll_errortixin).setOnClickListener(this);
            // 心率告警范围
            findViewById(R.id.ll_baojifanwei).setOnClickListener(this);
            // 告警频率
            findViewById(R.id.ll_xinlujianhu).setOnClickListener(this);
            // 历史心率
            findViewById(R.id.ll_lisijianhu).setOnClickListener(this);

            // Each toggle uploads only the switch value, as type 0.
            alertSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
                @Override
                public void onSwitch(boolean opening) {
                    uploadSettings(0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        try {
            // If the intent has no extras, getExtras returns null, the call throws and the catch
            // skips the fetch.
            userId = getIntent().getExtras().getInt("userid");
            fetchHealthInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择频率
     */
    private void selectFrequencyButton(int checkId) {
        try {
            // Guards against calls before the dialog has built the map; all buttons are then
            // cleared and only checkId is checked, so the five act as one exclusive group.
            if (frequencyButtons != null && frequencyButtons.size() > 0) {
                Iterator<Entry<Integer, RadioButton>> iterator = frequencyButtons.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<Integer, RadioButton> entry = iterator.next();
                    entry.getValue().setChecked(false);
                }
                frequencyButtons.get(checkId).setChecked(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver testReceiver = null; // 测试数据的广播接收器

    private IntentFilter testFilter = null;

    /**
     * 注册广播接收器
     */
    private void registerTestReceiver() {
        try {
            // Listens for action_health_testing, whose intent carries a bundle under
            // twomodelbundle holding a serialized TTwoModels under twomodel.
            testFilter = new IntentFilter();
            testFilter.addAction("action_health_testing");
            testReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    switch (intent.getAction()) {
                        case "action_health_testing": // 心率检测结果
                            Bundle bundle = intent.getBundleExtra("twomodelbundle");
                            TTwoModels tTwoModels = (TTwoModels) bundle.getSerializable("twomodel");
                            // A null model is ignored, leaving the test running until the timeout
                            // or another result.
                            if (tTwoModels != null) {
                                showTestResult(tTwoModels.getTime(), tTwoModels.getHr());
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            // Paired with unregisterReceiver in onDestroy.
            registerReceiver(testReceiver, testFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示心率检测频率对话框
     *
     * @param frequency 当前检测频率分钟数
     */
    private void showFrequencyDialog(int frequency) {
        try {
            // A new map and dialog are built on each call; the dialog is shown before its content
            // view is set so the custom layout replaces the default alert content.
            frequencyButtons = new HashMap<>();
            frequencyDialog = new AlertDialog.Builder(this).create();
            frequencyDialog.show();
            frequencyDialog.setContentView(R.layout.alert_frequency);
            frequencyButtons.put(R.id.rb_close, (RadioButton) frequencyDialog.findViewById(R.id.rb_close));
            frequencyButtons.put(R.id.rb_minute5, (RadioButton) frequencyDialog.findViewById(R.id.rb_minute5));
            frequencyButtons.put(R.id.rb_minute10, (RadioButton) frequencyDialog.findViewById(R.id.rb_minute10));
            frequencyButtons.put(R.id.rb_minute15, (RadioButton) frequencyDialog.findViewById(R.id.rb_minute15));
            frequencyButtons.put(R.id.rb_minute30, (RadioButton) frequencyDialog.findViewById(R.id.rb_minute30));

            Iterator<Entry<Integer, RadioButton>> iterator = frequencyButtons.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<Integer, RadioButton> entry = iterator.next();
                // Every radio click goes to onClick, which records selectedFrequency and enforces
                // the single check.
                entry.getValue().setOnClickListener(this);
            }

            // Pre-checks the button for the current interval; any value other than 0, 5, 10, 15 or
            // 30 leaves all five unchecked.
            switch (frequency) {
                case 0:
                    frequencyButtons.get(R.id.rb_close).setChecked(true);
                    break;
                case 5:
                    frequencyButtons.get(R.id.rb_minute5).setChecked(true);
                    break;
                case 10:
                    frequencyButtons.get(R.id.rb_minute10).setChecked(true);
                    break;
                case 15:
                    frequencyButtons.get(R.id.rb_minute15).setChecked(true);
                    break;
                case 30:
                    frequencyButtons.get(R.id.rb_minute30).setChecked(true);
                    break;
                default:
                    break;
            }

            frequencyDialog.findViewById(R.id.bt_frequency_cancel).setOnClickListener(this);
            frequencyDialog.findViewById(R.id.bt_frequency_sure).setOnClickListener(this);
            frequencyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示心率信息
     */
    private void showHealthInfo() {
        try {
            // Copies server state into views and fields, seeding frequencyMinutes,
            // selectedFrequency and the range strings the dialogs later show.
            if (healthResponse != null) {
                alertSwitch.setChecked(healthResponse.getAlertSwitch() == 1);
                timeView.setVisibility(View.VISIBLE);

                currentHeartRate = healthResponse.getHeartRate();
                // When the rate is 0 the time label is blanked and the value shows 0.
                String time = currentHeartRate != 0 ? TimeFormatter.formatHourMinute(HealthActivity.this, healthResponse.getTime()) : "";
                timeView.setText(time);
                healthValueView.setText(currentHeartRate == 0 ? "0" : (healthResponse.getHeartRate() + ""));
                frequencyMinutes = healthResponse.getHrCycle();
                selectedFrequency = healthResponse.getHrCycle();

                // Example: an interval of 15 formats tv_ratevalue_minute with 15; an interval of 0
                // shows device_close instead.
                String value = frequencyMinutes == 0 ? getResources().getString(R.string.device_close) : String.format(getString(R.string.tv_ratevalue_minute), healthResponse.getHrCycle() == 0 ? getResources().getString(R.string.device_close) : (healthResponse.getHrCycle() + ""));
                rateValueView.setText(value);

                minRange = healthResponse.getMinRange();
                maxRange = healthResponse.getMaxRange();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取心率信息
     */
    private void fetchHealthInfo() {
        try {
            // Shown before the thread starts; the refreshMsg handler hides it.
            loadingBar.setVisibility(View.VISIBLE);
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        healthResponse = ApiRequests.getHealth(userId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        uiHandler.sendEmptyMessage(refreshMsg);
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送测试指令
     */
    private void sendTestCommand() {
        // Only asks the server to start a measurement; the reading itself arrives later as a
        // broadcast handled by testReceiver.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    testResponse = ApiRequests.testHealth(userId);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    uiHandler.sendEmptyMessage(testMsg);
                }
            }
        }.start();
    }

    /**
     * 启动进度线程
     */
    private void startProgressThread() {
        try {
            // Each pass sleeps about 10 ms and every 150 passes adds one step, so a step takes
            // roughly 1.5 s and reaching 70 takes about 105 s before timeoutMsg.
            progressWheel.setProgress(0);
            progressThread = new Thread(new Runnable() {
                Message msg = null;

                @Override
                public void run() {
                    progressWheel.setRoundColor(getResources().getColor(R.color.translhealth));
                    // 计数每满150次进度加1，计数值同时作为滚动显示的数字
                    int count = 1;
                    // resetTestingUi on the main thread ends this loop by clearing testing, after
                    // which stopMsg is posted.
                    while (testing) {
                        try {
                            if (count % 150 == 0) {
                                // At 70 the thread posts timeoutMsg and returns without stopMsg,
                                // since the timeout handler resets the UI itself.
                                if (progressWheel.getProgress() >= 70) {
                                    uiHandler.sendEmptyMessage(timeoutMsg);
                                    return;
                                } else {
                                    progressWheel.setProgress((progressWheel.getProgress() + 1));
                                    count = 0;
                                }
                            }
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            count += 1;
                            // A new Message is built on each pass because a sent Message belongs
                            // to the queue until it is handled.
                            msg = new Message();
                            msg.what = tickMsg;
                            msg.arg2 = count;
                            uiHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    uiHandler.sendEmptyMessage(stopMsg);
                }
            });
            progressThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置测试界面
     */
    private void resetTestingUi() {
        try {
            // Restores the idle state shared by the timeout, failure and result paths; clearing
            // testing here is what stops the progress thread.
            measureButton.setText(getResources().getString(R.string.detecting_hrate));
            progressWheel.setProgress(0);
            testing = false;
            if (waveView != null) {
                waveView.stop();
                waveView.setVisibility(View.GONE);
            }
            if (twinkleDrawable != null) {
                twinkleDrawable.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.bt_range_cancel:
                    if (rangeDialog != null) {
                        rangeDialog.dismiss();
                    }
                    break;
                case R.id.bt_range_sure:
                    // Checked in order: min must be above 50, max at most 200, max above min.
                    // Example: 60 and 120 pass; 50 and 120 fail with min_value; 120 and 100 fail
                    // with max_min. Non-numeric text throws, the catch takes it, and the dialog
                    // stays open.
                    int min = Integer.parseInt("" + minEdit.getText());
                    int max = Integer.parseInt("" + maxEdit.getText());
                    if (min <= 50) {
                        Toast.makeText(HealthActivity.this, R.string.min_value, Toast.LENGTH_SHORT).show();
                    } else if (max > 200) {
                        Toast.makeText(HealthActivity.this, R.string.max_value, Toast.LENGTH_SHORT).show();
                    } else if (max <= min) {
                        Toast.makeText(HealthActivity.this, R.string.max_min, Toast.LENGTH_SHORT).show();
                    } else {
                        if (rangeDialog != null) {
                            rangeDialog.dismiss();
                        }
                        // Stored as the typed text, then uploaded as type 1.
                        minRange = minEdit.getText() + "";
                        maxRange = maxEdit.getText() + "";
                        uploadSettings(1);
                    }
                    break;
                // Radio clicks only change the pending choice; nothing is sent until the confirm
                // button.
                case R.id.rb_close:
                    selectedFrequency = 0;
                    selectFrequencyButton(R.id.rb_close);
                    break;
                case R.id.rb_minute5:
                    selectedFrequency = 5;
                    selectFrequencyButton(R.id.rb_minute5);
                    break;
                case R.id.rb_minute10:
                    selectedFrequency = 10;
                    selectFrequencyButton(R.id.rb_minute10);
                    break;
                case R.id.rb_minute15:
                    selectedFrequency = 15;
                    selectFrequencyButton(R.id.rb_minute15);
                    break;
                case R.id.rb_minute30:
                    selectedFrequency = 30;
                    selectFrequencyButton(R.id.rb_minute30);
                    break;
                case R.id.bt_frequency_cancel:
                    if (frequencyDialog != null) {
                        frequencyDialog.dismiss();
                    }
                    break;
                // Commits the pending interval, updates the label to match and uploads it as type
                // 2.
                case R.id.bt_frequency_sure:
                    if (frequencyDialog != null) {
                        frequencyDialog.dismiss();
                        frequencyMinutes = selectedFrequency;
                        String value = frequencyMinutes == 0 ? getResources().getString(R.string.device_close) : String.format(getString(R.string.tv_ratevalue_minute), frequencyMinutes + "");
                        rateValueView.setText(value);
                        uploadSettings(2);
                    }
                    break;
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.bt_hrate: // 测量按钮
                    // A second tap during a test only shows a toast; otherwise the device for
                    // userId must report online status 1.
                    if (testing) {
                        Toast.makeText(HealthActivity.this, R.string.testing_hrate_data, Toast.LENGTH_SHORT).show();
                    } else {
                        Locator locator = (Locator) ToroApplication.userContext.getDeviceById(userId);
                        if (locator.getIsOnline() != 1) {
                            Toast.makeText(HealthActivity.this, R.string.outline_cant_testing, Toast.LENGTH_SHORT).show();
                        } else {
                            sendTestCommand();
                            measureButton.setText(getResources().getString(R.string.being_detected));
                            timeView.setVisibility(View.GONE);
                            twinkleDrawable.start();
                            waveView.setVisibility(View.VISIBLE);
                            waveView.start(1000L * 120, 1000L);

                            // testing is set before the progress thread starts, so its loop runs.
                            testing = true;
                            startProgressThread();
                        }
                    }
                    break;
                case R.id.ll_baojifanwei: // 报警范围
                    // Opens the range dialog prefilled with the current range strings.
                    showRangeDialog(minRange, maxRange);
                    break;
                case R.id.ll_xinlujianhu: // 心率检测频率
                    showFrequencyDialog(frequencyMinutes);
                    break;
                case R.id.ll_lisijianhu: // 历史心率
                    // Opens the history screen with the same userid extra this screen received.
                    Intent historyIntent = new Intent(HealthActivity.this, Historicalheartrate.class);
                    historyIntent.putExtra("userid", userId);
                    startActivity(historyIntent);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示最小范围和最大范围的对话框
     */
    private void showRangeDialog(String min, String max) {
        try {
            // Each call builds a new dialog and rebinds minEdit and maxEdit to its fields, which
            // onClick parses on confirm.
            rangeDialog = new AlertDialog.Builder(this).create();
            rangeDialog.show();
            rangeDialog.setContentView(R.layout.alert_dialog_withedittext_layout);
            rangeDialog.findViewById(R.id.bt_range_cancel).setOnClickListener(this);
            rangeDialog.findViewById(R.id.bt_range_sure).setOnClickListener(this);

            minEdit = rangeDialog.findViewById(R.id.et_min);
            minEdit.setTextColor(getResources().getColor(R.color.za_blue));
            minEdit.setText(min);

            maxEdit = rangeDialog.findViewById(R.id.et_max);
            maxEdit.setText(max);
            maxEdit.setTextColor(getResources().getColor(R.color.za_blue));
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the edit fields.
            rangeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Views are bound first because setListeners and initData use the fields initViews
            // fills; the receiver is registered last.
            setContentView(R.layout.health);
            initViews();
            setListeners();
            initData();
            registerTestReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases the heart animation and stops the wave before unregistering the receiver
            // added in onCreate.
            if (twinkleDrawable != null) {
                twinkleDrawable.release();
            }
            if (waveView != null) {
                waveView.stop();
            }
            unregisterReceiver(testReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
