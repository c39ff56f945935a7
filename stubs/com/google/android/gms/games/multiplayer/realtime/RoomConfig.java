/* Stand-in for Google Play services (no registry serves it): only the members the app calls. */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

public final class RoomConfig {
    public static Bundle createAutoMatchCriteria(int minPlayers, int maxPlayers, long exclusiveBitMask) {
        Bundle b = new Bundle();
        b.putInt("min_automatch_players", minPlayers);
        b.putInt("max_automatch_players", maxPlayers);
        b.putLong("exclusive_bit_mask", exclusiveBitMask);
        return b;
    }
}
