/*
 * Issues the WiFiAPs method at version "4" with a longitude and latitude, tagged lon and lat, and
 * reads a WifiApResponse.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.WifiApResponse;

public class WifiApRequest extends ApiRequest<WifiApResponse> {

    /**
     * Boxed Double, so an unset coordinate stays null rather than 0.0.
     */
    @ApiField(name = "lon")
    private Double longitude;

    @ApiField(name = "lat")
    private Double latitude;

    public String apiMethod = "WiFiAPs";

    public WifiApRequest() {
        super.setVersion("4");
    }


    @Override
    public String getApiName() {
        return apiMethod;
    }


    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    @Override
    public Class<WifiApResponse> getResponseClass() {
        return WifiApResponse.class;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // Both coordinates are required, but no range check is made, so values outside -180..180
        // or -90..90 pass.
        ParamValidator.requireNotEmpty(longitude, "lon");
        ParamValidator.requireNotEmpty(latitude, "lat");
    }
}
