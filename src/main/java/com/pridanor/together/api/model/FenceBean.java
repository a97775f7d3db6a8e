/*
 * Carries one fence record: id, name, type, circle geometry, alarm settings, on/off status and
 * friend id, each field annotated with its external key name.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

/**
 * 围栏
 */
public class FenceBean extends BaseModel {

	//围栏ID
	@ApiField(name = "fence_id")
	private String				fenceId;
	//围栏名
	@ApiField(name = "name")
	private String				name;
	//围栏类型
	@ApiField(name = "fence_type")
	private Integer				fenceType;
	//围栏圆形属性
	@ApiField(name = "circle")
	private CircleBean		circle;
	//围栏告警设置
	@ApiField(name = "alarm")
	private AlarmBean		alarm;
	//围栏开关状态
	@ApiField(name = "status")
	private Integer				status;
	//好友ID
	@ApiField(name = "fid")
	private Integer				friendId;

	public void add() {
	}

	public AlarmBean getAlarm() {
		return alarm;
	}

	/**
	 * Returns the nested circle object by reference, so edits through it change this fence; it is
	 * null until setCircle runs.
	 */
	public CircleBean getCircle() {
		return circle;
	}

	public String getFenceId() {
		return fenceId;
	}

	/**
	 * Boxed Integer getters return null until set, so unboxing the result into an int throws
	 * NullPointerException; the same holds for getStatus and getFriendId.
	 */
	public Integer getFenceType() {
		return fenceType;
	}

	public Integer getFriendId() {
		return friendId;
	}

	public void getList() {
	}

	public String getName() {
		return name;
	}

	public Integer getStatus() {
		return status;
	}

	public void modify() {
	}

	public void remove() {
	}

	public void setAlarm(AlarmBean alarm) {
		this.alarm = alarm;
	}

	public void setCircle(CircleBean circle) {
		this.circle = circle;
	}

	public void setFenceId(String fenceId) {
		this.fenceId = fenceId;
	}

	public void setFenceType(Integer fenceType) {
		this.fenceType = fenceType;
	}

	public void setFriendId(Integer friendId) {
		this.friendId = friendId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

}
