/*
 * Shows a list made of conversation summaries, one system-message row and several fixed shortcut
 * rows, and keeps it in step with the local database and the server. msgList is the one backing
 * list: reloadMessages rebuilds it from the database, and processMessage merges the server
 * response into it through mergeMessages. After each change the list is sorted by
 * MsgTimeComparator, the teamSenderId row is stripped, and MsgAdapter redraws it straight from
 * msgList. onCreate loads local data and starts a background fetch. onResume reloads on every
 * return except the first and starts one location fix, which is uploaded and then stopped. A tip
 * line above the list is picked from the user's devices and opens a matching screen when tapped.
 */
package com.brareno.watch.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.pridanor.together.location.Hook;
import com.pridanor.together.location.DeviceScreen;
import com.pridanor.together.location.MsgEventManager;
import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.internal.util.StringUtil;
import com.pridanor.together.api.model.BaseModel;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.GpsLocation;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.model.MsgBean;
import com.pridanor.together.api.model.NewMsgBean;
import com.pridanor.together.api.response.NewMsgGetResponse;
import com.pridanor.together.api.response.RollingResponse;
import com.pridanor.together.api.util.BroadcastCallback;
import com.pridanor.together.api.util.BroadcastUtil;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.BitmapLoader;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.commons.PreferenceStore;
import com.pridanor.together.commons.TimeFormatter;
import com.pridanor.together.dao.Msg;
import com.pridanor.together.dao.SysMsg;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.dao.helper.MsgHelper;
import com.pridanor.together.data.MsgLog;
import com.pridanor.together.messaging.MsgFileCleaner;
import com.pridanor.together.messaging.MsgSyncTask;
import com.pridanor.together.utils.DeviceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 消息列表界面
 */
public class SysMsgActivity extends BaseActivity implements AdapterView.OnItemClickListener, AMapLocationListener,
        DeviceScreen, Hook {

    /**
     * Static, so the adapter can read it as the time text of the profile-mode row; reloadMessages
     * writes it.
     */
    public static String profileModeText = null;
    /**
     * Set in onCreate and cleared in onDestroy, so other code can reach the live instance of this
     * screen, or get null once it is gone.
     */
    public static SysMsgActivity instance = null;

    private BroadcastUtil informReceiver;
    private MsgHelper msgHelper;
    private AMapLocationClient locationClient;
    /**
     * Tip line above the list; refreshTipView and updateTipForDevices set its text and visibility.
     */
    public TextView tipView;
    /**
     * Screen opened when the tip is tapped; a null value makes the tap do nothing.
     */
    public Intent tipIntent;
    private PreferenceStore prefs;

    private ListView listView = null;

    public MsgAdapter adapter = null;
    private NewMsgGetResponse newMsgResponse = null;
    /**
     * The adapter reads this list directly, so any change to it must be followed by
     * notifyDataSetChanged. mergeMessages returns the same instance, so reassigning its result
     * keeps the reference unchanged.
     */
    private List<BaseModel> msgList = new ArrayList<BaseModel>();

    public MsgEventManager eventManager = null;

    /**
     * The five fixed beans get negative ids, a type and a time of 0 in initFixedMessages. They are
     * inserted at the front of msgList on each reload.
     */
    private NewMsgBean welcomeBean = new NewMsgBean();
    private NewMsgBean familyCircleBean = new NewMsgBean();
    private NewMsgBean toroTeamBean = new NewMsgBean();
    private NewMsgBean familyMemberBean = new NewMsgBean();
    private NewMsgBean cloudDataBean = new NewMsgBean();
    /**
     * Lets onResume skip a reload on the first resume, because onCreate has already loaded the
     * list through fetchNewMsgsFromServer.
     */
    private boolean firstResume;
    /**
     * Makes sure profileModeText is set from the first device with a profile mode, and only once
     * for this activity instance.
     */
    private Boolean profileModePending;

    public SysMsgActivity() {
        this.firstResume = true;
        this.profileModePending = true;
    }

    /**
     * MsgSyncTask receives this handler in processMessage. Any message it gets only strips the
     * team row and redraws; nothing is reloaded from the database.
     */
    public Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshList();
        }
    };
    /**
     * Receives the RollingResponse posted by uploadLocation. A null response means the request
     * failed before any reply, so a network-error toast is shown. A reply that was not successful
     * shows its own message, and a successful one shows nothing.
     */
    Handler locationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                RollingResponse response = (RollingResponse) msg.obj;
                if (response == null) {
                    Toast.makeText(SysMsgActivity.this, R.string.reg_net_error,
                            Toast.LENGTH_SHORT).show();
                } else if (!response.isSuccess()) {
                    Toast.makeText(SysMsgActivity.this, response.getMessage(SysMsgActivity.this),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, or they return null.
        setContentView(R.layout.msg_manager);

        try {
            // All setup runs in one try block, so a failure skips every later step, including the
            // receiver registration and the fetch.
            instance = this;
            this.prefs = new PreferenceStore(this);
            this.msgHelper = new MsgHelper();

            this.listView = findViewById(R.id.msgManagerListView);
            this.listView.setOnItemClickListener(this);

            // Runs on the still-empty list; it has no visible effect at this point.
            removeToroTeamMsg();

            this.adapter = new MsgAdapter(listView);
            this.listView.setAdapter(adapter);

            // Registered here and unregistered in onDestroy.
            this.eventManager = MsgEventManager.getInstance();
            this.eventManager.register(this);

            initLongClickListener();

            this.tipView = findViewById(R.id.user_tip);
            this.tipView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        // tipIntent is read at tap time, so the target follows the last
                        // refreshTipView call.
                        if (tipIntent != null) {
                            startActivity(tipIntent);
                        }
                    }
                }
            );

            // Must come before fetchNewMsgsFromServer: reloadMessages inserts these beans, and the
            // comparator and the adapter call intValue and longValue on their type and time, which
            // are unset until this runs.
            initFixedMessages();
            registerInformReceiver();
            fetchNewMsgsFromServer();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens for the "Intent.INFORM_UPDATE" action and redraws the tip line each time it arrives.
     * The receiver is unregistered in onDestroy.
     */
    private void registerInformReceiver() {
        try {
            this.informReceiver = new BroadcastUtil(new BroadcastCallback() {
                @Override
                public void onBroadcast(Intent intent) {
                    refreshTipView();
                }
            });
            registerReceiver(this.informReceiver,
                    this.informReceiver.createIntentFilter(new String[]{"Intent.INFORM_UPDATE"}));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new client is made on every resume. stopLocation destroys it on pause or after the first
     * good fix, and onLocationChanged receives the fixes.
     */
    private void startLocation() {
        try {
            this.locationClient=new  AMapLocationClient(this);
            this.locationClient.setLocationListener(this);
            this.locationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ids -1 to -5 are negative; the fixed rows use these rather than a device id. A time of 0
     * means the newest-first sort puts any fixed row whose type is not pinned by MsgTimeComparator
     * after every real message. The welcome row's text is a literal rather than a string resource.
     */
    private void initFixedMessages() {
        this.welcomeBean.setId(Integer.valueOf(-1));
        this.welcomeBean.setType(Integer.valueOf(6));
        this.welcomeBean.setTime(Long.valueOf(0L));
        this.welcomeBean.setMsg("张三请求加为好友");
        this.toroTeamBean.setId(Integer.valueOf(-2));
        this.toroTeamBean.setType(Integer.valueOf(8));
        this.toroTeamBean.setTime(Long.valueOf(0L));
        this.toroTeamBean.setMsg(getString(R.string.profilemode));
        this.cloudDataBean.setId(Integer.valueOf(-3));
        this.cloudDataBean.setType(Integer.valueOf(10));
        this.cloudDataBean.setTime(Long.valueOf(0L));
        this.cloudDataBean.setMsg(getString(R.string.cloud_data));
        this.familyCircleBean.setId(Integer.valueOf(-4));
        this.familyCircleBean.setType(Integer.valueOf(7));
        this.familyCircleBean.setTime(Long.valueOf(0L));
        this.familyCircleBean.setMsg(getString(R.string.family_circle));
        this.familyMemberBean.setId(Integer.valueOf(-5));
        this.familyMemberBean.setType(Integer.valueOf(9));
        this.familyMemberBean.setTime(Long.valueOf(0L));
        this.familyMemberBean.setMsg(getString(R.string.family_member));
    }

    /**
     * The local data is shown at once on the UI thread, and the server request runs on a worker
     * thread.
     */
    private void fetchNewMsgsFromServer() {
        reloadMessages();
        new Thread() {

            @Override
            public void run() {
                super.run();
                try {
                    // Written from the worker thread and read later in processMessage.
                    newMsgResponse = ApiRequests.getNewMessages(ToroApplication.userContext.getProfile());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block posts the message whether the request succeeded or threw.
                    // If it threw, newMsgResponse keeps its earlier value, which is null on the
                    // first fetch.
                    messageHandler.sendEmptyMessage(0);
                }
            }

        }.start();
    }

    /**
     * This rebuilds msgList from the local database. For each device it takes the newest message
     * sent either by or to that device, and prefers whichever is newer. It then adds the
     * teamSenderId and infoSenderId channels and the newest system message. Fixed entries are
     * prepended, and the list is sorted. If any step throws, the list may be left partly built,
     * because it was cleared first.
     */
    private void reloadMessages() {
        try {
            this.msgList.clear();
            List<Msg> msgs = new ArrayList();
            for (Device device : ToroApplication.userContext.deviceList) {
                // Newest message stored under this device's id, that is, one the device sent.
                Msg dbMsg = (Msg) DBHelper.getInstance(getApplication()).first(Msg.class,
                        "WHERE device_id = ?  ORDER BY time DESC", new Object[]{device.getDeviceId()});
                // Newest message whose friend_id is this device, that is, one sent to the device.
                Msg dbFrndMsg = (Msg) DBHelper.getInstance(getApplication()).first(Msg.class,
                        "WHERE friend_id = ? ORDER BY time DESC", new Object[]{device.getDeviceId()});

                // Only the content and time are taken from the friend-side row; dbMsg keeps its
                // own device id. Example: dbMsg at time 100 and dbFrndMsg at time 150 give one row
                // with dbMsg's device id and the type, text and time of the row at 150.
                if (dbMsg != null && dbFrndMsg != null && dbFrndMsg.getTime() > dbMsg.getTime()) {
                    dbMsg.setType(dbFrndMsg.getType());
                    dbMsg.setMsg(dbFrndMsg.getMsg());
                    dbMsg.setTime(dbFrndMsg.getTime());
                }

                if (dbMsg != null) {
                    msgs.add(dbMsg);
                } else if (dbFrndMsg != null) {
                    // A row found only through friend_id is given this device's id, so it is
                    // stored under the same device as rows found through device_id.
                    dbFrndMsg.setDeviceId(device.getDeviceId());
                    msgs.add(dbFrndMsg);
                }
            }

            // Newest message from the teamSenderId channel. It is merged here but stripped again
            // further down.
            Msg toroteammsg = (Msg) DBHelper.getInstance(getApplication()).first(Msg.class, "WHERE device_id = ? ORDER BY time DESC", new Object[]{Integer.valueOf(ToroApplication.teamSenderId)});

            if (toroteammsg != null) {
                msgs.add(toroteammsg);
            }

            // Newest message from the infoSenderId channel. Unlike the team channel, it stays in
            // the list.
            Msg manageAccountMsg = (Msg) DBHelper.getInstance(getApplication()).first(Msg.class, "WHERE device_id = ? ORDER BY time DESC", new Object[]{Integer.valueOf(ToroApplication.infoSenderId)});

            if (manageAccountMsg != null) {
                msgs.add(manageAccountMsg);
            }

            // Only the single newest system message is used, so the list holds at most one system
            // row.
            SysMsg sysMsg = (SysMsg) DBHelper.getInstance(getApplication()).first(SysMsg.class, "ORDER BY time DESC");
            if ((msgs != null) && (msgs.size() > 0)) {
                if (sysMsg != null) {
                    // Merges into the list cleared above, so the result holds only what was read
                    // in this pass.
                    msgList = mergeMessages(msgList, this.msgHelper.toNewMsgBeanList(msgs), this.msgHelper.toSysMsgBean(sysMsg));
                } else {
                    msgList = mergeMessages(msgList, this.msgHelper.toNewMsgBeanList(msgs), null);
                }
            } else if (sysMsg != null) {
                this.msgList.add(this.msgHelper.toSysMsgBean(sysMsg));
            }
            // Counts Locator devices; the cloud-data row is added only when there are two or more.
            // For example, two Locators give a count of 2 and the row is added, while one Locator
            // gives 1 and no row.
            int cloudDataCount = 0;
            List<Device> trips = ToroApplication.userContext.getDevices();
            if ((trips != null) && (trips.size() > 0)) {
                for (Device tripTmp : trips) {
                    if ((tripTmp instanceof Locator)) {
                        cloudDataCount++;
                    }
                }
            }
            if (cloudDataCount > 1) {
                this.msgList.add(0, this.cloudDataBean);
            }
            /** 添加家圈,家人,欢迎界面到msgBeans */
            this.msgList.add(0, this.familyCircleBean);
            // Each add at index 0 pushes the earlier inserts down. Before sorting, the front order
            // is therefore family member, welcome, family circle, then cloud data.
            this.msgList.add(0, this.welcomeBean);
            this.msgList.add(0, this.familyMemberBean);

            List<Device> trips2 = new ArrayList<Device>();
            int profileCount = 0;
            trips2 = ToroApplication.userContext.getDevices();
            for (int i = 0; i < trips2.size(); i++) {
                Device device = trips2.get(i);
                // Set for each device in turn before isDeviceProfileActive is called, so after the
                // loop it refers to the last device.
                ProfilesAty_new.currentDevice = trips2.get(i);
                if (ProfilesAty_new.isDeviceProfileActive(device)) {
                    // The mode is read through a Locator cast. Devices whose mode is -1 are not
                    // counted.
                    int profileMode = ((Locator) device).getApp_mode();
                    if (profileMode != -1) {
                        if (this.profileModePending.booleanValue()) {
                            this.profileModeText = getString(AppUtils.getProfileModeRes(profileMode));
                            this.profileModePending = false;
                        }
                        profileCount++;
                    }
                }
            }

            // The profile-mode row is shown only when at least one device has an active profile
            // with a mode.
            if (profileCount > 0) {
                this.msgList.add(0, this.toroTeamBean);
            }

            if (profileCount > 0) {
                this.profileModeText = "";
            }

            if (this.msgList.size() > 0) {
                sortMessages();
                // The teamSenderId channel was added to msgs above, but it is stripped again here.
                // It therefore never appears as a row; it remains reachable only through the id
                // checks in the click and view code.
                removeToroTeamMsg();
                this.adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called on pause and after each accepted fix. It stops updates and releases the client.
     */
    private void stopLocation() {
        try {
            if (this.locationClient != null) {
                this.locationClient.stopLocation();
                this.locationClient.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This removes every NewMsgBean whose id equals teamSenderId. It is called after each merge or
     * reload because several paths can re-add that channel. The iterator's remove is used so the
     * list can be modified while it is being walked.
     */
    private void removeToroTeamMsg() {
        try {
            Iterator<BaseModel> i = this.msgList.iterator();
            while (i.hasNext()) {
                Object o = i.next();
                if (((o instanceof NewMsgBean)) && ((((NewMsgBean) o).getId()).intValue() == ToroApplication.teamSenderId)) {
                    i.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A long press opens a one-item dialog that deletes the conversation, or the system messages,
     * both locally and on the server. A long press on the family-circle, cloud-data or
     * profile-mode row is consumed without a dialog.
     */
    private void initLongClickListener() {
        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
                try {
                    // The ListView position is used as an index into msgList, which works because
                    // the adapter serves msgList in the same order.
                    final Object o = SysMsgActivity.this.msgList.get(position);
                    // The default title covers the system-message row; NewMsgBean rows replace it
                    // just below.
                    String itemName = SysMsgActivity.this.getString(R.string.sys_msg);
                    if ((o instanceof NewMsgBean)) {
                        if (((NewMsgBean) o).getType().intValue() == NewMsgBean.TYPE_FAMILY_CIRCLE || ((NewMsgBean)o).getType().intValue() ==NewMsgBean.CLOUD_DATA || ((NewMsgBean) o).getType().intValue() == NewMsgBean.TYPE_PROFILE_MODE) {
                            return true;
                        }

                        if ((((NewMsgBean) o).getId().intValue()) == ToroApplication.teamSenderId) {
                            itemName = SysMsgActivity.this.getString(R.string.toroteam);
                        } else if ((((NewMsgBean) o).getId().intValue()) == ToroApplication.infoSenderId) {
                            itemName = SysMsgActivity.this.getString(R.string.information);
                        } else {
                            // Any other id is treated as a device id and titled with that device's
                            // name.
                            itemName = ToroApplication.userContext.getDeviceName((((NewMsgBean) o).getId().intValue()));
                        }
                    }
                    String[] items = new String[1];

                    items[0] = SysMsgActivity.this.getString(R.string.delete_comment);
                    new AlertDialog.Builder(SysMsgActivity.this).setTitle(itemName).setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                // Runs before the row is removed, because markMsgRead looks the
                                // item up by the same position.
                                SysMsgActivity.this.markMsgRead(position);

                                Integer targetId = Integer.valueOf(0);
                                int type2;
                                if ((o instanceof NewMsgBean)) {
                                    // Type 1 tells the server to delete one conversation, type 2
                                    // to delete the system messages. Otherwise the type stays 0
                                    // and the target id stays 0.
                                    type2 = 1;

                                    // Queried before the DELETE below, so the cleanup thread gets
                                    // the rows, at most 500 of them, whose files it must remove.
                                    List<Msg> msgList = DBHelper.getInstance(SysMsgActivity.this.getApplication()).getDaoSession().queryRaw(Msg.class, "WHERE friend_id = ? or device_id = ? ORDER BY time DESC LIMIT 500", new String[]{String.valueOf(((NewMsgBean) o).getId()), String.valueOf(((NewMsgBean) o).getId())});

                                    Thread fileCleanupThread = new Thread(new MsgFileCleaner(msgList));
                                    fileCleanupThread.start();

                                    // Removes every local row where this id is either sender or
                                    // receiver, which matches both queries reloadMessages uses.
                                    String deleteMsgSql = String.format("DELETE FROM tb_msg WHERE friend_id = '%s' or device_id = '%s'", new Object[]{((NewMsgBean) o).getId(), ((NewMsgBean) o).getId()});

                                    DBHelper.getInstance(SysMsgActivity.this.getApplication()).getDatabase().execSQL(deleteMsgSql);
                                    SysMsgActivity.this.msgList.remove(o);
                                    targetId = ((NewMsgBean) o).getId();
                                } else {
                                    type2 = 0;
                                    if ((o instanceof MsgBean)) {
                                        type2 = 2;
                                        // Every stored system message is deleted, not only the one
                                        // shown, because the row stands for all of them.
                                        DBHelper.getInstance(SysMsgActivity.this.getApplication()).getDaoSession().getSysMsgDao().deleteAll();
                                        SysMsgActivity.this.msgList.remove(o);
                                    }
                                }
                                final Integer type = Integer.valueOf(type2);
                                final Integer deleteTargetId = targetId;
                                // The server delete is not awaited, and a failure is only printed.
                                // The local delete and the success toast happen either way.
                                Thread thread = new Thread() {

                                    @Override
                                    public void run() {
                                        try {
                                            ApiRequests.deleteMessage(Integer.valueOf(ToroApplication.userContext.getUserId()), deleteTargetId, type);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                thread.start();
                                SysMsgActivity.this.adapter.notifyDataSetChanged();
                                Toast.makeText(SysMsgActivity.this, SysMsgActivity.this.getString(R.string.delete_contact_sucess), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Returning false on error lets the long press fall through as unhandled.
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Used by MsgTimeComparator. An object that is neither bean type gets the current time, so it
     * sorts as the newest item.
     */
    public long getMsgTime(Object o) {
        if ((o instanceof MsgBean)) {
            return ((MsgBean) o).getTime().longValue();
        }
        if ((o instanceof NewMsgBean)) {
            return ((NewMsgBean) o).getTime().longValue();
        }
        return System.currentTimeMillis();
    }

    /**
     * This merges server or database summaries into msgList in place, and returns the same list. A
     * NewMsgBean with a matching id only overwrites the existing row when it is strictly newer;
     * equal times keep the existing content. Ids not yet present are appended. At most one
     * MsgBean, the system message, is kept: an existing one is overwritten field by field when the
     * incoming one is newer. Rows with teamSenderId are always stripped at the end.
     */
    public List<BaseModel> mergeMessages(List<BaseModel> msgList, List<NewMsgBean> newMsgs, MsgBean msgBean) {

        try {
            if (newMsgs != null) {
                for (NewMsgBean nm : newMsgs) {
                    boolean isExist = false;

                    Iterator<BaseModel> i = msgList.iterator();
                    while (i.hasNext()) {
                        Object tmp = i.next();
                        if (!(tmp instanceof NewMsgBean)) {
                            continue;
                        }
                        NewMsgBean newCMsgBeanList = (NewMsgBean) tmp;
                        // Ids are compared with equals on their boxed values, so the comparison
                        // goes by value.
                        if (nm.getId().equals(newCMsgBeanList.getId())) {
                            // Strictly newer only: an existing row at time 100 takes an incoming
                            // 120 but keeps its content for an incoming 100. The loop does not
                            // stop at the first match, so every row with this id is updated.
                            if (nm.getTime() > newCMsgBeanList.getTime()) {
                                newCMsgBeanList.setTime(nm.getTime());
                                newCMsgBeanList.setMsg(nm.getMsg());
                                newCMsgBeanList.setType(nm.getType());

                            }
                            // Set even when the incoming item is not newer, so an older duplicate
                            // is never appended.
                            isExist = true;
                        }
                    }
                    if (!isExist) {
                        msgList.add(nm);
                    }
                }
            }
            if (msgBean != null) {
                Iterator<BaseModel> i = msgList.iterator();
                boolean isExsit = false;
                while (i.hasNext()) {
                    Object tmp = i.next();
                    if ((tmp instanceof MsgBean)) {
                        MsgBean cMsgBean = (MsgBean) tmp;
                        // As above, an equal time keeps the existing system row unchanged.
                        if (msgBean.getTime() > cMsgBean.getTime()) {
                            cMsgBean.setTime(msgBean.getTime());
                            cMsgBean.setMsg(msgBean.getMsg());
                            cMsgBean.setType(msgBean.getType());
                            cMsgBean.setDeviceId(msgBean.getDeviceId());
                            cMsgBean.setCateId(msgBean.getCateId());
                            cMsgBean.setFriendId(msgBean.getFriendId());
                            cMsgBean.setFriend(msgBean.getFriend());
                            cMsgBean.setFriendBean(msgBean.getFriendBean());
                            cMsgBean.setAction(msgBean.getAction());
                            cMsgBean.setBattery(msgBean.getBattery());
                            cMsgBean.setFence(msgBean.getFence());
                            cMsgBean.setFenceBean(msgBean.getFenceBean());
                            cMsgBean.setFriendId(msgBean.getFriendId());
                            cMsgBean.setObjectId(msgBean.getObjectId());
                            cMsgBean.setOperator(msgBean.getOperator());
                            cMsgBean.setId(msgBean.getId());
                            cMsgBean.fixFields();

                        }
                        // Any existing MsgBean counts as the system row, whatever its time, so at
                        // most one is added.
                        isExsit = true;
                    }

                }
                if ((!isExsit) && (msgBean != null))
                    msgList.add(msgBean);
            }
            removeToroTeamMsg();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgList;
    }

    /**
     * Only redraws; the list content is not reloaded.
     */
    public void refreshList() {
        try {
            removeToroTeamMsg();
            this.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void markMsgRead(int position) {
        try {
            // Reads through the adapter, so the position matches the row the user acted on.
            Object o = this.adapter.getMsgItem(position);
            if ((o instanceof NewMsgBean)) {
                int id = ((NewMsgBean) o).getId();
                ToroApplication.userContext.getDeviceById(id);
                if (id != ToroApplication.teamSenderId) {
                    this.prefs.getUserInt("newmsg", "" + id, 0);
                }
            } else {
                this.prefs.getUserInt("newmsg", "0", 0);
                this.prefs.saveInt("newmsg", "0", 0);
            }

            this.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the full-colour icon only when the device's online flag is 1 and the phone itself has
     * a network connection. In every other case the icon is shown in grey.
     */
    public void setHeadIcon(ImageView headIcon, Bitmap bitmap, int isOnline) {
        try {
            if ((isOnline == 1) && (AppUtils.isNetworkAvailable(this))) {
                headIcon.setImageBitmap(bitmap);
            } else {
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                // mutate gives this drawable its own state, so the grey filter does not reach
                // other drawables that share the bitmap.
                drawable.mutate();
                ColorMatrix cm = new ColorMatrix();
                // Saturation 0 maps every pixel to its grey value.
                cm.setSaturation(0.0F);

                ColorMatrixColorFilter gf = new ColorMatrixColorFilter(cm);

                drawable.setColorFilter(gf);
                headIcon.setImageDrawable(drawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the phone's own position to the server on a worker thread and posts the result to
     * locationHandler.
     */
    public void uploadLocation(final AMapLocation amapLocation) {

        Thread sendRollingThread = new Thread() {

            @Override
            public void run() {
                RollingResponse response = null;
                try {
                    // Builds the device record that is sent, using this phone's network data and
                    // the current user id.
                    Device device = DeviceFactory.createDeviceWithNetwork(SysMsgActivity.this, ToroApplication.userContext.getUserId());

                    GpsLocation gpsLocation = null;
                    if (amapLocation != null) {
                        gpsLocation = DeviceFactory.toGpsLocation(amapLocation);
                    }

                    DeviceFactory.fillCellInfo(SysMsgActivity.this, device);
                    // The last argument is 2 when the fix came from the GPS provider and 1
                    // otherwise, including when the location is null.
                    response = ApiRequests.sendRolling(device, gpsLocation,
                            amapLocation != null && amapLocation.getProvider().equals("gps") ? 2 : 1);
                } catch (ApiException e) {
                    e.printStackTrace();
                } finally {
                    // 失败时 response 为 null
                    Message message = new Message();
                    message.obj = response;
                    SysMsgActivity.this.locationHandler.sendMessage(message);
                }
            }

        };
        sendRollingThread.start();
    }

    @Override
    protected boolean processMessage(Message msg) {
        try {
            if (this.newMsgResponse != null) {
                if (this.newMsgResponse.isSuccess()) {
                    MsgBean sysMsg = this.newMsgResponse.getSysMsg();
                    if (sysMsg != null) {
                        // Conversation summaries and the system message from the server are merged
                        // into the list that reloadMessages already filled from the database.
                        this.msgList = mergeMessages(this.msgList, this.newMsgResponse.getNewMsgs(), sysMsg);
                    } else if (this.newMsgResponse.getNewMsgs() != null) {
                        this.msgList = mergeMessages(this.msgList, this.newMsgResponse.getNewMsgs(), null);
                    }
                    sortMessages();

                    // The task gets whether a system message arrived, the new summaries and
                    // refreshHandler. It runs off the UI thread while the merged list is shown at
                    // once.
                    Thread msgTask = new Thread(new MsgSyncTask(sysMsg != null, this.newMsgResponse.getNewMsgs(), getApplication(), this.refreshHandler));

                    msgTask.start();
                    removeToroTeamMsg();

                    this.adapter.notifyDataSetChanged();
                    // Run after every successful fetch, because device state may have changed.
                    refreshTipView();
                }

            } else {
                Toast.makeText(this, R.string.code100, Toast.LENGTH_SHORT).show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * An unknown object gets type 0, which matches none of the pinned types in MsgTimeComparator.
     */
    public int getMsgType(Object o) {
        if ((o instanceof MsgBean)) {
            return ((MsgBean) o).getType().intValue();
        }
        if ((o instanceof NewMsgBean)) {
            return ((NewMsgBean) o).getType().intValue();
        }
        return 0;
    }

    /**
     * Sorts msgList in place, and callers still have to notify the adapter afterwards. An empty or
     * null list is left alone.
     */
    public void sortMessages() {
        try {
            if ((this.msgList != null) && (this.msgList.size() > 0)) {
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                Collections.sort(this.msgList, new MsgTimeComparator());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three outcomes. With no devices, the tip points to adding a member. When updateTipForDevices
     * finds a device that needs attention, that tip is shown. Otherwise the tip and its divider
     * are hidden.
     */
    public void refreshTipView() {
        try {
            this.tipView.setVisibility(View.VISIBLE);
            if (ToroApplication.userContext.getDeviceCount() == 0) {
                this.tipIntent = new Intent(this, AddMemberActivity.class);
                this.tipView.setText(R.string.tip_no_member);
                findViewById(R.id.divider_line).setVisibility(View.VISIBLE);
            } else if (updateTipForDevices()) {
                findViewById(R.id.divider_line).setVisibility(View.VISIBLE);
            } else {
                this.tipView.setVisibility(View.GONE);
                findViewById(R.id.divider_line).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first Locator that meets one of these checks sets the tip, and the checks run in a
     * fixed order: not activated (online flag -1), mode 4, mode 3, no phone number on either
     * field, then no head icon. It returns false when no Locator matches or the loop throws.
     */
    public boolean updateTipForDevices() {
        try {
            List<Device> devices = ToroApplication.userContext.getDevices();
            for (Device d : devices) {
                if ((d instanceof Locator)) {
                    if (d.getIsOnline() == -1) {
                        // Address of the activation guide, built from the device name and passed
                        // to PlatformAnnouncement.
                        String url = String.format("http://watch-guide.example/m/guide/%s/activate", new Object[]{d.getName()});

                        this.tipIntent = new Intent(this, PlatformAnnouncement.class);
                        this.tipIntent.putExtra("platformName", d.getName());
                        this.tipIntent.putExtra("url", url);

                        this.tipView.setText(getString(R.string.tip_not_activated, new Object[]{d.getName()}));
                        return true;
                    }
                    if (((Locator) d).getMode() == 4) {
                        // The sleeping-mode tip opens nothing when tapped.
                        this.tipIntent = null;
                        this.tipView.setCompoundDrawables(null, null, null, null);
                        this.tipView.setText(getString(R.string.tip_sleeping_mode, new Object[]{d.getName()}));
                        return true;
                    }
                    if (((Locator) d).getMode() == 3) {
                        this.tipIntent = new Intent(this, ProfilesAty_new.class);
                        this.tipIntent.putExtra("fid", d.getDeviceId());
                        this.tipIntent.putExtra("profile_type", "single");
                        this.tipView.setText(getString(R.string.tip_tracking_mode, new Object[]{d.getName()}));
                        return true;
                    }
                    // A number counts as missing when it is blank or the literal "0". Both numbers
                    // must be missing for this tip.
                    if (((StringUtil.isBlank(d.getMobile())) || (d.getMobile().equals("0"))) && ((StringUtil.isBlank(d.getMobile2())) || (d.getMobile2().equals("0")))) {
                        this.tipIntent = new Intent(this, MemberMsgActivity.class);
                        this.tipIntent.putExtra("currentUserId", d.getDeviceId());

                        this.tipView.setText(getString(R.string.tip_no_number, new Object[]{d.getName()}));
                        return true;
                    }
                    if (StringUtil.isBlank(d.getHeadIcon())) {
                        this.tipIntent = new Intent(this, MemberMsgActivity.class);
                        this.tipIntent.putExtra("currentUserId", d.getDeviceId());

                        this.tipView.setText(getString(R.string.tip_no_head_icon, new Object[]{d.getName()}));
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        try {
            // Undoes the registrations made in onCreate. Everything runs in one try block, so an
            // exception here skips the steps after it.
            this.eventManager.unregister(this);
            instance = null;
            unregisterReceiver(this.informReceiver);
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        try {
            Object o = this.adapter.getMsgItem(position);
            if ((o instanceof NewMsgBean)) {
                // Types 7, 10 and 8 are the shortcut rows handled below. Every other NewMsgBean is
                // a conversation and opens MsgActivity.
                if ((((NewMsgBean) o).getType().intValue() != 7) & (((NewMsgBean) o).getType().intValue() != 10) & (((NewMsgBean) o).getType().intValue() != 8)) {
                    int currentUserId = ((NewMsgBean) o).getId().intValue();
                    Device device = ToroApplication.userContext.getDeviceById(currentUserId);

                    Intent intent = new Intent(this, MsgActivity.class);
                    intent.putExtra("type", 1);
                    // The team and info channels have no device, so a Device is made up with the
                    // channel's id, device type 10 and a localized name to pass to MsgActivity.
                    if ((currentUserId == ToroApplication.teamSenderId) || (currentUserId == ToroApplication.infoSenderId)) {
                        device = new Device();
                        device.setDeviceId(currentUserId);
                        device.setDeviceType(10);
                        device.setNickName(getString(currentUserId == ToroApplication.teamSenderId ? R.string.toroteam : R.string.information));
                    } else if (device == null) {
                        // A conversation whose device is no longer in the user context is ignored,
                        // and no redraw happens.
                        return;
                    }
                    if (currentUserId != ToroApplication.teamSenderId) {
                        this.prefs.getUserInt("newmsg", "" + currentUserId, 0);
                    }
                    // Hides the unread dot on the tapped view directly, without waiting for a
                    // redraw.
                    view.findViewById(R.id.new_msg).setVisibility(View.GONE);

                    intent.putExtra("device", device);
                    startActivity(intent);
                } else if (((NewMsgBean) o).getType().intValue() == NewMsgBean.TYPE_FAMILY_CIRCLE) {
                    Intent intent = new Intent(this, ShareActivity.class);
                    startActivity(intent);
                } else if (((NewMsgBean) o).getType().intValue() == NewMsgBean.CLOUD_DATA) {
                } else if (((NewMsgBean) o).getType().intValue() == NewMsgBean.TYPE_PROFILE_MODE) {
                    Intent intent = new Intent(this, ProfilesAty_new.class);

                    intent.putExtra("profile_type", "all");
                    startActivity(intent);
                }
            } else {
                this.prefs.getUserInt("newmsg", "0", 0);
            }
            this.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        try {
            // Only fixes with error code 0 are used. A fix at exactly 0,0 is skipped and location
            // updates keep running until a usable fix comes in.
            if ((amapLocation != null) && (amapLocation.getErrorCode() == 0)) {
                Double aJWLatitude = Double.valueOf(amapLocation.getLatitude());
                Double aLWLongitude = Double.valueOf(amapLocation.getLongitude());
                if ((amapLocation.getLatitude() != 0.0D) || (amapLocation.getLongitude() != 0.0D)) {
                    ToroApplication.userContext.getProfile().setLat(aJWLatitude);
                    ToroApplication.userContext.getProfile().setLon(aLWLongitude);

                    uploadLocation(amapLocation);

                    // Stops after the first accepted fix, so each resume uploads at most one
                    // position.
                    stopLocation();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates run only while the screen is visible.
        stopLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            startLocation();
            if (!this.firstResume) {
                // The first resume is skipped because onCreate has just loaded the list.
                reloadMessages();
            }
            this.firstResume = false;

            refreshTipView();
            removeToroTeamMsg();
            this.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sort order: profile-mode rows first, then cloud data, then family circle, then all other
     * items newest first. Example: items at times 200 and 100 compare as -1, so the one at 200
     * comes first.
     */
    class MsgTimeComparator implements Comparator<Object> {

        MsgTimeComparator() {
        }

        @Override
        public int compare(Object s1, Object s2) {
            long aa = SysMsgActivity.this.getMsgTime(s1);
            long bb = SysMsgActivity.this.getMsgTime(s2);

            // Type checks come before time checks, so a pinned row stays above newer messages
            // whatever its own time of 0.
            if (SysMsgActivity.this.getMsgType(s1) == NewMsgBean.TYPE_PROFILE_MODE) {
                return -1;
            }

            if (SysMsgActivity.this.getMsgType(s2) == NewMsgBean.TYPE_PROFILE_MODE) {
                return 1;
            }
            if (SysMsgActivity.this.getMsgType(s1) == NewMsgBean.CLOUD_DATA) {
                return -1;
            }

            if (SysMsgActivity.this.getMsgType(s2) == NewMsgBean.CLOUD_DATA) {
                return 1;
            }
            if (SysMsgActivity.this.getMsgType(s1) == NewMsgBean.TYPE_FAMILY_CIRCLE) {
                return -1;
            }

            if (SysMsgActivity.this.getMsgType(s2) == NewMsgBean.TYPE_FAMILY_CIRCLE) {
                return 1;
            }

            // Compares the longs directly instead of subtracting them, so large time gaps cannot
            // overflow.
            return aa > bb ? -1 : aa == bb ? 0 : 1;
        }
    }

    /**
     * Reads msgList straight from the activity, so its count and items always follow the list's
     * current state.
     */
    public class MsgAdapter extends BaseAdapter {

        /**
         * One holder field is reused across getView calls; each call sets it before using it.
         */
        MsgAdapter.ViewHolder holder = null;
        ImageLoader imageLoader;
        ListView listView;

        public MsgAdapter(ListView listView) {
            this.listView = listView;
            // When a bitmap finishes loading, the callback finds the ImageView by tag. getView
            // tags each head icon with its device's head-icon value, so the bitmap lands only
            // where the loader reports that same value, and a recycled row that now holds another
            // device is not matched.
            this.imageLoader = new ImageLoader(SysMsgActivity.this,
                    new ImageLoader.OnImageLoadListener() {

                        @Override
                        public void onImageLoaded(String tag, Bitmap bitmap) {
                            ImageView imageView = (ImageView) MsgAdapter.this.listView.findViewWithTag(tag);
                            if ((imageView != null) && (bitmap != null))
                                imageView.setImageBitmap(bitmap);
                        }
                    });
        }

        public BaseModel getMsgItem(int position) {
            return SysMsgActivity.this.msgList.get(position);
        }

        public int getCount() {
            return SysMsgActivity.this.msgList.size();
        }

        public Object getItem(int position) {
            return getMsgItem(position);

        }

        /**
         * Every row reports id 0; callers here use the position instead.
         */
        public long getItemId(int position) {
            return 0L;
        }

        public View getView(int position, View view, ViewGroup parent) {
            try {
                // A recycled row reuses the holder stored in its tag, so its child views are not
                // looked up again.
                if (view != null) {
                    this.holder = ((MsgAdapter.ViewHolder) view.getTag());
                } else {
                    this.holder = new MsgAdapter.ViewHolder();
                    view = LayoutInflater.from(SysMsgActivity.this).inflate(
                            R.layout.msg_manager_list_item, parent, false);
                    this.holder.headIcon = ((ImageView) view.findViewById(R.id.userHeadIcon));
                    this.holder.newMsgDot = ((TextView) view.findViewById(R.id.new_msg));
                    this.holder.deviceNameView = ((TextView) view.findViewById(R.id.device_name));
                    this.holder.timeView = ((TextView) view.findViewById(R.id.msg_time));
                    this.holder.contentView = ((TextView) view.findViewById(R.id.msg_content));
                    view.setTag(this.holder);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return view;
            }
            try {
                // Reset on every bind, because shortcut rows hide these views and a recycled row
                // would otherwise keep them hidden.
                this.holder.contentView.setVisibility(View.VISIBLE);
                this.holder.timeView.setVisibility(View.VISIBLE);
                Object item = SysMsgActivity.this.msgList.get(position);
                if ((item instanceof NewMsgBean)) {
                    NewMsgBean newMsg = (NewMsgBean) item;
                    int type = newMsg.getType().intValue();
                    long time = newMsg.getTime().longValue();
                    int id = newMsg.getId().intValue();
                    // Types 1 to 5 set only the message preview. Type 1 shows a fixed link label
                    // when the text is a link and leaves the preview unchanged when the text is
                    // blank; types 4 and 5 show the raw text.
                    if (type == 1) {
                        if (!StringUtil.isBlank(newMsg.getMsg())) {
                            if (BitmapLoader.isLink(newMsg.getMsg()))
                                this.holder.contentView.setText(R.string.msg_link);
                            else
                                this.holder.contentView.setText(newMsg.getMsg());
                        }
                    } else if (type == 2)
                        this.holder.contentView.setText(R.string.msg_photo);
                    else if (type == 3)
                        this.holder.contentView.setText(R.string.msg_voice);
                    else if ((type == 4) || (type == 5))
                        this.holder.contentView.setText(newMsg.getMsg());
                    else if (type == NewMsgBean.CLOUD_DATA) {
                        this.holder.headIcon.setImageResource(R.drawable.cloud_data);
                        this.holder.deviceNameView.setText(newMsg.getMsg());

                        this.holder.contentView.setVisibility(View.GONE);
                        this.holder.timeView.setVisibility(View.GONE);
                        // Shortcut rows return early, so they never get a device name or a
                        // formatted time.
                        return view;
                    }
                    else if (type == NewMsgBean.TYPE_FAMILY_CIRCLE) {
                        this.holder.headIcon.setImageResource(R.drawable.familycyc);
                        this.holder.deviceNameView.setText(newMsg.getMsg());

                        this.holder.contentView.setVisibility(View.GONE);
                        this.holder.timeView.setVisibility(View.GONE);

                        this.holder.newMsgDot.setVisibility(View.GONE);
                        return view;
                    } else if (type == NewMsgBean.TYPE_PROFILE_MODE) {
                        this.holder.headIcon.setImageResource(R.drawable.qingjingmoshi);
                        this.holder.deviceNameView.setText(newMsg.getMsg());

                        this.holder.contentView.setVisibility(View.GONE);
                        // This row's time field shows the static profile-mode text instead of a
                        // time.
                        this.holder.timeView.setText(SysMsgActivity.profileModeText);

                        this.holder.newMsgDot.setVisibility(View.GONE);
                        return view;
                    }
                    Device device = ToroApplication.userContext.getDeviceById(id);
                    if (device != null) {
                        device.getDeviceType();
                        // The remark name is preferred; the nickname is used only when the remark
                        // is blank.
                        this.holder.deviceNameView.setText(StringUtil.isBlank(device.getRemarkName()) ? device.getNickName() : device.getRemarkName());

                        // The tag is set before the load starts, so an asynchronous result can
                        // find this view.
                        this.holder.headIcon.setTag(device.getHeadIcon());
                        Bitmap bmpIcon = this.imageLoader.loadDeviceIcon(device, 0, "", true, false, 1, "");
                        // Only a bitmap that is ready now is drawn here, with the online grey-out.
                        // Bitmaps that load later are set by the loader callback.
                        if (bmpIcon != null)
                            SysMsgActivity.this.setHeadIcon(this.holder.headIcon, bmpIcon, device.getIsOnline());
                    } else if (id == ToroApplication.teamSenderId) {
                        this.holder.deviceNameView.setText(SysMsgActivity.this.getString(R.string.toroteam));
                        this.holder.headIcon.setImageResource(R.drawable.toroteam);
                        // The unread dot for this channel is shown whenever the newest stored time
                        // differs from the row's time. The device id in the query is hard-coded
                        // rather than taken from teamSenderId.
                        long oldtime = DBHelper.getInstance(SysMsgActivity.this).queryByOneResult("SELECT max(time) FROM tb_msg WHERE device_id = 10000");
                        if (oldtime != newMsg.getTime().longValue())
                            this.holder.newMsgDot.setVisibility(View.VISIBLE);
                        else
                            this.holder.newMsgDot.setVisibility(View.GONE);
                    } else if (id == ToroApplication.infoSenderId) {
                        this.holder.deviceNameView.setText(SysMsgActivity.this.getString(R.string.information));
                        this.holder.headIcon.setImageResource(R.drawable.toro_information);
                    } else {
                        // An id with no device and no known channel shows the raw id with the
                        // default icon.
                        this.holder.deviceNameView.setText("" + id);
                        this.holder.headIcon.setImageResource(R.drawable.default_header);
                    }
                    // Times are shown as month/day hour:minute.
                    String tip = TimeFormatter.formatTimestamp(SysMsgActivity.this, time, "MM/dd HH:mm");
                    this.holder.timeView.setText(tip);
                } else {
                    // Any item that is not a NewMsgBean is taken to be the system message.
                    MsgBean msgItem = (MsgBean) item;
                    String msg = msgItem.getMsg();
                    long time = msgItem.getTime().longValue();
                    if (StringUtil.isBlank(msg)) {
                        // A blank text falls back to a description built from the message's other
                        // fields.
                        msg = MsgLog.getInstance(SysMsgActivity.this).describe(msgItem);
                    }

                    this.holder.headIcon.setImageResource(R.drawable.xitongxiaoxi);
                    this.holder.contentView.setText("" + msg);
                    // -65536 is opaque red and -16777216 is opaque black in ARGB. Only a message
                    // with cate 2, action 6 and object 7 is drawn red, and the colour is reset
                    // every time because rows are recycled.
                    if ((msgItem.getCateId().intValue() == 2) && (msgItem.getAction().intValue() == 6) && (msgItem.getObjectId().intValue() == 7))
                        this.holder.contentView.setTextColor(-65536);
                    else {
                        this.holder.contentView.setTextColor(-16777216);
                    }
                    this.holder.deviceNameView.setText(R.string.sys_msg);
                    String tip = TimeFormatter.formatTimestamp(SysMsgActivity.this, time, "MM/dd HH:mm");
                    this.holder.timeView.setText(tip);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

        /**
         * Caches a row's child views so recycled rows skip the findViewById calls.
         */
        class ViewHolder {

            ImageView headIcon;
            TextView newMsgDot;
            TextView deviceNameView;
            TextView timeView;
            TextView contentView;

            ViewHolder() {
            }
        }
    }

}
