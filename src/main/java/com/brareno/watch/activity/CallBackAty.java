/*
 * Shows a screen where the user picks or types a phone number and sends it to a locator device as
 * a callback command. The locator is looked up in userContext by the int extra deviceId. The
 * signed-in user's profile supplies the sender id and the default numbers. Sending calls
 * controlLocatorV3 on a worker thread behind a progress dialog, and the worker hands the response
 * to resultHandler, which shows the outcome and closes the dialog. A popup below the input lists
 * the collected numbers.
 */
package com.brareno.watch.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.CallBack;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.LocatorControlV3Response;
import com.pridanor.together.application.ToroApplication;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 回拨功能界面
 * */

public class CallBackAty extends BaseActivity {
	private Locator locator;
	private Device device;
	private ProgressDialog progressDialog10;
	private EditText callbackNumberInput;
	private List<String> phoneNumbers = new ArrayList<String>();
	private PopupWindow numberPopup;
	/**
	 * Time of the last accepted send in milliseconds; the initial 0 lets the first press through.
	 */
	private double lastSendTime=0;
	
	/** UI配置*/
	@Override
    public void onCreate(Bundle savedInstanceState) {
	   try{
		   super.onCreate(savedInstanceState);
		   setContentView(R.layout.callback);
	       // If the extras bundle is missing, the exception is only printed and the rest of the
	       // setup is skipped.
	       locator = (Locator) ToroApplication.userContext.getDeviceById(getIntent().getExtras().getInt("deviceId"));
		   device = ToroApplication.userContext.getProfile();
		   bindViews();
		   loadPhoneNumbers();
	   }catch (Exception e){e.printStackTrace();}
    }
	
	/** 绑定组件*/
	public void bindViews(){
		try{
			callbackNumberInput = findViewById(R.id.callback_number);
			findViewById(R.id.send_callback).setOnClickListener(this);
			findViewById(R.id.more_number).setOnClickListener(this);
			findViewById(R.id.msg_back).setOnClickListener(this);
	    }catch (Exception e){e.printStackTrace();}
	}

	public void sendCallback(final int spatialTypeId ,final int spatialSubTypeId ,final CallBack callBack) {
		try{
			showProgress3(getString(R.string.commit_msg));
			 new Thread(){
			 	public void run() {
			 		LocatorControlV3Response controlResponse=null;
			 		try {
			 			
			 			// Sends the user's device id, the locator's device id, the two type ids
			 			// and the CallBack serialised as JSON.
			 			controlResponse = ApiRequests.controlLocatorV3(device.getDeviceId() ,  locator.getDeviceId(),
	                    		  spatialTypeId, spatialSubTypeId, new Gson().toJson(callBack));
			 		} catch (ApiException e) {
			 			e.printStackTrace();
			 		}finally{
			 			// Posted from finally, so a thrown ApiException still reaches
			 			// resultHandler, with a null obj.
			 			Message msg=new Message();
						msg.obj=controlResponse;
						msg.what=10;
						resultHandler.sendMessage(msg);
			 		}
			 	};
			 }.start();
		}catch (Exception e){e.printStackTrace();}
	}
	 
	/**
	 * Runs on the main thread. Code 10 comes from sendCallback, and the progress dialog is
	 * dismissed for any message this handler gets.
	 */
	Handler resultHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			try{
				if(msg.what==10){
					LocatorControlV3Response controlResponse=msg.obj==null? null:(LocatorControlV3Response) msg.obj;
					if(controlResponse!=null&&controlResponse.isSuccess()){
						Toast.makeText(CallBackAty.this, R.string.wait_callback, Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(CallBackAty.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
					}
				}
				progressDialog10.dismiss();
			}catch (Exception e){e.printStackTrace();}
	                }
	};

	public void showProgress3(String info) {
		try{
			progressDialog10 = new ProgressDialog(this);
		     progressDialog10.setMessage(info);
		     progressDialog10.setCancelable(false);
		     progressDialog10.show();
	    }catch (Exception e){e.printStackTrace();}
	}
	/** 加载电话号码*/
	public void loadPhoneNumbers(){
		try{
			// Builds the popup list from the first mobile, the second mobile unless it is null or
			// "0", and the locator's callback number unless it is null or already in the list.
			// Example: mobile A, mobile2 "0" and callback A give [A].
			String num1 = device.getMobile();
			String num2 = device.getMobile2();
			String dynNum = locator.getCallbackNumber();
			phoneNumbers.add(num1);
			if(num2 != null && !"0".equals(num2))
				phoneNumbers.add(num2);
			if(dynNum != null && !phoneNumbers.contains(dynNum))
				phoneNumbers.add(locator.getCallbackNumber());
			
			// The input starts with the locator's saved callback number, or with the first mobile
			// if there is none.
			if(locator.getCallbackNumber() != null) {
				callbackNumberInput.setText(locator.getCallbackNumber());
			} else {
				callbackNumberInput.setText(device.getMobile());
			}
	    }catch (Exception e){e.printStackTrace();}
	}
	
	//弹出更多电话号码选择
	public void showNumberPopup(){
		try{
			LayoutInflater inflater = LayoutInflater.from(this);
		     View layout = inflater.inflate(R.layout.userid_list, null);
		     numberPopup = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		     // The popup takes the input's width and is placed at the input's screen position
		     // shifted down by its height, so it opens just below the field.
		     numberPopup.setWidth(callbackNumberInput.getWidth());
		     numberPopup.setFocusable(true);
		     numberPopup.setTouchable(true);
		     numberPopup.setOutsideTouchable(true);
		     numberPopup.setBackgroundDrawable(new BitmapDrawable());
		     numberPopup.setOutsideTouchable(true);

		     int[] xy = new int[2];
		     callbackNumberInput.getLocationOnScreen(xy);

		     ListView list = layout.findViewById(R.id.idlist);
		     list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(numberPopup != null) {
						numberPopup.dismiss();
						// The item position indexes phoneNumbers directly, in the same order the
						// adapter shows.
						callbackNumberInput.setText(phoneNumbers.get(position));
					}
				}
		     });
		     
		     list.setAdapter(new PhoneNumberAdapter());
		     
		     numberPopup.showAtLocation(callbackNumberInput, Gravity.NO_GRAVITY, xy[0], xy[1] + callbackNumberInput.getHeight());
		     
		     Rect rect = new Rect();
		     numberPopup.getContentView().getWindowVisibleDisplayFrame(rect);
	    }catch (Exception e){e.printStackTrace();}
	}
	
	/**
	 * 点击事件响应
	 */
	public void onClick(View v) {
		try{
			super.onClick(v);
		    switch (v.getId()) {
		    case R.id.more_number:
		    	showNumberPopup();
				break;
		    case R.id.send_callback:
		    	// The command is sent only to an online locator (isOnline 1); otherwise an alert
		    	// explains and nothing is sent.
		    	if(locator.getIsOnline() != 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.set_phone_tip);
					builder.setMessage(R.string.device_offline_tip2);
					builder.setPositiveButton(R.string.button_ok, null);
					builder.show();
					return;
				}
				double nowTime = System.currentTimeMillis();
				// One send is allowed per 60000 ms: after a send at t, a press at t+30000 shows
				// too_fast_tip and a press at t+60001 sends. The trimmed number is stored on the
				// locator before sending.
				if(nowTime-lastSendTime>60000){
					lastSendTime=nowTime;
					locator.setCallbackNumber(callbackNumberInput.getText().toString().trim());
					sendCallback(10, 1, new CallBack(callbackNumberInput.getText().toString().trim()));
				}else{
					Toast.makeText(this, R.string.too_fast_tip, Toast.LENGTH_SHORT).show();
				}
				break;
		    }
	    }catch (Exception e){e.printStackTrace();}
	}
	
	class PhoneNumberAdapter extends BaseAdapter {
		public int getCount() {
			return phoneNumbers.size();
		}
		/**
		 * Returns the position, not the number; the item click reads phoneNumbers itself.
		 */
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			try{
			  // convertView is not reused, so a new row is inflated on every call.
			  v = LayoutInflater.from(CallBackAty.this).inflate(R.layout.idlist_item,
						parent, false);
				TextView idTxtV = v.findViewById(R.id.useriditem);
				String idTxt = phoneNumbers.get(position);
				idTxtV.setText(idTxt);
		    }catch (Exception e){e.printStackTrace();}
		    return v;
		}
	}
}
