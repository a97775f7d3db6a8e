/*
 * Runs the step where the user types the code sent to their phone or asks for a new one, and sends
 * it through ApiRequests.checkPhoneNumber on a background thread. onCreate takes the phone number,
 * region code, mode and device id from the launching intent. Each network thread stores its reply
 * in checkResponse and then posts to resultHandler, which reads that reply on the main thread.
 * isResend, set just before a thread starts, tells the handler which kind of request the reply
 * answers. mode picks the follow-up: a result dialog for modes 2 and 3, and the password reset
 * screen for any other value.
 */
package com.brareno.watch.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.PhoneNumCheckResponse;
import com.pridanor.together.commons.PreferenceStore;
import com.pridanor.together.utils.DeviceFactory;

public class VerificationCodeActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView codeView = null;
	private TextView phoneView = null;
	private Button nextButton;
	private PreferenceStore accountManager;

	/**
	 * Shared between the worker threads, which replace it, and resultHandler, which reads it after
	 * their message arrives; it starts as an empty response so a value exists before any request
	 * runs.
	 */
	private PhoneNumCheckResponse checkResponse = new PhoneNumCheckResponse();

	String code = null;
	String mobile = "";
	String countryCode = "";
	/**
	 * Taken from the "sign" extra and defaulting to 1; 2 and 3 end in a result dialog and a saved
	 * account, and any other value leads on to PwdReSetActivity.
	 */
	int mode = 1;
	int deviceId = 0;

	private View popupView = null;
	private View popupContent = null;

	/**
	 * True for a resend and false for a code submission; it must be set before the thread starts
	 * because resultHandler reads it only once the reply arrives.
	 */
	boolean isResend = false;

	/**
	 * @Field @resultHandler ：处理验证请求结果
	 */
	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Both worker threads post here from finally, even after an exception returned
				// early; the verify thread then leaves the empty response it set when it started.
				if (checkResponse.isSuccess()) {
					if (isResend) {
						Toast.makeText(VerificationCodeActivity.this,
								R.string.code_waiting, Toast.LENGTH_SHORT)
								.show();
					} else {
						// Modes 2 and 3 save the number as the stored account after trimming it
						// and removing every space, e.g. "555 0100" becomes "5550100"; the dialog
						// opened first leads to LoginActivity.
						if (mode == 2) {
							// 账号更换
							showResultDialog(
									R.string.account_update_success_title,
									R.string.account_update_success_hint);
							// 更新本地的账号信息
							accountManager.setAccount("account", mobile
									.trim().replaceAll(" ", ""));
						} else if (mode == 3) {
							// 手机修改
							showResultDialog(
									R.string.phone_modify_success_title,
									R.string.phone_modify_success_hint);
							// 更新本地的账号信息
							accountManager.setAccount("account", mobile
									.trim().replaceAll(" ", ""));
						} else {
							// Any other mode passes the number, region code, typed code and mode
							// (as "type") to PwdReSetActivity and closes this screen, so going
							// back does not return here.
							Intent intent = new Intent(VerificationCodeActivity.this,
									PwdReSetActivity.class);
							intent.putExtra("mobile", mobile);
							intent.putExtra("cr", countryCode);
							intent.putExtra("code", code);
							intent.putExtra("type", mode);
							startActivity(intent);
							finish();
						}
					}
				} else {
					Toast.makeText(
							VerificationCodeActivity.this,
							checkResponse
									.getMessage(VerificationCodeActivity.this),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * @Title: initViews
	 * @Description: 初始化
	 */
	private void initViews() {
		try {
			setTitleRes(R.string.code_title);
			findViewById(R.id.reget_code).setOnClickListener(this);
			findViewById(R.id.msg_back).setOnClickListener(this);
			codeView = findViewById(R.id.code);
			phoneView = findViewById(R.id.phoneNum);
			nextButton = findViewById(R.id.next_step);
			// 显示区号+手机号
			phoneView.setText(countryCode + " " + mobile);
			nextButton.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The OK button closes the dialog and opens LoginActivity without finishing this activity.
	 */
	private void showResultDialog(int titleResource, int messageResource) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(titleResource);
			builder.setMessage(messageResource);
			builder.setPositiveButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(
									VerificationCodeActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: submitCode
	 * @Description: 提交验证码
	 */
	private void submitCode() {
		try {

			// An empty field only shows a toast, so no request is sent and isResend keeps its last
			// value.
			if (codeView.getText().toString() == null
					|| "".equals(codeView.getText().toString())) {
				Toast.makeText(VerificationCodeActivity.this,
						R.string.code_isempty, Toast.LENGTH_SHORT).show();
			} else {
				code = codeView.getText().toString();
				isResend = false;
				verifyCode();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: verifyCode
	 * @Description: 校验验证码
	 */
	private void verifyCode() {
		// The worker's finally block closes this progress dialog whether the request returns or
		// throws.
		showProgress(getString(R.string.dialog_delete_request));
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					checkResponse = new PhoneNumCheckResponse();

					// DeviceFactory signs the device id, number, typed code, region code and mode
					// into one request object.
					Device device = DeviceFactory.buildSignedDevice(
							VerificationCodeActivity.this, deviceId, mobile,
							code, countryCode, mode, "");
					checkResponse = ApiRequests.checkPhoneNumber(device);

				} catch (ApiException e) {
					e.printStackTrace();
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				} finally {
					progressDialog.dismiss();
					resultHandler.sendEmptyMessage(0);
				}

			}
		}.start();
	}

	/**
	 * @Title: resendCode
	 * @Description: 重新获取验证码
	 */
	private void resendCode() {
		showProgress(getString(R.string.dialog_delete_request));
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// Builds the same signed device as verifyCode but with a null code, which is
					// what sets a resend request apart from a code check on the same API call.
					Device device = DeviceFactory.buildSignedDevice(
							VerificationCodeActivity.this, deviceId, mobile,
							null, countryCode, mode, "");
					checkResponse = ApiRequests.checkPhoneNumber(device);
				} catch (ApiException e) {
					e.printStackTrace();
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				} finally {
					progressDialog.dismiss();
					resultHandler.sendEmptyMessage(0);
				}

			}
		}.start();
	}

	private void showResendPopup() {
		try {
			// The popup is inflated and attached to the window's decor view once; later calls
			// reuse it and only make it visible and replay the slide-up animation on its content.
			if (popupView == null) {
				popupView = LayoutInflater.from(this).inflate(
						R.layout.reget_code_view, null);
				popupContent = popupView.findViewById(R.id.chooseheader_bottom_view);
				ViewGroup vg = (ViewGroup) getWindow().getDecorView();
				vg.addView(popupView);
				popupView.findViewById(R.id.cancel).setOnClickListener(this);
				popupView.findViewById(R.id.regetcode).setOnClickListener(this);
			}
			Animation am = AnimationUtils.loadAnimation(this,
					R.anim.from_bottom_to_top);
			popupView.setVisibility(View.VISIBLE);
			popupContent.startAnimation(am);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the popup GONE only when the slide-down ends, so it stays visible while it animates.
	 * This relies on showResendPopup having created the views, which holds because only the
	 * popup's own buttons call this method.
	 */
	private void hideResendPopup() {
		try {
			Animation am = AnimationUtils.loadAnimation(this,
					R.anim.from_top_to_bottom);
			am.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					popupView.setVisibility(View.GONE);
				}
			});
			popupContent.startAnimation(am);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			super.onClick(v);
			switch (v.getId()) {
			case R.id.reget_code:
				showResendPopup();
				break;
			case R.id.next_step:
				submitCode();
				break;
			case R.id.cancel:
				hideResendPopup();
				break;
			// The popup is hidden and isResend set before the request starts, so the handler shows
			// the waiting toast instead of acting on a verification.
			case R.id.regetcode:
				hideResendPopup();
				isResend = true;
				resendCode();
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
			setContentView(R.layout.code_activity);
			Intent intent = getIntent();
			// Extras read here: "mobile", "cr" (region code), "sign" (mode) and "deviceId".
			mobile = intent.getStringExtra("mobile");
			countryCode = intent.getStringExtra("cr");
			mode = intent.getIntExtra("sign", 1);
			deviceId = intent.getIntExtra("deviceId", 0);
			accountManager = new PreferenceStore(this);
			initViews();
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
