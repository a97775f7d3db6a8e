/*
 * Serializable holder of two strings, a double and a long, each tied by ApiField to a key matching
 * its field name; the strings start null and the numbers start at zero.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

import java.io.Serializable;

public class TcBean implements Serializable {
	@ApiField(name = "site")
	private String site;
	@ApiField(name = "addr")
	private String addr;
	@ApiField(name = "m")
	private double m;
	@ApiField(name = "t")
	private long t;

	public String getAddr() {
		return addr;
	}

	public double getM() {
		return m;
	}

	public String getSite() {
		return site;
	}

	public long getT() {
		return t;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public void setM(double m) {
		this.m = m;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setT(long t) {
		this.t = t;
	}

}
