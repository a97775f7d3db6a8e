/*
 * Shows battery status for one tracker device and lets the user switch its low-battery alert on or
 * off. onCreate reads a device id, a battery value and two timestamps from the launching Intent,
 * looks the device up in the application's user context, and fills the text views. Flipping the
 * switch calls controlLocator, which shows a blocking progress dialog and runs the control request
 * on a worker thread. The result comes back to handler on the main thread as a message with what
 * 9, which either updates the cached Locator or flips the switch back.
 */
package com.brareno.watch.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.LocatorControlV3Response;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.TimeFormatter;
import com.pridanor.together.view.SlideButton;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PowerMgrActivity extends BaseActivity implements View.OnClickListener {
    private TextView deviceIdText, volumeText = null, powerTimeText = null, lastChargeTimeText = null;
    private ImageView backButton = null;
    /**
     * A new dialog is created on each showProgressDialog call, and handler dismisses whichever one
     * was shown last.
     */
    private ProgressDialog progressDialog26;
    /**
     * Holds the same object as device, cast to Locator in onCreate.
     */
    public Locator locator;
    public Device device;
    private SlideButton lowBatteryAlertSwitch;
    /**
     * Set in onCreate and not cleared in this class, so it points at the most recently created
     * screen.
     */
    public static PowerMgrActivity instance;
    /**
     * Built with the no-argument constructor while the activity is being constructed, so it is
     * bound to the main thread's looper and handleMessage may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 9) {
                    // obj holds the server response, or null when the worker thread's request
                    // failed.
                    LocatorControlV3Response lr = (LocatorControlV3Response) (msg.obj == null ? null : msg.obj);
                    if (lr != null && lr.isSuccess()) {
                        // The switch already shows the new state, so the cached setting copies it:
                        // checked stores 1 and unchecked stores 0.
                        locator.setLowBatteryAlert(lowBatteryAlertSwitch.isChecked() ? 1 : 0);
                    } else {
                        Toast.makeText(PowerMgrActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                        // The switch was moved before the request was sent, so negating it puts it
                        // back to the state the device still has.
                        lowBatteryAlertSwitch.setChecked(!lowBatteryAlertSwitch.isChecked());
                    }
                }
                // Runs for every message, not only what 9, so the dialog closes whatever the
                // outcome.
                progressDialog26.dismiss();
            } catch (Resources.NotFoundException | IllegalArgumentException e) {
                e.printStackTrace();
            }

        }

    };


    /**
     * type is the command code and value its argument; the low-battery switch sends type 9 with 1
     * or 0. Each catch path sends the same what 9 message as success so the dialog is dismissed.
     * For a RuntimeException or Error the failure is reported first and then rethrown, so the
     * worker thread still ends with that exception.
     */
    private void controlLocator(final int type, final int value) {
        try {
            showProgressDialog(getString(R.string.commit_msg));
            new Thread() {
                public void run() {
                    try {
                        // Runs on the worker thread because the network call blocks.
                        LocatorControlV3Response control = ApiRequests.controlLocatorV3Simple(ToroApplication.userContext.getUserId(), device.getDeviceId(),
                                type, value);
                        Message msg = new Message();
                        msg.obj = control;
                        msg.what = 9;
                        handler.sendMessage(msg);
                    } catch (ApiException e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.obj = null;
                        msg.what = 9;
                        handler.sendMessage(msg);
                    } catch (RuntimeException | Error e) {
                        // still report the failure so the dialog is dismissed
                        Message msg = new Message();
                        msg.obj = null;
                        msg.what = 9;
                        handler.sendMessage(msg);
                        throw e;
                    }
                }

                ;
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showProgressDialog(String s) {
        try {
            progressDialog26 = new ProgressDialog(this);
            progressDialog26.setMessage(s);
            // With cancel disabled the back key cannot close the dialog; only handler dismisses
            // it.
            progressDialog26.setCancelable(false);
            progressDialog26.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.powermgr_back:
                    finish();
                    break;
                case R.id.powercover:
                    intent = new Intent(this, PowerCover.class);
                    // Passes the times cached on the device object, not the extras this screen was
                    // opened with.
                    intent.putExtra("powerTime", ((Locator) device).getPowerTime());
                    intent.putExtra("lastChargeTime", ((Locator) device).getLastChargeTime());
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.power_layout);
        try {
            instance = this;
            backButton = findViewById(R.id.powermgr_back);
            backButton.setOnClickListener(this);

            deviceIdText = findViewById(R.id.devices_id);

            volumeText = findViewById(R.id.power_volume);
            powerTimeText = findViewById(R.id.power_time);
            lastChargeTimeText = findViewById(R.id.last_charge_time);
            findViewById(R.id.powercover).setOnClickListener(this);
            lowBatteryAlertSwitch = findViewById(R.id.lowBatteryAlert);
            Intent intent = this.getIntent();
            // The extra named "userId" is used as the device id; a missing extra gives 0.
            int deviceId = intent.getIntExtra("userId", 0);
            int batteryValue = intent.getIntExtra("power", 0);
            long powerTime = intent.getLongExtra("powerTime", 0);
            long lastChargeTime = intent.getLongExtra("lastChargeTime", 0);
            device = ToroApplication.userContext.getDeviceById(deviceId);
            deviceIdText.setText(deviceId + "");
            ((TextView) findViewById(R.id.device_name)).setText(device.getName());
            locator = (Locator) device;
            // A stored value of -1 hides the whole alert row; otherwise 1 shows the switch as on
            // and any other value as off.
            if (locator.getLowBatteryAlert() == -1) {
                findViewById(R.id.lowBatteryAlertView).setVisibility(View.GONE);
            } else {
                lowBatteryAlertSwitch.setChecked(locator.getLowBatteryAlert() == 1);
            }
            // Every change of the switch sends command 9 with 1 for on and 0 for off.
            lowBatteryAlertSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
                @Override
                public void onSwitch(boolean on) {
                    controlLocator(9, on ? 1 : 0);
                }
            });
            // Formatted before the zero check below but shown only when powerTime is not 0.
            String currentTime = TimeFormatter.formatTimeAgo(this, powerTime);

            // Values above 100 carry an offset of 100. Example: 150 becomes 50 and shows "50%";
            // 300 becomes 200 and shows the charging text; 80 is shown as "80% " with a trailing
            // space.
            if (batteryValue > 100) {
                batteryValue = batteryValue - 100;
                volumeText.setText(batteryValue + "%");
                if (batteryValue == 200) {
                    volumeText.setText(R.string.charging);
                } else {
                    volumeText.setText(batteryValue + "%");
                }
            } else {
                volumeText.setText(batteryValue + "% ");
            }
            // A powerTime of 0 from a missing extra is shown as unknown.
            if (powerTime == 0) {
                powerTimeText.setText(R.string.unknown);
            } else {
                powerTimeText.setText(currentTime);
            }

            if (lastChargeTime == 0) {
                lastChargeTimeText.setText(R.string.unknown);
            } else {
                // Date reads lastChargeTime as milliseconds since the epoch, and the pattern
                // formats it in the device's default time zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String lastCharge = format.format(new Date(lastChargeTime));
                lastChargeTimeText.setText(lastCharge);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
