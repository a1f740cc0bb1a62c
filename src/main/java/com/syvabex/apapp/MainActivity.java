/*
 * Shows the launcher screen and wires its three buttons. Two of them start Simulation with a
 * "simType" extra of "single" or "continuous", and the third opens About.
 */
package com.syvabex.apapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Launcher: starts Simulation for a single timed run or a continuous run, or opens About.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_main);

        findViewById(R.id.singleButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSimulation("single");
            }
        });
        findViewById(R.id.continuousButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSimulation("continuous");
            }
        });
        findViewById(R.id.aboutButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), About.class));
            }
        });
    }

    /**
     * Both simulation buttons go through here, so the run mode reaches Simulation only as the
     * string extra "simType". LauncherTest asserts these exact strings, so a new mode needs a new
     * value that the test and the receiver agree on.
     */
    private void startSimulation(String simType) {
        Intent intent = new Intent(getApplicationContext(), Simulation.class);
        intent.putExtra("simType", simType);
        startActivity(intent);
    }
}
