package com.syvabex.apapp;

import java.util.ArrayList;

public class Nav_model {
    public static final int C0=0, C1=1, C2=2, C3=3, C4=4, O=5;
    public static final int C2I=6, C3I=7, C4I=8, I=9;
    /**
     * Scales the branch's backward closed-step rate: alpha1I.beta is 2.4 × 0.125 = 0.3.
     */
    public static final double InactFactor = 0.125;
    public int nStates = 10;
    public TransCoeff alpha1, alphaC4, alphaO, gC2, gI;
    public TransCoeff alpha1I, alphaC4I, alphaOI;
    public double[] conductance;
    ArrayList<TransElement> transList;


    public Nav_model(){
        alpha1 = new TransCoeff();
        alpha1.alpha = 16.8;
        alpha1.zAlpha = 1.0125;
        alpha1.zAlphaPolar = 1;
        alpha1.beta = 2.4;
        alpha1.zBeta = 1.2375;
        alpha1.zBetaPolar = -1;

        alphaC4 = new TransCoeff();
        alphaC4.alpha = 4.8;
        alphaC4.zAlpha = 0.6124999999999999;
        alphaC4.zAlphaPolar = 1;
        alphaC4.beta = 3.3;
        alphaC4.zBeta = 1.1375;
        alphaC4.zBetaPolar = -1;

        alphaO = new TransCoeff();
        alphaO.alpha = 2.16;
        alphaO.zAlpha = 0.225;
        alphaO.zAlphaPolar = 1;
        alphaO.beta = 0.84;
        alphaO.zBeta = 0.275;
        alphaO.zBetaPolar = -1;

        // alpha1I.alpha is filled in further down, once every other loop rate exists.
        alpha1I = new TransCoeff();
        alpha1I.zAlphaPolar = 1;
        alpha1I.beta = alpha1.beta * InactFactor;
        alpha1I.zBeta = alpha1.zBeta;
        alpha1I.zBetaPolar = -1;

        alphaC4I = new TransCoeff();
        alphaC4I.alpha = alphaC4.alpha;
        alphaC4I.zAlpha = alphaC4.zAlpha;
        alphaC4I.zAlphaPolar = 1;
        alphaC4I.beta = alphaC4.beta;
        alphaC4I.zBeta = alphaC4.zBeta;
        alphaC4I.zBetaPolar = -1;

        alphaOI = new TransCoeff();
        alphaOI.alpha = alphaO.alpha;
        alphaOI.zAlpha = alphaO.zAlpha;
        alphaOI.zAlphaPolar = 1;
        alphaOI.beta = alphaO.beta;
        alphaOI.zBeta = alphaO.zBeta;
        alphaOI.zBetaPolar = -1;

        gC2 = new TransCoeff();
        gC2.alpha = 1.4;
        gC2.zAlpha = 0.25;
        gC2.zAlphaPolar = 1;
        gC2.beta = 10.8;
        gC2.zBeta = 0.75;
        gC2.zBetaPolar = -1;

        gI = new TransCoeff();
        gI.alpha = 1.5;
        // gI reuses gC2's charge factors but has its own magnitudes.
        gI.zAlpha = gC2.zAlpha;
        gI.zAlphaPolar = 1;
        gI.beta = 0.00256;
        gI.zBeta = gC2.zBeta;
        gI.zBetaPolar = -1;

        // forward rate of the inactivated branch, balanced against the product of the other loop rates
        alpha1I.alpha = alpha1.alpha * alphaC4.alpha * alphaO.alpha * gI.alpha * alphaOI.beta * alphaC4I.beta * gC2.beta * alpha1I.beta;
        // Detailed balance: the loop C2, C3, C4, O, I, C4I, C3I, C2I must have equal products of
        // forward and backward rates, so alpha1I.alpha is solved from the other fifteen.
        // alpha1I.beta must be set before this line.
        alpha1I.alpha = alpha1I.alpha / (gC2.alpha * alphaC4I.alpha * alphaOI.alpha * gI.beta * alphaO.beta * alphaC4.beta * alpha1.beta);

        conductance = new double[nStates];

        for (int i=0; i < nStates; i++)
        {
            conductance[i] = 0.0;
        }
        conductance[O] = 1.0;
    }

    public ArrayList<TransElement> createList(){
        transList = new ArrayList<TransElement>();
        // Forward factors 3, 2, 1 and backward factors 1, 2, 3 cover the three steps from C0 to
        // C3. alpha1 is shared, so each pair is set just before its element is built.
        alpha1.factorAlpha = 3.0;
        alpha1.factorBeta = 1.0;
        transList.add(new TransElement(C0,C1, alpha1));
        alpha1.factorAlpha = 2.0;
        alpha1.factorBeta = 2.0;
        transList.add(new TransElement(C1,C2, alpha1));
        alpha1.factorAlpha = 1.0;
        alpha1.factorBeta = 3.0;
        transList.add(new TransElement(C2,C3, alpha1));
        transList.add(new TransElement(C3,C4, alphaC4));
        transList.add(new TransElement(C4,O,alphaO));

        // The C2I to C3I step takes the same factors as C2 to C3, which keeps the loop through I
        // in detailed balance.
        alpha1I.factorAlpha = 1.0;
        alpha1I.factorBeta = 3.0;
        transList.add(new TransElement(C2I,C3I, alpha1I));
        transList.add(new TransElement(C3I,C4I, alphaC4I));
        transList.add(new TransElement(C4I,I,alphaOI));
        // These two links join the main path to the branch at C2 and at O, closing the loop that
        // the constructor's balance covers.
        transList.add(new TransElement(C2,C2I,gC2));
        transList.add(new TransElement(O,I,gI));

        return transList;
    }

}
