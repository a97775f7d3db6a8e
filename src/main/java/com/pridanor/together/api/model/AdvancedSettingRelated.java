/*
 * Holds a device's advanced settings, each field bound by @ApiField to its response key, with sos
 * nested as an Sos object. It implements Serializable directly instead of extending BaseModel, and
 * AdvancedSettingscache keeps a reference to one instance. Most int settings default to 0, but
 * tone and vibration start at -1 and bg starts as an empty string.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

import java.io.Serializable;

public class AdvancedSettingRelated implements Serializable {
	// 低电省电
	@ApiField(name = "power_key")
	private int power_key;
	// 语音自动接听
	@ApiField(name = "voice_auto")
	private int voice_auto;
	// 握手声
	@ApiField(name = "kb_voice")
	private int kb_voice;
	// 握手
	@ApiField(name = "kb_shake")
	private int kb_shake;
	// 夜间隐身
	@ApiField(name = "ls")
	private int ls;
	// 时区
	@ApiField(name = "time_zone")
	private int time_zone;
	// 时间格式<01 02- 24>
	@ApiField(name = "time_format")
	private int time_format;
	// WIFI定位
	@ApiField(name = "wifi_loc")
	private int wifi_loc;
	// 摇摇
	@ApiField(name = "yaoyao")
	private int yaoyao;
	// 语言
	@ApiField(name = "lang")
	private int lang;

	// 求救号码
	@ApiField(name = "sos")
	private Sos sos;
	// 铃声
	@ApiField(name = "tone")
	private int tone = -1;
	// 震动
	@ApiField(name = "vibration")
	private int vibration = -1;

	/**
	 * Defaults to "", so getBg returns an empty string rather than null until it is set.
	 */
	@ApiField(name = "bg")
	private String bg = "";

	public String getBg() {
		return bg;
	}

	public int getKb_shake() {
		return kb_shake;
	}

	public int getKb_voice() {
		return kb_voice;
	}

	public int getLang() {
		return lang;
	}

	public int getLs() {
		return ls;
	}

	public int getPower_key() {
		return power_key;
	}

	/**
	 * Null until an Sos object is set or filled.
	 */
	public Sos getSos() {
		return sos;
	}

	public int getTime_format() {
		return time_format;
	}

	public int getTime_zone() {
		return time_zone;
	}

	/**
	 * Returns -1 until setTone is called, which keeps an unset tone apart from a stored 0.
	 */
	public int getTone() {
		return tone;
	}

	/**
	 * Likewise, returns -1 until setVibration is called.
	 */
	public int getVibration() {
		return vibration;
	}

	public int getVoice_auto() {
		return voice_auto;
	}

	public int getWifi_loc() {
		return wifi_loc;
	}

	public int getYaoyao() {
		return yaoyao;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public void setKb_shake(int kb_shake) {
		this.kb_shake = kb_shake;
	}

	public void setKb_voice(int kb_voice) {
		this.kb_voice = kb_voice;
	}

	public void setLang(int lang) {
		this.lang = lang;
	}

	public void setLs(int ls) {
		this.ls = ls;
	}

	public void setPower_key(int power_key) {
		this.power_key = power_key;
	}

	public void setSos(Sos sos) {
		this.sos = sos;
	}

	public void setTime_format(int time_format) {
		this.time_format = time_format;
	}

	public void setTime_zone(int time_zone) {
		this.time_zone = time_zone;
	}

	public void setTone(int tone) {
		this.tone = tone;
	}

	public void setVibration(int vibration) {
		this.vibration = vibration;
	}

	public void setVoice_auto(int voice_auto) {
		this.voice_auto = voice_auto;
	}

	public void setWifi_loc(int wifi_loc) {
		this.wifi_loc = wifi_loc;
	}

	public void setYaoyao(int yaoyao) {
		this.yaoyao = yaoyao;
	}

}
