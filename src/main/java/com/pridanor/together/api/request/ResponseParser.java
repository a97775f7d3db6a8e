/*
 * Turns loosely typed lists of maps from a response into model objects through ApiConverter. For a
 * device list, each map entry is sorted into Device or Locator by a type number, and every result
 * then gets fixFields. The update-package parser converts only the first map it finds. Both
 * methods return null for a null list and wrap conversion failures in ApiException.
 */
package com.pridanor.together.api.request;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.internal.mapping.converter.ApiConverter;
import com.pridanor.together.api.internal.util.StringUtil;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.model.SoftUpdate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResponseParser {

    /**
     * 解析设备列表
     */
    public static List<Device> parseDevices(List structured) throws ApiException {
        if (structured == null) {
            return null;
        }

        List<Device> deviceList;
        ApiConverter apiConverter = new ApiConverter();
        try {
            deviceList = new ArrayList<Device>();
            // deviceType is declared outside the loop, so an entry carrying neither device_type
            // nor device keeps the type of the entry before it, or 0 for the first entry.
            int deviceType = 0; //设备类型不存在，默认给个0;
            for (Object objd : structured) {
                // Entries that are not maps are skipped without error.
                if(objd instanceof Map){
                    Map mapd = (Map) objd;
                    if(mapd.containsKey("head_icon")){
                        // The head_icon value is copied under the key face in the same map the
                        // caller passed in. A null value becomes the text "null".
                        String headIcon = String.valueOf(mapd.get("head_icon"));
                        ((Map)objd).put("face", headIcon);
                    }
                    if(mapd.containsKey("device_type")){
                        Object device_type = mapd.get("device_type");
                        if(StringUtil.isInteger(device_type)){
                            deviceType = Integer.valueOf(device_type.toString());
                        }
                    }else if(mapd.containsKey("device")){
                        // The second comma-separated part is taken as the type, so "x,6" gives 6.
                        // A value that is not a String, has a single part or is not a number
                        // throws, and that ends in ApiException.
                        deviceType = Integer.parseInt(((String)mapd.get("device")).split(",")[1]);
                    }
                    // 这些设备类型按Device解析，其余按Locator解析
                    if(deviceType == 6 || deviceType == 4
                            || deviceType == 5 || deviceType == 11
                            || deviceType == 10 || deviceType == 13){
                        deviceList.add(apiConverter.convert(objd, Device.class));
                    }else{
                        // Locator results go into the Device list, so Locator is a Device type and
                        // also gets fixFields below.
                        deviceList.add(apiConverter.convert(objd, Locator.class));
                    }
                }

            }
            for (Device device : deviceList) {
                device.fixFields();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ApiException("解析device列表出错:", e.getCause());
        }
        return deviceList;
    }

    public static SoftUpdate parseSoftUpdate(List structured) throws ApiException {
        ApiConverter apiConverter = new ApiConverter();
        if(structured != null){
            try {
                for(Object object : structured){
                    if(object instanceof Map){
                        // Only the first map entry is converted and returned, and any later
                        // entries are ignored.
                        return apiConverter.convert(object, SoftUpdate.class);
                    }
                }
            } catch (Exception e) {
                throw new ApiException("解析软件升级包出错:", e.getCause());
            }
        }
        return null;
    }
}
