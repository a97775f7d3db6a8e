/*
 * Lets the user add a device as a friend by verification code. On opening, it asks the server to
 * send a code for the device passed in the "device" extra; the user then types the code and taps
 * send. The code request and the add request each run on a worker thread, store the response in a
 * field, and post a message whose what value tells the handler which field to read on the main
 * thread. A failed code request shows an error and closes the screen. A successful add records the
 * device in the shared user context, broadcasts a member-list refresh, stores a new-member
 * message, updates the device's position in the background and opens the message screen for it.
 */
package com.brareno.watch.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.DeviceConstants;
import com.pridanor.together.api.model.GpsBean;
import com.pridanor.together.api.model.MsgBean;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.FriendsAddResponse;
import com.pridanor.together.api.response.FriendsLocResponse;
import com.pridanor.together.api.response.SendPwdResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.StorageUtils;
import com.pridanor.together.dao.Msg;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.dao.helper.MsgHelper;
import com.pridanor.together.utils.DeviceFactory;
import com.pridanor.together.utils.GeoUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送验证码和添加好友的界面控制类
 */
public class AddToroAty extends BaseActivity {

        /**
         * Code entry field; its trimmed text must pass checkPassword before addFriend is called.
         */
        private EditText pwdEditText;
        /**
         * Device read from the launching intent; its id is used by both the code request and the
         * add request.
         */
        private Device device;

        /**
         * Written by the worker thread in resendPassword and read by the handler after a
         * sendPwdMsgWhat message; it stays null until a request returns, and the handler reports
         * null as a network error.
         */
        private SendPwdResponse sendPwdResponse = null;
        /**
         * Written by the worker thread in addFriend and read by the handler after a
         * friendsAddMsgWhat message; null is reported as a network error.
         */
        private FriendsAddResponse friendsAddResponse = null;
        /**
         * Created anew by each showProgressDialog call, which only addFriend makes, yet the
         * handler dismisses it for both message kinds, so it can still be null there.
         */
        private ProgressDialog progressDialog6;

        /**
         * Message codes telling the handler which response field to read: 0 for the code request,
         * 1 for the add request.
         */
        private final int sendPwdMsgWhat = 0;
        private final int friendsAddMsgWhat = 1;

        /**
         * Both are set only inside the handler, to turn the single new-member message into Msg
         * rows.
         */
        private MsgHelper msgHelper = null;
        private List<MsgBean> msgBeans = null;

        /**
         * Built with no Looper argument while the activity is being constructed, so it binds to
         * the main thread's looper and handleMessage can touch views and start activities.
         */
        private Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        try {
                                // dismiss progressDialog
                                dismissProgressDialog();

                                // Code-request result: on success nothing else happens and the
                                // user can type the code; on a null or failed response the screen
                                // closes, since there is no code to enter.
                                if (msg.what == sendPwdMsgWhat) {
                                        if (sendPwdResponse == null || !sendPwdResponse.isSuccess()) {
                                                Toast.makeText(AddToroAty.this,
                                                                sendPwdResponse == null ? getString(R.string.reg_net_error)
                                                                                : sendPwdResponse.getMessage(AddToroAty.this),
                                                                Toast.LENGTH_SHORT).show();
                                                finish();
                                        }
                                } else if (msg.what == friendsAddMsgWhat) {
                                        // Even a successful response needs a device; without one
                                        // nothing happens and the screen stays open.
                                        if (friendsAddResponse != null && friendsAddResponse.isSuccess()) {
                                                // addMemberOk
                                                Device device = friendsAddResponse.getDevice();
                                                if (device != null) {
                                                        // Adds the device to the user context first, because
                                                        // refreshDeviceLocation later looks the member up
                                                        // with getDeviceById.
                                                        notifyMemberListRefresh(device);
                                                        // A failure while storing the message is only
                                                        // printed, so the location refresh and navigation
                                                        // below still run.
                                                        try {
                                                                MsgBean msgBean = new MsgBean();
                                                                // The message id is the device id as text; for
                                                                // example, device 1024 gives id "1024", so adding
                                                                // the same device again yields the same id.
                                                                msgBean.setId("" + device.getDeviceId());
                                                                msgBean.setType(1);
                                                                msgBean.setMsg(getString(R.string.new_member_msg));
                                                                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                                                                // The timestamp is 2 × 60 × 1000 = 120000 ms before
                                                                // now, that is, two minutes in the past.
                                                                msgBean.setTime(System.currentTimeMillis()
                                                                                - Integer.parseInt("2") * 60 * 1000);
                                                                msgBean.setDeviceId(device.getDeviceId());

                                                                msgBeans = new ArrayList<MsgBean>();
                                                                msgBeans.add(msgBean);

                                                                msgHelper = new MsgHelper();
                                                                // The one-element list is converted by
                                                                // MsgHelper.toMsgList and written through the
                                                                // DBHelper instance obtained with the application
                                                                // context.
                                                                DBHelper.getInstance(getApplication()).insertOrReplaceInTx(
                                                                                msgHelper.toMsgList(msgBeans), Msg.class);
                                                        } catch (Exception e) {
                                                                e.printStackTrace();
                                                        }

                                                        // Runs on its own thread, so opening the message
                                                        // screen below does not wait for it.
                                                        refreshDeviceLocation(device);
                                                        // Opens the conversation and finishes this activity,
                                                        // so it has to come last.
                                                        openMemberMessages(device.getDeviceId(), device.getMobile());
                                                }
                                        } else {
                                                // Add failed: shows the server's message, or a
                                                // network error when no response arrived; the screen
                                                // stays open so the user can enter the code again.
                                                Toast.makeText(AddToroAty.this,
                                                                friendsAddResponse == null ? getString(R.string.reg_net_error)
                                                                                : friendsAddResponse
                                                                                                .getMessage(AddToroAty.this),
                                                                Toast.LENGTH_SHORT).show();
                                        }
                                }
                        } catch (Exception ex) {
                                // Exceptions here are only printed; the dialog was already
                                // dismissed at the top.
                                ex.printStackTrace();
                        }
                }
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                try {
                        // setting activity layout
                        setContentView(R.layout.add_toro);

                        // 获取intent分发过来的设备数据信息
                        Bundle extras = getIntent().getExtras();
                        // The "device" extra must hold a Device; if the intent has no extras at
                        // all, the NullPointerException is caught below and neither initViews nor
                        // the code request runs.
                        device = (Device) extras.get("device");
                        // initialize views
                        initViews();
                        // send password
                        resendPassword();
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
        }

        /**
         * 打开和设备手机绑定的会话页面
         */
        private void openMemberMessages(int userId, String mobile) {
                // Whatever the mobile value, the intent carries currentUserId and type 1 for
                // MemberMsgActivity.
                try {
                        Intent intent = null;
                        if ("".equals(mobile) || mobile == null) {
                                intent = new Intent(this, MemberMsgActivity.class);
                                intent.putExtra("currentUserId", userId);
                                intent.putExtra("type", 1);
                        } else {
                                intent = new Intent(this, MemberMsgActivity.class);
                                intent.putExtra("currentUserId", userId);
                                intent.putExtra("type", 1);
                        }
                        startActivity(intent);
                        // Finishing removes this code screen from the back stack once the
                        // conversation is open.
                        finish();
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
        }

        /**
         * 校验密码是否合法
         */
        private boolean checkPassword(String password) {
                try {
                        // Accepted length is 6 to 16 characters inclusive: "abc12" (5) fails here,
                        // while "abc123" (6) goes on to the character check.
                        if (password.length() > 16 || password.length() < 6) {
                                Toast.makeText(this, R.string.edit_pwd_error_len, Toast.LENGTH_LONG).show();
                                return false;
                        }

                        // AppUtils.isAlphanumeric decides which characters are allowed; this
                        // failure shows a different message from the length check.
                        if (!AppUtils.isAlphanumeric(password)) {
                                Toast.makeText(this, R.string.edit_pwd_error, Toast.LENGTH_LONG).show();
                                return false;
                        }
                } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                }
                // A missing string resource is only printed, and the password then counts as
                // valid.
                return true;
        }

        /**
         * setCancelable(false) also ignores the back key, so the dialog stays until the handler
         * dismisses it when the add request answers.
         */
        private void showProgressDialog() {
                try {
                        // show progressDialog
                        progressDialog6 = new ProgressDialog(this);
                        progressDialog6.setMessage(getString(R.string.add_member_waiting));
                        progressDialog6.setCancelable(false);
                        progressDialog6.show();
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
        }

        private void dismissProgressDialog() {
                try {
                        // Null when only the code request has run, since resendPassword shows no
                        // dialog.
                        if (progressDialog6 != null) {
                                progressDialog6.dismiss();
                        }
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
        }

        /**
         * 初始化UI布局
         */
        public void initViews() {
                try {
                        pwdEditText = findViewById(R.id.pwd_edit);

                        String languageCode = StorageUtils.getLanguageCode();
                        // A stored language code of "zh", spaces trimmed, selects the Chinese hint
                        // image; null or any other code uses the default image.
                        if (languageCode != null && languageCode.trim().equals("zh")) {
                                ((ImageView) findViewById(R.id.pwd_tip_img)).setImageResource(R.drawable.send_pwd_zh);
                        } else {
                                ((ImageView) findViewById(R.id.pwd_tip_img)).setImageResource(R.drawable.send_pwd);
                        }

                        // bind:back
                        findViewById(R.id.msg_back).setOnClickListener(this);

                        // bind:send
                        findViewById(R.id.send_btn).setOnClickListener(this);

                        // bind:re-send
                        findViewById(R.id.pwd_resend_btn).setOnClickListener(this);

                } catch (Exception ex) {
                        ex.printStackTrace();
                }
        }

        /**
         * 更新界面成员头像列表
         */
        public void notifyMemberListRefresh(Device device) {
                // A null device is ignored without error.
                if (device != null) {
                        ToroApplication.userContext.addDevice(device);
                        // The member list is saved before the broadcast goes out, so it is already
                        // persisted when any receiver reacts.
                        ToroApplication.userContext.saveMembers();

                        Intent intent = new Intent();
                        // Receivers match the action string "action_refresh_memberlist"; the
                        // device travels as a Serializable under the key "user".
                        intent.setAction("action_refresh_memberlist");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user", device);
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                }
        }

        /**
         * 重新获取验证码
         */
        public void resendPassword() {
                // Also called from onCreate, so the first code request goes out as soon as the
                // screen opens; no progress dialog is shown for it.
                try {
                        new Thread() {
                                @Override
                                public void run() {
                                        super.run();
                                        try {
                                                // If sendPassword throws, the field keeps its
                                                // previous value (null on the first request), which
                                                // the handler reports as a network error.
                                                sendPwdResponse = ApiRequests.sendPassword(ToroApplication.userContext.getProfile(),
                                                                device);
                                        } catch (ApiException e) {
                                                e.printStackTrace();
                                        } finally {
                                                // Posted in finally so the handler runs after every
                                                // attempt, whether it succeeded or threw.
                                                Message msg = new Message();
                                                msg.what = sendPwdMsgWhat;
                                                handler.sendMessage(msg);
                                        }
                                }
                        }.start();
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
        }

        /**
         * 添加好友，通过校验码手段
         */
        public void addFriend(final Device device) {
                // Shows the blocking dialog first; the handler's dismissProgressDialog closes it
                // when the result message arrives.
                try {
                        // show progressDialog
                        showProgressDialog();
                        // start thread

                        new Thread() {
                                @Override
                                public void run() {
                                        super.run();
                                        try {
                                                // The device passed in carries the typed code; the
                                                // result is left in friendsAddResponse for the
                                                // handler.
                                                friendsAddResponse = ApiRequests.addFriend(
                                                                ToroApplication.userContext.getProfile(), device);
                                        } catch (ApiException e) {
                                                e.printStackTrace();
                                        } finally {
                                                // Sent from finally, so even after an ApiException
                                                // the handler runs and reads whatever
                                                // friendsAddResponse holds.
                                                handler.sendEmptyMessage(friendsAddMsgWhat);
                                        }

                                }
                        }.start();
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
        }

        /**
         * 刷新设备位置
         */
        public void refreshDeviceLocation(final Device device) {
                // Works entirely on a background thread and touches no views; it only updates
                // member data in the shared user context.
                try {
                        new Thread() {
                                @Override
                                public void run() {
                                        super.run();
                                        try {
                                                // Takes the first device in the friends response for
                                                // this id, replaces the stored member with it and
                                                // saves; a null response or an empty list throws, is
                                                // printed, and skips the location step.
                                                Device friendDevice = (Device) ApiRequests.getFriends(
                                                                ToroApplication.userContext.getProfile(), device.getDeviceId()
                                                                                + "", 0L).getDevices().get(0);
                                                ToroApplication.userContext.updateMember(friendDevice);
                                                ToroApplication.userContext.saveMembers();

                                                // Requests the friend's location with a device built
                                                // from the current profile's device id, plus the
                                                // target device id as text.
                                                FriendsLocResponse friendsLocResponse = ApiRequests.getFriendLocation(
                                                                DeviceFactory.createDeviceWithId(ToroApplication.userContext
                                                                                .getProfile().getDeviceId()),
                                                                DeviceFactory.createLocator(device.getDeviceId()).getDeviceId() + "", 0L);

                                                if (friendsLocResponse != null && friendsLocResponse.isSuccess()) {
                                                        // Only the first GPS entry is used; its device id
                                                        // chooses which member in the user context gets
                                                        // updated.
                                                        GpsBean gpsBean = (GpsBean) friendsLocResponse.getGpsBeans().get(0);
                                                        int deviceId = gpsBean.getDeviceId();
                                                        // If getDeviceById finds no member, the dereference
                                                        // below throws and the catch ends the update.
                                                        Device locatedDevice = ToroApplication.userContext.getDeviceById(deviceId);

                                                        // 定位方式2：仅在距离超过500米或当前坐标未设置时更新
                                                        if (gpsBean.getLocWay() == DeviceConstants.LocWay.BS) {
                                                                // For BS readings the stored coordinates are
                                                                // replaced only when the new point is farther than
                                                                // 500 by GeoUtils.getDistance, so smaller jumps keep
                                                                // the old position.
                                                                if (GeoUtils.getDistance(locatedDevice.getLat(), locatedDevice.getLon(),
                                                                                gpsBean.getGpsLocation().getLat(),
                                                                                gpsBean.getGpsLocation().getLon()) > 500d) {
                                                                        locatedDevice.setLon(gpsBean.getGpsLocation().getLon());
                                                                        locatedDevice.setLat(gpsBean.getGpsLocation().getLat());
                                                                        locatedDevice.setLocWay(gpsBean.getLocWay());// 定位方式
                                                                        locatedDevice.setAccuracy(gpsBean.getAccuracy());// 精确度
                                                                } else if (locatedDevice.getLon() >= 0d && locatedDevice.getLon() < 0.1
                                                                                && locatedDevice.getLat() == 0d) {
                                                                        // Second case: a stored longitude in [0, 0.1) with
                                                                        // latitude exactly 0 counts as unset, so for example
                                                                        // (0.05, 0) is overwritten even when the distance
                                                                        // check failed.
                                                                        locatedDevice.setLon(gpsBean.getGpsLocation().getLon());
                                                                        locatedDevice.setLat(gpsBean.getGpsLocation().getLat());
                                                                        locatedDevice.setLocWay(gpsBean.getLocWay());// 定位方式
                                                                        locatedDevice.setAccuracy(gpsBean.getAccuracy());// 精确度
                                                                }
                                                        }
                                                        // 其它定位方式直接刷新坐标
                                                        else {
                                                                // Any non-BS reading overwrites coordinates,
                                                                // location way and accuracy without a distance
                                                                // check.
                                                                locatedDevice.setLon(gpsBean.getGpsLocation().getLon());
                                                                locatedDevice.setLat(gpsBean.getGpsLocation().getLat());
                                                                locatedDevice.setLocWay(gpsBean.getLocWay());// 定位方式
                                                                locatedDevice.setAccuracy(gpsBean.getAccuracy());// 精确度
                                                        }

                                                        // Stop-over state is copied for every successful
                                                        // response, whether or not the coordinates changed.
                                                        locatedDevice.setStopOver(gpsBean.getStopOver());
                                                }
                                        } catch (Exception ex) {
                                                ex.printStackTrace();
                                        }
                                }
                        }.start();

                } catch (Exception ex) {
                        ex.printStackTrace();
                }
        }

        @Override
        public void onClick(View v) {
                try {
                        // BaseActivity.onClick runs first for every view, including msg_back,
                        // which has no case in this switch.
                        super.onClick(v);
                        switch (v.getId()) {
                        case R.id.send_btn:
                                // Trimmed, so surrounding spaces do not count toward the 6 to 16
                                // length.
                                String password = pwdEditText.getText().toString().trim();
                                // Only a valid code starts the add request;
                                // DeviceFactory.createDeviceWithSn builds the request device from
                                // the target id and the typed code.
                                if (checkPassword(password)) {
                                        // 添加好友，通过校验码手段
                                        addFriend(DeviceFactory.createDeviceWithSn(this, device.getDeviceId(), "", password));
                                }
                                break;
                        // A resend makes another code request; a failed resend closes the screen
                        // just as a failed first request does.
                        case R.id.pwd_resend_btn:
                                // 重新发送校验码
                                resendPassword();
                                break;
                        }
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
        }
}
