/*
 * Animator evaluator that interpolates linearly between the animated numbers. It also maps each
 * value onto this evaluator's own start-to-end range and reports both values to its listeners.
 * evaluate casts the boxed values to Number and calls evaluateAndNotify, which interpolates,
 * computes the mapped value, calls each listener in the order added, and returns the interpolated
 * Float.
 */
package com.pridanor.together.view;

import android.animation.TypeEvaluator;

import java.util.ArrayList;

public class LinearEvaluator implements TypeEvaluator {

    private float startValue;
    private float endValue;

    private ArrayList<EvaluatorListener> listeners = new ArrayList<EvaluatorListener>();

    public LinearEvaluator(float startValue, float endValue) {
        this.startValue = startValue;
        this.endValue = endValue;
    }

    private float inverseValue(float v, float f, float t) {
        // Puts v at the same relative spot between startValue and endValue. Example: with (100,
        // 0), f=0, t=10 and v=4, the result is 100 − (−4·100)/(−10) = 60. Equal f and t give 0/0,
        // which is NaN.
        return this.startValue - (f - v) * (this.startValue-this.endValue) / (f - t);
    }

    public Float evaluateAndNotify(float fraction, Number startValue, Number endValue) {
        float f = startValue.floatValue();
        float t = endValue.floatValue();
        float v = EvaluateUtil.interpolate(fraction, f, t);
        float iv = inverseValue(v, f, t);
        for (EvaluatorListener l : listeners) {
            l.onEvaluated(v, iv);
        }
        return Float.valueOf(v);
    }

    public void addListener(EvaluatorListener l) {
        this.listeners.add(l);
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return evaluateAndNotify(fraction, (Number) startValue, (Number) endValue);
    }

    public interface EvaluatorListener {
        void onEvaluated(float value, float inverseValue);
    }
}
