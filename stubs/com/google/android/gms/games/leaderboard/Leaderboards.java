// Stand-in for the Play Games leaderboards service: each board keeps every player's best submitted
// score in memory (higher is better); not the real library.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class Leaderboards {
	static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARD";
	static final String ACTION_SHOW_ALL = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";

	/** board id -> player id -> best score */
	private static final TreeMap<String, Map<String, Long>> s_best = new TreeMap<String, Map<String, Long>>();

	/** Submits a score; the board keeps it when it beats the player's best. Ignored when signed out. */
	public synchronized void submitScore(GoogleApiClient client, String boardId, long score) {
		if (!client.isConnected() || boardId == null) {
			return;
		}
		Map<String, Long> board = s_best.get(boardId);
		if (board == null) {
			board = new HashMap<String, Long>();
			s_best.put(boardId, board);
		}
		Long best = board.get(client.getPlayerId());
		if (best == null || score > best) {
			board.put(client.getPlayerId(), score);
		}
	}

	/** The screen listing every board: extra "leaderboard_ids" lists the boards holding scores. */
	public synchronized Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		Intent intent = new Intent(ACTION_SHOW_ALL);
		intent.putStringArrayListExtra("leaderboard_ids", new ArrayList<String>(s_best.keySet()));
		return intent;
	}

	/**
	 * The screen of one board: extra "leaderboard_id"; extra "score" is the player's best and
	 * "rank" its place (1 = top), both only when the player has a score there.
	 */
	public synchronized Intent getLeaderboardIntent(GoogleApiClient client, String boardId) {
		Intent intent = new Intent(ACTION_SHOW);
		intent.putExtra("leaderboard_id", boardId);
		Map<String, Long> board = s_best.get(boardId);
		Long best = (board == null) ? null : board.get(client.getPlayerId());
		if (best != null) {
			int rank = 1;
			for (Long other : board.values()) {
				if (other > best) {
					rank += 1;
				}
			}
			intent.putExtra("score", best.longValue());
			intent.putExtra("rank", rank);
		}
		return intent;
	}
}
