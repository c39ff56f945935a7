package com.beltanor.cardrummy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: opens the game as the menu does and plays the bottom seat like a person. */
class Juego {
	/** A player never seen by the games-service stand-in, whose state lasts for the whole run. */
	static String jugadorNuevo() {
		// nanoTime keeps ids distinct across tests, since the games service keeps player state for
		// the whole run.
		String id = "p" + System.nanoTime();
		com.google.android.gms.games.Games.setCurrentPlayer(id);
		return id;
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Gin", 0);
	}

	static Intent intent(Class<?> c, boolean nueva) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), c);
		// A fresh start, not a load. Width and Height match the 360x640 dp test screen.
		in.putExtra("Cargar", false);
		in.putExtra("Demo", false);
		in.putExtra("Width", 360);
		in.putExtra("Height", 640);
		// Only a new game gets table settings: two players and the discard pile in use.
		if (nueva) in.putExtra("Njugs", 2).putExtra("Nbars", 1).putExtra("Descu", true).putExtra("Reeng", false);
		return in;
	}

	static ActivityController<Activity1> abre(Intent in) {
		ActivityController<Activity1> c = Robolectric.buildActivity(Activity1.class, in).setup();
		// Setup runs the lifecycle to resume, and the idle then runs work posted during it.
		idle(10);
		return c;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static Activity1.tcarta c(Activity1 a, int valor, int palo) {
		// Cards are coded as valor * 10 + palo, so the king of suit 4 is 134.
		return a.decodifica(valor * 10 + palo);
	}

	/** Puts the given cards (valor, palo pairs) in jug's hand from slot 0. */
	static void mano(Activity1 a, int jug, int... vp) {
		// Slots past the given pairs get cartacero. Slot 10 is the eleventh card held after a
		// draw.
		for (int i = 0; i < 11; i++) a.cartasjug[jug][i] = i < vp.length / 2 ? c(a, vp[2 * i], vp[2 * i + 1]) : a.cartacero;
	}

	/** One move of the bottom seat: lays down, lays off, draws, knocks or discards as a person would. */
	static void juega(Activity1 a) {
		if (a.cerrado && a.hjug != a.jugcerr) {
			// The defender first lays down its best melds. On the next call it tries every card as
			// a lay-off.
			if (!a.poniendo) a.selecciona(Activity1.mejoresligas(a.cartasjug[a.hjug], 11));
			else for (int i = 0; i < 11; i++) a.onClick(a.Bcartas[i]);
			a.findViewById(R.id.buttonOK).performClick();
		} else if (!a.echar) {
			// The discard is taken only when the pile has cards and this one helps the hand.
			a.onClick(a.ncarq > 0 && a.conviene(a.hjug, a.cardes) ? a.Idescu : a.Imonton);
		} else {
			a.findViewById(R.id.buttonCerrar).performClick();
			// If the knock is allowed, OK confirms it. Otherwise the seat discards its best card.
			if (a.pcerrar) a.findViewById(R.id.buttonOK).performClick();
			else a.onClick(a.Bcartas[a.mejordescarte(a.hjug)]);
		}
	}
}
