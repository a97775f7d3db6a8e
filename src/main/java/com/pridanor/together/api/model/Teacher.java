/*
 * Serializable record of four strings, each filled through its ApiField key and null until set.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

import java.io.Serializable;

public class Teacher implements Serializable{
	@ApiField(name = "face")
	private String face;

	@ApiField(name = "mobile")
	private String mobile;

	@ApiField(name = "device")
	private String device;
	
	/**
	 * The key is "nick_name", not the field name, so anything looking the value up by key must use
	 * the underscore form.
	 */
	@ApiField(name = "nick_name")
	private String nickname;

	public String getDevice() {
		return device;
	}

	public String getFace() {
		return face;
	}

	public String getMobile() {
		return mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

}
