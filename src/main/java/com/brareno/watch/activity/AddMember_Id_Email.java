/*
 * Takes an account, SN or platform id typed by the user and looks it up. A number that fits an int
 * is first checked in userContext; otherwise ApiRequests.getFriendInfo is called on a worker
 * thread. A local hit or a successful server lookup opens AddMemberMsgActivity with the device,
 * the id and addType, and closes this screen. The worker stores its result in infoResponse and
 * posts to messageHandler. processMessage, an override from BaseActivity, dismisses the waiting
 * dialog that showWaitingDialog opened and acts on that result.
 */
package com.brareno.watch.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.internal.util.StringUtil;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.FriendsAddResponse;
import com.pridanor.together.api.response.FriendsInfoGetResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.BitmapLoader;
import com.pridanor.together.pkg.MemberMsgPkg;

//邮箱或者ID 搜索ids
public class AddMember_Id_Email extends BaseActivity implements View.OnClickListener{
    /**
     * Read from the ADDTYPE extra: 1 sets the account hint, 2 the SN hint and 4 the platform hint;
     * it is also forwarded to AddMemberMsgActivity.
     */
    private int addType = 1;
    private EditText idEdit = null;
    private TextView msgView = null;
    private String inputId = null;

    /**
     * Set to 1 for addType 4 and sent to getFriendInfo; it is never reset, which holds because
     * addType stays fixed for this screen.
     */
    private int platformFlag = 0;
    private FriendsAddResponse addResponse = null;
    private FriendsInfoGetResponse infoResponse = null;

    private ProgressDialog progressDialog5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.addmember_id_email);
            initViews();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void initViews(){
        try{
            addType = getIntent().getExtras().getInt("ADDTYPE");
            findViewById(R.id.back).setOnClickListener(this);
            idEdit = findViewById(R.id.id_edit);
            if(addType == 1){
                idEdit.setHint(R.string.account_hint);
            }else if(addType == 2){
                idEdit.setHint("SN");
            }else if(addType == 4){
                idEdit.setHint(R.string.platform_hint);
            }

            findViewById(R.id.add_member_button).setOnClickListener(this);
            msgView = findViewById(R.id.msg);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The worker writes infoResponse, then signals messageHandler in finally, so the dialog is
     * closed even when the call throws.
     */
    private void requestMemberInfo(final String id){
        try{
            showWaitingDialog();
            new Thread(){
                public void run(){
                    super.run();
                    try{
                        if(addType == 4) // 平台
                            platformFlag = 1;
                        infoResponse = ApiRequests.getFriendInfo(ToroApplication.userContext.getProfile(), id, 1, platformFlag);
                    }catch(Exception e){
                        e.printStackTrace();
                    }finally{
                        messageHandler.sendEmptyMessage(0);
                    }
                }
            }.start();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void searchDevice(){
        try{
            //输入是数字 ID 时先查本地
            String input = idEdit.getText().toString().trim();
            Device device = null;

            // Only numeric input up to Integer.MAX_VALUE is looked up locally, so Integer.valueOf
            // cannot overflow. Example: "12345" is checked against userContext, while "3000000000"
            // skips the local lookup and is sent to the server.
            if(BitmapLoader.isNumeric(input) && (Long.valueOf(input).longValue() <= 2147483647)){
                device = ToroApplication.userContext.getDeviceById((BitmapLoader.isNumeric(input) ? Integer.valueOf(input).intValue() : 0));
            }
            if(device != null){
                // A local hit is copied into a MemberMsgPkg and sent along with the device itself.
                MemberMsgPkg pkg = new MemberMsgPkg();
                pkg.model = device.getModel();
                pkg.email = device.getEmail();
                pkg.deviceType = device.getDeviceType();
                pkg.headIcon = device.getHeadIcon();
                pkg.deviceId = String.valueOf(device.getDeviceId());
                pkg.nickName = device.getNickName();
                if ((device instanceof Locator))
                    pkg.lastChargeTime = ((Locator)device).lastChargeTime;
                pkg.mobile = device.getMobile();

                Intent intent = new Intent(this,AddMemberMsgActivity.class);
                intent.putExtra("id", input);
                intent.putExtra("pkg", pkg);
                intent.putExtra("addType", addType);
                intent.putExtra("device", device);
                startActivity(intent);
                finish();
            }else if(StringUtil.isBlank(input)){ //为空
                Toast.makeText(AddMember_Id_Email.this, R.string.setting_msg_null, Toast.LENGTH_SHORT).show();
            }else if(addType == 1 || BitmapLoader.isNumeric(input) || input.length() <5 || input.length() >9){
                requestMemberInfo(input);
            }else if(addType == 4){
                Toast.makeText(AddMember_Id_Email.this, getString(R.string.add_member_id_len_error , getString(R.string.platform_hint)), Toast.LENGTH_SHORT).show();
            }else if(addType == 2){
                Toast.makeText(AddMember_Id_Email.this, getString(R.string.add_member_id_len_error , getString(R.string.setting_device_id)), Toast.LENGTH_SHORT).show();
            }
        }catch(NumberFormatException number){
            number.printStackTrace();
        }catch (Resources.NotFoundException notFound) {
            notFound.printStackTrace();
        }
    }

    private void showWaitingDialog(){
        progressDialog5 = new ProgressDialog(this);
        progressDialog5.setMessage(getString(R.string.add_member_waiting));
        progressDialog5.setCancelable(false);
        progressDialog5.show();
    }

    private void dismissWaitingDialog(){
        progressDialog5.dismiss();
    }


    @Override
    protected boolean processMessage(Message message){
        try{
            dismissWaitingDialog();
            if(infoResponse != null){
                if(infoResponse.isSuccess()){
                      Device detailDevice = infoResponse.getInfoDevice();
                      if(detailDevice != null){
                            Intent infoIntent = new Intent(this, AddMemberMsgActivity.class);
                            infoIntent.putExtra("id", "" + detailDevice.getDeviceId());
                            infoIntent.putExtra("device", detailDevice);
                            infoIntent.putExtra("addType", addType);
                            startActivity(infoIntent);
                            finish();
                      }
                }else{
                    Toast.makeText(AddMember_Id_Email.this, infoResponse.getMessage(AddMember_Id_Email.this), Toast.LENGTH_LONG).show();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Returns true for every message.
        return true;
    }

    @Override
    public void onClick(View v) {
        try{
            switch(v.getId()){
                case R.id.back:
                    this.finish();
                    break;
                case R.id.add_member_button:
                    searchDevice();
                    break;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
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
