/*
 * setExpanded switches the grid between normal measuring and measuring all its rows; onMeasure
 * applies the chosen mode.
 */
package com.fennenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that, once expanded, takes the height of all its rows instead of scrolling, so it can
 * sit inside a ScrollView.
 */
public class ExpandableHeightGridView extends GridView {
	private boolean expanded = false;
	
	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		// requestLayout makes onMeasure run again in the new mode.
		requestLayout();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(expanded) {
			// A huge AT_MOST height makes the grid measure every row. The top two bits are left
			// free because MeasureSpec keeps the mode there.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
			// The measured height is also written into the layout params, so later layout passes
			// keep the full height.
			getLayoutParams().height = getMeasuredHeight();
		}
		else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
