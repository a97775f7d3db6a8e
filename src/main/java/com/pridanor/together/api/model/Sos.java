/*
 * Serializable pair of ints, onoff and voice, each tied by ApiField to a key of the same name;
 * both read zero until set.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

import java.io.Serializable;

public class Sos implements Serializable{
	@ApiField(name = "onoff")
	private int onoff;
	@ApiField(name = "voice")
	private int voice;

	public int getOnoff() {
		return onoff;
	}

	public int getVoice() {
		return voice;
	}

	public void setOnoff(int onoff) {
		this.onoff = onoff;
	}

	public void setVoice(int voice) {
		this.voice = voice;
	}

	
}
