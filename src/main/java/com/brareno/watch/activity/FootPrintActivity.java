/*
 * Shows the footprint screen for one device and hands view building, map work and redraws to a
 * FootViewPage presenter. onCreate finds the device from the "userId" extra, creates the
 * presenter, sets its root view as the content and then lets it set up its controls. Message codes
 * 1 to 3 arrive through processMessage and are forwarded to the presenter. The activity publishes
 * itself in the static instance field while it lives, and it forwards pause, resume and destroy to
 * the presenter's map.
 */
package com.brareno.watch.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.GpsLocation;
import com.pridanor.together.application.ToroApplication;
import com.brareno.watch.R;

public class FootPrintActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen exists.
     */
    public static FootPrintActivity instance = null;
    private FootViewPage presenter = null;

    /**
     * 需要展示足迹的设备
     */
    private Device device = null;

    @Override
    protected boolean processMessage(Message msg) {
        try {

            // Code 1 reports loaded footprints, code 2 carries a GpsLocation in obj, and code 3
            // asks for a redraw. Other codes are ignored. Both the normal path and the exception
            // path return true, so every message counts as handled.
            switch (msg.what) {
                case 1: {
                    this.presenter.onFootPrintsLoaded();
                    break;
                }
                case 2: {
                    this.presenter.updateLocation((GpsLocation) msg.obj);
                    break;
                }
                case 3: {
                    this.presenter.redrawFootPrints();
                    break;
                }
                default:
                    break;
            }

            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case com.brareno.watch.R.id.backView: {
                finish();
                break;
            }
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            FootPrintActivity.instance = this;
            Bundle extras = getIntent().getExtras();
            int userId = extras.getInt("userId");
            // The "userId" extra holds a device id. When it equals the signed-in profile's own
            // device id, the profile itself is shown; otherwise the device is looked up among the
            // user's devices.
            if (ToroApplication.userContext.getProfile().getDeviceId() == userId) {
                this.device = ToroApplication.userContext.getProfile();
            }
            else {
                this.device = ToroApplication.userContext.getDeviceById(userId);
            }

            this.presenter = new FootViewPage(this);
            // The device is handed to the presenter before its root view is requested and before
            // its controls are initialised.
            this.presenter.setDevice(this.device);

            View view = this.presenter.getRootView();
            this.setContentView(view);

            // initControls runs only after the root view is already the content view, and it
            // receives the saved state.
            this.presenter.initControls(savedInstanceState);

            view.findViewById(R.id.backView).setOnClickListener(this);

        }
        catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onDestroy() {

        try {
            super.onDestroy();
            // The map is torn down after the framework's own destroy. The static reference is
            // cleared last.
            this.presenter.destroyMap();
            FootPrintActivity.instance = null;
        }
        catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Map pause and resume follow the activity's lifecycle one to one.
        this.presenter.pauseMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.presenter.resumeMap();
    }
}
