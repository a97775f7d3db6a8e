/*
 * Screen for choosing how to recover a password; the phone option opens RegistActivity with "type"
 * 4, and the back view's click is passed to the superclass first.
 */
package com.brareno.watch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class FindPwdSelectActivity extends BaseLoginActivity implements View.OnClickListener{
	private TextView fromPhoneView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.find_pwd_select_activity);
			handleLoginResponse();
			setTitleRes(R.string.find_password);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Connects the back view and the phone option to this activity's onClick.
	 */
	private void handleLoginResponse(){
		try {
			findViewById(R.id.msg_back).setOnClickListener(this);
			fromPhoneView = findViewById(R.id.from_phone);
			fromPhoneView.setOnClickListener(this);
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
	@Override
	public void onClick(View v) {
		try {
			// super.onClick runs first for every view, including msg_back, before this activity
			// checks for the phone option.
			super.onClick(v);
			switch (v.getId()) {
			case R.id.from_phone:{
				Intent intent = new Intent(FindPwdSelectActivity.this, RegistActivity.class);
				intent.putExtra("type", 4);
				startActivity(intent);
			}
			break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onLoginFailed() {
		
	}
}
