/*
 * Lets the user pick weekdays from seven check rows and stores the choice where the calling screen
 * expects it. The "type" extra picks the source. Type 0 uses the Boolean tags on
 * TimeListActivity.dayViews and, on save, sends a do-not-disturb update for the device through
 * DndApi on a background thread. Other types decode a bitmask schedule from a static object held
 * by an editor screen and write the new mask back to it. selectedDays, keyed by day index from 0
 * (Monday) to 6 (Sunday), holds the selection: onCreate fills it, clicks toggle it, the adapter
 * draws it and each save path reads it.
 */
package com.brareno.watch.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Dnd;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.DndApi;
import com.pridanor.together.api.response.DndTimeResponse;
import com.pridanor.together.application.ToroApplication;

import java.util.HashMap;

public class WeekActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView weekList = null;
	private ImageView cancelButton = null;
	private TextView saveButton = null;
	private WeekAdapter adapter = null;
	private int sourceType;
	private int itemIndex;
	/**
	 * Only whether a day index is present as a key counts; the stored value always equals the key.
	 */
	private HashMap<Integer, Integer> selectedDays = new HashMap<Integer, Integer>();

	private int deviceId = 0;

	/**
	 * Written by the worker thread in sendDndUpdate and read by handleUpdateResult, which reports
	 * a null value as a failed refresh.
	 */
	private DndTimeResponse dndResponse = null;

	/**
	 * Binary digits of the schedule being edited, most significant first, so onCreate walks them
	 * from the end to map the lowest bit to day 0.
	 */
	private char[] binaryBits = null;
	private ProgressDialog sendingDialog = null;
	
	private void showSendingDialog(String message){
		sendingDialog = new ProgressDialog(this);
		sendingDialog.setMessage(message);
		sendingDialog.show();
	}

	/**
	 * @Title: handleUpdateResult
	 * @Description: 处理修改结果
	 */
	private void handleUpdateResult() {
		try {
			if (dndResponse != null) {
				if (dndResponse.isSuccess()) {
					Toast.makeText(this,
							getString(R.string.msg_location_update_sucessed),
							Toast.LENGTH_SHORT).show();

					int size = TimeListActivity.dayViews.size();
					for (int i = 0; i < size; i++) {
						if (selectedDays.containsKey(i)) {
							TimeListActivity.dayViews.get(i).setTag(true);
						} else {
							TimeListActivity.dayViews.get(i).setTag(false);
						}
					}
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(this,
							dndResponse.getMessage(WeekActivity.this),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.refresh_failed, Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新星期选择项
	 */
	private void applySelection() {
		try {
			// Type 0 writes the selection back only as true or false tags on the day views shared
			// with TimeListActivity.
			if (this.sourceType == 0) {
				int size = TimeListActivity.dayViews.size();
				for (int i = 0; i < size; i++) {
					if (selectedDays.containsKey(i)) {
						TimeListActivity.dayViews.get(i).setTag(true);
					} else {
						TimeListActivity.dayViews.get(i).setTag(false);
					}
				}
				setResult(RESULT_OK);
			} else {
				// Each selected day adds 2 to the power of its index, e.g. Monday and Wednesday
				// give 1 + 4 = 5; the compound assignment narrows Math.pow's double result back to
				// int.
				int dayOfWeek = 0;
				for (int day = 0; day < 7; day++) {
					if (selectedDays.containsKey(day)) {
						dayOfWeek += Math.pow(2, day);
					}
				}
				// Type 1 reopens the profile editor with its index; types 2, 3 (the older
				// time-table editor's TimesModifyAty.currentItem) and the default only update the
				// object in place.
				if (sourceType == 1) {
					TimesModifyAty_new.editingProfile.setSchedule(dayOfWeek);
					Intent intent = new Intent(this, TimesModifyAty_new.class);
					intent.putExtra("type", 1);
					intent.putExtra("deviceId", deviceId);
					intent.putExtra("index", itemIndex);
					startActivity(intent);
					finish();
				} else if (sourceType == 2) {
					TimesModifyAty_new_custom.editingProfile.setSchedule(dayOfWeek);
				} else if (sourceType == 3) {
					TimesModifyAty.currentItem.setSchedule(dayOfWeek);
				} else {
					AlarmModifyActivity.editingAlarm.setSchedule(dayOfWeek);
				}
			}

			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same bit encoding as applySelection, but the loop runs over dayViews.size() indexes
	 * instead of a fixed 7, matching the type 0 source it serves.
	 */
	public int computeSchedule(){
		int dayOfWeek = 0;
		int count = TimeListActivity.dayViews.size();
		for (int day = 0; day < count; day++) {
			if (selectedDays.containsKey(day)) {
				dayOfWeek += Math.pow(2, day);
			}
		}
		return dayOfWeek;
	}
	
	/**
	 * Builds one comma-separated entry per time slot, with the start code directly followed by the
	 * end code, plus a parallel list of 1/0 switches. For example, an enabled 08:00–12:00 slot and
	 * a disabled 14:00–18:00 slot give ranges "08:0012:00,14:0018:00" and switches "1,0". With no
	 * slots, both lists become "0".
	 */
	public void sendDndUpdate(final int schedule){
		int k;
		final Dnd dnd;
		TimeListActivity.TimeSlot timeSlot;
		int count = TimeListActivity.timeSlots.size();
		String startCode = "00:00";
		String endCode = "00:00";
		String ranges = "", rangesSwitch = "";
		boolean enabled = false;
		for (k = 0; k < count; k++) {
			timeSlot = TimeListActivity.timeSlots.get(k);
			startCode = timeSlot.startCode;
			endCode = timeSlot.endCode;

			ranges = ranges + startCode + endCode;
			enabled = timeSlot.enabled;
			rangesSwitch = rangesSwitch + (enabled ? "1" : "0");
			if (k < (count - 1)) {
				ranges = ranges + ",";
				rangesSwitch = rangesSwitch + ",";
			}
		}
		if("".equals(ranges)){
			ranges = "0";
			rangesSwitch = "0";
		}
		
		showSendingDialog(getString(R.string.get_poi_together_mark_send));
		
		dnd = new Dnd();
		dnd.setFn("A");
		dnd.setSchedule(schedule);
		dnd.setRanges(ranges);
		dnd.setRangesSwitch(rangesSwitch);
		// The overall on/off status comes from TimeListActivity's switch at the moment of saving,
		// not from the slots.
		dnd.setStatus(TimeListActivity.dndSwitch.isChecked()?1:0);
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					Locator locator = new Locator();
					locator.setDeviceId(deviceId);

					// On an ApiException, dndResponse keeps its previous value; the finally block
					// posts the message on every path, so the sending dialog is always closed.
					dndResponse = DndApi.setDndTime(
							ToroApplication.userContext.getProfile(),
							locator, dnd);
				} catch (ApiException e) {
					e.printStackTrace();
					return;
				} finally {
					messageHandler.sendEmptyMessage(0);
				}

			}
		}.start();
	}
	
	@Override
	protected boolean processMessage(Message msg){
		sendingDialog.dismiss();
		handleUpdateResult();
		return true;
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.save:
				// Type 0 saves to the server first and updates the day tags only after a
				// successful reply; other types write the mask back straight away.
				if (sourceType == 0) {
					sendDndUpdate(computeSchedule());
				} else {
					applySelection();
				}
				break;
			// Cancel writes the current selection back, as the back key does, so leaving by either
			// path keeps the edits.
			case R.id.cancel:
				applySelection();
				finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.week_list_activity);
			Bundle bundle = getIntent().getExtras();
			sourceType = bundle.getInt("type", 0);
			deviceId = getIntent().getIntExtra("deviceId", 0);
			itemIndex = bundle.getInt("itemIndex", 0);
			cancelButton = findViewById(R.id.cancel);
			saveButton = findViewById(R.id.save);
			cancelButton.setOnClickListener(this);
			saveButton.setOnClickListener(this);
			weekList = findViewById(R.id.week_list);
			weekList.setOnItemClickListener(this);

			selectedDays.clear();
			if (sourceType == 0) {
				for (int i = 0; i < TimeListActivity.dayViews.size(); i++) {
					// Each day view's tag must hold a Boolean; a missing tag makes this cast
					// throw, which the outer catch swallows before the adapter is set.
					if ((Boolean) TimeListActivity.dayViews.get(i).getTag()) {
						selectedDays.put(i, i);
					} else {
						if (selectedDays.containsKey(i)) {
							selectedDays.remove(i);
						}
					}
				}
			} else {
				// Decodes the mask from its lowest bit. Schedule 5 gives "101", read from the end
				// as Monday on, Tuesday off and Wednesday on. Days above the highest set bit stay
				// unselected, and 0 gives "0", which selects nothing.
				int day = 0;
				if (sourceType == 2) {
					binaryBits = Integer.toBinaryString(
							TimesModifyAty_new_custom.editingProfile.getSchedule()).toCharArray();
				} else if (sourceType == 1){
					binaryBits = Integer.toBinaryString(
							TimesModifyAty_new.editingProfile.getSchedule()).toCharArray();
				} else if (sourceType == 3) {
					binaryBits = Integer.toBinaryString(
							TimesModifyAty.currentItem.getSchedule()).toCharArray();
				}else {
					binaryBits = Integer.toBinaryString(
							AlarmModifyActivity.editingAlarm.getSchedule()).toCharArray();
				}
				
				for (int j = binaryBits.length - 1; j >= 0; j--) {
					if ('1' == binaryBits[j]) {
						selectedDays.put(day, day);
					} else {
						if (selectedDays.containsKey(day)) {
							selectedDays.remove(day);
						}
					}
					day++;
				}
			}



			adapter = new WeekAdapter();
			weekList.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {

			// A row click toggles the day and redraws the list so its checkbox follows the map.
			if (selectedDays.containsKey(position)) {
				selectedDays.remove(position);
			} else {
				selectedDays.put(position, position);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back writes the selection and finishes, then still passes the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			applySelection();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Always shows seven rows, where the position is the day index from 0 (Monday) to 6 (Sunday),
	 * matching the bit order of the schedule mask.
	 */
	class WeekAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 7;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {
				if (convertView == null) {
					convertView = LayoutInflater.from(WeekActivity.this)
							.inflate(R.layout.week_list_item, parent, false);
				}
				LinearLayout weekLyt = (LinearLayout) convertView
						.findViewById(R.id.weekLyt);
				CheckBox isCheckBox = (CheckBox) convertView
						.findViewById(R.id.isSelect);
				TextView weekTextView = (TextView) convertView
						.findViewById(R.id.week_value);

				// Recycled rows are redrawn from the map on every bind, and the checkbox listener
				// is attached again each time so it captures this row's position.
				if (selectedDays.containsKey(position)) {
					isCheckBox.setChecked(true);
				} else {
					isCheckBox.setChecked(false);
				}

				isCheckBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						CheckBox selected = (CheckBox) view;
						if (selected.isChecked()) {
							selectedDays.put(position, position);
						} else {
							selectedDays.remove(position);
						}

						adapter.notifyDataSetChanged();
					}
				});

				switch (position) {
				case 0:
					weekTextView.setText(R.string.monday);
					break;
				case 1:
					weekTextView.setText(R.string.tuesday);
					break;
				case 2:
					weekTextView.setText(R.string.wednesday);
					break;
				case 3:
					weekTextView.setText(R.string.thursday);
					break;
				case 4:
					weekTextView.setText(R.string.friday);
					break;
				case 5:
					weekTextView.setText(R.string.saturday);
					break;
				case 6:
					weekTextView.setText(R.string.sunday);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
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

}
