/*
 * Drives the online turn-based screen for two fresh players, ana and bea, each on their own
 * OnlineActivity, through the opponent picker, a notification id, the inbox and the menu. Games
 * holds one current player for the whole process, so abre and cliente set it before a client
 * connects. GoogleApiClient.connect reads that player once and keeps it until disconnect. The
 * checks cover turn handoff, the prompt after a knock, cancellation, and matching scores and
 * leaderboards on both screens. The last test round-trips DataTurn through persist and unpersist,
 * including a form that writes booleans as 1 and 0.
 */
package com.beltanor.cardrummy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OnlineTest {
	/**
	 * Player ids from Juego.jugadorNuevo, made new before each test so earlier matches and scores
	 * don't carry over.
	 */
	String ana, bea;

	@Before
	public void setUp() {
		// Set before any activity is built, so every screen in the test reads the same speed and
		// animation setting.
		Juego.prefs().edit().putInt("vel", 40).putBoolean("animacion", true).commit();
		bea = Juego.jugadorNuevo();
		ana = Juego.jugadorNuevo();
	}

	/** The online screen as the menu (or, with an id, a notification) opens it, signed in as player. */
	static OnlineActivity abre(String player, String id) {
		// Must come before the activity is built, because its client's connect takes
		// Games.signedInPlayer once and keeps it.
		Games.setCurrentPlayer(player);
		Intent in = Juego.intent(OnlineActivity.class, false).putExtra("Initonl", 10);
		// With an id the screen opens that match at once, as the second screen does with the first
		// one's match id.
		if (id != null) in.putExtra("Id", id);
		OnlineActivity a = Robolectric.buildActivity(OnlineActivity.class, in).setup().get();
		Juego.idle(100);
		return a;
	}

	/** ana starts a match against bea through the opponent picker. */
	OnlineActivity crea() {
		OnlineActivity a = abre(ana, null);
		// Opened without an id, the screen shows the matchup layout, which holds the start button.
		assertEquals(View.VISIBLE, a.findViewById(R.id.matchup_layout).getVisibility());
		a.findViewById(R.id.startMatchButton).performClick();
		a.jugemp = a.jugact = a.hjug;
		// The start button launches the picker for a result; the reply below answers it as the
		// user would, with RESULT_OK and a players list holding only bea.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("players", new ArrayList<String>(Arrays.asList(bea))));
		Juego.idle(200);
		return a;
	}

	@Test
	public void twoPlayersPlayAMatchToOneHundred() {
		OnlineActivity a = crea();
		OnlineActivity b = abre(bea, a.mMatch.getMatchId());
		// Exactly one of the two screens holds the turn, and the seats are complementary, 0 and 1.
		assertTrue(a.isDoingTurn != b.isDoingTurn);
		assertEquals(1 - a.hjug, b.hjug);
		boolean knocked = false;
		// The loop is bounded at 3000 rounds so a match that never completes fails the checks
		// instead of hanging. Each round plays for whichever screen holds the turn; if neither
		// does while a turn is in flight, it only waits.
		for (int i = 0; i < 3000 && a.mMatch.getStatus() == TurnBasedMatch.MATCH_STATUS_ACTIVE; i++) {
			OnlineActivity t = a.isDoingTurn ? a : b.isDoingTurn ? b : null;
			if (t != null) {
				// Records whether any turn began with cerrado set, so the match is known to have
				// gone through a knock.
				knocked |= t.cerrado;
				Juego.juega(t);
			}
			Juego.idle(100);
		}
		// A last wait lets the final turn's update reach both screens before their fields are
		// compared.
		Juego.idle(500);
		assertTrue(knocked);
		assertEquals(TurnBasedMatch.MATCH_STATUS_COMPLETE, a.mMatch.getStatus());
		assertEquals(a.npunts, b.npunts);
		// The last score row of each seat sits at index npunts - 1; with npunts 4 both screens
		// must agree on punts[3] for seats 0 and 1.
		for (int j = 0; j < 2; j++) assertEquals(a.puntuacion[j].punts[a.npunts - 1], b.puntuacion[j].punts[b.npunts - 1]);
		assertEquals(1, a.onpar);
		assertEquals(1, b.onpar);
		// One match each and exactly one winner between them, so a's hands won must equal b's
		// hands lost.
		assertEquals(1, a.opargan + b.opargan);
		assertEquals(a.onman, b.onman);
		assertEquals(a.omangan, b.omanper);
		// Leaderboard scores are kept under "player:leaderboard" keys.
		assertEquals((long) a.onpar, (long) Games.Leaderboards.scores.get(ana + ":lb_partidas_jugadas"));
		assertEquals((long) b.onman, (long) Games.Leaderboards.scores.get(bea + ":lb_manos_jugadas"));
	}

	@Test
	public void aMatchOpenedByIdWaitsThenAKnockAfterAPileDrawPromptsIt() {
		OnlineActivity a = crea();
		OnlineActivity b = abre(bea, a.mMatch.getMatchId());
		assertFalse(b.isDoingTurn);
		// Gives a fixed hand and a known top card for the pile, so the pile draw and the knock
		// below act on known cards.
		Juego.mano(a, a.hjug, 2, 1, 3, 1, 4, 1, 7, 2, 7, 3, 7, 4, 9, 3, 10, 3, 11, 3, 13, 4);
		a.cardes = Juego.c(a, 1, 2);
		a.onClick(a.Idescu);
		Juego.idle(300);
		a.findViewById(R.id.buttonCerrar).performClick();
		a.findViewById(R.id.buttonOK).performClick();
		// Pausing b and resuming it after the wait makes it pick up the turn a sent meanwhile;
		// afterwards no update is left scheduled.
		b.onPause();
		Juego.idle(500);
		b.onResume();
		assertFalse(b.tscheduled);
		assertTrue(b.isDoingTurn);
		assertEquals(View.GONE, b.findViewById(R.id.progressLayout).getVisibility());
		// b is prompted with poncartas, with OK and the first combination button shown.
		assertEquals(b.getString(R.string.poncartas), ((TextView) b.findViewById(R.id.Mens)).getText().toString());
		assertEquals(View.VISIBLE, b.findViewById(R.id.buttonOK).getVisibility());
		assertEquals(View.VISIBLE, b.findViewById(R.id.buttonComb0).getVisibility());
	}

	@Test
	public void aMatchIsCancelledFromTheMenu() {
		// b is opened before the match exists, so it is on screen when ana's invitation arrives
		// and shows the toast.
		OnlineActivity b = abre(bea, null);
		OnlineActivity a = crea();
		assertTrue(ShadowToast.showedToast("Invitation from " + ana));
		String id = a.mMatch.getMatchId();
		shadowOf(a).clickMenuItem(R.id.cancelar);
		// The cancel menu item asks first; only the positive button cancels.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Juego.idle(100);
		assertEquals(a.getString(R.string.osecancelada), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.matchup_layout).getVisibility());
		Games.setCurrentPlayer(ana);
		GoogleApiClient g = cliente();
		final int[] estado = new int[1];
		// The lambda can't assign a local, so the status goes into a one-element array; it is read
		// back through a new client signed in as ana.
		Games.TurnBasedMultiplayer.loadMatch(g, id).setResultCallback(r -> estado[0] = r.getMatch().getStatus());
		Juego.idle(10);
		assertEquals(TurnBasedMatch.MATCH_STATUS_CANCELED, estado[0]);
		// b only saw the invitation and never holds the match.
		assertTrue(b.mMatch == null);
	}

	/**
	 * The client signs in as whoever Games names as current at the moment connect is called.
	 */
	static GoogleApiClient cliente() {
		GoogleApiClient g = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();
		g.connect();
		return g;
	}

	@Test
	public void signOutInAndCheckGamesOpensAMatchFromTheInbox() {
		OnlineActivity a = crea();
		// a plays at most five turns, and only while it holds the turn, so the match has moved on
		// before bea looks at it.
		for (int i = 0; i < 5 && a.isDoingTurn; i++) {
			Juego.juega(a);
			Juego.idle(200);
		}
		OnlineActivity b = abre(bea, null);
		final TurnBasedMatch[] m = new TurnBasedMatch[1];
		// The match is fetched before sign-out so it can be handed back later as the inbox result.
		Games.TurnBasedMultiplayer.loadMatch(b.mGoogleApiClient, a.mMatch.getMatchId()).setResultCallback(r -> m[0] = r.getMatch());
		Juego.idle(10);
		b.findViewById(R.id.sign_out_button).performClick();
		assertEquals(View.VISIBLE, b.findViewById(R.id.login_layout).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.matchup_layout).getVisibility());
		b.findViewById(R.id.sign_in_button).performClick();
		Juego.idle(100);
		assertEquals(View.VISIBLE, b.findViewById(R.id.matchup_layout).getVisibility());
		b.findViewById(R.id.checkGamesButton).performClick();
		Intent inbox = shadowOf(b).getNextStartedActivityForResult().intent;
		// The inbox result carries the chosen match under EXTRA_TURN_BASED_MATCH.
		shadowOf(b).receiveResult(inbox, Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_TURN_BASED_MATCH, m[0]));
		Juego.idle(500);
		assertEquals(m[0].getMatchId(), b.mMatch.getMatchId());
		assertTrue(b.isDoingTurn);
		assertEquals(View.VISIBLE, b.findViewById(R.id.LayoutP).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.LayoutNoturno).getVisibility());
		// Each screen's next participant is "p_" followed by the other player's id.
		assertEquals("p_" + bea, a.getNextParticipantId());
		assertEquals("p_" + ana, b.getNextParticipantId());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void menuCountsTurnsAndInvitationsAndOpensAMatchFromAHint() {
		Games.setCurrentPlayer(ana);
		GoogleApiClient g = cliente();
		final TurnBasedMatch[] m = new TurnBasedMatch[1];
		// ana invites bea and then passes the turn to her with a one-byte payload, so bea's menu
		// has one match on turn and one invitation.
		Games.TurnBasedMultiplayer.createMatch(g, TurnBasedMatchConfig.builder().addInvitedPlayers(new ArrayList<String>(Arrays.asList(bea))).build())
		.setResultCallback(r -> m[0] = r.getMatch());
		Juego.idle(10);
		Games.TurnBasedMultiplayer.takeTurn(g, m[0].getMatchId(), new byte[] { 1 }, "p_" + bea);
		Games.setCurrentPlayer(bea);
		MainActivity menu = null;
		// Both landscape and portrait are checked; menu keeps the last one built, portrait, for
		// the hint step.
		for (String pantalla : new String[] { "w640dp-h360dp", "w360dp-h640dp" }) {
			RuntimeEnvironment.setQualifiers(pantalla);
			menu = Robolectric.buildActivity(MainActivity.class).setup().get();
			Juego.idle(100);
			assertEquals(menu.getString(R.string.turno1partida), ((TextView) menu.findViewById(R.id.TVTurno)).getText().toString());
			assertEquals(menu.getString(R.string.turno1invitacion), ((TextView) menu.findViewById(R.id.TVInv)).getText().toString());
			int[] inv = new int[2], entrada = new int[2];
			menu.findViewById(R.id.TVInv).getLocationInWindow(inv);
			menu.findViewById(R.id.RelativeLayout1).getLocationInWindow(entrada);
			// The invitation label's top plus one line height must not pass the entry's bottom;
			// with the entry at y 200 and 80 high, that sum must be at most 280.
			assertTrue("both labels fit entry 1", inv[1] + ((TextView) menu.findViewById(R.id.TVInv)).getLineHeight() <= entrada[1] + menu.findViewById(R.id.RelativeLayout1).getHeight());
		}
		Bundle hint = new Bundle();
		hint.putParcelable(Multiplayer.EXTRA_TURN_BASED_MATCH, m[0]);
		// A connection hint that carries a match opens OnlineActivity with that match's id under
		// "Id", the same extra abre uses.
		menu.onConnected(hint);
		Intent abre = shadowOf(menu).getNextStartedActivity();
		assertEquals(OnlineActivity.class.getName(), abre.getComponent().getClassName());
		assertEquals(m[0].getMatchId(), abre.getStringExtra("Id"));
	}

	@Test
	public void dataTurnKeepsTheWholeStateAndReadsTheOlderForm() throws Exception {
		OnlineActivity.DataTurn d = new OnlineActivity.DataTurn();
		// Fields get values other than their defaults, so a field that persist or unpersist drops
		// shows up in the checks.
		d.nbars = 1; d.njugs = 2; d.npunts = 2; d.ncarta = 31; d.hjug = 1; d.cerrado = true; d.jugcerr = 0;
		d.puntuacion[1].punts[1] = 57; d.ligada[0][4] = 3; d.esc[1][2] = true; d.puesta[1][9].bol = true;
		d.cartasjug[0][3].valor = 12; d.cartasjug[0][3].palo = 4; d.carta[51].valor = 13; d.mens = "hola";
		OnlineActivity.DataTurn e = OnlineActivity.DataTurn.unpersist(d.persist());
		// Both byte arrays are read as UTF-16 text and compared whole.
		assertEquals(new String(d.persist(), "UTF-16"), new String(e.persist(), "UTF-16"));
		assertEquals(57, e.puntuacion[1].punts[1]);
		assertEquals(12, e.cartasjug[0][3].valor);

		JSONObject viejo = new JSONObject(new String(d.persist(), "UTF-16"));
		for (java.util.Iterator<String> k = viejo.keys(); k.hasNext();) {
			String key = k.next();
			// Each top-level key whose value is a Boolean is rewritten as 1 or 0, giving the older
			// form; it is then encoded as UTF-8, unlike persist's UTF-16.
			if (viejo.get(key) instanceof Boolean) viejo.put(key, viejo.getBoolean(key) ? 1 : 0);
		}
		OnlineActivity.DataTurn f = OnlineActivity.DataTurn.unpersist(viejo.toString().getBytes(Charset.forName("UTF-8")));
		assertTrue(f.cerrado);
		assertTrue(f.esc[1][2]);
		assertEquals(31, f.ncarta);

		viejo = new JSONObject(new String(d.persist(), "UTF-16"));
		// An npunts of 52 makes unpersist give up on the whole data: npunts comes back 0 and
		// cerrado false, although the source had it true.
		viejo.put("npunts", 52);
		OnlineActivity.DataTurn g = OnlineActivity.DataTurn.unpersist(viejo.toString().getBytes(Charset.forName("UTF-16")));
		assertEquals(0, g.npunts);
		assertFalse(g.cerrado);
		// Null input still yields a DataTurn object.
		assertNotNull(OnlineActivity.DataTurn.unpersist(null));
	}
}
