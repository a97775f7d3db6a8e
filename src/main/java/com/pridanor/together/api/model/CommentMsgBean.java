/*
 * Holds one message left on an activity record, with each field mapped from an API name through
 * @ApiField.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

import java.io.Serializable;

public class CommentMsgBean  implements  Serializable{ 

	// 活动记录ID
	@ApiField(name = "active_id")
	private String  activeId;
	
	// 手环id
	@ApiField(name = "did")
	private Integer  deviceId;	
	
	// 留言内容
	@ApiField(name = "msg")
	private String  msg;
	
	// 留言人
	@ApiField(name = "nick_name")
	private String  nickName;
	
	// 留言时间
	@ApiField(name = "time")
	private long time;

	
	//  活动记录ID
	public String getActiveId() {
		return activeId;
	}

	// 手环id
	public Integer getDeviceId() {
		return deviceId;
	}

	// 留言内容
	public String getMsg() {
		return msg;
	}

	// 留言人
	public String getNickName() {
		return nickName;
	}

	
	/**
	 * The field is a primitive long, so this reads 0 when no time has been set.
	 */
	public long getTime() {
		return time;
	}

	/**
	 * The parameter keeps the API's active_id spelling but writes the activeId field.
	 */
	public void setActiveId(String active_id) {
		this.activeId = active_id;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Replaces Object's toString with a one-line summary showing the msg and time values; deviceId
	 * and nickName are left out.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("");
		sb.append("active_id=").append("");
		sb.append(" msg=").append(msg);
		sb.append(" time=").append(time);
		return sb.toString();
	}

	
	
	

}
