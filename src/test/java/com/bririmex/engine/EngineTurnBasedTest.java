/*
 * Plays turn-based matches through TurnBasedManager against the games library, with a second
 * client, bob, taking the other seat. Game logs each callback the manager makes, and log returns
 * and clears that log. result answers the games screen the manager last started and runs three
 * frames so the answer is handled. tearDown dismisses every listed match while connected, then
 * sets the static m_helper to null so it cannot carry into the next test.
 */
package com.bririmex.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.example.games.basegameutils.GameHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EngineTurnBasedTest {
	public static class Game extends KitViewTest.Game {
		StringBuilder log = new StringBuilder();
		/**
		 * The two bytes returned here become the new match's data, as tb.data() shows after the
		 * first turn.
		 */
		public byte[] initGameData(int clients) { log.append("init" + clients + ";"); return new byte[] { 1, 2 }; }
		public void makeGameTurn(boolean update) { log.append("turn" + update + ";"); }
		public void updateGameList() { log.append("list;"); }
		public void gameCreationCanceld() { log.append("canceled;"); }
		public void signInFailed() { log.append("failed;"); }
	}

	GameHost host;
	TurnBasedManager tb;
	/**
	 * A separate client whose joins, turns and invitations reach the manager from the other
	 * player's side.
	 */
	GoogleApiClient bob = new GoogleApiClient("bob");

	void launch() {
		host = GameHost.launch(Game.class);
		tb = host.core.m_turnBased;
		bob.setConnected(true);
	}

	String log() {
		StringBuilder log = ((Game) host.core.m_app).log;
		String s = log.toString();
		log.setLength(0);
		return s;
	}

	/** the games screen started last ends with this result */
	Intent result(int code, Intent data) {
		// Takes the latest start-for-result, which is the screen the manager opened.
		ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
		shadowOf(host.activity).receiveResult(started.intent, code, data);
		host.frames(3);
		return started.intent;
	}

	@After
	public void tearDown() {
		if (tb.isConnected()) {
			tb.requestMatchList();
			host.frames(1);
			for (TurnBasedManager.MatchEntry m : tb.m_matches) {
				Games.TurnBasedMultiplayer.dismissMatch(TurnBasedManager.m_helper.getApiClient(), m.ID);
			}
		}
		tb.unregisterUpdateListener();
		TurnBasedManager.m_helper = null;
	}

	@Test
	public void matchPlayedWithAnInvitedPlayer() {
		launch();
		host.gl(() -> tb.startGame(1, 1, 4));
		Intent picked = new Intent().putStringArrayListExtra("players", new ArrayList<>(Arrays.asList("bob")));
		// The picker was asked for at most 1 player, and the answer picks bob.
		assertEquals(1, result(Activity.RESULT_OK, picked).getIntExtra("max_players", 0));
		// The match then starts: initGameData gets the last startGame argument (4), followed by
		// the first turn with update false.
		assertEquals("init4;turnfalse;", log());
		assertTrue(tb.isMyTurn());
		assertArrayEquals(new byte[] { 1, 2 }, tb.data());

		host.gl(() -> tb.turnDone(new byte[] { 9 }));
		host.frames(2);
		assertFalse(tb.isMyTurn());
		// Ending the turn refreshes the list, where the match shows as bob's turn with variant 4.
		assertEquals("list;", log());
		assertEquals(1, tb.listCount());
		assertEquals(TurnBasedManager.THERE_TURN, tb.matchState(0));
		assertEquals("bob", tb.matchName(0));
		assertEquals(4, tb.matchGame(0));

		String id = tb.m_match.getMatchId();
		Games.TurnBasedMultiplayer.acceptInvitation(bob, id);
		Games.TurnBasedMultiplayer.takeTurn(bob, id, new byte[] { 7 }, tb.m_match.getParticipantIds().get(0));
		host.frames(2);
		// bob accepts and passes the turn back with data 7; each of his two actions brings one
		// turn callback and one list refresh.
		assertEquals("turntrue;list;turntrue;list;", log());
		assertTrue(tb.isMyTurn());
		assertArrayEquals(new byte[] { 7 }, tb.data());

		// The true flag finishes the match, which the list then shows as END.
		host.gl(() -> tb.turnDone(new byte[] { 8 }, true));
		host.frames(2);
		assertEquals(TurnBasedManager.END, tb.matchState(0));
		host.gl(() -> tb.rematch());
		host.frames(3);
		assertTrue(log().endsWith("init4;turnfalse;"));
		// rematch starts a new match with init and a first turn; its previous data is the final 8.
		assertArrayEquals(new byte[] { 8 }, tb.m_match.getPreviousMatchData());
		host.gl(() -> tb.gameCancel());
		host.frames(2);
		assertNull(tb.m_match);
		// Cancelling clears m_match and shows a dialog.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void invitationsInboxAndLeaving() {
		launch();
		host.gl(() -> tb.checkGames());
		result(Activity.RESULT_CANCELED, null);
		// Even a canceled inbox refreshes the list.
		assertEquals("list;", log());
		TurnBasedMatchConfig config = TurnBasedMatchConfig.builder().addInvitedPlayers(Arrays.asList("local_player")).setVariant(3).build();
		Games.TurnBasedMultiplayer.createMatch(bob, config);
		host.frames(2);
		// bob's match invites local_player with variant 3; a toast names him, and the list shows
		// the invitation.
		assertEquals("An invitation has arrived from bob", ShadowToast.getTextOfLatestToast());
		assertEquals(TurnBasedManager.INVITATION, tb.matchState(0));
		assertEquals("bob", tb.matchName(0));
		assertEquals(3, tb.matchGame(0));
		host.gl(() -> tb.dismissInvitation(0));
		host.frames(2);
		// A dismissed invitation stays listed, as END.
		assertEquals(TurnBasedManager.END, tb.matchState(0));
		Games.TurnBasedMultiplayer.createMatch(bob, config);
		host.frames(2);
		String id = tb.m_matches.get(0).ID;
		Games.TurnBasedMultiplayer.takeTurn(bob, id, new byte[] { 5 }, "p_2"); // bob's first turn hands it to the invited player
		log();
		host.gl(() -> tb.playMatch(0));
		host.frames(2);
		assertEquals("turnfalse;", log());
		assertArrayEquals(new byte[] { 5 }, tb.data());

		// The inbox result carries the match in the "turn_based_match" extra, so it opens as if
		// picked from the list.
		Intent match = new Intent().putExtra("turn_based_match", tb.m_match);
		tb.m_match = null;
		host.gl(() -> tb.checkGames());
		result(Activity.RESULT_OK, match);
		assertEquals("list;turnfalse;", log());
		host.gl(() -> tb.gameLeave());
		host.frames(2);
		assertEquals(1, tb.listCount()); // the declined one
	}

	@Test
	public void signInFailedAndPickerCanceled() {
		launch();
		host.core.m_score.mHelper = new GameHelper(host.activity, 0);
		host.core.m_score.mHelper.setup(host.core.m_score);
		host.gl(() -> tb.startGame(1, 1));
		// A freshly set-up helper is not signed in, so startGame reports signInFailed.
		host.frames(1);
		assertEquals("failed;", log());
		host.core.m_score.reinitHelper();
		host.gl(() -> tb.startGame(1, 1));
		// After signing in again, the picker is canceled, which reaches gameCreationCanceld.
		result(Activity.RESULT_CANCELED, null);
		assertEquals("canceled;", log());
		host.gl(() -> {
			tb.signOut();
			tb.signOut(); // a second sign-out finds no helper
		});
		assertFalse(tb.isConnected());
	}
}
