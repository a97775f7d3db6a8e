/*
 * Sends a friendRequest call carrying a device id, a friend id, an action type and a target id,
 * tagged did, fid, active_type and target_id. The reply is typed as FriendsConfirmResponse.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.FriendsConfirmResponse;

public class FriendConfirmRequest extends ApiRequest<FriendsConfirmResponse> {

    /**
     * method is public, so getApiName reflects any later assignment to it.
     */
    public String method = "friendRequest";
    @ApiField(name = "did")
    private Integer deviceId;
    @ApiField(name = "fid")
    private Integer friendId;
    /**
     * validateRules does not check activeType or targetId, so either of them may stay null.
     */
    @ApiField(name = "active_type")
    private Integer activeType;
    @ApiField(name = "target_id")
    private Integer targetId;

    @Override
    public String getApiName() {
        return method;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    @Override
    public Class<FriendsConfirmResponse> getResponseClass() {
        return FriendsConfirmResponse.class;
    }

    public void setActiveType(Integer activeType) {
        this.activeType = activeType;
    }

    public void setTargetId(Integer targetId) {
        this.targetId = targetId;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // validateRules requires deviceId and friendId and uses those field names as its labels.
        ParamValidator.requireNotEmpty(deviceId, "deviceId");
        ParamValidator.requireNotEmpty(friendId, "friendId");
        ParamValidator.requireNotEmpty(friendId, "friendId");
    }
}
