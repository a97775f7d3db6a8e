/*
 * Serializable holder with plain accessors; n starts at 1, m at the empty string, and w and fid at
 * 0.
 */
package com.pridanor.together.api.model;

import java.io.Serializable;

public class TThreeModels implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private int n = 1;
	/**
	 * Each new instance is stamped with the current epoch milliseconds at construction, unless
	 * setTime replaces the value.
	 */
	private long time = System.currentTimeMillis();
	private String m = "";
	private int w = 0;
	private int fid;//好友id

	public int getFid() {
		return fid;
	}

	public String getM() {
		return m;
	}

	public int getN() {
		return n;
	}

	public long getTime() {
		return time;
	}

	public int getW() {
		return w;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public void setM(String m) {
		this.m = m;
	}

	public void setN(int n) {
		this.n = n;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setW(int w) {
		this.w = w;
	}

}
