/*
 * A ListView with a header row holding an arrow, a spinner and a label that the user can drag down
 * from the top to ask for a refresh. Each touch move grows the header's top padding, and each
 * scroll callback compares the header's bottom edge with 100 pixels to flip between the pull and
 * release states. Lifting the finger while in the release state switches to refreshing and calls
 * the OnRefreshListener. The caller must then call onRefreshComplete to collapse the header. The
 * list keeps itself as its own scroll listener and forwards every scroll callback to any listener
 * given through setOnScrollListener.
 */
package com.alritro.invitepartner.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A custom ListView with the functionality to refresh the listView when the top of the list is reached.
 * In order to activate this functionality, add a OnRefreshListener and override the method onRefresh()
 * 
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener
{
	/**
	 * Values for refreshState. PULL_TO_REFRESH is also the state that init and resetHeader return
	 * to.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	/**
	 * A -60 pixel top padding on the list pulls its content up by about the header's 60-pixel
	 * minimum height, so the idle header sits above the visible area.
	 */
	private static final int DEF_HEADER_PADDING = -60;

	private int refreshState;

	/**
	 * Last value passed to onScrollStateChanged; onScroll uses it to tell a finger drag from a
	 * fling.
	 */
	private int currentScrollState;
	
	private RelativeLayout refreshView;

	private ImageView refreshViewImage;

	private ProgressBar refreshViewProgress;
	
	private TextView refreshViewText;

	private boolean enablePullToRefresh;
	
	private RotateAnimation flipAnimation;

	private int arrowRes;

	private RotateAnimation reverseFlipAnimation;

	/**
	 * Updated on ACTION_DOWN and after each ACTION_MOVE, so every move adds only the distance
	 * travelled since the previous event.
	 */
	private float lastMotionY;

	/**
	 * Outside listener that receives forwarded callbacks; the real listener on the list stays this
	 * object.
	 */
	private AbsListView.OnScrollListener onScrollListener;

	private String labelRefreshing = "Loading datas...";

	private String labelReleaseToRefresh = "Release to refresh...";

	private String labelPullToRefresh = "Pull to refresh...";

	private OnRefreshListener onRefreshListener;
	
	private ScrollListen sListen;//默认值不用设;

	public PullToRefreshListView(Context context){
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public boolean isRefreshingData(){
		return refreshState == REFRESHING;
	}

	private void init(Context context, AttributeSet attrs){
		enablePullToRefresh = true;

		// Both flips take 250 ms and keep their end angle (fillAfter), so the arrow stays turned
		// until the next animation or clearAnimation.
		flipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(250);
		flipAnimation.setFillAfter(true);

		reverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseFlipAnimation.setInterpolator(new LinearInterpolator());
		reverseFlipAnimation.setDuration(250);
		reverseFlipAnimation.setFillAfter(true);


		// The header must be built before addHeaderView uses refreshView.
		buildRefreshHeader(context, attrs);
		refreshState = PULL_TO_REFRESH;
		
		addHeaderView(refreshView);
		// Goes to super because the overridden setOnScrollListener only stores the listener for
		// forwarding.
		super.setOnScrollListener(this);

		setPadding(0, DEF_HEADER_PADDING, 0, 0);
		
		resetHeader();
	}
	
	private void buildRefreshHeader(Context context, AttributeSet attrs)
    {
        refreshView = new RelativeLayout(context);
        refreshView.setGravity(Gravity.CENTER);
        refreshView.setBackgroundColor(Color.TRANSPARENT);
        
        refreshViewProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        refreshViewProgress.setIndeterminate(true);
        refreshViewProgress.setVisibility(View.GONE);
        // Every header child is aligned to the parent's bottom, so growing the header's top
        // padding makes it taller while the arrow, spinner and text stay on its lower edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, 60);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(70, 0, 0, 0);
        LinearLayout temp = new LinearLayout(context);
        temp.setGravity(Gravity.CENTER);
        temp.addView(refreshViewProgress);
        refreshView.addView(temp, params);

        refreshViewImage = new ImageView(context);
        refreshViewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(50, 50);
        params1.setMargins(60, 0, 0, 10);
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        refreshView.addView(refreshViewImage, params1);

        refreshViewText = new TextView(context);
        refreshViewText.setTextColor(0xff7a7a7a);
        refreshViewText.setTextSize(13);
        refreshViewText.setMinHeight(60);
        refreshViewText.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params2.setMargins(0, 0, 0, 10);
        refreshView.addView(refreshViewText, params2);
    }	

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l){
		onScrollListener = l;
	}

	/**
	 * Register a callback to be invoked when this list should be refreshed.
	 * 
	 * @param onRefreshListener
	 *            The callback to run.
	 */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener){
		this.onRefreshListener = onRefreshListener;
	}
	
	public void setTheScrollListener(ScrollListen sListen){
		this.sListen=sListen;
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Called on every touch event before any pull handling.
		if(sListen!=null){
			sListen.refresh();
		}
		
		final int y = (int)event.getY();

		if(event.getAction() == MotionEvent.ACTION_UP){
			dealWithActionUp();
		}else if(event.getAction() == MotionEvent.ACTION_DOWN){
			lastMotionY = y;
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){
			applyHeaderPadding(event);
		}

		// Returning the superclass result keeps normal list scrolling and clicks working alongside
		// the pull gesture.
		return super.onTouchEvent(event);
	}

	private void dealWithActionUp(){
		if(!isVerticalScrollBarEnabled()){
			setVerticalScrollBarEnabled(true);
		}
		// Acts only when the header row is the first visible item and no refresh is running. A
		// release state starts a refresh; any other state collapses the header.
		if(getFirstVisiblePosition() == 0 && refreshState != REFRESHING){
			if(refreshState == RELEASE_TO_REFRESH){
				refreshState = REFRESHING;
				prepareForRefresh();
				onRefresh();
			}else{
				resetHeader();
			}
		}
	}

	private void applyHeaderPadding(MotionEvent ev)
	{
		// While refreshing, the header keeps the fixed padding set by prepareForRefresh and drags
		// are ignored.
		if(refreshState != REFRESHING){
			if(!enablePullToRefresh){
				return;
			}
			if(isVerticalFadingEdgeEnabled()){
				setVerticalScrollBarEnabled(false);
			}

			final float y = ev.getY();
			float yDiff = y - lastMotionY;

			// The drag is damped by 2.4. From padding 0, a 48-pixel downward move gives 20; then a
			// 24-pixel upward move gives 20 - 10 = 10. Values below 0 are clamped.
			float rawTopPadding = refreshView.getPaddingTop() + (yDiff / 2.4f);

			if(rawTopPadding < 0){
				rawTopPadding = 0;
			}

			lastMotionY = y;
			refreshView.setPadding(refreshView.getPaddingLeft(), (int)rawTopPadding, refreshView.getPaddingRight(), refreshView.getPaddingBottom());
		}
	}

	/**
	 * Resetting to 0 leaves only the list's -60 offset, which hides the header again.
	 */
	private void resetHeaderPadding(){
		refreshView.setPadding(refreshView.getPaddingLeft(), 0 , refreshView.getPaddingRight(), refreshView.getPaddingBottom());
	}

	private void resetHeader(){
		refreshViewText.setText(labelPullToRefresh);
		refreshViewImage.setImageResource(arrowRes);
		refreshViewImage.clearAnimation();
		refreshViewImage.setVisibility(View.VISIBLE);
		refreshViewProgress.setVisibility(View.INVISIBLE);
		
		refreshState = PULL_TO_REFRESH;

		resetHeaderPadding();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
		
		// During a drag or at rest the state follows the header's position. A fling that reaches
		// the top while more than 5 pixels of the header still show collapses it and jumps to the
		// first row.
		if((currentScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || currentScrollState == OnScrollListener.SCROLL_STATE_IDLE) && refreshState != REFRESHING){
			updateRefreshHeaderWhenTouchScroll(firstVisibleItem);
		}else if(currentScrollState == OnScrollListener.SCROLL_STATE_FLING && firstVisibleItem == 0 && refreshState != REFRESHING && refreshView.getBottom() > 5){
			resetHeader();
			setSelection(0);
		}

		if(onScrollListener != null){
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private void updateRefreshHeaderWhenTouchScroll(int firstVisibleItem){
		// A header bottom edge at 100 pixels or more means release; below 100 means pull. The
		// state checks make each flip animate once per crossing and not on every scroll event.
		if(refreshView.getBottom() >= 100 && refreshState != RELEASE_TO_REFRESH){
			refreshViewImage.clearAnimation();
			refreshViewImage.startAnimation(flipAnimation);
			refreshViewText.setText(labelReleaseToRefresh);
			refreshState = RELEASE_TO_REFRESH;
		}else if(refreshView.getBottom() < 100 && refreshState != PULL_TO_REFRESH){
			refreshViewImage.clearAnimation();
			refreshViewImage.startAnimation(reverseFlipAnimation);
			refreshViewText.setText(labelPullToRefresh);
			refreshState = PULL_TO_REFRESH;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState){
		currentScrollState = scrollState;

		if(onScrollListener != null){
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * Public so a caller can show the loading state itself. It keeps the header open with 80
	 * pixels of padding but does not call the listener.
	 */
	public void prepareForRefresh(){
		refreshView.setPadding(refreshView.getPaddingLeft(), 80, refreshView.getPaddingRight(), refreshView.getPaddingBottom());
		refreshViewImage.setVisibility(View.INVISIBLE);
		refreshViewImage.setImageDrawable(null);
		refreshViewProgress.setVisibility(View.VISIBLE);
		refreshViewText.setText(labelRefreshing);
		refreshState = REFRESHING;
	}

	public void onRefresh(){
		if(onRefreshListener != null){
			onRefreshListener.onRefresh();
		}
	}

	/**
	 * Must be called once loading ends. Until then refreshState stays REFRESHING, so drags and
	 * finger lifts are ignored.
	 */
	public void onRefreshComplete()
	{
		resetHeader();
	}

	/**
	 * Sets the progress bars label for "Refreshing data"
	 */
	public void setLabelRefreshing(String labelRefreshing)
	{
		this.labelRefreshing = labelRefreshing;
	}

	/**
	 * Sets the header labels for "Release to refresh"
	 */
	public void setLabelReleaseToRefresh(String labelReleaseToRefresh)
	{
		this.labelReleaseToRefresh = labelReleaseToRefresh;
	}

	/**
	 * Sets the header labels for "Pull to refresh"
	 */
	public void setLabelPullToRefresh(String pullToRefreshLabel)
	{
		this.labelPullToRefresh = pullToRefreshLabel;
		this.refreshViewText.setText(pullToRefreshLabel);
	}

	/**
	 * The resource is shown at once and reapplied by every resetHeader; prepareForRefresh clears
	 * the image while loading.
	 */
	public void setArrowRes(int arrowRes)
	{
		this.arrowRes = arrowRes;
		this.refreshViewImage.setImageResource(arrowRes);
	}

	public RelativeLayout getRefreshView()
	{
		return refreshView;
	}

	public TextView getRefreshViewText()
	{
		return refreshViewText;
	}

	public boolean isEnablePullToRefresh()
	{
		return enablePullToRefresh;
	}

	/**
	 * Set whether you want a pull-down-refresh feature.
	 * 
	 * @param enablePullToRefresh
	 */
	public void setEnablePullToRefresh(boolean enablePullToRefresh)
	{
		this.enablePullToRefresh = enablePullToRefresh;
	}

	public static interface OnRefreshListener
	{
		public abstract void onRefresh();
	}
}
