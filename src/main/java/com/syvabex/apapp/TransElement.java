package com.syvabex.apapp;

/**
 * Pairs a TransCoeff with the two state indices it links, and copies its factors when built.
 */
public class TransElement {
    public int alphaState;
    public int betaState;
    public TransCoeff transCoeff;
    public double factorAlpha = 1;
    public double factorBeta = 1;

    public TransElement(int alphaState, int betaState, TransCoeff transCoeff) {
        this.alphaState = alphaState;
        this.betaState = betaState;
        this.transCoeff = transCoeff;
        this.factorAlpha = transCoeff.factorAlpha;
        this.factorBeta = transCoeff.factorBeta;
    }

    public TransElement() {}
}
