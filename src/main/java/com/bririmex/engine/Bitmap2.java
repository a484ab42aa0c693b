package com.bririmex.engine;

/** bitmap pixel data */
public class Bitmap2 {

	/** x,y - bitmap size */
	public int Width,Height;
	
	/** pixel array */
	public int Data[];
}
