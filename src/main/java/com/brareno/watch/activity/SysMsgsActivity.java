package com.brareno.watch.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.internal.util.StringUtil;
import com.pridanor.together.api.model.BaseModel;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.model.MsgBean;
import com.pridanor.together.api.model.NewMsgBean;
import com.pridanor.together.api.model.TFourModels;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.NewMsgGetResponse;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SysMsgsActivity extends Fragment implements AdapterView.OnItemClickListener , AdapterView.OnItemLongClickListener{

    private ListView listView = null;
    public SysMsgAdapter adapter = null;
    private NewMsgGetResponse msgResponse = null;
    private List<BaseModel> msgList = new ArrayList<BaseModel>();
    private NewMsgBean spareMsg = new NewMsgBean();
    private NewMsgBean profileModeItem = new NewMsgBean();
    private NewMsgBean extraMsg = new NewMsgBean();
    private NewMsgBean cloudDataItem = new NewMsgBean();
    private Boolean firstLoad = true;
    private PreferenceStore newMsgStore;
    private MsgHelper msgHelper;
    private View rootView;
    private BroadcastReceiver actionReceiver = null;
    private IntentFilter receiverFilter = null;
    public TextView tipView;
    public Intent tipIntent;
    public static String profileModeDesc = null;

    public Handler msgHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (handleLoadResult(msg)) {
            }
        };
    };

    public Handler refreshHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            refreshList();
        };
    };

  protected ProgressDialog progressDialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        System.out.println("=============================SysMsgsActivity====onCreateView");
        try {

            // The inflated view is kept across calls. If it is still attached to a parent from the
            // last creation it has to be detached, or adding it to the new container fails.
            if (rootView == null) {
                 rootView = inflater.inflate(R.layout.activity_sysmsgs,null);
            }
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

            initViews(rootView);
            initFixedItems();
            // Registered on every onCreateView, but onDestroy unregisters only the latest
            // receiver.
            registerActionReceiver();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rootView;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must pair with registerActionReceiver. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(actionReceiver);
        System.out.println("=========================SysMsgsActivity==onDestroy");
    }

    private void initViews(View view) {
        try {
            newMsgStore = new PreferenceStore(getActivity());
            msgHelper = new MsgHelper();
            listView = view.findViewById(R.id.msgManagerListView);
            listView.setOnItemClickListener(this);
            adapter = new SysMsgAdapter(listView);
            listView.setAdapter(adapter);
            listView.setOnItemLongClickListener(this);
            tipView = view.findViewById(R.id.user_tip);
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(tipIntent!=null)
                    startActivity(tipIntent);
                }
            });
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Marks unread state in two places: the "newmsg" preference keyed by id as a string, and the
     * static unreadCounts map. Key 0 is the system message and device ids key the rest.
     */
    private void markNewMsgRead(MsgBean msgBean) {
        // flag the sys msg as new
        if (msgBean != null) {
            newMsgStore.saveInt("newmsg", "0", 1);
            MainMenusActivity.unreadCounts.put(0, 1);
        }

        if (msgResponse.getNewMsgs() != null
                && msgResponse.getNewMsgs().size() > 0) {
            for (NewMsgBean bean : msgResponse.getNewMsgs()) {
                // An N below 1 counts as unread. Those ids get a 1 in both the preference and the
                // badge map.
                if (bean.getN() < 1) {
                    newMsgStore.saveInt("newmsg", bean.getId() + "", 1);
                    MainMenusActivity.unreadCounts.put(bean.getId(), 1);
                }
            }
        }

    }

    /**
     * Remove toro team msg from list.
     */
    private void removeTeamMsg() {
        try {
            Iterator<BaseModel> itor = msgList.iterator();
            while (itor.hasNext()) {
                BaseModel bean = itor.next();
                if (bean instanceof NewMsgBean) {
                    NewMsgBean newMsg = (NewMsgBean) bean;
                    if (newMsg.getId() == ToroApplication.teamSenderId) {
                        itor.remove();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void registerActionReceiver() {
        try {
            receiverFilter = new IntentFilter();
            receiverFilter.addAction("action_refresh_sys");
            receiverFilter.addAction("action_sys_manage");
            actionReceiver = new BroadcastReceiver() {
                public void onReceive(Context context,
                                      Intent intent) {
                    String action = intent.getAction();
                    // A switch on a String throws NullPointerException when the intent has no
                    // action. These filters only deliver actions that are set.
                    switch (action) {
                        case "action_refresh_sys":
                            fetchFromServer();
                            // fetchFromServer has already rebuilt the list from the database in
                            // step. This call redraws it before the server reply.
                            adapter.notifyDataSetChanged();
                            break;
                        case "action_sys_manage":
                            android.os.Bundle tFourBundle = intent
                                    .getBundleExtra("fourmodelbundle");
                            TFourModels tFourModels = (TFourModels) tFourBundle
                                    .getSerializable("fourmodel");
                            break;
                    }
                }
            };

            getActivity().registerReceiver(actionReceiver, receiverFilter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The local rebuild runs on the calling thread first so the screen fills at once. The network
     * call runs on a worker thread, which must not touch views.
     */
    private void fetchFromServer() {

        rebuildList();
        Thread thread = new Thread()
        {
            public void run() {
                super.run();
            try {
                // msgResponse is written from the worker thread and read in handleLoadResult on
                // the main thread through msgHandler.
                Device owner = ToroApplication.userContext.getProfile();
                msgResponse = ApiRequests.getNewMessages(owner);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            finally{
                // Sent in finally so the handler always runs. It dismisses any progress dialog
                // even when the request threw and msgResponse kept its earlier value.
                msgHandler.sendEmptyMessage(0);
            }
            }
        };thread.start();

    }

    /**
     * Add or update notify msg to user list.
     */
    private void rebuildList() {
        try {
            // Clearing first means the merge below starts from an empty list, so every row comes
            // from the current database state.
            msgList.clear();

            List<Msg> msgs = new ArrayList<Msg>();

            // replace friend's msg last
            for (Device device : ToroApplication.userContext.deviceList) {
                Msg lastMsg = DBHelper.getInstance(getActivity()).first(Msg.class, "WHERE device_id = ?  " +
                        "ORDER BY time DESC", device.getDeviceId());
                Msg lastNotify = DBHelper.getInstance(getActivity()).first(Msg.class, "WHERE friend_id = ? " +
                        "ORDER BY time DESC", device.getDeviceId());
                // The direct message keeps its device_id while its text, type and time are
                // overwritten by the newer notification. The row therefore stays keyed to the
                // device.
                if (lastMsg != null && lastNotify != null && lastNotify.getTime() > lastMsg.getTime()) {
                    lastMsg.setType(lastNotify.getType());
                    lastMsg.setMsg(lastNotify.getMsg());
                    lastMsg.setTime(lastNotify.getTime());
                }
                if (lastMsg != null) {
                    msgs.add(lastMsg);
                } else if (lastNotify != null) {
                    lastNotify.setDeviceId(device.getDeviceId());
                    msgs.add(lastNotify);
                }
            }

            // get last team msg
            Msg lastTeamMsg = DBHelper.getInstance(getActivity()).first(Msg.class, "WHERE device_id = ? ORDER BY time DESC", ToroApplication.teamSenderId);
            if (lastTeamMsg != null) {
                msgs.add(lastTeamMsg);
            }


            // get last info msg
            Msg lastInfoMsg = DBHelper.getInstance(getActivity()).first(Msg.class, "WHERE device_id = ? ORDER BY time DESC", ToroApplication.infoSenderId);
            if (lastInfoMsg != null) {
                msgs.add(lastInfoMsg);
            }

            // Sys msg
            SysMsg lastSysMsg = (SysMsg) DBHelper.getInstance(getActivity()).first(SysMsg.class, "ORDER BY time DESC");

            // When there are no device messages, the system message is added directly and
            // mergeMsgs is skipped.
            if (msgs != null && msgs.size() > 0) {
                if (lastSysMsg != null) {
                    msgList = mergeMsgs(msgList, msgHelper.toNewMsgBeanList(msgs), msgHelper.toSysMsgBean(lastSysMsg));
                } else {
                    msgList = mergeMsgs(msgList, msgHelper.toNewMsgBeanList(msgs), null);
                }
            } else if (lastSysMsg != null) {
                msgList.add(msgHelper.toSysMsgBean(lastSysMsg));
            }

            //判断设备列表中是否有定位设备
            int locatorNum=0;

            List<Device> devices =  ToroApplication.userContext.getDevices();
            // Counts Locator devices. The cloud data row is shown only when at least one exists.
            if(devices!=null&&devices.size()>0)
            {
                for(Device model:devices)
                {
                    if(model instanceof Locator)
                    {
                        locatorNum++;
                    }
                }
            }

            if(locatorNum>=1)
            {
                // Inserted at index 0, but its real position comes from sortMsgList. The
                // comparator places type 10 near the top anyway.
                msgList.add(0,cloudDataItem);
            }

            new ArrayList<>();
            ToroApplication.userContext.getDevices();

            // With an empty list nothing is sorted and the adapter is not notified. A list that
            // was cleared can keep showing old rows until the next change.
            if (msgList.size() > 0) {
                sortMsgList();
                // Runs after sorting. Removing the team row does not change the order of the rest,
                // so the list does not need to be sorted again.
                removeTeamMsg();
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fixed rows are told apart by negative ids and by type: 8 is profile mode and 10 is cloud
     * data. Time 0 keeps them from counting as newer than a real message.
     */
    private void initFixedItems() {
        profileModeItem.setId(-2);
        profileModeItem.setType(8);
        profileModeItem.setTime(Long.valueOf(0));
        profileModeItem.setMsg(getString(R.string.profilemode));

        cloudDataItem.setId(-3);
        cloudDataItem.setType(10);
        cloudDataItem.setTime(Long.valueOf(0));
        cloudDataItem.setMsg(getString(R.string.cloud_data));
    }

    /**
     * Objects that are neither MsgBean nor NewMsgBean fall back to the current time, so they sort
     * as if they were newest.
     */
    public long getMsgTime(Object src) {
        long result = System.currentTimeMillis();
        if (src instanceof MsgBean) {
            result = ((MsgBean) src).getTime();
        } else if (src instanceof NewMsgBean) {
            result = ((NewMsgBean) src).getTime();
        }
        return result;
    }

    /**
     * Folds fresh entries into srcList in place and returns that same list. Device entries are
     * matched by id, and an existing entry takes the newer time, text and type only when the
     * incoming time is strictly greater. Unmatched entries are appended, so no id appears twice.
     */
    public List<BaseModel> mergeMsgs(List<BaseModel> srcList,
                                     List<NewMsgBean> newMsgs, MsgBean sysMsg) {
        try {
            if (newMsgs != null) {
                for (NewMsgBean bean : newMsgs) {
                    boolean found = false;
                    // This scan covers the whole list for every incoming bean. A duplicate id
                    // already present in srcList would have each copy updated.
                    for (BaseModel model : srcList) {
                        if (model instanceof NewMsgBean) {
                            NewMsgBean oldBean = (NewMsgBean) model;
                            if (bean.getId().equals(oldBean.getId())) {
                                // found an old same device msg, check time
                                found = true;
                                if (bean.getTime() > oldBean.getTime()) {
                                    // new msg is newer
                                    oldBean.setTime(bean.getTime());
                                    oldBean.setMsg(bean.getMsg());
                                    oldBean.setType(bean.getType());
                                }
                            }
                        }
                    }

                    if (!found) {

                        srcList.add(bean);
                    }
                }
            }

            // There is at most one system entry. Any MsgBean already in the list counts as the
            // match, whatever its id.
            if (sysMsg != null) {
                boolean found = false;
                for (BaseModel model : srcList) {
                    if (model instanceof MsgBean) {
                        MsgBean oldBean = (MsgBean) model;
                        // found becomes true on any MsgBean, even when the incoming message is
                        // older. An older system message is therefore dropped and never appended.
                        found = true;
                        if (sysMsg.getTime() > oldBean.getTime()) {
                            oldBean.setTime(sysMsg.getTime());
                            oldBean.setMsg(sysMsg.getMsg());
                            oldBean.setType(sysMsg.getType());
                            oldBean.setDeviceId(sysMsg.getDeviceId());
                            oldBean.setCateId(sysMsg.getCateId());
                            oldBean.setFriendId(sysMsg.getFriendId());
                            oldBean.setFriend(sysMsg.getFriend());
                            oldBean.setFriendBean(sysMsg.getFriendBean());
                            oldBean.setAction(sysMsg.getAction());
                            oldBean.setBattery(sysMsg.getBattery());
                            oldBean.setFence(sysMsg.getFence());
                            oldBean.setFenceBean(sysMsg.getFenceBean());
                            oldBean.setFriendId(sysMsg.getFriendId());
                            oldBean.setObjectId(sysMsg.getObjectId());
                            oldBean.setOperator(sysMsg.getOperator());
                            // The id is copied as well, so the merged object takes on the newer
                            // message's identity and does not stay a stale record.
                            oldBean.setId(sysMsg.getId());

                            // Called after every field is copied so that values derived from the
                            // raw fields are recomputed for the new content.
                            oldBean.fixFields();
                        }
                    }
                }
                if (!found && sysMsg != null) {
                    srcList.add(sysMsg);
                }
            }
            // Merging can bring back the team entry, so it is stripped again before the list is
            // returned.
            removeTeamMsg();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return srcList;
    }

    /**
     * A user with no members is sent to ScanTipActivity. Otherwise the first Locator needing
     * attention decides the tip, and the bar is hidden when none does.
     */
    public void refreshTip()
    {
        try {
            tipView.setVisibility(View.VISIBLE);
            if (ToroApplication.userContext.getDeviceCount() == 0) {

                tipIntent = new Intent(getActivity(), ScanTipActivity.class);

                tipView.setText(R.string.tip_no_member);
            } else {
                if (!applyDeviceTip()) {
                    tipView.setVisibility(View.GONE);
                }
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * An online device (state 1) is drawn in full color, but only while the network is up.
     * Otherwise the icon is shown desaturated to grey.
     */
    public void setHeadImage(ImageView view, Bitmap image, int state) {
        try {
            // get connected icon
            if (1 == state && AppUtils.isNetworkAvailable(getActivity())) {
                view.setImageBitmap(image);
            } else {
                Drawable drawable = new BitmapDrawable(image);
                // mutate() gives this drawable its own state, so the grey filter does not reach
                // other drawables that share it.
                drawable.mutate();
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0f);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
                drawable.setColorFilter(filter);

                view.setImageDrawable(drawable);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Runs on the main thread after each fetch. On success it marks new messages unread, merges
     * them, sorts, starts MsgSyncTask and updates the tip. A null response shows a toast. A
     * response that is not a success changes nothing.
     */
    protected boolean handleLoadResult(Message msg) {
        try {
            if (msgResponse != null) {
                if (msgResponse.isSuccess()) {
                    MsgBean msgBean = msgResponse.getSysMsg();

                    // Called before the merge. It reads msgResponse.getNewMsgs() without a null
                    // check, so a successful response is expected to carry that list.
                    markNewMsgRead(msgBean);

                    if (msgBean != null) {
                        msgList = mergeMsgs(msgList, msgResponse.getNewMsgs(), msgBean);
                    } else {
                        if (msgResponse.getNewMsgs() != null) {
                            msgList = mergeMsgs(msgList, msgResponse.getNewMsgs(), null);
                        }
                    }

                    // 排序
                    sortMsgList();

                    // The flag tells the sync task whether a system message came back. It posts to
                    // refreshHandler when it is done, and that only calls refreshList and does not
                    // rebuild.
                    Thread thread = new Thread(new MsgSyncTask(null != msgBean, msgResponse.getNewMsgs(), getActivity(), refreshHandler));
                    thread.start();

                    removeTeamMsg();
                    adapter.notifyDataSetChanged();
                    refreshTip();

                }
            } else {
                Toast.makeText(getActivity(), R.string.code100, Toast.LENGTH_SHORT).show();
            }
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * Objects of unknown type read as type 0. That matches none of the fixed-item types (7, 8,
     * 10), so they sort by time.
     */
    public int getMsgType(Object src) {
        int result = 0;
        if (src instanceof MsgBean) {
            result = ((MsgBean) src).getType();
        } else if (src instanceof NewMsgBean) {
            result = ((NewMsgBean) src).getType();
        }
        return result;
    }

    /**
     * Checks Locator members in list order and returns at the first match. Inactive status
     * (isOnline -1) comes first, then mode 4, mode 3, no phone number and no head icon. It returns
     * false when nothing matches or on an error.
     */
    public boolean applyDeviceTip() {
        try {
            List<Device> models = ToroApplication.userContext.getDevices();
            for (Device model : models) {

                if(!(model instanceof Locator)){continue;}

                if (-1 == model.getIsOnline()) {
                    String url = String.format("http://guide.example/m/guide/%s/activate", model.getName());
                    tipIntent = new Intent(getActivity(),
                            PlatformAnnouncement.class);
                    tipIntent.putExtra("platformName", model.getName());
                    tipIntent.putExtra("url", url);

                    tipView.setText(getString(R.string.tip_not_activated, model.getName()));
                    return true;
                }

                if(((Locator)model).getMode()==4) {
                    tipIntent = null;
                    // Mode 4 clears tipIntent, so clicking the tip does nothing.
                    tipView.setCompoundDrawables(null,null,null,null);
                    tipView.setText(getString(R.string.tip_sleeping_mode,model.getName()));
                    return true;
                }

                if(((Locator)model).getMode()==3) {
                    tipIntent = new Intent(getActivity(),ProfilesAty_new.class);

                    tipIntent.putExtra("fid", model.getDeviceId());
                    tipIntent.putExtra("profile_type", "single");
                    tipView.setText(getString(R.string.tip_tracking_mode,model.getName()));
                    return true;
                }

                // A number counts as missing when it is blank or exactly "0". The tip appears only
                // when both numbers are missing.
                if((StringUtil.isBlank(model.getMobile())||model.getMobile().equals("0"))&&
                        (StringUtil.isBlank(model.getMobile2())||model.getMobile2().equals("0"))) {
                    tipIntent = new Intent(getActivity(),
                            MemberMsgActivity.class);
                    tipIntent.putExtra("currentUserId", model.getDeviceId());
                    tipView.setText(getString(R.string.tip_no_number, model.getName()));
                    return true;
                }
                else if(StringUtil.isBlank(model.getHeadIcon())) {
                    tipIntent = new Intent(getActivity(),
                            MemberMsgActivity.class);
                    tipIntent.putExtra("currentUserId", model.getDeviceId());
                    tipView.setText(getString(R.string.tip_no_head_icon, model.getName()));
                    return true;
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Sorts msgList in place. Fixed rows go first, then the rest newest first.
     */
    public void sortMsgList() {
        try {
            if (msgList != null && msgList.size() > 0) {
                // the comparator is not consistent for pinned items, the legacy sort tolerates that
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                Collections.sort(msgList, new SysMsgComparator());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void refreshList() {
        try {
            removeTeamMsg();
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public class SysMsgAdapter extends BaseAdapter {

        ListView listView;
        ImageLoader imageLoader;
        public SysMsgAdapter(ListView listView) {
            this.listView = listView;
            imageLoader = new ImageLoader(getActivity(), new ImageLoader.OnImageLoadListener() {
                @Override
                public void onImageLoaded(String tag, Bitmap bitmap) {
                    ImageView imageView = (ImageView)SysMsgAdapter.this.listView.findViewWithTag(tag);
                    if (imageView != null && bitmap != null) {

                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }

        public BaseModel getModelAt(int position) {
             return msgList.get(position);
        }

        @Override
        public int getCount() {
            return msgList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return getModelAt(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        public class ViewHolder {
            ImageView headIcon;
            TextView newMsgBadge;
            TextView deviceName;
            TextView timeView;
            TextView contentView;

        }

        /**
         * The holder is a field shared by all getView calls. It is reassigned at the start of each
         * call before use, so calls must not overlap, which holds on the UI thread.
         */
        ViewHolder holder = null;

        @Override
        public View getView(int pos, View view, android.view.ViewGroup parent) {
            try {
                if (view != null) {
                    holder = (ViewHolder) view.getTag();
                } else
                    {
                        holder = new ViewHolder();
                        view = LayoutInflater.from(getActivity()).inflate(R.layout.msg_manager_list_item, parent, false);

                        holder.headIcon = view.findViewById(R.id.userHeadIcon);
                        holder.newMsgBadge = view.findViewById(R.id.new_msg);
                        holder.deviceName = view.findViewById(R.id.device_name);
                        holder.timeView = view.findViewById(R.id.msg_time);
                        holder.contentView = view.findViewById(R.id.msg_content);
                        view.setTag(holder);
                    }

                // Recycled rows may have hidden these views for a fixed item, so they are made
                // visible again before each bind.
                holder.contentView.setVisibility(View.VISIBLE);
                holder.timeView.setVisibility(View.VISIBLE);

                BaseModel base = msgList.get(pos);
                String msg = "";
                long msgTime = 0;
                // Starts at 1 so a bean that is not a NewMsgBean would be treated like a text
                // message, though that branch never reads it.
                int msgType = 1;
                int deviceId = 0;

                if (base instanceof NewMsgBean) {
                    NewMsgBean newMsg = (NewMsgBean) base;
                    msgType = newMsg.getType();
                    msgTime = newMsg.getTime();
                    deviceId = newMsg.getId();

                    // Type 1 is text. A link gets a placeholder string, and a blank text leaves
                    // the old content of the recycled row in place.
                    if (msgType == 1) {
                        if (!StringUtil.isBlank(newMsg.getMsg())) {
                            if (BitmapLoader.isLink(newMsg.getMsg())) {
                                holder.contentView.setText(R.string.msg_link);
                            } else {
                                holder.contentView.setText(String.valueOf(newMsg.getMsg()));
                            }
                        }
                    } else if (msgType == 2) {
                        holder.contentView.setText(R.string.msg_photo);
                    } else if (msgType == 3) {
                        holder.contentView.setText(R.string.msg_voice);
                    } else if (msgType == 4 ||
                            msgType == 5) {
                        holder.contentView.setText(newMsg.getMsg());
                    } else if (msgType == NewMsgBean.CLOUD_DATA) {

                        holder.headIcon.setImageResource(R.drawable.cloud_data);
                        holder.deviceName.setText(newMsg.getMsg());
                        holder.contentView.setVisibility(View.GONE);
                        holder.timeView.setVisibility(View.GONE);
                        if(MainMenusActivity.unreadCommunicationTotal>0)
                        {
                            holder.newMsgBadge.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            holder.newMsgBadge.setVisibility(View.GONE);
                        }




                        // Fixed rows return early and skip the device lookup, the time text and
                        // the unread badge logic below.
                        return view;

                    }
                    else if(msgType==NewMsgBean.TYPE_FAMILY_CIRCLE)
                    {
                        holder.headIcon.setImageResource(R.drawable.familycyc);
                        holder.deviceName.setText(R.string.family_circle);
                        holder.contentView.setVisibility(View.GONE);
                        holder.timeView.setVisibility(View.GONE);
                        holder.newMsgBadge.setVisibility(View.GONE);


                    return  view ;
                    }
                    else if(msgType==NewMsgBean.TYPE_PROFILE_MODE){
                        holder.headIcon.setImageResource(R.drawable.qingjingmoshi);
                        holder.deviceName.setText(newMsg.getMsg());
                        holder.contentView.setVisibility(View.GONE);
                        holder.timeView.setText(profileModeDesc);
                        holder.newMsgBadge.setVisibility(View.GONE);

                        return view;
                    }


                    Device device = ToroApplication.userContext.getDeviceById(deviceId);
                    if (device != null) {
                        device.getDeviceType();

                        holder.deviceName.setText(StringUtil
                                .isBlank(device.getRemarkName()) ? device.getNickName() : device.getRemarkName());
                        // The tag is the icon key. onImageLoaded finds the ImageView through this
                        // tag and fills it once a bitmap loads in the background.
                        holder.headIcon.setTag(device.getHeadIcon());
                        Bitmap headIcon = imageLoader.loadDeviceIcon(device, 0, "", true, false, 1, "");
                        if(headIcon!=null) {
                            setHeadImage(holder.headIcon, headIcon,device.getIsOnline());
                        }
                    } else {
                        if (deviceId == ToroApplication.teamSenderId) {

                            holder.deviceName.setText(getString(R.string.toroteam));
                            holder.headIcon.setImageResource(R.drawable.toroteam);

                            long valueLong = DBHelper.getInstance(getActivity()).queryByOneResult("SELECT max(time) FROM tb_msg WHERE device_id = 10000");
                            // The team badge shows whenever the latest stored team time differs
                            // from this row's time.
                            if(valueLong!=newMsg.getTime())
                            {
                                holder.newMsgBadge.setVisibility(View.VISIBLE);
                            }
                            else {
                                holder.newMsgBadge.setVisibility(View.GONE);
                            }


                        } else if (deviceId == ToroApplication.infoSenderId) {
                            holder.deviceName.setText(getString(R.string.information));
                            holder.headIcon.setImageResource(R.drawable.toro_information);
                        } else {
                            holder.deviceName.setText(deviceId + "");
                            holder.headIcon.setImageResource(R.drawable.default_header);
                        }
                    }

                    holder.timeView.setText(TimeFormatter
                            .formatTimestamp(getActivity(), msgTime, "MM/dd HH:mm"));


                    // The team row's badge is set above from the database time, so the unread map
                    // does not override it here.
                    if(deviceId!=ToroApplication.teamSenderId)
                    {
                        if(MainMenusActivity.unreadCounts.containsKey(deviceId) && MainMenusActivity.unreadCounts.get(deviceId)!=0) {
                            holder.newMsgBadge.setVisibility(View.VISIBLE);
                        }else {
                            holder.newMsgBadge.setVisibility(View.GONE);
                        }
                    }
                } else {
                    MsgBean sysMsg = (MsgBean) base;
                    msg = sysMsg.getMsg();
                    msgTime = sysMsg.getTime();
                    if (StringUtil.isBlank(msg)) {
                        msg = MsgLog.getInstance(getActivity()).describe(sysMsg);
                    }

                    holder.headIcon.setImageResource(R.drawable.xitongxiaoxi);
                    holder.contentView.setText(msg + "");

                    // A system message with cateId 2, action 6 and objectId 7 is drawn in red.
                    // Black is set every time because recycled rows keep their old color.
                    if (sysMsg.getCateId() == 2 &&
                            sysMsg.getAction() == 6 &&
                            sysMsg.getObjectId() == 7) {
                        holder.contentView.setTextColor(Color.RED);
                    } else {
                        holder.contentView.setTextColor(Color.BLACK);
                    }
                    holder.deviceName.setText(R.string.sys_msg);

                    holder.timeView.setText(TimeFormatter.formatTimestamp(
                            getActivity(), msgTime, "MM/dd HH:mm"));
                    if(MainMenusActivity.unreadCounts.containsKey(0) && MainMenusActivity.unreadCounts.get(0)!=0){
                        holder.newMsgBadge.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.newMsgBadge.setVisibility(View.GONE);
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> aadapterView, View view, int position,
                            long id) {
        try {
            BaseModel base = ((SysMsgAdapter)adapter).getModelAt(position);
            if (base instanceof NewMsgBean) {
                // The single & does not short-circuit, so all three type checks run. The result is
                // the same as with &&.
                if (((NewMsgBean) base).getType() != 7 & ((NewMsgBean) base).getType() != 10 & ((NewMsgBean)base).getType()!=8) {

                    int deviceId = ((NewMsgBean) base).getId();
                    Device device = ToroApplication.userContext
                            .getDeviceById(deviceId);

                    Intent intent = new Intent(getActivity(),
                            MsgActivity.class);
                    intent.putExtra("type", 1);

                    if (deviceId == ToroApplication.teamSenderId || deviceId == ToroApplication.infoSenderId) {
                        device = new Device();
                        device.setDeviceId(deviceId);
                        device.setDeviceType(10);
                        device.setNickName(getString(
                                deviceId == ToroApplication.teamSenderId
                                        ? R.string.toroteam : R.string.information));
                    } else if (device == null) {
                        return;
                    }

                    // Clears unread state for everything except the team row, which tracks its
                    // badge through the database time.
                    if(deviceId!=ToroApplication.teamSenderId) {
                        newMsgStore.getUserInt("newmsg", deviceId + "", 0);
                        newMsgStore.saveInt("newmsg", deviceId + "", 0);

                        if (MainMenusActivity.unreadCounts.containsKey(device.getDeviceId())) {
                            MainMenusActivity.unreadCounts.remove(device.getDeviceId());
                        }
                    }
                    View badgeView = view
                            .findViewById(R.id.new_msg);
                    badgeView.setVisibility(View.GONE);
                    intent.putExtra("device", device);
                    startActivity(intent);
                }
                else if(((NewMsgBean)base).getType()==NewMsgBean.TYPE_FAMILY_CIRCLE)
                {
                    startActivity(new Intent(getActivity(),ShareActivity.class));
                }
                else if(((NewMsgBean)base).getType()==NewMsgBean.TYPE_PROFILE_MODE)
                {
                    Intent intent2 = new Intent(getActivity(), ProfilesAty_new.class);
                    intent2.putExtra("profile_type", "all");

                    startActivity(intent2);
                }
                else if(((NewMsgBean)base).getType() == NewMsgBean.CLOUD_DATA){
                    // Opening cloud data resets the shared unread total that drives that row's
                    // badge.
                    MainMenusActivity.unreadCommunicationTotal=0;
                    Intent mIntent = new Intent(getActivity(),CloudDataActivity.class);
                    mIntent.putExtra("type",1);
                    mIntent.putExtra("id",0);
                    startActivity(mIntent);
                }

            } else {
                newMsgStore.getUserInt("newmsg", 0 + "", 0);
                newMsgStore.saveInt("newmsg", 0 + "", 0);

                if(MainMenusActivity.unreadCounts.containsKey(0)){
                    MainMenusActivity.unreadCounts.remove(0);
                }

                startActivity(new Intent(getActivity(), SystemActivity.class));
            }
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> aadapterView, View view, final int position,
                                   long id) {
        try {

            System.out.println("=====================进入ITEM 长按");
              final BaseModel selected = msgList.get(position);

              String title = getString(R.string.sys_msg);
              if (selected instanceof NewMsgBean) {

                  NewMsgBean newMsg = (NewMsgBean)selected;

                  // Fixed rows cannot be deleted, so the long press is used up without a dialog.
                  if (newMsg.getType()==NewMsgBean.TYPE_FAMILY_CIRCLE || newMsg.getType() == NewMsgBean.CLOUD_DATA||newMsg.getType()==NewMsgBean.TYPE_PROFILE_MODE) {
                      return true;
                  }

                  if (newMsg.getId() == ToroApplication.teamSenderId) {
                      title = getString(R.string.toroteam);
                  } else if (newMsg.getId() == ToroApplication.infoSenderId) {
                      title = getString(R.string.information);
                  } else {
                      title = ToroApplication.userContext.getDeviceName(((NewMsgBean) selected)
                              .getId());
                  }
              }

                      AlertDialog dialog = new AlertDialog.Builder(getActivity())
                              .setTitle(title)
                              .setItems(
                                      new String[]{getString(R.string.delete_comment)},
                                      new DialogInterface.OnClickListener() {
                                          @Override
                                          public void onClick(DialogInterface dialog, int which) {
                                              if (which == 0) {
                                                  Integer type = 0, id = 0;
                                                  if (selected instanceof NewMsgBean) {
                                                      type = 1;
                                                      NewMsgBean bean = (NewMsgBean) selected;
                                                      // Up to 500 of the latest linked messages are passed
                                                      // to MsgFileCleaner on its own thread, presumably so
                                                      // their attached files are removed while the rows
                                                      // below are deleted.
                                                      List<Msg> msgs = DBHelper.getInstance(getActivity()).getDaoSession().queryRaw(Msg.class,
                                                              "WHERE friend_id = ? or device_id = ? " +
                                                                      "ORDER BY time DESC LIMIT 500",
                                                              String.valueOf(bean.getId()), String.valueOf(bean.getId()));

                                                      Thread thread = new Thread(new MsgFileCleaner(msgs));
                                                      thread.start();

                                                      String sql = String.format("DELETE FROM tb_msg WHERE friend_id = '%s' " +
                                                                      "or device_id = '%s'",
                                                              bean.getId(),
                                                              bean.getId());
                                                      DBHelper.getInstance(getActivity()).getDatabase().execSQL(sql);


                                                      msgList.remove(selected);
                                                      id = bean.getId();
                                                  } else if (selected instanceof MsgBean) {
                                                      type = 2;
                                                      // Deleting the system row clears every stored system
                                                      // message, not only the one shown.
                                                      DBHelper.getInstance(getActivity()).getDaoSession().getSysMsgDao().deleteAll();
                                                      msgList.remove(selected);
                                                      id = 0;
                                                  }

                                                  final Integer finalId = id;
                                                  final Integer finalType = type;
                                                  // Server deletion is a separate request. Its
                                                  // failures are only printed, and the local delete
                                                  // stays in place either way.
                                                  Thread thread = new Thread() {
                                                      public void run() {
                                                          try {
                                                              ApiRequests.deleteMessage(ToroApplication.userContext.getUserId(), finalId, finalType);
                                                          } catch (Exception ex) {
                                                              ex.printStackTrace();
                                                          }
                                                      }
                                                  };
                                                  thread.start();
                                                  adapter.notifyDataSetChanged();
                                                  Toast.makeText(getActivity(), getString(R.string.delete_contact_sucess),
                                                          Toast.LENGTH_SHORT).show();
                                              }
                                          }
                                      }).show();
              return true;
          } catch (Exception ex) {
              ex.printStackTrace();
          }
        return  true;
      }

    /**
     * Orders the list so fixed entries come first and real conversations follow, newest first.
     * Type 8 (profile mode) goes first, then type 10 (cloud data) and type 7 entries, and the rest
     * by descending time. For example, times 500 and 300 put the 500 item ahead because compare
     * returns -1.
     */
    class SysMsgComparator implements Comparator<Object> {
        @Override
        public int compare(Object lhs, Object rhs) {
            // The default of -1 is what comes back when lhs is type 10 or 7. Those entries sort
            // ahead of whatever they are compared with, and this does not depend on rhs.
            int result = -1;
            long lTime = getMsgTime(lhs);
            long rTime = getMsgTime(rhs);

            // A type 8 on the left wins even against another type 8. Only one such item is ever
            // built (profileModeItem), so the tie never has to be resolved.
            if(getMsgType(lhs)==NewMsgBean.TYPE_PROFILE_MODE)
            {
                result = -1;
            }
            else if(getMsgType(rhs)==NewMsgBean.TYPE_PROFILE_MODE)
            {
                result =1;
            }
            else if(getMsgType(lhs)!=10)
            {
                if(getMsgType(rhs)==NewMsgBean.CLOUD_DATA)
                {
                    result = 1;
                }
                else if(getMsgType(lhs)!=7)
                {
                    if(getMsgType(rhs)==NewMsgBean.TYPE_FAMILY_CIRCLE)
                    {
                        result =1;
                    }
                    else if (lTime > rTime) {
                        result = -1;
                    } else if (lTime == rTime) {
                        result = 0;
                    } else {
                        result = 1;
                    }
                }
            }

            return result;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTip();
        fetchFromServer();
        System.out.println("=========================SysMsgsActivity==OnResume");
    }

    @Override
    public void onPause() {
        super.onPause();

        System.out.println("=========================SysMsgsActivity==onPause");
    }


    @Override
    public void onStart() {
        super.onStart();

        System.out.println("=========================SysMsgsActivity==onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        System.out.println("=========================SysMsgsActivity==onStop");
    }
}
