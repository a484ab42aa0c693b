// Stand-in for the Play Games players service: the player a client is signed in as; not the real library.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Players {
	/** The id of the client's player. */
	public String getCurrentPlayerId(GoogleApiClient client) {
		return client.getPlayerId();
	}
}
