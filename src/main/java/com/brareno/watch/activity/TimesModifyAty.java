/*
 * Adds or edits one time slot of the current profile mode and sends it to the server. onCreate
 * builds the static currentItem, either new with a default label or copied from
 * ProfilesAty.timesList at the "index" extra, and other screens started from onClick can write
 * into it while onResume redraws it. Save runs validateInput then commitItem; delete runs
 * deleteItem; both call ApiRequests.setProfileMode on a worker thread and post to handler. On
 * success the handler updates ProfilesAty.timesList and timesTimestamp, sets RESULT_OK and
 * finishes.
 */
package com.brareno.watch.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.TimesItem;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.ProfileModeResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.view.SlideButton;
import com.google.gson.Gson;

/**
 * 情景模式中的时间表编辑页面
 */
public class TimesModifyAty extends BaseActivity {
	/**
	 * Static so that TimesLabelAty, started with type 2, can set the label on the same object; a
	 * fresh instance is made in every onCreate.
	 */
	public static TimesItem currentItem;
	private int editMode;// 0：添加，1：编辑

	/**
	 * Holds the list element itself, so copying currentItem into it after a successful save
	 * changes ProfilesAty.timesList in place.
	 */
	public TimesItem originalItem;
	private int itemIndex;
	private int deviceId;

	/**
	 * Used both to load the working copy from the list and to write it back; parseRanges is called
	 * on dest after the ranges string has been set.
	 */
	private void copyItem(TimesItem dest, TimesItem src) {
		try {
			dest.setLabel(src.getLabel());
			dest.setSchedule(src.getSchedule());
			dest.setMode(src.getMode());
			dest.setAlert(src.getAlert());
			dest.setId(src.getId());
			dest.setRanges(src.getRanges());
			dest.parseRanges();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ProgressDialog progressDialog38 = null;
	/**
	 * Written by the worker thread and read by the handler; it stays null when ApiException is
	 * thrown, which the handler reports as refresh_failed.
	 */
	private ProfileModeResponse response = null;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (progressDialog38 != null) {
					try {
						progressDialog38.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (response == null) {
					Toast.makeText(TimesModifyAty.this, R.string.refresh_failed,
							Toast.LENGTH_SHORT).show();
				} else if (!response.isSuccess()) {
					Toast.makeText(TimesModifyAty.this,
							response.getMessage(TimesModifyAty.this),
							Toast.LENGTH_SHORT).show();
				} else {
					ProfilesAty.timesTimestamp = response.getTime();
					// What 0 comes from commitItem and 1 from deleteItem.
					if (msg.what == 0) {// 添加/编辑
						if (editMode == 0) {
							// A new item joins the list only when the server returns a non-zero
							// id, yet the screen still finishes with RESULT_OK either way.
							if (response.getProfileId() != 0) {
								currentItem.setId(response.getProfileId());
								ProfilesAty.timesList.add(currentItem);
							}
						} else {
							copyItem(originalItem, currentItem);
						}
					} else {// 删除
						ProfilesAty.timesList.remove(itemIndex);
					}
					setResult(Activity.RESULT_OK, null);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void showProgress18(String text) {
		try {
			progressDialog38 = new ProgressDialog(this);
			progressDialog38.setMessage(text);
			progressDialog38.setCanceledOnTouchOutside(false);
			progressDialog38.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private boolean validateInput() {// 提交前的无效检查
		try {
			// Times are HHmm strings read as integers, so "0830" becomes 830 and numeric order
			// matches time of day.
			int startTime = Integer.parseInt(currentItem.getStartTimeValue());
			int endTime = Integer.parseInt(currentItem.getEndTimeValue());
			if (currentItem.getSchedule() == 0) {// 是否未选择有效weekday
				Toast.makeText(this, R.string.please_select_a_weekday,
						Toast.LENGTH_SHORT).show();
				return false;
			}

			// A slot of 00:00 to 00:00 counts as not set.
			if (startTime == 0 && endTime == 0) {// 是否未设置时间
				Toast.makeText(this, R.string.please_set_times,
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (endTime <= startTime) {// 开始时间是否大于等于结束时间
				Toast.makeText(this, R.string.time_check, Toast.LENGTH_SHORT)
						.show();
				return false;
			} else {
				// Schedules are combined with bitwise AND, so two slots are compared only when
				// they share a weekday bit; the time test treats touching slots as no overlap,
				// e.g. 0800-1000 against 1000-1200 gives 800 < 1200 but 1000 > 1000 false.
				for (int i = 0; i < ProfilesAty.timesList.size(); i++) {// 是否和其他时间表相交，1是周值相与，2是时间相交，
					// When editing, the slot being edited is skipped so it is not compared with
					// its own old copy.
					if (editMode == 1 && i == itemIndex) {
						continue;
					}
					if ((ProfilesAty.timesList.get(i).getSchedule() & currentItem
							.getSchedule()) != 0) {
						int listStartTime = Integer.parseInt(ProfilesAty.timesList
								.get(i).getStartTimeValue());
						int listEndTime = Integer.parseInt(ProfilesAty.timesList
								.get(i).getEndTimeValue());
						if (startTime < listEndTime && endTime > listStartTime) {
							Toast.makeText(this, R.string.times_invalid,
									Toast.LENGTH_SHORT).show();
							return false;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private void commitItem() {// 同步到服务器
		showProgress18(getString(R.string.commit_msg));
		new Thread() {
			public void run() {
				super.run();
				try {
					// Sign 1 marks a new slot and 2 an edit; deleteItem sends 3 with the same
					// call.
					currentItem.setSign(editMode == 0 ? 1 : 2);
					response = ApiRequests.setProfileMode(
							ToroApplication.userContext.getUserId(), deviceId,
							ProfilesAty.currentProfileMode,
							new Gson().toJson(currentItem), -1);
				} catch (ApiException e) {
					e.printStackTrace();
				} finally {
					// Sending in finally means the progress dialog is dismissed and a result shown
					// even when the request throws.
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	private void deleteItem() {
		showProgress18(getString(R.string.commit_msg));
		new Thread() {
			public void run() {
				super.run();
				try {
					currentItem.setSign(3);
					response = ApiRequests.setProfileMode(
							ToroApplication.userContext.getUserId(), deviceId,
							ProfilesAty.currentProfileMode,
							new Gson().toJson(currentItem), -1);
				} catch (ApiException e) {
					e.printStackTrace();
				} finally {
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * Type 1 edits the start time, any other value the end time; the picker starts from the HHmm
	 * value split after two digits, so "0830" opens at 8:30 in 24-hour mode.
	 */
	public void showTimePicker(final int type) {
		try {
			TimePickerDialog timePickerDialog = new TimePickerDialog(
					TimesModifyAty.this, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							updateTime(type, hourOfDay, minute);
						}
					},
					Integer.parseInt((type == 1 ? currentItem
							.getStartTimeValue() : currentItem
							.getEndTimeValue()).substring(0, 2)),
					Integer.parseInt((type == 1 ? currentItem
							.getStartTimeValue() : currentItem
							.getEndTimeValue()).substring(2)), true);
			timePickerDialog.show();
			timePickerDialog.setCanceledOnTouchOutside(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pads hour and minute to two digits, so 7 and 5 give "07:05" for display and "0705" as the
	 * value; ranges becomes start value plus end value, e.g. "07050930". An end not after the
	 * start only shows a toast here and is still stored; validateInput rejects it at save.
	 */
	public void updateTime(int type, int hour, int minute) {
		try {
			String strHour = hour < 10 ? ("0" + hour) : String.valueOf(hour);
			String strMinute = minute < 10 ? ("0" + minute) : String
					.valueOf(minute);
			String time = strHour + ":" + strMinute;
			if (type == 1) {
				currentItem.setStartTime(time);
				currentItem.setStartTimeValue(strHour + strMinute);
				((TextView) findViewById(R.id.time_start)).setText(currentItem
						.getStartTime());
			} else {
				currentItem.setEndTime(time);
				currentItem.setEndTimeValue(strHour + strMinute);
				if (Integer.parseInt(currentItem.getEndTimeValue()) <= Integer
						.parseInt(currentItem.getStartTimeValue())) {
					Toast.makeText(this, R.string.time_check, Toast.LENGTH_SHORT)
							.show();
				}
				((TextView) findViewById(R.id.time_end)).setText(currentItem
						.getEndTime());
			}
			currentItem.setRanges(currentItem.getStartTimeValue()
					+ currentItem.getEndTimeValue());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs before this screen's own buttons are handled.
		super.onClick(v);
		try {
			switch (v.getId()) {
			case R.id.save:// Commit
				if (validateInput()) {
					commitItem();
				}
				break;
			case R.id.cancel:
				finish();
				break;
			case R.id.delete:
				// In add mode this button is labelled cancel and only closes the screen.
				if (editMode == 1) {
					deleteItem();
				} else {
					finish();
				}
				break;
			case R.id.week_cycle_view:
				Intent i = new Intent(this, WeekActivity.class);
				i.putExtra("type", 3);
				startActivity(i);
				break;
			case R.id.label_view:
				Intent x = new Intent(this, TimesLabelAty.class);
				x.putExtra("type", 2);
				startActivity(x);
				break;
			case R.id.mode_view:
				Intent intent = new Intent(this, ProfileModeSelectAty.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				break;
			case R.id.start_time_view:
				showTimePicker(1);
				break;
			case R.id.end_time_view:
				showTimePicker(2);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.times_modify);
			// Extras must carry deviceId and type; any type other than 0 means edit and also
			// requires index.
			deviceId = getIntent().getExtras().getInt("deviceId");

			editMode = getIntent().getExtras().getInt("type");
			// A new TimesItem is made on every create, with the school label as default before any
			// copy from the list.
			currentItem = new TimesItem();
			currentItem.setLabel(getString(R.string.school));
			currentItem.parseRanges();
			if (editMode != 0) {
				itemIndex = getIntent().getExtras().getInt("index");
				originalItem = ProfilesAty.timesList.get(itemIndex);
				copyItem(currentItem, originalItem);
			}
			((TextView) findViewById(R.id.delete))
					.setText(editMode == 0 ? R.string.cancel
							: R.string.delete_comment);
			findViewById(R.id.cancel).setOnClickListener(this);
			findViewById(R.id.save).setOnClickListener(this);
			findViewById(R.id.delete).setOnClickListener(this);
			findViewById(R.id.start_time_view).setOnClickListener(this);
			findViewById(R.id.end_time_view).setOnClickListener(this);
			findViewById(R.id.week_cycle_view).setOnClickListener(this);
			findViewById(R.id.label_view).setOnClickListener(this);
			findViewById(R.id.mode_view).setOnClickListener(this);
			((SlideButton) findViewById(R.id.start_time_alert))
					.setOnSwitchListener(new SlideButton.OnSwitchListener() {
						@Override
						public void onSwitch(boolean isSelected) {
							// Alert is a two-character string: the first character is the start
							// alert and the second the end alert, and each switch replaces only
							// its own character, so "10" with the end switch turned on becomes
							// "11".
							currentItem.setAlert((isSelected ? "1" : "0")
									+ currentItem.getAlert().substring(1));
						}
					});
			((SlideButton) findViewById(R.id.end_time_alert))
					.setOnSwitchListener(new SlideButton.OnSwitchListener() {
						@Override
						public void onSwitch(boolean isSelected) {
							currentItem.setAlert(currentItem.getAlert()
									.substring(0, 1)
									+ (isSelected ? "1" : "0"));
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every field is redrawn from currentItem each time the screen comes to the front, which is
	 * how a label set by TimesLabelAty with type 2 appears here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			((TextView) findViewById(R.id.week_cycle))
					.setText(com.pridanor.together.commons.AppUtils.getWeekdayNames(this,
							currentItem.getSchedule()));
			((TextView) findViewById(R.id.label))
					.setText(currentItem.getLabel());
			((TextView) findViewById(R.id.mode))
					.setText(com.pridanor.together.commons.AppUtils
							.getProfileModeRes(currentItem.getMode()));
			((TextView) findViewById(R.id.time_start))
					.setText(currentItem.getStartTime());
			((TextView) findViewById(R.id.time_end)).setText(currentItem
					.getEndTime());
			((SlideButton) findViewById(R.id.start_time_alert))
					.setChecked(currentItem.getAlert().substring(0, 1)
							.equals("1"));
			((SlideButton) findViewById(R.id.end_time_alert))
					.setChecked(currentItem.getAlert().substring(1).equals("1"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
