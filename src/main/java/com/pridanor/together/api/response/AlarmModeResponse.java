/*
 * Carries an alarm id together with an optional time value read from "tm".
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;

public class AlarmModeResponse extends TogetherResponse {

    /**
     * Boxed Long, so it can be null, unlike the primitive alarmId, which defaults to 0.
     */
    @ApiField(name = "tm")
    private Long time;

    @ApiField(name = "id")
    private long alarmId;

    public Long getTime() {
        return time;
    }

    public long getAlarmId() {
        return alarmId;
    }
}
