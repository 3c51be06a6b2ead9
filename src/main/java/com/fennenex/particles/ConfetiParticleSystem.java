/*
 * Owns a fixed pool of confetti particles, each with a random bitmap from the given array and a
 * random horizontal start inside the width. Particles are released gradually: each physics tick,
 * at most one per UPDATE_TIME milliseconds, raises the released count, and only released, still
 * active particles move. A particle is deactivated once it falls below the height by more than its
 * bitmap's larger side. doDraw paints only active particles.
 */
package com.fennenex.particles;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class ConfetiParticleSystem {
	private static final int EMISOR_TIME = 1500;
	private static final int NUM_PARTICLES = 100;
	private static final int UPDATE_TIME = 50;
	
	private long lastUpdatePhysics;
	private ConfetiParticle[] particles;
	private int particlesPerTick, particles_activadas;
	private int startYPos,minSpeedX,speedRangeX,minSpeedY,speedRangeY,h;
	
	public ConfetiParticleSystem(int startYPos, int minSpeedX, int speedRangeX, int minSpeedY, int speedRangeY,Bitmap[] bitmap,int w,int h){
		this.lastUpdatePhysics = 0;
		this.startYPos = 0;
		this.minSpeedX = minSpeedX;
		this.speedRangeX = speedRangeX;
		this.minSpeedY = minSpeedY;
		this.speedRangeY = speedRangeY;
		this.h = h;
		particles_activadas = 0;
		
		// 100 * 50 / 1500 = 3.33, which rounds to 3 particles per tick, so the count passes 100
		// after 34 ticks.
		particlesPerTick = Math.round((float)(NUM_PARTICLES * UPDATE_TIME * 1.0f / EMISOR_TIME));
		
		particles = new ConfetiParticle[NUM_PARTICLES];
		for(int i = 0; i < particles.length; i++) {
			int ix = (int)((Math.random()*bitmap.length));
			int startXPos = (int)(Math.random()*w);
			particles[i] = new ConfetiParticle(startXPos, this.startYPos,
					this.minSpeedX, this.speedRangeX,
					this.minSpeedY, this.speedRangeY,
					bitmap[ix]);
		}
	}
	
	
	public void doDraw(Canvas canvas) {
		for(int i = 0; i < particles.length; i++) {
			if(particles[i].active) {
				particles[i].doDraw(canvas,h);
			}
		}
	}
	
	
	public void updatePhysics(int altDelta) {
		if(System.currentTimeMillis() - lastUpdatePhysics > UPDATE_TIME) {
			//añadimos particulas
			if(particles_activadas<NUM_PARTICLES){
				particles_activadas = particles_activadas+particlesPerTick;
			}
			
			for(int i = 0; i < particles.length; i++) {
				ConfetiParticle particle = particles[i]; 
				if(particle.active) {
					// The check uses <=, so with a count of 3 the indices 0..3 move.
					if(i <= particles_activadas){
						particle.updatePhysics(altDelta);
						if(particle.ypos - Math.max(particle.b.getWidth(), particle.b.getHeight()) > h) {
							particle.active = false;
						}
					}
				}
			}
			
			lastUpdatePhysics = System.currentTimeMillis();
		}
		
	}
}
