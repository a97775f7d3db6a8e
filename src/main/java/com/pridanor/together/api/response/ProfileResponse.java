/*
 * Holds profile settings: trace and mode values, a Guard, and custom ProfileBean entries. validate
 * calls parseRanges on each custom profile, and on the guard when one exists.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.model.Guard;
import com.pridanor.together.api.model.ProfileBean;

import java.util.List;

public class ProfileResponse extends TogetherResponse {

    @ApiField(name = "trace")
    private int trace;

    @ApiField(name = "guard")
    private Guard guard;

    @ApiKey(name = "custom")
    private List<ProfileBean> customProfiles;

    @ApiField(name = "mode")
    private int mode;

    @Override
    public void validate() {
        if (customProfiles != null && customProfiles.size() > 0) {
            for (ProfileBean pro : customProfiles) {
                pro.parseRanges();
            }
        }

        if (guard != null) {
            guard.parseRanges();
        }
    }

    /**
     * mode and trace are the only fields with setters, so callers can change them after parsing;
     * the guard and custom profiles are read-only through getters.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTrace(int trace) {
        this.trace = trace;
    }

    public int getMode() {
        return mode;
    }

    public List<ProfileBean> getCustomProfiles() {
        return customProfiles;
    }

    public Guard getGuard() {
        return guard;
    }

    public int getTrace() {
        return trace;
    }
}
