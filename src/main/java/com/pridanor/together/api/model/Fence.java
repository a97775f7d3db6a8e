/*
 * Extends the shared fence fields with one Integer on/off value, annotated with the name "Switch".
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

/**
 * 围栏
 */
public class Fence extends FenceBase {

	//功能开关
	@ApiField(name = "Switch")
	private Integer Switch;

	public Integer getSwitch() {
		return Switch;
	}

	public void setSwitch(Integer Switch) {
		this.Switch = Switch;
	}

}
