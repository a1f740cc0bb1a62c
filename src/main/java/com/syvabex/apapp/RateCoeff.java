/*
 * Public mutable record of one transition from one state index to another, with its alpha0, zAlpha
 * and polarity values.
 */
package com.syvabex.apapp;

public class RateCoeff {
    public double alpha0;
    public int fromState;
    public int toState;
    public double zAlpha;
    public int polarity;

    public RateCoeff(int fromState, int toState, double alpha0, double zAlpha, int polarity) {
        this.fromState = fromState;
        this.toState = toState;
        this.alpha0 = alpha0;
        this.zAlpha = zAlpha;
        this.polarity = polarity;
    }
}
