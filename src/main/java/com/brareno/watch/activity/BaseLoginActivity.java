/*
 * Runs the login sequence that its subclasses share and, on success, saves the session and opens
 * MainMenusActivity. loadUserContext reads the saved UserContext on a worker thread and posts
 * MSG_LOAD_USER, and the handler then calls login, whose worker posts MSG_LOGIN_OK or
 * MSG_LOGIN_FAILED. handleLoginResponse either offers a software update, or fetches device
 * configuration and runs refreshFriends, whose final MSG_FRIENDS_LOADED leads to saveSession.
 * Worker threads write loginResponse, configUpdateResponse and downloadedFile before posting a
 * message code, and those fields are then read back on the main thread. Subclasses decide what a
 * failed login does through onLoginFailed.
 */
package com.brareno.watch.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.GpsBean;
import com.pridanor.together.api.model.SoftUpdate;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.ConfigUpdateResponse;
import com.pridanor.together.api.response.FriendsLocResponse;
import com.pridanor.together.api.response.FriendsResponse;
import com.pridanor.together.api.response.LoginResponse;
import com.pridanor.together.api.util.FileDownloader;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.PreferenceStore;
import com.pridanor.together.commons.StorageUtils;
import com.pridanor.together.commons.UserContext;
import com.pridanor.together.utils.DeviceFactory;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public abstract  class BaseLoginActivity extends BaseActivity{


	/**
	 * Set by the download worker once download() returns. updateDownloadProgress installs it on
	 * the next 100 and then clears it, so the installer starts once.
	 */
	private File downloadedFile;
	
	/**
	 * Account string last passed to login; the retry button in showLoginErrorDialog sends it
	 * again.
	 */
	protected String loginAccount;
	
	/**
	 * A value of 1 selects the device-id path in loadUserContext and MSG_LOAD_USER; any other
	 * value selects the stored account. It is changed through reloadUser.
	 */
	private int loginType = 1;
	
	/**
	 * Written by the login worker before MSG_LOGIN_OK is posted. It is not assigned when the
	 * request throws, and MSG_LOGIN_FAILED is posted instead.
	 */
	private LoginResponse loginResponse=null;
	/**
	 * Written by the fetchConfigUpdate worker; it stays null when the request throws ApiException.
	 */
	private ConfigUpdateResponse configUpdateResponse;
	
	private Dialog downloadDialog=null;
	
	/**
	 * While this is false, dismissing the download dialog finishes this activity.
	 */
	private boolean downloadCancelled = false;
	
	/**偏好存储*/
	protected PreferenceStore prefs =null;
	
	
	/**
	 * Message codes that worker threads and ProgressCallback post to the handler below.
	 */
	private final int MSG_LOGIN_OK = 1, MSG_LOGIN_FAILED=2, MSG_NO_NETWORK=3, MSG_CONFIG_UPDATED=4, MSG_DOWNLOAD_PROGRESS=5, MSG_LOAD_USER=6, MSG_FRIENDS_LOADED=7;
	/**
	 * Created on the main thread with the activity, so every UI step of the flow runs here. An
	 * exception from any step is only printed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
					case MSG_LOGIN_OK:
						handleLoginResponse();
						prefs.setLoginOut("isloginout", true);
						break;
					case MSG_LOGIN_FAILED:
						showLoginErrorDialog();
						break;
					case MSG_NO_NETWORK:
						showNetworkDialog();
						break;
					case MSG_CONFIG_UPDATED:
						handleConfigUpdateResult();
						break;
					case MSG_DOWNLOAD_PROGRESS:
						updateDownloadProgress(msg);
						break;
					case MSG_LOAD_USER:
						// Example for loginType 1: a profile device id of 0 falls back to the
						// profile account, and any other id is sent as its decimal string.
						if(loginType==1){
							loginAccount=(ToroApplication.userContext.getProfile().getDeviceId() != 0 ? ToroApplication.userContext.getProfile().getDeviceId()+"" : ToroApplication.userContext.getProfile().getAccount());
							login(loginAccount);
						}else{
							loginAccount=ToroApplication.configure.getAccount();
			  				login(loginAccount);
		  				}
						break;
					case MSG_FRIENDS_LOADED:
						saveSession();
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			prefs = new PreferenceStore(this);
		} catch (Exception e) {e.printStackTrace();}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 登录响应处理*/

	private void handleLoginResponse() {
		try {
			// On success, the session key and device id go into the shared application state
			// first, because both branches below depend on them.
			if(loginResponse != null && loginResponse.isSuccess()) {
				ToroApplication.apiKey = loginResponse.getSessionKey();
				ToroApplication.userContext.getProfile().setDeviceId(loginResponse.getDeviceId());
				// With typeId 1 the flow stops at the update offer, and the friends refresh and
				// session save run only if the user picks "later" in showUpdateDialog. Comparing
				// with Integer.valueOf(1).equals also tolerates a null typeId.
				if (Integer.valueOf(1).equals(loginResponse.getTypeId())){
					ToroApplication.apiKey = loginResponse.getSessionKey();
					handleSoftUpdate(loginResponse.getSoftUpdate());
				}else{
					if (loginResponse.getConfig() == 1) {
						fetchConfigUpdate(loginResponse.getDeviceIdValue());
					}
					// refreshFriends makes network calls, so it runs on its own thread; its
					// MSG_FRIENDS_LOADED then triggers saveSession.
					new Thread() {
						@Override
						public void run() {
							refreshFriends();
						}
					}.start();
					//注册标识
					try {
						// 设置通知Alias
						MiPushClient.setAlias(this,String.valueOf(ToroApplication.userContext.getUserId()), null);
						Log.i("BaseLoginAction","账号："+ToroApplication.userContext.getUserId());
						// The same user id that was set as the push alias is saved with the push
						// info and broadcast under action_login_tcp with a userId extra. Any
						// exception in this block is posted to the crash reporter and does not
						// stop the flow.
						prefs.savePushInfo(0,String.valueOf(ToroApplication.userContext.getUserId()));
						Intent intent = new Intent();
						intent.setAction("action_login_tcp");
						intent.putExtra("userId", ToroApplication.userContext.getUserId());
						sendBroadcast(intent);
						//注册Bugly标识
						CrashReport.setUserId(""+ToroApplication.userContext.getUserId());
					} catch (Exception e) {
						CrashReport.postCatchedException(e);
						e.printStackTrace();
					}
				}
			} else {
				// A null loginResponse also reaches this point. getCode then throws, and the outer
				// catch reports it and calls onLoginFailed.
				final int code = loginResponse.getCode();
				// Code 107 does not end in onLoginFailed; it shows the account update dialog for
				// the returned device id instead.
				if(code == 107) {
					final int id = loginResponse.getDeviceIdValue();
					showAccountUpdateDialog(id);
				} else {
					// When productId is 3053, a failed login shows no toast and does not call
					// onLoginFailed.
					if(ToroApplication.productId!=3053){
						Toast.makeText(this, loginResponse.getMessage(this), Toast.LENGTH_SHORT).show();
						onLoginFailed();
					}
				}
			}
		} catch (Exception e) {
			CrashReport.postCatchedException(e);
			e.printStackTrace();
			onLoginFailed();
		}
	}
	

	/** 产品配置更新*/
	private void handleConfigUpdateResult() {
		try {
			// A null response means updateConfig threw ApiException, since the worker posts
			// MSG_CONFIG_UPDATED from finally in any case.
			if(configUpdateResponse != null) {
				if(configUpdateResponse.isSuccess()) {
					if(ToroApplication.isDebugMode)
					System.out.println("==========================更新产口配置成功");
				} else {
					if(ToroApplication.isDebugMode)
					System.out.println("==========================更新产口配置失败");
					Toast.makeText(this, configUpdateResponse.getMessage(this), Toast.LENGTH_SHORT).show();
				}
			} else {
				if(ToroApplication.isDebugMode)
				System.out.println("==========================更新产口配置为null");
				Toast.makeText(this, R.string.code_other, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {e.printStackTrace();}
	}

	private void updateDownloadProgress(Message msg) {
		try {
			int value = msg.arg1;
			// A value of -1 closes the dialog, and the dismiss listener from createDownloadDialog
			// then finishes this activity unless downloadCancelled is set.
			if(value == -1) {
				downloadDialog.dismiss();
			} else {
				progressText.setText(value+"%");
				downloadProgress.setProgress(value);
				// The installer is started only once download() has returned a file; the worker
				// posts a final 100 after it returns. A progress callback of 100 that arrives
				// earlier finds downloadedFile still null and leaves the dialog open.
				if(value >= 100 && downloadedFile != null) {
					downloadDialog.dismiss();
					installApk(downloadedFile.getAbsolutePath());
					downloadedFile = null;
					finish();
				}
			}
		} catch (Exception e) {e.printStackTrace();}
	}

	protected void handleSoftUpdate(SoftUpdate softUpdate) {
		if(softUpdate != null) {
			try {
				// A forced update opens the download at once in a dialog that back cannot cancel.
				// An optional update asks the user first.
				if(softUpdate.getForceUpdate() == SoftUpdate.FORCE) {
					//强制更新
					Dialog dialog = showDownloadDialog(softUpdate.getAppUrl(), softUpdate.getReleaseLog());
					dialog.setCancelable(false);
				} else {
					showUpdateDialog(softUpdate);
				}
			} catch (Exception e) {e.printStackTrace();}
		}
	}

	/** 登陆*/
	public void login(final String account) {
		try {
			// networkAtLogin is reused as a network-available flag for the whole app.
			ToroApplication.networkAtLogin = AppUtils.isNetworkAvailable(BaseLoginActivity.this);
			// Without network no request is attempted; MSG_NO_NETWORK shows showNetworkDialog
			// instead.
			if(ToroApplication.networkAtLogin) {
				new Thread() {
					public void run() {
						super.run();
						try {
							// Device details are filled into the profile before the profile is
							// sent with the login request.
							DeviceFactory.fillAllDetails(BaseLoginActivity.this, ToroApplication.userContext.getProfile());
							loginResponse = ApiRequests.login(account, ToroApplication.userContext.getProfile());
							// The account is saved with all spaces removed, so "ab c" is stored as
							// "abc", while the request itself used the string as given.
							prefs.setAccount("account", account.replaceAll(" ", ""));
							prefs.setDeviceId(ToroApplication.userContext.getUserId());
							// Posted even when the server reports failure; handleLoginResponse
							// decides from isSuccess.
							handler.sendEmptyMessage(MSG_LOGIN_OK);
						} catch(Exception e) {
							handler.sendEmptyMessage(MSG_LOGIN_FAILED);
							e.printStackTrace();
						}
					};
				}.start();
			} else {
				handler.sendEmptyMessage(MSG_NO_NETWORK);
			}
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/** 更新好友信息*/
	public void refreshFriends() {
		
		// Runs on a worker thread. The own device and friend devices from getFriends are merged
		// into the user context and re-sorted, and then getFriendLocation results are applied. An
		// unsuccessful friends response does not stop the location request.
		try {
			FriendsResponse friendsResponse;
			Device ownDevice = DeviceFactory.createDeviceWithInfo(this, ToroApplication.userContext.getUserId());
			
			friendsResponse = ApiRequests.getFriends(ownDevice, null, 0L);
			if(friendsResponse != null && friendsResponse.isSuccess()) {
				ToroApplication.userContext.mergeDisplayDevices(friendsResponse.getMyDevice());
				ToroApplication.userContext.mergeDevices(friendsResponse.getDevices());
				ToroApplication.userContext.sortDevices(); //重新对列表排序
			}
			FriendsLocResponse theFriendsLocResponse = ApiRequests.getFriendLocation(ToroApplication.userContext.getProfile(),"",0L);
			// Each GpsBean is matched to a local device by its device id, and lon, lat, location
			// method, stop-over and accuracy are copied onto that device.
			if (theFriendsLocResponse!=null && theFriendsLocResponse.isSuccess()&& theFriendsLocResponse.getGpsBeans()!=null && theFriendsLocResponse.getGpsBeans().size()>0){
				for(int i=0;i<theFriendsLocResponse.getGpsBeans().size();i++) {
					GpsBean gpsBeanTmp = (GpsBean) theFriendsLocResponse.getGpsBeans().get(i);
					if (gpsBeanTmp!=null){
						int deviceIdTmp = gpsBeanTmp.getDeviceId();
						Device tmpDevice = ToroApplication.userContext.getDeviceById(deviceIdTmp);
						// A location whose device is not found locally is skipped.
						if (tmpDevice != null) {
							tmpDevice.setLon(gpsBeanTmp.getGpsLocation().getLon());
							tmpDevice.setLat(gpsBeanTmp.getGpsLocation().getLat());
							tmpDevice.setLocWay(gpsBeanTmp.getLocWay());
							tmpDevice.setStopOver(gpsBeanTmp.getStopOver());
							tmpDevice.setAccuracy(gpsBeanTmp.getAccuracy());
						}
					}
				}
			}
		} catch (Exception e) {e.printStackTrace();}finally{
			// Posted from finally, so saveSession and the main menu follow even if either request
			// throws.
			handler.sendEmptyMessage(MSG_FRIENDS_LOADED);
		}
	}

	/**
	 * 登录失败后的流程处理
	 * */
	public abstract void onLoginFailed();

	/** 产品账号已更换*/
	public void showAccountUpdateDialog(final int deviceId) {
		try {
			// The dialog cannot be cancelled. Its only button opens RegistActivity with type 2 and
			// this device id, and this activity stays open.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.account_update_title);
			builder.setMessage(Html.fromHtml(getString(R.string.account_update_hint)));
			builder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent updateIntent = new Intent(BaseLoginActivity.this, RegistActivity.class);
					updateIntent.putExtra("type", 2);
					updateIntent.putExtra("deviceId", deviceId);
					startActivity(updateIntent);
				}
			});
			builder.setCancelable(false);
			builder.show();
		} catch (Exception e) {e.printStackTrace();}
	}
	/**
	 * 下载更新对话框
	 * */
	private Dialog showDownloadDialog(final String url, String log) {
	
		// Must be called on the main thread, because the dialog is built and shown here; only the
		// download runs on the worker.
		Dialog dialog = createDownloadDialog(log);
		new Thread() {
			public void run() {
				super.run();
				try {
					final File appFile = new File(ToroApplication.apkFilePath);
					final FileDownloader downloader = new FileDownloader(url, appFile, new ProgressCallback());
					downloadedFile = downloader.download();
					// The final 100 is posted after downloadedFile is assigned, which is what lets
					// updateDownloadProgress install. If download throws, this line is skipped and
					// the dialog keeps its last progress.
					new ProgressCallback().onProgress(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
	
			};
		}.start();
		return dialog;
	}

	//显示一个登陆错误的对话框
	private void showLoginErrorDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_tip_title);
			builder.setMessage(R.string.soft_exception_msg);
			// "Try again" repeats login with the same account. Cancel finishes the activity and
			// ends the whole process with System.exit.
			builder.setNegativeButton(R.string.soft_exception_try_again, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					login(loginAccount);
				}
			});
			builder.setPositiveButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					System.exit(0);
				}
			});
	
			builder.setCancelable(false);
			builder.show();
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Reads the saved UserContext on a worker thread, keyed by device id when loginType is 1 and
	 * by account otherwise, and creates an empty one if nothing is stored. The profile's device
	 * id, account and password are then overwritten from configure. MSG_LOAD_USER is posted from
	 * finally, so login is attempted even if reading fails.
	 */
	public void loadUserContext() {
		try {
			new Thread() {
				public void run() {
					super.run();
					try {
						if(loginType==1){
							ToroApplication.userContext = (UserContext) StorageUtils.readObjectFile(ToroApplication.configure.getDeviceid()+"", BaseLoginActivity.this);
						}else{
							ToroApplication.userContext = (UserContext) StorageUtils.readObjectFile(ToroApplication.configure.getAccount()+"", BaseLoginActivity.this);
						}
						if(ToroApplication.userContext == null) {
							ToroApplication.userContext = new UserContext();
						}
						ToroApplication.userContext.getProfile().setDeviceId(ToroApplication.configure.getDeviceid());
						ToroApplication.userContext.getProfile().setAccount(ToroApplication.configure.getAccount());
						ToroApplication.userContext.getProfile().setPassword(ToroApplication.configure.getPwd());
					} catch(Exception e) {
						e.printStackTrace();
					}finally{
						handler.sendEmptyMessage(MSG_LOAD_USER);
					}

				};
			}.start();
		} catch (Exception e) {e.printStackTrace();}

	}
	
	/**
	 * Starts the load and then stores the login type. Both the loader thread and the MSG_LOAD_USER
	 * branch read loginType to choose between device-id and account based loading and login.
	 */
	public void reloadUser(int loginTypePara){
		try {
			loadUserContext();
			this.loginType = loginTypePara;
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Forwards progress from the downloader's thread to the handler as MSG_DOWNLOAD_PROGRESS, with
	 * the percent in arg1.
	 */
	class ProgressCallback extends FileDownloader.ProgressListener {
		@Override
		public void onProgress(int value) {
			try {
				Message msg = new Message();
				msg.arg1 = value;
				msg.what = MSG_DOWNLOAD_PROGRESS;
				handler.sendMessage(msg);
			} catch (Exception e) {e.printStackTrace();}
		}
	}
	/**soft update*/
	TextView progressText = null;
	/**
	 * Builds and shows the download dialog, and sets progressText and downloadProgress, which
	 * updateDownloadProgress writes to. Progress messages must therefore arrive after this call.
	 */
	private Dialog createDownloadDialog(String log) {
		downloadDialog = new Dialog(this);
		
		downloadDialog.setTitle(R.string.soft_update_tip_updating);
		// 得到布局inflater对象
		LayoutInflater inflater = LayoutInflater.from(this);
		// 由xml文件创建一个view对象
		View softview = inflater.inflate(R.layout.downloadview, null);
		// 设置dialog显示的view对象
		downloadDialog.setContentView(softview);
		
		TextView logView = softview.findViewById(R.id.msg);
		// The release log uses | as a line separator, so "line one|line two" is shown as two
		// lines.
		logView.setText(log.replace("|", "\n"));
		
		downloadProgress = softview.findViewById(R.id.download_progress);
	
		progressText = softview.findViewById(R.id.textShow_Progress);
	
		downloadDialog.show();
	
		downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if(downloadCancelled) {} else {
					finish();
				}
			}
		});
	
		return downloadDialog;
	}
	
	ProgressBar downloadProgress = null;

	/**
	 * 更新设备配置
	 * */
	private void fetchConfigUpdate(final int id) {
		// The worker catches only ApiException, and MSG_CONFIG_UPDATED is posted from finally, so
		// handleConfigUpdateResult runs after every attempt.
		try {
			new Thread() {
				public void run() {
					super.run();
					try {
						configUpdateResponse = ApiRequests.updateConfig(id);
					} catch (ApiException e) {e.printStackTrace();
					}finally {
						handler.sendEmptyMessage(MSG_CONFIG_UPDATED);
					}
				};
			}.start();
		} catch (Exception e) {e.printStackTrace();}

	}
	
	/***
	 * 弹出软件更新提示
	 * */
	private void showUpdateDialog(final SoftUpdate softUpdate) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// 得到布局inflater对象
			LayoutInflater inflater = LayoutInflater.from(this);
			// 由xml文件创建一个view对象
			View softview = inflater.inflate(R.layout.update_dialog, null);
			TextView logView = softview.findViewById(R.id.msg);
			builder.setView(softview);
			builder.setTitle(R.string.soft_update_tip);
			
			// Same | to newline conversion as in the download dialog.
			logView.setText(softUpdate.getReleaseLog().replace("|", "\n"));
			builder.setCancelable(false);
			builder.setNegativeButton(R.string.soft_update_tip, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The update button starts the download. Dismissing this alert does not run
					// the download dialog's dismiss listener, which belongs to a different dialog.
					showDownloadDialog(softUpdate.getAppUrl(), softUpdate.getReleaseLog());
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(R.string.soft_update_tip_msg_next, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Choosing to update later continues the normal post-login steps, with
					// refreshFriends run off the main thread.
					if (loginResponse.getConfig()==1){
						fetchConfigUpdate(loginResponse.getDeviceIdValue());
					}
					new Thread() {
						@Override
						public void run() {
							refreshFriends();
						}
					}.start();
				}
			});
			builder.show();
		} catch (Exception e) { e.printStackTrace();
		}
	}
	
	/** 安装新下载的apk*/
	private void installApk(final String filePath) {
		try {
			// The downloaded package is installed only when its signing certificates match this
			// app's; otherwise the method returns silently.
			if (!hasInstalledAppSignature(filePath)) {
				return;
			}
			// 安装
			Intent it;
			final Uri uri = Uri.fromFile(new File(filePath));
			it = new Intent(Intent.ACTION_VIEW);
			// The package-archive MIME type lets the system installer handle this ACTION_VIEW
			// intent, which is started through a PendingIntent.
			it.setDataAndType(uri, "application/vnd.android.package-archive");
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
			PendingIntent pi = PendingIntent.getActivity(this, 0, it, Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				// A failure to send the intent is ignored.
				pi.send(this, 100, it);
			} catch(Exception e) {
			
			}
		} catch (Exception e) {e.printStackTrace();}
	}

	/** 检查apk的签名与当前应用一致*/
	private boolean hasInstalledAppSignature(String filePath) {
		// Signatures are compared as sets, so their order does not matter but an extra or missing
		// certificate does. Installed {A} against archive {A} gives true, and installed {A}
		// against archive {A, B} gives false. An unreadable or unsigned archive, or missing
		// package info for this app, also gives false.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& new HashSet<Signature>(Arrays.asList(installed.signatures)).equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * 保存登录信息并进入主界面
	 */
	protected void saveSession() { 
		try {
            Gson gson = new Gson();
			// Profile values are copied into configure before it is serialised with Gson, so the
			// stored JSON matches the session that was just loaded.
			ToroApplication.configure.setDeviceid(ToroApplication.userContext.getProfile().getDeviceId());
			ToroApplication.configure.setPwd(ToroApplication.userContext.getProfile().getPassword());
			ToroApplication.configure.setAccount(ToroApplication.userContext.getProfile().getAccount());
			prefs.setConJson (gson.toJson(ToroApplication.configure));
			prefs.setLoginOut("isloginout", true);
		} catch (Exception e) {e.printStackTrace();
		}finally{
			 // Runs from finally, so the main menu opens and this activity finishes even if saving
			 // throws.
			 startActivity(new Intent(this, MainMenusActivity.class));
	    	 finish();
		}
	 }
	
}
