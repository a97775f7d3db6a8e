/*
 * Reports a device location to "addr". did, fid and gps are sent through field reflection, and
 * validateRules requires all three.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.DeviceLocationResponse;

public class DeviceLocationRequest extends ApiRequest<DeviceLocationResponse> {
    @ApiField(name = "did")
    private Integer deviceId;
    @ApiField(name = "fid")
    private Integer friendId;
    @ApiField(name = "gps")
    private String gps;
    public String apiName = "addr";

    @Override
    public String getApiName() {
        return apiName;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }


    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public Class<DeviceLocationResponse> getResponseClass() {
        return DeviceLocationResponse.class;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // The labels are field names ("deviceId", "friendId") rather than the wire keys did and
        // fid, so error messages show those names.
        ParamValidator.requireNotEmpty(deviceId, "deviceId");
        ParamValidator.requireNotEmpty(friendId, "friendId");
        ParamValidator.requireNotEmpty(gps, "gps");
    }


}
