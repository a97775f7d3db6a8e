/*
 * Issues the WifiCheckinMgr method at version "4" with a device id, friend id and related string,
 * tagged did, fid and related, and reads a WifiCheckinResponse. Its fields match AlarmModeRequest,
 * but it sends a different method name.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.WifiCheckinResponse;

/**
 * WIFI签到
 */
public class WifiCheckinRequest extends ApiRequest<WifiCheckinResponse> {
    /**
     * 终端id
     */
    @ApiField(name = "did")
    private Integer deviceId;

    /**
     * String with no format enforced here; setRelated stores it as given.
     */
    @ApiField(name = "related")
    private String related;

    /**
     * 好友ID
     */
    @ApiField(name = "fid")
    private Integer friendId;

    public String apiMethod = "WifiCheckinMgr";


    public WifiCheckinRequest() {
        super.setVersion("4");
    }

    @Override
    public String getApiName() {
        return apiMethod;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setRelated(String related) {
        this.related = related;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    @Override
    public Class<WifiCheckinResponse> getResponseClass() {
        return WifiCheckinResponse.class;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // All three fields are required. They are labelled by their field names deviceId, friendId
        // and related rather than by their @ApiField names.
        ParamValidator.requireNotEmpty(deviceId, "deviceId");
        ParamValidator.requireNotEmpty(friendId, "friendId");
        ParamValidator.requireNotEmpty(related, "related");
    }
}
