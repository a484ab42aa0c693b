/*
 * Integer 2D point whose dir gives the whole-degree direction toward another point, taken from
 * atan of the absolute deltas, shifted into a quadrant by sign tests, then truncated.
 */
package com.bririmex.engine;

public class Point {
	public int x, y;

	public Point() {
		x = y = 0;
	}

	public Point(int X, int Y) {
		x = X;
		y = Y;
	}

	public Point(Point point) {
		x = point.x;
		y = point.y;
	}

	/** get direction in angle (0..360) from (*this) to p */
	public int dir(Point p) {
		float dir = Core.rad2deg((float) Math.atan((double) Math.abs(y - p.y)
				/ (Math.abs(x - p.x))));

		if (y <= p.y && x > p.x) {
			dir = 180 - dir;
		} else if (y > p.y && x >= p.x) {
			dir += 180;
		} else if (y > p.y && x < p.x) {
			dir = 360 - dir;
		}

		return (int) dir;
	}
}
