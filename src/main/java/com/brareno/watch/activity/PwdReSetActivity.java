/*
 * Collects and confirms a new password, then either registers the account or resets its password,
 * depending on the type extra: 1 registers and any other value resets. onCreate reads the mobile
 * number, token, code and type from the launching intent and binds the views. The next-step click
 * validates the input and starts a worker thread. That thread stores the server response in a
 * field and signals a main-thread handler, which opens the login screen on success or shows the
 * response message as a toast.
 */
package com.brareno.watch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.RegisterResponse;
import com.pridanor.together.api.response.ResetPwdResponse;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.PreferenceStore;
import com.pridanor.together.utils.DeviceFactory;
import com.pridanor.together.utils.encoding.StringEncoder;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 注册的页面
 *
 */
public class PwdReSetActivity extends BaseLoginActivity implements OnClickListener {

	private EditText pwd1Input = null, pwd2Input = null;
	private Button nextButton;
	private PreferenceStore accountStore ;// used to store the input phone number
	/**
	 * Read by registerHandler after the worker thread finishes; it starts as an empty response, so
	 * the handler still has an object to check if the request throws before assigning a new one.
	 */
	private RegisterResponse registerResult = new RegisterResponse();
	ResetPwdResponse resetResult = new ResetPwdResponse();
	/**
	 * mobile, registerToken and verifyCode are filled from the intent extras mobile, cr and code,
	 * and all three are sent with both the register and the reset requests.
	 */
	String mobile = "", registerToken = "", verifyCode = null,password,confirmPassword;
	private CheckBox showPwd1CheckBox,showPwd2CheckBox;//是否显示输入的密码
	/**
	 * Mode flag from the type extra, default 1: 1 means register, any other value means reset, and
	 * the value is also passed into the reset request.
	 */
	int type = 1;
	/**
	 * Runs on the main thread once the registration thread finishes; on success it saves the
	 * mobile number with every space removed, so "138 0000" becomes "1380000", under the account
	 * key before opening login.
	 */
	Handler registerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (registerResult.isSuccess()) {
				// 注册结果成功
				accountStore.setAccount("account", mobile.trim().replaceAll(" ", ""));
				Intent intent = new Intent(PwdReSetActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(PwdReSetActivity.this, registerResult.getMessage(PwdReSetActivity.this), Toast.LENGTH_SHORT).show();
			}
		}};

		/**
		 * Reset counterpart of registerHandler; on success it goes straight to login without
		 * storing the account.
		 */
		Handler resetHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (resetResult.isSuccess()) {
					// 重置结果成功
					Intent intent = new Intent(PwdReSetActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(PwdReSetActivity.this, resetResult.getMessage(PwdReSetActivity.this), Toast.LENGTH_SHORT).show();
				}
			}};

	/**
	 * Binds the views and applies the mode-specific title, hints and button text; it reads type,
	 * so it must run after onCreate has read the extras.
	 */
	private void handleLoginResponse() {
		// 处理用户名密码输入
		try {
			findViewById(R.id.msg_back).setOnClickListener(this);
			pwd1Input = findViewById(R.id.pwd1);
			pwd2Input = findViewById(R.id.pwd2);
			nextButton = findViewById(R.id.next_step);
			if(type == 1){
				setTitleRes(R.string.register_from_mobile_number);
			}else{
				setTitleRes(R.string.reset_pwd_title);
				pwd1Input.setHint(getString(R.string.password_hide));
				pwd2Input.setHint(R.string.pwd_sure);
				nextButton.setText(getString(R.string.button_ok));
			}
			nextButton.setOnClickListener(this);
			showPwd1CheckBox = findViewById(R.id.cb_select);
			showPwd2CheckBox = findViewById(R.id.cb_select_again);

			// Checking the box shows the typed text; unchecking restores the class-text password
			// type so the characters are masked again.
			showPwd1CheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						pwd1Input.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					}else{
						pwd1Input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					}
				}
			});
			showPwd2CheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						pwd2Input.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					}else{
						pwd2Input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Validates the two fields in a fixed order and stops at the first failure with a toast: empty
	 * password, empty confirmation, mismatch, non-alphanumeric, then length outside 6 to 16. For
	 * example, "abc12" entered twice passes the first four checks but fails on length with 5
	 * characters.
	 */
	private void handleConfigUpdateResult() {

		try {
			password = pwd1Input.getText().toString();
			confirmPassword = pwd2Input.getText().toString();
			if(password == null || "".equals(password)){
				Toast.makeText(this, R.string.reg_pwd_null_tip, Toast.LENGTH_SHORT).show();
				return;
			}
			if(confirmPassword == null || "".equals(confirmPassword)){
				Toast.makeText(this, R.string.reg_re_pwd_not_null, Toast.LENGTH_SHORT).show();
				return;
			}
			if(!password.equals(confirmPassword)){
				Toast.makeText(this, R.string.reg_re_pwd_not_same, Toast.LENGTH_SHORT).show();
				return;
			}
			if(!AppUtils.isAlphanumeric(password)){
				Toast.makeText(this, R.string.edit_pwd_error, Toast.LENGTH_SHORT).show();
				return;
			}
			if(password.length() > 16 || password.length() < 6){
				Toast.makeText(this, R.string.edit_pwd_error_len, Toast.LENGTH_SHORT).show();
				return;
			}
			// A request starts only after every check has passed: registration for type 1, reset
			// otherwise.
			if(type == 1){
				showLoginErrorDialog();
			}else{
				resetPassword();
			}
		} catch (Exception e) {
			CrashReport.postCatchedException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Registers on a worker thread: the encoded password is packed with the mobile number, code
	 * and token into a Device and sent. The finally block signals registerHandler whether or not
	 * the call succeeded.
	 */
	private void showLoginErrorDialog() {
		showProgress(getString(R.string.dialog_delete_request));
		Thread t = new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					String encodeStr = StringEncoder.encode(password);
					Device theDevice = DeviceFactory.buildDeviceWithCredentials(
							PwdReSetActivity.this, 0, encodeStr, mobile, verifyCode,registerToken);
					registerResult = ApiRequests.register(theDevice);
				} catch (ApiException e) {
					CrashReport.postCatchedException(e);
					e.printStackTrace();
				} catch (Exception e1) {
					CrashReport.postCatchedException(e1);
					e1.printStackTrace();
				} finally {
					progressDialog.dismiss();
					registerHandler.sendEmptyMessage(0);
				}
			}
		};
		t.start();
	}

	/**
	 * Same pattern as registration, but it builds a signed device that also carries type, and it
	 * signals resetHandler.
	 */
	private void resetPassword(){
		showProgress(getString(R.string.dialog_delete_request));
		Thread t = new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					String encodeStr = StringEncoder.encode(password);
					Device theDevice = DeviceFactory.buildSignedDevice(
							PwdReSetActivity.this, 0, mobile, verifyCode,registerToken,type,encodeStr);
					resetResult = ApiRequests.resetPassword(theDevice);
				} catch (ApiException e) {
					CrashReport.postCatchedException(e);
					e.printStackTrace();
				} catch (Exception e1) {
					CrashReport.postCatchedException(e1);
					e1.printStackTrace();
				} finally {
					progressDialog.dismiss();
					resetHandler.sendEmptyMessage(0);
				}
			}
		};
		t.start();
	}

	@Override
	public void onLoginFailed() {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.next_step:
			handleConfigUpdateResult();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.pwd_reset_activity);
			// The extras must be read before handleLoginResponse, because the view setup branches
			// on type.
			Intent intent = getIntent();
			mobile = intent.getStringExtra("mobile");
			registerToken = intent.getStringExtra("cr");
			verifyCode = intent.getStringExtra("code");
			type = intent.getIntExtra("type", 1);
			accountStore = new PreferenceStore(this);
			handleLoginResponse();
		} catch (Exception e) {
			e.printStackTrace();
		}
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
