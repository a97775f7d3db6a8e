/*
 * Holds a locator status reply: a mode, a GpsBean, and three lists all bound to the same "dt" key
 * as alarm, time and Wi-Fi check-in items. validate processes each part that is present and
 * non-empty: fixField on the GPS, parseRanges on the alarms and times, and fixFields on the
 * check-ins.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.model.AlarmItem;
import com.pridanor.together.api.model.GpsBean;
import com.pridanor.together.api.model.TimesItem;
import com.pridanor.together.api.model.WifiCheckinItem;

import java.util.List;

public class LocatorStatusGetResponse extends TogetherResponse {

    @ApiField(name = "mode")
    private int mode;

    @ApiField(name = "gps")
    private GpsBean gps;

    @ApiKey(name = "dt")
    private List<AlarmItem> alarms;

    @ApiKey(name = "dt")
    private List<TimesItem> times;

    @ApiKey(name = "dt")
    private List<WifiCheckinItem> wifiCheckins;

    @Override
    public void validate() {
        if (gps != null) {
            gps.fixField();
        }

        if (alarms != null && alarms.size() > 0) {
            for (AlarmItem alarm : alarms) {
                alarm.parseRanges();
            }
        }

        if (times != null && times.size() > 0) {
            for (TimesItem times : times) {
                times.parseRanges();
            }
        }

        if (wifiCheckins != null && wifiCheckins.size() > 0) {
            for (WifiCheckinItem item : wifiCheckins) {
                item.fixFields();
            }
        }
    }

    /**
     * Only mode and times have getters here; gps, alarms and wifiCheckins have none.
     */
    public int getMode() {
        return mode;
    }

    public List<TimesItem> getTimes() {
        return times;
    }
}
