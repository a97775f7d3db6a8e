/*
 * Holds one contact entry from a response, with each field bound by @ApiField to the key named in
 * its annotation, such as cid, phone2 or sos. It has only plain getters and setters, with no
 * derived state or validation.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

public class AddressListBean extends BaseModel {
	// 联系人id
	@ApiField(name = "cid")
	private String cid;
	// 设备id
	@ApiField(name = "did")
	private int did;
	// 头像地址
	@ApiField(name = "face")
	private String face;
	// 昵称
	@ApiField(name = "name")
	private String name;
	// 电话
	@ApiField(name = "phone")
	private String phone;
	// 备用电话
	@ApiField(name = "phone2")
	private String phone2;
	// 角色 #0非本公司 1家人
	@ApiField(name = "role")
	private int role;
	// SOS 0否1是
	@ApiField(name = "sos")
	private int sos;
	// 1监听2监控3定位追踪
	@ApiField(name = "type")
	private int type;
	/**
	 * did, role, sos and type are primitive ints that read 0 until set, so an unset value looks
	 * the same as 0; the String fields read null instead.
	 */
	public String getCid() {
		return cid;
	}
	public int getDid() {
		return did;
	}
	public String getFace() {
		return face;
	}
	public String getName() {
		return name;
	}
	public String getPhone() {
		return phone;
	}
	public String getPhone2() {
		return phone2;
	}
	public int getRole() {
		return role;
	}
	public int getSos() {
		return sos;
	}
	public int getType() {
		return type;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public void setDid(int did) {
		this.did = did;
	}
	public void setFace(String face) {
		this.face = face;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}
	public void setRole(int role) {
		this.role = role;
	}
	public void setSos(int sos) {
		this.sos = sos;
	}
	public void setType(int type) {
		this.type = type;
	}
}
