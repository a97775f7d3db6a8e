/*
 * Checks for an app update with the version method, sending a device id, the product id and a
 * build number, tagged did, pid and tl_build, and reading an AppUpdateCheckResponse. No
 * constructor sets a version, and validateRules checks nothing, so any combination of fields
 * passes validation, including all of them unset.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.response.AppUpdateCheckResponse;
import com.pridanor.together.application.ToroApplication;

public class VersionRequest extends ApiRequest<AppUpdateCheckResponse> {

    /**
     * 手机ID
     */
    @ApiField(name = "did")
    private Integer deviceId;

    /**
     * Read from ToroApplication.productId when the request is constructed, so later changes to
     * that value are not picked up.
     */
    @ApiField(name = "pid")
    private int productId = ToroApplication.productId;

    /**
     * Primitive int that is 0 unless setTlBuild is called.
     */
    @ApiField(name = "tl_build")
    private int tlBuild;


    public String apiMethod = "version";

    @Override
    public String getApiName() {
        return apiMethod;
    }

    public void setTlBuild(int tlBuild) {
        this.tlBuild = tlBuild;
    }


    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public Class<AppUpdateCheckResponse> getResponseClass() {
        return AppUpdateCheckResponse.class;
    }

    @Override
    public void validateRules() {

    }
}
