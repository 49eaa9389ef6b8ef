package com.galvivan.customview;

import android.animation.TypeEvaluator;

/**
 * Evaluates a float animation along an arc: the linear value plus a bump of arcHeight that is
 * largest halfway through.
 */
public class ArcEvaluator implements TypeEvaluator<Float> {
    private float arcHeight;

    public void setArcHeight(float arcHeight) {
        this.arcHeight = arcHeight;
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        float linear = startValue + (endValue - startValue) * fraction;
        return linear - 4 * arcHeight * fraction * (1 - fraction);
    }
}
