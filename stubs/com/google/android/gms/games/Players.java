// Stand-in for the Play Games players service: the player a client is signed in as; not the real library.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Client;

public final class Players {
	/** The id of the client's player. */
	public String d(Client client) {
		return client.getPlayerId();
	}
}
