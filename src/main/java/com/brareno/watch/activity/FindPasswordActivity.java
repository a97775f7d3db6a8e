/*
 * Lets a user request a password reset by entering an account that is either all digits or an
 * email address. A tap on the send button validates the input and then runs the request on a
 * background thread; the underlined text sends it again without checking. The worker stores the
 * server response in a field and posts an empty message, and processMessage shows a toast saying
 * whether the email went out. Back, from the button or the key, returns from the second layout to
 * the first, or finishes the activity.
 */
package com.brareno.watch.activity;

import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.PasswordFindResponse;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.utils.DeviceFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener{
	private EditText accountInput = null;	//账号输入
	private LinearLayout firstLayout = null;//第一层
	private LinearLayout secondLayout = null;//第二层
	private Button sendButton = null;
	private TextView sendTextView = null;
	private TextView sendMailView = null;
	private ImageView backButton = null;
	/**
	 * Written by the request thread and read by processMessage; it stays null, or keeps an earlier
	 * result, when the call throws.
	 */
	private PasswordFindResponse passwordFindResponse = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpassword);
		try{
			accountInput = findViewById(R.id.account);
			firstLayout = findViewById(R.id.first);
			secondLayout = findViewById(R.id.two);
			sendButton = findViewById(R.id.sending_btn);
			sendTextView = findViewById(R.id.sending_tv);
			sendMailView = findViewById(R.id.sendmail);
			backButton = findViewById(R.id.back);
			sendButton.setOnClickListener(this);
			sendTextView.setOnClickListener(this);
			backButton.setOnClickListener(this);
			sendTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Returns true for an all-digit account or a valid email address, and false after showing a
	 * toast otherwise. For example "12345" passes, while "abc" fails the format check because it
	 * is not numeric and has no "@".
	 */
	private boolean validateAccount() {
		try{
			String accountStr = accountInput.getText().toString().trim();
			if ("".equals(accountStr) || accountStr == null) {
				Toast.makeText(this, R.string.account_not_null, Toast.LENGTH_SHORT).show();
				return false;
			}
			else{
				Pattern pattern = Pattern.compile("^[0-9]*$");
				Matcher matcher = pattern.matcher(accountStr);
				if (!matcher.matches() && !accountStr.contains("@")) {
					Toast.makeText(this, R.string.account_format_error, Toast.LENGTH_SHORT).show();
					return false;
				}
				else{
					// Input that is not numeric but contains "@" must also pass
					// AppUtils.isEmailValid.
					if (!matcher.matches() && !AppUtils.isEmailValid(accountStr)) {
						Toast.makeText(this, R.string.edit_email_error, Toast.LENGTH_SHORT).show();
						return false;
					}
				}
			}
		}catch(Resources.NotFoundException e){
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Runs the network call off the main thread so the UI is not blocked while it waits.
	 */
	public void requestPassword(){
		new Thread(){
			public void run() {
				try{
					super.run();
					Device device = new Device();
					DeviceFactory.fillDeviceDetails(FindPasswordActivity.this, device);
					try
					{
						passwordFindResponse = ApiRequests.findPassword(accountInput.getText().toString().trim(), device);
					}catch (ApiException ex){
						ex.printStackTrace();
					} finally{
						// Sent in finally, so a result toast is always triggered even when
						// findPassword throws ApiException.
						messageHandler.sendEmptyMessage(0);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.start();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Shows success only when a response exists and reports success; a null response, as after an
	 * ApiException, shows the failure toast.
	 */
	@Override
	protected boolean processMessage(Message message) {
		try{
			if (passwordFindResponse != null && passwordFindResponse.isSuccess()) {
				Toast.makeText(this, R.string.email_send_ok, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.email_send_failed, Toast.LENGTH_SHORT).show();
			}
		}catch(Resources.NotFoundException e){
			e.printStackTrace();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		try{
			switch(v.getId()){
			case R.id.back:
				if (firstLayout.getVisibility() == View.GONE) {
					firstLayout.setVisibility(View.VISIBLE);
					secondLayout.setVisibility(View.GONE);
				}else {
					finish();
				}
				break;
			case R.id.sending_btn:
				if (validateAccount()){
					requestPassword();
				}
				break;
			// The underlined text resends the request without running validateAccount.
			case R.id.sending_tv:
				requestPassword();
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * When the first layout is hidden, Back shows it again instead of leaving; otherwise the
	 * activity finishes. super.onKeyDown still runs afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try{
				if (firstLayout.getVisibility() == View.GONE) {
					firstLayout.setVisibility(View.VISIBLE);
					secondLayout.setVisibility(View.GONE);
				}else {
					finish();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
