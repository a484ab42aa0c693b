// Stand-in for the Play Games API client handle: names one player and whether that player is signed
// in to the in-memory service; not the real library.
package com.google.android.gms.common.api;

public final class GoogleApiClient {
	private final String m_playerId;
	private boolean m_connected = false;

	public GoogleApiClient(String playerId) {
		m_playerId = playerId;
	}

	public String getPlayerId() {
		return m_playerId;
	}

	public boolean isConnected() {
		return m_connected;
	}

	public void setConnected(boolean connected) {
		m_connected = connected;
	}
}
