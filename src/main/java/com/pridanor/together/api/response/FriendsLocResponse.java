/*
 * Converts the raw "dt" strings into GpsBean objects. Each record is split on '*' and its parts
 * are bound by position to named bean fields.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.internal.parse.FieldScanner;
import com.pridanor.together.api.model.GpsBean;

import java.util.ArrayList;
import java.util.List;

public class FriendsLocResponse extends TogetherResponse {

    @ApiKey(name = "dt")
    private List<String> locRecords;

    private List<GpsBean> gpsBeans;

    @Override
    public void validate() {
        // gpsBeans stays null when there are no records.
        if (locRecords != null && locRecords.size() > 0) {
            //解析返回的locRecord字符串
            gpsBeans = new ArrayList<GpsBean>();

            for (String str : locRecords) {
                // The parts map in order to deviceId, locWay, gps, times and accuracy. The first
                // part fills deviceId and the fifth fills accuracy.
                String[] array = str.split("\\*");
                GpsBean gpsBean = FieldScanner.createBean(
                        new String[]{"deviceId", "locWay", "gps", "times", "accuracy"}, array, GpsBean.class);
                gpsBean.fixField();
                gpsBeans.add(gpsBean);
            }
        }
    }

    public List<GpsBean> getGpsBeans() {
        return gpsBeans;
    }
}
