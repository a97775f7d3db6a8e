package com.pridanor.together.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.pridanor.together.api.model.TFourModels;
import com.pridanor.together.api.model.TOneModels;
import com.pridanor.together.api.model.TThreeModels;
import com.pridanor.together.api.model.TTwoModels;
import com.pridanor.together.commons.NotificationHelper;
import com.brareno.watch.activity.R;

import java.io.Serializable;

/**
 * Routes a push message by its "t" field to the screens (by broadcast) and to the notification
 * bar. The message JSON holds the fields of the model for its t:
 * <ul>
 * <li>1, TOneModels: a friend or system event. It is notified (name, msg) and refreshes the system
 * and message lists, and the member list when it carries a friend action.</li>
 * <li>2, TTwoModels: a watch report, sent in "twomodelbundle" / "twomodel" to the screen its type
 * names: 1 location ready (map), 2 steps, 3 heart rate, 4 phone book changed, 5 state and
 * delivery reports (chat screen), 6 call records.</li>
 * <li>3, TThreeModels: a new chat message from fid. It is notified (m) and refreshes the message
 * list and the chat screen.</li>
 * <li>4, TFourModels: a profile change, sent in "fourmodelbundle" / "fourmodel".</li>
 * </ul>
 */
public class PushDispatcher {
  private static final String[] DEVICE_ACTIONS = {"action_sing_redot_map_loc", "action_step",
      "action_health_testing", "action_sing_redot_number_key", "action_conversation_manage",
      "action_communication_manage"};

  public static void dispatch(int type, String msg, Context context) {
    Gson gson = new Gson();
    switch (type) {
      case 1:
        TOneModels event = gson.fromJson(msg, TOneModels.class);
        NotificationHelper.showNotification(context, event.getDevice_id(), event.getName(), event.getMsg());
        send(context, "action_systemctivity_manage", null, null, null);
        send(context, "action_refresh_sys", null, null, null);
        // -1 means no friend action was set.
        if (event.getAction() != -1) {
          send(context, "action_refresh_memberlist", null, null, null);
        }
        break;
      case 2:
        TTwoModels report = gson.fromJson(msg, TTwoModels.class);
        if (report.getType() >= 1 && report.getType() <= DEVICE_ACTIONS.length) {
          send(context, DEVICE_ACTIONS[report.getType() - 1], "twomodelbundle", "twomodel", report);
        }
        break;
      case 3:
        TThreeModels chat = gson.fromJson(msg, TThreeModels.class);
        NotificationHelper.showNotification(context, chat.getFid(), context.getString(R.string.app_name), chat.getM());
        send(context, "action_refresh_sys", null, null, null);
        send(context, "action_conversation_manage", null, null, null);
        break;
      case 4:
        send(context, "action_sys_manage", "fourmodelbundle", "fourmodel", gson.fromJson(msg, TFourModels.class));
        break;
      default:
        break;
    }
  }

  private static void send(Context context, String action, String bundleKey, String key, Serializable model) {
    Intent intent = new Intent(action);
    if (model != null) {
      Bundle bundle = new Bundle();
      bundle.putSerializable(key, model);
      intent.putExtra(bundleKey, bundle);
    }
    context.sendBroadcast(intent);
  }
}
