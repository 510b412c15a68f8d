/*
 * Draws a vertical picker and turns touch into item changes. The GestureDetector's onScroll moves
 * the rows through doScroll. onFling starts the Scroller, and the animation Runnable feeds its
 * positions to doScroll. justify then scrolls the leftover offset away so a row sits in the
 * middle. currentItem and scrollingOffset together give the position, and doScroll moves whole
 * rows out of the offset into currentItem. Scroll listeners hear a start when movement begins and
 * a finish after the snap. Change listeners hear every item change, whether from a drag or from
 * setCurrentItem.
 */
package com.alritro.invitepartner.timecheck;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A wheel of labels: five rows, the middle one is the current item. A drag or fling scrolls it,
 * and when it stops it snaps to the nearest row.
 */
public class WheelView extends View {

	/** Text size and the extra height of a row in px; the screens set them from their dimens. */
	public static int TEXT_SIZE = 24;
	public static int ADDITIONAL_ITEM_HEIGHT = 15;

	/**
	 * The preferred height is five rows.
	 */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Duration in ms of the snap animation started by justify.
	 */
	private static final int SCROLLING_DURATION = 400;

	private WheelAdapter adapter;
	/**
	 * Index of the item drawn in the middle row. Only setCurrentItem assigns it, so listeners hear
	 * every change.
	 */
	private int currentItem;
	private boolean isCyclic;
	/** How far the rows are moved down from their places, less than a row. */
	private int scrollingOffset;
	/**
	 * True from the first scroll or fling until finishScrolling. It guards the listener calls and
	 * tells onDown that an animation may be running.
	 */
	private boolean isScrollingPerformed;
	/**
	 * True while the snap runs, so the animation Runnable ends in finishScrolling instead of
	 * snapping again.
	 */
	private boolean justifying;
	/**
	 * The last Scroller Y the animation used; its difference to the next Y gives the step passed
	 * to doScroll.
	 */
	private int lastScrollY;
	private Scroller scroller;
	private GestureDetector gestureDetector;
	/**
	 * Shared by onMeasure and onDraw. With centre alignment, text is centred on the x passed to
	 * drawText.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		scroller = new Scroller(getContext(), interpolator);
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public String getCurrentItemValue() {
		// An adapter must be set first. The value is null only if the adapter returns null for
		// this index.
		return adapter.getItem(currentItem);
	}

	/**
	 * An index outside the items is wrapped on a cyclic wheel and ignored otherwise.
	 */
	public void setCurrentItem(int index) {
		// An adapter must be set first.
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// On a cyclic wheel of 12 items, -1 becomes 11 and 13 becomes 1.
			index = (index % count + count) % count;
		}
		// Setting the current index again does nothing, so listeners hear only real changes.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	private int getItemHeight() {
		// With the defaults a row is 24 + 15 = 39 px, so five rows measure 195 px.
		return TEXT_SIZE + ADDITIONAL_ITEM_HEIGHT;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(TEXT_SIZE);
		// The width is the longest label counted in widths of "0", plus one text size of padding.
		// For example, if "0" were 13 px wide, 4-character labels give 13 × 4 + 24 = 76 px.
		int width = adapter == null ? 0 : (int) (paint.measureText("0")
				* adapter.getMaximumLength()) + TEXT_SIZE;
		// resolveSize keeps the wanted size unless the parent's spec fixes it or caps it lower.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int h = getItemHeight();
		int count = adapter.getItemsCount();
		int center = getHeight() / 2;
		// 当前项的背景条
		paint.setColor(0x22000000);
		canvas.drawRect(0, center - h / 2, getWidth(), center + h / 2, paint);
		paint.setTextSize(TEXT_SIZE);
		// ascent is negative, so subtracting the mean of ascent and descent centres the text
		// vertically on center.
		float baseline = center - (paint.ascent() + paint.descent()) / 2;
		// i runs from -3 to 3: the five visible rows plus one beyond each edge, so text scrolling
		// in is already drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				// The index wraps, so on item 0 of 12 items the row above shows item 11.
				index = (index % count + count) % count;
			}
			String text = adapter.getItem(index);
			if (text != null) {
				paint.setColor(i == 0 ? 0xFF333333 : 0xFFAAAAAA);
				// scrollingOffset shifts every row by the same amount while a drag sits between
				// items.
				canvas.drawText(text, getWidth() / 2, baseline + i * h
						+ scrollingOffset, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		// A release the detector did not take as a fling snaps the wheel now. A fling snaps later,
		// from the animation.
		if (!gestureDetector.onTouchEvent(event)
				&& event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	/**
	 * Moves the rows down by delta px; each whole row moves the current item back by one.
	 */
	private void doScroll(int delta) {
		int h = getItemHeight();
		int n = adapter.getItemsCount();
		scrollingOffset += delta;
		// Division rounds toward zero. With h = 39, an offset of 85 moves two items back and
		// leaves 7, and -50 moves one item forward and leaves -11.
		int count = scrollingOffset / h;
		int pos = currentItem - count;
		if (isCyclic) {
			pos = (pos % n + n) % n;
		} else if (pos < 0) {
			// At the first item no rows can go further back. For example, on item 0 with h = 39,
			// dragging down by 100 gives count 0, and the offset is clamped to 39.
			count = currentItem;
			pos = 0;
		} else if (pos >= n) {
			count = currentItem - n + 1;
			pos = n - 1;
		}
		// Past the first or last item the rows follow by at most one row.
		scrollingOffset = Math.max(-h, Math.min(h, scrollingOffset - count * h));
		// Change listeners are told during the drag, not only at its end.
		setCurrentItem(pos);
		invalidate();
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		public boolean onDown(MotionEvent e) {
			// A touch during a fling or snap stops it so the finger takes over. The scrolling
			// state stays set, and the next release snaps.
			if (isScrollingPerformed) {
				scroller.forceFinished(true);
				removeCallbacks(animation);
			}
			return true;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the old minus the new position, so it is negated to move the rows with
			// the finger.
			doScroll((int) -distanceY);
			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// The fling works in absolute px: item times row height plus offset. For example, item
			// 3 with h = 39 and offset 10 starts at 127.
			lastScrollY = currentItem * getItemHeight() + scrollingOffset;
			// A non-cyclic fling stays between 0 and the height of all items; a cyclic one is
			// practically unbounded.
			int maxY = isCyclic ? Integer.MAX_VALUE : adapter.getItemsCount()
					* getItemHeight();
			int minY = isCyclic ? -maxY : 0;
			// The velocity is negated to match the Y axis used here and halved, which halves the
			// starting speed.
			scroller.fling(0, lastScrollY, 0, (int) -velocityY / 2, 0, 0,
					minY, maxY);
			// Clearing the flag makes the end of this fling lead to a snap, not straight to
			// finishScrolling.
			justifying = false;
			startScrolling();
			postOnAnimation(animation);
			return true;
		}
	};

	/** Runs a fling, then the snap to the nearest row. */
	private Runnable animation = new Runnable() {
		public void run() {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			// The step is the previous minus the current Scroller Y, so a rising Y moves the rows
			// up.
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (Math.abs(currY - scroller.getFinalY()) < 1) {
				scroller.forceFinished(true);
			}
			// After each run the wheel keeps animating; once the scroller is done, it snaps once
			// after a fling and finishes after the snap.
			if (!scroller.isFinished()) {
				postOnAnimation(this);
			} else if (!justifying) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	/**
	 * Snaps to the nearest row: an offset over half a row goes on to the next item.
	 */
	private void justify() {
		justifying = true;
		// The snap scroller starts at 0, so the step counting restarts from 0.
		lastScrollY = 0;
		int offset = scrollingOffset;
		int h = getItemHeight();
		// A positive offset points back to the previous item and a negative one forward; going on
		// is allowed only if that item exists. With h = 39, an offset of 25 scrolls 14 px further
		// down, so doScroll reaches 39 and lands on the previous item with offset 0. An offset of
		// 15 scrolls 15 px back up to 0.
		boolean canMove = offset > 0 ? currentItem > 0
				: currentItem < adapter.getItemsCount() - 1;
		if ((isCyclic || canMove) && Math.abs(offset) > h / 2) {
			offset += offset < 0 ? h : -h;
		}
		if (offset != 0) {
			scroller.startScroll(0, 0, 0, offset, SCROLLING_DURATION);
			postOnAnimation(animation);
		} else {
			// With nothing left to move, the wheel finishes at once. Scroll listeners are told
			// only if a scroll had started.
			finishScrolling();
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		justifying = false;
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}
}
