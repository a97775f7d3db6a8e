/*
 * Issues the sendPwd method at version "4" for a device id and an optional friend id, tagged did
 * and fid, and expects a SendPwdResponse.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.SendPwdResponse;

public class SendPwdRequest extends ApiRequest<SendPwdResponse> {

    /**
     * Boxed Integer, so an id that is never set stays null rather than 0.
     */
    @ApiField(name = "did")
    private Integer deviceId;

    @ApiField(name = "fid")
    private Integer friendId;

    public String apiMethod = "sendPwd";

    public SendPwdRequest() {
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
    public Class<SendPwdResponse> getResponseClass() {
        return SendPwdResponse.class;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // Only deviceId is required; the label passed is the field name deviceId rather than did.
        ParamValidator.requireNotEmpty(deviceId, "deviceId");
    }
}
