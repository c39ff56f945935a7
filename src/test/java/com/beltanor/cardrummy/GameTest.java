/*
 * Robolectric tests that drive the gin game activity through whole games, single moves and fixed
 * scoring tables. setUp registers a fresh player, saves speed and animation options, then opens a
 * new two-player game through the Juego helpers. Tests then overwrite hands with mano, turno or
 * mesa, act through pulsa, button clicks and onClick, and read the activity's fields, its message
 * view and toasts. Juego.idle advances the main looper so posted CPU moves and timers run.
 */
package com.beltanor.cardrummy;

import static com.beltanor.cardrummy.Juego.c;
import static com.beltanor.cardrummy.Juego.mano;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The 360x640 dp qualifiers match the Width and Height extras that Juego.intent sends; the layout
 * check in the knock test depends on this screen size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GameTest {
	Activity1 a;

	@Before
	public void setUp() {
		// A new player id keeps state saved for players in earlier tests out of this one.
		Juego.jugadorNuevo();
		// Speed 40 with animation off lets moves finish within short idle periods; commit writes
		// synchronously, so the activity opened next already reads these values.
		Juego.prefs().edit().putInt("vel", 40).putBoolean("animacion", false).commit();
		// Passing true adds the new-game extras: two players, Nbars 1, Descu true and Reeng false.
		a = Juego.abre(Juego.intent(Activity1.class, true)).get();
	}

	/** The bottom seat's turn with the given hand, before drawing. */
	private void turno(int... vp) {
		// The fixed hand is written after nuevamano, which deals its own cards, so the test always
		// starts from the cards it chose with seat 0 both starting and on turn.
		a.nuevamano(true, false, 0);
		a.jugemp = a.jugact = 0;
		a.jugpaso = true;
		mano(a, 0, vp);
	}

	private String mens() {
		return ((TextView) a.findViewById(R.id.Mens)).getText().toString();
	}

	@Test
	public void wholeGameAgainstTheCpuReachesOneHundredAndRecordsIt() {
		int steps = 0;
		// Loops until at least one hand is scored and the top total reaches 100; the 4000-step cap
		// makes a stuck game fail instead of hanging, and each 50 ms idle lets the CPU seat move.
		while (a.npunts == 0 || a.maxpuntos() < 100) {
			assertTrue("the game goes on", ++steps < 4000);
			if (a.miturno()) Juego.juega(a);
			Juego.idle(50);
		}
		// Last entries of the two score tracks, that is, the game's final totals.
		int yo = a.puntuacion[0].punts[a.npunts - 1], cpu = a.puntuacion[1].punts[a.npunts - 1];
		assertTrue(yo >= 100 || cpu >= 100);
		assertEquals(1, a.npar);
		assertEquals(1, a.pnpar);
		// pargan counts games won by seat 0, so a tie counts as a loss here.
		assertEquals(yo > cpu ? 1 : 0, a.pargan);
		assertEquals(a.mangan + a.manper, a.nman);
		assertTrue(a.nman > 0 && a.nman <= a.npunts);
		// ncartas back at 0 means no saved game is left once the game ends.
		assertEquals(0, Juego.prefs().getInt("ncartas", 0));
		assertEquals(a.npar, a.getSharedPreferences("Escoba", 0).getInt("Records_Npartidas", 0));
	}

	@Test
	public void pulsaReturnsWhatTheMoveEnded() {
		turno(1, 1, 5, 2, 9, 3, 13, 4, 2, 1, 6, 2, 10, 3, 12, 4, 3, 1, 7, 2);
		a.jugpaso = false;
		a.ncarta = 21;
		// With 21 cards dealt and jugpaso false, passing returns 3 and hands the turn to seat 1.
		assertEquals(3, a.pulsa(Activity1.PASAR));
		assertEquals(1, a.jugact);
		a.jugact = 0;
		assertEquals(0, a.pulsa(Activity1.PASAR));
		Activity1.tcarta arriba = a.cardes;
		// Taking the discard returns 2 and puts the old top card in slot 10 as the eleventh card.
		assertEquals(2, a.pulsa(Activity1.DESCU));
		assertSame(arriba, a.cartasjug[0][10]);
		assertEquals(0, a.pulsa(Activity1.MONTON));
		// Once a card is drawn, the stock no longer answers (0); discarding slot 3 returns 1 and
		// leaves one card on the discard pile.
		assertEquals(1, a.pulsa(3));
		assertEquals(0, a.ncarq - 1);
		a.jugact = 0;
		int antes = a.ncarta;
		assertEquals(0, a.pulsa(Activity1.MONTON));
		// ncarta counts cards dealt from the 52-card deck, so drawing from the stock raises it by
		// one.
		assertEquals(antes + 1, a.ncarta);
		a.ncarta = 50;
		int[] total = { a.puntuacion[0].punts[0], a.npunts };
		// With 50 cards dealt, discarding slot 10 returns 4, records a scored hand and shows the
		// finmonton message.
		assertEquals(4, a.pulsa(10));
		assertEquals(total[1] + 1, a.npunts);
		assertEquals(getString(R.string.finmonton), mens());
	}

	private String getString(int id) {
		return a.getString(id);
	}

	@Test
	public void meldsAndDeadwood() {
		// Melds 2-3-4 of suit 1, three sevens and 9-10-J of suit 3; only the ace and king of suit
		// 4 stay loose, so deadwood is 1 + 10 = 11, and dropping slot 10 (the king) leaves 1.
		mano(a, 0, 2, 1, 3, 1, 4, 1, 7, 2, 7, 3, 7, 4, 9, 3, 10, 3, 11, 3, 1, 4, 13, 4);
		int[] asig = Activity1.mejoresligas(a.cartasjug[0], 11);
		assertEquals(0, asig[9]);
		assertEquals(0, asig[10]);
		assertEquals(11, Activity1.deadwood(a.cartasjug[0], asig, 11));
		assertEquals(1, a.deadwoodsin(0, 10));
		assertEquals(10, a.mejordescarte(0));
		mano(a, 0, 5, 1, 5, 2, 5, 3, 5, 4, 4, 1, 6, 1);
		int[] set = Activity1.mejoresligas(a.cartasjug[0], 6);
		// Four fives leave the 4 and 6 loose (10 points), while the run 4-5-6 plus the three other
		// fives leaves 0.
		assertEquals("a run and a set of three beat the set of four", 0, Activity1.deadwood(a.cartasjug[0], set, 6));
		java.util.List<Activity1.tcarta> l = new java.util.ArrayList<Activity1.tcarta>();
		l.add(c(a, 12, 2)); l.add(c(a, 13, 2)); l.add(c(a, 1, 2));
		// Q-K-A of one suit is not a run: the ace only counts low.
		assertFalse("no run around the corner", Activity1.esliga(l));
	}

	@Test
	public void knockOverTenIsRefusedWithAMessage() {
		// Only A-2-3 of suit 1 melds here, so even after any discard the deadwood stays far above
		// 10; echar set puts the turn at the discard step.
		turno(1, 1, 5, 2, 9, 3, 13, 4, 2, 1, 6, 2, 10, 3, 12, 4, 3, 1, 7, 2);
		a.cartasjug[0][10] = c(a, 13, 1);
		a.echar = true;
		a.findViewById(R.id.buttonCerrar).performClick();
		assertFalse(a.pcerrar);
		assertEquals(getString(R.string.nocerrar), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void knockWithChosenMeldsRefusesAnInvalidOneThenDiscardsFaceDown() {
		// After discarding the king of suit 4, only the ace of suit 4 stays loose (1 point), so
		// the knock is accepted and the meld buttons appear.
		turno(2, 1, 3, 1, 4, 1, 7, 2, 7, 3, 7, 4, 9, 3, 10, 3, 11, 3, 1, 4);
		a.cartasjug[0][10] = c(a, 13, 4);
		a.echar = true;
		a.findViewById(R.id.buttonCerrar).performClick();
		assertTrue(a.pcerrar);
		Juego.idle(10);
		assertTrue("the score stays clear of the message", a.findViewById(R.id.textPartida).getBottom() < a.findViewById(R.id.Mens).getTop());
		assertEquals(View.VISIBLE, a.findViewById(R.id.buttonComb2).getVisibility());
		a.findViewById(R.id.buttonComb0).performClick();
		// Adding the seven in slot 3 to meld 0 is refused with combmal; the same card in meld 1 is
		// accepted and ends the knock.
		a.onClick(a.Bcartas[3]);
		a.findViewById(R.id.buttonOK).performClick();
		assertEquals(getString(R.string.combmal), ShadowToast.getTextOfLatestToast());
		assertFalse(a.cerrado);
		a.findViewById(R.id.buttonComb1).performClick();
		a.onClick(a.Bcartas[3]);
		a.findViewById(R.id.buttonOK).performClick();
		assertTrue(a.cerrado);
		assertEquals(0, a.jugcerr);
		assertTrue(a.ddorso);
		// The king was the discard, laid face down, and the knock is not gin because the ace still
		// counts.
		assertEquals(13, a.cardes.valor);
		assertFalse(a.menos[0]);
		assertEquals(1, a.jugact);
	}

	@Test
	public void ginIsScoredWithoutLayingOff() {
		// Every card melds once the king in slot 10 goes, with 9-10-J-Q of suit 3 as a four-card
		// run, so this is gin.
		turno(2, 1, 3, 1, 4, 1, 7, 2, 7, 3, 7, 4, 9, 3, 10, 3, 11, 3, 12, 3);
		a.cartasjug[0][10] = c(a, 13, 4);
		// Seat 1 holds the 8 of suit 3, which could extend the 9-Q run, and melds nothing, so all
		// ten of its cards count.
		mano(a, 1, 8, 3, 1, 2, 5, 2, 6, 2, 8, 4, 10, 4, 12, 1, 13, 1, 1, 1, 2, 4);
		a.echar = true;
		a.findViewById(R.id.buttonCerrar).performClick();
		a.findViewById(R.id.buttonOK).performClick();
		assertTrue(a.menos[0]);
		// Waits up to ten 50 ms steps for the hand to be scored.
		for (int i = 0; i < 10 && a.npunts == 0; i++) Juego.idle(50);
		assertEquals(1, a.npunts);
		assertFalse("no lay-off on gin: the 8 of hearts stays loose", a.puesta[1][0].bol);
		// Gin bonus 20 plus seat 1's deadwood: 8+1+5+6+8, then 10 each for the 10, queen and king,
		// then 1+2, for 81.
		assertEquals(20 + 8 + 1 + 5 + 6 + 8 + 10 + 10 + 10 + 1 + 2, a.puntuacion[0].punts[0]);
	}

	/** Knocker 0 melds the first cards; the rest is deadwood. Defender 1 the same. */
	private void mesa(int[] k, int nk, int[] d, int nd) {
		// A hand where seat 0 has already knocked, built without playing it.
		a.nuevamano(true, false, 0);
		mano(a, 0, k);
		mano(a, 1, d);
		a.jugcerr = 0;
		a.cerrado = true;
		for (int i = 0; i < 10; i++) {
			// Melded cards go to meld numbers in threes: slots 0-2 get 1, 3-5 get 2, 6-8 get 3,
			// and slot 9 is capped at 3, so a tenth melded card joins the third meld.
			a.ligada[0][i] = i < nk ? Math.min(3, 1 + i / 3) : 0;
			a.ligada[1][i] = i < nd ? Math.min(3, 1 + i / 3) : 0;
		}
		for (int c = 0; c < 3; c++) a.esc[0][c] = a.esc[1][c] = true;
		// All ten cards melded marks the knock as gin.
		a.menos[0] = nk == 10;
	}

	/**
	 * Runs 2-4 of suit 1, 5-7 of suit 2 and 8-J of suit 3, which match mesa's grouping when all
	 * ten are melded.
	 */
	private static final int[] RUNS = { 2, 1, 3, 1, 4, 1, 5, 2, 6, 2, 7, 2, 8, 3, 9, 3, 10, 3, 11, 3 };

	@Test
	public void handScoresKnockUndercutAndGin() {
		// Only the 2-3-4 of suit 4 melds; the rest is 10+10+10+1+6+8+9 = 54 deadwood.
		int[] def = { 2, 4, 3, 4, 4, 4, 13, 1, 12, 2, 11, 4, 1, 3, 6, 3, 8, 4, 9, 2 };
		mesa(new int[] { 2, 1, 3, 1, 4, 1, 5, 2, 6, 2, 7, 2, 8, 3, 9, 3, 10, 3, 1, 2 }, 9, def, 3);
		a.sumpuns(100);
		assertEquals("knock: 54-1", 53, a.puntuacion[0].punts[0]);
		// Clearing npunts makes the next hand's score land at index 0 again.
		a.npunts = 0;
		mesa(new int[] { 2, 1, 3, 1, 4, 1, 5, 2, 6, 2, 7, 2, 8, 3, 9, 3, 10, 3, 6, 4 }, 9, new int[] { 2, 4, 3, 4, 4, 4, 10, 1, 10, 2, 10, 4, 1, 3, 2, 3, 3, 3, 5, 3 }, 9);
		a.sumpuns(100);
		// The knocker keeps the 6 of suit 4 loose while the defender keeps only a 5, so the
		// defender scores 6 - 5 plus a 10 bonus.
		assertEquals("undercut: 6-5 plus 10", 11, a.puntuacion[1].punts[0]);
		assertEquals(0, a.puntuacion[0].punts[0]);
		a.npunts = 0;
		mesa(RUNS, 10, def, 3);
		a.sumpuns(100);
		assertEquals("gin: 20 plus 54", 74, a.puntuacion[0].punts[0]);
		assertEquals("You won the hand: 74", mens());
	}

	@Test
	public void scoringRulesBigGinAndGameBonus() {
		a.p11cartas = true;
		a.pganador = false;
		mesa(RUNS, 10, new int[] { 2, 4, 3, 4, 4, 4, 13, 1, 12, 2, 11, 4, 1, 3, 6, 3, 8, 4, 9, 2 }, 3);
		a.puscomb[0][2] = true;
		a.cardes = c(a, 12, 3);
		a.sumpuns(100);
		// With p11cartas and a queen of suit 3 on the discard pile to extend the 8-J run, gin
		// scores 6 more than the 74 of plain gin.
		assertEquals("big gin: 20 + 54 + 6", 80, a.puntuacion[0].punts[0]);
		a.pganador = true;
		a.puntuacion[0].punts[0] = 90;
		// npunts is not cleared, so this hand is the second entry and adds to the 90 forced into
		// the first.
		mesa(RUNS, 10, new int[] { 2, 4, 3, 4, 4, 4, 13, 1, 12, 2, 11, 4, 1, 3, 6, 3, 8, 4, 9, 2 }, 3);
		a.p11cartas = false;
		a.sumpuns(100);
		// 90 + 74 passes 100, and with pganador on the game bonus of 100 is added, giving 264; the
		// game is then recorded as won, and 264 becomes the best game score.
		assertEquals("game bonus: 90 + 74 + 100", 264, a.puntuacion[0].punts[1]);
		assertEquals("You won the game!", mens());
		assertEquals(1, a.npar);
		assertEquals(1, a.pargan);
		assertEquals(264, a.mejparjug);
		assertEquals(0, a.mejparord);
	}

	@Test
	public void layOffExtendsRunsAndSetsOfThreeOnly() {
		// The knocker melds 5-7 of suit 1, three nines and A-3 of suit 2; the defender holds 4, 8,
		// 9 and 10 of suit 1 and melds nothing.
		mesa(new int[] { 5, 1, 6, 1, 7, 1, 9, 2, 9, 3, 9, 4, 1, 2, 2, 2, 3, 2, 1, 1 }, 9, new int[] { 4, 1, 8, 1, 9, 1, 10, 1 }, 0);
		a.esc[0][1] = false;
		a.puscomb[0][0] = a.puscomb[0][1] = a.puscomb[0][2] = true;
		// cabe returns the index of the meld the card extends, or -1 when none fits: the 4 and 8
		// extend the run, the 9 joins the set, and the 10 fits nowhere yet.
		assertEquals(0, a.cabe(c(a, 4, 1), 0));
		assertEquals(0, a.cabe(c(a, 8, 1), 0));
		assertEquals(1, a.cabe(c(a, 9, 1), 0));
		assertEquals(-1, a.cabe(c(a, 10, 1), 0));
		a.puesta[1][2].bol = true;
		a.puesta[1][2].jugpues = 0;
		a.puesta[1][2].comb = 2;
		// Laying the defender's 9 onto comb 2, the set that cabe reported as 1, makes it four
		// cards, so it takes no more.
		assertEquals("a set of four takes no more", -1, a.cabe(c(a, 9, 1), 0));
		a.puesta[1][1].bol = true;
		a.puesta[1][1].jugpues = 0;
		a.puesta[1][1].comb = 1;
		// Once the 8 sits on comb 1, the run reported as 0, the 9 extends it.
		assertEquals("the run now ends at 8", 0, a.cabe(c(a, 9, 1), 0));
	}

	@Test
	public void humanLaysOffAfterTheCpuKnocks() {
		a.nuevamano(true, false, 0);
		a.jugemp = 1;
		// Discarding the king in slot 10 leaves the CPU only the 2 of suit 3 loose, so it knocks.
		mano(a, 1, 5, 1, 6, 1, 7, 1, 9, 2, 9, 3, 9, 4, 1, 2, 2, 2, 3, 2, 2, 3);
		a.cartasjug[1][10] = c(a, 13, 3);
		mano(a, 0, 4, 1, 8, 1, 10, 4, 12, 4, 13, 1, 5, 3, 6, 4, 11, 2, 12, 1, 3, 3);
		a.jugact = 1;
		a.echar = true;
		a.juegaordenador(1);
		assertTrue(a.cerrado);
		assertEquals(1, a.jugcerr);
		assertEquals(0, a.jugact);
		assertEquals(getString(R.string.poncartas), mens());
		a.findViewById(R.id.buttonOK).performClick();
		assertTrue(a.poniendo);
		a.onClick(a.Bcartas[0]);
		a.onClick(a.Bcartas[1]);
		a.onClick(a.Bcartas[2]);
		// The 4 and 8 of suit 1 go onto the CPU's 5-7 run; the 10 of suit 4 in slot 2 fits
		// nowhere, so it shows nocabe and stays in hand.
		assertEquals(getString(R.string.nocabe), ShadowToast.getTextOfLatestToast());
		assertTrue(a.puesta[0][0].bol && a.puesta[0][1].bol);
		a.findViewById(R.id.buttonOK).performClick();
		assertEquals(1, a.npunts);
		// The human's remaining deadwood: 10, queen and king at 10 each, then 5, 6, jack and
		// queen, then 3, which is 64; the CPU scores it minus its own 2.
		int dd = 10 + 10 + 10 + 5 + 6 + 10 + 10 + 3;
		assertEquals(dd - 2, a.puntuacion[1].punts[0]);
	}

	@Test
	public void cpuTakesUsefulCardsDiscardsHighDeadwoodAndKnocks() {
		a.nuevamano(true, false, 0);
		mano(a, 1, 5, 1, 6, 1, 9, 2, 9, 3, 13, 4, 12, 2, 1, 3, 2, 4, 3, 2, 11, 1);
		// The 7 of suit 1 completes the 5-6 run, while the 10 of suit 3 helps nothing.
		assertTrue(a.conviene(1, c(a, 7, 1)));
		assertFalse(a.conviene(1, c(a, 10, 3)));
		a.jugact = 1;
		a.jugpaso = true;
		a.cardes = c(a, 9, 4);
		a.ncarq = 1;
		// The 9 of suit 4 on top of a one-card discard pile makes a third nine, so the CPU takes
		// it into slot 10.
		a.juegaordenador(1);
		assertSame(a.pcardes, a.cartasjug[1][10]);
		assertEquals(9, a.cartasjug[1][10].valor);
		a.juegaordenador(1);
		// The second call discards, and the king goes even though the queen and jack also count
		// 10.
		assertEquals("the king goes", 13, a.cardes.valor);
		assertFalse(a.cerrado);
	}

	@Test
	public void optionsShapeTheTable() {
		// Options are saved before opening a second game, so that activity reads them at start
		// while the one from setUp keeps the defaults.
		Juego.prefs().edit().putBoolean("mospar", false).putInt("mosncartas", 2).putBoolean("tapete", true).putInt("ctapete", 2)
		.putString("TCarta", "50").putBoolean("baraja4C", false).commit();
		Activity1 b = Juego.abre(Juego.intent(Activity1.class, true)).get();
		assertEquals(a.anchoc / 2, b.anchoc);
		assertEquals(View.GONE, b.findViewById(R.id.textPartida).getVisibility());
		// The counter shows cards left in the stock, then the discard pile size.
		assertEquals((52 - b.ncarta) + " / " + b.ncarq, ((TextView) b.findViewById(R.id.TVncartas)).getText().toString());
		assertTrue(b.cardes.getbitmapname().startsWith("carta" + b.cardes.palo));
		assertEquals(0xFF8E1B1B, ((android.graphics.drawable.ColorDrawable) b.findViewById(R.id.juego).getBackground()).getColor());
	}
}
