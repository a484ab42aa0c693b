/*
 * Paints the 2D quads that Core draws through GLES10 onto an ARGB bitmap, so tests can read frame
 * pixels with pixel(). GL calls only record state in static fields: the bound texture name,
 * whether texturing is on, the colour and the vertex and texture-coordinate buffers. Each
 * six-vertex glDrawArrays then reads all of that state. glViewport must come first, because it
 * creates the screen bitmap and canvas, and until then glClear and glDrawArrays do nothing.
 * Upload.texImage2D keeps a copy of the bitmap under the bound name. All of this state is static
 * and shared by every test in the process.
 */
package com.bririmex.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES10;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.HashMap;

/**
 * Test-side stand-in for the GPU: the GL calls Core makes for its 2D quads are painted onto a
 * Canvas (textured quads from the uploaded bitmaps, untextured ones in the current colour). It
 * draws nothing else.
 */
@Implements(GLES10.class)
public class GpuShadow {
	/**
	 * Null until glViewport runs, so pixel() called before any viewport throws
	 * NullPointerException.
	 */
	public static Bitmap screen = null;
	static Canvas canvas = null;
	/**
	 * Uploaded bitmaps keyed by GL name; an entry stays until glDeleteTextures removes it.
	 */
	static HashMap<Integer, Bitmap> textures = new HashMap<Integer, Bitmap>();
	/**
	 * Starts at 1 and only grows, so a name is never handed out twice and 0 is never generated.
	 */
	static int nextTexture = 1;
	static int bound = 0;
	/**
	 * On at start, so a quad drawn before any glDisable(GL_TEXTURE_2D) is treated as textured.
	 */
	static boolean texturing = true;
	static float[] color = { 1, 1, 1, 1 };
	/**
	 * Only the reference is kept, and draws read by absolute index, so later writes by the caller
	 * show up in the next draw.
	 */
	static FloatBuffer vertices = null;
	static FloatBuffer coords = null;

	@Implementation
	protected static void glViewport(int x, int y, int width, int height) {
		screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(screen);
	}

	@Implementation
	protected static void glGenTextures(int n, int[] names, int offset) {
		for (int i = 0; i < n; i++) {
			// The caller's array must have room for n entries starting at offset.
			names[offset + i] = nextTexture++;
		}
	}

	@Implementation
	protected static void glDeleteTextures(int n, int[] names, int offset) {
		for (int i = 0; i < n; i++) {
			textures.remove(names[offset + i]);
		}
	}

	@Implementation
	protected static void glBindTexture(int target, int texture) {
		bound = texture;
	}

	@Implementation
	protected static void glEnable(int cap) {
		// Other capabilities are ignored.
		if (cap == GLES10.GL_TEXTURE_2D) {
			texturing = true;
		}
	}

	@Implementation
	protected static void glDisable(int cap) {
		if (cap == GLES10.GL_TEXTURE_2D) {
			texturing = false;
		}
	}

	@Implementation
	protected static void glColor4f(float r, float g, float b, float a) {
		color = new float[] { r, g, b, a };
	}

	@Implementation
	protected static void glVertexPointer(int size, int type, int stride, Buffer pointer) {
		vertices = (FloatBuffer) pointer;
	}

	@Implementation
	protected static void glTexCoordPointer(int size, int type, int stride, Buffer pointer) {
		coords = (FloatBuffer) pointer;
	}

	@Implementation
	protected static void glClear(int mask) {
		if (canvas != null) {
			// Opaque black is the background that tests read as "nothing drawn here".
			canvas.drawColor(Color.BLACK);
		}
	}

	/** two triangles of Core's quad: vertex 0 is the top left corner, vertex 5 the bottom right */
	@Implementation
	protected static void glDrawArrays(int mode, int first, int count) {
		// Only six-vertex draws are handled; mode and first are ignored.
		if (canvas == null || count != 6 || vertices == null) {
			return;
		}
		// Vertices are three floats each, so vertex 0's x,y sit at 0,1 and vertex 5's at 15,16; a
		// 100 px button at 100,100 gives dst 100,100 to 200,200.
		RectF dst = new RectF(vertices.get(0), vertices.get(1), vertices.get(15), vertices.get(16));
		// Each 0..1 channel is scaled to 0..255 by truncation, so 0.5 becomes 127.
		int argb = Color.argb((int) (color[3] * 255), (int) (color[0] * 255), (int) (color[1] * 255),
				(int) (color[2] * 255));
		Paint paint = new Paint();
		Bitmap texture = textures.get(bound);
		if (texturing && texture != null && coords != null) {
			int w = texture.getWidth();
			int h = texture.getHeight();
			// Texture coordinates are two floats per vertex, so vertex 5 is at 10,11; each
			// fraction is multiplied by the bitmap size, e.g. 0.25 of 2048 is pixel 512.
			Rect src = new Rect((int) (coords.get(0) * w), (int) (coords.get(1) * h), (int) (coords.get(10) * w),
					(int) (coords.get(11) * h));
			// The colour, forced opaque, multiplies the RGB channels only, and setAlpha applies
			// the alpha; a grey of 150/255 scales red 200 down to about 117.
			paint.setColorFilter(new PorterDuffColorFilter(argb | 0xFF000000, PorterDuff.Mode.MULTIPLY));
			paint.setAlpha((int) (color[3] * 255));
			canvas.drawBitmap(texture, src, dst, paint);
		} else if (!texturing) {
			paint.setColor(argb);
			canvas.drawRect(dst, paint);
		}
	}

	@Implements(GLUtils.class)
	public static class Upload {
		@Implementation
		protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
			// Stored under the name bound at upload time, and a second upload to the same name
			// replaces it.
			textures.put(bound, bitmap.copy(Bitmap.Config.ARGB_8888, false));
		}
	}

	/** colour of the last frame at a screen point */
	public static int pixel(int x, int y) {
		return screen.getPixel(x, y);
	}
}
