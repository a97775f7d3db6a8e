/*
 * Registers a device account with the reg method at version "4". Unlike the annotated requests, it
 * wraps a Device and builds its parameter map by hand in getParams. The map holds each Device
 * value, the product id, a timestamp, and a hash over the language, timestamp, API key, stored
 * profile device id and build value. validateRules trims password and mobile on the Device itself,
 * so it changes the caller's object.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.internal.util.StringUtil;
import com.pridanor.together.api.internal.util.TogetherHashMap;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.response.RegisterResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.utils.HashUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

public class RegisterRequest extends ApiRequest<RegisterResponse> {
    private Device device;
    public String apiMethod = "reg";

    /**
     * Nothing outside this class can call this constructor, and it leaves device null, so callers
     * must use the Device constructor.
     */
    private RegisterRequest() {
        super.setVersion("4");
    }

    public RegisterRequest(Device device) {
        super.setVersion("4");
        this.device = device;
    }

    @Override
    public String getApiName() {
        return apiMethod;
    }

    @Override
    public Map<String, String> getParams() throws ApiException {
        TogetherHashMap params = new TogetherHashMap();

        try {
            params.putNonBlank("cr", device.getCr());
            params.putNonBlank("code", device.getCode());
            params.putNonBlank("email",device.getEmail());
            params.putNonBlank("password", device.getPassword());
            params.putNonBlank("nick_name", device.getNickName());
            params.putNonBlank("mobile", device.getMobile());
            params.putNonBlank("imsi", device.getImsi());
            params.putNonBlank("imei", device.getImei());
            params.putNonBlank("sys_version", device.getSysVersion());
            params.putNonBlank("model", device.getModel());
            params.putNonBlank("mac", device.getMac());
            params.putNonBlank("lang", device.getLang());
            // pid comes from ToroApplication.productId, the same source VersionRequest uses for
            // its product id.
            params.putAsString("pid", ToroApplication.productId);
            params.putAsString("tlb", device.getTlBuild());

            // The millisecond clock as a decimal string, such as "1234567890123"; the same string
            // t is both hashed and sent as t, so the two always match.
            String t = System.currentTimeMillis() + "";
            // Concatenation order is language, t, API key, profile device id, then build; changing
            // the order changes the hash. The result is lowercased before sending.
            String hashCode = HashUtil.getInstance().hash(device.getLang() + t + ToroApplication.apiKey + ToroApplication.userContext.getProfile().getDeviceId() + device.getTlBuild()).toLowerCase();
            params.putNonBlank("hash_code", hashCode);
            params.putNonBlank("t", t);
        } catch (Exception e) {
            // Any failure in building the map, such as a null Device or profile, is reported to
            // Bugly and rethrown wrapped in ApiException.
            CrashReport.postCatchedException(e);
            throw new ApiException(e);
        }
        return params;
    }


    @Override
    public Class<RegisterResponse> getResponseClass() {
        return RegisterResponse.class;
    }

    @Override
    public void validateRules() {

        if (!StringUtil.isBlank(device.getPassword()))
            device.setPassword(device.getPassword().trim());
        if (!StringUtil.isBlank(device.getMobile()))
            device.setMobile(device.getMobile().trim());
    }
}
