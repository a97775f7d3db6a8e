/*
 * Plain mutable holder for speed, level, step count, coordinates, timestamp and a status string.
 */
package com.pridanor.together.commons;

public class DataHolder {
	public float speed = 0.0f;
	public int level = 0;
	public int steps = 0;
	// 宝贝的位置信息
	public double latitude = 0.0;
	public double longitude = 0.0;
	public long timestamp = 0L;

	public String status = "0";
}
