/*
 * Pairs a Device with a cached Bitmap and a counter for display use.
 */
package com.pridanor.together.api.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Friend implements Serializable {
    /**
     * Transient, so serialization skips the image and it comes back null after deserialization.
     */
    private transient Bitmap bitmap;
    private Device device;
    private int num = 0;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Device getDevice() {
        return device;
    }

    public int getNum() {
        return num;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
