/*
 * Tests the two options screens: preferences are written first, the widgets are checked against
 * them, some widgets are changed, and pausing the controller saves them back. opciones1 covers
 * speed, card size, sound, colours and the link to personalizar; the second test covers
 * personalizar's scoring options. Each c.resume().pause() saves the current widget state again.
 */
package com.beltanor.cardrummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
	/**
	 * Returns the id of the checked radio button in the group, or -1 when none is checked.
	 */
	private static int marcado(android.app.Activity a, int grupo) {
		return ((RadioGroup) a.findViewById(grupo)).getCheckedRadioButtonId();
	}

	@Test
	public void everyOptionLoadsAndSavesAndTheCustomSizeIsClamped() {
		Juego.prefs().edit().putInt("vel", 700).putString("TCarta", "55").putBoolean("baraja4C", false).putInt("mosncartas", 7)
		.putBoolean("mospar", false).putBoolean("sonido", false).putInt("ctapete", 4).putInt("cdorso", 9).putBoolean("nofiligrana", true).commit();
		ActivityController<opciones1> c = Robolectric.buildActivity(opciones1.class).setup();
		opciones1 o = c.get();
		assertEquals("700", ((EditText) o.findViewById(R.id.editText1)).getText().toString());
		// A numeric TCarta checks radio2 and shows the size field with its value.
		assertEquals(R.id.radio2, marcado(o, R.id.radioGroup1));
		assertEquals("55", ((EditText) o.findViewById(R.id.ET_TCarta)).getText().toString());
		assertEquals(View.VISIBLE, o.findViewById(R.id.ET_TCarta).getVisibility());
		assertEquals(R.id.radio21, marcado(o, R.id.radioGroup2));
		assertEquals(R.id.radio32, marcado(o, R.id.radioGroup3));
		assertFalse(((CheckBox) o.findViewById(R.id.cB_Partida)).isChecked());
		assertTrue(((CheckBox) o.findViewById(R.id.cB_Selectores)).isChecked());
		assertEquals(R.id.radio64, marcado(o, R.id.radioGroup6));
		assertEquals(R.id.radio50, marcado(o, R.id.radioGroup5));
		assertTrue(((CheckBox) o.findViewById(R.id.nofiligrana)).isChecked());

		((EditText) o.findViewById(R.id.ET_TCarta)).setText("5");
		((EditText) o.findViewById(R.id.editText1)).setText("fast");
		((CheckBox) o.findViewById(R.id.cB_Sonido)).setChecked(true);
		// Chooses back colour 5, which cdorso holds after the pause.
		o.findViewById(R.id.radio55).performClick();
		c.pause();
		// A custom size of 5 is saved as "10", and the unreadable speed "fast" leaves vel at 700.
		assertEquals("10", Juego.prefs().getString("TCarta", ""));
		assertEquals(700, Juego.prefs().getInt("vel", 0));
		assertEquals(2, Juego.prefs().getInt("mosncartas", 0));
		assertTrue(Juego.prefs().getBoolean("sonido", false));
		assertEquals(5, Juego.prefs().getInt("cdorso", 0));
		assertEquals(4, Juego.prefs().getInt("ctapete", 0));

		((EditText) o.findViewById(R.id.ET_TCarta)).setText("big");
		c.resume().pause();
		// A size that isn't a number is saved as "100".
		assertEquals("100", Juego.prefs().getString("TCarta", ""));
		o.findViewById(R.id.radio0).performClick();
		// radio0 hides the size field and its label and saves "Auto"; radio1 hides them too, and
		// only radio2 shows them.
		assertEquals(View.GONE, o.findViewById(R.id.ET_TCarta).getVisibility());
		assertEquals(View.GONE, o.findViewById(R.id.TextView03).getVisibility());
		c.resume().pause();
		assertEquals("Auto", Juego.prefs().getString("TCarta", ""));
		o.findViewById(R.id.radio2).performClick();
		assertEquals(View.VISIBLE, o.findViewById(R.id.TextView03).getVisibility());
		o.findViewById(R.id.radio1).performClick();
		assertEquals(View.GONE, o.findViewById(R.id.ET_TCarta).getVisibility());
		assertEquals(View.GONE, o.findViewById(R.id.TextView03).getVisibility());

		o.findViewById(R.id.opersonalizar).performClick();
		// opersonalizar starts the personalizar screen.
		assertEquals(personalizar.class.getName(), shadowOf(o).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scoringOptionsLoadAndSave() {
		Juego.prefs().edit().putInt("Pgin", 25).putInt("Pundercut", 20).putBoolean("Pganador", false).putBoolean("P11cartas", true).commit();
		ActivityController<personalizar> c = Robolectric.buildActivity(personalizar.class).setup();
		personalizar p = c.get();
		// Pgin 25 checks pradio11 and Pundercut 20 checks pradio21.
		assertEquals(R.id.pradio11, marcado(p, R.id.pradioGroup1));
		assertEquals(R.id.pradio21, marcado(p, R.id.pradioGroup2));
		assertFalse(((CheckBox) p.findViewById(R.id.cB_pganador)).isChecked());
		assertTrue(((CheckBox) p.findViewById(R.id.cB_p11cartas)).isChecked());
		p.findViewById(R.id.pradio10).performClick();
		p.findViewById(R.id.pradio22).performClick();
		((CheckBox) p.findViewById(R.id.cB_pganador)).setChecked(true);
		c.pause();
		// Clicking pradio10 saves Pgin 20 and pradio22 saves Pundercut 25; P11cartas was not
		// touched and stays true.
		assertEquals(20, Juego.prefs().getInt("Pgin", 0));
		assertEquals(25, Juego.prefs().getInt("Pundercut", 0));
		assertTrue(Juego.prefs().getBoolean("Pganador", false));
		assertTrue(Juego.prefs().getBoolean("P11cartas", false));
	}
}
