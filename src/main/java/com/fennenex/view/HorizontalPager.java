/*
 * The group's scroll position selects what is shown. Child i sits at x = i * itemWidth, and screen
 * i is shown by scrolling to that x, capped at the last full screen. Touches pass through
 * onInterceptTouchEvent and onTouchEvent, and checkStartDrag decides when a sideways move becomes
 * a drag. During a drag the finger scrolls the group directly, and the release hands over to
 * snapToScreen. The Scroller then drives computeScroll frame by frame; when it finishes,
 * nextScreen becomes currentScreen, the dots are refreshed and the listener is called.
 */
package com.fennenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.fennenex.mlbpamanager14.R;

/**
 * ViewGroup that lays its children side by side, one screen each, and snaps between them: the
 * user drags the pages with a finger and, on release, a fling goes to the next or previous screen
 * while a slow release settles on the nearest one. Each time it settles on a screen through a
 * snap, or is moved to another screen directly, the OnScreenSwitchListener is told.
 *
 * The item divider divides the pager width to give the width of each page (1 = one page per
 * screen). The separador view is a LinearLayout that gets one dot per page, with the dot of the
 * current screen lit.
 */
public class HorizontalPager extends ViewGroup {
	
	public static interface OnScreenSwitchListener {
		/**
		 * @param screen index of the child the pager has settled on
		 */
		void onScreenSwitched(int screen);
	}
	
	/**
	 * Marks that no snap is under way.
	 */
	private static final int INVALID_SCREEN = -1;
	/**
	 * Length of a snap slide, in milliseconds.
	 */
	private static final int SNAP_DURATION = 400;
	
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int minimumVelocity;
	private int maximumVelocity;
	
	private int currentScreen = 0;
	/**
	 * Target of the snap in progress, or INVALID_SCREEN when there is none; it becomes
	 * currentScreen when the Scroller finishes.
	 */
	private int nextScreen = INVALID_SCREEN;
	/**
	 * With 1, each page is as wide as the pager.
	 */
	private float itemDivider = 1;
	private boolean touchable = true;
	/**
	 * True while the finger is moving the pages. It is set by a move past the slop, or by a DOWN
	 * during a slide.
	 */
	private boolean dragging = false;
	/**
	 * Point the next drag step is measured from; it is updated on every move so scrolling follows
	 * the finger step by step.
	 */
	private float lastMotionX;
	private float lastMotionY;
	
	private OnScreenSwitchListener onScreenSwitchListener = null;
	private LinearLayout separador = null;
	
	public HorizontalPager(Context context) {
		super(context);
		init();
	}
	
	public HorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		scroller = new Scroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}
	
	// ---------------------------------------------------------------- public
	
	/**
	 * Goes to the screen (clamped to the pages there are), sliding there if animate is true or
	 * jumping straight there otherwise.
	 */
	public void setCurrentScreen(int screen, boolean animate) {
		// E.g. with 3 children, 5 becomes 2 and -1 becomes 0.
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		if(animate) {
			snapToScreen(screen);
		}
		else {
			// Stops any slide under way, so computeScroll neither moves away from the new screen
			// nor reports the old target.
			scroller.forceFinished(true);
			nextScreen = INVALID_SCREEN;
			boolean changed = screen != currentScreen;
			currentScreen = screen;
			scrollTo(getScreenScrollX(screen), 0);
			updateSeparador();
			// Only a real change is reported here, whereas a snap reports even when it settles on
			// the same screen.
			if(changed && onScreenSwitchListener != null) onScreenSwitchListener.onScreenSwitched(currentScreen);
		}
	}
	
	/**
	 * false stops the pager from following the finger (the pages still get their own touches).
	 */
	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}
	
	public void setOnScreenSwitchListener(OnScreenSwitchListener onScreenSwitchListener) {
		this.onScreenSwitchListener = onScreenSwitchListener;
	}
	
	/**
	 * Pages per screen width: each page is the pager width divided by this.
	 */
	public void setItemDivider(float itemDivider) {
		this.itemDivider = itemDivider;
		requestLayout();
	}
	
	/**
	 * Fills the indicator with one dot per page there is now, and keeps the dot of the current
	 * screen lit from then on.
	 */
	public void setSeparadorView(LinearLayout separador) {
		this.separador = separador;
		separador.removeAllViews();
		// 3dp on each side, converted to pixels.
		int margin = (int) (3 * getResources().getDisplayMetrics().density);
		// One dot per child present now; pages added later get no dot.
		for(int i = 0; i < getChildCount(); i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, 0);
			separador.addView(dot, lp);
		}
		updateSeparador();
	}
	
	// ---------------------------------------------------------------- layout
	
	private int getItemWidth() {
		// E.g. a 1080px pager with divider 2 has 540px pages; the width is 0 before layout.
		return (int) (getWidth() / itemDivider);
	}
	
	private int getMaxScrollX() {
		// Scroll at which the last page's right edge meets the pager's right edge; e.g. 5 pages of
		// 540px on a 1080px pager give 1620.
		return Math.max(0, getChildCount() * getItemWidth() - getWidth());
	}
	
	private int getScreenScrollX(int screen) {
		// Capped so that, with several pages per screen, the last screens do not scroll past the
		// end; e.g. with the numbers above, screen 4 gives min(2160, 1620) = 1620.
		return Math.min(screen * getItemWidth(), getMaxScrollX());
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Every child gets exactly the page width; heights come from each child's own layout
		// params.
		int childWidthSpec = MeasureSpec.makeMeasureSpec((int) (width / itemDivider), MeasureSpec.EXACTLY);
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		
		int maxChildHeight = 0;
		for(int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding, child.getLayoutParams().height);
			child.measure(childWidthSpec, childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		// The pager is as tall as its tallest child plus padding, within what the parent allows.
		setMeasuredDimension(width, resolveSize(maxChildHeight + verticalPadding, heightMeasureSpec));
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int itemWidth = getItemWidth();
		int top = getPaddingTop();
		int left = 0;
		for(int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Left padding is not applied; each child starts itemWidth after the previous one.
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += itemWidth;
		}
		// Screens set before the pager had its size are placed now, and a slide under way is sent
		// to the new position of its screen. A page held by the finger stays where it is.
		if(dragging) return;
		int screen = nextScreen != INVALID_SCREEN ? nextScreen : currentScreen;
		if(scroller.isFinished()) scrollTo(getScreenScrollX(screen), 0);
		else scroller.setFinalX(getScreenScrollX(screen));
	}
	
	@Override
	protected int computeHorizontalScrollRange() {
		// Total width of all pages, used by the framework for the scroll range.
		return getChildCount() * getItemWidth();
	}
	
	// ---------------------------------------------------------------- snapping
	
	private void snapToScreen(int screen) {
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		nextScreen = screen;
		// The Scroller runs from the current scroll to the target over SNAP_DURATION ms, and
		// invalidate starts the computeScroll cycle.
		int delta = getScreenScrollX(screen) - getScrollX();
		scroller.startScroll(getScrollX(), 0, delta, 0, SNAP_DURATION);
		invalidate();
	}
	
	/**
	 * Settles on the page that covers most of the screen.
	 */
	private void snapToDestination() {
		int itemWidth = getItemWidth();
		// itemWidth is 0 before layout, and the integer division below would then throw.
		// Otherwise, e.g. 540px pages scrolled to 800 give (800 + 270) / 540 = 1.
		if(itemWidth == 0) snapToScreen(currentScreen);
		else snapToScreen((getScrollX() + itemWidth / 2) / itemWidth);
	}
	
	@Override
	public void computeScroll() {
		// computeScrollOffset is true while the slide runs; postInvalidate asks for the next
		// frame, which calls this method again.
		if(scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
		else if(nextScreen != INVALID_SCREEN) {
			currentScreen = nextScreen;
			nextScreen = INVALID_SCREEN;
			updateSeparador();
			if(onScreenSwitchListener != null) onScreenSwitchListener.onScreenSwitched(currentScreen);
		}
	}
	
	private void updateSeparador() {
		if(separador == null) return;
		for(int i = 0; i < separador.getChildCount(); i++) {
			((ImageView) separador.getChildAt(i)).setImageResource(i == currentScreen ? R.drawable.punto_pasador_on_android : R.drawable.punto_pasador_off_android);
		}
	}
	
	// ---------------------------------------------------------------- touch
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(!touchable) return false;
		
		switch(ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			lastMotionY = ev.getY();
			// A finger on a page that is still sliding catches it.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Once the move counts as a drag, returning true takes the rest of the gesture from
			// the child, which receives a CANCEL.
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
		if(!touchable) return false;
		
		// One tracker per gesture, released by endDrag.
		if(velocityTracker == null) velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
		
		switch(ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// This DOWN arrives here when it was intercepted, or when no child took it.
			if(!scroller.isFinished()) {
				scroller.abortAnimation();
				nextScreen = INVALID_SCREEN;
			}
			lastMotionX = ev.getX();
			lastMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if(!dragging) checkStartDrag(ev);
			if(dragging) {
				float x = ev.getX();
				// Moving the finger right lowers the scroll, which shows the pages to the left.
				int deltaX = (int) (lastMotionX - x);
				lastMotionX = x;
				// Clamped so a drag never shows empty space before the first page or after the
				// last.
				int newScrollX = Math.max(0, Math.min(getScrollX() + deltaX, getMaxScrollX()));
				scrollTo(newScrollX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if(dragging) {
				// Pixels per second, capped at the platform's maximum.
				velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
				int velocityX = (int) velocityTracker.getXVelocity();
				int itemWidth = getItemWidth();
				// Index of the page whose left edge is at or left of the screen's left edge. E.g.
				// scroll 800 with 540px pages gives 1, so a fast leftward fling goes to 2.
				int screenAtLeft = itemWidth == 0 ? currentScreen : getScrollX() / itemWidth;
				// A fling to the right shows the page on the left, and the other way round.
				if(velocityX > minimumVelocity) snapToScreen(screenAtLeft);
				else if(velocityX < -minimumVelocity) snapToScreen(screenAtLeft + 1);
				else snapToDestination();
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag settles on the nearest page instead of stopping between two pages.
			if(dragging) snapToDestination();
			endDrag();
			break;
		}
		// Claims every event, so the rest of the gesture comes here.
		return true;
	}
	
	/**
	 * Starts following the finger once it has moved more than the touch slop, and more sideways
	 * than up or down.
	 */
	private void checkStartDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - lastMotionX);
		float dy = Math.abs(ev.getY() - lastMotionY);
		// E.g. with slop 16, a move of 20 sideways and 10 down starts a drag, but 20 sideways and
		// 25 down does not.
		if(dx > touchSlop && dx > dy) {
			dragging = true;
			// The drag is measured from here, so the pages do not jump by the slop distance.
			lastMotionX = ev.getX();
			// Stops a scrolling parent from taking the touch once the pager has it.
			if(getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
		}
	}
	
	private void endDrag() {
		dragging = false;
		if(velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
