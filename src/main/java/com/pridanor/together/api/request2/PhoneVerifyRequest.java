/*
 * Gathers the fields for the "phoneVerify" call: device id, sign, mobile, region, verification
 * code and password, with the reply parsed as PhoneNumCheckResponse. Version "4" is set in the
 * constructor, and the values arrive through setters. validateRules requires region, mobile and
 * sign.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.PhoneNumCheckResponse;

public class PhoneVerifyRequest extends ApiRequest<PhoneNumCheckResponse> {


        @ApiField(name = "did")
        private Integer deviceId;
        @ApiField(name = "sign")
        private Integer sign;
        @ApiField(name = "mobile")
        private String mobile;
        /**
         * Stored as region but tagged "cr", and validateRules also labels it "cr".
         */
        @ApiField(name = "cr")
        private String region;
        @ApiField(name = "code")
        private String verifyCode;
        @ApiField(name = "password")
        private String password;

        public String methodName = "phoneVerify";


        public PhoneVerifyRequest() {
                super.setVersion("4");
        }

        @Override
        public String getApiName() {
                return methodName;
        }

        public void setDeviceId(Integer deviceId) {
                this.deviceId = deviceId;
        }

        public void setMobile(String mobile) {
                this.mobile = mobile;
        }

        public void setSign(Integer sign) {
                this.sign = sign;
        }

        @Override
        public Class<PhoneNumCheckResponse> getResponseClass() {
                return PhoneNumCheckResponse.class;
        }

        public void setRegion(String region) {
                this.region = region;
        }

        public void setVerifyCode(String verifyCode) {
                this.verifyCode = verifyCode;
        }

        @Override
        public void validateRules() throws ApiRuleException {
                // The device id, code and password are not checked, so a request passes validation
                // with any of them unset.
                ParamValidator.requireNotEmpty(region, "cr");
                ParamValidator.requireNotEmpty(mobile, "mobile");
                ParamValidator.requireNotEmpty(sign, "sign");

        }

        public void setPassword(String password) {
                this.password = password;
        }
}
