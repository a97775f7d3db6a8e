/*
 * Holds the state of one tracked device as a subclass of Device. Most fields carry an ApiField key
 * so that a parser reading that annotation can fill them. Untagged fields such as shock,
 * dndStatus, mode and the status ints change only through their setters or direct writes. The
 * admins list is tagged with ApiListField and holds LocatorAdmin entries. Every getter returns its
 * field as stored and every setter overwrites it, with no checks or derived values, so callers
 * must keep the meaning of each int flag consistent themselves.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.parse.ApiListField;

import java.util.List;

public class Locator extends Device {

    /**
     * The ApiField key is often spelled differently from the Java name, for example gps_status for
     * gpsStatus and is_dnd for isDnd, so search by key when tracing a response value to its field.
     */
    @ApiField(name = "gps_status")
    public int gpsStatus;
    @ApiField(name = "distance")
    public int distance;
    /**
     * shock has no ApiField tag, unlike its neighbours, so it keeps 0 unless setShock or a direct
     * write changes it.
     */
    public int shock;
    @ApiField(name = "is_dnd")
    public int isDnd;
    @ApiField(name = "is_monitor_call")
    public int isMonitorCall;
    @ApiField(name = "is_monitor_record")
    public int isMonitorRecord;
    public int shockStatus;
    @ApiField(name = "monitor_rate")
    public int monitorRate;
    @ApiField(name = "last_charge_time")
    public long lastChargeTime;
    @ApiField(name = "power_time")
    public long powerTime;
    /**
     * dndStatus is untagged and stored apart from the tagged isDnd above; nothing in this class
     * copies one into the other.
     */
    public int dndStatus;
    /**
     * mode starts at -1 rather than 0 and has no tag, so getMode returns -1 until setMode or a
     * direct write stores another value.
     */
    public int mode = -1;
    public int mMonitorCall_status;
    public int myRoleToLocator;
    /**
     * bluetoothStatus starts at 1, not 0, and is separate from the tagged isBluetoothOn; the two
     * are never synced in this class.
     */
    public int bluetoothStatus = 1;
    public int lowBatteryAlertStatus;
    public int lowBatteryAlert;
    public int ye;
    @ApiField(name = "power")
    public int power;
    /**
     * The field has no tag, so getCallbackNumber returns null until setCallbackNumber keeps the
     * number typed on the call-back screen.
     */
    private String callbackNumber;

    public String getCallbackNumber() {
        return callbackNumber;
    }

    public void setCallbackNumber(String callbackNumber) {
        this.callbackNumber = callbackNumber;
    }

    public int getmMonitorCall_status() {
        return mMonitorCall_status;
    }

    public int getIsDnd() {
        return isDnd;
    }

    public void setmMonitorCall_status(int mMonitorCall_status) {
        this.mMonitorCall_status = mMonitorCall_status;
    }

    public void setIsDnd(int isDnd) {
        this.isDnd = isDnd;
    }

    public int getMyRoleToLocator() {
        return myRoleToLocator;
    }

    public void setMyRoleToLocator(int myRoleToLocator) {
        this.myRoleToLocator = myRoleToLocator;
    }

    public int getDndStatus() {
        return dndStatus;
    }

    public void setDndStatus(int dndStatus) {
        this.dndStatus = dndStatus;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getIsMonitorRecord() {
        return isMonitorRecord;
    }

    public int getIsMonitorCall() {
        return isMonitorCall;
    }

    public void setIsMonitorRecord(int isMonitorRecord) {
        this.isMonitorRecord = isMonitorRecord;
    }

    public void setIsMonitorCall(int isMonitorCall) {
        this.isMonitorCall = isMonitorCall;
    }

    /**
     * Returns the list reference itself, so changes made by the caller alter this Locator's
     * admins; the field has no initializer, so it is null until assigned.
     */
    public List<LocatorAdmin> getAdmins() {
        return admins;
    }

    public void setAdmins(List<LocatorAdmin> admins) {
        this.admins = admins;
    }

    /**
     * isNeedAuth defaults to 1, so if nothing writes it, getIsNeedAuth reads 1, not 0.
     */
    @ApiField(name = "is_need_auth")
    public int isNeedAuth = 1;

    @ApiField(name = "is_move")
    public int isMove;

    /**
     * isSwitchOn, isBluetoothOn and isListenOn spell out the default 0 that Java would give
     * anyway.
     */
    @ApiField(name = "is_switch_on")
    public int isSwitchOn = 0;

    @ApiField(name = "is_bluetooth_on")
    public int isBluetoothOn = 0;

    /**
     * isListenOn is bound to the key is_monitor_on, so its Java name and API key differ;
     * getIsListenOn and setIsListenOn follow the Java name.
     */
    @ApiField(name = "is_monitor_on")
    public int isListenOn = 0;
    /**
     * Unlike the public fields above, these tagged fields are private, so other classes use the
     * getter and setter pairs further down.
     */
    @ApiField(name = "step")
    private int step;
    @ApiField(name = "tc")
    private int tc;
    @ApiField(name = "hr")
    private int hr;
    @ApiField(name = "bg")
    private int bg;
    @ApiField(name = "guard")
    private int guard;
    @ApiField(name = "lessons")
    private int lessons;
    @ApiField(name = "alarm_clock")
    private int alarm_clock;
    /**
     * Each admin entry is a LocatorAdmin; there is no initializer, so the list is null rather than
     * empty before any value is stored.
     */
    @ApiListField(name = "admin")
    private List<LocatorAdmin> admins;
    @ApiField(name = "wifi_check")
    private int wifi_check;
    /**
     * sendsms is tagged with the mixed-case key sendSMS and defaults to -1, so a value that is
     * never written reads -1 rather than 0.
     */
    @ApiField(name = "sendSMS")
    public int sendsms = -1;
    /**
     * footprintsMode and footPrintsStatus differ in capitalisation, and that difference carries
     * into their getter names, getFootprintsMode and getFootPrintsStatus.
     */
    public int footprintsMode;
    public int footPrintsStatus;
    @ApiField(name = "is_strange_call")
    public int isStrangeCallOn = 0;
    /**
     * mStrangeCall_status is untagged and kept apart from the tagged isStrangeCallOn; nothing in
     * this class copies one into the other.
     */
    public int mStrangeCall_status;
    @ApiField(name = "is_upload_sms")
    public int isUploadSms = 0;

    /**
     * app_mode starts at -1 like mode, but unlike mode it carries an ApiField tag.
     */
    @ApiField(name = "app_mode")
    public int app_mode = -1;

    public int getSendsms() {
        return sendsms;
    }

    public int getIsStrangeCallOn() {
        return isStrangeCallOn;
    }

    public void setmStrangeCall_status(int mStrangeCall_status) {
        this.mStrangeCall_status = mStrangeCall_status;
    }

    public int getIsUploadSms() {
        return isUploadSms;
    }

    public void setIsUploadSms(int isUploadSms) {
        this.isUploadSms = isUploadSms;
    }

    public int getmStrangeCall_status() {
        return mStrangeCall_status;
    }

    public void setIsStrangeCallOn(int isStrangeCallOn) {
        this.isStrangeCallOn = isStrangeCallOn;
    }

    public void setIsNeedAuth(int isNeedAuth) {
        this.isNeedAuth = isNeedAuth;
    }

    public int getIsNeedAuth() {
        return isNeedAuth;
    }

    public void setIsSwitchOn(int isSwitchOn) {
        this.isSwitchOn = isSwitchOn;
    }

    public int getIsSwitchOn() {
        return isSwitchOn;
    }

    public void setIsBluetoothOn(int isBluetoothOn) {
        this.isBluetoothOn = isBluetoothOn;
    }

    public int getIsBluetoothOn() {
        return isBluetoothOn;
    }

    public void setIsMove(int isMove) {
        this.isMove = isMove;
    }

    public int getIsMove() {
        return isMove;
    }

    public void setSendsms(int sendsms) {
        this.sendsms = sendsms;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getTc() {
        return tc;
    }

    public void setTc(int tc) {
        this.tc = tc;
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public int getBg() {
        return bg;
    }

    public void setBg(int bg) {
        this.bg = bg;
    }

    public int getGuard() {
        return guard;
    }

    public void setGuard(int guard) {
        this.guard = guard;
    }

    public int getLessons() {
        return lessons;
    }

    public void setLessons(int lessons) {
        this.lessons = lessons;
    }

    public int getAlarm_clock() {
        return alarm_clock;
    }

    public void setAlarm_clock(int alarm_clock) {
        this.alarm_clock = alarm_clock;
    }

    public int getGpsStatus() {
        return gpsStatus;
    }

    public void setGpsStatus(int gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    /**
     * Overrides Device's distance accessor so that it reads and writes the distance field declared
     * here, which is tagged with the distance key.
     */
    @Override
    public int getDistance() {
        return distance;
    }

    @Override
    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getShock() {
        return shock;
    }

    public void setShock(int shock) {
        this.shock = shock;
    }

    public int getShockStatus() {
        return shockStatus;
    }

    public void setShockStatus(int shockStatus) {
        this.shockStatus = shockStatus;
    }

    public long getPowerTime() {
        return powerTime;
    }

    public void setPowerTime(long powerTime) {
        this.powerTime = powerTime;
    }

    public void setBluetoothStatus(int bluetoothStatus) {
        this.bluetoothStatus = bluetoothStatus;
    }

    public int getBluetoothStatus() {
        return bluetoothStatus;
    }

    public boolean check() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int getLowBatteryAlertStatus() {
        return lowBatteryAlertStatus;
    }

    public int getLowBatteryAlert() {
        return lowBatteryAlert;
    }

    public void setLowBatteryAlertStatus(int lowBatteryAlertStatus) {
        this.lowBatteryAlertStatus = lowBatteryAlertStatus;
    }

    public void setLowBatteryAlert(int lowBatteryAlert) {
        this.lowBatteryAlert = lowBatteryAlert;
    }

    public int getYe() {
        return ye;
    }

    public void setYe(int ye) {
        this.ye = ye;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    /**
     * There are two overloads: a primitive long argument selects this one, while a boxed Long
     * argument selects the Long version below by exact type match.
     */
    public void setLastChargeTime(long lastChargeTime) {
        this.lastChargeTime = lastChargeTime;
    }

    public long getLastChargeTime() {
        return lastChargeTime;
    }

    /**
     * Unboxes the argument, so passing null throws NullPointerException; the long field itself can
     * never hold null.
     */
    public void setLastChargeTime(Long time) {
        this.lastChargeTime = time;
    }

    public int getWifi_check() {
        return wifi_check;
    }

    public void setWifi_check(int wifi_check) {
        this.wifi_check = wifi_check;
    }

    public int getFootprintsMode() {
        return footprintsMode;
    }

    public int getFootPrintsStatus() {
        return footPrintsStatus;
    }

    public void setFootprintsMode(int footprintsMode) {
        this.footprintsMode = footprintsMode;
    }

    public void setFootPrintsStatus(int footPrintsStatus) {
        this.footPrintsStatus = footPrintsStatus;
    }

    public void setIsListenOn(int isListenOn) {
        this.isListenOn = isListenOn;
    }

    public int getIsListenOn() {
        return isListenOn;
    }

    public int getMonitorRate() {
        return monitorRate;
    }

    public void setMonitorRate(int monitorRate) {
        this.monitorRate = monitorRate;
    }

    public int getApp_mode() {
        return app_mode;
    }

    public void setApp_mode(int app_mode) {
        this.app_mode = app_mode;
    }
}
