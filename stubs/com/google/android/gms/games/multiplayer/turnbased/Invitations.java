// Stand-in for the Play Games invitations service: registers a client's invitation listener with the
// in-memory turn-based service; not the real library.
package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.common.api.Client;
import com.google.android.gms.games.multiplayer.e;

public final class Invitations {
	/** Registers the client's invitation listener. */
	public void a(Client client, e listener) {
		TurnBasedMultiplayer.setInvitationListener(client, listener);
	}

	/** Unregisters the client's invitation listener. */
	public void f(Client client) {
		TurnBasedMultiplayer.setInvitationListener(client, null);
	}
}
