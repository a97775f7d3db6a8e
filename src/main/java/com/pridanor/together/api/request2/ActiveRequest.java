/*
 * Carries the fields for one call whose reply is parsed as ActiveResponse. Callers fill the device
 * id, friend id, sign and timestamp through setters and pick the API name with setMethodName.
 * validateRules then requires all four values. getModule fixes the module at "4", and no version
 * is set here.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.ActiveResponse;

public class ActiveRequest extends ApiRequest<ActiveResponse> {


        @ApiField(name = "did")
        private Integer deviceId;
        @ApiField(name = "fid")
        private Integer friendId;
        @ApiField(name = "sign")
        private int sign;
        @ApiField(name = "tm")
        private long timestamp;

        /**
         * Starts empty, so getApiName returns the empty string until setMethodName is called.
         */
        public String methodName = "";

        @Override
        public String getApiName() {
                return methodName;
        }

        public void setSign(int sign) {
                this.sign = sign;
        }

        public void setTimestamp(long timestamp) {
                this.timestamp = timestamp;
        }

        public void setDeviceId(Integer deviceId) {
                this.deviceId = deviceId;
        }

        public void setMethodName(String methodName) {
                this.methodName = methodName;
        }

        public void setFriendId(Integer friendId) {
                this.friendId = friendId;
        }

        @Override
        public Class<ActiveResponse> getResponseClass() {
                return ActiveResponse.class;
        }

        @Override
        public String getModule() {
                return "4";
        }

        @Override
        public void validateRules() throws ApiRuleException {
                ParamValidator.requireNotEmpty(deviceId, "did");
                ParamValidator.requireNotEmpty(friendId, "fid");
                // sign and timestamp are primitives, so they are boxed for these checks and hold 0
                // when their setters were never called.
                ParamValidator.requireNotEmpty(sign, "sign");
                ParamValidator.requireNotEmpty(timestamp, "tm");
        }

}
