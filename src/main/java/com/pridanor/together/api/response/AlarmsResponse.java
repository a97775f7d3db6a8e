/*
 * Holds the alarm list from "dt" plus a "tm" time value. validate asks each AlarmItem to parse its
 * own ranges, so the items' range data is ready before callers read them.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.model.AlarmItem;

import java.util.List;

public class AlarmsResponse extends TogetherResponse {

    @ApiField(name = "tm")
    private Long time;

    @ApiKey(name = "dt")
    private List<AlarmItem> alarmItems;

    public List<AlarmItem> getAlarmItems() {
        return alarmItems;
    }

    public Long getTime() {
        return time;
    }

    @Override
    public void validate() {
        // A null or empty list is skipped, so no item is touched.
        if(alarmItems != null && alarmItems.size() > 0){
            for(AlarmItem alarmItem : alarmItems){
                // This is not wrapped in try/catch: an unchecked exception from any item ends
                // validate at that item.
                alarmItem.parseRanges();
            }
        }
    }
}
