/*
 * Asks for locator status with a device id, a friend id and a timestamp, with the reply parsed as
 * LocatorStatusGetResponse. The API name is not fixed: callers pass it through setMethodName. Only
 * the device id is validated.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.LocatorStatusGetResponse;

public class LocatorStatusGetRequest extends ApiRequest<LocatorStatusGetResponse> {


        @ApiField(name = "did")
        private Integer deviceId;
        @ApiField(name = "fid")
        private Integer friendId;

        /**
         * Boxed Long, so it stays null rather than 0 when never set.
         */
        @ApiField(name = "tm")
        private Long timestamp;

        /**
         * Empty until setMethodName is called, so getApiName returns the empty string before that.
         */
        public String methodName = "";

        public LocatorStatusGetRequest() {
                super.setVersion("4");
        }

        @Override
        public String getApiName() {
                return methodName;
        }

        public void setDeviceId(Integer deviceId) {
                this.deviceId = deviceId;
        }

        public void setTimestamp(Long timestamp) {
                this.timestamp = timestamp;
        }

        public void setMethodName(String methodName) {
                this.methodName = methodName;
        }

        public void setFriendId(Integer friendId) {
                this.friendId = friendId;
        }

        @Override
        public Class<LocatorStatusGetResponse> getResponseClass() {
                return LocatorStatusGetResponse.class;
        }

        @Override
        public void validateRules() throws ApiRuleException {
                ParamValidator.requireNotEmpty(deviceId, "deviceId");
        }

}
