/*
 * Draws a Ball and keeps redrawing it, stepping its physics at most once every UPDATE_TIME
 * milliseconds. initBall hands the Ball the view size stored by onSizeChanged, so it should run
 * after layout.
 */
package com.fennenex.particles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class BallView extends View {
	
	private static final int UPDATE_TIME = 25;
	private long lastUpdatePhysics = 0;
	
	private Ball ball;
	private Bitmap b;
	private int w, h;

	public BallView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inDither = true;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
	}
	
	@Override
	public void onDraw(Canvas c) {
		if(ball != null) {
			ball.doDraw(c);
			
			if(System.currentTimeMillis() - lastUpdatePhysics > UPDATE_TIME) {
				ball.updatePhysics();
				lastUpdatePhysics = System.currentTimeMillis();
			}
		}
		
		// Invalidating on every draw keeps a continuous redraw loop, even while no ball exists.
		invalidate();
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.w = w;
		this.h = h;
	}
	
	public void initBall() {
		// The two random arguments each fall in 5..24, because (int)(Math.random()*20) is 0..19.
		ball = new Ball(w, h,
				0, 0,
				(int)(Math.random()*20)+5, (int)(Math.random()*20)+5,
				b);
		invalidate();
	}
}
