/*
 * Base for the app's activities: each registers itself with AppUtils and a network-state listener
 * in onCreate and unregisters in onDestroy. A shared main-thread handler dismisses the progress
 * dialog, reacts to codes 999 (delete a member's stored messages and broadcast refreshes) and 888
 * (broadcast a member-list refresh), then hands every message to processMessage, which subclasses
 * override. It also offers a progress dialog, a network-settings prompt and back-button handling
 * through onClick.
 */
package com.brareno.watch.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pridanor.together.api.util.NetworkStateManager;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.LogUtil;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.location.ToggleListener;

/**
 * APP基类Activity
 *
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    protected ProgressDialog progressDialog;
    /**
     * Built on the main thread, so posted messages run there; any exception inside is printed and
     * swallowed.
     */
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            try {
                super.handleMessage(msg);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (msg.what == 999) {
                    // msg.obj holds the id of a member; its messages are deleted by exact
                    // friend_id or device_id match, and system messages also by a friend or target
                    // that begins with the id and a comma ("id,layout" and "id,nick").
                    String id = msg.obj.toString();
                    String msgSql = "DELETE FROM tb_msg WHERE friend_id = ? or device_id = ?";
                    DBHelper.getInstance(BaseActivity.this).getDatabase().execSQL(msgSql, new Object[]{id, id});
                    // With id 42 the LIKE patterns become '42,%', matching '42,home' but not
                    // '420,home', since || binds tighter than LIKE in SQLite.
                    String sql = "DELETE FROM tb_sys_msg WHERE friend_id = ? or device_id = ? or friend like ? || ',%' or target like ? || ',%'";
                    DBHelper.getInstance(BaseActivity.this).getDatabase().execSQL(sql, new Object[]{id, id, id, id});
                    // After deletion both the system-message view and the member list are told to
                    // refresh.
                    Intent broadCastIntent = new Intent();
                    broadCastIntent.setAction("action_refresh_sys");
                    sendBroadcast(broadCastIntent);
                    Intent intent = new Intent();
                    intent.setAction("action_refresh_memberlist");
                    sendBroadcast(intent);
                } else if (msg.what == 888) {
                    Intent intent = new Intent();
                    intent.setAction("action_refresh_memberlist");
                    sendBroadcast(intent);
                }
                // Called for every code after the built-in handling above.
                if (processMessage(msg)) {
                    return;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    };

    /**
     * Subclass hook for handler messages; the default finishes the activity on 888, after the
     * member-list broadcast has gone out, and returns false.
     */
    protected boolean processMessage(Message msg) {

        if (msg.what == 888) {
            finish();
        }

        return false;
    }

    /**
     * Expects a TextView with id title in the current layout, so call it after setContentView.
     */
    protected void setTitleRes(int stringResId) {
        ((TextView) findViewById(R.id.title)).setText(stringResId);
    }

    /**
     * The dialog cannot be cancelled with back; keeping it in progressDialog lets messageHandler
     * dismiss it.
     */
    protected void showProgress(String content) {

        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(content);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called from NetworkListener; empty by default.
     */
    protected void onNetworkConnected() {
    }

    protected void onNetworkDisconnected() {
    }

    public void showNetworkDialog() {
        try {
            //            首先我们创建一个Builder对象，表示对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            //            设置Builder显示的样式（标题、取消和确认按钮、内容）
            builder.setTitle(R.string.networkt_title);
            builder.setMessage(R.string.networkt_tip);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent intent;
                    // Above API level 10 the general settings screen opens; older versions target
                    // the wireless settings component directly.
                    if (android.os.Build.VERSION.SDK_INT > 10) {

                        intent = new Intent(Settings.ACTION_SETTINGS);
                    } else {
                        intent = new Intent();

                        ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");

                        intent.setComponent(comp);

                        intent.setAction("android.intent.action.VIEW");
                    }
                    // Starting only when some activity resolves the intent avoids
                    // ActivityNotFoundException.
                    if (intent.resolveActivity(getPackageManager()) != null) {

                        startActivity(intent);
                    }
                    dialog.dismiss();

                }
            });
            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Cancel finishes this activity and then ends the whole process.
                    finish();
                    System.exit(0);
                }
            });
            builder.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        // Subclasses call super.onClick so the msg_back button finishes any screen.
        switch (v.getId()) {
            case R.id.msg_back:
                finish();
                break;

        }
    }

    /**
     * Forwards network state changes to the hooks and logs each one; one instance is registered
     * per activity in onCreate.
     */
    class NetworkListener implements ToggleListener {
        @Override
        public void onOpen() {
            try {
                onNetworkConnected();
                LogUtil.logError("NetWordListener", "网络连接成功");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClose() {
            onNetworkDisconnected();
            LogUtil.logError("NetWordListener", "网络已经断开");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);

            // Both registrations are undone in onDestroy; exceptions here, including from
            // super.onCreate, are printed rather than thrown.
            AppUtils.addActivity(this);

            NetworkStateManager.getInstance().register(this, new NetworkListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Mirrors the registrations made in onCreate.
            AppUtils.removeActivity(this);

            NetworkStateManager.getInstance().unregister(this);

            super.onDestroy();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the lifecycle overrides below add nothing beyond the superclass call.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
