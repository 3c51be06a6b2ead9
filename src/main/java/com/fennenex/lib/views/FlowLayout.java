/*
 * Arranges children in rows in two passes that break rows by the same rule. onMeasure adds up row
 * widths and heights to size the group, and onLayout walks the children again with their measured
 * sizes to place them. Gone children are skipped in both passes.
 */
package com.fennenex.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewGroup that places its children left to right and starts a new row when the next child no
 * longer fits in the width. Each row is as high as its highest child.
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// Without a width limit everything goes in one row.
		int maxRowWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int rowWidth = 0, rowHeight = 0;
		int widest = 0, totalHeight = 0;
		for(int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if(child.getVisibility() == GONE) continue;
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// rowWidth > 0 keeps a child wider than the row from leaving an empty row behind; such
			// a child takes a row of its own. In 300 px, children of 120, 120 and 100 px give rows
			// of 240 and 100 px, and the widest row is 240 px.
			if(rowWidth > 0 && rowWidth + cw > maxRowWidth) {
				widest = Math.max(widest, rowWidth);
				totalHeight += rowHeight;
				rowWidth = 0;
				rowHeight = 0;
			}
			rowWidth += cw;
			rowHeight = Math.max(rowHeight, ch);
		}
		widest = Math.max(widest, rowWidth);
		totalHeight += rowHeight;

		int width = widest + getPaddingLeft() + getPaddingRight();
		int height = totalHeight + getPaddingTop() + getPaddingBottom();
		// resolveSize gives the parent's exact size when that size is fixed, and at most the
		// parent's limit otherwise.
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for(int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if(child.getVisibility() == GONE) continue;
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// Uses the same rule as onMeasure, but against the width actually given, counted from
			// the left padding.
			if(x > getPaddingLeft() && x + cw > maxRight) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
			}
			child.layout(x, y, x + cw, y + ch);
			x += cw;
			rowHeight = Math.max(rowHeight, ch);
		}
	}
}
