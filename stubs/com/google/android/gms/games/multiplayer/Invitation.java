// Stand-in for a Play Games invitation to a turn-based match; not the real library.
package com.google.android.gms.games.multiplayer;

public final class Invitation {
	private final String m_id;
	private final Participant m_inviter;
	private final int m_variant;

	public Invitation(String id, Participant inviter, int variant) {
		m_id = id;
		m_inviter = inviter;
		m_variant = variant;
	}

	/** The invitation id (accept and decline take it). */
	public String getInvitationId() {
		return m_id;
	}

	/** The participant who sent it. */
	public Participant getInviter() {
		return m_inviter;
	}

	/** The match variant. */
	public int getVariant() {
		return m_variant;
	}
}
