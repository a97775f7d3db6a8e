/*
 * Shows the settings screen for one watched device and sends its setting changes to the server.
 * The device comes from an intent bundle or from the app-wide selection. setUpViews binds views
 * and listeners, applyDeviceTypeVisibility hides rows by device type and by the static JSON
 * feature configs, and updateViews then paints switch and sync states from the Locator fields.
 * Each command runs on a worker thread and posts its reply to responseHandler, which reads
 * pendingAction to match the reply to a switch. A Bluetooth guard path scans for the matching
 * unit, starts BtListenerService and reports its state through BluetoothHandler and dialog 1.
 */
package com.brareno.watch.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.internal.util.StringUtil;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.GpsBean;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.DeviceModifyResponse;
import com.pridanor.together.api.response.FriendsAddResponse;
import com.pridanor.together.api.response.FriendsLocResponse;
import com.pridanor.together.api.response.FriendsRemoveResponse;
import com.pridanor.together.api.response.LocatorControlResponse;
import com.pridanor.together.api.response.LocatorControlV3Response;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.commons.PreferenceStore;
import com.pridanor.together.location.ListenerRegistry;
import com.pridanor.together.location.DeviceScreen;
import com.pridanor.together.pkg.LocationMsg;
import com.pridanor.together.service.BtListenerService;
import com.pridanor.together.utils.DeviceFactory;
import com.pridanor.together.view.SlideButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberSettingActivity extends BaseActivity implements View.OnClickListener, DeviceScreen {

	/**
	 * Last state code handled by BluetoothHandler. It is static so onPrepareDialog can turn it
	 * into dialog text: 0 idle, 1 searching, 2 pairing, 3 paired, 4 guarding, 6 nothing found, 10
	 * contact lost, going by the status labels set there.
	 */
	public static int btState = 0;
	/**
	 * Id of the device whose Bluetooth guard the user last switched. The scan receiver compares
	 * discovered names against it, and dialog 1 and disableBluetooth act on this id rather than on
	 * the device currently shown.
	 */
	public static int boundDeviceId = 0;
	/**
	 * Address of the unit the listener service was last started for. Empty means no match has been
	 * seen yet. The discovery-finished branch relies on that to report state 6, and the field is
	 * cleared to force a fresh scan.
	 */
	public static String bluetoothAddress = "";
	public static int bluetoothActionCode = 7;
	public static int gpsActionCode = 3;	
	/**
	 * Set to the screen most recently created or resumed, so other code can reach it through the
	 * class.
	 */
	public static MemberSettingActivity instance;
	/**
	 * Replaced by each showProgressDialog call. responseHandler dismisses it only if it is
	 * showing, while processMessage dismisses it without checking.
	 */
	public ProgressDialog progressDialog21;
    /**
     * Per-device-type JSON feature menu loaded in applyDeviceTypeVisibility. It is static, so
     * isFeatureEnabled and hasFeature read whichever device type was applied last, across all
     * instances.
     */
    static JSONObject deviceConfig = null;
	/**
	 * Entry of deviceConfig keyed by the device's project id, or null when that key is missing.
	 * When it is non-null, its entry for a feature wins over the type-wide entry.
	 */
	static JSONObject projectConfig = null;
	

	/**
	 * Set when the server accepts a Bluetooth-on command. The next updateViews that finds the
	 * Locator reporting Bluetooth on starts discovery once and clears this flag.
	 */
	private boolean bluetoothPending = false;
	private TextView sendMsgText;
	private SlideButton bluetoothSwitch;
	/**
	 * 1 when the user asked for Bluetooth guarding on, 0 for off. The code 7 reply handler and the
	 * discovery-finished branch both branch on it.
	 */
	private int bluetoothMode = 0;
	private SlideButton gpsSwitch;
	private SlideButton strangeCallSwitch;
	private SlideButton shockSwitch;
	private BluetoothAdapter bluetoothAdapter;
	private View infoView = null;
	private SlideButton monitorCallSwitch;
	private SlideButton platformReceiveSwitch;
	private SlideButton lowBatterySwitch;
	private PreferenceStore tracker;
	private ImageView strangeCallSyncIcon;
	private ImageView monitorCallSyncIcon;
	private ImageView footprintsSyncIcon;
	private ImageView dndSyncIcon;
	private ImageView bluetoothSyncIcon;
	private ImageView shockSyncIcon;
	private ProgressBar strangeCallSyncing;
	private ProgressBar monitorCallSyncing;
	private ProgressBar footprintsSyncing;
	private ProgressBar dndSyncing;
	private ProgressBar bluetoothSyncing;
	private ProgressBar shockSyncing;

	private TextView titleText;
	/**
	 * Read from the intent's type extra on the bundle path. A value of 1 shows the follow row and
	 * hides the unfollow, notice and message rows, and any other value does the reverse.
	 */
	private int platformMode;
	
	public Device device;
	private BluetoothHandler bluetoothHandler = null;
	private TextView nameText;
	private ImageView headIcon;

	private View topView = null;

	private BroadcastReceiver refreshReceiver = null;
	private IntentFilter refreshFilter = null;

	private TextView bluetoothModeText;

	private TextView footprintModeText;

	private final int firstChoice = 1;
	private final int secondChoice = 2;
	private final int thirdChoice = 3;
	private TextView monitorRateText;
	private int[] rateMinutes = new int[]{ // 检测频率 分钟为单位
			0, 2, 5, 10, 15, 30
	};
	private int selectedRateIndex = 0;  //当前检测频率在 列表中的索引
	private ListView rateListView = null;
	private Dialog rateDialog = null;
	/**
	 * Location type chosen in the rate dialog: 1 for the gps radio, 10 for the other one.
	 * commitMonitorRate maps 1 to mode 3 and any other value to mode 1, and a successful reply
	 * stores it as the Locator's GPS status.
	 */
	private int gpsMode = 0;
	private RadioGroup gpsRadioGroup = null;
	/**
	 * One label per rateMinutes entry at the same index. MonitorRateAdapter sizes the list from
	 * this array while the selection indexes rateMinutes, so the two arrays must stay the same
	 * length.
	 */
	private int[] rateLabels = new int[] {
			R.string.jiankong_0,
			R.string.jiankong_1,
			R.string.jiankong_2,
			R.string.jiankong_3,
			R.string.jiankong_4,
			R.string.jiankong_5
	};
	private TextView locTypeIndexText = null;
	private Button commitButton = null;
	private MonitorRateAdapter rateAdapter = null;
	/**
	 * Rate sent by commitMonitorRate, kept so the reply handler can store it once the server
	 * accepts it.
	 */
	private int pendingRate = 0;
	/**
	 * Action code of the last command sent or cancelled. responseHandler and restoreSwitchStates
	 * use it to tell which switch a reply or a cancel refers to, and every new command overwrites
	 * it.
	 */
	private int pendingAction;
	private TextView platformIdText = null;
	/**
	 * True when the device came from the intent bundle. In that case onResume does not re-read the
	 * app-wide selection, and back always finishes the screen.
	 */
	private boolean fromBundle = false;
	
	public MemberSettingActivity(){}

	/**
	 * Receives scan results while discovery runs. It is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					BluetoothDevice foundDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					Log.e("EXTRA_DEVICE", "found device " + foundDevice.getName() + "==" + foundDevice.getAddress());
					String name = foundDevice.getName();
					if (name != null) {
						int index = name.indexOf("-");
						// A name such as PREFIX-1234 with the prefix checked here, in any letter
						// case, yields 1234 after the dash. When that number equals boundDeviceId,
						// the listener service is started for the found address.
						if (index != -1 && name.toUpperCase().startsWith("TORO")) {
							index++;
							// 设备名称 "TORO-<设备号>" 中的设备号与当前监护设备一致时开始监听
							if (Integer.valueOf(name.substring(index, name.length()).trim()).intValue() == boundDeviceId) {
								// If the listener is already running, it is stopped first so the
								// service starts again with this address and handler.
								if (AppUtils.isServiceRunning(context, "com.pridanor.together.servers.BtListenerService")) {
									stopService(new Intent(context, BtListenerService.class));
								}
								// The handler is handed over before the service starts, so the
								// service's state messages reach this screen's BluetoothHandler.
								BtListenerService.setHandler(bluetoothHandler);
								bluetoothAddress = foundDevice.getAddress();
								Intent serviceIntent = new Intent(context, BtListenerService.class);
								serviceIntent.putExtra("address", foundDevice.getAddress());
								startService(serviceIntent);
								// The scan stops once the matching unit is found. Because
								// bluetoothAddress is now non-empty, a later discovery-finished
								// event does not report state 6.
								bluetoothAdapter.cancelDiscovery();
							}
						}
					}
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
					Log.e("EXTRA_DEVICE", "found device ACTION_DISCOVERY_FINISHED");
					// If no matching unit was seen during a scan the user asked for (mode 1),
					// state 6 goes to BluetoothHandler, which shows dialog 1 with the not-found
					// text.
					if ("".equals(bluetoothAddress) && bluetoothMode == 1) {
						bluetoothHandler.sendEmptyMessage(6);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	
	/**
	 * Routes every row and button click by view id. Most rows open a detail screen and pass the
	 * device id under the extra key that screen reads. Only Resources.NotFoundException is caught
	 * here.
	 */
	@Override
	public void onClick(final View v) {
		try{
			switch (v.getId()) {
			case R.id.msg_back:
				finish();
				break;
			case R.id.lightOn:
				// Light and voice send action codes 8 and 9 with value 1 on the plain path. The
				// reply lands in responseHandler case 2, which shows the light or voice
				// confirmation, or the failure dialog through restoreSwitchStates.
				sendLocatorCommand(8, 1, device.getDeviceId(), false);
				break;
			
			case R.id.voiceOn:
				sendLocatorCommand(9, 1, device.getDeviceId(), false);
				break;
			case R.id.phone_view:
				callDevice(device);
				break;
			case R.id.sms_view:
				sendSmsToDevice(device);
				break;
			case R.id.member_head:
				openMemberMessages();
				break;
			case R.id.send_msg:
				// Resets this device's stored new-message count and drops its badge entry from the
				// main menu's shared map before the message screen opens.
				tracker.getUserInt("newmsg",device.getDeviceId()+"",0);
				tracker.saveInt("newmsg",device.getDeviceId()+"",0);
				if(MainMenusActivity.unreadCounts.containsKey(device.getDeviceId())){
					MainMenusActivity.unreadCounts.remove(Integer.valueOf(device.getDeviceId()));	
				}
				Intent intent = new Intent(this, MsgActivity.class);
				intent.putExtra("device", device);
				intent.putExtra("type", 1);
				startActivity(intent);
				break;
			case R.id.info_mgr:
				// Clears the new-communication flag stored for this device before its cloud data
				// list opens.
				tracker.saveInt("new_communication",device.getDeviceId()+"",0);
				Intent dataIntent = new Intent(this, CloudDataActivity.class);
				dataIntent.putExtra("type", 0);
				dataIntent.putExtra("id", device.getDeviceId());
				startActivity(dataIntent);
				break;
			case R.id.profilemodeViews:
				Intent profilesIntent = new Intent(this, ProfilesAty_new.class);
				profilesIntent.putExtra("fid", device.getDeviceId());
				profilesIntent.putExtra("profile_type", "single");
				startActivity(profilesIntent);
				break;
			case R.id.checkBalanceView:
				Intent checkBalanceIntent = new Intent(this, CheckBalanceAty.class);
				checkBalanceIntent.putExtra("deviceId", device.getDeviceId());
				startActivity(checkBalanceIntent);
				break;
			case R.id.rl_sendMsg:
				Intent sendDuanxin = new Intent(this, SendDuanxin.class);
				sendDuanxin.putExtra("deviceId", device.getDeviceId());
				startActivity(sendDuanxin);
				
				break;
			// The platform website, teacher, class and schedule rows all reuse the announcement
			// screen, passing the device name as the title and one of the device's URLs.
			case R.id.platform_website_view:
				Intent platformWebsiteIntent = new Intent(this, PlatformAnnouncement.class);
				platformWebsiteIntent.putExtra("platformName", device.getName());
				platformWebsiteIntent.putExtra("url",device.getWebsite());
				startActivity(platformWebsiteIntent);
				break;
			case R.id.platform_teacher_view:
				Intent teacherIntent = new Intent(this, PlatformAnnouncement.class);
				teacherIntent.putExtra("platformName", device.getName());
				teacherIntent.putExtra("url",device.getTeacher());
				startActivity(teacherIntent);
				break;
			case R.id.platform_class_view:
				Intent classIntent = new Intent(this, PlatformAnnouncement.class);
				classIntent.putExtra("platformName", device.getName());
				classIntent.putExtra("url",device.getClassUrl());
				startActivity(classIntent);
				break;
			case R.id.platform_schedule_view:
				Intent schedIntent = new Intent(this, PlatformAnnouncement.class);
				schedIntent.putExtra("platformName", device.getName());
				schedIntent.putExtra("url",device.getSchedule());
				startActivity(schedIntent);
				break;
			case R.id.platform_location:
				// Nothing happens when the device has no position, that is, when both coordinates
				// are 0.
				if(device.getLat() == 0 && device.getLon() == 0) {
					return;
				}
				LocationMsg lm = new LocationMsg();
				lm.lat = device.getLat();
				lm.lon = device.getLon();
				lm.time = System.currentTimeMillis();
				lm.deviceId = device.getDeviceId();
				break;
			case R.id.unfollow_platform:
				confirmUnfollow();
				break;
			case R.id.add_platform:
				addPlatform();
				break;
			// The do-not-disturb list opens only when isOnline is exactly 1; otherwise a toast
			// explains why and nothing opens.
			case R.id.white_time_list:
				if(device.getIsOnline() != 1){  //1:在线 0：不在线
					Toast.makeText(MemberSettingActivity.this, R.string.device_not_model, Toast.LENGTH_SHORT).show();
    				return;
				}
				Intent dndIntent = new Intent(this, TimeListActivity.class);
				dndIntent.putExtra("userid", device.getDeviceId());
				startActivity(dndIntent);
				break;
			case R.id.wifiCheckinTopView:
				Intent wifi = new Intent(this, WifiCheckinAty.class);
				wifi.putExtra("device_id", device.getDeviceId());
				startActivity(wifi);
				break;
			case R.id.alarmClockTopView:
				Intent aIntent = new Intent(this, AlarmclockActivity.class);
				aIntent.putExtra("userid", device.getDeviceId());
				aIntent.putExtra("type", 1);
				startActivity(aIntent);
				break;
			// Opens the monitor-rate dialog. The dialog's commit button comes back to this method
			// as commitvalue.
			case R.id.modify_gps_control:
				showRateDialog(); 
				break;
			
			case R.id.footprintsServiceViewTop:
				if(device.getIsOnline() != 1){  //1:在线 0：不在线
					Toast.makeText(MemberSettingActivity.this, R.string.device_not_foot, Toast.LENGTH_SHORT).show();
    				return;
				}
				Intent footIntent = new Intent(this, FootPrintsSettingActivity.class);
				footIntent.putExtra("userid", device.getDeviceId());
				startActivity(footIntent);
				break;
			case R.id.monitorCallViewTop:
				Intent cIntent = new Intent(this, CallBackAty.class);
				cIntent.putExtra("deviceId", device.getDeviceId());
				startActivity(cIntent);
				break;
			case R.id.ll_custom_bg:
				
				if(device.getIsOnline() != 1){  //1:在线 0：不在线
					Toast.makeText(MemberSettingActivity.this, R.string.device_not_bg, Toast.LENGTH_SHORT).show();
    				return;
				}
				Intent bgIntent = new Intent(this, CustomBg.class);
				bgIntent.putExtra("did", device.getDeviceId());
				startActivity(bgIntent);
				break;
			case R.id.rl_heart_rate:
				Intent heartRate = new Intent(this, HealthActivity.class);
				heartRate.putExtra("userid", device.getDeviceId());
				startActivity(heartRate);
				break;
			case R.id.rl_step_counter:
				Intent step = new Intent(this, StepCounterActivity.class);
				step.putExtra("userid", device.getDeviceId());
				startActivity(step);
				break;
			case R.id.rl_card_solution:
				Intent cardIntent = new Intent(this, CardSolutionActivity.class);
				cardIntent.putExtra("userid", device.getDeviceId());
				startActivity(cardIntent);
				break;
				
			// This row needs the device to be a Locator, because power, power time and last charge
			// time are read through that cast.
			case R.id.power_mgr:
				Intent powerIntent = new Intent(this, PowerMgrActivity.class);
				powerIntent.putExtra("userId", device.getDeviceId());
				powerIntent.putExtra("power", ((Locator)device).getPower());
				powerIntent.putExtra("powerTime", ((Locator)device).getPowerTime());
				powerIntent.putExtra("lastChargeTime", ((Locator)device).getLastChargeTime());
				startActivity(powerIntent);
				break;
			case R.id.advanced_settings_view:
				Intent advanceIntent = new Intent(this, AdvancedSettingActivity.class);
				advanceIntent.putExtra("deviceId", device.getDeviceId());
				startActivity(advanceIntent);
				break;				
			case R.id.device_instructions:
				String url = null;
				try{
					// The manual URL comes from the project's own entry in deviceConfig when one
					// exists. org.json's get throws JSONException for a missing key, so the catch
					// falls back to the type-wide manual entry.
					if(deviceConfig.get(""+device.getProjectId()) == null || "" == deviceConfig.get(""+device.getProjectId())) {
						url = ((JSONObject)deviceConfig.get("manual")).getString("url");
					} else {
						url = ((JSONObject)((JSONObject)deviceConfig.get("" + device.getProjectId())).get("manual")).getString("url");
					}
				}catch(JSONException e){
					e.printStackTrace();
					try {
						url = ((JSONObject)deviceConfig.get("manual")).getString("url");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				// Appends a language query: zh-CN when the default locale language is Chinese, en
				// for every other language.
				if("zh".equalsIgnoreCase(Locale.getDefault().getLanguage())){
					url +="?lang=zh-CN";
				}else{
					url +="?lang=en";
				}
				Intent instructionsIntent = new Intent(this, PlatformAnnouncement.class);
				instructionsIntent.putExtra("platformName", device.getName());
				instructionsIntent.putExtra("url",url);
				startActivity(instructionsIntent);
				break;	
			case R.id.rl_noper:	
				Toast.makeText(MemberSettingActivity.this, R.string.no_pro, Toast.LENGTH_SHORT).show();
				break;
			case R.id.commitvalue: // 弹框的开始监控按钮
				rateDialog.dismiss();
				// Commits the minutes at the chosen list index together with the chosen gpsMode.
				// For example, index 3 sends 10 minutes.
				commitMonitorRate(rateMinutes[selectedRateIndex], gpsMode);
				break;
			}	
		} catch(Resources.NotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
    


   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. Both receivers are registered before the device is known, and
        // setUpViews runs only once device is set, because it reads the device on its first line.
        super.onCreate(savedInstanceState);
        
        try {
        setContentView(R.layout.memberset_layout);
        tracker = new PreferenceStore(this);
        topView = findViewById(R.id.topview);
        findViewById(R.id.msg_back).setOnClickListener(this);
        instance = this;
        registerRefreshReceiver();
        
        IntentFilter btFilter = new IntentFilter();
        btFilter.addAction(BluetoothDevice.ACTION_FOUND);//用BroadcastReceiver来取得搜索结果  
        btFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);  
        registerReceiver(bluetoothReceiver, btFilter);
        Bundle bundle = getIntent().getBundleExtra("device");
        // A device in the bundle marks entry from a list that passes the device directly. This
        // path shows the top bar, reads platformMode and binds the views through setDevice, and
        // they are bound again below once the title view is found.
        if(bundle != null){
        	fromBundle = true;
        	device = (Device) bundle.getSerializable("device");
        	platformMode = getIntent().getExtras().getInt("type", 0);
        	setDevice(device);  //更新数据
        	
        	topView.setVisibility(View.VISIBLE);
        }else{
        	fromBundle = false;
        	// Otherwise the device is the app-wide selection, and the top bar stays hidden.
        	device = ToroApplication.userContext.getSelectedDevice();
        	topView.setVisibility(View.GONE);
        }
        
        // With no device to show, the selection is cleared, every screen is closed and the app
        // restarts at the loading screen. The receivers registered above stay registered until
        // onDestroy.
        if(device == null) {
        	
        	ToroApplication.userContext.setSelectedDevice(null);
        	AppUtils.finishAllActivities(this);
			startActivity(new Intent(MemberSettingActivity.this, LoadingActivity.class));
			return;
        } else {
        	// An isDnd of -1 shows the no_pro toast here and, in updateViews, also shows the
        	// rl_noper row. The screen still opens.
        	if(device instanceof Locator && ((Locator) device).getIsDnd() == -1){
        		
        		Toast.makeText(MemberSettingActivity.this, R.string.no_pro, Toast.LENGTH_SHORT).show();
        	}
        	
        	titleText = topView.findViewById(R.id.title);  //标题
        	setUpViews(findViewById(R.id.member_set_head));
        	// Subscribes this screen to device updates; onDestroy unsubscribes it.
        	ListenerRegistry.getInstance().register(this);
        }	
        }
        catch(Exception e) {
        	e.printStackTrace();
        }  
        
    }
	
	
	/**
	 * Chooses a number to dial. With neither number set, types 4, 5 and 6 get a toast and other
	 * types get a dialog to type a number. With both set, a list lets the user pick one. With one
	 * set, that number is dialled directly.
	 */
	private void callDevice(Device device) {
		try {
			String mobile = device.getMobile();
			String mobile2 = device.getMobile2();
			// The two numbers use different unset rules: mobile is unset when null or empty,
			// mobile2 when null or "0". For example, mobile "" with mobile2 "0" counts as no
			// number at all.
			if ((mobile == null || "".equals(mobile)) && (mobile2 == null || "0".equals(mobile2))) {
				selectedMobile = null;
				if(device.getDeviceType() == 4 ||device.getDeviceType() == 5||device.getDeviceType() == 6){
					//由于转接设备需要通过电话联系，进行特殊处理
					Toast.makeText(MemberSettingActivity.this, R.string.tip_no_phonecall, Toast.LENGTH_SHORT).show();
				}else{
					showPhoneDialog(device, 1);	
				}
			} else {
				if ((mobile != null && !"".equals(mobile)) && (mobile2 != null && !"0".equals(mobile2))) {
					// The list is refilled on every call, so MobileListAdapter shows exactly these
					// two numbers: the primary at position 0, the second at position 1.
					mobileNumbers.clear();
					mobileNumbers.add(mobile);
					mobileNumbers.add(mobile2);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					LayoutInflater li = LayoutInflater.from(this);
					View v = li.inflate(R.layout.select_mobile_to_call, null);
					mobileListView = v.findViewById(R.id.mobile_list);
					mobileListView.setAdapter(new MobileListAdapter());
					builder.setView(v);
					final Dialog d = builder.create();
					d.show();
					
					mobileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The tapped position indexes mobileNumbers directly, and the dialog
							// closes before dialling.
							selectedMobile = mobileNumbers.get(position);
							d.dismiss();
							AppUtils.dialNumber(MemberSettingActivity.this, selectedMobile);
						} 
					});				
				} else {
					if((mobile != null && !"".equals(mobile))){
						selectedMobile = device.getMobile();
					} else {
						selectedMobile = device.getMobile2();
					}
					AppUtils.dialNumber(this, selectedMobile);
				}
			}			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Paints switch, sync and visibility state from the device's fields. It runs after
	 * applyDeviceTypeVisibility in setUpViews, so its per-field choices override the config-driven
	 * visibility for the same rows. Platform types 10 and 11 get only the id and notice switch,
	 * while other Locators get the full set.
	 */
	private void updateViews() {
		try {
		refreshViews();
		// Online devices (isOnline 1) get the DND and footprint rows enabled with the clickable
		// background. This method never disables them for offline devices.
		if(this.device.getIsOnline() == 1){
			whiteTimeView.setEnabled(true);
			whiteTimeView.setBackgroundResource(R.drawable.view_clicked);
			footprintsView.setEnabled(true);
			footprintsView.setBackgroundResource(R.drawable.view_clicked);
		}
		if (this.device.getDeviceType() == 11 || this.device.getDeviceType() == 10) {
			platformIdText.setText(getString(R.string.toroid, device.getDeviceId()));
			((SlideButton)rootView.findViewById(R.id.platform_receive_msg)).setChecked(device.getNotice() == 1);
		} else {
			if(this.device instanceof Locator) {
				Locator loc = (Locator)this.device;
				// Several settings share a sync status pattern. 0 shows the spinner while waiting
				// for the device, 1 shows the switch, and any other value shows the sync icon,
				// whose click resends the command as a retry.
				if(loc.getBluetoothStatus() == 0) {
					this.bluetoothSyncing.setVisibility(View.VISIBLE);
					this.bluetoothSyncIcon.setVisibility(View.GONE);
					this.bluetoothSwitch.setVisibility(View.GONE);
				} else if(loc.getBluetoothStatus() == 1) {
					this.bluetoothSyncing.setVisibility(View.GONE);
					this.bluetoothSyncIcon.setVisibility(View.GONE);
					this.bluetoothSwitch.setVisibility(View.VISIBLE);
				} else {
					this.bluetoothSyncing.setVisibility(View.GONE);
					this.bluetoothSyncIcon.setVisibility(View.VISIBLE);
					this.bluetoothSwitch.setVisibility(View.GONE);
				}
				
				if (loc.getGpsStatus() == 1) {
					this.gpsSwitch.setChecked(true);
				} else {
					this.gpsSwitch.setChecked(false);
				}		
				// Bluetooth-on flag: 1 checks the switch, 0 unchecks it, -1 hides the whole row,
				// and any other value leaves the row as it was.
				if(loc.getIsBluetoothOn() == 1) {
					bluetoothSwitch.setChecked(true);					
					// After a successful Bluetooth-on command, the scan starts here once the
					// device reports Bluetooth on. The flag is cleared so this happens once, and
					// state 1 then shows the searching dialog.
					if(bluetoothPending) {
						bluetoothAddress = "";//通过 闪灯开启蓝牙，立刻开始扫描而不是等待当前正在连接的蓝牙设备进行下一次定位
						if(!bluetoothAdapter.isEnabled()) {
							bluetoothAdapter.enable();
						}
						// Records the device in the service's map with the just-cleared empty
						// address before scanning.
						BtListenerService.boundDevices.put(device.getDeviceId(), bluetoothAddress);
						bluetoothAdapter.startDiscovery();
						bluetoothPending = false;
						bluetoothHandler.sendEmptyMessage(1);						
					}
				} else if(loc.getIsBluetoothOn() == 0) {
					bluetoothSwitch.setChecked(false);
				} else if(loc.getIsBluetoothOn() == -1) {
					rootView.findViewById(R.id.blueToothViewTop).setVisibility(View.GONE);
				}
				
				if(loc.getDndStatus() == 0){
					this.dndSyncing.setVisibility(View.VISIBLE);
					this.dndSyncIcon.setVisibility(View.GONE);
				}else if(loc.getDndStatus() == 1){
					this.dndSyncing.setVisibility(View.GONE);
					this.dndSyncIcon.setVisibility(View.GONE);
				}else{
					this.dndSyncing.setVisibility(View.GONE);
					this.dndSyncIcon.setVisibility(View.VISIBLE);
				}
				// Footprint mode 2 and mode 1 pick the label text, -1 hides the row, and other
				// values keep the previous label.
				if(loc.getFootprintsMode() == 2){
					this.footprintModeText.setText(getString(R.string.accuracy_first));
				}else if(loc.getFootprintsMode() == 1){
					this.footprintModeText.setText(getString(R.string.power_first));
				}else if(loc.getFootprintsMode() == -1){
					rootView.findViewById(R.id.footprintsServiceViewTop).setVisibility(View.GONE);
				}
				
				if(loc.getFootPrintsStatus() == 0) {
					this.footprintsSyncing.setVisibility(View.VISIBLE);
					this.footprintsSyncIcon.setVisibility(View.GONE);					
				} else if(loc.getFootPrintsStatus() == 1){
					this.footprintsSyncing.setVisibility(View.GONE);
					this.footprintsSyncIcon.setVisibility(View.GONE);
				} else {
					this.footprintsSyncing.setVisibility(View.GONE);
					this.footprintsSyncIcon.setVisibility(View.VISIBLE);
				}
				
				// Mode -1 keeps the footprint row visible. Any other mode shows the profile row
				// and hides the DND list.
				if(((Locator) this.device).getMode() == -1){
					footprintsView.setVisibility(View.VISIBLE);
				} else {
					rootView.findViewById(R.id.profilemodeViews).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.white_time_list).setVisibility(View.GONE);
				}
				
				
				//中国检测到设备是查余额开关状态
				if("zh".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
					// The balance row appears only when the locale language is Chinese and ye is
					// 1.
					if(loc.getYe() == 1) 
						rootView.findViewById(R.id.checkBalanceViewTop).setVisibility(View.VISIBLE);
					else
						rootView.findViewById(R.id.checkBalanceViewTop).setVisibility(View.GONE);
				}else
					rootView.findViewById(R.id.checkBalanceViewTop).setVisibility(View.GONE);
				
				
				// A sendsms value of -1 defers to the sendSMS entry of the feature config.
				// Otherwise 1 shows the row and anything else hides it.
				if(loc.getSendsms() == -1){
					rootView.findViewById(R.id.ll_sendMsgViewTop).setVisibility(isFeatureEnabled("sendSMS") ? View.VISIBLE : View.GONE);
				} else {
					rootView.findViewById(R.id.ll_sendMsgViewTop).setVisibility(loc.getSendsms() == 1 ? View.VISIBLE : View.GONE);
				}
				
				//鬧鐘
				rootView.findViewById(R.id.alarmClockTopView).setVisibility(loc.getAlarm_clock() == 1 ? View.VISIBLE : View.GONE);
				//WIFI
				rootView.findViewById(R.id.wifiCheckinTopView).setVisibility(loc.getWifi_check() == 1 ? View.VISIBLE : View.GONE);
				//心率
				rootView.findViewById(R.id.rl_heart_rate).setVisibility(loc.getHr() == 1 ? View.VISIBLE : View.GONE);
				//计步器
				rootView.findViewById(R.id.rl_step_counter).setVisibility(loc.getStep() == 1 ? View.VISIBLE : View.GONE);	
				//卡方案
				rootView.findViewById(R.id.rl_card_solution).setVisibility(loc.getTc() == 1 ? View.VISIBLE : View.GONE);	

				//没有未查看功能
				rootView.findViewById(R.id.rl_noper).setVisibility(loc.getIsDnd() == -1 ? View.VISIBLE : View.GONE);
				
				//自定义背景图设置
				
				rootView.findViewById(R.id.ll_custom_bg).setVisibility(loc.getBg() == 1 ? View.VISIBLE : View.GONE);
				
				// Same three-way sync pattern for the strange-call switch: 0 spinner, 1 switch,
				// other values retry icon.
				if(loc.getmStrangeCall_status() == 0){
					strangeCallSyncing.setVisibility(View.VISIBLE);
					strangeCallSyncIcon.setVisibility(View.GONE);
					strangeCallSwitch.setVisibility(View.GONE);
				}else if(loc.getmStrangeCall_status() == 1){
					strangeCallSyncing.setVisibility(View.GONE);
					strangeCallSyncIcon.setVisibility(View.GONE);
					strangeCallSwitch.setVisibility(View.VISIBLE);
				}else{
					strangeCallSyncing.setVisibility(View.GONE);
					strangeCallSyncIcon.setVisibility(View.VISIBLE);
					strangeCallSwitch.setVisibility(View.GONE);
				}
				if(loc.getIsStrangeCallOn() == 1) {
					this.strangeCallSwitch.setChecked(true);
				} else if(loc.getIsStrangeCallOn() == 0) {
					this.strangeCallSwitch.setChecked(false);
				} else if(loc.getIsStrangeCallOn() == -1) {
					rootView.findViewById(R.id.strangeCallViewTop).setVisibility(View.GONE);
				}
				
				if(loc.getLowBatteryAlert() == 1){
					lowBatterySwitch.setChecked(true);
				}else{
					lowBatterySwitch.setChecked(false);
				}
				
				// A monitor-call value of 0 or 1 is a switch with its own sync state, and the row
				// stops opening the call-back screen. -1 hides the row. 2 hides the switch and
				// makes the row open CallBackAty through onClick.
				if(loc.getIsMonitorCall() == 0 || loc.getIsMonitorCall() == 1) {
					if(loc.getmMonitorCall_status() == 0){
						monitorCallSyncing.setVisibility(View.VISIBLE);
						monitorCallSyncIcon.setVisibility(View.GONE);
						monitorCallSwitch.setVisibility(View.GONE);
					}else if(loc.getmMonitorCall_status() == 1){
						monitorCallSyncing.setVisibility(View.GONE);
						monitorCallSyncIcon.setVisibility(View.GONE);
						monitorCallSwitch.setVisibility(View.VISIBLE);
					}else{
						monitorCallSyncing.setVisibility(View.GONE);
						monitorCallSyncIcon.setVisibility(View.VISIBLE);
						monitorCallSwitch.setVisibility(View.GONE);
					}
					
					if(loc.getIsMonitorCall() == 1) {
						monitorCallSwitch.setChecked(true);
					} else if(loc.getIsMonitorCall() == 0){
						monitorCallSwitch.setChecked(false);
					}
					rootView.findViewById(R.id.toCallBack).setVisibility(View.GONE);
					// Passing null removes the row click listener set in setUpViews, so tapping
					// the row does nothing while it acts as a switch.
					View.OnClickListener listener = null;
					rootView.findViewById(R.id.monitorCallViewTop).setOnClickListener(listener);
				} else if(loc.getIsMonitorCall() == -1) {
					rootView.findViewById(R.id.monitorCallViewTop).setVisibility(View.GONE);
				} else if(loc.getIsMonitorCall() == 2) {   //2是回拨
					monitorCallSyncing.setVisibility(View.GONE);
					monitorCallSyncIcon.setVisibility(View.GONE);
					monitorCallSwitch.setVisibility(View.GONE);
					rootView.findViewById(R.id.toCallBack).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.monitorCallViewTop).setOnClickListener(this);
				}
				
				// Same three-way sync pattern for the shock switch, followed by its on, off and
				// hidden values.
				if(loc.getShockStatus() == 0){
					shockSyncing.setVisibility(View.VISIBLE);
					shockSyncIcon.setVisibility(View.GONE);
					shockSwitch.setVisibility(View.GONE);
				}else if(loc.getShockStatus() == 1){
					shockSyncing.setVisibility(View.GONE);
					shockSyncIcon.setVisibility(View.GONE);
					shockSwitch.setVisibility(View.VISIBLE);
				}else{
					shockSyncing.setVisibility(View.GONE);
					shockSyncIcon.setVisibility(View.VISIBLE);
					shockSwitch.setVisibility(View.GONE);
				}
				if(loc.getShock() == 1) {
					this.shockSwitch.setChecked(true);
				} else if(loc.getShock() == 0){
					this.shockSwitch.setChecked(false);
				} else if(loc.getShock() == -1) {
					rootView.findViewById(R.id.shockView).setVisibility(View.GONE);
				}
				// isSwitchOn 0 shows monitoring off. Otherwise the stored rate is shown with the
				// minute suffix; for example, 5 shows 5 followed by the minute string.
				if(loc.getIsSwitchOn() == 0) {
					monitorRateText.setText(R.string.monitor_rate_close);
				} else {
					monitorRateText.setText(loc.getMonitorRate() + getString(R.string.minite));
				}
			}	
		}
		
		
		// The remark name wins over the nickname unless it is blank, and the title mirrors
		// whichever name was chosen.
		String deviceRemake = device.getRemarkName();
		if(StringUtil.isBlank(deviceRemake)) {
			nameText.setText(device.getNickName());
		} else {
			nameText.setText(deviceRemake);
		}
		if(titleText != null) {
			titleText.setText(nameText.getText());
		}
		 // A bitmap returned at once is shown if it is non-null, and the listener sets the icon
		 // again whenever the loader later reports a non-null bitmap.
		 ImageLoader loader = new ImageLoader(this, new ImageLoader.OnImageLoadListener() {
	            @Override
	            public void onImageLoaded(String url, Bitmap bmp) {
	                if (bmp != null) {
	                    headIcon.setImageBitmap(bmp);
	                }
	            }
	        });
        Bitmap headIconBitmap = loader.loadDeviceIcon(device, 0, "",true,true,1,"");  
        if (headIconBitmap != null) {
            headIcon.setImageBitmap(headIconBitmap);
        } 
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rows for the pick-a-number dialog, backed by mobileNumbers. Each row is inflated fresh, and
	 * getItem returns the position rather than the number.
	 */
	class MobileListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mobileNumbers.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			try{
				convertView = LayoutInflater.from(MemberSettingActivity.this).inflate(R.layout.idlist_item, parent, false);			
				TextView nameView = convertView.findViewById(R.id.useriditem);
				nameView.setText(mobileNumbers.get(position));				
			} catch(Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	

	private void showPhoneDialog(final Device userInfo, final int operation) {
		try {
			//操作：1拨打电话  2发送短信
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

			LayoutInflater li = LayoutInflater.from(this);
			View phoneNumberDialog = li.inflate(R.layout.edit_phone_number_dialog_view, null);
			dialogBuilder.setView(phoneNumberDialog);
			dialogBuilder.setTitle(R.string.set_phone_tip);

			// Input is checked by AppUtils.isPhoneValid in mode 1. Invalid input keeps the dialog
			// open with a length toast, because dismiss runs only on the valid path.
			final EditText phoneNumber = phoneNumberDialog.findViewById(R.id.phoneNumber);
	        Button OKbutton = phoneNumberDialog.findViewById(R.id.okbutton);
	        Button cancelbutton = phoneNumberDialog.findViewById(R.id.cancelButton);	       
	        final Dialog dialog =  dialogBuilder.create();
	        OKbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					String phone = phoneNumber.getText().toString();
					if (!AppUtils.isPhoneValid(phone, 1)) {
                		Toast.makeText(MemberSettingActivity.this,
                                R.string.reg_phone_len_tip, Toast.LENGTH_LONG).show();
					} else {
						dialog.dismiss();
						if(operation == 1) {
							AppUtils.dialNumber(MemberSettingActivity.this, phone);
						} else if(operation == 2) {
							Intent smsIntent = new Intent(MemberSettingActivity.this, SendDuanxin.class);
			                smsIntent.putExtra("nick", userInfo.getNickName());
			                smsIntent.putExtra("number", phone);
			                smsIntent.putExtra("deviceId", userInfo.getDeviceId());
			                smsIntent.putExtra("flag", 1);
			                startActivity(smsIntent);
						}					
					}			
				}
			});
	        cancelbutton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					dialog.dismiss();					
				}
			});	        
	        dialog.show();  			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	

	/**
	 * Receives state codes from BtListenerService and from the scan receiver. Every message
	 * records btState and shows dialog 1, whose onPrepareDialog turns the state into text. Only 4
	 * and 10 change the Locator: 4 marks Bluetooth on, and 10 marks it off and sends the off
	 * command.
	 */
	public class BluetoothHandler extends Handler {		
		@Override
		public void handleMessage(Message msg) {
			try {
			// btState is stored before the finishing check, so the latest state is kept even when
			// no dialog can be shown.
			btState = msg.what;
			Locator locator = (Locator)MemberSettingActivity.this.device;
			if(isFinishing()) {
				return;
			}
			// showDialog creates dialog 1 only once but runs onPrepareDialog on every call, so the
			// text follows each new state.
			showDialog(1);
			switch(msg.what) {
			case 4: //状态码4表示配对成功以后的监护状态
				locator.setIsBluetoothOn(1);
				bluetoothSwitch.setChecked(true);
				break;
			case 10: 
				locator.setIsBluetoothOn(0);
				bluetoothSwitch.setChecked(false);
				disableBluetooth();
				break;//状态码10表示蓝牙已断开，关闭蓝牙监护服务
			}
			super.handleMessage(msg);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Stops and releases the alarm player and drops the reference so playRingtone can build a new
	 * one. It does nothing when no player exists.
	 */
	private void stopRingtone() {
		try {
			if(ringtonePlayer != null){
				ringtonePlayer.stop();
				ringtonePlayer.release();
				ringtonePlayer = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	MediaPlayer ringtonePlayer = null;
	View btDialogView = null;
	TextView btStatusText = null;
	/**
	 * Text resource picked from btState in onPrepareDialog; it keeps its last value for states not
	 * listed there.
	 */
	int btDialogTextRes = R.string.bluetooth_switch;

	/**
	 * Builds dialog 1 once. It cannot be cancelled by touch or back, so one of its three buttons
	 * must close it. It uses the application context and the system alert window type.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	        switch (id) {	 
	        case 1:
	        	try {
	        	btDialogView = LayoutInflater.from(this).inflate(R.layout.bt_dialog, null, false); 
	        	btStatusText = btDialogView.findViewById(R.id.bt_status);
	            AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
	            builder.setTitle(R.string.bluetooth_hint); 
	            builder.setCancelable(false); 
	            builder.setView(btDialogView); 
	            // Continue listening. If the bound device reports Bluetooth off, code 7 with value
	            // 1 is resent in mode 1. Otherwise the adapter is enabled and a new scan starts at
	            // once, with state 1 sent to show searching.
	            builder.setPositiveButton(R.string.bluetooth_continue_listen, new DialogInterface.OnClickListener() { 
	            	public void onClick(DialogInterface dialog, int whichButton) {
	            		//设置新的蓝牙模式
	            		try {
		            		Locator locator = (Locator)ToroApplication.userContext.getDeviceById(MemberSettingActivity.boundDeviceId);
		            		MemberSettingActivity.bluetoothAddress = "";//通过 闪灯开启蓝牙，立刻开始扫描而不是等待当前正在连接的蓝牙设备进行下一次定位
		            		if(locator.getIsBluetoothOn() == 0) {
							MemberSettingActivity.this.bluetoothMode = 1;
							sendLocatorCommand(7, 1, boundDeviceId, false);	
		            		} else {
		            			if(!bluetoothAdapter.isEnabled()) {
		    						bluetoothAdapter.enable();
		    					}
		            			bluetoothAdapter.startDiscovery();
		        				MemberSettingActivity.this.bluetoothHandler.sendEmptyMessage(1);	
		            		}
		            		stopRingtone();
	            		} catch(Exception e) {
	            			e.printStackTrace();
	            		}
	            	} 
	            }); 
	            // Close only dismisses the dialog and silences the alarm, leaving the guard and
	            // listener running.
	            builder.setNegativeButton(R.string.bluetooth_dialog_close, new DialogInterface.OnClickListener() { 
	            	public void onClick(DialogInterface dialog, int whichButton) {
	            		try {
	            			dialog.dismiss(); 
	            			stopRingtone();
	            		} catch(Exception e) {
	            			e.printStackTrace();
	            		}	            		 
	            	} 
	            }); 
	            // Stop guarding. This unbinds the address, removes the shown device from the
	            // service's map, sends the off command through disableBluetooth, stops the
	            // listener service and silences the alarm.
	            builder.setNeutralButton(R.string.bluetooth_continue_cancel, new DialogInterface.OnClickListener() { 
	                 public void onClick(DialogInterface dialog, int whichButton) { 
	                	 dialog.dismiss(); 
	                	 BtListenerService.unbind(bluetoothAddress);
	                	 if(BtListenerService.boundDevices.containsKey(device.getDeviceId()))
	                		 BtListenerService.boundDevices.remove(Integer.valueOf(device.getDeviceId()));
	                     MemberSettingActivity.this.disableBluetooth();
	                     MemberSettingActivity.this.stopService(new Intent(MemberSettingActivity.this, BtListenerService.class));
	                     stopRingtone();
	                 } 
	            }); 
	            AlertDialog dialog = builder.create();
	    		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	
	            return dialog; 
	        	} catch(Exception e) {
	        		e.printStackTrace();
	        	}
	        	break;
	        }
	        // Other ids fall back to the default, and so does dialog 1 when building it throws.
	        return super.onCreateDialog(id);
    }
	 
	
	
	@Override
	protected void onResume() {
		// instance is reset on every resume, so it points at the screen the user returned to.
		instance = this;
		try {
			// On the selection path, a selection with the same id replaces the local device with
			// the app's fresher object and rebinds the views. A different selected id leaves this
			// screen's device unchanged.
			if(!fromBundle) {
				if(ToroApplication.userContext.getSelectedDevice() != null) {
					if(device.getDeviceId() == ToroApplication.userContext.getSelectedDevice().getDeviceId()) {
						device = ToroApplication.userContext.getSelectedDevice();
						setUpViews(findViewById(R.id.member_set_head));
					}			
				}		
			}
			refreshViews();
		} catch(Exception e) {
			e.printStackTrace();
		}		
		super.onResume();
	}

	/**
	 * Binds every view under the header root, attaches listeners, creates the Bluetooth handler,
	 * then applies type visibility and paints state. It runs again on each device update, so
	 * listeners are replaced rather than added. rootView must be assigned first because every
	 * helper it calls reads it.
	 */
	public void setUpViews(View v) {
		rootView = v;
		try {
		monitorRateText = rootView.findViewById(R.id.status);
		infoView = rootView.findViewById(R.id.info_mgr);
		infoView.setOnClickListener(this);
		// Type 13 devices get no head click. applyDeviceTypeVisibility also clears it for platform
		// types 10 and 11.
		if(device.getDeviceType() != 13) {
		rootView.findViewById(R.id.member_head).setOnClickListener(this);
		}
		headIcon = rootView.findViewById(R.id.top_headicon);
		nameText = rootView.findViewById(R.id.top_name);
		platformIdText = rootView.findViewById(R.id.platform_id);
		sendMsgText = rootView.findViewById(R.id.send_msg);
		sendMsgText.setOnClickListener(this);
		platformReceiveSwitch = rootView.findViewById(R.id.platform_receive_msg);
		whiteTimeView = rootView.findViewById(R.id.white_time_list);
		powerView = rootView.findViewById(R.id.power_mgr);
		heartRateView = rootView.findViewById(R.id.rl_heart_rate);
		// The battery text is drawn once here from the Locator's raw power value, before
		// updateViews runs.
		showBatteryLevel((TextView)powerView.findViewById(R.id.power_vol));
		lightOnView = rootView.findViewById(R.id.lightOn);
		voiceOnView = rootView.findViewById(R.id.voiceOn);
		phoneView = rootView.findViewById(R.id.phone_view);
		smsView = rootView.findViewById(R.id.sms_view);
		modifyGpsView = rootView.findViewById(R.id.modify_gps_control);
		gpsSettingView = rootView.findViewById(R.id.gpsSettingTopView);
		footprintsView = rootView.findViewById(R.id.footprintsServiceViewTop);
		footprintModeText = rootView.findViewById(R.id.current_footprint_mode);
		footprintsSyncing = rootView.findViewById(R.id.footprintService_syncing);
		footprintsSyncIcon = rootView.findViewById(R.id.footprintService_sync_state);
		dndSyncIcon = rootView.findViewById(R.id.dnd_sync_state);
		dndSyncing = rootView.findViewById(R.id.dnd_syncing);
		whiteTimeView.setOnClickListener(this);
		heartRateView.setOnClickListener(this);		
		powerView.setOnClickListener(this);
		phoneView.setOnClickListener(this);
		smsView.setOnClickListener(this);
		
	    modifyGpsView.setOnClickListener(this);
	    footprintsView.setOnClickListener(this);
	    rootView.findViewById(R.id.monitorCallViewTop).setOnClickListener(this);
	    rootView.findViewById(R.id.platform_location).setOnClickListener(this);
	    rootView.findViewById(R.id.platform_website_view).setOnClickListener(this);
	    rootView.findViewById(R.id.platform_teacher_view).setOnClickListener(this);
	    rootView.findViewById(R.id.platform_class_view).setOnClickListener(this);
	    rootView.findViewById(R.id.platform_schedule_view).setOnClickListener(this);
	    rootView.findViewById(R.id.unfollow_platform).setOnClickListener(this);
	    rootView.findViewById(R.id.add_platform).setOnClickListener(this);
	    rootView.findViewById(R.id.checkBalanceView).setOnClickListener(this);
	    rootView.findViewById(R.id.profilemodeViews).setOnClickListener(this);
	    rootView.findViewById(R.id.rl_noper).setOnClickListener(this);
	    rootView.findViewById(R.id.alarmClockTopView).setOnClickListener(this);
		rootView.findViewById(R.id.rl_sendMsg).setOnClickListener(this);
		rootView.findViewById(R.id.advanced_settings_view).setOnClickListener(this);
		rootView.findViewById(R.id.device_instructions).setOnClickListener(this);
		rootView.findViewById(R.id.wifiCheckinTopView).setOnClickListener(this);
		rootView.findViewById(R.id.ll_custom_bg).setOnClickListener(this);
		rootView.findViewById(R.id.rl_heart_rate).setOnClickListener(this);
		rootView.findViewById(R.id.rl_step_counter).setOnClickListener(this);
		rootView.findViewById(R.id.rl_card_solution).setOnClickListener(this);
		bluetoothSwitch = rootView.findViewById(R.id.bluetoothCheckView);
		bluetoothSyncing = rootView.findViewById(R.id.bluetooth_syncing);
		bluetoothSyncIcon = rootView.findViewById(R.id.bluetooth_sync_state);
		bluetoothModeText = rootView.findViewById(R.id.current_bluetooth_mode);
		// Retry for a failed Bluetooth sync. It resends code 7 with the switch's current state as
		// a retry, so a failed reply does not flip the switch again.
		bluetoothSyncIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isDeviceOnline(device)){
					bluetoothMode = bluetoothSwitch.isChecked() ? 1 : 0;
					sendLocatorCommand(7, bluetoothSwitch.isChecked() ? 1 : 0, device.getDeviceId(), true);
				}				
			}
		});
		gpsSwitch = rootView.findViewById(R.id.gpsCheckView);
		// Offline devices get the dialog from isDeviceOnline, and the switch is flipped back.
		// Turning guarding off also unbinds the listener, forgets the device in the service map,
		// silences the alarm and powers off the adapter right away, without waiting for the reply.
		bluetoothSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
			@Override
			public void onSwitch(boolean isChecked) {
				if(isDeviceOnline(device)){
					// Records which device the guard belongs to, for the scan receiver and for
					// dialog 1.
					boundDeviceId = device.getDeviceId();
					bluetoothMode = isChecked ? 1 : 0;
					sendLocatorCommand(7, isChecked ? 1 : 0, device.getDeviceId(), false);
					if(bluetoothAdapter != null && !isChecked) {
						BtListenerService.unbind(bluetoothAddress);
						if(BtListenerService.boundDevices.containsKey(device.getDeviceId()))
	                		 BtListenerService.boundDevices.remove(Integer.valueOf(device.getDeviceId()));
						stopRingtone();
						bluetoothAdapter.disable();
					}	
				}else{
					bluetoothSwitch.setChecked(!bluetoothSwitch.isChecked());
				}				
			}
		});
		strangeCallSwitch = rootView.findViewById(R.id.strange_call_slide);
		// Turning strange-call on asks for confirmation before sending code 5; turning it off
		// sends at once.
		strangeCallSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
			@Override
			public void onSwitch(boolean isChecked) {
				if(isDeviceOnline(device)){
					confirmSwitchChange(MemberSettingActivity.this.getString(R.string.tip1), 5, isChecked);
				}else{
					strangeCallSwitch.setChecked(!strangeCallSwitch.isChecked());
				}				
			}
		});
		strangeCallSyncIcon = rootView.findViewById(R.id.strangeCall_sync_state);
		strangeCallSyncIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isDeviceOnline(device)){
					sendLocatorCommand(5, strangeCallSwitch.isChecked() ? 1 : 0, device.getDeviceId(), true);					
				}				
			}
		});
		strangeCallSyncing = rootView.findViewById(R.id.strangeCall_syncing);
		monitorCallSwitch = rootView.findViewById(R.id.monitorCallSlide);
		// Turning monitor call on asks for confirmation before sending code 11; turning it off
		// sends at once.
		monitorCallSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
			@Override
			public void onSwitch(boolean isChecked) {
				if(isDeviceOnline(device)){
					confirmSwitchChange(MemberSettingActivity.this.getString(R.string.monitor_call_msg), 11, isChecked);
				}else{
					monitorCallSwitch.setChecked(!monitorCallSwitch.isChecked());
				}				
			}
		});
		monitorCallSyncIcon = rootView.findViewById(R.id.monitorCall_sync_state);
		// This retry icon skips the online check at the click, but sendLocatorCommandWithType
		// still checks before sending.
		monitorCallSyncIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				sendLocatorCommand(11, monitorCallSwitch.isChecked() ? 1 : 0, device.getDeviceId(), true);				
			}
		});
		monitorCallSyncing = rootView.findViewById(R.id.monitorCall_syncing);
		shockSwitch = rootView.findViewById(R.id.shockSlide);
		// Shock uses the type 3 request with code 8. The same code 8 means light-on on the plain
		// path, so the reply handler tells the two apart by message code 5 or 6 versus 2 or 3.
		shockSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
			@Override
			public void onSwitch(boolean isChecked) {
				if(isDeviceOnline(device)){
					sendLocatorCommandWithType(8, isChecked ? 1 : 0, device.getDeviceId(), false, Integer.valueOf(3));
				}else{
					shockSwitch.setChecked(!shockSwitch.isChecked());
				}				
			}
		});
		shockSyncIcon = rootView.findViewById(R.id.shock_sync_state);
		shockSyncing = rootView.findViewById(R.id.shock_syncing);
		shockSyncIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				sendLocatorCommandWithType(8, shockSwitch.isChecked() ? 1 : 0, device.getDeviceId(), true, Integer.valueOf(3));
			}
		});
		gpsSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
			@Override
			public void onSwitch(boolean isChecked) {
				if(isDeviceOnline(device)){
					sendLocatorCommand(3, isChecked ? 1 : 0, device.getDeviceId(), false);
				}else{
					gpsSwitch.setChecked(!gpsSwitch.isChecked());
				}				
			}
		});
		SlideButton platformReceiveSwitch = rootView.findViewById(R.id.platform_receive_msg);
		// The notice and low-battery switches send codes 12 and 16 on the type 3 path, and the
		// online check happens inside the send.
		platformReceiveSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
			@Override
			public void onSwitch(boolean isChecked) {
				sendLocatorCommandWithType(12, isChecked ? 1 : 0, device.getDeviceId(), false, Integer.valueOf(3));
			}
		});
		lowBatterySwitch = rootView.findViewById(R.id.lowBatteryAlert);
		lowBatterySwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
			@Override
			public void onSwitch(boolean isChecked) {
				sendLocatorCommandWithType(16, isChecked ? 1 : 0, device.getDeviceId(), false, Integer.valueOf(3));
			}
		});

	    // getDefaultAdapter returns null on hardware without Bluetooth; the off branch of the
	    // Bluetooth switch checks for that.
	    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    bluetoothHandler = new BluetoothHandler();
	    
	    // Config-driven visibility runs first and state painting second, so updateViews has the
	    // last say for rows both touch.
	    applyDeviceTypeVisibility();    
		updateViews();
		
		// The instructions row is hidden after every bind, whatever the manual entry in the config
		// says.
		findViewById(R.id.device_instructions).setVisibility(View.GONE);
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	private void confirmSwitchChange(final String message, final int postActionCode, final boolean isChecked) {
		confirmSwitchChangeWithType(message, postActionCode, isChecked, null);
	}
	
	/**
	 * Turning a setting on asks the user first, while turning it off sends at once on the plain
	 * path. The confirm button sits in the negative slot and cancel in the positive slot, so the
	 * labels carry the meaning, not the positions.
	 */
	private void confirmSwitchChangeWithType(final String message, final int postActionCode, final boolean isChecked, final Integer type) {
		try {
		if(isChecked) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	       builder.setTitle(R.string.set_phone_tip);
	       builder.setMessage(message);
	       builder.setNegativeButton(R.string.button_ok, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MemberSettingActivity.this.sendLocatorCommandWithType(postActionCode, isChecked ? 1 : 0, MemberSettingActivity.this.device.getDeviceId(), false, type);
				}
	        });
	       builder.setPositiveButton(R.string.button_cancel, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel sets pendingAction to this setting's code so restoreSwitchStates
					// flips back the right switch.
					MemberSettingActivity.this.pendingAction = postActionCode;
					restoreSwitchStates(type);
				}
	        });
	    builder.show();
	    } else {
	    sendLocatorCommand(postActionCode, isChecked ? 1 : 0, device.getDeviceId(), false);
	    }
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Undoes a switch the user moved, using pendingAction. On the plain path, 7, 3, 11 and 5 flip
	 * their switches back, and 8 and 9 show the light or voice failure dialog. For type 3, 8 flips
	 * the shock switch and 12 the notice switch. Code 4 and all other codes do nothing.
	 */
	private void restoreSwitchStates(final Integer postType) {
		try {
		if(postType == null) {
			if(this.pendingAction != 4) {
				if(this.pendingAction == 7) {
					this.bluetoothSwitch.setChecked(!this.bluetoothSwitch.isChecked());
				} else if(this.pendingAction == 3) {
					this.gpsSwitch.setChecked(!this.gpsSwitch.isChecked());
				} else if(this.pendingAction == 8) {
					this.showMessageDialog(getString(R.string.device_light_on_msg_failed));
				} else if(this.pendingAction == 9) {		
					this.showMessageDialog(getString(R.string.device_voice_msg_failed));
				} else if(this.pendingAction == 11) {
					this.monitorCallSwitch.setChecked(!this.monitorCallSwitch.isChecked());
				} else if(this.pendingAction == 5) {
					this.strangeCallSwitch.setChecked(!this.strangeCallSwitch.isChecked());
				}
			}
		} else if (postType.intValue() == 3) {
			if(this.pendingAction == 8) {
				this.shockSwitch.setChecked(!this.shockSwitch.isChecked());
			} else if (this.pendingAction == 12) {
				this.platformReceiveSwitch.setChecked(!this.platformReceiveSwitch.isChecked());
			}
		}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * Returns false and shows the offline dialog only when isOnline is exactly 0. Any other value,
	 * or an exception while checking, counts as online.
	 */
	private boolean isDeviceOnline(Device device) {
		try {
			if(device.getIsOnline() == 0) {
				//离线则不允许进行操作
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle(R.string.set_phone_tip);
		        builder.setMessage(R.string.device_offline_tip);
		        builder.setPositiveButton(R.string.button_ok, null);
		        builder.show();
		        return false;
			}
		} catch(Exception e) {
			e.printStackTrace();
			}
		return true;
	}
	

	private void sendLocatorCommand(final int code, final int value, final int deviceId, final boolean isCancel) {
		sendLocatorCommandWithType(code, value, deviceId, isCancel, null);
	}
	
	/**
	 * Sends one control command on a worker thread and posts the reply to responseHandler. The
	 * message code tells the reply kind and whether it was a retry: a null type gives 2, or 3 on
	 * retry; type 3 gives 5, or 6 on retry. A call that throws still posts, with a null obj that
	 * the handler treats as failure.
	 */
	private void sendLocatorCommandWithType(final int code, final int value, final int deviceId, final boolean isCancel, final Integer type) {
		
		try {
	
		// Offline devices send nothing, since isDeviceOnline has already shown its dialog.
		// pendingAction is set before the thread starts, so the reply can be matched to its
		// switch.
		if(isDeviceOnline(device)) {
			this.showProgressDialog(getString(R.string.commit_msg));
		pendingAction = code;
		new Thread() {
			LocatorControlResponse response = null;
			LocatorControlV3Response responseV3 = null;
			public void run() {
				// The current profile from the user context goes with every request, next to the
				// target device id.
				Device token = ToroApplication.userContext.getProfile();
				try {
					//返回结果null就是 false
					if(type == null) {
						response = ApiRequests.controlLocator(token, DeviceFactory.createDeviceWithId(deviceId), code, value, null);
					} else if(type.intValue() == 3) {
						responseV3 = ApiRequests.controlLocatorV3Simple(token.getDeviceId(), deviceId, code, value);
					}					
				} catch (ApiException e) {
					e.printStackTrace();
				} finally {
					Message message = new Message();
					if(type == null) {
					   message.obj = response;
					   message.what = isCancel ? 3 : 2;
					} else if(type.intValue() == 3) {
					   message.obj = responseV3;
					   message.what = isCancel ? 6 : 5;
					}
					responseHandler.sendMessage(message);
				}
			}
		}.start();
		} 
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private String selectedMobile = null;
	
	/**
	 * A device with no mobile asks for a number, unless it is transfer type 4, 5 or 6, which gets
	 * a toast instead. A device with a mobile opens the SMS screen directly with nick, number, id
	 * and flag 1.
	 */
	private void sendSmsToDevice(Device smsTo) {
		try {
			String mobile = smsTo.getMobile();
			if((mobile == null || "".equals(mobile)) && !(smsTo.getDeviceType() == 4 ||smsTo.getDeviceType() == 5||smsTo.getDeviceType() == 6)) {				
				showPhoneDialog(smsTo, 2);
			} else {
				if(mobile != null && !"".equals(mobile)){
					int number = ToroApplication.userContext.getProfile().getDeviceId();
					// When the device is the user's own profile, the number is cleared before
					// SendDuanxin opens.
					if(number == smsTo.getDeviceId())
						mobile = "";					
					Intent intent = new Intent(this, SendDuanxin.class);
					intent.putExtra("nick", smsTo.getNickName());
					intent.putExtra("number", mobile);					
					intent.putExtra("deviceId", smsTo.getDeviceId());
					intent.putExtra("flag", 1);
					startActivity(intent);
				}else{
					//由于转接设备需要通过电话联系，进行特殊处理
					Toast.makeText(MemberSettingActivity.this, R.string.tip_no_phonecall, Toast.LENGTH_SHORT).show();
				}					
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Dismisses the progress dialog and shows the unfollow result. requestDelete's worker posts
	 * message 0 to messageHandler when it is done.
	 */
	@Override
	protected boolean processMessage(Message msg) {
		progressDialog21.dismiss();
		showRemoveResult();
		return true;
	}

	

	/**
	 * Listens for the member-list refresh broadcast. When the app context still knows this
	 * device's id, the screen is rebound to the fresh object through setDevice; an unknown id
	 * leaves the screen as it is.
	 */
	private void registerRefreshReceiver() {
		try {
		refreshFilter = new IntentFilter();
    	refreshFilter.addAction("action_refresh_memberlist");
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
  
                switch (action) {                    
                    case "action_refresh_memberlist":
                    	Device device = ToroApplication.userContext.getDeviceById(MemberSettingActivity.this.device.getDeviceId());
                    	if(device != null)
                    		setDevice(device);
                    	System.out.println("======================进入Membersetting");
                        break;           
                    default:
                        break;
                }
            }  
        };
        registerReceiver(refreshReceiver, refreshFilter);  
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Shows the row when isFeatureEnabled says yes and hides it otherwise, so a missing config
	 * entry hides the row.
	 */
	private void setFeatureVisibility(int viewId, String feature) {
		rootView.findViewById(viewId).setVisibility(isFeatureEnabled(feature) ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * The four keys sms, call, light and sound are read from the shared fn object under their own
	 * names; every other feature has its own object with a has flag. The project entry, when
	 * present, overrides the type entry. For example, dnd with project {dnd:{has:0}} and type
	 * {dnd:{has:1}} gives false.
	 */
	public static boolean isFeatureEnabled(String feature) {
		boolean isEnabled = false;
		try {
    	String defaultKey = null;
    	if(feature.equals("sms") || feature.equals("call") || feature.equals("light") || feature.equals("sound")) {
    		defaultKey = "fn";
    	}
    	JSONObject defaultConfigure = null;
    	try {
    		if(defaultKey != null) {
    			defaultConfigure = (JSONObject) MemberSettingActivity.deviceConfig.get(defaultKey);
    		} else {
    			defaultConfigure = (JSONObject) MemberSettingActivity.deviceConfig.get(feature);
    		}    		
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	
    	JSONObject projectConfigure = null;
    	if(MemberSettingActivity.projectConfig != null) {
    		 try {
			 if(defaultKey != null) {
	    			projectConfigure = (JSONObject) MemberSettingActivity.projectConfig.get(defaultKey);
	    		} else {
	    			projectConfigure = (JSONObject) MemberSettingActivity.projectConfig.get(feature);
	    		}
         } catch (JSONException e) {
         	e.printStackTrace();
           } 
    	}
    	if(projectConfigure != null) {
    		isEnabled = hasFeature(projectConfigure, feature);
    	} else if(defaultConfigure != null) {
    		isEnabled = hasFeature(defaultConfigure, feature);
    	} 
		} catch(Exception e) {
			e.printStackTrace();
		}
		return isEnabled;
	}

	/**
	 * A missing key or a non-integer value makes getInt throw, and that counts as disabled. Only
	 * the value 1 enables a feature.
	 */
	public static boolean hasFeature(JSONObject configure, String feature) {
		try {
		if(feature.equals("sms") || feature.equals("call") || feature.equals("light") || feature.equals("sound")) {
			try {
				return configure != null && configure.getInt(feature) == 1;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			try {
				return configure != null && configure.getInt("has") == 1;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		 }
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void refreshViews() {
		
	}

	/**
	 * Rows for the rate dialog: each label gets the minute suffix except row 0, and the radio is
	 * checked only at selectedRateIndex. Tapping the radio selects its row just as an item click
	 * on the list does, then redraws every row.
	 */
	class MonitorRateAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return rateLabels.length;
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
				convertView = LayoutInflater.from(MemberSettingActivity.this).inflate(R.layout.jiankong_item, parent, false);			
				TextView t = convertView.findViewById(R.id.text);
				RadioButton radio = convertView.findViewById(R.id.item_radio);
				if(position == 0) {
					t.setText(getString(rateLabels[position]));
				} else {
					// For example, row 2 reads its label followed by the minute string.
					t.setText(getString(rateLabels[position]) + getString(R.string.minite));
				}
				if(position == selectedRateIndex) {
					radio.setChecked(true);
				} else {
					radio.setChecked(false);
				}
				radio.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						selectedRateIndex = position;
						showMonitorRate(selectedRateIndex);
						MonitorRateAdapter.this.notifyDataSetChanged();
					}		      
		        });
			} catch(Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Sets the list height to the sum of every row's measured height plus the dividers between
	 * rows, so all rows show inside the dialog. measure(0, 0) measures unconstrained. Six rows of
	 * 48 px with 1 px dividers give 6×48 + 5×1 = 293 px.
	 */
	public void fitListViewHeight(ListView listView) { 
        try{  
            ListAdapter listAdapter = listView.getAdapter();   
            if (listAdapter == null) { 
                return; 
            } 
            int totalHeight = 0; 
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) { //listAdapter.getCount()返回数据项的数目 
             View listItem = listAdapter.getView(i, null, listView); 
             listItem.measure(0, 0); //计算子项View 的宽高 
             totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度 
            } 
  
            ViewGroup.LayoutParams params = listView.getLayoutParams(); 
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)); 
            //listView.getDividerHeight()获取子项间分隔符占用的高度 
            //params.height最后得到整个ListView完整显示需要的高度 
            listView.setLayoutParams(params);
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
	
	
	/**
	 * Preselects the index whose minutes equal the Locator's current rate. A rate not in the
	 * table, such as 7, keeps the index from the previous opening.
	 */
	private void showRateDialog() {
		try {
    		Locator loc = (Locator)this.device;
			for(int i = 0; i < rateMinutes.length; i++) {
				if(loc.getMonitorRate() == rateMinutes[i]) {
					selectedRateIndex = i;
					break;
				}
			}
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.jiankong_lv);
            LayoutInflater inflater = LayoutInflater.from(this);
            View alertView = inflater.inflate(R.layout.start_jiangkong_view, null);
            commitButton = alertView.findViewById(R.id.commitvalue);
            commitButton.setOnClickListener(this);
            rateListView = alertView.findViewById(R.id.checked_radio_list);
            rateAdapter = new MonitorRateAdapter();
            rateListView.setAdapter(rateAdapter);
            fitListViewHeight(rateListView);
            rateListView.setClickable(true);
            rateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int currentPosition,
						long id) {
					selectedRateIndex = currentPosition;
					showMonitorRate(selectedRateIndex);
					rateAdapter.notifyDataSetChanged();
				}
             });           
            
            builder.setView(alertView);
            rateDialog = builder.create();
            rateDialog.show();
            rateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {					
				}
            });
            
            gpsRadioGroup = alertView.findViewById(R.id.radioGroup);
            locTypeIndexText = alertView.findViewById(R.id.loc_type_index);
            // With monitoring off (rate 0), the location type choice stays hidden until
            // showMonitorRate reveals it for a non-zero pick.
            if(loc.getMonitorRate() == 0) {
            	locTypeIndexText.setVisibility(View.GONE);
            	gpsRadioGroup.setVisibility(View.GONE);
            }
            // The radio starts from the Locator's GPS status: 1 checks the gps button and sets
            // gpsMode 1; anything else checks the other button and sets 10.
            RadioButton gpsButton = alertView.findViewById(R.id.gps);
            RadioButton bsButton = alertView.findViewById(R.id.bs);
            if(loc.getGpsStatus() == 1) {  //在线定位
            	gpsButton.setChecked(true);
            	bsButton.setChecked(false);
            	gpsMode = 1;
            } else {
            	bsButton.setChecked(true);
            	gpsButton.setChecked(false);
            	gpsMode = 10;
            }
            // Later radio changes keep gpsMode in step, using the same 1 or 10 mapping.
            gpsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
            	@Override
            	public void onCheckedChanged(RadioGroup group, int checkedId) {
            		if(checkedId == R.id.gps) {
            			gpsMode = 1;
            		} else {
            			gpsMode = 10;
            		}
            	}  
            });	
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the rate as a small JSON-style string; rate 10 gives {monitor_rate:10}. The switch
	 * value is 0 only for rate 0, and the mode is 3 for gps type 1, else 1. The reply always comes
	 * back as message 1, with a null obj when the call threw.
	 */
	private void commitMonitorRate(final int rate, final int type) {
		try {
			pendingRate = rate;
			this.showProgressDialog(getString(R.string.commit_msg));
			new Thread() {
				LocatorControlResponse response = null;
				public void run() {				
					Device token = ToroApplication.userContext.getProfile();
					try {
						response = ApiRequests.controlLocatorByMode(token, device, rate == 0 ? 0 : 1, "{monitor_rate:" + rate + "}", (type == 1) ? 3 : 1);
	                } catch (ApiException e) {
						e.printStackTrace();
					} finally {
						Message message = new Message();
						message.obj = response;
						message.what = 1;
						responseHandler.sendMessage(message);
					}
				}
			}.start();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Previews the chosen rate on the row text while the dialog is open, and shows the location
	 * type choice only for non-zero rates. Index 0 shows the monitoring-off text.
	 */
	private void showMonitorRate(int rateIndex) {
		try {
		if(rateIndex == 0) {
			monitorRateText.setText(R.string.monitor_rate_close);
			gpsRadioGroup.setVisibility(View.GONE);
			locTypeIndexText.setVisibility(View.GONE);
		} else {
			monitorRateText.setText(rateMinutes[rateIndex] + getString(R.string.minite));
			gpsRadioGroup.setVisibility(View.VISIBLE);
			locTypeIndexText.setVisibility(View.VISIBLE);
		}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Created on the main thread with that thread's looper, so every worker reply is handled on
	 * the UI thread. Codes: 1 monitor rate, 2 and 3 plain commands (3 a retry), 4 location lookup,
	 * 5 and 6 type 3 commands (6 a retry), 7 follow request. After any case, the progress dialog
	 * is dismissed if showing.
	 */
	Handler responseHandler = new Handler() { 
		@Override
		public void handleMessage(Message message) {
			try {
				Locator loc = null;
				switch (message.what) {
				case 1:
					loc = (Locator)device;	
					LocatorControlResponse response = null;
					if (message.obj != null) {
						response = (LocatorControlResponse)message.obj;
					}
					// On success the rate is stored both on this screen's Locator and on the app
					// context's copy, and isSwitchOn follows it: rate 0 sets 0, any other rate
					// sets 1.
					if (response != null && response.isSuccess()) {
						loc.setMonitorRate(pendingRate);						
						((Locator)ToroApplication.userContext.getDeviceById(loc.getDeviceId())).setMonitorRate(pendingRate);
						if(pendingRate == 0) {
							monitorRateText.setText(R.string.monitor_rate_close);
							loc.setIsSwitchOn(0);	
						} else {
							monitorRateText.setText(pendingRate + getString(R.string.minite));
							loc.setIsSwitchOn(1);
						}	
						loc.setGpsStatus(gpsMode);
						Toast.makeText(MemberSettingActivity.this, R.string.commit_success, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MemberSettingActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
						restoreBluetoothSwitch();
					}
					break;
				case 2:				
				case 3:	
					loc = (Locator)device;					
					LocatorControlResponse response0 = null;
					if (message.obj != null) {
						response0 = (LocatorControlResponse)message.obj;
					}
					if (response0 != null && response0.isSuccess()) {
						// Code 4 has no success handling here.
						if(pendingAction != 4) {
							if(pendingAction == 7) {
								// When Bluetooth is turned on, the Locator is marked on and
								// bluetoothPending is set, so updateViews starts the scan. Either
								// way, the switch is swapped for the spinner until the device
								// confirms.
								if(bluetoothMode == 1) {
									loc.setIsBluetoothOn(1);
									bluetoothPending = true;
									Toast.makeText(MemberSettingActivity.this, R.string.wait_for_device_bluetooth, Toast.LENGTH_SHORT).show();
									if(!bluetoothAdapter.isEnabled()) {
										bluetoothAdapter.enable();
									}
								} else {
									loc.setIsBluetoothOn(0);
									bluetoothModeText.setVisibility(View.GONE);
								}
								bluetoothSwitch.setVisibility(View.GONE);
								bluetoothSyncing.setVisibility(View.VISIBLE);
								bluetoothSyncIcon.setVisibility(View.GONE);		
							} else if(pendingAction == 8) {
								showMessageDialog(getString(R.string.device_light_on_msg));
							} else if(pendingAction == 9) {
								showMessageDialog(getString(R.string.device_voice_msg));
							} else if(pendingAction == 3) {
								// GPS takes the switch's state directly, with no waiting spinner.
								loc.setGpsStatus(gpsSwitch.isChecked() ? 1 : 0);
							} else if(pendingAction == 11) {
								// Monitor call and strange call store the new flag and set status
								// 0, which updateViews shows as syncing.
								loc.setIsMonitorCall(monitorCallSwitch.isChecked() ? 1 : 0);
								loc.setmMonitorCall_status(0);
								monitorCallSyncing.setVisibility(View.VISIBLE);
								monitorCallSyncIcon.setVisibility(View.GONE);
								monitorCallSwitch.setVisibility(View.GONE);
							} else if(pendingAction == 5) {
								loc.setIsStrangeCallOn(strangeCallSwitch.isChecked() ? 1 : 0);
								loc.setmStrangeCall_status(0);
								strangeCallSyncing.setVisibility(View.VISIBLE);
								strangeCallSyncIcon.setVisibility(View.GONE);
								strangeCallSwitch.setVisibility(View.GONE);
							}
						}
					} else {
						Toast.makeText(MemberSettingActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
						// Only a first attempt (2) flips the moved switch back; a failed retry (3)
						// leaves it as it is.
						if(message.what == 2) {
							restoreBluetoothSwitch();
						}		
					}
					
					break;
				case 4:
					//游客获取位置
					FriendsLocResponse response1 = null;
					if(message.obj != null) {
						response1 = (FriendsLocResponse)message.obj;  
					}
					if (response1 != null && response1.isSuccess()) {
						// Reads the first GPS bean of the reply. An empty list throws, and the
						// outer catch prints it.
						GpsBean bean = (GpsBean) response1.getGpsBeans().get(0);
						LocationMsg loc1 = new LocationMsg();
						loc1.lat = bean.getGpsLocation().getLat();
						loc1.lon = bean.getGpsLocation().getLon();
						loc1.time = bean.getStopOver()[1];
						loc1.deviceId = bean.getDeviceId();
					} else {
						Toast.makeText(MemberSettingActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
					}
					
					break;
				case 5:
				case 6:
					LocatorControlV3Response response3 = null;
					if (message.obj != null) {
						response3 = (LocatorControlV3Response)message.obj;
					}
					if (response3 != null && response3.isSuccess()) {
						// In type 3 replies, pendingAction 8 is shock, 12 is notice and 16 is the
						// low-battery alert. The low-battery flag is written to the app context's
						// copy of the device.
						if(pendingAction == 8) {
							loc = (Locator)device;
							loc.setShock(shockSwitch.isChecked() ? 1 : 0);
							loc.setShockStatus(0);
							shockSyncing.setVisibility(View.VISIBLE);
							shockSyncIcon.setVisibility(View.GONE);
							shockSwitch.setVisibility(View.GONE);
						} else if(pendingAction == 12) {
							device.setNotice(platformReceiveSwitch.isChecked() ? 1 : 0);
						} else if(pendingAction == 16) {
							((Locator)ToroApplication.userContext.getDeviceById(device.getDeviceId())).setLowBatteryAlert(lowBatterySwitch.isChecked() ? 1 : 0);
						}
					} else {
						Toast.makeText(MemberSettingActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
						// The same retry rule applies here: only message 5 restores the switch.
						if(message.what == 5) {
							restoreSwitchStates(Integer.valueOf(3));
						}		
					}
					break;
				case 7:
					// Code 7 reads the follow reply from the addResponse field. Null means the
					// request threw, so a network error toast shows; a failed reply shows the
					// server's message.
					if (addResponse != null && addResponse.isSuccess()) {
						addResponse.getDevice();
					} else if(addResponse == null) {
						Toast.makeText(MemberSettingActivity.this, R.string.reg_net_error, Toast.LENGTH_SHORT).show();
					} else if(!addResponse.isSuccess()) {
						Toast.makeText(MemberSettingActivity.this, addResponse.getMessage(MemberSettingActivity.this), Toast.LENGTH_SHORT).show();
					}
				}
			if(progressDialog21 != null && progressDialog21.isShowing()) {
				progressDialog21.dismiss();
			}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};

	
    
	/**
	 * On the selection path, back finishes only for device type 0 and returns false for any other
	 * type. On the bundle path, back always finishes. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK && !fromBundle) {
				if (device == null || device.getDeviceType() != 0) {
					return false;
				}
				this.finish();
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				this.finish();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}		
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Before each showing of dialog 1, btState is mapped to the dialog text and the row's status
	 * label. State 10 replaces the text with the lost-contact message naming the bound device and
	 * starts the alarm. A state not listed, such as 5, keeps the previous text.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id)
		{
			case 1:
				try {
					if(btState == 0)
						btDialogTextRes = R.string.bluetooth_switch;
					else if(btState == 1)
					{
						btDialogTextRes = R.string.bt_unsearch;
						bluetoothModeText.setText("正在搜索");
					}
					else if(btState == 2)
					{
						btDialogTextRes = R.string.bt_bonding;
						bluetoothModeText.setText("正在配对");
					}
					else if(btState == 3)
					{
						btDialogTextRes = R.string.bt_bond;
						bluetoothModeText.setText("已配对");
					}
					else if(btState == 4)
					{
						btDialogTextRes = R.string.bt_connected;
						bluetoothModeText.setText("监护中");
					}
					else if(btState == 6)
					{
						btDialogTextRes = R.string.bt_nosearch;
						bluetoothModeText.setText("未搜到设备");
					}
					
					btStatusText.setText(btDialogTextRes);
					if(btState == 10)
					{
						Locator locator = (Locator)ToroApplication.userContext.getDeviceById(boundDeviceId);
						if(locator!=null)
						{
							btStatusText.setText(
								getString(R.string.bluetooth_devices_unconnect,
								(locator.getRemarkName() == null || "".equals(locator.getRemarkName()))?locator.getNickName():locator.getRemarkName()));
							bluetoothModeText.setText("脱离监控");
							//铃声提醒
							playRingtone();
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				break;
		}
		super.onPrepareDialog(id, dialog);
	}


	/**
	 * Plays the default ringtone in a loop on the ring stream until stopRingtone runs from a
	 * dialog button or the Bluetooth switch. Any previous player is released first, so only one
	 * plays. Setup errors are printed and leave the new player silent.
	 */
	private void playRingtone() {
		stopRingtone();
		this.ringtonePlayer = new MediaPlayer();
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		try {
			this.ringtonePlayer.setDataSource(this, uri);
			this.ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
			this.ringtonePlayer.setLooping(true);
			this.ringtonePlayer.prepare();
			this.ringtonePlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Unregisters both receivers registered in onCreate and leaves the device listener registry.
	 */
	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(bluetoothReceiver);
			unregisterReceiver(refreshReceiver);
			super.onDestroy();
			ListenerRegistry.getInstance().unregister(this);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}


	View whiteTimeView = null;
	View sosView = null;
	View powerView = null;
	View heartRateView = null;
	View lightOnView = null;
	View voiceOnView = null;
	View phoneView = null;
	View smsView = null;
	View modifyGpsView = null;
	View gpsSettingView = null;
	View footprintsView = null;
	DeviceModifyResponse modifyResponse = null;
	private FriendsRemoveResponse removeResponse;

	
	/**
	 * Stores the number from msg.obj on the device only when modifyResponse holds a successful
	 * reply.
	 */
	public Handler mobileHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
			if(modifyResponse != null && modifyResponse.isSuccess()) {
				device.setMobile((String)msg.obj);
			}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};


	private ListView mobileListView;
	private List<String> mobileNumbers = new ArrayList<String>();
	private FriendsAddResponse addResponse = null;

	View rootView = null;
	
	
	/**
	 * Creates a new progress dialog on each call that cannot be cancelled by the user. It is kept
	 * in progressDialog21 for the reply handlers to dismiss.
	 */
	private void showProgressDialog(String msg) {
		progressDialog21 = new ProgressDialog(MemberSettingActivity.this);
		progressDialog21.setMessage(msg);
		progressDialog21.setCancelable(false);
		progressDialog21.show();
	}

	/**********加关注*********************/
	private void addPlatform() {
		// Sends the follow request off the main thread. The finally block posts message 7 even
		// when the call throws, with addResponse keeping its earlier value.
		try {
			showProgressDialog(getString(R.string.commit_msg));
			new Thread() {
				public void run() { 
					try {
						addResponse = ApiRequests.addFriend(ToroApplication.userContext.getProfile(), device);
					} catch (ApiException e) {
						e.printStackTrace();
						return;
					} finally {
						responseHandler.sendEmptyMessage(7);
					}			
				}
				}.start();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/*****查看 信息管理***********/
	private void openMemberMessages() {
		// Transfer types 4 to 6 and platform types 10 and 11 open the mobile user message screen.
		// Other types open the member screen for a result, and onActivityResult rebinds with the
		// device that screen returns.
		try {
		if(device.getDeviceType() == 4 || device.getDeviceType() == 5 || device.getDeviceType() == 6 || device.getDeviceType() == 10 || device.getDeviceType() == 11){
			Intent memberMsgIntent = new Intent(this, Mobile_UserMsgActivity.class);
			memberMsgIntent.putExtra("currentUserId", device.getDeviceId());
			startActivity(memberMsgIntent);
		} else{
			Intent memberMsgIntent = new Intent(this, MemberMsgActivity.class);
			memberMsgIntent.putExtra("currentUserId", device.getDeviceId());
			startActivityForResult(memberMsgIntent, 100);
		}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	/**************** 重置开关状态 ****************/
	private void restoreBluetoothSwitch() {
		// A null type selects the plain-command branch of restoreSwitchStates.
		restoreSwitchStates(null);		
	}
	/****************  关闭蓝牙  ****************/
	private void disableBluetooth() {
		// Sends the off command for boundDeviceId, which need not be the device shown, and powers
		// off the adapter without waiting for the reply.
		try {
			bluetoothMode = 0;
			sendLocatorCommand(7, 0, boundDeviceId, false);
			bluetoothAdapter.disable();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	/****************  取消关注  ****************/
	private void confirmUnfollow() { 
		try {
		 // Confirm, in the negative slot, starts requestDelete; cancel only closes the dialog.
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setMessage(R.string.info_attention_cancel_tip);
	     builder.setTitle(R.string.info_delete_member_tip_msg);
	     builder.setIcon(null);
	     builder.setNegativeButton(getString(R.string.button_ok), new AlertDialog.OnClickListener() {
	 			@Override
	 			public void onClick(DialogInterface dialog, int which) {
	 				MemberSettingActivity.this.requestDelete();
					dialog.dismiss();
	 			}
	      });
	      builder.setPositiveButton(getString(R.string.button_cancel), new AlertDialog.OnClickListener() {
	 			@Override
	 			public void onClick(DialogInterface dialog, int which) {
	 				dialog.dismiss();
	 			}
	         });
	      builder.show();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	/****************取关****************/
	private void requestDelete() {
		try {
		// The progress dialog stays up until processMessage dismisses it after the worker posts
		// message 0.
		showProgressDialog(getString(R.string.dialog_delete_request));
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					removeResponse = ApiRequests.removeFriend(ToroApplication.userContext.getProfile(), device);
				} catch (ApiException e) {
					e.printStackTrace();
					return;
				} finally {
					messageHandler.sendEmptyMessage(0);
				}						
			}
		}.start();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/****************移除结果****************/
	private void showRemoveResult() {
		try {
		// A null removeResponse shows nothing. Success and failure both show the server's message.
		if(removeResponse != null) {
			if (removeResponse.isSuccess()) {
				Toast.makeText(MemberSettingActivity.this, removeResponse.getMessage(this), Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(MemberSettingActivity.this, removeResponse.getMessage(this), Toast.LENGTH_SHORT).show();
			}
		}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}


	/****************更新数据****************/
	public void setDevice(Device device) {
		// Replaces the shown device and rebinds every view and listener through setUpViews.
		try {
		this.device = device;
		setUpViews(findViewById(R.id.member_set_head));
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
		// Any OK result that carries a device extra replaces the shown device, whatever request
		// code it answers.
		if (resultCode == RESULT_OK) {
			if (intent != null) {
				this.device = (Device)intent.getSerializableExtra("device");
				setUpViews(findViewById(R.id.member_set_head));
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	  
	/**
	 * Values above 100 are offset by 100 before display: 150 shows 50%, and 300 becomes 200, which
	 * shows the charging text. Values up to 100 show as they are with a trailing space, such as
	 * 80% followed by a space.
	 */
	private void showBatteryLevel(TextView powerVol){
		try {
		if(device instanceof Locator){
			Locator loc = (Locator)device;
			int batValue = loc.power;
			if(batValue > 100){
				batValue = batValue - 100;
				powerVol.setText(batValue + "%");
				if(batValue == 200) {
					powerVol.setText(R.string.charging);
				} else {
					powerVol.setText(batValue + "%");
				}
			}else{
				powerVol.setText(batValue+"% ");		
			}
		}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	private void showMessageDialog(String message) {
		try {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.set_phone_tip);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.button_ok, null);
	    builder.show();	
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	/*********根据设备类型调整下拉view********/
	private void applyDeviceTypeVisibility(){
		try {
		//运营号之外的设置行不显示
		rootView.findViewById(R.id.platform_detail).setVisibility(View.GONE);
		rootView.findViewById(R.id.platform_setting).setVisibility(View.GONE);
		rootView.findViewById(R.id.unfollow_platform).setVisibility(View.GONE);
		rootView.findViewById(R.id.add_platform).setVisibility(View.GONE);
		
		//默认显示管理员的详细信息
		rootView.findViewById(R.id.toMemberDetail).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.contentLyt).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.setting_group2).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.setting_group3).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.device_instructions).setVisibility(View.VISIBLE);	
		
		int deviceType = device.getDeviceType();
		if(deviceType == 11 || deviceType == 10 || deviceType == 4 || deviceType == 5 || deviceType == 6 || deviceType == 13) {
			//隐藏底部语音关照、键盘锁类型按钮
			rootView.findViewById(R.id.voiceOn).setVisibility(View.GONE);
			rootView.findViewById(R.id.lightOn).setVisibility(View.GONE);
			rootView.findViewById(R.id.contentLyt).setVisibility(View.GONE);
			rootView.findViewById(R.id.setting_group2).setVisibility(View.GONE);
			rootView.findViewById(R.id.setting_group3).setVisibility(View.GONE);
			rootView.findViewById(R.id.device_instructions).setVisibility(View.GONE);
			if(deviceType == 11 || deviceType == 10){
				//运营号特有功能 进行显隐
				rootView.findViewById(R.id.member_head).setOnClickListener(null); //点击头像不弹出边框
				rootView.findViewById(R.id.toMemberDetail).setVisibility(View.GONE); //隐藏底部到详情页面的箭头
				rootView.findViewById(R.id.platform_detail).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.platform_setting).setVisibility(View.VISIBLE);
				this.platformIdText.setVisibility(View.VISIBLE);
				// platformMode 1 shows only the follow row; any other value shows unfollow, the
				// notice switch and the message button.
				rootView.findViewById(R.id.unfollow_platform).setVisibility(platformMode == 1 ? View.GONE :View.VISIBLE);
				rootView.findViewById(R.id.add_platform).setVisibility(platformMode == 1 ? View.VISIBLE :View.GONE);
				rootView.findViewById(R.id.platform_receive_msg_view).setVisibility(platformMode == 1 ? View.GONE : View.VISIBLE);
				this.sendMsgText.setVisibility(platformMode == 1 ? View.GONE :View.VISIBLE);
				
				if(!StringUtil.isBlank(device.getDesc()))  
					((TextView)rootView.findViewById(R.id.platform_description)).setText(device.getDesc()); 
					((TextView)rootView.findViewById(R.id.platform_type)).setText(device.getCategory() == 1 ? R.string.platform_school : R.string.platform_agency);
					((TextView)rootView.findViewById(R.id.platform_mobile)).setText(device.getMobile());
				// Optional platform rows appear only when their field is non-null; class and
				// schedule are also hidden when platformMode is 1.
				if(device.getWebsite() == null) {
					rootView.findViewById(R.id.platform_website_view).setVisibility(View.GONE);
				} else {
					rootView.findViewById(R.id.platform_website_view).setVisibility(View.VISIBLE);
					((TextView)rootView.findViewById(R.id.platform_website)).setText(device.getWebsite());
				} 
				if(device.getTeacher() == null) {
					rootView.findViewById(R.id.platform_teacher_view).setVisibility(View.GONE);
				} else {
					rootView.findViewById(R.id.platform_teacher_view).setVisibility(View.VISIBLE);
				} 
				
				
				if(device.getClassString() == null || platformMode == 1){
					rootView.findViewById(R.id.platform_class_view).setVisibility(View.GONE);
				} else {
					rootView.findViewById(R.id.platform_class_view).setVisibility(View.VISIBLE);
					((TextView)rootView.findViewById(R.id.platform_class)).setText(device.getClassName());
				}
				
				if(device.getSchedule() == null || platformMode == 1){
					rootView.findViewById(R.id.platform_schedule_view).setVisibility(View.GONE);
				} else {
					rootView.findViewById(R.id.platform_schedule_view).setVisibility(View.VISIBLE);
				}
			}
		}else{
			rootView.findViewById(R.id.member_admin_control).setVisibility(View.VISIBLE);

			rootView.findViewById(R.id.setting_group2).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.setting_group3).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.device_instructions).setVisibility(View.VISIBLE);
			
			int projectId = device.getProjectId();
			
			
			try {
	            // If reading the type's config fails, both static configs are cleared and the
	            // method returns before any feature row is set, so rows keep the visibility set
	            // above.
	            deviceConfig = (JSONObject) ToroApplication.getDeviceConfigs().get(String.valueOf(deviceType));
	        } catch (Exception e) {
	            e.printStackTrace();
	            MemberSettingActivity.deviceConfig = null;
	            MemberSettingActivity.projectConfig = null;
	            return;
	        }		        
	        try {
	            // A project with no entry of its own leaves projectConfig null, so
	            // isFeatureEnabled uses the type-wide entries.
	            projectConfig = (JSONObject) deviceConfig.get(String.valueOf(projectId));
	        } catch (JSONException e) {
	            e.printStackTrace();
	            projectConfig = null;
	        }
	        			
		//根据菜单配置，控制功能菜单的显示	
			setFeatureVisibility(R.id.phone_view, "call");
			setFeatureVisibility(R.id.sms_view, "sms");
			setFeatureVisibility(R.id.send_msg, "msg");	
			
			setFeatureVisibility(R.id.checkBalanceViewTop, "ye");
			setFeatureVisibility(R.id.ll_sendMsgViewTop, "sendSMS");
			
			setFeatureVisibility(R.id.profilemodeViews, "profile_mode");
			setFeatureVisibility(R.id.white_time_list, "dnd");
			setFeatureVisibility(R.id.wifiCheckinTopView, "wifi_checkin");
			setFeatureVisibility(R.id.alarmClockTopView, "alarm_clock");
			setFeatureVisibility(R.id.modify_gps_control, "monitor_service");
			setFeatureVisibility(R.id.footprintsServiceViewTop, "foot");
			setFeatureVisibility(R.id.monitorCallViewTop, "is_monitor_call");
			setFeatureVisibility(R.id.gpsSettingTopView, "gps");
			setFeatureVisibility(R.id.strangeCallViewTop, "is_strange_call");
			setFeatureVisibility(R.id.blueToothViewTop, "is_bluetooth_on");
			setFeatureVisibility(R.id.shockView, "shake");
			setFeatureVisibility(R.id.power_mgr, "battery");		
			setFeatureVisibility(R.id.advanced_settings_view, "advance");
			setFeatureVisibility(R.id.device_instructions, "manual");
			
			// For types 12, 7 and 16 the Locator mode overrides the config. Mode -1 shows
			// footprints and DND and hides profiles; any other mode, or a device that is not a
			// Locator, shows only profiles.
			if(deviceType == 12 || deviceType == 7 || deviceType == 16) {
				if(device instanceof Locator && ((Locator)device).getMode() == -1) {
					rootView.findViewById(R.id.footprintsServiceViewTop).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.profilemodeViews).setVisibility(View.GONE);
					rootView.findViewById(R.id.white_time_list).setVisibility(View.VISIBLE);
				} else{
					rootView.findViewById(R.id.profilemodeViews).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.white_time_list).setVisibility(View.GONE);
					rootView.findViewById(R.id.footprintsServiceViewTop).setVisibility(View.GONE);
				}
			}
		}	
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
