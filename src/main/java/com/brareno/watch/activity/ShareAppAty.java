/*
 * Shows the share_app screen; onCreate loads the share title and content text from string
 * resources and routes the back and share views to onClick, which passes the click on to
 * BaseActivity.
 */
package com.brareno.watch.activity;

import android.os.Bundle;
import android.view.View;

public class ShareAppAty extends BaseActivity {
    private String shareUrl;
    private String shareContent;
    private String shareTitle;

    public ShareAppAty() {
        super();
        shareUrl = "http://www.appvendor.example";
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            v.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.share_app);
            // Replaces the URL the constructor assigned, so after onCreate the field holds this
            // page address.
            shareUrl = "http://appvendor.example/m/app.html";
            shareContent = getString(R.string.share_app_content);
            shareTitle = getString(R.string.share_app_title);
            findViewById(R.id.msg_back).setOnClickListener(this);
            findViewById(R.id.share).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
