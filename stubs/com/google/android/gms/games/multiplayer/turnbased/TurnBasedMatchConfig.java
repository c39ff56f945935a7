/* Stand-in for Google Play services (no registry serves it): only the members the app calls. */
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Bundle;

import java.util.ArrayList;

public final class TurnBasedMatchConfig {
    final ArrayList<String> invited;

    private TurnBasedMatchConfig(ArrayList<String> invited) { this.invited = invited; }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private final ArrayList<String> invited = new ArrayList<String>();
        public Builder addInvitedPlayers(ArrayList<String> ids) { if (ids != null) invited.addAll(ids); return this; }
        /**
         * The criteria are dropped here, unlike the real builder, which keeps them.
         */
        public Builder setAutoMatchCriteria(Bundle criteria) { return this; }
        public TurnBasedMatchConfig build() { return new TurnBasedMatchConfig(invited); }
    }
}
