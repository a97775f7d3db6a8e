/*
 * Requests face data through "face". did is required and fid is optional; an unset fid is dropped
 * as null before sending.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.FaceResponse;

public class FaceRequest extends ApiRequest<FaceResponse> {
    @ApiField(name = "did")
    private Integer deviceId;
    @ApiField(name = "fid")
    private Integer friendId;
    public String apiName = "face";

    public FaceRequest() {
        // Sets the same "4" as the base default. It only matters if a later setVersion call is
        // expected to change it.
        super.setVersion("4");
    }

    @Override
    public String getApiName() {
        return apiName;
    }


    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    @Override
    public Class<FaceResponse> getResponseClass() {
        return FaceResponse.class;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        ParamValidator.requireNotEmpty(deviceId, "deviceId");
    }

}
