package com.syvabex.apapp;

/**
 * Pairs a TransCoeff with the two state indices it links.
 */
public class TransElement {
    public int alphaState;
    public int betaState;
    public TransCoeff transCoeff;

    public TransElement(int alphaState, int betaState, TransCoeff transCoeff) {
        this.alphaState = alphaState;
        this.betaState = betaState;
        this.transCoeff = transCoeff;
    }

    public TransElement() {}
}
