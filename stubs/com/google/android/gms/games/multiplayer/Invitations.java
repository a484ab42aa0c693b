// Stand-in for the Play Games invitations service: registers a client's invitation listener with the
// in-memory turn-based service; not the real library.
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

public final class Invitations {
	/** Registers the client's invitation listener. */
	public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
		TurnBasedMultiplayer.setInvitationListener(client, listener);
	}

	/** Unregisters the client's invitation listener. */
	public void unregisterInvitationListener(GoogleApiClient client) {
		TurnBasedMultiplayer.setInvitationListener(client, null);
	}
}
