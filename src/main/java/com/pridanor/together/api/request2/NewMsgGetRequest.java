/*
 * Holds one device id for the "msgLatest" call, with the reply parsed as NewMsgGetResponse. The
 * constructor sets version "4", and the device id is required.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.NewMsgGetResponse;

public class NewMsgGetRequest extends ApiRequest<NewMsgGetResponse> {


        @ApiField(name = "did")
        private Integer deviceId;

        /**
         * Public, so it can be replaced, and getApiName simply returns it.
         */
        public String methodName = "msgLatest";


        public NewMsgGetRequest() {
                super.setVersion("4");
        }

        @Override
        public String getApiName() {
                return methodName;
        }

        public void setDeviceId(Integer deviceId) {
                this.deviceId = deviceId;
        }

        @Override
        public Class<NewMsgGetResponse> getResponseClass() {
                return NewMsgGetResponse.class;
        }

        @Override
        public void validateRules() throws ApiRuleException {
                ParamValidator.requireNotEmpty(deviceId, "deviceId");
        }

}
