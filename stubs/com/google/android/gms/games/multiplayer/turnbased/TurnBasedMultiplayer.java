// Stand-in for the Play Games turn-based multiplayer service: matches (participants, data, whose turn,
// status, version) and invitations kept in memory; each call is done at once and its result handed to
// the callback on the main thread (PendingResult); other players' listeners hear of changes on the
// calling thread; not the real library.
package com.google.android.gms.games.multiplayer.turnbased;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Keeps every match in one static map for the life of the process, guarded by the class lock.
 * Calls are routed to private static synchronized methods that test sign-in, membership, an active
 * match or the caller's turn (check, checkActive, checkTurn) before they change a record and raise
 * its version. Play Games declares TurnBasedMultiplayer as an interface whose calls go to its
 * servers, with interfaces as results. Here it is a final class, and all of its calls run locally
 * with plain result classes.
 */
public final class TurnBasedMultiplayer {
	static final String ACTION_SELECT_PLAYERS = "com.google.android.gms.games.SHOW_SELECT_PLAYERS";
	static final String ACTION_INBOX = "com.google.android.gms.games.SHOW_INBOX";

	// Status codes, the numbers TurnBasedManager.checkStatusCode tests (0 = success).
	static final int STATUS_OK = 0;
	static final int STATUS_RECONNECT_REQUIRED = 2;
	static final int STATUS_INACTIVE_MATCH = 6501;
	static final int STATUS_INVALID_PARTICIPANT_STATE = 6502;
	static final int STATUS_ALREADY_REMATCHED = 6505;
	static final int STATUS_MATCH_NOT_FOUND = 6506;

	// Participant states.
	static final int INVITED = 0;
	static final int JOINED = 1;
	static final int DECLINED = 2;
	static final int LEFT = 3;
	static final int FINISHED = 4;

	private static final LinkedHashMap<String, Record> s_matches = new LinkedHashMap<String, Record>();
	private static final LinkedHashMap<GoogleApiClient, OnTurnBasedMatchUpdateReceivedListener> s_matchListeners = new LinkedHashMap<GoogleApiClient, OnTurnBasedMatchUpdateReceivedListener>();
	private static final LinkedHashMap<GoogleApiClient, OnInvitationReceivedListener> s_invitationListeners = new LinkedHashMap<GoogleApiClient, OnInvitationReceivedListener>();
	private static int s_nextMatch = 1;

	/** One match as the service keeps it. */
	static final class Record {
		final String m_id;
		final int m_variant;
		final ArrayList<String> m_participantIds = new ArrayList<String>();
		final ArrayList<String> m_players = new ArrayList<String>();
		final HashMap<String, Integer> m_states = new HashMap<String, Integer>();
		final HashSet<String> m_dismissedBy = new HashSet<String>();
		final ArrayList<ParticipantResult> m_results = new ArrayList<ParticipantResult>();
		int m_status = TurnBasedMatch.MATCH_STATUS_ACTIVE;
		int m_version = 1;
		int m_openSlots = 0;
		String m_inviter = null;
		String m_pending = null;
		String m_lastUpdater = null;
		String m_rematchId = null;
		byte[] m_data = null;
		byte[] m_previousData = null;

		Record(String id, int variant) {
			m_id = id;
			m_variant = variant;
		}

		String add(String player, int state) {
			String pid = "p_" + (m_participantIds.size() + 1);
			m_participantIds.add(pid);
			m_players.add(player);
			m_states.put(pid, state);
			return pid;
		}

		String participantOf(String player) {
			int seat = m_players.indexOf(player);
			return (seat < 0) ? null : m_participantIds.get(seat);
		}

		int state(String pid) {
			Integer state = m_states.get(pid);
			return (state == null) ? -1 : state;
		}

		boolean inGame(String pid) {
			int state = state(pid);
			return state == INVITED || state == JOINED;
		}

		/** Whether the turn may pass to pid (null: an open auto-match seat). */
		boolean canTakeTurn(String pid) {
			return (pid == null) ? m_openSlots > 0 : inGame(pid);
		}

		int turnStatusFor(String player) {
			int state = state(participantOf(player));
			if (m_status == TurnBasedMatch.MATCH_STATUS_ACTIVE) {
				if (state == INVITED) {
					return TurnBasedMatch.MATCH_TURN_STATUS_INVITED;
				}
				if (state == JOINED) {
					return participantOf(player).equals(m_pending) ? TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN
							: TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN;
				}
			} else if (m_status == TurnBasedMatch.MATCH_STATUS_COMPLETE && state == JOINED) {
				// finished by someone else: this player still has to finish it too
				return TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN;
			}
			return TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE;
		}

		boolean canRematch(String player) {
			return m_status == TurnBasedMatch.MATCH_STATUS_COMPLETE && m_rematchId == null && participantOf(player) != null;
		}

		/** The first seat after pid still in the game, going round; null when none. */
		String nextAfter(String pid) {
			int seat = m_participantIds.indexOf(pid);
			for (int i = 1; i < m_participantIds.size(); i++) {
				String other = m_participantIds.get((seat + i) % m_participantIds.size());
				if (inGame(other)) {
					return other;
				}
			}
			return null;
		}

		/** Cancels the match once fewer than two players (seats included) could still play it. */
		void checkPlayable() {
			int players = m_openSlots;
			for (String pid : m_participantIds) {
				if (inGame(pid)) {
					players += 1;
				}
			}
			if (players < 2) {
				m_status = TurnBasedMatch.MATCH_STATUS_CANCELED;
				m_pending = null;
			}
		}

		void complete(String pid) {
			m_status = TurnBasedMatch.MATCH_STATUS_COMPLETE;
			m_states.put(pid, FINISHED);
			m_pending = null;
			m_lastUpdater = pid;
			m_version += 1;
		}

		Invitation invitation() {
			return new Invitation(m_id, new Participant(m_players.get(m_participantIds.indexOf(m_inviter)), null), m_variant);
		}
	}

	// ---- call results

	/** Result of cancelling a match. */
	public static final class CancelMatchResult {
		private final Status m_status;

		CancelMatchResult(Status status) {
			m_status = status;
		}

		public Status getStatus() {
			return m_status;
		}
	}

	/** Result of creating, rematching or accepting: the match to start. */
	public static final class InitiateMatchResult {
		private final Status m_status;
		private final TurnBasedMatch m_match;

		InitiateMatchResult(Status status, TurnBasedMatch match) {
			m_status = status;
			m_match = match;
		}

		public Status getStatus() {
			return m_status;
		}

		public TurnBasedMatch getMatch() {
			return m_match;
		}
	}

	/** Result of leaving a match. */
	public static final class LeaveMatchResult {
		private final Status m_status;
		private final TurnBasedMatch m_match;

		LeaveMatchResult(Status status, TurnBasedMatch match) {
			m_status = status;
			m_match = match;
		}

		public Status getStatus() {
			return m_status;
		}

		public TurnBasedMatch getMatch() {
			return m_match;
		}
	}

	/** Result of loading one match. */
	public static final class LoadMatchResult {
		private final Status m_status;
		private final TurnBasedMatch m_match;

		LoadMatchResult(Status status, TurnBasedMatch match) {
			m_status = status;
			m_match = match;
		}

		public Status getStatus() {
			return m_status;
		}

		public TurnBasedMatch getMatch() {
			return m_match;
		}
	}

	/** Result of loading the match lists. */
	public static final class LoadMatchesResult {
		private final Status m_status;
		private final LoadMatchesResponse m_matches;

		LoadMatchesResult(Status status, LoadMatchesResponse matches) {
			m_status = status;
			m_matches = matches;
		}

		public Status getStatus() {
			return m_status;
		}

		public LoadMatchesResponse getMatches() {
			return m_matches;
		}

		public void release() {
			m_matches.release();
		}
	}

	/** Result of taking a turn or finishing a match. */
	public static final class UpdateMatchResult {
		private final Status m_status;
		private final TurnBasedMatch m_match;

		UpdateMatchResult(Status status, TurnBasedMatch match) {
			m_status = status;
			m_match = match;
		}

		public Status getStatus() {
			return m_status;
		}

		public TurnBasedMatch getMatch() {
			return m_match;
		}
	}

	// ---- listeners

	/** Registers the client's turn-based listener. */
	public void registerMatchUpdateListener(GoogleApiClient client, OnTurnBasedMatchUpdateReceivedListener listener) {
		setMatchListener(client, listener);
	}

	/** Unregisters the client's turn-based listener. */
	public void unregisterMatchUpdateListener(GoogleApiClient client) {
		setMatchListener(client, null);
	}

	// ---- screens

	/** The player picker: extras "min_players", "max_players", "allow_automatch". */
	public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers, boolean allowAutomatch) {
		// The client argument is ignored in this stub, so the intent comes back even when signed
		// out. Play Games builds this intent through the client and needs that client to be
		// connected.
		Intent intent = new Intent(ACTION_SELECT_PLAYERS);
		intent.putExtra("min_players", minPlayers);
		intent.putExtra("max_players", maxPlayers);
		intent.putExtra("allow_automatch", allowAutomatch);
		return intent;
	}

	/** The match inbox. */
	public Intent getInboxIntent(GoogleApiClient client) {
		// The client is ignored here too, unlike Play Games, which needs a connected client to
		// build the inbox intent.
		return new Intent(ACTION_INBOX);
	}

	// ---- match calls

	/** Takes a turn: stores data and passes the turn to nextParticipantId. */
	public PendingResult<UpdateMatchResult> takeTurn(GoogleApiClient client, String matchId, byte[] data, String nextParticipantId) {
		return new PendingResult<UpdateMatchResult>(doTakeTurn(client, matchId, data, nextParticipantId));
	}

	/** Finishes the match on this player's turn, with final data and results. */
	public PendingResult<UpdateMatchResult> finishMatch(GoogleApiClient client, String matchId, byte[] data, List<ParticipantResult> results) {
		return new PendingResult<UpdateMatchResult>(finish(client, matchId, data, results));
	}

	/** Finishes the match on this player's turn, or confirms a match someone else finished. */
	public PendingResult<UpdateMatchResult> finishMatch(GoogleApiClient client, String matchId) {
		return new PendingResult<UpdateMatchResult>(finish(client, matchId, null, null));
	}

	/** Cancels the match. */
	public PendingResult<CancelMatchResult> cancelMatch(GoogleApiClient client, String matchId) {
		return new PendingResult<CancelMatchResult>(cancel(client, matchId));
	}

	/** Leaves the match on this player's turn, passing the turn to nextParticipantId. */
	public PendingResult<LeaveMatchResult> leaveMatchDuringTurn(GoogleApiClient client, String matchId, String nextParticipantId) {
		return new PendingResult<LeaveMatchResult>(leave(client, matchId, true, nextParticipantId));
	}

	/** Leaves the match while it is someone else's turn. */
	public PendingResult<LeaveMatchResult> leaveMatch(GoogleApiClient client, String matchId) {
		return new PendingResult<LeaveMatchResult>(leave(client, matchId, false, null));
	}

	/** Dismisses the match: it no longer shows in this player's lists. */
	public void dismissMatch(GoogleApiClient client, String matchId) {
		dismiss(client, matchId);
	}

	/** Starts a rematch of a completed match. */
	public PendingResult<InitiateMatchResult> rematch(GoogleApiClient client, String matchId) {
		return new PendingResult<InitiateMatchResult>(doRematch(client, matchId));
	}

	/** Creates a match from the config; the creator has the first turn. */
	public PendingResult<InitiateMatchResult> createMatch(GoogleApiClient client, TurnBasedMatchConfig config) {
		return new PendingResult<InitiateMatchResult>(create(client, config));
	}

	/** Loads this player's invitations and matches with the given turn statuses. */
	public PendingResult<LoadMatchesResult> loadMatchesByStatus(GoogleApiClient client, int[] turnStatuses) {
		return new PendingResult<LoadMatchesResult>(load(client, turnStatuses));
	}

	/** Accepts an invitation. */
	public PendingResult<InitiateMatchResult> acceptInvitation(GoogleApiClient client, String invitationId) {
		return new PendingResult<InitiateMatchResult>(accept(client, invitationId));
	}

	/** Declines an invitation. */
	public void declineInvitation(GoogleApiClient client, String invitationId) {
		decline(client, invitationId);
	}

	/** Loads one match. */
	public PendingResult<LoadMatchResult> loadMatch(GoogleApiClient client, String matchId) {
		return new PendingResult<LoadMatchResult>(loadOne(client, matchId));
	}

	// ---- the service (one lock for all its state)

	static synchronized void setMatchListener(GoogleApiClient client, OnTurnBasedMatchUpdateReceivedListener listener) {
		if (listener == null) {
			s_matchListeners.remove(client);
		} else {
			s_matchListeners.put(client, listener);
		}
	}

	public static synchronized void setInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
		if (listener == null) {
			s_invitationListeners.remove(client);
		} else {
			s_invitationListeners.put(client, listener);
		}
	}

	/** The match as viewer sees it; null when unknown or viewer is not in it. */
	static synchronized TurnBasedMatch snapshot(String matchId, String viewer) {
		Record r = s_matches.get(matchId);
		return (r == null || r.participantOf(viewer) == null) ? null : new TurnBasedMatch(r, viewer);
	}

	private static synchronized UpdateMatchResult doTakeTurn(GoogleApiClient client, String matchId, byte[] data, String next) {
		Record r = s_matches.get(matchId);
		int code = checkTurn(client, r);
		if (code == STATUS_OK && !r.canTakeTurn(next)) {
			code = STATUS_INVALID_PARTICIPANT_STATE;
		}
		if (code == STATUS_OK) {
			r.m_data = copy(data);
			r.m_pending = next;
			r.m_lastUpdater = r.participantOf(client.getPlayerId());
			r.m_version += 1;
			notifyOthers(r, client.getPlayerId(), false);
		}
		return new UpdateMatchResult(new Status(code), view(r, client));
	}

	private static synchronized UpdateMatchResult finish(GoogleApiClient client, String matchId, byte[] data, List<ParticipantResult> results) {
		Record r = s_matches.get(matchId);
		int code = check(client, r);
		if (code == STATUS_OK) {
			String pid = r.participantOf(client.getPlayerId());
			if (checkTurn(client, r) == STATUS_OK) {
				if (data != null) {
					r.m_data = copy(data);
				}
				if (results != null) {
					r.m_results.addAll(results);
				}
				r.complete(pid);
				notifyOthers(r, client.getPlayerId(), false);
			} else if (results == null && r.m_status == TurnBasedMatch.MATCH_STATUS_COMPLETE && r.state(pid) == JOINED) {
				r.m_states.put(pid, FINISHED);
				r.m_version += 1;
			} else {
				code = checkTurn(client, r);
			}
		}
		return new UpdateMatchResult(new Status(code), view(r, client));
	}

	private static synchronized CancelMatchResult cancel(GoogleApiClient client, String matchId) {
		Record r = s_matches.get(matchId);
		int code = checkActive(client, r);
		if (code == STATUS_OK && r.state(r.participantOf(client.getPlayerId())) != JOINED) {
			code = STATUS_INVALID_PARTICIPANT_STATE;
		}
		if (code == STATUS_OK) {
			r.m_status = TurnBasedMatch.MATCH_STATUS_CANCELED;
			r.m_pending = null;
			r.m_version += 1;
			notifyOthers(r, client.getPlayerId(), false);
		}
		return new CancelMatchResult(new Status(code));
	}

	private static synchronized LeaveMatchResult leave(GoogleApiClient client, String matchId, boolean onMyTurn, String next) {
		Record r = s_matches.get(matchId);
		int code = onMyTurn ? checkTurn(client, r) : checkActive(client, r);
		String pid = (code == STATUS_OK) ? r.participantOf(client.getPlayerId()) : null;
		if (code == STATUS_OK) {
			boolean valid = onMyTurn ? (!pid.equals(next) && r.canTakeTurn(next))
					: (r.state(pid) == JOINED && !pid.equals(r.m_pending));
			if (!valid) {
				code = STATUS_INVALID_PARTICIPANT_STATE;
			}
		}
		if (code == STATUS_OK) {
			r.m_states.put(pid, LEFT);
			if (onMyTurn) {
				r.m_pending = next;
			}
			r.m_version += 1;
			r.checkPlayable();
			notifyOthers(r, client.getPlayerId(), false);
		}
		return new LeaveMatchResult(new Status(code), view(r, client));
	}

	private static synchronized void dismiss(GoogleApiClient client, String matchId) {
		Record r = s_matches.get(matchId);
		if (check(client, r) == STATUS_OK) {
			r.m_dismissedBy.add(client.getPlayerId());
		}
	}

	private static synchronized InitiateMatchResult doRematch(GoogleApiClient client, String matchId) {
		Record r = s_matches.get(matchId);
		int code = check(client, r);
		if (code == STATUS_OK && r.m_status != TurnBasedMatch.MATCH_STATUS_COMPLETE) {
			code = STATUS_INACTIVE_MATCH;
		}
		if (code == STATUS_OK && r.m_rematchId != null) {
			code = STATUS_ALREADY_REMATCHED;
		}
		if (code != STATUS_OK) {
			return new InitiateMatchResult(new Status(code), view(r, client));
		}
		String player = client.getPlayerId();
		Record n = newRecord(r.m_variant);
		n.m_inviter = n.add(player, JOINED);
		for (int i = 0; i < r.m_players.size(); i++) {
			int state = r.state(r.m_participantIds.get(i));
			if (!r.m_players.get(i).equals(player) && state != LEFT && state != DECLINED) {
				n.add(r.m_players.get(i), INVITED);
			}
		}
		n.m_openSlots = r.m_openSlots;
		n.m_previousData = copy(r.m_data);
		n.m_pending = n.m_inviter;
		r.m_rematchId = n.m_id;
		r.m_version += 1;
		notifyOthers(n, player, true);
		return new InitiateMatchResult(new Status(STATUS_OK), view(n, client));
	}

	private static synchronized InitiateMatchResult create(GoogleApiClient client, TurnBasedMatchConfig config) {
		if (!client.isConnected()) {
			return new InitiateMatchResult(new Status(STATUS_RECONNECT_REQUIRED), null);
		}
		String player = client.getPlayerId();
		Record n = newRecord(config.m_variant);
		n.m_inviter = n.add(player, JOINED);
		for (String invitee : config.m_invitees) {
			if (invitee != null && n.participantOf(invitee) == null) {
				n.add(invitee, INVITED);
			}
		}
		// same keys as RoomConfig.createAutoMatchCriteria
		Bundle criteria = config.m_autoMatchCriteria;
		n.m_openSlots = (criteria == null) ? 0 : criteria.getInt("max_automatch_players", 0);
		n.m_pending = n.m_inviter;
		notifyOthers(n, player, true);
		return new InitiateMatchResult(new Status(STATUS_OK), view(n, client));
	}

	private static synchronized InitiateMatchResult accept(GoogleApiClient client, String invitationId) {
		Record r = s_matches.get(invitationId);
		int code = checkActive(client, r);
		if (code == STATUS_OK && r.state(r.participantOf(client.getPlayerId())) != INVITED) {
			code = STATUS_INVALID_PARTICIPANT_STATE;
		}
		if (code == STATUS_OK) {
			r.m_states.put(r.participantOf(client.getPlayerId()), JOINED);
			r.m_version += 1;
			notifyOthers(r, client.getPlayerId(), false);
		}
		return new InitiateMatchResult(new Status(code), view(r, client));
	}

	private static synchronized void decline(GoogleApiClient client, String invitationId) {
		Record r = s_matches.get(invitationId);
		if (checkActive(client, r) != STATUS_OK) {
			return;
		}
		String pid = r.participantOf(client.getPlayerId());
		if (r.state(pid) != INVITED) {
			return;
		}
		r.m_states.put(pid, DECLINED);
		if (pid.equals(r.m_pending)) {
			r.m_pending = r.nextAfter(pid);
		}
		r.m_version += 1;
		r.checkPlayable();
		notifyOthers(r, client.getPlayerId(), false);
	}

	private static synchronized LoadMatchResult loadOne(GoogleApiClient client, String matchId) {
		Record r = s_matches.get(matchId);
		return new LoadMatchResult(new Status(check(client, r)), view(r, client));
	}

	private static synchronized LoadMatchesResult load(GoogleApiClient client, int[] turnStatuses) {
		ArrayList<Invitation> invitations = new ArrayList<Invitation>();
		ArrayList<TurnBasedMatch> myTurn = new ArrayList<TurnBasedMatch>();
		ArrayList<TurnBasedMatch> theirTurn = new ArrayList<TurnBasedMatch>();
		ArrayList<TurnBasedMatch> completed = new ArrayList<TurnBasedMatch>();
		int code = client.isConnected() ? STATUS_OK : STATUS_RECONNECT_REQUIRED;
		String player = client.getPlayerId();
		for (Record r : s_matches.values()) {
			if (code != STATUS_OK || r.participantOf(player) == null || r.m_dismissedBy.contains(player)) {
				continue;
			}
			int turnStatus = r.turnStatusFor(player);
			if (!contains(turnStatuses, turnStatus)) {
				continue;
			}
			if (turnStatus == TurnBasedMatch.MATCH_TURN_STATUS_INVITED) {
				invitations.add(r.invitation());
			} else if (turnStatus == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) {
				myTurn.add(new TurnBasedMatch(r, player));
			} else if (turnStatus == TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN) {
				theirTurn.add(new TurnBasedMatch(r, player));
			} else {
				completed.add(new TurnBasedMatch(r, player));
			}
		}
		LoadMatchesResponse lists = new LoadMatchesResponse(new Buffer<Invitation>(invitations), new Buffer<TurnBasedMatch>(myTurn),
				new Buffer<TurnBasedMatch>(theirTurn), new Buffer<TurnBasedMatch>(completed));
		return new LoadMatchesResult(new Status(code), lists);
	}

	// ---- helpers (called with the lock held)

	/** Signed in, and the match exists with this player in it. */
	private static int check(GoogleApiClient client, Record r) {
		if (!client.isConnected()) {
			return STATUS_RECONNECT_REQUIRED;
		}
		if (r == null || r.participantOf(client.getPlayerId()) == null) {
			return STATUS_MATCH_NOT_FOUND;
		}
		return STATUS_OK;
	}

	/** As check, and the match is still being played. */
	private static int checkActive(GoogleApiClient client, Record r) {
		int code = check(client, r);
		if (code == STATUS_OK && r.m_status != TurnBasedMatch.MATCH_STATUS_ACTIVE) {
			code = STATUS_INACTIVE_MATCH;
		}
		return code;
	}

	/** As checkActive, and it is this player's turn. */
	private static int checkTurn(GoogleApiClient client, Record r) {
		int code = checkActive(client, r);
		if (code == STATUS_OK) {
			String pid = r.participantOf(client.getPlayerId());
			if (r.state(pid) != JOINED || !pid.equals(r.m_pending)) {
				code = STATUS_INVALID_PARTICIPANT_STATE;
			}
		}
		return code;
	}

	private static Record newRecord(int variant) {
		Record r = new Record("match_" + s_nextMatch, variant);
		s_nextMatch += 1;
		s_matches.put(r.m_id, r);
		return r;
	}

	private static TurnBasedMatch view(Record r, GoogleApiClient client) {
		return (r == null || r.participantOf(client.getPlayerId()) == null) ? null : new TurnBasedMatch(r, client.getPlayerId());
	}

	/**
	 * Tells the other signed-in players of the match: joined ones get the new state, invited ones a new
	 * invitation (when isNew) or its removal (once the match is no longer played).
	 */
	private static void notifyOthers(Record r, String actor, boolean isNew) {
		for (GoogleApiClient client : new ArrayList<GoogleApiClient>(s_matchListeners.keySet())) {
			String player = client.getPlayerId();
			OnTurnBasedMatchUpdateReceivedListener listener = s_matchListeners.get(client);
			if (listener != null && client.isConnected() && !player.equals(actor) && !r.m_dismissedBy.contains(player)
					&& r.state(r.participantOf(player)) == JOINED) {
				listener.onTurnBasedMatchReceived(new TurnBasedMatch(r, player));
			}
		}
		for (GoogleApiClient client : new ArrayList<GoogleApiClient>(s_invitationListeners.keySet())) {
			String player = client.getPlayerId();
			OnInvitationReceivedListener listener = s_invitationListeners.get(client);
			if (listener == null || !client.isConnected() || player.equals(actor)
					|| r.state(r.participantOf(player)) != INVITED) {
				continue;
			}
			if (r.m_status != TurnBasedMatch.MATCH_STATUS_ACTIVE) {
				listener.onInvitationRemoved(r.m_id);
			} else if (isNew) {
				listener.onInvitationReceived(r.invitation());
			}
		}
	}

	private static boolean contains(int[] values, int value) {
		if (values != null) {
			for (int v : values) {
				if (v == value) {
					return true;
				}
			}
		}
		return false;
	}

	private static byte[] copy(byte[] data) {
		return (data == null) ? null : data.clone();
	}
}
