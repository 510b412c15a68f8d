package com.alritro.invitepartner.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that pins the header of the section its first visible row belongs to at its top. The
 * adapter tells the header's state for a row and fills the header view.
 */
public class PullListView4Plan extends ListView {

	public interface PinnedHeaderAdapter {
		/** 0 hidden, 1 shown at the top, 2 pushed up by the next section's first row. */
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	private static final int MAX_ALPHA = 255;

	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderViewVisible;

	public PullListView4Plan(Context context) {
		super(context);
	}

	public PullListView4Plan(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullListView4Plan(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = (PinnedHeaderAdapter) adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(),
					mHeaderView.getMeasuredHeight());
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Shows the header of the row's section; on the last row of a section the header is pushed up
	 * as that row leaves the top.
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null) {
			return;
		}
		int y = 0;
		int alpha = MAX_ALPHA;
		switch (mAdapter.getPinnedHeaderState(position)) {
		case 0:
			mHeaderViewVisible = false;
			return;
		case 2:
			View first = getChildAt(0);
			int height = mHeaderView.getHeight();
			if (first != null && first.getBottom() < height) {
				y = first.getBottom() - height;
				alpha = MAX_ALPHA * (height + y) / height;
			}
			break;
		}
		mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
		if (mHeaderView.getTop() != y) {
			mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(),
					mHeaderView.getMeasuredHeight() + y);
		}
		mHeaderViewVisible = true;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
