/*
 * Hosts a chat page for one device. The device and a source type come from the launching intent,
 * and a FriendMsgPage built from them supplies the content view and handles messages. This
 * activity routes handler messages to that page (0 new messages, 1 history, 2 send result in arg1,
 * 3 show the device again, 4 end the microphone test) and forwards gallery and camera results. It
 * also rebinds the device whenever an "action_conversation_manage" broadcast arrives. Sensor
 * listening, the application's front-screen marker, the static current instance and registration
 * with ListenerRegistry follow the lifecycle callbacks.
 */
package com.brareno.watch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.PreferenceStore;
import com.pridanor.together.location.ListenerRegistry;
import com.pridanor.together.location.DeviceScreen;
import com.pridanor.together.view.AudioRecorder;

import java.io.IOException;

public class MsgActivity extends BaseActivity
        implements DeviceScreen {
    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static MsgActivity current;// 当前实例

    public FriendMsgPage pageView;
    public AudioRecorder recorder;// 录音类

    /**
     * Read from the "device" extra; it may be null, which the update methods check for.
     */
    public Device device = null;

    private PreferenceStore voicePrefs;// 私有的数据存储

    /**
     * Read from the "type" extra with default 0 and passed to FriendMsgPage.
     */
    private int sourceType = 0;// 信息来源类型，是数字

    InputMethodManager inputMethodManager = null;// 输入管理类

    /*** 自定义广播 **/
    private BroadcastReceiver receiver = null;

    private IntentFilter filter = null;

    /**
     * 会话更新
     */

    private void registerManageReceiver() {
        // The receiver rebinds whatever the device field holds when the broadcast arrives; it is
        // unregistered in onDestroy.
        try {
            filter = new IntentFilter();
            filter.addAction("action_conversation_manage");

            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    switch (intent.getAction()) {
                        case "action_conversation_manage":// 会话消息管理
                            updateDevice(device);
                            break;
                    }
                }
            };
            registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*******************
     * 更新设备信息
     ************************/

    public void updateDevice(Device updatedDevice) {
        if (updatedDevice != null) {
            pageView.bindDevice(updatedDevice);
        }
    }

    /****************
     * 消息处理
     ********************/
    @Override
    protected boolean processMessage(Message msg) {
        try {
            // The loading bar is hidden for every message, including the error case.
            pageView.loadingBar.setVisibility(View.GONE);// 隐藏加载控件
            switch (msg.what) {
                case 0:// 新消息
                    pageView.appendHistory();// 拼接具体消息详情
                    break;

                case 1:
                    pageView.prependHistory();// 历史消息
                    break;
                case 2:
                    pageView.handleSendResult(msg.arg1);// 发送消息的结果
                    break;
                case 3:
                    showDeviceInfo(device); // 重新显示设备
                    break;
                case 4:// 停止试录音
                    // Ends the test recording started in onCreate and stores 1 so that later
                    // launches skip the test.
                    recorder.stopRecording();
                    voicePrefs.saveInt("voice_used", "is_voice_used", 1);
                    break;
                // Any other code is treated as a network failure.
                default:// 网络错误
                    Toast.makeText(MsgActivity.this, R.string.reg_net_error,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void showDeviceInfo(Device updatedDevice) {// 设备展示
        if (updatedDevice != null) {
            pageView.switchDevice(updatedDevice);
        }
    }

    public void refreshDeviceStatus(Device d) {// 设备状态刷新
        if (d != null) {
            pageView.updateDeviceStatus(d);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 生命周期的回调
        try {
            // Request 1000 (gallery) is forwarded only when data is present; request 1001 (camera)
            // is forwarded even when data is null.
            if (requestCode == 1000 && data != null) {
                pageView.handleGalleryResult(data);
            } else if (requestCode == 1001) {
                pageView.handleCameraResult(data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {// 创建时调用
        try {
            super.onCreate(savedInstanceState);
            current = this;

            voicePrefs = new PreferenceStore(this);

            device = (Device) getIntent().getSerializableExtra(
                    "device");
            sourceType = getIntent().getIntExtra("type", 0);
            // The page takes the source type at construction and must exist before setContentView
            // and before any handler message uses it.
            pageView = new FriendMsgPage(this, sourceType);// 主要的页面信息
            setContentView(pageView.getPageView());

            registerManageReceiver();// 注册广播

            boolean voiceUsed = voicePrefs.getUserInt("voice_used",// 记录缓存
                    "is_voice_used", 0) != 0;

            // When the stored flag is 0, a short test recording starts into a file named from the
            // current time in milliseconds; a failure to start shows a toast.
            if (!voiceUsed) {

                String tmpFile = System.currentTimeMillis() + ".amr";
                recorder = new AudioRecorder(tmpFile);// 检查有无录音

                try {
                    recorder.startRecording();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(MsgActivity.this, R.string.no_audio_record,
                            Toast.LENGTH_SHORT).show();
                }
                // Message 4 is posted after 500 ms whether or not recording started, which ends
                // the test.
                messageHandler.sendEmptyMessageDelayed(4, 500);// 延时停止试录音
            }

            // Both calls do nothing when the device extra was missing.
            updateDevice(device);// 更新设备状态

            refreshDeviceStatus(device);


            ListenerRegistry.getInstance().register(this);
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {

            // Undoes what onCreate registered; the receiver is unregistered last, after
            // super.onDestroy.
            ListenerRegistry.getInstance().unregister(this);
            pageView.markDestroyed();
            current = null;
            super.onDestroy();
            unregisterReceiver(receiver);// 取消注册接受器

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && sourceType == 0) {
        } else {//默认的父类按钮处理
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        try {
            // frontChatScreen is 2 while this screen is in the foreground and 0 once it leaves.
            ToroApplication.frontChatScreen = 0;
            super.onPause();
            // Sensor listening runs only while the screen is in the foreground and starts again in
            // onResume.
            pageView.stopSensorListening();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            ToroApplication.frontChatScreen = 2;
            pageView.startSensorListening();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // A press on the activity hides the soft keyboard when a focused view has a window
            // token; the event still goes to the base class.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (getCurrentFocus() != null
                        && getCurrentFocus().getWindowToken() != null) {
                    inputMethodManager.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onTouchEvent(event);
    }


}
