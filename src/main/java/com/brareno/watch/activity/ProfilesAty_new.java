/*
 * Shows and edits the guard profile of the user's devices. A horizontal strip of device icons
 * picks a device, and that device's profile fills either a school-times list (mode 6) or a
 * custom-times list (mode 5), along with protect and trace switches. onCreate builds the views,
 * listeners and adapters; onResume then collects the eligible devices, starts the first profile
 * load and redraws from the cache. Each network call runs on a plain thread that writes a shared
 * response field and then posts a message to a main-thread Handler, which dismisses the progress
 * dialog and updates the views. Selection, mode, device lists and the profile cache are static, so
 * they outlive a single activity instance.
 */
package com.brareno.watch.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.model.ProfileBean;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.ProfileModeResponse;
import com.pridanor.together.api.response.ProfileResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.commons.LogUtil;
import com.pridanor.together.view.MyHorizontalListView;
import com.pridanor.together.view.SlideButton;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilesAty_new extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private ImageView animationView;
	private AnimationDrawable animationDrawable;
	/**
	 * Overlay shown while trace is on. Its touch listener returns true, so it consumes every touch
	 * that reaches it.
	 */
	private ImageView transparentView;
	
	private MyHorizontalListView headList;
	/**
	 * Icons shown in headList. addHead appends to this list and to the static devices list in the
	 * same step.
	 */
	private List<Bitmap> headBitmaps;
	private Map<String, Object> bitmapExtras;
	private ListView  customListView,schoolListView;
	private int currentUserId;
	
	/**
	 * Devices gathered in onResume before filtering. In list mode it is replaced by the user
	 * context's device list; in single mode the device named by the fid extra is appended.
	 */
	private List<Device> deviceList = new ArrayList<Device>();

	private TextView currentProfileText, modeTipsText,schoolTipsText;
	private LinearLayout customModeLayout, schoolModeLayout;
	
	private SlideButton protectSwitch,traceSwitch;
	
	/**
	 * Profile cache keyed by device id. profileHandler fills it, and onResume, modeHandler and
	 * onBackPressed read it.
	 */
	public static HashMap<Integer, ProfileResponse> profileResponses = new HashMap<Integer, ProfileResponse>();
	/**
	 * Devices that passed isDeviceProfileActive and got an icon; selectedIndex indexes into this
	 * list.
	 */
	public static ArrayList<Device> devices;

	private TimesAdapter timesAdapter = null;
	private ProfileHeadAdapter headAdapter;
	
	private ProgressDialog progressDialog30 = null;

	/**
	 * Mode of the shown profile. In TimesAdapter and refreshView, 5 selects the custom list and 6
	 * the school list.
	 */
	public static int currentMode;
	/**
	 * loadProfile's worker thread writes this and profileHandler reads it once the message
	 * arrives. modeResponse passes between commitProfile and modeHandler in the same way.
	 */
	private ProfileResponse profileResponse;
	private ProfileModeResponse modeResponse;
	public static Device currentDevice;
	
	/**
	 * Lets onResume start at most one initial profile load per activity instance.
	 */
	private Boolean firstLoad = true;
	private Boolean notifyEnabled = true;
	/**
	 * Local copies of the switch states; modeHandler flips them back to revert a switch when a
	 * commit fails.
	 */
	private Boolean protectSwitchOn = true;
	private Boolean traceOn = true;
	
	/**
	 * Wires clicks and switches. Each switch change is committed at once through commitProfile,
	 * with signType 1 for protect and 0 for trace.
	 */
	private void bindListeners() {
		try {
			schoolListView.setOnItemClickListener(this);
			customListView.setOnItemClickListener(this);
			findViewById(R.id.msg_back).setOnClickListener(this);
			findViewById(R.id.layout_homeinfo).setOnClickListener(this);
			findViewById(R.id.to_select_profile).setOnClickListener(this);
			findViewById(R.id.iv_add_school_times).setOnClickListener(this);
			findViewById(R.id.iv_add_custom_times).setOnClickListener(this);
			
			protectSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
				@Override
				public void onSwitch(final boolean on) {
					protectSwitchOn = on;
					// In single mode the target is the fid extra, not an entry of devices.
					if("single".equalsIgnoreCase(profileType)){
						commitProfile(ToroApplication.userContext.getUserId(), getIntent().getExtras().getInt("fid"), on, 1);
					}else{
						commitProfile(ToroApplication.userContext.getUserId(), devices.get(selectedIndex).getDeviceId(), on, 1);
					}
				}
			});
			transparentView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			
			traceSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
				@Override
				public void onSwitch(final boolean on) {
					// The overlay changes before the server answers; on failure modeHandler
					// reverts only traceOn and the switch.
					transparentView.setVisibility(on ? View.VISIBLE : View.GONE);
					traceOn = on;
					commitProfile(ToroApplication.userContext.getUserId(), devices.get(selectedIndex).getDeviceId(), on, 0);
					
				}
			});
			
			headList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// loadProfile starts a worker and returns. profileHandler runs later on the
					// main looper, after this method has updated selectedIndex and currentDevice,
					// so showProfile reads the new selection.
					loadProfile(ToroApplication.userContext.getProfile(), devices.get(position));
					selectedIndex = position;
					currentDevice = devices.get(position);
					// Redraws the icons so the check mark moves to the tapped position.
					headAdapter.notifyDataSetChanged();
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shifts an "HH:mm" time by min minutes, subtracting when sign is 0 and adding otherwise. The
	 * parsed time lies on the epoch day, so a shift past midnight wraps around. The result is
	 * built from getHours and getMinutes with no zero padding: ("08:00","30",0) gives "7:30", and
	 * ("07:35","30",1) gives "8:5". If parsing fails, the date keeps its initial value, the
	 * current time.
	 */
	private String computeTime(String time, String min, int sign) {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		try {
			if (sign == 0) {
				date.setTime(sdf.parse(time).getTime()
						- Integer.parseInt(min) * 60 * 1000);
			} else {
				date.setTime(sdf.parse(time).getTime()
						+ Integer.parseInt(min) * 60 * 1000);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getHours() + ":" + date.getMinutes();
	}
	
	/**
	 * One instance is set on both the school and custom list views. currentMode chooses the
	 * backing list: customTimes for mode 5, schoolTimes for any other mode. A single
	 * notifyDataSetChanged therefore refreshes both views.
	 */
	class TimesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return currentMode == 5 ? customTimes.size() : schoolTimes.size();
		}

		@Override
		public Object getItem(int position) {
			return currentMode == 5 ? customTimes.get(position) : schoolTimes
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			try {
				ProfileBean arb = (ProfileBean) getItem(position);
				if (currentMode == 5) {
					if (convertView == null) {
						convertView = LayoutInflater.from(ProfilesAty_new.this)
								.inflate(R.layout.times_list_item, parent, false);
					}
					view = convertView;
					TextView modeText = view.findViewById(R.id.times_profile);
					TextView labelText = view.findViewById(R.id.times_label);
					TextView cycleText = view.findViewById(R.id.times_cycle);
					
					modeText.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
					modeText.setText(getString(AppUtils
							.getProfileModeRes(arb.getMode())));
					labelText.setText(arb.getLabel());
					cycleText.setText(AppUtils.getWeekdayNames(
							ProfilesAty_new.this, arb.getSchedule()));

					// The tag records which row layout was used; onItemClick reads it to pick the
					// editor to open.
					view.setTag(5);
				} else {
					if (convertView == null) {
						convertView = LayoutInflater.from(ProfilesAty_new.this)
								.inflate(R.layout.times_school_list_item, parent, false);
					}
					view = convertView;
					TextView schoolNamText = view.findViewById(R.id.school_name);
					schoolNamText.setText(arb.getLabel());
					// Any mode other than 5 uses the school row layout and tag 6.
					view.setTag(6);
				}
 				TextView start = view.findViewById(R.id.start_time);
				TextView end = view.findViewById(R.id.end_time);
				start.setText(arb.getStartTime());
				end.setText(arb.getEndTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}
	/**
	 * Sets the list's height to the sum of its rows' measured heights plus the dividers between
	 * them. For example, three rows of 40 px with a 2 px divider give 40*3 + 2*2 = 124. The
	 * adapter is cast to TimesAdapter; any other adapter type throws a ClassCastException, which
	 * is caught and leaves the height unchanged.
	 */
	public static void fitListViewHeight(ListView lv){
		try {
			if (lv != null) {
				TimesAdapter listAdapter = (TimesAdapter) lv.getAdapter();
				if (listAdapter == null) {
					return;
				}
				int totalHeight = 0;
				for(int i=0; i<listAdapter.getCount(); i++){
					View listItem = listAdapter.getView(i, null, lv);
					// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural
					// size.
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = lv.getLayoutParams();
				params.height = totalHeight + (lv.getDividerHeight() * (listAdapter.getCount() - 1));
				lv.setLayoutParams(params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created on the main thread with the no-argument constructor, so it is bound to the main
	 * looper and may touch views. msg.arg1 carries the id of the device the response belongs to.
	 */
	private Handler profileHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {
				if (progressDialog30 != null) {
					try{
						progressDialog30.dismiss();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				// profileResponse is shared by every load. If a request fails with an
				// ApiException, this reads null.
				if (profileResponse == null) {
					Toast.makeText(ProfilesAty_new.this, R.string.refresh_failed,
							Toast.LENGTH_SHORT).show();
				} else if (!profileResponse.isSuccess()) {
					Toast.makeText(ProfilesAty_new.this,
							profileResponse.getMessage(ProfilesAty_new.this),
							Toast.LENGTH_SHORT).show();
					// A failed response hides all three profile areas.
					customModeLayout.setVisibility(View.GONE);
					schoolModeLayout.setVisibility(View.GONE);
					modeTipsText.setVisibility(View.GONE);
				} else {
					// Caches the response under its device id before drawing, so onResume can
					// redraw it later without a request.
					profileResponses.put(msg.arg1, profileResponse);
					showProfile(profileResponse);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private void initViews() {
		try {
			modeTipsText = findViewById(R.id.tv_Mode_tips);
			schoolTipsText = findViewById(R.id.tv_School_tips);
			headList = findViewById(R.id.listView);
			currentProfileText = findViewById(R.id.tv_currentProfile);
			customModeLayout = findViewById(R.id.custom_mode_layout);
			customListView = findViewById(R.id.lv_custom_times_listView);
			schoolModeLayout = findViewById(R.id.school_mode_layout);
			schoolListView = findViewById(R.id.lv_school_times_listView);
			protectSwitch = findViewById(R.id.protect_mode_notify);
			traceSwitch  = findViewById(R.id.sb_tarce);
			containerLayout = findViewById(R.id.container);
			
			animationView = findViewById(R.id.iv_animation);
			transparentView = findViewById(R.id.iv_tran);
			// The frame animation is set as the background; setBackground exists from API 16, and
			// older versions use setBackgroundDrawable.
			animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.animationbegin);
			if(Build.VERSION.SDK_INT>=16){
				animationView.setBackground(animationDrawable);
			}else{
				animationView.setBackgroundDrawable(animationDrawable);
			}
			animationDrawable.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each call replaces progressDialog30 with a new dialog; the handlers dismiss whichever dialog
	 * the field holds at that moment.
	 */
	private void showProgress11(String message) {
		progressDialog30 = new ProgressDialog(ProfilesAty_new.this);
		progressDialog30.setMessage(message);
		progressDialog30.setCanceledOnTouchOutside(false);
		progressDialog30.show();
	}
	
	/**
	 * Sends the current mode and trace flag to the server on a worker thread. With signType 1
	 * (protect switch) the extra is JSON holding sign "5" and alert "1" or "0"; with signType 0
	 * (trace switch) the extra is an empty string.
	 */
	private void commitProfile(final int userId, final int targetId, final boolean alert,
			final int signType) {
		try {
			showProgress11(getString(R.string.commit_msg));
			new Thread() {
				public void run() {
					super.run();
					Map<String, String> v = new HashMap<String, String>();
					if (signType == 1) {
						v.put("sign", "5");
						v.put("alert", alert ? "1" : "0");
					}
					try {
						if (signType == 1) {
							modeResponse = ApiRequests.setProfileMode(userId,
									targetId, currentMode, new Gson().toJson(v),traceOn?1:0);
						} else {
							modeResponse = ApiRequests.setProfileMode(userId,
									targetId, currentMode, "",traceOn?1:0);
						}
					} catch (Exception e) {
						modeResponse = null;
						LogUtil.logError("ProfilesAty_new window error", e.getMessage());
						e.printStackTrace();
					} finally {
						// The message is sent from finally, so the progress dialog is dismissed
						// even when the request throws. In that case modeResponse is null.
						android.os.Message msg = new android.os.Message();
						msg.what = 0;
						if (signType == 1) {
							msg.arg1 = 2;
						} else {
							msg.arg1 = 1;
						}
						modeHandler.sendMessage(msg);

					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Finishes a commitProfile call on the main thread. A null response only shows a toast and
	 * leaves the switches as the user set them. A failed response reverts the changed switch and
	 * its flag. A successful response confirms the switch state.
	 */
	private Handler modeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (progressDialog30 != null) {
				try{
					progressDialog30.dismiss();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (modeResponse == null) {
				Toast.makeText(ProfilesAty_new.this, R.string.refresh_failed,Toast.LENGTH_SHORT).show();
			} else if (!modeResponse.isSuccess()) {
				Toast.makeText(ProfilesAty_new.this,
						modeResponse.getMessage(ProfilesAty_new.this),
						Toast.LENGTH_LONG).show();
				// Trace commit failed: flip traceOn back and reset the switch to match.
				if(msg.arg1==1){
					traceOn  = !traceOn;
					traceSwitch.setChecked(traceOn);
					// The Locator mode follows the trace state: 3 when trace is on, 0 when off.
					if(currentDevice!=null&&currentDevice instanceof Locator){
						if(traceOn){
							((Locator)currentDevice).setMode(3);
						}else{
							((Locator)currentDevice).setMode(0);
						}
					}
				}else{
					// Any arg1 other than 1 is the protect switch.
					protectSwitchOn = !protectSwitchOn;
					protectSwitch.setChecked(protectSwitchOn);
				}
			} else {
				if(msg.arg1 == 1){
					traceSwitch.setChecked(traceOn);
					if(currentDevice!=null&&currentDevice instanceof Locator){
						if(traceOn){
							((Locator)currentDevice).setMode(3);
						}else{
							((Locator)currentDevice).setMode(0);
						}
					}
					// Updates the cached profile so that onResume, which redraws from
					// profileResponses, shows the new trace state. It is skipped if the device at
					// selectedIndex was never loaded.
					ProfileResponse cached = profileResponses.get(devices.get(selectedIndex).getDeviceId());
					if (cached != null) {
						cached.setTrace(traceOn?1:0);
					}
				}else{
					protectSwitch.setChecked(protectSwitchOn);
				}
				
			}
		}
	};

	/**
	 * Fetches the profile of device on a worker thread, passing the user's own device as the first
	 * argument. An ApiException sets profileResponse to null. The finally block posts to
	 * profileHandler with the device id in arg1, so the dialog is dismissed either way.
	 */
	private void loadProfile(final Device userDevice, final Device device) {
		showProgress11(getString(R.string.commit_msg));
		new Thread() {
			public void run() {
				super.run();
				try {
					profileResponse = ApiRequests.getProfile(userDevice,device);
				} catch (ApiException e) {
					profileResponse = null;
					LogUtil.logError("ProfilesAty_new window error", e.getErrorCode());
					e.printStackTrace();
				} finally {
					android.os.Message msg = new android.os.Message();
					msg.arg1 = device.getDeviceId();
					profileHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Draws a profile only when its mode is 5 or 6; any other mode opens the prompt that leads to
	 * the profile picker, and a null response is ignored. Before drawing, missing school items or
	 * home data are replaced by placeholders built from coordinates, so the views below always
	 * have beans to read. Finally the static lists are filled and refreshView shows the matching
	 * area.
	 */
	private void showProfile(ProfileResponse response) {
		try {
			
			if (response != null) {
				if(response.getMode()==5||response.getMode()==6){
					// A trace value of 1 shows the overlay and turns the trace switch on; any
					// other value turns both off.
					if(response.getTrace()==1){
						transparentView.setVisibility(View.VISIBLE);
						traceSwitch.setChecked(true);
						traceOn=true;
					}else{
						transparentView.setVisibility(View.GONE);
						traceSwitch.setChecked(false);
						traceOn=false;
					}
					currentMode = response.getMode();
					currentProfileText.setText(getString(AppUtils.getProfileModeRes(currentMode)));
					if(currentMode==6){
						List<ProfileBean> beans = new ArrayList<ProfileBean>();
						// With no school items, one placeholder bean is built. It has fixed
						// ranges, the not-set-up label and a fence at currentDevice's position
						// with 500 as its third field, and the guard's alert is forced to 0.
						if(response.getGuard().getSchoolItems() == null){
							ProfileBean pb = new ProfileBean();
							pb.setRanges("09001100");
							pb.setLabel(getString(R.string.school_not_setup));
							pb.setFence(currentDevice.getLat()+","+currentDevice.getLon()+",500");
							pb.parseRanges();
							response.getGuard().setAlert(0);
							beans.add(pb);
							response.getGuard().setSchoolItems(beans);
						}else{
							// An existing first item with no fence bean gets a fence at the
							// device's position, and its ranges are parsed again.
							if(response.getGuard().getSchoolItems().get(0).getFenceBean()==null){
								response.getGuard().getSchoolItems().get(0).setFence(currentDevice.getLat()+","+currentDevice.getLon()+",500");
								response.getGuard().getSchoolItems().get(0).parseRanges();
							}
							beans = response.getGuard().getSchoolItems();
						}
						// Copies the beans into the static schoolTimes list, which TimesAdapter
						// reads.
						schoolTimes.clear();
						for (int i = 0; i < beans.size(); i++) {
							schoolTimes.add(beans.get(i));
						}
						TextView last = findViewById(R.id.tv_backHome_time);
						TextView schoolName = findViewById(R.id.tv_home_name);
						// An empty home gets a comma-separated placeholder: the user's latitude,
						// longitude, 500, the home_not_setup text and 1830. parseRanges turns it
						// into the home bean read below.
						if(response.getGuard().getHome()==null||"".equals(response.getGuard().getHome())){
							response.getGuard().setHome(ToroApplication.userContext.getProfile().getLat()+","
							+ToroApplication.userContext.getProfile().getLon()+",500,"+getString(R.string.home_not_setup)+",1830");
							response.getGuard().parseRanges();
						}
						schoolName.setText(response.getGuard().getHomeBean().getName());
						last.setText(getString(R.string.latest_time_to_home)+response.getGuard().getHomeBean().getLasttime());
						// The protect switch is on only when the guard's alert equals 1.
						protectSwitch.setChecked(response.getGuard().getAlert().intValue()==1?true:false);
						
					}else if(currentMode==5){
						List<ProfileBean> beans = response.getCustomProfiles();
						customTimes.clear();
						for (int i = 0; i < beans.size(); i++) {
							customTimes.add(beans.get(i));
						}
					}
					// Single mode always draws the first entry of devices.
					if("single".equalsIgnoreCase(profileType)){
						refreshView(devices.get(0));
					}else{
						refreshView(devices.get(selectedIndex));
					}
				}else{
				    showWarmPromptDialog();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the three profile areas and then shows the one for currentMode. For a mode other than
	 * 5 or 6, the device is cast to Locator, and a guard flag of 1 shows a tip suggesting school
	 * mode.
	 */
	private void refreshView(Device device) {
		try {
			timesAdapter.notifyDataSetChanged();
			customModeLayout.setVisibility(View.GONE);
			schoolModeLayout.setVisibility(View.GONE);
			modeTipsText.setVisibility(View.GONE);
			if (currentMode == 6) {
				schoolModeLayout.setVisibility(View.VISIBLE);
				// Measures rows through TimesAdapter, which reads schoolTimes because currentMode
				// is 6 here.
				fitListViewHeight(schoolListView);
				schoolListView.setVisibility(View.VISIBLE);
				// 30 minutes before and after each start and end time
				String times = "";
				// For example, a start of 08:00 and an end of 16:00 give "7:30-8:30; 15:30-16:30".
				// Entries are joined with ";".
				for (int i = 0; i < schoolTimes.size(); i++) {
					times = times + computeTime(schoolTimes.get(i).getStartTime(), "30", 0) + "-"
							+ computeTime(schoolTimes.get(i).getStartTime(), "30", 1) + "; "
							+ computeTime(schoolTimes.get(i).getEndTime(), "30", 0) + "-"
							+ computeTime(schoolTimes.get(i).getEndTime(), "30", 1);
					if (i != schoolTimes.size() - 1) {
						times = times + ";";
					}
				}
				schoolTipsText.setText(getString(R.string.custom_tips) + times);
			} else if (currentMode == 5) {
				customModeLayout.setVisibility(View.VISIBLE);
				customListView.setVisibility(View.VISIBLE);
			} else if (((Locator) device).getGuard() == 1) {
				modeTipsText.setVisibility(View.VISIBLE);
				modeTipsText.setText("*" + device.getNickName() + getString(R.string.in_mode)
						+ currentProfileText.getText() + getString(R.string.suggest_school_mode));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set from the profile_type extra in onResume, with "list" as the default. "single" limits the
	 * screen to the device named by the fid extra.
	 */
	public static String profileType = "";
	/**
	 * Rebuilds the device strip each time the screen returns. It filters the devices through
	 * isDeviceProfileActive, adds an icon for each one that passes, and then redraws the selected
	 * device from the cache.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			profileType = getIntent().getExtras().getString("profile_type", "list");
			if("single".equalsIgnoreCase(profileType)){
				Device d = ToroApplication.userContext.getDeviceById(getIntent().getExtras().getInt("fid"));
				deviceList.add(d);
			}else{
				deviceList = ToroApplication.userContext.getDevices();
			}
			headBitmaps.clear();
			for (int i = 0; i < deviceList.size(); i++) {
				// currentDevice must be set before isDeviceProfileActive, because
				// loadProfileConfig reads the project id from this static field.
				currentDevice = deviceList.get(i);
				if (isDeviceProfileActive(currentDevice)) {// only devices that support profile mode
					// The load starts only while firstLoad is true and either a single device is
					// listed or selectedIndex is 0; otherwise no initial load starts and the
					// screen relies on the cache.
					if (firstLoad && (deviceList.size() == 1||selectedIndex==0)) {						
						loadProfile(ToroApplication.userContext.getProfile(),currentDevice);
						firstLoad = false;
					}
					addHead(currentDevice);
				}
			}
			if("single".equalsIgnoreCase(profileType)){
				
			}else{
				if(selectedIndex<headAdapter.getCount()){
					currentDevice = devices.get(selectedIndex);
				}
			}
			// With at most one icon the strip is hidden.
			if(headBitmaps.size() <= 1){
				containerLayout.setVisibility(View.GONE);
			}
			if (profileResponses.size() > 0 && devices.size() > 0&& selectedIndex < headAdapter.getCount()) {
				// A device without a cached response passes null, which showProfile ignores.
				showProfile(profileResponses.get(devices.get(selectedIndex).getDeviceId()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shown when the profile mode is neither 5 nor 6. Its only button opens ProfileSelectAty for
	 * the selected device with mode 6 and type 1. The body goes through Html.fromHtml, so the
	 * string may carry markup.
	 */
	private void showWarmPromptDialog(){
		try {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.warm_prompt);
			dialog.setMessage(Html.fromHtml(getString(R.string.warm_prompt_body)));
			dialog.setNegativeButton(R.string.nice, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(ProfilesAty_new.this, ProfileSelectAty.class);
					intent.putExtra("deviceId", devices.get(selectedIndex).getDeviceId());
					intent.putExtra("mode", 6);	
					intent.putExtra("type", 1);
					startActivity(intent);
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Position of the shown device in devices and headBitmaps. Being static, it survives across
	 * activity instances.
	 */
	public static int selectedIndex = 0;
	
	/**
	 * Adds the device and its icon only when loadDeviceIcon returns a non-null bitmap. Devices
	 * without one get no icon and no entry in devices.
	 */
	private void addHead(Device device) {
		try {
			ImageLoader imageLoader = new ImageLoader(this, new ImageLoader.OnImageLoadListener() {
				@Override
				public void onImageLoaded(String url, Bitmap image) {
				}
			});
			Bitmap bitmap = imageLoader.loadDeviceIcon(device, 0, "", true, true, 1, "");
			if(bitmap!=null){
				bitmapExtras = new HashMap<String, Object>();
				headBitmaps.add(bitmap);
				devices.add(device);
				headAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Static lists backing TimesAdapter. showProfile fills them, and onClick caps them at 8 custom
	 * and 2 school entries.
	 */
	public static List<ProfileBean> customTimes = new ArrayList<ProfileBean>();
	public static List<ProfileBean> schoolTimes = new ArrayList<ProfileBean>();
	
	/**
	 * Shows the icons from headBitmaps, with the check icon visible only at selectedIndex. Each
	 * reused row keeps its views in a HeadViewHolder stored as the view's tag.
	 */
	class ProfileHeadAdapter extends BaseAdapter{
		HeadViewHolder headHolder = null;
		@Override
		public int getCount() {
			return headBitmaps.size();
		}
		
		public Bitmap getBitmap(int position){
			return headBitmaps.get(position);
		}
		
		@Override
		public Object getItem(int position) {
			return getBitmap(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (convertView == null) {
					headHolder = new HeadViewHolder();
					convertView = LayoutInflater.from(ProfilesAty_new.this).
							inflate(R.layout.profile_head_item, parent, false);
					headHolder.headIcon = convertView.findViewById(R.id.userHeadIcon);
					headHolder.duiIcon = convertView.findViewById(R.id.profile_dui);
					convertView.setTag(headHolder);
				}else {
					headHolder = (HeadViewHolder) convertView.getTag();
				}
				headHolder.headIcon.setImageBitmap(headBitmaps.get(position));
				if(position == selectedIndex){
					headHolder.duiIcon.setVisibility(View.VISIBLE);
				}else{
					headHolder.duiIcon.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		public class HeadViewHolder {
			ImageView headIcon;
			ImageView duiIcon;
		}
		
		
	}
	/**
	 * When exactly one icon is shown, passes that device's cached mode text to SysMsgActivity. It
	 * then clears the static devices list.
	 */
	@Override
	public void onBackPressed() {
		try {
			super.onBackPressed();
			if(profileResponses!=null&&profileResponses.size()>0&&devices.size()>0&&headBitmaps.size()==1){
				SysMsgActivity.profileModeText=getString(AppUtils.getProfileModeRes(profileResponses.get(devices.get(0).getDeviceId()).getMode()));
			}
			devices.clear();
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the stored intent, so the onResume that follows reads the new profile_type and fid
	 * extras.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.setIntent(intent);
	}
	
	/**
	 * Resolves the target device first: from the fid extra in single mode, otherwise the selected
	 * entry of devices. Editors are started with request code 10, so onActivityResult can refresh
	 * the lists.
	 */
	@Override
	public void onClick(View v) {
		try {
			Device device;
			if("single".equalsIgnoreCase(profileType)){
				device = ToroApplication.userContext.getDeviceById(this.getIntent().getExtras().getInt("fid"));
			}else{
				device = devices.get(selectedIndex);
			}
			switch (v.getId()) {
			case R.id.msg_back://返回
				onBackPressed();
				break;
			case R.id.to_select_profile:
				Intent intent = new Intent(ProfilesAty_new.this, ProfileSelectAty.class);
				intent.putExtra("deviceId", device.getDeviceId());
				intent.putExtra("mode", currentMode);	
				intent.putExtra("type", 1);
				startActivity(intent);
				break;
			case R.id.iv_add_school_times:
				// At most 2 school entries are allowed.
				if (schoolTimes.size() >= 2) {
					Toast.makeText(this, R.string.times_up_to_limit,
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent1 = new Intent(ProfilesAty_new.this,TimesModifyAty_new.class);
					intent1.putExtra("type", 0);
					intent1.putExtra("name", device.getNickName());
					intent1.putExtra("deviceId", device.getDeviceId());
					startActivityForResult(intent1, 10);
				}
				break;
			case R.id.layout_homeinfo:
				Intent intent2 = new Intent(this,SchoolSettingActivity.class);
				intent2.putExtra("deviceId", device.getDeviceId());
				intent2.putExtra("type", 2);
				startActivity(intent2);
				break;
			case R.id.iv_add_custom_times:
				// At most 8 custom entries are allowed.
				if (customTimes.size() >= 8) {
					Toast.makeText(this, R.string.times_up_to_limit,
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent5 = new Intent(ProfilesAty_new.this,
							TimesModifyAty_new_custom.class);
					intent5.putExtra("deviceId", device.getDeviceId());
					intent5.putExtra("type", 0);		
					startActivityForResult(intent5, 10);
				}

				break;

			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10) {

			if (resultCode == RESULT_OK) {
				// Notifies the shared adapter, which redraws both list views.
				timesAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Reads the project id from the static currentDevice, so callers must set currentDevice first.
	 * Looks up the config for the device type, then the entry for the project id inside it, and
	 * stores both in the static fields that checkFunction reads. Returns false when the type has
	 * no config; when the project entry is missing, the type-level config decides.
	 */
	public static boolean loadProfileConfig(int deviceType) {
		int parviderId = currentDevice.getProjectId();
		try {
			profileJson = (JSONObject) ToroApplication.getDeviceConfigs().get(String.valueOf(deviceType));
		}catch (JSONException e) {
			e.printStackTrace();
			profileJson = null;
			projectJson = null;
			return false;
		}
		try{
			projectJson = (JSONObject) profileJson.get(String.valueOf(parviderId));
		}catch (JSONException e) {
			e.printStackTrace();
			projectJson = null;
		}
		return isFunctionEnabled("profile_mode");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (int i = 0; i < devices.size(); i++) {
			Device device = devices.get(i);
			ProfileResponse response = profileResponses.get(i);
			

		}
	}
	/**
	 * Type-level and project-level config objects, written by loadProfileConfig and read by
	 * checkFunction.
	 */
	static JSONObject profileJson = null;
	static JSONObject projectJson = null;
	/**
	 * Fixed device types decide directly: 12, 7 and 16 are accepted, and 11, 10, 4, 5, 6 and 13
	 * are rejected. A Locator whose role value is 2 is rejected. Every other device is decided by
	 * the config lookup.
	 */
	public static boolean isDeviceProfileActive(Device userDevice) {
		int deviceType = userDevice.getDeviceType();
		if (deviceType == 12 ||deviceType==7||deviceType==16) {
			return true;
		} else if (deviceType == 11 ||deviceType==10 ||deviceType==4 ||deviceType==5 
				||deviceType==6||deviceType==13) {
			return false;
		} else if(userDevice instanceof Locator && ((Locator)userDevice).getMyRoleToLocator() == 2) {
			return false;
		}else {
			return loadProfileConfig(deviceType);
		}
	}
	
	public static boolean isFunctionEnabled(String function) {
		return checkFunction(function);
	}
	
	/**
	 * For the keys sms, call, light and sound, fn holds one flag per key, and that key's value
	 * must be 1. For any other key, the object's "has" value must be 1. A null object, a missing
	 * key or a non-integer value gives false.
	 */
	public static boolean checkSwitch(JSONObject fn, String key) {
		if (key.equals("sms") || key.equals("call") || key.equals("light") || key.equals("sound")) {
			try {
				if (fn != null && fn.getInt(key) == 1) {
					return true;
				} else {
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			try {
				if (fn != null && fn.getInt("has") == 1) {
					return true;
				} else {
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
	}
	
	/**
	 * Project-level entries override type-level ones. The four switch keys look up the shared "fn"
	 * object; any other function looks up its own object. For "profile_mode": if projectJson has
	 * such an object, its "has" decides even when it is 0. Otherwise profileJson's object decides,
	 * and with neither the result is false.
	 */
	public static boolean checkFunction(String function) {
		JSONObject p = null;
		JSONObject prov = null;
		String x = null;
		if (function.equals("sms") || function.equals("call") || function.equals("light") || function.equals("sound")) {
			x = "fn";
		}
		try {
			if (x == null) {
				p = (JSONObject) profileJson.get(function);
			} else {
				p = (JSONObject) profileJson.get(x);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			p = null;
		}
		if (projectJson != null) {
			try {
				if (x == null) {
					prov = (JSONObject) projectJson.get(function);
				} else {
					prov = (JSONObject) projectJson.get(x);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (prov != null) {
			return checkSwitch(prov, function);
		} else if (p != null) {
			return checkSwitch(p, function);
		} else {
			return false;
		}
	}

	/**
	 * Opens the editor for the tapped row, chosen by the row's tag: tag 5 opens the custom editor
	 * with type 1, and any other tag opens the school editor with the row's school name. Both get
	 * the row index and the device id, which comes from the first entry of devices in single mode.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		try {
			Intent intent = null;
			if (5 == (Integer) view.getTag()) {
				intent = new Intent(this, TimesModifyAty_new_custom.class);
				intent.putExtra("type", 1);
			} else {
				intent = new Intent(this, TimesModifyAty_new.class);
				intent.putExtra("school", ((TextView)view.findViewById(R.id.school_name)).getText());
			}
			intent.putExtra("index", position);
			if(!"single".equalsIgnoreCase(profileType)){
				intent.putExtra("deviceId", devices.get(selectedIndex).getDeviceId());
			}else{
				intent.putExtra("deviceId", devices.get(0).getDeviceId());
			}
			startActivityForResult(intent, 10);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * onResume hides it when there is at most one icon.
	 */
	private LinearLayout containerLayout;
	
	/**
	 * initViews must find the views before bindListeners attaches to them and initAdapters sets
	 * their adapters. The listeners read adapters and lists only when they fire, after
	 * initAdapters has run.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.profiles_new);
			initViews();
			bindListeners();
			initAdapters();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private float unusedScale = 0f;
	/**
	 * Creates headBitmaps and a fresh static devices list, which onResume and the adapters rely
	 * on.
	 */
	private void initAdapters() {
		try {
			headBitmaps = new ArrayList<Bitmap>();
			devices = new ArrayList<Device>();
			timesAdapter = new TimesAdapter();
			schoolListView.setAdapter(timesAdapter);
			customListView.setAdapter(timesAdapter);
			
			headAdapter = new ProfileHeadAdapter();
			headList.setAdapter(headAdapter);
			
			currentUserId = ToroApplication.userContext.getUserId();
			deviceList.clear();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
