package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.model.WifiCheckinItem;

import java.util.List;

/**
 * Wi-Fi access points near a point, read from "dt"; each item's latLon is parsed after binding.
 */
public class WifiApResponse extends TogetherResponse {

    @ApiKey(name = "dt")
    private List<WifiCheckinItem> wifiAps;

    @Override
    public void validate() {
        if (wifiAps != null) {
            for (WifiCheckinItem item : wifiAps) {
                item.fixFields();
            }
        }
    }

    public List<WifiCheckinItem> getWifiAps() {
        return wifiAps;
    }
}
