/*
 * Edits one do-not-disturb slot: a new TimeListActivity.TimeSlot when the index extra is -1, or
 * the very object at that index in the shared static list, so changes to an existing slot reach
 * the list at once. The time pickers write the start and end code, value and label into the slot.
 * Save adds a new slot to the list, rebuilds the range strings from the whole list, and sends them
 * on a worker thread together with TimeListActivity's days mask and main switch. Delete, cancel
 * and back change only the local list, returning RESULT_OK when they do so the list screen
 * redraws.
 */
package com.brareno.watch.activity;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Dnd;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.DndApi;
import com.pridanor.together.api.response.DndTimeResponse;
import com.pridanor.together.application.ToroApplication;

import java.util.Calendar;

public class TimeModifyActivity extends BaseActivity implements View.OnClickListener{
	TextView startView=null;
	TextView endView = null;
	ImageView cancelView=null;
	TextView saveView=null;
	Button deleteButton=null;
	
	/**
	 * HHmm values as integers, so 08:30 is 830; startMinutes is set only when a start is picked on
	 * this screen, and it is the bound the end must exceed.
	 */
	int startMinutes=0;
	int endMinutes = 0;
	TimeListActivity.TimeSlot timeSlot=null;
	/**
	 * -1 marks a new slot; any other value is the slot's position in TimeListActivity.timeSlots.
	 */
	int index=-1;
	int deviceId=0;
	String startTime="00:00";
	String endTime="00:00";
	private DndTimeResponse response=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.time_modify);
			Intent intent = getIntent();
			startTime = intent.getStringExtra("startTime");
			endTime = intent.getStringExtra("endTime");
			index = intent.getIntExtra("index", -1);
			deviceId = intent.getIntExtra("deviceId", 0);
			// A new slot starts at 00:00 to 00:00 with values 0, which cancel and back treat as
			// untouched.
			if(index==-1){
				timeSlot = new TimeListActivity.TimeSlot();
				timeSlot.enabled=true;
			}else{
				// Shares the list's object, so every edit below is visible to TimeListActivity
				// without copying anything back.
				timeSlot = TimeListActivity.timeSlots.get(index);
			}
			
			deleteButton = findViewById(R.id.delete);
			startView = findViewById(R.id.time_start);
			endView = findViewById(R.id.time_end);
			
			cancelView = findViewById(R.id.cancel);
			saveView = findViewById(R.id.save);
			startView.setOnClickListener(this);
			endView.setOnClickListener(this);
			cancelView.setOnClickListener(this);
			saveView.setOnClickListener(this);
			deleteButton.setOnClickListener(this);
			
			startView.setText(startTime);
			endView.setText(endTime);
			if(index!=-1){
				// For an existing slot the button deletes it; for a new slot it only leaves.
				deleteButton.setText(R.string.delete_comment);
			}else{
				deleteButton.setText(R.string.cancel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	private void handleSaveResponse(){
		try {
			// On success the shown times are returned with RESULT_OK; on a failed or missing reply
			// the screen stays open.
			if (response != null) {
				if (response.isSuccess()) {
					Intent intent = new Intent();
					intent.putExtra("startTime", startView.getText().toString());
					intent.putExtra("endTime", endView.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(TimeModifyActivity.this,
							response.getMessage(this), 0).show();
				}
			} else {
				Toast.makeText(TimeModifyActivity.this, R.string.refresh_failed,
						0).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	ProgressDialog progressDialog = null;
	protected void showProgress(String msg) {
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(msg);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected boolean processMessage(Message msg) {
		// Only one kind of request is sent from this screen, so any message means the save has
		// finished.
		progressDialog.dismiss();
		handleSaveResponse();
		return true;
	}

	@Override
	public void onClick(View v) {
		try {
			switch(v.getId()){
			case R.id.time_start:
				showTimePicker(startView, 1);
				break;
			case R.id.time_end:
				showTimePicker(endView, 2);
				break;
			case R.id.delete:
				if(index!=-1){
					// Removed from the shared list locally with no server call; the list screen's
					// hasChanges then sees a different ranges string.
					TimeListActivity.timeSlots.remove(index);
					returnResult();
				}else{
					finish();
				}
				break;
			case R.id.save:
				// The end must be numerically after the start: 0830 to 1200 gives 1200 - 830 =
				// 370, so a range crossing midnight is refused.
				if(timeSlot.endValue-timeSlot.startValue>0){
					if(index==-1){
						// contains stops the same new slot from being added twice when save is
						// pressed again after a failed send.
						if(!TimeListActivity.timeSlots.contains(timeSlot))
							TimeListActivity.timeSlots.add(timeSlot);
						saveSchedule(TimeListActivity.getDaysMask());
					}else{
						saveSchedule(TimeListActivity.getDaysMask());
					}
				}else{
					Toast.makeText(this, R.string.time_check, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.cancel:
				// A new slot still at 00:00 to 00:00 is dropped by just leaving; a valid slot is
				// kept in the list without being sent.
				if(timeSlot.startValue!=0||timeSlot.endValue!=0){
					if(timeSlot.endValue-timeSlot.startValue>0){
						if(index==-1){
							if(!TimeListActivity.timeSlots.contains(timeSlot))
								TimeListActivity.timeSlots.add(timeSlot);
						}
						returnResult();
					}else{
						Toast.makeText(this, R.string.time_check, Toast.LENGTH_SHORT).show();
					}
				}else{
					finish();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	private void returnResult(){
		try {
			Intent intent = new Intent();
			intent.putExtra("startTime", startView.getText().toString());
			intent.putExtra("endTime", endView.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public void saveSchedule(int schedule) {
		try {
			int count = TimeListActivity.timeSlots.size();
			String ranges = "";
			String switches = "";
			for(int i=0;i<count;i++){
				TimeListActivity.TimeSlot slot = TimeListActivity.timeSlots.get(i);
				// Uses the same format as TimeListActivity.getRangeStrings, but an empty list is
				// sent as "0" for both strings, which applyResponse reads as no slots.
				String slotCode=slot.startCode+slot.endCode;
				boolean enabled = slot.enabled;
				switches+=enabled ? "1":"0";
				ranges+=slotCode;
				if(i < (count-1)){
					ranges+=",";
					switches+=",";
				}
			}
			if ("".equals(ranges)) {
				ranges = "0";
				switches = "0";
			}
			showProgress(getString(R.string.get_poi_together_mark_send));
			final Dnd dnd = new Dnd();
			dnd.setFn("A");
			dnd.setSchedule(schedule);
			dnd.setRanges(ranges);
			dnd.setRangesSwitch(switches);
			dnd.setStatus(TimeListActivity.dndSwitch.isSwitchOn() ? 1 : 0);
			new Thread() {

				@Override
				public void run() {
					super.run();
					try {
						// Only the device id is set on this Locator, while the list screen passes
						// the cached device object.
						Locator locator = new Locator();
						locator.setDeviceId(deviceId);
						response = DndApi.setDndTime(
								ToroApplication.userContext.getProfile(), locator,
								dnd);
					} catch (ApiException e) {
						e.printStackTrace();
					} finally {
						// Sent from finally, so processMessage runs and dismisses the dialog even
						// when the request throws.
						messageHandler.sendEmptyMessage(0);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void showTimePicker(final TextView target, final int kind){
		try {
			Calendar cd=Calendar.getInstance();
			// The picker opens at the current clock time in 24-hour mode, not at the slot's stored
			// time.
			final TimePickerDialog timePicker=new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				
				@Override
				public void onTimeSet(TimePicker arg0, int hourOfDay, int arg2) {
					String timeString = onTimeChosen(kind, hourOfDay, arg2);
					target.setText(timeString);
				}
			}, cd.get(Calendar.HOUR_OF_DAY), cd.get(Calendar.MINUTE), true);
			timePicker.show();
			timePicker.setCanceledOnTouchOutside(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// kind 1 sets the start time, anything else the end time; an end not after the start is rejected.
	public String onTimeChosen(int kind,int hourOfDay,int minute){
		String timeString=null;
		try {
			String hour;
			String minuteString=null;
			
			// Hours and minutes are zero-padded to two digits, so 9:05 becomes "09:05" and code
			// "0905", which parses to 905.
			if(hourOfDay<10)
				hour="0"+hourOfDay;
			else hour=String.valueOf(hourOfDay);
			if(minute<10)
				minuteString="0"+minute;
			else minuteString=String.valueOf(minute);
			timeString=hour+":"+minuteString;
			if(kind==1){
				startMinutes=Integer.parseInt(hour+minuteString);
				timeSlot.startCode=hour+minuteString;
				timeSlot.startValue=startMinutes;
				timeSlot.startLabel=timeString;
			}
			else{
				endMinutes=Integer.parseInt(hour+minuteString);
				// With startMinutes at 930, an end of 09:05 fails: the view shows "00:00" and the
				// slot keeps its old end.
				if(endMinutes>startMinutes)
				{
					timeSlot.endCode=hour+minuteString;
					timeSlot.endLabel=timeString;
					timeSlot.endValue=endMinutes;
				}
				else {
					endMinutes=0;
					timeString="00:00";
					Toast.makeText(this, R.string.time_check, Toast.LENGTH_SHORT).show();
				}	
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return timeString;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if(keyCode == KeyEvent.KEYCODE_BACK){
				// An untouched new slot just closes; otherwise back acts like cancel and returns
				// false once it has handled the key.
				if(timeSlot.startValue==0&&timeSlot.endValue==0){
					finish();
					return true;
				}
				if(timeSlot.endValue-timeSlot.startValue>0){
					if(index==-1){
						if(!TimeListActivity.timeSlots.contains(timeSlot))
							TimeListActivity.timeSlots.add(timeSlot);
					}
					returnResult();
				}else{
					Toast.makeText(this, R.string.time_check, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return super.onKeyDown(keyCode, event);
	}
}
