package com.bririmex.engine;

/**
 * Keeps a pixel rectangle within a square image of side maxDim and its coordinates as fractions of
 * that side.
 */
public class TextureRegion 
{	
	public String name = "";
	float X=0, Y=0, W=0, H=0;
	Rect2 src;
	int Layer=0;
	public TextureRegion()
	{
		src = new Rect2();
	}
	int srcSize;
	public void shrink(int size)
	{
		// Insets every edge by size: (0,0) 10x10 with size 1 becomes (1,1) 8x8.
		src.X += size;
		src.Y += size;
		src.Width -= 2*size;
		src.Height -= 2*size;
		updateCoords();
	}
	public void setImageCoords(int maxDim,  int nX, int nY, int nW, int nH)
	{
		srcSize = maxDim;
		src.X = nX;
		src.Y = nY;
		src.Width = nW;
		src.Height = nH;
		updateCoords();
	}
	void updateCoords()
	{
		// srcSize, which setImageCoords takes from maxDim, must be nonzero before shrink. With
		// srcSize 256, src.X 64 gives X 0.25.
		X = ((float)src.X)/srcSize;
		Y = ((float)src.Y)/srcSize;
		W = ((float)src.Width)/srcSize;
		H = ((float)src.Height)/srcSize;
	}
	
	public int getWidth() {	return src.Width; }
	public int getHeight() { return src.Height; }
}
