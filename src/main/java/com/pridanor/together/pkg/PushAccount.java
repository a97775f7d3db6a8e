package com.pridanor.together.pkg;

/**
 * Push registration kept in the "pushInfo" preferences: the push service type and its token.
 */
public class PushAccount {

	public int type;
	public String token;

	public PushAccount(int type, String token) {
		this.type = type;
		this.token = token;
	}
}
