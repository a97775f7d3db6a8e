/* Stand-in for the Xiaomi push SDK (the push client), for running under Robolectric. */
package com.xiaomi.mipush.sdk;

import android.content.Context;

/** The push service would send to this phone by its alias; there is no push service here. */
public class MiPushClient {

    public static void setAlias(Context context, String alias, String category) {
    }
}
