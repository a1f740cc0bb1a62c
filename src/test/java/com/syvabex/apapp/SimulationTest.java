/*
 * Robolectric tests that drive Simulation as a user would: opened from a launcher button, set up
 * through its parameter and drug pop-ups, and run with its trigger and inject buttons. launch
 * replaces Simulation.plotObject with a Plotter subclass that records each plotted point and the
 * last point count, so tests check output without reading pixels. open and close must be called in
 * pairs, because close reuses the request Intent that open saved. Runs happen on other threads, so
 * tests poll with await and detect the end of a run by scanning thread stacks.
 */
package com.syvabex.apapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SimulationTest {
    /**
     * Run threads add to this list while the test thread reads it, so a copy-on-write list lets
     * sublists be scanned while points arrive.
     */
    private final List<double[]> samples = new CopyOnWriteArrayList<>();
    private int plotterPoints;
    /**
     * Set by open and read by close to route the pop-up's result back. A second open before close
     * overwrites it.
     */
    private Intent request;

    /** Opens Simulation from the launcher's button and records each {time, Vm} point that it plots. */
    private ActivityController<Simulation> launch(int launcherButton) {
        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        click(launcher.findViewById(launcherButton));
        ActivityController<Simulation> controller =
                Robolectric.buildActivity(Simulation.class, shadowOf(launcher).getNextStartedActivity()).setup();
        Simulation sim = controller.get();
        // Installed after setup so it reads the sizes setup computed. The field is static, so each
        // test gets a fresh recorder through launch before any run starts.
        Simulation.plotObject = new Plotter(0, 0, sim.maxy, sim.miny, sim.bitmapHeight, sim.bitmapWidth,
                sim.topMargin, sim.leftMargin, Simulation.dataPoints) {
            @Override
            public void addDataPoint(double[] point, Boolean injectingCurrent) {
                samples.add(point);
                // Records first and then delegates, so the real plotter still gets every point.
                super.addDataPoint(point, injectingCurrent);
            }

            @Override
            public void setNumPoints(int n) {
                plotterPoints = n;
                super.setNumPoints(n);
            }
        };
        return controller;
    }

    /** Clicks as a user can: the view has to be shown and enabled. */
    private static void click(View view) {
        shadowOf(view).checkedPerformClick();
    }

    /** Opens a pop-up from Simulation's button; Simulation is paused under it, as on a device. */
    private <T extends android.app.Activity> T open(ActivityController<Simulation> controller, View button, Class<T> popUp) {
        click(button);
        // Simulation is paused as a device would pause it under the pop-up;
        // leavingTheScreenStopsTheRun shows that a pause also stops a running simulation.
        controller.pause();
        request = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(popUp, request).setup().get();
    }

    /** Closes the pop-up with its own button and hands its result back to Simulation. */
    private void close(ActivityController<Simulation> controller, android.app.Activity popUp) {
        click(popUp.findViewById(R.id.closeWindowButton));
        // Hands the pop-up's result code and Intent to Simulation before it resumes, the order a
        // device uses.
        shadowOf(controller.get()).receiveResult(request, shadowOf(popUp).getResultCode(), shadowOf(popUp).getResultIntent());
        controller.resume();
        // Runs work Simulation posts with a delay while handling the result, so later assertions
        // see its effects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void setParameters(ActivityController<Simulation> controller, int lengthIndex, int speedButton) {
        SimulationParameters params = open(controller, controller.get().parameterButtonObj, SimulationParameters.class);
        ((Spinner) params.findViewById(R.id.simLengthSpinnerXML)).setSelection(lengthIndex);
        click(params.findViewById(speedButton));
        close(controller, params);
    }

    private static void addDrug(EditDrugs popUp, int drug, String concentration) {
        ((Spinner) popUp.findViewById(R.id.drugTypeSpinnerXML)).setSelection(drug);
        ((EditText) popUp.findViewById(R.id.drugConcentrationTextXML)).setText(concentration);
        click(popUp.findViewById(R.id.applyDrugInfoButtonXML));
    }

    /** Waits, bounded, until the condition holds, then runs what the run threads posted to the main thread. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // A two-minute limit makes a run that never finishes fail as "timed out" instead of
        // hanging the suite.
        long deadline = System.nanoTime() + Duration.ofMinutes(2).toNanos();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            Thread.sleep(5);
        }
        // Robolectric runs main-looper tasks only when told to, so idling here applies the UI
        // updates the run threads posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean runThreadsEnded() {
        // A run counts as ended once no live thread has a frame in a nested or anonymous class of
        // Simulation, that is, a class name beginning with Simulation's name followed by '$'.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(Simulation.class.getName() + "$")) return false;
            }
        }
        return true;
    }

    private double peakAfter(int first) {
        // Starts at -1000, so an empty range yields -1000 and fails any check that the peak is
        // above 0.
        double peak = -1000;
        for (double[] point : samples.subList(first, samples.size())) peak = Math.max(peak, point[1]);
        return peak;
    }

    @Test
    public void singleRunPlotsOneTimedActionPotential() throws Exception {
        ActivityController<Simulation> controller = launch(R.id.singleButton);
        Simulation sim = controller.get();
        setParameters(controller, 1, R.id.fastSimSpeed); // 30 ms
        assertEquals(View.INVISIBLE, sim.injectCurrentButtonObj.getVisibility());

        click(sim.triggerButtonObj);
        assertEquals("Stop Simulation", sim.triggerButtonObj.getText().toString());
        assertFalse(sim.parameterButtonObj.isEnabled());
        assertFalse(sim.editDrugButtonObj.isEnabled());

        await(SimulationTest::runThreadsEnded);
        assertEquals("Restart Simulation", sim.triggerButtonObj.getText().toString());
        assertFalse(sim.triggerButtonObj.isEnabled());
        assertTrue(sim.parameterButtonObj.isEnabled());
        assertTrue(sim.editDrugButtonObj.isEnabled());
        // The trigger is re-enabled only after a delay, so the looper is moved on one second
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(sim.triggerButtonObj.isEnabled());

        // one point each 0.1 ms over the 30 ms window
        assertEquals(300, samples.size());
        // The last sample, index 299, falls at 299 × 0.1 = 29.9 ms.
        assertEquals(29.9, samples.get(299)[0], 0.01);
        double rest = samples.get(0)[1];
        assertEquals(-63, rest, 1);
        assertTrue(Math.abs(samples.get(49)[1] - rest) < 0.5); // 4.9 ms, before the stimulus
        // From sample 50 (5 ms) onward, Vm must cross 0.
        assertTrue(peakAfter(50) > 0);
        // By sample 150 (15 ms), Vm must be back within 3 of rest.
        assertEquals(rest, samples.get(150)[1], 3); // 15 ms
    }

    @Test
    public void holdingInjectFiresTheContinuousRun() throws Exception {
        ActivityController<Simulation> controller = launch(R.id.continuousButton);
        Simulation sim = controller.get();
        View inject = sim.injectCurrentButtonObj;
        assertEquals(View.VISIBLE, inject.getVisibility());
        // Inject stays disabled until a run starts.
        assertFalse(inject.isEnabled());

        click(sim.triggerButtonObj);
        assertTrue(inject.isEnabled());
        await(() -> samples.size() > 20);
        assertTrue(peakAfter(0) < -60);

        int pressed = samples.size();
        // A raw touch is dispatched instead of a click because inject reacts to press and release.
        // While it is held, leakConductance must rise above leakLowConductance until an action
        // potential appears.
        inject.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        await(() -> peakAfter(pressed) > 0);
        assertTrue(Simulation.leakConductance > Simulation.leakLowConductance);

        inject.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // After release the conductance returns to leakLowConductance and the continuous run keeps
        // going.
        await(() -> Simulation.leakConductance == Simulation.leakLowConductance);
        assertTrue(sim.running);

        click(sim.triggerButtonObj);
        await(SimulationTest::runThreadsEnded);
        assertFalse(sim.running);
        assertEquals("Restart Simulation", sim.triggerButtonObj.getText().toString());
        assertFalse(inject.isEnabled());
        // Stopping resets the shared static currentTime to 0.
        assertEquals(0, Simulation.currentTime, 0);
    }

    @Test
    public void parametersPopUpSetsWindowAndSpeed() {
        ActivityController<Simulation> controller = launch(R.id.singleButton);
        Simulation sim = controller.get();
        setParameters(controller, 1, R.id.mediumSimSpeed); // 30 ms

        SimulationParameters params = open(controller, sim.parameterButtonObj, SimulationParameters.class);
        // Settings go to the pop-up as strings, and a single run is sent as simType "false".
        assertEquals("30", request.getStringExtra("simLength"));
        assertEquals("1", request.getStringExtra("speed"));
        assertEquals("false", request.getStringExtra("simType"));
        Spinner length = params.findViewById(R.id.simLengthSpinnerXML);
        assertEquals("30", length.getSelectedItem());
        assertTrue(((RadioButton) params.findViewById(R.id.mediumSimSpeed)).isChecked());
        assertEquals("Simulation Length (ms)", ((TextView) params.findViewById(R.id.parameterSimLengthTitle)).getText().toString());

        // Index 3 selects the 50 ms window asserted below.
        length.setSelection(3);
        click(params.findViewById(R.id.slowSimSpeed));
        close(controller, params);
        assertEquals(50, Simulation.windowLength);
        // At one point each 0.1 ms, a 50 ms window gives 500 plotted points, just as 30 ms gave
        // 300 in the single-run test.
        assertEquals(500, Simulation.dataPoints);
        assertEquals(400000, Simulation.nPoints);
        assertEquals(500, plotterPoints);
        assertEquals(4, sim.calcThreadSleep);
        assertEquals(25, sim.graphThreadSleep);
    }

    @Test
    public void drugsPopUpEditsAndAppliesTheList() {
        ActivityController<Simulation> controller = launch(R.id.singleButton);
        Simulation sim = controller.get();

        EditDrugs drugs = open(controller, sim.editDrugButtonObj, EditDrugs.class);
        // With no drugs applied, the list is sent as an empty string.
        assertEquals("", request.getStringExtra("drugListString"));
        addDrug(drugs, 1, "10");
        addDrug(drugs, 3, "316");
        addDrug(drugs, 0, "5"); // "Select drug" adds nothing
        close(controller, drugs);
        // Lidocaine at 10 halves NavCond from the 200 that the wash below restores, and TEA at 316
        // halves Kv1Cond from the 20 seen once TEA is removed.
        assertEquals(100, Simulation.NavCond, 1e-9);
        assertEquals(10, Simulation.Kv1Cond, 1e-9);
        assertEquals(6, Simulation.Kv7Cond, 1e-9);
        String listed = sim.existingDrugsObj.getText().toString();
        assertEquals("Lidocaine:\t\t10.0 uM\nTEA:\t\t316.0 uM\n", listed);

        drugs = open(controller, sim.editDrugButtonObj, EditDrugs.class);
        // The list returns to the pop-up as name:value pairs, each followed by a comma, the last
        // one included.
        assertEquals("Lidocaine:10.0,TEA:316.0,", request.getStringExtra("drugListString"));
        assertEquals(listed, ((TextView) drugs.findViewById(R.id.existingDrugsXML)).getText().toString());
        addDrug(drugs, 2, "1000");
        // A concentration of 0 removes lidocaine and an empty text removes TEA. The "." entry is
        // ignored, so only tetrodotoxin is left.
        addDrug(drugs, 1, "0");
        addDrug(drugs, 3, "");
        addDrug(drugs, 2, "."); // not a number: the list stays
        close(controller, drugs);
        assertEquals("tetrodotoxin:\t\t1000.0 uM\n", sim.existingDrugsObj.getText().toString());
        assertTrue(Simulation.NavCond < 0.01);
        assertEquals(20, Simulation.Kv1Cond, 1e-9);

        drugs = open(controller, sim.editDrugButtonObj, EditDrugs.class);
        // The wash button clears every drug, so NavCond returns to 200.
        click(drugs.findViewById(R.id.washDrugInfoButtonXML));
        close(controller, drugs);
        assertEquals("", sim.existingDrugsObj.getText().toString());
        assertEquals(200, Simulation.NavCond, 1e-9);
    }

    @Test
    public void leavingTheScreenStopsTheRun() throws Exception {
        ActivityController<Simulation> controller = launch(R.id.singleButton);
        Simulation sim = controller.get();
        click(sim.triggerButtonObj);
        await(() -> !samples.isEmpty());

        controller.pause();
        // running drops at once on pause, while the threads are only awaited afterwards.
        assertFalse(sim.running);
        await(SimulationTest::runThreadsEnded);
        assertTrue(samples.size() < Simulation.dataPoints); // the window was cut short
        assertEquals("Restart Simulation", sim.triggerButtonObj.getText().toString());
        assertTrue(sim.parameterButtonObj.isEnabled());
        // Leaving the screen also resets currentTime, as stopping a continuous run does.
        assertEquals(0, Simulation.currentTime, 0);
    }
}
