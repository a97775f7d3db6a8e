/*
 * Runs phone verification code flows chosen by the "type" extra: types 1 and 4 lead on to the
 * password screen, types 2 and 3 save the phone number as the stored account. Requesting a code
 * checks the number, starts a 150-second lock on the resend button and calls the matching code API
 * on a worker thread, which posts message 1. Submitting first asks for confirmation in a dialog,
 * checks the number, the code and the clause box, then verifies on a worker thread and posts
 * message 2. The worker threads and the handler share the response field; the handler shows any
 * error for both messages and acts on success only for message 2.
 */
package com.brareno.watch.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.PreferenceStore;
import com.pridanor.together.utils.DeviceFactory;
import com.tencent.bugly.crashreport.CrashReport;

public class RegistActivity extends BaseActivity implements View.OnClickListener {

    private TextView countryCodeText;
    private TextView tipText;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button resendCodeButton;
    private Button nextButton;
    /**
     * Read from the "type" extra with default 0; it selects the API calls, the title and what
     * success does, and 0 matches no case.
     */
    private int registType;
    /**
     * Written on worker threads and read by the handler on the main thread after each posted
     * message.
     */
    private TogetherResponse response;
    private TextView clauseText;
    private ImageView clauseIcon;
    private int deviceId;

    /**
     * Starts as "+86" and is replaced when a country is chosen through onActivityResult.
     */
    private String countryCode = "+86";

    private String mobile, code;

    private PreferenceStore prefs;

    /**
     * Starts accepted and flips on each tap of the clause icon; only verifyAndSubmit checks it.
     */
    private boolean clauseAccepted = true;

    /**
     * Emitting CountDownTimer to send button text update tips.
     *
     * @see CountDownTimer
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Makes the button clickable again with its original text once the full time has
            // passed.
            resendCodeButton.setClickable(true);
            resendCodeButton.setText(getString(R.string.send_verification_code));
            resendCodeButton.setBackgroundResource(R.drawable.kua2i);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            resendCodeButton.setClickable(false);
            resendCodeButton.setBackgroundResource(R.drawable.kua1i);
            // Shows whole seconds left: 149500 ms remaining gives 149500 / 1000 = 149.
            resendCodeButton.setText(getString(R.string.Verification_code_countdown, (millisUntilFinished / 1000)));
        }
    }

    /**
     * Created in initData with 2 * 60 * 1000 + 30000 = 150000 ms in all, ticking every 1000 ms.
     */
    private CodeCountDownTimer countDownTimer;

    /**
     * Registered by returning from the verification response operation.
     * Prompted to have not received the code and the server returns content.
     */
    private Handler handler = new Handler() {
        // Created with the activity on the main thread, so it may update views; both worker
        // threads post here.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A null response means the request threw before assigning it, or no case matched the
            // type.
            if (response == null) { // 网络不通，无返回
                String tip = getResources().getString(R.string.refresh_failed);
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(tip);
            } else if (!response.isSuccess()) { // 服务器返回说明
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(response.getMessage(RegistActivity.this));
            } else if (msg.what == 2) {
                switch (registType) {
                    case 1:
                    case 4:
                        goToPwdReset();
                        break;
                    case 2:
                        showSuccessDialog(R.string.account_update_success_title,
                                R.string.account_update_success_hint);
                        // The account is stored with every space removed, so "123 4567" becomes
                        // "1234567".
                        prefs.setAccount("account", mobile.replaceAll(" ", ""));
                        break;
                    case 3:
                        showSuccessDialog(R.string.phone_modify_success_title, R.string.phone_modify_success_hint);
                        prefs.setAccount("account", mobile.replaceAll(" ", ""));
                        break;
                }
            }
        }
    };

    private void showSuccessDialog(int title, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK opens the login screen; this activity is not finished and stays below it.
                dialog.dismiss();
                Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Initialize the controls.
     */
    private void initViews() {
        try {
            tipText = findViewById(R.id.user_tip);
            phoneEdit = findViewById(R.id.et_phone);
            codeEdit = findViewById(R.id.et_code);
            resendCodeButton = findViewById(R.id.bt_reget_code);
            nextButton = findViewById(R.id.bt_next_step);
            clauseText = findViewById(R.id.tv_clause);
            clauseIcon = findViewById(R.id.iv_clause);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Bind linstener for the components.
     */
    private void bindListeners() {
        try {
            resendCodeButton.setOnClickListener(this); // 验证码
            nextButton.setOnClickListener(this); // 下一步按钮
            findViewById(R.id.msg_back).setOnClickListener(this);
            clauseText.setOnClickListener(this);
            clauseIcon.setOnClickListener(this);
        } catch (Exception e) {
            // Besides printing, the caught exception is passed to CrashReport.
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }

    }

    /**
     * Initialization of the data parameters.
     */
    private void initData() {
        try {
            prefs = new PreferenceStore(this);
            Intent intent = getIntent(); // 获取Intent对象
            registType = intent.getIntExtra("type", 0); // 从Intent当中根据key取得value
            // When no "deviceId" extra is given, the device id from the current user profile is
            // used.
            deviceId = intent.getIntExtra("deviceId", ToroApplication.userContext.getProfile().getDeviceId()); // 获取设备的id号
            countDownTimer = new CodeCountDownTimer(2 * 60 * 1000 + 30000, 1000);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
    }

    /**
     * Processing to get the verification code operation, call the function to get the verification code and the code interface.
     */
    private void requestVerificationCode() {
        try {
            // An invalid number only shows a tip; no countdown starts and no request is sent.
            if (!AppUtils.isMobileValid(phoneEdit.getText().toString(), 1)) {
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(getResources().getString(R.string.reg_phone_len_tip));
            } else {
                mobile = phoneEdit.getText().toString().trim();
                // The button is locked before the request goes out, so it stays locked for the
                // full time even if the request fails.
                countDownTimer.start();
                new Thread() {
                    public void run() {
                        super.run();
                        Device device = new Device();
                        device.setCr(countryCode);
                        device.setMobile(mobile);
                        DeviceFactory.updateTlBuild(RegistActivity.this);
                        try {
                            // Types 2 and 3 send the device id with the number, while types 1 and
                            // 4 send only country code and mobile.
                            switch (registType) {
                                case 1:
                                    response = ApiRequests.getRegCode(device);
                                    break;
                                case 4:
                                    response = ApiRequests.getPwdCode(device);
                                    break;
                                case 3:
                                    device.setDeviceId(deviceId);
                                    response = ApiRequests.getNewNoCode(device);
                                    break;
                                case 2:
                                    device.setDeviceId(deviceId);
                                    response = ApiRequests.getUpdateCode(device);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Posted in finally, so the handler runs and reports whether or not
                            // the request threw.
                            handler.sendEmptyMessage(1);
                        }
                    }
                }.start();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reference to the opening of the jump to setting a new password page function.
     */
    private void goToPwdReset() {
        Intent intent = new Intent(RegistActivity.this, PwdReSetActivity.class);
        // The password screen gets the number, country code, entered code and type, so it can
        // complete the flow the code was verified for.
        intent.putExtra("mobile", mobile);
        intent.putExtra("cr", countryCode);
        intent.putExtra("code", code);
        intent.putExtra("type", registType);
        startActivity(intent);
    }

    /**
     * Pop-up dialog to confirm that the phone number
     */
    private void confirmPhoneDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.reg_dialog_title);
        // The dialog shows the country code and the number as typed, before any trimming.
        builder.setMessage(Html.fromHtml(countryCode + " " + phoneEdit.getText()));
        // The negative button, labelled OK, continues to verification; the positive one, labelled
        // cancel, just closes the dialog.
        builder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                verifyAndSubmit();
            }
        });
        builder.setPositiveButton(R.string.cancel, null);
        builder.show();

    }

    /**
     * Processing code requests the interface and to register after the success of the jump.
     */
    private void verifyAndSubmit() {
        // Checks run in order: number format, then a non-empty code, then the clause box; the
        // first failing check shows its tip and nothing is sent.
        if (!AppUtils.isPhoneValid(phoneEdit.getText().toString(), 1)) {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(getResources().getString(R.string.reg_phone_len_tip));
        } else {
            mobile = phoneEdit.getText().toString().trim();
            code = codeEdit.getText().toString();
            // Only an exactly empty code is rejected; a code of spaces passes on to the server.
            if ("".equals(code)) {
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(getResources().getString(R.string.code_isempty));
            } else {
                if (!clauseAccepted) {
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText("请接受服务条款!");
                } else {
                    showProgress(getString(R.string.dialog_delete_request));
                    new Thread() {
                        public void run() {
                            super.run();
                            Device device = new Device();
                            device.setCr(countryCode);
                            device.setMobile(mobile);
                            device.setCode(code);
                            // Cleared first so a thrown request or an unknown type reaches the
                            // handler as null, not as the earlier code request's reply.
                            response = null;
                            try {
                                switch (registType) {
                                    case 1:
                                        response = ApiRequests.verifyRegCode(device);
                                        break;
                                    case 4:
                                        // Unlike the code request, verification for type 4 also
                                        // sends the device id.
                                        device.setDeviceId(deviceId);
                                        response = ApiRequests.verifyPwdCode(device);
                                        break;
                                    case 3:
                                        device.setDeviceId(deviceId);
                                        response = ApiRequests.verifyNewNoCode(device);
                                        break;
                                    case 2:
                                        device.setDeviceId(deviceId);
                                        response = ApiRequests.verifyUpdateCode(device);
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Always posts message 2, so the progress dialog is dismissed in
                                // every case.
                                handler.sendEmptyMessage(2);
                            }
                        }
                    }.start();
                }
            }
        }

    }

    public void setTitleByType() {
        try {
            // Only type 1 shows the clause row; any type that matches no case leaves the layout as
            // inflated.
            switch (registType) {
                case 1:
                    setTitleRes(R.string.register_from_mobile_number); // 注册
                    findViewById(R.id.layout_clause).setVisibility(View.VISIBLE);
                    break;
                case 4:
                    setTitleRes(R.string.reset_pwd_title); // 重置密码
                    findViewById(R.id.layout_clause).setVisibility(View.GONE);
                    break;
                case 3:
                    setTitleRes(R.string.modify_phone_num_title); // 更换手机号码
                    findViewById(R.id.layout_clause).setVisibility(View.GONE);
                    break;
                case 2:
                    setTitleRes(R.string.account_update_title); // 账号迁移
                    findViewById(R.id.layout_clause).setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the chosen country name and dialing code and shows them.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 100 expects the extras "name" and "value" from the country picker.
                case 100:
                    String name = data.getStringExtra("name");
                    countryCode = data.getStringExtra("value");
                    // Codes shorter than four characters get a "+" prefix, so "86" becomes "+86",
                    // while "+852" has four characters and is kept.
                    countryCode = (countryCode.length() >= 4) ? countryCode : "+" + countryCode;
                    countryCodeText.setText(name + "(" + countryCode + ") ");
                    break;

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Hiding the tip first clears any earlier error before the tapped action runs.
        tipText.setVisibility(View.GONE);
        try {
            switch (view.getId()) {
                case R.id.tv_clause:
                    startActivity(new Intent(this, ClauseAty.class));
                    break;
                case R.id.bt_reget_code:
                    requestVerificationCode();
                    break;
                case R.id.iv_clause:
                    // Each tap flips the flag and swaps the icon to match it.
                    if (clauseAccepted) {// 由true---》false
                        clauseAccepted = false;
                        clauseIcon.setImageResource(R.drawable.remember_account1);
                    } else {// 由false---》true
                        clauseAccepted = true;
                        clauseIcon.setImageResource(R.drawable.remember_account);
                    }
                    break;
                case R.id.bt_next_step:
                    confirmPhoneDialog();
                    break;
                case R.id.tv_register_by_web:
                    startActivity(new Intent(this, MailboxRegistration.class));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_regist_activity);
        try {
            // initViews must come before bindListeners, and initData before setTitleByType, which
            // reads registType.
            initViews();
            bindListeners();
            initData();
            setTitleByType();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }
}
