/*
 * Holds the coefficients of a seven-state gating scheme: closed states C0 to C4 in a chain, then
 * open states O1 and O2. The constructor sets the rate coefficients and marks only O1 and O2 as
 * conducting. createList then links the states in a single line.
 */
package com.syvabex.apapp;

import java.util.ArrayList;

public class Kv1_model {
    public static final int C0=0, C1=1, C2=2, C3=3, C4=4, O1=5, O2=6;
    public int nStates = 7;
    public TransCoeff alpha1, alphaO1, alphaO2;
    public double[] conductance;
    ArrayList<TransElement> transList;


    public Kv1_model(){
        alpha1 = new TransCoeff();
        alpha1.alpha = 8.4;
        alpha1.zAlpha = 1.0125;
        alpha1.zAlphaPolar = 1;
        alpha1.beta = 1.2;
        alpha1.zBeta = 1.2375;
        alpha1.zBetaPolar = -1;

        alphaO1 = new TransCoeff();
        alphaO1.alpha = 4;
        alphaO1.zAlpha = 0.025;
        alphaO1.zAlphaPolar = 1;
        alphaO1.beta = 2.32;
        alphaO1.zBeta = 0.07500000000000001;
        alphaO1.zBetaPolar = -1;

        alphaO2 = new TransCoeff();
        alphaO2.alpha = 2.1;
        alphaO2.zAlpha = 0;
        alphaO2.zAlphaPolar = 1;
        alphaO2.beta = 3.6;
        alphaO2.zBeta = 0;
        alphaO2.zBetaPolar = -1;

        conductance = new double[nStates];

        for (int i=0; i < nStates; i++)
        {
            conductance[i] = 0.0;
        }
        conductance[O1] = 1.0;
        conductance[O2] = 1.0;
    }

    /**
     * alpha1 serves all four closed steps, so its factors are set just before each element is
     * built. Forward factors count down 4, 3, 2, 1 and backward factors count up 1, 2, 3, 4.
     */
    public ArrayList<TransElement> createList(){
        transList = new ArrayList<TransElement>();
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
