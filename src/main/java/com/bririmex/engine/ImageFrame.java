package com.bririmex.engine;

public class ImageFrame {
	public int img = -1;	// image reference id
	public int frame = -1;	// frame id
	
	public ImageFrame(int img, int frame){
		this.img = img;
		this.frame = frame;
	}
	public ImageFrame(){
		
	}
}
