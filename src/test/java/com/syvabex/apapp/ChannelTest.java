/*
 * Unit tests for Channel, built from the Kv1, Kv7 and Nav models and from a hand-made four-state
 * scheme. The first test calls updateRates(0) and then checks fixed factor-of-4 relations between
 * Kv1 rates. It also checks that the Nav rates around an eight-state loop multiply to the same
 * product in both directions. The second test puts each channel in its initial state at -63 and
 * steps it 1000 times, expecting no drift. It then checks that the current is zero at the reversal
 * potential and positive above it.
 */
package com.syvabex.apapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class ChannelTest {

    @Test
    public void transitionFactorsReachTheRates() {
        Kv1_model kv1Model = new Kv1_model();
        Channel kv1 = new Channel(kv1Model.nStates, kv1Model.createList(), kv1Model.conductance);
        kv1.updateRates(0);
        // rates[i][j] is the rate from state j into state i
        assertEquals(4 * kv1.rates[Kv1_model.C4][Kv1_model.C3], kv1.rates[Kv1_model.C1][Kv1_model.C0], 1e-9);
        assertEquals(4 * kv1.rates[Kv1_model.C0][Kv1_model.C1], kv1.rates[Kv1_model.C3][Kv1_model.C4], 1e-9);

        Nav_model navModel = new Nav_model();
        Channel nav = new Channel(navModel.nStates, navModel.createList(), navModel.conductance);
        nav.updateRates(0);
        int[] loop = {Nav_model.C2, Nav_model.C3, Nav_model.C4, Nav_model.O, Nav_model.I,
                Nav_model.C4I, Nav_model.C3I, Nav_model.C2I};
        double forward = 1, backward = 1;
        // Each pass multiplies one rate going round the loop one way and the matching rate going
        // the other way. A ratio of 1 means the rates give no net cycling around the loop.
        for (int k = 0; k < loop.length; k++) {
            // The modulo wraps the last state, C2I, back to C2, which closes the cycle.
            int from = loop[k], to = loop[(k + 1) % loop.length];
            forward *= nav.rates[to][from];
            backward *= nav.rates[from][to];
        }
        assertEquals(1, forward / backward, 1e-9);
    }

    @Test
    public void steadyStateHoldsAndCurrentVanishesAtReversal() {
        Kv1_model kv1 = new Kv1_model();
        Kv7_model kv7 = new Kv7_model();
        Nav_model nav = new Nav_model();
        // a branched, cyclic scheme: five transitions among four states
        TransCoeff step = new TransCoeff();
        step.alpha = 2;
        step.beta = 1;
        ArrayList<TransElement> branched = new ArrayList<>();
        // Every link shares one TransCoeff with alpha 2 and beta 1. The extra link {0, 2} gives
        // two routes between states 0 and 2, so the scheme contains the cycles 0-1-2-0 and
        // 0-2-3-0.
        for (int[] link : new int[][] {{0, 1}, {1, 2}, {2, 3}, {3, 0}, {0, 2}}) branched.add(new TransElement(link[0], link[1], step));
        Channel[] channels = {
                new Channel(kv1.nStates, kv1.createList(), kv1.conductance),
                new Channel(kv7.nStates, kv7.createList(), kv7.conductance),
                new Channel(nav.nStates, nav.createList(), nav.conductance),
                new Channel(4, branched, new double[] {0, 0, 0, 1})};
        for (Channel channel : channels) {
            channel.iniStates(-63);
            double[] start = channel.states.clone();
            double sum = 0;
            for (double occupancy : start) sum += occupancy;
            assertEquals(1, sum, 1e-9);
            for (int k = 0; k < 1000; k++) channel.updateStates(0.000125);
            // The occupancies have to stay put through 1000 steps of 0.000125, so iniStates must
            // return a fixed point of updateStates.
            for (int i = 0; i < start.length; i++) assertEquals(start[i], channel.states[i], 1e-9);

            channel.reversalPotential = -95;
            // A tolerance of 0 demands exactly zero current when the voltage equals
            // reversalPotential. At -63, which is 32 above -95, the current must be positive.
            assertEquals(0, channel.calculateCurrent(-95, 20), 0);
            assertTrue(channel.calculateCurrent(-63, 20) > 0);
        }
    }
}
