package com.bririmex.engine;

/** 2D position and vector */
public class Vector2 {
	public float x, y;

	public Vector2() {
		x = y = 0;
	}

	public Vector2(float X, float Y) {
		x = X;
		y = Y;
	}

	public Vector2(Vector2 point) {
		x = point.x;
		y = point.y;
	}
	
	/** calc pos on quadric Bezier curve */
	public static Vector2 calcBezierPoint(Vector2 a, Vector2 b, Vector2 c, float t) {
		Vector2 m = Vector2.getLinePos(a, c, t);
		Vector2 n = Vector2.getLinePos(c, b, t);
		return Vector2.getLinePos(m, n, t);
	}
	
	/** calc pos on cubic Bezier curve */
	public static Vector2 calcBezierPoint(Vector2 a, Vector2 b, Vector2 c, Vector2 d, float t) {
		Vector2 i = Vector2.getLinePos(b, d, t);
		Vector2 j = Vector2.getLinePos(d, c, t);
		
		Vector2 m = Vector2.getLinePos(Vector2.getLinePos(a, b, t), i, t);
		Vector2 n = Vector2.getLinePos(i, j, t);
		
		return Vector2.getLinePos(m, n, t);
	}
	
	/** calc pos on line (p1-p2) at t (0..1) */
	public static Vector2 getLinePos(Vector2 p1, Vector2 p2, float t) {
		return new Vector2(p1.x+(p2.x-p1.x)*t, p1.y+(p2.y-p1.y)*t);
	}

	/** get direction in angle from (0..360) from (*this) to p */
	public float dir(Vector2 p) {

		float dir = Core.rad2deg((float) Math.atan((double) Math.abs(y - p.y)
				/ (Math.abs(x - p.x))));

		if (y <= p.y && x > p.x) {
			dir = 180 - dir;
		} else if (y > p.y && x >= p.x) {
			dir += 180;
		} else if (y > p.y && x < p.x) {
			dir = 360 - dir;
		}

		
		return dir;
	}

	/** get angle (0..360) in degrees */
	public float angle(Vector2 p2) {
		float angle = (float) Math.toDegrees(Math.atan2(p2.y - y, p2.x - x));

		if(angle < 0){
			angle += 360;
		}

		return angle;
	}
}
