/*
 * Builds a request for the fence api carrying a device id, a friend id and a fence type, tagged
 * with the @ApiField names did, fid and fence_type. The reply is typed as AchieveFenceResponse.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.AchieveFenceResponse;

public class AchieveFenceRequest extends ApiRequest<AchieveFenceResponse> {

    /**
     * method is public and mutable, and getApiName returns whatever it holds at the moment it is
     * called.
     */
    public String method = "fence";
    @ApiField(name = "did")
    private Integer deviceId;
    @ApiField(name = "fid")
    private Integer friendId;
    @ApiField(name = "fence_type")
    private Integer fenceType;

    @Override
    public String getApiName() {
        return method;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    public void setFenceType(Integer fenceType) {
        this.fenceType = fenceType;
    }

    @Override
    public Class<AchieveFenceResponse> getResponseClass() {
        return AchieveFenceResponse.class;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // Only did and fid are required, so fenceType may stay null.
        ParamValidator.requireNotEmpty(deviceId, "did");
        ParamValidator.requireNotEmpty(friendId, "fid");
    }
}
