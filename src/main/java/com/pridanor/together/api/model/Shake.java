/*
 * Serializable holder for one onoff int, tagged with the onoff ApiField key, with plain accessors.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

import java.io.Serializable;

public class Shake implements Serializable {

    @ApiField(name = "onoff")
    private int onoff;

    public int getOnoff() {
        return onoff;
    }

    public void setOnoff(int onoff) {
        this.onoff = onoff;
    }

}
