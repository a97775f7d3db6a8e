/*
 * Sends the getPwdCode api a credential, a mobile number and a product id, tagged cr, mobile and
 * pid, at version 4. The reply is typed as GetPwdCodeResponse.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.GetPwdCodeResponse;

public class PwdCodeRequest extends ApiRequest<GetPwdCodeResponse> {

    public String method = "getPwdCode";
    @ApiField(name = "cr")
    private String credential;
    @ApiField(name = "mobile")
    private String mobile;
    /**
     * pid is a primitive int and stays 0 when setProductId is never called.
     */
    @ApiField(name = "pid")
    private int productId;

    public PwdCodeRequest() {
        super.setVersion("4");
    }

    @Override
    public String getApiName() {
        return method;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public Class<GetPwdCodeResponse> getResponseClass() {
        return GetPwdCodeResponse.class;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // mobile is the only required value, so credential may stay null.
        ParamValidator.requireNotEmpty(mobile, "mobile");
    }
}
