/* Stand-in for Google Play services (no registry serves it): only the members the app calls. */
package com.google.android.gms.games;

public final class Player {
    private final String id;
    public Player(String id) { this.id = id; }
    public String getPlayerId() { return id; }
    /**
     * The display name is the player id in this stub, unlike Play services, which gives the
     * player's chosen name.
     */
    public String getDisplayName() { return id; }
}
