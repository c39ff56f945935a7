/* Stand-in for Google Play services (no registry serves it): only the members the app calls. */
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Invitations are the active matches a player was invited to and has not opened yet. */
public final class Invitations {
    final Map<String, OnInvitationReceivedListener> listeners = new HashMap<String, OnInvitationReceivedListener>();

    public static final class LoadInvitationsResult implements Result {
        private final DataBuffer<Invitation> invitations;
        LoadInvitationsResult(DataBuffer<Invitation> invitations) { this.invitations = invitations; }
        public Status getStatus() { return new Status(GamesStatusCodes.STATUS_OK); }
        public DataBuffer<Invitation> getInvitations() { return invitations; }
        public void release() {}
    }

    public PendingResult<LoadInvitationsResult> loadInvitations(GoogleApiClient client) {
        List<Invitation> list = TurnBasedMultiplayer.invitationsFor(Games.Players.getCurrentPlayerId(client));
        return new PendingResult<LoadInvitationsResult>(new LoadInvitationsResult(new DataBuffer<Invitation>(list)));
    }

    public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        listeners.put(Games.Players.getCurrentPlayerId(client), listener);
    }

    /** Tells the invited player, if a screen of theirs listens. */
    public void invite(String playerId, String inviterId) {
        OnInvitationReceivedListener l = listeners.get(playerId);
        if (l != null) l.onInvitationReceived(new Invitation(new Player(inviterId)));
    }
}
