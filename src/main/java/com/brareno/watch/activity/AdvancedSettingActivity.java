/*
 * Shows and edits a locator device's advanced settings, a set of integer flags in which -1 hides a
 * row, 1 means on, and other values mean off or a chosen option. On create the activity draws any
 * cached copy, then always fetches fresh values on a background thread. Each network call (load,
 * save, one-off device command) runs on its own thread, stores its reply in a field and posts a
 * message code to the handler, which updates the UI on the main thread. Switches and pickers edit
 * only a deep copy of the loaded values, and saving sends that copy and closes the screen on
 * success. The last confirmed values go back to the device cache on destroy.
 */
package com.brareno.watch.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.AdvancedSettingRelated;
import com.pridanor.together.api.model.AdvancedSettingscache;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.AdvSettingsResponse;
import com.pridanor.together.api.response.AdvancedControlV3Response;
import com.pridanor.together.api.response.LocatorControlV3Response;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.StorageUtils;
import com.pridanor.together.commons.LogUtil;
import com.pridanor.together.view.SlideButton;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimeZone;

public class AdvancedSettingActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Message codes posted by the worker threads and dispatched in the handler; they are matched
	 * by value, so each must stay distinct.
	 */
	private static int MSG_SETTINGS_LOADED = 1;
	private static int MSG_SETTINGS_SAVED = 2;
	private static int MSG_LOCATOR_COMMAND_SENT = 3;
	/**
	 * Request codes for startActivityForResult; factory reset, time zone and language use 1, 100
	 * and 101 so onActivityResult can tell the returning screens apart.
	 */
	private static int REQUEST_FACTORY = 1;
	/**
	 * Progress dialog shown while a request runs; the handler dismisses it on every message, so
	 * each started request has to end in a posted message.
	 */
	private ProgressDialog progressDialog7 = null;
	/**
	 * Indexed both by the stored language value and by the position the language picker returns,
	 * so only 0 and 1 map to a name.
	 */
	public static int[] languageNameIds = {R.string.lang_english,
			R.string.lang_chinese };

	/**
	 * Baseline values as last loaded or saved; refreshViews draws from this object, and onDestroy
	 * writes it back to the cache.
	 */
	private AdvancedSettingRelated settings = new AdvancedSettingRelated();
	/**
	 * Working copy changed by switches and pickers; it is always a separate object made by a Gson
	 * round trip, so edits never reach the baseline until a save succeeds.
	 */
	private AdvancedSettingRelated editedSettings = new AdvancedSettingRelated();
	/**
	 * Starts as an empty reply rather than null, so if the first load throws, the handler reads
	 * this default object instead of taking the null branch.
	 */
	private AdvSettingsResponse loadResponse = new AdvSettingsResponse();
	private AdvancedControlV3Response saveResponse = null;
	private LocatorControlV3Response locatorCommandResponse = null;

	private int REQUEST_TIMEZONE = 100;
	private int REQUEST_LANGUAGE = 101;

	private Device device = null;

	/**
	 * language code such as "zh"
	 */
	private String languageCode;

	private ArrayList<String> countryList;

	/**
	 * Runs on the thread that created the activity and turns each worker result into UI changes;
	 * any exception inside is only printed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Dismissed before branching so the spinner closes whether the call succeeded,
				// failed or threw.
				if (progressDialog7 != null)
					progressDialog7.dismiss();
				if (msg.what == MSG_SETTINGS_LOADED) {
					if (loadResponse == null) {
						Toast.makeText(AdvancedSettingActivity.this,
								R.string.refresh_failed, Toast.LENGTH_SHORT)
								.show();
					} else {
						if (!loadResponse.isSuccess()) {
							Toast.makeText(AdvancedSettingActivity.this,
									loadResponse
											.getMessage(AdvancedSettingActivity.this),
									Toast.LENGTH_SHORT).show();
						} else {
							// Copies each server field into the baseline; a field equal to -1
							// later hides its row in refreshViews.
							settings.setSos(loadResponse.getSos());
							settings.setYaoyao(loadResponse.getYaoyao());
							settings.setKb_shake(loadResponse.getKbShake());
							settings.setKb_voice(loadResponse.getKbVoice());
							settings.setLs(loadResponse.getLocationSwitch());
							settings.setBg(loadResponse.getBackground());

							settings.setTone(loadResponse.getTone());
							settings.setVibration(loadResponse.getVibration());
							settings.setWifi_loc(loadResponse.getWifiLocation());

							settings.setLang(loadResponse.getLanguage());
							settings.setTime_zone(loadResponse.getTimeZone());
							settings.setTime_format(loadResponse
									.getTimeFormat());
							settings.setVoice_auto(loadResponse
									.getVoiceAuto());
							settings.setPower_key(loadResponse
									.getPowerKey());

							// Deep copy by serialising and parsing back, so the working copy
							// shares no nested objects, such as the sos object, with the baseline.
							editedSettings = new Gson().fromJson(new Gson()
									.toJson(settings),
									AdvancedSettingRelated.class);

							// Status, timing and power-down flags go to the shared device cache
							// rather than the settings object, and drive only the extra rows set
							// by updateVisibility.
							settingsCache.setStatus(loadResponse.getStatus());
							settingsCache.setTiming(loadResponse.getTiming());
							settingsCache.setPower_down(loadResponse
									.getPowerDown());

							updateVisibility(loadResponse.getStatus(),
									loadResponse.getTiming(),
									loadResponse.getPowerDown());

							refreshViews();
						}
					}
				} else if (msg.what == MSG_SETTINGS_SAVED) {
					if (saveResponse == null) {
						Toast.makeText(AdvancedSettingActivity.this,
								R.string.refresh_failed, Toast.LENGTH_SHORT)
								.show();
					} else {
						if (!saveResponse.isSuccess()) {
							Toast.makeText(AdvancedSettingActivity.this,
									saveResponse
											.getMessage(AdvancedSettingActivity.this),
									Toast.LENGTH_SHORT).show();
						} else {
							// On success the saved working copy becomes the new baseline, so
							// onDestroy caches what the server accepted, and the screen then
							// closes.
							settings = new Gson().fromJson(
									new Gson().toJson(editedSettings),
									AdvancedSettingRelated.class);
							if (settings.getPower_key() == 1
									&& editedSettings.getPower_key() == 0) {
								settings.setPower_key(0);
								if(new Gson().toJson(settings).equals(new Gson().toJson(editedSettings))){
									Toast.makeText(AdvancedSettingActivity.this,
											R.string.advanced_setting_tip2,
											Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(AdvancedSettingActivity.this,
											R.string.advanced_setting_reboot_tip,
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(AdvancedSettingActivity.this,
										R.string.advanced_setting_reboot_tip,
										Toast.LENGTH_LONG).show();
							}
							finish();
						}
					}
				} else if (msg.what == MSG_LOCATOR_COMMAND_SENT) {
					// Null here means the command call threw, because the worker clears this field
					// before each request.
					if (locatorCommandResponse == null) {
						Toast.makeText(AdvancedSettingActivity.this,
								R.string.refresh_failed, Toast.LENGTH_SHORT)
								.show();
					} else {
						if (!locatorCommandResponse.isSuccess()) {
							Toast.makeText(AdvancedSettingActivity.this,
									locatorCommandResponse
											.getMessage(AdvancedSettingActivity.this),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(AdvancedSettingActivity.this,
									R.string.sucess_and_wait, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private AdvancedSettingscache settingsCache;

	private SlideButton sheddingReminderSwitch, keyVoiceSwitch,
			keyDiaboloSwitch, keyVibrateSwitch, wifiLocationSwitch,
			sosSwitch, sosAlertSwitch, shakeSwitch, keyShockSwitch,
			timeFormatSwitch, voiceAutoSwitch, powerKeySwitch;

	private View keyDiaboloView, keyVibrateView, wifiLocationView,
			shakeSettingView, sosSettingView, sosAlertView, keyShockView,
			keyVoiceView, sheddingReminderView, timeFormatView,
			waitRebootTipView, correctTimeView, voiceAutoView, powerKeyView,keyAboutView2;

	private TextView selectedLanguageText, selectedTimezoneText;

	private View languageTimezoneView;

	private Locator locator;

	/**
	 * Builds a two-button confirm dialog; the negative button carries the OK label and sends the
	 * command, while the positive button carries the cancel label and only closes the dialog.
	 */
	private void showConfirmDialog(int tip_res, final int command) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.set_phone_tip);
			builder.setMessage(tip_res);
			builder.setNegativeButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Command 14 comes from the correct-time row and 15 from the
							// power-down row; the request runs in the background.
							sendLocatorCommand(command);
						}
					});
			builder.setPositiveButton(R.string.button_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows or hides rows driven by cache flags: a status other than 1 shows the wait-for-reboot
	 * tip, timing 1 shows the correct-time row, and powerDown 1 shows the power-down row.
	 */
	private void updateVisibility(int status, int timing, int powerDown) {
		try {
			waitRebootTipView.setVisibility(status == 1 ? View.GONE
					: View.VISIBLE);
			correctTimeView.setVisibility(timing == 1 ? View.VISIBLE
					: View.GONE);
			// Reads settings, so callers fill the baseline first; the time group stays visible if
			// either the time format row or the correct-time row can appear, e.g. format 24 with
			// timing 0 keeps it shown.
			findViewById(R.id.time_about).setVisibility(
					settings.getTime_format() == -1 && timing != 1 ? View.GONE
							: View.VISIBLE);
			findViewById(R.id.powerDown).setVisibility(
					powerDown == 1 ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the dialog field on each call, so only the newest dialog is dismissed by the
	 * handler.
	 */
	private void showProgress2(String label) {
		try {
			progressDialog7 = new ProgressDialog(this);
			progressDialog7.setMessage(label);
			progressDialog7.setCanceledOnTouchOutside(false);
			progressDialog7.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds the display name for a stored time zone value by scanning the country list, whose
	 * comma-separated lines hold the number in column 4; column 1 is returned when the language
	 * code is zh and column 0 otherwise.
	 */
	private String getTimezoneName(int mcc) {
		try {
			Iterator<String> iterator = countryList.iterator();
			while (iterator.hasNext()) {
				String line = iterator.next();
				String[] strArray = line.split(",");
				// Example: a line "A,B,x,y,8" with mcc 8 returns "B" when the language code is zh
				// and "A" otherwise.
				int value = Integer.parseInt(line.split(",")[4]);
				if (value == mcc) {
					return "zh".equals(languageCode) ? strArray[1]
							: strArray[0];
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Reached when no line matches or a column 4 value is not a number, since the catch ends
		// the scan.
		return "China";
	}

	/**
	 * Looks up every row and switch once, then wires each switch to write 1 or 0 into the working
	 * copy only; nothing is sent until save.
	 */
	private void bindViews() {
		try {

			sosSettingView = findViewById(R.id.sos_setting_iew);
			sosAlertView = findViewById(R.id.sos_alert_view);
			shakeSettingView = findViewById(R.id.shake_setting_view);
			waitRebootTipView = findViewById(R.id.wait_reboot_tip);
			keyShockView = findViewById(R.id.keyShockView);
			keyVoiceView = findViewById(R.id.keyVoiceView);
			sheddingReminderView = findViewById(R.id.ll_shedding_reminder);
			keyDiaboloView = findViewById(R.id.keyDiaboloView);
			keyVibrateView = findViewById(R.id.keyvibrateView);
			wifiLocationView = findViewById(R.id.ll_wifi_location);
			timeFormatView = findViewById(R.id.timeformat_setting_view);
			correctTimeView = findViewById(R.id.correct_time_view);
			keyAboutView2 = findViewById(R.id.key_about2);
			voiceAutoView = findViewById(R.id.voiceAutoView);
			powerKeyView = findViewById(R.id.powerKeyView);
			
			sosSwitch = findViewById(R.id.sos_setting);
			sosAlertSwitch = findViewById(R.id.sos_alert);
			shakeSwitch = findViewById(R.id.shake_setting);
			keyShockSwitch = findViewById(R.id.key_shock_setting);
			keyVoiceSwitch = findViewById(R.id.key_voice_setting);
			sheddingReminderSwitch = findViewById(R.id.sb_shedding_reminder);
			keyDiaboloSwitch = findViewById(R.id.key_diabolo_setting);
			keyVibrateSwitch = findViewById(R.id.key_vibrate_setting);
			wifiLocationSwitch = findViewById(R.id.key_wifi_location);
			timeFormatSwitch = findViewById(R.id.timeformat_setting);
			voiceAutoSwitch = findViewById(R.id.voice_auto_setting);
			powerKeySwitch = findViewById(R.id.power_key_setting);
			
			languageTimezoneView = findViewById(R.id.select_language_and_timezone_view);
			selectedLanguageText = findViewById(R.id.selected_language);
			selectedTimezoneText = findViewById(R.id.selected_timezone);

			// Hidden until data arrives; refreshViews and updateVisibility decide their final
			// state.
			sosAlertView.setVisibility(View.GONE);
			waitRebootTipView.setVisibility(View.GONE);

			shakeSwitch
					.setOnSwitchListener(new SlideButton.OnSwitchListener() {

						@Override
						public void onSwitch(boolean on) {
							editedSettings.setYaoyao(on ? 1 : 0);
						}
					});

			sosSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {

				@Override
				public void onSwitch(boolean on) {
					// The alert sub-row follows the sos switch live, matching what refreshViews
					// shows for a loaded value of 1; this relies on editedSettings holding a
					// non-null sos object, as a loaded copy does.
					sosAlertView.setVisibility(on ? View.VISIBLE : View.GONE);
					editedSettings.getSos().setOnoff(on ? 1 : 0);
				}
			});

			sosAlertSwitch
					.setOnSwitchListener(new SlideButton.OnSwitchListener() {

						@Override
						public void onSwitch(boolean on) {
							editedSettings.getSos().setVoice(on ? 1 : 0);
						}
					});

			keyShockSwitch
					.setOnSwitchListener(new SlideButton.OnSwitchListener() {

						@Override
						public void onSwitch(boolean on) {
							editedSettings.setKb_shake(on ? 1 : 0);
						}
					});

			keyVoiceSwitch
					.setOnSwitchListener(new SlideButton.OnSwitchListener() {

						@Override
						public void onSwitch(boolean on) {
							editedSettings.setKb_voice(on ? 1 : 0);
						}
					});

			sheddingReminderSwitch
					.setOnSwitchListener(new SlideButton.OnSwitchListener() {

						@Override
						public void onSwitch(boolean on) {
							editedSettings.setLs(on ? 1 : 0);
						}
					});

			keyDiaboloSwitch
					.setOnSwitchListener(new SlideButton.OnSwitchListener() {

						@Override
						public void onSwitch(boolean on) {
							editedSettings.setTone(on ? 1 : 0);
						}
					});

			keyVibrateSwitch
					.setOnSwitchListener(new SlideButton.OnSwitchListener() {

						@Override
						public void onSwitch(boolean on) {
							editedSettings.setVibration(on ? 1 : 0);
						}
					});

			wifiLocationSwitch
					.setOnSwitchListener(new SlideButton.OnSwitchListener() {

						@Override
						public void onSwitch(boolean on) {
							editedSettings.setWifi_loc(on ? 1 : 0);
						}
					});

			timeFormatSwitch
					.setOnSwitchListener(new SlideButton.OnSwitchListener() {

						@Override
						public void onSwitch(boolean on) {
							// Time format is stored as hours, 24 when on and 12 when off;
							// refreshViews checks the switch only for 24.
							editedSettings.setTime_format(on ? 24 : 12);
						}
					});
			
			
			powerKeySwitch
			.setOnSwitchListener(new SlideButton.OnSwitchListener() {

				@Override
				public void onSwitch(boolean on) {
					editedSettings.setPower_key(on?1:0);
				}
			});
			
			voiceAutoSwitch
			.setOnSwitchListener(new SlideButton.OnSwitchListener() {

				@Override
				public void onSwitch(boolean on) {
					editedSettings.setVoice_auto(on?1:0);
				}
			});

			// All these clicks route to onClick, which branches on the view id.
			findViewById(R.id.msg_back).setOnClickListener(this);
			findViewById(R.id.saveAdvancedSetting).setOnClickListener(this);
			findViewById(R.id.factory).setOnClickListener(this);
			findViewById(R.id.select_language).setOnClickListener(this);
			findViewById(R.id.select_timezone).setOnClickListener(this);
			correctTimeView.setOnClickListener(this);
			findViewById(R.id.powerDown).setOnClickListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pushes the baseline into the switches and hides each row whose value is -1; a value of 1
	 * checks its switch and anything else leaves it off.
	 */
	private void refreshViews() {
		try {
			int sos = settings.getSos().getOnoff();
			int shake = settings.getYaoyao();
			int keyBoardShake = settings.getKb_shake();
			int keyBoardVoice = settings.getKb_voice();
			int sheddingReminder = settings.getLs();
			settings.getBg();
			int keyVoice = settings.getTone();
			int keyVibrate = settings.getVibration();
			int WifiLocation = settings.getWifi_loc();

			sosSwitch.setChecked(sos == 1);
			sosSettingView.setVisibility(sos == -1 ? View.GONE : View.VISIBLE);
			sosAlertView.setVisibility(sos == 1 ? View.VISIBLE : View.GONE);
			sosAlertSwitch.setChecked(settings.getSos().getVoice() == 1);

			shakeSettingView.setVisibility(shake == -1 ? View.GONE
					: View.VISIBLE);
			keyShockView.setVisibility(keyBoardShake == -1 ? View.GONE
					: View.VISIBLE);
			keyShockSwitch.setChecked(keyBoardShake == 1);
			keyVoiceView.setVisibility(keyBoardVoice == -1 ? View.GONE
					: View.VISIBLE);
			keyVoiceSwitch.setChecked(keyBoardVoice == 1);
			sheddingReminderView
					.setVisibility(sheddingReminder == -1 ? View.GONE
							: View.VISIBLE);
			sheddingReminderSwitch.setChecked(sheddingReminder == 1);

			// The keys group header hides only when both tone and vibration are -1.
			keyAboutView2.setVisibility(keyVoice==-1&&keyVibrate==-1?View.GONE:View.VISIBLE);
			
			keyDiaboloView.setVisibility(keyVoice == -1 ? View.GONE
					: View.VISIBLE);
			keyDiaboloSwitch.setChecked(keyVoice == 1);
			keyVibrateView.setVisibility(keyVibrate == -1 ? View.GONE
					: View.VISIBLE);
			keyVibrateSwitch.setChecked(keyVibrate == 1);
			wifiLocationView.setVisibility(WifiLocation == -1 ? View.GONE
					: View.VISIBLE);
			wifiLocationSwitch.setChecked(WifiLocation == 1);

			// Divider and tip views copy the visibility of the row they belong to, so they are set
			// after that row.
			findViewById(R.id.shake_tip).setVisibility(
					shakeSettingView.getVisibility());
			shakeSwitch.setChecked(shake == 1);
			
			timeFormatView.setVisibility(settings.getTime_format() == -1 ? View.GONE
					: View.VISIBLE);
			timeFormatSwitch.setChecked(settings.getTime_format() == 24);
			findViewById(R.id.line_correct_time).setVisibility(
					timeFormatView.getVisibility());
			findViewById(R.id.last_line).setVisibility(
					keyShockView.getVisibility());
			findViewById(R.id.key_about).setVisibility(
					keyBoardShake == -1 && keyBoardVoice == -1 ? View.GONE
							: View.VISIBLE);
			
			voiceAutoView.setVisibility(settings.getVoice_auto()==-1?View.GONE:View.VISIBLE);
			powerKeyView.setVisibility(settings.getPower_key()==-1?View.GONE:View.VISIBLE);
			findViewById(R.id.power_key_line).setVisibility(voiceAutoView.getVisibility());
			findViewById(R.id.voiceauto_and_power_key_view).setVisibility(
					settings.getVoice_auto()==-1&&settings.getPower_key()==-1?View.GONE:View.VISIBLE);
			voiceAutoSwitch.setChecked(settings.getVoice_auto()==1);
			powerKeySwitch.setChecked(settings.getPower_key()==1);
			
			// Reset to visible first, because the branches below only hide parts and this method
			// runs again after each load.
			languageTimezoneView.setVisibility(View.VISIBLE);
			if (settings.getLang() == -1 && settings.getTime_zone() == -1) {
				languageTimezoneView.setVisibility(View.GONE);
			} else if (settings.getLang() == -1) {
				findViewById(R.id.select_language).setVisibility(View.GONE);
				findViewById(R.id.line_timezone).setVisibility(View.GONE);
				selectedTimezoneText.setText(getTimezoneName(settings
						.getTime_zone()));
			} else if (settings.getTime_zone() == -1) {
				findViewById(R.id.select_timezone_view)
						.setVisibility(View.GONE);
				// Uses the stored language value as an index into languageNameIds.
				selectedLanguageText.setText(getString(languageNameIds[settings
						.getLang()]));
			} else {
				selectedLanguageText.setText(getString(languageNameIds[settings
						.getLang()]));
				selectedTimezoneText.setText(getTimezoneName(settings
						.getTime_zone()));
			}

			// The factory reset block shows only for role 1 on device types 7 or 16.
			if (locator.getMyRoleToLocator() == 1) {
				findViewById(R.id.back_to_factory_topview).setVisibility(
						locator.getDeviceType() == 7
								|| locator.getDeviceType() == 16 ? View.VISIBLE
								: View.GONE);
			} else {
				findViewById(R.id.back_to_factory_topview).setVisibility(
						View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares the JSON forms of baseline and working copy, so a switch turned on and then off
	 * again counts as unchanged.
	 */
	private boolean isSettingsUnchanged() {
		return new Gson().toJson(settings).equals(
				new Gson().toJson(editedSettings));
	}

	/**
	 * Shows the spinner, then sends the whole working copy as JSON; the finally block posts
	 * MSG_SETTINGS_SAVED even if the request throws.
	 */
	private void saveSettings() {
		try {
			showProgress2(getString(R.string.commit_msg));
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						saveResponse = ApiRequests.advancedControlV3(
								ToroApplication.userContext.getUserId(),
								locator.getDeviceId(),
								new Gson().toJson(editedSettings), null);
					} catch (ApiException e) {
						e.printStackTrace();
					} finally {
						Message message = new Message();
						message.what = MSG_SETTINGS_SAVED;
						handler.sendMessage(message);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches settings for the locator without showing a spinner itself, since onCreate shows one
	 * only when no cache was drawn; the finally block always posts MSG_SETTINGS_LOADED.
	 */
	public void loadSettings() {
		try {
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						loadResponse = ApiRequests.getAdvSettings(
								ToroApplication.userContext.getProfile(), locator);
					} catch (ApiException e) {
						LogUtil.logError("device_loaction", e.getErrorCode());
						e.printStackTrace();
					} finally {
						Message message = new Message();
						message.what = MSG_SETTINGS_LOADED;
						handler.sendMessage(message);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void sendLocatorCommand(final int command) {
		try {
			showProgress2(getString(R.string.commit_msg));
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						// Cleared first so a thrown request leaves null and the handler shows the
						// failure toast instead of an earlier reply.
						locatorCommandResponse = null;
						locatorCommandResponse = ApiRequests.controlLocatorV3(
								ToroApplication.userContext.getUserId(),
								locator.getDeviceId(), command, 1, null);
					} catch (ApiException e) {
						e.printStackTrace();
					} finally {
						handler.sendEmptyMessage(MSG_LOCATOR_COMMAND_SENT);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the three child screens: a confirmed factory reset closes this screen, and a time
	 * zone or language choice updates its label and the working copy without saving.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == REQUEST_FACTORY && resultCode == RESULT_OK) {
				finish();
			} else if (requestCode == REQUEST_TIMEZONE
					&& resultCode == RESULT_OK) {
				String name = data.getStringExtra("name");
				// The picker returns mcc as a string; it is parsed before any change, so a
				// non-number lands in the catch with label and working copy untouched.
				int mcc = Integer.parseInt(data.getStringExtra("mcc"));
				selectedTimezoneText.setText(name);
				editedSettings.setTime_zone(mcc);
			} else if (requestCode == REQUEST_LANGUAGE
					&& resultCode == RESULT_OK) {
				// Defaults to 0 if the extra is absent.
				int position = data.getIntExtra("position", 0);
				selectedLanguageText.setText(getString(languageNameIds[position]));
				editedSettings.setLang(position);
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		try {
			switch (v.getId()) {
			case R.id.saveAdvancedSetting:
				// Finishes without a request when nothing changed.
				if (isSettingsUnchanged()) {
					finish();
				} else if (settings.getPower_key()==1&&editedSettings.getPower_key()==0&&locator.getIsOnline()!=1) {
					Toast.makeText(this, R.string.power_key_tip,Toast.LENGTH_SHORT).show();
				} else {
					saveSettings();
				}
				break;
			case R.id.factory:
				// Factory reset needs the device online; the child screen gets the push password
				// and the locator, and its RESULT_OK closes this screen.
				if (locator.getIsOnline() == 1) {
					Intent intent = new Intent(this, FactoryAty.class);
					intent.putExtra("push_password",
							locator.getPush_password());
					intent.putExtra("device", locator);
					startActivityForResult(intent, REQUEST_FACTORY);
				} else {
					Toast.makeText(this, R.string.back_to_factory_offline,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.correct_time_view:
				if (locator.getIsOnline() == 1) {
					showConfirmDialog(R.string.correct_time_tip, 14);
				} else {
					Toast.makeText(this,
							R.string.device_offline_tip2,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.powerDown:
				if (locator.getIsOnline() == 1) {
					showConfirmDialog(R.string.power_down_tip, 15);
				} else {
					Toast.makeText(this,
							R.string.device_offline_tip2,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.select_language:
				Intent intent2 = new Intent(this, LanguagesAty.class);
				startActivityForResult(intent2, REQUEST_LANGUAGE);
				break;
			case R.id.select_timezone:
				Intent intent = new Intent(this, CountriesActivity.class);
				intent.putExtra("crOrTimeZone", 1);
				startActivityForResult(intent, REQUEST_TIMEZONE);
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves the device from the deviceId extra, binds views, then either draws cached settings
	 * at once or shows a spinner, and in both cases fetches fresh settings.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.advanced_setting);
			int deviceId = getIntent().getIntExtra("deviceId", 0);
			device = ToroApplication.userContext.getDeviceById(deviceId);

			if (device == null || !(device instanceof Locator)) {
				finish();
			}

			locator = (Locator) device;

			countryList = CountriesActivity.loadCountries(this);
			languageCode = StorageUtils.getLanguageCode();

			TimeZone.getAvailableIDs();

			bindViews();

			settingsCache = device.getDeviceBuffer()
					.getAdvancedSettingscache();

			// The cache is used only when it holds settings with a non-null sos object, which
			// refreshViews reads first.
			if (settingsCache.getAdvancedSettingRelated() != null
					&& settingsCache.getAdvancedSettingRelated().getSos() != null) {
				try {
					settings = new Gson().fromJson(new Gson()
							.toJson(settingsCache.getAdvancedSettingRelated()),
							AdvancedSettingRelated.class);
					editedSettings = new Gson().fromJson(
							new Gson().toJson(settings),
							AdvancedSettingRelated.class);
					updateVisibility(settingsCache.getStatus(),
							settingsCache.getTiming(),
							settingsCache.getPower_down());

					refreshViews();
				} catch (Exception e) {
					e.printStackTrace();
					// If the cached copy fails to parse or draw, the spinner covers the load that
					// follows.
					showProgress2(getString(R.string.req_usermsg));
				}
				loadSettings();
			} else {
				showProgress2(getString(R.string.req_usermsg));
				loadSettings();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores a copy of the baseline, not unsaved edits, in the device cache so the next visit can
	 * draw without waiting.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (settingsCache != null)
				settingsCache.setAdvancedSettingRelated(new Gson().fromJson(
					new Gson().toJson(settings),
					AdvancedSettingRelated.class));
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

}
