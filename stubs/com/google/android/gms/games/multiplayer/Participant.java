// Stand-in for a Play Games match participant: name and picture as the in-memory service knows them
// (players there have no picture); not the real library.
package com.google.android.gms.games.multiplayer;

import android.net.Uri;

public final class Participant {
	private final String m_displayName;
	private final Uri m_iconImage;

	public Participant(String displayName, Uri iconImage) {
		m_displayName = displayName;
		m_iconImage = iconImage;
	}

	public String getDisplayName() {
		return m_displayName;
	}

	/** The participant's picture, null when there is none. */
	public Uri getIconImageUri() {
		return m_iconImage;
	}
}
