/*
 * Turns a message record (MsgBean) into a localized sentence. describe routes on the category id
 * to describeSetting, describeAction or describeBattery, and each of these loads string resources
 * through the static Context last passed to getInstance. describeSetting and describeAction also
 * look devices up in the application-wide userContext to replace numeric ids with names. For that
 * reason, userContext and its profile must be set, and getInstance must be called before describe.
 */
package com.pridanor.together.data;

import android.content.Context;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.MsgBean;
import com.pridanor.together.application.ToroApplication;
import com.brareno.watch.activity.R;

import java.io.Serializable;

/**
 * 把消息日志转换为可读文字
 */
public class MsgLog implements Serializable{

	/**
	 * Public and static, so every caller shares one instance and the Context set by the latest
	 * getInstance call.
	 */
	public static MsgLog instance = null;

	public static Context context = null;

	public static MsgLog getInstance(Context ctx) {
		if(instance == null) {
			instance = new MsgLog();
		}
		context = ctx;
		return instance;
	}
	
	public String describe(MsgBean msg){
		String str = null;
		// Categories other than 1, 2 and 3 leave str null, so callers can receive null here.
		switch (msg.getCateId()) {
		
		case 1:
			// 设置
			str = describeSetting(msg);
			break;

		case 2:
			// 动作
			str = describeAction(msg);
			break;
		
		case 3:
			// 电量
			str = describeBattery(msg);
			break;

		default:
			break;
		}
		
		return str;
	}

	/**
	 * <p>Description:返回设置描述 </p>
	 * @param msg
	 * @return
	 */
	public String describeSetting(MsgBean msg) {
		StringBuffer b = new StringBuffer();
		int operator = 0;
		String operatorName = null;
		// The operator id comes from operatorBean when present, otherwise from the first
		// comma-separated field of the operator string (e.g. "25,x" gives 25), otherwise it stays
		// 0.
		Device dd = msg.getOperatorBean();
		if(dd == null) {
			if(msg.getOperator() != null) {

				String [] operatorStr  =   msg.getOperator().split(",");
				operator  =  Integer.valueOf(operatorStr[0]);
			}
		}else {
			operator = dd.getDeviceId();
		}
		operatorName = operator + "";
		// Name precedence: a device known to userContext supplies its nickname; failing that, the
		// operatorBean's nickname; failing both, the id itself as text.
		Device operatorDevice = ToroApplication.userContext.getDeviceById(operator);
		if(operatorDevice == null){
			if(dd != null){
				operatorName = dd.getNickName();
			}
		}else{
			operatorName = operatorDevice.getNickName();
		}
		
		
		int friendId = msg.getFriendBean().friendId;
		String deviceName ;
		// The friend is named by getDeviceName when found, otherwise by the numeric friendId as
		// text.
		Device friend = ToroApplication.userContext.getDeviceById(friendId);
		if(friend == null) {
			deviceName = friendId + "";
		}else {
			deviceName = friend.getDeviceName();
		}
		// A null objectId is taken as 0, which matches no case below.
		int objectId = msg.getObjectId() == null ? 0 : msg.getObjectId();
		int target  = 0 ;
		Device targetBean = msg.getTargetBean();
		// The target is resolved the same way as the operator: the targetBean's id, else the first
		// field of the target string, else 0.
		if(targetBean == null) {
			if(msg.getTarget()!=null){

				String [] targetStr  =   msg.getTarget().split(",");
				target  =  Integer.valueOf(targetStr[0]);
			}
		}else {
			target = targetBean.getDeviceId();
		}
		if(target == 0 && msg !=null &&  msg.getObjectId()!=null){
			if(msg.getObjectId()==16){
				// 类型为16时用 friendId 作为 target
				target = msg.getFriendId();
			}
		}
		String targetName = target + "";
		Device targetDevice = ToroApplication.userContext.getDeviceById(target);
		if(targetDevice == null){
			if(targetBean != null){
				targetName = targetBean.getNickName();
			}
		}else{
			targetName = targetDevice.getNickName();
		}
		
		// A target that is still id 0 with neither a device nor a bean shows as "0", and a null
		// nickname shows as null; both are replaced by the generic watch string.
		if(targetName == null || "0".equals(targetName.trim())){
			
			targetName = context.getString(R.string.watch);
		}
		
		// objectId picks the template. Most templates take the friend's name, 16 to 18 use the
		// target name, and unlisted ids produce an empty string.
		switch (objectId) {
		case 1:
			b.append(context.getString(R.string.msglog_set_contact, deviceName));
			break;
		case 2:
			b.append(context.getString(R.string.msglog_set_writelist, deviceName));
			break;
		case 3:
			b.append(context.getString(R.string.msglog_set_vicoe, deviceName));
			break;
		case 4:
			b.append(context.getString(R.string.msglog_set_gps, deviceName));
			break;
		case 5:
			b.append(context.getString(R.string.msglog_set_bt, deviceName));
			break;
		case 6:
			b.append(context.getString(R.string.msglog_set_call, deviceName));
			break;
		case 7:
			b.append(context.getString(R.string.msglog_set_location, deviceName));
			break;
		case 8:
			b.append(context.getString(R.string.msglog_set_pwd, deviceName));
			break;
		case 9:
			b.append(context.getString(R.string.msglog_set_user, deviceName));
			break;
		case 10:
			b.append(context.getString(R.string.activelog_device_record, deviceName));
			break;
		case 11:
			b.append(context.getString(R.string.activelog_device_call, deviceName));
			break;
		case 12:
			// Cases 12 to 14, 17 and 18 compare the operator with the signed-in profile's device
			// id. A match picks the first-person template and any other operator picks the passive
			// one, e.g. operator 25 with profile device 25 takes msglog_action_requst_memeber.
			if(operator == ToroApplication.userContext.getProfile().getDeviceId()){
				b.append(context.getString(R.string.msglog_action_requst_memeber, deviceName));
			}else{
				b.append(context.getString(R.string.msglog_action_requst_memeber_passive));
			}
			break;
		case 13:
			if(operator == ToroApplication.userContext.getProfile().getDeviceId()){
				b.append(context.getString(R.string.msglog_action_refuse_memeber, deviceName));
			}else{
				b.append(context.getString(R.string.msglog_action_refuse_memeber_passive));
			}
			break;
		case 14:
			if(operator == ToroApplication.userContext.getProfile().getDeviceId()){
				b.append(context.getString(R.string.msglog_action_agree_memeber, deviceName));
			}else{
				b.append(context.getString(R.string.msglog_action_agree_memeber_passive));
			}
			break;
		case 15:
			b.append(context.getString(R.string.msglog_action_set_footprints_service, deviceName));
			break;
		case 16:
			b.append(context.getString(R.string.msglog_action_request_tobe_device_family_member, targetName));
			break;
		case 17:
			if(operator == ToroApplication.userContext.getProfile().getDeviceId()){
				b.append(context.getString(R.string.msglog_action_request_tobe_device_family_member_reject, deviceName,targetName));
			}else{
				b.append(context.getString(R.string.msglog_action_request_tobe_device_family_member_failed, targetName));
			}
			break;
		case 18:
			if(operator == ToroApplication.userContext.getProfile().getDeviceId()){
				b.append(context.getString(R.string.msglog_action_request_tobe_device_family_member_agree, deviceName,targetName));
			}else{
				b.append(context.getString(R.string.msglog_action_request_tobe_device_family_member_success, targetName));
			}
			break;
		case 19:
			b.append(context.getString(R.string.msglog_action_set_shock, deviceName));
			break;
		case 20:
			b.append(context.getString(R.string.msglog_action_set_low_battery_alert, deviceName));
			break;


		default:
			break;
		}
		
		return b.toString();
	}
	
	/**
	 * <p>Description:返回动作描述 </p>
	 * @param msg
	 * @return
	 */
	public String describeAction(MsgBean msg) {
		// Builds the sentence by appending, in order, an action phrase, an object phrase and a
		// bracketed fence name. For example, action 1, objectId 1 and fence "Home" give the in
		// phrase, then the fence phrase, then "[Home]". A part is skipped when its code has no
		// case or, for the fence, when getFenceBean() is null; if all three are skipped the result
		// is an empty string.
		String str = "";
		MsgBean.FriendBean fb = msg.getFriendBean();
		Device friendDevice = ToroApplication.userContext.getDeviceById(fb.friendId);
		switch (msg.getAction()) {
		case 1:
			str += context.getString(R.string.msglog_action_in);
			break;
		case 2:
			str += context.getString(R.string.msglog_action_out);
			break;
		case 3:
			str += context.getString(R.string.msglog_action_back);
			break;
		case 4:
			str += context.getString(R.string.msglog_action_recovery);
			break;
		case 5:
			str += context.getString(R.string.msglog_action_update);
			break;
		case 6:
			str += context.getString(R.string.msglog_action_send);
			break;
		case 7:
			str += context.getString(R.string.msglog_action_boot);
			break;
		case 8:
			str += context.getString(R.string.msglog_action_shutdown);
			break;
		case 9:
			str += context.getString(R.string.msglog_action_arrive);
			break;
		case 10:
			str += context.getString(R.string.already_wear);
			break;
		case 11:
			str += context.getString(R.string.has_fallen_off);
			break;
		case 12:
			str += context.getString(R.string.not_arrived);
			break;
		case 13:
			str += context.getString(R.string.Low_battery_alert);
			break;
		case 14:
			str += context.getString(R.string.heart_rate_alert);
			break;
		}
		
		switch (msg.getObjectId() == null ? 0 : msg.getObjectId()) {
		case 1:
			str += context.getString(R.string.msglog_set_fence);
			break;
		case 2:
			str += context.getString(R.string.msglog_set_unknow_regions);
			break;
		case 3:
			str += context.getString(R.string.msglog_set_safe_regions);
			break;
		case 4:
			str += context.getString(R.string.msglog_set_init_pwd);
			break;
		case 5:
			str += context.getString(R.string.msglog_set_init);
			break;
		case 6:
			str += context.getString(R.string.msglog_set_sim);
			break;
		case 7:
			str += context.getString(R.string.msglog_set_sos);
			break;
		case 8:
			str += context.getString(R.string.msglog_wifi_checkin);
			break;
		case 9:
			str += context.getString(R.string.msglog_school);
			break;
		case 10:
			str += context.getString(R.string.msglog_home);
			break;
		}
		if(msg.getFenceBean() != null){
			str += "[" + msg.getFenceBean().getName() + "]";
		}
		return str;
	}
	
	public String describeBattery(MsgBean msg) {
		// The battery value is passed as the template's format argument.
		return context.getString(R.string.msglog_set_battary, msg.getBattery());
	}
	
}
