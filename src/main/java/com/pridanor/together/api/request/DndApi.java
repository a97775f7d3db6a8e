/*
 * Reads or writes a device's do-not-disturb settings toward a friend device, using one
 * DndTimeRequest type sent through TogetherApiClient.execute. Both methods read the ids from their
 * Device arguments straight away, so neither argument may be null.
 */
package com.pridanor.together.api.request;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.TogetherApiClient;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Dnd;
import com.pridanor.together.api.request2.DndTimeRequest;
import com.pridanor.together.api.response.DndTimeResponse;

public class DndApi {

    /**
     * 查看勿扰模式
     */
    public static DndTimeResponse getDndTime(Device device, Device friendDevice) throws ApiException {
        // No api name is set here, so the request keeps whatever name DndTimeRequest has by
        // default.
        DndTimeRequest request = new DndTimeRequest();
        request.setDeviceId(device.getDeviceId());
        request.setFriendId(friendDevice.getDeviceId());
        return TogetherApiClient.execute(request);
    }


    /**
     * 设置勿扰模式
     */
    public static DndTimeResponse setDndTime(Device device, Device friendDevice, Dnd dnd) throws ApiException {
        DndTimeRequest request = new DndTimeRequest();

        request.setApiName("dndMgr");//勿扰模式管理
        request.setDeviceId(device.getDeviceId());
        request.setFriendId(friendDevice.getDeviceId());
        // The five settings are copied from dnd as they are, so dnd must not be null.
        request.setFn(dnd.getFn());
        request.setRanges(dnd.getRanges());
        request.setRangesSwitch(dnd.getRangesSwitch());
        request.setSchedule(dnd.getSchedule());
        request.setStatus(dnd.getStatus());
        return TogetherApiClient.execute(request);
    }

}
