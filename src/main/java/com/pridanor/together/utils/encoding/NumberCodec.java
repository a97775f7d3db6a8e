package com.pridanor.together.utils.encoding;

import java.util.Locale;

/**
 * Writes coordinates as text for requests. Type 1 is decimal degrees with six places, for
 * example 116.397128; any other type gives the plain double text.
 */
public class NumberCodec {

    public static String formatLatitude(double latitude, int type) {
        return format(latitude, type);
    }

    public static String formatLongitude(double longitude, int type) {
        return format(longitude, type);
    }

    private static String format(double value, int type) {
        if (type == 1) {
            return String.format(Locale.US, "%.6f", value);
        }
        return String.valueOf(value);
    }
}
