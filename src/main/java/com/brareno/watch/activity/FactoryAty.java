/*
 * Confirms a factory reset of one device with a password. On create it reads the device and a
 * password-type flag from the intent and asks the server to send a password. The user enters it,
 * and it is checked by a control request. On success the device is removed from the user context,
 * its rows are deleted from tb_msg and tb_sys_msg, and two refresh broadcasts are sent. Both
 * requests run on worker threads that store their response in a field and post a message code, and
 * the handler reads the matching field on the main thread.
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
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.LocatorControlV3Response;
import com.pridanor.together.api.response.SendPwdResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.location.DeviceScreen;

/**
 * 恢复出厂设置页面
 *
 */
public class FactoryAty extends BaseActivity implements DeviceScreen {
	
	private Device device;
	private SendPwdResponse sendPwdResponse = null;
	private LocatorControlV3Response locatorResponse = null;
	/**
	 * A value of 1 shows the tip image and resend button with the pwd_tip text; any other value
	 * hides both and uses pwd_tip2.
	 */
	private int pwdType;
	private ProgressDialog progressDialog;
	private EditText pwdEdit;
	
	private final int sendPwdMessage = 0;
	private final int verifyPwdMessage = 1;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				dismissProgress();
				
				if(msg.what == sendPwdMessage) {
					// Any failure of the password request, whether the first request or a resend,
					// shows a toast and closes the screen.
					if(sendPwdResponse == null ||!sendPwdResponse.isSuccess()) {
						Toast.makeText(FactoryAty.this, sendPwdResponse == null ? getString(R.string.reg_net_error) : sendPwdResponse.getSafeMessage(), Toast.LENGTH_SHORT).show();
						FactoryAty.this.finish();
					}
					
					
				} else if(msg.what == verifyPwdMessage) {
					
					if(locatorResponse == null || !locatorResponse.isSuccess()) {
						Toast.makeText(FactoryAty.this, locatorResponse == null ? getString(R.string.reg_net_error) : locatorResponse.getSafeMessage(), Toast.LENGTH_SHORT).show();
					} else {
						String sdid = "" + device.getDeviceId();
						ToroApplication.userContext.sortDevices();
						ToroApplication.userContext.removeDevice(device.getDeviceId());
						
						ToroApplication.userContext.sortDevices();
						String sSQL2 = String.format("DELETE FROM tb_msg WHERE friend_id = %s or device_id = %s", sdid, sdid);
						DBHelper.getInstance(FactoryAty.this).getDatabase().execSQL(sSQL2);
						
						// Also removes rows whose friend or target starts with the id and a comma.
						// %% becomes a literal %, so for id 42 the pattern is '42,%'.
						String sSQL3 = String.format("DELETE FROM tb_sys_msg WHERE friend_id = %s or device_id = %s or friend like '%s,%%' or target like '%s,%%'", sdid, sdid, sdid, sdid);
						DBHelper.getInstance(FactoryAty.this).getDatabase().execSQL(sSQL3);
						
						// These broadcasts let other screens refresh their system messages and
						// member list after the removal.
						Intent intent = new Intent();
						intent.setAction("action_refresh_sys");
						FactoryAty.this.sendBroadcast(intent);
						
						Intent intent2 = new Intent();
						intent2.setAction("action_refresh_memberlist");
						FactoryAty.this.sendBroadcast(intent2);
						
						Toast.makeText(FactoryAty.this, R.string.back_to_factory_success, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 显示进度条
	 */
	private void showProgress() {
		try {
			progressDialog = new ProgressDialog(FactoryAty.this);
			progressDialog.setMessage(getString(R.string.add_member_waiting));
			progressDialog.setCancelable(false);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 验证密码有效性
	 * @param pwd
	 * @return
	 */
	private boolean isPasswordValid(String pwd) {
		try {
			// Accepts 6 to 16 characters inclusive. A 5-character entry gets the length toast, and
			// a 16-character entry goes on to the alphanumeric check.
			if((pwd.length() > 16) || (pwd.length() < 6)) {
		        Toast.makeText(this, R.string.edit_pwd_error_len, Toast.LENGTH_LONG).show();
		        return false;
		    }
		    if(!AppUtils.isAlphanumeric(pwd)) {
		        Toast.makeText(this, R.string.edit_pwd_error, Toast.LENGTH_LONG).show();
		        return false;
		    }
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	    return true;
	}
	
	/**
	 * 关闭进度条
	 */
	private void dismissProgress() {
		// Does nothing when no dialog exists or it is already closed, as after a resend, which
		// shows no dialog.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * 初始化组件
	 */
	public void initViews(){
		try {
			pwdEdit = findViewById(R.id.pwd_edit);
			ImageView tipView = findViewById(R.id.pwd_tip_img);
			TextView tipTitle = findViewById(R.id.password_tip);
			tipTitle.setText(pwdType == 1 ? R.string.pwd_tip : R.string.pwd_tip2);
			tipView.setVisibility(pwdType == 1 ? View.VISIBLE : View.GONE);
			// The resend button follows the tip image's visibility, so both appear only when
			// pwdType is 1.
			findViewById(R.id.pwd_resend_btn).setVisibility(tipView.getVisibility());
			
			// msg_back has no case in this class's switch, so its click is left to super.onClick.
			findViewById(R.id.msg_back).setOnClickListener(this);
			findViewById(R.id.send_btn).setOnClickListener(this);
			findViewById(R.id.pwd_resend_btn).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 核对密码
	 */
	public void verifyPassword(final String pwd) {
		
		showProgress();
		new Thread(){
			@Override
			public void run() {
				super.run();
				
				try {
					// Sends command 13 with argument 1 and the password wrapped in a small JSON
					// object; the result comes back as message code 1.
					locatorResponse = ApiRequests.controlLocatorV3(ToroApplication.userContext.getUserId(), device.getDeviceId(), 13, 1, String.format("{password:\"%s\"}", pwd));
				} catch (ApiException e) {
					e.printStackTrace();
				} finally {
					// Sent in finally so the dialog always closes; a null response is reported as
					// a network error.
					handler.sendEmptyMessage(verifyPwdMessage);
				}
			};
		}.start();
	}
	
	/**
	 * 请求密码
	 */
	public void requestPassword() {
		
		new Thread() {
			@Override
			public void run() {
				super.run();
				
				try {
					sendPwdResponse = ApiRequests.sendPassword(ToroApplication.userContext.getProfile(), device);
				} catch (ApiException e) {
					e.printStackTrace();
				} finally {
					Message msg = new Message();
					msg.what = sendPwdMessage;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
			case R.id.send_btn:
				String pwd = pwdEdit.getText().toString().trim();
	            if(isPasswordValid(pwd)){
					verifyPassword(pwd);
	            }
				break;
			case R.id.pwd_resend_btn:
				// A resend shows no progress dialog, and its result is handled like the first
				// request.
				requestPassword();
				break;
		}
	}
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.factory);
		try {
			device = (Device)this.getIntent().getExtras().get("device");
			// pwdType must be read before initViews, which picks texts and visibility from it.
			pwdType = this.getIntent().getExtras().getInt("push_password");
			initViews();
			requestPassword();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
