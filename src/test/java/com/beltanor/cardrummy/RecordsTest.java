/*
 * Checks the records screen: local counts in the "Escoba" preferences fill the tables, and once
 * the client connects, pending records are sent to leaderboards and achievements. Scores and
 * achievement steps are read from Games maps under "player:id" keys.
 */
package com.beltanor.cardrummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	/**
	 * Returns the text of the TextView with the given id on the records screen.
	 */
	private static String celda(records1 r, int id) {
		return ((TextView) r.findViewById(id)).getText().toString();
	}

	@Test
	public void tablesShowPercentagesAndBlanksAndTheSyncSubmitsPendingRecords() {
		String yo = Juego.jugadorNuevo();
		// A score already on the board, later shown in the online column as "3".
		Games.Leaderboards.submitScoreImmediate(connected(), "lb_partidas_ganadas", 3);
		SharedPreferences s = RuntimeEnvironment.getApplication().getSharedPreferences("Escoba", 0);
		s.edit().putInt("Records_Npartidas", 9).putInt("Records_Pganadas", 7).putInt("Records_Pperdidas", 2)
		.putInt("Records_Nmanos", 4).putInt("Records_Mganadas", 3).putInt("Records_Mperdidas", 1)
		.putInt("Records_Mmano", 40).putInt("Records_Mpartidajug", 120).putInt("Records_Mpartidaord", 30).commit();
		records1 r = Robolectric.buildActivity(records1.class).setup().get();
		// Percentages are rounded: 7 of 9 games is 77.8%, shown as 78%, and 3 of 4 hands is 75%.
		assertEquals("7 (78%)", celda(r, R.id.TV_GanadasP));
		assertEquals("3 (75%)", celda(r, R.id.TV_GanadasM));
		assertEquals("120-30", celda(r, R.id.TV_MejorP));
		assertEquals("40", celda(r, R.id.TV_MejorM));
		// Worst-result cells stay blank when no such record was stored.
		assertEquals("", celda(r, R.id.TV_PeorP));
		assertEquals("", celda(r, R.id.TV_PeorM));
		assertEquals("0", celda(r, R.id.OTV_JugadasP));
		// Thirty short waits give the connection and the sync time to finish.
		for (int i = 0; i < 30; i++) Juego.idle(10);
		assertEquals(View.GONE, r.findViewById(R.id.sign_in_button).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.logros).getVisibility());
		assertEquals("3", celda(r, R.id.OTV_GanadasP));
		assertEquals(9L, (long) Games.Leaderboards.scores.get(yo + ":lb_partidas_jugadas_cpu"));
		assertEquals(40L, (long) Games.Leaderboards.scores.get(yo + ":lb_mejor_mano_cpu"));
		// The best game goes to the board as 1000 times the margin plus the player's points: 1000
		// * 90 + 120 = 90120.
		assertEquals("1000 * (120 - 30) + 120", 90120L, (long) Games.Leaderboards.scores.get(yo + ":lb_mejor_partida_cpu"));
		// After the sync the pending counters are reset: games to 0 and best hand to -1000.
		assertEquals(0, s.getInt("RecordsP_Npartidas", -1));
		assertEquals(-1000, s.getInt("RecordsP_Mmano", 0));
		assertEquals(1, (int) Games.Achievements.state.get(yo + ":ach_ganar_partida_contra_cpu"));
		// The 100-wins achievement is given one step per won game, so 7.
		assertEquals(7, (int) Games.Achievements.state.get(yo + ":ach_ganar_100_partidas_cpu"));

		r.findViewById(R.id.TV_PeorM).performClick();
		ShadowActivity.IntentForResult tabla = shadowOf(r).getNextStartedActivityForResult();
		// Tapping a cell opens that cell's leaderboard.
		assertEquals("lb_peor_mano_cpu", tabla.intent.getStringExtra("leaderboard_id"));
		r.findViewById(R.id.logros).performClick();
		assertEquals(1001, shadowOf(r).getNextStartedActivityForResult().requestCode);
		// Once disconnected, tapping records shows the sign-in button and starts no activity.
		r.mGoogleApiClient.disconnect();
		r.findViewById(R.id.records).performClick();
		assertEquals(View.VISIBLE, r.findViewById(R.id.sign_in_button).getVisibility());
		assertTrue(shadowOf(r).getNextStartedActivityForResult() == null);
	}

	@Test
	public void aPendingGameThatLeftTheCpuAtZeroUnlocksItsAchievementBesideABetterBoardGame() {
		String yo = Juego.jugadorNuevo();
		// The board already holds 1000 * 130 + 150 = 130150, more than the local 1000 * 100 + 100
		// = 100100, yet the local game that left the CPU at 0 still unlocks its achievement.
		Games.Leaderboards.submitScoreImmediate(connected(), "lb_mejor_partida_cpu", 1000 * (150 - 20) + 150);
		RuntimeEnvironment.getApplication().getSharedPreferences("Escoba", 0).edit()
		.putInt("Records_Mpartidajug", 100).putInt("Records_Mpartidaord", 0).commit();
		Robolectric.buildActivity(records1.class).setup();
		for (int i = 0; i < 30; i++) Juego.idle(10);
		assertEquals(Integer.valueOf(1), Games.Achievements.state.get(yo + ":ach_dejar_cpu_a_0_en_una_partida"));
	}

	private static com.google.android.gms.common.api.GoogleApiClient connected() {
		com.google.android.gms.common.api.GoogleApiClient g =
				new com.google.android.gms.common.api.GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();
		g.connect();
		return g;
	}
}
