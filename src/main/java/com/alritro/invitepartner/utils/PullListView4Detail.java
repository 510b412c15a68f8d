/*
 * Stretches a background view inside a supplied header as the user drags the list down, then
 * springs it back and may ask the host to refresh. dispatchTouchEvent records the finger and
 * background positions on down, turns each move into a damped height through TouchTool, and starts
 * the Scroller on release. computeScroll steps that Scroller every frame, resizing the background.
 * setHeaderView must be called before the first touch, because the touch code reads the header and
 * background views directly.
 */
package com.alritro.invitepartner.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.alritro.invitepartner.R;

/**
 * 作用：可下拉的 ListView，下拉时拉伸头部的背景视图
 */

public class PullListView4Detail extends ListView {

    /**
     * Rebound length in milliseconds, passed to startScroll.
     */
    private static final int SCROLL_DURATION = 200;

    /**
     * While this is running, dispatchTouchEvent skips its own stretch handling.
     */
    private Scroller mScroller;
    private Context mContext;

    private View headView;
    private View bgView;

    private float startY;
    private float currentY;

    // 上一次计算出的背景高度
    private int imageHeight;
    // 图片正常状态下的高度
    private int bgViewH;
    // 头部的标准高度，用作下拉判断的阈值
    private int headerHeight;
    // 是否正在执行回弹动画
    private boolean rebounding;
    // 本次回弹是否已通知过刷新
    private boolean refreshSent;

    /**
     * Created on the first down and reused afterwards with a new base.
     */
    private TouchTool tool;

    // -------------------------------------------- 构造函数 ----------------------------------------

    public PullListView4Detail(Context context) {
        this(context, null);
    }

    public PullListView4Detail(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullListView4Detail(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;

        initHeaderView();
    }

    /**
     * 初始化数据
     */
    private void initHeaderView() {
        mScroller = new Scroller(mContext);

        // Minimum stretched height, and the base of the refresh threshold in computeScroll.
        headerHeight = getResources().getDimensionPixelSize(R.dimen.personal_header_height);
    }

    // ------------------------------------------ 将头部视图传过来 ------------------------------

    // 设置头部视图，并取出其中的背景视图
    public void setHeaderView(View v, ToReFreshInterface toface) {
        // Kept for computeScroll, which checks it for null before calling it.
        this.toface = toface;
        headView = v;

        if (v != null) {
            bgView = headView.findViewById(R.id.layoutidvalue);
        }
    }

    // ------------------------------------------ 通过 滑动监听手势 --------------------------------

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isOthers = false;

        // 判断回弹动画是否结束，如果没有结束，就把手势交给 super 处理，这样保证手势不会被打断
        if (!mScroller.isFinished()) {
            return super.onTouchEvent(ev);
        }

        int action = ev.getAction();

        currentY = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Read once on the first down, while nothing is stretched yet, and kept as the
                // height to spring back to.
                if (bgViewH == 0) {
                    bgViewH = bgView.getHeight();
                }

                startY = currentY;

                // The base is the background's current bottom, so each drag measures from where
                // the view is now.
                if (tool == null) {
                    tool = new TouchTool(bgView.getBottom());
                } else {
                    tool.setStartY(bgView.getBottom());
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared so the next drag seeds the comparison height from its first move.
                imageHeight = 0;
                rebounding = true;
                refreshSent = false;

                // 松手后回弹到正常高度
                mScroller.startScroll(bgView.getLeft(), bgView.getBottom(), 0 - bgView.getLeft(),
                        bgViewH - bgView.getBottom(), SCROLL_DURATION);
                // Triggers computeScroll, which drives the rebound frame by frame.
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                // Stretching only applies while the header is visible and not scrolled above the
                // list's top. Otherwise the start point follows the finger, so a later stretch
                // does not jump.
                if (!(headView.isShown() && headView.getTop() >= 0)) {
                    startY = currentY;
                    break;
                }

                rebounding = false;

                if (tool != null) {
                    int h = tool.getScrollY(currentY - startY);
                    // Seeding with h lets the first move pass the h >= imageHeight check.
                    if (imageHeight == 0) {
                        imageHeight = h;
                    }
                    if (h > bgViewH) {
                        // 当高度大于正常状态下的高度时，重新设置背景视图的高度
                        if (h >=headerHeight && h >= imageHeight && h <= headView.getBottom() + 200) {
                            bgView.setLayoutParams(new RelativeLayout.LayoutParams(bgView.getWidth(), h));
                        } else {
                            // The list receives a cancel, and false is returned, so it does not
                            // scroll on this move.
                            bgView.setLayoutParams(new RelativeLayout.LayoutParams(bgView.getWidth(), h));
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(ev);
                            return isOthers;
                        }
                    }
                    // Kept for the next move's growing check.
                    imageHeight = h;
                }
                break;
        }

        isOthers = super.dispatchTouchEvent(ev);

        return isOthers;
    }

    /**
     * 执行回弹动画，逐帧更新背景视图的高度
     */
    @Override
    public void computeScroll() {
        // 获取滑动的位移信息
        if (mScroller.computeScrollOffset()) {
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();
            // 设置view的位置，当前坐标（x,y），终点的矩形大小的坐标（x + width, y）
            bgView.layout(0, 0, bgView.getWidth() + x, y);
            // 刷新视图，会再次执行computeScroll, 直到执行完毕
            invalidate();

            // 判断回弹动画没有结束，并且正在执行回弹
            if (!mScroller.isFinished() && rebounding) {
                // This runs on every rebound frame; toRefreshView fires at most once per release
                // when y is above headerHeight + 100.
                if (y > 200) {
                    if (y > headerHeight + 100) {
                        if (toface != null && !refreshSent) {
                            refreshSent = true;
                            toface.toRefreshView();
                        }
                    }
                    // Heights of 200 or less are left to the layout call alone.
                    bgView.setLayoutParams(new RelativeLayout.LayoutParams(bgView.getWidth(), y));
                }
            }
        }
    }

    // ============================================== 内部类 ===================================================

    /**
     * 将手指位移按 2.5 的阻尼换算成背景高度
     */
    public class TouchTool {

        /**
         * Background bottom in pixels, not a finger position.
         */
        private int startY;

        public TouchTool(int startY) {
            this.startY = startY;
        }

        public void setStartY(int startY) {
            this.startY = startY;
        }

        public int getStartY() {
            return startY;
        }

        /**
         * endY is the finger offset, divided by 2.5 for damping; startY 400 and a 100 px drag give
         * 440.
         */
        public int getScrollY(float endY) {
            return (int) (startY + endY / 2.5f);
        }
    }

    // ============================================= 通知界面刷新的接口 =============================================

    private ToReFreshInterface toface;

}
