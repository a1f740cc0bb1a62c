/*
 * Simulates a Markov model of channel gating, where state occupancies move along voltage-dependent
 * transition rates and occupied conducting states carry current. The first constructor fills
 * coefficient matrices from a transition list. updateRates turns those coefficients into a rate
 * matrix for one voltage, iniStates sets occupancies to that voltage's steady state, and
 * updateStates steps them through time. Every matrix is indexed [to][from], so column j holds the
 * rates out of state j. rates changes only in updateRates, so it must be called whenever the
 * voltage changes.
 */
package com.syvabex.apapp;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import java.util.ArrayList;

public class Channel {
    /**
     * Static, so every Channel shares one temperature; updateRates reads it on each call.
     */
    public static double TempC = 37.0;
    public int nStates;
    public double[] states, dStates;
    public double cummStates;
    public double[][] alpha, zAlpha, polarAlpha, rates;
    public double[] condStates;
    public double FoverRT;
    public double deltaE;
    public double reversalPotential;

    public final double Faraday = 96485.3399;
    public final double GasConstant = 8.314472;
    public final double Kelvin = 273.15;

    /**
     * Each transition fills both directions: the forward coefficient goes to
     * [betaState][alphaState] and the backward one to [alphaState][betaState]. A state pair listed
     * twice keeps the later element's values.
     */
    public Channel(int numStates, ArrayList<TransElement> transList, double[] cond){
        nStates = numStates;
        states = new double[nStates];
        dStates = new double[nStates];
        alpha = new double[nStates][nStates];
        zAlpha = new double[nStates][nStates];
        polarAlpha = new double[nStates][nStates];
        rates = new double[nStates][nStates];

        condStates = cond;
        int nTrans = transList.size();

        for (int i=0; i < nStates; i++) // initiate array
        {
            for (int j=0; j < nStates; j++)
            {
                alpha[i][j] = 0.0;
                zAlpha[i][j] = 0.0;
                polarAlpha[i][j] = 0.0;
                rates[i][j] = 0.0;
            }
        }
        for (int k=0; k < nTrans; k++)
        {
            TransElement txn = transList.get(k);
            alpha[txn.betaState][txn.alphaState] = txn.transCoeff.alpha * txn.factorAlpha;
            alpha[txn.alphaState][txn.betaState] = txn.transCoeff.beta * txn.factorBeta;
            zAlpha[txn.betaState][txn.alphaState] = txn.transCoeff.zAlpha;
            zAlpha[txn.alphaState][txn.betaState] = txn.transCoeff.zBeta;
            polarAlpha[txn.betaState][txn.alphaState] = txn.transCoeff.zAlphaPolar;
            polarAlpha[txn.alphaState][txn.betaState] = txn.transCoeff.zBetaPolar;

        }
    }

    /**
     * Leaves every matrix at zero and condStates null, so the caller must fill alpha, zAlpha,
     * polarAlpha and condStates before rates or currents mean anything.
     */
    public Channel(int numStates){
        nStates = numStates;
        states = new double[nStates];
        dStates = new double[nStates];
        alpha = new double[nStates][nStates];
        zAlpha = new double[nStates][nStates];
        polarAlpha = new double[nStates][nStates];
        rates = new double[nStates][nStates];
    }

    public void updateRates(double Voltage){
        FoverRT = Faraday / (GasConstant * (Kelvin + TempC));
        for (int i=0; i < nStates; i++) // build the transition array
        {
            for (int j=0; j < nStates; j++)
            {
                // Example: alpha 8.4, zAlpha 1.0125 and polarity +1 at 25 mV give 8.4 × e^1.0125,
                // about 23.1. A polarity of 0 makes the rate independent of voltage.
                rates[i][j] = alpha[i][j] * Math.exp(polarAlpha[i][j]*Voltage*zAlpha[i][j]/25.0); // zAlpha is a power factor, with voltage units of mV
            }
            rates[i][i] = 0.0;
        }

        // Each diagonal becomes minus its column sum, which is the total rate out of that state.
        // Every column then sums to zero, so updateStates keeps total occupancy constant.
        for (int i=0; i < nStates; i++) // make diagonals negative
        {
            for (int j=0; j < nStates; j++)
            {
                if(j != i){
                    rates[i][i] = rates[i][i] - rates[j][i];
                }
            }
        }
    }

    public void iniStates(double Voltage){
        updateRates(Voltage);

        Matrix A = new Matrix(rates);
        Matrix B, evec;
        double[][] eigenEntries, arrayEvec;
        double eMax;
        int maxVecIndex = 0;

        EigenvalueDecomposition eigen = A.eig();
        B = eigen.getD();
        evec = eigen.getV();
        eigenEntries = B.getArray();
        arrayEvec = evec.getArray();
        // The steady state is the eigenvector for eigenvalue zero. The other eigenvalues of such a
        // rate matrix have negative real parts, so the largest diagonal entry of D selects it.
        eMax = eigenEntries[0][0];

        for (int i=0; i < nStates; i++) {
            if(eigenEntries[i][i] > eMax){
                eMax = eigenEntries[i][i];
                maxVecIndex = i;
            }
        }

        double scale = 0.0; // scaling so vector components sum to 1.0
        // Dividing by this sum also cancels the eigenvector's arbitrary sign, so occupancies come
        // out nonnegative.
        for (int i=0; i < nStates; i++) {
            scale += arrayEvec[i][maxVecIndex];
        }

        for (int i=0; i < nStates; i++) {
            arrayEvec[i][maxVecIndex] = arrayEvec[i][maxVecIndex] / scale;
            states[i] = arrayEvec[i][maxVecIndex];
        }

    }

    /**
     * Forward Euler step. All increments come from the old states before any is added, so the
     * result does not depend on state order. A dt that is large compared with the fastest rate can
     * drive occupancies below zero.
     */
    public void updateStates(double dt){
        for (int i=0; i < nStates; i++) // sum matrix vector products
        {
            dStates[i] = 0.0;
            for (int j=0; j < nStates; j++)
            {
                dStates[i] += rates[i][j] * states[j] * dt;
            }
        }
        for (int i=0; i < nStates; i++) // integrate states
        {
            states[i] = states[i] + dStates[i];
        }
    }

    /**
     * Adds occupancy × state conductance × driving force over all states. reversalPotential stays
     * 0 unless the caller sets it.
     */
    public double calculateCurrent(double Voltage){
        double Current = 0.0;
        for (int i=0; i < nStates; i++) // sum matrix vector products
        {
            Current += states[i]*condStates[i]*(Voltage-reversalPotential);
        }
        return Current;
    }

    public double calculateCurrent(double Voltage, double numChannels){
        double Current = 0.0;
        for (int i=0; i < nStates; i++) // sum matrix vector products
        {
            Current += states[i]*condStates[i]*numChannels*(Voltage-reversalPotential);
        }
        return Current;
    }

    public double calculateConductance(double Voltage, double numChannels){
        double Conductance = 0.0;
        for (int i=0; i < nStates; i++) // sum matrix vector products
        {
            Conductance += states[i]*condStates[i]*numChannels;
        }
        return Conductance;
    }

}
