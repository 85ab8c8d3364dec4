package com.selsalor.tools.xHomeBar.view;

import android.view.animation.Interpolator;

/**
 * Damped spring: overshoots and settles at 1. A smaller amplitude damps faster; a higher
 * frequency bounces more often.
 */
public class BounceInterpolator implements Interpolator {
    private final double amplitude;
    private final double frequency;

    public BounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
