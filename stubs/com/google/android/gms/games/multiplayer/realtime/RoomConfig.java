// Stand-in for the Play Games auto-match criteria builder; not the real library.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

public final class RoomConfig {
	private RoomConfig() {
	}

	/** Criteria for min..max auto-matched opponents; the turn-based service reads the same keys. */
	public static Bundle createAutoMatchCriteria(int minPlayers, int maxPlayers, long exclusiveBitMask) {
		if (minPlayers < 1 || maxPlayers < minPlayers) {
			throw new IllegalArgumentException("auto-match needs 1 <= min <= max, got " + minPlayers + ".." + maxPlayers);
		}
		Bundle criteria = new Bundle();
		criteria.putInt("min_automatch_players", minPlayers);
		criteria.putInt("max_automatch_players", maxPlayers);
		criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
		return criteria;
	}
}
