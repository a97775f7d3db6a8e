/*
 * Serializable record with plain accessors and chosen defaults: type 1, action -1, name the empty
 * string, and friend_id and device_id 0.
 */
package com.pridanor.together.api.model;

import java.io.Serializable;

public class TOneModels implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private int type = 1;//消息类型 
	/**
	 * msg starts null, unlike name, so readers must expect null until it is set.
	 */
	private String msg;//消息范例 
	private int friend_id = 0;//主动加好友 被加好友id 
	private int action = -1;//好友操作
	private int device_id = 0;//设备号
	private String name = "";
	/**
	 * Boxed Long: getTime returns null until set, and unboxing that null into a long throws
	 * NullPointerException.
	 */
	private Long time;//时间


	public int getAction() {
		return action;
	}

	public int getDevice_id() {
		return device_id;
	}

	public int getFriend_id() {
		return friend_id;
	}

	public String getMsg() {
		return msg;
	}

	public String getName() {
		return name;
	}


	public Long getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setDevice_id(int device_id) {
		this.device_id = device_id;
	}

	public void setFriend_id(int friend_id) {
		this.friend_id = friend_id;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public void setType(int type) {
		this.type = type;
	}

}
