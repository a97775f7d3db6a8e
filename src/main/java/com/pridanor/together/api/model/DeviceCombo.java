/*
 * Pairs one device with one locator in a single model; both are plain references and may be null.
 */
package com.pridanor.together.api.model;

public class DeviceCombo extends BaseModel {

	Device		device;
	Locator		locator;

	public Device getDevice() {
		return device;
	}

	public Locator getLocator() {
		return locator;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public void setLocator(Locator locator) {
		this.locator = locator;
	}

}
