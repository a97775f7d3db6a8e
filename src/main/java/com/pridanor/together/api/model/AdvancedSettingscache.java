/*
 * Keeps device setting values in plain fields with no @ApiField bindings, together with one
 * AdvancedSettingRelated instance; every value changes only through its setters.
 */
package com.pridanor.together.api.model;

import java.io.Serializable;

public class AdvancedSettingscache implements Serializable {
	// 0关闭 1定时关
	private int status;
	// 时间
	private int timing;
	// 低电省电
	private int power_down;
	
	/**
	 * Null until setAdvancedSettingRelated is called, and the getter returns the stored reference,
	 * not a copy.
	 */
	private AdvancedSettingRelated advancedSettingRelated;

	public AdvancedSettingRelated getAdvancedSettingRelated() {
		return advancedSettingRelated;
	}

	public int getPower_down() {
		return power_down;
	}

	public int getStatus() {
		return status;
	}

	public int getTiming() {
		return timing;
	}

	public void setAdvancedSettingRelated(AdvancedSettingRelated advancedSettingRelated) {
		this.advancedSettingRelated = advancedSettingRelated;
	}

	public void setPower_down(int power_down) {
		this.power_down = power_down;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTiming(int timing) {
		this.timing = timing;
	}
}
