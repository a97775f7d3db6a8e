/*
 * Sends the getNewNoCode api a credential, a device id, a mobile number and a product id, tagged
 * cr, did, mobile and pid, at version 4. The reply is typed as GetNewNoCodeResponse.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.GetNewNoCodeResponse;

public class NoCodeRequest extends ApiRequest<GetNewNoCodeResponse> {

    public String method = "getNewNoCode";
    @ApiField(name = "cr")
    private String credential;
    /**
     * deviceId is spelled out as java.lang.Integer, which is the same type as a plain Integer.
     */
    @ApiField(name = "did")
    private java.lang.Integer deviceId;
    @ApiField(name = "mobile")
    private String mobile;
    /**
     * productId is a primitive int, so an unset value is 0 rather than null.
     */
    @ApiField(name = "pid")
    private int productId;

    public NoCodeRequest() {
        super.setVersion("4");
    }

    @Override
    public String getApiName() {
        return method;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public Class<GetNewNoCodeResponse> getResponseClass() {
        return GetNewNoCodeResponse.class;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // Only mobile is required, so cr and did may stay null and pid may stay 0.
        ParamValidator.requireNotEmpty(mobile, "mobile");
    }
}
