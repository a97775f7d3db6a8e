/*
 * Edits one watch contact. The screen takes a ContactBean from the launching intent, or builds one
 * from an AddressListBean, then reads JSON config for the device and project to get bindable keys
 * and SOS limits, and fills the form. Save checks and normalizes the name and number. A worker
 * thread then uploads the contact with any cropped avatar and posts the ContactResponse to
 * resultHandler on the main thread, which hands the updated contact back to the caller. Delete
 * uses the same thread-and-handler path, and pendingAction tells the handler which outcome to
 * apply.
 */
package com.brareno.watch.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.AddressListBean;
import com.pridanor.together.api.model.ContactBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.ContactApi;
import com.pridanor.together.api.response.ContactResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.view.SlideButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick dispatches by view id, both for views in the layout and for the avatar chooser
 * overlay, which also registers this activity as its listener.
 */
public class ContactEditActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Set just before a request starts so that resultHandler can tell a delete (finish on success)
	 * from a save (return the edited contact); actionDelete and actionSave are the two values it
	 * is compared against.
	 */
	private int pendingAction = 0;
	private int actionDelete = 1;
	private int actionSave = 2;

	private TextView saveButton;
	private EditText nameEdit;
	private EditText numberEdit;
	private ContactBean contact;
	private List<Object>  addressList;
	private ImageView headIcon;
	private ImageView adminIcon;
	private Device userDevice;
	public JSONObject deviceConfig;
	public JSONObject projectConfig;
	/**
	 * contactLimit comes from loadKeyConfig, and sosLimit and sosEnabled come from loadSosConfig;
	 * they stay 0/false when the config lacks them, so the SOS row is hidden.
	 */
	public int contactLimit;
	public int sosLimit;
	public boolean sosEnabled;
	private Device currentDevice;
	private Spinner keySpinner;
	/**
	 * selectedKey is "" while the spinner is at position 0 (unbound); otherwise it holds the
	 * letter derived from the spinner position.
	 */
	private int selectedKeyIndex=0;
	private String selectedKey= "";
	private View sosLayout = null;
	private SlideButton sosSwitch = null;

	PopupWindow idPopup = null;
	/**
	 * Holds up to two app-linked numbers from contact.getAppMobile(), where "0" marks an empty
	 * slot; the more_number popup lists them for picking.
	 */
	private List<String> appMobiles = new ArrayList<String>();
	/**
	 * Must run first in onCreate: it sets contact and userDevice, which loadKeyConfig, initViews
	 * and the uploads all read.
	 */
	private void loadContactFromIntent() {
		Bundle extras = getIntent().getExtras();
		Object item = extras.get("item");
		// The phone book (NumberKeySetActivity) passes its ContactBean, the address list an AddressListBean.
		AddressListBean addreBean = item instanceof AddressListBean ? (AddressListBean) item : null;
		if (item instanceof ContactBean) {
			contact = (ContactBean) item;
		}
		extras.getInt("role");
		// An AddressListBean is copied field by field into a new ContactBean, and sync status 1 is
		// set; this replaces any ContactBean found above.
		if (addreBean != null) {
			contact = new ContactBean();
			contact.setMobile(addreBean.getPhone());
			contact.setName(addreBean.getName());
			contact.setSos(addreBean.getSos());
			contact.setId(addreBean.getCid());
			contact.setCid(addreBean.getDid());
			contact.setIsAdmin(String.valueOf(addreBean.getRole()));
			contact.setPhoto(addreBean.getFace());
			contact.setSyncStatus(1);
		}
		currentDevice = ToroApplication.userContext.getProfile();
		// The userid extra selects the device that owns this contact; loadKeyConfig reads its
		// device type and project id, and the requests send it along.
		int userDeviceId = getIntent().getExtras().getInt("userid");
		userDevice = ToroApplication.userContext.getDeviceById(userDeviceId);
	}

	/**
	 * Binds the form to contact and to the loaded config, so it has to follow loadKeyConfig and
	 * loadSosConfig; an exception stops the rest of the setup and is only printed.
	 */
	private void initViews() {
		try {
			adminIcon = findViewById(R.id.contact_details_admin);
			headIcon = findViewById(R.id.contact_details_head_icon);
			headIcon.setOnClickListener(this);
			loadHeadImage(contact.getPhoto(), headIcon);
			if (contact.getIsAdmin() != null && contact.getIsAdmin().equals("1")) {

				adminIcon.setVisibility(View.VISIBLE);

			} else {
				adminIcon.setVisibility(View.GONE);

			}
			findViewById(R.id.more_number).setOnClickListener(this);
			// The more_number button is hidden when both app slots are "0". For example, {"0","0"}
			// hides it and leaves appMobiles empty, while {"123","0"} adds one entry.
			if (contact.getAppMobile()[0].equals("0") && contact.getAppMobile()[1].equals("0")) {
				findViewById(R.id.more_number).setVisibility(View.GONE);
			}
			if (!contact.getAppMobile()[0].equals("0")) {
				appMobiles.add(contact.getAppMobile()[0]);
			}
			if (!contact.getAppMobile()[1].equals("0")) {
				appMobiles.add(contact.getAppMobile()[1]);
			}
			// A single extra number that equals the current mobile gives nothing new to pick, so
			// the button is hidden in that case too.
			if (appMobiles.size() == 1 && contact.getMobile().equals(appMobiles.get(0))) {
				findViewById(R.id.more_number).setVisibility(View.GONE);
			}
			nameEdit = findViewById(R.id.name);
			numberEdit = findViewById(R.id.number);
			nameEdit.setText(contact.getName());
			numberEdit.setText(contact.getMobile());
			saveButton = findViewById(R.id.save);
			saveButton.setOnClickListener(this);

			sosLayout = findViewById(R.id.sosView);
			sosSwitch = findViewById(R.id.sosCheckView);
			sosSwitch.setChecked(contact.getSos() == 1);
			sosSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {

				@Override
				public void onSwitch(boolean mode) {
					if (mode) {
						int sosCount = getIntent().getExtras().getInt("sosCount");
						// A contact that is already SOS is counted in sosCount, so one is
						// subtracted. Example with sosLimit 3 and sosCount 3: an existing SOS
						// contact gives 2, which is allowed; a non-SOS contact gives 3, so the
						// switch flips back off.
						sosCount = contact.getSos() == 1 ? (sosCount - 1) : sosCount;
						if (sosCount >= sosLimit) {
							// 提示超出数量
							Toast.makeText(ContactEditActivity.this, getString(R.string.sos_count_limit), Toast.LENGTH_SHORT)
									.show();
							sosSwitch.setChecked(!mode);
						}
					}
				}
			});

			// The invite button appears only when isAppUser is "0"; a click sends an SMS invite to
			// the stored mobile.
			if (contact.getIsAppUser() != null && contact.getIsAppUser().equals("0")) {
				findViewById(R.id.contact_details_invite).setVisibility(View.VISIBLE);
				findViewById(R.id.contact_details_invite).setOnClickListener(this);
			}
			findViewById(R.id.msg_back).setOnClickListener(this);
			// Deleting is offered only when userDevice is a Locator on which the current user has
			// role 1.
			if (userDevice != null && userDevice instanceof Locator) {
				Locator lo = (Locator) userDevice;
				if (lo.getMyRoleToLocator() == 1) {
					findViewById(R.id.delete_contact).setVisibility(View.VISIBLE);
					findViewById(R.id.delete_contact).setOnClickListener(this);
				}
			}
			// Sync status 2 marks a contact that was saved while the device was offline. The tip
			// shows here, and saveContact resubmits such a contact even when nothing changed.
			if (contact.getSyncStatus() == 2) {
				findViewById(R.id.contact_failed_tip).setVisibility(View.VISIBLE);
			}
			findViewById(R.id.key_view).setVisibility(View.VISIBLE);
			findViewById(R.id.h_line_2).setVisibility(View.VISIBLE);
			keySpinner = findViewById(R.id.keyList);
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, keyList);
			aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			keySpinner.setAdapter(aa);
			keySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					selectedKeyIndex = position;
					if (position == 0) {
						// 未绑定
						selectedKey = "";
					} else {
						// Spinner position 0 is the "not bound" entry, so position n maps to
						// character n + 64. Position 1 gives 'A' and position 4 gives 'D'.
						selectedKey = ((Character) ((char) (position + 64))).toString();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			findViewById(R.id.selVIew).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					keySpinner.performClick();
				}
			});
			if (contact.getKey() != null && !"".equals(contact.getKey())) {

				// This reverses the mapping above: key "B" gives 66 - 65 + 1 = 2, so the spinner
				// selects position 2.
				int keyIndex = (int) (contact.getKey().charAt(0) - 65 + 1);
				if (keyIndex >= 0 && keyIndex < NumberKeySetActivity.current.keyList.size()) {
					keySpinner.setSelection(keyIndex);
					selectedKey = contact.getKey();
				}
			}
			// keyList is empty when the config has no keys, because the "not bound" entry is added
			// only together with keys.
			if (keyList.size() == 0) {
				findViewById(R.id.contact_key_view).setVisibility(View.GONE);
			}else{
				findViewById(R.id.contact_key_view).setVisibility(View.VISIBLE);
			}
			findViewById(R.id.sosView).setVisibility(sosEnabled ? View.VISIBLE : View.GONE);

			findViewById(R.id.btn_gourp).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_send_msg).setOnClickListener(this);
			findViewById(R.id.btn_call_phone).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * OK is wired as the negative button and runs deleteContact; Cancel, the positive button, only
	 * closes the dialog.
	 */
	private void showDeleteDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.delete_comment);
			builder.setMessage(R.string.delete_contact_msg);
			builder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteContact();
				}
			});
			builder.setPositiveButton(R.string.button_cancel, null);
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls ContactApi.saveContact on a background thread with the "contactsMgr" operation and the
	 * phone book's timestamp. The finally block always posts a message whose obj is null after an
	 * ApiException, so the progress dialog is always dismissed.
	 */
	private void deleteContact() {
		try {
			pendingAction = actionDelete;
			showProgress();
			new Thread() {
				public void run() {
					ContactResponse response = null;
					try {
						response = ContactApi.saveContact(ToroApplication.userContext.getProfile(),
								userDevice, contact, NumberKeySetActivity.contactTimestamp, "contactsMgr");
					} catch (ApiException e) {
						e.printStackTrace();
					} finally {
						Message msg = new Message();
						msg.obj = response;
						resultHandler.sendMessage(msg);
					}
				};
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares only the name and number with the stored values; a changed key or SOS switch still
	 * exits without the confirmation dialog.
	 */
	private void confirmExit() {
		try {
			String tmpName = nameEdit.getText().toString();
			String tmpMobile = numberEdit.getText().toString();
			if (tmpName.equals(contact.getName()) && tmpMobile.equals(contact.getMobile())) {
				finish();
			} else {
				showQuitDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showQuitDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.set_phone_tip);
			builder.setMessage(R.string.quit_edit_log);
			builder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder.setPositiveButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new dialog is created on each showProgress call; resultHandler dismisses the one created
	 * last.
	 */
	private ProgressDialog progressDialog12 = null;

	private void showProgress() {
		try {
			progressDialog12 = new ProgressDialog(this);
			progressDialog12.setMessage(getString(R.string.edit_commit_waiting));
			progressDialog12.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, which is the
	 * main thread, so handleMessage can update views and finish. A null msg.obj means the request
	 * threw.
	 */
	Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				progressDialog12.dismiss();
				if (msg.obj != null) {
					ContactResponse response = (ContactResponse) msg.obj;
					if (pendingAction == actionDelete) {
						if (response.isSuccess()) {
							finish();
						} else {
							Toast.makeText(ContactEditActivity.this, getString(R.string.edit_contact_failed),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						if (!response.isSuccess()) {
							Toast.makeText(ContactEditActivity.this, getString(R.string.edit_contact_failed),
									Toast.LENGTH_SHORT).show();
							return;
						}
						// An online device gets sync status 0. An offline one gets 2, which makes
						// the next edit show the failed tip and resubmit.
						if (userDevice.getIsOnline() == 1) {

							contact.setSyncStatus(0);
						} else {

							contact.setSyncStatus(2);
						}
						contact.setPhoto(response.getFace());
						// The caller receives the edited contact under "contact" and the server
						// time under "contactTimestamps" through setResult.
						Intent data = new Intent();
						data.putExtra("contact", contact);
						data.putExtra("contactTimestamps", response.getTime());
						setResult(RESULT_OK, data);
						AppUtils.deletePhotoFile();
					}
					finish();
				} else {
					Toast.makeText(ContactEditActivity.this, getString(R.string.edit_contact_failed), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Accepts any string that has none of ! @ # - $ % ^ & * ( ) { } or a double quote; the empty
	 * string also matches. For example, "Mom" passes and "Mom&Dad" fails. If the regex throws, the
	 * name is rejected.
	 */
	private boolean isValidName(String name) {
		boolean matches;
		try {
			matches = Pattern.compile("[^!@#\\-$%\\^&*&\\(\\)\\{\\}\"]*").matcher(name).matches();
		} catch (Exception e) {
			e.printStackTrace();
			matches = false;
		}
		return matches;
	}

	/**
	 * Checks run in order: empty name, hasNoCommaOrDash, empty number, then the same name and
	 * number after normalizing. The first failure shows a toast and stops.
	 */
	private void saveContact() {
		try {
			String newName = nameEdit.getText().toString();
			String newMobile = numberEdit.getText().toString();
			if (newName == null || "".equals(newName)) {
				Toast.makeText(ContactEditActivity.this, R.string.name_null, Toast.LENGTH_SHORT).show();
			} else if (!AppUtils.hasNoCommaOrDash(newName)) {

				Toast.makeText(ContactEditActivity.this, R.string.name_failed, Toast.LENGTH_SHORT).show();
			} else if (newMobile == null || "".equals(newMobile)) {
				Toast.makeText(ContactEditActivity.this, R.string.phone_null, Toast.LENGTH_SHORT).show();
			} else {
				newName = newName.replaceAll("-", " ");
				newName = newName.replaceAll(",", " ");
				// Keeps only '+' and digits. For example, "+1 (555) 010-2000" becomes
				// "+15550102000", 12 characters, which is inside the accepted 3 to 16 range.
				newMobile = newMobile.replaceAll("[^+0-9]", "").trim();
				if (!isValidName(newName)) {
					Toast.makeText(ContactEditActivity.this, R.string.name_invalid, Toast.LENGTH_SHORT).show();
					return;
				}
				if (newMobile.length() > 16 || newMobile.length() < 3) {

					Toast.makeText(ContactEditActivity.this, R.string.reg_phone_len_tip, Toast.LENGTH_SHORT).show();
					return;
				} else if (newName.getBytes().length > 30) {

					Toast.makeText(ContactEditActivity.this, R.string.reg_name_len_tip, Toast.LENGTH_SHORT).show();
					return;
				}
				// "Unchanged" here covers the name, number, key and SOS flag; a contact whose sync
				// failed is sent again even if all four match.
				if (newName.equals(contact.getName()) && newMobile.equals(contact.getMobile())
						&& selectedKey.equals(contact.getKey())&&contact.getSos()==(sosSwitch.isChecked()?1:0)) {
					if (contact.getSyncStatus() == 2) {
						submitContact();
					} else {
						finish();
					}
				} else {
					contact.setName(newName);
					contact.setMobile(newMobile);
					contact.setSos(sosSwitch.isChecked()?1:0);
					submitContact();
				}
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The key is copied from the spinner here so that both the resubmit path and the edit path
	 * send the current choice. On a duplicate, name and mobile on contact are set to null and no
	 * request is made.
	 */
	private void submitContact() {
		try {
			contact.setKey(selectedKey);
			if (isDuplicateContact(contact)) {
				Toast.makeText(ContactEditActivity.this, R.string.white_item_readd, Toast.LENGTH_SHORT).show();
				contact.setMobile(null);
				contact.setName(null);
				return;
			}
			pendingAction = actionSave;
			showProgress();
			uploadContact();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads the contact together with a File built from photoPath, which onActivityResult fills
	 * after a successful crop. As in deleteContact, the response or null is always posted to
	 * resultHandler.
	 */
	private void uploadContact() {
		try {
			new Thread() {
				public void run() {
					ContactResponse response = null;
					try {
						File uploadFile = null;
						try {
							uploadFile = new File(photoPath);

						} catch (Exception e) {
							e.printStackTrace();
						}
						response = ContactApi.saveContactWithFile(ToroApplication.userContext.getProfile(),
								userDevice, contact, NumberKeySetActivity.contactTimestamp,
								"contactsMgr",uploadFile);
					} catch (ApiException e) {
						e.printStackTrace();
					} finally {
						Message msg = new Message();
						msg.obj = response;
						resultHandler.sendMessage(msg);
					}
				};
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Path of the saved cropped avatar; set in onActivityResult and read by uploadContact.
	 */
	private String photoPath="";

	@Override
	public void onClick(View arg0) {
		try {
			switch (arg0.getId()) {
				case R.id.msg_back:
					confirmExit();
					break;
				case R.id.choose_bgView:
				case R.id.choose_back:
					hideChooseHeader();
					break;
				case R.id.more_number:
					showIdPopup();
					break;
				case R.id.save:
					saveContact();
					break;
				case R.id.contact_details_head_icon:
					showChooseHeader();
					break;
			case R.id.btn_send_msg:
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SENDTO);
				Uri data = Uri.parse("smsto:" + numberEdit.getText().toString());
				sendIntent.setData(data);
				startActivity(sendIntent);
				break;
			case R.id.btn_call_phone:
				AppUtils.dialNumber(ContactEditActivity.this, numberEdit.getText().toString());
				break;
			case R.id.contact_details_invite:
				AppUtils.sendSmsIntent(ContactEditActivity.this, contact.getMobile(),
						getString(R.string.invite_msg_content));
				break;
			case R.id.delete_contact:
				showDeleteDialog();
				break;
			case R.id.camera:
				hideChooseHeader();
				takePhoto();
				break;
			case R.id.photo:
				hideChooseHeader();
				pickPhoto();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Backs the more_number popup list. Each getView inflates a new row without reusing arg1, and
	 * getItem returns only the position, so the item click reads appMobiles directly.
	 */
	class MobileAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return appMobiles.size();
		}

		@Override
		public Object getItem(int arg0) {

			return arg0;
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View view = arg1;
			try {
				view = LayoutInflater.from(ContactEditActivity.this).inflate(R.layout.idlist_item, arg2, false);
				((TextView) view.findViewById(R.id.useriditem)).setText(appMobiles.get(arg0));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * Inflated once, on first use, and added to the window's decor view so it covers the whole
	 * screen; after that it is only shown and hidden.
	 */
	private View chooseHeader = null;

	private void showChooseHeader() {
		try {
			if (chooseHeader == null) {

				chooseHeader = LayoutInflater.from(ContactEditActivity.this).inflate(R.layout.header_choose_view, null);
				chooseBottomView = chooseHeader.findViewById(R.id.chooseheader_bottom_view);
				((ViewGroup) getWindow().getDecorView()).addView(chooseHeader);
				chooseHeader.findViewById(R.id.choose_bgView).setOnClickListener(this);
				chooseHeader.findViewById(R.id.choose_back).setOnClickListener(this);
				chooseHeader.findViewById(R.id.camera).setOnClickListener(this);
				chooseHeader.findViewById(R.id.photo).setOnClickListener(this);

			}
			// Stops any slide-out animation still running on the bottom panel before the overlay
			// is made visible again.
			chooseBottomView.clearAnimation();
			chooseHeader.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	View chooseBottomView = null;

	/**
	 * The overlay is set to GONE only when the slide-out animation ends. Before showChooseHeader
	 * has run, chooseBottomView is null and the exception is caught.
	 */
	private void hideChooseHeader() {
		try {
			Animation anima = AnimationUtils.loadAnimation(ContactEditActivity.this, R.anim.from_top_to_bottom);
			anima.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					chooseHeader.setVisibility(View.GONE);
				}
			});
			chooseBottomView.startAnimation(anima);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Map<String, Integer> keyIconMap = new HashMap<String, Integer>();

	/**
	 * Request codes that onActivityResult uses to route camera, gallery and crop results.
	 */
	private static final int REQUEST_PICTURE = 1000;
	private static final int REQUEST_CAMERA_IMAGE = 1001;
	private static final int REQUEST_CROP_IMAGE = 2000;

	/**
	 * Asks the camera to write its picture to a file named after the current time in milliseconds;
	 * cropCapturedPhoto later crops the file at AppUtils.photoPath.
	 */
	private void takePhoto() {

		try {

			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra("orientation", 0);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppUtils
					.getPhotoFile(System.currentTimeMillis() + "_head.jpg"))));
			startActivityForResult(cameraIntent, REQUEST_CAMERA_IMAGE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void pickPhoto() {
		try {

			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			if (AppUtils.isIntentAvailable(ContactEditActivity.this, intent)) {
				startActivityForResult(intent, REQUEST_PICTURE);
			} else {
				Toast.makeText(ContactEditActivity.this, R.string.no_gallery_app, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows appMobiles in a popup whose width matches the number field; tapping an entry dismisses
	 * the popup and copies that number into the field.
	 */
	public void showIdPopup()
	{
		try {
			View popupView = LayoutInflater.from(this).inflate(R.layout.userid_list, null);
			idPopup = new PopupWindow(popupView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			idPopup.setWidth(numberEdit.getWidth());
			idPopup.setFocusable(true);
			idPopup.setTouchable(true);
			idPopup.setOutsideTouchable(true);
			// PopupWindow needs a background drawable for outside touches and back presses to
			// dismiss it together with setOutsideTouchable.
			idPopup.setBackgroundDrawable(new BitmapDrawable());

			int[] loc = new int[2];
			numberEdit.getLocationOnScreen(loc);

			ListView idListView = popupView.findViewById(R.id.idlist);
			idListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					if(idPopup != null){
						idPopup.dismiss();
						numberEdit.setText(appMobiles.get(arg2));
					}	
				}
			});

			idListView.setAdapter(new MobileAdapter());
			// Places the popup just below the number field, shifted right by the width of the
			// more_number button.
			idPopup.showAtLocation(numberEdit,Gravity.NO_GRAVITY, loc[0] + findViewById(R.id.more_number).getWidth(), loc[1] + numberEdit.getHeight());
			Rect r = new Rect();
			idPopup.getContentView().getWindowVisibleDisplayFrame(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the image to the system crop activity with a 1:1 frame and 240x240 output. return-data
	 * asks for the bitmap in the result's "data" extra, which onActivityResult reads.
	 */
	public  void cropImage(Uri uri) {
		try {

			// 裁剪图片意图
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// 裁剪框的比例，1：1
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// 裁剪后输出图片的尺寸大小
			intent.putExtra("outputX", 240);
			intent.putExtra("outputY", 240);

			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CROP_IMAGE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With a file name, ImageLoader may return a bitmap at once, which is shown immediately, and
	 * its listener applies a bitmap delivered later. Both are rounded with radius 8. An empty or
	 * null name shows the rounded default_header drawable.
	 */
	public void loadHeadImage(String fileName, final ImageView headView) {
		try {

			if (fileName != null && !"".equals(fileName)) {

				ImageLoader loader = new ImageLoader(ContactEditActivity.this, new ImageLoader.OnImageLoadListener() {

					@Override
					public void onImageLoaded(String arg0, Bitmap arg1) {
						if (headView != null && arg1 != null) {
							headView.setImageBitmap(AppUtils.toRoundBitmap(arg1, 8.0f));
						}
					}
				});
				Bitmap bitmap = loader.loadDeviceIcon(null, 0, fileName, true, false, 2, "");
				if (bitmap != null) {
					headView.setImageBitmap(AppUtils.toRoundBitmap(bitmap, 8.0f));
				}
			} else {
				headView.setImageBitmap(AppUtils
						.drawableToRoundBitmap(getResources().getDrawable(R.drawable.default_header), 8.0f));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when addressList is null or empty; otherwise it checks each AddressListBean
	 * entry's phone against the contact's mobile and skips entries of other types.
	 */
	public boolean isDuplicateContact(ContactBean contact) {
		if (addressList == null || addressList.size() == 0) {

			return false;
		}
		for (Object item : addressList) {
			if (item instanceof AddressListBean) {
				AddressListBean data = (AddressListBean) item;
				if (contact.getMobile() == data.getPhone()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Ignores data and crops the file at AppUtils.photoPath; when that path is null, nothing
	 * happens.
	 */
	private void cropCapturedPhoto(Intent data) {
		try {

			Uri uri;
			if (AppUtils.photoPath != null) {
				uri = Uri.fromFile(new File(AppUtils.photoPath));
				cropImage(uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void cropGalleryPhoto(Intent data) {
		try {

			Uri uri = data.getData();
			if (uri != null) {
				cropImage(uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * resultCode is not checked, so each branch relies on data, or on AppUtils.photoPath, being
	 * present. The camera branch does not require data, because a capture written to EXTRA_OUTPUT
	 * may return none.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {

			if (requestCode == REQUEST_PICTURE && data != null) {
				cropGalleryPhoto(data);
			} else if (requestCode == REQUEST_CAMERA_IMAGE) {

				cropCapturedPhoto(data);
			} else if (requestCode == REQUEST_CROP_IMAGE && data != null && data.getExtras() != null) {

				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				if (bitmap != null) {
					// The cropped bitmap is saved as photo.png, and its path is kept for the
					// upload.
					photoPath = AppUtils.saveBitmap(bitmap, "photo.png");

					headIcon.setImageBitmap(bitmap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Maps key labels (A to D, SOS, and digits 0 to 9) to their icon drawables.
	 */
	public void initKeyIcons() {
		//conf key A B C D
		keyIconMap.put("A", R.drawable.contact_key_a);
		keyIconMap.put("B", R.drawable.contact_key_b);
		keyIconMap.put("C", R.drawable.contact_key_c);
		keyIconMap.put("D", R.drawable.contact_key_d);
		//conf sos
		keyIconMap.put("SOS", R.drawable.contact_sos);
		// num key
		keyIconMap.put("1", R.drawable.contact_key_1);
		keyIconMap.put("2", R.drawable.contact_key_2);
		keyIconMap.put("3", R.drawable.contact_key_3);
		keyIconMap.put("4", R.drawable.contact_key_4);
		keyIconMap.put("5", R.drawable.contact_key_5);
		keyIconMap.put("6", R.drawable.contact_key_6);
		keyIconMap.put("7", R.drawable.contact_key_7);
		keyIconMap.put("8", R.drawable.contact_key_8);
		keyIconMap.put("9", R.drawable.contact_key_9);
		keyIconMap.put("0", R.drawable.contact_key_0);
	}

	public ArrayList<String> keyList = new ArrayList<String>();

	/**
	 * Looks up config by device type, then by project id. The project's "contact" section takes
	 * precedence over the device-level one and supplies limit and the key array. If the device
	 * type has no entry, both configs become null and keyList stays empty.
	 */
	public void loadKeyConfig() {
		try {

			JSONArray keyArray = null;
			int configPlatformId = userDevice.getDeviceType();
			int configProjectId = userDevice.getProjectId();
			try {
				deviceConfig = (JSONObject) ToroApplication.getDeviceConfigs().get(String.valueOf(configPlatformId));
			} catch (JSONException e) {
				e.printStackTrace();
				deviceConfig = null;
				projectConfig = null;
				return;
			}
			try {
				projectConfig = (JSONObject) deviceConfig.get(String.valueOf(configProjectId));
			} catch (JSONException e1) {
				e1.printStackTrace();
				projectConfig = null;
			}
			JSONObject config = null;
			JSONObject pConfig = null;
			JSONObject subContactConfig = null;
			try {
				subContactConfig = deviceConfig.getJSONObject("contact");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (projectConfig != null) {
				try {
					pConfig = (JSONObject) projectConfig.get("contact");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (pConfig != null) {

				config = pConfig;
				try {
					contactLimit = config.getInt("limit");
					keyArray = config.getJSONArray("key");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (subContactConfig != null) {

				config = subContactConfig;
				try {
					contactLimit = config.getInt("limit");
					keyArray = config.getJSONArray("key");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (keyArray != null && keyArray.length() > 0) {
				for (int i = 0; i < keyArray.length(); i++) {
					try {
						keyList.add(keyArray.get(i).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// "Not bound" is put at index 0, so a config key at index i shows at spinner
				// position i + 1, which matches the letter arithmetic in initViews.
				keyList.add(0, getString(R.string.not_bind));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads "has" and "limit" from the project "sos" section, or else from the device "sos"
	 * section. If deviceConfig is null, the outer catch leaves sosEnabled false and sosLimit 0.
	 */
	public void loadSosConfig() {
		try {

			JSONObject config = null;
			JSONObject pConfig = null;
			JSONObject subSosConfig = null;
			try {
				subSosConfig = deviceConfig.getJSONObject("sos");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (projectConfig != null) {
				try {
					pConfig = (JSONObject) projectConfig.get("sos");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (pConfig != null) {

				config = pConfig;
				try {
					sosEnabled = config.getInt("has") == 1;
				} catch (JSONException e) {
					sosEnabled = false;
					e.printStackTrace();
				}
				try {
					sosLimit = config.getInt("limit");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (subSosConfig != null) {

				config = subSosConfig;
				try {
					sosEnabled = config.getInt("has") == 1;
				} catch (JSONException e) {
					sosEnabled = false;
					e.printStackTrace();
				}
				try {
					sosLimit = config.getInt("limit");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Order matters: the intent supplies userDevice for the key config, the key config sets
	 * deviceConfig and projectConfig for the SOS config, and initViews needs keyList and
	 * sosEnabled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			setContentView(R.layout.contact_edit_layout);
			loadContactFromIntent();
			initKeyIcons();
			loadKeyConfig();
			loadSosConfig();
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
