/*
 * Holds 15 particles that share one bitmap and start near one point with the given ranges and
 * speeds. doDraw paints every particle. updatePhysics, limited to one step per UPDATE_TIME
 * milliseconds, moves active particles and switches off those that leave the w by h area.
 */
package com.fennenex.particles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ParticleSystem {
	private static final int NUM_PARTICLES = 15;
	private static final int UPDATE_TIME = 50;
	
	private long lastUpdatePhysics;
	private Particle[] particles;
	private Bitmap bitmap;
	private int startXPos, startYPos, xPosRange, yPosRange, minSpeedX, speedRangeX, minSpeedY, speedRangeY, decayY, w, h;
	
	public ParticleSystem(int startXPos, int startYPos, int xPosRange, int yPosRange,
			int minSpeedX, int speedRangeX, int minSpeedY, int speedRangeY, Bitmap bitmap, int decayY,
			int w, int h) {
		this.lastUpdatePhysics = 0;
		this.startXPos = startXPos;
		this.startYPos = startYPos;
		this.xPosRange = xPosRange;
		this.yPosRange = yPosRange;
		this.minSpeedX = minSpeedX;
		this.speedRangeX = speedRangeX;
		this.minSpeedY = minSpeedY;
		this.speedRangeY = speedRangeY;
		this.w = w;
		this.h = h;
		this.bitmap = bitmap;
		this.decayY = decayY;
		
		particles = new Particle[NUM_PARTICLES];
		for(int i = 0; i < particles.length; i++) {
			particles[i] = new Particle(this.startXPos, this.startYPos,
					this.xPosRange, this.yPosRange,
					this.minSpeedX, this.speedRangeX,
					this.minSpeedY, this.speedRangeY,
					this.decayY);
		}
	}
	
	public void doDraw(Canvas canvas) {
		for(int i = 0; i < particles.length; i++) {
			Particle particle = particles[i]; 
			// A fresh Paint per particle starts fully opaque, so one particle's fade never carries
			// over to the next.
			Paint p = new Paint();
			
			p.setAntiAlias(true);
			p.setDither(true);

			// Particles with negative speedY in the lower half fade as alpha = 509.83 * (1 - ypos
			// / h): about 255 at ypos = h/2, down to 0 at ypos = h. For h = 800 and ypos = 600
			// this gives 127.
			if(particle.speedY < 0)
			{
				if(particle.ypos > (h/2))
				{
					float a = 509.8333f/h;
					int alpha = (int) (509.8333f-(particle.ypos*a));
					p.setAlpha(alpha);
				}
			}

			if(bitmap != null) {
				canvas.drawBitmap(bitmap, particle.xpos, particle.ypos, p);
			}
		}
	}
	
	
	public void updatePhysics(int altDelta) {
		if(System.currentTimeMillis() - lastUpdatePhysics > UPDATE_TIME) {
			for(int i = 0; i < particles.length; i++) {
				Particle particle = particles[i]; 
				if(particle.active) {
					particle.updatePhysics(altDelta);
					// A particle is switched off when its top passes below h, its right edge (xpos
					// plus bitmap width) passes left of 0, or its left edge passes right of w.
					if(particle.ypos > h || particle.xpos + bitmap.getWidth() < 0 || particle.xpos > w) {
						particle.active = false;
					}
				}
			}
			
			lastUpdatePhysics = System.currentTimeMillis();
		}
		
	}
}
