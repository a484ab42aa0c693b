// Stand-in for the Play Games achievements service: unlocks and step counts kept in memory per
// player; not the real library.
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public final class Achievements {
	static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	static final int STATUS_OK = 0;
	static final int STATUS_RECONNECT_REQUIRED = 2;

	/** player id -> unlocked achievement ids */
	private static final Map<String, TreeSet<String>> s_unlocked = new HashMap<String, TreeSet<String>>();
	/** player id -> achievement id -> steps taken */
	private static final Map<String, TreeMap<String, Integer>> s_steps = new HashMap<String, TreeMap<String, Integer>>();

	/** The result of unlocking or incrementing one achievement. */
	public static final class UpdateAchievementResult {
		private final Status m_status;

		UpdateAchievementResult(Status status) {
			m_status = status;
		}

		public Status getStatus() {
			return m_status;
		}
	}

	/** Unlocks achievement id for the client's player. */
	public synchronized PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
		if (!client.isConnected()) {
			return result(STATUS_RECONNECT_REQUIRED);
		}
		unlocked(client.getPlayerId()).add(id);
		return result(STATUS_OK);
	}

	/** Adds steps (ignored when not positive) to achievement id for the client's player. */
	public synchronized PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int steps) {
		if (!client.isConnected()) {
			return result(STATUS_RECONNECT_REQUIRED);
		}
		if (steps > 0) {
			TreeMap<String, Integer> counts = steps(client.getPlayerId());
			Integer old = counts.get(id);
			counts.put(id, (old == null ? 0 : old) + steps);
		}
		return result(STATUS_OK);
	}

	/**
	 * The achievements screen: extra "unlocked" lists the player's unlocked ids, extra "steps" maps
	 * each incremented id to its step count.
	 */
	public synchronized Intent getAchievementsIntent(GoogleApiClient client) {
		Intent intent = new Intent(ACTION_SHOW);
		intent.putStringArrayListExtra("unlocked", new ArrayList<String>(unlocked(client.getPlayerId())));
		Bundle counts = new Bundle();
		for (Map.Entry<String, Integer> entry : steps(client.getPlayerId()).entrySet()) {
			counts.putInt(entry.getKey(), entry.getValue());
		}
		intent.putExtra("steps", counts);
		return intent;
	}

	private static TreeSet<String> unlocked(String player) {
		TreeSet<String> set = s_unlocked.get(player);
		if (set == null) {
			set = new TreeSet<String>();
			s_unlocked.put(player, set);
		}
		return set;
	}

	private static TreeMap<String, Integer> steps(String player) {
		TreeMap<String, Integer> map = s_steps.get(player);
		if (map == null) {
			map = new TreeMap<String, Integer>();
			s_steps.put(player, map);
		}
		return map;
	}

	private static PendingResult<UpdateAchievementResult> result(int code) {
		return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult(new Status(code)));
	}
}
