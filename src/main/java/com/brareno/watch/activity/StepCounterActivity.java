/*
 * Shows a device's step history and current step total. On creation it reads the stored day
 * records from the local database on a worker thread, then fetches newer records from the server,
 * starting at the newest stored time. Worker threads report back through one main-thread Handler
 * using message codes 0 (server result), 1 (progress value) and 2 (local load finished). Server
 * records and live step broadcasts update the shared stepBeans list, which is kept newest first,
 * shown by the adapter and written back to the database.
 */
package com.brareno.watch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.model.StepBean;
import com.pridanor.together.api.model.TTwoModels;
import com.pridanor.together.api.response.StepResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.TimeFormatter;
import com.pridanor.together.dao.Step;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.dao.helper.StepHelper;
import com.pridanor.together.view.ProgressView;
import com.pridanor.together.view.PullToRefreshLayout;
import com.pridanor.together.view.StepList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StepCounterActivity extends BaseActivity{
	/**
	 * Message and refresh-type codes: o (1) is both the pull-to-refresh type and the progress
	 * message code, and p (2) ends the local load.
	 */
	private final int n=0;
	private final int o=1;
	private final int p=2;
	private TextView timeText;
	private TextView stepText;
	private TextView deviceNameText;
	private TextView distanceText;
	private TextView energyText;
	private StepList stepList;
	private StepAdapter adapter;
	private ProgressBar loadingBar;
	private ProgressView progressView;
	private RelativeLayout emptyLayout;
	private int userId;
	private StepResponse stepResponse;
	private PullToRefreshLayout refreshLayout;
	private BroadcastReceiver receiver=null;
	private IntentFilter filter=null; 
	private List<StepBean> stepBeans=new ArrayList<StepBean>();
	private StepHelper stepHelper= new StepHelper();
	/**
	 * Time of the newest entry in stepBeans, passed as the starting point of each server request;
	 * it stays 0 until an entry is loaded or merged.
	 */
	private Long lastTimestamp=0L;
	/**
	 * Views must be found here before setupListeners runs, because the pull-to-refresh listener is
	 * attached to refreshLayout.
	 */
	private void initViews(){
		try{
			stepText=this.findViewById(R.id.tv_step);
			timeText=this.findViewById(R.id.tv_time);
			deviceNameText=this.findViewById(R.id.tv_devicename);
			distanceText=this.findViewById(R.id.tv_distance);
			energyText=this.findViewById(R.id.tv_energy);
			stepList=this.findViewById(R.id.lv_ecordlist);
			adapter=new StepAdapter();
			stepList.setAdapter(adapter);
			loadingBar=this.findViewById(R.id.pb_loading);
			progressView=this.findViewById(R.id.pr_step);
			emptyLayout=this.findViewById(R.id.rl_norecord);
			refreshLayout=this.findViewById(R.id.refresh_view);
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Reads this device's stored records off the main thread, sets lastTimestamp from them, then
	 * sends p so the handler starts the server fetch only after lastTimestamp is known.
	 */
	private void loadSteps(final int user_ID){
		new Thread(){
			@Override
			public void run() {
				super.run();
				try{
					if(stepBeans!=null)
						stepBeans.clear();
					stepBeans=stepHelper.toStepBeanList(DBHelper.getInstance(StepCounterActivity.this).getDaoSession().getStepDao().queryRawCreate("where device_id = ? "+" ORDER BY tim DESC", new Object[]{user_ID}).list());
					if(stepBeans!=null&&stepBeans.size()>0){
						// Sorting again with the comparator makes index 0 the newest entry,
						// whatever order the converted list has.
						Collections.sort(stepBeans, comparator);
						lastTimestamp=stepBeans.get(0).getT();
					}
					handler.sendEmptyMessage(p);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * Created during activity construction, so it is bound to the main thread's Looper, and every
	 * view update from the worker threads passes through it.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try{
				switch(msg.what){
				case 0://JIAZAI
					loadingBar.setVisibility(View.GONE);
					// arg1 is the refreshData type: 1 means a pull gesture is in progress and must
					// be finished with finishRefresh (1 on failure, 0 on success), and 0 means the
					// automatic load after the local read.
					int type=msg.arg1;
					if(stepResponse==null){
						Toast.makeText(StepCounterActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
						if(type==o)
							refreshLayout.finishRefresh(1);
					}else{
						if(!stepResponse.isSuccess()){
							Toast.makeText(StepCounterActivity.this,stepResponse.getMessage(StepCounterActivity.this), Toast.LENGTH_SHORT).show();
							if(type==o)
								refreshLayout.finishRefresh(1);
						}else{
							mergeSteps(stepResponse.getSteps());
							updateStepDisplay(stepResponse.getTime(),stepResponse.getStep());
							if(stepBeans.size()>0){
							}else{
								showEmptyView(true);
							}
							if(type==o)
								refreshLayout.finishRefresh(0);
						}
					}
					break;
				case 1:
					// obj is the boxed int from startProgressAnimation; concatenating it with an
					// empty string turns it into text that parseInt reads back.
					int progress=Integer.parseInt(""+msg.obj);
					progressView.setProgress(progress);
					break;
				case 2:
					refreshData(0);
					break;
				}
			}catch(NumberFormatException e){
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	private void updateStepDisplay(long timestamp,int step){
		try{
			startProgressAnimation();
			// A timestamp of 0 leaves the time label empty instead of formatting the epoch.
			timeText.setText(timestamp!=0?TimeFormatter.formatHourMinute(StepCounterActivity.this, timestamp):"");
			stepText.setText(""+step);
			// Example: 3000 steps gives 1500, which is over 1000, so the label reads "1.5 km";
			// 1000 steps gives 500, so it reads "500.0m".
			if(step*0.5>1000){
				distanceText.setText(step*0.5/1000+" km");
			}else{
				distanceText.setText(step*0.5+"m");
			}
			if(step==0)
				String.format(getResources().getString(R.string.tv_setup_kcal), "00");
			// Energy is step * 0.5 * 0.0712; for 3000 steps this is about 106.8, inserted as text
			// into the tv_setup_kcal format.
			String formetC=String.format(getResources().getString(R.string.tv_setup_kcal), ""+(step*0.5)*0.0712); 
			energyText.setText(formetC);
			StepBean stepBean=new StepBean();
			stepBean.setNumvalue(step);
			stepBean.setT(timestamp);
			stepBean.setYear_month_day_hour(TimeFormatter.formatDate("yyyy-MM-dd", timestamp));
			showEmptyView(false);
			adapter.notifyDataSetChanged();
			saveSteps();
		}catch(Resources.NotFoundException e){
			e.printStackTrace();
		}

	}
	// Newest entries first
	private Comparator<StepBean> comparator = new Comparator<StepBean>() {

		@Override
		public int compare(StepBean left, StepBean right) {
			if(left.getT()<right.getT())
				return 1;
			else if(left.getT().equals(right.getT()))
				return 0;
			return -1;
		}

	};
	/**
	 * Snaps each incoming time to the start of its day, then matches incoming beans to local ones
	 * by that exact time. Example: the local list holds day D with 500, and the server sends D
	 * with 800 and D+1 with 300. D is overwritten to 800, D+1 is appended, the list is sorted so
	 * D+1 is first, and lastTimestamp becomes D+1.
	 */
	private void mergeSteps(List<StepBean> mstepBeans) {
		for(StepBean stepBean:mstepBeans){
			stepBean.setT(TimeFormatter.getDayStartMillis(stepBean.getT()));
		}
		try{
			if(stepBeans.size()==0){
				stepBeans.addAll(mstepBeans);
			}else{
				List<StepBean> newStepBeans=new ArrayList<StepBean>();
				for (StepBean stepBean : mstepBeans) {
					boolean isHave=false;
					for (StepBean localStepBean : stepBeans) {
						// The match uses Long equals, so local times must also be day starts for a
						// matching day to be updated rather than added a second time.
						if(stepBean.getT().equals(localStepBean.getT()))
						{
							localStepBean.setNumvalue(stepBean.getNumvalue());
							isHave=true;
							break;
						}
					}
					if(!isHave)
						newStepBeans.add(stepBean);
				}
				if(newStepBeans.size()>0)
					stepBeans.addAll(newStepBeans);
			}
			if(stepBeans!=null&&stepBeans.size()>0){
				Collections.sort(stepBeans, comparator);
				lastTimestamp=stepBeans.get(0).getT();
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	private void showEmptyView(boolean show){
		try{
			if(show){
				emptyLayout.setVisibility(View.VISIBLE);
				stepList.setVisibility(View.GONE);
			}else{
				emptyLayout.setVisibility(View.GONE);
				stepList.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Reads stepBeans directly, so it reflects only the changes made before notifyDataSetChanged
	 * is called.
	 */
	class StepAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		public StepAdapter(){
			this.inflater=LayoutInflater.from(StepCounterActivity.this);
		}
		@Override
		public int getCount() {
			return stepBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return stepBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StepBean stepBean=stepBeans.get(position);
			ViewHolder holder=null;
			// Recycled rows keep their TextViews in the tag, so findViewById runs only when a row
			// is first inflated.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.steplist_item, null);
				holder=new ViewHolder();
				holder.nameText=convertView.findViewById(R.id.tv_stepitem_time);
				holder.valueText=convertView.findViewById(R.id.tv_stepitem_step);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}

			holder.nameText.setText(stepBean.getYear_month_day_hour()+"'");
			holder.valueText.setText(String.format(getString(R.string.tv_setup_value),stepBean.getNumvalue()+""));
			return convertView;
		}

		class ViewHolder{
			TextView nameText;
			TextView valueText;
		}
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			// The order matters: views must exist before listeners are set, and readUserId sets
			// userId, which refreshData and the database writes use later.
			this.setContentView(R.layout.stepcounter_layout);
			initViews();
			setupListeners();
			readUserId();
			initExtras();
			registerStepReceiver();
		}catch(Exception e){
			e.printStackTrace();
		}
	}



	private void readUserId(){
		try{
			Intent intent=getIntent();
			Bundle bundle= intent.getExtras();
			// If the intent has no extras, getExtras returns null and this call throws; the catch
			// below then skips loadSteps, so no data loads at all.
			userId=bundle.getInt("userid");
			loadSteps(userId);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Writes the whole list off the main thread under userId; insertOrReplaceInTx replaces rows
	 * whose key already exists, so repeated saves of the same day do not add new rows.
	 */
	private void saveSteps() {

		new Thread() {
			@Override
			public void run() {
				super.run();
				try{
					for(StepBean stepBean: stepBeans){
						stepBean.setT(stepBean.getT());
					}
					DBHelper.getInstance(StepCounterActivity.this).insertOrReplaceInTx(stepHelper.toStepList(stepBeans,userId), Step.class);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.start();
		
	}


	/**
	 * Runs on the main thread, which is why the device name and loading bar are set before the
	 * worker thread starts.
	 */
	private void refreshData(final int type) {
		try{
			loadingBar.setVisibility(View.VISIBLE);
			deviceNameText.setText(ToroApplication.userContext.getDeviceById(userId).getDeviceName());
			new Thread(){
				@Override
				public void run() {
					super.run();
					try{
						stepResponse=ApiRequests.getSteps(userId, lastTimestamp);
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						Message message=new Message();
						message.what=0;
						message.arg1=type;
						handler.sendMessage(message);
					}
				}
			}.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void registerStepReceiver() {
		try{
			filter=new IntentFilter();
			filter.addAction("action_step");
			// Each "action_step" broadcast carries a serialized TTwoModels under "twomodel" inside
			// the "twomodelbundle" bundle; its time and step go straight to the display.
			receiver=new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					switch(intent.getAction()){
					case "action_step":
						Bundle stepBundle=intent.getBundleExtra("twomodelbundle");
						TTwoModels stepData=(TTwoModels) stepBundle.getSerializable("twomodel");
						if(stepData!=null){
							updateStepDisplay(stepData.getTime(), stepData.getStep());
						}
						break;
					}
				}
			};
			// On Android 13 and later, the flag stops broadcasts from other apps from reaching
			// this receiver.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
				registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			}else{
				registerReceiver(receiver, filter);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}


	/**
	 * Sends 101 progress values, 0 through 100, 10 ms apart, so the progress view fills in about
	 * one second.
	 */
	private void startProgressAnimation() {
		new Thread(){
			@Override
			public void run() {
				try{
					for(int i=0;i<=100;i++){
						Message msg=new Message();
						msg.what=o;
						msg.obj=i;
						handler.sendMessage(msg);
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.start();

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(receiver);
	}

	private void setupListeners(){
		try{
			this.findViewById(R.id.msg_back).setOnClickListener(this);
			// A pull gesture passes type o, which tells the handler to call finishRefresh when the
			// result arrives.
			refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
					try{
						refreshData(o);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void initExtras(){
	}
}
