/*
 * Holds a heart-rate reply and, in validate, splits the "hr_range" string into low and high
 * bounds. The numeric getters return 0 in place of null.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;

public class HealthResponse extends TogetherResponse {

    @ApiField(name = "hr_cycle")
    private Integer hrCycle;
    @ApiField(name = "hr")
    private Integer hr;
    @ApiField(name = "hr_range")
    private String hrRange;
    @ApiField(name = "t")
    private Long time;
    @ApiField(name = "alert_switch")
    private Integer alertSwitch;

    private String hrLow;
    private String hrHigh;

    /**
     * A range of "60,90" sets hrLow to "60" and hrHigh to "90". A range with no comma, or one
     * whose comma comes first, leaves both null.
     */
    @Override
    public void validate() {
        // 50,55
        String _hrR = hrRange;
        if (hrRange != null && hrRange.indexOf(",") > 0) {
            String[] _hr = _hrR.split(",");
            hrLow = _hr[0];
            hrHigh = _hr[1];
        }
    }

    public Integer getHrCycle() {
        return hrCycle == null ? 0 : hrCycle;
    }

    public Long getTime() {
        return time == null ? 0l : time;
    }

    public Integer getHeartRate() {
        return hr == null ? 0 : hr;
    }

    public Integer getAlertSwitch() {
        return alertSwitch == null ? 0 : alertSwitch;
    }

    /**
     * Stays null until validate has split a range; it is returned as a string, not parsed.
     */
    public String getMaxRange() {
        return hrHigh;
    }

    public String getMinRange() {
        return hrLow;
    }

}
