// Stand-in for a Play Games turn-based match: a snapshot of one in-memory match as one player sees
// it; not the real library.
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.HashMap;

public final class TurnBasedMatch implements Parcelable {
	public static final int MATCH_STATUS_ACTIVE = 1;
	public static final int MATCH_STATUS_COMPLETE = 2;
	static final int MATCH_STATUS_CANCELED = 3;

	static final int MATCH_TURN_STATUS_INVITED = 0;
	public static final int MATCH_TURN_STATUS_MY_TURN = 1;
	static final int MATCH_TURN_STATUS_THEIR_TURN = 2;
	static final int MATCH_TURN_STATUS_COMPLETE = 3;
	public static final int[] MATCH_TURN_STATUS_ALL = { MATCH_TURN_STATUS_INVITED, MATCH_TURN_STATUS_MY_TURN,
			MATCH_TURN_STATUS_THEIR_TURN, MATCH_TURN_STATUS_COMPLETE };

	public static final Parcelable.Creator<TurnBasedMatch> CREATOR = new Parcelable.Creator<TurnBasedMatch>() {
		@Override
		public TurnBasedMatch createFromParcel(Parcel in) {
			String id = in.readString();
			String viewer = in.readString();
			return TurnBasedMultiplayer.snapshot(id, viewer);
		}

		@Override
		public TurnBasedMatch[] newArray(int size) {
			return new TurnBasedMatch[size];
		}
	};

	private final String m_id;
	private final String m_viewer;
	private final int m_variant;
	private final int m_status;
	private final int m_turnStatus;
	private final int m_openSlots;
	private final byte[] m_data;
	private final byte[] m_previousData;
	private final String m_lastUpdater;
	private final boolean m_canRematch;
	private final ArrayList<String> m_participantIds;
	private final HashMap<String, String> m_participantOfPlayer = new HashMap<String, String>();
	private final HashMap<String, Participant> m_participants = new HashMap<String, Participant>();
	private final String m_description;

	TurnBasedMatch(TurnBasedMultiplayer.Record r, String viewer) {
		m_id = r.m_id;
		m_viewer = viewer;
		m_variant = r.m_variant;
		m_status = r.m_status;
		m_turnStatus = r.turnStatusFor(viewer);
		m_openSlots = r.m_openSlots;
		m_data = (r.m_data == null) ? null : r.m_data.clone();
		m_previousData = (r.m_previousData == null) ? null : r.m_previousData.clone();
		m_lastUpdater = r.m_lastUpdater;
		m_canRematch = r.canRematch(viewer);
		m_participantIds = new ArrayList<String>(r.m_participantIds);
		StringBuilder others = new StringBuilder();
		for (int i = 0; i < r.m_participantIds.size(); i++) {
			String pid = r.m_participantIds.get(i);
			String player = r.m_players.get(i);
			m_participantOfPlayer.put(player, pid);
			m_participants.put(pid, new Participant(player, null));
			if (!player.equals(viewer)) {
				others.append(others.length() > 0 ? ", " : "").append(player);
			}
		}
		if (m_openSlots > 0) {
			others.append(others.length() > 0 ? ", " : "").append(m_openSlots).append(" open");
		}
		m_description = others.toString();
	}

	/** The match id. */
	public String getMatchId() {
		return m_id;
	}

	public int getStatus() {
		return m_status;
	}

	/** The turn status for the player this snapshot was made for. */
	public int getTurnStatus() {
		return m_turnStatus;
	}

	/** Every participant id, in seat order. */
	public ArrayList<String> getParticipantIds() {
		return new ArrayList<String>(m_participantIds);
	}

	/** The participant id of a player, null when the player is not in the match. */
	public String getParticipantId(String playerId) {
		return m_participantOfPlayer.get(playerId);
	}

	/** A participant by id, null when unknown. */
	public Participant getParticipant(String participantId) {
		return m_participants.get(participantId);
	}

	/** The variant. */
	public int getVariant() {
		return m_variant;
	}

	/** Auto-match seats still open. */
	public int getAvailableAutoMatchSlots() {
		return m_openSlots;
	}

	/** True when the match is over and nobody has asked for a rematch yet. */
	public boolean canRematch() {
		return m_canRematch;
	}

	/** The participant who took the last turn, null before the first. */
	public String getLastUpdaterId() {
		return m_lastUpdater;
	}

	/** For a rematch, the data the previous match ended with; null otherwise. */
	public byte[] getPreviousMatchData() {
		return m_previousData;
	}

	/** The match data, null until the first turn is taken. */
	public byte[] getData() {
		return m_data;
	}

	/** The other participants' names (and open seats), as this player sees the match. */
	public String getDescription() {
		return m_description;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(m_id);
		dest.writeString(m_viewer);
	}
}
