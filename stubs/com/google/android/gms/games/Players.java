/* Stand-in for Google Play services (no registry serves it): only the members the app calls. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Players {
    public String getCurrentPlayerId(GoogleApiClient client) {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return client.getPlayerId();
    }
    public Player getCurrentPlayer(GoogleApiClient client) { return new Player(getCurrentPlayerId(client)); }
}
