package com.pridanor.together.pkg;

import java.io.Serializable;

/**
 * Search result of a member, passed under the "pkg" extra to AddMemberMsgActivity.
 */
public class MemberMsgPkg implements Serializable {

	private static final long serialVersionUID = 1L;

	public String deviceId;
	public int deviceType;
	public String nickName;
	public String headIcon;
	public String model;
	public String email;
	public String mobile;
	public long lastChargeTime;
}
