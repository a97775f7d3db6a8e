/*
 * Presents the app's settings screen. Switches start or stop GpsTrackService, store the background
 * flag and opt into the international map, while rows open other screens, check for a newer
 * version or log out. The version check and the blink loop run off the main thread and post what
 * codes 0, 1 and 2 to messageHandler; processMessage reacts to those same codes. onResume,
 * GpsBlinkThread and onPause share the gpsState field: -1 means stopped, and 0 and 1 alternate to
 * hide and show the GPS recording entry. The map switch sets resultChanged, which finish turns
 * into RESULT_OK.
 */
package com.brareno.watch.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.AppUpdateCheckResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.commons.PreferenceStore;
import com.pridanor.together.commons.StorageUtils;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.service.GpsTrackService;
import com.pridanor.together.service.NotifyService;
import com.pridanor.together.view.SlideButton;
import com.pridanor.together.view.SlideButton.OnSwitchListener;

public class SettingActivity extends BaseActivity implements
		OnClickListener {

	private PreferenceStore prefs;
	private Device device;
	private ImageView headImage;
	private SlideButton bgSwitch;
	private ProgressDialog progressDialog;
	/**
	 * Set when the international map setting changes in a way the caller should see. finish turns
	 * it into RESULT_OK; if it stays false, no result is set.
	 */
	private boolean resultChanged = false;
	private SlideButton internationalMapSwitch;
	private AppUpdateCheckResponse updateResponse = null;
	/**
	 * -1 stops GpsBlinkThread. 0 and 1 are the blink phases: 1 shows the GPS recording entry and 0
	 * hides it.
	 */
	private int gpsState = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Any failure while inflating or wiring views is printed and swallowed, so the screen
			// can open with only part of its views wired.
			setContentView(R.layout.setting_layout);
			prefs = new PreferenceStore(this);
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		try {
			// For product id 3053 the about_line view and the about and quit rows are hidden.
			// Their click listeners are still attached further down.
			if (ToroApplication.productId == 3053) {
				findViewById(R.id.about_line).setVisibility(View.GONE);
				findViewById(R.id.setAboutUs).setVisibility(View.GONE);
				findViewById(R.id.quit).setVisibility(View.GONE);
			}
			findViewById(R.id.setting_back).setOnClickListener(this);
			findViewById(R.id.setMsgView).setOnClickListener(this);
			findViewById(R.id.toGpsRecording).setOnClickListener(this);
			
			// No initial state is set on this switch. Turning it on starts GpsTrackService and
			// turning it off stops it, and no preference is written.
			SlideButton slideButton = findViewById(R.id.send_loc);
			slideButton.setOnSwitchListener(new OnSwitchListener() {

				@Override
				public void onSwitch(boolean switchState) {
					if (switchState) {
						startService(new Intent(SettingActivity.this, GpsTrackService.class));
					} else {
						stopService(new Intent(SettingActivity.this, GpsTrackService.class));
					}
				}
			});

			bgSwitch = findViewById(R.id.bg_switch);
			// The switch mirrors the process-wide ToroApplication.backgroundFlag (1 on, 0 off).
			// Each toggle updates that flag and also writes it to prefs under
			// bg_support/bg_switch.
			bgSwitch.setChecked(ToroApplication.backgroundFlag == 1);
			bgSwitch.setOnSwitchListener(new OnSwitchListener() {

				@Override
				public void onSwitch(boolean switchState) {
					ToroApplication.backgroundFlag = switchState ? 1 : 0;
					prefs.saveInt("bg_support", "bg_switch", ToroApplication.backgroundFlag);
				}
			});
			
	        internationalMapSwitch = findViewById(R.id.international_map_switch);
	        internationalMapSwitch.setOnSwitchListener(new OnSwitchListener() {
				
				@Override
				public void onSwitch(boolean switchState) {

		            // Turning the map off always counts as a change. Turning it on first needs an
		            // app that can open the Play Store listing for Google Play services. If none
		            // resolves, a tip is shown and the switch returns to off without marking a
		            // change.
		            if (!switchState) {
		                resultChanged = true;

		            } else {
		                String imsi = AppUtils.getImsi(SettingActivity.this);
		                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"));

		                if (intent.resolveActivity(getPackageManager()) == null) {
		                    Toast.makeText(SettingActivity.this, R.string.google_map_tip, Toast.LENGTH_SHORT).show();
		                    internationalMapSwitch.setChecked(false);

		                } else if (imsi == null || imsi.startsWith("460")) {
		                    // Mainland China (MCC 460) or unknown: ask the user first
		                    showInternationalMapDialog();

		                } else {
		                    // With a known IMSI that does not start with 460, turning the map on
		                    // takes effect without a confirmation.
		                    resultChanged = true;
		                }
		            }
				}
			});
	        
			findViewById(R.id.checkVersion).setOnClickListener(this);
			findViewById(R.id.setAboutUs).setOnClickListener(this);
			findViewById(R.id.faq).setOnClickListener(this);
			findViewById(R.id.quit).setOnClickListener(this);
			// The profile is read once per creation, and its device type is set to 4 before
			// loadHeadImage passes it to the icon loader. A null profile is passed through
			// unchanged.
			device = ToroApplication.userContext.getProfile();
			if (device != null) {
				device.setDeviceType(4);
			}
			headImage = findViewById(R.id.headImg);
			
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	protected void showProgress(String strInfo) {
		try {
			// Each call builds a new dialog and keeps only the latest one in progressDialog. The
			// text gets a trailing ellipsis, so "Checking" is shown as "Checking...".
			progressDialog = new ProgressDialog(SettingActivity.this);
			progressDialog.setMessage(strInfo + "...");
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Confirmation for turning the map on. The negative button, labelled OK, marks the change; the
     * positive button, labelled cancel, turns the switch back off.
     */
    private void showInternationalMapDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.set_phone_tip);
            builder.setMessage(R.string.international_map_tip);
            builder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resultChanged = true;
                }
            });
            builder.setPositiveButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    internationalMapSwitch.setChecked(false);
                }
            });

            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	private void loadHeadImage() {
		try {
			// A bitmap returned at once is shown immediately, and one delivered later through the
			// listener replaces it. A null bitmap from either path leaves the current image as it
			// is.
			Bitmap headBM = (new ImageLoader(SettingActivity.this,
					new ImageLoader.OnImageLoadListener() {
						@Override
						public void onImageLoaded(String imageUrl, Bitmap bitmap) {
							if (bitmap != null) {
								headImage.setImageBitmap(bitmap);
							}
						}
					})).loadDeviceIcon(device, 0, "", true, true, 1, "");

			if (headBM != null) {
				headImage.setImageBitmap(headBM);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void showLogoutDialog() {
		try {
			// Confirming logout resets local state in this order: the device config is recreated,
			// all activities finish, new-message flags are cleared, the database helper is reset
			// and NotifyService stops. LoadingActivity then starts afresh. The cancel button just
			// closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.account_logout));
			builder.setMessage(getString(R.string.account_logout_msg));
			builder.setNegativeButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							StorageUtils.createDeviceCfg();
							AppUtils.finishAllActivities((Context) SettingActivity.this);
							prefs.clearNewMsg();
							DBHelper.resetInstance();
							stopService(new Intent(SettingActivity.this, NotifyService.class));

							Intent intent = new Intent(SettingActivity.this, LoadingActivity.class);
							startActivity(intent);
						}
					});
			builder.setPositiveButton(R.string.button_cancel, null);
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkVersion() {
		// The progress dialog appears on the UI thread before the request thread starts. The
		// thread dismisses it and posts what 0 in finally, so processMessage still runs when the
		// request throws ApiException.
		showProgress(getString(R.string.check_version));
		Thread localThread = new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					int versionCode = AppUtils.getVersionCode(SettingActivity.this);
					// If checkAppUpdate throws, the assignment is skipped and updateResponse keeps
					// its earlier value. On a first check that value is null, so processMessage
					// shows the failure toast.
					updateResponse = ApiRequests.checkAppUpdate(ToroApplication.userContext.getProfile(), versionCode);
				} catch (ApiException e) {
					e.printStackTrace();
				} finally {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					messageHandler.sendEmptyMessage(0);
				}
			}
		};
		localThread.start();
	}

    /**
     * callOnClick needs API 15. It runs this activity's onClick for the entry, which opens
     * GpsRecordingAty.
     */
    @TargetApi(15)
    private void triggerGpsRecording() {
        findViewById(R.id.toGpsRecording).callOnClick();
    }

	@Override
	protected boolean processMessage(Message msg) {
		try {
			// what 0 handles the version check: a newest version of null or 1 shows the server's
			// message as a toast, and a null response shows the failure toast. what 1 moves the
			// used flag from 1 to 2 and clicks the entry. what 2 shows or hides the entry for the
			// current blink phase.
			if (msg.what == 0) {
				if (updateResponse != null) {
					if (updateResponse.getNewestVersion() == null || updateResponse.getNewestVersion() == 1) {
						Toast.makeText(SettingActivity.this, updateResponse.getMessage(SettingActivity.this),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(SettingActivity.this, R.string.check_version_faild, Toast.LENGTH_SHORT).show();
				}

			} else if (msg.what == 1) {
                prefs.saveInt("gps_recording_used", "used", 2);
                triggerGpsRecording();
                
			} else if (msg.what == 2) {
				findViewById(R.id.toGpsRecording).setVisibility(gpsState == 1 ? View.VISIBLE : View.INVISIBLE);
			}
			
		} catch (NotFoundException e) {
			e.printStackTrace();
		}
		// Returns true for every message, including codes not handled above.
		return true;
	}

	@Override
	public void finish() {
		// The result is set here rather than when the switch changes, so both the back row and any
		// other call to finish report it.
		if (resultChanged) {
			setResult(RESULT_OK);
		}
		
		super.finish();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.setting_back:
				this.finish();
				break;

			case R.id.setMsgView:
				Intent intent = new Intent(SettingActivity.this, PersonalSettingActivity.class);
				startActivityForResult(intent, 1000);
				break;

			case R.id.toGpsRecording:
				startActivity(new Intent(this, GpsRecordingAty.class));
				break;
				
			case R.id.checkVersion:
				checkVersion();
				break;

			case R.id.setAboutUs:
				startActivity(new Intent(this, AboutUs.class));
				break;
				
			case R.id.faq:
				startActivity(new Intent(this, FAQ.class));
				break;

			case R.id.quit:
				showLogoutDialog();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	@Override
	protected void onResume() {
		
		try {
			super.onResume();
			loadHeadImage();

            // A stored 1 starts blinking from phase 0, and after 2000 ms what 1 sets the flag to 2
            // and opens the recording screen, so later resumes do not blink. Any other value shows
            // the entry steadily, undoing an INVISIBLE phase left by an earlier blink.
            if (prefs.getUserInt("gps_recording_used", "used", 0) == 1) {
				gpsState = 0;
				new GpsBlinkThread().start();
				messageHandler.sendEmptyMessageDelayed(1, 2 * 1000L);
				
			} else {
				findViewById(R.id.toGpsRecording).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Blinks the GPS recording entry every 500 ms until onPause resets gpsState
	class GpsBlinkThread extends Thread {
		
		@Override
		public void run() {
			super.run();
			while (gpsState != -1) {
				// Alternates 0→1→0 on each pass, so the first post shows the entry. With 500 ms
				// sleeps it flips about four times before the 2 s trigger.
				gpsState = (gpsState+1) % 2;
				messageHandler.sendEmptyMessage(2);
				
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		// Setting -1 ends the blink loop at its next check, within about 500 ms. The thread is
		// neither interrupted nor joined.
		gpsState = -1;
		
		super.onPause();
	}

}
