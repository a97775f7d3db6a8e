package com.pridanor.together.api.model;

import java.io.Serializable;

/**
 * Call-back command content; Gson writes it as {"number": "..."}, the number the watch calls.
 */
public class CallBack implements Serializable {

	private String number;

	public CallBack(String number) {
		this.number = number;
	}
}
