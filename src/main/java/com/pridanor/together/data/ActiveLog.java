/*
 * Turns one device activity record (ActiveResultBean) into a localized sentence. describe hands
 * the bean to describeByType, which splits its "type,action" string and routes to a per-type
 * helper. Most helpers then branch again on the bean's own action, sign, onoff, status or inout
 * fields and fill a string resource through formatString. One shared instance comes from
 * getInstance, and the Context used to load strings is a static field replaced on every
 * getInstance call, so getInstance must run before describe. Many unmatched codes yield an empty
 * string, while some branches fall back to the bean's raw content.
 */
package com.pridanor.together.data;

import android.content.Context;

import com.pridanor.together.api.model.ActiveResultBean;
import com.brareno.watch.activity.R;

import java.io.Serializable;

/**
 * <p>把设备动态日志转换为可读文字</p>
 */
public class ActiveLog implements Serializable
{

	/**
	 * Shared across all callers: strings load from whichever Context the latest getInstance call
	 * passed, even through references obtained earlier.
	 */
	private static Context context = null;

	/**
	 * Created by the first getInstance call and handed back on every later call.
	 */
	private static ActiveLog instance = null;

	private ActiveResultBean bean = null;

	public static ActiveLog getInstance(Context ctx)
	{
		if (null == instance)
		{
			instance = new ActiveLog();
		}

		// Assigned on every call, not only the first, so the newest caller's Context replaces the
		// previous one.
		context = ctx;

		return instance;
	}

	/**
	 * Loads a string resource and fills its placeholders with params. A call with no extra
	 * arguments passes an empty array rather than null, so it takes the first branch; the second
	 * branch runs only when null is passed explicitly.
	 */
	private String formatString(int resId, Object... params)
	{
		if (null != params)
		{
			return context.getString(resId, params);
		}
		else
		{
			return context.getString(resId);
		}
	}

	/**
	 * <p>Description: 描述短信事件</p>
	 * @param bean
	 * @param action
	 * @return
	 */
	private String describeSimple(ActiveResultBean bean, int action)
	{
		String describeStr = "";

		// Action 0 shows the raw content, action 1 fills the send-SMS template with the mobile
		// number and the content, and any other action leaves the empty string.
		switch (action)
		{
			case 0:
				describeStr = bean.getContent();
				break;
			case 1:
				describeStr = formatString(R.string.activelog_send_sms, bean.getMobile(), bean.getContent());
				break;
			default:
				break;
		}
		return describeStr;
	}

	/**
	 * <p>Description: 按 "类型,动作" 分发描述</p>
	 * @param bean
	 */
	private String describeByType(ActiveResultBean bean)
	{
		String describeStr = "";
		// The type field holds two comma-separated integers, e.g. "7,1" gives type 7 and action 1,
		// which routes to describeInout. A value without a comma throws
		// ArrayIndexOutOfBoundsException at typeStrs[1], and a non-numeric part throws
		// NumberFormatException; neither is caught here.
		String[] typeStrs = bean.getType().split(",");
		int type = Integer.valueOf(typeStrs[0]);
		int action = Integer.valueOf(typeStrs[1]);

		// Only types 1, 2, 3, 4 and 7 are handled, and any other type returns the empty string.
		// Type 1 needs no template and returns the content as is.
		switch (type)
		{

			case 4:
				// 围栏、动静状态、面对面等信息
				describeStr = describeFenceAndSleep(bean, action);
				break;
			case 2:
				// 设备配置信息
				describeStr = describeDeviceEvent(bean, action);
				break;
			case 7:
				// 来电、拨打电话
				describeStr = describeInout(bean, action);
				break;
			case 1:
				describeStr = bean.getContent();
				break;
			case 3:
				// 短信
				describeStr = describeSimple(bean, action);
				break;
			default:
				break;
		}

		return describeStr;
	}

	/**
	 * <p>Description: 描述来电、拨打电话事件</p>
	 * @param action
	 * @return
	 */
	private String describeInout(ActiveResultBean bean, int action)
	{
		String str = "";

		// The action parsed from the type string chooses between a composed call sentence (1) and
		// the raw content (0); other values return the empty string.
		switch (action)
		{
			case 1:
				String sourceText;
				String statusText;
				if (bean.getInout() == 0)
				{
					sourceText = describeCallSource(bean);
					statusText = describeCallStatus(bean);
				}
				else
				{
					sourceText = describeCallSource(bean);
					statusText = describeCallStatus(bean);
				}
				// The status phrase comes first and the source phrase second, e.g. the
				// incoming-answered phrase followed by the from-family phrase with the number
				// filled in.
				str = statusText + sourceText;
				break;
			case 0:
				str = bean.getContent();
				break;
		}

		return str;
	}

	/**
	 * <p>Description: 描述来电来源</p>
	 * @param bean
	 * @return
	 */
	private String describeCallSource(ActiveResultBean bean)
	{
		String describeStr;
		// Here the bean's own action field, not the action parsed from the type string, classifies
		// the caller: 2 is family, 1 is whitelist, anything else is a stranger. All three
		// templates receive the mobile number.
		if (bean.getAction() == 2)
		{
			describeStr = formatString(R.string.activelog_callin_from_family, bean.getMobile());
		}
		else if (bean.getAction() == 1)
		{
			describeStr = formatString(R.string.activelog_callin_from_whitelist, bean.getMobile());
		}
		else
		{
			describeStr = formatString(R.string.activelog_callin_from_strange, bean.getMobile());
		}

		return describeStr;
	}

	/**
	 * <p>Description: 电话通信状态描述</p>
	 * @param bean
	 * @return
	 */
	private String describeCallStatus(ActiveResultBean bean)
	{
		String describeStr;
		// Status 0 means blocked in either direction. Status 1 and every other status are split by
		// inout, where 0 picks the incoming wording and any other value picks the outgoing one.
		if (bean.getStatus() == 0)
		{
			describeStr = formatString(R.string.activelog_callin_status_blocked);
		}
		else if (bean.getStatus() == 1)
		{
			describeStr = bean.getInout() == 0 ? formatString(R.string.activelog_callin_status_answered) : formatString(R.string.activelog_callout_status_answered);
		}
		else
		{
			describeStr = bean.getInout() == 0 ? formatString(R.string.activelog_callin_status_missed) : formatString(R.string.activelog_callout_status_missed);
		}

		return describeStr;
	}

	/**
	 * <p>Description: 描述设备配置信息</p>
	 * @param bean
	 * @param action
	 * @return
	 */
	private String describeDeviceEvent(ActiveResultBean bean, int action)
	{
		String str = "";

		// The parsed action picks the event kind. For kinds 6, 8, 9, 10, 11 and 12 the bean's own
		// action then picks the specific event. A sub-action with no case leaves the empty string,
		// except under kind 11, where it falls through to the raw content. Most templates take the
		// friend device's nickname, so those branches need getFriendDevice() to be non-null.
		switch (action)
		{
			case 0:
				str = bean.getContent();
				break;
			case 6:

				switch (bean.getAction())
				{

					case 1:
						str = formatString(R.string.activelog_add_friend, bean.getFriendDevice().getNickName());
						break;
					case 2:
						str = formatString(R.string.activelog_add_friend_agree, bean.getFriendDevice().getNickName());
						break;
					case 3:
						// Sign 1 selects the first template and any other sign selects the
						// alternative one. The same sign test is used throughout this method.
						str = bean.getSign() == 1 ? formatString(R.string.activelog_add_friend_reject_me, bean.getFriendDevice().getNickName()) : formatString(R.string.activelog_add_friend_reject, bean.getFriendDevice().getNickName());
						break;
					case 4:
						str = formatString(R.string.activelog_delete_friend, bean.getFriendDevice().getNickName());
						break;
					case 5:
						str = bean.getSign() == 1 ? formatString(R.string.activelog_add_device, bean.getFriendDevice().getNickName()) : formatString(R.string.activelog_add_device_passive, bean.getFriendDevice().getNickName());
						break;
				}

				break;
			case 5:
				str = formatString(R.string.activelog_restore_all, bean.getFriendDevice().getNickName());
				break;
			case 4:
				str = formatString(R.string.activelog_restore_password, bean.getFriendDevice().getNickName());
				break;
			case 3:
				str = formatString(R.string.activelog_sim_change, bean.getFriendDevice().getNickName());
				break;
			case 2:
				str = formatString(R.string.activelog_regedit_suc);
				break;
			case 7:
				str = formatString(R.string.activelog_invite_msg, bean.getFriendDevice().getNickName());
				break;
			case 1:
				// 开机
				str = formatString(R.string.activelog_boot_suc);
				break;
			case 8:
				switch (bean.getAction())
				{
					case 5:
						str = bean.getSign() == 1 ? formatString(R.string.activelog_modify_email, bean.getFriendDevice().getNickName(), bean.getContent()) : formatString(R.string.activelog_modify_email_passive, bean.getFriendDevice().getNickName(), bean.getContent());
						break;
					case 1:
						str = bean.getSign() == 1 ? formatString(R.string.activelog_upload_head_suc, bean.getFriendDevice().getNickName()) : formatString(R.string.activelog_upload_head_suc_passive, bean.getFriendDevice().getNickName());
						break;
					case 2:
						str = bean.getSign() == 1 ? formatString(R.string.activelog_modify_mobile, bean.getFriendDevice().getNickName(), bean.getContent()) : formatString(R.string.activelog_modify_mobile_passive, bean.getFriendDevice().getNickName(), bean.getContent());
						break;
					case 4:
						str = bean.getSign() == 1 ? formatString(R.string.activelog_modify_remarkname, bean.getFriendDevice().getNickName(), bean.getContent()) : formatString(R.string.activelog_modify_remarkname_passive, bean.getFriendDevice().getNickName(), bean.getContent());
						break;
					case 3:
						str = bean.getSign() == 1 ? formatString(R.string.activelog_modify_device_password_suc, bean.getFriendDevice().getNickName()) : formatString(R.string.activelog_modify_device_password_suc_passive, bean.getFriendDevice().getNickName());
						break;
				}
				break;
			case 11:
				switch (bean.getAction())
				{
					case 4:

						// In the nested ternaries, sign picks the plain or the _passive family
						// first, then onoff 1 picks open and any other value picks close. For
						// example, sign 0 with onoff 1 gives activelog_call_open_passive. Cases 3,
						// 2 and 1 below follow the same pattern.
						str = bean.getSign() == 1 ? bean.getOnoff() == 1 ? formatString(R.string.activelog_call_open, bean.getFriendDevice().getNickName()) : formatString(R.string.activelog_call_close, bean.getFriendDevice().getNickName()) : bean.getOnoff() == 1 ? formatString(R.string.activelog_call_open_passive, bean.getFriendDevice().getNickName()) : formatString(R.string.activelog_call_close_passive, bean.getFriendDevice().getNickName());

						break;
					case 3:
						str = bean.getSign() == 1 ? bean.getOnoff() == 1 ? formatString(R.string.activelog_bluetooth_open, bean.getFriendDevice().getNickName()) : formatString(R.string.activelog_bluetooth_close, bean.getFriendDevice().getNickName()) : bean.getOnoff() == 1 ? formatString(R.string.activelog_bluetooth_open_passive, bean.getFriendDevice().getNickName()) : formatString(R.string.activelog_bluetooth_close_passive, bean.getFriendDevice().getNickName());

						break;
					case 2:
						str = bean.getSign() == 1 ? bean.getOnoff() == 1 ? formatString(R.string.activelog_voice_open, bean.getFriendDevice().getNickName()) : formatString(R.string.activelog_voice_close, bean.getFriendDevice().getNickName()) : bean.getOnoff() == 1 ? formatString(R.string.activelog_voice_open_passive, bean.getFriendDevice().getNickName()) : formatString(R.string.activelog_voice_close_passive, bean.getFriendDevice().getNickName());

						break;
					case 1:
						str = bean.getSign() == 1 ? bean.getOnoff() == 1 ? formatString(R.string.activelog_gps_open, bean.getFriendDevice().getNickName()) : formatString(R.string.activelog_gps_close, bean.getFriendDevice().getNickName()) : bean.getOnoff() == 1 ? formatString(R.string.activelog_gps_open_passive, bean.getFriendDevice().getNickName()) : formatString(R.string.activelog_gps_close_passive, bean.getFriendDevice().getNickName());

						break;
					case 5:
						// 区域开关的描述随后被内容覆盖
						str = bean.getSign() == 1 ? bean.getOnoff() == 1 ? formatString(R.string.activelog_area_open, bean.getFriendDevice().getNickName()) : formatString(R.string.activelog_area_close, bean.getFriendDevice().getNickName()) : bean.getOnoff() == 1 ? formatString(R.string.activelog_area_open_passive, bean.getFriendDevice().getNickName()) : formatString(R.string.activelog_area_close_passive, bean.getFriendDevice().getNickName());
					default:
						str = bean.getContent();
						break;
				}

				break;

			case 10:
				switch (bean.getAction())
				{
					case 1:
						str = bean.getSign() == 1 ? formatString(R.string.activelog_qq_suc, bean.getFriendDevice().getNickName()) : formatString(R.string.activelog_qq_suc_passive, bean.getFriendDevice().getNickName());
						break;
					case 3:
						str = bean.getSign() == 1 ? formatString(R.string.activelog_timesheet_suc, bean.getFriendDevice().getNickName()) : formatString(R.string.activelog_timesheet_suc_passive, bean.getFriendDevice().getNickName());
						break;
					case 2:
						str = bean.getSign() == 1 ? formatString(R.string.activelog_whitelist_suc, bean.getFriendDevice().getNickName()) : formatString(R.string.activelog_whitelist_suc_passive, bean.getFriendDevice().getNickName());
						break;
				}
				break;
			case 9:
				switch (bean.getAction())
				{
					case 3:
						// Fence events also need getFenceBean() to be non-null, because the fence
						// name is the second template argument.
						str = formatString(R.string.activelog_delete_fence, bean.getFriendDevice().getNickName(), bean.getFenceBean().getName());
						break;
					case 1:
						str = formatString(R.string.activelog_add_fence, bean.getFriendDevice().getNickName(), bean.getFenceBean().getName());
						break;
					case 4:
						str = formatString(R.string.activelog_fence_stop, bean.getFriendDevice().getNickName(), bean.getFenceBean().getName());
						break;
					case 5:
						str = formatString(R.string.activelog_fence_start, bean.getFriendDevice().getNickName(), bean.getFenceBean().getName());
						break;
					case 2:
						str = formatString(R.string.activelog_modify_fence, bean.getFriendDevice().getNickName(), bean.getFenceBean().getName());
						break;
				}
				break;
			case 13:
				str = formatString(R.string.activelog_device_active);
				break;
			case 14:
				str = formatString(R.string.activelog_device_closed);
				break;
			case 12:
				switch (bean.getAction())
				{
					case 1:
						// These events fill the template with the mobile number instead of a
						// nickname.
						str = formatString(R.string.activelog_sms_loc, bean.getMobile());
						break;
					case 2:
						str = formatString(R.string.activelog_sms_auth, bean.getMobile());
						break;
				}
				break;
		}

		return str;
	}

	/**
	 * <p>Description: 描述围栏、动静状态事件</p>
	 * @param bean
	 * @param action
	 * @return
	 */
	private String describeFenceAndSleep(ActiveResultBean bean, int action)
	{
		String str = "";
		// Action 1 picks entering (sign 1) or leaving a region, named by the fence. Action 2 picks
		// sleep (sign 1) or wake. Unlisted actions return the empty string.
		switch (action)
		{
			case 0:
				str = bean.getContent();
				break;
			case 1:
				str = bean.getSign() == 1 ? formatString(R.string.activelog_in_region, bean.getFenceBean().getName()) : formatString(R.string.activelog_out_region, bean.getFenceBean().getName());
				break;
			case 2:
				str = bean.getSign() == 1 ? formatString(R.string.activelog_device_status_sleep) : formatString(R.string.activelog_device_status_wakeup);
				break;
			case 3:
				str = formatString(R.string.activelog_shake_wakeup);
				break;
			case 4:
				// A bean action of 2 means connected, and every other value is reported as
				// disconnected.
				str = bean.getAction() == 2 ? formatString(R.string.activelog_bluetooth_connect, bean.getFriendDevice().getNickName()) : formatString(R.string.activelog_bluetooth_disconnect, bean.getFriendDevice().getNickName());
				break;
			case 5:
				// For actions 5 and 6 the bean's own action number is not a selector but a value:
				// it is converted to text and inserted into the template.
				str = formatString(R.string.activelog_pwd_loss, bean.getFriendDevice().getNickName(), String.valueOf(bean.getAction()));
				break;
			case 6:
				// 跌倒
				str = formatString(R.string.activelog_fall_down, String.valueOf(bean.getAction()));
				break;
		}

		return str;
	}

	/**
	 * <p>描述：返回日志的文字描述</p>
	 * @param bean
	 * @return
	 */
	public String describe(ActiveResultBean bean)
	{
		// The bean is stored in the instance field before conversion, but the conversion reads
		// only the argument passed down.
		this.bean = bean;
		return describeByType(bean);
	}
}
