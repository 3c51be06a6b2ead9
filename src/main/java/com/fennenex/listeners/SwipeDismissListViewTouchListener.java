/*
 * Turns horizontal drags on a ListView's rows into swipe-to-dismiss gestures, following one touch
 * at a time. On ACTION_DOWN, onTouch picks the row under the finger and, if the callbacks allow
 * it, starts a VelocityTracker. ACTION_MOVE decides when the drag becomes a swipe, then moves and
 * fades the row. ACTION_UP either slides the row off or springs it back. A row that slides off
 * goes to performDismiss, which collapses its height and adds it to pendingDismisses.
 * dismissAnimationRefCount counts the dismissals still animating, so the callbacks are called
 * once, with every position, when the last one ends.
 */
package com.fennenex.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the rows of a ListView be swiped away sideways. A row dragged more than half the list's
 * width, or flung fast enough in the direction it was dragged, slides out, its height collapses,
 * and once every running dismiss animation has ended the callbacks get the dismissed positions.
 * The rows are then put back to their normal look: removing the items from the adapter is up to
 * the callbacks.
 *
 * Set it with ListView.setOnTouchListener, and pass makeScrollListener() to
 * ListView.setOnScrollListener so that no swipe starts while the list is being scrolled.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface DismissCallbacks {
		/** Whether the row at this position may be swiped away. */
		boolean canDismiss(int position);

		/** The rows at these positions were swiped away; positions are sorted from high to low. */
		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private ListView listView;
	private DismissCallbacks callbacks;
	/**
	 * Distance in pixels a finger must move before the touch counts as a drag, from the platform's
	 * touch slop.
	 */
	private int slop;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	/**
	 * Duration in milliseconds of every slide, fade and collapse animation: the platform's short
	 * animation time.
	 */
	private long animationTime;

	/**
	 * Width the rows slide over. It starts at 1 and is read again from the list on every touch
	 * while it is below 2, that is until the list has been laid out with a real width.
	 */
	private int viewWidth = 1;

	/**
	 * Rows whose slide-out has ended and whose height is collapsing or has collapsed. They wait
	 * here for the last dismiss animation to end, and the list is cleared only after the callbacks
	 * have run.
	 */
	private List<PendingDismiss> pendingDismisses = new ArrayList<PendingDismiss>();
	/**
	 * Incremented when a slide-out starts in ACTION_UP and decremented when a height collapse
	 * ends, so it reaches 0 only when no dismissal is in flight; at 0 the whole batch is reported.
	 */
	private int dismissAnimationRefCount = 0;

	private float downX;
	private float downY;
	/**
	 * True once the current touch has become a horizontal swipe; from then on the list no longer
	 * gets the touch.
	 */
	private boolean swiping;
	/**
	 * Slop carrying the sign of the drag's first direction. It is subtracted from the offset so
	 * the row starts moving from where the swipe was recognized instead of jumping by the slop;
	 * e.g. with slop 16 and the finger 20px to the right, the row moves 4px.
	 */
	private int swipingSlop;
	/**
	 * Non-null only between a DOWN on a dismissable row and the matching UP or CANCEL; the other
	 * cases test it to know whether this touch is being followed.
	 */
	private VelocityTracker velocityTracker;
	/**
	 * Adapter position of downView. It is set to INVALID_POSITION when the touch ends, and also by
	 * performDismiss when a batch finishes.
	 */
	private int downPosition;
	private View downView;
	private boolean paused;

	/**
	 * Reads the touch slop, fling velocities and short animation time from the list's context;
	 * nothing is attached to the list here.
	 */
	public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		slop = vc.getScaledTouchSlop();
		// Only a clear fling dismisses, not every small flick.
		minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		this.listView = listView;
		this.callbacks = callbacks;
	}

	/**
	 * While disabled, touches start no swipe.
	 */
	public void setEnabled(boolean enabled) {
		paused = !enabled;
	}

	/**
	 * Scroll listener that disables swiping while the user scrolls the list.
	 */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Read here rather than in the constructor because the list has no width until it has been
		// laid out.
		if(viewWidth < 2) viewWidth = listView.getWidth();

		switch(motionEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				// Returning without a tracker makes the later MOVE, UP and CANCEL of this touch be
				// ignored.
				if(paused) return false;

				// The row under the finger, found among the visible children.
				Rect rect = new Rect();
				// getX and getY are relative to the list, like the children's hit rects, so the
				// two can be compared.
				int x = (int) motionEvent.getX();
				int y = (int) motionEvent.getY();
				downView = null;
				for(int i = 0; i < listView.getChildCount(); i++) {
					View child = listView.getChildAt(i);
					child.getHitRect(rect);
					if(rect.contains(x, y)) {
						downView = child;
						break;
					}
				}

				if(downView != null) {
					// Raw screen coordinates; every later delta of this touch is measured against
					// them.
					downX = motionEvent.getRawX();
					downY = motionEvent.getRawY();
					downPosition = listView.getPositionForView(downView);
					if(callbacks.canDismiss(downPosition)) {
						velocityTracker = VelocityTracker.obtain();
						velocityTracker.addMovement(motionEvent);
					} else {
						// A row that may not be dismissed is forgotten, so the rest of the touch
						// goes only to the list.
						downView = null;
					}
				}
				// The list still gets the touch for its own clicks and scrolling.
				return false;
			}

			case MotionEvent.ACTION_CANCEL: {
				// Untracked touch, one that did not start on a dismissable row or started while
				// paused.
				if(velocityTracker == null) break;
				if(downView != null && swiping) {
					// Back to where it was
					downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
				}
				// Same reset as at the end of ACTION_UP, so the next DOWN starts from scratch.
				velocityTracker.recycle();
				velocityTracker = null;
				downX = 0;
				downY = 0;
				downView = null;
				downPosition = ListView.INVALID_POSITION;
				swiping = false;
				break;
			}

			case MotionEvent.ACTION_UP: {
				if(velocityTracker == null) break;

				// Total horizontal travel since DOWN; its sign is the drag direction.
				float deltaX = motionEvent.getRawX() - downX;
				velocityTracker.addMovement(motionEvent);
				// Velocity in pixels per second.
				velocityTracker.computeCurrentVelocity(1000);
				float velocityX = velocityTracker.getXVelocity();
				float absVelocityX = Math.abs(velocityX);
				float absVelocityY = Math.abs(velocityTracker.getYVelocity());
				boolean dismiss = false;
				boolean dismissRight = false;
				// Distance is checked first: e.g. on a 1080px list, a swipe ending 600px from its
				// start is past 540 and dismisses at any velocity. Only touches that have become a
				// swipe can dismiss.
				if(Math.abs(deltaX) > viewWidth / 2 && swiping) {
					dismiss = true;
					dismissRight = deltaX > 0;
				} else if(minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
						&& absVelocityY < absVelocityX && swiping) {
					// A fling only counts in the direction the row was dragged.
					dismiss = (velocityX < 0) == (deltaX < 0);
					// Direction follows the fling; by the line above, it matches the drag whenever
					// dismiss is true.
					dismissRight = velocityX > 0;
				}
				// performDismiss resets downPosition when a batch ends, so a touch under way at
				// that moment cannot dismiss.
				if(dismiss && downPosition != ListView.INVALID_POSITION) {
					// Copied into finals because the fields are reset below, before the slide-out
					// ends.
					final View dismissView = downView;
					final int dismissPosition = downPosition;
					// Counted now rather than when the collapse starts, so a batch is not reported
					// while this row is still sliding out.
					++dismissAnimationRefCount;
					// Slides the row a full width off the side it was moving towards and fades it
					// out; performDismiss takes over when that ends.
					downView.animate()
							.translationX(dismissRight ? viewWidth : -viewWidth)
							.alpha(0)
							.setDuration(animationTime)
							.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									performDismiss(dismissView, dismissPosition);
								}
							});
				} else if(downView != null) {
					// Not dismissed, so the row springs back. setListener(null) clears any dismiss
					// listener left on this view's animator, so that listener does not run again.
					downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
				}
				velocityTracker.recycle();
				velocityTracker = null;
				downX = 0;
				downY = 0;
				downView = null;
				downPosition = ListView.INVALID_POSITION;
				swiping = false;
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				// Moves are ignored while paused, even in the middle of a swipe.
				if(velocityTracker == null || paused) break;

				velocityTracker.addMovement(motionEvent);
				float deltaX = motionEvent.getRawX() - downX;
				float deltaY = motionEvent.getRawY() - downY;
				// A swipe starts once the finger has moved more than the slop sideways and less
				// than half as far vertically; e.g. with slop 16, dx 30 with dy 14 starts one, but
				// dy 15 does not.
				if(!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
					swiping = true;
					swipingSlop = deltaX > 0 ? slop : -slop;
					// Keeps the list's parents from taking the touch over for their own scrolling.
					listView.requestDisallowInterceptTouchEvent(true);

					// The list stops treating this touch as a click or a scroll.
					MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
					// The original pointer index is kept in the action bits.
					cancelEvent.setAction(MotionEvent.ACTION_CANCEL
							| (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
					listView.onTouchEvent(cancelEvent);
					cancelEvent.recycle();
				}

				if(swiping) {
					// The offset trails the finger by the slop; e.g. with slop 16 and deltaX 270
					// on a 1080px list, the translation is 254 and the alpha is 1 - 540/1080 =
					// 0.5.
					downView.setTranslationX(deltaX - swipingSlop);
					// Fades out as it moves, fully transparent at half the width.
					downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
					// Consumed, so the list does not also scroll or register a click.
					return true;
				}
				break;
			}
		}
		return false;
	}

	/**
	 * One row waiting for the end of its batch; compareTo orders rows by position from high to
	 * low, the order onDismiss receives.
	 */
	private class PendingDismiss implements Comparable<PendingDismiss> {
		public int position;
		public View view;
		/** The row's layout height before it collapsed, often WRAP_CONTENT. */
		public int layoutHeight;

		public PendingDismiss(int position, View view, int layoutHeight) {
			this.position = position;
			this.view = view;
			this.layoutHeight = layoutHeight;
		}

		@Override
		public int compareTo(PendingDismiss other) {
			// Higher positions first
			return other.position - position;
		}
	}

	/**
	 * Collapses the swiped row's height. When the last running dismiss animation ends, the
	 * callbacks get all pending positions, and every collapsed row gets its look and height back
	 * (the list reuses row views).
	 */
	private void performDismiss(final View dismissView, final int dismissPosition) {
		// lp is shared with the update listener, which writes the animated height into it on every
		// frame.
		final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
		// The collapse starts from the measured height, since lp.height may be WRAP_CONTENT.
		final int originalHeight = dismissView.getHeight();
		final int originalLayoutHeight = lp.height;

		// Animates the height down to 1 pixel.
		ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationTime);

		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Each collapse ends once, and the batch is reported only by the collapse that
				// brings the count to 0. E.g. with two rows swiped in quick succession, the first
				// collapse leaves 1 and the second reaches 0 and reports both.
				--dismissAnimationRefCount;
				if(dismissAnimationRefCount == 0) {
					// High to low, so removing the higher positions first leaves the lower ones
					// unchanged.
					Collections.sort(pendingDismisses);

					int[] dismissPositions = new int[pendingDismisses.size()];
					for(int i = 0; i < pendingDismisses.size(); i++) {
						dismissPositions[i] = pendingDismisses.get(i).position;
					}
					callbacks.onDismiss(listView, dismissPositions);

					// A touch that started on a dismissed row must not carry on.
					downPosition = ListView.INVALID_POSITION;

					ViewGroup.LayoutParams lp;
					for(PendingDismiss pendingDismiss : pendingDismisses) {
						// Restored after onDismiss because the list reuses these views for other
						// rows.
						pendingDismiss.view.setAlpha(1f);
						pendingDismiss.view.setTranslationX(0);
						lp = pendingDismiss.view.getLayoutParams();
						lp.height = pendingDismiss.layoutHeight;
						pendingDismiss.view.setLayoutParams(lp);
					}

					// No row is left in the pressed state.
					long time = SystemClock.uptimeMillis();
					MotionEvent cancelEvent = MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, 0, 0, 0);
					listView.dispatchTouchEvent(cancelEvent);
					cancelEvent.recycle();

					// Cleared last, since the loops above read it.
					pendingDismisses.clear();
				}
			}
		});

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				lp.height = (Integer) valueAnimator.getAnimatedValue();
				dismissView.setLayoutParams(lp);
			}
		});

		// Added before the animation starts, so it is in the list by the time any collapse ends.
		pendingDismisses.add(new PendingDismiss(dismissPosition, dismissView, originalLayoutHeight));
		animator.start();
	}
}
