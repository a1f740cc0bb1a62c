/*
 * Edits the list of applied drugs in a pop-up window and returns it to the caller. The list
 * arrives as the "drugListString" extra, written as name:concentration entries that each end in a
 * comma. It is parsed into two parallel lists, changed by the apply and wash buttons, and encoded
 * again into a result intent when the close button is pressed. The text view is rewritten after
 * every change to the lists.
 */
package com.syvabex.apapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class EditDrugs extends Activity {
    /**
     * Spinner labels. A label's position is the case number addDrug switches on, so reordering
     * them changes which drug gets applied.
     */
    public static String[] drugTypeBoxStringArray = {"Select drug", "Lidocaine (uM)", "tetrodotoxin (uM)", "TEA (uM)"};
    private Spinner drugTypeSpinnerObj;
    private EditText drugConcentrationTextObj;
    private Button applyDrugInfoButtonObj, closeWindowButtonObj, washDrugInfoButtonObj;
    private TextView existingDrugsObj;
    /**
     * Parallel lists: index i in each describes the same drug, and every method here keeps them
     * the same length.
     */
    public ArrayList<String> drugList = new ArrayList<String>();
    public ArrayList<Double> drugConcentrationList = new ArrayList<Double>();
    private String drugListString;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_drugs);

        // dimensions for pop-up window
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels; int height = dm.heightPixels;
        // Sizes the window to 90% of screen width and 80% of screen height.
        getWindow().setLayout((int) (width * .9), (int) (height * .8));

        drugListString = this.getIntent().getStringExtra("drugListString"); // take info from previous drug list

        existingDrugsObj = (TextView) findViewById(R.id.existingDrugsXML);
        drugTypeSpinnerObj = (Spinner) findViewById(R.id.drugTypeSpinnerXML);
        ArrayAdapter<String> adapterDrugTypeBoxArray = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, drugTypeBoxStringArray);
        drugTypeSpinnerObj.setAdapter(adapterDrugTypeBoxArray);

        drugConcentrationTextObj = (EditText) findViewById(R.id.drugConcentrationTextXML);

        applyDrugInfoButtonObj = (Button) findViewById(R.id.applyDrugInfoButtonXML);
        applyDrugInfoButtonObj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDrug();
            }
        });

        washDrugInfoButtonObj = (Button) findViewById(R.id.washDrugInfoButtonXML);
        washDrugInfoButtonObj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                washDrugs();
            }
        });

        closeWindowButtonObj = (Button) findViewById(R.id.closeWindowButton);
        closeWindowButtonObj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeMessage();
            }
        });

        // Parsing must run first, because listDrugsInitial only displays what the lists already
        // hold.
        convertDrugInfo(drugListString);
        listDrugsInitial();
    }

    public void convertDrugInfo(String DrugList){
        // Without this early return, splitting an empty string gives one empty entry, and reading
        // index 1 of it would throw. For "Lidocaine:10.0,TEA:5.0," the split gives two entries,
        // since String.split drops trailing empty pieces.
        if(DrugList.equals("")) return;
        String[] drugStrList = DrugList.split(",");
        String[] drugListElement;
        for (String s : drugStrList) {
            drugListElement = s.split(":");
            drugList.add(drugListElement[0]);
            drugConcentrationList.add(Double.parseDouble(drugListElement[1]));
        }
    }

    public String createDrugInfo(){
        // Every entry ends with a comma, so Lidocaine at 10 becomes "Lidocaine:10.0,". An empty
        // list gives an empty string, which convertDrugInfo accepts.
        StringBuilder drugInfo = new StringBuilder();
        for(int i=0; i < drugList.size(); i++){
            drugInfo.append(drugList.get(i));
            drugInfo.append(":");
            drugInfo.append(drugConcentrationList.get(i));
            drugInfo.append(",");
        }

        return drugInfo.toString();
    }

    /**
     * Clears the display and both lists together, so a later close returns an empty string.
     */
    public void washDrugs(){
        existingDrugsObj.setText("");
        drugList.clear();
        drugConcentrationList.clear();
    }

    /**
     * Position 0 is the "Select drug" prompt and is ignored. Text that is not a number, such as a
     * lone ".", changes nothing.
     */
    public void addDrug(){
        int drugNumber = drugTypeSpinnerObj.getSelectedItemPosition();
        String drugString = drugConcentrationTextObj.getText().toString();
        double drugConcentration = 0;
        try {
            if(!drugString.equals("")) drugConcentration = Double.parseDouble(drugString); // an empty field counts as zero concentration
        } catch (NumberFormatException e) {
            return;
        }

        // Position 0 matches no case, so nothing changes.
        switch (drugNumber) {
            case 1:
                listDrugs("Lidocaine",drugConcentration);
                break;
            case 2:
                listDrugs("tetrodotoxin",drugConcentration);
                break;
            case 3:
                listDrugs("TEA",drugConcentration);
                break;
        }

    }

    /**
     * A concentration of zero removes the drug if it is listed and does nothing otherwise. Any
     * other value, negative included, replaces the stored concentration or appends a new entry at
     * the end.
     */
    public void listDrugs(String drugType, double drugConcentration){
        if(drugConcentration == 0){
            if(drugList.contains(drugType)){ // if entered 0 concentration, remove drug and concentration
                int drugIndex = drugList.indexOf(drugType);
                // The concentration is removed by index, since remove(int) on the Double list
                // takes a position, and the name is removed by value. Both hit the same slot
                // because each name appears only once.
                drugConcentrationList.remove(drugIndex);
                drugList.remove(drugType);
            }
        } else {

            if (drugList.contains(drugType)) {
                int drugIndex = drugList.indexOf(drugType);
                drugConcentrationList.set(drugIndex, drugConcentration);

            } else {
                drugList.add(drugType);
                drugConcentrationList.add(drugConcentration);
            }
        }

        // Rebuilds the whole display, one line per drug, for example "TEA:\t\t5.0 uM".
        StringBuilder StringToDisplay = new StringBuilder();
        for(int i=0; i < drugList.size(); i++){
            StringToDisplay.append(drugList.get(i));
            StringToDisplay.append(":\t\t");
            StringToDisplay.append(drugConcentrationList.get(i));
            StringToDisplay.append(" uM");
            StringToDisplay.append("\n");
        }
        existingDrugsObj.setText(StringToDisplay);
    }

    /**
     * Shows the parsed list at startup without changing it.
     */
    public void listDrugsInitial(){

        StringBuilder StringToDisplay = new StringBuilder();
        for(int i=0; i < drugList.size(); i++){
            StringToDisplay.append(drugList.get(i));
            StringToDisplay.append(":\t\t");
            StringToDisplay.append(drugConcentrationList.get(i));
            StringToDisplay.append(" uM");
            StringToDisplay.append("\n");
        }
        existingDrugsObj.setText(StringToDisplay);
    }

    /**
     * Returns RESULT_OK with the re-encoded list even when nothing changed.
     */
    public void makeMessage(){
        Intent resultIntent = new Intent();
        resultIntent.putExtra("drugListString",createDrugInfo());
        setResult(RESULT_OK,resultIntent);
        finish();
    }
}
