/*
 * Sends leaderboard scores and achievement updates through one GameHelper, shows its board and
 * achievement screens, and connects turn-based games. Each public request acts at once when signed
 * in. Otherwise it stores the work in the pending lists or flags, sets m_isSignInProcess and calls
 * connect. onSignInSucceeded then sends pending scores, increments and unlocks in that order,
 * opens any waiting screen and hands the helper to a waiting TurnBasedManager. onCreate must run
 * first: mHelper stays null until then, and the online paths do nothing without it. Local best
 * scores and the user's opt-in are kept in Core's settings.
 */
package com.bririmex.engine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.example.games.basegameutils.GameHelper;

import java.util.ArrayList;

/**
 * google game services manager
 * all calls to google play services will go over this class!
 */
public class GameServicesManager implements GameHelper.GameHelperListener {

    private static final String TAG = "Score";

    /**
     * Created only by initHelper, on system 0, SDK above 8 and with Play services present; while
     * null, every online feature is skipped.
     */
    GameHelper mHelper = null; //interface to google play services

    /**
     * True from a connect started here until its success or failure callback. It stops repeated
     * connect calls and keeps onStop from stopping the helper during sign-in.
     */
    boolean m_isSignInProcess = false;

	/**
	 * Local best for the board, read from settings; 0 if none was saved.
	 */
	public long score(String boardId){
		return Core.core.loadSetting("AS_SCORE_BEST_" + boardId, 0);
	}

    final int RC_RESOLVE = 5000;
    final int RC_UNUSED = 5001;

    /**
     * Parallel lists: the score at index i belongs to the board id at index i of m_sendScoreIds,
     * so they are always added and cleared together.
     */
    ArrayList<Long> m_sendScores = new ArrayList<Long>();
    ArrayList<String> m_sendScoreIds = new ArrayList<String>();

    ArrayList<String> m_unlockAchievements = new ArrayList<String>();
    /**
     * Parallel to m_incAchievementsVals in the same way as the score lists.
     */
    ArrayList<String> m_incAchievements = new ArrayList<String>();
    ArrayList<Integer> m_incAchievementsVals = new ArrayList<Integer>();

    boolean m_useService = false; //true: the user agreed to use it, otherwise not!
    /**
     * Screen requests made while signed out, opened by onSignInSucceeded.
     */
    boolean m_showBoard = false;
    boolean m_showAchievements = false;

    /**
     * Manager waiting for a sign-in result; a later connectTurnGame call replaces it.
     */
    TurnBasedManager m_turnGame = null;

    /**
     * Board to open after sign-in; an empty id means none is opened.
     */
    String m_currentBoardId = "";
    boolean m_multiBoard = false;

    /**
     * When false, onStop leaves the helper connected.
     */
    boolean m_allowLogOff = true;

    /**
     * register a score at google, only if the user agreed to use this service.
     * Returns 'true' if the score is a new local best score.
     */
    public boolean setScore(String boardId, long score){
        boolean result = false;

        // Example: stored best 120 and score 150 saves 150 and returns true. The online submission
        // below runs whether or not the score is a new best.
        if(score > score(boardId)){
            // Stored as an int, so a long score beyond int range does not keep its value in
            // settings.
            Core.core.saveSetting("AS_SCORE_BEST_" + boardId, (int) score);
            result = true;
        }

        if(canShowScore()) {
            // Only users who opted in have scores sent or queued; for others only the local best
            // is updated.
            if(m_useService) {
                if (mHelper.isSignedIn()) {
                    setScoreInt(boardId, score);
                } else {
                    // A sign-in is already running; the queued score is sent by its success
                    // callback.
                    if (m_isSignInProcess) {
                        m_sendScores.add(score);
                        m_sendScoreIds.add(boardId);
                    } else {
                        m_isSignInProcess = true;
                        m_sendScores.add(score);
                        m_sendScoreIds.add(boardId);
                        mHelper.connect();
                    }
                }
            }
        }

        return result;
    }

    public void showScore(String boardId, boolean multiBoards){
        // Ignored during sign-in so a second call does not start another connect.
        if(!canShowScore() || m_isSignInProcess){
            return;
        }

        m_currentBoardId = boardId;
        m_multiBoard = multiBoards;

        if(mHelper.isSignedIn()){
            showBoardInt(boardId);
        }
        else {
            m_isSignInProcess = true;
            m_showBoard = true;

            long score = score(boardId);
            // For a user who has not opted in, the local best is queued once if it beats the best
            // recorded as sent. Example: local 300, recorded 200 queues 300 and records 300; a
            // repeat with the same values queues nothing. The record is updated before sign-in
            // succeeds.
            if(Core.core.loadSetting("AS_SCORE_BEST_ONLINE_" + boardId, 0) < score && score > 0 && !m_useService){
                Core.core.saveSetting("AS_SCORE_BEST_ONLINE_" + boardId, (int) score);
                Core.log(TAG, "send new init score");
                m_sendScores.add(score);
                m_sendScoreIds.add(boardId);

            }


            mHelper.connect();
        }
    }

    /**
     * Unlike score and achievement updates, this does not need m_useService; a sign-in started
     * here records the opt-in on success.
     */
    public void showAchievements(){
        if(canShowScore()){
            if(mHelper.isSignedIn()){
                showAchievementsInt();
            }
            else {
                m_showAchievements = true;
                m_isSignInProcess = true;
                mHelper.connect();
            }
        }
    }

    private void showAchievementsInt(){
        m_showAchievements = false;
        if(canShowScore()){
            m_showAchievements = false;
            Core.core.context().startActivityForResult(Games.Achievements.getAchievementsIntent(mHelper.getApiClient()), RC_UNUSED);
        }

    }

    /**
     * Ids are queued even while a sign-in runs, but connect is called only once.
     */
    public void unlockAchievement(String id){
        if(canShowScore()){
            if(m_useService) {
                if (mHelper.isSignedIn()) {
                    unlockAchievementInt(id);
                } else {
                    m_unlockAchievements.add(id);
                    if (!m_isSignInProcess) {
                        m_isSignInProcess = true;
                        mHelper.connect();
                    }
                }
            }
        }
    }

    /**
     * Null or empty ids are dropped; the result status is only logged.
     */
    private void unlockAchievementInt(String id){
        if(id == null || id.length() == 0){
            return;
        }

        Games.Achievements.unlockImmediate(mHelper.getApiClient(), id).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
            @Override
            public void onResult(Achievements.UpdateAchievementResult result) {
                Core.log(TAG, "unlock achievement code" + String.valueOf(result.getStatus().getStatusCode()));
            }
        });
    }

    /**
     * Same queuing as unlockAchievement, with the step count kept at the same index.
     */
    public void incAchievements(String id, int steps){
        if(canShowScore()){
            if(m_useService) {
                if (mHelper.isSignedIn()) {
                    incAchievementsInt(id, steps);
                } else {
                    m_incAchievements.add(id);
                    m_incAchievementsVals.add(steps);
                    if (!m_isSignInProcess) {
                        m_isSignInProcess = true;
                        mHelper.connect();
                    }
                }
            }
        }
    }

    private void incAchievementsInt(String id, int steps){
        if(id == null || id.length() == 0){
            return;
        }

        Games.Achievements.incrementImmediate(mHelper.getApiClient(), id, steps).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
            @Override
            public void onResult(Achievements.UpdateAchievementResult result) {
                Core.log(TAG, "inc achievement code " + String.valueOf(result.getStatus().getStatusCode()));
            }
        });
    }

    /**
     * With no helper the manager is never called back. When signed out, the manager waits in
     * m_turnGame until a sign-in callback.
     */
    public void connectTurnGame(TurnBasedManager manager) {
        if(mHelper != null) {
            m_turnGame = null;
            if (mHelper.isSignedIn()) {
                manager.connected(mHelper);
            } else {
                m_isSignInProcess = true;
                m_turnGame = manager;
                mHelper.connect();
            }
        }
    }

    public boolean canShowScore(){
        return mHelper != null;
    }

    /**
     * Builds the dialog on the UI thread; any failure to post it is ignored.
     */
    void showMessage(final String title, final String text){
        if(Core.core != null) {
            try {
                Core.core.context().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Core.core.context());
                        builder.setTitle(title);
                        builder.setMessage(text);

                        builder.setCancelable(false);

                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                        builder.show();
                    }
                });
            }
            catch (Exception ex){}
        }
    }

    /**
     * Opens the list of all boards when m_multiBoard is set, else the single board.
     */
    void showBoardInt(String boardId){
        m_showBoard = false;
        if(m_multiBoard){
            Core.core.context().startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mHelper.getApiClient()), RC_UNUSED);
        }
        else {
            Core.core.context().startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mHelper.getApiClient(), boardId), RC_UNUSED);
        }
        Core.logD(TAG, "show board");
    }

    void setScoreInt(String boardId, long score){
        Games.Leaderboards.submitScore(mHelper.getApiClient(), boardId, score);
        Core.logD(TAG, "send score " + String.valueOf(score));
    }

    /**
     * Restores the opt-in and reconnects at start only when it is set. This connect does not set
     * m_isSignInProcess, so success does not save the setting again.
     */
    public void onCreate(){
        m_useService = (Core.core.loadSetting("AS_SCORE_USE_SERVICE", 0) == 1);
        if(m_useService){
            Core.logD(TAG, "use service yes");
        }
        else{
            Core.logD(TAG, "use service no");
        }

        if(Core.core.system() == 0 && Build.VERSION.SDK_INT > 8) {
            initHelper();

            if(mHelper != null){
                if(m_useService){
                    mHelper.connect();
                }
            }
        }
    }

    public void onStart(Core activity){
    }

    public void allowLoggOff(boolean allow){
        m_allowLogOff = allow;
    }

    /**
     * Stops the helper only when no sign-in is pending and log-off is allowed.
     */
    public void onStop(){
        if(mHelper != null) {
            if (!m_isSignInProcess && m_allowLogOff) {
                try {
                    mHelper.onStop();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Leaves mHelper null when Play services are unavailable; an existing helper is kept.
     */
    private void initHelper(){
        if(mHelper == null) {
            if (GameHelper.isPlayServicesAvailable()) {
                Core.logV(TAG, "init helper");

                mHelper = new GameHelper(Core.core.context(), GameHelper.CLIENT_GAMES);
                mHelper.setup(this);
            }
        }
    }

    /**
     * Drops the current helper so initHelper builds and sets up a new one.
     */
    public void reinitHelper(){
        mHelper = null;
        initHelper();
    }

    /**
     * Passes the result to the helper and returns false in every case.
     */
    public boolean onActivityResult(int request, int response, Intent data){
        if(mHelper != null) {
            try {
                mHelper.onActivityResult(request, response, data);
            } catch (Exception e) {
                Core.logE(TAG, "onActivityResult error");
            }
            // 10001: the user signed out in the games UI
            if(response == 10001){
                Core.logV(TAG, "sign out");
                // The opt-out is saved and a new helper is built; pending lists are not cleared.
                m_useService = false;
                Core.core.saveSetting("AS_SCORE_USE_SERVICE", 0);
                mHelper = null;

                initHelper();
            }
            return false;
        }

        return false;
    }

    @Override
    public void onSignInFailed() {
        // Queued scores and achievements stay in their lists and are sent on the next successful
        // sign-in.
        m_isSignInProcess = false;

        if(m_turnGame != null){
            m_turnGame.signInFailed();
            m_turnGame = null;
        }
    }

    @Override
    public void onSignInSucceeded() {
        // Only a sign-in started by this class saves the opt-in; the connect from onCreate skips
        // this.
        if(m_isSignInProcess){
            m_isSignInProcess = false;
            m_useService = true;
            Core.core.saveSetting("AS_SCORE_USE_SERVICE", 1);
        }
        //send delayed
        for(int i = 0; i < m_sendScores.size(); i += 1){
            setScoreInt(m_sendScoreIds.get(i), m_sendScores.get(i));
        }
        m_sendScores.clear();
        m_sendScoreIds.clear();

        for(int i = 0; i < m_incAchievements.size(); i += 1){
            incAchievementsInt(m_incAchievements.get(i), m_incAchievementsVals.get(i));
        }
        m_incAchievements.clear();
        m_incAchievementsVals.clear();

        for(int i = 0; i < m_unlockAchievements.size(); i += 1){
            unlockAchievementInt(m_unlockAchievements.get(i));
        }
        m_unlockAchievements.clear();

        // m_showBoard alone is not enough; an empty board id opens nothing.
        if(m_showBoard && m_currentBoardId.length() > 0){
            showBoardInt(m_currentBoardId);
        }
        if(m_showAchievements){
            showAchievementsInt();
        }
        if(m_turnGame != null){
            m_turnGame.connected(mHelper);
            m_turnGame = null;
        }
    }
}
