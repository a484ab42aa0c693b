/*
 * Mutable 3D float vector with in-place normalization and a cross product that builds a new
 * vector.
 */
package com.bririmex.engine;

public class Vector3 {
	public float x = 0, y = 0, z = 0;

	public Vector3() {
	}

	public Vector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** scales to length 1; a zero vector stays zero */
	public void normalize() {
		float len = (float) Math.sqrt(x * x + y * y + z * z);
		if (len > 0) {
			x /= len;
			y /= len;
			z /= len;
		}
	}

	/**
	 * Returns this × v as a new vector and leaves both operands unchanged.
	 */
	public Vector3 crossProduct(Vector3 v) {
		return new Vector3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
	}
}
