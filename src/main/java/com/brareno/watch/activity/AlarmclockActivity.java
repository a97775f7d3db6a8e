/*
 * Shows a device's alarms in a list sorted by numeric time, lets the user switch each alarm on or
 * off, and opens AlarmModifyActivity to add or edit one. onCreate reads the intent extras and the
 * device's Locator, derives the alarm limit from the device config, then either shows the device
 * buffer's cached alarms and fetches fresh ones (type 1) or just displays the static list.
 * Background threads store server responses in fields and post to one of two main-thread handlers,
 * which dismiss the progress dialog and update the UI. The alarm list and its timestamp are
 * static, shared across instances, and copied back into the device buffer in onDestroy.
 */
package com.brareno.watch.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.AlarmItem;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.AlarmModeResponse;
import com.pridanor.together.api.response.AlarmsResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.view.SlideButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 闹钟
 *
 */
public class AlarmclockActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Sent with each getAlarms request and updated from alarm and mode responses; reset to 0 when
     * the device buffer holds no alarms. Being static, it outlives this activity.
     */
    public static long alarmTimestamp = 0;
    /**
     * Created lazily in loadIntentData and read directly by the adapter; the shown code never
     * reassigns it, only clears and refills it.
     */
    public static List<AlarmItem> alarmItems;

    private ListView listView;
    private AlarmAdapter adapter;
    /**
     * Holds the most recently shown dialog; each showProgressDialog call replaces it, and both
     * handlers dismiss whatever it holds.
     */
    private ProgressDialog progressDialog9;
    /**
     * Written by a worker thread, then read by h after that thread posts its message.
     */
    private AlarmModeResponse alarmModeResponse = null;
    private AlarmsResponse alarmsResponse;
    /**
     * alarmLimit stays 0 unless loadAlarmLimit finds a limit; type and userId come from the intent
     * extras.
     */
    private int alarmLimit, type, userId;
    public com.pridanor.together.api.model.Locator locator = null;
    /**
     * Orders alarms by getTime() parsed as an integer, smallest first: for times "800" and "1230"
     * compareByTime returns -1. A non-numeric time makes Integer.parseInt throw
     * NumberFormatException during the sort.
     */
    private Comparator<AlarmItem> tc = new Comparator() {

        public int compareByTime(AlarmItem s1, AlarmItem s2) {
            return Integer.parseInt(s1.getTime()) > Integer.parseInt(s2.getTime()) ? 1 : Integer.parseInt(s1.getTime()) == Integer.parseInt(s2.getTime()) ? 0 : -1;
        }

        @Override
        public int compare(Object o, Object o1) {
            return compareByTime((AlarmItem) o, (AlarmItem) o1);
        }

    };

    /**
     * Receives the result of a switch toggle from the onSwitch worker; built on the main thread,
     * so handleMessage runs there.
     */
    private Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            if (progressDialog9 != null) {
                progressDialog9.dismiss();
            }
            if (alarmModeResponse == null) {
                Toast.makeText(AlarmclockActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
            } else if (!alarmModeResponse.isSuccess()) {
                // Even on a reported failure the response time replaces alarmTimestamp.
                alarmTimestamp = alarmModeResponse.getTime();
                Toast.makeText(AlarmclockActivity.this, alarmModeResponse.getMessage(AlarmclockActivity.this), Toast.LENGTH_SHORT).show();
            } else {
                // The only sender posts what = 0, so every successful toggle shows the finish
                // toast.
                if (msg.what == 0) {
                    Toast.makeText(AlarmclockActivity.this, R.string.finish_ok, Toast.LENGTH_SHORT).show();
                }
            }
        }

    };

    /**
     * Receives the outcome of fetchAlarms on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            if (progressDialog9 != null) {
                progressDialog9.dismiss();
            }
            if (alarmsResponse == null) {
                Toast.makeText(AlarmclockActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
            } else if (!alarmsResponse.isSuccess()) {
                Toast.makeText(AlarmclockActivity.this, alarmsResponse.getMessage(AlarmclockActivity.this), Toast.LENGTH_SHORT).show();
            } else {
                if (alarmsResponse != null) {
                    // A successful response without items keeps the current list and timestamp but
                    // still re-sorts and redraws them.
                    if (alarmsResponse.getAlarmItems() != null) {
                        alarmItems.clear();
                        alarmItems.addAll(alarmsResponse.getAlarmItems());
                        alarmTimestamp = alarmsResponse.getTime();
                    }
                }
                refreshList();
            }
        }

    };

    private RelativeLayout rl_noalarm;

    /**
     * String resources for the seven weekdays, index 0 being Monday.
     */
    public static int[/*7*/] weekdayNames = {
            R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday,
            R.string.friday, R.string.saturday, R.string.sunday
    };

    /**
     * Touching outside does not dismiss it, but unlike BaseActivity.showProgress the back button
     * can still cancel it.
     */
    private void showProgressDialog(String msg) {
        progressDialog9 = new ProgressDialog(this);
        progressDialog9.setMessage(msg);
        progressDialog9.setCanceledOnTouchOutside(false);
        progressDialog9.show();
    }

    /**
     * Must run before loadAlarmLimit, which reads locator. Throws if the intent has no extras; a
     * missing "type" or "userid" key reads as 0.
     */
    private void loadIntentData() {

        if (alarmItems == null) {
            alarmItems = new ArrayList<AlarmItem>();
        }
        type = getIntent().getExtras().getInt("type");
        userId = getIntent().getExtras().getInt("userid");
        locator = (Locator) ToroApplication.userContext.getDeviceById(userId);
    }

    /**
     * Requires bindViews to have set rl_noalarm.
     */
    private void updateEmptyView() {
        if (alarmItems.size() <= 0) {
            rl_noalarm.setVisibility(View.VISIBLE);
        } else {
            rl_noalarm.setVisibility(View.GONE);
        }
    }

    /**
     * Both clickable views report to onClick; msg_back is handled by BaseActivity through the
     * super call.
     */
    private void bindViews() {

        findViewById(R.id.iv_add_alarm).setOnClickListener(this);
        findViewById(R.id.msg_back).setOnClickListener(this);
        rl_noalarm = findViewById(R.id.rl_noalarm);
        listView = findViewById(R.id.alarm_listView);
        listView.setOnItemClickListener(this);
    }

    /**
     * Sorting in place means list positions later passed to AlarmModifyActivity follow the sorted
     * order; a fresh adapter is built each time rather than notifying the old one.
     */
    private void refreshList() {

        Collections.sort(alarmItems, tc);
        updateEmptyView();
        createAdapter();
        listView.setAdapter(adapter);
    }

    private void createAdapter() {
        adapter = new AlarmAdapter();
    }

    /**
     * Reads the static alarmItems on every call, so changes to that list appear after
     * notifyDataSetChanged or a new adapter.
     */
    class AlarmAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public AlarmAdapter() {
            inflater = LayoutInflater.from(AlarmclockActivity.this);
        }

        @Override
        public int getCount() {
            return alarmItems.size();
        }

        @Override
        public Object getItem(int position) {
            return alarmItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list is re-sorted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The listener reads the item bound to the row's holder, so a recycled row toggles
            // the alarm it currently shows.
            final AlarmItem item = alarmItems.get(position);

            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.alarm_list_item, null);
                holder = new ViewHolder();
                holder.timeText = convertView.findViewById(R.id.tv_alarmlock_time);
                holder.remarkText = convertView.findViewById(R.id.tv_remark);
                holder.timesLabel = convertView.findViewById(R.id.times_label);
                holder.switchButton = convertView.findViewById(R.id.sos_setting);
                final ViewHolder rowHolder = holder;
                holder.switchButton.setOnSwitchListener(new SlideButton.OnSwitchListener() {
                    @Override
                    public void onSwitch(final boolean isOn) {
                        final AlarmItem item = rowHolder.item;

                        // The flag is set before the request so the JSON sent carries the new
                        // state; failure paths restore the old value.
                        item.setOnoff(isOn ? 1 : 0);

                        showProgressDialog(getString(R.string.commit_msg));

                        new Thread() {
                            public void run() {
                                super.run();

                                try {
                                    // Sign 2 is written into the shared item before serialising
                                    // and is not reset afterwards.
                                    item.setSign(2);
                                    alarmModeResponse = ApiRequests.setAlarmMode(ToroApplication.userContext.getUserId(), userId, new Gson().toJson(item));
                                    if (alarmModeResponse == null || !alarmModeResponse.isSuccess()) {
                                        // Reverts the flag when there is no response or it reports
                                        // failure; an ApiException reverts it as well.
                                        item.setOnoff(isOn ? 0 : 1);
                                    }
                                } catch (ApiException e) {
                                    e.printStackTrace();
                                    alarmModeResponse = null;
                                    item.setOnoff(isOn ? 0 : 1);
                                } finally {
                                    // Sent from finally whether the request succeeded, failed or
                                    // threw, so h always dismisses the dialog.
                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.obj = item;
                                    h.sendMessage(msg);
                                }
                            }
                        }.start();
                    }
                });
                // Storing the holder as the tag lets recycled rows skip the view lookups and
                // listener setup.
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.item = item;
            holder.timeText.setText(item.getTimeValue());
            holder.remarkText.setText(item.getLabel());
            // The weekday text is whatever toString() of AppUtils.getWeekdayNames for the item's
            // schedule returns.
            holder.timesLabel.setText(AppUtils.getWeekdayNames(AlarmclockActivity.this, item.getSchedule()).toString());
            holder.switchButton.setChecked(item.getOnoff() == 1);

            return convertView;
        }

        class ViewHolder {

            TextView timeText;
            TextView remarkText;
            TextView timesLabel;
            SlideButton switchButton;
            AlarmItem item;
        }
    }

    /**
     * If getAlarms throws, alarmsResponse is not reassigned, so handler sees the value left by an
     * earlier call, or null on the first one. The empty message goes out from finally in every
     * case.
     */
    private void fetchAlarms() {
        new Thread() {
            public void run() {
                super.run();
                try {
                    alarmsResponse = ApiRequests.getAlarms(ToroApplication.userContext.getProfile(), userId, alarmTimestamp);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * Finishing triggers onDestroy, which copies the current list into the device buffer.
     */
    private void openAddAlarm() {
        Intent intent = new Intent(this, AlarmModifyActivity.class);
        intent.putExtra("deviceId", userId);
        intent.putExtra("type", 0);
        startActivity(intent);
        finish();
    }

    /**
     * 查询闹钟的最大限制
     */
    public void loadAlarmLimit() {

        // Prefers alarm_clock.limit under the project id inside the device-type config and falls
        // back to the type-level alarm_clock.limit. With config
        // {"5":{"alarm_clock":{"limit":3},"12":{"alarm_clock":{"limit":5}}}}, device type 5 with
        // project 12 gives 5; project 7 gives 3.
        int deviceType = locator.getDeviceType();
        int projects = locator.getProjectId();

        JSONObject mode = null;
        try {
            mode = (JSONObject) ToroApplication.getDeviceConfigs().get(String.valueOf(deviceType));
        } catch (JSONException e) {
            e.printStackTrace();
            // Without a config for the device type alarmLimit stays 0, so every add attempt shows
            // the limit toast.
            return;
        }
        JSONObject modePro = null;
        try {
            modePro = (JSONObject) mode.get(String.valueOf(projects));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject modeBase = null;
        try {
            modeBase = mode.getJSONObject("alarm_clock");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject subPro = null;
        if (modePro != null) {
            try {
                subPro = (JSONObject) modePro.get("alarm_clock");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A project alarm_clock without limit does not fall back to the type-level value;
        // alarmLimit keeps what it had.
        if (subPro != null) {
            try {
                alarmLimit = subPro.getInt("limit");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (modeBase != null) {
            try {
                alarmLimit = modeBase.getInt("limit");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);

        switch (v.getId()) {
            case R.id.iv_add_alarm:

                // With limit 5, four alarms open the editor and five show the toast.
                if (alarmItems.size() < alarmLimit) {
                    openAddAlarm();
                } else {
                    Toast.makeText(AlarmclockActivity.this, R.string.alarm_count_limit, Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.alarmcolock_layout);

        // loadIntentData sets locator for loadAlarmLimit, and bindViews must precede refreshList,
        // which uses listView and rl_noalarm.
        loadIntentData();
        loadAlarmLimit();
        bindViews();

        // Type 1 shows any cached alarms at once and then refreshes from the server; an empty
        // cache resets the timestamp to 0 and waits behind a progress dialog. Other types display
        // the static list as it stands.
        if (type == 1) {
            if (locator.getDeviceBuffer().getAlarmItems().size() > 0) {
                alarmItems.clear();
                alarmItems.addAll(locator.getDeviceBuffer().getAlarmItems());
                alarmTimestamp = locator.getDeviceBuffer().getAlarmTimestamp();
                refreshList();
            } else {
                alarmItems.clear();
                alarmTimestamp = 0;
                showProgressDialog(getString(R.string.req_usermsg));
            }
            fetchAlarms();
        } else {
            refreshList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Replaces the buffer's alarms with this screen's list, so the next type 1 start can show
        // them before fetching.
        locator.getDeviceBuffer().getAlarmItems().clear();
        locator.getDeviceBuffer().getAlarmItems().addAll(alarmItems);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        Intent intent = new Intent(AlarmclockActivity.this, AlarmModifyActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("deviceId", userId);
        // The position indexes the sorted static list, matching the row that was tapped.
        intent.putExtra("index", position);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter is null only before the first refreshList; otherwise rows are redrawn from the
        // static list on return to this screen.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
