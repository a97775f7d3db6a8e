/*
 * Deletes a fence through "fenceDele". The fence is identified by device, friend and fence id, all
 * sent through field reflection and all required by validateRules.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.FenceDeleteResponse;

public class FenceDeleteRequest extends ApiRequest<FenceDeleteResponse> {
    @ApiField(name = "did")
    private Integer deviceId;
    @ApiField(name = "fid")
    private Integer friendId;
    /**
     * A string id sent as "fence_id". It is required so that the server knows which fence to
     * remove.
     */
    @ApiField(name = "fence_id")
    private String fenceId;
    public String apiName = "fenceDele";

    @Override
    public String getApiName() {
        return apiName;
    }


    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    public void setFenceId(String fenceId) {
        this.fenceId = fenceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public Class<FenceDeleteResponse> getResponseClass() {
        return FenceDeleteResponse.class;
    }


    @Override
    public void validateRules() throws ApiRuleException {
        ParamValidator.requireNotEmpty(deviceId, "deviceId");
        ParamValidator.requireNotEmpty(friendId, "friendId");
        ParamValidator.requireNotEmpty(fenceId, "fenceId");
    }

}
