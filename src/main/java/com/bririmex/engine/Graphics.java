package com.bririmex.engine;

/** 2D target of the promo banner: the screen rectangle it is drawn into and hit in */
public class Graphics {
	Rect2 m_rect = new Rect2();
}
