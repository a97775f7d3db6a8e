/*
 * Reports location inputs with the loc method and reads the answer as a RollingResponse. The
 * caller fills in whichever of the GPS switch, base-station, WiFi and CDMA strings it has, plus a
 * channel number way, tagged ogps, bs, wifi, cdma and way. Like FeedbackRequest, it declares no
 * constructor and sets no version itself.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.RollingResponse;

public class LocationRequest extends ApiRequest<RollingResponse> {
    /**
     * 手机ID
     */
    @ApiField(name = "did")
    private Integer deviceId;
    /**
     * openGPS开关
     */
    @ApiField(name = "ogps")
    private String gps;


    /**
     * 基站定位参数
     */
    @ApiField(name = "bs")
    private String baseStation;


    /**
     * WIFI参数
     */
    @ApiField(name = "wifi")
    private String wifi;
    /**
     * CDMA参数
     */
    @ApiField(name = "cdma")
    private String cdma;


    /**
     * 定位渠道
     */
    @ApiField(name = "way")
    private int way;

    public String apiMethod = "loc";


    @Override
    public String getApiName() {
        return apiMethod;
    }

    /**
     * way is a primitive int, so if setWay is never called it holds 0 rather than null.
     */
    public void setWay(int way) {
        this.way = way;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    @Override
    public Class<RollingResponse> getResponseClass() {
        return RollingResponse.class;
    }

    public void setBaseStation(String baseStation) {
        this.baseStation = baseStation;
    }

    public void setCdma(String cdma) {
        this.cdma = cdma;
    }


    @Override
    public void validateRules() throws ApiRuleException {
        // Only the device id is required, so a request with none of the location strings still
        // passes validation.
        ParamValidator.requireNotEmpty(deviceId, "deviceId");
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }
}
