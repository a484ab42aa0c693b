// Stand-in for the Play Games turn-based call results; not the real library.
package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.common.api.Status;

public final class g {
	private g() {
	}

	/** Result of cancelling a match. */
	public static final class a {
		private final Status m_status;

		a(Status status) {
			m_status = status;
		}

		public Status cE() {
			return m_status;
		}
	}

	/** Result of creating, rematching or accepting: the match to start. */
	public static final class b {
		private final Status m_status;
		private final TurnBasedMatch m_match;

		b(Status status, TurnBasedMatch match) {
			m_status = status;
			m_match = match;
		}

		public Status cE() {
			return m_status;
		}

		public TurnBasedMatch fQ() {
			return m_match;
		}
	}

	/** Result of leaving a match. */
	public static final class c {
		private final Status m_status;
		private final TurnBasedMatch m_match;

		c(Status status, TurnBasedMatch match) {
			m_status = status;
			m_match = match;
		}

		public Status cE() {
			return m_status;
		}

		public TurnBasedMatch fQ() {
			return m_match;
		}
	}

	/** Result of loading one match. */
	public static final class d {
		private final Status m_status;
		private final TurnBasedMatch m_match;

		d(Status status, TurnBasedMatch match) {
			m_status = status;
			m_match = match;
		}

		public Status cE() {
			return m_status;
		}

		public TurnBasedMatch fQ() {
			return m_match;
		}
	}

	/** Result of loading the match lists. */
	public static final class e {
		private final Status m_status;
		private final MatchList m_matches;

		e(Status status, MatchList matches) {
			m_status = status;
			m_matches = matches;
		}

		public Status cE() {
			return m_status;
		}

		public MatchList fP() {
			return m_matches;
		}

		public void release() {
			m_matches.release();
		}
	}

	/** Result of taking a turn or finishing a match. */
	public static final class f {
		private final Status m_status;
		private final TurnBasedMatch m_match;

		f(Status status, TurnBasedMatch match) {
			m_status = status;
			m_match = match;
		}

		public Status cE() {
			return m_status;
		}

		public TurnBasedMatch fQ() {
			return m_match;
		}
	}
}
