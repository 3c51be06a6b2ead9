/*
 * Decodes one bitmap and bursts a ParticleSystem of it, centred either on the view or on a given
 * point. Once a system exists, each frame draws, steps physics and invalidates again.
 */
package com.fennenex.particles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.fennenex.mlbpamanager14.R;

public class ParticleView extends View{

		private ParticleSystem ps;
		private Bitmap b = null;
		private int w = 0, h = 0;
		
		public ParticleView(Context context, AttributeSet attrs) {
			super(context, attrs);
			
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inDither = true;
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			b = BitmapFactory.decodeResource(getResources(), R.drawable.cash70, opt);
		}
		
		@Override
		public void onDraw(Canvas c) {
			if(ps != null) {
				ps.doDraw(c);
				ps.updatePhysics(1);
				invalidate();
			}
		}
		
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			this.w = w;
			this.h = h;
		}
		
		public void initParticleSystem() {
			// Subtracting half the bitmap size puts the bitmap's centre, not its corner, at the
			// view centre. w and h must already be set by onSizeChanged.
			ps = new ParticleSystem(w/2-b.getWidth()/2, h/2-b.getHeight()/2,
					1, 1,
					1,5, 20,25,
					b, 4,
					this.w,this.h);
			invalidate();
		}
		
		public void initParticleSystem(int X,int Y) {
			// Same parameters as the centred version, but the bitmap is centred on (X, Y).
			ps = new ParticleSystem(X-b.getWidth()/2, Y-b.getHeight()/2,
					1, 1,
					1,5, 20,25,
					b, 4,
					this.w,this.h);
			invalidate();
		}

}
