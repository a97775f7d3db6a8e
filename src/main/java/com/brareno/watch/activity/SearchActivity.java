/*
 * Searches for a device or friend by ID, first among the signed-in user's own devices and then on
 * the server. The search button passes the trimmed input to searchDevice, which either rejects it,
 * opens AddMemberMsgActivity for a local match, or calls requestDevice. requestDevice runs the
 * network call on a worker thread, stores the reply in response and posts message 0 to handler,
 * whose handleMessage calls handleResponse on the main thread. openDeviceAt routes a device chosen
 * by list index to the chat, map or settings screen.
 */
package com.brareno.watch.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.pridanor.together.api.internal.util.StringUtil;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.FriendsInfoGetResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.BitmapLoader;
import com.pridanor.together.commons.PreferenceStore;
import com.pridanor.together.pkg.MemberMsgPkg;
import com.brareno.watch.R;

import java.io.Serializable;
import java.util.List;

/**
 * 查找好友
 */
public class SearchActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private EditText searchInput;
	/**
	 * addType is forwarded to AddMemberMsgActivity and decides which error text a rejected ID
	 * gets.
	 */
	private int addType = 2;
	private ProgressDialog waitDialog;
	private FriendsInfoGetResponse response;
	/**
	 * Created in a field initializer while the activity is built on the main thread, this Handler
	 * binds to that thread's Looper, so handleMessage runs on the UI thread although the message
	 * is sent from the worker.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				handleResponse(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
	protected ProgressDialog progressDialog;
	private PreferenceStore notifier;

	private void initViews() {
		try {
			searchInput = findViewById(R.id.et_search);
			findViewById(R.id.btn_web_serch).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void searchDevice(String id) {
		try {
			Device d = null;
			// Rejecting IDs over 18 characters first means an all-digit string reaching
			// Long.valueOf always fits in a long.
			if (id.length() > 18) {
				Toast.makeText(this, R.string.add_member_id_error,
						Toast.LENGTH_SHORT).show();
			} else {
				// Only numeric IDs not above Integer.MAX_VALUE are looked up locally; for example
				// "12345" looks up device 12345, while "3000000000" goes straight to the server
				// path.
				if (BitmapLoader.isNumeric(id)&& Long.valueOf(id) <= Integer.MAX_VALUE) {
					int targetId = BitmapLoader.isNumeric(id) ? Integer
							.valueOf(id) : 0;
					d = ToroApplication.userContext.getDeviceById(targetId);
				}
				if (d != null) {
					// The local device's fields are copied into a MemberMsgPkg; lastChargeTime is
					// copied only when the device is a Locator.
					MemberMsgPkg pkg = new MemberMsgPkg();
	                pkg.model = d.getModel();
	                pkg.email = d.getEmail();
	                pkg.deviceType = d.getDeviceType();
	                pkg.headIcon = d.getHeadIcon();
	                pkg.deviceId = String.valueOf(d.getDeviceId());
	                pkg.nickName = d.getNickName();
	                if(d instanceof Locator){
	                	 pkg.lastChargeTime = ((Locator)d).lastChargeTime;
	                }
	                pkg.mobile = d.getMobile();
					Intent intent = new Intent(this, AddMemberMsgActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("pkg", pkg);
					intent.putExtra("addType", addType);
					intent.putExtra("device", d);
					startActivity(intent);
				} else if (StringUtil.isBlank(id)) {

					Toast.makeText(this, R.string.setting_msg_null,
							Toast.LENGTH_SHORT).show();
				} else {
					// 本地没有时从服务器查询

					if (addType == 1
							|| BitmapLoader.isNumeric(id) || id.length() < 5
							|| id.length() > 9) {

						requestDevice(id);

					} else if (addType == 4) {
						Toast.makeText(
								this,
								this.getString(
										R.string.add_member_id_len_error,
										this.getString(R.string.platform_hint)),
								Toast.LENGTH_SHORT).show();
					} else if (addType == 2) {
						Toast.makeText(
								this,
								this.getString(
										R.string.add_member_id_len_error,
										this.getString(R.string.setting_device_id)),
								Toast.LENGTH_SHORT).show();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initListeners() {
		try {
			findViewById(R.id.msg_back).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestDevice(final String dId) {
		showWaitDialog();
		Thread t = new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// response is written on the worker thread and read in handleResponse after
					// the message arrives. A failed call leaves it null.
					response = null;
					response = ApiRequests.getFriendInfo(
							ToroApplication.userContext.getProfile(), dId, 1, 0);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The message is sent in finally so the dialogs are dismissed even when the
					// request throws.
					handler.sendEmptyMessage(0);
				}
			}
		};
		t.start();
	}

	/**
	 * 初始化Notifier
	 */
	private void initNotifier() {
		notifier = new PreferenceStore(this);
	}

	/**
	 * 显示等待对话框
	 */
	private void showWaitDialog() {
		try {
			waitDialog = new ProgressDialog(this);
			waitDialog.setMessage(getString(R.string.add_member_waiting));
			// Cancelling the dialog does not stop the worker; its message still arrives and
			// handleResponse still runs.
			waitDialog.setCancelable(true);
			waitDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭等待对话框
	 */
	private void dismissWaitDialog() {
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
	}

	/**
	 * 通过索引打开设备
	 * 
	 * @param deviceIndex
	 *            设备的索引
	 */
	public void openDeviceAt(int deviceIndex) {
		try {
			// Types 4, 5 and 6 skip the chat and map branches and open the settings screen
			// directly.
			ToroApplication.userContext.selectDevice(deviceIndex);
			if (ToroApplication.userContext.getSelectedDevice() != null) {
				int type = ToroApplication.userContext.getSelectedDevice().getDeviceType();
				if (type != 4
						&& type != 5
						&& type != 6) {
					if (type == 11
							|| type == 10) {
						/*
						 * 打开群,会话
						 */
						int deviceId = ToroApplication.userContext.getSelectedDevice()
								.getDeviceId();
						/*
						 * 清除新消息通知
						 */
						notifier.saveInt("newmsg",
								"" + deviceId, 0);
						Intent intent = new Intent(this, MsgActivity.class);
						intent.putExtra("device",
								ToroApplication.userContext.getSelectedDevice());
						intent.putExtra("type", 0);
						startActivity(intent);
						return;
					}
					if (type == 0) {
						startActivity(new Intent(this, GpsMapActivity.class));
						return;
					}
				}
				/*
				 * 打开设备设置
				 */
				if (ToroApplication.userContext.getSelectedDevice() != null) {
					Intent intent = new Intent(this,
							MemberSettingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("device",
							ToroApplication.userContext.getSelectedDevice());
					// The device travels inside a Bundle under "device", unlike the
					// AddMemberMsgActivity intents, which put the device directly.
					intent.putExtra("device", bundle);
					startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected boolean handleResponse(Message msg) {
		try {
			// waitDialog is closed here; handleMessage has already closed progressDialog if it was
			// showing.
			dismissWaitDialog();

			// process all results
			if (msg.what == 0) {
				if (response != null) {
					if (response.isSuccess()) {
						List<Device> devices = response.getInfoDevices();
						// With exactly one match the single device is opened; an empty or null
						// list does nothing beyond closing the dialog.
						if (devices != null && devices.size() == 1) {
							Device d = response.getInfoDevice();
							if (d != null) {
								// Type 11 results open MemberSettingActivity with type 1 instead
								// of the add screen, the same rule SearchResultAty applies.
								if (d.getDeviceType() != 11) {
									Intent intent = new Intent(this,
											AddMemberMsgActivity.class);
									intent.putExtra("id", "" + d.getDeviceId());
									intent.putExtra("device", d);
									intent.putExtra("addType", addType);
									startActivity(intent);
								} else {
									Intent intent = new Intent(this,
											MemberSettingActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("device", d);
									intent.putExtra("device", bundle);
									intent.putExtra("type", 1);
									startActivity(intent);
								}
							}
						} else if (devices != null && devices.size() > 1) {
							// Several matches are handed to SearchResultAty as one serializable
							// list.
							Intent intent = new Intent(this,
									SearchResultAty.class);
							intent.putExtra("devices",
									(Serializable) devices);
							startActivity(intent);
						}

					} else {
						// Shows the server's own error text for a failed search.
						Toast.makeText(this, response.getMessage(this),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.msg_back:
				finish();
				break;
			case R.id.btn_web_serch:
				// Trimming keeps surrounding spaces out of the length and numeric checks.
				String searchUrl = searchInput.getText().toString().trim();
				searchDevice(searchUrl);
				break;
			default:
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
			setContentView(R.layout.search_activity);
			initViews();
			initListeners();
			initNotifier();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Negative positions are ignored.
		if (arg2 >= 0) {
			openDeviceAt(arg2);
		}
	}
}
