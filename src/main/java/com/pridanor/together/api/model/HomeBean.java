/*
 * Adds a last-time value to a fence. The raw value comes as a four-character string, and
 * parseRanges derives the "HH:MM" display form.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

import java.io.Serializable;

public class HomeBean extends FenceBase implements Serializable {
    /**
     * Stays "00:00" until parseRanges runs.
     */
    private String lasttime = "00:00";
    @ApiField(name = "lasttime")
    private String lasttimeValue = "0000";

    public String getLasttime() {
        return this.lasttime;
    }

    public String getLasttimeValue() {
        return this.lasttimeValue;
    }

    public void parseRanges() {
        // Values shorter than four characters are reset to "0000". Longer ones keep all characters
        // after the first two, so "07305" becomes "07:305".
        if (this.lasttimeValue.length() < 4) {
            this.lasttimeValue = "0000";
        }
        this.lasttime = this.lasttimeValue.substring(0, 2) + ":" + this.lasttimeValue.substring(2);
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    public void setLasttimeValue(String lasttimeValue) {
        this.lasttimeValue = lasttimeValue;
    }
}
