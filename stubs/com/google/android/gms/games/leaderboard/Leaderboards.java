/* Stand-in for Google Play services (no registry serves it): only the members the app calls. */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Leaderboards kept in memory: each player's best submitted score per board. */
public final class Leaderboards {
    public final Map<String, Long> scores = new HashMap<String, Long>();

    public static final class LoadScoresResult implements Result {
        private final DataBuffer<LeaderboardScore> buffer;
        LoadScoresResult(DataBuffer<LeaderboardScore> buffer) { this.buffer = buffer; }
        public Status getStatus() { return new Status(GamesStatusCodes.STATUS_OK); }
        public DataBuffer<LeaderboardScore> getScores() { return buffer; }
    }

    /**
     * The span, collection, maxResults and forceReload arguments are ignored, and the buffer holds
     * at most the caller's own best score, whereas the real call returns a page of scores around
     * the player.
     */
    public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String id,
            int span, int collection, int maxResults, boolean forceReload) {
        String player = Games.Players.getCurrentPlayerId(client);
        List<LeaderboardScore> list = new ArrayList<LeaderboardScore>();
        Long score = scores.get(player + ":" + id);
        if (score != null) list.add(new LeaderboardScore(new Player(player), score));
        return new PendingResult<LoadScoresResult>(new LoadScoresResult(new DataBuffer<LeaderboardScore>(list)));
    }

    public void submitScoreImmediate(GoogleApiClient client, String id, long score) {
        String key = Games.Players.getCurrentPlayerId(client) + ":" + id;
        Long old = scores.get(key);
        if (old == null || score > old) scores.put(key, score);
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String id) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboard_id", id);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }
}
