/*
 * Sends the userInfo api a device id, a sign, an account and a level, tagged did, sign, account
 * and level, at version 4. The reply is typed as FriendsInfoGetResponse.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.FriendsInfoGetResponse;

public class UserInfoRequest extends ApiRequest<FriendsInfoGetResponse> {

    @ApiField(name = "did")
    private java.lang.Integer deviceId;
    @ApiField(name = "sign")
    private java.lang.Integer sign;
    @ApiField(name = "account")
    private String account;
    @ApiField(name = "level")
    private Integer level;
    /**
     * method is set in the constructor rather than at its declaration. Because it is public, it
     * can be replaced before getApiName is read.
     */
    public String method;

    public UserInfoRequest() {
        super.setVersion("4");
        method = "userInfo";
    }

    @Override
    public String getApiName() {
        return method;
    }

    public void setSign(Integer sign) {
        this.sign = sign;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public Class<FriendsInfoGetResponse> getResponseClass() {
        return FriendsInfoGetResponse.class;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // Only deviceId is required, so sign, account and level may stay null.
        ParamValidator.requireNotEmpty(deviceId, "deviceId");
    }
}
