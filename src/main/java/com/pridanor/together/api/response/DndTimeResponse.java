/*
 * Holds do-not-disturb settings: status and schedule as boxed Integers, and ranges and
 * ranges_switch as raw strings. validate combines the two strings into a list of TimeRange
 * objects.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.model.TimeRange;

import java.util.List;

public class DndTimeResponse extends TogetherResponse {

    @ApiField(name = "status")
    private Integer status;

    @ApiField(name = "schedule")
    private Integer schedule;

    @ApiField(name = "ranges")
    private String ranges;

    @ApiField(name = "ranges_switch")
    private String rangesSwitch;

    public Integer getStatus() {
        return status;
    }

    public Integer getSchedule() {
        return schedule;
    }

    public String getRanges() {
        return ranges;
    }

    public String getRangesSwitch() {
        return rangesSwitch;
    }

    /**
     * This field is not annotated, so the parser leaves it alone. It is filled only by validate.
     */
    private List<TimeRange> timeRanges;

    @Override
    public void validate() throws ApiException {
        // Both raw strings are passed together, so TimeRange.parseRanges must pair each range with
        // its switch entry. Any ApiException it throws propagates.
        timeRanges = TimeRange.parseRanges(getRanges(), getRangesSwitch());
    }
}
