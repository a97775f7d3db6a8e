/*
 * Fills the Device objects of a friends-list reply from the raw result: myDevice from the "mine"
 * entry and each element of devices from the matching raw "dt" entry. Every raw "device" string
 * holds four comma-separated integers in order: device id, device type, project id and online
 * flag. An entry whose type is not 13 and that carries a "locator" map gets a Locator built from
 * three sources: the raw entry, the Device parsed for it, and the locator map. That Locator then
 * takes the Device's place in the list.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;

import java.util.List;
import java.util.Map;

public class FriendsResponse extends TogetherResponse {

    /**
     * 我的设备信息
     */
    @ApiField(name = "mine")
    private Device myDevice;

    /**
     * validate pairs this list with the raw "dt" list by position, so entry i of each must
     * describe the same device.
     */
    @ApiKey(name = "dt")
    private List<Device> devices;

    /**
     * Changes myDevice and the list entries in place. A missing required key, a short comma list
     * or a non-numeric part throws an unchecked exception (NullPointerException,
     * ArrayIndexOutOfBoundsException or NumberFormatException) out of this method.
     */
    @Override
    public void validate() throws ApiException {
        List<Object> localDevices =
                (List<Object>) getRawResult().get("dt");
        Map<String, String> map = (Map) getRawResult().get("mine");
        if (map != null) {
            // For example, "1001,2,3,1" gives device id 1001, type 2, project id 3 and online flag
            // 1; parts after the fourth are ignored.
            String[] mineStrs = map.get("device").split(",");
            myDevice.setDeviceId(Integer.parseInt(mineStrs[0]));
            myDevice.setDeviceType(Integer.parseInt(mineStrs[1]));
            myDevice.setProjectId(Integer.parseInt(mineStrs[2]));
            myDevice.setIsOnline(Integer.parseInt(mineStrs[3]));
        }

        // Loops by index because entry i may be replaced through set(i, ...), which leaves the
        // size unchanged.
        if (devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                Device device = devices.get(i);

                // Raw entry at the same index; if "dt" holds fewer entries than devices, this
                // throws IndexOutOfBoundsException.
                Map<String, Object> deviceState = (Map<String, Object>) localDevices.get(i);
                String[] stateStrs = ((String) deviceState.get("device")).split(",");
                device.setDeviceId(Integer.parseInt(stateStrs[0]));
                device.setDeviceType(Integer.parseInt(stateStrs[1]));
                device.setProjectId(Integer.parseInt(stateStrs[2]));
                device.setIsOnline(Integer.parseInt(stateStrs[3]));
                // The login time may arrive as an integral number or as its string form; toString
                // followed by parseLong accepts either.
                if (deviceState.containsKey("last_login_time")) {
                    device.setLastLoginTime(Long
                            .parseLong(deviceState.get("last_login_time").toString()));
                }
                device.fixFields();
                if (deviceState.containsKey("desc")) {
                    device.setDesc((String) deviceState.get("desc"));
                }

                // 联动设备
                if (device.getDeviceType() != 13) {
                    // Only non-13 entries that carry a "locator" map are converted; the rest stay
                    // plain Device objects.
                    if (deviceState.containsKey("locator")) {
                        // Locator must be assignable to Device, since it is stored back into the
                        // same list. Its nick name, model, email, face, mobile and mobile2 come
                        // from the raw entry; remark name, sex, birthday and district come from
                        // the Device parsed above.
                        Locator locator = new Locator();
                        Map<String, Object> locatorMap = (Map<String, Object>) deviceState
                                .get("locator");
                        locator.setNickName((String) deviceState.get("nick_name"));
                        locator.setRemarkName(device.getRemarkName());
                        locator.setModel((String) deviceState.get("model"));
                        locator.setEmail((String) deviceState.get("email"));
                        locator.setHeadIcon((String) deviceState.get("face"));
                        locator.setMobile((String) deviceState.get("mobile"));
                        locator.setMobile2((String) deviceState.get("mobile2"));
                        locator.setSex(device.getSex());
                        locator.setBirthday(device.getBirthday());
                        locator.setDistrict(device.getDistrict());
                        // As above, last_login_time is optional.
                        if (deviceState.containsKey("last_login_time")) {
                            locator.setLastLoginTime(Long.parseLong(deviceState.get("last_login_time")
                                    .toString()));
                        }
                        // The four ids are parsed again from stateStrs, so they don't depend on
                        // what fixFields did to device.
                        locator.setDeviceId(Integer.parseInt(stateStrs[0]));
                        locator.setDeviceType(Integer.parseInt(stateStrs[1]));
                        locator.setProjectId(Integer.parseInt(stateStrs[2]));
                        locator.setIsOnline(Integer.parseInt(stateStrs[3]));

                        // From here the values come from the locator map. sn and tl_version may be
                        // absent and read as null, but role and ye must be present because
                        // toString is called on them.
                        locator.setSn((String) locatorMap.get("sn"));
                        locator.setTlVersion((String) locatorMap.get("tl_version"));
                        locator.setMyRoleToLocator(Integer.parseInt(locatorMap.get("role")
                                .toString()));
                        locator.setYe(Integer.parseInt(locatorMap.get("ye").toString()));
                        // mode is skipped only when the key is absent; a key present with a null
                        // value throws.
                        if (locatorMap.containsKey("mode")) {
                            locator.setMode(Integer.parseInt(locatorMap.get("mode")
                                    .toString()));
                        }

                        // power has three comma parts: level, power time and last charge time. For
                        // example, "80,100,90" gives power 80, power time 100 and last charge time
                        // 90.
                        String powerStr = (String) locatorMap.get("power");
                        String[] ps = powerStr.split(",");
                        locator.setPower(Integer.parseInt(ps[0]));
                        locator.setPowerTime(Long.parseLong(ps[1]));
                        locator.setLastChargeTime(Long.parseLong(ps[2]));

                        // Only parts 1 and 2 of status are read; part 0 is ignored.
                        String statusStr = (String) locatorMap.get("status");
                        String[] stauts = statusStr.split(",");
                        locator.setIsDnd(Integer.parseInt(stauts[1]));
                        locator.setIsMove(Integer.parseInt(stauts[2]));

                        String monitor_service = (String) locatorMap.get("monitor_service");
                        String[] values = monitor_service.split(",");
                        locator.setIsSwitchOn(Integer.parseInt(values[0]));
                        locator.setGpsStatus(Integer.parseInt(values[1]));
                        locator.setMonitorRate(Integer.parseInt(values[2]));

                        // switch is a comma list of "flag*status" entries. index walks it from 1,
                        // reading entries 1, 2, 3, 5, 7 and 8 and passing over 0, 4 and 6, so the
                        // list needs at least nine entries.
                        String _switch = (String) locatorMap.get("switch");

                        String[] _switchers = _switch.split(",");
                        int index = 1;
                        String[] bluetoothAndStatus = _switchers[index].split("\\*");
                        locator.setIsBluetoothOn(Integer.parseInt(bluetoothAndStatus[0]));
                        locator.setBluetoothStatus(Integer.parseInt(bluetoothAndStatus[1]));
                        index++;
                        String[] callAlertAndStatus = _switchers[index].split("\\*");
                        locator.setIsStrangeCallOn(Integer.parseInt(callAlertAndStatus[0]));
                        locator.setmStrangeCall_status(Integer.parseInt(callAlertAndStatus[1]));
                        index++;
                        String[] monitorCallAndStatus = _switchers[index].split("\\*");
                        locator.setIsMonitorCall(Integer.parseInt(monitorCallAndStatus[0]));
                        locator.setmMonitorCall_status(Integer.parseInt(monitorCallAndStatus[1]));
                        index++;
                        // The second increment passes over entry 4, and only the flag half of
                        // entry 5 is used.
                        index++;
                        String[] strangeAreaPushAndStatus = _switchers[index].split("\\*");
                        locator.setIsStrangeAreaOn(Integer.parseInt(strangeAreaPushAndStatus[0]));
                        index++;
                        // Passes over entry 6.
                        index++;
                        String[] shockAndStatus = _switchers[index].split("\\*");
                        locator.setShock(Integer.parseInt(shockAndStatus[0]));
                        locator.setShockStatus(Integer.parseInt(shockAndStatus[1]));
                        index++;
                        String[] lowPowerAlertAndStatus = _switchers[index].split("\\*");
                        locator.setLowBatteryAlert(Integer.parseInt(lowPowerAlertAndStatus[0]));
                        locator.setLowBatteryAlertStatus(Integer.parseInt(lowPowerAlertAndStatus[1]));

                        // Only the first comma part of foot is read, as a "mode*status" pair; for
                        // example, "1*0" gives footprints mode 1 and status 0.
                        String footPrintsStr = (String) locatorMap.get("foot");
                        String[] footPrints = footPrintsStr.split(",");
                        String[] footPrintsStatus = footPrints[0].split("\\*");
                        locator.setFootprintsMode(Integer.parseInt(footPrintsStatus[0]));
                        locator.setFootPrintsStatus(Integer.parseInt(footPrintsStatus[1]));

                        // The later optional keys are skipped when absent or null, but
                        // push_password has no such check and must be present.
                        if (locatorMap.get("dnd") != null) {
                            locator.setDndStatus(Integer
                                    .parseInt(locatorMap.get("dnd").toString()));
                        }

                        locator.setPush_password(Integer.parseInt(locatorMap.get("push_password")
                                .toString()));


                        if (locatorMap.get("alarm_clock") != null) {
                            locator.setAlarm_clock(Integer.parseInt(locatorMap.get("alarm_clock")
                                    .toString()));
                        }


                        if (locatorMap.get("wifi_checkin") != null) {
                            locator.setWifi_check(Integer.parseInt(locatorMap.get("wifi_checkin")
                                    .toString()));
                        }

                        if (locatorMap.get("guard") != null) {
                            locator.setGuard(Integer.parseInt(locatorMap.get("guard")
                                    .toString()));
                        }
                        if (locatorMap.get("lessons") != null) {
                            locator.setLessons(Integer.parseInt(locatorMap.get("lessons")
                                    .toString()));
                        }

                        if (locatorMap.get("bg") != null) {
                            locator.setBg(Integer.parseInt(locatorMap.get("bg")
                                    .toString()));
                        }
                        if (locatorMap.get("hr") != null) {
                            locator.setHr(Integer.parseInt(locatorMap.get("hr")
                                    .toString()));
                        }

                        if (locatorMap.get("step") != null) {
                            locator.setStep(Integer.parseInt(locatorMap.get("step")
                                    .toString()));
                        }

                        if (locatorMap.get("tc") != null) {
                            locator.setTc(Integer.parseInt(locatorMap.get("tc")
                                    .toString()));
                        }


                        if (locatorMap.get("app_mode") != null) {
                            locator.setApp_mode(Integer.parseInt(locatorMap.get("app_mode").toString()));
                        }


                        if (locatorMap.get("sendSMS") != null) {
                            locator.setSendsms(Integer.parseInt(locatorMap.get("sendSMS").toString()));
                        }

                        // fixFields runs after every locator value is set; members are then copied
                        // from the Device being replaced.
                        locator.fixFields();
                        locator.setMembers(device.getMembers());

                        // Keeps the same position, so list order and size are unchanged.
                        devices.set(i, locator);
                    }
                }
            }
        }
    }

    public Device getMyDevice() {
        return myDevice;
    }

    /**
     * After validate, the list may hold Locator instances.
     */
    public List<Device> getDevices() {
        return devices;
    }
}
