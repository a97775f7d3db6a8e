/*
 * Lets the user send a text message through a watch device by calling a remote API. onCreate binds
 * the views, wires the click listeners and reads the device id and a prefilled recipient from the
 * launching Intent. The send button checks the recipient and the content, then runs
 * ApiRequests.sendSms on a background thread. That thread stores the result in smsResponse and
 * then posts to handler, which dismisses the progress dialog and shows the outcome on the UI
 * thread. The contact icon opens a contact picker, and onActivityResult looks up the picked
 * contact's number and fills the recipient field.
 */
package com.brareno.watch.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.SendSmsResponse;
import com.pridanor.together.commons.AppUtils;

public class SendDuanxin extends BaseActivity implements View.OnClickListener {
	private EditText addresseeInput;
	private EditText smsContentInput;
	private ImageView addresseeIcon;
	private Button sendButton;

	private int deviceId;
	private SendSmsResponse smsResponse;
	private ProgressDialog progressDialog;
	/**
	 * Request code sent with the contact picker and matched again in onActivityResult.
	 */
	private final int pickRequestCode = 2000;
	/**
	 * Shared between queryPhoneNumber, which writes it, and onActivityResult, which reads it right
	 * after.
	 */
	private String phoneNumber = "";

	/** Looks up the first phone number of the given contact and stores it in phoneNumber. */
	@SuppressWarnings("deprecation")
	private void  queryPhoneNumber(String contactId) {
		// Reset first so a contact with no number, or a failed query, leaves null rather than the
		// number from an earlier pick.
		phoneNumber = null;
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
					ContactsContract.Contacts._ID + "=?", new String[] { contactId }, null);
			if (cursor.moveToFirst()) {
				// The HAS_PHONE_NUMBER column holds "1" when the contact has at least one number,
				// so "1" becomes true and anything else becomes false.
				boolean hasphone = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equalsIgnoreCase("1") ? "true" : "false");
				if (hasphone) {
					Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
					// Only the first row is read, so a contact with several numbers yields just
					// the first one returned.
					if (phones.moveToNext()) {
						phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					}
					phones.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and may touch views;
	 * the message code is not examined.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// Null here means the request never produced a response, for example when it threw
				// ApiException after the worker reset the field.
				if (smsResponse == null) {
					Toast.makeText(SendDuanxin.this, R.string.refresh_failed,
							Toast.LENGTH_SHORT).show();
				} else if (!smsResponse.isSuccess()) {
					Toast.makeText(SendDuanxin.this, smsResponse.getMessage(SendDuanxin.this),
							Toast.LENGTH_SHORT).show();
				} else {
					// The text is cleared only on success, so a failed send keeps the message for
					// another try.
					smsContentInput.setText("");
					Toast.makeText(SendDuanxin.this, R.string.send_success,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendduanxin);
		try {
			bindViews();
			setListeners();
			readDeviceId();
			// The watch settings hub passes the number to send to.
			addresseeInput.setText(getIntent().getStringExtra("number"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.smsback:
					finish();
					break;
				case R.id.iv_addressee:
					pickContact();
					break;
				case R.id.bt_send:
					sendSms();
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindViews() {
		addresseeInput = findViewById(R.id.et_addressee);
		smsContentInput = findViewById(R.id.et_smsContent);
		addresseeIcon = findViewById(R.id.iv_addressee);
		sendButton = findViewById(R.id.bt_send);
	}

	private void setListeners() {
		try {
			findViewById(R.id.smsback).setOnClickListener(this);
			addresseeIcon.setOnClickListener(this);
			sendButton.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected void showProgress(String msg) {
		try {
			// A new dialog is made on each call, and the handler dismisses whichever one was
			// created last.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(msg);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void readDeviceId() {
		// Falls back to 0 when the launching Intent carries no device id.
		deviceId = getIntent().getIntExtra("deviceId", 0);
	}

	private void sendSms() {
		try {
			if (!AppUtils.isPhoneValid(
					addresseeInput.getText().toString(), 1)) {
				Toast.makeText(this, R.string.reg_phone_len_tip,
						Toast.LENGTH_LONG).show();
				return;
			}
			// Only an exactly empty message is rejected; whitespace-only text is still sent.
			if ("".equals(smsContentInput.getText().toString())) {
				Toast.makeText(this, R.string.setting_msg_null,
						Toast.LENGTH_LONG).show();
				return;
			}

			showProgress(getString(R.string.commit_msg));
			// Send on a background thread; the handler reports the result on the UI thread
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						// Cleared before the call so that a thrown ApiException leaves null, which
						// the handler reports as a failure.
						smsResponse = null;
						smsResponse = ApiRequests.sendSms(deviceId,
								addresseeInput.getText().toString(),
								smsContentInput.getText().toString());

					} catch (ApiException e) {
						e.printStackTrace();
					} finally {
						// Posted in finally so the progress dialog is dismissed whether the
						// request succeeded or threw.
						handler.sendEmptyMessage(1);
					}
				}
			}.start();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	public void pickContact() {
		try {
			Intent contactPickerIntent = new Intent();
			contactPickerIntent.setAction(Intent.ACTION_PICK);
			contactPickerIntent.setData(ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(contactPickerIntent, pickRequestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case pickRequestCode:
				// A cancelled pick or a missing result Intent leaves the recipient field
				// unchanged.
				if (requestCode == pickRequestCode && resultCode == RESULT_OK && data != null) {
					try {
						Uri contactUri = data.getData();
						// The picked contact URI ends in the contact's _ID; for example, a URI
						// ending in /contacts/42 gives "42".
						String contactId = contactUri.getLastPathSegment();
						queryPhoneNumber(contactId);
						// Null or empty means the contact had no number or the lookup failed, so
						// the typed recipient stays.
						if (phoneNumber != null && !"".equals(phoneNumber)) {
							addresseeInput.setText(phoneNumber);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
		}

	}
}
