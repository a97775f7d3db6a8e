/*
 * Lets the user pick a footprint mode for one locator device and sends the choice to the server.
 * onCreate loads the locator from the "userid" extra, wires the back and save views, and checks
 * the radio button that matches the locator's stored mode. Saving shows a progress dialog and
 * calls the API on a background thread. That thread always posts message 3 to the handler, with
 * the response or null. On success the handler stores the mode taken from the response's "status"
 * header, resets the footprints status to 0 and closes the screen. Otherwise it shows a toast and
 * restores the radio to the stored mode.
 */
package com.brareno.watch.activity;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.LocatorControlV3Response;
import com.pridanor.together.application.ToroApplication;
import com.brareno.watch.R;

public class FootPrintsSettingActivity extends BaseActivity {

    /**
     * The view fields are bound once in onCreate.
     */
    private ImageView backView = null;
    private TextView saveButton = null;
    private RadioGroup modeGroup = null;

    private Locator locator = null;
    private ProgressDialog progressDialog = null;

    // 1: power first, 2: accuracy first; swap inverts the mapping
    private int modeFromRadio(boolean swap) {
        // Mode 1 is the fallback, including when no button is checked, because
        // getCheckedRadioButtonId then returns -1. Example: if accuracy_first is checked, swap
        // false gives 2 and swap true gives 1. If nothing is checked, swap false gives 1 and swap
        // true gives 2.
        int mode = 1;

        if (swap) {
            if (this.modeGroup.getCheckedRadioButtonId()
                    != com.brareno.watch.R.id.accuracy_first) {
                mode = 2;
            }
        }
        else {
            if (this.modeGroup.getCheckedRadioButtonId()
                    == com.brareno.watch.R.id.accuracy_first) {
                mode = 2;
            }
        }

        return mode;
    }

    private void updateModeRadio() {

        try {

            // Mode 1 selects power_first; every other stored value, 0 included, selects
            // accuracy_first.
            int id = com.brareno.watch.R.id.accuracy_first;
            if (this.locator.getFootprintsMode() == 1) {
                id = com.brareno.watch.R.id.power_first;
            }

            this.modeGroup.check(id);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so its messages
     * are handled on the main thread.
     */
    Handler handler = new Handler() {

        // Puts the radio group back to the locator's stored mode after a failed save, discarding
        // the user's unsaved choice.
        private void resetModeRadio() {
            try {
                updateModeRadio();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 3: {

                        // A null obj means the request threw an ApiException in commitSetting.
                        LocatorControlV3Response response =
                                msg.obj == null ? null
                                        : (LocatorControlV3Response) msg.obj;

                        if (response != null && response.isSuccess()) {
                            // The new mode is read from the "status" header and not from the value
                            // that was sent. A missing or non-numeric header throws
                            // NumberFormatException, which is caught below, and then the dismiss
                            // at the end is not reached.
                            int modeId = Integer.parseInt(
                                    (String) response.getHeaders().get("status"));
                            FootPrintsSettingActivity.this.locator.setFootprintsMode(
                                    modeId);
                            FootPrintsSettingActivity.this.locator.setFootPrintsStatus(0);
                            FootPrintsSettingActivity.this.finish();
                        }
                        else {
                            Toast.makeText(FootPrintsSettingActivity.this,
                                    com.brareno.watch.R.string.refresh_failed,
                                    Toast.LENGTH_SHORT).show();
                            resetModeRadio();
                        }
                    }
                    // Case 3 has no break and falls into default, which only breaks.
                    default:
                        break;
                }

                // Runs after any message code. It uses the dialog that was last created by
                // showProgress.
                FootPrintsSettingActivity.this.progressDialog.dismiss();
            }
            catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * confId and val go to controlLocatorV3Simple unchanged, together with the signed-in user id
     * and this locator's device id.
     */
    private void commitSetting(final int confId, final int val) {

        try {

            this.showProgress(this.getString(
                    com.brareno.watch.R.string.commit_msg));

            new Thread() {

                @Override
                public void run() {
                    LocatorControlV3Response response = null;
                    try {

                        response = ApiRequests.controlLocatorV3Simple(
                                ToroApplication.userContext.getUserId(),
                                FootPrintsSettingActivity.this.locator.getDeviceId(),
                                confId,
                                val);

                    }
                    catch (ApiException e) {
                        e.printStackTrace();
                    }
                    finally {
                        // Because this is in finally, the handler gets message 3 even when the
                        // request throws. The response is then still null, and the handler takes
                        // its failure branch.
                        Message message = new Message();
                        message.obj = response;
                        message.what = 3;
                        FootPrintsSettingActivity.this.handler.sendMessage(
                                message);
                    }
                }
            }.start();

        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void showProgress(String text) {
        try {
            // A new non-cancelable dialog replaces the field on every call, so only the most
            // recent one can be dismissed by the handler.
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setMessage(text);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        try {
            // BaseActivity sees every click first; only the save view is handled here.
            super.onClick(v);
            switch (v.getId()) {
                case com.brareno.watch.R.id.saveFootSetting: {
                    // Config id 3 carries the footprint mode, read from the radio group without
                    // swapping.
                    this.commitSetting(3,
                            this.modeFromRadio(false));
                    break;
                }
                default:
                    break;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(
                    com.brareno.watch.R.layout.footprint_service);

            Bundle bundle = this.getIntent().getExtras();
            // This screen reads the lower-case "userid" key. If the looked-up device is not a
            // Locator, the cast throws, and the view binding below is skipped.
            int deviceId = bundle.getInt("userid");
            this.locator = (Locator) ToroApplication.userContext.getDeviceById(deviceId);

            this.backView = this.findViewById(com.brareno.watch.R.id.msg_back);
            this.saveButton = this.findViewById(com.brareno.watch.R.id.saveFootSetting);
            this.modeGroup = this.findViewById(com.brareno.watch.R.id.footprints_mode_radio);

            this.backView.setOnClickListener(this);
            this.saveButton.setOnClickListener(this);

            // Sets the initial selection from the locator's stored mode, so saving without any
            // change resends that mode.
            this.updateModeRadio();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

}
