/*
 * Fragment form of the settings screen. Rows open personal data, about, FAQ, terms and an
 * instructions page, a switch stores the background flag, and a version check can lead to
 * downloading and installing a new APK. Worker threads report through handler, which sends what 9
 * to updateDownloadProgress and every other code to handleCheckResult after closing
 * progressDialog. After a check posts 0, handleUpdate downloads at once for a forced update or
 * asks first through showUpdateDialog. The download thread sets downloadedFile and reports
 * percents through DownloadListener; the final 100 launches installApk and closes the host
 * activity.
 */
package com.brareno.watch.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.SoftUpdate;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.AppUpdateCheckResponse;
import com.pridanor.together.api.util.FileDownloader;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.commons.PreferenceStore;
import com.pridanor.together.view.SlideButton;
import com.pridanor.together.view.SlideButton.OnSwitchListener;

import java.io.File;

public class SettingsActivity extends Fragment implements OnClickListener {

	private PreferenceStore prefs;
	private Device device;
	private ImageView headImage;
	private SlideButton bgSwitch;
	private RelativeLayout personalDataLayout,gpsRecordingLayout;
    private LinearLayout checkVersionLayout,aboutUsLayout,faqLayout;
	private AppUpdateCheckResponse updateResponse = null;
    private boolean flag = false;
    /**
     * volatile so that the -1 written by onPause on the main thread is seen by BlinkThread's loop.
     * -1 means stopped, and 0 and 1 are the blink phases.
     */
    private volatile int gpsState = -1;
    private View rootView;
    
    /**
     * Written by the download thread once FileDownloader.download returns. It is read on the main
     * thread to decide when to install and cleared after installing.
     */
    private File downloadedFile;
    
    protected ProgressDialog progressDialog;
    private ProgressDialog checkProgressDialog;
    private Dialog downloadDialog = null;
	/**
	 * Read by the download dialog's dismiss listener; while it is false, dismissing that dialog
	 * finishes the host activity.
	 */
	private boolean downloadFinished = false;
	 
	 public Handler handler = new Handler() {
			@Override
			public void handleMessage(Message paramMessage) {
				super.handleMessage(paramMessage);
				// what 9 carries a download percent in arg1. Any other code is a version-check or
				// blink message, and an open progressDialog is closed before it is handled.
				if (paramMessage.what == 9) {
					updateDownloadProgress(paramMessage);
				} else {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (handleCheckResult(paramMessage)) {

					}
				}
			}

		};
		
		/**
		 * Builds the download dialog from downloadview and turns each '|' in the release log into
		 * a line break, so "Fix A|Fix B" shows as two lines. The progress bar and text views are
		 * stored in fields for updateDownloadProgress. The dialog is shown before its dismiss
		 * listener is attached.
		 */
		private Dialog showDownloadDialog(String releaseLog) {
			downloadDialog = new Dialog(getActivity());
			downloadDialog.setTitle(R.string.soft_update_tip_updating);

			LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
			View layout = layoutInflater.inflate(R.layout.downloadview, null);
			downloadDialog.setContentView(layout);
			TextView textView = layout.findViewById(R.id.msg);
			textView.setText(releaseLog.replace("|", "\n"));
			downloadProgressBar = layout.findViewById(R.id.download_progress);
			progressText = layout.findViewById(R.id.textShow_Progress);
			downloadDialog.show();

			// Any dismissal closes the host activity while downloadFinished is false, whether from
			// the back key, from a -1 failure or after the installer is launched.
			downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					if (!downloadFinished) {
						getActivity().finish();
					}
				}
			});

			return downloadDialog;
		}
		 
		private Dialog startDownload(final String url, final String releaseLog) {

			Dialog dialog = showDownloadDialog(releaseLog);

			// The download runs on its own thread. Exceptions there are printed and nothing is
			// posted for them.
			Thread th = new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						File localFile = new File(ToroApplication.apkFilePath);
						FileDownloader localDownload = new FileDownloader(url, localFile, new DownloadListener());
						downloadedFile = localDownload.download();
						// Posted only after downloadedFile is assigned, so this 100 always finds
						// the file set.
						handler.sendMessage(handler.obtainMessage(9, 100, 0));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			th.start();

			return dialog;
		}
		
		private void updateDownloadProgress(Message msg) {
			try {
				int percent = msg.arg1;
				// -1 signals a failed download
				if (percent == -1) {
					downloadDialog.dismiss();
				} else {
					// For values below 100 only the text and bar move; for example, arg1 42 shows
					// "42%".
					progressText.setText(percent + "%");
					downloadProgressBar.setProgress(percent);
					// The installer starts once download() has returned a file; the worker posts a
					// final 100 after it returns.
					if (percent >= 100 && downloadedFile != null) {
						downloadDialog.dismiss();
						installApk(downloadedFile.getAbsolutePath());
						// Clearing the file stops a later 100 from launching the installer a
						// second time.
						downloadedFile = null;
						getActivity().finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Runs on the download thread and wraps each percent in a what 9 message, so progress
		 * reaches the views on the main thread.
		 */
		class DownloadListener extends FileDownloader.ProgressListener {
			@Override
			public void onProgress(int percent) {
				try {
					Message msg = new Message();
					msg.arg1 = percent;
					msg.what = 9;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

    TextView progressText = null;

	ProgressBar downloadProgressBar = null;
    
    /**
     * Runs on every onCreateView, even when rootView is reused, so prefs is rebuilt and the view
     * fields are looked up again each time. For product id 3053 the about row is hidden.
     */
    private void initViews(View rootView){
    try{
    	prefs = new PreferenceStore(getActivity());
    	
		personalDataLayout = rootView.findViewById(R.id.rl_personaldata);
		
		bgSwitch = rootView.findViewById(R.id.sb_bg);
		checkVersionLayout = rootView.findViewById(R.id.ll_clicked);		
		aboutUsLayout = rootView.findViewById(R.id.ll_aboutUs);
		  
		faqLayout = rootView.findViewById(R.id.ll_faq);
		headImage = rootView.findViewById(R.id.iv_headimg);
		
		rootView.findViewById(R.id.tv_clause).setOnClickListener(this);
		rootView.findViewById(R.id.ll_user).setOnClickListener(this);
	  
		if (ToroApplication.productId == 3053) {
			aboutUsLayout.setVisibility(View.GONE);		
		}
		
    } catch (Exception e) {
		e.printStackTrace();

	}
	}   
    
    /**
     * Sets device type 4 on the current profile before loadHeadImage passes it to the icon loader.
     * A null profile stays null.
     */
    private void loadDevice(){
    try{
    	device = ToroApplication.userContext.getProfile();
		if (device != null) {
			device.setDeviceType(4);
		}
		
    }  catch (Exception e) {
		e.printStackTrace();

	}
    }
     
    /**
     * Non-cancelable prompt for an optional update. The negative button starts the download with
     * the same release log, and the positive one just closes the prompt.
     */
    private void showUpdateDialog(final SoftUpdate update) {
		try {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
			View layout = layoutInflater.inflate(R.layout.update_dialog, null);
			TextView textView = layout.findViewById(R.id.msg);
			dialog.setView(layout);
			dialog.setTitle(R.string.soft_update_tip);
			textView.setText(update.getReleaseLog().replace("|", "\n"));
			dialog.setCancelable(false);
			dialog.setNegativeButton(R.string.soft_update_tip, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							startDownload(update.getAppUrl(), update.getReleaseLog());
							dialogInterface.dismiss();
						}
					});
			dialog.setPositiveButton(R.string.soft_update_tip_msg_next, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
    
    /**
     * Hands the APK to the system installer by firing a PendingIntent for an ACTION_VIEW intent
     * with the package-archive MIME type. Any exception from send is ignored.
     */
    private void installApk(String filePath) {
		try {
			Uri localUri = Uri.fromFile(new File(filePath));
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(localUri, "application/vnd.android.package-archive");
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent localPendingIntent = PendingIntent.getActivity(getActivity(), 0, installIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                localPendingIntent.send(getActivity(), 100, installIntent);
            } catch (Exception e) {}
            
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	private boolean handleCheckResult(Message msg) {
		try {
			if (msg.what == 0) {
				if (updateResponse != null) {
					// A newest version of null or 1 shows the server's message. Any other value
					// takes the first SoftUpdate in the list. A null response, as after an
					// ApiException on a first check, shows the failure toast.
					if (updateResponse.getNewestVersion() == null || updateResponse.getNewestVersion() == 1) {
						Toast.makeText(getActivity(),
								updateResponse.getMessage(getActivity()), Toast.LENGTH_SHORT).show();
					} else {
						handleUpdate((SoftUpdate) updateResponse.getSoftUpdates().get(0));
					}
				} else {
					Toast.makeText(getActivity(),
							R.string.check_version_faild,
							Toast.LENGTH_SHORT).show();
				}

			} else if (msg.what == 1) {
				// Two seconds after blinking starts, the used flag moves from 1 to 2, so later
				// onResume calls no longer blink, and the GPS recording row is clicked.
				prefs.saveInt("gps_recording_used", "used", 2);
                triggerGpsRecording();

            } else if (msg.what == 2) {
				// Applies the current blink phase: 1 makes the row visible and 0 makes it
				// invisible.
				gpsRecordingLayout.setVisibility(gpsState == 1 ? View.VISIBLE : View.INVISIBLE);
			}
			
		} catch (NotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}
    
    private void reserved(){}
    
    
	/**
	 * Uses its own checkProgressDialog field, separate from the progressDialog that the handler
	 * closes.
	 */
	private void showCheckProgress(String strInfo) {
		try {
			checkProgressDialog = new ProgressDialog(getActivity());
			checkProgressDialog.setMessage(strInfo + "...");
			checkProgressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    @TargetApi(15)
    private void triggerGpsRecording() {
    	// callOnClick needs API 15 and fires whatever click listener the row has.
    	gpsRecordingLayout.callOnClick();
    }
    
	/**
	 * A bitmap returned at once is shown immediately, and one delivered later through the listener
	 * replaces it. Null results leave the image unchanged.
	 */
	private void loadHeadImage() {
		try {
			Bitmap headBM = (new ImageLoader(getActivity(),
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
	
	 
    /**
     * The check thread closes checkProgressDialog and posts what 0 in finally, so a result is
     * handled even if checkAppUpdate throws. In that case updateResponse keeps its earlier value,
     * which is null on a first check.
     */
    private void checkVersion() {
		showCheckProgress(getString(R.string.check_version));
		Thread localThread = new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					int versionCode = AppUtils.getVersionCode(getActivity());
					updateResponse = ApiRequests.checkAppUpdate(ToroApplication.userContext.getProfile(), versionCode);
				} catch (ApiException e) {
					e.printStackTrace();
				} finally {
					if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
						checkProgressDialog.dismiss();
					}
					handler.sendEmptyMessage(0);
				}
			}
		};
		localThread.start();
	}
    
    /**
     * A null update does nothing. A forced update skips the prompt and downloads at once, with its
     * dialog made non-cancelable so the back key cannot close it. Any other update goes through
     * showUpdateDialog.
     */
    protected void handleUpdate(SoftUpdate update) {
		if (update != null) {
			try {
				if (update.getForceUpdate() == SoftUpdate.FORCE) {
					Dialog downloadDialog = startDownload(update.getAppUrl(), update.getReleaseLog());
					downloadDialog.setCancelable(false);
				} else {
					showUpdateDialog(update);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

  
	// Blinks the GPS recording entry every 500 ms while gpsState is not -1
	class BlinkThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (gpsState != -1) {
				// Alternates 0→1→0 every 500 ms, and the first post shows the row. In the 2 s
				// before what 1 arrives, the row flips about four times.
				gpsState = (gpsState+1) % 2;
				handler.sendEmptyMessage(2);
				
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
    

    @Override  
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
	}  

	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
     try{	
        System.out.println("=============================SettingsActivity====onCreateView");
		// The view is inflated once and kept in rootView, and later calls reuse it.
		if(rootView == null){  
            rootView = inflater.inflate(R.layout.activity_settings, null);  
            System.out.println("=====================kk==Maps重用");
            }
        
        // the cached view may still be attached to a previous container
        ViewGroup parent=(ViewGroup) rootView.getParent();
        if(parent!=null){
        	parent.removeView(rootView);  
        }	
        // Lookup, listener wiring and profile loading are repeated on every call, including when
        // the view is reused.
        initViews(rootView);
        initListeners();
        loadDevice();
        reserved();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return rootView;  
	}  

	@Override  
	public void onStart() {  
		super.onStart();  
		System.out.println("=========================SettingsActivity==onStart");
	}  
  

	@Override  
	public void onResume() {  
		super.onResume();  
	try{
		loadHeadImage();
		 
          // Only a stored 1 starts the blink and the delayed what 1. Any other value leaves the
          // row's visibility as it is.
          if (prefs.getUserInt("gps_recording_used", "used", 0) == 1) {
			 	gpsState = 0;
				new BlinkThread().start();
				handler.sendEmptyMessageDelayed(1, 2 * 1000L);
			}
	  }catch(Exception e){
		e.printStackTrace();
	  }
		System.out.println("=========================SettingsActivity==OnResume");
	}  
	


	@Override  
	public void onPause() {  
		super.onPause();  
		// BlinkThread sees -1 at its next check, within about 500 ms.
		gpsState = -1;
		System.out.println("=========================SettingsActivity==onPause");
	}  
	
	@Override  
	public void onStop() {  
		super.onStop();  
		System.out.println("=========================SettingsActivity==onStop");
	}  

	@Override  
	public void onDestroy() {  
		super.onDestroy();  
		System.out.println("=========================SettingsActivity==onDestroy");
	}  
      
	
	  private void initListeners() {
          try{
			personalDataLayout.setOnClickListener(this);
			checkVersionLayout.setOnClickListener(this);
			aboutUsLayout.setOnClickListener(this);
			faqLayout.setOnClickListener(this);
			
			// The initial state mirrors ToroApplication.backgroundFlag. Each toggle writes 1 or 0
			// back to that flag and to prefs through setBackground under the key bg.
			bgSwitch.setChecked(ToroApplication.backgroundFlag == 1);
			bgSwitch.setOnSwitchListener(new OnSwitchListener() {

					@Override
					public void onSwitch(boolean switchState) {
						ToroApplication.backgroundFlag = switchState ? 1 : 0;
						prefs.setBackground("bg", ToroApplication.backgroundFlag);
						System.out.println("=================appstartings=="+ToroApplication.backgroundFlag);
					}
				});
              }catch(Exception e){
            	e.printStackTrace();  
              }
		}
	  
	  
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			// Personal data opens for result with request code 1000. The instructions row passes a
			// title and a page address to PlatformAnnouncement as extras.
			case R.id.rl_personaldata:
				Intent intent = new Intent(getActivity(), PersonalSettingActivity.class);
				startActivityForResult(intent, 1000);
				break;

			case R.id.ll_clicked:
				checkVersion();
				break;
			
			case R.id.ll_aboutUs:
				startActivity(new Intent(getActivity(), AboutUs.class));
				break;
				
			case R.id.ll_faq:
				startActivity(new Intent(getActivity(), FAQ.class));
				break;
				
			case R.id.tv_clause:
	            startActivity(new Intent(getActivity(), ClauseAty.class));
	            break;
	           
	        case R.id.ll_user:
		        Intent testInetent = new Intent(getActivity(), PlatformAnnouncement.class);
				testInetent.putExtra("platformName", getString(R.string.device_instructions));
				testInetent.putExtra("url","http://w.vendor.example/i");
				startActivity(testInetent);
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	} 

}
