/*
 * Shows battery history for the device held by MemberSettingActivity.instance. onCreate creates
 * the list and helper, then initViews applies the time extras, shows a progress dialog and runs
 * LoadPowerTask. The task reads cached Power rows newest first into batteryBeans, then starts a
 * thread that queries the server: mode 0 from the newest cached time, or mode 1 from 0 when
 * nothing is cached. The thread formats the time fields and posts the list to resultHandler, which
 * dismisses the dialog, saves the records, merges them and redraws. batteryBeans and queryMode are
 * written off the main thread and read in the handler.
 */
package com.brareno.watch.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.BatteryBean;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.TimeFormatter;
import com.pridanor.together.dao.Power;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.dao.helper.PowerHelper;
import com.pridanor.together.view.PowerView;
import com.brareno.watch.R;

import java.util.ArrayList;
import java.util.List;

public class PowerCover extends BaseActivity {

	private PowerView powerView = null;
	private ImageView backView = null;
	/**
	 * 0 means cached rows exist and newer ones are requested. 1 means the full history is
	 * requested.
	 */
	private int queryMode = 0;
	private PowerHelper powerHelper;
	public List<BatteryBean> batteryBeans = null;
	
	Handler resultHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			try {
				// obj is null when the request failed. The dialog is still dismissed, and the view
				// keeps the cached data.
				List<BatteryBean> list = (List<BatteryBean>)msg.obj;
				progressDialog.dismiss();
				if(list!=null){
					powerView.saveNewRecords(list, getBaseContext());
					if(queryMode == 0){
						// Mode 0 puts the fetched records ahead of the cached list, which is
						// ordered newest first.
						batteryBeans.addAll(0, list);
					}else{
						batteryBeans.addAll(list);
					}
					powerView.setBatteryData(batteryBeans);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	};

	private void initViews() {
		try {
			Intent intent = this.getIntent();
			long powerTime = intent.getLongExtra("powerTime", 0);
			long lastChargeTime = intent.getLongExtra("lastChargeTime", 0);
			
			powerView = findViewById(R.id.powerView);
			powerView.setPowerTime(powerTime);
			powerView.setLastChargeTime(lastChargeTime);
			
			backView = findViewById(R.id.msg_back);
			backView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			showProgressDialog();
			new LoadPowerTask().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	private void loadBatteryData(final int mode, final long nextStart) {
		new Thread(){
			@Override
			public void run() {
				List<BatteryBean> beans = null;
				try {
					// Reads the device from MemberSettingActivity.instance on this worker thread.
					beans = ApiRequests.getBatteryHistory(ToroApplication.userContext.getProfile(),MemberSettingActivity.instance.device,mode, nextStart);
				} catch (ApiException e) {
					e.printStackTrace();
				}finally{
							// Formats each time once before posting, e.g. hour "HH:mm", hourly
							// bucket "HH:00", date "MM/dd" and key "yyyy-MM-dd HH", so the handler
							// does no formatting.
							if(beans!=null){
								for(int i=0;i<beans.size();i++){
									BatteryBean bean = beans.get(i);
									bean.setHour(TimeFormatter.formatDate("HH:mm", bean.getTime()));
									bean.setClock(TimeFormatter.formatDate("HH:00", bean.getTime()));
									bean.setDate(TimeFormatter.formatDate("MM/dd", bean.getTime()));
									bean.setYear_month_day_hour(TimeFormatter.formatDate("yyyy-MM-dd HH", bean.getTime()));
								}
							}
							// Posted even when beans is null, so the handler runs and dismisses
							// the dialog.
							Message msg = new Message();
							msg.obj = beans;
							resultHandler.sendMessage(msg);
					}
				}
			}.start();

	}
		
		class LoadPowerTask extends AsyncTask<Void, Void, Void> {

			@Override
			protected Void doInBackground(Void... params) {
				return loadPowerHistory(params);
			}
			
			@Override
			protected void onPostExecute(Void result) {
				updateView(result);
			}
			
			protected Void loadPowerHistory(Void... params){
				try {
					// Sorted by power_time descending, so element 0 holds the newest time, which
					// becomes the mode 0 start point.
					List ps = DBHelper.getInstance(PowerCover.this.getApplication()).getDaoSession().queryRaw(Power.class, "WHERE device_id = ? ORDER BY power_time DESC", String.valueOf(MemberSettingActivity.instance.device.getDeviceId()));
					if(ps!=null && ps.size() > 0){
						batteryBeans = powerHelper.toBatteryBeanList(ps);
						queryMode = 0;
						loadBatteryData(queryMode,batteryBeans.get(0).getTime());
					}else{
						queryMode = 1;
						loadBatteryData(queryMode, 0);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				return null;
			}
			
			protected void updateView(Void result){
				// Draws the cached data when the task ends. Server results arrive separately
				// through resultHandler.
				powerView.setBatteryData(batteryBeans);
				super.onPostExecute(result);
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			
			}		
		}
		
	/**
	 * Assigned in showProgressDialog before the task starts, so the handler's dismiss call has a
	 * dialog to close.
	 */
	private ProgressDialog progressDialog = null;
	
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.req_usermsg));
		progressDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.powercover);
			// Must exist before initViews because the handler adds to it. The task replaces it
			// with the cached list when rows are found.
			batteryBeans = new ArrayList<BatteryBean>();
			powerHelper = new PowerHelper();
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
