/* Stand-in for Google Play services (no registry serves it): only the members the app calls. */
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** A match as one player sees it; the parcel carries the match id and that player. */
public final class TurnBasedMatch implements Parcelable {
    public static final int MATCH_STATUS_AUTO_MATCHING = 0;
    public static final int MATCH_STATUS_ACTIVE = 1;
    public static final int MATCH_STATUS_COMPLETE = 2;
    public static final int MATCH_STATUS_EXPIRED = 3;
    public static final int MATCH_STATUS_CANCELED = 4;
    public static final int MATCH_TURN_STATUS_INVITED = 0;
    public static final int MATCH_TURN_STATUS_MY_TURN = 1;
    public static final int MATCH_TURN_STATUS_THEIR_TURN = 2;
    public static final int MATCH_TURN_STATUS_COMPLETE = 3;

    private final TurnBasedMultiplayer.Stored stored;
    private final String viewer;

    TurnBasedMatch(TurnBasedMultiplayer.Stored stored, String viewer) {
        this.stored = stored;
        this.viewer = viewer;
    }

    public String getMatchId() { return stored.id; }
    public int getStatus() { return stored.status; }
    public int getTurnStatus() {
        if (stored.status == MATCH_STATUS_COMPLETE || stored.status == MATCH_STATUS_CANCELED)
            return stored.finished.contains(viewer) ? MATCH_TURN_STATUS_COMPLETE : MATCH_TURN_STATUS_MY_TURN;
        return viewer.equals(stored.pending) ? MATCH_TURN_STATUS_MY_TURN : MATCH_TURN_STATUS_THEIR_TURN;
    }
    public byte[] getData() { return stored.data == null ? null : stored.data.clone(); }
    public String getParticipantId(String playerId) {
        return stored.players.contains(playerId) ? TurnBasedMultiplayer.participant(playerId) : null;
    }
    public ArrayList<String> getParticipantIds() {
        ArrayList<String> ids = new ArrayList<String>();
        for (String p : stored.players) ids.add(TurnBasedMultiplayer.participant(p));
        return ids;
    }
    /**
     * Always 0 in this stub, whereas the real match reports its open auto-match seats.
     */
    public int getAvailableAutoMatchSlots() { return 0; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the id and viewer are written, and reading them back looks the match up in this
        // process's memory, unlike the real class, which parcels the whole match.
        out.writeString(stored.id);
        out.writeString(viewer);
    }

    public static final Parcelable.Creator<TurnBasedMatch> CREATOR = new Parcelable.Creator<TurnBasedMatch>() {
        @Override
        public TurnBasedMatch createFromParcel(Parcel in) {
            return new TurnBasedMatch(TurnBasedMultiplayer.matches.get(in.readString()), in.readString());
        }
        @Override
        public TurnBasedMatch[] newArray(int size) { return new TurnBasedMatch[size]; }
    };
}
