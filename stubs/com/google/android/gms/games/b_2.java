// Stand-in for the Play Games services entry point: the in-memory achievements, leaderboards,
// invitations, turn-based and players services; not the real library.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.turnbased.Invitations;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

public final class b_2 {
	public static final Achievements tp = new Achievements();
	public static final Leaderboards ts = new Leaderboards();
	public static final Invitations tt = new Invitations();
	public static final TurnBasedMultiplayer tu = new TurnBasedMultiplayer();
	public static final Players tx = new Players();

	private b_2() {
	}
}
