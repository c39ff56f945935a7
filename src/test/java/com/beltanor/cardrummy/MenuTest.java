/*
 * Robolectric tests of the main menu and the help screen. Each test registers a new player, writes
 * the "Gin" preferences before building the menu, since the menu reads them at start, then clicks
 * entries or dialog buttons. It checks the activities started, dialog and toast texts, and the
 * preferences left behind.
 */
package com.beltanor.cardrummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MenuTest {
	@Before
	public void setUp() {
		Juego.jugadorNuevo();
	}

	/**
	 * Runs the menu up to resumed and idles so work posted during start has run before any checks.
	 */
	private MainActivity menu() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Juego.idle(10);
		return a;
	}

	/**
	 * Message of the latest dialog, or null when none has been shown since the last reset.
	 */
	private String dialogo() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	@Test
	public void entriesOpenTheirScreensAndExitFinishes() {
		MainActivity a = menu();
		// With no saved game in the preferences, the saved-game marker stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.TVGrab).getVisibility());
		// These two entries use a plain start; help is started for a result, so it is checked
		// apart.
		int[] entradas = { R.id.RelativeLayout2, R.id.RelativeLayout5 };
		Class<?>[] pantallas = { opciones1.class, records1.class };
		for (int i = 0; i < entradas.length; i++) {
			a.findViewById(entradas[i]).performClick();
			assertEquals(pantallas[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		a.findViewById(R.id.RelativeLayout6).performClick();
		ShadowActivity.IntentForResult ayuda = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Ayuda.class.getName(), ayuda.intent.getComponent().getClassName());
		// A help result with demo true makes the menu start the game with the Demo extra set.
		shadowOf(a).receiveResult(ayuda.intent, Activity.RESULT_OK, new Intent().putExtra("demo", true));
		Intent demo = shadowOf(a).getNextStartedActivity();
		assertEquals(Activity1.class.getName(), demo.getComponent().getClassName());
		assertTrue(demo.getBooleanExtra("Demo", false));
		shadowOf(a).clickMenuItem(R.id.actionsalir);
		assertTrue(a.isFinishing());
	}

	@Test
	public void playWaitsForTheAdThenStartsANewGame() throws Exception {
		MainActivity a = menu();
		a.findViewById(R.id.RelativeLayout3).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.progressLayout).getVisibility());
		// Play first shows the progress layout and starts nothing yet.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		// The game start is checked only after 5.5 s of real time plus an idle, so the wait being
		// tested must end within that span.
		Thread.sleep(5500);
		Juego.idle(10);
		ShadowActivity.IntentForResult juego = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(100, juego.requestCode);
		assertEquals(Activity1.class.getName(), juego.intent.getComponent().getClassName());
		assertEquals(2, juego.intent.getIntExtra("Njugs", 0));
		assertFalse(juego.intent.getBooleanExtra("Cargar", true));
		// Coming back from the game hides the progress layout again.
		shadowOf(a).receiveResult(juego.intent, Activity.RESULT_OK, null);
		assertEquals(View.GONE, a.findViewById(R.id.progressLayout).getVisibility());
	}

	@Test
	public void savedGamesShowInTheMenuAndAreOffered() {
		MainActivity a = menu();
		a.findViewById(R.id.RelativeLayout4).performClick();
		assertEquals(a.getString(R.string.nograbada), ShadowToast.getTextOfLatestToast());
		// A positive ncartas marks a saved game; the menu is built again so it reads the value at
		// start.
		Juego.prefs().edit().putInt("ncartas", 25).commit();
		a = menu();
		assertEquals(View.VISIBLE, a.findViewById(R.id.TVGrab).getVisibility());
		a.findViewById(R.id.RelativeLayout3).performClick();
		assertEquals(a.getString(R.string.partidagrabada), dialogo());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Juego.idle(10);
		assertEquals(View.VISIBLE, a.findViewById(R.id.progressLayout).getVisibility());
		// Accepting the saved-game offer leads to a start whose intent asks to load, not to deal.
		assertTrue(a.intent.getBooleanExtra("Cargar", false));
	}

	@Test
	public void interruptedGameIsOfferedAndNoClearsIt() {
		// An interrupted offline game with 30 cards dealt is offered at start; answering No clears
		// Rootncartas to 0.
		Juego.prefs().edit().putInt("Rootncartas", 30).putBoolean("Rootonline", false).commit();
		menu();
		assertEquals(RuntimeEnvironmentHolder.string(R.string.recuperar), dialogo());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Juego.idle(10);
		assertEquals(0, Juego.prefs().getInt("Rootncartas", -1));
		Juego.prefs().edit().putInt("Rootncartas", 30).putBoolean("Rootonline", true).commit();
		// Reset so the dialog from the first menu cannot be read as one from the second.
		ShadowAlertDialog.reset();
		menu();
		// With Rootonline set, the interrupted game is not offered but is still cleared.
		assertNull("an online game is not offered", dialogo());
		assertEquals(0, Juego.prefs().getInt("Rootncartas", -1));
	}

	@Test
	public void firstRunQuestionsAndRatingOnTheTenthStart() {
		// Starting with Count at 9 asks the four-colour deck question and leaves Count at 10;
		// answering yes turns baraja4C on.
		Juego.prefs().edit().putInt("vel", 1000).putBoolean("animacion", true).putInt("Count", 9).commit();
		menu();
		assertEquals(RuntimeEnvironmentHolder.string(R.string.actbaraja4c), dialogo());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Juego.idle(10);
		assertTrue(Juego.prefs().getBoolean("baraja4C", false));
		assertEquals(10, Juego.prefs().getInt("Count", 0));
		ShadowAlertDialog.reset();
		menu();
		// The next start shows the rating question, and its neutral button sets Count back to 1.
		assertEquals(RuntimeEnvironmentHolder.string(R.string.votar), dialogo());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Juego.idle(10);
		assertEquals(1, Juego.prefs().getInt("Count", 0));
	}

	@Test
	public void helpPagesSwipeAndOfferTheDemo() {
		Ayuda h = Robolectric.buildActivity(Ayuda.class).setup().get();
		ViewPager p = (ViewPager) h.findViewById(R.id.pager);
		assertEquals(6, p.getAdapter().getCount());
		// Moving to the last page and idling lets the pager build it before its text is searched.
		p.setCurrentItem(5);
		Juego.idle(10);
		assertTrue(muestra(p, h.getString(R.string.ayuda5)));
		h.findViewById(R.id.bdemo).performClick();
		assertTrue(h.isFinishing());
		assertTrue(shadowOf(h).getResultIntent().getBooleanExtra("demo", false));
		assertEquals(Activity.RESULT_OK, shadowOf(h).getResultCode());
	}

	/**
	 * Depth-first search for a TextView showing exactly the given text; it stops at the first
	 * match, and any other kind of view gives false.
	 */
	private static boolean muestra(View v, String texto) {
		if (v instanceof TextView) return ((TextView) v).getText().toString().equals(texto);
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				if (muestra(((android.view.ViewGroup) v).getChildAt(i), texto)) return true;
		return false;
	}
}
