/* Stand-in for Google Play services (no registry serves it): only the members the app calls. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.Games;

/** Connecting always succeeds and signs in the player that Games names as current. */
public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }
    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    private final ConnectionCallbacks callbacks;
    private String playerId;

    private GoogleApiClient(ConnectionCallbacks callbacks) { this.callbacks = callbacks; }

    public void connect() {
        if (playerId != null) return;
        playerId = Games.signedInPlayer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() { if (playerId != null && callbacks != null) callbacks.onConnected(null); }
        });
    }
    public void disconnect() { playerId = null; }
    public boolean isConnected() { return playerId != null; }
    /** The player this client signed in as, or null. */
    public String getPlayerId() { return playerId; }

    public static class Builder {
        private ConnectionCallbacks callbacks;
        public Builder(Context context) {}
        public Builder addConnectionCallbacks(ConnectionCallbacks c) { callbacks = c; return this; }
        /**
         * The listener is dropped here. Real clients call it when connecting fails, but this one
         * never fails.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) { return this; }
        public Builder addApi(Api api) { return this; }
        public Builder addScope(Scope scope) { return this; }
        public GoogleApiClient build() { return new GoogleApiClient(callbacks); }
    }
}
