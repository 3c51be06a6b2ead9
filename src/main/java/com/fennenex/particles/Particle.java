/*
 * Holds the position and speed of one particle; updatePhysics advances them by altDelta steps.
 * xpos, ypos, speedY and active are public, while the horizontal speed and decay are set only by
 * the constructor.
 */
package com.fennenex.particles;

/**
 * One particle of a ParticleSystem: it starts at a random point of its start area, is thrown up
 * and to one side, and falls back as decayY slows its upward speed a little more each step.
 * speedY is positive while it rises and negative while it falls.
 */
public class Particle {
	public boolean active;
	public float xpos, ypos;
	public float speedY;
	private float speedX;
	private int decayY;

	public Particle(int startXPos, int startYPos, int xPosRange, int yPosRange,
			int minSpeedX, int speedRangeX, int minSpeedY, int speedRangeY, int decayY) {
		// Random start within [start, start + range) on each axis.
		this.xpos = startXPos + (float)(Math.random() * xPosRange);
		this.ypos = startYPos + (float)(Math.random() * yPosRange);
		// Half of the particles go left, half right.
		this.speedX = minSpeedX + (float)(Math.random() * speedRangeX);
		if(Math.random() < 0.5) this.speedX = -this.speedX;
		this.speedY = minSpeedY + (float)(Math.random() * speedRangeY);
		this.decayY = decayY;
		this.active = true;
	}

	/**
	 * One step; altDelta scales the step (1 is one normal step).
	 */
	public void updatePhysics(int altDelta) {
		xpos += speedX * altDelta;
		// Screen y grows downwards, so a rising particle's y gets smaller.
		ypos -= speedY * altDelta;
		// E.g. with speedY 20 and decayY 2, it rises 20, 18, 16 and so on pixels per step, stops
		// after ten steps, and then falls faster every step.
		speedY -= decayY * altDelta;
	}
}
