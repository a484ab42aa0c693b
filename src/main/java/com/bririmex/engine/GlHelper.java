package com.bririmex.engine;

import android.opengl.GLES11;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Thin static wrappers over OpenGL ES 1.1 fixed-function calls, all on the current GL context.
 */
public class GlHelper {
    /**
     * These constants are passed to setFrontFace and setCullFace. They are not final, so anything
     * can overwrite them.
     */
    public static int CLOCK_WISE;
    public static int COUNTER_CLOCK_WISE;
    public static int FRONT;
    public static int BACK;
    public static int FRONT_AND_BACK;

    public GlHelper() {
    }

    public static void loadIdentity() {
        GLES11.glLoadIdentity();
    }

    public static void translate(float x, float y, float z) {
        GLES11.glTranslatef(x, y, z);
    }

    public static void scale(float x, float y, float z) {
        GLES11.glScalef(x, y, z);
    }

    public static void rotate(float Angle, float x, float y, float z) {
        GLES11.glRotatef(Angle, x, y, z);
    }

    /**
     * Reads 16 floats starting at index 0.
     */
    public static void loadMatrix(Matrix4 m) {
        GLES11.glLoadMatrixf(m.values, 0);
    }

    public static void loadMatrix(float[] values) {
        GLES11.glLoadMatrixf(values, 0);
    }

    /**
     * count is a number of triangles, so 3 * count vertices are drawn from the start of the vertex
     * array. For example, 4 triangles draw 12 vertices.
     */
    public static void drawTriangles(int count) {
        GLES11.glDrawArrays(4, 0, 3 * count);
    }

    /**
     * Unlike the overload above, count here is a number of indices, not triangles. The indices are
     * read as unsigned shorts.
     */
    public static void drawTriangles(int count, ShortBuffer indBuff) {
        GLES11.glDrawElements(4, count, 5123, indBuff);
    }

    /**
     * Alpha defaults to 1.
     */
    public static void setFogColor(float r, float g, float b) {
        setFogColor(r, g, b, 1.0F);
    }

    public static void setFogColor(float r, float g, float b, float a) {
        float[] arr = new float[]{r, g, b, a};
        GLES11.glFogfv(2918, arr, 0);
    }

    public static void setFogDensity(float density) {
        GLES11.glFogf(2914, density);
    }

    public static void setColor(float r, float g, float b, float a) {
        GLES11.glColor4f(r, g, b, a);
    }

    public static void setColor(float r, float g, float b) {
        GLES11.glColor4f(r, g, b, 1.0F);
    }

    public static void disableFog() {
        GLES11.glDisable(2912);
    }

    public static void enableFog() {
        GLES11.glEnable(2912);
    }

    /**
     * unit is passed through Core.core.getTextureID, not used as a GL texture name itself.
     */
    public static void bindTexture(int unit) {
        GLES11.glBindTexture(3553, Core.core.getTextureID(unit));
    }

    public static void bindTexture(Texture tex) {
        Core.core.bindGenImage(tex);
    }

    /**
     * Replaces the texture matrix with a translation, then switches back so later matrix calls hit
     * the modelview matrix again.
     */
    public static void setTextureOffset(float x, float y, float z) {
        GLES11.glMatrixMode(5890);
        GLES11.glLoadIdentity();
        GLES11.glTranslatef(x, y, z);
        GLES11.glMatrixMode(5888);
    }

    /**
     * Leaves the modelview matrix current, just as setTextureOffset does.
     */
    public static void resetTextureMatrix() {
        GLES11.glMatrixMode(5890);
        GLES11.glLoadIdentity();
        GLES11.glMatrixMode(5888);
    }

    public static void enableTexture() {
        GLES11.glEnable(3553);
    }

    public static void disableTexture() {
        GLES11.glDisable(3553);
    }

    public static void setFrontFace(int frontFace) {
        GLES11.glFrontFace(frontFace);
    }

    public static void enableCullFace() {
        GLES11.glEnable(2884);
    }

    public static void disableCullFace() {
        GLES11.glDisable(2884);
    }

    public static void setCullFace(int cullFace) {
        GLES11.glCullFace(cullFace);
    }

    public static void enableDepthTest() {
        GLES11.glEnable(2929);
    }

    public static void disableDepthTest() {
        GLES11.glDisable(2929);
    }

    public static void setDepthMask(boolean flag) {
        GLES11.glDepthMask(flag);
    }

    public static void enableBlend() {
        GLES11.glEnable(3042);
    }

    public static void disableBlend() {
        GLES11.glDisable(3042);
    }

    public static void enableAlpha() {
        GLES11.glEnable(3008);
    }

    public static void disableAlpha() {
        GLES11.glDisable(3008);
    }

    public static void setVertexData(FloatBuffer vertexBuff) {
        GLES11.glEnableClientState('\u8074');
        GLES11.glVertexPointer(3, 5126, 0, vertexBuff);
    }

    /**
     * Also enables lighting and one more capability. resetNormalData turns off the same three.
     */
    public static void setNormalData(FloatBuffer normalBuff) {
        GLES11.glEnable(2896);
        GLES11.glEnable(2977);
        GLES11.glEnableClientState('\u8075');
        GLES11.glNormalPointer(5126, 0, normalBuff);
    }

    public static void resetNormalData() {
        GLES11.glDisable(2896);
        GLES11.glDisable(2977);
        GLES11.glDisableClientState('\u8075');
    }

    public static void setTextureData(FloatBuffer texBuff) {
        GLES11.glEnableClientState('\u8078');
        GLES11.glTexCoordPointer(2, 5126, 0, texBuff);
    }

    public static void enableLighting() {
        GLES11.glEnable(2896);
    }

    public static void disableLighting() {
        GLES11.glDisable(2896);
    }

    /**
     * id is an offset from the first light constant, so 0 selects the first light.
     */
    public static void enableLight(int id) {
        GLES11.glEnable(16384 + id);
    }

    public static void disableLight(int id) {
        GLES11.glDisable(16384 + id);
    }

    public static void setAmbient(int l, float r, float g, float b, float a) {
        float[] arr = new float[]{r, g, b, a};
        GLES11.glLightfv(16384 + l, 4608, arr, 0);
    }

    public static void setDiffuse(int l, float r, float g, float b, float a) {
        float[] arr = new float[]{r, g, b, a};
        GLES11.glLightfv(16384 + l, 4609, arr, 0);
    }

    public static void setSpecular(int l, float r, float g, float b, float a) {
        float[] arr = new float[]{r, g, b, a};
        GLES11.glLightfv(16384 + l, 4610, arr, 0);
    }

    /**
     * w is fixed at 1, which makes this a positional light rather than a directional one.
     */
    public static void setPosition(int l, float x, float y, float z) {
        float[] arr = new float[]{x, y, z, 1.0F};
        GLES11.glLightfv(16384 + l, 4611, arr, 0);
    }

    public static void setSportDir(int l, float x, float y, float z) {
        float[] arr = new float[]{x, y, z, 1.0F};
        GLES11.glLightfv(16384 + l, 4612, arr, 0);
    }

    public static void setSportCutOff(int l, float value) {
        GLES11.glLightf(16384 + l, 4614, value);
    }

    public static void setSmooth(boolean flag) {
        GLES11.glShadeModel(flag ? 7425 : 7424);
    }

    public static void setMaterialAmbient(float[] value) {
        GLES11.glMaterialfv(1032, 4608, value, 0);
    }

    public static void setMaterialDiffuse(float[] value) {
        GLES11.glMaterialfv(1032, 4609, value, 0);
    }

    public static void setMaterialSpecular(float[] value) {
        GLES11.glMaterialfv(1032, 4610, value, 0);
    }

    public static void setMaterialEmission(float[] value) {
        GLES11.glMaterialfv(1032, 5632, value, 0);
    }

    public static void setMaterialShininess(float value) {
        GLES11.glMaterialf(1032, 5633, value);
    }

    public static void disableMaterial() {
        GLES11.glEnable(2903);
    }

    public static void enableMaterial() {
        GLES11.glDisable(2903);
    }

    static {
        CLOCK_WISE = 2304;
        COUNTER_CLOCK_WISE = 2305;
        FRONT = 1028;
        BACK = 1029;
        FRONT_AND_BACK = 1032;
    }
}
