/*
 * Runs turn-based multiplayer matches through the Google Play Games API, on top of a GameHelper
 * sign-in. A request made while signed out is stored in m_connectState and replayed by
 * connected(). The chooser screens answer through onActivityResult. Most API results pass through
 * a processResult overload, which updates m_match and, when it is this player's turn, calls doGame
 * to hand the turn to the app on the view's event queue. requestMatchList rebuilds m_matches, and
 * the index accessors read it for the game list.
 */
package com.bririmex.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.google.example.games.basegameutils.GameHelper;

import java.util.ArrayList;
import java.util.List;

public class TurnBasedManager implements OnInvitationReceivedListener,
		OnTurnBasedMatchUpdateReceivedListener {

	public static final String TAG = "TURN_GAME";
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the two chooser
	 * screens apart by them.
	 */
	final static int RC_SELECT_PLAYERS = 10000;
	final static int RC_LOOK_AT_MATCHES = 10001;
	
	/**
	 * Values for m_connectState, naming the action that connected() replays after sign-in.
	 */
	final static int START_GAME = 1;
	final static int CHECK_GAMES = 2;	
	/**
	 * Static, so it is shared by all instances and read by MatchEntry; null until connected() and
	 * again after signOut().
	 */
	static GameHelper m_helper = null;
	/**
	 * Set by connected, onActivityResult, the processResult overloads, startMatch, playMatch and
	 * match updates; while null, the turn, leave and finish calls return early.
	 */
	TurnBasedMatch m_match = null ;
	/**
	 * Set by doGame when the app is handed a turn and cleared by turnDone; isMyTurn needs both
	 * this and the server turn status.
	 */
	boolean isDoingTurn = false;
	int m_connectState = 0; // connecting to do  0=none 1=startGame 2=checkGame
	/**
	 * Arguments of the last startGame call, kept so connected() can replay it; onActivityResult
	 * uses m_gameId as the new match's variant.
	 */
	int m_min = 1;
	int m_max = 2;
	int m_gameId = 0;
	
	/**
	 * Entry types stored in MatchEntry.type and returned by matchState.
	 */
	public final static int END = 0;
	public final static int INVITATION = 1;
	public final static int MY_TURN = 2;
	public final static int THERE_TURN = 3;

	static final int TOAST_DELAY = Toast.LENGTH_LONG;	
	
	/**
	 * Rebuilt by requestMatchList in this order: invitations, my-turn, their-turn, then completed
	 * matches.
	 */
	List<MatchEntry> m_matches =   new ArrayList<MatchEntry>();
	
	/**
	 * One row of the game list; invitations use the no-argument constructor and fill the fields
	 * one by one.
	 */
	class MatchEntry
	{
		String name = "Unknow";
		String icon = "";
		int game = 0;
		int type = 0;
		String ID = "";
		
		MatchEntry()
		{}
		
		/**
		 * If getLastUpdaterId() gives no ID, theirId is the first listed ID that is not the player's
		 * own. Any exception there leaves theirId null and the icon empty.
		 */
		MatchEntry(TurnBasedMatch m,int t) 
		{
	        String myId = null;
	        String theirId = null;
	        
	        theirId = m.getLastUpdaterId();
	        
	        if(theirId == null)
	        {
	        	try
	        	{
	        		 // m_helper is the static field set by connected(); a null helper throws here
	        		 // and is caught like any other failure.
	        		 myId = m.getParticipantId(Games.Players.getCurrentPlayerId(m_helper.getApiClient()));
		        
			        // Get the other participant's ID
			        
			        ArrayList<String> participantIds = m.getParticipantIds();
			
			        for (int i = 0; i < participantIds.size(); i++) {
			            if (!participantIds.get(i).equals(myId)) {
			                theirId = participantIds.get(i);
			                break;
			            }
			        }			        
	        	}
	        	catch(Exception e)
	        	{
	        		
	        	}
	        }
	        
	        // Get the other participants info (name & icon)
	        
	        icon = "";
	        
	        // The participant is looked up again for each check, so a missing participant or a
	        // missing icon URI both leave icon empty.
	        if(theirId != null)
	        {
	        	if(m.getParticipant(theirId) != null)
	        	{
	        		if(m.getParticipant(theirId).getIconImageUri() != null)
	        			icon = m.getParticipant(theirId).getIconImageUri().toString();
	        	}
	        }
	        
	        // The match description becomes the display name, not a player's name, and the variant
	        // becomes the game number.
	        name = m.getDescription();
	        
	        game = m.getVariant();
	        type = t;
	        
	        ID = m.getMatchId();
		}
	}
	
	/**
	 * A match from getTurnBasedMatch() takes priority and drops any pending start or check request.
	 * Otherwise a pending request runs once and is then cleared. Listeners are registered on both
	 * paths.
	 */
	public void connected(GameHelper h)
	{
		m_helper = h; 
		
		if(m_helper.hasTurnBasedMatch()) // turn based data hook
		{
			m_match = m_helper.getTurnBasedMatch();						
			
			// false marks a fresh entry, not an update; the state is cleared afterwards so a later
			// connect does not replay an old request.
			doGame(false);	
			
			m_connectState = 0;
			
			registerUpdateListener();
			
			return;
		}
		else
		{
			if(m_connectState != 0)
			{
			  switch(m_connectState)
			  {
			    case START_GAME:
			    	startGame(m_min,m_max,m_gameId);			    	
			    	break;
			    case CHECK_GAMES:
			    	checkGames();
			    	break;
			  }
			 // Cleared after the replay, so each stored request runs at most once per sign-in.
			 m_connectState = 0;
			}
			// Listeners are registered only when isConnected() is true.
			registerUpdateListener();
		}
	}
	
	public void signInFailed()
	{
		// The failure reaches the app through the view's event queue rather than being handled on
		// the current thread.
		Core.core.m_view.queueEvent(new Runnable() {
	        
			public void run() 
			{
				Core.core.m_app.signInFailed();
			}
		});
	}
	
	/**
	 * Both listeners point at this object, so match updates and invitations arrive in the
	 * overrides at the end of this class.
	 */
	void registerUpdateListener()
	{
		if(m_helper == null)
			return;
		
		if(isConnected())
		{
			Games.TurnBasedMultiplayer.registerMatchUpdateListener(m_helper.getApiClient(), this);
			
			Games.Invitations.registerInvitationListener(m_helper.getApiClient(), this);
		}
	}
	
	void unregisterUpdateListener()
	{
		if(m_helper == null)
			return;
		
		if(isConnected())
		{
			Games.TurnBasedMultiplayer.unregisterMatchUpdateListener(m_helper.getApiClient());
			
			Games.Invitations.unregisterInvitationListener(m_helper.getApiClient());
		}
	}
	
	public void connect()
	{
		// Starts sign-in through the score component, passing this manager so the outcome can
		// reach it.
		Core.core.m_score.connectTurnGame(this);
	}
	
	public boolean isConnected()
	{
		if(m_helper == null)
			return false;
		
		return m_helper.isSignedIn();
	}
	
	public void signOut()
	{
		// The pending request is dropped first so connected() cannot replay it. Any failure while
		// posting the helper reinit to the UI thread is ignored.
		m_connectState = 0;
		
		try
		{
			Core.core.context().runOnUiThread(new Runnable()
			{
				   public void run()
				   {
					   Core.core.m_score.reinitHelper();
				   }
			});
		}
		catch(Exception e){}		
		
		if(m_helper != null)
			m_helper.signOut();
		
		m_helper = null;
		
		m_match = null;
	}
	
	/**
	 * Returns the match's state bytes. With no data yet it returns the app's initial data for the
	 * variant, and with no match, or if initGameData throws, it returns 128 zero bytes.
	 */
	public byte [] data()
	{
		if(m_match == null)
			return new byte[128];
		
		if(m_match.getData() != null)
			return m_match.getData();
		
		// match data is null when first getting a match
		
		try
		{
			return Core.core.m_app.initGameData(m_match.getVariant());
		}
		catch(Exception e) 
		{
					
		}
		
		byte [] nill = new byte[128]; 
		
		return nill;
	}
	
	/**
	 * Returns the current match's variant, not its match ID; 0 without a match.
	 */
	public int matchId()
	{
		if(m_match == null)
			return 0;
		
		return m_match.getVariant();
	}
	
	public void startGame(int min_p,int max_p)
	{
		startGame(min_p,max_p,0);
	}
	
	/**
	 * When signed out, it stores START_GAME (unless another request is pending) and signs in, and
	 * connected() then replays the call with the saved values. When signed in, it opens the
	 * opponent picker, whose result arrives as RC_SELECT_PLAYERS.
	 */
	public void startGame(int min_p,int max_p,int game)
	{
		m_min = min_p;
		m_max = max_p;
		m_gameId = game;
		
		if (!isConnected()) // auto-sign in
		{
			if(m_connectState == 0)
				m_connectState = START_GAME;
			connect();
		 	return;
		}
		
		// Log-off stays blocked until onActivityResult unlocks it for this request code.
		Core.core.m_score.allowLoggOff(false);  // lock account
		
		// The final true allows auto-matched opponents in the picker.
		Intent i = Games.TurnBasedMultiplayer.getSelectOpponentsIntent(m_helper.getApiClient(),m_min,m_max, true);
		
		Core.core.context().startActivityForResult(i, RC_SELECT_PLAYERS);	
	}

	/**
	 * Uses the same sign-in handling as startGame, with CHECK_GAMES; when signed in, it opens the
	 * match inbox, answered as RC_LOOK_AT_MATCHES.
	 */
	public void checkGames()
	{
		if (!isConnected())  // sign-in
		{
			if(m_connectState == 0)
				m_connectState = CHECK_GAMES;
			
			connect();
		 	return;
		}
		
		Core.core.m_score.allowLoggOff(false);  // lock account
		
		Intent i = Games.TurnBasedMultiplayer.getInboxIntent(m_helper.getApiClient());
		
		Core.core.context().startActivityForResult(i, RC_LOOK_AT_MATCHES);		
	}
	
	public void turnDone(byte [] results)
	{
	    turnDone(results,false,-1);
	}
	
	public void turnDone(byte [] results,boolean finish)
	{
	    turnDone(results,finish,-1);
	}
	
	/**
	 * Sends this turn's state bytes. Without finish, the next player is the seat after this one,
	 * or participant overRideIndex when that is not -1. With finish, the match ends and each
	 * participant gets an identical result entry. Both paths send the outcome to processResult and
	 * then refresh the list.
	 */
	public void turnDone(byte [] results,boolean finish,int overRideIndex)
	{
		// Cleared before the checks, so the turn ends locally even when signed out or without a
		// match.
		isDoingTurn = false;
		
		if(!isConnected())
			return;
		
		if(m_match == null)
			return;
		
	    String nextParticipantId = getNextParticipantId();
	    
	    if(overRideIndex != -1)	    	
	    	nextParticipantId = getNextParticipantId(overRideIndex);
	    
	    // submit results
	    
		try
		{
			// Tracking is best effort; any exception from the app is swallowed, so the submission
			// still happens.
			String game = Core.core.m_app.gameName(m_match.getVariant());				
			Core.core.setTrackEvent( 4, 11,game);
		}
		catch(Exception e){};			
		
	    if(finish)
	    {
	    	ArrayList<String> ids = m_match.getParticipantIds();
	    	
	    	 ArrayList<ParticipantResult> list =   new   ArrayList<ParticipantResult>();	    	 
	 		 
	    	 for(int i=0;i<ids.size();i++)	    		 
	    		 list.add(new ParticipantResult(ids.get(i),3,-1)); 
	    	 
	         Games.TurnBasedMultiplayer.finishMatch(m_helper.getApiClient(),m_match.getMatchId(),results,list).setResultCallback(new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>()
	        		    {
	        		        @Override
	        		        public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) 
	        		        {
	        		            processResult(result);
	        		            
	        		            requestMatchList();
	        		        }
	        		    });
			        
	    }
	    else
	    {
	        Games.TurnBasedMultiplayer.takeTurn(m_helper.getApiClient(), m_match.getMatchId(),results,nextParticipantId).setResultCallback(new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>()
	    		    {
	    		        @Override
	    		        public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) 
	    		        {
	    		            processResult(result);
	    		            
	    		            requestMatchList();
	    		        }
	    		    });
	    }
	}
	
	public void gameCancel()
	{
		if(!isConnected())
			return;
		
		if(m_match == null)
			return;
		
	    // On success, processResult drops m_match and shows a notice; the list is refreshed either
	    // way.
	    Games.TurnBasedMultiplayer.cancelMatch(m_helper.getApiClient(),m_match.getMatchId()).setResultCallback(new ResultCallback<TurnBasedMultiplayer.CancelMatchResult>()
	    {
	        @Override
	        public void onResult(TurnBasedMultiplayer.CancelMatchResult result) 
	        {
	            processResult(result);
	            
	            requestMatchList();
	        }
	    });
	}
	
	public void gameLeave()
	{
		if(!isConnected())
			return;
		
		if(m_match == null)
			return;
		
		// Only used when leaving during this player's turn, but it is computed for every call.
		String nextId = getNextParticipantId();

		// A leave is sent only for an active match: during this player's turn the turn passes to
		// nextId, and otherwise the plain leave is used.
		if(m_match.getStatus() == TurnBasedMatch.MATCH_STATUS_ACTIVE)
		{
			if(m_match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN)
			{
		        Games.TurnBasedMultiplayer.leaveMatchDuringTurn(m_helper.getApiClient(),m_match.getMatchId(),nextId).setResultCallback(new ResultCallback<TurnBasedMultiplayer.LeaveMatchResult>()
	    		    {
	    		        @Override
	    		        public void onResult(TurnBasedMultiplayer.LeaveMatchResult result) 
	    		        {
	    		        	requestMatchList();
	    		        }
	    		    });
			}
			else
			{
		        Games.TurnBasedMultiplayer.leaveMatch(m_helper.getApiClient(),m_match.getMatchId()).setResultCallback(new ResultCallback<TurnBasedMultiplayer.LeaveMatchResult>()
	    		    {
	    		        @Override
	    		        public void onResult(TurnBasedMultiplayer.LeaveMatchResult result) 
	    		        {
	    		        	requestMatchList();
	    		        }
	    		    });						
			}

		}
		
        // Dismiss is sent right after the leave request, without waiting for its result, and also
        // for matches that are not active.
        Games.TurnBasedMultiplayer.dismissMatch(m_helper.getApiClient(),m_match.getMatchId());	
        
        requestMatchList();
	}

	public void gameFinish()
	{
		if(!isConnected())
			return;
		
		if(m_match == null)
			return;
		
        // Finishes with no new data or results; processResult then handles the updated match.
        Games.TurnBasedMultiplayer.finishMatch(m_helper.getApiClient(), m_match.getMatchId()).setResultCallback(new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>()
    		    {
    		        @Override
    		        public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) 
    		        {
    		            processResult(result);    		            
    		        }
    		    });
          
        // Requested straight away rather than in the callback, so the list may load before the
        // finish is applied.
        requestMatchList();
	}

	/**
	 * Hands the current match to the app on the view's event queue. isUpdate is false for a fresh
	 * entry and true for a pushed update from onTurnBasedMatchReceived. A completed match that is
	 * still on this player's turn is first finished on the server, and the app is still called
	 * afterwards.
	 */
	void doGame(final boolean isUpdate)
	{		
		if(m_match != null)
		{
			// turn based finish dismiss
			
			if(m_match.getStatus() == TurnBasedMatch.MATCH_STATUS_COMPLETE)
			{
				if(m_match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN)
				{
			        Games.TurnBasedMultiplayer.finishMatch(m_helper.getApiClient(), m_match.getMatchId());
			        
			        requestMatchList();
				}
			}
			
			// Set before queuing, so isMyTurn already holds when the app's makeGameTurn runs.
			isDoingTurn = true;
			
			Core.core.m_view.queueEvent(new Runnable() {
      		     
      	        public void run() 
      	        {
      	        	Core.core.m_app.makeGameTurn(isUpdate);	        
      	        }
      		});
		}
	}
	
	public void askForRematch()
	{
	}


	/**
	 * The new match arrives in processResult(InitiateMatchResult), which resumes it or starts it
	 * with initial data. m_match is cleared at once, so turn calls made before the callback return
	 * early.
	 */
	public void rematch()
	{
		if(!isConnected())
			return;
		
		if(m_match == null)
			return;
		
		Games.TurnBasedMultiplayer.rematch(m_helper.getApiClient(), m_match.getMatchId())
			 .setResultCallback(new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
		        public void onResult(TurnBasedMultiplayer.InitiateMatchResult result) 
		        {
		            processResult(result);
		        }		
		    });
		
		   m_match = null;	
	}

	/**
	 * Returns the seat after this player's. Example: with IDs [a, b, c], player b gets c. Player c
	 * gives index 3, past the end, so the result is a when getAvailableAutoMatchSlots() is zero or
	 * less, else null.
	 */
	public String getNextParticipantId() {


	    // Needs a current match and a signed-in helper; callers such as turnDone check both first.
	    String myParticipantId = m_match.getParticipantId(Games.Players.getCurrentPlayerId(m_helper.getApiClient()));

	    ArrayList<String> participantIds = m_match.getParticipantIds();

	    int desiredIndex = -1;

	    // There is no break, so if the ID appears more than once the last position wins.
	    for (int i = 0; i < participantIds.size(); i++) {
	        if (participantIds.get(i).equals(myParticipantId)) {
	            desiredIndex = i + 1;
	        }
	    }

	    if (desiredIndex < participantIds.size()) {
	        return participantIds.get(desiredIndex);
	    }

	    // While auto-match slots are open, the order does not wrap and null is returned.
	    if (m_match.getAvailableAutoMatchSlots() <= 0) {
	        // wrap around to the first player
	        return participantIds.get(0);
	    }

	    return null;
	}

	/**
	 * Uses a fixed index instead of this player's seat. Example: with IDs [a, b] and no open
	 * slots, 1 gives b and 5 wraps to a.
	 */
	public String getNextParticipantId(int overRide) {

	    ArrayList<String> participantIds = m_match.getParticipantIds();

	    if (overRide < participantIds.size()) {
	        return participantIds.get(overRide);
	    }

	    if (m_match.getAvailableAutoMatchSlots() <= 0) {
	        // wrap around to the first player
	        return participantIds.get(0);
	    }

	    return null;
	}
	
	/**
	 * Gives this player's zero-based seat. It also returns 0 when signed out, without a match or
	 * when not found, so seat 0 cannot be told apart from those cases.
	 */
	public int getPlayerIndex() {

		if(!isConnected())
			return 0;

		if(m_match == null)
			return 0;

	    String myParticipantId = m_match.getParticipantId(Games.Players.getCurrentPlayerId(m_helper.getApiClient()));

	    ArrayList<String> participantIds = m_match.getParticipantIds();

	    for (int i = 0; i < participantIds.size(); i++) 
	        if (participantIds.get(i).equals(myParticipantId)) 
	            return i;
	    
	    return 0;
	}
	
	public int getPlayerCount() {

		if(m_match == null)
			return 0;

	    ArrayList<String> participantIds = m_match.getParticipantIds();
	    
	    return participantIds.size();
	}

	/**
	 * Success means the match is over for everyone, so m_match is dropped and a dialog says so.
	 */
	private void processResult(TurnBasedMultiplayer.CancelMatchResult result) {

	    if (!checkStatusCode(null, result.getStatus().getStatusCode())) {
	        return;
	    }

	    // Match is canceled.  All other players will have their game ended.

	    m_match = null;
	    showWarning("Match", "This match is canceled.  All other players will have their game ended.");
	}

	/**
	 * The match is stored before the status check, so m_match is replaced even on failure. A match
	 * that has data is resumed; one without data is new and goes to startMatch for its first turn.
	 */
	private void processResult(TurnBasedMultiplayer.InitiateMatchResult result) {

		m_match = result.getMatch();

	    if (!checkStatusCode(m_match, result.getStatus().getStatusCode())) {
	        return;
	    }

	    if(m_match.getData() != null)
	    	doGame(false);
	    else
	    	startMatch(m_match);
	}

	private void processResult(TurnBasedMultiplayer.LeaveMatchResult result) {

		m_match = result.getMatch();

	    if (!checkStatusCode(m_match, result.getStatus().getStatusCode())) {
	        return;
	    }

	    return;
	}

	/**
	 * Stores the updated match, then resumes play only when the server says it is this player's
	 * turn; otherwise isDoingTurn stays false.
	 */
	public void processResult(TurnBasedMultiplayer.UpdateMatchResult result) {

		m_match = result.getMatch();

	    if (!checkStatusCode(m_match, result.getStatus().getStatusCode())) {
	        return;
	    }

	    if(m_match.canRematch())
	    	askForRematch();
	    
	    isDoingTurn = false;
	    
	    if(m_match != null)
	    	isDoingTurn = (m_match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN);

	    if(isDoingTurn)
	    	doGame(false);
	}

	/**
	 * Turns a status code into go or stop. 0 and 5 return true, and 5 is only logged. Every other
	 * code shows a warning dialog from a string resource and returns false.
	 */
	private boolean checkStatusCode(TurnBasedMatch match, int statusCode) {

	    switch (statusCode) {
	        case 0:
	            return true;
	        case 5:
	            // Register error store the action locally

	            Log.v(TAG, "Stored action for later.");
	            return true;
	        case 6001:
	            showErrorMessage(match, statusCode, AppResources.StringIds.status_multiplayer_error_not_trusted_tester);
	            break;
	        case 6501:
	            showErrorMessage(match, statusCode, AppResources.StringIds.match_error_inactive_match);
	            break;
	        case 6507:
	            showErrorMessage(match, statusCode, AppResources.StringIds.match_error_locally_modified);
	            break;
	        case 6505:
	            showErrorMessage(match, statusCode, AppResources.StringIds.match_error_already_rematched);
	            break;
	        case 1:
	            showErrorMessage(match, statusCode, AppResources.StringIds.internal_error);
	            break;
	        case 6:
	            showErrorMessage(match, statusCode, AppResources.StringIds.network_error_operation_failed);
	            break;
	        case 2:
	            showErrorMessage(match, statusCode, AppResources.StringIds.client_reconnect_required);
	            break;
	        // Unknown codes get a generic message plus a debug log line carrying the code.
	        default:
	            showErrorMessage(match, statusCode, AppResources.StringIds.unexpected_status);
	            Log.d(TAG, "Did not have warning or string to deal with: "
	                    + statusCode);
	    }

	    return false;
	}

	/**
	 * Sets up a new match. The app's initial data for the variant is sent as a first turn that
	 * names this player as next, and the result goes through processResult.
	 */
	public void startMatch(TurnBasedMatch match) {

		m_match = match;
		
        // Special handling for when you create a new match.

		Core.core.m_view.queueEvent(new Runnable() {
		     
	        public void run() 
	        {
		
		        String myParticipantId = match.getParticipantId(Games.Players.getCurrentPlayerId(m_helper.getApiClient()));
		
		        byte[] initialData = Core.core.m_app.initGameData(match.getVariant());
		
		                        // Take the first turn
		
		                Games.TurnBasedMultiplayer.takeTurn(m_helper.getApiClient(), match.getMatchId(), initialData, myParticipantId)
		
		                        .setResultCallback(new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
		                            public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) 
		                            {
		                                processResult(result);
		                            }
		
		                        });
		
		                
	        }
		});
	}

	/**
	 * True only when the server says it is this player's turn and doGame has handed the turn over,
	 * with no turnDone or failed update clearing it since.
	 */
	public boolean isMyTurn() {		
		return (m_match == null) ? false : m_match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN && isDoingTurn;		
	}

	public boolean isGameActive() 
	{		
		// Checks only the server turn status, unlike isMyTurn, which also needs isDoingTurn.
		return (m_match == null) ? false : m_match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN;		
	}
	
	/**
	 * The string resource is read twice, once for the dialog and once for the log; match and
	 * statusCode are not shown.
	 */
	public void showErrorMessage(TurnBasedMatch match, int statusCode,
			int stringId) {

		showWarning("Warning", Core.core.context().getResources().getString(stringId));
		
		Log.v(TAG,"Warning: "+Core.core.context().getResources().getString(stringId));
	}

	public void showWarning(String title, String message) {

		// setCancelable(false) means only the OK button, which does nothing else, closes the
		// dialog.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Core.core.context());
		// set title
		alertDialogBuilder.setTitle(title).setMessage(message);
		// set dialog message
		alertDialogBuilder
				.setCancelable(false).setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {

							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}		
	
	/**
	 * Handles both chooser results and returns true for them; any other request code returns
	 * false.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{		
		    if (requestCode == RC_LOOK_AT_MATCHES) 
		    {
		    	// Unlocks the log-off locked by checkGames; the list is refreshed even when the
		    	// inbox closes without a choice.
		    	Core.core.m_score.allowLoggOff(true);  // unlock account
		    	
		    	requestMatchList();
		    	 
		        // Returning from the 'Select Match' dialog

		        if (resultCode != Activity.RESULT_OK) 
		        {
		            return true;
		        }

		        m_match = data.getParcelableExtra("turn_based_match");
                
		        // A result without a match extra leaves m_match null and starts nothing.
		        if(m_match != null)
		            doGame(false);
		                    
		        return true;
		    }	 						    
		    else if (requestCode == RC_SELECT_PLAYERS) 
		    {
		    	Core.core.m_score.allowLoggOff(true);  // unlock account
		    	
		        // Returned from 'Select players to Invite' dialog

		        if (resultCode == Activity.RESULT_OK) 
		        {
		        // Any exception while reading the extras or building the match falls through to
		        // the cancel notice below, the same as a result that is not OK.
		        try
		        {
		        // get the invitee list

		        final ArrayList<String> invitees = data.getStringArrayListExtra("players");

		        // get automatch criteria

		        int minAutoMatchPlayers =
		            data.getIntExtra("min_automatch_players", 0);
		        int maxAutoMatchPlayers =
		            data.getIntExtra("max_automatch_players", 0);
		        
		        Bundle autoMatchCriteria = null;

		        // Auto-match criteria are set only when the picker asked for at least one
		        // auto-match player; otherwise null goes to the builder.
		        if (minAutoMatchPlayers > 0) {
		            autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
		                minAutoMatchPlayers, maxAutoMatchPlayers, 0L);
		        }

		        // create the match
		            
		            TurnBasedMatchConfig config = TurnBasedMatchConfig.builder()
		                .addInvitedPlayers(invitees)
		                .setVariant(m_gameId)
		                .setAutoMatchCriteria(autoMatchCriteria)
		                .build();
		                        
		            // The config's variant is m_gameId from the last startGame call.
		            Games.TurnBasedMultiplayer.createMatch(m_helper.getApiClient(), config).setResultCallback(
		                new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {

		                    @Override
		                    public void onResult(TurnBasedMultiplayer.InitiateMatchResult result) {

		                    	if(result.getMatch() != null)
		                    	{		                    		
		                    		String game = Core.core.m_app.gameName(result.getMatch().getVariant());
		                    		// The tracking type depends on whether the match already has
		                    		// data, and otherwise on whether getPreviousMatchData() is non-null.
		                    		int type = (result.getMatch().getData() != null ) ? 10 : ((result.getMatch().getPreviousMatchData() != null) ? 8 : 7);
		                			Core.core.setTrackEvent( 4, type,game);
		                    	}		                    	
		                    	
		                        processResult(result);
		                    }
		                });

		            return true;
		        }        
		        catch(Exception e)
		        {
		        	
		        }
		        }

				// Reached on a result that is not OK or after an exception; the app is told on the
				// view's queue that creation was cancelled.
				Core.core.m_view.queueEvent(new Runnable() {
			     
			        public void run() 
			        {
						Core.core.m_app.gameCreationCanceld();
			        }
				});
				
	            return true;
		    }
		    
		    return false;
	}

	/**
	 * Loads all matches, then rebuilds m_matches on the view's queue and tells the app to update
	 * its list. On failure the result is released at once; on success it is released only inside
	 * the runnable, after it has been read.
	 */
	public void requestMatchList()
	{		
		if(!isConnected())
		{
			return;
		}
		
		Games.TurnBasedMultiplayer.loadMatchesByStatus(m_helper.getApiClient(), TurnBasedMatch.MATCH_TURN_STATUS_ALL).setResultCallback(
                new ResultCallback<TurnBasedMultiplayer.LoadMatchesResult>() {
                    @Override
                    public void onResult(TurnBasedMultiplayer.LoadMatchesResult result) {

                    	// A missing core or view, or a non-zero status, ends here after releasing
                    	// the result.
                    	if(Core.core == null || Core.core.m_view == null || result.getStatus().getStatusCode() != 0)
                    	{  
                    		result.release();
                    		return;
                    	}
                    	
                    	try
                   		{
                    	   Core.core.m_view.queueEvent(new Runnable() {
                    	     
                    	        public void run() 
                    	        {

									List<MatchEntry> matches = new ArrayList<MatchEntry>();

                        	
                            	// The list is cleared inside the queued runnable, not in the
                            	// network callback, and is refilled in the same run.
                            	m_matches.clear();

                            	for (int i = 0; i < result.getMatches().getInvitations().getCount(); i++) 				            		
                            	{
                            		MatchEntry m = new MatchEntry();
			 		            		  			            		
                            		Invitation  match = result.getMatches().getInvitations().get(i);

                                	Participant p = match.getInviter();
			 		            	
                                	// An invitation without an inviter keeps the defaults: name
                                	// "Unknow" and an empty icon.
                                	if(p != null)
                                	{
                                		if(p.getIconImageUri() != null)
                                			m.icon = p.getIconImageUri().toString();
            
                                		m.name = p.getDisplayName();			 		                		
                                	}  
			 		            	
                                	m.game = match.getVariant();			 		                	
			 		                  
                                	// Invitation entries hold the invitation ID that
                                	// dismissInvitation and playMatch use; other entries hold a
                                	// match ID.
                                	m.ID = match.getInvitationId();

                                	m.type = INVITATION;
                                	
			 		            	m_matches.add(m);
                            	}
                        	

                        		for (int j = 0; j < result.getMatches().getMyTurnMatches().getCount(); j++) 
                        		{	
                        			MatchEntry m = new MatchEntry(result.getMatches().getMyTurnMatches().get(j),MY_TURN);

                        			m_matches.add(m);
                                }
                        	
				 		            //
				 		            // THERE-TURN
				 		            //		
                        		
                        		for (int k = 0; k < result.getMatches().getTheirTurnMatches().getCount(); k++) 
                        		{	    
                        			MatchEntry m = new MatchEntry(result.getMatches().getTheirTurnMatches().get(k),THERE_TURN);

                        			m_matches.add(m);
                        		}
				 		            
				 		           //
				 		            // END GAMES
				 		            //				
                        		for(int k = 0;k<matches.size();k++)
                        		{
                        			m_matches.add(matches.get(k));
                        		}
                            	
                        		for (int l = 0; l < result.getMatches().getCompletedMatches().getCount(); l++) 
                        		{	
                        			MatchEntry m = new MatchEntry(result.getMatches().getCompletedMatches().get(l),END);
                        			
                        			m_matches.add(m);
                                }			 		            
			 		            
				 		            // Released only after every buffer has been read.
				 		            result.release();
                    	        	
                            	Core.core.m_app.updateGameList();
										
                    	        }
                    		});
                    	}
                    	catch(Exception e)
                    	{ 
                    		
                    	}
                    }
                }
            );
	}


	public int listCount()
	{
		return m_matches.size();
	}
	
	/**
	 * The index accessors read m_matches in the order requestMatchList built it and return
	 * defaults for an index out of range. An index taken before a refresh gives defaults or a
	 * different entry, not an exception.
	 */
	public String matchName(int index)
	{
		return (index >= 0 && index < m_matches.size()) ?
				m_matches.get(index).name : "Unknown";
	}
	
	public String matchIcon(int index)
	{
		return (index >= 0 && index < m_matches.size()) ?
				m_matches.get(index).icon : "";
	}
	
	public int matchGame(int index)
	{
		return (index >= 0 && index < m_matches.size()) ?
				m_matches.get(index).game : 0;
	}
	
	public int matchState(int index)
	{
		// Out of range also gives 0, the same value as END.
		return (index >= 0 && index < m_matches.size()) ?
				m_matches.get(index).type : 0;
	}
	
	
	public void dismissInvitation(int index)
	{
		// Declines only invitation entries; other types and bad indexes are ignored.
		if(isConnected() && index >= 0 && index < m_matches.size())
		{
			if(m_matches.get(index).type == INVITATION)
			{
		        Games.TurnBasedMultiplayer.declineInvitation(m_helper.getApiClient(),m_matches.get(index).ID);
		    
		        requestMatchList();
			}
		}
	}
	
	/**
	 * Accepts an invitation, logs a tracking event and passes the result to processResult, which
	 * resumes or starts the match. Any other entry is loaded by its match ID and played at once
	 * with doGame(false).
	 */
	public void playMatch(int index)
	{
		if(isConnected() && index >= 0)
		{
			if(index >= 0 && index < m_matches.size())
			{
				if(m_matches.get(index).type == INVITATION)
				{
			        Games.TurnBasedMultiplayer.acceptInvitation(m_helper.getApiClient(), m_matches.get(index).ID).setResultCallback(
			                new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
			                    @Override
			                    public void onResult(TurnBasedMultiplayer.InitiateMatchResult result) {

			                    	if(result.getMatch() != null)
			                    	{
			                    		String game = Core.core.m_app.gameName(result.getMatch().getVariant());				
			                    		Core.core.setTrackEvent( 4, 9,game);					                    		
			                    	}
			                    	
			                    	processResult(result);                        			            
			                    }
			                });

			    	
			        return;
				}
				else
				{
				    // load the match by its id
					
					Games.TurnBasedMultiplayer.loadMatch(m_helper.getApiClient(),  m_matches.get(index).ID).setResultCallback(
					          new ResultCallback<TurnBasedMultiplayer.LoadMatchResult>() {
					            @Override
					            public void onResult(TurnBasedMultiplayer.LoadMatchResult result) {
					                // The status is checked with the previous m_match, and only
					                // success replaces it.
					                if (!checkStatusCode(m_match, result.getStatus().getStatusCode())) {
					                    return;
					                }
					                m_match = result.getMatch();
				              
									doGame(false);
					            }
					        }
					);					
				}
			}
		}
	}



	
	@Override
	public void onTurnBasedMatchReceived(TurnBasedMatch match) {
		// Only an update to the match being played replaces m_match and re-enters play as an
		// update; the IDs are compared ignoring case.
		if(match != null && m_match != null)
		{
			if(match.getMatchId().equalsIgnoreCase(m_match.getMatchId()))
			{
	        	m_match = match;	            	
	        	
			    doGame(true);    
			}
		}
		
		// Every update refreshes the list, including updates to other matches.
		requestMatchList();
	}

	@Override
	public void onTurnBasedMatchRemoved(String matchId) {
	    requestMatchList();
	}

	@Override
	public void onInvitationReceived(Invitation invitation) {
	    // The refresh is asynchronous, so the toast appears before the list changes.
	    requestMatchList();
	    Toast.makeText(Core.core.m_context, "An invitation has arrived from " + invitation.getInviter().getDisplayName() , TOAST_DELAY).show();
	}

	@Override
	public void onInvitationRemoved(String invitationId) {
	    requestMatchList();
	}
}
