/*
 * Screen for creating or editing one custom time profile of a device: start and end time,
 * weekdays, mode, label and an optional fence. loadIntentData reads the device id and edit type
 * from the intent and builds the static editingProfile, copying an existing entry from
 * ProfilesAty_new.profileResponses when editing. editingProfile is public static, so it stays
 * reachable while screens opened from onClick are in front, and onResume redraws the fields from
 * it. Save validates the times against ProfilesAty_new.customTimes, then a worker thread sends the
 * profile to the server. resultHandler, on the main thread, applies the result to the cached
 * profile list and finishes with RESULT_OK.
 */
package com.brareno.watch.activity;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.ProfileBean;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.ProfileModeResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.view.SlideButton;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class TimesModifyAty_new_custom extends BaseActivity {

	/**
	 * 0 creates a new profile and any other value edits the entry at profileIndex. It selects the
	 * request sign, the handler's list update and what the delete button does.
	 */
	private int editType;
	private int deviceId;
	/**
	 * Position of the edited entry in the device's custom profile list. It is read from the intent
	 * only when editType is not 0 and stays 0 otherwise.
	 */
	private int profileIndex;

	/**
	 * Working copy that all edits go to. Each loadIntentData call replaces it with a new bean.
	 */
	public static ProfileBean editingProfile; 
	/**
	 * When editing, this is the same object held in the cached list; for a new profile it is an
	 * empty bean. It receives the edited values only after the server accepts them.
	 */
	public ProfileBean originalProfile;

	private SlideButton fenceNotifySwitch;

	private ProgressDialog progressDialog40 = null;

	/**
	 * Written by the worker thread and read by resultHandler after the message arrives. It stays
	 * null until a request returns, and the handler reports null as a failed refresh.
	 */
	private ProfileModeResponse commitResponse = null;
	/**
	 * Message 0 comes from commit and 1 from delete. On success it updates ProfilesAty_new's
	 * cached list for the device so the caller sees the change: a new profile is appended only
	 * when the server returned a nonzero id, an edit is copied into the original object and stored
	 * back at profileIndex, and a delete removes profileIndex.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			try {
				// Dismissed first, so the dialog closes whether or not the request succeeded.
				if (progressDialog40 != null) {
					try {
						progressDialog40.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (commitResponse == null) {
					Toast.makeText(TimesModifyAty_new_custom.this,
							R.string.refresh_failed, Toast.LENGTH_SHORT).show();
				} else if (!commitResponse.isSuccess()) {
					Toast.makeText(TimesModifyAty_new_custom.this,
							commitResponse.getMessage(TimesModifyAty_new_custom.this),
							Toast.LENGTH_SHORT).show();
				} else {
					if (msg.what == 0) {
						if (editType == 0) {
							// A zero id adds nothing to the list, yet the screen still finishes
							// with RESULT_OK.
							if (commitResponse.getProfileId() != 0) {
								editingProfile.setId(commitResponse.getProfileId());
								ProfilesAty_new.profileResponses.get(deviceId).getCustomProfiles().add(editingProfile);
							}
							
						} else {
							// Copies into the object already in the list, so every holder of that
							// reference sees the new values; the set call then stores that same
							// object at its index.
							copyProfile(editingProfile, originalProfile);
							ProfilesAty_new.profileResponses.get(deviceId).getCustomProfiles().set(profileIndex,  originalProfile);
						}
					} else {
						ProfilesAty_new.profileResponses.get(deviceId).getCustomProfiles().remove(profileIndex);
					}

					TimesModifyAty_new_custom.this.setResult(RESULT_OK, null);
					TimesModifyAty_new_custom.this.finish();
				}
            } catch (Exception e) {
    			e.printStackTrace();
            }
		}
	};

	private void findViews() {
		fenceNotifySwitch = findViewById(R.id.fence_notify);
	}

	/**
	 * Copies the editable fields from sour to dest. Ranges and fence are set before parseRanges
	 * runs on both beans, so whatever parseRanges derives reflects the copied strings. The fence
	 * bean is copied only when sour has one; otherwise dest keeps its own.
	 */
	private void copyProfile(ProfileBean sour, ProfileBean dest) {
		try {
			dest.setRanges(sour.getRanges());
			dest.setFence(sour.getFence());
			
			sour.parseRanges();
			dest.parseRanges();
	
			if (sour.getFenceBean() != null) {
				dest.setFenceBean(sour.getFenceBean());
			}
	
			dest.setSchedule(sour.getSchedule());
			dest.setMode(sour.getMode());
			dest.setId(sour.getId());
			dest.setLabel(sour.getLabel());
			dest.setAlert(sour.getAlert());
        } catch (Exception e) {
    		e.printStackTrace();
        }
	}

	private void showProgressDialog(String message) {
		try {
	        // A new dialog is made for each request, and the field keeps the latest one so
	        // resultHandler can dismiss it. Touches outside do not close it, so the user waits for
	        // the result.
	        progressDialog40 = new ProgressDialog(TimesModifyAty_new_custom.this);
			progressDialog40.setMessage(message);
			progressDialog40.setCanceledOnTouchOutside(false);
			progressDialog40.show();
        } catch (Exception e) {
    		e.printStackTrace();
        }
	}

	/**
	 * Every tappable row routes to onClick. The fence switch writes 1 or 0 into the fence bean
	 * only when editing; for a new profile, toggling changes nothing in the bean.
	 */
	private void setListeners() {
		try {
			findViewById(R.id.save).setOnClickListener(this);
			findViewById(R.id.cancel).setOnClickListener(this);
			findViewById(R.id.delete).setOnClickListener(this);
			findViewById(R.id.mode_view).setOnClickListener(this);
			findViewById(R.id.label_view).setOnClickListener(this);
			findViewById(R.id.fence_layout).setOnClickListener(this);
	
			findViewById(R.id.end_time_view).setOnClickListener(this);
			findViewById(R.id.start_time_view).setOnClickListener(this);
			findViewById(R.id.week_cycle_view).setOnClickListener(this);
			
			SlideButton signal = findViewById(R.id.fence_notify);
			signal.setOnSwitchListener(new SlideButton.OnSwitchListener() {

				@Override
				public void onSwitch(boolean checked) {
					if (editType != 0) {
						if (checked) {
							editingProfile.getFenceBean().setSwitch(1);
						} else {
							editingProfile.getFenceBean().setSwitch(0);
						}
					}
				}
			});
        } catch (Exception e) {
    		e.printStackTrace();
        }
	}

	/**
	 * Always starts from a fresh bean with a default label and fence string, parsed so its fields
	 * are filled before anything reads them. For editType 0 that default is what gets saved.
	 * Otherwise the entry at index is copied over it and the views are filled from the copy. It
	 * must run after findViews because it uses fenceNotifySwitch.
	 */
	private void loadIntentData() {
		try {
			deviceId = getIntent().getExtras().getInt("deviceId");
			editType = getIntent().getExtras().getInt("type");
			
			editingProfile = new ProfileBean();
			editingProfile.setLabel(getString(R.string.school));
			editingProfile.setFence("0.00,0.00,0,\u672a\u8bbe\u7f6e,0");
			editingProfile.parseRanges();
			
			 if (editType == 0) {
				originalProfile = new ProfileBean();
			 } else {
				profileIndex = getIntent().getExtras().getInt("index");
				
				// This is a reference to the cached entry, not a copy. Edits go to editingProfile,
				// so the cached entry stays unchanged until the server accepts them.
				originalProfile = ProfilesAty_new.profileResponses.get(deviceId).getCustomProfiles().get(profileIndex);
				copyProfile(originalProfile, editingProfile);
				
				((TextView) findViewById(R.id.time_end)).setText(editingProfile.getEndTime());
				((TextView) findViewById(R.id.time_start)).setText(editingProfile.getStartTime());
				
				if (editType == 0) {
				};
				
				((TextView) findViewById(R.id.mode)).setText(AppUtils.getProfileModeRes(editingProfile.getMode()));
				
				((TextView) findViewById(R.id.label)).setText(editingProfile.getLabel());
	
				if (editingProfile.getFenceBean() != null) {
					// A missing switch value counts as off, and only 1 turns the switch on.
					if (editingProfile.getFenceBean().getSwitch() == null) {
						fenceNotifySwitch.setChecked(false);
					} else {
						fenceNotifySwitch.setChecked(editingProfile.getFenceBean().getSwitch() == 1);
					}
					
					if (editingProfile.getFenceBean().getName() == null) {
						((TextView) findViewById(R.id.fence_name)).setText(R.string.fence_not_setup);
					} else {
						((TextView) findViewById(R.id.fence_name)).setText(editingProfile.getFenceBean().getName());
					}
				}
			}
			
			((TextView) findViewById(R.id.delete)).setText(editType == 0 ? R.string.cancel : R.string.delete_comment);
        } catch (Exception e) {
    		e.printStackTrace();
        }
	}

	/**
	 * Checks rules in order: at least one weekday bit set in schedule, times not both 0000, end
	 * after start, and no overlap with another custom time that shares a weekday. Times are HHmm
	 * strings compared as integers, so "0830" becomes 830 and orders correctly against 1745. The
	 * first failed rule shows a toast and returns false.
	 */
	private boolean validateTimes() {
		try {
			int st = Integer.parseInt(editingProfile.getStartTimeValue());
			int et = Integer.parseInt(editingProfile.getEndTimeValue());
	
			if (editingProfile.getSchedule() == 0) {
				Toast.makeText(this, R.string.please_select_a_weekday,
						Toast.LENGTH_SHORT).show();
				
				return false;
			}
	
			if (st == 0 && et == 0) {
				Toast.makeText(this, R.string.please_set_times,
						Toast.LENGTH_SHORT).show();
				
				return false;
			}
			
			if (et <= st) {
				Toast.makeText(this, R.string.time_check,
						Toast.LENGTH_SHORT).show();
				
				return false;
			}
	
			for (int i = 0; i < ProfilesAty_new.customTimes.size(); i++) {
	
				// the entry being edited is not compared with itself
				if (editType == 1 && i == profileIndex) {
					continue;
				}
	
				// Schedules are combined as weekday bit masks. A zero AND means the two profiles
				// share no day, so their times cannot clash.
				if ((ProfilesAty_new.customTimes.get(i).getSchedule() & editingProfile
						.getSchedule()) == 0) {
					continue;
				} else {
					int sti = Integer.parseInt(ProfilesAty_new.customTimes.get(i)
							.getStartTimeValue());
					int eti = Integer.parseInt(ProfilesAty_new.customTimes.get(i)
							.getEndTimeValue());

					// Interval overlap test with exclusive ends. Editing 0900-1100 against
					// 0800-1000 clashes because 900 < 1000 and 1100 > 800. 1000-1200 against the
					// same entry passes because 1000 < 1000 is false.
					if (st < eti && et > sti) {
						Toast.makeText(this, R.string.times_invalid,
								Toast.LENGTH_SHORT).show();
						
						return false;
					}
				}
			}
        } catch (Exception e) {
    		e.printStackTrace();
        }

		return true;
	}

	
	/**
	 * Builds the fence string from the fence bean as lat,lon,radius,name,switch, with the radius
	 * as an integer. It then sends the profile as a JSON map: sign 1 for create or 2 for update,
	 * with id added only on update. The finally block always posts message 0, so the handler runs
	 * and the dialog closes even after an ApiException.
	 */
	private void commitProfile() {
		showProgressDialog(getString(R.string.commit_msg));

		new Thread() {
			@Override
			public void run() {
				super.run();
				
				try {
					// The fence becomes an empty string only when both the bean and the string are
					// missing.
					if (editingProfile.getFenceBean() == null && editingProfile.getFence() == null) {
						editingProfile.setFence("");
						
					} else {
						editingProfile.setFence(editingProfile.getFenceBean().getLat() + ","
								+ editingProfile.getFenceBean().getLon() + ","
								+ editingProfile.getFenceBean().getRadius().intValue() + ","
								+ editingProfile.getFenceBean().getName() + ","
								+ editingProfile.getFenceBean().getSwitch());
					}
	
					Map<String, String> valMap = new HashMap<String, String>();
					valMap.put("sign", (editType == 0 ? "1" : "2") + "");
					valMap.put("ranges", editingProfile.getRanges());
					valMap.put("schedule", editingProfile.getSchedule() + "");
					valMap.put("mode", editingProfile.getMode() + "");
					
					if (editType != 0) {
						valMap.put("id", editingProfile.getId() + "");
					}
					
					valMap.put("label", editingProfile.getLabel());
					valMap.put("alert", editingProfile.getAlert());
					valMap.put("fence", editingProfile.getFence());
	
					// The response is stored for resultHandler to read once message 0 arrives.
					commitResponse = ApiRequests.setProfileMode(
							ToroApplication.userContext.getUserId(), deviceId,
							ProfilesAty_new.currentMode, new Gson().toJson(valMap), -1);
				} catch (ApiException e) {
					e.printStackTrace();
				} finally {
					resultHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Sends only sign 3 and the profile id on a worker thread. Message 1 tells the handler to
	 * remove profileIndex from the cached list rather than add or replace.
	 */
	private void deleteProfile() {
		showProgressDialog(getString(R.string.commit_msg));

		new Thread() {
			@Override
			public void run() {
				super.run();
				
				try {
					editingProfile.setSign(3);
					
					Map<String, String> valMap = new HashMap<String, String>();
					valMap.put("sign", editingProfile.getSign() + "");
					valMap.put("id", editingProfile.getId() + "");
	
					commitResponse = ApiRequests.setProfileMode(
							ToroApplication.userContext.getUserId(), deviceId,
							ProfilesAty_new.currentMode, new Gson().toJson(valMap), -1);
				} catch (ApiException e) {
					e.printStackTrace();
				} finally {
					resultHandler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * timeType 1 picks the start time and any other value picks the end time. The picker opens in
	 * 24-hour mode at the current value: for "0930" the first two characters give hour 9 and the
	 * rest give minute 30, so the stored value must have four digits.
	 */
	public void showTimePicker(final int timeType) {
		try {
			TimePickerDialog dialog = new TimePickerDialog(TimesModifyAty_new_custom.this,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							updateTimeText(timeType, hourOfDay, minute);
						}
					}, 
					Integer.parseInt((timeType == 1 ? editingProfile.getStartTimeValue()
									: editingProfile.getEndTimeValue()).substring(0, 2)),
					Integer.parseInt((timeType == 1 ? editingProfile.getStartTimeValue()
									: editingProfile.getEndTimeValue()).substring(2)), true);
			
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
        } catch (Exception e) {
    		e.printStackTrace();
        }
	}

	/**
	 * Zero-pads hour and minute, so 9:05 becomes display text "09:05" and value "0905". After
	 * either time changes, ranges is rebuilt as the start value followed by the end value, for
	 * example "09051130". That string is what commitProfile sends. An end time not after the start
	 * only warns here; validateTimes is what blocks saving.
	 */
	public void updateTimeText(int timeType, int hourOfDay, int minute) {
		try {
			String uniHour = hourOfDay < 10 ? "0" + hourOfDay : hourOfDay + "";
			String uniMinute = minute < 10 ? "0" + minute : minute + "";
			String timeText = uniHour + ":" + uniMinute;
	
			if (timeType == 1) {
				editingProfile.setStartTime(timeText);
				editingProfile.setStartTimeValue(uniHour + uniMinute);
				
				((TextView) findViewById(R.id.time_start)).setText(editingProfile.getStartTime());
	
			} else {
				editingProfile.setEndTime(timeText);
				editingProfile.setEndTimeValue(uniHour + uniMinute);
				
				if (Integer.parseInt(editingProfile.getEndTimeValue()) <= Integer.parseInt(editingProfile.getStartTimeValue())) {
					Toast.makeText(TimesModifyAty_new_custom.this, R.string.time_check,
							Toast.LENGTH_SHORT).show();
				}
				
				((TextView) findViewById(R.id.time_end)).setText(editingProfile.getEndTime());
			}
	
			editingProfile.setRanges(editingProfile.getStartTimeValue() + editingProfile.getEndTimeValue());
	
        } catch (Exception e) {
    		e.printStackTrace();
        }
	}

	/**
	 * Save runs validation before committing. Delete sends a request only when editType is 1;
	 * otherwise it just closes, matching the cancel label set in loadIntentData. The week, label
	 * and mode rows open other screens with a type extra, and onResume redraws from editingProfile
	 * when this screen returns.
	 */
	@Override
	public void onClick(View v) {
		try {
			super.onClick(v);
	
			switch (v.getId()) {
			case R.id.save:
				if (validateTimes()) {
					commitProfile();
				}
				break;
			case R.id.cancel:
				TimesModifyAty_new_custom.this.finish();
				break;
			case R.id.delete:
				if (editType == 1) {
					deleteProfile();
				} else {
					TimesModifyAty_new_custom.this.finish();
				}
				break;
			case R.id.week_cycle_view:
				Intent intent = new Intent(TimesModifyAty_new_custom.this, WeekActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
				break;
			case R.id.label_view:
				Intent intent1 = new Intent(TimesModifyAty_new_custom.this, TimesLabelAty.class);
				intent1.putExtra("type", 0);
				startActivity(intent1);
				break;
			case R.id.mode_view:
				Intent intent7 = new Intent(TimesModifyAty_new_custom.this, ProfileSelectAty.class);
				intent7.putExtra("mode", editingProfile.getMode());
				intent7.putExtra("deviceId", deviceId);
				intent7.putExtra("type", 2);
				startActivity(intent7);
				break;
			case R.id.start_time_view:
				showTimePicker(1);
				break;
			case R.id.end_time_view:
				showTimePicker(2);
				break;
			case R.id.fence_layout:
				Intent intent3 = new Intent(this, SchoolInformationActivity.class);
				intent3.putExtra("deviceId", deviceId);
				intent3.putExtra("type", 3);
			    // Chooses the map's start point. A fence with latitude 0 and longitude in [0, 0.1)
			    // counts as unset, so the user's profile position is used, or fixed default
			    // coordinates when that position is also 0,0. A fence that is set uses its own
			    // point.
			    if (editingProfile.getFenceBean() != null){
					if (editingProfile.getFenceBean().getLon() >= 0.0 && editingProfile.getFenceBean().getLon() < 0.1
						&& editingProfile.getFenceBean().getLat() == 0.0d) {
						if (ToroApplication.userContext.getProfile().getLat() == 0.0d
								&& ToroApplication.userContext.getProfile().getLon() == 0.0d) {
							intent3.putExtra("lat", 39.7899514);
							intent3.putExtra("lon", 116.3929678);
						} else {
							intent3.putExtra("lat", ToroApplication.userContext.getProfile().getLat());
							intent3.putExtra("lon", ToroApplication.userContext.getProfile().getLon());
						}
					} else {
						intent3.putExtra("lat", editingProfile.getFenceBean().getLat());
				        intent3.putExtra("lon", editingProfile.getFenceBean().getLon());
					}
					
					intent3.putExtra("poi_name", editingProfile.getFenceBean().getName());
				}else{
					intent3.putExtra("lat", ToroApplication.userContext.getProfile().getLat());
			        intent3.putExtra("lon", ToroApplication.userContext.getProfile().getLon());
					intent3.putExtra("poi_name", "");
				}
				startActivity(intent3);
				break;
			default:
				break;
			}
        } catch (Exception e) {
    		e.printStackTrace();
        }
	}

	/**
	 * Order matters: views are found and listeners attached before loadIntentData fills the views
	 * and reads fenceNotifySwitch.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.times_modify_new_custom);
			
			findViews();	
			setListeners();
			loadIntentData();
        } catch (Exception e) {
    		e.printStackTrace();
        }
	}

	/**
	 * Keeps the newest intent so onResume reads its deviceId and type instead of those from the
	 * launch intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * Redraws every field from editingProfile each time the screen returns, covering changes made
	 * while other screens were open. The fence row is shown only for mode 3, and the fence name
	 * falls back to the not-set text when there is no fence bean.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			deviceId = getIntent().getExtras().getInt("deviceId");
			editType = getIntent().getExtras().getInt("type");
			
			if (editingProfile != null) {
				((TextView) findViewById(R.id.label)).setText(editingProfile
						.getLabel() != null ? editingProfile.getLabel() : "");
				((TextView) findViewById(R.id.time_end)).setText(editingProfile
						.getEndTime() != null ? editingProfile.getEndTime() : "");
				((TextView) findViewById(R.id.time_start)).setText(editingProfile
						.getStartTime() != null ? editingProfile.getStartTime()
						: "");
				((TextView) findViewById(R.id.mode))
						.setText(getString(AppUtils.getProfileModeRes(editingProfile
										.getMode())) != null ? getString(AppUtils
										.getProfileModeRes(editingProfile.getMode()))
										: "");
				((TextView) findViewById(R.id.week_cycle))
						.setText(AppUtils.getWeekdayNames(this,
										editingProfile.getSchedule()) != null ? AppUtils
										.getWeekdayNames(this,
												editingProfile.getSchedule()) : "");
	
				if (editingProfile.getMode() != 3) {
					findViewById(R.id.fence_layout).setVisibility(View.GONE);
				} else {
					findViewById(R.id.fence_layout).setVisibility(View.VISIBLE);
				}
	
				if (editingProfile.getFenceBean() == null) {
					((TextView) findViewById(R.id.fence_name)).setText(R.string.fence_not_setup);
				} else {
					((TextView) findViewById(R.id.fence_name)).setText(editingProfile.getFenceBean().getName());
				}
				
			}
        } catch (Exception e) {
    		e.printStackTrace();
        }
	}

}
