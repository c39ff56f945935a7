/*
 * Shows and saves the scoring options in the same Gin preferences file that opciones1 uses, under
 * keys that start with P. onCreate loads four values with defaults and reflects them in two radio
 * groups and two checkboxes. onPause maps the checked widgets back to numbers and booleans and
 * commits them.
 */
package com.beltanor.cardrummy;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioGroup;

public class personalizar extends Activity {
    /**
     * Either 20 or 25, under key Pgin.
     */
    int pgin;
    /**
     * 10, 20 or 25, under key Pundercut.
     */
    int pundercut;
    boolean pganador;
    boolean p11cartas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalizar);

        SharedPreferences settings = getSharedPreferences("Gin", 0);
        pgin=settings.getInt("Pgin", 20);
        pundercut=settings.getInt("Pundercut", 10);
        pganador=settings.getBoolean("Pganador", true);
        p11cartas=settings.getBoolean("P11cartas", false);

        // Only 25 checks pradio11; any other stored value, including the default 20, checks
        // pradio10.
        if (pgin==25) {
            ((RadioGroup)findViewById(R.id.pradioGroup1)).check(R.id.pradio11);
        } else {
            ((RadioGroup)findViewById(R.id.pradioGroup1)).check(R.id.pradio10);
        }

        // 20 and 25 check their own radios; any other value, including the default 10, checks
        // pradio20.
        if (pundercut==20) {
            ((RadioGroup)findViewById(R.id.pradioGroup2)).check(R.id.pradio21);
        } else if (pundercut==25) {
            ((RadioGroup)findViewById(R.id.pradioGroup2)).check(R.id.pradio22);
        } else {
            ((RadioGroup)findViewById(R.id.pradioGroup2)).check(R.id.pradio20);
        }

        ((CheckBox)findViewById(R.id.cB_pganador)).setChecked(pganador);
        ((CheckBox)findViewById(R.id.cB_p11cartas)).setChecked(p11cartas);
    }

    @Override
    public void onPause(){
        super.onPause();

        // Preferencias
        SharedPreferences settings = getSharedPreferences("Gin", 0);
        SharedPreferences.Editor editor = settings.edit();
        // pradio10 maps to 20 and pradio11 to 25; when neither is checked, pgin keeps its loaded
        // value.
        if (((RadioGroup)findViewById(R.id.pradioGroup1)).getCheckedRadioButtonId()==R.id.pradio10){
            pgin=20;
        } else if (((RadioGroup)findViewById(R.id.pradioGroup1)).getCheckedRadioButtonId()==R.id.pradio11){
            pgin=25;
        }
        // pradio20, pradio21 and pradio22 map to 10, 20 and 25, matching the checks in onCreate.
        if (((RadioGroup)findViewById(R.id.pradioGroup2)).getCheckedRadioButtonId()==R.id.pradio20){
            pundercut=10;
        } else if (((RadioGroup)findViewById(R.id.pradioGroup2)).getCheckedRadioButtonId()==R.id.pradio21){
            pundercut=20;
        } else if (((RadioGroup)findViewById(R.id.pradioGroup2)).getCheckedRadioButtonId()==R.id.pradio22){
            pundercut=25;
        }

        pganador = ((CheckBox)findViewById(R.id.cB_pganador)).isChecked();
        p11cartas = ((CheckBox)findViewById(R.id.cB_p11cartas)).isChecked();


        // These keys start with an upper-case P and must match the ones read in onCreate exactly.
        editor.putInt("Pgin", pgin);
        editor.putInt("Pundercut", pundercut);
        editor.putBoolean("Pganador", pganador);
        editor.putBoolean("P11cartas", p11cartas);
        editor.commit();
    }
}
