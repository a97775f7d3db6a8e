/*
 * Sends the getUpdateCode api a credential, a device id and a mobile number, tagged cr, did and
 * mobile, at version 4. The reply is typed as GetUpdateCodeResponse, and the request carries no
 * product id.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.GetUpdateCodeResponse;

public class UpdateCodeRequest extends ApiRequest<GetUpdateCodeResponse> {

    public String method = "getUpdateCode";
    @ApiField(name = "cr")
    private String credential;
    /**
     * deviceId is written as java.lang.Integer, which is the same type as Integer.
     */
    @ApiField(name = "did")
    private java.lang.Integer deviceId;
    @ApiField(name = "mobile")
    private String mobile;

    public UpdateCodeRequest() {
        super.setVersion("4");
    }

    @Override
    public String getApiName() {
        return method;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public Class<GetUpdateCodeResponse> getResponseClass() {
        return GetUpdateCodeResponse.class;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // Only mobile is required, so cr and did may be left null.
        ParamValidator.requireNotEmpty(mobile, "mobile");
    }
}
