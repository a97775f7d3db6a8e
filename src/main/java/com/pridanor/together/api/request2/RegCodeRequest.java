/*
 * Sends the getRegCode api a credential, a mobile number and a product id, tagged cr, mobile and
 * pid, at version 4. The reply is typed as GetRegCodeResponse.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.GetRegCodeResponse;

public class RegCodeRequest extends ApiRequest<GetRegCodeResponse> {

    public String method = "getRegCode";
    @ApiField(name = "cr")
    private String credential;
    @ApiField(name = "mobile")
    private String mobile;
    /**
     * pid is a primitive int and stays 0 when setProductId is never called.
     */
    @ApiField(name = "pid")
    private int productId;

    public RegCodeRequest() {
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
    public Class<GetRegCodeResponse> getResponseClass() {
        return GetRegCodeResponse.class;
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
