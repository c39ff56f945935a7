/* Stand-in for Google Play services (no registry serves it): only the members the app calls. */
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.games.Player;

public final class Invitation {
    private final Player inviter;
    public Invitation(Player inviter) { this.inviter = inviter; }
    public Player getInviter() { return inviter; }
}
