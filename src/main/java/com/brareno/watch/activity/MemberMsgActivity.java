/*
 * Shows one tracked device's profile taken from the shared user context and lets the user edit it
 * on the device itself. A ViewFlipper holds a summary page at index 0 and edit pages 1 to 6, added
 * in onCreate order: first number, remark, password, second number, sex, birthday. Tapping a
 * summary row slides to its page, and the back button or back key returns to page 0. Each save
 * runs an ApiRequests call on a worker thread, stores the response in a field and posts a code (1
 * modify, 2 remove, 3 head icon, 4 admin change) that processMessage dispatches on the main
 * thread. applyModifyResult picks the field to update from the page still displayed. Head icons go
 * from camera or gallery through a crop to an upload, and the monitoring rate uses its own dialog
 * and monitorHandler.
 */
package com.brareno.watch.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.District;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.model.LocatorAdmin;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.ChangeAdminResponse;
import com.pridanor.together.api.response.DeviceIconResponse;
import com.pridanor.together.api.response.DeviceModifyResponse;
import com.pridanor.together.api.response.FriendsRemoveResponse;
import com.pridanor.together.api.response.LocatorControlResponse;
import com.pridanor.together.api.util.BroadcastCallback;
import com.pridanor.together.api.util.BroadcastUtil;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.utils.encoding.StringEncoder;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device Setting Activity
 * */
public class MemberMsgActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton = null;      // 返回键
    private View headerIconView;
    private View devicePhoneRow = null;       // 设备号码
    private View devicePhoneRow2 = null;
    private View sexRow = null;
    private View birthdayRow = null;
    private View areaRow = null;
    private View boyRow = null;
    private View girlRow = null;
    private TextView sexText = null;
    private TextView birthdayText = null;
    private TextView districtText = null;
    private View pwdView;
    private View qrcodeView;
    /**
     * Page 0 is the summary and pages 1 to 6 are the edit forms, in the order onCreate adds them.
     * The displayed index also decides which field applyModifyResult copies into locator.
     */
    private ViewFlipper editFlipper = null;
    private EditText phoneInput = null;
    private EditText remarkInput = null;
    private EditText phoneInput2 = null;
    /**
     * Points at phoneInput or phoneInput2 and is set when a number row is tapped. The shared setOK
     * handler reads it, so it stays null until a number row has been opened.
     */
    private EditText currentInput = null;
    private Button okButton = null;
    private Button remarkOkButton;
    private Button commitPwdButton = null;
    private View remarkNameRow;
    private TextView titleView;
    private TextView phoneText = null;
    private TextView monitorStatusText = null;
    private TextView phoneText2 = null;
    /**
     * Replaced in onCreate by the device looked up by id. The save methods and result handlers
     * write edits into this object.
     */
    private Locator locator = new Locator();
    private TextView remarkText = null;
    private TextView saveSexText = null;
    private TextView saveBirthdayText = null;
    private DatePicker birthdayPicker;
    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText reNewPwdInput;
    private CheckBox oldPwdToggle;
    private CheckBox reNewPwdToggle;
    private CheckBox newPwdToggle;
    /**
     * Set by showProgress7 to a fresh non-cancelable dialog on each call. processMessage dismisses
     * it whenever a result code arrives.
     */
    private ProgressDialog progressDialog20;
    private ImageView headerIcon = null;
    private ImageView boyIcon = null;
    private ImageView girlIcon = null;

    /**
     * Device id from the "currentUserId" extra, used to look up locator.
     */
    int currentUserId = 0;
    /**
     * Written by the worker threads of sendModifyRequest and savePassword and read by
     * applyModifyResult on code 1. Each thread resets it to null first, so a thrown ApiException
     * leaves it null.
     */
    private DeviceModifyResponse modifyResponse = null;
    /**
     * Shared by plain removal (requestDeleteMember) and admin change (requestChangeAdmin). It is
     * read by handleDeleteResult and by case 4 of processMessage.
     */
    private FriendsRemoveResponse removeResponse = null;

    /**
     * Result of the head icon upload, reset to null before each upload and read by
     * handleHeadIconResult on code 3.
     */
    private DeviceIconResponse headerIconResponse;
    /**
     * Written by the setMonitorRate worker thread and read by monitorHandler.
     */
    private LocatorControlResponse monitorResponse;

    /**
     * Comes from the "type" extra, -1 when absent. Value 6 means a District came with the extras
     * and the close broadcast is ignored; onCreate also checks for 2.
     */
    private int entryType;
    Handler messageHandler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Date the birthday picker shows. The month is 0-based, as DatePicker uses it;
     * initBirthdayPicker sets these from the saved birthday or today, and the picker listener
     * updates them.
     */
    private int birthYear;
    private int birthMonth;
    private int birthDay;

    /**
     * Plain-text passwords kept by submitPassword. applyModifyResult encodes newPassword again
     * when page 3 succeeds, because the input fields have been cleared by then.
     */
    String newPassword = "";
    String oldPassword = "";

    /**
     * Cropped 120x120 bitmap from request 2000. applyHeadIcon rounds it and saves it only after
     * the upload succeeds.
     */
    private Bitmap headerBitmap = null;
    int compressQuality = 100;
    Bitmap avatarBitmap = null;
    Bitmap thumbBitmap = null;
    /**
     * Camera and gallery chooser overlay. showChooseHeader inflates it once, and after that it is
     * only shown or hidden.
     */
    private View chooseHeaderView = null;
    View chooseBottomView = null;
    private Dialog monitorDialog = null;
    /**
     * Location type for monitor requests: 1 when the GPS radio is checked, 10 for the other radio.
     * It starts from the locator and is written back to it only after a successful monitor
     * response.
     */
    private int gpsStatus = 0;

    /**
     * Index into monitorRates and monitorLabels of the row checked in the monitor dialog.
     */
    private int monitorRateIndex = 0;
    private MonitorRateAdapter monitorAdapter = null;
    private Button commitValueButton = null;
    private RadioGroup locTypeGroup = null;
    private TextView locTypeIndex = null;
    private ListView monitorList = null;
    /**
     * Labels and rates are parallel arrays: row i shows monitorLabels[i] and sends monitorRates[i]
     * minutes. Row 0 has rate 0, turns monitoring off, and is the only label shown without the
     * minute suffix.
     */
    private int[] monitorLabels = {R.string.jiankong_0, R.string.jiankong_2, R.string.jiankong_3,
            R.string.jiankong_4, R.string.jiankong_5};
    private int[] monitorRates = {0, 5, 10, 15, 30};
    /**
     * Rate sent by the latest setMonitorRate call, kept so that monitorHandler can apply it to
     * locator once the response is known.
     */
    private int selectedRate = 0;
    /**
     * Runs on the main thread after each monitor request. On success it stores the rate, the
     * switch flag (0 for rate 0, otherwise 1) and gpsStatus in locator, and the label shows for
     * example "10" plus the minute string. A failed or missing response only shows a toast and
     * leaves locator unchanged.
     */
    private Handler monitorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                dismissCommitProgress();
                if (monitorResponse != null) {
                    if (monitorResponse.isSuccess()) {
                        locator.setMonitorRate(selectedRate);
                        if (selectedRate == 0) {
                            monitorStatusText.setText(R.string.monitor_rate_close);
                            locator.setIsSwitchOn(0);
                        } else {
                            monitorStatusText.setText(selectedRate + getString(R.string.minite));
                            locator.setIsSwitchOn(1);
                        }
                        locator.setGpsStatus(gpsStatus);
                        Toast.makeText(MemberMsgActivity.this, monitorResponse.getMessage(MemberMsgActivity.this), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MemberMsgActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MemberMsgActivity.this, R.string.refresh_failed, Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                dismissCommitProgress();
                ex.printStackTrace();
            }
        }

    };
    Handler emptyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    private BroadcastUtil closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.membermsg_activity);

            editFlipper = findViewById(R.id.viewFlipper);
            backButton = findViewById(R.id.msg_back);
            backButton.setOnClickListener(this);

            initCloseReceiver();
            Bundle bundle = getIntent().getExtras();
            currentUserId = bundle.getInt("currentUserId");
            entryType = bundle.getInt("type", -1);
            // The cast assumes the device stored under this id is a Locator.
            locator = (Locator) ToroApplication.userContext.getDeviceById(currentUserId);
            titleView = findViewById(R.id.setting_title);
            refreshTitle();

            gpsStatus = locator.getGpsStatus();
            // For entry type 6, the district passed in the extras replaces the locator's own
            // before the summary page is built.
            if (entryType == 6) {
                District district = (District) bundle.getSerializable("intentDistrict");
                locator.setDistrict(district);
            }
            // build the pages of the edit flipper
            initMemberView();
            initNameEditor();
            initRemarkEditor();
            initPasswordEditor();
            initPhoneEditor();
            initSexEditor();
            initBirthdayEditor();

            if (entryType == 2) {
                messageHandler4.sendEmptyMessage(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void initCloseReceiver() {
        // A broadcast with the action string "Intent.ACTION_CLOSE_ACTIVITY" closes this screen
        // unless it was opened with entry type 6. onDestroy unregisters the receiver.
        closeReceiver = new BroadcastUtil(new BroadcastCallback() {
            @Override
            public void onBroadcast(Intent intent) {
                if (entryType != 6) finish();
            }
        });
        registerReceiver(closeReceiver, closeReceiver.createIntentFilter(new String[]{"Intent.ACTION_CLOSE_ACTIVITY"}));
    }

    /**
     * Builds flipper page 0 from set_member_msg. Each field shows its stored value, or the not-set
     * string in red when the value is missing.
     */
    private void initMemberView() {
        try {
            View personalSettingLayoutChild = LayoutInflater.from(this).inflate(
                    R.layout.set_member_msg, null);
            headerIconView = personalSettingLayoutChild.findViewById(R.id.setHeaderIconView);
            headerIcon = personalSettingLayoutChild.findViewById(R.id.header_icon);
            devicePhoneRow = personalSettingLayoutChild
                    .findViewById(R.id.device_phone_number);
            devicePhoneRow2 = personalSettingLayoutChild
                    .findViewById(R.id.device_phone_number2);

            sexRow = personalSettingLayoutChild.findViewById(R.id.rl_sex);
            birthdayRow = personalSettingLayoutChild.findViewById(R.id.rl_birthday);
            sexText = personalSettingLayoutChild.findViewById(R.id.tv_sex);
            birthdayText = personalSettingLayoutChild.findViewById(R.id.tv_birthday);

            pwdView = personalSettingLayoutChild.findViewById(R.id.setPwdView);
            qrcodeView = personalSettingLayoutChild.findViewById(R.id.setqrcodeView);
            remarkNameRow = personalSettingLayoutChild.findViewById(R.id.remarkNameView);

            View unfollowButton = personalSettingLayoutChild.findViewById(R.id.unfollow_platform);
            unfollowButton.setOnClickListener(this);

            loadHeadIcon(locator);

            remarkText = personalSettingLayoutChild.findViewById(R.id.remarkName);
            monitorStatusText = personalSettingLayoutChild.findViewById(R.id.status);
            // isSwitchOn 0 shows the off text. Otherwise the label is the rate followed by the
            // minute unit, so a rate of 15 gives "15" plus the minute string.
            if (locator.isSwitchOn == 0) {
                monitorStatusText.setText(R.string.monitor_rate_close);
            } else {
                monitorStatusText.setText(locator.getMonitorRate() + getString(R.string.minite));
            }
            phoneText = personalSettingLayoutChild.findViewById(R.id.phoneNumber);
            phoneText2 = personalSettingLayoutChild.findViewById(R.id.phoneNumber2);

            editFlipper.addView(personalSettingLayoutChild);

            String phone = locator.getMobile();

            // For the first number, null, empty and "0" all count as unset.
            if (phone == null || "".equals(phone) || "0".equals(phone)) {
                phoneText.setText(R.string.setting_email_noset);
                phoneText.setTextColor(Color.RED);
            } else {
                phoneText.setText(phone);
            }

            // Sex codes: -1 is unset, 0 is boy, and any other value is girl.
            int sex = locator.getSex();
            if (sex == -1) {
                sexText.setText(R.string.setting_email_noset);
                sexText.setTextColor(Color.RED);
            } else if (sex == 0) {
                sexText.setText(R.string.boy);
            } else {
                sexText.setText(R.string.girl);
            }

            String birthday = locator.getBirthday();
            if (birthday == null || birthday.equals("")) {
                birthdayText.setText(R.string.setting_email_noset);
                birthdayText.setTextColor(Color.RED);
            } else {
                birthdayText.setText(birthday);
            }
            String phone2 = locator.getMobile2();
            // For the second number only null and "0" count as unset, so an empty string is shown
            // as it is. savePhone writes "0" when this number is cleared.
            if (phone2 != null && !"0".equals(phone2)) {
                phoneText2.setText(phone2);
            } else {
                phoneText2.setText(R.string.setting_email_noset);
                phoneText2.setTextColor(Color.RED);
            }
            String name = locator.getNickName();
            String remarkName = locator.getRemarkName();
            // A non-empty remark name wins over the nickname. If both are empty, the not-set text
            // is shown.
            if (remarkName != null && !"".equals(remarkName)) {
                remarkText.setText(remarkName);
            } else if (name != null && !"".equals(name)) {
                remarkText.setText(name);
            } else {
                remarkText.setText(R.string.setting_email_noset);
                remarkText.setTextColor(Color.RED);
            }

            checkRole(personalSettingLayoutChild);
            setupSubviews(personalSettingLayoutChild);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupSubviews(View personalSettingLayoutChild2) {
    }

    @Override
    protected boolean processMessage(Message msg) {
        try {
            progressDialog20.dismiss();
            switch (msg.what) {
                case 1:
                    applyModifyResult();
                    break;
                case 2:
                    handleDeleteResult();
                    break;
                case 3:
                    handleHeadIconResult();
                    break;
                case 4:
                    // Message 4 comes after a hand-over of the admin role. On success this user's
                    // role becomes 2 and the page closes.
                    if (removeResponse != null && removeResponse.isSuccess()) {
                        locator.setMyRoleToLocator(2);
                        Toast.makeText(this, "转让管理员权限成功!", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Makes this activity the click listener of the summary rows. The header icon is looked up
     * through the activity's window, so page 0 must already be in the flipper; initMemberView adds
     * the page before it calls this method.
     */
    public void checkRole(View personalSettingLayoutChild2) {
        try {
            remarkNameRow.setOnClickListener(this);
            devicePhoneRow.setOnClickListener(this);
            devicePhoneRow2.setOnClickListener(this);
            sexRow.setOnClickListener(this);
            birthdayRow.setOnClickListener(this);
            qrcodeView.setOnClickListener(this);
            findViewById(R.id.header_icon).setOnClickListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onLocatorLoaded(Locator locator3) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 1000 && data != null) {   // gallery
                handleGalleryResult(data);
            } else if (requestCode == 1001) {  // camera
                // The data of the camera result is not used; the photo path comes from
                // AppUtils.photoPath instead.
                handleCameraResult(data);
            } else if (requestCode == 2000 && data != null && data.getExtras() != null) { // crop
                // Because cropImage sets return-data, the cropped bitmap arrives in the extras
                // under "data".
                headerBitmap = (Bitmap) data.getExtras().get("data");
                if (headerBitmap != null) {
                    final String path = AppUtils.saveBitmap(headerBitmap, "photo_r.jpg");
                    showProgress7(getString(R.string.edit_commit_waiting));
                    // Reset before the thread starts, so that an ApiException leaves it null and
                    // handleHeadIconResult shows the failure toast.
                    headerIconResponse = null;
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                headerIconResponse = com.pridanor.together.api.request.ApiRequests
                                        .uploadDeviceIcon(locator, new File(path));
                            } catch (ApiException e) {
                                e.printStackTrace();
                            } finally {
                                // Posted in finally so that code 3 reaches handleHeadIconResult,
                                // and the dialog is dismissed, whether the upload succeeded or
                                // failed.
                                messageHandler.sendEmptyMessage(3);
                            }
                            AppUtils.deletePhotoFile();
                        }
                    }.start();
                }
            } else if (requestCode == 6) {
                // A result without a district keeps the current one. The label is refreshed either
                // way.
                if (data.getSerializableExtra("intentDistrict") != null) {
                    District district = (District) data.getSerializableExtra("intentDistrict");
                    locator.setDistrict(district);
                }
                District district = locator.getDistrict();
                if (district == null) {
                    districtText.setText(R.string.setting_email_noset);
                    districtText.setTextColor(Color.RED);
                } else {
                    // The label is country, province and city joined by single spaces.
                    districtText.setText(district.getCountry() + " " + district.getProvince() + " " + district.getCity());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On a successful response it reads the new icon path from the "face" key of the JSON body and
     * applies it. It then broadcasts action_refresh_memberlist with the updated locator under
     * "user". A response that is present but unsuccessful shows no toast; only a null response
     * does.
     */
    private void handleHeadIconResult() {
        try {
            progressDialog20.dismiss();
            if (headerIconResponse != null) {
                if (headerIconResponse.isSuccess()) {
                    try {
                        JSONObject jObject = new JSONObject(headerIconResponse.getBody());
                        String face = jObject.getString("face");
                        applyHeadIcon(face);
                        Intent intent = new Intent();
                        intent.setAction("action_refresh_memberlist");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user", locator);
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles code 1. The field to copy into locator is chosen by the page still displayed and
     * read from that page's inputs or picker fields, not from the response; the non-cancelable
     * progress dialog keeps the user on that page until this runs. Afterwards the matching summary
     * label turns gray, the flipper slides back to page 0, and the title is refreshed because it
     * shows the remark name.
     */
    private boolean applyModifyResult() {
        try {
            hideKeyboard();
            if (modifyResponse != null && modifyResponse.isSuccess()) {
                Toast.makeText(this, modifyResponse.getMessage(this), Toast.LENGTH_SHORT).show();
                if (editFlipper.getDisplayedChild() == 1) {
                    locator.setMobile(phoneInput.getText().toString().trim());
                } else if (editFlipper.getDisplayedChild() == 2) {
                    locator.setRemarkName(remarkInput.getText().toString().trim());
                } else if (editFlipper.getDisplayedChild() == 3) {
                    // For page 3 the password is encoded again from the kept plain text. This is
                    // the same value submitPassword already put on locator.
                    locator.setPassword(StringEncoder.encode(newPassword));
                } else if (editFlipper.getDisplayedChild() == 4) {
                    locator.setMobile2(phoneInput2.getText().toString().trim());
                } else if (editFlipper.getDisplayedChild() == 5) {
                    // For page 5, a visible boy icon means 0 and anything else means 1, the same
                    // rule saveSex used.
                    locator.setSex(boyIcon.getVisibility() == View.VISIBLE ? 0 : 1);
                } else if (editFlipper.getDisplayedChild() == 6) {
                    // birthMonth stays 0-based, so adding 1 rebuilds the same string that was
                    // sent.
                    locator.setBirthday(birthYear + "-" + (birthMonth + 1) + "-" + birthDay);
                }

                onLocatorLoaded(locator);

                hideKeyboard();
                // Page 3 has no summary label, so it only goes through the shared steps after this
                // chain.
                if (editFlipper.getDisplayedChild() == 1) {
                    phoneText.setText(locator.getMobile());
                    phoneText.setTextColor(getResources().getColor(R.color.gray));
                } else if (editFlipper.getDisplayedChild() == 2) {
                    refreshRemarkText(locator);
                    remarkText.setTextColor(getResources().getColor(R.color.gray));
                } else if (editFlipper.getDisplayedChild() == 4) {
                    phoneText2.setText(locator.getMobile2());
                    phoneText2.setTextColor(getResources().getColor(R.color.gray));
                } else if (editFlipper.getDisplayedChild() == 5) {
                    if (locator.getSex() == 0) {
                        sexText.setText(R.string.boy);
                    } else {
                        sexText.setText(R.string.girl);
                    }
                    sexText.setTextColor(getResources().getColor(R.color.gray));
                } else if (editFlipper.getDisplayedChild() == 6) {
                    birthdayText.setText(locator.getBirthday());
                    birthdayText.setTextColor(getResources().getColor(R.color.gray));
                }

                AppUtils.pushRightAnimation(this, editFlipper);
                editFlipper.setDisplayedChild(0);
                refreshTitle();
            } else {
                Toast.makeText(this, modifyResponse.getSafeMessage(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * Sends the picked image to cropImage. A result without a URI does nothing.
     */
    private void handleGalleryResult(Intent data) {
        try {
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                cropImage(selectedImage);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Crops the file at AppUtils.photoPath. Nothing happens if that path is null.
     */
    private void handleCameraResult(Intent data) {
        try {
            String temp = AppUtils.photoPath;
            if (temp != null) {
                cropImage(Uri.fromFile(new File(temp)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes the field focusable, focuses it, and asks the input method to show the soft keyboard
     * for it with flags 0.
     */
    private void focusAndShowKeyboard(EditText input) {
        try {
            input.setFocusable(true);
            input.setFocusableInTouchMode(true);
            input.requestFocus();
            ((InputMethodManager) input.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE)).showSoftInput(input, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the activity's locator, not its argument. It shows the remark name when that is
     * non-empty, otherwise the nickname.
     */
    private void refreshRemarkText(Device device) {
        try {
            remarkText.setText((locator.getRemarkName() != null && !"".equals(locator.getRemarkName())) ? locator.getRemarkName() : locator.getNickName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the progress dialog, then calls modifyDeviceProfile on a worker thread with the user
     * profile, the partial Device and the mode. Callers use mode 1 for name, 2 for phone, 4 for
     * sex and 5 for birthday. Code 1 is posted in finally, so applyModifyResult runs even when the
     * call throws.
     */
    private void sendModifyRequest(final Device locator2, final int mode) {
        try {
            showProgress7(getString(R.string.commit_msg));
            new Thread() {
                public void run() {
                    super.run();
                    modifyResponse = null;
                    try {
                        modifyResponse = com.pridanor.together.api.request.ApiRequests.modifyDeviceProfile(
                                ToroApplication.userContext.getProfile(), locator2, mode);
                    } catch (ApiException e) {
                        e.printStackTrace();
                    } finally {
                        messageHandler.sendEmptyMessage(1);
                    }
                }
            }.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Matches only if the whole string is made of one or more of these: ASCII letters, digits,
     * dots, whitespace, CJK ideographs U+4E00 to U+9FA5, Unicode punctuation, and curly quotes.
     * "Tom 2" passes. "a+b" fails because + is a symbol, not punctuation. An empty string fails
     * because of the +.
     */
    private boolean isValidRemark(String string) {
        Pattern pattern = Pattern.compile("^[A-Za-z\\d\\.\\s\\u4E00-\\u9FA5\\p{P}‘’“”]+$");
        return pattern.matcher(string).matches();
    }

    /**
     * The title shows the remark name, or the nickname when the remark is null or empty. Nothing
     * happens while locator is null.
     */
    private void refreshTitle() {
        try {
            if (locator != null) {
                String name = locator.getNickName();
                String local = (locator.getRemarkName() == null || "".equals(locator
                        .getRemarkName())) ? name
                        : locator.getRemarkName();
                titleView.setText(local);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles code 2, both for a plain removal and for a mode-0 admin change. On success the
     * device is removed from the user context, action_refresh_memberlist is broadcast with action
     * "delete", and the screen closes. On failure the server's message is shown. A null response,
     * left by a thrown ApiException, shows nothing.
     */
    private void handleDeleteResult() {
        try {
            if (removeResponse != null) {
                if (removeResponse.isSuccess()) {
                    ToroApplication.userContext.removeDevice(locator.getDeviceId());
                    Toast.makeText(this, removeResponse.getMessage(this), Toast.LENGTH_SHORT)
                            .show();
                    Intent intent = new Intent();
                    intent.setAction("action_refresh_memberlist");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", locator);
                    bundle.putString("action", "delete");
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                    finish();
                } else {
                    Toast.makeText(this, removeResponse.getMessage(this), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The negative button carries the OK label and starts the removal; the positive button is the
     * cancel button.
     */
    private void showDeleteConfirm() {
        try {
            AlertDialog.Builder confirmMsgDialog = new AlertDialog.Builder(this);
            confirmMsgDialog.setMessage(R.string.info_delete_member_tip);
            confirmMsgDialog.setTitle(R.string.info_delete_member_tip_msg);
            confirmMsgDialog.setIcon(null);
            confirmMsgDialog.setNegativeButton(getString(R.string.button_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            requestDeleteMember();
                            dialog.dismiss();
                        }
                    });

            confirmMsgDialog.setPositiveButton(getString(R.string.button_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            confirmMsgDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls removeFriend on a worker thread. Code 999, with the device id as obj, is posted only
     * when the response code is 1. Code 2 is then posted from finally so that handleDeleteResult
     * runs.
     */
    private void requestDeleteMember() {
        try {
            showProgress7(getString(R.string.dialog_delete_request));
            new Thread() {
                public void run() {
                    super.run();
                    try {
                        removeResponse = com.pridanor.together.api.request.ApiRequests
                                .removeFriend(ToroApplication.userContext
                                        .getProfile(), locator);
                    } catch (ApiException e) {
                        e.printStackTrace();
                    } finally {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        if (removeResponse != null && removeResponse.getCode() == 1) {
                            Message message = new Message();
                            message.obj = locator.getDeviceId();
                            message.what = 999;
                            messageHandler.sendMessage(message);
                        }
                        messageHandler.sendEmptyMessage(2);
                    }
                }
            }.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Previews the picked rate on the summary label before it is committed. The location-type
     * choice is shown only for a non-zero rate; for example, index 3 shows "15" plus the minute
     * string and reveals the radio group.
     */
    private void updateMonitorRateText(int index) {
        try {
            if (index == 0) {
                monitorStatusText.setText(R.string.monitor_rate_close);
                locTypeGroup.setVisibility(View.GONE);
                locTypeIndex.setVisibility(View.GONE);
            } else { // monitor on
                monitorStatusText.setText(monitorRates[index] + getString(R.string.minite));
                locTypeGroup.setVisibility(View.VISIBLE);
                locTypeIndex.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls controlLocator on a worker thread with three values: 3 when type is 1 and 1 otherwise;
     * a switch flag of 0 for rate 0 and 1 otherwise; and the rate as text. Rate 10 with gpsStatus
     * 1 sends 3, 1, "10", while rate 0 with gpsStatus 10 sends 1, 0, "0". monitorHandler gets
     * message 0 from finally.
     */
    private void setMonitorRate(final int rate, final int type) {
        try {
            selectedRate = rate;
            showCommitProgress();
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        monitorResponse = com.pridanor.together.api.request.ApiRequests
                                .controlLocator(ToroApplication.userContext.getProfile(),
                                        locator, type == 1 ? 3 : 1, rate == 0 ? 0 : 1, rate + "");
                    } catch (ApiException e) {
                        dismissCommitProgress();
                        e.printStackTrace();
                    } finally {
                        monitorHandler.sendEmptyMessage(0);
                    }
                }
            }.start();
        } catch (Exception e) {
            dismissCommitProgress();
            e.printStackTrace();
        }
    }

    /**
     * Stores the server path, shows the rounded crop and hides the red dot. It then saves the crop
     * locally under the path's last segment, slash included, so ".../icons/a.jpg" gives "/a.jpg".
     * A path without "/" makes substring(-1) throw, which is caught after the view has already
     * been updated.
     */
    private void applyHeadIcon(String face) {
        try {
            locator.setHeadIcon(face);
            Bitmap bitmap = null;
            bitmap = AppUtils.toRoundBitmap(headerBitmap, 8f);
            headerIcon.setImageBitmap(bitmap);
            View v = headerIconView.findViewById(R.id.icon_need_alter);
            v.setVisibility(View.GONE);
            String picName = locator.getHeadIcon().substring(
                    locator.getHeadIcon().lastIndexOf("/"));
            AppUtils.saveBitmapCreatingDir(headerBitmap, picName);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Page 1, the first number editor. Its OK button has id setOK, which page 4 shares, so onClick
     * reads the text through currentInput and savePhone tells the pages apart by the displayed
     * index.
     */
    private void initNameEditor() {
        try {
            View setNameLayout = (View) LayoutInflater.from(this).inflate(
                    R.layout.viewflipper_setname, null);
            phoneInput = setNameLayout.findViewById(R.id.editview);
            okButton = setNameLayout.findViewById(R.id.setOK);
            okButton.setOnClickListener(this);
            editFlipper.addView(setNameLayout);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the choice into locator at once, then sends a Device holding only the sex and the
     * device id, with mode 4.
     */
    private void saveSex(int choose) {
        try {
            locator.setSex(choose);
            // This local Device shadows the field, so this.locator below is still the activity's
            // device.
            Device locator = new Device();
            locator.setSex(choose);
            locator.setDeviceId(this.locator.getDeviceId());
            sendModifyRequest(locator, 4);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Validation is left to AppUtils.isPhoneValid, which receives the page index, so pages 1 and 4
     * can follow different rules. On page 1, a number equal to the logged-in user's own mobile is
     * not sent; promptChangePhone offers the personal settings instead. On page 4, an empty entry
     * is sent as "0", the value the summary treats as unset.
     */
    private void savePhone(String phone) {
        try {
            if (!AppUtils.isPhoneValid(phone, editFlipper.getDisplayedChild())) {
                Toast.makeText(this, R.string.reg_phone_len_tip, Toast.LENGTH_LONG).show();
            } else if (editFlipper.getDisplayedChild() == 1) {  // number1
                if (phone.equals(ToroApplication.userContext.getProfile().getMobile())) {
                    promptChangePhone();
                } else {
                    Device locator = new Device();
                    locator.setMobile(phone);
                    locator.setDeviceId(this.locator.getDeviceId());
                    sendModifyRequest(locator, 2);
                }
            } else {  //number2
                Device locator = new Device();
                if (phone == null || "".equals(phone)) {
                    locator.setMobile2("0");
                } else {
                    locator.setMobile2(phone);
                }
                locator.setDeviceId(this.locator.getDeviceId());
                sendModifyRequest(locator, 2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists the members in admins for the hand-over dialog and checks the radio of the row whose
     * id equals selectedAdminId. A tap therefore only needs to change that id and call
     * notifyDataSetChanged. Rows reuse convertView when one is given.
     */
    class AdminListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return admins.size();
        }

        @Override
        public Object getItem(int index) {
            return admins.get(index);
        }

        @Override
        public long getItemId(int index) {
            return admins.get(index).getId();
        }

        @Override
        public View getView(int index, View container, ViewGroup group) {
            if (container == null) {
                container = LayoutInflater.from(MemberMsgActivity.this).inflate(
                        R.layout.delete_member_select_admin_item, null);
            }
            try {
                ImageView adminIcon = container.findViewById(R.id.admin_head_icon);
                TextView adminName = container.findViewById(R.id.admin_name);
                RadioButton adminSelected = container.findViewById(R.id.admin_is_selected);
                LocatorAdmin locatorAdmin = (LocatorAdmin) getItem(index);
                loadImageInto(locatorAdmin.getTx(), adminIcon);
                adminName.setText(locatorAdmin.getName());
                adminSelected.setChecked(locatorAdmin.getId() == selectedAdminId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return container;
        }
    }

    /**
     * Filled by showAdminChooser before the list is shown. The adapter's getCount reads it, so it
     * must be set before the adapter is used.
     */
    private List<LocatorAdmin> admins;
    private ListView adminList = null;
    private AdminListAdapter adminAdapter = new AdminListAdapter();
    /**
     * Id of the member picked in the admin dialog. It starts at the first member and changes on
     * every row tap.
     */
    private int selectedAdminId = 0;

    /**
     * Preselects the first member, so callers must pass a non-empty member list; onClick checks
     * that the size is above 0. The negative button carries the OK label and sends the chosen id
     * with the mode, and cancel just closes the dialog.
     */
    private void showAdminChooser(final int mode) {
        admins = locator.getMembers();
        selectedAdminId = admins.get(0).getId();
        AlertDialog.Builder adminDialog = new AlertDialog.Builder(this);
        View container = LayoutInflater.from(this).inflate(
                R.layout.delete_member_select_admin, null);
        adminList = container.findViewById(R.id.admin_list);
        adminList.setAdapter(adminAdapter);
        adminList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                selectedAdminId = admins.get(position).getId();
                adminAdapter.notifyDataSetChanged();
            }
        });
        adminDialog.setView(container);
        adminDialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestChangeAdmin(selectedAdminId, mode);
            }
        }).setPositiveButton(R.string.cancel, null).show();
    }

    /**
     * Calls changeAdmin on a worker thread with the user id, the device id, the chosen member id
     * and the mode. removeResponse is reset first, so a thrown ApiException leaves it null. On
     * response code 1 it posts 888 for a hand-over or 999 for mode 0, with the device id as obj,
     * before the result code.
     */
    private void requestChangeAdmin(final int selectedAdminId2, final int mode) {
        try {
            showProgress7(getString(R.string.dialog_delete_request));
            new Thread() {
                public void run() {
                    super.run();
                    removeResponse = null;
                    ChangeAdminResponse changedResponse = null;
                    try {
                        changedResponse = com.pridanor.together.api.request.ApiRequests
                                .changeAdmin(ToroApplication.userContext.getUserId(), locator.getDeviceId(), selectedAdminId2, mode);
                        // The change is wrapped as a remove response with the same code, so that
                        // handleDeleteResult can treat it the same way as a plain removal.
                        removeResponse = new FriendsRemoveResponse();
                        removeResponse.setCode(changedResponse.getCode());
                        removeResponse.setMessage(changedResponse.getSafeMessage());
                    } catch (ApiException e) {
                        if (progressDialog20 != null) {
                            if (progressDialog20.isShowing()) {
                                progressDialog20.dismiss();
                            }
                        }
                        e.printStackTrace();
                    } finally {
                        if (changedResponse != null) {
                            if (changedResponse.getCode() == 1) {
                                Message message = new Message();
                                message.obj = locator.getDeviceId();
                                message.what = mode != 0 ? 888 : 999;
                                messageHandler.sendMessage(message);
                            }
                        }
                        // mode 0 removes the member, otherwise the admin role is handed over
                        messageHandler.sendEmptyMessage(mode == 0 ? 2 : 4);
                    }

                }
            }.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rejects empty names and names that fail AppUtils.isValidLength. Otherwise it sets the
     * nickname on locator and sends only the nickname, with mode 1. On success applyModifyResult
     * stores the text of remarkInput as the remark name.
     */
    private void saveRemark(String name) {
        try {
            if (name == null || "".equals(name)) {
                Toast.makeText(this, R.string.remark_name_null, Toast.LENGTH_LONG).show();
            } else if (!AppUtils.isValidLength(name)) {
                Toast.makeText(this, R.string.remark_name_len, Toast.LENGTH_LONG).show();
            } else {
                locator.setNickName(name);
                Device locator = new Device();
                locator.setNickName(name);
                locator.setDeviceId(this.locator.getDeviceId());
                sendModifyRequest(locator, 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike the other save methods, this one sends the whole locator, which submitPassword has
     * just given the encoded new password, together with the encoded old password, through
     * modifyDevice. Code 1 is posted from finally.
     */
    private void savePassword(final String oldPassword2) {
        try {
            showProgress7(getString(R.string.commit_msg));
            new Thread() {
                public void run() {
                    super.run();
                    modifyResponse = null;
                    try {
                        modifyResponse = com.pridanor.together.api.request.ApiRequests.modifyDevice(
                                ToroApplication.userContext.getProfile(), locator, oldPassword2);
                    } catch (ApiException e) {
                        e.printStackTrace();
                    } finally {
                        messageHandler
                                .sendEmptyMessage(1);
                    }
                }
            }.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates a new non-cancelable dialog on each call and replaces the reference, so only the
     * latest dialog can be dismissed through progressDialog20.
     */
    private void showProgress7(String msg) {
        try {
            progressDialog20 = new ProgressDialog(this);
            progressDialog20.setMessage(msg);
            progressDialog20.setCancelable(false);
            progressDialog20.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Page 2, the remark name editor. onClick prefills it when the remark row is tapped.
     */
    private void initRemarkEditor() {
        try {
            View setRemarkLayout = (View) LayoutInflater.from(this).inflate(
                    R.layout.viewflipper_setremark_name, null);
            remarkInput = setRemarkLayout.findViewById(R.id.remarkview);
            remarkInput.setHint(R.string.reg_user_name);
            remarkOkButton = setRemarkLayout.findViewById(R.id.remarkOK);
            remarkOkButton.setOnClickListener(this);
            editFlipper.addView(setRemarkLayout);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Page 3, the password editor. Each check box switches its own field between visible text and
     * masked text; unchecking restores TYPE_CLASS_TEXT with the password variation.
     */
    private void initPasswordEditor() {
        try {
            pwdFormView = LayoutInflater.from(this).inflate(R.layout.viewflipper_setpwd_view, null);
            oldPwdInput = pwdFormView.findViewById(R.id.old_pwd);
            newPwdInput = pwdFormView.findViewById(R.id.new_pwd);
            reNewPwdInput = pwdFormView.findViewById(R.id.re_new_pwd);
            commitPwdButton = pwdFormView.findViewById(R.id.commitPwdButton);
            commitPwdButton.setOnClickListener(this);
            oldPwdToggle = pwdFormView.findViewById(R.id.cb_select);
            reNewPwdToggle = pwdFormView.findViewById(R.id.cb_selectrenewpwd);
            newPwdToggle = pwdFormView.findViewById(R.id.cb_selectnewpwd);
            oldPwdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        oldPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        oldPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                                | InputType.TYPE_CLASS_TEXT);
                    }
                }
            });
            reNewPwdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        reNewPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        reNewPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                                | InputType.TYPE_CLASS_TEXT);
                    }
                }
            });
            newPwdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        newPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        newPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                                | InputType.TYPE_CLASS_TEXT);
                    }
                }
            });
            editFlipper.addView(pwdFormView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Page 4, the second number editor. okButton is reassigned here, and the page 1 button keeps
     * its listener because that listener was set earlier.
     */
    private void initPhoneEditor() {
        try {
            View setPhoneLayout = (View) LayoutInflater.from(this).inflate(
                    R.layout.viewflipper_setphone_view, null);
            phoneInput2 = setPhoneLayout.findViewById(R.id.editview);
            okButton = setPhoneLayout.findViewById(R.id.setOK);
            okButton.setOnClickListener(this);
            editFlipper.addView(setPhoneLayout);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Page 5, the sex editor. The icons start from the saved sex: 1 shows girl and 0 shows boy.
     * For -1 both icons keep their layout visibility.
     */
    private void initSexEditor() {
        try {
            View setSexLayout = (View) LayoutInflater.from(this).inflate(
                    R.layout.msg_sex_view, null);
            boyRow = setSexLayout.findViewById(R.id.rl_boy);
            boyRow.setOnClickListener(this);
            girlRow = setSexLayout.findViewById(R.id.rl_girl);
            girlRow.setOnClickListener(this);
            boyIcon = setSexLayout.findViewById(R.id.iv_boy);
            girlIcon = setSexLayout.findViewById(R.id.iv_gril);
            if (locator.getSex() == 1) {
                girlIcon.setVisibility(View.VISIBLE);
            } else if (locator.getSex() == 0) {
                boyIcon.setVisibility(View.VISIBLE);
            }
            saveSexText = setSexLayout.findViewById(R.id.tv_save_sex);
            saveSexText.setOnClickListener(this);
            editFlipper.addView(setSexLayout);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called at setup and again each time the birthday row is tapped, so the picker restarts from
     * the saved birthday, or from today when none is set. A saved "2010-11-23" gives year 2010,
     * month 10 (0-based) and day 23. Only NumberFormatException is caught here, so a birthday with
     * fewer than three dash-separated parts throws ArrayIndexOutOfBoundsException to the caller's
     * catch.
     */
    private void initBirthdayPicker() {
        try {
            // birthdayView is set only by initBirthdayEditor; until then this method does nothing.
            if ((birthdayView != null)) {
                birthdayPicker = birthdayView.findViewById(R.id.dp_birthday);
                saveBirthdayText = birthdayView.findViewById(R.id.tv_save_birthday);
                saveBirthdayText.setOnClickListener(this);
                if (locator.getBirthday() == null || locator.getBirthday().equals("")) {
                    Calendar c = Calendar.getInstance();
                    birthYear = c.get(Calendar.YEAR);
                    birthMonth = c.get(Calendar.MONTH);
                    birthDay = c.get(Calendar.DAY_OF_MONTH);
                } else {
                    String birthday = locator.getBirthday().trim();
                    String[] arr = birthday.split("-");
                    birthYear = Integer.parseInt(arr[0]);
                    birthMonth = Integer.parseInt(arr[1]) - 1;
                    birthDay = Integer.parseInt(arr[2]);
                }
                birthdayPicker.init(birthYear, birthMonth, birthDay, new DatePicker.OnDateChangedListener() {
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        birthYear = year;
                        birthMonth = monthOfYear;
                        birthDay = dayOfMonth;
                    }
                });
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Page 6. The view is inflated before initBirthdayPicker runs because that method reads
     * birthdayView.
     */
    private void initBirthdayEditor() {
        try {
            birthdayView = LayoutInflater.from(this).inflate(R.layout.msg_birthday, null);
            initBirthdayPicker();
            editFlipper.addView(birthdayView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks in this order: all three fields filled, the old password 4 to 16 characters, the new
     * and repeated passwords exactly 6 characters each, and the two equal. The first failed check
     * shows its toast and stops. Old "abcd" with new "123456" twice goes on to submitPassword.
     */
    private void validatePasswordForm() {
        try {
            String oldPwd = oldPwdInput.getText().toString().trim();
            String newPwd = newPwdInput.getText().toString().trim();
            String renewPwd = reNewPwdInput.getText().toString().trim();
            if ("".equals(oldPwd) || oldPwd == null || ("".equals(newPwd) || newPwd == null)
                    || ("".equals(renewPwd) || renewPwd == null)) {
                Toast.makeText(MemberMsgActivity.this, R.string.reg_pwd_null_tip,
                        Toast.LENGTH_SHORT).show();
            } else if (oldPwd.length() < 4 || oldPwd.length() > 16 || newPwd.length() != 6
                    || renewPwd.length() != 6) {
                Toast.makeText(MemberMsgActivity.this, R.string.edit_pwd_error_len,
                        Toast.LENGTH_SHORT).show();
            } else if (!newPwd.equals(renewPwd)) {
                Toast.makeText(MemberMsgActivity.this, R.string.reg_re_pwd_not_same,
                        Toast.LENGTH_SHORT).show();
            } else {
                submitPassword();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Re-reads the fields and requires an alphanumeric new password of 6 to 16 characters. It then
     * clears the three inputs, puts the encoded new password on locator and sends the encoded old
     * one. Because the inputs are cleared here, applyModifyResult uses newPassword instead of
     * reading them.
     */
    private void submitPassword() {
        try {
            newPassword = newPwdInput.getText().toString().trim();
            oldPassword = oldPwdInput.getText().toString().trim();
            if (AppUtils.isAlphanumeric(newPassword)) {
                if (newPassword.length() > 16 || newPassword.length() < 6) {
                    Toast.makeText(MemberMsgActivity.this, R.string.edit_pwd_error_len,
                            Toast.LENGTH_LONG).show();
                } else {
                    if (!AppUtils.isAlphanumeric(newPassword)) {
                        Toast.makeText(MemberMsgActivity.this, R.string.edit_pwd_error,
                                Toast.LENGTH_LONG).show();
                    } else {
                        oldPwdInput.setText("");
                        newPwdInput.setText("");
                        reNewPwdInput.setText("");
                        locator.setPassword(StringEncoder.encode(newPassword));
                        savePassword(StringEncoder.encode(oldPassword));
                    }
                }
            } else {
                Toast.makeText(MemberMsgActivity.this, R.string.edit_pwd_error, Toast.LENGTH_LONG)
                        .show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Page 6 layout, set by initBirthdayEditor and read by initBirthdayPicker.
     */
    View birthdayView;

    @Override
    public void onClick(View source) {
        try {
            if (!AppUtils.isDuplicateCall()) {   // ignore rapid repeated clicks
                switch (source.getId()) {
                    // Both number pages use id setOK. currentInput, set when the row was tapped,
                    // supplies the text.
                    case R.id.setOK:
                        hideKeyboard();
                        savePhone(currentInput.getText().toString().trim());
                        break;
                    case R.id.tv_save_sex:
                        hideKeyboard();
                        saveSex(boyIcon.getVisibility() == View.VISIBLE ? 0 : 1);
                        break;
                    case R.id.tv_save_birthday:
                        hideKeyboard();
                        saveBirthday();
                        break;
                    case R.id.msg_back:
                        // Back from an edit page returns to page 0. On page 0, an owner (role 1)
                        // cannot leave while the first number shows as unset or empty.
                        if (editFlipper.getDisplayedChild() != 0) {
                            hideKeyboard();
                            AppUtils.pushRightAnimation(this, editFlipper);
                            editFlipper.setDisplayedChild(0);
                        } else {
                            if (phoneText != null) {
                                if (locator.getMyRoleToLocator() == 1 && (phoneText.getText().equals(getString(R.string.setting_email_noset)) || phoneText.getText().equals(""))) {
                                    Toast.makeText(MemberMsgActivity.this, R.string.set_device_phone,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                finish();
                            } else {
                                finish();
                            }
                        }
                        break;
                    case R.id.tv_changeAdmin:
                        // Hands the admin role over (mode 1). This needs other members and role 1.
                        if (locator.getMembers() != null && locator.getMembers().size() > 0 && locator.getMyRoleToLocator() == 1) {
                            showAdminChooser(1);
                        } else {
                            Toast.makeText(MemberMsgActivity.this, "无其它家庭成员", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.unfollow_platform:
                        // An owner with other members must pick a new admin first, through mode 0.
                        // Anyone else gets the plain removal confirmation.
                        if (locator.getMembers() != null && locator.getMembers().size() > 0 && locator.getMyRoleToLocator() == 1) {
                            showAdminChooser(0);
                        } else {
                            showDeleteConfirm();
                        }
                        break;
                    case R.id.remarkOK:
                        hideKeyboard();
                        // The regex runs before saveRemark, so an empty remark fails here with
                        // name_invalid.
                        if (isValidRemark(remarkInput.getText().toString().trim())) {
                            saveRemark(remarkInput.getText().toString().trim());
                        } else {
                            Toast.makeText(MemberMsgActivity.this, R.string.name_invalid,
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.remarkNameView:
                        AppUtils.pushLeftAnimation(this, editFlipper);
                        editFlipper.setDisplayedChild(2);
                        // Prefills the field with the remark name, falling back to the nickname.
                        remarkInput.setText((locator.getRemarkName() == null || "".equals(locator.getRemarkName())) ? locator.getNickName() : locator.getRemarkName());
                        focusAndShowKeyboard(remarkInput);
                        break;
                    case R.id.setPwdView:
                        AppUtils.pushLeftAnimation(this, editFlipper);
                        editFlipper.setDisplayedChild(3);
                        focusAndShowKeyboard(remarkInput);
                        break;
                    case R.id.commitPwdButton:
                        validatePasswordForm();
                        break;
                    case R.id.header_icon:
                        // Device types 4, 5 and 6 do not open the head-icon chooser.
                        if (locator.getDeviceType() != 4 && locator.getDeviceType() != 5 && locator.getDeviceType() != 6) {
                            showChooseHeader();
                        }
                        break;
                    case R.id.camera:
                        hideChooseHeader();
                        takePhoto();
                        break;
                    case R.id.photo:
                        hideChooseHeader();
                        pickFromGallery();
                        break;
                    case R.id.choose_back:
                    case R.id.choose_bgView:
                        hideChooseHeader();
                        break;
                    case R.id.setqrcodeView:
                        Intent intent = new Intent(this, Qrcode.class);
                        intent.putExtra("sn", locator.getSn());
                        intent.putExtra("name", locator.getName());
                        startActivity(intent);
                        break;
                    case R.id.rl_boy:
                        toggleSex(R.id.rl_boy);
                        break;
                    case R.id.rl_girl:
                        toggleSex(R.id.rl_girl);
                        break;
                    case R.id.device_phone_number:
                        AppUtils.pushLeftAnimation(this, editFlipper);
                        editFlipper.setDisplayedChild(1);
                        // currentInput must be set here before the setOK button of this page is
                        // used.
                        currentInput = phoneInput;
                        phoneInput.setText(locator.getMobile());
                        focusAndShowKeyboard(phoneInput);
                        break;
                    case R.id.device_phone_number2:  // short number
                        AppUtils.pushLeftAnimation(this, editFlipper);
                        editFlipper.setDisplayedChild(4);
                        currentInput = phoneInput2;
                        phoneInput2.setHint(R.string.short_number);
                        // A stored "0" means unset, so in that case the field is not filled.
                        if (locator.getMobile2() != null && !locator.getMobile2().equals("0")) {
                            phoneInput2.setText(locator.getMobile2());
                        }
                        focusAndShowKeyboard(phoneInput2);
                        break;
                    case R.id.rl_sex:
                        AppUtils.pushLeftAnimation(this, editFlipper);
                        editFlipper.setDisplayedChild(5);
                        break;
                    case R.id.rl_birthday:
                        // Re-initialising resets the picker to the saved date each time the page
                        // opens.
                        initBirthdayPicker();
                        AppUtils.pushLeftAnimation(this, editFlipper);
                        editFlipper.setDisplayedChild(6);
                        break;
                    case R.id.modify_gps_control:
                        showMonitorDialog();
                        break;
                    case R.id.commitvalue:
                        // Commits the rate picked in the dialog together with the current
                        // gpsStatus.
                        monitorDialog.dismiss();
                        setMonitorRate(monitorRates[monitorRateIndex], gpsStatus);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the camera app to write the shot to a file named from the current time in milliseconds
     * plus "_head.jpg". The result comes back as request 1001.
     */
    private void takePhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppUtils
                    .getPhotoFile(System.currentTimeMillis() + "_head.jpg"))));
            startActivityForResult(intent, 1001);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks for an openable image from any app that can provide one. If no app can handle the
     * intent, a toast is shown instead.
     */
    private void pickFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            if (AppUtils.isIntentAvailable(MemberMsgActivity.this, intent)) {
                startActivityForResult(intent, 1000);
            } else {
                Toast.makeText(MemberMsgActivity.this, R.string.no_gallery_app, Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Slides the bottom panel down and hides the whole overlay only when the animation ends, so
     * the panel stays visible while it moves.
     */
    private void hideChooseHeader() {
        try {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.from_top_to_bottom);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    chooseHeaderView.setVisibility(View.GONE);
                }
            });
            chooseBottomView.startAnimation(anim);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The first call inflates the overlay, adds it to the window's decor view so it covers the
     * whole screen, and routes its four buttons to onClick. Later calls only make it visible.
     */
    private void showChooseHeader() {
        try {
            if (chooseHeaderView == null) {
                chooseHeaderView = LayoutInflater.from(this).inflate(R.layout.header_choose_view,
                        null);
                chooseBottomView = chooseHeaderView.findViewById(R.id.chooseheader_bottom_view);
                ((ViewGroup) getWindow().getDecorView()).addView(chooseHeaderView);
                chooseHeaderView.findViewById(R.id.choose_bgView).setOnClickListener(this);
                chooseHeaderView.findViewById(R.id.choose_back).setOnClickListener(this);
                chooseHeaderView.findViewById(R.id.camera).setOnClickListener(this);
                chooseHeaderView.findViewById(R.id.photo).setOnClickListener(this);
            }
            chooseHeaderView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the device's icon in the header. loadDeviceIcon returns a cached bitmap at once, or
     * the listener sets it when it arrives.
     */
    public void loadHeadIcon(Locator locator) {
        try {
            ImageLoader loader = new ImageLoader(this, new ImageLoader.OnImageLoadListener() {
                @Override
                public void onImageLoaded(String filepath, Bitmap bitmap) {
                    if (bitmap != null) {
                        headerIcon.setImageBitmap(bitmap);
                    }
                }
            });
            // cached icon is returned at once, otherwise the listener gets it later
            Bitmap bitmap = loader.loadDeviceIcon(locator, 0, "", true, true, 1, "");
            if (bitmap != null) {
                headerIcon.setImageBitmap(bitmap);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads a member icon by path and shows it rounded with radius 8, keeping the unrounded bitmap
     * in the view's tag. A null or empty path shows the default header drawable, rounded the same
     * way.
     */
    public void loadImageInto(String filepath, final ImageView imageView) {
        try {
            if (filepath != null && !"".equals(filepath)) {
                ImageLoader loader = new ImageLoader(this, new ImageLoader.OnImageLoadListener() {
                    @Override
                    public void onImageLoaded(String filepath, Bitmap bitmap) {
                        if (imageView != null && bitmap != null) {
                            imageView.setImageBitmap(AppUtils.toRoundBitmap(bitmap, 8f));
                            imageView.setTag(bitmap);
                        }
                    }
                });
                Bitmap bitmap2 = loader.loadDeviceIcon(null, 0, filepath, true, false, 2, "");
                if (bitmap2 != null) {
                    imageView.setImageBitmap(AppUtils.toRoundBitmap(bitmap2, 8f));
                    imageView.setTag(bitmap2);
                }
            } else {
                imageView.setImageBitmap(AppUtils.drawableToRoundBitmap(getResources().getDrawable(
                        R.drawable.default_header), 8f));
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the system crop action for a square 1:1 crop, scaled to 120x120 and returned as
     * bitmap data. onActivityResult reads it as request 2000.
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
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 2000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the date on locator first, then sends a Device holding only that birthday string and
     * the device id, with mode 5.
     */
    private void saveBirthday() {
        try {
            // This turns the picker's 0-based month back into a 1-based one: picker month 2 gives
            // "2015-3-7". The field itself stays 0-based.
            locator.setBirthday(birthYear + "-" + (birthMonth + 1) + "-" + birthDay);
            Device locator = new Device();
            locator.setBirthday(this.locator.getBirthday());
            locator.setDeviceId(this.locator.getDeviceId());
            sendModifyRequest(locator, 5);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(closeReceiver);
            super.onDestroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (editFlipper.getDisplayedChild() != 0) {
                    hideKeyboard();
                    AppUtils.pushRightAnimation(this, editFlipper);
                    editFlipper.setDisplayedChild(0);
                } else {
                    if (phoneText != null) {
                        if (locator.getMyRoleToLocator() == 1 && (phoneText.getText().equals(getString(R.string.setting_email_noset)) || phoneText.getText().equals(""))) {
                            Toast.makeText(MemberMsgActivity.this, R.string.set_device_phone, Toast.LENGTH_SHORT).show();
                        } else {
                            if (entryType == 1001) {
                            }
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Shown when the entered first number equals the user's own mobile. Yes shows a toast and
     * opens PersonalSettingActivity; no just closes the dialog.
     */
    private void promptChangePhone() {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.dialog_tip_title);
            dialog.setMessage(Html.fromHtml(getString(R.string.dialog_phone_number)));
            dialog.setNegativeButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Toast.makeText(MemberMsgActivity.this, R.string.dialog_change_number,
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(MemberMsgActivity.this, PersonalSettingActivity.class);
                    startActivity(intent);
                }
            });
            dialog.setPositiveButton(R.string.button_no, null);
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A tap flips both icons instead of selecting the tapped one: tapping the boy row while the
     * boy icon shows switches to girl. After any tap exactly one icon is visible, and saveSex
     * reads that.
     */
    private void toggleSex(int whichSex) {
        try {
            if (whichSex == R.id.rl_boy) {
                if (boyIcon.getVisibility() == View.VISIBLE) {
                    boyIcon.setVisibility(View.GONE);
                    girlIcon.setVisibility(View.VISIBLE);
                } else {
                    boyIcon.setVisibility(View.VISIBLE);
                    girlIcon.setVisibility(View.GONE);
                }
            } else {
                if (girlIcon.getVisibility() == View.VISIBLE) {
                    girlIcon.setVisibility(View.GONE);
                    boyIcon.setVisibility(View.VISIBLE);
                } else {
                    girlIcon.setVisibility(View.VISIBLE);
                    boyIcon.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (locator.getHeadIcon() != null && !"".equals(locator.getHeadIcon())) {
                View v = headerIconView.findViewById(R.id.icon_need_alter);
                v.setVisibility(View.GONE);
            } else {
                View v = headerIconView.findViewById(R.id.icon_need_alter);
                v.setVisibility(View.VISIBLE);   // red dot: no head icon yet
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A separate dialog used for monitor requests and closed by dismissCommitProgress. It is not
     * progressDialog20, so processMessage never closes it.
     */
    private void showCommitProgress() {
        try {
            commitDialog = new ProgressDialog(this);
            commitDialog.setMessage(getString(R.string.commit_msg));
            commitDialog.setCancelable(false);
            commitDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void dismissCommitProgress() {
        if (commitDialog != null && commitDialog.isShowing()) {
            commitDialog.dismiss();
        }
    }

    /**
     * Rows for the monitor dialog. A fresh row is inflated on each call, and convertView is
     * returned only if inflation fails. Clicking a row's radio does the same as clicking the row:
     * set the index, preview it and redraw.
     */
    class MonitorRateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return monitorLabels.length;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            try {
                view = LayoutInflater.from(MemberMsgActivity.this).inflate(
                        R.layout.jiankong_item, parent, false);
            } catch (Exception e) {
                e.printStackTrace();
                return convertView;
            }
            try {
                TextView labelText = view.findViewById(R.id.text);
                RadioButton radio = view.findViewById(R.id.item_radio);
                if (position == 0) {
                    labelText.setText(getString(monitorLabels[position]));
                } else {
                    labelText.setText(getString(monitorLabels[position]) + getString(R.string.minite));
                }
                if (position == monitorRateIndex) {
                    radio.setChecked(true);
                } else {
                    radio.setChecked(false);
                }
                radio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        monitorRateIndex = position;
                        updateMonitorRateText(monitorRateIndex);
                        MonitorRateAdapter.this.notifyDataSetChanged();
                    }
                });
                return view;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

    }

    /**
     * Preselects the row whose rate equals the locator's rate; with no match, the previous index
     * stays. The location-type choice is hidden for rate 0, and its radios start from the
     * locator's GPS status. The list height is fixed so that all five rows show inside the dialog.
     */
    private void showMonitorDialog() {
        try {
            for (int i = 0; i < monitorRates.length; i++) {
                if (locator.getMonitorRate() == monitorRates[i]) {
                    monitorRateIndex = i;
                    break;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.jiankong_lv);
            View jiangkongView = LayoutInflater.from(this).inflate(R.layout.start_jiangkong_view, null);
            commitValueButton = jiangkongView.findViewById(R.id.commitvalue);
            commitValueButton.setOnClickListener(this);
            monitorList = jiangkongView.findViewById(R.id.checked_radio_list);
            monitorList.setAdapter(monitorAdapter = new MonitorRateAdapter());
            fixListViewHeight(monitorList);

            monitorList.setClickable(true);
            monitorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    monitorRateIndex = position;
                    updateMonitorRateText(monitorRateIndex);
                    monitorAdapter.notifyDataSetChanged();
                }
            });
            builder.setView(jiangkongView);
            monitorDialog = builder.create();
            monitorDialog.show();
            monitorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                }
            });
            locTypeGroup = jiangkongView.findViewById(R.id.radioGroup);
            locTypeIndex = jiangkongView.findViewById(R.id.loc_type_index);
            if (locator.getMonitorRate() == 0) {
                locTypeIndex.setVisibility(View.GONE);
                locTypeGroup.setVisibility(View.GONE);
            }
            RadioButton gpsRadio = jiangkongView.findViewById(R.id.gps);
            RadioButton bsRadio = jiangkongView.findViewById(R.id.bs);
            if (locator.getGpsStatus() == 1) {
                gpsRadio.setChecked(true);
                bsRadio.setChecked(false);
            } else {
                bsRadio.setChecked(true);
                gpsRadio.setChecked(false);
            }
            // GPS location is 1, base station location is 10
            locTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.gps) {
                        gpsStatus = 1;
                    } else {
                        gpsStatus = 10;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Progress dialog for monitor requests, created by showCommitProgress.
     */
    private ProgressDialog commitDialog;
    /**
     * Page 3 layout, holding the three password fields and their toggles.
     */
    private View pwdFormView;

    /**
     * Hides the soft keyboard for the focused view. It does nothing when no view has focus.
     */
    private void hideKeyboard() {
        try {
            if (getCurrentFocus() != null)
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Measures each row with unconstrained specs and sets the list height to their sum plus one
     * divider between each pair of rows. Five rows of 48 px with 1 px dividers give 240 + 4 = 244.
     */
    public void fixListViewHeight(ListView listView) {
        try {
            // size the list to the sum of its item heights so it is fully shown
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            int totalHeight = 0;
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
                View listViewItem = listAdapter.getView(i, null, listView);
                listViewItem.measure(0, 0);
                totalHeight += listViewItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            int dividerHeight = listView.getDividerHeight();
            int height = totalHeight + ((listAdapter.getCount() - 1) * dividerHeight);
            params.height = height;
            listView.setLayoutParams(params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
