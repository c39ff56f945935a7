/* Stand-in for Google Play services (no registry serves it): only the members the app calls. */
package com.google.android.gms.games.multiplayer;

public final class Multiplayer {
    public static final String EXTRA_TURN_BASED_MATCH = "turn_based_match";
}
