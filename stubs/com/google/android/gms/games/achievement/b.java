// Stand-in for the Play Games achievement update result; not the real library.
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.Status;

public final class b {
	private b() {
	}

	/** The result of unlocking or incrementing one achievement. */
	public static final class a {
		private final Status m_status;

		a(Status status) {
			m_status = status;
		}

		public Status cE() {
			return m_status;
		}
	}
}
