/*
 * Shows a tip screen before scanning with three actions, all handled in onClick by view id: back
 * closes the screen, the scan button opens CaptureActivity, and the serial-number text opens
 * SearchActivity for manual entry.
 */
package com.brareno.watch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridanor.together.utils.scan.CaptureActivity;

/**
 * Shows tips before scanning a device's two-dimensional code.
 */
public class ScanTipActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton; // Return button
    private TextView scanButton; // Scanning
    private TextView inputSnText; // Opens manual serial number input

    /**
     * Open scanning function.
     */
    private void openCaptureScanner() {
        // Started without asking for a result, so this tip screen stays beneath the scanner.
        startActivity(new Intent(this, CaptureActivity.class));
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.start_to_scan:
                    openCaptureScanner();
                    break;
                case R.id.tv_input_sn:
                    startActivity(new Intent(ScanTipActivity.this, SearchActivity.class));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The three views share this activity as their click listener, and onClick tells them
        // apart by view id.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.scan_tip);
            backButton = findViewById(R.id.back);
            scanButton = findViewById(R.id.start_to_scan);
            inputSnText = findViewById(R.id.tv_input_sn);
            backButton.setOnClickListener(this);
            scanButton.setOnClickListener(this);
            inputSnText.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
