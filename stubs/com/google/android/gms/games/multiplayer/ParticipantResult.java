// Stand-in for a Play Games participant result handed in when a match is finished; not the real library.
package com.google.android.gms.games.multiplayer;

public final class ParticipantResult {
	private final String m_participantId;
	private final int m_result;
	private final int m_placing;

	public ParticipantResult(String participantId, int result, int placing) {
		m_participantId = participantId;
		m_result = result;
		m_placing = placing;
	}
}
