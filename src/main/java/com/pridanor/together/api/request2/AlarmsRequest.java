/*
 * Fetches alarms for a device with the alarms method at version "4" and parses them as an
 * AlarmsResponse. It holds a device id and a friend id, each set by its own setter and tagged did
 * and fid.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.AlarmsResponse;

public class AlarmsRequest extends ApiRequest<AlarmsResponse> {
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

    public String apiMethod = "alarms";


    public AlarmsRequest() {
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

    @Override
    public Class<AlarmsResponse> getResponseClass() {
        return AlarmsResponse.class;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // Only the device id is checked here, so a null friendId does not fail validation.
        ParamValidator.requireNotEmpty(deviceId, "did");
    }
}
