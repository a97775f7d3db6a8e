/*
 * Four public methods here have empty bodies, so calling any of them does nothing.
 */
package com.pridanor.together.api.model;

import java.io.Serializable;

public class Share implements Serializable{
	public void getList(int type) {
	}
	
	public void checkIn() {
	}
	
	public void commentAdd() {
	}
	
	public void commentRemove() {
	}

}
