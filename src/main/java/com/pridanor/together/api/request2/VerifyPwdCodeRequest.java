/*
 * Issues verifyPwdCode at version "4" with a region code, mobile, code and product id, tagged cr,
 * mobile, code and pid, and reads a VerifyPwdCodeResponse. Its fields match ResetPwdRequest,
 * except that it carries no password.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.VerifyPwdCodeResponse;

public class VerifyPwdCodeRequest extends ApiRequest<VerifyPwdCodeResponse> {

    @ApiField(name = "cr")
    private String regionCode;

    @ApiField(name = "mobile")
    private String mobile;

    @ApiField(name = "code")
    private String code;

    /**
     * Primitive int that stays 0 unless setProductId is called; nothing here reads
     * ToroApplication.productId.
     */
    @ApiField(name = "pid")
    private int productId;

    public String apiMethod = "verifyPwdCode";


    public VerifyPwdCodeRequest() {
        super.setVersion("4");
    }

    @Override
    public String getApiName() {
        return apiMethod;
    }


    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public Class<VerifyPwdCodeResponse> getResponseClass() {
        return VerifyPwdCodeResponse.class;
    }


    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // Only mobile is required, so a 0 productId or a null code passes.
        ParamValidator.requireNotEmpty(mobile, "mobile");
    }
}
