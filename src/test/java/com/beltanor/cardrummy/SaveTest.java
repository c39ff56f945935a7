/*
 * Tests saving, loading, pausing, abandoning and the demo on the offline game screen, Activity1.
 * enJuego plays until a hand has been scored and the bottom seat must discard. estado then has the
 * game save under a prefix and collects those keys, so two screens can be compared map to map.
 * Resumable state lives under the "Root" prefix; finishing or abandoning sets Rootncartas to 0.
 */
package com.beltanor.cardrummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SaveTest {
	@Before
	public void setUp() {
		Juego.jugadorNuevo();
		// Clearing preferences keeps one test's saved game from leaking into the next; animation
		// is off to shorten play.
		Juego.prefs().edit().clear().putInt("vel", 40).putBoolean("animacion", false).commit();
	}

	/** Plays until the bottom seat has drawn in the second hand or later, with a knock behind it. */
	static ActivityController<Activity1> enJuego() {
		ActivityController<Activity1> c = Juego.abre(Juego.intent(Activity1.class, true));
		Activity1 a = c.get();
		// Stops after at most 4000 rounds, or once a hand is scored, it is the bottom seat's turn
		// and echar is set.
		for (int i = 0; i < 4000 && !(a.npunts > 0 && a.miturno() && a.echar); i++) {
			if (a.miturno()) Juego.juega(a);
			Juego.idle(50);
		}
		return c;
	}

	/** Everything the game saves, read back by key under prefix pre. */
	static Map<String, Object> estado(Activity1 a, String pre) {
		a.guardapartida(pre);
		Map<String, Object> m = new TreeMap<String, Object>();
		// Keys under pre + "online" are left out, and the prefix is cut off, so saves under "A"
		// and "B" compare equal; TreeMap keeps the keys sorted.
		for (Map.Entry<String, ?> e : Juego.prefs().getAll().entrySet())
			if (e.getKey().startsWith(pre) && !e.getKey().startsWith(pre + "online")) m.put(e.getKey().substring(pre.length()), e.getValue());
		return m;
	}

	@Test
	public void savedGameLoadsExactlyAndPlaysOn() {
		Activity1 a = enJuego().get();
		shadowOf(a).clickMenuItem(R.id.grabar);
		assertEquals(a.getString(R.string.grabada), ShadowToast.getTextOfLatestToast());
		// A save writes a nonzero ncartas.
		assertTrue(Juego.prefs().getInt("ncartas", 0) != 0);
		Map<String, Object> antes = estado(a, "A");
		// "Cargar" loads the saved game instead of starting a new one.
		Activity1 b = Juego.abre(Juego.intent(Activity1.class, false).putExtra("Cargar", true)).get();
		assertEquals(antes, estado(b, "B"));
		for (int i = 0; i < 11; i++) assertEquals(a.cartasjug[0][i].getbitmapname(), b.cartasjug[0][i].getbitmapname());
		assertTrue(b.miturno());
		// Discarding the best card clears echar, so the loaded game accepts play.
		b.onClick(b.Bcartas[b.mejordescarte(0)]);
		assertFalse(b.echar);
	}

	@Test
	public void pauseKeepsTheGameForResumeAndAFinishClearsIt() {
		ActivityController<Activity1> c = enJuego();
		Activity1 a = c.get();
		c.pause();
		// Pausing saves under the "Root" prefix, with Rootonline false for an offline game.
		assertEquals(a.ncarta, Juego.prefs().getInt("Rootncartas", 0));
		assertFalse(Juego.prefs().getBoolean("Rootonline", true));
		Map<String, Object> antes = estado(a, "A");
		Activity1 b = Juego.abre(Juego.intent(Activity1.class, false)).get();
		assertEquals(antes, estado(b, "B"));
		b.finish();
		Juego.idle(10);
		assertTrue(b.isFinishing());
		// Pausing a finishing screen sets Rootncartas to 0, so there is nothing left to resume.
		b.onPause();
		assertEquals(0, Juego.prefs().getInt("Rootncartas", -1));
	}

	@Test
	public void abandonAsksThenLeavesWithNothingToResume() {
		ActivityController<Activity1> c = enJuego();
		Activity1 a = c.get();
		shadowOf(a).clickMenuItem(R.id.cancelar);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The abandon menu item asks first; after the positive button the screen finishes, and the
		// pause that follows leaves nothing saved.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Juego.idle(10);
		assertTrue(a.isFinishing());
		c.pause();
		assertEquals(0, Juego.prefs().getInt("Rootncartas", -1));
	}

	@Test
	public void demoPlaysBothSeatsAndLeavesRecordsAlone() {
		Intent in = Juego.intent(Activity1.class, false).putExtra("Demo", true);
		ActivityController<Activity1> c = Juego.abre(in);
		Activity1 a = c.get();
		// Waits at most 400 times 100 for three scored hands.
		for (int i = 0; i < 400 && a.npunts < 3; i++) Juego.idle(100);
		assertTrue(a.npunts >= 3);
		assertFalse(a.miturno());
		// A demo adds nothing to the hand and game counters and never hands the turn to the bottom
		// seat.
		assertEquals(0, a.nman + a.npar + a.pnman);
		assertEquals(a.getString(R.string.cpu) + " 1", a.nombres[0]);
		c.pause();
		assertEquals(0, Juego.prefs().getInt("Rootncartas", 0));
		// A demo saves no resumable game and leaves the "Escoba" records unchanged.
		assertEquals(0, a.getSharedPreferences("Escoba", 0).getInt("Records_Nmanos", 0));
	}
}
