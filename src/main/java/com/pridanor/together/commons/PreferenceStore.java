/*
 * Reads and writes small settings in Android SharedPreferences, each in a file named by the
 * caller's key or by a fixed name. getUserAll, getUserInt, saveInt and clearNewMsg put the current
 * user id from ToroApplication.userContext in front of the file name, so each user gets separate
 * files; the other methods ignore the user. Every write uses commit, which stores synchronously
 * before returning. Read defaults stand in for absent values: -1 for the device id, 1 for the
 * background, true for auto map type and false for logout.
 */
package com.pridanor.together.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.pkg.PushAccount;

import java.util.Map;

public class PreferenceStore {

	public Context context = null;

	public PreferenceStore(Context context) {
		this.context = context;
	}
	
	
	public int getDeviceId() {
		SharedPreferences sp = context.getSharedPreferences("deviceId", Context.MODE_PRIVATE);
		return sp.getInt("deviceId", -1);
	}

	public void setDeviceId(int deviceId) {
		Editor sp = context.getSharedPreferences("deviceId", Context.MODE_PRIVATE).edit();
		sp.putInt("deviceId", deviceId);
		sp.commit();

	}

	/**
	 * Type and token go into one file and are read back together by getPushInfo.
	 */
	public void savePushInfo(int type, String token) {
		Editor sp = context.getSharedPreferences("pushInfo", Context.MODE_PRIVATE).edit();
		sp.putInt("type", type);
		sp.putString("token", token);

		sp.commit();
	}

	public void setBackground(String key, int bg) {

		Editor sp = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
		sp.putInt("bg", bg);
		sp.commit();

	}

	public void setAccount(String key, String account) {

		Editor sp = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
		sp.putString("account", account);
		sp.commit();

	}

	/**
	 * The file name is the user id followed by key, e.g. user 42 with key "count" opens "42count".
	 * Read the value back with getUserInt using the same key and field.
	 */
	public void saveInt(String key, String field, int value) {

		Editor sp = context.getSharedPreferences(ToroApplication.userContext.getUserId() + key, Context.MODE_PRIVATE).edit();
		sp.putInt(field, value);
		sp.commit();

	}

	public void setInternational(String key, boolean international) {

		Editor sp = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
		sp.putBoolean(internationalKey, international);
		sp.commit();

	}

	public Map<String, ?> getUserAll(String key) {
		SharedPreferences p = context.getSharedPreferences(ToroApplication.userContext.getUserId() + key, Context.MODE_PRIVATE);
		return p.getAll();
	}

	/**
	 * Returns true when the flag was never written in this file.
	 */
	public boolean isAutoMapType(String key) {
		SharedPreferences p = context.getSharedPreferences(key, Context.MODE_PRIVATE);

		return p.getBoolean(autoMapTypeKey, true);
	}

	public int getUserInt(String key, String field, int defaultValue) {
		SharedPreferences p = context.getSharedPreferences(ToroApplication.userContext.getUserId() + key, Context.MODE_PRIVATE);
		return p.getInt(field, defaultValue);
	}

	/**
	 * A stored token of "-1", or no token at all, yields null. Otherwise the saved type (0 if
	 * missing) and the token are wrapped in a PushAccount.
	 */
	public PushAccount getPushInfo() {
		SharedPreferences sp = context.getSharedPreferences("pushInfo", Context.MODE_PRIVATE);
		String token = sp.getString("token", "-1");
		PushAccount pa = null;
		if (!"-1".equals(token)) {
			int type = sp.getInt("type", 0);
			pa = new PushAccount(type, token);
		}
		return pa;
	}

	public void setLoginOut(String key, boolean loginoutTag) {

		Editor sp = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
		sp.putBoolean("loginout", loginoutTag);
		sp.commit();

	}

	public boolean isLoginOut(String key) {

		SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);

		return sp.getBoolean("loginout", false);// 默认是不登出
	}

	public int getBackground(String key) {
		SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		return sp.getInt("bg", 1);
	}

	/**
	 * Empties the whole per-user file named by newMsgKey, not a single field.
	 */
	public void clearNewMsg() {
		Editor sp = context.getSharedPreferences(ToroApplication.userContext.getUserId() + newMsgKey, Context.MODE_PRIVATE).edit();
		sp.clear();
		sp.commit();
	}

	/**
	 * The conjson entry lives in the shared "preferences" file, not a per-user one, and reads as
	 * an empty string when unset.
	 */
	public String getConJson() {
		String conJsonKey = "conjson";
		SharedPreferences sp = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		return sp.getString(conJsonKey, "");
	}

	public String getAccount(String key) {
		SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		return sp.getString("account", "");
	}

	public void setConJson(String json) {
		String conJsonKey = "conjson";
		Editor edit = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
		edit.putString(conJsonKey, json);
		edit.commit();
	}

	/**
	 * File-name and field constants. newMsgKey names the per-user file cleared by clearNewMsg.
	 */
	public final String newMsgKey = "newmsg";
	public final String countKey = "count";
	public final String newCommunicationKey = "new_communication";
	public final String gpsRecordingKey = "gps_recording_used";
	private final String internationalKey = "IS_INTERNATIONAL";
	private final String autoMapTypeKey = "IS_AUTO_MAP_TYPE";

}
