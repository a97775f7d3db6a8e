/*
 * Serializable holder of one int, onoff, tied by ApiField to the same key; it reads zero until
 * set.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

import java.io.Serializable;

public class Yao implements Serializable{
	@ApiField(name = "onoff")
	private int onoff;
	
	public int getOnoff() {
		return onoff;
	}

	public void setOnoff(int onoff) {
		this.onoff = onoff;
	}

	
}
