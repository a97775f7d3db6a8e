/*
 * Lists the six profile modes, where a row's position is also its mode number, and records the one
 * the user taps. With extra type 0 it starts from ProfilesAty.currentProfileMode and shows the
 * save view; saveMode sends the mode for deviceId on a worker thread, and handler then shows an
 * error toast or writes the mode and the returned time into ProfilesAty's static fields and
 * closes. With type 1 the custom row is hidden, save is hidden, and leaving writes the choice back
 * to TimesModifyAty.currentItem.
 */
package com.brareno.watch.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.ProfileModeResponse;
import com.pridanor.together.application.ToroApplication;

/**
 * Picks a profile mode by list position. Type 0 saves the mode to the device; type 1 only edits
 * the time point being changed (TimesModifyAty.currentItem).
 */
public class ProfileModeSelectAty extends BaseActivity {

    /**
     * Indexed by mode number and shared with the adapter through the same position; public and
     * static, so they can be read without an instance.
     */
    public static int[] profileModeNames = {R.string.profilemode_safe,
            R.string.profilemode_dnd, R.string.profilemode_monitoring,
            R.string.profilemode_track, R.string.profilemode_sleep, R.string.profilemode_custom};

    public static int[] profileModeTips = {R.string.profilemode_safe_tip,
            R.string.profilemode_dnd_tip, R.string.profilemode_monitoring_tip,
            R.string.profilemode_track_tip, R.string.profilemode_sleep_tip, R.string.profilemode_custom_tip};

    private int[] modeIcons = {R.drawable.profilemode_safe,
            R.drawable.profilemode_dnd, R.drawable.profilemode_monitoring,
            R.drawable.profilemode_track, R.drawable.profilemode_sleep, R.drawable.profilemode_custom};

    /**
     * Only five entries, one fewer than the names, since custom has none; getView guards with
     * position < 5.
     */
    private int[] modeApplications = {
            R.string.profilemode_safe_application,
            R.string.profilemode_dnd_application,
            R.string.profilemode_monitoring_application,
            R.string.profilemode_track_application,
            R.string.profilemode_sleep_application};
    /**
     * Same five-entry layout as modeApplications, giving one rating drawable per non-custom mode.
     */
    private int[] modeRatings = {R.drawable.rating_four,
            R.drawable.rating_four, R.drawable.rating_two,
            R.drawable.rating_one, R.drawable.rating_five};
    private ListView modeList;
    private ProfileModeAdapter adapter = new ProfileModeAdapter();
    /**
     * selectedMode is both the highlighted row and the mode number sent to the server; deviceId is
     * read only when type is 0.
     */
    private int selectedMode, deviceId, type;
    private ProgressDialog progressDialog27 = null;
    /**
     * Written by the worker thread in saveMode and read by handler; it stays null if the request
     * threw before assigning it.
     */
    private ProfileModeResponse response = null;


    /**
     * Reacts to any message. It dismisses the dialog first, then reports a null response with a
     * generic failure toast, an unsuccessful one with the server's message, and only on success
     * stores the result and closes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (progressDialog27 != null) {
                    progressDialog27.dismiss();
                }
                if (response == null) {
                    Toast.makeText(ProfileModeSelectAty.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                } else {
                    if (!response.isSuccess()) {
                        Toast.makeText(ProfileModeSelectAty.this, response.getMessage(ProfileModeSelectAty.this), Toast.LENGTH_SHORT).show();
                    } else {
                        // Written to ProfilesAty's static fields so that screen can read the new
                        // mode and time after this one finishes.
                        ProfilesAty.currentProfileMode = selectedMode;
                        ProfilesAty.timesTimestamp = response.getTime();
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The finally block sends message 0 whether the request returns or throws ApiException, so
     * handler always runs on those paths and can read response.
     */
    private void saveMode() {
        try {
            showProgressDialog(getString(R.string.commit_msg));
            new Thread() {
                public void run() {
                    super.run();
                    try {
                        response = ApiRequests.setProfileMode(ToroApplication.userContext.getUserId(),
                                deviceId, selectedMode, null, -1);
                    } catch (ApiException e) {
                        e.printStackTrace();
                    } finally {
                        handler.sendEmptyMessage(0);
                    }
                }

                ;
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showProgressDialog(String s) {
        try {
            progressDialog27 = new ProgressDialog(this);
            progressDialog27.setMessage(s);
            // This only blocks taps outside the dialog; the back key can still cancel it, since
            // ProgressDialog is cancelable by default.
            progressDialog27.setCanceledOnTouchOutside(false);
            progressDialog27.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.msg_back:
                if (type == 1) {
                    TimesModifyAty.currentItem.setMode(selectedMode);
                }// 时间点返回这个状态
                finish();
                break;
            case R.id.saveProfileMode:
                // Only reachable with type 0, because onCreate hides the save view otherwise.
                saveMode();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.profile_mode_select);
            type = getIntent().getExtras().getInt("type");// 0代表设置情景模式，1代表设置时间点情景模式
            if (type == 0) {
                // Type 0 starts from the mode last stored on ProfilesAty and needs the device id
                // for the save request.
                selectedMode = ProfilesAty.currentProfileMode;
                deviceId = getIntent().getExtras().getInt("deviceId");
            } else {
                // Type 1 starts from the time point currently being edited.
                selectedMode = TimesModifyAty.currentItem.getMode();
            }
            findViewById(R.id.saveProfileMode).setOnClickListener(this);
            findViewById(R.id.msg_back).setOnClickListener(this);
            findViewById(R.id.saveProfileMode).setVisibility(
                    type == 0 ? View.VISIBLE : View.GONE);
            modeList = this.findViewById(R.id.profilemode_list);
            modeList.setAdapter(adapter);
            modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                        long l) {
                    // The position is taken as the mode number directly; nothing is saved here,
                    // and the redraw only moves the selection mark.
                    selectedMode = position;
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads type and selectedMode from the enclosing activity on every call, so
     * notifyDataSetChanged is enough to reflect a new selection.
     */
    class ProfileModeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Type 1 drops the last entry: 6 names give 5 rows, so custom never appears.
            return type == 1 ? profileModeNames.length - 1 : profileModeNames.length;
        }

        @Override
        public Object getItem(int position) {
            // Clicks use only the position, so no item object or id is needed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when given one; every field below is set again because a
            // recycled row still shows its previous position's content.
            if (view == null) {
                try {
                    view = LayoutInflater.from(ProfileModeSelectAty.this).inflate(
                            R.layout.profilemode_item, viewGroup, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    return view;
                }
            }
            try {
                TextView checkbox = (TextView) view
                        .findViewById(R.id.profilemode_name);
                checkbox.setText(profileModeNames[position]);
                checkbox.setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(modeIcons[position]), null, null, null);

                ((TextView) view.findViewById(R.id.profilemode_desc))
                        .setText(ProfileModeSelectAty.profileModeTips[position]);
                // INVISIBLE keeps the mark's space so rows keep the same layout whether selected
                // or not.
                view.findViewById(R.id.profilemode_selected).setVisibility(
                        position == selectedMode ? View.VISIBLE : View.INVISIBLE);

                // Example: position 5 is custom, which has no application text or rating, so both
                // sections are hidden.
                if (position < 5) {
                    view.findViewById(R.id.profilemode_application_view).setVisibility(
                            View.VISIBLE);
                    ((TextView) view.findViewById(R.id.profilemode_application))
                            .setText(modeApplications[position]);
                    view.findViewById(R.id.profile_mode_power_saving_view).setVisibility(
                            View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.mode_rating))
                            .setImageResource(modeRatings[position]);
                } else {
                    view.findViewById(R.id.profilemode_application_view).setVisibility(
                            View.GONE);
                    view.findViewById(R.id.profile_mode_power_saving_view).setVisibility(
                            View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // With type 1 the back key writes the current choice into the time point before the
            // default handling closes the screen.
            if (keyCode == KeyEvent.KEYCODE_BACK && type == 1) {
                TimesModifyAty.currentItem.setMode(selectedMode);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);

    }
}
