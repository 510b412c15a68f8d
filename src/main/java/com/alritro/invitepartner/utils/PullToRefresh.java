package com.alritro.invitepartner.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.alritro.invitepartner.R;

/**
 * 下拉刷新容器. Child 0 is the bar (vw_update_bar), child 1 the content from the layout. A pull
 * of more than the bar's height, released, enters STATE_UPDATE and calls onUpdate; the bar stays
 * open until the caller's endUpdate.
 */
public class PullToRefresh extends FrameLayout implements
		GestureDetector.OnGestureListener {

	public static final int STATE_CLOSE = 1;
	public static final int STATE_OPEN = 1 << 1;
	/** 松开后回滚关闭 */
	public static final int STATE_OPEN_RELEASE = 1 << 1 | 1;
	/** 拉过了更新条的高度 */
	public static final int STATE_OPEN_MAX = 1 << 2;
	/** 更新中, 6 */
	public static final int STATE_UPDATE = 1 << 2 | 1 << 1;

	private int mState = STATE_CLOSE;

	private int MAXHEIGHT;

	private GestureDetector mDetector;
	private Flinger mFlinger;
	/**
	 * Never positive: 0 is closed, and -50 means the content is pulled down 50 px.
	 */
	private int mPading;
	/** Part of the pull below one pixel, carried to the next scroll event. */
	private float mPadingRest;
	private TextView mTitle;
	private UpdateHandle mUpdateHandle;

	public PullToRefresh(Context context) {
		this(context, null);
	}

	public PullToRefresh(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefresh(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		MAXHEIGHT = getResources().getDimensionPixelSize(
				R.dimen.thepullRefrshHeight);
		// In the constructor, so the bar is child 0 and the inflated content child 1.
		View v = LayoutInflater.from(context).inflate(R.layout.vw_update_bar,
				null);
		v.setVisibility(INVISIBLE);
		mTitle = (TextView) v.findViewById(R.id.tv_title);
		addView(v);
		mDetector = new GestureDetector(context, this);
		mDetector.setIsLongpressEnabled(false);
		mFlinger = new Flinger();
	}

	public interface UpdateHandle {
		public void onUpdate();
	}

	public void setUpdateHandle(UpdateHandle handle) {
		mUpdateHandle = handle;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While updating the content gets no touch events.
		if (mState == STATE_UPDATE) {
			return true;
		}
		mDetector.onTouchEvent(ev);
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			release();
		}
		super.dispatchTouchEvent(ev);
		// While the content is pulled down, it gets a cancel and drops the gesture.
		if (mPading != 0) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(ev);
			ev.setAction(action);
		}
		return true;
	}

	private void updateView() {
		View head = getChildAt(0);
		View content = getChildAt(1);
		content.offsetTopAndBottom(-mPading - content.getTop());
		// The bar sits directly above the content.
		head.offsetTopAndBottom(-MAXHEIGHT - mPading - head.getTop());
		head.setVisibility(mPading == 0 ? INVISIBLE : VISIBLE);
		mTitle.setText(mState == STATE_UPDATE ? R.string.refreshing
				: mState == STATE_OPEN_MAX ? R.string.release_to_refresh
						: R.string.pull_down_to_refresh);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Same positions as updateView, so a relayout moves neither child.
		getChildAt(0).layout(0, -MAXHEIGHT - mPading, getMeasuredWidth(),
				-mPading);
		getChildAt(1).layout(0, -mPading, getMeasuredWidth(),
				getMeasuredHeight() - mPading);
	}

	public void endUpdate() {
		mState = STATE_CLOSE;
		mFlinger.scrollTo(0);
	}

	/**
	 * 手指放开: past the bar's height the update starts, otherwise the bar closes.
	 */
	private void release() {
		if (mState == STATE_OPEN_MAX) {
			mState = STATE_UPDATE;
			mFlinger.scrollTo(-MAXHEIGHT);
			if (mUpdateHandle != null) {
				mUpdateHandle.onUpdate();
			}
		} else if (mPading != 0) {
			mState = STATE_OPEN_RELEASE;
			mFlinger.scrollTo(0);
		}
	}

	/** True when the view, or a view in it, is not at its top. */
	private boolean canScrollUp(View v) {
		if (v.canScrollVertically(-1)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (canScrollUp(g.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	// GestureDetector.OnGestureListener start
	public boolean onDown(MotionEvent e) {
		removeCallbacks(mFlinger);
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// A pull starts only while the content is at its top.
		if (mPading == 0 && canScrollUp(getChildAt(1))) {
			return false;
		}
		// distanceY is negative when the finger moves down; halving damps the pull.
		float pull = mPadingRest + distanceY / 2;
		mPading += (int) pull;
		mPadingRest = pull - (int) pull;
		if (mPading > 0) {
			mPading = 0;
			mPadingRest = 0;
		}
		mState = mPading == 0 ? STATE_CLOSE
				: -mPading > MAXHEIGHT ? STATE_OPEN_MAX : STATE_OPEN;
		updateView();
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	// GestureDetector.OnGestureListener end

	/**
	 * 滚动到给定的下拉距离
	 */
	private class Flinger implements Runnable {
		private Scroller mScroller = new Scroller(getContext());

		void scrollTo(int pading) {
			removeCallbacks(this);
			mScroller.startScroll(0, mPading, 0, pading - mPading, 200);
			post(this);
		}

		public void run() {
			boolean more = mScroller.computeScrollOffset();
			mPading = mScroller.getCurrY();
			if (!more && mPading == 0) {
				mState = STATE_CLOSE;
			}
			updateView();
			if (more) {
				postOnAnimation(this);
			}
		}
	}

	/**
	 * 提供本控件的当前状态
	 */
	public int getMyState() {
		return mState;
	}

}
