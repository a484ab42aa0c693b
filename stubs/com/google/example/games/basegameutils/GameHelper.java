// Stand-in for the Play Games sign-in helper: signs the one local player in to the in-memory
// Play Games service at once; not the real library.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

public class GameHelper {
	/** Told how each connect() ended. */
	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	public static final int CLIENT_GAMES = 1;
	static final String LOCAL_PLAYER = "local_player";
	/** Activity result of the games screens when the user signed out there (GameServicesManager tests it). */
	static final int RESULT_SIGNED_OUT = 10001;
	/** Launch-intent extra carrying a match the app was opened for (the inbox result uses the same key). */
	static final String EXTRA_MATCH = "turn_based_match";

	private final Activity m_activity;
	private final int m_clients;
	private final GoogleApiClient m_client = new GoogleApiClient(LOCAL_PLAYER);
	private GameHelperListener m_listener = null;
	private TurnBasedMatch m_match = null;

	/** Whether the services can be used on this device: the in-memory service always can. */
	public static boolean isPlayServicesAvailable() {
		return true;
	}

	/** clients: bit mask of the services wanted, 1 = games. */
	public GameHelper(Activity activity, int clients) {
		m_activity = activity;
		m_clients = clients;
	}

	public void setup(GameHelperListener listener) {
		m_listener = listener;
	}

	/**
	 * Signs the local player in and reports to the listener; fails without an activity or without the
	 * games client. A match in the activity's launch intent is handed over once (hasTurnBasedMatch,
	 * getTurnBasedMatch).
	 */
	public void connect() {
		if (m_activity == null || (m_clients & CLIENT_GAMES) == 0) {
			m_client.setConnected(false);
			if (m_listener != null) {
				m_listener.onSignInFailed();
			}
			return;
		}
		m_client.setConnected(true);
		Intent launch = m_activity.getIntent();
		if (launch != null && launch.hasExtra(EXTRA_MATCH)) {
			m_match = launch.getParcelableExtra(EXTRA_MATCH);
			launch.removeExtra(EXTRA_MATCH);
		}
		if (m_listener != null) {
			m_listener.onSignInSucceeded();
		}
	}

	/** The client handle the services take. */
	public GoogleApiClient getApiClient() {
		return m_client;
	}

	/** Signed in. */
	public boolean isSignedIn() {
		return m_client.isConnected();
	}

	/** Whether sign-in handed over a match. */
	public boolean hasTurnBasedMatch() {
		return m_match != null;
	}

	/** The match handed over at sign-in (once), null when none. */
	public TurnBasedMatch getTurnBasedMatch() {
		TurnBasedMatch match = m_match;
		m_match = null;
		return match;
	}

	public void onStop() {
		m_client.setConnected(false);
	}

	public void signOut() {
		m_client.setConnected(false);
		m_match = null;
	}

	/** A games screen that ends with RESULT_SIGNED_OUT has signed the player out. */
	public void onActivityResult(int request, int response, Intent data) {
		if (response == RESULT_SIGNED_OUT) {
			signOut();
		}
	}
}
