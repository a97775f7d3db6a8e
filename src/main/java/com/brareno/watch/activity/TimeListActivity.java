/*
 * Edits a device's do-not-disturb schedule: a weekly day selection, a main on/off switch and up to
 * four time ranges. onCreate looks up the device, clears the shared lists, binds the views and
 * starts a background load. handleLoadResult then fills the days, switch and slot list through
 * applyResponse, which records the loaded values so hasChanges can compare against them. The slot
 * list, day views and switch are static, so TimeModifyActivity reads and edits them directly while
 * it runs on top of this screen. Saving packs the days into a bit mask and the slots into
 * comma-separated strings, then sends them from a worker thread.
 */
package com.brareno.watch.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Dnd;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.DndApi;
import com.pridanor.together.api.response.DndTimeResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.view.SlideButton;

import java.util.ArrayList;

public class TimeListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/** A do-not-disturb range; codes are "HHmm", labels are "HH:mm". */
	public static class TimeSlot{
		String startLabel="00:00";
		String startCode="0000";
		/**
		 * Holds the HHmm code as an integer, so 08:30 is 830; an end is only checked against a
		 * start by subtracting these values.
		 */
		int startValue=0;
		String endLabel="00:00";
		String endCode = "0000";
		int endValue=0;
		/**
		 * Written straight from the row's switch in the list, and sent as 1 or 0 in the switches
		 * string.
		 */
		boolean enabled=true;
	}
	
	@Override
	protected boolean processMessage(Message msg) {
		progressDialog.dismiss();
		switch (msg.what) {
		case loadMessage:
			handleLoadResult();
			return true;
		case saveMessage:
			handleSaveResult();
			return true;
		}
		return true;
	}

	private ListView timeListView = null;
	/**
	 * Static so TimeModifyActivity can read the switch state when it saves; assigned in onCreate.
	 */
	public static SlideButton dndSwitch = null;
	private TimeSlotAdapter adapter = null;
	/**
	 * Shared list, edited in place: TimeModifyActivity adds, removes and changes entries by index,
	 * and onCreate and onDestroy clear it because it outlives each instance.
	 */
	public static ArrayList<TimeSlot> timeSlots=new ArrayList<TimeSlot>();
	private TableLayout weekTable = null;
	/**
	 * Seven day views, Monday first, each tagged with a Boolean selection; their order fixes the
	 * bit order of the days mask.
	 */
	public static ArrayList<View> dayViews = new ArrayList<View>();

	private TextView saveView;
	private TextView addTimeView;
	public int deviceId;
	private DndTimeResponse loadResponse = null;
	private DndTimeResponse saveResponse = null;
	private final int loadMessage=1;
	private final int saveMessage=2;
	private Locator locator;
	// Bit i is set when the day at index i (Monday first) is selected.
	public static int getDaysMask() {
		int mask = 0;
		int dayCount = dayViews.size();
		for (int i = 0; i < dayCount; i++) {
			Boolean b = (Boolean) dayViews.get(i).getTag();
			if (b) {
				// Adds 2^i, so Monday and Wednesday selected give 1 + 4 = 5; the compound
				// assignment narrows the double sum back to int.
				mask += Math.pow(2, i);
			}
		}
		return mask;
	}
	private boolean hasChanges(){
		// Compares against the values applyResponse recorded; a dndStatus of 2 on the device
		// counts as a change even with no edits, so a save is still sent.
		String[] rangeStrings = getRangeStrings();
		return 
				locator.getDndStatus()==2 ||
				originalDaysMask!=getDaysMask()||
				originalStatus!=(dndSwitch.isSwitchOn()?1:0)||
				!(originalRanges.equals(rangeStrings[0]))||
				!(originalRangesSwitch.equals(rangeStrings[1]));
	}
	private void showQuitDialog(){
		// The negative button leaves without saving, and the positive button only closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.quit_edit_log);
		builder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				finish();
			}
		});
		builder.setPositiveButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		builder.show();
	}
	private void openAddTime(){
		// Index -1 tells TimeModifyActivity to create a new slot; onActivityResult handles request
		// code 10 by redrawing the list.
		Intent intent = new Intent(this,TimeModifyActivity.class);
		intent.putExtra("startTime", "00:00");
		intent.putExtra("endTime", "00:00");
		intent.putExtra("index", -1);
		intent.putExtra("deviceId", deviceId);
		startActivityForResult(intent, 10);
		adapter.notifyDataSetChanged();
	}
	private void loadData(){
		showProgress(getString(R.string.get_range_msg));
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// Runs off the main thread; the field is read back on the handler side once
					// loadMessage arrives.
					loadResponse = DndApi.getDndTime(ToroApplication.userContext.getProfile(), locator);
				} catch (ApiException e) {
					e.printStackTrace();
				} finally {
					// Sent even after an ApiException, leaving the response null; handleLoadResult
					// then shows an error and closes the screen.
					messageHandler.sendEmptyMessage(loadMessage);
				}
			};
		}.start();
	}
	private void handleLoadResult() {
		// A missing or failed response leaves nothing to edit, so the screen closes.
		if (loadResponse != null && loadResponse.isSuccess()) {
			applyResponse(loadResponse);
		} else {
			Toast.makeText(this, R.string.refresh_failed, 0).show();
			finish();
		}
	}
	private void handleSaveResult() {
		if (saveResponse != null) {
			if (saveResponse.isSuccess()) {
				// Resetting the locator's dndStatus to 0 clears the condition that hasChanges
				// treats as pending; on a failed reply the screen stays open and shows the server
				// message.
				locator.setDndStatus(0);
				finish();
			} else {
				Toast.makeText(this, saveResponse.getMessage(this), 0)
						.show();
			}
		} else {
			Toast.makeText(this, R.string.refresh_failed, 0).show();
		}
	}
	public void initViews(){
		findViewById(R.id.msg_back).setOnClickListener(this);
		weekTable = findViewById(R.id.wtab);
		weekTable.setOnClickListener(this);

		timeListView = findViewById(R.id.time_list);
		adapter = new TimeSlotAdapter();
		timeListView.setAdapter(adapter);
		timeListView.setOnItemClickListener(this);
		
		View monday = findViewById(R.id.monday);
		// Each day view needs a Boolean tag before getDaysMask, showDayPicker or onActivityResult
		// read it; all start unselected until applyResponse sets them.
		monday.setTag(false);
		View tuesday = findViewById(R.id.tuesday);
		tuesday.setTag(false);
		View wednesday = findViewById(R.id.wednesday);
		wednesday.setTag(false);
		View thursday = findViewById(R.id.thursday);
		thursday.setTag(false);
		View friday = findViewById(R.id.friday);
		friday.setTag(false);
		View saturday = findViewById(R.id.saturday);
		saturday.setTag(false);
		View sunday = findViewById(R.id.sunday);
		sunday.setTag(false);
		
		// The add order must stay Monday to Sunday, because index i becomes bit i of the schedule
		// mask.
		dayViews.add(monday);
		dayViews.add(tuesday);
		dayViews.add(wednesday);
		dayViews.add(thursday);
		dayViews.add(friday);
		dayViews.add(saturday);
		dayViews.add(sunday);
		addTimeView = findViewById(R.id.addTime);
		addTimeView.setOnClickListener(this);
	}

	public void saveSchedule(int schedule) {
		// Index 0 holds the ranges string and index 1 the matching switches string; an empty slot
		// list sends both as empty strings.
		String[] strings = getRangeStrings();
		
		final Dnd dnd = new Dnd();
		dnd.setFn("A");
		dnd.setSchedule(schedule);
		dnd.setRanges(strings[0]);
		dnd.setRangesSwitch(strings[1]);
		// Sent as 1 when the main switch is on and 0 otherwise, the same encoding that
		// originalStatus is compared with.
		dnd.setStatus(dndSwitch.isSwitchOn()?1:0);
		
		showProgress(getString(R.string.get_poi_together_mark_send));
		new Thread() {

			@Override
			public void run() {
				super.run();
				try {
					saveResponse = DndApi.setDndTime(
							ToroApplication.userContext.getProfile(), locator,
							dnd);
				} catch (ApiException e) {
					e.printStackTrace();
				} finally {
					messageHandler.sendEmptyMessage(saveMessage);
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.msg_back:
			// With no changes, back closes at once; otherwise the quit dialog asks before the
			// edits are discarded.
			if(!hasChanges()){
				finish();
			}else{
				showQuitDialog();
			}
			break;
		case R.id.saveDndSetting:
			// Save only contacts the server when hasChanges reports a difference; otherwise it
			// just closes.
			if(hasChanges()){
				saveSchedule(getDaysMask());
			}else{
				finish();
			}

			break;
		case R.id.addTime:
			// At most four slots are allowed; with four already present, tapping add only shows a
			// toast.
			if(timeSlots!=null && timeSlots.size()>=4){
				Toast.makeText(this, getString(R.string.time_count_max), Toast.LENGTH_LONG).show();
			}else{
				openAddTime();
			}
			break;
		case R.id.wtab:
			Intent intent = new Intent(this, WeekActivity.class);
			intent.putExtra("deviceId", deviceId);
			startActivityForResult(intent, 20);
			break;
		case R.id.retip:
			showDayPicker();
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_list_activity);
		dndSwitch = findViewById(R.id.inUse);
		dndSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
			@Override
			public void onSwitch(boolean checkState) {
			}
		});
		
		saveView = findViewById(R.id.saveDndSetting);
		saveView.setOnClickListener(this);
		// The device id arrives under the "userid" extra and is passed on as "deviceId" to the
		// screens opened from here.
		deviceId = getIntent().getExtras().getInt("userid");
		locator=(Locator)ToroApplication.userContext.getDeviceById(deviceId);
		
		// The switch is first set from the cached device flag, then overwritten by the loaded
		// status in applyResponse.
		if(locator.getIsDnd()==1){
			dndSwitch.setChecked(true);
		}else{
			dndSwitch.setChecked(false);
		}
		// The static list may still hold slots from an earlier instance, so it is emptied before
		// the load fills it.
		timeSlots.clear();
		initViews();
		loadData();
	}
	
	@Override
	protected void onDestroy() {
		// Both lists are static; without clearing them, the next instance would append a second
		// set of day views after these stale ones.
		dayViews.clear();
		timeSlots.clear();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this,TimeModifyActivity.class);
		// TimeModifyActivity edits this slot object in place through the index, so no slot data
		// has to come back in the result.
		TimeSlot slot = timeSlots.get(position);
		intent.putExtra("startTime", slot.startLabel);
		intent.putExtra("endTime", slot.endLabel);
		intent.putExtra("index", position);
		intent.putExtra("deviceId", deviceId);
		startActivityForResult(intent, 10);
	}
	class TimeSlotAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return timeSlots.size();
		}

		@Override
		public Object getItem(int index) {
			// Returns the position itself rather than the slot.
			return index;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call instead of reusing convertView, so each row's
			// switch listener is bound to its current slot.
			View slotView = LayoutInflater.from(TimeListActivity.this).inflate(R.layout.item_list_item, parent,false);
			TextView from = slotView.findViewById(R.id.from_time);
			TextView to = slotView.findViewById(R.id.to_time);
			SlideButton aSwitch = slotView.findViewById(R.id.inOpen);
			final TimeSlot slot = timeSlots.get(position);
			if(slot.enabled){
				aSwitch.setChecked(true);
			}else{
				aSwitch.setChecked(false);
			}
			// Toggling a row writes straight into the shared slot, and getRangeStrings and
			// hasChanges pick the change up without a refresh.
			aSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
				
				@Override
				public void onSwitch(boolean checkState) {
					if(checkState){
						slot.enabled=true;
					}else{
						slot.enabled=false;
					}
				}
			});
			from.setText(slot.startLabel);
			to.setText(slot.endLabel);
			return slotView;
		}
		
	}

	public void applyResponse(DndTimeResponse response) {
		originalDaysMask = response.getSchedule();//设置提醒的天
		// Bit j of the schedule maps to day j, Monday first, read from the binary string's last
		// character backwards: schedule 5 gives "101", so Monday and Wednesday are set and every
		// other day stays off.
		String binary = Integer.toBinaryString(response.getSchedule());
		char[] array = binary.toCharArray();
		boolean[] days = {false,false,false,false,false,false,false};
		int cursor=0;
		for(int j=binary.length()-1;j>=0;j--){
			days[cursor++] = '1'==array[j];
		}
		applyDays(days);
		TimeListActivity.timeSlots.clear();
		originalStatus=response.getStatus();
		if(response.getStatus() == 1){
			TimeListActivity.dndSwitch.setChecked(true);
		} else {
			TimeListActivity.dndSwitch.setChecked(false);
		}
		// A null, empty or "0" ranges value means no slots, and originalRanges and
		// originalRangesSwitch keep their earlier values.
		if(response.getRanges() != null && !"".equals(response.getRanges()) && !"0".equals(response.getRanges())){
			originalRanges = response.getRanges();
			String[] rangeCodes = response.getRanges().split(",");
			String[] slotSwitches=null;
			if(response.getRangesSwitch()!=null && !response.getRangesSwitch().equals("")){
				slotSwitches = response.getRangesSwitch().split(",");
			}
			for(int i=0;i < rangeCodes.length;i++){
				String r = rangeCodes[i];
				// A "0" entry is skipped, but its switch still sits at index i, so each switch is
				// read by the same position as its range.
				if(!"0".equals(r)){
					TimeSlot slot = new TimeSlot();
					// Each code is the start followed by the end: "08301200" becomes 0830 to 1200,
					// with values 830 and 1200 and labels "08:30" and "12:00".
					String start = r.substring(0, 4);
					String end = r.substring(4);
					slot.startCode=start;
					slot.endCode = end;
					slot.startValue=Integer.valueOf(start);
					slot.endValue=Integer.valueOf(end);
					slot.startLabel=start.substring(0,2)+":"+start.substring(2);
					slot.endLabel=end.substring(0,2)+":"+end.substring(2);
					originalRangesSwitch=response.getRangesSwitch();
					// When there is no switches string, every slot starts enabled.
					if(response.getRangesSwitch()!=null && !response.getRangesSwitch().equals("")){
						boolean slotSwitch = Integer.parseInt(slotSwitches[i])==1;
						slot.enabled=slotSwitch;
					}else{
						slot.enabled=true;
					}
					timeSlots.add(slot);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	ProgressDialog progressDialog = null;
	protected void showProgress(String msg) {
		// A new dialog is created for each request and replaces the field; processMessage
		// dismisses it when the result arrives.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}
	public void applyDays(boolean[] days){
		int dayCount = dayViews.size();
		for (int i = 0; i < dayCount; i++) {
			// Extra entries in days are ignored, and a shorter array stops the loop early.
			if(i >= days.length) break;
			View view = dayViews.get(i);
			boolean checked = days[i];
			view.setTag(checked);
			// The tag records the selection for getDaysMask; the background color only displays
			// it.
			if (!checked) {
				view.setBackgroundColor(getResources().getColor(R.color.light_gray));
			} else
				view.setBackgroundColor(getResources().getColor(R.color.blue));
		}
	}
	private int originalDaysMask=0;
	private int originalStatus = 0;
	private String originalRangesSwitch="";
	private String originalRanges="";
	public void showDayPicker(){
				String daySettingTitle = getString(R.string.setting);
				String[] weekdayLabels = {
						getString(R.string.monday),
						getString(R.string.tuesday),
						getString(R.string.wednesday),
						getString(R.string.thursday),
						getString(R.string.friday),
						getString(R.string.saturday),
						getString(R.string.sunday)
				};
				// The dialog edits this copy of the tags, so cancelling leaves the days untouched
				// and only the confirm button applies them.
				final boolean[] selected = new boolean[7];
				int weekCount = dayViews.size();
				for(int i=0;i<weekCount;i++){
					selected[i] = (Boolean)dayViews.get(i).getTag();
				}
				new AlertDialog.Builder(TimeListActivity.this)
				.setTitle(daySettingTitle)
				.setMultiChoiceItems(weekdayLabels, selected, new DialogInterface.OnMultiChoiceClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1, boolean arg2) {
						selected[arg1]=arg2;
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						applyDays(selected);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
	public String[] getRangeStrings(){
		String[] result=new String[2];
		int count = timeSlots.size();
		String ranges = "";
		String switches = "";
		for(int i=0;i<count;i++){
			TimeSlot slot = timeSlots.get(i);
			boolean enabled = slot.enabled;
			// Slots 0830-1200 (on) and 1400-1800 (off) give "08301200,14001800" and "1,0"; commas
			// go only between entries.
			String slotCode=slot.startCode+slot.endCode;
			switches+=enabled ? "1":"0";
			ranges+=slotCode;
			if (i < (count - 1)) {
				ranges += ",";
				switches += ",";
			}
		}
		if ("".equals(ranges)) {
			ranges = "";
			switches = "";
		}
		result[0]=ranges;
		result[1]=switches;
		return result;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case 10:
			if(resultCode==RESULT_OK){
				// The child screen has already changed timeSlots in place, so a redraw is all that
				// is needed.
				adapter.notifyDataSetChanged();
			}
			break;
		case 20:
			if(resultCode == RESULT_OK){
				// Reapplies the current tags so each day's background matches its selection again
				// after returning.
				boolean[] checks = new boolean[]{false,false,false,false,false,false,false};
				for(int i=0;i<dayViews.size();i++){
					View v = dayViews.get(i);
					checks[i] = (Boolean)v.getTag();
				}
				applyDays(checks);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// With no changes, back closes at once; otherwise the quit dialog decides whether to
			// leave.
			if(!hasChanges()){
				finish();
				return true;
			}else{
				showQuitDialog();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
