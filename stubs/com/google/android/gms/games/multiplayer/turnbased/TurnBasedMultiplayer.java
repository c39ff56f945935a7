/* Stand-in for Google Play services (no registry serves it): only the members the app calls. */
package com.google.android.gms.games.multiplayer.turnbased;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turn-based matches kept in memory for the process. A participant id is "p_" plus the player id;
 * a player's screen that registered a listener is told on the main looper when a match reaches it.
 */
public final class TurnBasedMultiplayer {
    static final class Stored {
        String id;
        List<String> players = new ArrayList<String>();
        int status = TurnBasedMatch.MATCH_STATUS_ACTIVE;
        String pending;
        byte[] data;
        Set<String> finished = new HashSet<String>();
        Set<String> opened = new HashSet<String>();
    }

    static final Map<String, Stored> matches = new LinkedHashMap<String, Stored>();
    private static final Map<String, OnTurnBasedMatchUpdateReceivedListener> listeners =
            new HashMap<String, OnTurnBasedMatchUpdateReceivedListener>();

    static String participant(String playerId) { return "p_" + playerId; }

    public interface MatchResult extends Result { TurnBasedMatch getMatch(); }
    public interface InitiateMatchResult extends MatchResult {}
    public interface LoadMatchResult extends MatchResult {}
    public interface UpdateMatchResult extends MatchResult {}
    public interface CancelMatchResult extends Result {}

    public interface LoadMatchesResult extends Result {
        LoadMatchesResponse getMatches();
        void release();
    }

    public static final class LoadMatchesResponse {
        private final DataBuffer<TurnBasedMatch> myTurn;
        LoadMatchesResponse(DataBuffer<TurnBasedMatch> myTurn) { this.myTurn = myTurn; }
        public DataBuffer<TurnBasedMatch> getMyTurnMatches() { return myTurn; }
    }

    private static final class Answer implements InitiateMatchResult, LoadMatchResult, UpdateMatchResult,
            CancelMatchResult, LoadMatchesResult {
        final int code;
        final TurnBasedMatch match;
        final LoadMatchesResponse response;
        Answer(int code, TurnBasedMatch match, LoadMatchesResponse response) {
            this.code = code;
            this.match = match;
            this.response = response;
        }
        /**
         * Every call in this stub returns STATUS_OK or the one inactive-match code, while the real
         * service reports many other failure codes.
         */
        public Status getStatus() { return new Status(code); }
        public TurnBasedMatch getMatch() { return match; }
        public LoadMatchesResponse getMatches() { return response; }
        public void release() {}
    }

    private static final int STATUS_MATCH_ERROR_INACTIVE_MATCH = 6501;

    private static <R extends Result> PendingResult<R> answer(R r) { return new PendingResult<R>(r); }

    private static Answer about(Stored m, String me) {
        return new Answer(m == null ? STATUS_MATCH_ERROR_INACTIVE_MATCH : GamesStatusCodes.STATUS_OK,
                m == null ? null : new TurnBasedMatch(m, me), null);
    }

    /** Tells every other player's listening screen of the match, as that player sees it. */
    private static void tell(final Stored m, String me) {
        for (final String p : m.players) {
            final OnTurnBasedMatchUpdateReceivedListener l = listeners.get(p);
            if (p.equals(me) || l == null) continue;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() { l.onTurnBasedMatchReceived(new TurnBasedMatch(m, p)); }
            });
        }
    }

    public PendingResult<InitiateMatchResult> createMatch(GoogleApiClient client, TurnBasedMatchConfig config) {
        String me = Games.Players.getCurrentPlayerId(client);
        Stored m = new Stored();
        m.id = "match" + (matches.size() + 1);
        m.players.add(me);
        m.players.addAll(config.invited);
        m.pending = me;
        m.opened.add(me);
        matches.put(m.id, m);
        for (String p : config.invited) Games.Invitations.invite(p, me);
        return answer((InitiateMatchResult) about(m, me));
    }

    public PendingResult<UpdateMatchResult> takeTurn(GoogleApiClient client, String matchId, byte[] data,
            String pendingParticipantId) {
        String me = Games.Players.getCurrentPlayerId(client);
        Stored m = matches.get(matchId);
        if (m == null || m.status != TurnBasedMatch.MATCH_STATUS_ACTIVE || !me.equals(m.pending))
            return answer((UpdateMatchResult) new Answer(STATUS_MATCH_ERROR_INACTIVE_MATCH, null, null));
        m.data = data == null ? null : data.clone();
        m.opened.add(me);
        for (String p : m.players) if (participant(p).equals(pendingParticipantId)) m.pending = p;
        if (!me.equals(m.pending)) tell(m, me);
        return answer((UpdateMatchResult) about(m, me));
    }

    public PendingResult<LoadMatchResult> loadMatch(GoogleApiClient client, String matchId) {
        String me = Games.Players.getCurrentPlayerId(client);
        Stored m = matches.get(matchId);
        if (m != null) m.opened.add(me);
        return answer((LoadMatchResult) about(m, me));
    }

    public PendingResult<UpdateMatchResult> finishMatch(GoogleApiClient client, String matchId) {
        String me = Games.Players.getCurrentPlayerId(client);
        Stored m = matches.get(matchId);
        if (m != null) {
            m.status = TurnBasedMatch.MATCH_STATUS_COMPLETE;
            if (m.finished.add(me) && m.finished.size() == 1) tell(m, me);
        }
        return answer((UpdateMatchResult) about(m, me));
    }

    public PendingResult<CancelMatchResult> cancelMatch(GoogleApiClient client, String matchId) {
        String me = Games.Players.getCurrentPlayerId(client);
        Stored m = matches.get(matchId);
        if (m != null) {
            m.status = TurnBasedMatch.MATCH_STATUS_CANCELED;
            m.finished.add(me);
            tell(m, me);
        }
        return answer((CancelMatchResult) about(m, me));
    }

    public PendingResult<LoadMatchesResult> loadMatchesByStatus(GoogleApiClient client, int[] turnStatuses) {
        String me = Games.Players.getCurrentPlayerId(client);
        List<TurnBasedMatch> mine = new ArrayList<TurnBasedMatch>();
        for (Stored m : matches.values()) {
            TurnBasedMatch view = new TurnBasedMatch(m, me);
            if (!m.players.contains(me)) continue;
            // Only active matches are kept, and every one whose turn status equals a requested
            // status goes into the my-turn buffer, unlike the real response, which sorts matches
            // into separate invitation, my-turn, their-turn and completed buffers.
            for (int s : turnStatuses) if (view.getTurnStatus() == s && m.status == TurnBasedMatch.MATCH_STATUS_ACTIVE) mine.add(view);
        }
        return answer((LoadMatchesResult) new Answer(GamesStatusCodes.STATUS_OK, null,
                new LoadMatchesResponse(new DataBuffer<TurnBasedMatch>(mine))));
    }

    /** Active matches that invited the player and that the player has not opened yet. */
    public static List<Invitation> invitationsFor(String playerId) {
        List<Invitation> list = new ArrayList<Invitation>();
        for (Stored m : matches.values())
            if (m.status == TurnBasedMatch.MATCH_STATUS_ACTIVE && m.players.contains(playerId) && !m.opened.contains(playerId))
                list.add(new Invitation(new Player(m.players.get(0))));
        return list;
    }

    public void registerMatchUpdateListener(GoogleApiClient client, OnTurnBasedMatchUpdateReceivedListener listener) {
        listeners.put(Games.Players.getCurrentPlayerId(client), listener);
    }

    /** The service's own inbox; whoever plays it answers with the extra "turn_based_match". */
    public Intent getInboxIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_MULTIPLAYER_INBOX");
    }

    /** The service's own opponent picker; whoever plays it answers with the extra "players". */
    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers, boolean allowAutomatch) {
        // The player counts and automatch flag are ignored here, whereas the real intent opens a
        // picker bounded by them.
        return new Intent("com.google.android.gms.games.SELECT_OPPONENTS");
    }
}
