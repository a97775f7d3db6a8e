/*
 * Builds a request that switches one fence's monitoring status for a device and friend, stored in
 * four ApiField-tagged fields set through setters. It reports fenceFn as its API name and
 * FenceOnOffResponse as its response type. Its validateRules requires all four fields, including
 * fenceId and friendId, which FenceMakeRequest leaves optional.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.FenceOnOffResponse;

public class FenceOnOffRequest extends ApiRequest<FenceOnOffResponse> {
    @ApiField(name = "fence_id")
    private String     fenceId;
    @ApiField(name = "did")
    private Integer   deviceId;     //  终端ID
    @ApiField(name = "fid")
    private Integer   friendId;
    @ApiField(name = "status")
    private Integer   status;       //  是否开启围栏监控
    /**
     * This field is public and mutable, so assigning it changes what getApiName returns for this
     * instance.
     */
    public String apiMethod = "fenceFn";

    @Override
    public String getApiName() {
        return apiMethod;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    public void setFenceId(String fenceId) {
        this.fenceId = fenceId;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public Class<FenceOnOffResponse> getResponseClass() {
        return FenceOnOffResponse.class;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Checks deviceId, friendId, fenceId and status, in that order, covering every ApiField-tagged
     * field in this class.
     */
    @Override
    public void validateRules() throws ApiRuleException {
        ParamValidator.requireNotEmpty(this.deviceId,"deviceId");
        ParamValidator.requireNotEmpty(this.friendId,"friendId");
        ParamValidator.requireNotEmpty(this.fenceId,"fenceId");
        ParamValidator.requireNotEmpty(this.status,"status");
    }
}
