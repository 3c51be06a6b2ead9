/*
 * Holds the position, speed, angle and spin of one confetti bitmap. updatePhysics advances them by
 * altDelta steps, and doDraw paints the bitmap rotated, and faded by how far down it is. active
 * starts true, and nothing here changes it.
 */
package com.fennenex.particles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One piece of confetti of a ConfetiParticleSystem: it falls from its start point at its own
 * speed, drifting to one side and turning as it goes.
 */
public class ConfetiParticle {
	/** Largest turn per step, in degrees, either way. */
	private static final float MAX_ROTATION_SPEED = 10;

	public boolean active;
	public Bitmap b;
	public float xpos, ypos;
	private float speedX, speedY;
	private float angle, rotationSpeed;
	private Paint paint;

	public ConfetiParticle(int startXPos, int startYPos, int minSpeedX, int speedRangeX,
			int minSpeedY, int speedRangeY, Bitmap b) {
		this.xpos = startXPos;
		this.ypos = startYPos;
		// Half of the pieces drift left, half right.
		this.speedX = minSpeedX + (float)(Math.random() * speedRangeX);
		if(Math.random() < 0.5) this.speedX = -this.speedX;
		// With non-negative arguments speedY is positive, so y grows and the piece moves down the
		// screen.
		this.speedY = minSpeedY + (float)(Math.random() * speedRangeY);
		this.angle = (float)(Math.random() * 360);
		// Spin between -10 and 10 degrees per step.
		this.rotationSpeed = (float)((Math.random() * 2 - 1) * MAX_ROTATION_SPEED);
		this.b = b;
		this.active = true;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
	}

	/**
	 * Draws the piece turned by its angle around its centre. In the lower half of a view of
	 * height h it fades out, from full opacity at h/2 to none at h.
	 */
	public void doDraw(Canvas canvas, int h) {
		int alpha = 255;
		if(ypos > h / 2 && h > 0) {
			// E.g. with h 800 and ypos 600: 255 * 200 / 400 = 127.
			alpha = (int)(255 * (h - ypos) / (h / 2f));
			// Clamped because a ypos past h would give a negative alpha.
			alpha = Math.max(0, Math.min(255, alpha));
		}
		paint.setAlpha(alpha);

		canvas.save();
		// Rotation about the bitmap's centre; save and restore keep it from affecting whatever is
		// drawn afterwards.
		canvas.rotate(angle, xpos + b.getWidth() / 2f, ypos + b.getHeight() / 2f);
		canvas.drawBitmap(b, xpos, ypos, paint);
		canvas.restore();
	}

	/**
	 * One step; altDelta scales the step (1 is one normal step).
	 */
	public void updatePhysics(int altDelta) {
		xpos += speedX * altDelta;
		ypos += speedY * altDelta;
		angle += rotationSpeed * altDelta;
	}
}
