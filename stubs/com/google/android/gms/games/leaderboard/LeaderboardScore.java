/* Stand-in for Google Play services (no registry serves it): only the members the app calls. */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public final class LeaderboardScore {
    private final Player holder;
    private final long score;
    public LeaderboardScore(Player holder, long score) { this.holder = holder; this.score = score; }
    public Player getScoreHolder() { return holder; }
    public long getRawScore() { return score; }
}
