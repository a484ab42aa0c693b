package com.bririmex.engine;

/**
 * Holds RGBA lighting colours and a shininess value, which bind pushes through GlHelper, plus a
 * texture and alpha flag for other code to read. Each new Material takes the next ID from a static
 * counter starting at 1.
 */
public class Material
{
	private static int MatCount=1;	// used to differentiate materials
	private float[] ambient = new float[4];
	private float[] diffuse = new float[4];
	private float[] specular = new float[4];
	private float[] emission = new float[4];
	private float   shininess = 1.0f;

	public boolean lighting = true;
	public Texture texture = null;
	boolean m_isAlpha = false;
	public int ID = 1;
	public boolean isSmooth=false;			// smoothing hint
	
	public Material()
	{
		// First material gets ID 1, the next 2, and so on.
		ID = MatCount;
		MatCount++;
		ambient[0] = 0.2f;
		ambient[1] = 0.2f;
		ambient[2] = 0.2f;
		ambient[3] = 1.0f;

		diffuse[0] = 0.8f;
		diffuse[1] = 0.8f;
		diffuse[2] = 0.8f;
		diffuse[3] = 1.0f;

		specular[0] = 0.0f;
		specular[1] = 0.0f;
		specular[2] = 0.0f;
		specular[3] = 1.0f;

		emission[0] = 0.0f;
		emission[1] = 0.0f;
		emission[2] = 0.0f; 
		emission[3] = 1.0f; 

		// Overrides the field's 1.0 default, so new materials start at shininess 0.
		shininess = 0.0f; 
	}

	public void setTexture(Texture tex)
	{
		texture = tex;
	}

	public void setTexture(String name)
	{
		texture = new Texture(name);
		texture.setClampToEdge(false);
	}
	public void bind()
	{
		GlHelper.enableMaterial();
		GlHelper.setMaterialAmbient(ambient);
		GlHelper.setMaterialDiffuse(diffuse);
		GlHelper.setMaterialSpecular(specular);
		GlHelper.setMaterialEmission(emission);
		GlHelper.setMaterialShininess(shininess);
	}
	public boolean isAlphaObject() {
		return m_isAlpha;
	}

	public void setAlphaObject(boolean alpha) {
		m_isAlpha = alpha;
	}

	public void setAmbient(float[] clr) {
		// Cloned, so later changes to the caller's array do not change this material.
		ambient = clr.clone();
	}
	public void setAmbient(float r, float g, float b) {
		// Only RGB is written; alpha keeps its current value, 1.0 by default.
		ambient[0] = r;
		ambient[1] = g;
		ambient[2] = b;
	}
	public void setDiffuse(float[] clr) {
		diffuse = clr.clone();
	}
	public void setDiffuse(float r, float g, float b) {
		diffuse[0] = r;
		diffuse[1] = g;
		diffuse[2] = b;
	}
	public void setSpecular(float[] clr) {
		specular = clr.clone();
	}
	public void setSpecular(float r, float g, float b) {
		specular[0] = r;
		specular[1] = g;
		specular[2] = b;
	}
	public void setEmission(float[] clr) {
		emission = clr.clone();
	}
	public void setEmission(float r, float g, float b) {
		emission[0] = r;
		emission[1] = g;
		emission[2] = b;
	}
	public void setShininess(float val) {
		shininess = val;
	}
}
