/*
 * Moves a bitmap by a fixed speed per step inside a w x h area, bouncing off the edges;
 * updatePhysics moves it and doDraw paints it at its current top-left corner.
 */
package com.fennenex.particles;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A ball that moves in a straight line inside a w x h area and bounces off its edges.
 */
public class Ball {
	private int w, h;
	private float xpos, ypos;
	private float speedX, speedY;
	private Bitmap b;

	public Ball(int w, int h, int startXPos, int startYPos, int speedX, int speedY, Bitmap b) {
		this.w = w;
		this.h = h;
		this.xpos = startXPos;
		this.ypos = startYPos;
		this.speedX = speedX;
		this.speedY = speedY;
		this.b = b;
	}

	public void doDraw(Canvas canvas) {
		if(b != null) {
			canvas.drawBitmap(b, xpos, ypos, null);
		}
	}

	/**
	 * One step. A ball that would pass an edge is put back on it and its speed along that axis
	 * is reversed.
	 */
	public void updatePhysics() {
		// Without a bitmap the ball is a point, and only its top-left corner is bounced.
		int ballW = b != null ? b.getWidth() : 0;
		int ballH = b != null ? b.getHeight() : 0;

		xpos += speedX;
		ypos += speedY;

		// E.g. with w 100, ballW 20, xpos 85 and speedX 10, xpos becomes 95, is pushed back to 80,
		// and speedX becomes -10.
		if(xpos < 0) {
			xpos = 0;
			speedX = -speedX;
		} else if(xpos + ballW > w) {
			xpos = w - ballW;
			speedX = -speedX;
		}
		if(ypos < 0) {
			ypos = 0;
			speedY = -speedY;
		} else if(ypos + ballH > h) {
			ypos = h - ballH;
			speedY = -speedY;
		}
	}
}
