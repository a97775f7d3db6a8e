/*
 * Reads or changes do-not-disturb settings, on "dnd" by default or on any endpoint given to
 * setApiName. Only did and fid are required. fn, schedule, ranges, ranges_switch and status are
 * optional, and unset ones are dropped as null before sending. getModule is fixed at "4".
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.DndTimeResponse;

public class DndTimeRequest extends ApiRequest<DndTimeResponse> {
    @ApiField(name = "did")
    private Integer deviceId;
    @ApiField(name = "fid")
    private Integer friendId;
    /**
     * Sent as "fn". No rule constrains it, so any string, or none, passes validation.
     */
    @ApiField(name = "fn")
    private String fn;
    @ApiField(name = "schedule")
    private Integer schedule;
    @ApiField(name = "ranges")
    private String ranges;
    @ApiField(name = "ranges_switch")
    private String rangesSwitch;
    @ApiField(name = "status")
    private Integer status;
    public String apiName = "dnd";

    @Override
    public String getApiName() {
        return apiName;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    public void setFn(String fn) {
        this.fn = fn;
    }

    public void setSchedule(Integer schedule) {
        this.schedule = schedule;
    }

    @Override
    public String getModule() {
        return "4";
    }

    @Override
    public Class<DndTimeResponse> getResponseClass() {
        return DndTimeResponse.class;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setRanges(String ranges) {
        this.ranges = ranges;
    }

    public void setRangesSwitch(String rangesSwitch) {
        this.rangesSwitch = rangesSwitch;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        ParamValidator.requireNotEmpty(deviceId, "deviceId");
        ParamValidator.requireNotEmpty(friendId, "friendId");
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }
}
