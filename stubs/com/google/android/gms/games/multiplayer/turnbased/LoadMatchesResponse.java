// Stand-in for the Play Games loaded match lists, as one player sees them; not the real library.
package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.games.multiplayer.Invitation;

public final class LoadMatchesResponse {
	private final Buffer<Invitation> m_invitations;
	private final Buffer<TurnBasedMatch> m_myTurn;
	private final Buffer<TurnBasedMatch> m_theirTurn;
	private final Buffer<TurnBasedMatch> m_completed;

	LoadMatchesResponse(Buffer<Invitation> invitations, Buffer<TurnBasedMatch> myTurn, Buffer<TurnBasedMatch> theirTurn,
			Buffer<TurnBasedMatch> completed) {
		m_invitations = invitations;
		m_myTurn = myTurn;
		m_theirTurn = theirTurn;
		m_completed = completed;
	}

	/** Open invitations. */
	public Buffer<Invitation> getInvitations() {
		return m_invitations;
	}

	/** Matches waiting on this player. */
	public Buffer<TurnBasedMatch> getMyTurnMatches() {
		return m_myTurn;
	}

	/** Matches waiting on someone else. */
	public Buffer<TurnBasedMatch> getTheirTurnMatches() {
		return m_theirTurn;
	}

	/** Matches that are over for this player. */
	public Buffer<TurnBasedMatch> getCompletedMatches() {
		return m_completed;
	}

	void release() {
		m_invitations.release();
		m_myTurn.release();
		m_theirTurn.release();
		m_completed.release();
	}
}
