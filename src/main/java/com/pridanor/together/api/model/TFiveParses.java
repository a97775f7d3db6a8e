/*
 * Serializable holder of three ints and a long with plain accessors; n starts at 1 and the other
 * fields start at zero.
 */
package com.pridanor.together.api.model;

import java.io.Serializable;

public class TFiveParses implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized streams compatible across recompiles.
	 */
	private static final long serialVersionUID = 1L;

	
	private int c;//个数
	private int fid;//家人ID
	private int n = 1;//编号
	private long time;//时间

	public int getC() {
		return c;
	}

	public int getFid() {
		return fid;
	}

	public int getN() {
		return n;
	}

	public long getTime() {
		return time;
	}

	public void setC(int c) {
		this.c = c;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public void setN(int n) {
		this.n = n;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
