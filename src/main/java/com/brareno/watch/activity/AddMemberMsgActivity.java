/*
 * Shows a device found by a search and lets the user add it as a member, either directly or by
 * asking one of its existing admins. initViews reads the "device", "id" and "addType" extras and
 * sets the header, buttons and online state. A click on add goes through addMember, which may open
 * the password dialog or AddToroAty; a click on request goes through the admin dialog. Both end in
 * requestAddDevice, whose worker thread fills response and then signals handler. On the main
 * thread, handler closes the waiting dialog and handleAddResult stores the new device and picks
 * the next screen.
 */
package com.brareno.watch.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.internal.util.StringUtil;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.model.LocatorAdmin;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.FriendsAddResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.utils.DeviceFactory;

import java.util.List;
import java.util.Locale;

public class AddMemberMsgActivity extends BaseActivity implements View.OnClickListener{
    private Bitmap headBitmap;
    private ImageView headIcon;//头像
    private Device device;
    /**
     * Search value from the "id" extra; addType 1 and 2 parse it as an int device id, while
     * addType 3 passes it on as an SN string.
     */
    private String targetId;
    private int addType;
    private TextView tipView;
    private TextView deviceTypeView;

    /**
     * Written by the worker thread in requestAddDevice and read on the main thread in
     * handleAddResult; if the first request throws, it stays null and handleAddResult does
     * nothing.
     */
    private FriendsAddResponse response = null;
    private ListView adminListView = null;
    private AdminAdapter adminAdapter;
    private List<LocatorAdmin> admins;
    /**
     * Admin id sent with addFriendWithSource; showAdminSelectDialog presets it to the first listed
     * admin, so confirming without tapping a row still sends an id.
     */
    private int  selectedAdminId = 0;
    private Button requestButton,addButton;

    /**
     * Created by showWaitingDialog; dismissWaitingDialog dereferences it without a check, so a
     * dismiss must follow a show.
     */
    private ProgressDialog progressDialog4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // getExtras() throws when no extras were passed, which skips setContentView and
            // initViews; the exception is only printed.
            device = (Device) getIntent().getExtras().get("device");
            setContentView(R.layout.addmember_msg_activity);
            initViews();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void initViews(){
        try{
            targetId = getIntent().getExtras().getString("id");//搜索值 SN or ID

            addType = getIntent().getExtras().getInt("addType");//1 ID,2 SN,3 QR , Default 1

            TextView idView = findViewById(R.id.id);

            headIcon = findViewById(R.id.userHeadIcon);

            addButton = findViewById(R.id.add); //申请和添加的按钮
            addButton.setOnClickListener(this);

            requestButton = findViewById(R.id.request); //申请为管理员按钮
            requestButton.setOnClickListener(this);

            deviceTypeView = findViewById(R.id.device_type);

            tipView = findViewById(R.id.add_member_tip);
            tipView.setOnClickListener(this);

            TextView nameView = findViewById(R.id.name);

            device = (Device) getIntent().getExtras().get("device");//搜索结果

            if(device == null) finish();


            // The help tip stays visible only for device types 12, 9, 7 and 16, the same set that
            // is cast to Locator further down.
            if(device.getDeviceType() != 12 && device.getDeviceType() != 9  && device.getDeviceType() != 7  && device.getDeviceType() != 16){
                tipView.setVisibility(View.GONE);
            }

            // A non-empty SN is shown with an "SN" label; a null or empty SN falls back to the
            // numeric device id with an "ID" label.
            if(device.getSn() == null || "".equals(device.getSn())){ //SN
                idView.setText("" + device.getDeviceId());
                TextView tid = findViewById(R.id.device_unique_id);
                tid.setText("ID");
            }else{
                idView.setText(device.getSn());
                TextView tid = findViewById(R.id.device_unique_id);
                tid.setText("SN");
            }


            // When the Locator already has admins, the add button is hidden and only the
            // request-through-admin path is offered; with no admins, the request button is hidden
            // and the add button is relabelled with to_be_guardian.
            if(device.getDeviceType() == 9 || device.getDeviceType() == 12 || device.getDeviceType() == 7 || device.getDeviceType() == 16){

                List<LocatorAdmin> ads = ((Locator)device).getAdmins();
                if(ads != null && ads.size() >0){
                    requestButton.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.GONE);
                }else{
                    requestButton.setVisibility(View.GONE);
                    addButton.setText(R.string.to_be_guardian);
                }
            }else{
                requestButton.setVisibility(View.GONE);
            }


            // A blank remark name falls back to the nickname.
            nameView.setText(StringUtil.isBlank(device.getRemarkName()) ? device.getNickName() : device.getRemarkName());//备注名称
            deviceTypeView.setText(device.getModel());

            findViewById(R.id.back).setOnClickListener(this);


            loadHeadIcon();

            // A device already held in userContext closes the screen with a toast, so it cannot be
            // added a second time.
            Device device1 = ToroApplication.userContext.getDeviceById(device.getDeviceId());//设备是否本地存在
            if(device1 != null){
                Toast.makeText(AddMemberMsgActivity.this, R.string.member_contents, Toast.LENGTH_SHORT).show();
                finish();
            }

            // The abnormal header appears only when isOnline is not 1 and push_password is 1;
            // isOnline 0 picks the offline notice and any other value the unactivated notice.
            // Example: isOnline 2 with push_password 1 shows the unactivated notice.
            if (device.getIsOnline() != 1 && device.getPush_password() == 1) {//设备没在线

                findViewById(R.id.add_normal_top_view).setVisibility(View.GONE);
                findViewById(R.id.add_abnormal_top_view).setVisibility(View.VISIBLE);

                if(device.getIsOnline() == 0){
                    findViewById(R.id.add_device_offline).setVisibility(View.VISIBLE);
                    findViewById(R.id.add_device_unactivated).setVisibility(View.GONE);

                }else{

                    findViewById(R.id.add_device_offline).setVisibility(View.GONE);
                    findViewById(R.id.add_device_unactivated).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.add_normal_top_view).setVisibility(View.VISIBLE);
                findViewById(R.id.add_abnormal_top_view).setVisibility(View.GONE);

            }
        }catch (Resources.NotFoundException notFound){
            notFound.printStackTrace();
        }
    }

    //加载头像
    private void loadHeadIcon(){
        try{
            // The listener sets icons that the loader delivers later, and a bitmap returned at
            // once by loadDeviceIcon is set just below; both paths write to headIcon.
            ImageLoader bitmapUtils = new ImageLoader(AddMemberMsgActivity.this,new ImageLoader.OnImageLoadListener() {
                @Override
                public void onImageLoaded(final String url, final Bitmap bitmap) {
                    if (bitmap != null) {
                        headIcon.setImageBitmap(bitmap);
                    }
                }
            });

            Bitmap headbmp = bitmapUtils.loadDeviceIcon(device, 0, "", true, true, 1 ,"");
            if (headbmp != null) {
                headIcon.setImageBitmap(headbmp);
            }
        }catch(Exception exception){
            exception.printStackTrace();
        }
    }

     /**
      * Used by addMember when push_password is 0; the ok handler builds a fresh Device from
      * targetId and the typed password and hands it to addDevice.
      */
     private void showPasswordDialog(){
        try{
            final AlertDialog.Builder builder = new AlertDialog.Builder(AddMemberMsgActivity.this);
            View view = LayoutInflater.from(this).inflate(R.layout.pwd_dialog, null);
            builder.setView(view);
            final EditText passwordEdit = view.findViewById(R.id.edit);
            Button ok = view.findViewById(R.id.ok);
            Button btcancel = view.findViewById(R.id.cancel);
            TextView tip = view.findViewById(R.id.dialog_tip_msg);


            // Types 0 and 8 get password_tip and all others password_tip1; both insert the SN, or
            // the device id when the SN is null.
            if(this.device.getDeviceType() == 0 || this.device.getDeviceType() ==8){
                tip.setText(getString(R.string.password_tip, (this.device.getSn() != null ? this.device.getSn() : this.device.getDeviceId())));
            }else{
                tip.setText(getString(R.string.password_tip1, (this.device.getSn() != null ? this.device.getSn() : this.device.getDeviceId())));
            }

            // Created before the listeners so they can dismiss it; after a rejected password the
            // dialog stays open, so the user can correct the entry.
            final Dialog dialog = builder.create();
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // addType 1 and 2 parse targetId as an int id and send an empty SN; a
                        // non-numeric targetId throws here and the exception is only printed.
                        if(addType == 2 || addType == 1){

                            // Types 4, 5 and 6 skip validation and send an empty password.
                            if(device.getDeviceType() == 4 || device.getDeviceType() == 5 || device.getDeviceType() == 6) { // 无需密码
                                dialog.dismiss();
                                Device d = DeviceFactory.createDeviceWithSn(AddMemberMsgActivity.this, Integer.parseInt(targetId),"", "");
                                addDevice(d);
                            }else{
                                String pwd = passwordEdit.getText().toString().trim();
                                if(validatePassword(pwd)){
                                    dialog.dismiss();
                                    Device d = DeviceFactory.createDeviceWithSn(AddMemberMsgActivity.this, Integer.parseInt(targetId),"", pwd);
                                    addDevice(d);
                                }
                            }

                        }else if(addType == 3){ // SN
                            String pwd = passwordEdit.getText().toString().trim();
                            if(validatePassword(pwd)){
                                dialog.dismiss();
                                Device d = DeviceFactory.createDeviceWithSn(AddMemberMsgActivity.this, 0, targetId, pwd);
                                addDevice(d);
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });

            btcancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Accepts 6 to 16 characters, both ends included, that also pass AppUtils.isAlphanumeric; each
     * failed check shows its own toast. Example: "abc12" (5 characters) fails the length check,
     * and "abc-123" fails the alphanumeric check.
     */
    private boolean  validatePassword(String pwd){
        try{
            if(pwd.length() > 16 || pwd.length() < 6){
               Toast.makeText(AddMemberMsgActivity.this,R.string.edit_pwd_error_len, Toast.LENGTH_LONG).show();
               return false;
            }else if(!AppUtils.isAlphanumeric(pwd)){
               Toast.makeText(AddMemberMsgActivity.this,R.string.edit_pwd_error,Toast.LENGTH_LONG).show();
               return false;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Plain add with no admin; the device passed in is sent, which is the freshly built one when
     * called from the password dialog.
     */
    private void addDevice(Device device){
        this.requestAddDevice(device, null);
    }

    /**
     * Runs the network call on a new thread; a null adminId makes a plain add through addFriend,
     * and a non-null one asks through that admin with addFriendWithSource.
     */
    private void requestAddDevice(final Device device, final Integer adminId){
        try{
            // Shown on the calling thread before the worker starts, so it exists by the time
            // handler dismisses it.
            showWaitingDialog();
            new Thread(){
                public void run(){
                    super.run();
                    try{

                        if(adminId == null){ //普通添加
                            response = ApiRequests.addFriend(ToroApplication.userContext.getProfile(), device);
                        }else{
                            response = ApiRequests.addFriendWithSource(ToroApplication.userContext.getProfile(), device, adminId.intValue());
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }finally{
                        // Sent in finally, so the waiting dialog closes and the result is handled
                        // even when the request throws.
                        handler.sendEmptyMessage(0);
                    }

                }
            }.start();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Built as a field while the activity is created on the main thread, so handleMessage runs on
     * the main looper, where dialogs and views may be touched; the message content is not read.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            try{
                super.handleMessage(msg);
                dismissWaitingDialog();
                handleAddResult(); //处理添加结果
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    private void showWaitingDialog(){
        try{
            progressDialog4 = new ProgressDialog(this);
            progressDialog4.setMessage(getString(R.string.add_member_waiting));
            // Back presses cannot dismiss it; only handler closes it once the request has
            // finished.
            progressDialog4.setCancelable(false);
            progressDialog4.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void dismissWaitingDialog(){
        progressDialog4.dismiss();
    }

    /**
     * Opened by the request button, which initViews makes visible only when the Locator's admin
     * list is non-empty, so get(0) has an element to read.
     */
    public void showAdminSelectDialog(){

        try{
            admins = new java.util.ArrayList<LocatorAdmin>();

            // Only the first admin is copied, so the list shows a single row.
            admins.add(((Locator)device).getAdmins().get(0)); //目前先处理单绑定的情况
            selectedAdminId = admins.get(0).getId();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.add_member_select_admin, null);
            adminListView = view.findViewById(R.id.admin_list);
            adminAdapter = new AdminAdapter(adminListView);
            adminListView.setAdapter(adminAdapter);
            adminListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Tapping a row records that admin's id and refreshes the list.
                    selectedAdminId = admins.get(i).getId();
                    adminAdapter.notifyDataSetChanged();
                }
            });

            builder.setView(view);
            // Confirming sends the add request with the selected admin id, which is boxed into
            // requestAddDevice's Integer parameter and routes to addFriendWithSource.
            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    requestAddDevice(device, selectedAdminId);
                }
            }).setPositiveButton(R.string.cancel, null).
                    show();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Feeds the admins list into the dialog's ListView; avatars load through a single ImageLoader
     * whose callback finds the target row by its tag.
     */
    class AdminAdapter extends BaseAdapter{
        private ImageLoader imageLoader;
        private ListView listView;
        public AdminAdapter(ListView listView){
            this.listView = listView;
            imageLoader =  new ImageLoader(AddMemberMsgActivity.this, new ImageLoader.OnImageLoadListener() {
                @Override
                public void onImageLoaded(String imageUrl, Bitmap bitmap) {
                    // The avatar view is found by its URL tag, so a late image only lands on a row
                    // that still shows that admin; a recycled row carries a new tag and is not
                    // matched.
                    View view = (ImageView) listView.findViewWithTag(imageUrl);
                    if(view != null && bitmap != null) {
                        ((ImageView) view).setImageBitmap(bitmap);
                    }
                }
            });
        }
        @Override
        public int getCount() {
            return admins.size();
        }

        @Override
        public Object getItem(int i) {
            return admins.get(i);
        }

        @Override
        public long getItemId(int i) {
            return admins.get(i).getId();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            try{
                // Row views are looked up once and cached in a ViewHolder stored as the row's tag;
                // recycled rows reuse it.
                if(view == null){
                    view = LayoutInflater.from(AddMemberMsgActivity.this).inflate(R.layout.add_member_select_admin_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.avatarView = view.findViewById(R.id.admin_head_icon);
                    viewHolder.nameView = view.findViewById(R.id.admin_name);
                    view.setTag(viewHolder);
                }else{
                    viewHolder = (ViewHolder) view.getTag();
                }

                LocatorAdmin admin = (LocatorAdmin) getItem(i);
                // Tagged with the avatar URL before loading, so the loader callback can find this
                // view.
                viewHolder.avatarView.setTag(admin.getTx());

                String url = admin.getTx();
                // A null or empty URL shows the default header drawable, rounded through
                // AppUtils.drawableToRoundBitmap.
                if(url != null && !"".equals(url)){
                    Bitmap bmp = imageLoader.loadDeviceIcon(null, 0, url, true, false, 2, "");
                    if(bmp != null){
                        viewHolder.avatarView.setImageBitmap(bmp);
                    }
                }else{
                    viewHolder.avatarView.setImageBitmap(AppUtils.drawableToRoundBitmap(getResources().getDrawable(R.drawable.default_header), 8));
                }

                viewHolder.nameView.setText(admin.getName());
            }catch(Exception e){
                e.printStackTrace();
            }
            return view;
        }

        public class ViewHolder{
            ImageView avatarView;
            TextView nameView;
        }
    }

    /**
     * Picks the add path by type: types 5, 4, 6 and 11 are added at once, with no password. For
     * other types, push_password 0 opens the password dialog here, and any other value hands the
     * device to AddToroAty and closes this screen.
     */
    public void addMember(){
        try{
            int deviceId = device.getDeviceId();
            int type = device.getDeviceType();
            if(type == 5 || type ==4 || type == 6 || type ==11){ //无需密码直接加入
                addDevice(device);
            }else{
                 if(device.getPush_password() == 0){
                     showPasswordDialog();
                 }else{
                     Intent intent = new Intent(AddMemberMsgActivity.this,AddToroAty.class);
                     intent.putExtra("device",device);
                     startActivity(intent);
                     finish();
                 }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On success the returned device, if any, is stored in userContext and saved before any screen
     * change; a failed response shows getSafeMessage and keeps the screen open.
     */
    public void handleAddResult(){
        try{
            if(response != null){
                if(response.isSuccess()){
                    Device deviceResult = response.getDevice();
                    if(deviceResult != null){
                        ToroApplication.userContext.addDevice(deviceResult);
                        ToroApplication.userContext.saveMembers();
                    }
                    // typeId 4 shows the server message and closes the screen, whatever the
                    // addType.
                    if( response.getTypeId() == 4){
                        Toast.makeText(AddMemberMsgActivity.this, response.getMessage(AddMemberMsgActivity.this), Toast.LENGTH_SHORT).show();
                        finish();
                    }else{
                        // For addType 1, 2 and 3: no returned device closes with a wait tip,
                        // device types 11 and 0 close with a success toast, and any other type
                        // asks the user to contact the manager.
                        if(addType == 1 || addType == 2){ //ID && SN
                            if(deviceResult == null){
                                Toast.makeText(AddMemberMsgActivity.this, R.string.add_device_wait_tip, Toast.LENGTH_SHORT).show();
                                finish();
                            }else{
                                if(deviceResult.getDeviceType() == 11 || deviceResult.getDeviceType() == 0){
                                    Toast.makeText(AddMemberMsgActivity.this, R.string.add_member_sucess, Toast.LENGTH_SHORT).show();
                                    finish();
                                }else{
                                    showContactMgrDialog(deviceResult.getDeviceId());
                                }
                            }
                        }else if(addType == 3){ // SN
                            if(deviceResult == null){
                                Toast.makeText(AddMemberMsgActivity.this, R.string.add_device_wait_tip, Toast.LENGTH_SHORT).show();
                                finish();
                            }else if(deviceResult.getDeviceType() == 11 || deviceResult.getDeviceType() == 0){
                                Toast.makeText(AddMemberMsgActivity.this, R.string.add_member_sucess, Toast.LENGTH_SHORT).show();
                                finish();
                            }else{
                                showContactMgrDialog(deviceResult.getDeviceId());
                            }
                        }else if(addType == 4){ //platform add Result
                               finish();
                        }
                    }
                }else{
                    Toast.makeText(AddMemberMsgActivity.this, response.getSafeMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }catch(Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * Its single button opens MemberMsgActivity for the added device's id and then closes this
     * screen.
     */
    private void showContactMgrDialog(final int userId){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(AddMemberMsgActivity.this);
            builder.setMessage(R.string.to_contact_mgr);
            builder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(AddMemberMsgActivity.this,MemberMsgActivity.class);
                    intent.putExtra("currentUserId", userId);
                    startActivity(intent);
                    finish();
                }
            });
            builder.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v){
        try{
            // Routes the tip, back, request and add clicks by view id; other ids fall through with
            // no action.
            switch (v.getId()) {
                case R.id.add_member_tip:
                    String module_url ;
                    // Chinese locales get the Chinese help page, and every other language gets the
                    // English one; the page opens in PlatformAnnouncement under the device name.
                    if("zh".equalsIgnoreCase(Locale.getDefault().getLanguage())){
                        module_url = "http://help.example/wap/faq?id=188&lang=zh-CN";
                    }else{
                        module_url = "http://help.example/wap/faq?id=194&lang=en"; // 其余语言都用英语
                    }

                    Intent intent = new Intent(this, PlatformAnnouncement.class);
                    intent.putExtra("platformName", device.getName());
                    intent.putExtra("url", module_url);
                    this.startActivity(intent);
                    break;
                case R.id.back:
                      finish();
                      break;

                case R.id.request: //申请成为管理员
                    showAdminSelectDialog();
                    break;

                case R.id.add: //直接添加
                    addMember();
                    break;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try{
            if (headBitmap != null && !headBitmap.isRecycled()) {
                headBitmap.recycle();
                headBitmap = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
