/* Stand-in for the AMap search SDK (search error), for running under Robolectric. */
package com.amap.api.services.core;

public class AMapException extends Exception {

    /** The result code of a successful search. */
    public static final int CODE_AMAP_SUCCESS = 1000;
}
