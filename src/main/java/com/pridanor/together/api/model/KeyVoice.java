/*
 * Holds one on/off integer bound to the "onoff" key; it reads 0 until set.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

import java.io.Serializable;

public class KeyVoice implements Serializable {
    @ApiField(name = "onoff")
    private int onoff;

    public int getOnoff() {
        return onoff;
    }

    public void setOnoff(int i) {
        this.onoff = i;
    }
}
