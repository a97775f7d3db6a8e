/*
 * Shows the call and message records of one Locator device as a pull-to-refresh list, with a
 * horizontal strip of the user's Locator devices to switch between. Records are read in pages from
 * the local tb_communication table and fetched from the server on a worker thread. The worker's
 * result comes back through processMessage, which stores it in the database and merges it into
 * messages. The loading flag, currentDevice, loadingDevice and response are shared by these paths,
 * so only one fetch or local read runs at a time. An edit mode lets the user tick rows, tracked in
 * selectedIds, and delete them from the table and the list, and a broadcast reloads the newest
 * records.
 */
package com.brareno.watch.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.ActiveResultBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Friend;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.ActiveResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.BitmapLoader;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.commons.PreferenceStore;
import com.pridanor.together.commons.TimeFormatter;
import com.pridanor.together.dao.Communication;
import com.pridanor.together.dao.helper.CommunicationHelper;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.view.MyHorizontalListView;
import com.pridanor.together.view.RefreshableView;
import com.brareno.watch.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 消息和电话
 */
public class CloudDataActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RefreshableView.RefreshListener {
    /**
     * Shown when the list has rows and hidden, with noDataView shown instead, when it is empty;
     * processMessage switches the two.
     */
    private ImageView vline = null;
    private TextView noDataView = null;
    private ListView listView;
    private MessageAdapter messageAdapter;
    /**
     * Rows shown, newest first. BitmapLoader.filterActives reassigns this field, so code must read
     * it from the field each time rather than keep the old list.
     */
    private List<ActiveResultBean> messages = new ArrayList<ActiveResultBean>();
    /**
     * When true, MessageAdapter adds one footer row, and drawing that row calls loadMore.
     */
    private boolean hasMore = false;
    /**
     * Blocks a second load while one runs. fetchCommunications and loadLocalCommunications set it,
     * and processMessage or the end of the local read clears it.
     */
    private boolean loading = false;
    /**
     * Mode of the running fetch: 0 puts results at the top, any other value appends them and
     * updates hasMore.
     */
    private int loadMode = 0;
    /**
     * Written by the worker thread and read by processMessage after the handler message arrives.
     */
    private ActiveResponse response = null;
    /**
     * Device the running fetch was started for, compared with currentDevice when the result
     * arrives.
     */
    private Device loadingDevice = null;
    /**
     * While false, getView sets each row's type icon; when true the icon is left as it is.
     */
    private boolean typeIconDisabled = false;
    /**
     * When true, loadLatest shows the local page before asking the server for newer records.
     */
    private boolean firstLoad = true;
    /**
     * A row whose type starts with this number gets a call icon from getTypeIcon; any other row
     * gets the SMS icon.
     */
    public static int targetType = 7;
    private CommunicationHelper communicationHelper = new CommunicationHelper();
    private ClipboardManager clipboard = null;
    /**
     * Text of the last tapped message, which the popup's copy button puts on the clipboard.
     */
    private String copiedText = "";
    /**
     * One Friend per Locator device, rebuilt by loadFriends and backing FriendAdapter.
     */
    private List<Friend> friends = new ArrayList<Friend>();
    private MyHorizontalListView horizontalList;
    private LinearLayout container;

    private FriendAdapter friendAdapter;
    /**
     * Device whose records are listed; every query and fetch uses its id.
     */
    public Device currentDevice;
    public static int currentId;
    public Device selfDevice;
    private PreferenceStore eventLogger;
    private BroadcastReceiver actionReceiver = null;
    private IntentFilter intentFilter = null;
    /**
     * Set in initData and cleared in onDestroy, so other screens can reach the live screen.
     */
    public static CloudDataActivity instance;
    private RefreshableView refreshView;
    private TextView editButton;
    private TextView deleteButton;
    private CheckBox selectAllBox;
    private RelativeLayout bottomBar;
    private boolean editMode;
    //选中的id
    private HashMap<String,Integer> selectedIds = new HashMap<String,Integer>();
    /**
     * While true, every row checkbox is drawn checked in edit mode.
     */
    private boolean selectAll;
    /**
     * Closes the pull indicator on the main thread. onRefresh posts to it after 100 ms, so the
     * indicator closes whether or not the fetch has finished.
     */
    Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshView.finishRefresh();
        }
    };

    /**
     * inout 0 picks the type_in_ drawables and inout 1 the type_out_ ones, and status 0, 1, 2 pick
     * block, answer, refuse. Pairs not listed, such as inout 1 with status 0, return 0. Example:
     * inout 1 and status 2 give type_out_refuse.
     */
    private int getTypeIcon(ActiveResultBean item) {
        int source = 0;
        try {
            switch (item.getInout()) {
                case 0:
                    switch (item.getStatus()) {
                        case 0:
                            source = R.drawable.type_in_block;
                            break;
                        case 1:
                            source = R.drawable.type_in_answer;
                            break;
                        case 2:
                            source = R.drawable.type_in_refuse;
                            break;
                    }
                    break;
                case 1:
                    switch (item.getStatus()) {
                        case 1:
                            source = R.drawable.type_out_answer;
                            break;
                        case 2:
                            source = R.drawable.type_out_refuse;
                            break;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return source;
    }

    /**
     * Rebuilds friends from the user's devices, keeping only Locator ones, each with its unread
     * count from MainMenusActivity. With deviceId 0, the first device that has an unread entry is
     * returned and its badge set to 0; otherwise, or if none has an entry, the first friend is
     * returned. Example: A with no unread and B with 3: argument 0 returns B showing 0, any other
     * argument returns A and B keeps 3. Returns null when there is no Locator.
     */
    private Device loadFriends(int deviceId) {
        if (friends != null && friends.size() > 0) {
            friends.clear();
        }
        Device curDevice = null;

        List<Device> devices;
        try {
            devices = ToroApplication.userContext.getDevices();

            if (devices != null && devices.size() > 0) {
                for (int i = 0; i < devices.size(); i++) {
                    Device device = devices.get(i);

                    if (device instanceof Locator) {

                        Friend friend = new Friend();
                        friend.setDevice(device);

                        if (MainMenusActivity.unreadCommunicationCounts.containsKey(device.getDeviceId())) {
                            int num = MainMenusActivity.unreadCommunicationCounts.get(device.getDeviceId());
                            friend.setNum(num);
                            if (deviceId == 0 && curDevice == null) {
                                friend.setNum(0);
                                curDevice = device;
                            }

                        } else {
                            friend.setNum(0);
                        }
                        friends.add(friend);
                    }

                }
                if (curDevice == null && friends.size() > 0) {
                    curDevice = friends.get(0).getDevice();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return curDevice;
    }

    /**
     * The network call runs on a worker thread, and the result is handed to processMessage through
     * messageHandler. The finally block always sends the message, so loading is cleared even after
     * an ApiException. In that case response is cleared.
     */
    private void fetchCommunications(final int mode, final long time) {
        // A call made while another load runs is dropped, not queued.
        if (loading) {
            return;
        }
        try {
            loading = true;
            loadMode = mode;
            // Snapshot of the shown device, so processMessage can tell whether the user switched
            // devices while the request ran.
            loadingDevice = currentDevice;
            new Thread() {

                public void run() {
                    super.run();
                    try {
                        // In this screen mode 0 is sent with the newest known time, and mode 1
                        // with the oldest shown time or 0.
                        response = ApiRequests.activateDevice(selfDevice, loadingDevice.getDeviceId(), mode, "communications", time);
                    } catch (ApiException e) {
                        response = null;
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

    /***
     * 读取本地
     *
     * @param time
     */

    private void loadLocalCommunications(long time) {
        // Reads up to 15 records older than time for the current device, newest first. If there
        // are none, a server fetch in mode 1 is made for the same time. loading is cleared before
        // that call because fetchCommunications returns at once while it is set.
        try {
            if (loading) {
                return;
            }
            loading = true;
            List<Communication> communications = DBHelper.getInstance(this).getDaoSession().queryRaw(Communication.class, "WHERE device_id = ? and time < ? ORDER BY time DESC LIMIT 15", String.valueOf(currentDevice.getDeviceId()), String.valueOf(time));
            if (communications == null || communications.size() == 0) {
                loading = false;
                fetchCommunications(1, time);
                return;
            }
            List<ActiveResultBean> activeResults = communicationHelper.toActiveResultBean(communications);
            // The new page is appended, filtered, and the whole list sorted again newest first.
            messages.addAll(activeResults);
            messages = BitmapLoader.filterActives(messages);
            Collections.sort(messages, new TimeDescComparator());

            // hasMore is true when the table still holds a row older than the oldest row now
            // shown; a result of 0 counts as no such row. Example: 15 rows with oldest time T; a
            // stored row with time below T turns the footer on.
            hasMore = DBHelper.getInstance(CloudDataActivity.this).queryByOneResult("SELECT max(time) FROM tb_communication WHERE device_id = ? and time < ?", currentDevice.getDeviceId(), String.valueOf(messages.get(messages.size() - 1).getTime())) == 0 ? false : true;
            loading = false;
            messageAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * initViews must have run first, because container and messageAdapter are used here. Intent
     * type 0 shows the one device given by id without the strip. Any other type builds the strip,
     * clears the chosen device's stored and in-memory unread count, and hides the strip when only
     * one device exists.
     */
    private void initData() {
        try {
            instance = this;
            eventLogger = new PreferenceStore(this);
            selfDevice = ToroApplication.userContext.getProfile();
            currentId = getIntent().getIntExtra("id", 0);
            int type = getIntent().getIntExtra("type", 0);
            if (type == 0) {
                container.setVisibility(View.GONE);
                currentDevice = ToroApplication.userContext.getDeviceById(currentId);
                loadLatest();
            } else {
                currentDevice = loadFriends(currentId);
                eventLogger.saveInt("new_communication", currentDevice.getDeviceId() + "", 0);
                if (MainMenusActivity.unreadCommunicationCounts.containsKey(currentDevice.getDeviceId())) {
                    MainMenusActivity.unreadCommunicationCounts.remove(currentDevice.getDeviceId());
                }
                loadLatest();
                if (friends.size() == 1) {
                    container.setVisibility(View.GONE);
                } else {
                    friendAdapter = new FriendAdapter(horizontalList);
                    horizontalList.setAdapter(friendAdapter);
                    horizontalList.setOnItemClickListener(this);
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * On the action_communication_manage broadcast, loadLatest runs. firstLoad is normally false
     * by then, so only newer records are fetched. The receiver is unregistered in onDestroy.
     */
    private void initReceiver() {
        try {
            intentFilter = new IntentFilter();
            intentFilter.addAction("action_communication_manage");
            actionReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    switch (action) {
                        case "action_communication_manage":
                            loadLatest();
                            break;
                        default:
                            break;
                    }
                }
            };

            registerReceiver(actionReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        try {
            vline = findViewById(R.id.vline);
            noDataView = findViewById(R.id.no_data);
            findViewById(R.id.msg_back).setOnClickListener(this);
            listView = findViewById(R.id.cloud_list);
            listView.setAdapter(messageAdapter = new MessageAdapter());
            listView.setSelector(android.R.color.transparent);
            refreshView = findViewById(R.id.refresh_root);
            refreshView.setRefreshListener(this);
            container = findViewById(R.id.ll_container);
            horizontalList = findViewById(R.id.lv_cloud);
            editButton = findViewById(R.id.tv_edit);
            deleteButton = findViewById(R.id.tv_delete);
            selectAllBox = findViewById(R.id.cb_allselete);
            bottomBar = findViewById(R.id.rl_bottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListeners() {
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        //全选
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //全选
                selectAll = isChecked;
                // Rows redraw at a later layout, and getView detaches each row's listener before
                // setChecked, so the ids filled below are not changed by the redraw.
                messageAdapter.notifyDataSetChanged();

                // Checking selects every id in messages, including rows not yet scrolled into
                // view; unchecking empties the selection.
                if(isChecked){
                    selectedIds.clear();
                    for(ActiveResultBean bean:messages){
                            selectedIds.put(bean.getId(),1);
                    }
                }else {
                    selectedIds.clear();
                }
            }
        });
    }

    /**
     * Passing -1 means the returned device is ignored and currentDevice stays as it is; only the
     * badges are rebuilt. friendAdapter exists only when the strip has more than one device, and
     * the exception in the other case is caught here.
     */
    public void reloadMessages() {
        try {
            loadFriends(-1);
            friendAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches records newer than the top row in mode 0, or newer than the current time when the
     * list is empty.
     */
    @Override
    public void onRefresh(RefreshableView view) {
        try {
            refreshHandler.sendEmptyMessageDelayed(1, 100);
            if (messages.size() == 0) {
                fetchCommunications(0, System.currentTimeMillis());
                return;
            }
            fetchCommunications(0, messages.get(0).getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread for the worker's message, after the fetch has ended either way.
     */
    @Override
    protected boolean processMessage(Message msg) {
        loading = false;
        try {
            // Results for a device that is no longer shown are dropped, and the shown device is
            // loaded instead.
            if (loadingDevice.getDeviceId() != currentDevice.getDeviceId()) {
                firstLoad = true;
                loadLatest();
                return true;
            }
            // insertOrReplace means a record fetched twice replaces its stored copy. Mode 0 puts
            // newer results above the list; other modes append and read hasMore from getHasNext,
            // where 1 means more.
            if (response != null && response.isSuccess()) {
                List<ActiveResultBean> results = response.getActiveResults();
                DBHelper.getInstance(getApplication()).getDaoSession().getCommunicationDao().insertOrReplaceInTx(communicationHelper.toCommunication(results));
                if (loadMode == 0) {
                    messages.addAll(0, results);
                } else {
                    hasMore = response.getHasNext() == 1;
                    messages.addAll(results);
                }
            }
            // The filter and the empty-state views are applied on failure too, so a failed first
            // fetch shows the empty view.
            messages = BitmapLoader.filterActives(messages);
            if (messages != null && messages.size() > 0) {
                vline.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            } else {
                vline.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }
            messageAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Called when the footer is drawn. It reads the next local page older than the last row; with
     * an empty list, 0 is passed as the time bound.
     */
    public void loadMore() {
        try {
            loadLocalCommunications(messages.size() == 0 ? 0 : messages.get(messages.size() - 1).getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The newest stored time for the device drives the path. 0 means nothing is stored, so the
     * server is asked in mode 1 from 0. Otherwise the first load shows the local page: the bound
     * latest + 1 includes the newest row. Newer records are then fetched in mode 0. Example:
     * newest 1000 reads rows with time below 1001, then fetches with 1000. The local read clears
     * loading before it returns, so the fetch that follows is not blocked.
     */
    public void loadLatest() {
        try {
            long latestLocalTime = DBHelper.getInstance(this).queryByOneResult("SELECT max(time) FROM tb_communication WHERE device_id = ?", currentDevice.getDeviceId());
            if (latestLocalTime == 0) {
                fetchCommunications(1, latestLocalTime);
            } else {
                if (firstLoad) {
                    loadLocalCommunications(latestLocalTime + 1);
                    firstLoad = false;
                }
                fetchCommunications(0, latestLocalTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entering edit mode clears the selection and shows the bottom bar. Leaving it unchecks the
     * select-all box, whose listener then empties selectedIds.
     */
    @TargetApi(11)
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.msg_back:
                    finish();
                    break;
                //编辑
                case R.id.tv_edit:
                    if(!editMode){
                        selectedIds.clear();
                        editButton.setText(getString(R.string.finish_ok));
                        bottomBar.setVisibility(View.VISIBLE);
                        editMode=true;
                    }else {
                        editButton.setText(getString(R.string.button_edit));
                        bottomBar.setVisibility(View.GONE);
                        editMode=false;
                        selectAll=false;
                        selectAllBox.setChecked(false);
                    }
                    messageAdapter.notifyDataSetChanged();
                    break;
                //删除
                case R.id.tv_delete:
                    //删除messages中记录
                    if (selectedIds.size() > 0) {
                        // Each selected id is deleted from tb_communication and from the shown
                        // list.
                        Iterator<Map.Entry<String, Integer>> iter = selectedIds.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            Object key = entry.getKey(); // key
                            DBHelper.getInstance(this).getDatabase().delete("tb_communication", "id = ?", new String[]{"" + key});
                            for (int i = 0; i < messages.size(); i++) {
                                if (messages.get(i).getId().equals(key + "")) {
                                    messages.remove(i);
                                }
                            }
                        }
                        messageAdapter.notifyDataSetChanged();
                    }
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Order matters: views exist before listeners are attached and before initData uses them, and
     * the receiver is registered before the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.cloud_data_layout);
            initViews();
            initListeners();
            initReceiver();
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Cleared first so static callers stop reaching this screen once it is destroyed.
        instance = null;
        super.onDestroy();
        unregisterReceiver(actionReceiver);
    }

    /**
     * Switches the list to the tapped device. A visible badge means unread records, so its stored
     * and in-memory counts are cleared and SysMsgActivity is told to refresh. Edit state is reset,
     * the list emptied and firstLoad set so the local page shows first. If a fetch is still
     * running, processMessage sees the device changed and calls loadLatest again.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
        try {
            currentDevice = friends.get(position).getDevice();
            if (((FriendAdapter.FriendViewHolder) item.getTag()).numView.getVisibility() == View.VISIBLE) {
                eventLogger.saveInt("new_communication", currentDevice.getDeviceId() + "", 0);
                if (MainMenusActivity.unreadCommunicationCounts.containsKey(currentDevice.getDeviceId())) {
                    MainMenusActivity.unreadCommunicationCounts.remove(currentDevice.getDeviceId());
                }
                if (SysMsgActivity.instance != null)
                    SysMsgActivity.instance.refreshList();

            }
            editButton.setText(getString(R.string.button_edit));
            bottomBar.setVisibility(View.GONE);
            editMode=false;
            selectAll=false;
            selectAllBox.setChecked(false);
            reloadMessages();
            messages.clear();
            firstLoad = true;
            loadLatest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every key press, not only back, finishes the screen before default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 由程序自行退出，finish()掉CloudDataActivity的实例
        finish();
        return super.onKeyDown(keyCode, event);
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
     * Shows one row per message, plus one footer row while hasMore is true; getItem returns only
     * the position.
     */
    class MessageAdapter extends BaseAdapter {
        public void refresh() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size() + (hasMore ? 1 : 0);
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
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // Positions below messages.size() are record rows. Item views tag themselves and
                // the footer is tagged null, so a recycled view shows which kind it was.
                if (position < getCount() - (hasMore ? 1 : 0)) {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(CloudDataActivity.this).inflate(R.layout.msg_item, parent, false);
                        convertView.setTag(convertView);
                    } else {
                        // a recycled footer view carries no tag, so a fresh item view is needed
                        convertView = (View) convertView.getTag();
                        if (convertView == null) {
                            convertView = LayoutInflater.from(CloudDataActivity.this).inflate(R.layout.msg_item, parent, false);
                            convertView.setTag(convertView);
                        }
                    }
                } else {
                    // The footer is inflated anew each time. With more data, drawing it loads the
                    // next page, so scrolling to the bottom pages in. Without, the list is
                    // redrawn, and the count no longer includes the footer.
                    convertView = LayoutInflater.from(CloudDataActivity.this).inflate(R.layout.foot_view, null);
                    convertView.setTag(null);
                    LinearLayout myLoading = convertView.findViewById(R.id.myloading);
                    if (!hasMore) {
                        myLoading.setVisibility(View.GONE);
                        notifyDataSetChanged();
                    } else {
                        myLoading.setVisibility(View.VISIBLE);
                        loadMore();
                    }
                    return convertView;
                }
                final ActiveResultBean bean = messages.get(position);
                TextView time = convertView.findViewById(R.id.time);
                final TextView msgView = convertView.findViewById(R.id.msg);
                CheckBox cbSelect = convertView.findViewById(R.id.cb_select);

                cbSelect.setOnCheckedChangeListener(null);
                if (editMode) {
                    cbSelect.setVisibility(View.VISIBLE);
                    cbSelect.setChecked(selectAll);
                } else {
                    cbSelect.setVisibility(View.GONE);
                }
                // The previous row's listener is removed before setChecked above, so the reset
                // does not fire it with this row's value. This row's listener is set here.
                cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            selectedIds.put(bean.getId(), 1);
                        } else {
                            if (selectedIds.containsKey(bean.getId())) {
                                selectedIds.remove(bean.getId());
                            }
                            if(selectedIds.size() == 0){
                                selectAllBox.setChecked(false);
                            }
                        }
                    }
                });
                final TextView mobileView = convertView.findViewById(R.id.mobile);

                // Tapping a message stores its text and shows a copy popup below the number view.
                // The popup is built once and reused, and later taps only show it again under the
                // tapped row.
                msgView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        copiedText = msgView.getText().toString();
                        refresh();
                        if (copyPopup == null) {

                            int[] location = new int[2];
                            mobileView.getLocationOnScreen(location);
                            View view = LayoutInflater.from(CloudDataActivity.this).inflate(R.layout.copy_view, null);
                            copyPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            copyPopup.setFocusable(true);
                            copyPopup.setOutsideTouchable(true);
                            copyPopup.setBackgroundDrawable(new BitmapDrawable());
                            copyPopup.showAsDropDown(mobileView);
                            Button button = view.findViewById(R.id.bt_copy);
                            button.setOnClickListener(new View.OnClickListener() {

                                @TargetApi(11)
                                @Override
                                public void onClick(View v) {
                                    // Copies copiedText, the text of the last tapped message, and
                                    // closes the popup.
                                    clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    clipboard.setText(copiedText);
                                    if (copyPopup != null && copyPopup.isShowing()) {
                                        copyPopup.dismiss();
                                    }
                                }
                            });
                        } else {
                            copyPopup.showAsDropDown(mobileView);
                        }
                    }
                });
                time.setText(TimeFormatter.formatTimeAgo(CloudDataActivity.this, bean.getTime()));

                // Falls back to the content when msg is null or empty; when both are blank the
                // text view is hidden.
                String content = bean.msg;
                msgView.setVisibility(View.VISIBLE);
                if (bean.msg == null || "".equals(bean.msg)) {
                    if (bean.getContent() != null && !com.pridanor.together.api.internal.util.StringUtil.isBlank(bean.getContent())) {
                        msgView.setVisibility(View.VISIBLE);
                        content = bean.getContent();
                    } else {
                        msgView.setVisibility(View.GONE);
                    }
                }

                msgView.setText(content);
                // Shows a tel: link labelled with the name when action is nonzero and a name
                // exists, and labelled with the number otherwise; LinkMovementMethod makes the
                // link tappable.
                if (bean.getAction() != 0 && bean.getName() != null) {
                    mobileView.setText(Html.fromHtml("<a HREF=\"tel:" + bean.getMobile() + "\">" + bean.getName() + "</a>"));
                } else {
                    mobileView.setText(Html.fromHtml("<a HREF=\"tel:" + bean.getMobile() + "\">" + bean.getMobile() + "</a>"));
                }

                // Mode 1 appends the communication_dnd string to the shown text.
                if (bean.getMode() == 1) {
                    msgView.setText(msgView.getText() + getString(R.string.communication_dnd));
                }
                mobileView.setMovementMethod(LinkMovementMethod.getInstance());

                ImageView typeIcon = convertView.findViewById(R.id.typeIcon);
                // The type is comma separated and only its first part is compared. Example: with
                // targetType 7, "7,2" gets the call icon from getTypeIcon and "3" gets the SMS
                // icon. A non-numeric first part throws, is caught below, and the row is returned
                // partly bound.
                String[] keys = bean.getType().split(",");
                if (!typeIconDisabled) {
                    if (Integer.valueOf(keys[0]) == targetType) {
                        typeIcon.setImageResource(getTypeIcon(bean));

                    } else {
                        typeIcon.setImageResource(R.drawable.type_sms);
                    }

                    typeIcon.setOnClickListener(null);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Shared copy popup, created on the first message tap and reused after that.
     */
    private PopupWindow copyPopup;

    /**
     * Backs the horizontal device strip: one head icon per friend, an unread badge and a mark on
     * the current device.
     */
    class FriendAdapter extends BaseAdapter {
        /**
         * Shared by all getView calls; it holds the holder of the row being bound.
         */
        FriendViewHolder holder = null;
        MyHorizontalListView listView;
        ImageLoader imageLoader;

        public class FriendViewHolder {
            ImageView headIcon;
            ImageView profileMark;
            TextView numView;
        }

        public FriendAdapter(MyHorizontalListView listView) {
            this.listView = listView;
            imageLoader = new ImageLoader(CloudDataActivity.this, new ImageLoader.OnImageLoadListener() {


                @Override
                public void onImageLoaded(String imgUri, Bitmap bitmap) {
                    // Finds the head icon by the image uri that getView set as its tag, so a
                    // finished download reaches the row still showing that device.
                    ImageView image = (ImageView) FriendAdapter.this.listView.findViewWithTag(imgUri);
                    if (image != null && bitmap != null) {
                        image.setImageBitmap(bitmap);
                    }

                }
            });
        }

        public Friend getFriend(int position) {
            return friends.get(position);
        }

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return getFriend(position);
        }


        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                Friend friend = friends.get(position);
                int deviceId = friends.get(position).getDevice().getDeviceId();
                if (convertView != null) {
                    holder = (FriendViewHolder) convertView.getTag();
                } else {
                    holder = new FriendViewHolder();
                    convertView = LayoutInflater.from(CloudDataActivity.this).inflate(R.layout.cloud_item, parent, false);
                    holder.headIcon = convertView.findViewById(R.id.userHeadIcon);
                    holder.profileMark = convertView.findViewById(R.id.profile_dui);
                    holder.numView = convertView.findViewById(R.id.tv_num);
                    convertView.setTag(holder);
                }

                // The tag is set before loading, so the download callback can find this view; a
                // bitmap returned at once is set directly.
                holder.headIcon.setTag(friend.getDevice().getHeadIcon());
                Bitmap headIcon = imageLoader.loadDeviceIcon(friend.getDevice(), 0, "", true, false, 1, "");
                if (headIcon != null) {
                    holder.headIcon.setImageBitmap(headIcon);
                }

                // The badge shows only when the friend's unread count is above 0.
                if (friend.getNum() > 0) {
                    holder.numView.setVisibility(View.VISIBLE);
                } else {
                    holder.numView.setVisibility(View.GONE);
                }
                // The mark shows only on the row of the device whose records are listed.
                if (currentDevice.getDeviceId() == deviceId) {
                    holder.profileMark.setVisibility(View.VISIBLE);
                } else {
                    holder.profileMark.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;

        }

    }

    /**
     * Orders newer records first by comparing the second time with the first. Example: times 5 and
     * 9 give compare(9, 5), a positive value, so 9 sorts first.
     */
    class TimeDescComparator implements Comparator {
        public int compareByTimeDesc(ActiveResultBean msg1, ActiveResultBean msg2) {
            return Long.valueOf(msg2.getTime()).compareTo(Long.valueOf(msg1.getTime()));
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            ActiveResultBean msg1 = (ActiveResultBean) obj1;
            ActiveResultBean msg2 = (ActiveResultBean) obj2;
            return compareByTimeDesc(msg1, msg2);
        }
    }
}
