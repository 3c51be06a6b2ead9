/*
 * Scrolls one child in both directions, by dragging and by flinging. Touch events pass through
 * onInterceptTouchEvent, which takes the gesture from the child once the finger moves past the
 * touch slop, and then through onTouchEvent, which moves the content and records velocity. Both
 * share dragging and lastMotionX/Y. Drags call scrollTo directly, while flings and smoothScrollTo
 * start the Scroller and invalidate. The drawing then calls computeScroll, which steps the
 * animation through the same clamped scrollTo. The scroll range is always 0 up to the child's size
 * minus the inner (padded) size of the view.
 */
package com.fennenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * FrameLayout that scrolls its single child both horizontally and vertically, like a ScrollView
 * and a HorizontalScrollView in one: the content follows the finger and keeps going after a
 * fling. The child is measured with no limit in either direction, so it can be larger than the
 * view. Every scroll reaches subclasses through onScrollChanged.
 */
public class TwoDScrollView extends FrameLayout {
	/**
	 * Animates both fling and smoothScrollTo; computeScroll reads its position each frame.
	 */
	private Scroller scroller;
	/**
	 * Obtained on the first touch event of a gesture and recycled in endDrag, so each gesture
	 * measures only its own movement.
	 */
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int minimumVelocity;
	private int maximumVelocity;
	
	/**
	 * Shared by both touch handlers: true once a gesture scrolls the content, until the finger
	 * lifts or the gesture is cancelled.
	 */
	private boolean dragging = false;
	/**
	 * Reference point for the slop check and for each move's delta.
	 */
	private float lastMotionX;
	private float lastMotionY;
	
	public TwoDScrollView(Context context) {
		super(context);
		init();
	}
	
	public TwoDScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public TwoDScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		scroller = new Scroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		// Scaled to the screen density, in pixels.
		touchSlop = configuration.getScaledTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}
	
	/**
	 * Slides the content so that (x, y) is at the top-left corner of the view, kept inside the
	 * scroll range.
	 */
	public void smoothScrollTo(int x, int y) {
		if(getChildCount() == 0) return;
		int targetX = clampX(x);
		int targetY = clampY(y);
		// Stopping a running animation first makes the new one start from where the content is
		// now.
		if(!scroller.isFinished()) scroller.abortAnimation();
		// startScroll takes distances from the start: at (40, 0) with target (100, 30) it moves by
		// (60, 30).
		scroller.startScroll(getScrollX(), getScrollY(), targetX - getScrollX(), targetY - getScrollY());
		// The redraw calls computeScroll, which carries the animation on frame by frame.
		invalidate();
	}
	
	// ---------------------------------------------------------------- range
	
	private int getMaxScrollX() {
		if(getChildCount() == 0) return 0;
		// Child width minus the inner width: a child 800 wide in a view 300 wide with 10 padding
		// each side gives 800 - 280 = 520; a narrower child gives 0.
		return Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}
	
	private int getMaxScrollY() {
		if(getChildCount() == 0) return 0;
		return Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
	}
	
	private int clampX(int x) {
		// Keeps x within 0..getMaxScrollX(); getMaxScrollX() is never below 0, so the range is
		// never empty.
		return Math.max(0, Math.min(x, getMaxScrollX()));
	}
	
	private int clampY(int y) {
		return Math.max(0, Math.min(y, getMaxScrollY()));
	}
	
	@Override
	public void scrollTo(int x, int y) {
		// Keeps the content inside the range; with no content there is nothing to scroll.
		if(getChildCount() > 0) {
			x = clampX(x);
			y = clampY(y);
			// Calls the superclass only on a real change, so onScrollChanged reports only moves
			// that happen.
			if(x != getScrollX() || y != getScrollY()) super.scrollTo(x, y);
		}
	}
	
	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		// FrameLayout's layout params extend MarginLayoutParams, so the cast holds for children
		// added through it.
		MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		// UNSPECIFIED leaves the child free to take any size, larger than this view, and the
		// max-scroll methods then derive the range from that measured size.
		child.measure(MeasureSpec.makeMeasureSpec(lp.leftMargin + lp.rightMargin, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(lp.topMargin + lp.bottomMargin, MeasureSpec.UNSPECIFIED));
	}
	
	@Override
	public void computeScroll() {
		// True while the Scroller is animating; postInvalidate asks for another frame, so the
		// animation goes on until it ends.
		if(scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
	
	// ---------------------------------------------------------------- touch
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The mask drops the pointer index bits of multi-touch actions.
		switch(ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			lastMotionY = ev.getY();
			// A finger on content that is still moving stops it and takes over.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Once past the slop this returns true, so the rest of the gesture comes to
			// onTouchEvent and the child gets a cancel.
			if(!dragging) checkStartDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no child, the gesture is not consumed.
		if(getChildCount() == 0) return false;
		
		if(velocityTracker == null) velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
		
		switch(ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A finger on moving content stops it where it is.
			if(!scroller.isFinished()) scroller.abortAnimation();
			lastMotionX = ev.getX();
			lastMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if(!dragging) checkStartDrag(ev);
			if(dragging) {
				float x = ev.getX();
				float y = ev.getY();
				// Previous minus current: the finger moving left from x 200 to 170 gives deltaX
				// 30, so scrollX grows and the content follows the finger; the cast drops
				// fractions of a pixel.
				int deltaX = (int) (lastMotionX - x);
				int deltaY = (int) (lastMotionY - y);
				lastMotionX = x;
				lastMotionY = y;
				scrollTo(getScrollX() + deltaX, getScrollY() + deltaY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if(dragging) {
				// 1000 gives pixels per second, capped at maximumVelocity.
				velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
				int velocityX = (int) velocityTracker.getXVelocity();
				int velocityY = (int) velocityTracker.getYVelocity();
				// A fast enough move on either axis flings both axes.
				if(Math.abs(velocityX) > minimumVelocity || Math.abs(velocityY) > minimumVelocity) {
					// Negated because the content scrolls against the finger's direction.
					fling(-velocityX, -velocityY);
				}
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		}
		// Claims every event of the gesture so the following moves and the up keep arriving here.
		return true;
	}
	
	private void fling(int velocityX, int velocityY) {
		// Bounded to 0..max on each axis, so the fling stops at the edges.
		scroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, getMaxScrollX(), 0, getMaxScrollY());
		invalidate();
	}
	
	/**
	 * Starts following the finger once it has moved more than the touch slop in any direction.
	 */
	private void checkStartDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - lastMotionX);
		float dy = Math.abs(ev.getY() - lastMotionY);
		if(dx > touchSlop || dy > touchSlop) {
			dragging = true;
			// Resetting the reference here stops the first drag step from jumping by the whole
			// slop distance.
			lastMotionX = ev.getX();
			lastMotionY = ev.getY();
			// Keeps an outer scrolling parent from taking over a gesture this view has begun.
			if(getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
		}
	}
	
	private void endDrag() {
		// Both up and cancel end here, so the next gesture starts with a new tracker and no drag.
		dragging = false;
		if(velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
