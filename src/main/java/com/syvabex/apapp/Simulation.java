/*
 * Runs a membrane-potential model built from Nav, Kv1, Kv7, inward-rectifier (IRK) and leak
 * currents, and plots the voltage as it is computed. onCreate draws the axes and wires the
 * buttons. The trigger button calls drawPlot, which starts two threads that both loop while the
 * volatile running flag is true: a calculation thread that integrates the model into the shared
 * Plotter, and a drawing thread that redraws the Plotter bitmap on the UI thread. Model state
 * lives in static fields shared by these threads. The parameter and drug screens return through
 * onActivityResult, which rescales the time window or washes, reapplies and lists drugs, changing
 * the conductances the next run uses.
 */
package com.syvabex.apapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * UI references, the drug lists and the loop timing are instance state, while the model values are
 * statics that the calculation thread reads and writes.
 */
public class Simulation extends AppCompatActivity {

    //All the buttons

    Button injectCurrentButtonObj;
    Button triggerButtonObj;
    Button parameterButtonObj;
    Button editDrugButtonObj;

    //Views
    EditText drugConcentrationTextObj;
    TextView existingDrugsObj;
    ImageView xAxisScaleObj;
    ImageView yAxisObj;
    ImageView graphObj;
    ImageView gridLinesObj;

    /**
     * Advanced by dt on each iteration and set back to 0 by resetSimulation. It is compared with
     * stimulusTime and injectionStart and uses the same units as windowLength (ms).
     */
    public static double currentTime;

    public static double Vm;    //Membrane potential.
    public static double leakConductance;
    public static double IRKConductance;
    public static double NavCond;
    public static double Kv1Cond;
    public static double Kv7Cond;
    public static double leakCurrent;
    public static double IRKCurrent;
    public static double NavCurrent;
    public static double Kv1Current;
    public static double Kv7Current;
    /**
     * The ini values are the drug-free conductances. The working NavCond, Kv1Cond and Kv7Cond are
     * scaled from them by applyDrugs and restored from them by washDrugs.
     */
    public static double iniNavCond;
    public static double iniKv1Cond;
    public static double iniKv7Cond;
    public static double iniIRKConductance;
    /**
     * In single-window mode the leak is raised only while currentTime lies strictly between 5 and
     * 5.6.
     */
    public double stimulusTime = 5;
    public double stimulusDuration = 0.6;
    /**
     * Divides the summed current in each Euler step. onCreate overwrites it with 1 before any run.
     */
    public static double capacitance = 2;

    public static Channel Kv1;
    public static Channel Kv7;
    public static Channel Nav;
    /**
     * Leak current is computed as leakConductance * Vm, so the leak reverses at 0 and raising it
     * pulls Vm toward 0.
     */
    public static final double NA_REVERSAL_POTENTIAL = +60;
    public static final double K_REVERSAL_POTENTIAL = -95;
    /**
     * While current is injected, the leak starts at low + high (1.75) and decays back toward low
     * (0.15).
     */
    public static double leakHighConductance;
    public static double leakLowConductance;

    /**
     * Number of model iterations between plotted samples, derived in drawPlot as dtSampling/dt.
     */
    public static int samplingPeriod;       //(iterations)


    /**
     * Parallel to drugConcentrationList: index i of one pairs with index i of the other, and every
     * method here adds to or clears both together.
     */
    public ArrayList<String> drugList = new ArrayList<>();
    public static String[] drugTypeBoxStringArray;

    public ArrayList<Double> drugConcentrationList = new ArrayList<>();



    static Bitmap bitmapObject;

    //to control the simulation speed
    int speed = 1;
    /**
     * At speed 1 the calculation thread sleeps 2 ms per sample and the drawing thread sleeps 3 + 2
     * + 15 = 20 ms per redraw. A larger speed lengthens both sleeps and so slows the display.
     */
    int calcThreadSleep = 2 * speed;
    int graphThreadSleep = 3 * speed + calcThreadSleep + 15;
    int initialGraphThreadSleep =  100;

    //Y axis
    int miny = -100;
    int maxy = 100;
    /**
     * The plot and axis bitmaps are drawn at this fixed pixel size; topMargin works out to 1200/25
     * = 48 px.
     */
    int bitmapHeight = 1200;
    int bitmapWidth = 1200;
    int topMargin = bitmapHeight/25;
    int leftMargin = 0;

    /**
     * Read and written by the UI thread and both worker threads. Setting it to false ends both
     * loops in drawPlot.
     */
    volatile boolean running = false;
    /**
     * Set just before a parameter or drug screen opens, so the onPause that the screen causes does
     * not stop and reset the simulation.
     */
    boolean openingParameterOrDrugWindow = false;
    /**
     * Written by the inject button's touch listener and read on every iteration of the continuous
     * loop.
     */
    volatile boolean injectingCurrent = false;
    public static boolean continuous;  //true if simulation is set to continuous mode
    double injectionStart = 0;  //used to calc leakConductance


    public static final String DISABLED_COLOR_HEX = "#808080";
    public static final String ENABLED_COLOR_HEX = "#007AFF";


    /* The following variables define the X axis (ie time) limits, and the time step of calculation */
    public static double dtSampling = 0.1;  //time step of sampling.
    /**
     * With these defaults one sample spans 0.1/0.000125, nominally 800 iterations.
     */
    public static double dt = 0.000125;      //time step of calculation.
    public static int windowLength = 30; //ms.  X axis limits.
    public static int dataPoints;
    public static int nPoints;      //Number of iterations for each realisation of the model.

    public static double[] yValues; //Array to store latest membrane potential and currents
    static Plotter plotObject;

    //Initial number of data points and iterations for the default window length.
    static {
        // Defaults give 30/0.1 = 300 plotted points and roughly 300 * 800 = 240000 iterations per
        // window.
        dataPoints = (int) (windowLength / dtSampling);
        nPoints = (int) (dataPoints * (dtSampling / dt));
        drugTypeBoxStringArray = new String[]{"Select drug", "Lidocaine (uM)", "tetrodotoxin (uM)", "TEA (uM)"};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulation);

        //*****Initial model parameters*****
        iniIRKConductance = 0.27; //uS
        leakHighConductance = 1.6; //uS  //ie most permeant.
        leakLowConductance = 0.15; //uS  //ie least permeant; used as baseline.
        capacitance = 1; //pF

        //Conductances for Nav, Kv1, Kv7 ion channels. Value in uS.
        iniNavCond = 200;
        iniKv1Cond = 20;
        iniKv7Cond = 12;

        //*****Creating working copies of model parameters*****
        IRKConductance = iniIRKConductance;
        NavCond = iniNavCond;
        Kv1Cond = iniKv1Cond;
        Kv7Cond = iniKv7Cond;

        currentTime = 0;

        //Finding the Views and Background Image
        gridLinesObj = (ImageView) findViewById(R.id.gridLinesXML);

        // Plotter receives the same y range, bitmap size and margins that drawYAxis uses for the
        // grid. It also receives dataPoints as its point count, which onActivityResult later
        // updates through setNumPoints.
        plotObject = new Plotter(0,0, maxy,miny, bitmapHeight, bitmapWidth,topMargin, leftMargin,dataPoints);

        yAxisObj = (ImageView) findViewById(R.id.yAxisXML);
        xAxisScaleObj = (ImageView) findViewById(R.id.xAxisScaleXML);
        graphObj = (ImageView) findViewById(R.id.graphXML);
        graphObj.bringToFront();    //Graph image gets drawn on top.
        existingDrugsObj = (TextView) findViewById(R.id.existingDrugsXML);
        triggerButtonObj = (Button) findViewById(R.id.triggerButtonXML);
        parameterButtonObj = (Button) findViewById(R.id.parameterButtonXML);
        editDrugButtonObj = (Button) findViewById(R.id.editDrugInfoButtonXML);
        injectCurrentButtonObj = (Button) findViewById(R.id.injectionButtonXML);
        // Injection is enabled only during a run: the trigger handler enables the button and
        // resetSimulation disables it again.
        injectCurrentButtonObj.setEnabled(false);
        injectCurrentButtonObj.setTextColor(Color.parseColor(DISABLED_COLOR_HEX));


        triggerButtonObj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starting a run locks the parameter and drug buttons, so the window length and
                // conductances that the calculation thread reads cannot be edited from here
                // mid-run. It then clears the Plotter's old points before drawPlot launches both
                // threads. Pressing again while running stops the run through resetSimulation.
                if (!running) {
                    triggerButtonObj.setText("Stop Simulation");
                    parameterButtonObj.setEnabled(false);
                    parameterButtonObj.setTextColor(Color.parseColor(DISABLED_COLOR_HEX));
                    editDrugButtonObj.setEnabled(false);
                    editDrugButtonObj.setTextColor(Color.parseColor(DISABLED_COLOR_HEX));
                    running = true;
                    injectCurrentButtonObj.setEnabled(true);
                    injectCurrentButtonObj.setTextColor(Color.parseColor(ENABLED_COLOR_HEX));
                    plotObject.resetDataPoints();
                    drawPlot();
                    if (continuous) {
                    }
                }
                else{
                    resetSimulation();
                }
            }
        });

        parameterButtonObj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button stays disabled for one second (a 1000 ms timer whose ticks do
                // nothing), so a second tap in that time cannot open the screen twice.
                parameterButtonObj.setEnabled(false);
                new CountDownTimer(1000,500){

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        parameterButtonObj.setEnabled(true);
                    }
                }.start();

                // This flag must be set before startActivityForResult, because the onPause that
                // follows checks it. The current settings go out as strings, and request code 999
                // is matched in onActivityResult.
                openingParameterOrDrugWindow = true;
                Intent intent = new Intent(getApplicationContext(), SimulationParameters.class);
                intent.putExtra("simLength",Integer.toString(windowLength));
                intent.putExtra("speed", Integer.toString(speed));
                intent.putExtra("simType", Boolean.toString(continuous));
                startActivityForResult(intent,999);
            }
        });



        editDrugButtonObj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                editDrugButtonObj.setEnabled(false);
                new CountDownTimer(1000,500){

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        editDrugButtonObj.setEnabled(true);
                    }
                }.start();


                openingParameterOrDrugWindow = true;
                Intent intent = new Intent(getApplicationContext(),EditDrugs.class);
                // The current drugs go out in the name:concentration, format built by
                // createDrugInfo. Request code 998 brings the edited list back.
                String drugListString = createDrugInfo();
                intent.putExtra("drugListString",drugListString);
                startActivityForResult(intent, 998);


            }
        });

        injectCurrentButtonObj.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // Pressing records when injection started, so the leak boost decays from that
                // moment; releasing ends the injection. Returning true consumes the DOWN event,
                // which the listener needs in order to receive the matching UP.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.performClick();
                    injectionStart = currentTime; //Time at which injection started. Needed for calculation of leakConductance.
                    injectingCurrent = true;
                    }
                else if(event.getAction() == MotionEvent.ACTION_UP) {
                    injectingCurrent = false;
                }

                return true;
            }
        });



        drawYAxis();
        drawXAxisScale();

        // The launching intent must carry a simType extra, otherwise equals is called on null. Any
        // value other than "continuous" selects single-window mode, where a fixed stimulus
        // replaces manual injection and the inject button is hidden.
        if (getIntent().getStringExtra("simType").equals("continuous")) {
            continuous = true;
        }
        else {
            continuous = false;
            injectCurrentButtonObj.setVisibility(View.INVISIBLE);

        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        // A pause caused by opening the parameter or drug screen consumes the flag and leaves the
        // run untouched. Any other pause stops the run, clears the plot and resets the buttons.
        if (openingParameterOrDrugWindow) {
            openingParameterOrDrugWindow = false;
        } else {
            running = false;
            plotObject.resetDataPoints();
            resetSimulation();

        }


    }

    //method to create a list of Strings containing the drug names and one containing drug concentrations.
    public void convertDrugInfo(String drugListString) {

        // An empty string means no drugs. Splitting it would instead give one entry with no colon,
        // which the parsing below cannot handle.
        if (drugListString.equals(""))
            return;

        // Each comma-separated entry must be name:number, e.g. "TEA:316.0,Lidocaine:10.0,". split
        // drops the trailing empty piece after the last comma. Entries are appended, so the lists
        // must be cleared first, which washDrugs does in onActivityResult.
        String[] drugsList = drugListString.split(",");

        for (String s : drugsList) {
            String[] drugInfo = s.split(":");
            drugList.add(drugInfo[0]);
            drugConcentrationList.add(Double.parseDouble(drugInfo[1]));
        }
    }

    //method to create a string of drug info to pass into edit drugs intent
    public String createDrugInfo() {
        // Builds the format that convertDrugInfo parses. Each concentration passes through
        // Double.toString, so 10 becomes "10.0", and every entry, including the last, ends with a
        // comma.
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < drugList.size(); i++) {
            output.append(drugList.get(i));
            output.append(":");
            output.append(drugConcentrationList.get(i));
            output.append(",");
        }
        return output.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An empty string from the parameter screen leaves that setting unchanged. A new window
        // length recomputes both counts (e.g. 50 ms gives 500 plotted points) and redraws the x
        // scale bar.
        if (requestCode == 999 && resultCode == RESULT_OK) {

            String simLength;
            String intentSpeed;

            simLength = data.getStringExtra("simLength");
            intentSpeed = data.getStringExtra("speed");

            if (!simLength.equals("")) {
                windowLength = Integer.parseInt(simLength);
                dataPoints = (int) (windowLength / dtSampling);  //Number of datapoints to plot.
                plotObject.setNumPoints(dataPoints);
                nPoints = (int)(dataPoints * (dtSampling / dt));    //Number of iterations.
                drawXAxisScale();
            }
            if (!intentSpeed.equals("")){
                // Speed 3, for example, gives sleeps of 6 ms and 9 + 6 + 15 = 30 ms.
                speed = Integer.parseInt(intentSpeed);
                calcThreadSleep = 2 * speed;
                graphThreadSleep = 3 * speed + calcThreadSleep + 15;
            }
        }
        else if (requestCode == 998 && resultCode == RESULT_OK) {

            String drugListString;
            // The returned list replaces the old one entirely: conductances go back to drug-free
            // values before the new drugs are parsed, applied and shown.
            washDrugs();
            drugListString = data.getStringExtra("drugListString");
            convertDrugInfo(drugListString);
            applyDrugs();
            listDrugs();
        }
    }

    /**
     * Called from the UI thread and also from the calculation thread when a run ends. For that
     * reason the button changes are posted with runOnUiThread, while running and currentTime are
     * reset directly.
     */
    public void resetSimulation() {


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (continuous) {
                }
                // The trigger button becomes Restart and stays disabled for one second before the
                // timer re-enables it.
                triggerButtonObj.setEnabled(false);
                triggerButtonObj.setTextColor(Color.parseColor(DISABLED_COLOR_HEX));
                triggerButtonObj.setText("Restart Simulation");
                parameterButtonObj.setEnabled(true);
                parameterButtonObj.setTextColor(Color.parseColor(ENABLED_COLOR_HEX));
                editDrugButtonObj.setEnabled(true);
                editDrugButtonObj.setTextColor(Color.parseColor(ENABLED_COLOR_HEX));
                injectCurrentButtonObj.setEnabled(false);
                injectCurrentButtonObj.setTextColor(Color.parseColor(DISABLED_COLOR_HEX));

                new CountDownTimer(1000,10){

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        triggerButtonObj.setEnabled(true);
                        triggerButtonObj.setTextColor(Color.parseColor(ENABLED_COLOR_HEX));
                    }
                }.start();



            }
        });

        // Clearing this flag ends the calculation and drawing loops at their next check.
        running = false;
        currentTime = 0;


    }


    /**
     * Draws five horizontal grid lines into a full-size bitmap and their labels into a bitmap one
     * sixth as wide. With the defaults plotHeight is 1200 - 2*48 = 1104, the zero line sits at y =
     * 48 + 552 = 600 and the lines are 276 px apart. So maxy, maxy/2, 0, miny/2 and miny fall at y
     * = 48, 324, 600, 876 and 1152.
     */
    public void drawYAxis() { //Draw the y-axis grid.

        int scaleFactor = 6;

        int plotHeight = bitmapHeight - topMargin*2 ;
        Bitmap plotGridBmp = Bitmap.createBitmap(bitmapWidth,bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas gridCanvas = new Canvas(plotGridBmp);
        Paint gridPaint = new Paint();
        gridPaint.setColor(Color.GRAY);
        gridPaint.setStrokeWidth(2);
        gridPaint.setTextSize(70);


        Bitmap labelBitmap = Bitmap.createBitmap(bitmapWidth/scaleFactor, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas labelCanvas = new Canvas(labelBitmap);
        Paint labelPaint = new Paint();
        labelPaint.setColor(Color.BLACK);
        labelPaint.setStrokeWidth(7);
        labelPaint.setTextSize(70);

        Rect boundsLabel = new Rect();

        float originX = 0;
        float originY = topMargin + (plotHeight/2f);

        float endX = bitmapWidth ;
        float endY = originY;

        float spacingY = plotHeight/4f;

        //Labels are centred horizontally within the label bitmap.
        float labelCentreX = bitmapWidth/scaleFactor/2f;

        labelPaint.getTextBounds(Integer.toString(maxy), 0, Integer.toString(maxy).length(), boundsLabel);
        // Each label's baseline is moved down by half its text height so the digits sit centred on
        // their grid line. Horizontally, each label is centred at x = 100 in the 200 px wide label
        // bitmap.
        labelCanvas.drawText(Integer.toString(maxy),labelCentreX-boundsLabel.width()/2f, endY -spacingY*2+boundsLabel.height()/2f, labelPaint);
        gridCanvas.drawLine(originX, endY -spacingY*2, endX, endY -spacingY*2, gridPaint);

        labelPaint.getTextBounds(Integer.toString(maxy/2), 0, Integer.toString(maxy/2).length(), boundsLabel);
        labelCanvas.drawText(Integer.toString(maxy/2),labelCentreX-boundsLabel.width()/2f, endY -spacingY+boundsLabel.height()/2f, labelPaint);
        gridCanvas.drawLine(originX, endY -spacingY, endX, endY -spacingY, gridPaint);

        gridCanvas.drawLine(originX,endY,endX,endY,gridPaint);
        labelPaint.getTextBounds("0", 0, 1, boundsLabel);
        labelCanvas.drawText("0",labelCentreX-boundsLabel.width()/2f, endY +boundsLabel.height()/2f, labelPaint);

        labelPaint.getTextBounds(Integer.toString(miny/2), 0, Integer.toString(miny/2).length(), boundsLabel);
        labelCanvas.drawText(Integer.toString(miny/2),labelCentreX-boundsLabel.width()/2f, endY +spacingY+boundsLabel.height()/2f, labelPaint);
        labelPaint.getTextBounds(Integer.toString(miny), 0, Integer.toString(miny).length(), boundsLabel);
        labelCanvas.drawText(Integer.toString(miny),labelCentreX-boundsLabel.width()/2f, endY +spacingY*2+boundsLabel.height()/2f, labelPaint);
        gridCanvas.drawLine(originX, endY+spacingY, endX, endY+spacingY, gridPaint);
        gridCanvas.drawLine(originX, endY+spacingY*2, endX, endY+spacingY*2, gridPaint);

        yAxisObj.setImageBitmap(labelBitmap);

        gridLinesObj.setImageBitmap(plotGridBmp);

    }



    /**
     * Draws a scale bar labelled with its length in time. scaleIncrement is the number of bar
     * lengths that span the window. At 30 ms it is 6, giving a 30/6 = 5 ms label and a 1200/6 =
     * 200 px bar. 20 and 40 ms use 4 (5 and 10 ms, 300 px), 50 ms uses 5 (10 ms, 240 px), 60 ms
     * uses 6 (10 ms, 200 px), and any other length uses 5.
     */
    public void drawXAxisScale() {
        int scaleHeightDivisor = 6;

        int plotWidth = bitmapWidth ;
        Bitmap XLabelBmp = Bitmap.createBitmap(bitmapWidth,bitmapHeight/scaleHeightDivisor, Bitmap.Config.ARGB_8888);
        Canvas XAxis = new Canvas(XLabelBmp);
        Paint scale = new Paint();
        scale.setColor(Color.BLACK);
        scale.setStrokeWidth(10);
        scale.setTextSize(70);
        Rect bounds = new Rect();
        int message = 0;
        int scaleIncrement = 0;
        float scaleLength = 0;

        if (windowLength == 20){
            scaleIncrement = 4;
            message = (int)(windowLength/(scaleIncrement*1f));
            scaleLength = plotWidth/(scaleIncrement*1f);

        }
        else if (windowLength == 30){
            scaleIncrement = 6;
            message = (int)(windowLength/(scaleIncrement*1f));
            scaleLength = plotWidth/(scaleIncrement*1f);
        }

        else if (windowLength == 40){
            scaleIncrement = 4;
            message = (int)(windowLength/(scaleIncrement*1f));
            scaleLength = plotWidth/(scaleIncrement*1f);
        }

        else if (windowLength == 50){
            scaleIncrement = 5;
            message = (int)(windowLength/(scaleIncrement*1f));
            scaleLength = plotWidth/(scaleIncrement*1f);
        }

        else if (windowLength == 60){
            scaleIncrement = 6;
            message = (int)(windowLength/(scaleIncrement*1f));
            scaleLength = plotWidth/(scaleIncrement*1f);
        }

        else{
            scaleIncrement = 5;
            message = (int)(windowLength/(scaleIncrement*1f));
            scaleLength = plotWidth/(scaleIncrement*1f);
        }

        String scaleMessage = message  + " ms ";
        scale.getTextBounds(scaleMessage, 0, scaleMessage.length(), bounds);


        // originX = 150 + (textWidth - scaleLength)/2 puts the bar's midpoint at 150 +
        // textWidth/2, the centre of the label drawn from x = 150. The bar sits at y = 1200/12 =
        // 100, halfway down the 200 px tall bitmap, and the label's baseline is on its bottom
        // edge.
        float bounds_width = bounds.width() - scaleLength;

        float originX = bitmapWidth/8+ (bounds_width/2f);
        float originY = bitmapHeight/(scaleHeightDivisor *2);

        float endX = originX + scaleLength;
        float endY = originY;
        XAxis.drawText(scaleMessage,bitmapWidth/8, bitmapHeight/scaleHeightDivisor, scale);
        XAxis.drawLine(originX, endY, endX, endY, scale);
        xAxisScaleObj.setImageBitmap(XLabelBmp);

    }

    /**
     * Scales each working conductance by the unblocked fraction 1 - c/(K + c), with K = 10 for
     * Lidocaine, 0.01 for tetrodotoxin and 316 for TEA, so c = K halves it; 10 uM Lidocaine gives
     * NavCond = 200 * 0.5 = 100. Each case starts from the ini value, so a later Nav entry
     * replaces an earlier Lidocaine or tetrodotoxin result rather than compounding it. Names not
     * matched here change nothing.
     */
    public void applyDrugs() {

        for (int i = 0; i < drugList.size(); i++) {  //applies current drug parameters
            String drugName = drugList.get(i);
            double drugConcentration = drugConcentrationList.get(i);

            switch (drugName) {

                case "Lidocaine":  //Inhibitory for Nav
                    NavCond = iniNavCond * (1 - (drugConcentration/(10+drugConcentration)));
                    break;

                case "TEA":  //Kv1 and Kv7 blocker
                    Kv1Cond = iniKv1Cond * (1 - (drugConcentration/(316d+drugConcentration)));
                    Kv7Cond = iniKv7Cond * (1 - (drugConcentration/(316d+drugConcentration)));
                    break;

                case "tetrodotoxin": //Nav blocker
                    NavCond = iniNavCond * (1 - (drugConcentration/(0.01d+drugConcentration)));
                    break;



            }
        }

    }

    /**
     * Shows one line per drug: the name, a colon, two tabs, the concentration and "uM", e.g. TEA,
     * then 316.0 uM.
     */
    public void listDrugs(){
        StringBuilder drugsList = new StringBuilder();
        for (int i = 0; i< drugList.size(); i++){
            drugsList.append(drugList.get(i));
            drugsList.append(":\t\t");
            drugsList.append(Double.toString(drugConcentrationList.get(i)));

            drugsList.append(" uM");
            drugsList.append("\n");
        }

        existingDrugsObj.setText(drugsList);

    }

    /**
     * Restores the three conductances that drugs change and empties both lists and the display.
     * IRKConductance is left alone, since no case in applyDrugs changes it.
     */
    public void washDrugs(){
        NavCond = iniNavCond;
        Kv1Cond = iniKv1Cond;
        Kv7Cond = iniKv7Cond;
        existingDrugsObj.setText("");
        drugList.clear();
        drugConcentrationList.clear();

    }

    /**
     * Starts two threads per run. One integrates the model and feeds (time, Vm) samples into
     * plotObject; the other redraws plotObject onto graphObj until running becomes false. The
     * channels are rebuilt and re-equilibrated on every call, so each run starts from rest, not
     * from the last run's Vm.
     */
    public void drawPlot() {
        //This runs the model.
        Thread calculationsThread = new Thread(new Runnable() {
            public void run() {
                int i, n;
                //Initialise the channels

                int equilibrate = 2000; //iterations.
                Nav_model navModel = new Nav_model();
                Kv1_model kv1Model = new Kv1_model();
                Kv7_model kv7Model = new Kv7_model();

                // Starting guess for the equilibration loop below.
                Vm = -50;
                Kv7 = new Channel(kv7Model.nStates, kv7Model.createList(), kv7Model.conductance);
                Kv7.condStates = kv7Model.conductance;  //Arrays rep channels in the conducting state.
                Kv7.reversalPotential = K_REVERSAL_POTENTIAL;

                Kv1 = new Channel(kv1Model.nStates, kv1Model.createList(), kv1Model.conductance);
                Kv1.condStates = kv1Model.conductance;
                Kv1.reversalPotential = K_REVERSAL_POTENTIAL;
                Nav = new Channel(navModel.nStates, navModel.createList(), navModel.conductance);
                Nav.condStates = navModel.conductance;
                Nav.reversalPotential = NA_REVERSAL_POTENTIAL;
                // The do-while with n-- > 0 runs its body 2001 times. Each pass resets every
                // channel's states for the present Vm, then sets Vm where the K conductances
                // (reversal -95) balance the low leak (reversal 0): Vm = gK * (-95) / (gleak +
                // gK). With only IRK 0.27 and leak 0.15 that is -25.65/0.42 ≈ -61.1. Nav takes no
                // part in this.
                n = equilibrate;
                do {    //Equilibrate the channels

                    Kv7.iniStates(Vm);
                    Kv1.iniStates(Vm);
                    Nav.iniStates(Vm);


                    Vm = ((Kv1.calculateConductance(Vm,Kv1Cond) + Kv7.calculateConductance(Vm,Kv7Cond) + IRKConductance) * K_REVERSAL_POTENTIAL)/
                    (leakLowConductance + Kv1.calculateConductance(Vm,Kv1Cond) + Kv7.calculateConductance(Vm,Kv7Cond) + IRKConductance) ;

                }
                while (n-->0);

                yValues = new double[6];    //Membrane potential, Kv1, Kv7, Nav, IRK, leak currents
                // Keeps samplingPeriod at 2 or more, because 0 would make count % samplingPeriod
                // throw ArithmeticException. The int cast truncates, so floating-point error can
                // only lower the period.
                if (dtSampling < 2*dt) {
                    dtSampling = 2*dt;
                }
                samplingPeriod = (int) ((dtSampling/dt));   //Save/Send current value every X iterations.
                if (continuous) {   //As opposed to one window
                    int count = 0;
                    // Runs until running is cleared by the trigger button, onPause or
                    // resetSimulation. Each iteration advances every channel's gating by dt at the
                    // present Vm and computes the currents with outward current positive. It then
                    // takes one forward Euler step: Vm -= I_total * dt / C.
                    while (running){

                        Kv1.updateRates(Vm);
                        Kv1.updateStates(dt);

                        Kv7.updateRates(Vm);
                        Kv7.updateStates(dt);

                        Nav.updateRates(Vm);
                        Nav.updateStates(dt);

                        Kv1Current = Kv1.calculateCurrent(Vm,Kv1Cond);
                        Kv7Current = Kv7.calculateCurrent(Vm,Kv7Cond);
                        NavCurrent = Nav.calculateCurrent(Vm,NavCond);

                        // Holding the button adds 1.6 to the leak, decaying with time constant 50
                        // from injectionStart. That gives 1.75 at the press and 0.15 + 1.6 * 0.368
                        // ≈ 0.74 after 50 time units. Because the leak reverses at 0, the boost
                        // depolarises the membrane.
                        if (injectingCurrent) {
                            leakConductance = leakLowConductance + leakHighConductance * Math.exp(-((currentTime - injectionStart)/50));

                        }
                        else {
                            leakConductance = leakLowConductance;
                        }
                        leakCurrent = leakConductance * Vm;

                        IRKCurrent = IRKConductance * (Vm - K_REVERSAL_POTENTIAL);

                        Vm -= (Kv1Current + Kv7Current + NavCurrent + IRKCurrent + leakCurrent) * dt / capacitance;

                        // All six values are stored in yValues, but only time and Vm are passed to
                        // the plotter.
                        yValues[0] = Vm;
                        yValues[1] = Kv1Current;
                        yValues[2] = Kv7Current;
                        yValues[3] = NavCurrent;
                        yValues[4] = IRKCurrent;
                        yValues[5] = leakCurrent;

                        // One iteration in samplingPeriod is plotted. The sleep after it is what
                        // paces the run in real time: 2 ms per sample at speed 1.
                        if (count%samplingPeriod==0) {
                           double[] args = {currentTime,yValues[0]};
                           plotObject.addDataPoint(args,injectingCurrent);
                            try {
                                Thread.sleep(calcThreadSleep);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                        currentTime += dt;
                        count+=1;
                    }
                    running = false;    //terminate simulation
                    resetSimulation();
                }
                else {
                    // Same integration as the continuous branch, but the stimulus is a fixed leak
                    // pulse and the run stops itself once i reaches nPoints. Since nPoints * dt ≈
                    // dataPoints * dtSampling = windowLength, a run that starts at time 0 ends
                    // near currentTime = windowLength.
                    int count = 0;
                    i=0;
                    while (running){

                        Kv1.updateRates(Vm);
                        Kv1.updateStates(dt);

                        Kv7.updateRates(Vm);
                        Kv7.updateStates(dt);

                        Nav.updateRates(Vm);
                        Nav.updateStates(dt);

                        Kv1Current = Kv1.calculateCurrent(Vm,Kv1Cond);
                        Kv7Current = Kv7.calculateCurrent(Vm,Kv7Cond);
                        NavCurrent = Nav.calculateCurrent(Vm,NavCond);

                        // The bounds are strict, so the pulse is active only for 5 < t < 5.6. Its
                        // decay is measured from stimulusTime, so over 0.6 it falls only from 1.75
                        // to about 0.15 + 1.6 * e^(-0.012) ≈ 1.73.
                        if (currentTime > stimulusTime && currentTime < stimulusTime + stimulusDuration ) {
                            leakConductance = leakLowConductance + leakHighConductance * Math.exp(-((currentTime - stimulusTime)/50));
                        }
                        else {
                            leakConductance = leakLowConductance;
                        }
                        leakCurrent = leakConductance * Vm;

                        IRKCurrent = IRKConductance * (Vm - K_REVERSAL_POTENTIAL);

                        Vm -= (Kv1Current + Kv7Current + NavCurrent + IRKCurrent + leakCurrent) * dt / capacitance;

                        yValues[0] = Vm;
                        yValues[1] = Kv1Current;
                        yValues[2] = Kv7Current;
                        yValues[3] = NavCurrent;
                        yValues[4] = IRKCurrent;
                        yValues[5] = leakCurrent;

                        if (count%samplingPeriod==0) {
                            // The limit is checked only on sampled iterations, so the loop breaks
                            // at the first sampling step with i at or past nPoints. Control then
                            // falls through to running = false and resetSimulation.
                            if(i >= nPoints) {
                                break;
                            }
                            else{
                                double[] args = {currentTime,yValues[0]};

                                plotObject.addDataPoint(args,injectingCurrent);

                            }

                            try {
                                Thread.sleep(calcThreadSleep);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        currentTime += dt;
                        count+=1;
                        i++;    //Iterations so far.


                    }
                    running = false;    //terminate simulation
                    resetSimulation();
                }
            }
        });



        // Waits 100 ms before the first redraw. Then, while running, it posts the redraw to the UI
        // thread, where ImageView must be updated, and sleeps graphThreadSleep ms (20 at speed 1).
        Thread drawGraphThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {Thread.sleep(initialGraphThreadSleep);} catch (InterruptedException e) {
                    e.printStackTrace();}
                while(running){
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                bitmapObject = plotObject.drawGraph();
                                graphObj.setImageBitmap(bitmapObject);
                            }
                        });
                        Thread.sleep(graphThreadSleep);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        });


        // Both threads rely on running having been set true by the trigger handler; if it were
        // false here, both loops would exit at once.
        calculationsThread.start();
        drawGraphThread.start();

    }







}
