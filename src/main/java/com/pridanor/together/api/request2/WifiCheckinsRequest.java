/*
 * Reads WiFi check-in data at version "4" for a device id and an optional friend id, tagged did
 * and fid, and returns a WiFiCheckinsResponse. Its method name differs from WifiCheckinRequest's
 * WifiCheckinMgr only by that Mgr suffix.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.WiFiCheckinsResponse;

/**
 * 获取WIFI签到数据
 */
public class WifiCheckinsRequest extends ApiRequest<WiFiCheckinsResponse> {
    /**
     * 手机ID
     */
    @ApiField(name = "did")
    private Integer deviceId;

    /**
     * 好友ID
     */
    @ApiField(name = "fid")
    private Integer friendId;

    /**
     * The API name sent for this request is "WifiCheckin".
     */
    public String apiMethod = "WifiCheckin";


    public WifiCheckinsRequest() {
        super.setVersion("4");
    }

    @Override
    public String getApiName() {
        return apiMethod;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }


    /**
     * The response class spells WiFi with a capital F, unlike this class's name.
     */
    @Override
    public Class<WiFiCheckinsResponse> getResponseClass() {
        return WiFiCheckinsResponse.class;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // Only the device id is required, so friendId may stay null.
        ParamValidator.requireNotEmpty(deviceId, "deviceId");
    }
}
