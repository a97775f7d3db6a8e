/*
 * Shows a device's profile mode and, when that mode is 5, the list of time entries that go with
 * it. onCreate first fills the shared static state from the locator's cached device buffer,
 * showing a loading dialog only when the cache has no entries. fetchProfiles then requests fresh
 * status on a worker thread, and the handler applies the result on the main thread before calling
 * refreshViews. The list adapter reads the static timesList directly. onDestroy copies the list
 * and mode back into the buffer so the next visit can render at once.
 */
package com.brareno.watch.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.model.TimesItem;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.LocatorStatusGetResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfilesAty extends BaseActivity implements
        AdapterView.OnItemClickListener {
    /**
     * Filled in onCreate from the launching intent's "userid" extra, then sent to the status
     * request and passed on as "deviceId" to the child screens.
     */
    private int deviceId;
    private ListView timesListView;
    private ProfilesAdapter timesAdapter = new ProfilesAdapter();
    private TextView selectedProfileText;
    private TextView currentProfileText;
    private TextView selectedProfileTipText;
    /**
     * These three fields are static, so they are shared by every instance of this screen and by
     * any class that reads them. onCreate and the handler overwrite them, and the adapter renders
     * timesList as it stands.
     */
    public static int currentProfileMode;
    public static long timesTimestamp;
    public static List<TimesItem> timesList = new ArrayList<TimesItem>();
    /**
     * Created only when the cache is empty. The handler dismisses it only if it exists, so a run
     * that starts from the cache never needs it.
     */
    private ProgressDialog loadingDialog = null;
    /**
     * Written by the worker thread and read by the handler. It stays null when the request throws
     * ApiException, and the handler reports that case as a refresh failure.
     */
    private LocatorStatusGetResponse statusResponse = null;
    public Locator locator = null;

    /**
     * Built while the activity is being constructed, so handleMessage runs on the main thread. The
     * message content is ignored, because the worker only signals that statusResponse is ready.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (statusResponse == null) {
                    Toast.makeText(ProfilesAty.this, R.string.refresh_failed,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!statusResponse.isSuccess()) {
                    Toast.makeText(ProfilesAty.this,
                            statusResponse.getMessage(ProfilesAty.this),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Clearing before addAll replaces the cached copy that onCreate loaded instead
                    // of appending to it. Three cached entries followed by four fetched ones leave
                    // four, not seven.
                    currentProfileMode = statusResponse.getMode();
                    timesList.clear();
                    timesList.addAll(statusResponse.getTimes());
                    refreshViews();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The request sends the timesTimestamp that onCreate loaded from the buffer. The finally block
     * posts to the handler even when the call throws, so the loading dialog is always dismissed.
     */
    private void fetchProfiles() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    statusResponse = ApiRequests.getLocatorStatus(
                            ToroApplication.userContext.getUserId(), deviceId, "profile", timesTimestamp);
                } catch (ApiException e) {
                    e.printStackTrace();
                } finally {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    private void showLoading(String message) {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(message);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * currentProfileMode is used as an index into profileModeTips, so it must be a valid index.
     * Only mode 5 shows the add row and the list, and row clicks are wired only in that case. This
     * is the first place the top view becomes visible after onCreate hides it.
     */
    private void refreshViews() {
        try {
            findViewById(R.id.profile_topView).setVisibility(View.VISIBLE);
            selectedProfileTipText.setText(getString(ProfileModeSelectAty.profileModeTips[currentProfileMode]));
            selectedProfileText
                    .setText(AppUtils.getProfileModeRes(currentProfileMode));
            timesAdapter.notifyDataSetChanged();
            if (currentProfileMode != 5) {
                findViewById(R.id.add_times_view).setVisibility(View.GONE);
                findViewById(R.id.line_after_add_times_view).setVisibility(
                        View.GONE);
                timesListView.setVisibility(View.GONE);
            } else {
                findViewById(R.id.add_times_view).setVisibility(View.VISIBLE);
                findViewById(R.id.line_after_add_times_view).setVisibility(
                        View.VISIBLE);
                timesListView.setVisibility(View.VISIBLE);
                timesListView.setOnItemClickListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 10 is used both by the add button and by row edits, so either one triggers
        // a redraw from the shared list.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            try {
                timesAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void onClick(View v) {
        super.onClick(v);
        try {
            // Only two view IDs are handled here. Other registered views, such as msg_back and
            // saveProfile, are left to the base class's onClick.
            switch (v.getId()) {
                case R.id.to_select_profile:
                    Intent intent = new Intent(this,
                            ProfileModeSelectAty.class);
                    intent.putExtra("deviceId", deviceId);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                    break;
                case R.id.add_times:
                    // The list holds at most 8 entries. With 8 already present, adding is refused
                    // with a toast and no screen opens.
                    if (timesList.size() >= 8) {
                        Toast.makeText(this, R.string.times_up_to_limit, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    Intent intentTimes = new Intent(this, TimesModifyAty.class);
                    intentTimes.putExtra("deviceId", deviceId);
                    // Type 0 tells TimesModifyAty to create a new entry. onItemClick sends type 1
                    // with an index instead.
                    intentTimes.putExtra("type", 0);
                    startActivityForResult(intentTimes, 10);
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
            setContentView(R.layout.profiles);
            deviceId = getIntent().getExtras().getInt("userid");
            locator = (Locator) ToroApplication.userContext.getDeviceById(deviceId);
            currentProfileText = findViewById(R.id.current_profile);
            selectedProfileText = findViewById(R.id.current_selected_profile);
            selectedProfileTipText = findViewById(R.id.current_selected_profile_tip);
            timesListView = findViewById(R.id.times_listView);
            timesListView.setAdapter(timesAdapter);
            selectedProfileTipText.setTypeface(Typeface.MONOSPACE,
                    Typeface.ITALIC);
            findViewById(R.id.msg_back).setOnClickListener(this);
            findViewById(R.id.saveProfile).setOnClickListener(this);
            findViewById(R.id.to_select_profile).setOnClickListener(this);
            findViewById(R.id.add_times).setOnClickListener(this);
            // The top view stays hidden until refreshViews runs, either right away from the cache
            // or after the fetch.
            findViewById(R.id.profile_topView).setVisibility(View.GONE);
            // A non-empty cache is shown at once and then replaced by the server result. An empty
            // cache clears the list and shows the loading dialog instead. Both paths call
            // fetchProfiles.
            if (locator.getDeviceBuffer().getTimesListData().size() > 0) {
                timesList.clear();
                timesList.addAll(locator.getDeviceBuffer().getTimesListData());
                currentProfileMode = locator.getDeviceBuffer()
                        .getCurrentProfileMode();
                timesTimestamp = locator.getDeviceBuffer()
                        .getTimesTimestamp();
                refreshViews();
            } else {
                timesList.clear();
                currentProfileMode = locator.getDeviceBuffer()
                        .getCurrentProfileMode();
                timesTimestamp = locator.getDeviceBuffer()
                        .getTimesTimestamp();
                showLoading(getString(R.string.req_usermsg));
            }
            fetchProfiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writes the list and mode back into the locator's buffer. timesTimestamp is not written
        // back here.
        locator.getDeviceBuffer().getTimesListData().clear();
        locator.getDeviceBuffer().getTimesListData().addAll(timesList);
        locator.getDeviceBuffer().setCurrentProfileMode(currentProfileMode);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            // The clicked position is sent as "index" with type 1, so the edit screen works on
            // that entry of the shared list.
            Intent intentTimes = new Intent(ProfilesAty.this, TimesModifyAty.class);
            intentTimes.putExtra("type", 1);
            intentTimes.putExtra("deviceId", deviceId);
            intentTimes.putExtra("index", position);
            startActivityForResult(intentTimes, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Repeats the mode-dependent part of refreshViews, so a mode stored in the static field
        // while this screen was paused shows on return. It neither notifies the adapter nor
        // reveals the top view.
        super.onResume();
        try {
            selectedProfileText
                    .setText(AppUtils.getProfileModeRes(currentProfileMode));
            selectedProfileTipText.setText(getString(ProfileModeSelectAty.profileModeTips[currentProfileMode]));
            if (currentProfileMode != 5) {
                findViewById(R.id.add_times_view).setVisibility(View.GONE);
                findViewById(R.id.line_after_add_times_view).setVisibility(
                        View.GONE);
                timesListView.setVisibility(View.GONE);
            } else {
                findViewById(R.id.add_times_view).setVisibility(View.VISIBLE);
                findViewById(R.id.line_after_add_times_view).setVisibility(
                        View.VISIBLE);
                timesListView.setOnItemClickListener(this);
                timesListView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Backed directly by the static timesList, with the position used as the item ID. Any change
     * to that list appears only after notifyDataSetChanged.
     */
    class ProfilesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return timesList.size();
        }

        @Override
        public Object getItem(int position) {
            return timesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given and otherwise inflates times_list_item. Each call
         * looks up the five text views again and fills them from the entry at position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            try {
                if (view == null) {
                    view = LayoutInflater.from(ProfilesAty.this).inflate(
                            R.layout.times_list_item, parent, false);
                }
                TextView startTimeView = (TextView) view
                        .findViewById(R.id.start_time);
                TextView endTimeView = (TextView) view
                        .findViewById(R.id.end_time);
                TextView profileView = (TextView) view
                        .findViewById(R.id.times_profile);
                TextView labelView = (TextView) view
                        .findViewById(R.id.times_label);
                TextView cycleView = view.findViewById(R.id.times_cycle);
                profileView.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
                TimesItem timesItem = (TimesItem) getItem(position);
                startTimeView.setText(timesItem.getStartTime());
                endTimeView.setText(timesItem.getEndTime());
                profileView.setText(AppUtils.getProfileModeRes(timesItem
                        .getMode()));
                labelView.setText(timesItem.getLabel());
                // The entry's schedule is turned into weekday names for the cycle label.
                cycleView.setText(AppUtils.getWeekdayNames(ProfilesAty.this, timesItem.getSchedule()));
                return view;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

    }

}
