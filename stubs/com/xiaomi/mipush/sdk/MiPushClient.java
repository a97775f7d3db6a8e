/* Stand-in for the Xiaomi push SDK (the push client), for running under Robolectric. */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Records the aliases the app sets; the push service would send to this phone by them. */
public class MiPushClient {

    private static final List<String> aliases = new ArrayList<String>();

    public static void setAlias(Context context, String alias, String category) {
        if (!aliases.contains(alias)) {
            aliases.add(alias);
        }
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<String>(aliases);
    }
}
