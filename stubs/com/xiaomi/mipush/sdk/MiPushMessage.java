/* Stand-in for the Xiaomi push SDK (a push message), for running under Robolectric. */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/** A push message: its content and whether it was sent pass-through (1) or as a notification. */
public class MiPushMessage implements Serializable {

    private String content;
    private int passThrough;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(int passThrough) {
        this.passThrough = passThrough;
    }
}
