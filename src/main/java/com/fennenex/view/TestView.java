/*
 * Animates four copies of bitmap b falling down the view, each tilting about the X axis as it
 * descends. onDraw draws every flag, advances the physics and invalidates again, so frames follow
 * one another continuously. loadBitmapFromView separately renders a layout into a 200 by 260
 * bitmap.
 */
package com.fennenex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

public class TestView extends View {

	private static final int UPDATE_TIME = 30;
	private static final int NUM_FLAGS = 4;
	private long lastUpdatePhysics = 0;
	private Bitmap b;
	private int w, h;
	
	private Flag[] flags = new Flag[NUM_FLAGS];
	
	public TestView(Context context) {
		super(context);
	}
	
	@Override
    public void onDraw(Canvas c) {
		for(Flag f : flags)
			f.doDraw(c);
		
		// Physics steps at most once per 30 ms, and each step is a fixed move, so when frames come
		// slower than that the motion slows down too.
		updatePhysics();
		
        invalidate();
    }
	
	@Override
	public void onSizeChanged(int w, int h, int oldW, int oldH) {
		this.w = w;
		this.h = h;
		
		for(int i = 0; i < NUM_FLAGS; i++) {
			// Each flag starts at a random x across the width, shifted left by half a bitmap, and
			// at a y between minus four bitmap heights and h minus that. Its speed is 10 to 15
			// pixels per step.
			int x = (int) (Math.random() * w - b.getWidth() / 2);
			int y = (int) (Math.random() * h - b.getHeight() * 4);
			int vely = (int) (Math.random() * 6) + 10;
			Flag f = new Flag(x, y);
			f.vely = vely;
			flags[i] = f;
		}
	}
	
	private void updatePhysics() {
		long now = System.currentTimeMillis();

		if (lastUpdatePhysics + UPDATE_TIME < now) {
			for(Flag f : flags)
				f.updatePhysics();
			
			lastUpdatePhysics = now;
		}
	}
	
	public static Bitmap loadBitmapFromView(LinearLayout drawingCanvas) {

		drawingCanvas.setLayoutParams(new LinearLayout.LayoutParams(200,260));
		// Forcing an exact measure and layout gives the view a size before it is drawn into the
		// bitmap.
		drawingCanvas.measure(MeasureSpec.makeMeasureSpec(drawingCanvas.getLayoutParams().width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(drawingCanvas.getLayoutParams().height, MeasureSpec.EXACTLY));
		drawingCanvas.layout(0, 0, drawingCanvas.getMeasuredWidth(), drawingCanvas.getMeasuredHeight());
		Bitmap overAllDrawing = Bitmap.createBitmap(200,260, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overAllDrawing);
		drawingCanvas.draw(canvas);

		return overAllDrawing;
	}
	
	private class Flag {
		private int x, y, vely, z;
		private float degrees = 0;
		
		public Flag(int x, int y) {
			this.x = x;
			this.y = y;
			vely = 0;
			z = 0;
		}
		
		public void doDraw(Canvas canvas) {
			canvas.save();
			canvas.translate(0, this.y);
			Matrix matrix = new Matrix();
			Camera camera = new Camera();
			camera.save();
			camera.translate(x, 0, z);	
			camera.rotateX(degrees);	
			camera.getMatrix(matrix);
			camera.restore();
			// Moves the rotation pivot to 1.75 bitmap widths across and one bitmap height down;
			// for example, a 40-wide bitmap pivots at x 70.
			matrix.preTranslate(-b.getWidth() * 1.75f, -b.getHeight());
			matrix.postTranslate(b.getWidth() * 1.75f, b.getHeight());             
			// After camera takes over, draw the Bitmap               
			canvas.drawBitmap(b, matrix, new Paint());
			canvas.restore();
		}
		
		public void updatePhysics() {
			y += vely;
			// Flat while in the top quarter of the view
			if(y < TestView.this.h/4) {
				degrees = 0;
				z = 0;
				return;
			}
			
			// Tilt grows with the vertical position, capped at 90 degrees
			degrees = -25.333f + 105.33f / TestView.this.h * y;
			// Example: at y = h/4 degrees is about 1, and at y = h it is about 80. z is computed
			// before the 90 cap, so beyond that point depth keeps growing while the tilt stays at
			// 90.
			z = (int) -degrees * 6;
			if(degrees > 90) degrees = 90;
		}
	}
}
