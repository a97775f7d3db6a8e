package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.model.WifiCheckinItem;

import java.util.List;

/**
 * Wi-Fi check-in points from "dt" with the server timestamp "tm"; latLon is parsed after binding.
 */
public class WiFiCheckinsResponse extends TogetherResponse {

    @ApiField(name = "tm")
    private long timestamp;

    @ApiKey(name = "dt")
    private List<WifiCheckinItem> wifiCheckins;

    @Override
    public void validate() {
        if (wifiCheckins != null) {
            for (WifiCheckinItem item : wifiCheckins) {
                item.fixFields();
            }
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<WifiCheckinItem> getWifiCheckins() {
        return wifiCheckins;
    }
}
