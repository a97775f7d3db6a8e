/*
 * Lets the user add a member in three ways: by typing an ID, by opening a scan tip screen, or by
 * inviting a phone contact over SMS. A typed ID is first matched against devices already held in
 * the user context. A match opens the member message screen at once; otherwise a background thread
 * calls ApiRequests.getFriendInfo, stores the reply in the shared response field and posts message
 * 0. processMessage reacts to message 0 by closing the progress dialog and routing by how many
 * devices came back. Contact picks return through onActivityResult, which reads the contact's name
 * and first phone number before sending the invite.
 */
package com.brareno.watch.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brareno.watch.R;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.internal.util.StringUtil;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.response.FriendsInfoGetResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.BitmapLoader;
import com.pridanor.together.commons.PreferenceStore;
import com.pridanor.together.pkg.MemberMsgPkg;

import java.io.Serializable;
import java.util.List;

public class AddMemberActivity extends BaseActivity implements View.OnClickListener {
	private ImageView searchBtn;
	private EditText searchBox;
	private PreferenceStore handler;
	/**
	 * Request codes checked in onActivityResult; pickContact starts only SELECT_CONTACT.
	 */
	private final int PICK_CLASS = 1000;
	private final int SELECT_CONTACT = 2000;
	private String contactName = null;
	private String contactPhone = null;
	private FriendsInfoGetResponse response;
	private ProgressDialog progressDialog;
	private static final String[] ORDINALS = { "first", "second", "third", "fourth", "fifth" };
	/**
	 * 添加朋友还是对讲机
	 */
	private int addType = 2;//1:朋友;2:对讲机
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.addmember_activity);
			initViews();
			handler = new PreferenceStore(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Resets contactName to "" and contactPhone to null, then queries the contact with this _id.
	 * Only when HAS_PHONE_NUMBER says so does it query the phone rows for that contact.
	 * contactPhone stays null when the contact has no number, the row is missing or a query
	 * throws, which keeps onActivityResult from sending an invite.
	 */
	private void loadContact(String id) {
		Cursor cursor = null;
		try {
			contactName = "";
			contactPhone = null;
			Uri uri = ContactsContract.Contacts.CONTENT_URI;
			cursor = getContentResolver().query(uri, null, "_id=?", new String[] { id }, null);
			if (cursor.moveToFirst()) {
				contactName = cursor
						.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				// Converts the column string "1" to true; any other value, such as "0", gives
				// false.
				Boolean phoneExists = Boolean
						.parseBoolean(cursor
								.getString(cursor
										.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
								.equalsIgnoreCase("1") ? "true" : "false");
				if (phoneExists) {
					Cursor phones = getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
					// Only the first phone row is read, even when the contact has several numbers.
					if (phones.moveToNext()){
						contactPhone = phones
								.getString(phones
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					}
					phones.close();
				} else {
					contactPhone = null;
				}
			}
		} catch (Exception e) {
			contactName = "";
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The dialog is dismissed before anything else, so it closes even when the request failed and
	 * response is still null. With exactly one device, type 11 opens MemberSettingActivity with
	 * the device wrapped in a Bundle; any other type opens AddMemberMsgActivity. With more than
	 * one device, SearchResultAty gets the whole list. An empty list does nothing.
	 */
	@Override
	protected boolean processMessage(Message msg) {
		try {
			dismissProgress();
			if (msg.what == 0 && response!=null) {
				if (response.isSuccess()) {
					List<Device> localuser = response.getInfoDevices();
					if(localuser != null && localuser.size() == 1){
						// The single device is taken from getInfoDevice, not from the list.
						Device device = response.getInfoDevice();
						if(device != null) {
							if(device.getDeviceType() != 11){
								Intent intent = new Intent(AddMemberActivity.this, AddMemberMsgActivity.class);
								intent.putExtra("id", device.getDeviceId()+"");
								intent.putExtra("device", device);
								intent.putExtra("addType", addType);
								startActivity(intent);
							}else{
								Intent intent = new Intent(AddMemberActivity.this,MemberSettingActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("device", device);
								intent.putExtra("device", bundle);
								intent.putExtra("type", 1);
								startActivity(intent);
							}
							
						}
					}else if (localuser != null && localuser.size() >1) {
						Intent intent = new Intent(AddMemberActivity.this,SearchResultAty.class);
						intent.putExtra("devices", (Serializable)localuser);
						startActivity(intent);
					}
				} else {
					// A duration of 1 is Toast.LENGTH_LONG.
					Toast.makeText(this, response.getMessage(this), 1).show();
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);

			switch (requestCode) {
			case PICK_CLASS:
			case SELECT_CONTACT:
				// Clearing the number first means a cancelled pick, or a PICK_CLASS result, never
				// resends the number from an earlier pick.
				contactPhone = null;
				if (requestCode == SELECT_CONTACT && resultCode == RESULT_OK) {
					if (data == null)
						break;
					// The last segment of the picked contact URI is the contact _id that
					// loadContact queries.
					String contactId = data.getData().getLastPathSegment();
					loadContact(contactId);
				}
				if (!"".equals(contactPhone) && contactPhone != null) {
					Toast.makeText(this, R.string.invite_successed, 0).show();
					AppUtils.sendSmsIntent(this, contactPhone, getString(R.string.invite_msg_content));
				}
				break;
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		try {
			View classBtn = findViewById(R.id.add_scan);
			View inviteBtn = findViewById(R.id.advice);

			classBtn.setOnClickListener(this);
			inviteBtn.setOnClickListener(this);
			searchBox = findViewById(R.id.searchBox);
			searchBtn = findViewById(R.id.searchBtn);
			searchBtn.setOnClickListener(this);
			searchBox.clearFocus();
			// Keeps the keyboard hidden when the screen opens, even though searchBox exists.
			getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			findViewById(R.id.back).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AddMemberActivity.this.finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View btn) {
		try {
			switch (btn.getId()) {
				case R.id.searchBtn:
					onSearchClick();
					break;
				case R.id.add_scan:
					startScanTip();
					break;
				case R.id.advice:
					pickContact();
					break;
			}
			// Each click is also handed to the superclass after the local switch, whatever the
			// view ID.
			super.onClick(btn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void startScanTip() {
		Intent intent = new Intent(this, ScanTipActivity.class);
		startActivity(intent);
	}

	/**
	 * IDs longer than 18 characters are rejected outright. A local match skips the network
	 * entirely; otherwise the ID is checked for blankness and length before searchDevice is
	 * called.
	 */
	private void onSearchClick() {
		try {
			String id = searchBox.getText().toString().trim();
			Device device = null;
			if(id.length() > 18){
				Toast.makeText(this, R.string.add_member_id_error, 0).show();
				return ;
			}else{
				// The Long comparison stops Integer.valueOf from overflowing. For example,
				// "4294967296" exceeds Integer.MAX_VALUE (2147483647), so the local lookup is
				// skipped and the server search decides. The 18-character cap keeps Long.valueOf
				// in range.
				if(BitmapLoader.isNumeric(id) && Long.valueOf(id) <= Integer.MAX_VALUE){
					device = ToroApplication.userContext.getDeviceById(BitmapLoader.isNumeric(id)?Integer.valueOf(id):0);
				}
				if(device != null){
					MemberMsgPkg memberMsgPkg = new MemberMsgPkg();
					memberMsgPkg.model = device.getModel();
					memberMsgPkg.email = device.getEmail();
					memberMsgPkg.deviceType = device.getDeviceType();
					memberMsgPkg.headIcon = device.getHeadIcon();
					memberMsgPkg.deviceId = device.getDeviceId()+"";
					memberMsgPkg.nickName = device.getNickName();
					if(device instanceof Locator){
						memberMsgPkg.lastChargeTime = ((Locator)device).lastChargeTime;
					}
					memberMsgPkg.mobile = device.getMobile();
					Intent intent = new Intent(AddMemberActivity.this, AddMemberMsgActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("pkg", memberMsgPkg);
					intent.putExtra("addType", addType);
					intent.putExtra("device", device);
					startActivity(intent);
					return;
				}
				if (StringUtil.isBlank(id)) {
					Toast.makeText(this, R.string.setting_msg_null, 0).show();
				} else {
					// Goes to the server when addType is 1, when the ID is numeric, or when its
					// length is outside 5 to 9. A non-numeric 6-character ID with addType 2 gets
					// the device-ID length toast instead.
					if (addType == 1 || BitmapLoader.isNumeric(id) || id.length() <5 || id.length() >9) {
						searchDevice(id);
					} else {
						if(addType == 4){
							Toast.makeText(this, getString(R.string.add_member_id_len_error,getString(R.string.platform_hint)), 0).show();
						}else if(addType == 2){
							Toast.makeText(this, getString(R.string.add_member_id_len_error,getString(R.string.setting_device_id)), 0).show();
						}
					}
				}
			}
			
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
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

	
	/**
	 * Clearing response first stops processMessage from acting on a reply left over from an
	 * earlier search. The request runs off the main thread. The finally block always posts message
	 * 0, so the dialog is dismissed even when the request throws.
	 */
	private void searchDevice(final String search) {
		try {
			response = null;
			showProgress();
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						final Device userImei = ToroApplication.userContext.getProfile();
						response = ApiRequests.getFriendInfo(userImei, search, 1, 0);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						messageHandler.sendEmptyMessage(0);	
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Creates a new dialog on each search. The user can cancel it with back, and processMessage
	 * still runs when the reply arrives.
	 */
	private void showProgress() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.add_member_waiting));
		progressDialog.setCancelable(true);
		progressDialog.show();
	}
	
	private void dismissProgress() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/**
	 * Opens the system contact list. The chosen contact comes back to onActivityResult under
	 * SELECT_CONTACT.
	 */
	public void pickContact() {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);// 调用Android系统自带的一个联系人列表程序
			// 注意这里，这个Uri应该是联系人的Uri，是Android内容提供者
			intent.setData(ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, SELECT_CONTACT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
