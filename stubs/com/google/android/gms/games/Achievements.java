/* Stand-in for Google Play services (no registry serves it): only the members the app calls. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/** Keeps each player's achievements in memory: steps reached, or 1 once unlocked. */
public final class Achievements {
    public final Map<String, Integer> state = new HashMap<String, Integer>();

    public void unlockImmediate(GoogleApiClient client, String id) {
        String key = Games.Players.getCurrentPlayerId(client) + ":" + id;
        if (!state.containsKey(key)) state.put(key, 1);
    }
    public void setStepsImmediate(GoogleApiClient client, String id, int steps) {
        String key = Games.Players.getCurrentPlayerId(client) + ":" + id;
        Integer old = state.get(key);
        state.put(key, old == null ? steps : Math.max(old, steps));
    }
    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }
}
