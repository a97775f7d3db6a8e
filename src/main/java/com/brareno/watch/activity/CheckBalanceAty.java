/*
 * Lets the user ask the device named by the deviceId intent extra for its balance. A click on the
 * check button shows an alert when the device is not online; otherwise it calls requestBalance
 * with type 11 and value 1. requestBalance shows a non-cancelable progress dialog and calls the
 * locator control API on a worker thread. It posts the response as message 11 to responseHandler,
 * which toasts the outcome and dismisses the dialog.
 */
package com.brareno.watch.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.LocatorControlV3Response;
import com.pridanor.together.application.ToroApplication;

public class CheckBalanceAty extends BaseActivity {

	private Device device;
	/**
	 * Replaced on every showProgress4 call, so the handler dismisses whichever dialog was shown
	 * last.
	 */
	private ProgressDialog progressDialog11;
	Handler responseHandler = new Handler() {
		public void handleMessage(Message msg) {
			try 
			{
				if (msg.what==11) 
				{
					LocatorControlV3Response response =msg.obj==null?null:(LocatorControlV3Response)msg.obj;
					if (response == null || !response.isSuccess()) {
						Toast.makeText(CheckBalanceAty.this,
								R.string.refresh_failed, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(CheckBalanceAty.this,
								R.string.wait_communication_log,
								Toast.LENGTH_SHORT).show();
					}
				}
				// Runs for any message the handler gets, not only 11, and is the only place the
				// non-cancelable dialog is closed.
				progressDialog11.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void requestBalance(int type,int value) {
		try {
			showProgress4(getString(R.string.commit_msg));
			new Thread() {
				public void run() {
					// exactly one message is sent: the response on success, null otherwise
					LocatorControlV3Response response = null;
					try {
						response = ApiRequests.controlLocatorV3Simple(ToroApplication.userContext.getUserId(),device.getDeviceId(),type, value);
					} catch (ApiException e) {
						e.printStackTrace();
					}finally
					{
						Message msg = new Message();
						msg.obj = response;
						msg.what = 11;
						responseHandler.sendMessage(msg);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showProgress4(String msg) 
	{
		try {
			progressDialog11 = new ProgressDialog(this);
			progressDialog11.setMessage(msg);
			progressDialog11.setCancelable(false);
			progressDialog11.show();
		} catch (Exception e) 
		{
			e.printStackTrace();
			
		}
	}

	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
		try 
		{
			switch (v.getId()) 
			{
			//查询余额
			case R.id.checkBalance:
				// Any value other than 1 counts as offline, so no request is sent and only the OK
				// dialog appears.
				if (device.getIsOnline()!=1)
				{
					AlertDialog.Builder builder=new AlertDialog.Builder(this);
					builder.setTitle(R.string.set_phone_tip);
					builder.setMessage(R.string.device_offline_tip2);
					builder.setPositiveButton(R.string.button_ok, null);
					builder.show();
				}else 
				{
					requestBalance(11, 1);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.check_balance);
			// If no device matches, device stays null and a later check click throws inside
			// onClick's try, which only prints the stack trace.
			device = ToroApplication.userContext.getDeviceById(getIntent().getExtras().getInt("deviceId"));
			findViewById(R.id.checkBalance).setOnClickListener(this);
			findViewById(R.id.msg_back).setOnClickListener(this);
		} catch (Exception e) {e.printStackTrace();}
	}
}
