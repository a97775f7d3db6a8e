package com.pridanor.push;

import android.content.Context;
import android.util.Log;

import com.pridanor.together.api.internal.util.StringUtil;
import com.pridanor.together.service.PushDispatcher;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPushMessageReceiver extends PushMessageReceiver {

	// 通过下面的回调方法，将消息转发给客户端app
	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		int type = -1;
		String msg = message.getContent();
		Log.i("MiPush->ThroughMessage:", msg);
		if (!StringUtil.isBlank(msg)) {
			try {
				JSONObject obj = new JSONObject(msg);
				if(obj.has("t")){
					type = obj.getInt("t");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PushDispatcher.dispatch(type,msg,context);
		} 
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		int type = -1;
		String msg = message.getContent();
		Log.i("MiPush->Clicked:", msg);
		if (!StringUtil.isBlank(msg)) {
			try {
				JSONObject obj = new JSONObject(msg);
				if(obj.has("t")){
					type = obj.getInt("t");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PushDispatcher.dispatch(type,msg,context);
		} 
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		int type = -1;
		String msg = message.getContent();
		Log.i("MiPush->MessageArrived:", msg);
		if (!StringUtil.isBlank(msg)) {
			try {
				JSONObject obj = new JSONObject(msg);
				if(obj.has("t")){
					type = obj.getInt("t");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PushDispatcher.dispatch(type,msg,context);
		} 
	}

}
