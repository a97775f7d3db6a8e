/*
 * Holds a step count, its time and a list of StepBean records; validate stamps each record with
 * its t value formatted as yyyy-MM-dd.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.model.StepBean;
import com.pridanor.together.commons.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class StepResponse extends TogetherResponse {


    @ApiField(name = "step")
    private Integer step;

    @ApiField(name = "t")
    private Long time;

    @ApiKey(name = "data")
    private List<StepBean> steps;

    @Override
    public void validate() {
        // Iterates via getSteps(), so a response without "data" has no records here.
        for (StepBean step : getSteps()) {
            step.setYear_month_day_hour(TimeFormatter.formatDate("yyyy-MM-dd", step.getT()));
        }
    }

    /**
     * The step and time getters return 0 for null.
     */
    public Integer getStep() {
        return step == null ? 0 : step;
    }

    public Long getTime() {
        return time == null ? 0l : time;
    }

    /**
     * Replaces a null list with an empty one and keeps it in the field, so later calls return that
     * same list.
     */
    public List<StepBean> getSteps() {
        if (steps == null) {
            steps = new ArrayList<StepBean>();
        }
        return steps;
    }
}
