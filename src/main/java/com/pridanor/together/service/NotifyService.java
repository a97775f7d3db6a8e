package com.pridanor.together.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.NewMsgBean;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.NewMsgGetResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.NotificationHelper;
import com.brareno.watch.activity.R;

/**
 * Keeps the user's message channel while the app runs: when started, after a login
 * ("action_login_tcp") and on a sync request ("action_sync_tcp") it asks the server for new
 * messages, posts a notification for each unread conversation and tells the message list to
 * refresh ("action_refresh_sys").
 */
public class NotifyService extends Service {

  private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      sync();
    }
  };

  @Override
  public void onCreate() {
    super.onCreate();
    IntentFilter filter = new IntentFilter();
    filter.addAction("action_login_tcp");
    filter.addAction("action_sync_tcp");
    registerReceiver(syncReceiver, filter);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    sync();
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    unregisterReceiver(syncReceiver);
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  private void sync() {
    new Thread() {
      @Override
      public void run() {
        try {
          NewMsgGetResponse response = ApiRequests.getNewMessages(ToroApplication.userContext.getProfile());
          if (response == null || !response.isSuccess()) {
            return;
          }
          if (response.getNewMsgs() != null) {
            for (NewMsgBean bean : response.getNewMsgs()) {
              // As in the message list, an n below 1 marks the conversation unread.
              if (bean.getId() != null && bean.getN() < 1) {
                Device device = ToroApplication.userContext.getDeviceById(bean.getId());
                NotificationHelper.showNotification(NotifyService.this, bean.getId(),
                    getString(R.string.app_name), device != null ? device.getNickName() : String.valueOf(bean.getId()));
              }
            }
          }
          sendBroadcast(new Intent("action_refresh_sys"));
        } catch (ApiException e) {
          e.printStackTrace();
        }
      }
    }.start();
  }
}
