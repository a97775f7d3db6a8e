/*
 * Shows an ActiveListPanel built from active_layout and sends clicks on the back and mark icons to
 * onClick, where the mark icon opens MarkPhotoActivity. onCreate stores the instance in current
 * and builds the panel. onResume refreshes the panel every time the screen comes back. The back
 * key first closes the panel's enlarged photo view before normal back handling.
 */
package com.brareno.watch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class ShareActivity extends BaseActivity {
    /**
     * Holds the instance most recently created; onCreate assigns it.
     */
    public static ShareActivity current = null;
    public ActiveListPanel layout = null;

    public void initViews() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.markIcon:
                startActivity(new Intent(this, MarkPhotoActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            current = this;
            layout = new ActiveListPanel(this, R.layout.active_layout);
            setContentView(layout.getView());
            findViewById(R.id.msg_back).setOnClickListener(this);
            findViewById(R.id.markIcon).setOnClickListener(this);
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back first hides a visible photoScaleView and consumes the key by returning true; only when
     * that view is absent or hidden does the key reach BaseActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (layout.photoScaleView != null && layout.photoScaleView.getVisibility() == View.VISIBLE) {
                    layout.photoScaleView.setVisibility(View.GONE);
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Relies on onCreate having built layout; the panel reloads on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        layout.refresh();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
