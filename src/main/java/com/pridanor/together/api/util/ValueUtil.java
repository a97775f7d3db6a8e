package com.pridanor.together.api.util;

public class ValueUtil {

    /**
     * Returns value, or defaultValue when value is null.
     */
    public static <T> T orDefault(T value, T defaultValue) {
        return value == null ? defaultValue : value;
    }
}
