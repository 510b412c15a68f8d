/*
 * A pull-down frame whose first child is the update bar it adds itself and whose second child is
 * the content view added after it. A GestureDetector turns vertical drags into mPading, the pulled
 * distance kept at zero or below, and updateView shifts both children to match it between layouts.
 * Lifting the finger turns an open pull into STATE_OPEN_RELEASE, and Flinger then animates mPading
 * back to zero; endUpdate starts the same close from outside. onLayout places the bar directly
 * above the content, so the two move together.
 */
package com.alritro.invitepartner.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.alritro.invitepartner.R;

public class PullToRefreshWithNone2 extends FrameLayout implements
		GestureDetector.OnGestureListener {

	/**
	 * Set true when Flinger starts; when it finishes it stays true unless |mPading| equals
	 * MAXHEIGHT. move only applies closing steps in STATE_CLOSE while it is true, and
	 * dispatchTouchEvent returns it when the event is not passed on.
	 */
	private boolean mIsAutoScroller;
	private boolean mIsOpen = true;

	/**
	 * 公开的完整状态
	 */
	public static final int STATE_CLOSE = 1;
	public static final int STATE_OPEN = 1 << 1;
	/**
	 * The bit combinations give STATE_OPEN_RELEASE 3, STATE_UPDATE 6 and STATE_UPDATE_SCROLL 7, so
	 * each state is a distinct value compared with ==.
	 */
	public static final int STATE_OPEN_RELEASE = 1 << 1 | 1;

	/**
	 * 自己定义的更新状态
	 */
	public static final int STATE_UPDATE = 1 << 2 | 1 << 1;
	public static final int STATE_UPDATE_SCROLL = 1 << 2 | 1 << 1 | 1;

	private int mState = STATE_CLOSE;

	private int MAXHEIGHT = 130;

	private GestureDetector mDetector; // 手势监听
	private Flinger mFlinger;
	/**
	 * Zero or negative: -60 means the content top sits 60 px below the frame top and the bar is
	 * shown above it.
	 */
	private int mPading; // 下内边的据整个view的bing上面补开的距离

	public PullToRefreshWithNone2(Context context) {
		this(context, null);
	}

	public PullToRefreshWithNone2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshWithNone2(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		MAXHEIGHT = getResources().getDimensionPixelSize(
				R.dimen.thepullRefrshHeight);
		// The bar is added before init and before any children inflated from XML, so it stays at
		// index 0 and the content at index 1, which every getChildAt call here relies on.
		addUpdateBar();
		init();

	}

	private void addUpdateBar() {
		Context context = getContext();
		View v = LayoutInflater.from(context).inflate(R.layout.vw_update_bar,
				null);
		v.setVisibility(INVISIBLE);
		addView(v);
	}

	private void init() {
		mDetector = new GestureDetector(this);
		mFlinger = new Flinger();
		mState = STATE_CLOSE;
		// 设置处理绘图缓存
		setDrawingCacheEnabled(true);
		// 设置是否将子画布剪切成绘制区域
		setClipChildren(true);
		// 是否允许长按事件
		mDetector.setIsLongpressEnabled(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returned as is when the state is STATE_UPDATE, because then the event is never handed to
		// the children.
		boolean doTouch = mIsAutoScroller;
		mDetector.onTouchEvent(ev);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			if (mState == STATE_OPEN) {
				mState = STATE_OPEN_RELEASE;
			}
			release();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			int top = getChildAt(1).getTop();
			if (top != 0) {
				updateView();
			}

		}

		default:
			break;
		}

		if (mState != STATE_UPDATE) {
			doTouch = super.dispatchTouchEvent(ev);
		}
		// abnormal event
		final int top = getChildAt(1).getTop();
		// While the content is still offset, the children receive the event again as ACTION_CANCEL
		// so they treat the gesture as cancelled during the pull, and the views are realigned.
		if (top != 0) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(ev);
			updateView();
		}

		return doTouch;
	}

	private void updateView() {

		View head = getChildAt(0);
		View content = getChildAt(1);
		int top = 0;
		// Open branches move the content top to -mPading and the bar top to -MAXHEIGHT - mPading;
		// with mPading -50 and MAXHEIGHT 130 the content top becomes 50 and the bar spans -80 to
		// 50. STATE_CLOSE has no break and runs the open branch too.
		switch (mState) {
		case STATE_CLOSE: {
			if (head.getVisibility() != View.INVISIBLE) {
				head.setVisibility(View.INVISIBLE);
			}
		}
		case STATE_OPEN:
		case STATE_OPEN_RELEASE: {
			top = content.getTop();
			content.offsetTopAndBottom(-mPading - top);
			if (head.getVisibility() != View.VISIBLE) {
				head.setVisibility(View.VISIBLE);
			}
			int headTop = head.getTop();
			head.offsetTopAndBottom(-MAXHEIGHT - mPading - headTop);
			if (!mIsOpen && top >= MAXHEIGHT) {
				mIsOpen = true;
			}

			break;
		}
		case STATE_UPDATE: {
			top = content.getTop();
			content.offsetTopAndBottom(-mPading - top);
			top = head.getTop();
			head.offsetTopAndBottom(-MAXHEIGHT - mPading - top);
			if (head.getVisibility() != View.VISIBLE) {
				head.setVisibility(View.VISIBLE);
			}

			break;
		}
		// STATE_UPDATE_SCROLL and any other value leave both children where they are.
		default:
			break;
		}
		invalidate();
	}

	/**
	 * 布局内元素
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 布局更新部分
		View head = getChildAt(0);
		head.layout(0, -MAXHEIGHT - mPading, getMeasuredWidth(), -mPading);
		// 布局 内容列表部分
		View content = getChildAt(1);

		content.layout(0, -mPading, getMeasuredWidth(), getMeasuredHeight()
				- mPading);

	}

	public interface UpdateHandle {
		public void onUpdate();
	}

	public void endUpdate() {
		if (mPading == 0)
			return;
		mState = STATE_CLOSE;
		scrollToClose();

	}

	// GestureDetector.OnGestureListener start
	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		View touchEventView = getChildAt(1);
		// A ScrollView content is pulled only while scrolled to its top; any other content is
		// pulled on every scroll.
		if (touchEventView instanceof ScrollView) {
			ScrollView sv = (ScrollView) touchEventView;
			if (sv.getScrollY() == 0) {
				// distanceY is positive when the finger moves up, so a downward drag lowers
				// mPading by half its length: a 60 px drag down gives distanceY -60 and mPading
				// -30. The compound int assignment truncates the float toward zero.
				mPading += distanceY / 2;
				if (mPading > 0)
					mPading = 0;
				// Only within the bar's height is the state set to STATE_OPEN; beyond it the
				// previous state is kept.
				if (Math.abs(mPading) <= MAXHEIGHT) {
					mState = STATE_OPEN;
				}
				updateView();
			}
		} else {
			mPading += distanceY / 2;
			if (mPading > 0)
				mPading = 0;
			if (Math.abs(mPading) <= MAXHEIGHT) {
				mState = STATE_OPEN;
			}
			updateView();
		}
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
	 * 手指放开事件
	 */
	private boolean release() {
		// A non-negative offset means nothing is pulled, so nothing is animated.
		if (mPading >= 0)
			return true;

		switch (mState) {
		case STATE_OPEN_RELEASE:
			scrollToClose();
			break;
		}

		return false;
	}

	/**
	 * 惯性效果
	 * 
	 */
	private void scrollToClose() {
		// With mPading -60 the scroller's x runs from 0 to -60 over 20 ms, and each run step adds
		// the change back until mPading reaches 0.
		mFlinger.startUsingDistance(-mPading, 20);
	}

	/**
	 * 为了实现下拉更新中的一些效果，如果状态不为完全展开则滑动由fling执行
	 * 
	 * @param distance
	 * @param isFling
	 */
	public void move(float distance, boolean isFling) {
		// Flinger steps change mPading only when closing after endUpdate (STATE_CLOSE with the
		// animation running) or after a release.
		if (mState == STATE_CLOSE && mIsAutoScroller) {
			mPading += distance;
		} else if (mState == STATE_OPEN_RELEASE) {
			mPading += distance;

		}
	}

	public void setUpdateDate(String dateText) {
	}

	/**
	 * 滑动列表的惯性效果
	 */
	class Flinger implements Runnable {
		private Scroller mScroller; // 滑翔
		private int mLastFlingX;

		public Flinger() {
			mScroller = new Scroller(getContext());
		}

		private void startCommon() {
			// Remove any pending flings
			removeCallbacks(this);
		}

		public void run() {
			// Taken before this step moves mPading; once the scroller finishes it becomes the new
			// mIsAutoScroller.
			boolean manualFling = MAXHEIGHT != Math.abs(mPading);

			// Check to see if we have a call back to do
			final Scroller scroller = mScroller;
			boolean more = scroller.computeScrollOffset();
			final int x = scroller.getCurrX();
			// The scroller x falls from 0 toward -distance, so delta is the positive step since
			// the last frame, e.g. 0 - (-20) = 20.
			int delta = mLastFlingX - x;

			move(delta, manualFling);
			updateView();

			if (more) {
				mLastFlingX = x;
				post(this);
			} else {
				mIsAutoScroller = manualFling;
				removeCallbacks(this);
			}
		}

		/**
		 * 惯性滑翔
		 */
		public void startUsingDistance(int distance, int duration) {
			// A zero distance becomes -1 so startScroll still gets a nonzero span.
			if (distance == 0)
				distance = -1;

			// Removing pending posts keeps an earlier animation from stepping mPading alongside
			// this one.
			startCommon();
			mLastFlingX = 0;
			mScroller.startScroll(0, 0, -distance, 0, duration);
			// Must be set before the first run, or move would drop the steps while in STATE_CLOSE.
			mIsAutoScroller = true;
			post(this);
		}
	}

	/**
	 * 无回滚距离

	 */
	public void updateWithoutOffset() {
		// updateView has no branch for this state, so the children stay in place and only a redraw
		// is requested.
		mState = STATE_UPDATE_SCROLL;
		invalidate();
	}

	/**
	 * 提供本控件的当前状态
	 */
	public int getMyState() {
		return mState;
	}

}
