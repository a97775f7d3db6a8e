/*
 * Issues verifyNewNoCode at version "4" with a region code, mobile, code and device id, tagged cr,
 * mobile, code and did, and reads a VerifyNewNoCodeResponse. It shares the cr, mobile and code
 * fields with the other Verify requests and adds did, as VerifyUpdateCodeRequest does.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.VerifyNewNoCodeResponse;

public class VerifyNewNoCodeRequest extends ApiRequest<VerifyNewNoCodeResponse> {

    @ApiField(name = "cr")
    private String regionCode;

    @ApiField(name = "mobile")
    private String mobile;

    @ApiField(name = "code")
    private String code;

    @ApiField(name = "did")
    private Integer deviceId;


    public String apiMethod = "verifyNewNoCode";


    public VerifyNewNoCodeRequest() {
        super.setVersion("4");
    }

    @Override
    public String getApiName() {
        return apiMethod;
    }


    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }


    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public Class<VerifyNewNoCodeResponse> getResponseClass() {
        return VerifyNewNoCodeResponse.class;
    }


    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // Only mobile is required; code, region code and device id are not checked, so a null code
        // passes validation.
        ParamValidator.requireNotEmpty(mobile, "mobile");
    }
}
