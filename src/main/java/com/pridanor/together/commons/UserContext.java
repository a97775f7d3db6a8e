package com.pridanor.together.commons;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.application.ToroApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The logged-in user's state: the own device (profile) and the member list of watches and
 * friends. Saved as a whole under the login device id and read back by BaseLoginActivity.
 */
public class UserContext implements Serializable {
    private static final long serialVersionUID = 1L;

    private Device profile = new Device();
    /**
     * Watches and friends, without the own device.
     */
    public List<Device> deviceList = new ArrayList<Device>();
    private Device selectedDevice = null;
    private boolean keepLogin = false;

    public Device getProfile() {
        return profile;
    }

    public int getUserId() {
        return profile.getDeviceId();
    }

    public void setKeepLogin(boolean keepLogin) {
        this.keepLogin = keepLogin;
    }

    public List<Device> getDevices() {
        return deviceList;
    }

    public int getDeviceCount() {
        return deviceList.size();
    }

    /**
     * The member at index in the member list, or null outside it.
     */
    public Device getDevice(int index) {
        return index >= 0 && index < deviceList.size() ? deviceList.get(index) : null;
    }

    /**
     * The own device or the member with this id, or null.
     */
    public Device getDeviceById(int deviceId) {
        if (profile.getDeviceId() == deviceId) {
            return profile;
        }
        for (Device device : deviceList) {
            if (device.getDeviceId() == deviceId) {
                return device;
            }
        }
        return null;
    }

    /**
     * The display name of the device with this id, or the id itself when it is unknown.
     */
    public String getDeviceName(int deviceId) {
        Device device = getDeviceById(deviceId);
        return device == null ? String.valueOf(deviceId) : device.getName();
    }

    /**
     * Adds the device, or replaces the member with the same id.
     */
    public void addDevice(Device device) {
        removeDevice(device.getDeviceId());
        deviceList.add(device);
    }

    /**
     * Replaces the member with the same id; an unknown device is added.
     */
    public void updateMember(Device device) {
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).getDeviceId() == device.getDeviceId()) {
                deviceList.set(i, device);
                return;
            }
        }
        deviceList.add(device);
    }

    public void removeDevice(int deviceId) {
        for (int i = deviceList.size() - 1; i >= 0; i--) {
            if (deviceList.get(i).getDeviceId() == deviceId) {
                deviceList.remove(i);
            }
        }
        if (selectedDevice != null && selectedDevice.getDeviceId() == deviceId) {
            selectedDevice = null;
        }
    }

    /**
     * Takes the server's friend list as the member list.
     */
    public void mergeDevices(List<Device> devices) {
        deviceList = devices == null ? new ArrayList<Device>() : new ArrayList<Device>(devices);
    }

    /**
     * Copies what the server shows of the own device into the profile; the login values
     * (account, password, phone details) stay as they are.
     */
    public void mergeDisplayDevices(Device mine) {
        if (mine == null) {
            return;
        }
        profile.setDeviceType(mine.getDeviceType());
        profile.setProjectId(mine.getProjectId());
        profile.setIsOnline(mine.getIsOnline());
        profile.setNickName(mine.getNickName());
        profile.setHeadIcon(mine.getHeadIcon());
        profile.setMobile(mine.getMobile());
        profile.setMobile2(mine.getMobile2());
        profile.setEmail(mine.getEmail());
        profile.setSex(mine.getSex());
        profile.setBirthday(mine.getBirthday());
        profile.setDistrict(mine.getDistrict());
    }

    /**
     * Orders the members by device type, then by id.
     */
    public void sortDevices() {
        Collections.sort(deviceList, new Comparator<Device>() {
            @Override
            public int compare(Device a, Device b) {
                if (a.getDeviceType() != b.getDeviceType()) {
                    return a.getDeviceType() < b.getDeviceType() ? -1 : 1;
                }
                return a.getDeviceId() < b.getDeviceId() ? -1 : (a.getDeviceId() == b.getDeviceId() ? 0 : 1);
            }
        });
    }

    /**
     * Writes this context to the file BaseLoginActivity reads at the next start.
     */
    public void saveMembers() {
        StorageUtils.writeObjectFile(String.valueOf(profile.getDeviceId()), this, ToroApplication.getInstance());
    }

    /**
     * Selects the member at index in the member list; an index outside it clears the selection.
     */
    public void selectDevice(int index) {
        selectedDevice = index >= 0 && index < deviceList.size() ? deviceList.get(index) : null;
    }

    public Device getSelectedDevice() {
        return selectedDevice;
    }

    public void setSelectedDevice(Device device) {
        this.selectedDevice = device;
    }
}
