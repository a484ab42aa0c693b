/*
 * Builds the game screen and its services, then serves each frame and touch to the game. The
 * constructor only records the activity and game and allocates draw buffers. init first lets the
 * game's configure call the setters here, then builds the view, layout and managers in an order
 * those settings need. After that, onSurfaceChanged runs the game's setup once. onDrawFrame
 * uploads pending textures, steps the fullscreen ad, and draws the background, 3D and overlay
 * passes. Touch events fill the pointer arrays that the game reads back, and atlas regions are
 * looked up by name in m_images.
 */
package com.bririmex.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.opengl.GLES11;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.common.images.ImageManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Calendar;
import java.util.HashMap;
import java.util.zip.Inflater;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's hub: renderer of the game view, owner of the engine parts and the one place games
 * call for drawing, input, images, settings, scores, ads and platform services. GL work and every
 * GameApp callback run on the GL thread; dialogs and intents on the UI thread.
 */
public class Core implements GLSurfaceView.Renderer {
	static final String TAG = "Core";

	/**
	 * Set by the constructor to the newest instance; isDebug reads it.
	 */
	public static Core core = null;
	public static boolean IgnoreCookie = false;
	static ImageManager imageManager = null;
	/**
	 * Created by rand on its first call.
	 */
	static Random m_random = null;

	public GameApp m_app;
	public Activity m_context;
	public GameSurfaceView m_view = null;
	/**
	 * Textures waiting for GL upload. onDrawFrame loads each one on the GL thread and then empties
	 * the list.
	 */
	public GrowableArray<Texture> m_genImages;
	/**
	 * pause stops every player listed here.
	 */
	public GrowableArray<SoundPlayer> m_sounds;
	public GameServicesManager m_score = null;
	/**
	 * 1 requests landscape and any other value portrait; resetOrientation reads it.
	 */
	public int m_screenOrientation = 0;
	/**
	 * Read by init before setContentView, so it has to be set during configure.
	 */
	public boolean m_fullscreen = false;

	/** games add their models here; drawn and reset every frame */
	public RenderQueue m_renderQueue = null;
	public TurnBasedManager m_turnBased = null;
	public SoundManager m_soundManager = null;

	PaymentManager m_payment = null;
	SocialMedia m_social = null;
	/**
	 * m_ads and m_banner exist only when the game isn't paid, and updatePro drops both, so every
	 * use checks for null.
	 */
	AdManager m_ads = null;
	BannerManager m_banner = null;
	CrashReporter m_bugSender = null;
	Menu m_menu = null;
	RelativeLayout m_layout = null;

	// configuration
	int m_bannerPos = 1;
	/**
	 * The setters below fill these, normally from the game's configure, because init reads most of
	 * them right after it.
	 */
	boolean m_pro = false;
	boolean m_adBannerVisible = true;
	String m_publicKey = "";
	String m_adId = "";
	String m_interstitialId = "";
	String m_trackId = "";
	String m_trackAppName = "";

	// screen and frame clock
	int m_width = 1;
	/**
	 * Starting at 1 rather than 0 keeps set3D's aspect ratio and gridRect's cell size finite
	 * before the first onSurfaceChanged.
	 */
	int m_height = 1;
	/**
	 * Lets setup run on the first surface size only, not on later resizes or surface recreation.
	 */
	boolean m_setupDone = false;
	/**
	 * 0 means no frame yet, so the first frame time reads 0.
	 */
	long m_lastFrame = 0;
	int m_frameTime = 0;

	// fullscreen ad step: 0 none, 1 due, 2 open
	int m_adState = 0;
	/**
	 * Handed back to fullscreenAdFinish when the pending ad ends.
	 */
	int m_adData = 0;

	// active pointers
	static final int MAX_POINTERS = 10;
	/**
	 * Parallel arrays: slot i holds one pointer's id and last position. Only the first
	 * m_inputCount slots are live, and they stay packed.
	 */
	int[] m_inputIds = new int[MAX_POINTERS];
	int[] m_inputX = new int[MAX_POINTERS];
	int[] m_inputY = new int[MAX_POINTERS];
	int m_inputCount = 0;

	// drawing
	float m_red = 1, m_green = 1, m_blue = 1, m_alpha = 1;
	/**
	 * Direct buffers in native order, sized for one quad: 6 vertices of 3 floats and 6 texture
	 * pairs. drawQuad refills them on each draw.
	 */
	FloatBuffer m_vertexBuffer;
	FloatBuffer m_texBuffer;
	/**
	 * Built by drawNumber on first use.
	 */
	Texture[] m_digits = null;
	/**
	 * Its rectangle is where the banner was last drawn; setInputInt hit-tests releases against it
	 * while m_bannerShown is true.
	 */
	Graphics m_bannerGraphics = new Graphics();
	boolean m_bannerShown = false;

	// image layers
	GrowableArray<Texture> m_layers = new GrowableArray<Texture>(Texture.class);
	/**
	 * Maps an atlas name to its index in m_layers, which also keeps an atlas from loading twice.
	 */
	HashMap<String, Integer> m_layerNames = new HashMap<String, Integer>();
	/**
	 * Region name to region across all atlases; a later region with the same name replaces the
	 * earlier one.
	 */
	HashMap<String, TextureRegion> m_images = new HashMap<String, TextureRegion>();

	public Core(Activity activity, GameApp app) {
		core = this;
		m_context = activity;
		m_app = app;
		m_genImages = new GrowableArray<Texture>(Texture.class);
		m_sounds = new GrowableArray<SoundPlayer>(SoundPlayer.class);
		m_vertexBuffer = ByteBuffer.allocateDirect(18 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		m_texBuffer = ByteBuffer.allocateDirect(12 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	//
	// lifecycle
	//

	public void init() {
		// configure runs first so the values it sets are in place before anything below reads
		// them.
		m_app.configure();
		if (m_fullscreen) {
			// Must come before setContentView below, because a window only accepts feature
			// requests before its content is set.
			m_context.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		resetOrientation();

		imageManager = ImageManager.create(m_context);
		// HttpSender reads the core and app from these statics.
		HttpSender.CORE = this;
		HttpSender.APP = m_app;

		m_view = new GameSurfaceView(this);
		m_layout = new RelativeLayout(m_context);
		m_layout.addView(m_view);

		m_soundManager = new SoundManager(m_context);
		m_menu = new Menu(this);
		m_renderQueue = new RenderQueue();
		m_turnBased = new TurnBasedManager();

		m_score = new GameServicesManager();
		// Score services get onCreate here, and onStart and onStop through start and stop.
		m_score.onCreate();
		m_payment = new PaymentManager();
		m_payment.init(this, m_publicKey);
		m_social = new SocialMedia();
		m_social.init(this);
		m_social.poll();

		// The payment manager was initialised just above, so a recorded purchase already counts
		// here; paid users get no ad objects.
		if (!isPayed()) {
			m_ads = new AdManager(this, m_adId, m_interstitialId);
			m_ads.addToLayout(m_layout, m_bannerPos);
			m_banner = new BannerManager();
		}
		m_context.setContentView(m_layout);
		// keys reach the game only through a focused view; touch mode gives none by default
		m_view.requestFocus();
	}

	public void start() {
		m_score.onStart(this);
	}

	public void resume() {
		// The game's resume is queued to the GL thread, like the other GameApp callbacks in the
		// lifecycle methods.
		m_view.onResume();
		if (m_ads != null) {
			m_ads.resume();
		}
		m_soundManager.resume();
		m_view.queueEvent(new Runnable() {
			public void run() {
				m_app.resume();
			}
		});
	}

	public void pause() {
		// Besides the sound manager, every registered sound player is stopped.
		m_view.onPause();
		if (m_ads != null) {
			m_ads.pause();
		}
		m_soundManager.pause();
		for (int i = 0; i < m_sounds.size; i++) {
			m_sounds.values[i].stop();
		}
	}

	public void stop() {
		// The game's stop runs later on the GL thread, while the score services stop at once on
		// the caller's thread.
		m_view.queueEvent(new Runnable() {
			public void run() {
				m_app.stop();
			}
		});
		m_score.onStop();
	}

	public void destroy() {
		if (m_ads != null) {
			m_ads.destroy();
		}
		m_payment.onDestroy();
	}

	public boolean onActivityResult(int request, int response, Intent data) {
		// Each manager is asked in turn until one claims the result; false means none did.
		boolean handled = m_score.onActivityResult(request, response, data);
		if (!handled) {
			handled = m_payment.onActivityResult(request, response, data);
		}
		if (!handled) {
			handled = m_turnBased.onActivityResult(request, response, data);
		}
		return handled;
	}

	public void resetBanner() {
		if (m_ads != null) {
			m_ads.resetBanner(m_layout, m_bannerPos);
		}
	}

	public void setBugSender(CrashReporter sender) {
		m_bugSender = sender;
	}

	public Activity context() {
		return m_context;
	}

	public void loadMenu(String file) {
		m_menu.load(file);
	}

	//
	// renderer
	//

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Runs again whenever the GL context is recreated, so the fixed state is set here: opaque
		// black clear, alpha blending and depth test off.
		GLES11.glClearColor(0, 0, 0, 1);
		GLES11.glShadeModel(GLES11.GL_SMOOTH);
		GlHelper.enableTexture();
		GlHelper.enableBlend();
		GLES11.glBlendFunc(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);
		GlHelper.disableDepthTest();
		if (m_bugSender != null) {
			// The crash handler is attached to the render thread, the thread that runs the game's
			// draw and input callbacks.
			m_bugSender.addHandlerToThread(Thread.currentThread());
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES11.glViewport(0, 0, width, height);
		m_width = width;
		m_height = height;
		// sizeChanged comes before setup, so setup sees the real size; later resizes only reach
		// sizeChanged and the menu.
		m_app.sizeChanged(width, height);
		m_menu.resize(width, height);
		if (!m_setupDone) {
			m_setupDone = true;
			m_app.setup();
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long now = SystemClock.uptimeMillis();
		// Example: frames at 1000 and 1016 ms give 16.
		m_frameTime = m_lastFrame == 0 ? 0 : (int) (now - m_lastFrame);
		m_lastFrame = now;

		// Uploads happen here because GL calls must run on this thread; clearing the list makes
		// each texture load once.
		for (int i = 0; i < m_genImages.size; i++) {
			m_genImages.values[i].loadInternal();
		}
		m_genImages.clear();

		// fullscreen ad: opened once due, finished once closed
		if (m_adState == 1 && m_ads != null) {
			// Moving to 2 before opening keeps the next frames from opening the ad again.
			m_adState = 2;
			m_ads.m_fullscreen.openFullscreenAd();
		} else if (m_adState != 0 && (m_ads == null || !m_ads.m_fullscreen.SHOW_INTERSTITIAL)) {
			// Also reached in state 1 without ads, for example after updatePro dropped them, so a
			// pending request still finishes.
			m_adState = 0;
			m_app.fullscreenAdFinish(m_adData);
		}

		// Depth is cleared too, because the 3D pass turns the depth test on.
		GLES11.glClear(GLES11.GL_COLOR_BUFFER_BIT | GLES11.GL_DEPTH_BUFFER_BIT);

		// Draw order: game and menu backgrounds in 2D, then the 3D scene and queued models, then
		// the 2D overlay, menu and banner on top.
		set2D();
		m_app.drawBackground();
		m_menu.drawBackground();

		set3D();
		m_app.draw3D();
		m_renderQueue.draw();
		// Reset after drawing, so each queued model is drawn in one frame only.
		m_renderQueue.reset();

		set2D();
		m_app.draw2D();
		m_menu.draw();

		// Cleared each frame so an old rectangle takes no clicks once the banner stops drawing.
		m_bannerShown = false;
		if (m_banner != null && (m_ads == null || !m_ads.adVisible())) {
			// The drawn banner stands in while the ad view isn't visible. It is 50 dp high (150 px
			// at density 3) and full width, at the top for m_bannerPos 0 and at the bottom
			// otherwise.
			int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f,
					m_context.getResources().getDisplayMetrics());
			Rect2 r = m_bannerGraphics.m_rect;
			r.X = 0;
			r.Y = m_bannerPos == 0 ? 0 : m_height - h;
			r.Width = m_width;
			r.Height = h;
			// White, so the game's last colour doesn't tint the banner.
			setColor(1.0f, 1.0f, 1.0f);
			m_bannerShown = m_banner.drawBanner(m_bannerGraphics);
		}
	}

	void set2D() {
		GlHelper.resetNormalData();
		GlHelper.disableLighting();
		GlHelper.disableCullFace();
		GlHelper.disableDepthTest();
		GlHelper.enableBlend();
		GlHelper.enableTexture();
		GlHelper.resetTextureMatrix();
		GLES11.glMatrixMode(GLES11.GL_PROJECTION);
		GLES11.glLoadIdentity();
		// Pixel projection with y pointing down: (0,0) is top-left and (m_width, m_height)
		// bottom-right, matching touch coordinates.
		GLES11.glOrthof(0, m_width, m_height, 0, -1, 1);
		GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
		GLES11.glLoadIdentity();
	}

	void set3D() {
		float near = 1.0f;
		// The vertical field of view is 45 degrees: top = tan(22.5°) ≈ 0.414 at near plane 1, and
		// right scales by the aspect, e.g. 1920x1080 gives ≈ 0.736.
		float top = near * (float) Math.tan(Math.toRadians(22.5));
		float right = top * m_width / m_height;
		GLES11.glMatrixMode(GLES11.GL_PROJECTION);
		GLES11.glLoadIdentity();
		GLES11.glFrustumf(-right, right, -top, top, near, 1000.0f);
		GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
		GLES11.glLoadIdentity();
		// Depth test and depth writes are on for the 3D pass; set2D turns the test off again.
		GlHelper.enableDepthTest();
		GlHelper.setDepthMask(true);
	}

	//
	// input
	//

	public void setInputInt(int x, int y, int action, int pointerId) {
		int index = -1;
		// Ids stay unique, because a slot is only added when no slot matches.
		for (int i = 0; i < m_inputCount; i++) {
			if (m_inputIds[i] == pointerId) {
				index = i;
			}
		}
		// Action 1 is a release; any other action counts as a press or move. A release removes the
		// slot and shifts later ones down, e.g. ids [3,5,7] with 5 released become [3,7].
		if (action == 1) {
			if (index >= 0) {
				m_inputCount--;
				for (int i = index; i < m_inputCount; i++) {
					m_inputIds[i] = m_inputIds[i + 1];
					m_inputX[i] = m_inputX[i + 1];
					m_inputY[i] = m_inputY[i + 1];
				}
			}
			// The menu release and banner click happen even for an untracked pointer.
			m_menu.mouseRelease();
			if (m_bannerShown && m_bannerGraphics.m_rect.Contains(x, y)) {
				m_banner.click();
			}
		} else {
			// A new pointer takes the next slot. With all ten in use it isn't tracked, but the
			// menu still gets the move.
			if (index < 0 && m_inputCount < MAX_POINTERS) {
				index = m_inputCount;
				m_inputCount++;
				m_inputIds[index] = pointerId;
			}
			if (index >= 0) {
				m_inputX[index] = x;
				m_inputY[index] = y;
			}
			m_menu.mouseMove(x, y);
		}
		// The game is told after every event, releases included.
		m_app.input();
	}

	public int inputPositions() {
		return m_inputCount;
	}

	public int inputPositionX(int i) {
		// An index at or past the live count gives -1.
		return i < m_inputCount ? m_inputX[i] : -1;
	}

	public int inputPositionY(int i) {
		return i < m_inputCount ? m_inputY[i] : -1;
	}

	public int inputPositionX() {
		// -1 when no pointer is down.
		return inputPositionX(0);
	}

	public int inputPositionY() {
		return inputPositionY(0);
	}

	public void onKeyDown(int key) {
		// The second argument is 1 for down and 0 for up.
		m_app.keyInput(key, 1);
	}

	public void onKeyUp(int key) {
		m_app.keyInput(key, 0);
	}

	public void notifyThreadFinish(int id) {
		m_app.threadFinish(id, true);
	}

	//
	// drawing
	//

	public void setColor(int r, int g, int b, int a) {
		// Byte channels 0–255 become 0–1, e.g. 128 gives about 0.502.
		setColor(r / 255.0f, g / 255.0f, b / 255.0f, a / 255.0f);
	}

	public void setColor(float r, float g, float b) {
		setColor(r, g, b, 1.0f);
	}

	public void setColor(float r, float g, float b, float a) {
		// Only stored; drawQuad applies it, so it holds for every later draw until changed.
		m_red = r;
		m_green = g;
		m_blue = b;
		m_alpha = a;
	}

	public void setAlpha(int a) {
		// Keeps the current red, green and blue.
		m_alpha = a / 255.0f;
	}

	/** draws one quad in the current colour; texture coordinates only when a texture is bound */
	void drawQuad(float x, float y, float w, float h, float u, float v, float uw, float vh) {
		m_vertexBuffer.clear();
		// Two triangles: top-left, bottom-left, top-right, then top-right, bottom-left,
		// bottom-right. The texture pairs follow the same corner order.
		m_vertexBuffer.put(new float[] { x, y, 0, x, y + h, 0, x + w, y, 0, x + w, y, 0, x, y + h, 0,
				x + w, y + h, 0 });
		// Rewound so GL reads from the first float.
		m_vertexBuffer.position(0);
		m_texBuffer.clear();
		m_texBuffer.put(new float[] { u, v, u, v + vh, u + uw, v, u + uw, v, u, v + vh, u + uw, v + vh });
		m_texBuffer.position(0);
		GlHelper.setColor(m_red, m_green, m_blue, m_alpha);
		GlHelper.setVertexData(m_vertexBuffer);
		GlHelper.setTextureData(m_texBuffer);
		GlHelper.drawTriangles(2);
	}

	public void fillRect(int x, int y, int w, int h) {
		// Texturing is off so the colour alone fills the quad, then back on because the image
		// draws expect it.
		GlHelper.disableTexture();
		drawQuad(x, y, w, h, 0, 0, 0, 0);
		GlHelper.enableTexture();
	}

	public void drawImage(TextureRegion img, Rect2 r) {
		drawImageF(img, r.X, r.Y, r.Width, r.Height);
	}

	public void drawImage(TextureRegion img, int x, int y, int w, int h) {
		drawImageF(img, x, y, w, h);
	}

	public void drawImageF(TextureRegion img, float x, float y, float w, float h) {
		// Null or zero-sized regions draw nothing.
		if (img == null || img.getWidth() <= 0 || img.getHeight() <= 0) {
			return;
		}
		GlHelper.bindTexture(img.Layer);
		drawQuad(x, y, w, h, img.X, img.Y, img.W, img.H);
	}

	public void drawCenterImage(TextureRegion img, Rect2 r) {
		drawCenterImage(img, r.X, r.Y, r.Width, r.Height);
	}

	/** scaled to fit inside the box, aspect kept, centred */
	public void drawCenterImage(TextureRegion img, int x, int y, int w, int h) {
		if (img == null || img.getWidth() <= 0 || img.getHeight() <= 0) {
			return;
		}
		// Example: a 100x50 image in a 200x200 box scales by min(2, 4) = 2 to 200x100, placed 50
		// down.
		float scale = min((float) w / img.getWidth(), (float) h / img.getHeight());
		float dw = img.getWidth() * scale;
		float dh = img.getHeight() * scale;
		drawImageF(img, x + (w - dw) / 2, y + (h - dh) / 2, dw, dh);
	}

	/** the whole texture fitted into the graphics' rectangle */
	public void drawCenterImage(Texture tex, Graphics g) {
		if (!tex.loaded()) {
			return;
		}
		Rect2 r = g.m_rect;
		// Uses the texture's own size and its full 0–1 coordinates.
		float scale = min((float) r.Width / tex.m_width, (float) r.Height / tex.m_height);
		float dw = tex.m_width * scale;
		float dh = tex.m_height * scale;
		bindGenImage(tex);
		drawQuad(r.X + (r.Width - dw) / 2, r.Y + (r.Height - dh) / 2, dw, dh, 0, 0, 1, 1);
	}

	/** digits h high in the box; align 0 left, 1 centre, 2 right */
	public void drawNumber(int n, int x, int y, int w, int h, int align) {
		final float GLYPH = 0.6f;	// used part of a digit texture's width
		if (m_digits == null) {
			// Digit textures are made once, 32x32 with the digit at size 30.
			m_digits = new Texture[10];
			for (int i = 0; i < 10; i++) {
				m_digits[i] = new Texture(32, 32);
				m_digits[i].setText(String.valueOf(i), 30);
			}
		}
		String text = String.valueOf(n);
		// Each digit steps 0.6 h. Example: n=120, h=20, w=100, align 1 gives advance 12, width 36
		// and px = x + 32.
		float advance = h * GLYPH;
		float px = x;
		if (align == 1) {
			px = x + (w - advance * text.length()) / 2;
		} else if (align == 2) {
			px = x + w - advance * text.length();
		}
		for (int i = 0; i < text.length(); i++) {
			// A minus sign falls outside 0–9, so it isn't drawn but still takes a step; unloaded
			// digits leave a gap the same way.
			int d = text.charAt(i) - '0';
			if (d >= 0 && d <= 9 && m_digits[d].loaded()) {
				bindGenImage(m_digits[d]);
				drawQuad(px, y, advance, h, 0, 0, GLYPH, 1);
			}
			px += advance;
		}
	}

	public Rect2 gridRect(int x, int y, int w, int h) {
		return gridRect(x, y, w, h, 1, 1);
	}

	/**
	 * The screen as a grid of square cells, 30 x 20 in landscape and 20 x 30 in portrait. align
	 * 0/1/2 adds none, half or all of the spare space, as Menu.resize does.
	 */
	public Rect2 gridRect(int x, int y, int w, int h, int alignX, int alignY) {
		// Example, 1920x1080: size = min(64, 54) = 54, spare width 1920 − 1620 = 300, so alignX 1
		// adds 150 to X.
		int columns = m_width > m_height ? 30 : 20;
		int rows = m_width > m_height ? 20 : 30;
		float size = min((float) m_width / columns, (float) m_height / rows);
		float offsetX = m_width - size * columns;
		float offsetY = m_height - size * rows;
		Rect2 r = new Rect2((int) (x * size), (int) (y * size), (int) (w * size), (int) (h * size));
		// Adding to the int fields truncates the float offset.
		r.X += offsetX * alignX / 2.0f;
		r.Y += offsetY * alignY / 2.0f;
		return r;
	}

	//
	// images and files
	//

	/** loads the atlas res/raw/<name>.png and its region map res/raw/<name>_map once */
	public void loadImageLayer(String name) {
		if (m_layerNames.containsKey(name)) {
			return;
		}
		Texture atlas = new Texture(name);
		// The layer index is the atlas's position in m_layers; each region stores it in Layer.
		int layer = m_layers.size;
		m_layers.push_back(atlas);
		m_layerNames.put(name, layer);
		// The atlas width goes to every region with its pixel rectangle, or 1 when the image is
		// absent.
		int size = atlas.m_img != null ? atlas.m_img.getWidth() : 1;

		byte[] map = readBinFile(name + "_map");
		// The atlas stays registered without a map, so a later call won't retry it.
		if (map == null) {
			logE(TAG, "Image map '" + name + "_map' not found");
			return;
		}
		// Parsed as config text; each entry gives Name, X, Y, Width and Height, with missing
		// fields as empty or 0.
		ConfigParser.ConfigValue list = new ConfigParser().load(new String(map));
		for (int i = 0; i < list.count(); i++) {
			TextureRegion region = new TextureRegion();
			region.name = list.toString(i, "Name", "");
			region.srcSize = size;
			region.Layer = layer;
			region.setImageCoords(size, list.toInt(i, "X", 0), list.toInt(i, "Y", 0), list.toInt(i, "Width", 0),
					list.toInt(i, "Height", 0));
			m_images.put(region.name, region);
		}
	}

	/** a copy of the registered region; an unknown name gives an empty region */
	public TextureRegion loadImage(String name) {
		// Callers get their own object, not the registered one.
		TextureRegion copy = new TextureRegion();
		TextureRegion region = m_images.get(name);
		if (region == null) {
			logE(TAG, "Image '" + name + "' not found");
			return copy;
		}
		copy.name = region.name;
		copy.srcSize = region.srcSize;
		copy.Layer = region.Layer;
		copy.setImageCoords(region.srcSize, region.src.X, region.src.Y, region.src.Width, region.src.Height);
		return copy;
	}

	public int getTextureID(int layer) {
		// 0 for an unknown layer; otherwise the first texture name of that layer's atlas.
		if (layer < 0 || layer >= m_layers.size) {
			return 0;
		}
		return m_layers.values[layer].m_textures[0];
	}

	public void bindGenImage(Texture tex) {
		GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, tex.m_textures[0]);
	}

	public boolean useExternalStorage() {
		return isDebug();
	}

	/** packaged file name of a raw resource, e.g. images.png */
	public String getResName(int id) {
		TypedValue value = new TypedValue();
		m_context.getResources().getValue(id, value, true);
		String path = value.string.toString();
		// Keeps everything after the last slash, or the whole string when there is none, since
		// lastIndexOf gives -1 and the substring starts at 0.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** bytes of raw resource name; null when it is missing */
	public byte[] readBinFile(String name) {
		// Looked up by name without an extension; id 0 means no such raw resource.
		int id = m_context.getResources().getIdentifier(name, "raw", m_context.getPackageName());
		if (id == 0) {
			logE(TAG, "File '" + name + "' not found");
			return null;
		}
		try {
			InputStream is = m_context.getResources().openRawResource(id);
			byte[] data = is.readAllBytes();
			is.close();
			return data;
		} catch (Exception e) {
			logE(TAG, "Error while reading '" + name + "'");
		}
		return null;
	}

	//
	// settings and scores
	//

	SharedPreferences settings() {
		// One private preferences file holds every setting; commit writes before returning.
		return m_context.getSharedPreferences("ASSettings", Context.MODE_PRIVATE);
	}

	public int loadSetting(String key, int def) {
		return settings().getInt(key, def);
	}

	public String loadSetting(String key, String def) {
		return settings().getString(key, def);
	}

	public void saveSetting(String key, int value) {
		settings().edit().putInt(key, value).commit();
	}

	public void saveSetting(String key, String value) {
		settings().edit().putString(key, value).commit();
	}

	public long score(String board) {
		return m_score.score(board);
	}

	public boolean setScore(String board, long score) {
		return m_score.setScore(board, score);
	}

	public boolean canShowScore() {
		return m_score.canShowScore();
	}

	public void showScore(final String board) {
		// Posted to the UI thread because it opens interface.
		m_context.runOnUiThread(new Runnable() {
			public void run() {
				m_score.showScore(board, false);
			}
		});
	}

	public void showScoreFromMenu() {
		// Menu requests go through the game so it decides how to show scores.
		m_app.showScore();
	}

	//
	// time
	//

	public int frameTime() {
		return m_frameTime;
	}

	public float widthTime() {
		return m_frameTime;
	}

	public float heightTime() {
		return m_frameTime;
	}

	public long time() {
		// Uptime doesn't count deep sleep; currentSecond uses the wall clock instead.
		return SystemClock.uptimeMillis();
	}

	public long currentMilliSecond() {
		return SystemClock.uptimeMillis();
	}

	public long currentSecond() {
		return System.currentTimeMillis() / 1000;
	}

	public int day() {
		// Day of the year, 1 to 366, in the local calendar.
		return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
	}

	//
	// platform
	//

	/** 0 Android with Google Play, 1 Amazon, 2 BlackBerry, 4 Windows */
	public int system() {
		return 0;
	}

	public boolean showExit() {
		return true;
	}

	Vibrator vibrator() {
		// Fetched again on each call; hasVibration also needs the device to report a vibrator.
		return (Vibrator) m_context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public boolean hasVibration() {
		return vibrator() != null && vibrator().hasVibrator();
	}

	public void vibrate(int ms) {
		if (hasVibration()) {
			vibrator().vibrate(ms);
		}
	}

	public void exit() {
		m_context.runOnUiThread(new Runnable() {
			public void run() {
				// finish must run on the UI thread.
				m_context.finish();
			}
		});
	}

	public void setScreenOrientation(int orientation) {
		m_screenOrientation = orientation;
	}

	public void resetOrientation() {
		// setScreenOrientation alone changes nothing on screen; this applies it, as init does.
		m_context.setRequestedOrientation(m_screenOrientation == 1 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void setFullscreen(boolean fullscreen) {
		m_fullscreen = fullscreen;
	}

	public void setBannerPos(int pos) {
		m_bannerPos = pos;
	}

	public void runAsProVersion(boolean pro) {
		m_pro = pro;
	}

	public void setPublicKey(String key) {
		// Read in init, so these setters only count during configure.
		m_publicKey = key;
	}

	public void setAdId(String banner, String interstitial) {
		m_adId = banner;
		m_interstitialId = interstitial;
	}

	public void setTrackId(String id, String appName) {
		m_trackId = id;
		m_trackAppName = appName;
	}

	//
	// ads and paying
	//

	public void setAdBannerVisibility(boolean visible) {
		m_adBannerVisible = visible;
		// The choice is kept even without ads; with them the ad view is hidden or shown now.
		if (m_ads != null) {
			m_ads.hideAdView(!visible);
		}
	}

	public boolean isStartWithAdBanner() {
		return m_adBannerVisible;
	}

	public boolean isDesignedForFamilies() {
		return false;
	}

	public boolean isTagForChildDirectedTreatment() {
		return false;
	}

	/**
	 * Asks for an interstitial; the frame step opens a due one and calls fullscreenAdFinish(data)
	 * once it has closed. Without one due it is called at once.
	 */
	public void showFullscreenAd(int data) {
		if (m_ads != null && m_ads.m_fullscreen != null) {
			m_ads.showFullscreenAd(2000);
			// Only when the interstitial flag is set after the call does the request wait for the
			// frame step.
			if (m_ads.m_fullscreen.SHOW_INTERSTITIAL) {
				m_adData = data;
				m_adState = 1;
				return;
			}
		}
		m_app.fullscreenAdFinish(data);
	}

	public boolean isPayed() {
		// Either the configured pro flag or a purchase the payment manager reports.
		return m_pro || (m_payment != null && m_payment.isPro());
	}

	public boolean isPayable() {
		return !isPayed() && m_payment != null && m_payment.PRO_AVAILABLE;
	}

	public void pay() {
		m_context.runOnUiThread(new Runnable() {
			public void run() {
				m_payment.getPro();
			}
		});
	}

	/** drops the ads once paid */
	public void updatePro() {
		if (isPayed() && m_ads != null) {
			// After this the frame step draws no banner, and a pending ad request finishes on the
			// next frame.
			m_ads.hideAdView(true);
			m_ads.destroy();
			m_ads = null;
			m_banner = null;
		}
	}

	public void shareGame() {
		m_context.runOnUiThread(new Runnable() {
			public void run() {
				m_social.shareGame();
			}
		});
	}

	public void showMoreGamesInternal() {
		m_social.showMoreGames(false);
	}

	public void showAbout() {
		AboutDialog.showAbout();
	}

	// Tracking: no analytics library here, so each call is logged with the tracker's app name.

	public void setTrackScreen(int screen) {
		log(TAG, "track " + m_trackAppName + " screen " + screen);
	}

	public void setTrackEvent(int category, int action) {
		log(TAG, "track " + m_trackAppName + " event " + category + "/" + action);
	}

	public void setTrackEvent(int category, int action, String label) {
		log(TAG, "track " + m_trackAppName + " event " + category + "/" + action + " " + label);
	}

	public void pageChanged() {
		m_app.pageChanged();
	}

	public void buttonAction(int id, String tag) {
		m_app.buttonAction(id, tag);
	}

	//
	// static helpers
	//

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void logE(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void logD(String tag, String msg) {
		// Debug messages appear only in debug builds.
		if (isDebug()) {
			Log.d(tag, msg);
		}
	}

	public static void logV(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void sendBug(Exception e) {
		// Only logs the exception with its stack trace.
		Log.e(TAG, "exception", e);
	}

	public static boolean isDebug() {
		try {
			// False before any Core exists or when the flag can't be read.
			return core != null && core.m_context.getResources().getBoolean(AppResources.BoolIds.IS_DEBUG);
		} catch (Exception e) {
			return false;
		}
	}

	public static int rand() {
		if (m_random == null) {
			m_random = new Random();
		}
		return Math.abs(m_random.rand());
	}

	public static int abs(int v) {
		return Math.abs(v);
	}

	public static float bound(float lo, float v, float hi) {
		// Clamps v into [lo, hi], e.g. bound(0, 5, 3) = 3; when lo > hi the result is lo.
		return Math.max(lo, Math.min(v, hi));
	}

	public static float min(float a, float b) {
		return Math.min(a, b);
	}

	public static float max(float a, float b) {
		return Math.max(a, b);
	}

	public static float rad2deg(float rad) {
		// Example: π/2 gives 90.
		return (float) (rad * 180.0 / Math.PI);
	}

	/** zlib-inflates a whole buffer */
	public static byte[] decompress(byte[] data) throws Exception {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		// The output starts at twice the input size and grows as needed; data is read out in 4 KB
		// steps until the stream ends.
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
		byte[] buffer = new byte[4096];
		while (!inflater.finished()) {
			int count = inflater.inflate(buffer);
			// A zero-byte step that needs more input or a dictionary can't progress, so it throws
			// instead of looping forever.
			if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
				throw new Exception("incomplete data");
			}
			out.write(buffer, 0, count);
		}
		// Frees the inflater's native memory.
		inflater.end();
		return out.toByteArray();
	}
}
