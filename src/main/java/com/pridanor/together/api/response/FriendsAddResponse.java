/*
 * Turns the first entry of "dt" into a fully filled device. validate reads the raw "dt" maps
 * alongside the typed devices list. It splits each packed comma and asterisk string into ints and
 * longs. When a "locator" map is present, it builds a Locator from the entry map and the locator
 * map, then puts it in place of the first device. getDevice returns that first element after
 * validate, and null before validate runs or when devices is null.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.internal.util.StringUtil;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;

import java.util.List;
import java.util.Map;

public class FriendsAddResponse extends TogetherResponse {
    /**
     * Only index 0 of this list is ever read or replaced.
     */
    @ApiKey(name = "dt")
    private List<Device> devices;

    /**
     * This is not annotated. It is set at the end of validate and stays null when devices is null.
     */
    private Device device;

    @ApiField(name = "type_id")
    public Integer typeId;

    @Override
    public void validate() throws ApiException {
        // An unchecked cast: raw "dt" must be a list of maps in the same order as devices, so that
        // dt.get(0) describes devices.get(0).
        List<Map> dt = (List<Map>) getRawResult().get("dt");

        if (devices != null) {
            // This local shadows the field. The field is assigned only at the end.
            Device device = devices.get(0);
            Map deviceMap = dt.get(0);
            // "device" must hold at least four comma-separated ints. For example, "12,3,7,1" gives
            // deviceId 12, deviceType 3, projectId 7 and isOnline 1. Fewer parts throw
            // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
            String[] indi = ((String) deviceMap.get("device")).split(",");

            device.setDeviceId(Integer.parseInt(indi[0]));
            device.setDeviceType(Integer.parseInt(indi[1]));
            device.setProjectId(Integer.parseInt(indi[2]));
            device.setIsOnline(Integer.parseInt(indi[3]));
            // The key is optional. toString lets both a numeric value and a string value parse.
            if (deviceMap.containsKey("last_login_time")) {
                device.setLastLoginTime(Long.parseLong(
                        deviceMap.get("last_login_time").toString()));
            }
            device.fixFields();

            if (deviceMap.containsKey("desc")) {
                device.setDesc((String) deviceMap.get("desc"));
            }

            if (deviceMap.containsKey("locator")) {
                // The Locator is built fresh, so every value it needs is set below. It goes into a
                // List<Device>, so it is a Device subtype. The original device still supplies the
                // remark name, the fallback head icon and the members.
                Locator addedLocator = new Locator();
                Map locatorMap = (Map) deviceMap.get("locator");

                if (locatorMap.containsKey("role")) {
                    // role is optional and is parsed from its string form.
                    addedLocator.setMyRoleToLocator(Integer.valueOf((locatorMap.get("role").toString())));
                }
                // nick_name, model, email and the mobiles come from the entry map, not from the
                // locator map.
                addedLocator.setNickName((String) deviceMap.get("nick_name"));
                addedLocator.setRemarkName(device.getRemarkName());
                addedLocator.setModel((String) deviceMap.get("model"));
                addedLocator.setEmail((String) deviceMap.get("email"));

                // A blank head_icon falls back to the icon already on the parsed device.
                if (StringUtil.isBlank((String) deviceMap.get("head_icon"))) {
                    addedLocator.setHeadIcon(device.getHeadIcon());
                } else {
                    addedLocator.setHeadIcon((String) deviceMap.get("head_icon"));
                }

                addedLocator.setMobile((String) deviceMap.get("mobile"));
                addedLocator.setMobile2((String) deviceMap.get("mobile2"));
                // The ids reuse the same split of "device", so the Locator matches the device it
                // replaces.
                addedLocator.setDeviceId(Integer.parseInt(indi[0]));
                addedLocator.setDeviceType(Integer.parseInt(indi[1]));
                addedLocator.setProjectId(Integer.parseInt(indi[2]));
                addedLocator.setIsOnline(Integer.parseInt(indi[3]));
                // As above, last_login_time is optional.
                if (deviceMap.containsKey("last_login_time")) {
                    addedLocator.setLastLoginTime(Long.parseLong(deviceMap.get("last_login_time").toString()));
                }
                addedLocator.setSn((String) locatorMap.get("sn"));
                addedLocator.setTlVersion((String) locatorMap.get("tl_version"));
                // ye has no presence check, so it must be present in every locator map.
                addedLocator.setYe(Integer.parseInt(locatorMap.get("ye").toString()));

                if (locatorMap.containsKey("mode")) {
                    addedLocator.setMode(Integer.parseInt(locatorMap.get("mode").toString()));
                }
                // power is three comma parts. For example, "80,100,90" gives power 80, powerTime
                // 100 and lastChargeTime 90.
                String[] powera = ((String) locatorMap.get("power")).split(",");

                addedLocator.setPower(Integer.parseInt(powera[0]));
                addedLocator.setPowerTime(Long.parseLong(powera[1]));
                addedLocator.setLastChargeTime(Long.parseLong(powera[2]));

                // Part 0 of status is skipped. Part 1 sets isDnd and part 2 sets isMove, so at
                // least three parts are needed.
                String[] statusa = ((String) locatorMap.get("status")).split(",");

                addedLocator.setIsDnd(Integer.parseInt(statusa[1]));
                addedLocator.setIsMove(Integer.parseInt(statusa[2]));

                // monitor_service gives the switch flag, gps status and monitor rate from parts 0,
                // 1 and 2.
                String[] monitor_servicea = ((String) locatorMap.get("monitor_service"))
                        .split(",");

                addedLocator.setIsSwitchOn(Integer.parseInt(monitor_servicea[0]));
                addedLocator.setGpsStatus(Integer.parseInt(monitor_servicea[1]));
                addedLocator.setMonitorRate(Integer.parseInt(monitor_servicea[2]));

                // switch is a comma list of "flag*status" pairs. Parts 1, 2, 3, 5, 7 and 8 are
                // read, so at least nine parts are needed. For example, a part 1 of "1*0" gives
                // isBluetoothOn 1 and bluetoothStatus 0.
                String[] switcha = ((String) locatorMap.get("switch")).split(",");
                String[] switcha1 = switcha[1].split("\\*");

                addedLocator.setIsBluetoothOn(Integer.parseInt(switcha1[0]));
                addedLocator.setBluetoothStatus(Integer.parseInt(switcha1[1]));

                String[] switcha2 = switcha[2].split("\\*");

                addedLocator.setIsStrangeCallOn(Integer.parseInt(switcha2[0]));
                addedLocator.setmStrangeCall_status(Integer.parseInt(switcha2[1]));

                String[] switcha3 = switcha[3].split("\\*");

                addedLocator.setIsMonitorCall(Integer.parseInt(switcha3[0]));
                addedLocator.setmMonitorCall_status(Integer.parseInt(switcha3[1]));

                String[] switcha5 = switcha[5].split("\\*");

                // Only the flag half of part 5 is used.
                addedLocator.setIsStrangeAreaOn(Integer.parseInt(switcha5[0]));

                String[] switcha7 = switcha[7].split("\\*");

                addedLocator.setShock(Integer.parseInt(switcha7[0]));
                addedLocator.setShockStatus(Integer.parseInt(switcha7[1]));

                String[] switcha8 = switcha[8].split("\\*");

                addedLocator.setLowBatteryAlert(Integer.parseInt(switcha8[0]));
                addedLocator.setLowBatteryAlertStatus(Integer.parseInt(switcha8[1]));

                // Only the first comma part of foot is read, as "mode*status".
                String[] foota = ((String) locatorMap.get("foot")).split(",");
                String[] foota1 = foota[0].split("\\*");

                addedLocator.setFootprintsMode(Integer.parseInt(foota1[0]));
                addedLocator.setFootPrintsStatus(Integer.parseInt(foota1[1]));

                // These optional keys are tested with get != null, so a key that is present but
                // null is skipped as well.
                if (locatorMap.get("dnd") != null) {
                    addedLocator.setDndStatus(Integer.parseInt(
                            locatorMap.get("dnd").toString()));
                }
                // push_password has no check, so it is required.
                addedLocator.setPush_password(Integer.parseInt(
                        locatorMap.get("push_password").toString()));

                if (locatorMap.get("alarm_clock") != null) {
                    addedLocator.setAlarm_clock(Integer.parseInt(
                            locatorMap.get("alarm_clock").toString()));
                }

                if (locatorMap.get("wifi_checkin") != null) {
                    addedLocator.setWifi_check(Integer.parseInt(
                            locatorMap.get("wifi_checkin").toString()));
                }

                if (locatorMap.get("guard") != null) {
                    addedLocator.setGuard(Integer.parseInt(
                            locatorMap.get("guard").toString()));
                }

                if (locatorMap.get("lessons") != null) {
                    addedLocator.setLessons(Integer.parseInt(
                            locatorMap.get("lessons").toString()));
                }

                if (locatorMap.get("bg") != null) {
                    addedLocator.setBg(Integer.parseInt(
                            locatorMap.get("bg").toString()));
                }

                if (locatorMap.get("hr") != null) {
                    addedLocator.setHr(Integer.parseInt(
                            locatorMap.get("hr").toString()));
                }

                if (locatorMap.get("step") != null) {
                    addedLocator.setStep(Integer.parseInt(
                            locatorMap.get("step").toString()));
                }
                if (locatorMap.get("tc") != null) {
                    addedLocator.setTc(Integer.parseInt(
                            locatorMap.get("tc").toString()));
                }
                if (locatorMap.get("sendSMS") != null) {
                    addedLocator.setSendsms(Integer.parseInt(
                            locatorMap.get("sendSMS").toString()));
                }
                /**
                 * 再从局部变量中获取用户列表信息
                 */
                //获取用户列表
                addedLocator.setMembers(device.getMembers());
                // fixFields runs last, after every setter including members.
                addedLocator.fixFields();

                // Only the first element is replaced. Any later entries stay as the parser filled
                // them.
                devices.set(0, addedLocator);
            }
            // This is set whether or not a locator map was present.
            this.device = devices.get(0);
        }
    }

    public Integer getTypeId() {
        return typeId;
    }

    public Device getDevice() {
        return device;
    }
}
