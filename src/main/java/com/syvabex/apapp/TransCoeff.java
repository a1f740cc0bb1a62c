/*
 * Public mutable alpha and beta coefficients with their z values and polarities; both scaling
 * factors default to 1.
 */
package com.syvabex.apapp;

public class TransCoeff {
    public double alpha;
    public double beta;
    public double factorAlpha = 1;
    public double factorBeta = 1;
    public double zAlpha;
    public double zBeta;
    public int zAlphaPolar;
    public int zBetaPolar;
}
