/*
 * Shows a grid of avatars for plans that match a place and a time range taken from the launching
 * intent, and opens the tapped user's personal space. The first window focus schedules the first
 * search. Later pages use the current list size as offset and are requested either by
 * pull-to-refresh or when getView reaches a trigger row while isMore is set. onTaskDone appends
 * each page to albumList_, which the inner adapter reads directly, shifting every position by four
 * zero-height spacer cells. The grid's first layout fixes the cell height, which also becomes the
 * requested image size.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.config.DisplayUnit;
import com.alritro.invitepartner.data.OneItemPlan_;
import com.alritro.invitepartner.data.PlanSearchList;
import com.alritro.invitepartner.img.zc.ImageCache;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.img.zc.Utils_4_Image;
import com.alritro.invitepartner.request.PlanSearchListRequest;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.OtherBoot;
import com.alritro.invitepartner.utils.PullToRefresh;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SamePlanActivity extends DefaultActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, TaskCallBack, PullToRefresh.UpdateHandle {

	/**
	 * Created on the first search and reused afterwards, with new parameters passed through
	 * resetParam.
	 */
	private PlanSearchListRequest task_search;

	private AInviteAdapter adapter;
	/**
	 * Holds the results of all pages so far; it stays null until the first page arrives, which
	 * keeps the adapter count at zero.
	 */
	private List<OneItemPlan_> albumList_;
	private GridView gridView;
	private static final String TAG = "SamePlanActivity";
	private ImageFetcher mImageFetcher;
	/**
	 * Set only when the last page had at least 30 entries, and cleared as soon as a new request
	 * starts, so each page is requested once.
	 */
	private boolean isMore;
	/**
	 * Starts as the grid_item_width dimension and is overwritten by setItemHeight with the
	 * measured cell size.
	 */
	private int grid_item_width;
	/**
	 * Seconds since the epoch, kept as strings; they are sent as request parameters and multiplied
	 * by 1000 to build the title dates.
	 */
	private String startTime, endTime;

	private TextView titletexte;
	private String dataValue;
	private int grid_space;
	private ImageView title_bar_left;

	@Override
	protected void doSomeThingForReSetCache() {
		// Clears the early-exit flag so that queued image loads run again.
		mImageFetcher.setExitTasksEarly(false);

	}

	@Override
	protected void onSomeThingForKillCache() {
		// Makes pending image work stop early, then flushes the fetcher's cache.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.allplan_4_search);
		Intent intent = this.getIntent();
		// getExtras() must be non-null and carry all three keys; startTime and endTime must parse
		// as longs in initView.
		startTime = intent.getExtras().getString("startTime");
		endTime = intent.getExtras().getString("endTime");
		dataValue = intent.getExtras().getString("dataValue");

		grid_item_width = getResources().getDimensionPixelSize(
				R.dimen.grid_item_width);
		grid_space = getResources().getDimensionPixelSize(
				R.dimen.grid_space);
		// initImageViewCon runs before initView so that mImageFetcher exists before the adapter
		// can load any image.
		initLogin();
		initImageViewCon();
		initView();
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		title_bar_left = (ImageView) findViewById(R.id.title_bar_left);
		title_bar_left.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.order_form_grid);
		adapter = new AInviteAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		if (Utils_4_Image.hasGingerbread()) {
			gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		gridView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Layout fires many times, and the zero check sizes the cells only once.
						// Division binds first: a 1080-pixel grid with an 8-pixel grid_space gives
						// 1080/4 - 8 = 262.
						if (adapter.getItemHeight() == 0) {
							final int columnWidth = gridView.getWidth() / 4-grid_space;
							adapter.setItemHeight(columnWidth);
						}
					}
				});

		 titletexte = (TextView) findViewById(R.id.titletexte);
		 
		 Date date_f = new Date();
         Date date_t = new Date();
         // Date.getMonth is zero-based, hence the +1. The title reads month/day-month/day,
         // followed by the arrive-at text and the place.
         date_f.setTime(Long.parseLong(startTime)*1000);
         
         String itemValue_ = new StringBuilder().append((date_f.getMonth()+1)).append("/").
 						append(date_f.getDate()).append("-")
 						.toString();
        
         date_t.setTime(Long.parseLong(endTime)*1000);
         itemValue_ = new StringBuilder(itemValue_).append(date_t.getMonth()+1).append("/").
        	                                      append(date_t.getDate()).append(getString(R.string.my_plan_arrive_at)).append(dataValue).toString();
        	
         // Measured text width in pixels, compared below with the room left beside the back
         // arrow's bitmap width.
         int dataLength = (int)DisplayUnit.getTextViewLength(titletexte,itemValue_);
         final Bitmap special_before_bg2=BitmapFactory.decodeResource(getResources(), R.drawable.back_hl);
         int bitlength = special_before_bg2.getWidth();
         
         // Shrink the title when it does not fit beside the back button
         if(dataLength>(screenW-bitlength - OtherBoot.dip2px(this, 25.0f))){
        	 titletexte.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
         }
		 
		titletexte.setText(itemValue_);
		
	}
	// 缓存配置
	private void initImageViewCon() {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				getApplicationContext(), "SamePlanActivity");
		cacheParams.setMemCacheSizePercent(0.06f);

		mImageFetcher = new ImageFetcher(getApplicationContext());
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_bar_left) {
			backPress();
		}
	}

	@Override
	public void onStart() {

		super.onStart();
	}
	private Handler mHandler;
	private boolean isFirst;
	// 刷新
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// The search runs 250 ms after the first focus gain only; later focus changes do
			// nothing, and the runnable drops the handler once it has run.
			if (!isFirst) {
				isFirst = true;
				mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						newWorkForSearch(true);
						mHandler.removeCallbacks(this);
						mHandler = null;
					}
				}, 250);
			}
		}
	}
	@Override
	public void onUpdate() {
		
		// Pull-to-refresh does not reload: it asks for the page after the albums already held,
		// without a progress dialog.
		newWorkForSearch(false);
	}

	// 获取数据
	private void newWorkForSearch(boolean showPro) {
		// Cleared before the request so that getView's trigger row cannot start a second request
		// while this one is pending; onTaskDone sets it again.
		isMore = false ;
		Map<String, String> param = new HashMap<String, String>();
		param.put("at", dataValue);
		param.put("start",startTime);
		param.put("end",endTime);
		// The offset is the number of albums already held, so 30 loaded albums request from 30.
		param.put("offset", albumList_ == null ? "0" : albumList_.size() + "");
		if (task_search == null) {
			task_search = new PlanSearchListRequest(this, showPro, param);
			task_search.setCallBack(this);
		} else
			task_search.resetParam(param, showPro);
		task_search.exe();

	}

	@Override
	public void onTaskAbort(int taskCode, int errCode, Object data) {
		// Only a null data object shows the generic error toast; other failures show nothing.
		if (!isFinishing()) {
			if (data == null) {
				CustomToastUtils.makeText(this, R.drawable.failtoast,
						R.string.requesterr, 200).show();
			} 
		}
	}

	@Override
	public void onTaskDone(int taskCode, Object result) {

		if (!isFinishing()) {

			if (gridView != null) {
				PlanSearchList planResult = ((PlanSearchList) result);
				List<OneItemPlan_> albums = planResult.albumList_;

				// A full page of 30 or more means another page may exist.
				if (albums.size() >= 30)
					isMore = true;

				if (albumList_ == null)
					albumList_ = albums;
				else
					albumList_.addAll(albums);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/** 背压 */
	@Override
	public void onBackPressed() {
		backPress();

		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Turns off the task's loading dialog before the reference is dropped.
		if (task_search != null) {
			task_search.setLoadDialog(false);
			task_search = null;
		}
		mImageFetcher.clearCache();
		mImageFetcher.closeCache();
		mImageFetcher = null;

		albumList_ = null;
		gridView = null;
		lp = null;
		adapter=null;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0-3 are the spacer cells, so the album index is position minus 4; taps on
        // spacers do nothing.
        if(position>=4){
		Intent intent = new Intent(this, PersonalSpaceActivity.class);
		intent.putExtra("U_avatarUrl", albumList_.get(position - 4).avatar);
		intent.putExtra("U_id", albumList_.get(position - 4).uid);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
	}

	private class AInviteAdapter extends BaseAdapter {
		private Context mContext;
		private int mItemHeight;
		private AbsListView.LayoutParams mImageViewLayoutParams;
		private int mNums;

		public AInviteAdapter(Context context) {

			mContext = context;
			mImageViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.MATCH_PARENT);
			// Number of leading spacer cells, matching the quarter-width columns computed in
			// initView.
			mNums = 4;

		}

		public int getItemHeight() {
			return mItemHeight;
		}

		@Override
		public int getCount() {
			// Adds the spacer cells, so 30 albums give a count of 34; with no list yet the grid is
			// empty, spacers included.
			return albumList_ == null ? 0 : albumList_.size() + mNums;
		}

		@Override
		public Object getItem(int position) {
			// Spacer positions and an empty list return Integer 0 rather than an album.
			return (albumList_ == null || position < mNums ? 0 : albumList_
					.get(position - mNums));
		}

		@Override
		public long getItemId(int position) {
			return (position < mNums ? 0 : position - mNums);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Separate view types keep spacer Views and ImageViews from being recycled into each
		 * other, and the ImageView cast below depends on this.
		 */
		@Override
		public int getItemViewType(int position) {
			return (position < mNums ? 1 : 0);
		}

		@Override
		public View getView(int position, View cache, ViewGroup patent) {

			// The first row is an empty spacer row of zero height
			if (position < mNums) {
				if (cache == null) {
					cache = new View(mContext);
				}
				cache.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, 0));
				return cache;
			}

			View TmpCache = cache;
			ImageView imageView;
			
			if(TmpCache==null){
				imageView = new ImageView(mContext);
				TmpCache = imageView;
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(mImageViewLayoutParams);
            }else{
            	imageView = (ImageView) cache;
            }
			
			// Views created before setItemHeight keep the old params; swapping in the current
			// params resizes them.
			if (imageView.getLayoutParams().height != mItemHeight) {
				imageView.setLayoutParams(mImageViewLayoutParams);
			}

			// Requests a square image of grid_item_width, which setItemHeight has set to the cell
			// height.
			mImageFetcher.loadImage(albumList_.get(position - mNums).avatar,
					imageView, grid_item_width, grid_item_width, 1, true);

			// The trigger row lies four before the last. With 30 albums getCount is 34, so
			// position 29 (album index 25) requests the next page.
			if (isMore && position == getCount() - 1 - 4) {
				newWorkForSearch(true);
			}
			return TmpCache;
		}

		public void setItemHeight(int height) {
	        if (height == mItemHeight) {
	            return;
	        }
	        mItemHeight = height;
	        // A new params object makes the height check in getView see a change, and
	        // notifyDataSetChanged redraws existing cells at the new size.
	        mImageViewLayoutParams =
	                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
	        grid_item_width = height;
	        notifyDataSetChanged();
	    }

	}

}
