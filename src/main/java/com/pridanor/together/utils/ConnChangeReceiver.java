/*
 * Starts NotifyService on a connectivity-change broadcast when the network is available and the
 * service is not already running.
 */
package com.pridanor.together.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.service.NotifyService;

public class ConnChangeReceiver extends BroadcastReceiver {

  public static boolean isRegistered = false;

  @Override
  public void onReceive(Context context, Intent intent) {

    Log.e("ConnChangeReceiver", " ConnChangeReceiver onReceive.......");
    String action = intent.getAction();
    // Only the connectivity-change action is handled; other actions fall through with no effect.
    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
      if (AppUtils.isNetworkAvailable(context)) {

        //判断是否存在通知服务
        if (!AppUtils.isServiceRunning(context, "com.pridanor.together.service.NotifyService")) {
          //start service when Network available.
          context.startService(new Intent(context, NotifyService.class));
        }
      }
    }

  }
}
