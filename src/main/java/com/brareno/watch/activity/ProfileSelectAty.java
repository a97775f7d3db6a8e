/*
 * Lets the user choose a profile mode for a device from one or two lists whose rows depend on the
 * device's guard and lessons flags. Each row is a ProfileItem pairing a mode number with a row
 * index counted across both lists; onItemClick maps a tapped position back to an index and stores
 * that item's mode, and rows whose mode equals selectedMode are drawn highlighted. With Intent
 * type 1 save sends the mode on a worker thread and handler applies it once the server succeeds;
 * with any other type save applies it locally at once. In both cases applySelection closes the
 * screen.
 */
package com.brareno.watch.activity;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.ProfileModeResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.utils.adapter.BaseListAdapter;
import com.pridanor.together.utils.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ProfileSelectAty extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView commonList, otherList;
    private TextView saveText, otherText;
    private BaseListAdapter<ProfileItem> commonAdapter, otherAdapter;
    private ArrayList<ProfileItem> commonItems, otherItems;
    private int selectedMode, originalMode, deviceId;
    private ProgressDialog progressDialog28;
    private ProfileModeResponse response;
    private int type;
    /**
     * Copied from the device in loadData: guard 1 adds the school-time row in type 1, and lessons
     * 1 adds the class row in the other layout.
     */
    private int guard, lessons;

    /**
     * Runs on the main thread after requestSave's worker finishes; the selection is applied only
     * when the server reports success.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog28 != null) {
                progressDialog28.dismiss();
            }
            if (response == null) {
                Toast.makeText(ProfileSelectAty.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
            } else {
                if (!response.isSuccess()) {
                    Toast.makeText(ProfileSelectAty.this, response.getMessage(ProfileSelectAty.this), Toast.LENGTH_SHORT).show();
                } else {
                    // 修改模式成功
                    applySelection();
                }
            }
        }
    };

    /**
     * convert runs for each visible row, giving a golden background to the row whose mode equals
     * selectedMode and white to the rest, so notifyDataSetChanged is all that is needed to move
     * the highlight.
     */
    private BaseListAdapter<ProfileItem> createAdapter(List<ProfileItem> items) {
        return new BaseListAdapter<ProfileItem>(getApplicationContext(), items, R.layout.profile_item) {
            @Override
            public void convert(ViewHolder viewHolder, ProfileItem item, int position) {
                try {
                    ((LinearLayout) viewHolder.findView(R.id.ll_profile)).setBackgroundResource(selectedMode == item.getMode() ? R.color.golden : R.color.white);
                    TextView textView = (TextView) viewHolder.findView(R.id.profilemode_name);
                    textView.setText(getString(item.getNameRes()));
                    textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(item.getIconRes()), null, null, null);
                    viewHolder.setText(R.id.profilemode_desc, getString(item.getDescRes()));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void findViews() {
        try {
            commonList = findViewById(R.id.lv_common);
            otherList = findViewById(R.id.lv_other);
            saveText = findViewById(R.id.tv_save);
            otherText = findViewById(R.id.tv_other);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showProgressDialog(String s) {
        progressDialog28 = new ProgressDialog(this);
        progressDialog28.setMessage(s);
        progressDialog28.setCanceledOnTouchOutside(false);
        progressDialog28.show();
    }

    private void bindListeners() {
        try {
            commonList.setOnItemClickListener(this);
            otherList.setOnItemClickListener(this);
            saveText.setOnClickListener(this);
            findViewById(R.id.msg_back).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the rows with indices numbered across both lists. Type 1 has only the common list:
     * school-time (mode 6) at index 0 and custom (mode 5) at index 1 when guard is 1, or custom
     * alone at index 0. Otherwise track (mode 3) is index 0 in the common list and the other list
     * holds indices 1 to 4, plus 5 for the class row when lessons is 1.
     */
    private void loadData() {
        try {
            deviceId = getIntent().getIntExtra("deviceId", 0);
            Locator device = (Locator) ToroApplication.userContext.getDeviceById(deviceId);
            // The mode extra defaults to 5 when absent.
            selectedMode = originalMode = getIntent().getIntExtra("mode", 5);
            guard = device.getGuard();
            lessons = device.getLessons();
            type = getIntent().getIntExtra("type", 1);
            commonItems = new ArrayList<ProfileItem>();
            if (type == 1) {
                otherText.setVisibility(View.GONE);
                if (guard == 1) {
                    commonItems.add(new ProfileItem(6, 0, R.string.schooltime_safeguard, R.drawable.schooltimesafeguard, R.string.profilemode_schooltime_safeguard));
                    commonItems.add(new ProfileItem(5, 1, R.string.profilemode_custom, R.drawable.profilemode_custom, R.string.profilemode_custom_tip));
                } else {
                    commonItems.add(new ProfileItem(5, 0, R.string.profilemode_custom, R.drawable.profilemode_custom, R.string.profilemode_custom_tip));
                }
                commonList.setAdapter(commonAdapter = createAdapter(commonItems));
            } else {// number 2
                otherText.setVisibility(View.VISIBLE);
                commonItems.add(new ProfileItem(3, 0, R.string.profilemode_track, R.drawable.profilemode_track, R.string.profilemode_track_tip));
                commonList.setAdapter(commonAdapter = createAdapter(commonItems));
                otherItems = new ArrayList<ProfileItem>();
                otherItems.add(new ProfileItem(2, 1, R.string.profilemode_monitoring, R.drawable.profilemode_monitoring, R.string.profilemode_monitoring_tip));
                otherItems.add(new ProfileItem(0, 2, R.string.profilemode_safe, R.drawable.profilemode_safe, R.string.profilemode_safe_tip));
                otherItems.add(new ProfileItem(1, 3, R.string.profilemode_dnd, R.drawable.profilemode_dnd, R.string.profilemode_dnd_tip));
                otherItems.add(new ProfileItem(4, 4, R.string.profilemode_sleep, R.drawable.profilemode_sleep, R.string.profilemode_sleep_tip));
                if (lessons == 1) {
                    otherItems.add(new ProfileItem(7, 5, R.string.class_disable, R.drawable.classdis, R.string.class_disable_tip));
                }
                otherList.setAdapter(otherAdapter = createAdapter(otherItems));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the save request on a worker thread; the finally block always posts message 1, so
     * handler runs whether or not the request threw ApiException.
     */
    private void requestSave() {
        showProgressDialog(getString(R.string.commit_msg));
        new Thread() {
            @Override
            public void run() {
                try {
                    // Type 1 without guard shows only the custom row, so mode 5 is sent whatever
                    // was selected.
                    if (type == 1 && guard != 1) {
                        selectedMode = originalMode = 5;
                    }
                    response = ApiRequests.setProfileMode(ToroApplication.userContext.getProfile().getDeviceId(), deviceId, selectedMode, null, -1);
                } catch (ApiException e) {
                    e.printStackTrace();
                } finally {
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * Type 1 stores the mode on the entry that ProfilesAty_new.profileResponses returns for
     * deviceId; other types store it on the profile being edited. If that write throws, the
     * exception is caught before finish, so the screen stays open.
     */
    private void applySelection() {
        try {
            if (type == 1) {
                ProfilesAty_new.profileResponses.get(deviceId).setMode(this.selectedMode);
            } else {// number 2
                TimesModifyAty_new_custom.editingProfile.setMode(this.selectedMode);
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_save:
                // Type 1 saves to the server first; other types apply the choice without a
                // request.
                if (type == 1) {
                    requestSave();
                } else {
                    applySelection();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.profileselect);
            findViews();
            bindListeners();
            loadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Other-list positions are shifted by 1 because that list's indices start at 1. Example: the
     * first row of the other list (position 0) becomes index 1, which matches monitoring, so
     * selectedMode becomes 2. The common list is searched first and returns on a match.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (parent.getId() == R.id.lv_other) {
                position += 1;
            }
            for (ProfileItem profile : commonItems) {
                if (profile.getIndex() == position) {
                    this.selectedMode = profile.getMode();
                    commonAdapter.notifyDataSetChanged();
                    if (type == 2) {
                        otherAdapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
            // Indices are unique, so at most one item matches here; if none does, selectedMode
            // keeps its previous value.
            for (ProfileItem profile : otherItems) {
                if (profile.getIndex() == position) {
                    this.selectedMode = profile.getMode();
                }
            }
            commonAdapter.notifyDataSetChanged();
            if (type == 2) {
                otherAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * mode is the value sent to the server or stored on the profile; index is the row's place
     * counted across both lists, which onItemClick uses to find it.
     */
    class ProfileItem {
        int mode, index, nameRes, iconRes, descRes;

        public ProfileItem(int mode, int index, int nameRes, int iconRes, int descRes) {
            this.mode = mode;
            this.index = index;
            this.nameRes = nameRes;
            this.iconRes = iconRes;
            this.descRes = descRes;
        }

        public int getDescRes() {
            return descRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getNameRes() {
            return nameRes;
        }

        public int getMode() {
            return mode;
        }

        public int getIndex() {
            return index;
        }
    }
}
