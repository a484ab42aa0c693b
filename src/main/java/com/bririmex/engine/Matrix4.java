package com.bririmex.engine;

/**
 * A 4x4 matrix implementation, based on a float array with 16 elements. The matrix is in column-major order and
 * the values are shown below.
 * 
 * <pre>
 *    0  4   8 12
 *    1  5   9 13    
 *    2  6  10 14
 *    3  7  11 15
 * </pre>
 */
public class Matrix4 
{
	/**
	 * These are shared mutable instances. Calling add, mul, translate or similar on them changes
	 * them for every user.
	 */
	public static final Matrix4 IDENTITY = new Matrix4(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1);
	public static final Matrix4 ZERO = new Matrix4(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

	float[] values = new float[16];		// the matrix values

	public Matrix4 () 
	{
	}

	/**
	 * Arguments fill values[0..15] in order, so mIJ is column I, row J. The last four arguments
	 * tx,ty,tz,1 form the translation column.
	 */
	public Matrix4 (float m00, float m01, float m02, float m03, float m10, float m11, float m12, float m13, float m20, float m21, float m22,
		float m23, float m30, float m31, float m32, float m33) {
		
		values[0] = m00;
		values[1] = m01;
		values[2] = m02;
		values[3] = m03;
		values[4] = m10;
		values[5] = m11;
		values[6] = m12;
		values[7] = m13;
		values[8] = m20;
		values[9] = m21;
		values[10] = m22;
		values[11] = m23;
		values[12] = m30;
		values[13] = m31;
		values[14] = m32;
		values[15] = m33;
	}

	public Matrix4 (Matrix4 m) 
	{
		System.arraycopy(m.values, 0, this.values, 0, 16);
	}

	/**
	 * Reads exactly the first 16 elements. A shorter array throws.
	 */
	public Matrix4 (float[] values) 
	{
		for (int i=0; i<16; i++)
			this.values[i] = values[i];
	}
	
	/** Sets this matrix to the given matrix
	 * @param mata the matrix */
	public void set (Matrix4 mata) 
	{
		System.arraycopy(mata.values, 0, values, 0, 16);
	}

	public Matrix4 copy() { return new Matrix4(this); }
	
	/**
	 * Adds the matrix matb element-wise to this matrix.
	 * 
	 * @param matb the matrix to add
	 */
	public void add (Matrix4 matb) 
	{ 
		for (int i=0; i<16; i++)
			values[i] += matb.values[i];
	}
	public void sub (Matrix4 matb) 
	{ 
		for (int i=0; i<16; i++)
			values[i] -= matb.values[i];
	}

	public void mul(float scale)
	{
		for (int i=0; i<16; i++) values[i] *= scale;
	}
	public void mul (Matrix4 matb) 
	{ 
		mul(matb.values); 
	}
	
	public void mul (float[] mat) 
	{
		mul(values, mat);
	}

	/**
	 * Stores matb x mata into mata, in column-major terms. this.mul(m) therefore premultiplies.
	 * tmp is needed because each output reads entries of mata that earlier lines have overwritten.
	 * matb must not be the same array as mata.
	 */
	public static void mul (float[] mata, float[] matb) 
	{
		float[] tmp = new float[16];
		
		System.arraycopy(mata, 0, tmp, 0, 16);
		mata[0] = tmp[0]*matb[0] + tmp[1]*matb[4] + tmp[2]*matb[8] + tmp[3]*matb[12];
		mata[1] = tmp[0]*matb[1] + tmp[1]*matb[5] + tmp[2]*matb[9] + tmp[3]*matb[13];
		mata[2] = tmp[0]*matb[2] + tmp[1]*matb[6] + tmp[2]*matb[10] + tmp[3]*matb[14];
		mata[3] = tmp[0]*matb[3] + tmp[1]*matb[7] + tmp[2]*matb[11] + tmp[3]*matb[15];
		mata[4] = tmp[4]*matb[0] + tmp[5]*matb[4] + tmp[6]*matb[8] + tmp[7]*matb[12];
		mata[5] = tmp[4]*matb[1] + tmp[5]*matb[5] + tmp[6]*matb[9] + tmp[7]*matb[13];
		mata[6] = tmp[4]*matb[2] + tmp[5]*matb[6] + tmp[6]*matb[10] + tmp[7]*matb[14];
		mata[7] = tmp[4]*matb[3] + tmp[5]*matb[7] + tmp[6]*matb[11] + tmp[7]*matb[15];
		mata[8] = tmp[8]*matb[0] + tmp[9]*matb[4] + tmp[10]*matb[8] + tmp[11]*matb[12];
		mata[9] = tmp[8]*matb[1] + tmp[9]*matb[5] + tmp[10]*matb[9] + tmp[11]*matb[13];
		mata[10] = tmp[8]*matb[2] + tmp[9]*matb[6] + tmp[10]*matb[10] + tmp[11]*matb[14];
		mata[11] = tmp[8]*matb[3] + tmp[9]*matb[7] + tmp[10]*matb[11] + tmp[11]*matb[15];
		mata[12] = tmp[12]*matb[0] + tmp[13]*matb[4] + tmp[14]*matb[8] + tmp[15]*matb[12];
		mata[13] = tmp[12]*matb[1] + tmp[13]*matb[5] + tmp[14]*matb[9] + tmp[15]*matb[13];
		mata[14] = tmp[12]*matb[2] + tmp[13]*matb[6] + tmp[14]*matb[10] + tmp[15]*matb[14];
		mata[15] = tmp[12]*matb[3] + tmp[13]*matb[7] + tmp[14]*matb[11] + tmp[15]*matb[15];
	}
	
	/**
	 * Computes this x (x,y,z,1) and returns x,y,z with translation applied. Row 3 is ignored, so
	 * there is no perspective divide.
	 */
	public Vector3 mul (Vector3 vec) 
	{
		Vector3 res = new Vector3();
		
		res.x = values[12];
		res.y = values[13];
		res.z = values[14];
		
		res.x += vec.x*values[0];
		res.x += vec.y*values[4];
		res.x += vec.z*values[8];
		
		res.y += vec.x*values[1];
		res.y += vec.y*values[5];
		res.y += vec.z*values[9];

		res.z += vec.x*values[2];
		res.z += vec.y*values[6];
		res.z += vec.z*values[10];
		return res;
	}

	/**
	 * Postmultiplies this matrix with a translation matrix.
	 * 
	 * @param x Translation in the x-axis.
	 * @param y Translation in the y-axis.
	 * @param z Translation in the z-axis.
	 */
	public void translate (float x, float y, float z) 
	{
		// Computes this x T. For identity, translate(1,2,3) sets values[12..14] to 1,2,3.
		for (int i = 0; i<4; i++)
			values[i + 12] += values[i]*x+ values[i + 4]*y + values[i + 8]*z; 
	}
	
	/**
	 * Postmultiplies this matrix by a scale matrix.
	 * 
	 * @param scaleX The scale in the x-axis.
	 * @param scaleY The scale in the y-axis.
	 * @param scaleZ The scale in the z-axis.
	 */
	public void scale(float scaleX, float scaleY, float scaleZ)
	{
		// Scales columns 0-2, which equals this x S. The translation column is left untouched.
		for (int i=0; i<4; i++)
		{
			values[i] *= scaleX;
			values[i+4] *= scaleY;
			values[i+8] *= scaleZ;
		}
	}
	
	/**
	 * Multiplies this matrix with a (counter-clockwise) rotation matrix.
	 * 
	 * @param angle the angle in degrees
	 * @param axisX the x-axis component of the rotation axis
	 * @param axisY the y-axis component of the rotation axis
	 * @param axisZ the z-axis component of the rotation axis
	 */
	public void rotate (float angle, float axisX, float axisY, float axisZ) 
	{
		// The rotation R is built in tmp. mul(tmp, values) leaves this x R in tmp, which is copied
		// back, so rotate postmultiplies like translate.
		float[] tmp = new float[32];
		setRotate(tmp, angle, axisX, axisY, axisZ);
		mul(tmp, values);
		System.arraycopy(tmp, 0, values, 0, 16);
	}
	
	private static float length (float x, float y, float z) 
	{
		return (float)Math.sqrt(x * x + y * y + z * z);
	}
	/** Sets the matrix to a rotation matrix around the given axis, with the angle in degrees. */
	private void setRotate(float angle, float axisX, float axisY, float axisZ) { setRotate(values, angle, axisX, axisY, axisZ); }
	
	/**
	 * Overwrites all 16 entries. The fast paths need an exact unit axis, so (2,0,0) takes the
	 * general path and is normalized. A zero axis divides by zero and produces NaN entries.
	 */
	private void setRotate(float[] values, float angle, float axisX, float axisY, float axisZ) 
	{
		values[3] = 0;
		values[7] = 0;
		values[11] = 0;
		values[12] = 0;
		values[13] = 0;
		values[14] = 0;
		values[15] = 1;
		// Degrees to radians: 90 becomes pi/2.
		float l = (float)Math.PI/180;
		float radians = l*angle;
		float sin_t = (float)Math.sin(radians);
		float cos_t = (float)Math.cos(radians);

		if (1 == axisX && 0 == axisY && 0 == axisZ) {
			values[5] = cos_t;
			values[10] = cos_t;
			values[6] = sin_t;
			values[9] = -sin_t;
			values[1] = 0;
			values[2] = 0;
			values[4] = 0;
			values[8] = 0;
			values[0] = 1;
		} else if (0 == axisX && 1 == axisY && 0 == axisZ) {
			values[0] = cos_t;
			values[10] = cos_t;
			values[8] = sin_t;
			values[2] = -sin_t;
			values[1] = 0;
			values[4] = 0;
			values[6] = 0;
			values[9] = 0;
			values[5] = 1;
		} else if (0 == axisX && 0 == axisY && 1 == axisZ) {
			values[0] = cos_t;
			values[5] = cos_t;
			values[1] = sin_t;
			values[4] = -sin_t;
			values[2] = 0;
			values[6] = 0;
			values[8] = 0;
			values[9] = 0;
			values[10] = 1;
		} else {
			float x = axisX, y = axisY, z = axisZ;
			float mag = length(x, y, z);
			// Normalization is skipped when the axis is already exactly unit length.
			if (1 != mag) {
				float invMag = 1 / mag;
				x *= invMag;
				y *= invMag;
				z *= invMag;
			}
			float xx = x * x;
			float yy = y * y;
			float zz = z * z;
			float xy = x * y;
			float yz = y * z;
			float zx = z * x;
			float xs = x * sin_t;
			float ys = y * sin_t;
			float zs = z * sin_t;
			float one_c = 1 - cos_t;

			values[0] = (one_c * xx) + cos_t;
			values[4] = (one_c * xy) - zs;
			values[8] = (one_c * zx) + ys;

			values[1] = (one_c * xy) + zs;
			values[5] = (one_c * yy) + cos_t;
			values[9] = (one_c * yz) - xs;

			values[2] = (one_c * zx) - ys;
			values[6] = (one_c * yz) + xs;
			values[10] = (one_c * zz) + cos_t;
		}
	}

	/**
	 * Sets the matrix to a rotation matrix as specified by the euler angles
	 */
	public void setRotateEuler(float yaw, float pitch, float roll) { setRotateEuler(values, yaw, pitch, roll); }
	
	/**
	 * Overwrites the whole matrix and clears translation. Angles are in degrees, and all zeros
	 * give the identity.
	 */
	private void setRotateEuler(float[] values, float yaw, float pitch, float roll) 
	{
		float l = (float)Math.PI/180;
		
		float yawRad = yaw*l;
		float pitchRad = pitch*l;
		float rollRad = l*roll;
		float cy = (float)Math.cos(yawRad);
		float sy = (float)Math.sin(yawRad);
		float cp = (float)Math.cos(pitchRad);
		float sp = (float)Math.sin(pitchRad);
		float cr = (float)Math.cos(rollRad);
		float sr = (float)Math.sin(rollRad);
		float cysp = cy * sp;
		float sysp = sy * sp;

		values[0] = (cp * cr);
		values[1] = -cp * sr;
		values[2] = (sp);
		values[3] = 0;
		values[4] = (sysp * cr + cy * sr);
		values[5] = (-sysp * sr + cy * cr);
		values[6] = -sy * cp;
		values[7] = 0;
		values[8] = (-cysp * cr + sy * sr);
		values[9] = (sy * cr + sr * cysp);
		values[10] = (cy * cp);
		values[11] = 0;
		values[12] = 0;
		values[13] = 0;
		values[14] = 0;
		values[15] = 1;
	}
	
	/** Sets this matrix to a look at matrix from an eye position, a target position and an up vector.
	 * @param eye The eye position
	 * @param target The position looked at
	 * @param up The up vector */
	public void setLookAt (Vector3 eye, Vector3 target, Vector3 up) 
	{
		// up must not be parallel to target - eye, or right has zero length.
		Vector3 direction = new Vector3(target.x - eye.x, target.y - eye.y, target.z - eye.z);
		direction.normalize();
		Vector3 right = direction.crossProduct(up);
		right.normalize();
		// Recomputed so the three axes are mutually perpendicular even when up is not
		// perpendicular to the view direction.
		Vector3 camUp = right.crossProduct(direction);

		set(IDENTITY);
		// The rows are right, camUp and -direction, so the camera looks down -z. After the
		// identity, mul yields this rotation. translate then postmultiplies, moving eye to the
		// origin before rotating.
		mul(new Matrix4(right.x, camUp.x, -direction.x, 0f, right.y, camUp.y, -direction.y, 0f, right.z, camUp.z, -direction.z, 0f,0f, 0f, 0f, 1f));
		translate(-eye.x, -eye.y, -eye.z);
	}

}
