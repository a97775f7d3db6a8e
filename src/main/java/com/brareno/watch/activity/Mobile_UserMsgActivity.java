/*
 * Shows one member's profile and lets the user edit the remark name or mobile number, or delete
 * the member. The member is looked up in the application's user context using the "currentUserId"
 * extra. The screen is a ViewFlipper whose children, added in onCreate, are page 0 (profile
 * header), page 1 (mobile editor) and page 2 (remark editor); clicks and the back key move between
 * them. Edits and deletion run on worker threads that store their response in a field and post
 * message 1 or 2. processMessage then closes the progress dialog opened beforehand and applies the
 * result on the UI thread.
 */
package com.brareno.watch.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.DeviceModifyResponse;
import com.pridanor.together.api.response.FriendsRemoveResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.api.internal.util.StringUtil;

import java.util.regex.Pattern;

// 成员信息界面
public class Mobile_UserMsgActivity extends BaseActivity implements
        OnClickListener {
    /**
     * Created anew by each showProgress call and dismissed in processMessage, so every background
     * request must be preceded by showProgress.
     */
    private ProgressDialog progressDialog;

    private ImageView backButton = null; // 返回
    private ViewFlipper viewFlipper = null; // 滚动视图

    private EditText mobileEdit = null; // 电话编辑
    private EditText remarkEdit = null; // 备注名称编辑
    private Button setOkButton = null; // 配置确定
    /**
     * Replaced in onCreate by the device from the user context; the edit pages update this
     * instance locally as well as sending the change to the server.
     */
    private Device device = new Device();

    private TextView titleView = null; // 标题
    private TextView remarkNameText = null; // 备注名称

    private Button remarkOkButton; // 备注者名称确认
    private ImageView headerIcon = null; // 用户头像

    /**
     * Read from the "currentUserId" extra and used in this class only to look up device.
     */
    int userId = 0;

    /**
     * Written by the worker thread in saveDevice and read by handleModifyResult once message 1
     * arrives on the UI thread; cleared before each request so a failed call leaves null rather
     * than an earlier response.
     */
    private DeviceModifyResponse modifyResponse = null;

    /**
     * Written by the worker thread in removeFriend and read by handleRemoveResult once message 2
     * arrives.
     */
    private FriendsRemoveResponse removeResponse = null;// 删除用户返回

    private void goBack() {
        finish();
    }

    /**
     * 初始化调用显示好友具体信息
     */
    private void populateUserInfo(View v) {
        // Views are looked up on the activity rather than on v; this works because initHeader adds
        // the header to the flipper, which is part of the content view, before calling this
        // method.
        try {
            TextView name = findViewById(R.id.name);
            name.setText(device.getNickName());

            TextView phone = findViewById(R.id.phone);
            // A null or empty number shows the unset string instead of a blank line.
            if (device.getMobile() == null || "".equals(device.getMobile())) {
                phone.setText(R.string.setting_email_noset);
            } else {
                phone.setText(device.getMobile());
            }

            TextView phone2 = findViewById(R.id.phone2);
            // The second number counts as unset when it is null or "0", not when it is empty, so
            // an empty string is shown as is.
            if (device.getMobile2() == null || "0".equals(device.getMobile2())) {
                phone2.setText(R.string.setting_email_noset);
            } else {
                phone2.setText(device.getMobile2());
            }

            TextView email = findViewById(R.id.email);
            if (device.getEmail() == null || "".equals(device.getEmail())) {
                email.setText(R.string.setting_email_noset);
            } else {
                email.setText(device.getEmail());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取焦点并弹出键盘
     */
    private void focusEditText(EditText edit) {

        try {
            edit.setFocusable(true);
            edit.setFocusableInTouchMode(true);
            edit.requestFocus();
            // showSoftInput is called after requestFocus so the field it targets already holds
            // focus.
            InputMethodManager m = (InputMethodManager) edit.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            m.showSoftInput(edit, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改用户
     * @param type : 1是修改备注，2是修改电话号码
     */
    private void saveDevice(final Device newDevice, final int type) {
        // The dialog opens before the thread starts; processMessage dismisses it when message 1
        // arrives.
        showProgress(getString(R.string.commit_msg));
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    modifyResponse = null;
                    modifyResponse = ApiRequests.modifyDeviceProfile(
                            ToroApplication.userContext.getProfile(),
                            newDevice, type);
                } catch (ApiException e) {
                    e.printStackTrace();
                } finally {
                    // Sent from finally so the UI always hears back and the dialog is dismissed
                    // even when the call throws ApiException, in which case modifyResponse stays
                    // null.
                    messageHandler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * 验证名称是否符合条件
     */
    private boolean isValidName(String name) {
        boolean pass = false;
        try {
            // Accepts one or more characters that are ASCII letters, digits, CJK ideographs from
            // U+4E00 to U+9FA5, Unicode punctuation, or curly single and double quotes. For
            // example, "Tom(2)" matches, "Tom 2" fails because a space is none of these, and an
            // empty string fails because of the + quantifier.
            String regex = "^[A-Za-z\\d\\u4E00-\\u9FA5\\p{P}\u2018\u2019\u201c\u201d]+$";
            Pattern pattern = Pattern.compile(regex);
            pass = pattern.matcher(name).matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also returns false if matching throws, since pass starts as false.
        return pass;
    }

    /**
     * 刷新标题
     */
    private void refreshTitle() {
        try {
            // 刷新标题
            String title = device.getNickName();

            // A null or empty remark leaves only the nickname; otherwise nickname "Alice" with
            // remark "Mom" gives the title "Alice(Mom)".
            if (!"".equals(device.getRemarkName())
                    && device.getRemarkName() != null) {
                title += "(" + device.getRemarkName() + ")";
            }
            titleView.setText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDeviceUpdated(Device device) {

    }

    /**
     * 初始化信息页
     */
    private void initHeader() {

        try {
            LayoutInflater inflater = LayoutInflater.from(Mobile_UserMsgActivity.this);
            // Inflated with no parent, then added as the flipper's first child, which makes it
            // page 0, the page that back handling and handleModifyResult return to.
            View header = inflater.inflate(R.layout.mobile_msg_layout, null);

            headerIcon = header.findViewById(R.id.header_icon);
            header.findViewById(R.id.unfollow_platform).setOnClickListener(this);

            header.findViewById(R.id.remarkNameView).setOnClickListener(this);
            remarkNameText = header.findViewById(R.id.remarkName);

            // Device types 10 and 11 get no remark row and no delete button, so neither remark
            // editing nor removal can be started for them.
            if (device.getDeviceType() == 11
                    || device.getDeviceType() == 10) {
                header.findViewById(R.id.remarkNameLinearLayout).setVisibility(
                        View.GONE);
                header.findViewById(R.id.unfollow_platform).setVisibility(
                        View.GONE);
            } else {
                header.findViewById(R.id.remarkNameLinearLayout).setVisibility(
                        View.VISIBLE);
                header.findViewById(R.id.unfollow_platform).setVisibility(
                        View.VISIBLE);
            }

            // Needs headerIcon, assigned above, because both the direct result and the loader
            // callback write into it.
            loadAvatar(device);

            viewFlipper.addView(header);

            // 备注者
            if (StringUtil.isBlank(device.getRemarkName())) {
                remarkNameText.setText(R.string.setting_email_noset);
                remarkNameText.setTextColor(0xffff0000);
            } else {
                remarkNameText.setText(device.getRemarkName());
            }
            // Must run after addView so the activity-level lookups inside it find the header's
            // views.
            populateUserInfo(header);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交电话号码
     */
    private void submitMobile(String mobile) {
        try {
            // An invalid number only shows a toast and sends nothing.
            if (!AppUtils.isPhoneValid(mobile, 1)) {
                Toast.makeText(Mobile_UserMsgActivity.this,
                        R.string.reg_phone_len_tip, Toast.LENGTH_LONG).show();
            } else {
                // 更改信息
                device.setMobile(mobile);
                // The request object carries only the device id and the changed number, with type
                // 2 marking a mobile change.
                Device newDevice = new Device();
                newDevice.setMobile(mobile);
                newDevice.setDeviceId(device.getDeviceId());
                saveDevice(newDevice, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置电话号码页
     */
    private void initNameView() {
        try {
            LayoutInflater inflater = LayoutInflater.from(Mobile_UserMsgActivity.this);
            // Added second, so this editor is flipper child 1, which handleModifyResult checks
            // before copying the submitted number.
            View nameEdit = inflater.inflate(R.layout.viewflipper_setname, null);
            mobileEdit = nameEdit.findViewById(R.id.editview);
            setOkButton = nameEdit.findViewById(R.id.setOK);
            setOkButton.setOnClickListener(this);
            viewFlipper.addView(nameEdit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交备注名称
     */
    private void submitRemarkName(String remark) {
        try {
            // 判断默认
            if (remark == null || "".equals(remark)) {
                Toast.makeText(Mobile_UserMsgActivity.this,
                        R.string.remark_name_null, Toast.LENGTH_LONG).show();
            } else if (!AppUtils.isValidLength(remark)) {
                Toast.makeText(Mobile_UserMsgActivity.this,
                        R.string.remark_name_len, Toast.LENGTH_LONG).show();
            } else {
                device.setRemarkName(remark);
                Device newDevice = new Device();
                newDevice.setRemarkName(remark);
                newDevice.setDeviceId(device.getDeviceId());
                saveDevice(newDevice, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进度框显示
     */
    protected void showProgress(String msg) {
        try {
            progressDialog = new ProgressDialog(Mobile_UserMsgActivity.this);
            progressDialog.setMessage(msg);
            // Not cancelable, so the user cannot dismiss it and act again while a request is in
            // flight.
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改备注名称
     */
    private void initRemarkView() {

        try {
            LayoutInflater inflater = LayoutInflater
                    .from(Mobile_UserMsgActivity.this);
            // Added third, making this editor flipper child 2, the index that the remark click
            // opens and handleModifyResult checks.
            View remarkNameOkLayout = inflater.inflate(
                    R.layout.viewflipper_setremark_name, null);
            remarkEdit = (EditText) remarkNameOkLayout
                    .findViewById(R.id.remarkview);
            remarkOkButton = (Button) remarkNameOkLayout
                    .findViewById(R.id.remarkOK);
            remarkOkButton.setOnClickListener(this);
            viewFlipper.addView(remarkNameOkLayout);
            remarkOkButton.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改用户信息的返回
     */
    private boolean handleModifyResult() {
        try {
            // Runs on success and failure alike, so the keyboard from the edit page closes in both
            // cases.
            hideKeyboard();
            if (modifyResponse != null && modifyResponse.isSuccess()) {
                Toast.makeText(Mobile_UserMsgActivity.this,
                        modifyResponse.getMessage(Mobile_UserMsgActivity.this),
                        Toast.LENGTH_SHORT).show();
                // The displayed page tells which field was saved: child 1 copies the trimmed
                // mobile text, child 2 the trimmed remark text.
                if (viewFlipper.getDisplayedChild() == 1) {
                    device.setMobile(mobileEdit.getText().toString().trim());
                } else if (viewFlipper.getDisplayedChild() == 2) {
                    device.setRemarkName(remarkEdit.getText().toString().trim());
                } else if (viewFlipper.getDisplayedChild() == 3) {

                }
                onDeviceUpdated(device);
                hideKeyboard();

                // Only the remark page changes the header label; its text is replaced and the red
                // unset colour set in initHeader turns gray.
                if (viewFlipper.getDisplayedChild() != 1) {
                    if (viewFlipper.getDisplayedChild() == 2) {
                        this.remarkNameText.setText(device.getRemarkName());
                        this.remarkNameText.setTextColor(
                                getResources().getColor(R.color.gray));
                    }
                }

                // Slides back to the profile page and rebuilds the title so a new remark shows at
                // once.
                AppUtils.pushRightAnimation(Mobile_UserMsgActivity.this,
                        viewFlipper);
                viewFlipper.setDisplayedChild(0);

                refreshTitle();
            } else {
                Toast.makeText(
                        Mobile_UserMsgActivity.this,
                        modifyResponse
                                .getMessage(Mobile_UserMsgActivity.this),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 删除用户的返回
     */
    private void handleRemoveResult() {
        try {
            // On success the member is removed from the user context. A broadcast with action
            // "action_refresh_memberlist" then carries the serialized device under "user" so
            // listening screens can update, and the activity closes.
            if (removeResponse != null && removeResponse.isSuccess()) {
                ToroApplication.userContext.removeDevice(device.getDeviceId());
                Toast.makeText(Mobile_UserMsgActivity.this,
                        removeResponse.getMessage(Mobile_UserMsgActivity.this),
                        Toast.LENGTH_SHORT).show();

                Intent it = new Intent();
                it.setAction("action_refresh_memberlist");

                Bundle bd = new Bundle();
                bd.putSerializable("user", device);
                it.putExtras(bd);
                sendBroadcast(it);

                Mobile_UserMsgActivity.this.finish();
            } else {
                Toast.makeText(Mobile_UserMsgActivity.this,
                        removeResponse.getMessage(Mobile_UserMsgActivity.this),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        try {
            // The window token comes from the focused view, so nothing is hidden when no view has
            // focus.
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除用户弹窗提醒
     */
    private void confirmDelete() {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(Mobile_UserMsgActivity.this);
            builder.setMessage(R.string.info_delete_member_tip);
            builder.setTitle(R.string.info_delete_member_tip_msg);
            builder.setIcon(null);
            // The confirming action is in the negative slot with the OK label, and cancel is in
            // the positive slot. The OK handler opens the progress dialog before starting
            // removeFriend so processMessage has a dialog to dismiss.
            builder.setNegativeButton(getString(R.string.button_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int which) {
                            showProgress(
                                    getString(R.string.dialog_delete_request));
                            removeFriend();
                            d.dismiss();
                        }
                    });
            builder.setPositiveButton(getString(R.string.button_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int which) {
                            d.dismiss();
                        }
                    });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除好友线程
     */
    private void removeFriend() {
        // Runs off the UI thread and, like saveDevice, posts its message from finally so the
        // progress dialog is dismissed even when the call throws.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    removeResponse = ApiRequests.removeFriend(
                            ToroApplication.userContext.getProfile(),
                            device);
                } catch (ApiException e) {
                    e.printStackTrace();
                } finally {
                    messageHandler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    /**
     * 加载头像
     */
    public void loadAvatar(Device device) {
        try {
            // The listener handles an image that arrives later, and the return value of
            // loadDeviceIcon handles one available at once; either non-null bitmap is placed in
            // headerIcon.
            ImageLoader loader = new ImageLoader(Mobile_UserMsgActivity.this, new ImageLoader.OnImageLoadListener() {
                @Override
                public void onImageLoaded(String url, Bitmap bitmap) {
                    if (bitmap != null) {
                        headerIcon.setImageBitmap(bitmap);
                    }
                }
            });

            Bitmap bitmap = loader.loadDeviceIcon(device,
                    0, "", true, true, 1, "");

            if (bitmap != null) {
                this.headerIcon.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected boolean processMessage(Message msg) {

        try {
            // Dismisses first because both message kinds follow a showProgress call, which must
            // already have created the dialog.
            progressDialog.dismiss();
            // Code 1 comes from saveDevice and code 2 from removeFriend; other codes are ignored.
            switch (msg.what) {

                case 1:
                    // 修改用户信息返回
                    handleModifyResult();
                    break;

                case 2:
                    handleRemoveResult();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {

        try {
            switch (v.getId()) {
                case R.id.msg_back:
                    // Matches onKeyDown: on the profile page this closes the screen, while on an
                    // editor page it hides the keyboard and slides back to page 0.
                    if (viewFlipper.getDisplayedChild() == 0) {
                        goBack();
                    } else {
                        hideKeyboard();
                        AppUtils.pushRightAnimation(Mobile_UserMsgActivity.this,
                                viewFlipper);
                        viewFlipper.setDisplayedChild(0);
                    }
                    break;

                case R.id.unfollow_platform:
                    confirmDelete();
                    break;

                case R.id.remarkNameView:
                    AppUtils.pushLeftAnimation(Mobile_UserMsgActivity.this,
                            viewFlipper);
                    viewFlipper.setDisplayedChild(2);// 改备注名称

                    // 编辑时原来内容赋值
                    remarkEdit.setText(device.getRemarkName());
                    // The editor is filled with the current remark before focusing, so the
                    // keyboard opens on the existing value.
                    focusEditText(remarkEdit);
                    break;

                case R.id.setOK:// 确认电话
                    hideKeyboard();
                    // Trimmed before validation, so leading and trailing spaces are not sent.
                    submitMobile(mobileEdit.getText().toString().trim());
                    break;

                case R.id.remarkOK:// 保存备注
                    hideKeyboard();
                    // isValidName runs before submitRemarkName's own checks, so a remark
                    // containing spaces or other disallowed characters is rejected with
                    // name_invalid.
                    if (this.isValidName(
                            remarkEdit.getText().toString().trim())) {
                        submitRemarkName(
                                remarkEdit.getText().toString().trim());
                    } else {
                        Toast.makeText(Mobile_UserMsgActivity.this,
                                R.string.name_invalid, Toast.LENGTH_SHORT)
                                .show();
                    }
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
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.membermsg_activity);

            viewFlipper = findViewById(R.id.viewFlipper);
            backButton = findViewById(R.id.msg_back);
            backButton.setOnClickListener(this);

            //加载用户数据
            userId = getIntent().getExtras().getInt("currentUserId");
            // Replaces the empty Device the field starts with; every later method reads this
            // instance.
            device = ToroApplication.userContext.getDeviceById(userId);

            titleView = findViewById(R.id.setting_title);
            // titleView must be assigned before this call because refreshTitle writes into it.
            refreshTitle();

            // The call order fixes the flipper indices: header 0, mobile editor 1, remark editor
            // 2.
            initHeader();
            initNameView();
            initRemarkView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回键：在子页面时回到信息页，否则关闭界面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        try {
            // On an editor page, back returns to the profile page instead of closing; other keys
            // go to the base class.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (viewFlipper.getDisplayedChild() == 0) {
                    goBack();
                } else {
                    hideKeyboard();
                    AppUtils.pushRightAnimation(Mobile_UserMsgActivity.this,
                            viewFlipper);
                    viewFlipper.setDisplayedChild(0);
                }
            } else {
                flag = super.onKeyDown(keyCode, event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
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
