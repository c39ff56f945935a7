/* Stand-in for Google Play services (no registry serves it): only the members the app calls. */
package com.google.android.gms.games.leaderboard;

public final class LeaderboardVariant {
    public static final int TIME_SPAN_ALL_TIME = 2;
    public static final int COLLECTION_SOCIAL = 1;
}
