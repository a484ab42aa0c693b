package com.bririmex.engine;

/** integer rectangle in pixels; X,Y is the top left corner */
public class Rect2 {
	public int X = 0, Y = 0, Width = 0, Height = 0;

	public Rect2() {
	}

	public Rect2(int x, int y, int w, int h) {
		X = x;
		Y = y;
		Width = w;
		Height = h;
	}

	/** left and top edges are inside, right and bottom edges are outside */
	public boolean Contains(int x, int y) {
		return x >= X && y >= Y && x < X + Width && y < Y + Height;
	}

	/** takes value off every side */
	public void shrink(int value) {
		X += value;
		Y += value;
		Width -= 2 * value;
		Height -= 2 * value;
	}
}
