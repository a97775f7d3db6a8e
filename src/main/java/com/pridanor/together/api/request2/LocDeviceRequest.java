/*
 * Carries a device id and friend id for the "locDevice" call, with the reply parsed as
 * LocDevieResponse. The constructor sets version "4", and validateRules checks only the device id.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.LocDevieResponse;

public class LocDeviceRequest extends ApiRequest<LocDevieResponse> {

        @ApiField(name = "did")
        private Integer deviceId;
        @ApiField(name = "fid")
        private Integer friendId;

        public String methodName = "locDevice";


        public LocDeviceRequest() {
                super.setVersion("4");
        }

        @Override
        public String getApiName() {
                return methodName;
        }

        public void setDeviceId(Integer deviceId) {
                this.deviceId = deviceId;
        }

        public void setFriendId(Integer friendId) {
                this.friendId = friendId;
        }

        @Override
        public Class<LocDevieResponse> getResponseClass() {
                return LocDevieResponse.class;
        }

        @Override
        public void validateRules() throws ApiRuleException {
                // Only the device id is required, so the friend id may be left unset.
                ParamValidator.requireNotEmpty(deviceId, "deviceId");
        }

}
