/*
 * Thin static wrappers over fixed-function OpenGL ES 1.1 calls for matrices, client vertex arrays,
 * lighting, fog, materials and render state. Every method acts on the GL context current on the
 * calling thread, so calls must come from the thread that owns it. State set by one call persists
 * until another call changes it. The two texture-matrix helpers leave modelview as the active
 * mode. The static fields mirror GL enum values so callers can pass them to setFrontFace and
 * setCullFace.
 */
package com.bririmex.engine;

import android.opengl.GLES11;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class GlHelper {
    /**
     * Copied from the GLES11 constants in the static initializer at the end of the class.
     */
    public static int CLOCK_WISE;
    public static int COUNTER_CLOCK_WISE;
    public static int FRONT;
    public static int BACK;
    public static int FRONT_AND_BACK;

    public GlHelper() {
    }

    /**
     * Acts on whichever matrix mode is current; translate, scale and rotate likewise multiply onto
     * that matrix.
     */
    public static void loadIdentity() {
        GLES11.glLoadIdentity();
    }

    public static void translate(float x, float y, float z) {
        GLES11.glTranslatef(x, y, z);
    }

    public static void scale(float x, float y, float z) {
        GLES11.glScalef(x, y, z);
    }

    /**
     * Angle is in degrees, as glRotatef expects, around the axis x, y, z.
     */
    public static void rotate(float Angle, float x, float y, float z) {
        GLES11.glRotatef(Angle, x, y, z);
    }

    /**
     * Replaces the current matrix with the 16 floats of m.values read from index 0, in the
     * column-major order GL expects.
     */
    public static void loadMatrix(Matrix4 m) {
        GLES11.glLoadMatrixf(m.values, 0);
    }

    public static void loadMatrix(float[] values) {
        GLES11.glLoadMatrixf(values, 0);
    }

    /**
     * Non-indexed draw starting at vertex 0. Here count is a triangle count, so count 2 draws 6
     * consecutive vertices from the enabled arrays.
     */
    public static void drawTriangles(int count) {
        GLES11.glDrawArrays(GLES11.GL_TRIANGLES, 0, 3 * count);
    }

    /**
     * Here count is the number of 16-bit indices, not triangles: two triangles need a count of 6.
     */
    public static void drawTriangles(int count, ShortBuffer indBuff) {
        GLES11.glDrawElements(GLES11.GL_TRIANGLES, count, GLES11.GL_UNSIGNED_SHORT, indBuff);
    }

    public static void setFogColor(float r, float g, float b) {
        setFogColor(r, g, b, 1.0F);
    }

    public static void setFogColor(float r, float g, float b, float a) {
        float[] arr = new float[]{r, g, b, a};
        GLES11.glFogfv(GLES11.GL_FOG_COLOR, arr, 0);
    }

    public static void setFogDensity(float density) {
        GLES11.glFogf(GLES11.GL_FOG_DENSITY, density);
    }

    public static void setColor(float r, float g, float b, float a) {
        GLES11.glColor4f(r, g, b, a);
    }

    public static void setColor(float r, float g, float b) {
        GLES11.glColor4f(r, g, b, 1.0F);
    }

    public static void disableFog() {
        GLES11.glDisable(GLES11.GL_FOG);
    }

    public static void enableFog() {
        GLES11.glEnable(GLES11.GL_FOG);
    }

    /**
     * unit is an engine-side index that Core.core.getTextureID translates into the GL texture name
     * to bind.
     */
    public static void bindTexture(int unit) {
        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, Core.core.getTextureID(unit));
    }

    public static void bindTexture(Texture tex) {
        Core.core.bindGenImage(tex);
    }

    /**
     * Switches to the texture matrix, replaces it with a pure translation, then returns to
     * modelview so later transforms do not land on the texture matrix. A caller that was in
     * projection mode ends up in modelview afterwards.
     */
    public static void setTextureOffset(float x, float y, float z) {
        GLES11.glMatrixMode(GLES11.GL_TEXTURE);
        GLES11.glLoadIdentity();
        GLES11.glTranslatef(x, y, z);
        GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
    }

    public static void resetTextureMatrix() {
        GLES11.glMatrixMode(GLES11.GL_TEXTURE);
        GLES11.glLoadIdentity();
        GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
    }

    public static void enableTexture() {
        GLES11.glEnable(GLES11.GL_TEXTURE_2D);
    }

    public static void disableTexture() {
        GLES11.glDisable(GLES11.GL_TEXTURE_2D);
    }

    public static void setFrontFace(int frontFace) {
        GLES11.glFrontFace(frontFace);
    }

    public static void enableCullFace() {
        GLES11.glEnable(GLES11.GL_CULL_FACE);
    }

    public static void disableCullFace() {
        GLES11.glDisable(GLES11.GL_CULL_FACE);
    }

    public static void setCullFace(int cullFace) {
        GLES11.glCullFace(cullFace);
    }

    public static void enableDepthTest() {
        GLES11.glEnable(GLES11.GL_DEPTH_TEST);
    }

    public static void disableDepthTest() {
        GLES11.glDisable(GLES11.GL_DEPTH_TEST);
    }

    public static void setDepthMask(boolean flag) {
        GLES11.glDepthMask(flag);
    }

    public static void enableBlend() {
        GLES11.glEnable(GLES11.GL_BLEND);
    }

    public static void disableBlend() {
        GLES11.glDisable(GLES11.GL_BLEND);
    }

    public static void enableAlpha() {
        GLES11.glEnable(GLES11.GL_ALPHA_TEST);
    }

    public static void disableAlpha() {
        GLES11.glDisable(GLES11.GL_ALPHA_TEST);
    }

    /**
     * Positions are read as three tightly packed floats per vertex (stride 0). The buffer must
     * cover every vertex that a later draw call touches.
     */
    public static void setVertexData(FloatBuffer vertexBuff) {
        GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
        GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, vertexBuff);
    }

    /**
     * Also enables lighting and GL_NORMALIZE. resetNormalData turns off the same three.
     */
    public static void setNormalData(FloatBuffer normalBuff) {
        GLES11.glEnable(GLES11.GL_LIGHTING);
        GLES11.glEnable(GLES11.GL_NORMALIZE);
        GLES11.glEnableClientState(GLES11.GL_NORMAL_ARRAY);
        GLES11.glNormalPointer(GLES11.GL_FLOAT, 0, normalBuff);
    }

    /**
     * Also turns off lighting, even when it was enabled through enableLighting.
     */
    public static void resetNormalData() {
        GLES11.glDisable(GLES11.GL_LIGHTING);
        GLES11.glDisable(GLES11.GL_NORMALIZE);
        GLES11.glDisableClientState(GLES11.GL_NORMAL_ARRAY);
    }

    /**
     * Two tightly packed floats per vertex; the texture-coordinate array stays enabled for later
     * draws.
     */
    public static void setTextureData(FloatBuffer texBuff) {
        GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
        GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, texBuff);
    }

    public static void enableLighting() {
        GLES11.glEnable(GLES11.GL_LIGHTING);
    }

    public static void disableLighting() {
        GLES11.glDisable(GLES11.GL_LIGHTING);
    }

    /**
     * id is an offset from GL_LIGHT0, so 0 selects the first light; the per-light setters below
     * take their index the same way.
     */
    public static void enableLight(int id) {
        GLES11.glEnable(GLES11.GL_LIGHT0 + id);
    }

    public static void disableLight(int id) {
        GLES11.glDisable(GLES11.GL_LIGHT0 + id);
    }

    public static void setAmbient(int l, float r, float g, float b, float a) {
        float[] arr = new float[]{r, g, b, a};
        GLES11.glLightfv(GLES11.GL_LIGHT0 + l, GLES11.GL_AMBIENT, arr, 0);
    }

    public static void setDiffuse(int l, float r, float g, float b, float a) {
        float[] arr = new float[]{r, g, b, a};
        GLES11.glLightfv(GLES11.GL_LIGHT0 + l, GLES11.GL_DIFFUSE, arr, 0);
    }

    public static void setSpecular(int l, float r, float g, float b, float a) {
        float[] arr = new float[]{r, g, b, a};
        GLES11.glLightfv(GLES11.GL_LIGHT0 + l, GLES11.GL_SPECULAR, arr, 0);
    }

    /**
     * w is fixed at 1, which GL treats as a positional light. The position is transformed by the
     * modelview matrix that is current at this call.
     */
    public static void setPosition(int l, float x, float y, float z) {
        float[] arr = new float[]{x, y, z, 1.0F};
        GLES11.glLightfv(GLES11.GL_LIGHT0 + l, GLES11.GL_POSITION, arr, 0);
    }

    public static void setSportDir(int l, float x, float y, float z) {
        float[] arr = new float[]{x, y, z, 1.0F};
        GLES11.glLightfv(GLES11.GL_LIGHT0 + l, GLES11.GL_SPOT_DIRECTION, arr, 0);
    }

    /**
     * GL accepts a cutoff in degrees from 0 to 90, or the special value 180.
     */
    public static void setSportCutOff(int l, float value) {
        GLES11.glLightf(GLES11.GL_LIGHT0 + l, GLES11.GL_SPOT_CUTOFF, value);
    }

    public static void setSmooth(boolean flag) {
        GLES11.glShadeModel(flag ? GLES11.GL_SMOOTH : GLES11.GL_FLAT);
    }

    /**
     * Material values apply to both faces, and the array must hold four RGBA floats from index 0.
     */
    public static void setMaterialAmbient(float[] value) {
        GLES11.glMaterialfv(GLES11.GL_FRONT_AND_BACK, GLES11.GL_AMBIENT, value, 0);
    }

    public static void setMaterialDiffuse(float[] value) {
        GLES11.glMaterialfv(GLES11.GL_FRONT_AND_BACK, GLES11.GL_DIFFUSE, value, 0);
    }

    public static void setMaterialSpecular(float[] value) {
        GLES11.glMaterialfv(GLES11.GL_FRONT_AND_BACK, GLES11.GL_SPECULAR, value, 0);
    }

    public static void setMaterialEmission(float[] value) {
        GLES11.glMaterialfv(GLES11.GL_FRONT_AND_BACK, GLES11.GL_EMISSION, value, 0);
    }

    public static void setMaterialShininess(float value) {
        GLES11.glMaterialf(GLES11.GL_FRONT_AND_BACK, GLES11.GL_SHININESS, value);
    }

    public static void disableMaterial() {
        GLES11.glEnable(GLES11.GL_COLOR_MATERIAL);
    }

    public static void enableMaterial() {
        GLES11.glDisable(GLES11.GL_COLOR_MATERIAL);
    }

    static {
        CLOCK_WISE = GLES11.GL_CW;
        COUNTER_CLOCK_WISE = GLES11.GL_CCW;
        FRONT = GLES11.GL_FRONT;
        BACK = GLES11.GL_BACK;
        FRONT_AND_BACK = GLES11.GL_FRONT_AND_BACK;
    }
}
