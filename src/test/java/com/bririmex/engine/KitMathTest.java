/*
 * Robolectric unit tests for the engine's maths and data helpers: Vector2 Bézier points and
 * directions, Point.dir, Color conversions and mixing, seeded Random, GrowableArray and
 * ConfigParser. Each test builds its values directly and compares them with numbers worked out by
 * hand, with floats checked to 1e-4.
 */
package com.bririmex.engine;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** maths and data helpers */
@RunWith(RobolectricTestRunner.class)
public class KitMathTest {
	void at(float x, float y, Vector2 v) {
		assertEquals(x, v.x, 1e-4f);
		assertEquals(y, v.y, 1e-4f);
	}

	@Test
	public void bezierEndsAndMiddle() {
		Vector2 a = new Vector2(0, 0), b = new Vector2(8, 0), c = new Vector2(4, 8), d = new Vector2(0, 8);
		// With three points, a and b are the ends and c the control; at t 0.5 the weights are
		// 0.25, 0.5 and 0.25, giving 0.25·8 + 0.5·4 = 4 and 0.5·8 = 4.
		at(0, 0, Vector2.calcBezierPoint(a, b, c, 0));
		at(8, 0, Vector2.calcBezierPoint(a, b, c, 1));
		at(4, 4, Vector2.calcBezierPoint(a, b, c, 0.5f));
		// cubic from a over the controls b and d to c
		at(0, 0, Vector2.calcBezierPoint(a, b, c, d, 0));
		at(4, 8, Vector2.calcBezierPoint(a, b, c, d, 1));
		// At t 0.5 the cubic weights are 0.125, 0.375, 0.375 and 0.125: x = 0.375·8 + 0.125·4 =
		// 3.5 and y = 0.375·8 + 0.125·8 = 4.
		at(3.5f, 4, Vector2.calcBezierPoint(a, b, c, d, 0.5f));
	}

	/** dir, angle and Point.dir agree all round, on the axes too (y grows downwards) */
	@Test
	public void directionsAllRound() {
		// Rows are dx, dy and the expected degrees. For -7,3, atan2 gives about 156.8, which is
		// accepted within 1 for Vector2 and must be exactly 156 from Point.dir, so Point
		// truncates.
		int[][] to = { { 5, 0, 0 }, { 5, 5, 45 }, { 0, 5, 90 }, { -5, 5, 135 }, { -5, 0, 180 }, { -5, -5, 225 },
				{ 0, -5, 270 }, { 5, -5, 315 }, { -7, 3, 156 } };
		for (int[] p : to) {
			Vector2 o = new Vector2(10, 10), v = new Vector2(10 + p[0], 10 + p[1]);
			assertEquals(p[2], o.dir(v), 1);
			assertEquals(p[2], o.angle(v), 1);
			assertEquals(p[2], new Point(10, 10).dir(new Point(10 + p[0], 10 + p[1])));
		}
	}

	@Test
	public void colorHexHsvMixRgb() {
		Color c = new Color("#12AB34");
		// The hex string and the int both give 24-bit RGB with no alpha.
		assertEquals(0x12AB34, c.rgb());
		assertEquals(0x336699, new Color(0x336699).rgb());
		// Hue is in degrees and saturation and value in percent. 360 wraps to red, 50% saturation
		// gives 127.5 truncated to 0x7F, and zero saturation at 40% gives grey 102, which is 0x66.
		int[][] hsv = { { 0, 100, 100, 0xFF0000 }, { 60, 100, 100, 0xFFFF00 }, { 120, 100, 100, 0x00FF00 },
				{ 240, 100, 100, 0x0000FF }, { 300, 100, 100, 0xFF00FF }, { 360, 100, 100, 0xFF0000 },
				{ 0, 50, 100, 0xFF7F7F }, { 200, 0, 40, 0x666666 } };
		for (int[] h : hsv) {
			c.setHSV(h[0], h[1], h[2]);
			assertEquals(h[3], c.rgb());
		}
		c.set(1.0f, 0, 0, 1);
		// The 0.25 weights the current colour: r = 1·0.25 + 0·0.75 = 0.25 and b = 0·0.25 +
		// (255/255)·0.75 = 0.75.
		c.mix(0, 0, 255, 0.25f);
		assertEquals(0.25f, c.r, 1e-4f);
		assertEquals(0.75f, c.b, 1e-4f);
	}

	@Test
	public void randomSeededAndInRange() {
		// Two generators with the same seed must give the same sequence. Over 2000 draws both 1
		// and 3 must appear, so rand's upper bound is inclusive.
		Random r = new Random(), s = new Random();
		r.setSeed(42);
		s.setSeed(42);
		boolean lo = false, hi = false;
		for (int i = 0; i < 2000; i++) {
			int v = r.rand(1, 3);
			assertEquals(v, s.rand(1, 3));
			assertTrue(v >= 1 && v <= 3);
			lo |= v == 1;
			hi |= v == 3;
			float f = r.randf();
			assertEquals(f, s.randf(), 0);
			assertTrue(f >= 0 && f < 1);
		}
		assertTrue(lo && hi);
	}

	@Test
	public void growableArrayGrowsAndClears() {
		// Capacity 0 makes growth start from empty. Finding a new String object shows contains
		// compares with equals.
		GrowableArray<String> g = new GrowableArray<String>(String.class, 0);
		for (int i = 0; i < 250; i++) g.push_back("s" + i);
		assertEquals(250, g.size);
		assertEquals("s0", g.values[0]);
		assertEquals("s249", g.values[249]);
		assertTrue(g.contains(new String("s249")));
		// After clear the old entries are not found, and the next push lands at index 0.
		g.clear();
		assertFalse(g.contains("s0"));
		g.push_back("x");
		assertEquals("x", g.values[0]);
	}

	/** nesting, spaces and line ends dropped, empty entries skipped, the last key wins, defaults */
	@Test
	public void configParserNestingAndDefaults() {
		// CR LF and spaces are dropped. The empty entry in B is skipped, leaving two items. A's
		// second value 7 wins, and G has no value so it is not stored.
		ConfigParser.ConfigValue v = new ConfigParser().load("{ A: 1,\r\n B: [x, , {C: 2, D: [3, 4]}], E: {F: -5}, A: 7, G: }");
		ConfigParser.ConfigValue b = v.valueMap.get("B");
		assertEquals(7, v.toInt("A", 0));
		assertEquals(2, b.count());
		assertEquals("x", b.toString(0, ""));
		assertEquals(2, b.toInt(1, "C", 0));
		assertEquals(4, b.valueList.values[1].valueMap.get("D").toInt(1, 0));
		assertEquals(-5, v.valueMap.get("E").toInt("F", 0));
		// Defaults come back where the path does not fit: item 0 is the string x with no key C,
		// item 2 does not exist, and B is a list, not a number.
		assertEquals(9, b.toInt(0, "C", 9));
		assertEquals(9, b.toInt(2, 9));
		assertEquals(9, v.toInt("B", 9));
		assertFalse(v.contains("G"));
		assertEquals("d", v.toString("Z", "d"));
	}
}
