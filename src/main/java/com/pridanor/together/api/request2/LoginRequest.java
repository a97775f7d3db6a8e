/*
 * Builds the login parameter map by hand from an account string, a Device and values read from
 * ToroApplication, instead of using annotated fields. getParams fills the map and wraps any
 * failure while reading those values in ApiException. It then appends the common parameters.
 * validateRules checks nothing.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.internal.util.TogetherHashMap;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.response.LoginResponse;
import com.pridanor.together.application.ToroApplication;

import java.util.Map;

public class LoginRequest extends ApiRequest<LoginResponse> {

        public String methodName = "login";
        String account;
        Device device;


        public LoginRequest(String account, Device device) {
                super.setVersion("4");
                this.account = account;
                this.device = device;
        }

        @Override
        public String getApiName() {
                return methodName;
        }

        @Override
        public Map<String, String> getParams() throws ApiException {
                TogetherHashMap params = new TogetherHashMap();
                try {

                        params.putNonBlank("account", account);
                        System.out.println("=======================accout" + account);
                        params.putNonBlank("password", device.getPassword());
                        System.out.println("=======================accout" + device.getDeviceId());
                        params.putNonBlank("imsi", device.getImsi());
                        params.putNonBlank("imei", device.getImei());
                        params.putNonBlank("sys_version", device.getSysVersion());
                        params.putNonBlank("model", device.getModel());
                        params.putNonBlank("mac", device.getMac());
                        params.putNonBlank("lang", device.getLang());
                        // cfg_id, token and pid come from ToroApplication at call time, so the map
                        // reflects app state when getParams runs, not when the request was built.
                        params.putAsString("cfg_id", ToroApplication.getLastSyncTime());
                        params.putNonBlank("token", ToroApplication.sessionToken);
                        params.putAsString("pid", ToroApplication.productId);
                        params.putAsString("ori", 4);

                } catch (Exception e) {
                        throw new ApiException(e);
                }

                // Runs after the try block, so anything it throws is not wrapped in ApiException.
                addCommonParams(params);
                return params;
        }

        @Override
        public void validateRules() {

        }

        @Override
        public Class<LoginResponse> getResponseClass() {
                return LoginResponse.class;
        }


        /**
         * Returns the inherited version, which the constructor set to "4", so the module is "4"
         * unless setVersion is called again.
         */
        @Override
        public String getModule() {
                return version;
        }
}
