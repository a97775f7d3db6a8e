/*
 * Holds one shared, mutable static int that starts at zero.
 */
package com.pridanor.together.commons;

/**
 * 整个app中需要用到的常量
 */
public class Constants {
	public static int value = 0;
}
