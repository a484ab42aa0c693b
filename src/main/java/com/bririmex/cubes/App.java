/*
 * Runs a three-lane runner game. Rows of cubes scroll toward the viewer along perspective lanes,
 * and the player swipes vertically to move a ball into the one gap in each row. setup loads images
 * and allocates cells, and sizeChanged derives the lane geometry from the scaled background. Each
 * frame, draw2D calls drawGame, which calls update to advance rows, slide the ball and test
 * collisions before drawing. input tracks a touch from press to release and sends the release
 * either to click for buttons or to the ball's target lane for swipes. setPage decides which
 * buttons each page shows, where they sit and which images they use.
 */
package com.bririmex.cubes;

import com.bririmex.engine.Core;
import com.bririmex.engine.GameApp;
import com.bririmex.engine.Point;
import com.bririmex.engine.Rect2;
import com.bririmex.engine.SoundPlayer;
import com.bririmex.engine.TextureRegion;
import com.bririmex.engine.Vector2;

public class App extends GameApp {

	/**
	 * Passed to setScore and score, and appended to the best-score setting name that setup writes.
	 */
	final static String LEADERBOARD = "YOUR_LEADERBOARD_ID";
	
	int m_width = 0;
	int m_height = 0;

	/**
	 * m_page holds one of these; setPage, click, draw2D and keyInput all switch on it.
	 */
	public final int PAGE_MAIN = 0;
	public final int PAGE_GAME = 1;
	public final int PAGE_GAME_PAUSE = 2;
	public final int PAGE_GAME_OVER = 3;
	public final int PAGE_GAME_SETTINGS = 4;
	int m_page = PAGE_MAIN;

	/**
	 * Indices into the four per-button arrays below. The TEXT_ entries share those arrays but are
	 * never marked visible, so draw2D draws them in its per-page switch.
	 */
	final int BUTTON_YES = 0;
	final int BUTTON_NO = 1;
	final int BUTTON_EXIT = 3;
	final int BUTTON_SHARE = 4;
	final int BUTTON_LEADERBOARD = 5;

	final int BUTTON_BACK = 7;
	final int BUTTON_ABOUT = 8;
	final int BUTTON_SOUND = 9;
	final int BUTTON_VIBRATION = 10;
	final int BUTTON_SETTINGS = 11;
	final int BUTTON_PLAY = 12;

	final int TEXT_PAUSE = 13;
	final int TEXT_SCORE = 14;
	final int TEXT_REPLAY = 15;

	final int BUTTON_COUNT = 16;

	/**
	 * Parallel arrays indexed by button id; setPage fills position, image and visibility for the
	 * current page.
	 */
	Rect2[] m_buttonPositions = new Rect2[BUTTON_COUNT];
	TextureRegion[] m_buttonImages = new TextureRegion[BUTTON_COUNT];
	boolean[] m_activeButtons = new boolean[BUTTON_COUNT];
	boolean[] m_visibleButtons = new boolean[BUTTON_COUNT];
	/**
	 * -1 means no visible button lies under the pointer.
	 */
	int m_currentButton;

	/**
	 * -1 in x marks "no touch in progress"; input treats m_currentPos.x != -1 with no touch as a
	 * release, and m_downPos keeps the first touch point for the swipe distance.
	 */
	Point m_currentPos = new Point(-1, -1);
	Point m_downPos = new Point(-1, -1);

	int m_smallButtonSize;
	boolean m_vibration = true;
	boolean m_sound = true;
	SoundPlayer m_backgroundSound = null;

	Rect2 m_backgroundRect = new Rect2(1, 1, 1, 1);

	/**
	 * Screen y of the background's bottom edge; linePos measures lane heights up from it.
	 */
	int m_offset = 0;
	TextureRegion m_background = null;
	TextureRegion m_overlay = null;

	/**
	 * Every shown caller uses this overload, so lane set 0 is the only one read.
	 */
	Vector2 linePos(float line, int position) {
		return linePos(line, position, 0);
	}

	// Projects a track position on the given lane to screen coordinates
	Vector2 linePos(float line, int position, int lineSet) {
		float point = linePoint(line);
		
		// Point.x and Point.y are used here as the lane's height at the two ends, not as a
		// coordinate pair.
		double leftVPos = m_lines[lineSet][position].x;
		double rightVPos = m_lines[lineSet][position].y;
		
		float TOP_ANGLE = 0.055f;
        float BOTTOM_ANGLE = 0.03f;		
		float bottomAngle = TOP_ANGLE + (point * (BOTTOM_ANGLE - TOP_ANGLE));
		
		float pos = (point + ((float)position * bottomAngle - bottomAngle));
		// Height grows linearly with pos from leftVPos to rightVPos. For lane 0/2 with wScale 1
		// that is m_offset - (63 + 383 * 0.9325), about m_offset - 420.
		float z = (float)m_offset - (float)(leftVPos + (rightVPos - leftVPos) * (pos));
		return new Vector2(m_width * pos, z);
	}
	
	/**
	 * Indexed [set][lane]; null until sizeChanged runs with the background loaded, so linePos
	 * needs that call first.
	 */
	Point[][] m_lines = new Point[3][3];

	TextureRegion m_ball;
	TextureRegion m_cube;

	@Override
	public GameApp register() {
		return new App();
	}

	@Override
	public void configure() {
		Core.core.setScreenOrientation(1);
		Core.core.setFullscreen(true);
		Core.core.setBannerPos(1);
		Core.core.runAsProVersion(false);
		Core.core.setPublicKey("YOUR_LICENSE_PUBLIC_KEY");
		Core.core.setAdId("YOUR_AD_UNIT_ID_1", "YOUR_AD_UNIT_ID_2");
		Core.core.setTrackId("YOUR_TRACKING_ID", "CubeRace");
	}

	@Override
	public void setup() {
		Core.core.setAdBannerVisibility(true);
		
		System.gc();

		Core.core.loadImageLayer("images");

		// Audio
		m_backgroundSound = new SoundPlayer("background");
		// Reads the saved sound and vibration flags and starts or stops the music, now that
		// m_backgroundSound exists.
		resume();

		m_background = Core.core.loadImage("background");
		m_background.shrink(3);
		m_overlay = Core.core.loadImage("overlay");
		m_overlay.shrink(3);
		
		m_ball = Core.core.loadImage("ball");
		m_cube = Core.core.loadImage("cube");
		m_bestText = Core.core.loadImage("text_best");
		
		// Gives every slot an empty rect and region, so the draw and Contains calls never see null
		// on pages that leave a slot unset.
		for (int i = 0; i < BUTTON_COUNT; i++) {
			m_buttonPositions[i] = new Rect2(0, 0, 0, 0);
			m_buttonImages[i] = new TextureRegion();
		}
		setPage(PAGE_MAIN);

		
		// Re-runs with the stored size now that m_background is set, building the lane table, cube
		// sizes and m_offset.
		sizeChanged(m_width, m_height);
		// The ball stays at track position 0.2; only the rows move toward it.
		m_ballPos.pos = 0.2f;
		
		// All 50 rows are allocated up front, although a round uses at most 25 of them.
		for (int i = 0; i < ROWS; i++) {
			m_rows[i][0] = new Cell();
			m_rows[i][1] = new Cell();
			m_rows[i][2] = new Cell();
		}
		m_round = 0;
		
		// Negative, so the game-over input guard (which needs > 0) starts off.
		m_ignoreInput = -1;
		
		// Copies a best score saved under AS_SCORE_BEST into the per-leaderboard key when the
		// leaderboard score is lower.
		int oldBest = Core.core.loadSetting("AS_SCORE_BEST", 0);
		if (Core.core.score(LEADERBOARD) < oldBest) {
			Core.core.saveSetting("AS_SCORE_BEST_" + LEADERBOARD, oldBest);
		}
	}
	
	@Override
	public void sizeChanged(int width, int height) {
		m_width = width;
		m_height = height;

		// Before setup loads the background, only the size is stored.
		if (m_background != null) {
			m_smallButtonSize = m_width / 6;
			setPage(m_page);
			// Clears the pressed button, since button rectangles may have moved.
			m_currentButton = -1;

			// Background
			int bWidth = m_width; 
			// Example: a 720-pixel screen and a 1024-pixel-wide image give wScale 0.703. The image
			// is stretched to full width and bottom-aligned.
			float wScale = (float)m_width / m_background.getWidth();
			int bHeight = (int)(m_background.getHeight() * wScale);
			m_backgroundRect = new Rect2(0, m_height - bHeight, bWidth, bHeight);
			
			m_lines[0][0] = new Point(842, 522);
			m_lines[0][1] = new Point(896, 548);
			m_lines[0][2] = new Point(961, 578);
			
			m_lines[1][0] = new Point(777, 491);
			m_lines[1][1] = new Point(826, 514);
			m_lines[1][2] = new Point(884, 542);
			
			m_lines[2][0] = new Point(711, 459);
			m_lines[2][1] = new Point(753, 479);
			m_lines[2][2] = new Point(805, 504);
			
			// Each stored value becomes (1024 - v) * wScale; for example, 961 becomes 63 * wScale.
			for (int i = 0; i < 3; i++) {
		       for (int j = 0; j < 3; j++) {
			      m_lines[i][j].x = (int)((1024 - m_lines[i][j].x) * wScale);
			      m_lines[i][j].y = (int)((1024 - m_lines[i][j].y) * wScale);
		       }
			}

			// Cube half-size at the near end (pos 0) and the far end (pos 1); getSize blends
			// between them.
			m_size = 65 * wScale;
			m_sizeEnd = 35 * wScale;
			// Y + Height equals m_height, because the rect is bottom-aligned.
			m_offset = m_backgroundRect.Y + m_backgroundRect.Height;
			
		}

	}

	/**
	 * Scales a track position by 0.9; for example, 1.0 becomes 0.9.
	 */
	float linePoint(float pos) {
		return pos - (0.1f * pos);
	}
	
	/**
	 * Returns a half-size: m_size at pos 0 down to m_sizeEnd at pos 1, enlarged 5.9% per lane
	 * index. Example with wScale 1, pos 0.5, lane 2: (65 - 15) * 1.118 = 55.9.
	 */
	float getSize(float pos, int position) {
		float SIZE_FACTOR = 0.059f;
		return (m_size - (m_size - m_sizeEnd) * pos) * (1 + SIZE_FACTOR * position);
	}
	
	public void updateItem(int i, float dir) {

        // Moves each cell of row i nearer by dir, keeps the old pos in lPos for the crossing test
        // in update, and centres a square of side 2 * size on linePos. setupItem passes 0 just to
        // refresh the geometry.
        for (int j = 0; j < 3; j++) {
			// last row has passed: start the next round
			if (m_rows[i][j].pos < -0.2 && i + 1 == m_rowCount) {
				startGame(true);
			}
			
			// lPos is saved before the step, so update can tell whether a cube crossed the ball
			// during this frame.
			m_rows[i][j].lPos = m_rows[i][j].pos;
			
			m_rows[i][j].pos = m_rows[i][j].pos - dir;
	        
	        Vector2 p = linePos(m_rows[i][j].pos, j);
	        
	        float size = getSize(m_rows[i][j].pos, j);
			m_rows[i][j].x = p.x - size;
			m_rows[i][j].y = p.y - size;
			m_rows[i][j].size = size * 2;
        }
	}
	
	/**
	 * Gap lane of the previous row, carried between setupItem calls.
	 */
	int lastGate = 0;
	void setupItem(int i, float pos) {
		m_rows[i][0].pos = pos;
		m_rows[i][1].pos = pos;
		m_rows[i][2].pos = pos;
		
		// Adding 1 or 2 mod 3 never gives the same lane, so consecutive rows never share a gap
		// lane; for example, 2 + 2 = 4 leaves 1.
		if (Core.rand() % 10 > 5) {
			lastGate += 2;
		} else {
			lastGate += 1;
		}
		lastGate %= 3;
		
		// id -1 marks the gap; the other two lanes hold cubes.
		if (lastGate == 0) {
			m_rows[i][0].id = -1;
			m_rows[i][1].id = CUBE;
			m_rows[i][2].id = CUBE;
		} else if (lastGate == 1) {
			m_rows[i][0].id = CUBE;
			m_rows[i][1].id = -1;
			m_rows[i][2].id = CUBE;
		} else {
			m_rows[i][0].id = CUBE;
			m_rows[i][1].id = CUBE;
			m_rows[i][2].id = -1;
		}
				
		updateItem(i, 0);
	}
	
	float m_speed;
	int m_rowCount;
	int m_score;
	int m_bestScore;
	boolean m_isNewBest;
	
	/**
	 * replay false starts a fresh game and resets score and round. The true call from updateItem
	 * begins the next round and keeps both. Row i is placed at 1.6 + i * 0.275, so row 0 starts at
	 * 1.6.
	 */
	void startGame(boolean replay) {
		if (!replay) {
		  setPage(PAGE_GAME);
		  lastGate = Core.rand() % 3;
		  m_speed = 1;
		  m_round = 0;
		  // Overwritten by the round switch below, which sees m_round 0 and sets 15.
		  m_rowCount = 10;
		  m_stop = false;
		  m_ballLine = 0;
		  m_currentBallLine = 0;
		  m_nextBallLine = 0;
		  m_stop = false;
		  m_score = 0;
		}
		
		for (int i = 0; i < ROWS; i++) {
			setupItem(i, (i * SPACE + 1.6f));	
		}
		
		// m_round picks speed and row count, then increments. From round 6 on, speed rises by 0.05
		// per round: 2.5 becomes 2.55 with 25 rows.
		switch (m_round) {
		case 0:
			m_speed = 1;
			m_rowCount = 15;
			m_stop = false;
			break;
		case 1:
			m_speed = 1.5f;
			m_rowCount = 15;
			break;
		case 2:
			m_speed = 1.75f;
			m_rowCount = 15;
			break;
		case 3:
			m_speed = 2f;
			m_rowCount = 15;
			break;
		case 4:
			m_speed = 2.25f;
			m_rowCount = 20;
			break;
		case 5:
			m_speed = 2.5f;
			m_rowCount = 20;
			break;
		default:
			m_speed += 0.05f;
			m_rowCount = 25;
			break;
		
		}
		m_round += 1;		
		
		// Scoring restarts from row 0 because the rows were laid out again.
		m_lastRow = -1;
	}
	
	/**
	 * Runs only from drawGame, which draw2D calls on PAGE_GAME alone, so leaving that page freezes
	 * the rows.
	 */
	public void update() {
		if (m_stop) {
			return;
		}
		// Per-frame step along the track, scaled by the round's speed.
		float s = Core.core.widthTime() / 10000.0f;
		s = m_speed * s;
		
		for (int i = 0; i < m_rowCount; i++) {
			updateItem(i, s);
		}


		// Ball
		Vector2 p = linePos(m_ballPos.pos, 2);
		Vector2 lp = linePos(m_ballPos.pos, 0);
		
		// m_currentBallLine is kept within -1000..1000 by input, so t runs from 0 (lane 0
		// geometry) to 1 (lane 2); 0 gives t = 0.5.
		float t = ((m_currentBallLine + 1000) / 2000.0f);

		p.x = lp.x + (p.x - lp.x) * t;
		p.y = lp.y + (p.y - lp.y) * t;
		
		float ball = getSize(m_ballPos.pos, 2);
		float lball = getSize(m_ballPos.pos, 0);
		
		ball = (ball - lball) * t + lball;
		
		
		// The check compares truncated values. Each frame moves heightTime * 3 * speed * 2.5
		// toward the target, clamped so the ball stops exactly on it.
		if ((int)m_currentBallLine != (int)m_nextBallLine) {
			if ((m_nextBallLine - m_currentBallLine) > 0) {
				
				m_currentBallLine += Core.core.heightTime() * LINE_CHANGING_TIME * (m_speed * 2.5f);
				if (m_currentBallLine > m_nextBallLine)
					m_currentBallLine = m_nextBallLine;
			} else {
				m_currentBallLine -= Core.core.heightTime() * LINE_CHANGING_TIME * (m_speed * 2.5f);
				if (m_currentBallLine < m_nextBallLine)
					m_currentBallLine = m_nextBallLine;
			}
		}
		
		m_ballPos.x = p.x - ball;
		m_ballPos.y = p.y - ball;
		m_ballPos.size = ball * 2;
		
		// Maps -1000, 0 and 1000 to lanes 0, 1 and 2. Math.round(-0.5) is 0, so -500 already
		// counts as lane 1.
		m_ballLine = Math.round(m_currentBallLine / 1000) + 1;
		
		float z = m_ballPos.pos;
		final float RATIO = 0.35f;
		final float HIT_RATIO = 0.5f;
		// Turns the ball's pixel size into track units: 35% of its diameter divided by screen
		// width. midMid is half of that, a tighter hit margin.
		float mid = m_ballPos.size / m_width * RATIO;
		
	    float midMid = mid * HIT_RATIO;
		if (m_ballLine < 0 || m_ballLine >= 3) {
			return;
		}
		
		for (int j = 0; j < m_rowCount; j++) {
			// Each row scores once, in order, when its cell in the ball's lane drops to mid below
			// the ball. Gap cells count as well, since this runs before the id test.
			if (j > m_lastRow && m_rows[j][m_ballLine].pos + mid <= z) {
				m_score++;
				m_lastRow++;
			}
			
			if (m_rows[j][m_ballLine].id == -1) {
				continue;
			}
			
			// Catches a cube whose pos crossed z + mid during this frame, even if the step jumped
			// past the close-range test below.
			if ((m_rows[j][m_ballLine].pos <= z + mid && z + mid <= m_rows[j][m_ballLine].lPos)) {
					gameOver();
					return;
				}
			
			// Catches a cube lying within midMid of the ball.
			if (m_rows[j][m_ballLine].pos <= z + midMid && z <= m_rows[j][m_ballLine].pos + midMid) {
				gameOver();
				return;
			}
			
		}
	}
	
	/**
	 * setScore's result marks a new best, which drawScore uses to make the best number blink.
	 */
	void gameOver() {
		setPage(PAGE_GAME_OVER);
		m_isNewBest = Core.core.setScore(LEADERBOARD, m_score);
		m_bestScore = (int)Core.core.score(LEADERBOARD);
		vibrate();
	}

	void exitApp() {
		Core.core.exit();
	}

	public void drawBall() {
		Core.core.drawImageF(m_ball, m_ballPos.x, m_ballPos.y, m_ballPos.size, m_ballPos.size);
	}
	
	boolean m_stop = false;
		
	final float LINE_CHANGING_TIME = 3.0f;
	final float LINE_CHANGING_STEPS = 1000.0f;
	final float ROTATION_START = 0.055f;
	final float ROTATION_END = 0.03f;
	final float POSITION_SCALE = 0.75f;
	/**
	 * Track distance between consecutive rows.
	 */
	final float SPACE = 0.275f;
	final int CUBE = 1;
	final int ROWS = 50;
	int m_lastRow;
	Cell[][] m_rows = new Cell[ROWS][3];

	/**
	 * One cube slot or the ball. pos is the track position, lPos the pos before the last step,
	 * x/y/size the screen square, and id is CUBE or -1 for a gap.
	 */
	class Cell {
        
		float lPos;
		float pos = 0;
		float x = 0;
		float y = 0;
		float size = 0;
		int id = -1;	
	};
	
	TextureRegion m_bestText;

	Cell m_ballPos = new Cell();
	float m_size, m_sizeEnd;
	float m_currentBallLine = 0;
	float m_nextBallLine = 0;
	int m_ballLine = 0;

	int m_ignoreInput = 0;

	/**
	 * Draws lanes 0 to 2, and within each lane goes from the farthest row to the nearest (higher
	 * index means larger pos).
	 */
	void drawGame() {
		update();

		boolean ball = false;
		for (int j = 0; j < 3; j++) {
		  for (int i = m_rowCount-1; i >= 0; i--) {
	         // draw ball
			if (j == m_ballLine && !ball && m_rows[i][j].pos < m_ballPos.pos) {
				drawBall();
				ball = true;
			}
			
			if (m_rows[i][j].id != CUBE) {
				continue;
			}
         	            
            // draw cube
			Core.core.drawImageF(m_cube, m_rows[i][j].x, m_rows[i][j].y, m_rows[i][j].size, m_rows[i][j].size);
		  }
		}
		if (!ball) {
			drawBall();
		}
		// draw overlay
		Core.core.drawImage(m_overlay, m_backgroundRect);
		
		// The score sits in the top band, one fifteenth of the screen height tall.
		int h = m_height / 15;
		Core.core.drawNumber(m_score, h, h, m_width, h, 0);
	}

	public void vibrate() {
		if (m_vibration) {
			Core.core.vibrate(35);
		}
	}

	public void startSound() {
		if (m_sound) {
		}
	}

	public void stopSound(int id) {
	}

	/**
	 * Saves 1 or 0 under "sound", which resume reads back with 1 as the default.
	 */
	void updateSoundSettings() {
		if (m_sound) {
			Core.core.saveSetting("sound", 1);
		} else {
			Core.core.saveSetting("sound", 0);
		}
		updateBackgroundSound();
	}

	void updateBackgroundSound() {
		if (m_backgroundSound != null) {
			if (m_sound) {
				m_backgroundSound.start();
			} else {
				m_backgroundSound.stop();
			}
		}
	}

	int m_curentLevel;

	@Override
	public void draw2D() {
		// Counts down the 500 that setPage sets on game over; while it is positive, input ignores
		// touches on that page.
		if (m_ignoreInput > 0) {
			m_ignoreInput -= Core.core.frameTime();
		}
		Core.core.setColor(255, 255, 255, 255);
		Core.core.fillRect(0, 0, m_width, m_height);
		
		Core.core.drawImage(m_background, m_backgroundRect);
		
		if (m_page == PAGE_GAME) {
			drawGame();	
		}
		
		for (int i = 0; i < BUTTON_COUNT; i++) {
			if (!m_visibleButtons[i]) {
				continue;
			}
			// The pressed button is tinted to 70% brightness.
			if (i == m_currentButton) {
				Core.core.setColor(0.7f, 0.7f, 0.7f);
			} else {
				Core.core.setColor(1.0f, 1.0f, 1.0f);
			}

			Core.core.drawImage(m_buttonImages[i], m_buttonPositions[i]);
		}
		Core.core.setColor(1.0f, 1.0f, 1.0f);

		switch (m_page) {
		case PAGE_GAME_PAUSE:
			Core.core.drawImage(m_buttonImages[TEXT_PAUSE], m_buttonPositions[TEXT_PAUSE]);
			break;
		case PAGE_GAME_OVER:
			Core.core.drawImage(m_buttonImages[TEXT_SCORE], m_buttonPositions[TEXT_SCORE]);
			Core.core.drawImage(m_buttonImages[TEXT_REPLAY], m_buttonPositions[TEXT_REPLAY]);

			drawScore();
			break;
		}
	}

	
	/**
	 * Lays the numbers out inside the TEXT_SCORE rect. Example with a 400x200 rect: h 30 and w
	 * 180; the score goes at +100, +50 with height 36; the best goes 54 lower, 36 further left and
	 * 216 wide.
	 */
	void drawScore() {
		int x = m_buttonPositions[TEXT_SCORE].X;
		int y = m_buttonPositions[TEXT_SCORE].Y;
		int h = (int)(m_buttonPositions[TEXT_SCORE].Height * 0.15);
		int w = (int)(m_buttonPositions[TEXT_SCORE].Width * 0.45);
		x += (int)(m_buttonPositions[TEXT_SCORE].Width * 0.25);

		y += (int)(m_buttonPositions[TEXT_SCORE].Height * 0.25);

		Core.core.drawNumber(m_score, x, y, w, (int)(h * 1.2), 1);

		y += (int)((int)(h * 1.2) * 1.5);

		x -= (int)(w * 1.2) - w;

		w *= 1.2;
	 	// When the best is new, it is hidden on odd seconds, so it blinks once per second.
	 	if (!m_isNewBest || (Core.core.currentMilliSecond() / 1000) % 2 == 0) {
			Core.core.drawNumber(m_bestScore, x, y, w, h, 2);
		}
	 	
		// The label's width comes from the image's aspect ratio at height h; it is drawn at the
		// same x, y as the best number.
		w = (int)((float)h / m_bestText.getHeight() * m_bestText.getWidth());
	 	Core.core.drawImage(m_bestText, x, y, w, h);
	}

	@Override
	public void input() {
		if (m_ignoreInput > 0 && m_page == PAGE_GAME_OVER) {
			return;
		}

		// While the finger is down, input only records positions and the hovered button; release
		// handling runs on the first frame with no touch.
		if (Core.core.inputPositions() > 0) {
			m_currentPos.x = Core.core.inputPositionX(0);
			m_currentPos.y = Core.core.inputPositionY(0);

			// Keeps the first touch point for the whole gesture.
			if (m_downPos.x == -1) {
				m_downPos.x = m_currentPos.x;
				m_downPos.y = m_currentPos.y;
			}
			
			m_currentButton = -1;
			// The button under the latest position wins and is the one clicked on release.
			for (int i = 0; i < BUTTON_COUNT; i++) {
				if (m_visibleButtons[i] && m_buttonPositions[i].Contains(m_currentPos.x, m_currentPos.y)) {
					m_currentButton = i;
					m_activeButtons[i] = true;
					return;
				}
			}
			return;
		} else 
		if (m_currentPos.x != -1) {

			// A release away from any button counts as a swipe on the game page. Example: on a
			// 1280-pixel-high screen, an upward move of more than 64 pixels steps toward lane 0.
			if (m_currentButton == -1) {
				// Vertical swipe moves the ball to another line
				if (m_page == PAGE_GAME) {
					
					int dif = m_downPos.y - m_currentPos.y;
					if (Core.abs(dif) > m_height / 20) {
						if (dif > 0)
							m_nextBallLine -= LINE_CHANGING_STEPS;
						else
							m_nextBallLine += LINE_CHANGING_STEPS;
						
						// Clamping keeps the target in lanes 0..2, so repeated swipes past an edge
						// have no effect.
						m_nextBallLine = Core.bound(-LINE_CHANGING_STEPS, m_nextBallLine, LINE_CHANGING_STEPS);
					}
				}
			} else {
				click();
			}
			for (int i = 0; i < BUTTON_COUNT; i++)
				m_activeButtons[i] = false;
		}

		m_currentPos.x = -1;
		m_currentPos.y = -1;

		m_downPos.x = -1;
		m_downPos.y = -1;

		m_currentButton = -1;
	}

	/**
	 * Dispatches on the page first, then on the button released over.
	 */
	private void click() {
		switch (m_page) {
		case PAGE_GAME:
			switch (m_currentButton) {
			// BUTTON_EXIT is reused as pause, home or exit depending on the page set up in setPage.
			case BUTTON_EXIT:
				setPage(PAGE_GAME_PAUSE);
				break;
			}
			break;
		case PAGE_GAME_PAUSE:
			switch (m_currentButton) {
			case BUTTON_EXIT:
				// The page changes only when fullscreenAdFinish hands PAGE_MAIN back to setPage.
				Core.core.showFullscreenAd(PAGE_MAIN);
				break;
			case BUTTON_BACK:
				setPage(PAGE_GAME);
				break;
			}
			break;
		case PAGE_MAIN:
			
			switch (m_currentButton) {
			case BUTTON_EXIT:
				exitApp();
				break;
			case BUTTON_SHARE:
				Core.core.shareGame();
				break;
			case BUTTON_PLAY:
				startGame(false);
				break;
			case BUTTON_LEADERBOARD:
				if (Core.core.canShowScore()) {
					Core.core.showScore(LEADERBOARD);
				}
				break;
			case BUTTON_SETTINGS:
				setPage(PAGE_GAME_SETTINGS);
				break;
			}
			break;
		case PAGE_GAME_OVER:
			switch (m_currentButton) {
			case BUTTON_YES:
				startGame(false);
				break;
			case BUTTON_NO:
				Core.core.showFullscreenAd(PAGE_MAIN);
				break;
			}
			break;
		case PAGE_GAME_SETTINGS:
			switch (m_currentButton) {
			case BUTTON_BACK:
				setPage(PAGE_MAIN);
				break;
			case BUTTON_SOUND:
				m_sound = !m_sound;
				updateSoundSettings();
				setPage(PAGE_GAME_SETTINGS);
				break;
			case BUTTON_VIBRATION:
				m_vibration = !m_vibration;
				if (m_vibration) {
					Core.core.saveSetting("vibration", 1);
				} else {
					Core.core.saveSetting("vibration", 0);
				}
				setPage(PAGE_GAME_SETTINGS);
				break;
			case BUTTON_ABOUT:
				Core.core.showAbout();
				break;
			}
			break;
		}
	};
	
	@Override
	public void fullscreenAdFinish(int data) {
		setPage(data);
	}
	
	/**
	 * Hides every button, then shows and places only this page's buttons, loading their images
	 * again on every call.
	 */
	public void setPage(int page) {
		m_page = page;

		for (int i = 0; i < BUTTON_COUNT; i++) {
			m_visibleButtons[i] = false;
		}

		switch (m_page) {
		case PAGE_MAIN:
			Core.core.setTrackScreen(1);
			m_visibleButtons[BUTTON_EXIT] = Core.core.showExit();
			m_visibleButtons[BUTTON_SETTINGS] = true;
			m_visibleButtons[BUTTON_PLAY] = true;
			
			m_visibleButtons[BUTTON_SHARE] = true;
			m_visibleButtons[BUTTON_LEADERBOARD] = Core.core.canShowScore();
			
			m_buttonPositions[BUTTON_EXIT] = Core.core.gridRect(23, 0, 6, 4, 2, 0);
			m_buttonPositions[BUTTON_SETTINGS] = Core.core.gridRect(18, 4, 11, 5);
			m_buttonPositions[BUTTON_PLAY] = Core.core.gridRect(17, 10, 13, 6);
			
			m_buttonPositions[BUTTON_SHARE] = Core.core.gridRect(3, 13, 10, 5);
			m_buttonPositions[BUTTON_LEADERBOARD] = Core.core.gridRect(2, 7, 12, 4); 
					
			m_buttonImages[BUTTON_EXIT] = Core.core.loadImage("button_exit");
			m_buttonImages[BUTTON_SETTINGS] = Core.core.loadImage("button_settings");
			m_buttonImages[BUTTON_PLAY] = Core.core.loadImage("button_play");
			
			m_buttonImages[BUTTON_SHARE] = Core.core.loadImage("button_share");
			m_buttonImages[BUTTON_LEADERBOARD] = Core.core.loadImage("button_statistics");
			break;
		case PAGE_GAME:
			Core.core.setTrackScreen(11);
			
			m_visibleButtons[BUTTON_EXIT] = true;
			m_buttonPositions[BUTTON_EXIT] = Core.core.gridRect(24, 17, 6, 3, 2, 2);
			m_buttonImages[BUTTON_EXIT] = Core.core.loadImage("button_pause");
			break;
		case PAGE_GAME_PAUSE:
			Core.core.setTrackScreen(2);
			m_buttonPositions[TEXT_PAUSE] = Core.core.gridRect(9, 6, 14, 7);

			m_buttonPositions[BUTTON_BACK] = Core.core.gridRect(17, 14, 11, 5);
			m_buttonPositions[BUTTON_EXIT] = Core.core.gridRect(2, 14, 12, 5);

			m_visibleButtons[BUTTON_BACK] = true;
			m_visibleButtons[BUTTON_EXIT] = true;

			m_buttonImages[TEXT_PAUSE] = Core.core.loadImage("text_pause");
			m_buttonImages[BUTTON_BACK] = Core.core.loadImage("button_back");
			m_buttonImages[BUTTON_EXIT] = Core.core.loadImage("button_home");
			break;
		case PAGE_GAME_OVER:
			Core.core.setTrackScreen(5);
			// Makes input ignore touches on the game-over page until draw2D has counted this 500
			// down past 0.
			m_ignoreInput = 500;
			m_buttonPositions[TEXT_SCORE] = Core.core.gridRect(19, 3, 11, 6);
			m_buttonPositions[TEXT_REPLAY] = Core.core.gridRect(8, 8, 14, 7);
			m_buttonPositions[BUTTON_YES] = Core.core.gridRect(3, 15, 10, 4);
			m_buttonPositions[BUTTON_NO] = Core.core.gridRect(17, 15, 10, 4);

			m_visibleButtons[BUTTON_YES] = true;
			m_visibleButtons[BUTTON_NO] = true;

			m_buttonImages[TEXT_SCORE] = Core.core.loadImage("text_score");
			m_buttonImages[TEXT_REPLAY] = Core.core.loadImage("text_replay");
			m_buttonImages[BUTTON_YES] = Core.core.loadImage("button_yes");
			m_buttonImages[BUTTON_NO] = Core.core.loadImage("button_no");
			break;
		case PAGE_GAME_SETTINGS:
			Core.core.setTrackScreen(12);
			
			m_buttonPositions[BUTTON_BACK] = Core.core.gridRect(19, 14, 11, 5, 2, 2);
			
			m_buttonPositions[BUTTON_ABOUT] = Core.core.gridRect(21, 9, 9, 5);
			m_buttonPositions[BUTTON_SOUND] = Core.core.gridRect(0, 9, 15, 5);
			m_buttonPositions[BUTTON_VIBRATION] = Core.core.gridRect(0, 14, 17, 5);
			
		
			m_visibleButtons[BUTTON_BACK] = true;
			m_visibleButtons[BUTTON_ABOUT] = true;
			m_visibleButtons[BUTTON_SOUND] = true;
			m_visibleButtons[BUTTON_VIBRATION] = true;
			
			m_buttonImages[BUTTON_BACK] = Core.core.loadImage("button_back");
			m_buttonImages[BUTTON_ABOUT] = Core.core.loadImage("about");
			
			if (m_sound) {
				m_buttonImages[BUTTON_SOUND] = Core.core.loadImage("button_sound_on");
			} else {
				m_buttonImages[BUTTON_SOUND] = Core.core.loadImage("button_sound_off");
			}
			if (m_vibration) {
				m_buttonImages[BUTTON_VIBRATION] = Core.core.loadImage("button_vibration_on");
			} else {
				m_buttonImages[BUTTON_VIBRATION] = Core.core.loadImage("button_vibration_off");
			}
			break;
		}

		
	}

	@Override
	public void resume() {	
		// A missing setting defaults to 1, so sound and vibration start on.
		if (Core.core.loadSetting("sound", 1) == 1) {
			m_sound = true;
		} else {
			m_sound = false;
		}
		updateBackgroundSound();

		if (Core.core.loadSetting("vibration", 1) == 1) {
			m_vibration = true;
		} else {
			m_vibration = false;
		}

	}

	@Override
	public void stop() {
		if (m_backgroundSound != null) {
			m_backgroundSound.stop();
		}
		
		// Pauses a running game whenever the app stops.
		if (m_page == PAGE_GAME) {
			setPage(PAGE_GAME_PAUSE);
		}
	}
	int m_round;
	
	@Override
	public void keyInput(int key, int press) {
		// Any key with press 1 acts as back: exit from the main page, pause in game, main page
		// elsewhere.
		if (press == 1) {
			switch (m_page) {
				case PAGE_MAIN:
					exitApp();
					break;
				case PAGE_GAME:
					setPage(PAGE_GAME_PAUSE);
					break;
				default:
					setPage(PAGE_MAIN);
					break;
			}
		}
	}
}
