/*
 * Checks model loading, keyframe animation, render queue order and matrix maths. GLES10 is
 * replaced by the Gl shadow, which records one entry per indexed draw. Game queues its models with
 * per-index distances in draw3D and writes a marker in draw3DAlpha. modelFile builds a deflated
 * binary model that the game serves as raw resource "tri". The queue test then compares the log
 * over two frames, where each draw is identified by its model's x translation and, when texturing
 * is on, by the bound texture name.
 */
package com.bririmex.engine;

import static org.junit.Assert.*;

import android.content.res.Resources;
import android.opengl.GLES10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.Deflater;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine3DTest.Gl.class)
public class Engine3DTest {
	/** records each indexed draw: the loaded matrix's x translation and the bound texture */
	@Implements(GLES10.class)
	public static class Gl {
		static StringBuilder log = new StringBuilder();
		/**
		 * names starts at 1 and rises with each generated texture, so every texture gets its own
		 * nonzero name; bound holds the last one bound.
		 */
		static int names = 1, bound;
		static boolean texturing;
		static float[] matrix = new float[16];

		@Implementation
		protected static void glGenTextures(int n, int[] textures, int offset) {
			textures[offset] = names++;
		}

		@Implementation
		protected static void glBindTexture(int target, int texture) {
			bound = texture;
		}

		@Implementation
		protected static void glEnable(int cap) {
			// Only GL_TEXTURE_2D changes the flag; enabling or disabling any other cap leaves it
			// as it was.
			texturing |= cap == GLES10.GL_TEXTURE_2D;
		}

		@Implementation
		protected static void glDisable(int cap) {
			texturing &= cap != GLES10.GL_TEXTURE_2D;
		}

		@Implementation
		protected static void glLoadMatrixf(float[] m, int offset) {
			// The clone keeps the matrix as it was loaded, even if the caller later reuses its
			// array.
			matrix = m.clone();
		}

		@Implementation
		protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
			// matrix[12] is the x translation in column-major order. A model at x 1 drawn with
			// texture 3 therefore logs "1:3 ", and an untextured model at x 4 logs "4 ".
			log.append((int) matrix[12]).append(texturing ? ":" + bound : "").append(' ');
		}
	}

	public static class Game extends GameApp {
		Model[] models;
		/**
		 * Indexed like models, so a, d, b and c get 0, e gets 5 and f gets 2.
		 */
		float[] distances = { 0, 0, 0, 0, 5, 2 };
		public GameApp register() { return this; }
		public void configure() {}
		public void setup() {}
		public void resume() {}
		public void stop() {}
		public void input() {}
		public void sizeChanged(int w, int h) {}

		public void draw3D() {
			for (int i = 0; models != null && i < models.length; i++) {
				Core.core.m_renderQueue.addModel(models[i], distances[i]);
			}
		}

		public void draw3DAlpha() {
			Gl.log.append("| ");
		}

		/** the model file "tri" as a raw resource */
		@Override
		public Resources getResources() {
			return GameHost.withRaw(super.getResources(), "tri", modelFile());
		}
	}

	/** version 2, two objects of one triangle textured with images.png; frame 0 and frame 10 */
	static byte[] modelFile() {
		ByteBuffer b = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
		// The version (2) and then the object count (2).
		b.putInt(2).putInt(2);
		for (int o = 0; o < 2; o++) {
			// Each string is written as a one-byte length followed by its bytes: 3 for "tri" and
			// 10 for "images.png".
			b.putInt(2).put((byte) 3).put("tri".getBytes()).put((byte) 10).put("images.png".getBytes());
			b.putInt(3);
			for (float f : new float[] { 0, 0, 1, 0, 0, 1 }) {
				b.putFloat(f);
			}
			b.putInt(1);
			for (short s : new short[] { 0, 1, 2, 0, 1, 2 }) {
				b.putShort(s);
			}
			b.putInt(3);
			// There are two keyframes, 0 and 10. The value 2 + frame / 5 uses integer division, so
			// it is 2 at frame 0 and 4 at frame 10.
			for (int frame = 0; frame <= 10; frame += 10) {
				b.putInt(frame);
				for (float f : new float[] { 0, 0, 0, 0, 0, 1, 2 + frame / 5, 0, 0, 0, 0, 1, 0, 0, 2, 0, 0, 1 }) {
					b.putFloat(f);
				}
			}
		}
		Deflater d = new Deflater();
		d.setInput(b.array(), 0, b.position());
		d.finish();
		// deflate returns the number of compressed bytes written, and copyOf trims the buffer to
		// that length; the input is at most 512 bytes.
		byte[] out = new byte[1024];
		return Arrays.copyOf(out, d.deflate(out));
	}

	@Test
	public void modelsAnimatedTexturedAndQueued() {
		GameHost host = GameHost.launch(Game.class);
		Game game = (Game) host.core.m_app;
		Model a = new Model();
		// importModel runs on the GL thread; the following frame lets both objects' textures
		// finish loading, as the next assert checks.
		host.gl(() -> a.importModel("tri"));
		host.frames(1);
		assertTrue(a.material().texture.loaded() && a.next.material().texture.loaded());
		// Halfway between the keys the value is 3 (between 2 and 4), and the box's centre x is
		// 1.5. At frame 12, past the last key, it stays at 4.
		a.setFrame(5);
		assertEquals(3, a.boxSize.x, 1e-4);
		assertEquals(2, a.boxSize.y, 1e-4);
		assertEquals(1.5f, a.next.center.x, 1e-4);
		a.setFrame(12);
		assertEquals(4, a.next.boxSize.x, 1e-4);

		Material y = new Material(), z = new Material(), alpha = new Material();
		alpha.setAlphaObject(true);
		Model b = new Model(), c = new Model(), d = new Model(), e = new Model(), f = new Model();
		a.Group = 1;
		b.setMaterial(z);
		c.setMaterial(y);
		d.setMaterial(y);
		e.setMaterial(alpha);
		f.setMaterial(alpha);
		game.models = new Model[] { a, d, b, c, e, f };
		for (int i = 0; i < 6; i++) {
			game.models[i].matrix.translate(i + 1, 0, 0);
			if (i > 0) {
				// Each of b to f gets eight floats and three zero indices, enough for one drawable
				// triangle; a keeps its imported triangles.
				game.models[i].setCoordNormalUv(new float[8], 8);
				game.models[i].setIndexBuffer(new short[3], 3);
			}
		}
		// Clears the entries from the loading frames, so only the two checked frames are compared.
		Gl.log.setLength(0);
		host.frames(2);
		int ta = a.material().texture.m_textures[0], tn = a.next.material().texture.m_textures[0];
		// Models sit at x 1 to 6: a, d, b, c, e, f. The expected order is c and d (both material
		// y), then b (z), then a (group 1) with both textured objects. After the alpha marker come
		// f at distance 2 and then e at distance 5.
		String frame = "4 2 3 1:" + ta + " 1:" + tn + " | 6 5 ";
		assertEquals(frame + frame, Gl.log.toString());
	}

	@Test
	public void matrixMaths() {
		Matrix4 m = new Matrix4();
		m.set(Matrix4.IDENTITY);
		m.translate(1, 2, 3);
		m.rotate(90, 0, 0, 1);
		m.scale(2, 2, 2);
		// (1,0,0) is scaled to (2,0,0), rotated 90° about z to (0,2,0), then translated by (1,2,3)
		// to (1,4,3).
		Vector3 p = m.mul(new Vector3(1, 0, 0));
		assertArrayEquals(new float[] { 1, 4, 3 }, new float[] { p.x, p.y, p.z }, 1e-5f);
		m.rotate(90, 0, 0, 2);
		p = m.mul(new Vector3(1, 0, 0));
		// The axis (0,0,2) acts like the unit z axis. The point turns a further 90° to (-2,0,0),
		// then translates to (-1,2,3).
		assertArrayEquals(new float[] { -1, 2, 3 }, new float[] { p.x, p.y, p.z }, 1e-5f);

		m.setLookAt(new Vector3(1, 1, 5), new Vector3(1, 1, 0), new Vector3(0, 1, 0));
		p = m.mul(new Vector3(1, 1, 0));
		// The eye is at (1,1,5) looking at (1,1,0), so the target lands 5 units down -z. The point
		// (2,1,5) is one unit right of the eye and lands at (1,0,0).
		assertArrayEquals(new float[] { 0, 0, -5 }, new float[] { p.x, p.y, p.z }, 1e-5f);
		p = m.mul(new Vector3(2, 1, 5));
		assertArrayEquals(new float[] { 1, 0, 0 }, new float[] { p.x, p.y, p.z }, 1e-5f);
		Matrix4 t = Matrix4.IDENTITY.copy();
		t.translate(0, 0, 1);
		m.mul(t);
		p = m.mul(new Vector3(1, 1, 0));
		// m.mul(t) applies t before the view: (1,1,0) moves to (1,1,1), which is 4 units from the
		// eye, giving (0,0,-4).
		assertArrayEquals(new float[] { 0, 0, -4 }, new float[] { p.x, p.y, p.z }, 1e-5f);

		m.setRotateEuler(90, 45, 0); // a rotation keeps lengths
		p = m.mul(new Vector3(1, 0, 1));
		// (1,0,1) has squared length 2.
		assertEquals(2, p.x * p.x + p.y * p.y + p.z * p.z, 1e-5f);
	}
}
