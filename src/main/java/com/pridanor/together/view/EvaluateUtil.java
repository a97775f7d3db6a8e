/*
 * Linear interpolation: interpolate(0.25, 10, 30) = 10 + 0.25 × 20 = 15.
 */
package com.pridanor.together.view;

/**
 * 估值器工具类
 */
public class EvaluateUtil {

    public static float interpolate(float fraction, float startValue, float endValue) {
        return startValue + fraction * (endValue - startValue);
    }
}
