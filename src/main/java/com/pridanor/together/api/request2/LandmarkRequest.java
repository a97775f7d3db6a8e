/*
 * Pairs a device id with a gps string for the "landmark" call, whose reply is parsed as
 * PoiGetResponse. No constructor is declared, so the version stays whatever the base class gives
 * it.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.PoiGetResponse;

public class LandmarkRequest extends ApiRequest<PoiGetResponse> {


        @ApiField(name = "did")
        private Integer deviceId;
        @ApiField(name = "gps")
        private String gps;

        public String methodName = "landmark";


        @Override
        public String getApiName() {
                return methodName;
        }

        public void setDeviceId(Integer deviceId) {
                this.deviceId = deviceId;
        }

        public void setGps(String gps) {
                this.gps = gps;
        }


        @Override
        public Class<PoiGetResponse> getResponseClass() {
                return PoiGetResponse.class;
        }

        @Override
        public void validateRules() throws ApiRuleException {
                // Both fields must be present. gps is taken as a plain string with no format check
                // here.
                ParamValidator.requireNotEmpty(deviceId, "deviceId");
                ParamValidator.requireNotEmpty(gps, "gps");
        }

}
