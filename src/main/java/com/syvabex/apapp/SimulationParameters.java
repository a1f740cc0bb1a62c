/*
 * A settings activity sized as a dialog window. It reads the "simLength", "speed" and "simType"
 * string extras from its launching intent and presets a length spinner and a speed radio group
 * from them. When Close is pressed, makeMessage returns the chosen length and a speed code of "0",
 * "1" or "2" (fast, medium or slow) with RESULT_OK, then finishes. Unknown speed codes fall back
 * to fast.
 */
package com.syvabex.apapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

public class SimulationParameters extends Activity {
    private Spinner simLengthSpinnerObj ;
    private TextView lengthTextView;
    private Button closeButton;
    private RadioGroup simSpeedRadioObj;
    private RadioButton fastSimSpeedObj;
    private RadioButton mediumSimSpeedObj;
    private RadioButton slowSimSpeedObj;
    private String simLength = "";
    private String speed;
    /**
     * The spinner's positions index this array both when preselecting a value and when reading the
     * choice back.
     */
    public static String[] simLengthStringArray =  {"20", "30", "40", "50", "60"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simulation_parameters);

        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // The window covers 90% of the screen width and 80% of its height, e.g. 972 by 1536 pixels
        // on a 1080 by 1920 display.
        getWindow().setLayout((int) (width*0.9), (int) (height*0.8));


        simLengthSpinnerObj = (Spinner) findViewById(R.id.simLengthSpinnerXML);
        ArrayAdapter<String> ad = new ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, simLengthStringArray);
        simLengthSpinnerObj.setAdapter(ad);
        Intent parentIntent = getIntent();
        simLength = parentIntent.getStringExtra("simLength");
        // indexOf returns -1 when the incoming length is not one of the array's strings.
        int index = Arrays.asList(simLengthStringArray).indexOf(simLength);
        simLengthSpinnerObj.setSelection(index);

        simSpeedRadioObj = (RadioGroup) findViewById(R.id.simSpeedRadioXML);
        fastSimSpeedObj = (RadioButton) findViewById(R.id.fastSimSpeed);
        mediumSimSpeedObj = (RadioButton) findViewById(R.id.mediumSimSpeed);
        slowSimSpeedObj = (RadioButton) findViewById(R.id.slowSimSpeed);
        speed = parentIntent.getStringExtra("speed");
        // The launching intent must carry a "speed" extra. If it is missing, getStringExtra
        // returns null and this equals call throws a NullPointerException.
        if (speed.equals("0")) {
            simSpeedRadioObj.check(R.id.fastSimSpeed);
        } else if (speed.equals("1")) {
            simSpeedRadioObj.check(R.id.mediumSimSpeed);
        } else if (speed.equals("2")) {
            simSpeedRadioObj.check(R.id.slowSimSpeed);
        } else {
            simSpeedRadioObj.check(R.id.fastSimSpeed);
        }


        closeButton = (Button) findViewById(R.id.closeWindowButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeMessage();
            }
        });

        lengthTextView = (TextView) findViewById(R.id.parameterSimLengthTitle);
        // The "simType" extra is required in the same way. For any value other than "true", the
        // title shows the length in milliseconds.
        if (!parentIntent.getStringExtra("simType").equals("true")) {
            lengthTextView.setText("Simulation Length (ms)");
        }

    }

    public void makeMessage() {
        Intent message = new Intent();
        // The selected position maps back to the array, e.g. position 2 gives "40".
        String newSimLength = simLengthStringArray[simLengthSpinnerObj.getSelectedItemPosition()];
        message.putExtra("simLength", newSimLength);
        // The individual buttons are checked in order, and "0" (fast) is the fallback when none is
        // checked.
        if (fastSimSpeedObj.isChecked()) {
            message.putExtra("speed", "0");
        } else if (mediumSimSpeedObj.isChecked()) {
            message.putExtra("speed", "1");
        } else if (slowSimSpeedObj.isChecked()) {
            message.putExtra("speed", "2");
        } else {
            message.putExtra("speed", "0");
        }
        // The result goes to the activity that started this one for a result, and finish closes
        // the window.
        setResult(RESULT_OK, message);
        finish();
    }
}
