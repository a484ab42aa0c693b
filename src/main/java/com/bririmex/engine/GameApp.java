package com.bririmex.engine;

abstract public class GameApp extends BaseActivity {
	// ENGINE FUNCTION

	// initialize app only engine
	abstract public void setup();

	// resume app only engine
	abstract public void resume();

	// stop app only engine
	abstract public void stop();

	// process key input only engine
	public void keyInput(int key, int action) {
	}

	// draw background only engine
	public void drawBackground() {

	}

	// draw 2D elements only engine
	public void draw2D() {

	}

	// draw 3D elements only engine
	public void draw3D() {

	}

	// draw 3D transparent elements only engine
	public void draw3DAlpha() {

	}

	// process incoming messages only engine
	public void processReply(String reply, int code) {

	}

	// function called if page is changed only engine
	public void pageChanged() {

	}

	// engine configuration (object or app resource creation)
	// MUST HAVE!!
	abstract public void configure();

	// add input to engine or process input
	// MUST HAVE !!
	abstract public void input();

	// set screen size of engine implementations
	// MUST HAVE !!
	abstract public void sizeChanged(int width, int height);

	// process button clicks only engine
	public void buttonAction(int ID, String tag) {

	}

	// show score dialog only engine
	public void showScore() {
		
	}

	// handle thread loop call only engine
	// MUST HAVE!! in case of thread creation
	public void threadLoop(int threadId) {
		Core.logE("THREAD", "missing function! add void threadLoop(int threadId) to your app.");
	}

	// process thread exit only engine
	public void threadFinish(int id, boolean ok) {

	}
	
	// process fullscreen ad finish
	public void fullscreenAdFinish(int state) {
		
	}

	// find match make it turn based game based functions

	// initialize turn based game only engine
	public byte[] initGameData(int game) {
		return new byte[128];
	}

	// profile game name
	public String gameName(int game) {
		return null;
	}

	// turn based game based events
	public void updateGameList() {

	}

	// game request
	public void gameCreationCanceld() {

	}

	// game turn
	public void makeGameTurn(boolean isUpdate) {

	}

	// game login failed
	public void signInFailed() {

	}
	
	// sensor value changes
	public void sensorChanged(float X, float Y, float Z) {
		
		}
}
