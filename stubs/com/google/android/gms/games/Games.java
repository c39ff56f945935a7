/* Stand-in for Google Play services (no registry serves it): only the members the app calls. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

/**
 * Entry point of the games service stand-in. The service's state lives in memory for the process;
 * the player who signs in on the next connect() is set with setCurrentPlayer.
 */
public final class Games {
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Players Players = new Players();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();
    public static final TurnBasedMultiplayer TurnBasedMultiplayer = new TurnBasedMultiplayer();
    public static final Invitations Invitations = new Invitations();

    private static String currentPlayer = "player1";

    public static void setCurrentPlayer(String playerId) { currentPlayer = playerId; }
    public static String signedInPlayer() { return currentPlayer; }

    public static void signOut(GoogleApiClient client) { client.disconnect(); }
}
