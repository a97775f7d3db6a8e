/*
 * Issues verifyRegCode at version "4" with the region code, mobile and code, tagged cr, mobile and
 * code, and reads a VerifyRegCodeResponse. Of the Verify requests, it carries the fewest fields,
 * with neither a device id nor a product id.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.VerifyRegCodeResponse;

public class VerifyRegCodeRequest extends ApiRequest<VerifyRegCodeResponse> {

    @ApiField(name = "cr")
    private String regionCode;

    @ApiField(name = "mobile")
    private String mobile;

    @ApiField(name = "code")
    private String code;


    public String apiMethod = "verifyRegCode";


    public VerifyRegCodeRequest() {
        super.setVersion("4");
    }

    @Override
    public String getApiName() {
        return apiMethod;
    }


    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public Class<VerifyRegCodeResponse> getResponseClass() {
        return VerifyRegCodeResponse.class;
    }


    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // Only mobile is required, so regionCode and code may be null at validation.
        ParamValidator.requireNotEmpty(mobile, "mobile");
    }
}
