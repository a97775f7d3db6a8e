/*
 * Adds, edits or deletes one Wi-Fi check-in for a device. It works on the static editingItem,
 * which WifiApChooseAty also fills when the user picks an access point. In edit mode editingItem
 * starts as a Gson deep copy of the list entry, so changes touch WifiCheckinAty.wifiCheckins only
 * after the server confirms them. Save and delete each send the item as JSON on a background
 * thread, and the handler applies the confirmed change to the shared list, updates the shared
 * timestamp and finishes with RESULT_OK. On failure it shows a toast and the screen stays open.
 */
package com.brareno.watch.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.internal.util.StringUtil;
import com.pridanor.together.api.model.WifiCheckinItem;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.WifiCheckinResponse;
import com.pridanor.together.application.ToroApplication;
import com.google.gson.Gson;

public class WifiCheckinModifyAty extends BaseActivity {


    private int type;
    /**
     * Static so that WifiApChooseAty can read it to mark the current choice and can write the
     * chosen SSID, MAC and location into it.
     */
    public static WifiCheckinItem editingItem;
    /**
     * Position in WifiCheckinAty.wifiCheckins. It is only set in edit mode and is used to replace
     * or remove that entry.
     */
    private int index;

    private TextView ssidText;
    private EditText nameEdit;

    private int deviceId;
    private WifiCheckinItem originalItem;

    private ProgressDialog progressDialog = null;
    private WifiCheckinResponse response = null;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (response == null) {
                Toast.makeText(WifiCheckinModifyAty.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
            } else if (!response.isSuccess()) {
                Toast.makeText(WifiCheckinModifyAty.this, response.getMessage(WifiCheckinModifyAty.this), Toast.LENGTH_SHORT).show();
            } else {
                WifiCheckinAty.timestamp=response.getTimestamp();
                // What 0 comes from commitItem and what 1 from deleteItem. The shared timestamp
                // was already advanced for both.
                if(msg.what==0){
                    if (type == TYPE_ADD) {
                        // A new item joins the list only when the server returned a non-blank id
                        // for it. Otherwise the screen still closes with RESULT_OK, but nothing is
                        // added.
                        if(!StringUtil.isBlank(response.getId())){
                            editingItem.setId(response.getId());
                            WifiCheckinAty.wifiCheckins.add(editingItem);
                        }
                    } else {
                        // On edit, a deep copy of the saved item replaces the entry at index.
                        originalItem = new Gson().fromJson(new Gson().toJson(editingItem), WifiCheckinItem.class);
                        WifiCheckinAty.wifiCheckins.set(index, originalItem);
                    }
                }
                else{
                    WifiCheckinAty.wifiCheckins.remove(index);
                }
                setResult(RESULT_OK);
                finish();
            }
        }
    };

    private void initViews() {
        try {
            findViewById(R.id.msg_back).setOnClickListener(this);
            findViewById(R.id.save).setOnClickListener(this);

            findViewById(R.id.wifi_ap_view).setOnClickListener(this);


            findViewById(R.id.delete).setOnClickListener(this);

            ((Button) findViewById(R.id.delete)).setText(type == TYPE_ADD ? R.string.cancel : R.string.delete_comment);

            ssidText = findViewById(R.id.wifi_ap);
            nameEdit = findViewById(R.id.wifi_label);

            ssidText.setText(editingItem.getSsid());
            nameEdit.setText(editingItem.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    protected void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private boolean validateInput(){
        // Both the chosen SSID and the label must be non-blank, as checked by StringUtil.isBlank,
        // before anything is sent.
        if (StringUtil.isBlank(ssidText.getText().toString()) || StringUtil.isBlank(nameEdit.getText().toString())) {
            Toast.makeText(WifiCheckinModifyAty.this, R.string.wifi_checkin_edit_tip, Toast.LENGTH_SHORT).show();
            return false;
        }
        else{
            return true;
        }
    }

    private void commitItem() {
        showProgress(getString(R.string.commit_msg));
        // The label is trimmed here on the UI thread, before the background thread serialises the
        // item.
        editingItem.setName(nameEdit.getText().toString().trim());
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try
                {
                    editingItem.setSign(type == TYPE_ADD ? WifiCheckinItem.SIGN_ADD : WifiCheckinItem.SIGN_MODIFY);
                    if (type == TYPE_ADD) {
                        // Newly added check-ins are always sent switched on.
                        editingItem.setOnoff(1);
                    }
                    response = ApiRequests.modifyWifiCheckin(ToroApplication.userContext.getUserId(),deviceId, new Gson().toJson(editingItem));

                }
                catch (ApiException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // Sent from finally, so the dialog is dismissed even if the request throws and
                    // response stays null.
                    handler.sendEmptyMessage(0);
                }
            }
        };

        thread.start();

    }


    private void deleteItem(){
        showProgress(getString(R.string.commit_msg));
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try
                {
                    // Deletion uses the same endpoint as saving. Only the sign differs.
                    editingItem.setSign(WifiCheckinItem.SIGN_DELETE);
                    response = ApiRequests.modifyWifiCheckin(ToroApplication.userContext.getUserId(),deviceId, new Gson().toJson(editingItem));
                }
                catch (ApiException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    handler.sendEmptyMessage(1);
                }
            }
        };

        thread.start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the access-point chooser. It writes directly into editingItem, so
        // the SSID label is just re-read from it.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            ssidText.setText(editingItem.getSsid());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            switch (v.getId()) {
                case R.id.save:
                    if (validateInput()) {
                        commitItem();
                    }
                    break;
                case R.id.delete:
                    if(type==TYPE_ADD){
                        finish();
                    }
                    else{
                        deleteItem();
                    }
                    break;
                case R.id.wifi_ap_view:
                    startActivityForResult(new Intent(this, WifiApChooseAty.class), 100);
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
            setContentView(R.layout.wifi_checkin_modify);

            // A missing type extra defaults to add mode.
            type=getIntent().getIntExtra("type",TYPE_ADD);
            deviceId=getIntent().getIntExtra("device_id",0);
            // A fresh item is created for add mode. Edit mode replaces it below with a copy, so
            // the list entry stays unchanged if the user backs out.
            editingItem=new WifiCheckinItem();
            if(type==TYPE_EDIT){
                index=getIntent().getExtras().getInt("index");
                originalItem=WifiCheckinAty.wifiCheckins.get(index);
                // A Gson round trip makes a deep copy of the list entry.
                editingItem=new Gson().fromJson(new Gson().toJson(originalItem), WifiCheckinItem.class);
            }
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * These mode values are sent by WifiCheckinAty in the "type" extra and compared against type
     * here.
     */
    public static int TYPE_ADD=0;
    public static int TYPE_EDIT=1;

}
