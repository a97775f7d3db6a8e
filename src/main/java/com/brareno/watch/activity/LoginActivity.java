/*
 * Collects an account and password, validates them, writes them into the shared
 * ToroApplication.configure and starts a login through the base class's reloadUser(2). The login
 * button and the network-connected callback both go through handleLoginResponse, which runs
 * handleConfigUpdateResult first and only then shows progress and disables the button;
 * onLoginFailed reverses both. onClick also routes to registration and password recovery and
 * toggles the remember-account flag. onKeyDown requires two back presses within 2000 ms before it
 * broadcasts a close action and finishes.
 */
package com.brareno.watch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.model.Configure;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.PreferenceStore;
import com.pridanor.together.service.NotifyService;
import com.pridanor.together.utils.encoding.StringEncoder;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登录处理页面
 */
public class LoginActivity extends BaseLoginActivity {
	private EditText  accountInput = null, passwordInput = null;
	private TextView registerText = null;
	private TextView forgotPasswordText;
	private Button loginButton = null;
	private ImageView backButton = null, rememberIcon = null;
	private ProgressBar progressBar = null;
	private ImageView clearButton = null;
	private ArrayList<String> accounts = null;
	private PreferenceStore storage;
	private CheckBox agreeCheckBox;
	/**
	 * Toggled by the remember icon and copied into configure at the start of every login attempt.
	 */
	private Boolean rememberAccount = true;
	/**
	 * Starts at 0, so the first back press is always treated as a first press.
	 */
	private long lastBackPressTime = 0;

	private void handleLoginResponse() {
		try {
			// Written before validation, so the flag is recorded even when the form is rejected.
			ToroApplication.configure.setIsaccount(rememberAccount);
			if (this.handleConfigUpdateResult()) {
				this.progressBar.setVisibility(View.VISIBLE);
				this.loginButton.setEnabled(false);
				
				String account = accountInput.getText().toString();
				
				String p = passwordInput.getText().toString().trim();
				
				p = StringEncoder.encode(p);
				
				// loginAccount comes from the base class. When the stored account differs from it
				// and the typed account is not the stored device id as text, configure is replaced
				// by a new object, which drops every other stored field. Example: device id 12345
				// with "12345" typed keeps the existing configure and only overwrites the account
				// and password.
				if (!ToroApplication.configure.getAccount().equals(this.loginAccount)
						
						&& !account.equals(ToroApplication.configure.getDeviceid()+"")) {
					ToroApplication.configure = new Configure();
					ToroApplication.configure.setIsaccount(rememberAccount);
					ToroApplication.configure.setAccount(
							this.accountInput.getText().toString().trim());
					ToroApplication.configure.setPwd(StringEncoder
							.encode(this.passwordInput.getText().toString().trim()));
				}else {
					ToroApplication.configure.setAccount(
							this.accountInput.getText().toString().trim());
					ToroApplication.configure.setPwd(StringEncoder
							.encode(this.passwordInput.getText().toString().trim()));
				}
				// Runs only after validation has passed; reloadUser is given 2.
				this.reloadUser(2);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Returns true only when every rule passes; otherwise it shows a toast for the first rule that
	 * fails. Exceptions are printed and leave the result false.
	 */
	private boolean handleConfigUpdateResult() {
		boolean flg = false;

		try {
			String account = accountInput.getText().toString().trim();
			String password = passwordInput.getText().toString().trim();

			if ("".equals(account) || account == null) {
				Toast.makeText(this, R.string.account_not_null,
						Toast.LENGTH_SHORT).show();
			}else if(account != null && !account.contains("@") && account.trim().length() != 11){
				Toast.makeText(this, "手机号码格式不正确!", Toast.LENGTH_LONG).show();
			}else if ("".equals(password) || password == null){
				Toast.makeText(this, R.string.reg_pwd_null_tip, Toast.LENGTH_SHORT)
						.show();
			}else {

				// Accepts only digits; an account that fails this must contain "@" and then be a
				// valid email according to AppUtils.
				Pattern pattern = Pattern.compile("^[0-9]*$");
				Matcher matcher = pattern.matcher(account);

				if (!matcher.matches() && !account.contains("@")) {
					Toast.makeText(this, R.string.account_format_error,
							Toast.LENGTH_SHORT).show();
				}
				// 验证用户名是否合法
				else if (!matcher.matches() && !AppUtils.isEmailValid(account)) {
					Toast.makeText(this, R.string.edit_email_error,
							Toast.LENGTH_SHORT).show();
				} else if (!AppUtils.isAlphanumeric(password)) {
					Toast.makeText(this, R.string.edit_pwd_error,
							Toast.LENGTH_SHORT).show();
				} else if (password.length() < 6 || password.length() > 16) {
					Toast.makeText(this, R.string.edit_pwd_error_len,
							Toast.LENGTH_SHORT).show();
				}else {
					flg = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return flg;

	}

	/**
	 * Re-enabling the button disabled in handleLoginResponse lets the user retry.
	 */
	@Override
	public void onLoginFailed() {
		try {
			// This productId value adds a second toast; the generic login-failed toast and UI
			// reset still follow in every case.
			if (ToroApplication.productId==3053) {
				Toast.makeText(LoginActivity.this, R.string.not_gaotai_user, 
						Toast.LENGTH_SHORT).show();
			}
			this.progressBar.setVisibility(View.INVISIBLE);
			this.loginButton.setEnabled(true);
			Toast.makeText(LoginActivity.this, R.string.login_failed,
					Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Retries the form through the same validation, so invalid input only produces a toast.
	 */
	@Override
	protected void onNetworkConnected() {
		this.handleLoginResponse();
	}


	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back:
				this.finish();
				break;
			case R.id.regist:
				// Chinese-language devices register through RegistActivity with type 1; other
				// languages use the email registration form.
				if ("zh".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
					Intent rIntent = new Intent(LoginActivity.this,
							RegistActivity.class);
					rIntent.putExtra("type", 1);
					startActivity(rIntent);
				} else {
					startActivity(new Intent(LoginActivity.this,
							MailboxRegistration.class));
				}
				break;
			case R.id.findpassword:
				Intent rIntent = new Intent(LoginActivity.this,
						RegistActivity.class);
				// Password recovery uses the same RegistActivity, with type 4.
				rIntent.putExtra("type", 4);
				startActivity(rIntent);
				break;
			case R.id.login_btn:
				this.handleLoginResponse();
				break;
			case R.id.iv_remember_account:
				// The icon switches to remember_account when the flag is on and remember_account1
				// when it is off.
				if (rememberAccount) {
					rememberAccount = false;
					rememberIcon.setImageResource(R.drawable.remember_account1);
				} else {
					rememberAccount = true;
					rememberIcon.setImageResource(R.drawable.remember_account);
				}
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		try {
			super.onCreate(savedInstanceState);
			// Must come before setContentView; Android rejects window features that are requested
			// after content is set.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			setContentView(R.layout.login);
			this.registerText = findViewById(R.id.regist);
			this.registerText.setOnClickListener(this);
			this.accountInput = findViewById(R.id.username);
			this.passwordInput = findViewById(R.id.password);
			this.forgotPasswordText = findViewById(R.id.findpassword);
			this.loginButton = findViewById(R.id.login_btn);
			this.backButton = findViewById(R.id.back);
			this.clearButton = findViewById(R.id.moreid);
			this.progressBar = findViewById(R.id.probar);
			this.rememberIcon = findViewById(R.id.iv_remember_account);
			this.agreeCheckBox = findViewById(R.id.cb_select);
			// This checkbox controls password visibility, not agreement.
			this.agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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

			this.forgotPasswordText.setOnClickListener(this);

			this.loginButton.setOnClickListener(this);
			this.backButton.setOnClickListener(this);
			this.rememberIcon.setOnClickListener(this);

			storage = new PreferenceStore(this);
			// Prefills the account saved under "account".
			accountInput.setText(storage.getAccount("account"));
			accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Runs on both gaining and losing focus and removes every space. Example: "138
					// 0013 8000" becomes "13800138000", which passes the 11-character check.
					if (LoginActivity.this.accountInput.getText() != null
							&& LoginActivity.this.accountInput.getText()
							.toString() != null) {
						LoginActivity.this.accountInput
								.setText(LoginActivity.this.accountInput
										.getText().toString().trim()
										.replaceAll(" ", ""));
					}
				}
			});
			this.clearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears only the account field; the password is kept.
					accountInput.setText("");
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A press more than 2000 ms after the last one only shows a toast and records the
			// time. A second press within 2000 ms exits. Example: presses at 0 and 1500 ms exit,
			// while presses at 0 and 2500 ms show the toast twice.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				if(ToroApplication.backgroundFlag == 0){
					Toast.makeText(LoginActivity.this, R.string.click_again,
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(LoginActivity.this, R.string.into_background,
							Toast.LENGTH_SHORT).show();
				}
				lastBackPressTime = System.currentTimeMillis();
			} else {
				if(ToroApplication.backgroundFlag == 0){
					// The notification service is stopped only when backgroundFlag is 0.
					stopService(new Intent(LoginActivity.this, NotifyService.class));
				}
				Intent close_i = new Intent();// 发出结束程序命令
				close_i.setAction("action_CLOSE");
				sendBroadcast(close_i);
				finish();
			}
			// Consumes the back key, so the default back behaviour never runs for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
}
