// Stand-in for the Play Games services entry point: the in-memory achievements, leaderboards,
// invitations, turn-based and players services; not the real library.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

public final class Games {
	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Invitations Invitations = new Invitations();
	public static final TurnBasedMultiplayer TurnBasedMultiplayer = new TurnBasedMultiplayer();
	public static final Players Players = new Players();

	private Games() {
	}
}
