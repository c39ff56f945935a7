/*
 * Shows and saves the game's display options, all kept in the shared preferences file named Gin.
 * onCreate reads each stored value, using a default when the key is absent, copies it into a field
 * and sets the matching text box, radio button or checkbox. onPause reads the widgets back into
 * the same fields and commits them under the same keys. persvis shows the custom card size box
 * only while its radio option is checked; it runs once on load and again on each card-size radio
 * click. A button opens personalizar for the scoring options.
 */
package com.beltanor.cardrummy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

public class opciones1 extends Activity {
    /**
     * Number typed in editText1, stored under vel with a default of 1000; it keeps its previous
     * value when the box text is not a whole number.
     */
    int vel;
    /**
     * Card size choice: the text Auto or Original, or, for the custom option, a number from 10 to
     * 100 stored as text.
     */
    String Tcarta;
    /**
     * Index 0 to 6 of the checked radio in radioGroup5, from radio50 to radio56.
     */
    int cdorso;
    /**
     * 0, 1 or 2 from radioGroup3; on load any other stored value checks radio32, the same as 2.
     */
    int mosncartas;
    /**
     * Index 0 to 5 of the checked radio in radioGroup6, from radio60 to radio65.
     */
    int ctapete;
    boolean baraja4c;
    boolean mospar;
    boolean mossel;
    boolean tapete;
    boolean advertencia;
    boolean ordenar;
    boolean sonido;
    boolean solapar; //solapar cartas en la mano
    boolean animacion;
    boolean nofiligrana;
    int seleccion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opciones);

        // Mode 0 is Context.MODE_PRIVATE. The same file and key strings are written in onPause, so
        // a key renamed here must be renamed there too, or the saved value will never be read
        // back.
        SharedPreferences settings = getSharedPreferences("Gin", 0);
        vel=settings.getInt("vel", 1000);
        EditText txvel = (EditText)findViewById(R.id.editText1);
        txvel.setText(Integer.toString(vel));
        // Any stored value other than Auto or Original counts as a custom size, so radio2 is
        // checked and the stored number is shown in ET_TCarta for editing.
        Tcarta=settings.getString("TCarta","Auto");
        if (Tcarta.equals("Auto")) {
            ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio0);
        } else if (Tcarta.equals("Original")) {
            ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio1);
        } else {
            ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio2);
            ((EditText)findViewById(R.id.ET_TCarta)).setText(Tcarta);
        }
        // The key is baraja4C with a capital C, unlike the field name; onPause writes the same
        // spelling.
        baraja4c=settings.getBoolean("baraja4C", true);
        if (baraja4c){
            ((RadioGroup)findViewById(R.id.radioGroup2)).check(R.id.radio20);
        } else {
            ((RadioGroup)findViewById(R.id.radioGroup2)).check(R.id.radio21);
        }
        mosncartas=settings.getInt("mosncartas", 1);
        if (mosncartas==0){
        	((RadioGroup)findViewById(R.id.radioGroup3)).check(R.id.radio30);
        } else if (mosncartas==1){
            ((RadioGroup)findViewById(R.id.radioGroup3)).check(R.id.radio31);
        } else {
            ((RadioGroup)findViewById(R.id.radioGroup3)).check(R.id.radio32);
        }
        mospar=settings.getBoolean("mospar", true);
        ((CheckBox)findViewById(R.id.cB_Partida)).setChecked(mospar);
        mossel=settings.getBoolean("mossel", true);
        ((CheckBox)findViewById(R.id.cB_Selectores)).setChecked(mossel);
        tapete=settings.getBoolean("tapete", false);
        ((CheckBox)findViewById(R.id.cB_Tapete)).setChecked(tapete);
        advertencia=settings.getBoolean("advertencia", true);
        ((CheckBox)findViewById(R.id.cB_Advertencia)).setChecked(advertencia);
        ordenar=settings.getBoolean("ordenar", false);
        ((CheckBox)findViewById(R.id.cB_Ordenar)).setChecked(ordenar);
        sonido=settings.getBoolean("sonido", true);
        ((CheckBox)findViewById(R.id.cB_Sonido)).setChecked(sonido);
        solapar=settings.getBoolean("solapar", false);
        ((CheckBox)findViewById(R.id.cB_Solapar)).setChecked(solapar);
        animacion=settings.getBoolean("animacion", true);
        ((CheckBox)findViewById(R.id.cB_animacion)).setChecked(animacion);
        ctapete=settings.getInt("ctapete", 0);
        // Values 1 to 5 check their own radio; anything else, including the default 0, checks
        // radio60.
        if (ctapete==1){
            ((RadioGroup)findViewById(R.id.radioGroup6)).check(R.id.radio61);
        } else if (ctapete==2){
            ((RadioGroup)findViewById(R.id.radioGroup6)).check(R.id.radio62);
        } else if (ctapete==3){
            ((RadioGroup)findViewById(R.id.radioGroup6)).check(R.id.radio63);
        } else if (ctapete==4){
            ((RadioGroup)findViewById(R.id.radioGroup6)).check(R.id.radio64);
        } else if (ctapete==5){
            ((RadioGroup)findViewById(R.id.radioGroup6)).check(R.id.radio65);
        } else {
            ((RadioGroup)findViewById(R.id.radioGroup6)).check(R.id.radio60);
        }
        cdorso=settings.getInt("cdorso", 0);
        // Values 1 to 6 check their own radio; anything else, including the default 0, checks
        // radio50.
        if (cdorso==1){
            ((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.radio51);
        } else if (cdorso==2){
            ((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.radio52);
        } else if (cdorso==3){
            ((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.radio53);
        } else if (cdorso==4){
            ((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.radio54);
        } else if (cdorso==5){
            ((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.radio55);
        } else if (cdorso==6){
            ((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.radio56);
        } else {
            ((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.radio50);
        }
        nofiligrana=settings.getBoolean("nofiligrana", false);
        ((CheckBox)findViewById(R.id.nofiligrana)).setChecked(nofiligrana);
        
        // Runs after radioGroup1 has been set from the stored value, so the custom size box starts
        // with the right visibility before the user touches anything.
        persvis();
        
        // Each of the three card-size radios calls persvis on click, so the custom size box
        // appears or hides as soon as the choice changes.
        findViewById(R.id.radio0).setOnClickListener(new View.OnClickListener() {
    		 
			@Override
			public void onClick(View v) {
				persvis();					
			}
        });
        findViewById(R.id.radio1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				persvis();					
			}
        });
        findViewById(R.id.radio2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				persvis();					
			}
        });
        
        Button opersonalizar = (Button) findViewById(R.id.opersonalizar);
		opersonalizar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(opciones1.this,personalizar.class);
				startActivity(intent);				
			}
	    });
    }
    
    /**
     * Shows ET_TCarta and its label TextView03 only when radio2 is checked; otherwise they are set
     * to GONE, so they also take no layout space.
     */
    protected void persvis(){
    	if (((RadioGroup)findViewById(R.id.radioGroup1)).getCheckedRadioButtonId()==R.id.radio2){
			findViewById(R.id.ET_TCarta).setVisibility(View.VISIBLE);
			findViewById(R.id.TextView03).setVisibility(View.VISIBLE);	
		} else {
			findViewById(R.id.ET_TCarta).setVisibility(View.GONE);
			findViewById(R.id.TextView03).setVisibility(View.GONE);
		}
		
    }
    
    /**
     * Saving here means the options are written whenever the user leaves this screen by any route,
     * including opening personalizar.
     */
    @Override
    public void onPause(){
        super.onPause();

        // Preferencias
        SharedPreferences settings = getSharedPreferences("Gin", 0);
        SharedPreferences.Editor editor = settings.edit();
        // If the text does not parse, for example when it is empty or reads 12a, the exception is
        // caught and vel keeps the value loaded in onCreate, which is saved again.
        try
        {
            vel = Integer.parseInt(((EditText)findViewById(R.id.editText1)).getText().toString());
        } catch (NumberFormatException e)
        {   e.printStackTrace(); }
        editor.putInt("vel", vel);
        // When no radio in a group is checked, no branch runs and the field keeps the value loaded
        // in onCreate; the same holds for every radio group below.
        if (((RadioGroup)findViewById(R.id.radioGroup1)).getCheckedRadioButtonId()==R.id.radio0){
            Tcarta="Auto";
        } else if (((RadioGroup)findViewById(R.id.radioGroup1)).getCheckedRadioButtonId()==R.id.radio1){
            Tcarta="Original";
        } else if (((RadioGroup)findViewById(R.id.radioGroup1)).getCheckedRadioButtonId()==R.id.radio2){
            Tcarta=((EditText)findViewById(R.id.ET_TCarta)).getText().toString();
            // The custom size is clamped to the range 10 to 100, and text that does not parse
            // becomes 100: 150 saves 100, 5 saves 10, and abc saves 100.
            int IntTcarta=100;
            try{
                IntTcarta=Integer.parseInt(Tcarta);
                if (IntTcarta>100) IntTcarta=100;
                if (IntTcarta<10) IntTcarta=10;
            } catch (Exception e){IntTcarta=100;}
            // Writes the clamped number back as plain digits, which onCreate treats as a custom
            // size because it is neither Auto nor Original.
            Tcarta=Integer.toString(IntTcarta);
        }
        editor.putString("TCarta", Tcarta);
        if (((RadioGroup)findViewById(R.id.radioGroup2)).getCheckedRadioButtonId()==R.id.radio20){
            baraja4c=true;
        } else if (((RadioGroup)findViewById(R.id.radioGroup2)).getCheckedRadioButtonId()==R.id.radio21){
            baraja4c=false;
        }
        editor.putBoolean("baraja4C", baraja4c);
        mospar = ((CheckBox)findViewById(R.id.cB_Partida)).isChecked();
        editor.putBoolean("mospar", mospar);
        mossel = ((CheckBox)findViewById(R.id.cB_Selectores)).isChecked();
        editor.putBoolean("mossel", mossel);
        tapete = ((CheckBox)findViewById(R.id.cB_Tapete)).isChecked();
        editor.putBoolean("tapete", tapete);
        advertencia = ((CheckBox)findViewById(R.id.cB_Advertencia)).isChecked();
        editor.putBoolean("advertencia", advertencia);
        ordenar = ((CheckBox)findViewById(R.id.cB_Ordenar)).isChecked();
        editor.putBoolean("ordenar", ordenar);
        // radio30, radio31 and radio32 map to 0, 1 and 2, matching the checks made in onCreate.
        if (((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId()==R.id.radio30){
            mosncartas=0;
        } else if (((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId()==R.id.radio31){
            mosncartas=1;
        } else if (((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId()==R.id.radio32){
            mosncartas=2;
        }
        editor.putInt("mosncartas", mosncartas);
        sonido = ((CheckBox)findViewById(R.id.cB_Sonido)).isChecked();
        editor.putBoolean("sonido", sonido);
        solapar = ((CheckBox)findViewById(R.id.cB_Solapar)).isChecked();
        editor.putBoolean("solapar", solapar);
        animacion = ((CheckBox)findViewById(R.id.cB_animacion)).isChecked();
        editor.putBoolean("animacion", animacion);
        // radio60 to radio65 map to 0 to 5, the same order onCreate uses when it checks them.
        if (((RadioGroup)findViewById(R.id.radioGroup6)).getCheckedRadioButtonId()==R.id.radio60){
            ctapete=0;
        } else if (((RadioGroup)findViewById(R.id.radioGroup6)).getCheckedRadioButtonId()==R.id.radio61){
            ctapete=1;
        } else if (((RadioGroup)findViewById(R.id.radioGroup6)).getCheckedRadioButtonId()==R.id.radio62){
            ctapete=2;
        } else if (((RadioGroup)findViewById(R.id.radioGroup6)).getCheckedRadioButtonId()==R.id.radio63){
            ctapete=3;
        } else if (((RadioGroup)findViewById(R.id.radioGroup6)).getCheckedRadioButtonId()==R.id.radio64){
            ctapete=4;
        } else if (((RadioGroup)findViewById(R.id.radioGroup6)).getCheckedRadioButtonId()==R.id.radio65){
            ctapete=5;
        }
        editor.putInt("ctapete", ctapete);

        // radio50 to radio56 map to 0 to 6, the same order onCreate uses when it checks them.
        if (((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId()==R.id.radio50){
            cdorso=0;
        } else if (((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId()==R.id.radio51){
            cdorso=1;
        } else if (((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId()==R.id.radio52){
            cdorso=2;
        } else if (((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId()==R.id.radio53){
            cdorso=3;
        } else if (((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId()==R.id.radio54){
            cdorso=4;
        } else if (((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId()==R.id.radio55){
            cdorso=5;
        } else if (((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId()==R.id.radio56){
            cdorso=6;
        }
        editor.putInt("cdorso", cdorso);
        nofiligrana = ((CheckBox)findViewById(R.id.nofiligrana)).isChecked();
        editor.putBoolean("nofiligrana", nofiligrana);

        // commit writes all of the puts above together, synchronously on this thread, before the
        // activity leaves the foreground.
        editor.commit();
    }
}
