/*
 * Shows and edits the signed-in account's profile: avatar, nickname, alternate phone, email,
 * region and password, along with logout. A ViewFlipper holds a summary page at index 0 and edit
 * pages for name (1), alternate phone (2), email (3) and password (4). The index of the shown page
 * also tells processMessage which field a server reply belongs to. Edits are written into the
 * device field and sent on a background thread, which then posts message 0 (profile or password)
 * or message 1 (avatar upload) so the reply is applied on the handler. An avatar change runs from
 * the camera or gallery to the system crop screen and then to upload, linked through
 * onActivityResult request codes 1001, 1000 and 2000.
 */
package com.brareno.watch.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.District;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.DeviceIconResponse;
import com.pridanor.together.api.response.DeviceModifyResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.commons.LogUtil;
import com.pridanor.together.commons.PreferenceStore;
import com.pridanor.together.commons.StorageUtils;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.service.NotifyService;
import com.pridanor.together.utils.encoding.StringEncoder;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable row, button and overlay control registers this activity as its listener, so all
 * taps arrive in onClick and are dispatched by view id.
 */
public class PersonalSettingActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText reNewPwdEdit;
	private CheckBox showOldPwdCheck;
	private CheckBox showNewPwdCheck;
	private CheckBox showReNewPwdCheck;
	/**
	 * Reply to the last avatar upload. It is set to null before each upload, so processMessage can
	 * tell a request that threw (still null) from a server answer.
	 */
	private DeviceIconResponse iconResponse;

	private View phoneRow;
	private View emailRow;
	private PreferenceStore prefs;

	private View regionRow;
	private View pwdRow;
	private ImageView backButton = null;
	private View msgView;
	private View nameEditView;
	private View phoneEditView;
	private View emailEditView;
	private View pwdEditView;
	private Button quitButton;
	private TextView emptyTextView = null;
	/**
	 * Profile being edited. init replaces it with the application's profile, and the setter calls
	 * made on it are what submitSetting and submitPassword send.
	 */
	private Device device = new Device();
	private ImageView headerIconView = null;
	private TextView userNameView = null;
	private TextView phoneText = null;
	private TextView alternatePhoneText = null;
	private TextView emailText = null;
	private TextView pwdText = null;
	private View headerIconRow;
	private View nameRow;
	private View activeView = null;
	private TextView regionText = null;
	/**
	 * Page 0 is the summary and pages 1 to 4 are the edit pages added by the init*Page methods.
	 * Those indices are hard-coded in showEditPage, showPwdEdit, saveEditedField and
	 * processMessage, so the order in which pages are added must stay the same.
	 */
	private ViewFlipper settingFlipper = null;
	private TextView titleText = null;
	private EditText editText = null;
	/**
	 * Summary-page TextView that processMessage fills with pendingValue after a successful save.
	 * onClick points it at the matching row before it opens an edit page.
	 */
	private TextView targetText = null;
	private String logTag = "PersonalMsgActivity";
	private Button commitPwdButton = null;
	/**
	 * Reply to the last profile or password request. The worker thread writes it before posting
	 * message 0, and processMessage clears it after use.
	 */
	private DeviceModifyResponse modifyResponse = null;
	private ProgressDialog progressDialog24;
	/**
	 * Bitmap returned by the crop screen, kept so updateHeadIcon can show and save it once the
	 * upload succeeds.
	 */
	private Bitmap croppedBitmap = null;
	int jpegQuality = 100;
	Bitmap avatarBitmap = null;
	Bitmap pendingBitmap = null;
	private View chooseHeaderView = null;
	View chooseBottomView = null;
	/**
	 * Trimmed text being submitted. processMessage and updateLocalPassword read it back after the
	 * reply arrives.
	 */
	String pendingValue = null;
	private ProgressDialog waitDialog = null;

	/**
	 * The flipper and the profile must be in place before the page builders run, and the builders
	 * add pages at indices 0 to 4 in exactly this sequence. An exception at any step skips every
	 * later step after the stack trace is printed.
	 */
	private void init() {
		try {
			prefs = new PreferenceStore(this);
			settingFlipper = findViewById(R.id.settingViewFlipper);
			device = ToroApplication.userContext.getProfile();
			device.setDeviceType(4);
			initMsgPage();
			initNameEditPage();
			initPhoneEditPage();
			initEmailEditPage();
			initPwdEditPage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showWaitDialog(int msgId) {
		try {
			waitDialog = new ProgressDialog(PersonalSettingActivity.this);
			waitDialog.setMessage(getString(msgId));
			waitDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showEditPage(int timelineTemp, int editTextId, String type) {
		try {
			AppUtils.pushLeftAnimation(this, settingFlipper);
			settingFlipper.setDisplayedChild(timelineTemp);
			editText = settingFlipper.getCurrentView().findViewById(
					R.id.editview);
			// timelineTemp is the flipper index and type is the current value. Pages other than 2
			// and 4 are prefilled with the value directly. Page 2 always gets the short_number
			// hint and is left empty when the value is "0". For example, an unset alternate phone
			// ("0") opens as an empty field showing the hint, while "12345" opens prefilled.
			if (timelineTemp != 4 && timelineTemp != 2) {
				editText.setText(type);
			}

			if (timelineTemp == 2) {
				editText.setHint(R.string.short_number);
				if (!type.equals("0")) {
					editText.setText(type);
				}
			}
			focusAndShowKeyboard(editText);
			titleText.setText(editTextId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The camera result is read from the file at AppUtils.photoPath rather than from data. Nothing
	 * happens when that path is null.
	 */
	private void handleCameraResult(Intent data) {
		try {
			String filePath = AppUtils.photoPath;
			if (filePath != null) {
				Uri outUri = Uri.fromFile(new File(filePath));
				cropImage(outUri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null or recycled bitmap falls back to the default avatar drawable, because drawing a
	 * recycled bitmap throws.
	 */
	private void setHeaderBitmap(Bitmap deviceIcon) {
		try {
			if (deviceIcon != null && !deviceIcon.isRecycled()) {
				headerIconView.setImageBitmap(deviceIcon);
			} else {
				headerIconView.setImageResource(R.drawable.default_header);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The view is made focusable and given focus before the keyboard is requested, so the soft
	 * input opens for this field.
	 */
	private void focusAndShowKeyboard(EditText v) {
		try {
			v.setFocusable(true);
			v.setFocusableInTouchMode(true);
			v.requestFocus();
			InputMethodManager inputMgr = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.showSoftInput(v, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog is not cancelable, so it stays up for the whole avatar upload; the non-zero
	 * branch of processMessage dismisses it.
	 */
	private void showProgressDialog(String message) {
		try {
			progressDialog24 = new ProgressDialog(PersonalSettingActivity.this);
			progressDialog24.setMessage(message);
			progressDialog24.setCancelable(false);
			progressDialog24.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Page 1's OK button leads to saveEditedField. titleText, found here, is the activity-level
	 * title shared by every page, so showEditPage, showPwdEdit and processMessage depend on this
	 * method having run.
	 */
	private void initNameEditPage() {
		try {
			nameEditView = LayoutInflater.from(this).inflate(
					R.layout.viewflipper_setname, null);
			nameEditView.findViewById(R.id.setOK).setOnClickListener(this);
			settingFlipper.addView(nameEditView, 1);
			titleText = findViewById(R.id.titleMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handlePickedImage(Intent data) {
		try {
			Uri imageUri = data.getData();
			if (imageUri != null) {
				cropImage(imageUri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Page 2 (alternate phone) uses the same setOK flow as the name page.
	 */
	private void initPhoneEditPage() {
		try {
			phoneEditView = LayoutInflater.from(this).inflate(
					R.layout.viewflipper_setphone_view, null);
			phoneEditView.findViewById(R.id.setOK).setOnClickListener(this);
			settingFlipper.addView(phoneEditView, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Sends the edited profile field to the server; the result is handled in processMessage
	private void submitSetting(final int type) {
		// The finally block posts message 0 even when ApiException is thrown, so the wait dialog
		// always closes. In that case modifyResponse stays null and processMessage only returns to
		// the summary page. type is 1, 2 or 3, matching the field set on device.
		try {
			showWaitDialog(R.string.commit_msg);
			new Thread() {
				public void run() {
					super.run();
					try {
						modifyResponse = ApiRequests.modifyDeviceProfile(
								ToroApplication.userContext.getProfile(),
								device, type);
					} catch (ApiException e) {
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
	 * The argument is the icon path from the server reply. The local copy is named from the last
	 * "/" onward, slash included; for example, "users/a/face.jpg" is saved as "/face.jpg". The
	 * view shows a rounded version, while the file keeps the unrounded croppedBitmap.
	 */
	private void updateHeadIcon(String pitcureURl) {
		try {
			device.setHeadIcon(pitcureURl);
			Bitmap iconShow = AppUtils.toRoundBitmap(croppedBitmap, 8.0F);
			headerIconView.setImageBitmap(iconShow);
			AppUtils.saveBitmapCreatingDir(
					croppedBitmap,
					device.getHeadIcon().substring(
							device.getHeadIcon().lastIndexOf("/")));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Page 3 (email) uses the same setOK flow as the name page.
	 */
	private void initEmailEditPage() {
		try {
			emailEditView = LayoutInflater.from(this).inflate(
					R.layout.viewflipper_setemail_view, null);
			emailEditView.findViewById(R.id.setOK).setOnClickListener(this);
			settingFlipper.addView(emailEditView, 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches the whole string against one or more letters, digits, CJK ideographs in U+4E00 to
	 * U+9FA5, Unicode punctuation or curly quotes. For example, "Tom_1" passes because the
	 * underscore counts as punctuation, "Tom 1" fails on the space, and an empty string fails.
	 */
	private boolean isValidName(String nickName) {
		boolean isValid = false;
		String expression = "^[A-Za-z\\d\\u4E00-\\u9FA5\\p{P}‘’“”]+$";
		CharSequence inputStr = nickName;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;

	}

	/**
	 * Uses the same worker and message-0 pattern as submitSetting, but calls modifyDevice with the
	 * encoded old password. The encoded new password is already on device at this point.
	 */
	private void submitPassword(final String oldPassword) {
		try {
			showWaitDialog(R.string.commit_msg);
			new Thread() {
				public void run() {
					super.run();
					try {
						modifyResponse = ApiRequests.modifyDevice(
								ToroApplication.userContext.getProfile(),
								device, oldPassword);
					} catch (ApiException e) {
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
	 * Page 4 has its own commit button, which leads to validatePwdForm instead of setOK. Each
	 * checkbox switches its own field between visible text and masked password input.
	 */
	private void initPwdEditPage() {
		try {
			pwdEditView = LayoutInflater.from(this).inflate(
					R.layout.viewflipper_setpwd_view, null);
			oldPwdEdit = pwdEditView.findViewById(R.id.old_pwd);
			newPwdEdit = pwdEditView.findViewById(R.id.new_pwd);
			reNewPwdEdit = pwdEditView.findViewById(R.id.re_new_pwd);
			commitPwdButton = (Button) pwdEditView
					.findViewById(R.id.commitPwdButton);
			commitPwdButton.setOnClickListener(this);
			showOldPwdCheck = (CheckBox) pwdEditView
					.findViewById(R.id.cb_select);
			showReNewPwdCheck = (CheckBox) pwdEditView
					.findViewById(R.id.cb_selectrenewpwd);
			showNewPwdCheck = (CheckBox) pwdEditView
					.findViewById(R.id.cb_selectnewpwd);
			showOldPwdCheck
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								oldPwdEdit
										.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							} else {
								oldPwdEdit
										.setInputType(InputType.TYPE_CLASS_TEXT
												| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							}
						}
					});
			showReNewPwdCheck
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								reNewPwdEdit
										.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							} else {
								reNewPwdEdit
										.setInputType(InputType.TYPE_CLASS_TEXT
												| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							}
						}
					});
			showNewPwdCheck
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								newPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							} else {
								newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							}
						}
					});

			settingFlipper.addView(pwdEditView, 4);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike showEditPage, this opens page 4 without prefilling any text or requesting the
	 * keyboard.
	 */
	private void showPwdEdit() {
		try {
			AppUtils.pushLeftAnimation(this, settingFlipper);
			settingFlipper.setDisplayedChild(4);
			titleText.setText(R.string.edit_pwd_title);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the summary page from device and wires its rows. The image loader can return a bitmap
	 * at once and can also report one later through its listener; both paths go through
	 * setHeaderBitmap.
	 */
	private void initMsgPage() {
		try {
			msgView = LayoutInflater.from(this).inflate(
					R.layout.viewflipper_msg, null);
			settingFlipper.addView(msgView, 0);
			backButton = findViewById(R.id.setting_back);
			backButton.setOnClickListener(this);

			quitButton = msgView.findViewById(R.id.bt_quit);
			quitButton.setOnClickListener(this);
			headerIconView = msgView.findViewById(R.id.header_icon);
			ImageLoader loader = new ImageLoader(this,
					new ImageLoader.OnImageLoadListener() {

						@Override
						public void onImageLoaded(String resUri, Bitmap bitmap) {
							if (bitmap != null) {
								setHeaderBitmap(bitmap);
							}
						}
					});
			Bitmap bitmap = loader.loadDeviceIcon(device, 0, "", true, true, 1,
					"");
			if (bitmap != null) {
				setHeaderBitmap(bitmap);
			}
			userNameView = msgView.findViewById(R.id.userName);
			userNameView.setText(device.getNickName());
            phoneText = msgView.findViewById(R.id.phoneNumber);
            // A null or empty mobile number shows the setting_null_msg text.
            if(!"".equals(device.getMobile())  && device.getMobile()!=null){
               phoneText.setText(device.getMobile());
            }else{
                phoneText.setText(R.string.setting_null_msg);
            }
			alternatePhoneText = msgView.findViewById(R.id.phoneNumber2);
            // Both null and "0" mean the alternate phone is unset, and the row then shows the
            // not-set text in red.
            if(device.getMobile2()!=null && !device.getMobile2().equals("0")){
                alternatePhoneText.setText(device.getMobile2());
            }else{
                alternatePhoneText.setText(R.string.setting_email_noset);
                alternatePhoneText.setTextColor(getResources().getColor(R.color.red));
            }
            findViewById(R.id.setPhone2View).setOnClickListener(this);
			emailText = msgView.findViewById(R.id.emailView);
			regionText = msgView.findViewById(R.id.tv_region);
			pwdText = msgView.findViewById(R.id.pwdView);
			headerIconRow = msgView.findViewById(R.id.setHeaderIconView);
			nameRow = msgView.findViewById(R.id.setNameView);
			phoneRow = msgView.findViewById(R.id.setPhoneView);
			emailRow = msgView.findViewById(R.id.setEmailView);
			regionRow = msgView.findViewById(R.id.setRegionView);
			pwdRow = msgView.findViewById(R.id.setPwdView);
			nameRow.setOnClickListener(this);
			phoneRow.setOnClickListener(this);
			pwdRow.setOnClickListener(this);
			headerIconRow.setOnClickListener(this);
			activeView = msgView.findViewById(R.id.activeView);
			activeView.setOnClickListener(this);

			if (!"".equals(device.getEmail()) && device.getEmail() != null) {
				emailText.setText(device.getEmail());
			} else {
				emailText.setText(R.string.setting_email_nobind);
			}

			District district = device.getDistrict();
			// A null district or an empty country shows not-set in red. Otherwise the row shows
			// country, province and city joined by single spaces.
			if (district == null || district.getCountry().equals("")) {
				regionText.setText(R.string.setting_email_noset);
				regionText.setTextColor(Color.RED);
			} else {
				regionText.setText(district.getCountry() + " "
						+ district.getProvince() + " " + district.getCity());
			}

			emailRow.setOnClickListener(this);
			regionRow.setOnClickListener(this);
			// The password value is never shown on the summary page.
			pwdText.setVisibility(View.INVISIBLE);

			// For this productId value, the phone, alternate phone separator, password rows and
			// the web login tip are hidden.
			if (ToroApplication.productId == 3053) {
				phoneRow.setVisibility(View.GONE);
				findViewById(R.id.phone2_line).setVisibility(View.GONE);
				findViewById(R.id.pwd_line).setVisibility(View.GONE);
				pwdRow.setVisibility(View.GONE);
				findViewById(R.id.webLoginTip).setVisibility(View.GONE);
			}
			// The alternate phone row and its separator remain visible only when the default
			// locale's language is "zh".
			Locale locale = Locale.getDefault();
			if (!("zh".equalsIgnoreCase(locale.getLanguage()))) {
				findViewById(R.id.phone2_line).setVisibility(View.GONE);
				findViewById(R.id.setPhone2View).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The bottom panel slides down first, and the whole overlay is hidden only when the animation
	 * ends, so the overlay stays visible while the panel slides out.
	 */
	private void hideChooseHeader() {
		try {
			Animation anim = AnimationUtils.loadAnimation(
					PersonalSettingActivity.this, R.anim.from_top_to_bottom);
			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					chooseHeaderView.setVisibility(View.GONE);
				}
			});
			chooseBottomView.startAnimation(anim);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The button labelled OK is the negative button and performs the logout; the cancel label sits
	 * on the positive button, which has no listener. Logout finishes all activities, resets the
	 * login flag, stores the account mobile, clears new-message state, resets the database helper,
	 * stops NotifyService and opens LoginActivity. processMessage repeats this sequence after a
	 * successful password change.
	 */
	private void showLogoutDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.account_logout));
			builder.setMessage(getString(R.string.account_logout_msg));
			builder.setNegativeButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							StorageUtils.createDeviceCfg();
							AppUtils.finishAllActivities(PersonalSettingActivity.this);
							prefs.setLoginOut("isloginout", false);
							prefs.setAccount("account", ToroApplication.userContext
									.getProfile().getMobile());
							prefs.clearNewMsg();
							DBHelper.resetInstance();
							stopService(new Intent(PersonalSettingActivity.this,
									NotifyService.class));
							Intent intent = new Intent(
									PersonalSettingActivity.this,
									LoginActivity.class);
							startActivity(intent);
							finish();
						}
					});
			builder.setPositiveButton(R.string.button_cancel, null);
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks run in this order: all three fields filled, old password 6 to 16 characters, the new
	 * fields' lengths, new equals re-entered, and finally the encoded old password equals the
	 * stored one. The first check that fails shows its toast and returns. For example, an old
	 * password of "abc12" (5 characters) stops with edit_pwd_error_len.
	 */
	private void validatePwdForm() {
		try {
			String oldPwd = oldPwdEdit.getText().toString().trim();
			String newPwd = newPwdEdit.getText().toString().trim();
			String reNewPwd = reNewPwdEdit.getText().toString().trim();
			if ("".equals(oldPwd) || oldPwd == null || "".equals(newPwd)
					|| newPwd == null || "".equals(reNewPwd) || reNewPwd == null) {
				Toast.makeText(this, R.string.reg_pwd_null_tip,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (oldPwd.length() < 6 || oldPwd.length() > 16) {
				Toast.makeText(this, R.string.edit_pwd_error_len,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (newPwd.length() < 6 || reNewPwd.length() > 16) {
				Toast.makeText(this, R.string.edit_pwd_error_len,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!newPwd.equals(reNewPwd)) {
				Toast.makeText(this, R.string.reg_re_pwd_not_same,
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// The profile stores the password in encoded form, so the typed old password is
				// encoded with StringEncoder before the comparison.
				if (!StringEncoder.encode(oldPwd).equals(
						ToroApplication.userContext.getProfile().getPassword())) {
					Toast.makeText(this, R.string.old_pwd_error,
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			changePassword();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The password submit starts on a background thread. Once the server accepts it,
	 * processMessage clears the session and sends the user to LoginActivity.
	 */
	private void changePassword() {
		// The new password must be alphanumeric and 6 to 16 characters long. device receives the
		// encoded new password before the request is sent. If the server refuses, processMessage
		// puts the encoded old password back.
		try {
			pendingValue = newPwdEdit.getText().toString().trim();
			if (!AppUtils.isAlphanumeric(pendingValue)) {
				Toast.makeText(PersonalSettingActivity.this,
						R.string.edit_pwd_error, Toast.LENGTH_LONG).show();
			} else if (pendingValue.length() > 16 || pendingValue.length() < 6) {
					Toast.makeText(PersonalSettingActivity.this,
						R.string.edit_pwd_error_len, Toast.LENGTH_LONG).show();
			} else {
				if (!AppUtils.isAlphanumeric(pendingValue)) {
					Toast.makeText(PersonalSettingActivity.this,
							R.string.edit_pwd_error, Toast.LENGTH_LONG).show();
					return;
				}
				String oldPassword = oldPwdEdit.getText().toString();

				device.setPassword(com.pridanor.together.utils.encoding.StringEncoder
						.encode(pendingValue));

				submitPassword(com.pridanor.together.utils.encoding.StringEncoder
						.encode(oldPassword));

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request 1001. The camera is told to write into a timestamped "_head.jpg" file through
	 * EXTRA_OUTPUT, so the photo comes back as a file rather than in the result intent.
	 */
	private void takePhoto() {
		try {
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra("orientation", 0);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                    AppUtils.getPhotoFile(System.currentTimeMillis() + "_head.jpg"))));
            startActivityForResult(cameraIntent, 1001);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request 1000. If no app can handle ACTION_GET_CONTENT for images, a no_gallery_app toast is
	 * shown instead.
	 */
	private void pickImage() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			if (AppUtils.isIntentAvailable(this, intent)) {
				startActivityForResult(intent, 1000);
			} else {
				Toast.makeText(PersonalSettingActivity.this,
						R.string.no_gallery_app, 0).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The overlay is inflated once and added to the window's decor view, so it sits above all
	 * content. Later calls only clear any leftover slide animation and make the overlay visible
	 * again.
	 */
	private void showChooseHeader() {
		try {
			if (chooseHeaderView == null) {
				chooseHeaderView = LayoutInflater.from(
						PersonalSettingActivity.this).inflate(
						R.layout.header_choose_view, null);
				chooseBottomView = chooseHeaderView
						.findViewById(R.id.chooseheader_bottom_view);
				((ViewGroup) getWindow().getDecorView())
						.addView(chooseHeaderView);
				chooseHeaderView.findViewById(R.id.choose_bgView)
						.setOnClickListener(PersonalSettingActivity.this);
				chooseHeaderView.findViewById(R.id.choose_back)
						.setOnClickListener(PersonalSettingActivity.this);
				chooseHeaderView.findViewById(R.id.camera)
						.setOnClickListener(PersonalSettingActivity.this);
				chooseHeaderView.findViewById(R.id.photo)
						.setOnClickListener(PersonalSettingActivity.this);
			}
			chooseBottomView.clearAnimation();
			chooseHeaderView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared OK handler for the single-field pages; the displayed flipper index decides which
	 * field is handled. Empty input is rejected with setting_msg_null. Each case validates the
	 * input, writes it into device and then submits with the matching type.
	 */
	private void saveEditedField() {
		try {
			int valueId = settingFlipper.getDisplayedChild();
			pendingValue = editText.getText().toString().trim();
			if ("".equals(pendingValue) || pendingValue == null) {
				Toast.makeText(PersonalSettingActivity.this,
						R.string.setting_msg_null, Toast.LENGTH_SHORT).show();
			} else {
				switch (valueId) {
				case 1:
					if (!AppUtils.isValidLength(pendingValue)) {
						Toast.makeText(PersonalSettingActivity.this,
								R.string.reg_name_len_tip, Toast.LENGTH_LONG)
								.show();
						return;
					}
					if (isValidName(pendingValue)) {
						device.setNickName(pendingValue);
					} else {
						Toast.makeText(PersonalSettingActivity.this,
								R.string.name_invalid, 0).show();
						return;
					}
					submitSetting(1);
					break;
				case 2:
					if (!AppUtils.isPhoneValid(pendingValue, 1)) {
						Toast.makeText(PersonalSettingActivity.this,
								R.string.reg_phone_len_tip,
								Toast.LENGTH_LONG).show();
						return;
					}
					if (pendingValue == null || "".equals(pendingValue)) {
						device.setMobile2("0");
					} else {
						device.setMobile2(pendingValue);
					}
					submitSetting(2);
					break;
				case 3:
					if (!AppUtils.isEmailValid(pendingValue)) {
						Toast.makeText(PersonalSettingActivity.this,
								R.string.edit_email_error, Toast.LENGTH_LONG)
								.show();
						return;
					}
					device.setEmail(pendingValue);
					submitSetting(3);
					break;
				case 4:
					if (!AppUtils.isAlphanumeric(pendingValue)) {
						Toast.makeText(PersonalSettingActivity.this,
								R.string.edit_pwd_error, Toast.LENGTH_LONG)
								.show();
						return;
					}
					if (pendingValue.length() > 16 || pendingValue.length() < 6) {
						Toast.makeText(PersonalSettingActivity.this,
								R.string.edit_pwd_error_len, Toast.LENGTH_LONG)
								.show();
						return;
					}
					if (!AppUtils.isAlphanumeric(pendingValue)) {
						Toast.makeText(PersonalSettingActivity.this,
								R.string.edit_pwd_error, Toast.LENGTH_LONG)
								.show();
						return;
					}
					// In this path, the password currently held on device is sent as the old one.
					String oldPwd = device.getPassword();
					device.setPassword(StringEncoder.encode(pendingValue));
					submitPassword(oldPwd);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only processMessage calls this, on the message-0 path that follows showWaitDialog in
	 * submitSetting or submitPassword.
	 */
	private void dismissWaitDialog() {
		waitDialog.dismiss();
	}

	/**
	 * Afterward the profile holds device's id and the encoded pendingValue as its password; the
	 * second setPassword overwrites the first.
	 */
	private void updateLocalPassword() {
		try{
			ToroApplication.userContext.getProfile().setPassword(targetText.getText().toString());
			pwdText.setText(device.getPassword());
			ToroApplication.userContext.getProfile().setDeviceId(device.getDeviceId());
			ToroApplication.userContext.getProfile().setPassword(StringEncoder.encode(pendingValue));
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Does nothing when no view has focus, because the window token comes from the focused view.
	 */
	private void hideKeyboard() {
		try {
			if (getCurrentFocus() != null) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The primary phone is not edited on this screen. Confirming (the negative button) opens
	 * RegistActivity with type 3 and the device id.
	 */
	private void showSetPhoneDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					PersonalSettingActivity.this);
			builder.setTitle(R.string.set_phone_tip);
			builder.setMessage(R.string.update_phone_hint);
			builder.setNegativeButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
							Intent intent = new Intent(
									PersonalSettingActivity.this,
									RegistActivity.class);
							intent.putExtra("type", 3);
							intent.putExtra("deviceId", device.getDeviceId());
							startActivity(intent);
						}
					});
			builder.setPositiveButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks a crop activity for a square 120x120 image returned inline ("return-data"). It arrives
	 * in onActivityResult as request 2000, with the bitmap under the extras key "data".
	 */
	public void cropImage(Uri uri) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 120);
			intent.putExtra("outputY", 120);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message 0 ends a profile or password request, and any other value ends an avatar upload. On
	 * success, the target row shows pendingValue and the matching profile field is updated, and a
	 * successful password change logs the user out. On failure, the server's message is shown as a
	 * toast. In every case the message-0 branch then returns to page 0.
	 */
	@Override
	protected boolean processMessage(Message msg) {
		if (msg.what == 0) {
			dismissWaitDialog();
			hideKeyboard();
			if (modifyResponse != null) {
				if (modifyResponse.isSuccess()) {
					targetText.setText(pendingValue);

					// The flipper still shows the edit page that was submitted, because it is
					// switched back to page 0 only at the end of this branch.
					if (settingFlipper.getDisplayedChild() == 1) {
						ToroApplication.userContext.getProfile().setNickName(targetText.getText().toString());
					} else if (settingFlipper.getDisplayedChild() == 2) {
                        ToroApplication.userContext.getProfile().setMobile2(targetText.getText().toString());
                    } else if (settingFlipper.getDisplayedChild() == 3) {
						ToroApplication.userContext.getProfile().setEmail(targetText.getText().toString());
						emailText.setText(device.getEmail());
					} else if (settingFlipper.getDisplayedChild() == 4) {
						updateLocalPassword();
						StorageUtils.createDeviceCfg();
						AppUtils.finishAllActivities(PersonalSettingActivity.this);
						prefs.setLoginOut("isloginout", false);
						prefs.setAccount("account", ToroApplication.userContext
								.getProfile().getMobile());
						prefs.clearNewMsg();
						DBHelper.resetInstance();
						stopService(new Intent(PersonalSettingActivity.this,
								NotifyService.class));
						Intent intent = new Intent(PersonalSettingActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					}
				} else {
					if (settingFlipper.getDisplayedChild() == 4) {
						// Puts the encoded old password back on device, so the next attempt starts
						// from the stored value.
						device.setPassword(StringEncoder.encode(oldPwdEdit.getText().toString().trim()));
					}
					Toast.makeText(this, modifyResponse.getMessage(this),
							Toast.LENGTH_SHORT).show();
				}
			}
			// Cleared so that the next request's null check cannot pick up this reply.
			modifyResponse = null;
			AppUtils.pushRightAnimation(this, settingFlipper);
			settingFlipper.setDisplayedChild(0);
			titleText.setText(R.string.personal_msg);
		} else {
			progressDialog24.dismiss();
			// A null reply means the upload threw, and refresh_failed is shown; a reply marked
			// unsuccessful shows nothing. On success, the "face" value in the JSON body becomes
			// the icon path, and an action_refresh_memberlist broadcast carries the updated device
			// under "user".
			if (iconResponse != null) {
				if (iconResponse.isSuccess()) {
					try {
						updateHeadIcon(new JSONObject(iconResponse.getBody())
								.getString("face"));
						Intent intent = new Intent();
						intent.setAction("action_refresh_memberlist");
						Bundle bundle = new Bundle();
						bundle.putSerializable("user", device);
						intent.putExtras(bundle);
						sendBroadcast(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				Toast.makeText(PersonalSettingActivity.this,
						R.string.refresh_failed, Toast.LENGTH_SHORT).show();
			}
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			LogUtil.logError(this.logTag, "onActivityResult");

			// Request codes: 1000 is the gallery, 1001 the camera, 2000 the crop screen and 6 the
			// region picker.
			if (requestCode == 1000 && data != null) {
				handlePickedImage(data);
			} else if (requestCode == 1001) {
				handleCameraResult(data);
			} else if (requestCode == 2000
					&& data != null && data.getExtras() != null) {
				croppedBitmap = (Bitmap) data.getExtras().get("data");
				if (croppedBitmap != null) {
					// The cropped bitmap is saved as photo.jpg and uploaded from that path.
					// Message 1 is posted in finally, so the progress dialog closes even when the
					// upload throws, and the temporary photo file is deleted afterward.
					final String savedPath = AppUtils.saveBitmap(
							croppedBitmap, "photo.jpg");
					showProgressDialog(getString(R.string.edit_commit_waiting));
					iconResponse = null;

					new Thread() {
						public void run() {
							try {
								iconResponse = ApiRequests.uploadDeviceIcon(
										device, new File(savedPath));
							} catch (ApiException e) {
								e.printStackTrace();
							} finally {
								messageHandler.sendEmptyMessage(1);
							}
							AppUtils.deletePhotoFile();
						}
					}.start();
				}
			} else if (requestCode == 6) {
				// The district is replaced only when the picker returned one; the region row is
				// then redrawn from device.
				if (data.getSerializableExtra("intentDistrict") != null) {
					device.setDistrict((District) data
							.getSerializableExtra("intentDistrict"));
				}
				District district = device.getDistrict();
				if (district == null) {
					regionText.setText(R.string.setting_email_noset);
					regionText.setTextColor(Color.RED);
				} else {
					regionText.setText(district.getCountry() + " "
							+ district.getProvince() + " " + district.getCity());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.choose_bgView:
			case R.id.choose_back:
				hideChooseHeader();
				break;
			case R.id.setHeaderIconView:
				showChooseHeader();
				break;
			case R.id.camera:
				hideChooseHeader();
				takePhoto();
				break;
			case R.id.photo:
				hideChooseHeader();
				pickImage();
				break;
			case R.id.setting_back:
				// Back finishes the activity only from the summary page. From an edit page, it
				// slides back to page 0 and restores the title.
				if (settingFlipper.getDisplayedChild() == 0) {
					hideKeyboard();
					finish();
				} else {
					hideKeyboard();
					AppUtils.pushRightAnimation(this, settingFlipper);
					settingFlipper.setDisplayedChild(0);
					titleText.setText(R.string.personal_msg);
				}
				break;
			case R.id.setNameView:
				targetText = userNameView;
				showEditPage(1, R.string.reg_user_name, device.getNickName());
				break;
			case R.id.setEmailView:
				if (device == null) {
					targetText = emailText;
					showEditPage(3, R.string.edit_email, "");
				} else {
					// A null email is stored as "" before the page opens, so showEditPage sets
					// real text.
					if ("".equals(device.getEmail())
							|| device.getEmail() == null) {
						device.setEmail("");
					}
					targetText = emailText;
					showEditPage(3, R.string.edit_email, device.getEmail());
				}
				break;
			case R.id.setRegionView:
				try {
					Intent intent = new Intent(PersonalSettingActivity.this,
							RegionSelect.class);
					// The same device id is sent as both deviceid and userId. The current
					// district, or an empty District, is passed in, and the choice comes back as
					// request 6.
					intent.putExtra("deviceid", device.getDeviceId());
					intent.putExtra("userId", device.getDeviceId());
					intent.putExtra("aType", 1);
					if (device.getDistrict() != null) {
						intent.putExtra("district", device.getDistrict());
					} else {
						intent.putExtra("district", new District());
					}
					startActivityForResult(intent, 6);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
            case R.id.setPhoneView:
				showSetPhoneDialog();
				break;
            case R.id.setPhone2View:
                // "0" is the stored marker for an unset alternate phone, which showEditPage turns
                // into an empty field with a hint.
                if(device.getMobile2()== null || "0".equals(device.getMobile2())){
                    device.setMobile2("0");
                }
                targetText = alternatePhoneText;
                showEditPage(2, R.string.alternate_number , device.getMobile2());
                break;
            case R.id.setPwdView:
                targetText = pwdText;
                showPwdEdit();
                break;
			case R.id.bt_quit:
				showLogoutDialog();
				break;
			case R.id.setOK:
				saveEditedField();
				break;
			case R.id.commitPwdButton:
				validatePwdForm();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.personal_msg_activity);
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// When the launching intent has type 6, its district is copied into the profile
				// before init, so the summary page shows it.
				if (bundle.getInt("type", -1) == 6) {
					ToroApplication.userContext.getProfile().setDistrict(
							(District) bundle
									.getSerializable("intentDistrict"));
				}
			}
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// Any key press first closes a visible avatar overlay. Back on an edit page returns to
			// page 0. Only otherwise does the key reach super, and the handled paths return false.
			if (chooseHeaderView != null
					&& chooseHeaderView.getVisibility() == View.VISIBLE) {
				hideChooseHeader();
			} else if (keyCode == KeyEvent.KEYCODE_BACK
					&& settingFlipper.getDisplayedChild() != 0) {
				AppUtils.pushRightAnimation(this, settingFlipper);
				settingFlipper.setDisplayedChild(0);
				titleText.setText(R.string.personal_msg);
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
