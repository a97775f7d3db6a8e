/*
 * Shows the startup screen, prepares shared app state on a background thread, then either logs in
 * with stored credentials or opens the manual login screen. onCreate fills the permission list and
 * starts a worker that creates storage directories, loads the saved Configure into
 * ToroApplication.configure, sets the map-region preference and restores the cached device
 * session, then posts message 1 to handler2. The handler runs on the main thread and calls
 * checkPermissions, which may show a dialog that requests missing permissions. Every route then
 * reaches showLoginErrorDialog, which chooses between reloadUser(mode) and LoginActivity, and
 * onLoginFailed decides where a failed automatic login ends.
 */
package com.brareno.watch.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pridanor.together.api.internal.util.StringUtil;
import com.pridanor.together.api.model.Configure;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.LoginPrefs;
import com.pridanor.together.commons.StorageUtils;
import com.pridanor.together.utils.encoding.StringEncoder;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主启动页面
 */
public class LoadingActivity extends BaseLoginActivity {
	private Bitmap bitmap = null;
	private String accessToken = null;
	private String userInfoJson = null;
	private Button button = null;
	/**
	 * Passed to the base class's reloadUser by both automatic-login paths in this activity.
	 */
	private final int mode = 1;
	private boolean loaded = false;
	protected AlertDialog permissionDialog;
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and lets the worker thread started in onCreate hand control back to the UI; only what
	 * == 1 is acted on, and any exception from the permission check is printed and swallowed.
	 */
	private Handler handler2 = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		
    		super.handleMessage(msg);
    		try {
    			switch (msg.what) {
    			//跳转界面
    			case 1:
    				// Reads the field list filled by handleLoginResponse in onCreate, which runs
    				// before the worker thread is started, so the list is complete by the time
    				// this message arrives.
    				checkPermissions(permissions);
    				break;
    				
    			}
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}
    	}
	};
	/**
	 * Used as the request code for requestPermissions; the result callback does not compare it.
	 */
	public final int delay = 3000;
	/**
	 * Any answer, granted or denied, continues to showLoginErrorDialog; requestCode and
	 * grantResults are not read.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		showLoginErrorDialog();
	}
	/**
	 * Filled once per onCreate and only read through checkPermissions, which filters a copy.
	 */
	private ArrayList<String> permissions = new ArrayList<>();//权限列表
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		try {
			setContentView(R.layout.main);
			handleConfigUpdateResult();
			// Must run before the worker thread starts, because the thread's final message leads
			// to checkPermissions reading this list.
			handleLoginResponse();
			accessToken = this.getIntent().getStringExtra("access_token");
			// The order matters: configuration is loaded before the message is sent, so
			// showLoginErrorDialog sees the restored account. Each step catches its own
			// exceptions, so a failure in one still lets the later steps run and the message is
			// still posted.
			new Thread() {
				@Override
				public void run() {
					super.run();
					createDirectories();
					loadConfigure();
					initMcc();
					restoreSession();
					loaded = true;
					handler2.sendEmptyMessage(1);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	@Override
	protected boolean processMessage(Message msg) {
		// With no user JSON held, the screen closes with the not-a-user toast; otherwise the
		// mobile number is read from the "attrMap" object and stored as the account before an
		// automatic login with mode 1. A missing key or wrong type throws JSONException and ends
		// the same way as the null case. Returns true on every path.
		if (userInfoJson == null) {
					Toast.makeText(LoadingActivity.this, R.string.not_gaotai_user, 
							Toast.LENGTH_SHORT).show();
					finish();
		} else {
			try {
				JSONObject json = new JSONObject(this.userInfoJson);
				JSONObject userJson = (JSONObject) json.get("attrMap");
				String phoneNumber = userJson.getString("mobile");
				ToroApplication.configure.setAccount(phoneNumber);
				ToroApplication.configure.setPwd(StringEncoder.encode("123456"));
				if (ToroApplication.configure.getDeviceid() != 0) {
					reloadUser(LoadingActivity.this.mode);
				} else {
					reloadUser(LoadingActivity.this.mode);
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
				Toast.makeText(LoadingActivity.this, R.string.not_gaotai_user,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		return true;
	}

	/**
	 * 加载主页面
	 */
	private void showLoginErrorDialog() {
		try {
			//判断是不是未主动退出登录
			boolean lo = this.prefs.isLoginOut("isloginout");
			// Automatic login needs the flag to be true, plus either a non-zero device id or a
			// non-blank account, plus a non-blank password. Example: device id 0, account "" and
			// any password fail the check and open LoginActivity.
			if(lo){
				if ((ToroApplication.configure.getDeviceid() != 0 || !StringUtil
						.isBlank(ToroApplication.configure.getAccount()))
						&& !StringUtil.isBlank(ToroApplication.configure
								.getPwd())) {
					reloadUser(mode);
					return;
				}
			}
			//如果为主动退出登录或是新用户  登录时获取的devID为0状态
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Both branches finish this activity, so the loading screen does not remain after a failed
	 * automatic login.
	 */
	@Override
	public void onLoginFailed() {
		// This one productId value closes the app with the not-a-user message; every other
		// failure falls back to the manual login screen.
		if (ToroApplication.productId==3053) {
			Toast.makeText(LoadingActivity.this, R.string.not_gaotai_user, 
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(LoadingActivity.this, R.string.login_failed, 
					Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	/**
	 * Saved JSON in prefs takes priority and is parsed with Gson; a parse failure is caught,
	 * leaving ToroApplication.configure unchanged.
	 */
	private void loadConfigure() {
		try {
			Configure configure = null;
			String config = this.prefs.getConJson();
			if(config != null && !"".equals(config)) {

				Gson gson = new Gson();
				configure = gson
						.fromJson(config, Configure.class);
				// A JSON literal null parses to null, so the previous configure is kept in that
				// case.
				if (configure != null) {
					ToroApplication.configure = configure;
				}
			} else {
				// Without saved JSON, a fresh Configure is built from the device record stored by
				// LoginPrefs and installed before its fields are set.
				Device device = new LoginPrefs()
						.loadSavedDevice(this);
				configure = new Configure();
				ToroApplication.configure = configure;
				configure.setPwd(device.getPassword());
				configure.setDeviceid(device.getDeviceId());
				configure.setAccount(device.getAccount());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initMcc() {
		try {
			String imsi = AppUtils.getImsi(this);

			// The map flag is only rewritten when automatic map selection is on. Example: IMSI
			// "310…" with language "en" sets it true; the same IMSI with language "zh", or a blank
			// IMSI, sets it false.
			if (prefs.isAutoMapType("automap")) {
				System.out.println("==================进入initmcc");
				if (!StringUtil.isBlank(imsi) && !imsi.startsWith("460") && 
						!"zh".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
					
					prefs.setInternational("map", true);
				} else {
					prefs.setInternational("map", false);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A missing stored string leaves the session state untouched. A stored string without an int
	 * "t" still installs the configs and only skips the last-sync update.
	 */
	private void restoreSession() {
		try {
			String session = StorageUtils.readConfigString();
			if (session != null) {
				ToroApplication.setDeviceConfigs(session);
				try {
					ToroApplication.setLastSyncTime(ToroApplication.getDeviceConfigs().getInt("t"));
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The data and root directories are only created when absent, while the media and photo paths
	 * are also checked afterwards: if either exists as a plain file, it is deleted and recreated
	 * as a directory.
	 */
	private void createDirectories() {
		try {
			File localFile1 = new File(ToroApplication.appDataDir);
			File localFile2 = new File(ToroApplication.mediaDir);
			File localFile3 = new File(ToroApplication.photoDir);
			File localFile6 = new File(ToroApplication.appRootDir);

			if (!localFile1.exists()) {
				localFile1.mkdirs();
			}

			if (!localFile2.exists()) {
				localFile2.mkdirs();
			}

			if (!localFile2.isDirectory()) {
				localFile2.delete();
				localFile2.mkdirs();
			}

			if (!localFile3.exists()) {
				localFile3.mkdirs();
			}

			if (!localFile3.isDirectory()) {
				localFile3.delete();
				localFile3.mkdirs();
			}

			if (!localFile6.exists()) {
				localFile6.mkdirs();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void handleConfigUpdateResult() {
	}

	/**
	 * Re-reads the access token and adds nine runtime permissions to the list; onCreate calls it
	 * once, before the worker thread whose message leads to checkPermissions.
	 */
	private void handleLoginResponse() {
		this.accessToken = this.getIntent().getStringExtra("access_token");
		//Android 6.0以上动态申请权限
		permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		permissions.add(Manifest.permission.CAMERA);
		permissions.add(Manifest.permission.RECORD_AUDIO);
		permissions.add(Manifest.permission.CALL_PHONE);
		permissions.add(Manifest.permission.SEND_SMS);
		permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		permissions.add(Manifest.permission.READ_CONTACTS);
		permissions.add(Manifest.permission.READ_PHONE_STATE);
		//Android 6.0以上动态申请权限  END
	}
	private void checkPermissions(final ArrayList<String> permissions) {
		// Runtime permissions only exist from API 23, so older versions go straight on to the
		// login decision.
		if(Build.VERSION.SDK_INT > 22){
			//过滤出没有获得权限的列表
			ArrayList<String> list = new ArrayList<>(permissions);
			for (Iterator<String> it = list.iterator();it.hasNext();) {
				String p = it.next();
				if(ContextCompat.checkSelfPermission(this, p)== PackageManager.PERMISSION_GRANTED){
					it.remove();
				}
			}
			//如果都获得权限执行下一步
			if(list.size()==0){
				showLoginErrorDialog();
				return;
			} else {
				//有权限未获得则申请
				showPermissionDialog(list);
				return;
			}
		}else{
			showLoginErrorDialog();
		}

	}
	/**
	 * The dialog cannot be cancelled, so the user must press bt_ok. The request is sent only after
	 * the dialog is dismissed, and its result arrives in onRequestPermissionsResult.
	 */
	private void showPermissionDialog(final ArrayList<String> permission){

		permissionDialog  = new AlertDialog.Builder(this ,R.style.MyAlertDialogStyle).create();
		permissionDialog.setCancelable(false);
		permissionDialog.show(); //showing the dialog
		// Called after show() so the alert's own layout, which is installed when the dialog is
		// first shown, does not replace it; bt_ok can only be found after this.
		permissionDialog.setContentView(R.layout.alert_permission); //your custom view.
		Button bt_ok = permissionDialog.findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				permissionDialog.dismiss();
				permissionDialog = null;
				String[] array = permission.toArray(new String[0]);
				ActivityCompat.requestPermissions(LoadingActivity.this, array, delay);
			}
		});
	}
	@Override
	protected void onDestroy() {
		try {
			// Recycling is skipped when there is no bitmap or it was already recycled.
			if ((this.bitmap != null) && (!this.bitmap.isRecycled())) {
				this.bitmap.recycle(); // 回收图片所占的内存
			}
			super.onDestroy();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
}
