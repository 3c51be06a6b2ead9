/*
 * Decodes five confetti bitmaps once. After initParticleSystem it drives a ConfetiParticleSystem
 * sized to the view: each frame draws, steps physics with delta 1 and requests the next frame.
 * Until a system exists, nothing is drawn and no redraw is requested.
 */
package com.fennenex.particles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.fennenex.mlbpamanager14.R;

public class ConfetiParticleView extends View{

		private ConfetiParticleSystem ps;
		private Bitmap[] b = new Bitmap[5];
		private int w = 0, h = 0;
		
		public ConfetiParticleView(Context context, AttributeSet attrs) {
			super(context, attrs);
			
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inDither = true;
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			b[0] = BitmapFactory.decodeResource(getResources(), R.drawable.confeti1, opt);
			b[1] = BitmapFactory.decodeResource(getResources(), R.drawable.confeti2, opt);
			b[2] = BitmapFactory.decodeResource(getResources(), R.drawable.confeti3, opt);
			b[3] = BitmapFactory.decodeResource(getResources(), R.drawable.confeti4, opt);
			b[4] = BitmapFactory.decodeResource(getResources(), R.drawable.confeti5, opt); 
		}
		
		@Override
		public void onDraw(Canvas c) {
			if(ps != null) {
				ps.doDraw(c);
				ps.updatePhysics(1);
				// Invalidating only inside the null check means the frame loop starts with
				// initParticleSystem, which calls invalidate itself.
				invalidate();
			}
		}
		
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			this.w = w;
			this.h = h;
		}
		
		public void initParticleSystem() {
			// Uses w and h from onSizeChanged; before layout they are still 0.
			ps = new ConfetiParticleSystem(0, 0, 3, 10, 10,b,this.w,this.h);
			invalidate();
		}
		
		public void initParticleSystem(int x,int y) {
			ps = new ConfetiParticleSystem(this.w, y, 3, 7, 10,b,this.w,this.h);
			invalidate();
		}

}
