/*
 * Resets a password with the resetPwd method at version "4" and returns a ResetPwdResponse. The
 * region code, mobile, code, new password and product id are set by setters and tagged cr, mobile,
 * code, password and pid.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.ResetPwdResponse;

public class ResetPwdRequest extends ApiRequest<ResetPwdResponse> {

    @ApiField(name = "cr")
    private String regionCode;

    @ApiField(name = "mobile")
    private String mobile;

    @ApiField(name = "code")
    private String code;

    @ApiField(name = "password")
    private String password;

    /**
     * Primitive int that defaults to 0 unless setProductId is called; VersionRequest instead reads
     * ToroApplication.productId.
     */
    @ApiField(name = "pid")
    private int productId;

    public String apiMethod = "resetPwd";


    public ResetPwdRequest() {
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
    public Class<ResetPwdResponse> getResponseClass() {
        return ResetPwdResponse.class;
    }


    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // Only mobile is required here, so code and password may be null when validation runs.
        ParamValidator.requireNotEmpty(mobile, "mobile");
    }

    public void setCode(String code) {
        this.code = code;
    }
}
