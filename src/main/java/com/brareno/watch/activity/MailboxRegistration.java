/*
 * Handles email registration: it validates the email, phone number and a repeated password, then
 * builds a Device on a background thread with the encoded password, phone, email and area code,
 * and sends it with ApiRequests.registerEmail. The thread stores the reply in registerResponse
 * and, in its finally block, dismisses the progress dialog and posts to resultHandler, which runs
 * on the main thread and either shows the success dialog or toasts the server's message. areaCode
 * starts as "+86" and is replaced by results for request 100.
 */
package com.brareno.watch.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.response.RegEmailResponse;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.utils.DeviceFactory;
import com.pridanor.together.utils.encoding.StringEncoder;

public class MailboxRegistration extends BaseActivity implements View.OnClickListener {
	private EditText emailInput;
	private TextView areaCodeText;
	private ImageView areaCodeButton;
	private EditText passwordInput;
	private EditText passwordAgainInput;
	private Button registerButton;
	private EditText phoneInput;
	/**
	 * Sent with the registration and shown in areaCodeText; onActivityResult normalises new
	 * values.
	 */
	private String areaCode = "+86";
	private RegEmailResponse registerResponse;
	private CheckBox passwordCheckBox;
	private CheckBox passwordAgainCheckBox;
	/**
	 * Bound to the main looper because it is created while the activity is constructed. The
	 * message contents are ignored, and only registerResponse is read.
	 */
	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (registerResponse.isSuccess()) {
					showRegisterSuccessDialog();
				} else {
					Toast.makeText(MailboxRegistration.this,
							registerResponse.getMessage(MailboxRegistration.this),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	private void initViews() {
		try {
			setTitleRes(R.string.register_from_web);
			this.emailInput = findViewById(R.id.et_mail);
			this.phoneInput = this.findViewById(R.id.et_phone);
			this.areaCodeText = this.findViewById(R.id.tv_area_code);
			this.areaCodeButton = this.findViewById(R.id.iv_area_code);
			this.passwordInput = this.findViewById(R.id.et_password);
			this.passwordAgainInput = (EditText) this
					.findViewById(R.id.et_password_again);
			this.registerButton = this.findViewById(R.id.bt_regist);
			this.passwordCheckBox = this.findViewById(R.id.cb_select);
			this.passwordAgainCheckBox = this.findViewById(R.id.cb_select_again);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initListeners() {
		try {
			this.areaCodeText.setOnClickListener(this);
			this.areaCodeButton.setOnClickListener(this);
			this.registerButton.setOnClickListener(this);
			this.findViewById(R.id.msg_back).setOnClickListener(this);
			this.passwordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						//如果选中，显示密码
						passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					} else {
						//否则隐藏密码
						passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
				}
			});
			this.passwordAgainCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						//如果选中，显示密码
						passwordAgainInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					} else {
						//否则隐藏密码
						passwordAgainInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 注册信息处理
	 */
	private void register() {
		// Checks run in order and only the first failure is reported. Example: a valid email and
		// phone with "abc123" typed twice reaches the request, while "abc12" typed twice stops at
		// the length check.
		try {
			final String phoneNumber = phoneInput.getText().toString().trim();
			final String email = emailInput.getText().toString().trim();
			final String password = passwordInput.getText().toString().trim();
			final String passwordAgain = passwordAgainInput.getText()
					.toString().trim();
			if (!AppUtils.isEmailValid(email)) {
				Toast.makeText(this, R.string.edit_email_error,
						Toast.LENGTH_LONG).show();
			} else if (!AppUtils.isPhoneValid(phoneNumber, 1)) {
				Toast.makeText(this, R.string.reg_phone_len_tip,
						Toast.LENGTH_LONG).show();
			}else if ("".equals(password) || password == null){
				Toast.makeText(this, R.string.reg_pwd_null_tip,
						Toast.LENGTH_SHORT).show();
			}else if ("".equals(passwordAgain) || passwordAgain == null) {
				Toast.makeText(this, R.string.reg_re_pwd_not_null,
						Toast.LENGTH_SHORT).show();
			}else if (!password.equals(passwordAgain)){
				Toast.makeText(this, R.string.reg_re_pwd_not_same,
						Toast.LENGTH_SHORT).show();
			}else if (!AppUtils.isAlphanumeric(password)) {
				Toast.makeText(this, R.string.edit_pwd_error,
						Toast.LENGTH_SHORT).show();
			}else if (password.length() != 6) {
				Toast.makeText(this, R.string.edit_pwd_error_len,
						Toast.LENGTH_SHORT).show();
			}else {
				// The dialog shown here is dismissed by the worker's finally block.
				showProgress(getString(R.string.dialog_delete_request));

				new Thread() {
					@Override
					public void run() {
						super.run();
						String pwd = StringEncoder
								.encode(password);
						Device device = DeviceFactory.buildDeviceWithContact(
								MailboxRegistration.this, 0, pwd,
								phoneNumber, email, areaCode);
						try {
							registerResponse = ApiRequests.registerEmail(device);


						} catch (ApiException e) {
							e.printStackTrace();

						} catch (Exception e) {
							e.printStackTrace();

						} finally {
							// Both calls run whether the request succeeds or throws, so the
							// handler is always told that the attempt has ended.
							progressDialog.dismiss();
							resultHandler.sendEmptyMessage(0);
						}
					}
				}.start();
			}
		} catch (Resources.NotFoundException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The message is built from an HTML string resource. The yes button opens LoginActivity
	 * without finishing this screen.
	 */
	private void showRegisterSuccessDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.set_phone_tip);
			builder.setMessage(Html.fromHtml(getString(R.string.mailbox_prompt)));
			builder.setNegativeButton(R.string.button_yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(MailboxRegistration.this, LoginActivity.class);
							startActivity(intent);
						}
					});
			builder.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 100:
					try {
						String name = data.getStringExtra("name");
						areaCode = data.getStringExtra("value");
						// Values shorter than four characters gain a "+". Example: "86" becomes
						// "+86", and "+852" is kept; the label then reads "name(+86) ".
						areaCode = areaCode.length() >= 4 ? areaCode : "+"+areaCode;
						areaCodeText.setText(name + "(" + areaCode + ") ");
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Every click is first passed to BaseActivity.onClick; only bt_regist is handled here.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		try {
			switch (v.getId()) {
				case R.id.bt_regist:
					register();
					break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up the views, and the listeners are
		// attached afterwards because they use those fields.
		setContentView(R.layout.mailboxregistration);
		try {
			this.initViews();
			this.initListeners();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
