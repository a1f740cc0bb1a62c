/*
 * Uses the same seven-state linear scheme and conducting states as Kv1_model, with slower
 * closed-step rates. Its two open-state transitions have polarity 0, and Channel's exponent
 * multiplies by polarity, so those two rates do not depend on voltage.
 */
package com.syvabex.apapp;

import java.util.ArrayList;

public class Kv7_model {
    public static final int C0=0, C1=1, C2=2, C3=3, C4=4, O1=5, O2=6;
    public int nStates = 7;
    public TransCoeff alpha1, alphaO1, alphaO2;
    public double[] conductance;
    public ArrayList<TransElement> transList;


    public Kv7_model(){
        alpha1 = new TransCoeff();
        alpha1.alpha = 0.035;
        alpha1.zAlpha = 0.56;
        alpha1.zAlphaPolar = 1;
        alpha1.beta = 0.0028;
        alpha1.zBeta = 1.04;
        alpha1.zBetaPolar = -1;

        alphaO1 = new TransCoeff();
        alphaO1.alpha = 0.6;
        alphaO1.zAlpha = 0.0;
        alphaO1.zAlphaPolar = 0;
        alphaO1.beta = 0.6;
        alphaO1.zBeta = 0;
        alphaO1.zBetaPolar = 0;

        alphaO2 = new TransCoeff();
        alphaO2.alpha = 0.01254;
        alphaO2.zAlpha = 0;
        alphaO2.zAlphaPolar = 0;
        alphaO2.beta = 0.0138;
        alphaO2.zBeta = 0;
        alphaO2.zBetaPolar = 0;

        conductance = new double[nStates];

        for (int i=0; i < nStates; i++)
        {
            conductance[i] = 0.0;
        }
        conductance[O1] = 1.0;
        conductance[O2] = 1.0;
    }

    /**
     * Factors are set right before each element that uses alpha1: forward 4, 3, 2, 1 and backward
     * 1, 2, 3, 4 along C0 to C4. Each call builds a fresh list.
     */
    public ArrayList<TransElement> createList(){
        transList = new ArrayList<>();
        alpha1.factorAlpha = 4.0;
        alpha1.factorBeta = 1.0;
        transList.add(new TransElement(C0,C1, alpha1));
        alpha1.factorAlpha = 3.0;
        alpha1.factorBeta = 2.0;
        transList.add(new TransElement(C1,C2, alpha1));
        alpha1.factorAlpha = 2.0;
        alpha1.factorBeta = 3.0;
        transList.add(new TransElement(C2,C3, alpha1));
        alpha1.factorAlpha = 1.0;
        alpha1.factorBeta = 4.0;
        transList.add(new TransElement(C3,C4, alpha1));
        transList.add(new TransElement(C4,O1,alphaO1));
        transList.add(new TransElement(O1,O2,alphaO2));

        return transList;
    }

}
