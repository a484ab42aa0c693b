// Stand-in for the Play Games turn-based match config and its builder; not the real library.
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class TurnBasedMatchConfig {
	final ArrayList<String> m_invitees;
	final int m_variant;
	final Bundle m_autoMatchCriteria;

	private TurnBasedMatchConfig(Builder builder) {
		m_invitees = new ArrayList<String>(builder.m_invitees);
		m_variant = builder.m_variant;
		m_autoMatchCriteria = builder.m_autoMatchCriteria;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {
		final ArrayList<String> m_invitees = new ArrayList<String>();
		int m_variant = -1;
		Bundle m_autoMatchCriteria = null;

		Builder() {
		}

		/** Player ids to invite (null adds none). */
		public Builder addInvitedPlayers(List<String> playerIds) {
			if (playerIds != null) {
				m_invitees.addAll(playerIds);
			}
			return this;
		}

		/** The match variant. */
		public Builder setVariant(int variant) {
			m_variant = variant;
			return this;
		}

		/** Auto-match criteria from RoomConfig.createAutoMatchCriteria, or null for invitees only. */
		public Builder setAutoMatchCriteria(Bundle criteria) {
			m_autoMatchCriteria = criteria;
			return this;
		}

		public TurnBasedMatchConfig build() {
			return new TurnBasedMatchConfig(this);
		}
	}
}
