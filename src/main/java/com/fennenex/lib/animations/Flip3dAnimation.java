/*
 * Each frame blends the angle between the two ends, rotates a Camera by it on the chosen axis and
 * copies that into the frame's matrix, shifted so the turn happens about the given centre. start()
 * sizes that centre from the view and wires the end callback.
 */
package com.fennenex.lib.animations;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * Turns a view in 3-D from one angle to another around its centre point, like a card being
 * flipped. A half flip (0 to 90, or 90 to 0) leaves the view edge-on at one end, which is where
 * callers swap the face that is shown.
 */
public class Flip3dAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final boolean aroundYAxis;
	private Camera camera;
	
	/**
	 * @param aroundYAxis true turns the view around its vertical axis (left-right flip), false
	 * around its horizontal axis (top-bottom flip)
	 */
	public Flip3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, boolean aroundYAxis) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.aroundYAxis = aroundYAxis;
	}
	
	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Created here rather than in the constructor; Animation calls initialize before any frame
		// is applied.
		camera = new Camera();
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear blend of the two ends: going from 0 to 90, an interpolatedTime of 0.5 gives 45
		// degrees.
		float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
		Matrix matrix = t.getMatrix();
		
		camera.save();
		if(aroundYAxis) camera.rotateY(degrees);
		else camera.rotateX(degrees);
		camera.getMatrix(matrix);
		// save and restore bracket the rotation so the shared Camera starts each frame unrotated;
		// without them the angles would add up frame after frame.
		camera.restore();
		
		// Rotate around the centre point instead of the top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
	
	/**
	 * Flips the view around its vertical axis through its centre, from fromDegrees to toDegrees
	 * at a constant speed. The final angle is kept when it ends, and onEnd (if any) runs then.
	 */
	public static void start(View view, int duration, final Runnable onEnd, float fromDegrees, float toDegrees) {
		// The centre comes from the view's current size, so the view must already be laid out; at
		// width 0 it would turn around its left edge.
		Flip3dAnimation anim = new Flip3dAnimation(fromDegrees, toDegrees, view.getWidth() / 2.0f, view.getHeight() / 2.0f, true);
		anim.setDuration(duration);
		anim.setInterpolator(new LinearInterpolator());
		anim.setFillAfter(true);
		anim.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				if(onEnd != null) onEnd.run();
			}
		});
		view.startAnimation(anim);
	}
}
