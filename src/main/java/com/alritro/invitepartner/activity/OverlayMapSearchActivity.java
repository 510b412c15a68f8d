/*
 * Drives a location search screen that pairs a Baidu map with a paged result list and a grid of
 * popular locations. A typed query, a tapped popular location or a tapped map marker all go
 * through refresh, which sends the search request. Its result recenters the map, marks the
 * searched place and replaces or extends the list. The map's visible corners then feed a second
 * request whose points become markers, and each finished map move repeats that corner request. All
 * three requests call back into onTaskDone or onTaskAbort with task code 290, 291 or 2049, and the
 * isClickOne and isTheIcon flags carry state between a request and its callback.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alritro.net.task.TaskCallBack;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.alritro.invitepartner.BMapApiDemoApp;
import com.alritro.invitepartner.R;
import com.alritro.invitepartner.adapter.AllMapSearchItem;
import com.alritro.invitepartner.adapter.PlanSearchClickItem;
import com.alritro.invitepartner.adapter.PlanSearchItem1;
import com.alritro.invitepartner.data.AllHotLocation;
import com.alritro.invitepartner.data.AllMapGeo;
import com.alritro.invitepartner.data.AllMapGeoList;
import com.alritro.invitepartner.data.AllMapSearch;
import com.alritro.invitepartner.data.AllMapSearchList;
import com.alritro.invitepartner.data.AllSearch;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.img.zc.ImageCache;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.img.zc.Utils_4_Image;
import com.alritro.invitepartner.request.AllHotCategoryRequest;
import com.alritro.invitepartner.request.AllMapSearchAroundRequest;
import com.alritro.invitepartner.request.AllMapSearchRequest;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.ResizeViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地理搜索
 * 
 */

public class OverlayMapSearchActivity extends DefaultActivity implements
		View.OnClickListener, TaskCallBack, AdapterView.OnItemClickListener, ResizeViewPager.OnResizeListen {
	private static final String TAG = "OverlayMapSearchActivity";
	public static boolean isTheRefreshValue;
	private EditText plan_search_edit;
	private ImageView plan_search_clearns;
	private RelativeLayout plan_search_clearns_layout;
	private RelativeLayout order_click_iamge;

	private List<AllSearch> data;
	private ListView gridView;
	private AInviteGridAdapter adapter_grid;
	private ListView listView;
	private AInviteAdapter adapter;
	private AllMapSearchRequest task;
	private AllMapSearchAroundRequest taskAround;
	private ImageFetcher mImageFetcher;
	private String defaultStr;
	/**
	 * Set from the popular-location reply and the "more" footer; true while the footer should stay
	 * in the grid.
	 */
	private boolean hasMore;
	/**
	 * Guards the keyboard search action: set when a search is sent and cleared by either callback,
	 * so repeated search key presses send one request at a time.
	 */
	private boolean isClickOne;
	/**
	 * True when the last page held at least 30 rows; onMore only asks for another page while it is
	 * set.
	 */
	private boolean hasMoreList;
	/**
	 * Offset of the request in flight; refreshViewList reads it to choose between replacing and
	 * appending the list.
	 */
	private int offset;
	private double centerLat;
	private double centerLon;
	private String range_type;
	private BMapApiDemoApp application;
	//map object
	private MapView mMapView = null;
	private MapController mMapController = null;
	private MyOverlay mOverlay = null;
	/**
	 * Receives every item in the overlay after each marker refresh and each new current item.
	 */
	private ArrayList<OverlayItem> mItems = null;
	/**
	 * The highlighted marker for the searched or tapped place; marker diffs never remove or
	 * duplicate an item at its coordinates.
	 */
	private OverlayItem mCurItem = null;
	//map data
	private List<AllMapSearch> mapSearchList;
	
	@Override
	protected void doSomeThingForReSetCache() {
		// Hook from DefaultActivity: lets the image fetcher run its loads again after
		// onSomeThingForKillCache stopped them.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onSomeThingForKillCache() {
		// Stops pending image loads early and writes the cache out.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (BMapApiDemoApp)this.getApplication();
		// The map manager lives on the application object, so it is built and initialised only by
		// the first screen that needs it.
		if (application.mBMapManager == null) {
			application.mBMapManager = new BMapManager(this);
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			application.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
					new BMapApiDemoApp.MyGeneralListener());
		}
		
		setContentView(R.layout.activity_overlay_activity);
		Intent intent = getIntent();
		// The caller must supply a "defaultStr" extra; it is the first query and the initial
		// search text.
		defaultStr = intent.getExtras().getString("defaultStr");
		initSize();
		initLogin();
		initImageViewCon();
		initView();
		// initViewMap must run before initItemIcon, which attaches the overlay to mMapView.
		initViewMap();
		initItemIcon();
		requestHotLocation();
		plan_search_edit.setText(defaultStr);
		// Starts the first search (task code 290); its reply centers the map.
		refresh(defaultStr);
		// Hot locations are shown in rows of 4 on extra-high density or denser screens, 3
		// otherwise; onTaskDone and the "more" footer read this value.
		initDefaultSize = densityDpi_Default >= DisplayMetrics.DENSITY_XHIGH ? 4 : 3;
	}

	private int maxWidthText, ava_size;
	private TextView gridmore;
	private ResizeViewPager resizeallcontents;
	private int initDefaultSize;

	private void initSize() {
		ava_size = this.getResources().getDimensionPixelSize(
				R.dimen.map_avatar_size);
		// Text width left beside the avatar and three margins, less 5 px; for example 720 - 96 - 3
		// × 20 - 5 = 559 px.
		maxWidthText = screenW
				- ava_size
				- this.getResources().getDimensionPixelSize(
						R.dimen.all_invite_item_margin_left) * 3;
		maxWidthText = maxWidthText - 5;
	}

	private void initImageViewCon() {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				getApplicationContext(), TAG);
		// The memory cache gets 6 % of the available heap.
		cacheParams.setMemCacheSizePercent(0.06f);
		// The ImageFetcher takes care of loading images into our ImageView
		// children asynchronously
		mImageFetcher = new ImageFetcher(getApplicationContext());
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		plan_search_edit = (EditText) findViewById(R.id.plan_search_edit);
		plan_search_clearns = (ImageView) findViewById(R.id.plan_search_clearns);
		plan_search_clearns_layout = (RelativeLayout) findViewById(R.id.plan_search_clearns_layout);
		plan_search_clearns.setOnClickListener(this);
		plan_search_clearns_layout.setOnClickListener(this);
		resizeallcontents = (ResizeViewPager) findViewById(R.id.resizeallcontents);
		resizeallcontents.setActivityListen(this);
		order_click_iamge = (RelativeLayout) findViewById(R.id.order_click_iamge);
		gridView = (ListView) findViewById(R.id.order_click_grid);
		gridView.setFadingEdgeLength(0);
		gridView.setDividerHeight(0);
		footView = getLayoutInflater().inflate(R.layout.mapsearchfooter, null,
				false);
		// The footer holds the "more" control for the hot-location grid; it is removed once every
		// hot location is shown.
		gridView.addFooterView(footView);
		adapter_grid = new AInviteGridAdapter();
		gridView.setAdapter(adapter_grid);
		if (Utils_4_Image.hasGingerbread()) {
			gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		gridmore = (TextView) footView.findViewById(R.id.gridmore);
		gridmore.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.invitelistview);
		listView.setOnItemClickListener(this);
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		if (Utils_4_Image.hasGingerbread()) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		adapter = new AInviteAdapter();
		listView.setAdapter(adapter);

		plan_search_edit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Search, Enter (IME_NULL) and Done all submit; for these actions the
						// event counts as handled even when the text is empty or a search is
						// already pending.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| actionId == EditorInfo.IME_NULL
								|| actionId == EditorInfo.IME_ACTION_DONE) {
							String keyValue = plan_search_edit.getEditableText()
									.toString().trim();
							// Empty text sends nothing, and isClickOne blocks a second request
							// until the first reports back.
							if (!TextUtils.isEmpty(keyValue) && !isClickOne) {
								hideKeyboard();
								refresh(keyValue);
								isClickOne = true;
								// Hides the hot-location grid so the results and map are visible.
								gridView.setVisibility(View.GONE);
								order_click_iamge.setVisibility(View.GONE);
							}
							handled = true;
						}
						return handled;

					}
				});

		plan_search_edit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On press the cursor returns, the clear buttons show only if there is text, and
				// the hot-location grid reopens.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					plan_search_edit.setCursorVisible(true);
					String keyValue = plan_search_edit.getEditableText().toString().trim();
					if (!TextUtils.isEmpty(keyValue)){
						plan_search_clearns.setVisibility(View.VISIBLE);
						plan_search_clearns_layout.setVisibility(View.VISIBLE);
					}
					gridView.setVisibility(View.VISIBLE);
					order_click_iamge.setVisibility(View.VISIBLE);
				}
				// Returning false lets the EditText still handle the touch itself.
				return false;
			}
		});

		plan_search_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					// The cursor is placed right after the text just inserted.
					plan_search_edit.setSelection(start + count);
					// The clear buttons appear only while the grid is open, that is while the user
					// is editing.
					if (gridView.getVisibility() == View.VISIBLE) {
						plan_search_clearns.setVisibility(View.VISIBLE);
						plan_search_clearns_layout.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(plan_search_edit.getWindowToken(), 0);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// The map view follows the activity lifecycle and is resumed before super.onResume.
		mMapView.onResume();
		doSomeThingActivity();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void doSomeThingActivity() {
		// Relies on the static MainTabActivity.mainTabActivity being set.
		MainTabActivity.mainTabActivity.onRefreshUnCount();
	}

	private List<AllHotLocation.SearchData> albumHot;
	private List<AllHotLocation.SearchData> albumHotAll;
	private AllHotCategoryRequest allHotLocation;
	/**
	 * Asks for the popular locations (task code 2049) with no parameters; the request object is
	 * built once and reused through resetParam.
	 */
	private void requestHotLocation(){
		Map<String, String> param = new HashMap<String, String>();
		if (allHotLocation == null) {
			allHotLocation = new AllHotCategoryRequest(this, false, param);
			allHotLocation.setCallBack(this);
		} else {
			allHotLocation.resetParam(param, false);
		}
		allHotLocation.exe();
	}
	
	/**
	 * Requests the markers inside the box given by "lon,lat" strings for the south-west and
	 * north-east corners (task code 291).
	 */
	private void workList(String sw,String ne) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("sw", sw);
		param.put("ne", ne);
		if (taskAround == null) {
			taskAround = new AllMapSearchAroundRequest(this, false, param);
			taskAround.setCallBack(this);
		} else {
			taskAround.resetParam(param, false);
		}
		taskAround.exe();
	}

	/**
	 * A new query always starts at offset 0, so its reply replaces the list.
	 */
	private void refresh(String strLocation) {
		newWork(strLocation, 0, true);
	}

	private void onMore() {
		if (hasMoreList) {
			String keyValue = plan_search_edit.getEditableText().toString()
					.trim();
			// The next page starts after the records loaded; month section rows are not records.
			int records = 0;
			// Rows with typeItem 1 are section rows; for example 32 rows with 2 of them give
			// offset 30.
			for (AllMapSearch m : mapSearchList) {
				records += m.typeItem == 1 ? 0 : 1;
			}
			newWork(keyValue, records, true);
		}
	}

	private void newWork(String strLocation, int offset, boolean showBlocker) {
		// Kept so refreshViewList can tell a first page (0) from a following one.
		this.offset = offset;
		Map<String, String> param = new HashMap<String, String>();
		param.put("offset", offset + "");
		param.put("location", strLocation);
		// One request object is reused; showBlocker is passed on to it on each call.
		if (task == null) {
			task = new AllMapSearchRequest(this, showBlocker, param);
			task.setCallBack(this);
		} else {
			task.resetParam(param, showBlocker);
		}
		task.exe();
	}

	@Override
	public void onTaskAbort(int taskCode, int errCode, Object data) {
		if (isFinishing()) {
			return;
		}
		// Any failure frees the search action again.
		isClickOne = false;
		if (taskCode == 290) {
			// A failed search clears the marker-tap flag so the next search recenters the map.
			isTheIcon = false;
		}
		// With no data a generic error toast is shown; otherwise the message comes from the result
		// held by the request that failed.
		if (data == null){
			CustomToastUtils.makeText(this, R.drawable.failtoast, R.string.requesterr, 200).show();
		} else if(taskCode == 2049){
			AllHotLocation r = (AllHotLocation)allHotLocation.getResult();
			if(r != null){
				CustomToastUtils.makeText(this, R.drawable.failtoast,r.msg, 200).show();
			}	
		} else {
			CommonResult c = null;
			if (taskCode == 290) {
				c = (CommonResult)task.getResult();
			} else if(taskCode == 291){
				c = (CommonResult)taskAround.getResult();
			}
			Toast t = CustomToastUtils.makeText(this, R.drawable.failtoast,c.msg, 200);
			if(t != null){
				t.show();
			}
		}
	}

	@SuppressLint("Recycle")
	@Override
	public void onTaskDone(int taskCode, Object result) {
		// listView is set to null in onDestroy, so late replies after destruction are dropped.
		if (listView == null || isFinishing()) {
			return;
		}
		isClickOne = false;
		if (taskCode == 290) {//location
			String latS = ((AllMapSearchList)result).latitude;
			String lonS = ((AllMapSearchList)result).longitude;
			// An empty coordinate keeps the previous center value.
			if(!TextUtils.isEmpty(latS)){
				centerLat = Double.parseDouble(latS);
			}
			if (!TextUtils.isEmpty(lonS)) {
				centerLon = Double.parseDouble(lonS);
			}
			range_type = ((AllMapSearchList)result).range_type;
			// When the search came from a tapped marker, the map is not moved and the flag is
			// consumed; otherwise the map is recentered on the reply.
			if(!isTheIcon){
				initViewMapB();
			} else {
				isTheIcon = false;
			}
			refreshViewList(((AllMapSearchList)result).albumList);
		} else if (taskCode == 291){
			List<AllMapGeo> allIcon =((AllMapGeoList)result).albumList;
			// Creates the overlay and item list if they do not exist yet before the diff.
			initItemIcon();
			refreshMapIcon(allIcon);
		} else if (taskCode == 2049){//HOT
			albumHotAll = ((AllHotLocation)result).albumList;
			// The footer stays when at least one full row exists; for example 7 locations with
			// rows of 3 show 3 and keep "more", while 2 show 2 and drop it.
			isHasMore = albumHotAll.size() >= initDefaultSize;
			if(!isHasMore){
				gridView.removeFooterView(footView);
			}
			albumHot = albumHotAll.subList(0, albumHotAll.size() >= initDefaultSize ? initDefaultSize : albumHotAll.size());
			adapter_grid.notifyDataSetChanged();
		}
	}


	private void initViewMapB() {
		// Centers the map, makes the searched place the highlighted marker, then requests the
		// markers inside the new visible area.
		setCenterPoint(centerLat, centerLon);
		refreshCurrentItem(null, centerLat, centerLon,plan_search_edit.getEditableText()
				.toString().trim());
		getLeftBottomAndRightTop();
	}
	
	private void refreshViewList(List<AllMapSearch> al) {
		// A page of 30 or more rows means another page may follow.
		hasMoreList = al != null && al.size() >= 30;
		// A zero offset, or no list yet, replaces the rows; a later page is appended to them.
		if (mapSearchList != null && offset != 0) {
			mapSearchList.addAll(al);
		} else {
			mapSearchList = al;
		}
		adapter.notifyDataSetChanged();
	
	}

	@SuppressLint("Recycle")
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.item_avatar) {
			// The avatar view's tag holds its row position in mapSearchList.
			int tag = Integer.parseInt(v.getTag().toString());
			AllMapSearch ainvite = mapSearchList.get(tag);
			Intent intent = new Intent(this, PersonalSpaceActivity.class);
			intent.putExtra("U_avatarUrl", ainvite.avatar);
			intent.putExtra("U_nikename", ainvite.screen_name);
			intent.putExtra("U_id", ainvite.uid);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		} else if(v.getId() == R.id.isthetotop){
			// Cancels any touch in progress, then flips stack-from-bottom on and off, which
			// scrolls the list back to its top.
			listView.onTouchEvent(MotionEvent.obtain(SystemClock
					.uptimeMillis(), SystemClock.uptimeMillis(),
					MotionEvent.ACTION_CANCEL, 0, 0, 0));
			if (!listView.isStackFromBottom()) {
				listView.setStackFromBottom(true);
			}
			listView.setStackFromBottom(false);
		} else if(v.getId() == R.id.gridmore){
			if(albumHot == null || albumHotAll == null)
				return;
			// Each press reveals one more row; for example with 7 locations and rows of 3 the
			// sizes go 3, 6, then 7 with the footer removed.
			int cuSize = albumHot.size()+initDefaultSize;
			isHasMore = albumHotAll.size()>=cuSize;
			albumHot = albumHotAll.subList(0, isHasMore ? cuSize : albumHotAll.size());
			if(!isHasMore){
				gridView.removeFooterView(footView);
			}
			adapter_grid.notifyDataSetChanged();
		} else if(v.getId() == R.id.textv || v.getId() == R.id.textv1
				|| v.getId() == R.id.textv2 || v.getId() == R.id.textv3){
			// Hot-location views carry the location text in their tag; a tap fills the search box
			// and searches it.
			String str = v.getTag().toString();
			if(!TextUtils.isEmpty(str)){
				plan_search_edit.setText(str);
				refresh(str);
				gridView.setVisibility(View.GONE);
				order_click_iamge.setVisibility(View.GONE);
			}
		} else if(v.getId() == R.id.plan_search_clearns_layout
				|| v.getId() == R.id.plan_search_clearns){
			// Clearing the text hides both clear buttons; it does not send a search.
			plan_search_edit.setText("");
			plan_search_clearns_layout.setVisibility(View.GONE);
			plan_search_clearns.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(mapSearchList == null || mapSearchList.size() == 0)
			return;
		// Header rows shift adapter positions, so they are subtracted to index mapSearchList.
		int titlecount = listView.getHeaderViewsCount();
		if(titlecount > 0){
			position -= titlecount;
		}
		if(position < mapSearchList.size() && position >= 0){
			AllMapSearch ainvite = mapSearchList.get(position);
			if(ainvite.typeItem == 1){
				// section items are not clickable
			} else if (ainvite.type.equals("des") || ainvite.type.equals("dep")) {
				Intent intent = new Intent(this,
						InviteDetailActivity.class);
				intent.putExtra("sticky_id", ainvite.id);
				intent.putExtra("contents", ainvite.title);

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			} else {
				Intent intent = new Intent(this,
						PersonalSpaceActivity.class);
				intent.putExtra("U_avatarUrl", ainvite.avatar);
				intent.putExtra("U_nikename", ainvite.screen_name);
				intent.putExtra("U_id", ainvite.uid);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		}
	}

	private class AInviteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Both adapters fall back to 0 rows (and an Integer item) while their list is still
			// null.
			return mapSearchList == null ? 0 : mapSearchList.size();
		}

		@Override
		public Object getItem(int position) {
			return mapSearchList == null ? 0 : mapSearchList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override  
	    public int getItemViewType(int position) {  
		    AllMapSearch oItem = mapSearchList.get(position);  
	        // Section rows use view type 0 and records type 1, so a recycled view always matches
	        // the class it is cast to below.
	        return oItem.typeItem == 1 ? 0 : 1;  
	    }  
	                  
	    @Override  
	    public int getViewTypeCount() {  
	        return 2;  
	    }  

		@Override
		public View getView(int position, View cache, ViewGroup parent) {
			View statusView;
			AllMapSearch oItem = mapSearchList.get(position);
			if(oItem.typeItem == 1){
				PlanSearchItem1 holderView1;
				if (cache == null) {
					holderView1 = new PlanSearchItem1(getApplicationContext());
					statusView = holderView1;
				} else {
					holderView1 = (PlanSearchItem1) cache;
					statusView = holderView1;
				}
				holderView1.update(oItem);
			} else {
				AllMapSearchItem holderView;
				if (cache == null) {
					holderView = new AllMapSearchItem(getApplicationContext(), OverlayMapSearchActivity.this,false,ava_size);
					statusView = holderView;
				} else {
					holderView = (AllMapSearchItem) cache;
					statusView = holderView;
				}
				holderView.update(mapSearchList.get(position), mImageFetcher, position, maxWidthText);
			}
			// Binding the last row asks for the next page.
			if (position == getCount() - 1) {
				onMore();
			}
			return statusView;
		}
	}
	
	private class AInviteGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return albumHot == null ? 0 : albumHot.size();
		}

		@Override
		public Object getItem(int position) {
			return albumHot == null ? 0 : albumHot.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View cache, ViewGroup parent) {
			PlanSearchClickItem holderView;
			if (cache == null) {
				holderView = new PlanSearchClickItem(OverlayMapSearchActivity.this,
						OverlayMapSearchActivity.this);
			} else {
				holderView = (PlanSearchClickItem) cache;
			}
			holderView.update(albumHot.get(position));
			return holderView;
		}
	}


	/**
	 * isTheIcon is set by a marker tap and tells the next search reply not to move the map.
	 */
	private boolean isHasMore,isTheIcon = false;
	private View footView;

	@Override
	public void onDestroy() {
		mMapView.destroy();
		
		mImageFetcher.clearCache();
		mImageFetcher.closeCache();
		if (task != null) {
			// Stops the request from showing its loading dialog after the screen is gone.
			task.setLoadDialog(false);
		}
		task = null;
		data = null;
		listView = null;
		adapter = null;
		lp = null;
		super.onDestroy();
		System.gc();
	}
	
	
	/**
	 * 
	 * 以下是地图控制方法
	 * 
	 */

	/**
	 * 地图初始化操作
	 */
	private void initViewMap() {
			// The map starts at zoom level 10 and accepts clicks.
			mMapView = (MapView)findViewById(R.id.bmapView);
			mMapController = mMapView.getController();
			/**
			 * 设置地图是否响应点击事件 . 
			 */
			mMapController.enableClick(true);
			/**
			 * 设置地图缩放级别
			 */
			mMapController.setZoom(10);
			
			MKMapViewListener mk = new MKMapViewListener(){

				@Override
				public void onClickMapPoi(MapPoi arg0) {
				}

				@Override
				public void onGetCurrentMap(Bitmap arg0) {
				}

				@Override
				public void onMapAnimationFinish() {
				}

				@Override
				public void onMapLoadFinish() {
				}

				@Override
				public void onMapMoveFinish() {
					// After each finished move or drag the markers are requested again for the new
					// visible area.
					getLeftBottomAndRightTop();
				}
				
			};
			mMapView.regMapViewListener(application.mBMapManager, mk);
	}
	
	/**
	 * 初始化各种位图资源
	 */
	private void initItemIcon() {
		
		// Built once with the plain marker icon and added to the map's overlays; later calls only
		// ensure mItems exists.
		if (mOverlay == null) {
			mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_marka),
					mMapView);
			//添加ItemizedOverlay实例到mMapView
			mMapView.getOverlays().add(mOverlay);
		}

		// 准备overlay 数据
		if (mItems == null) {
			mItems = new ArrayList<OverlayItem>();
		}
	}
 
	/**
	 * 刷新周边图标
	 * @param allIcon
	 */
	private void refreshMapIcon(List<AllMapGeo> allIcon) {
	
		//前后列表对比
		ArrayList<OverlayItem> mItemsYet = mOverlay.getAllItem();
		ArrayList<OverlayItem> mItemsNew = new ArrayList<OverlayItem>();
		for(int i = 0 ;i < allIcon.size();i++){
			AllMapGeo aM = allIcon.get(i);
			// Coordinates come as decimal strings and are stored as degrees × 1E6 truncated to
			// int, for example 39.915 becomes 39915000.
			double latAm = Double.parseDouble(aM.latitude);
			double lonAm = Double.parseDouble(aM.longitude);
			GeoPoint p1 = new GeoPoint((int) (latAm * 1E6),(int) (lonAm * 1E6));
			OverlayItem item = new OverlayItem(p1, aM.location, aM.location);
			mItemsNew.add(item);
		}
		//去掉重复新地址,相同
		ArrayList<OverlayItem> mHas = new ArrayList<OverlayItem>();
		// mHas ends up holding the shown items not in the new reply, and mNew the reply items not
		// yet shown; both removeAll calls rely on OverlayItem.equals.
		mHas.addAll(mItemsYet);
		ArrayList<OverlayItem> mNew = new ArrayList<OverlayItem>();
		mNew.addAll(mItemsNew);
		mHas.removeAll(mItemsNew);
		for(OverlayItem mOne : mHas){
			// An item at the current item's coordinates is left as it is, so the highlighted
			// marker is not removed or doubled.
			if (mCurItem == null
					|| (mCurItem.getPoint().getLatitudeE6() != mOne.getPoint().getLatitudeE6()
					|| mCurItem.getPoint().getLongitudeE6() != mOne.getPoint().getLongitudeE6())) {
				mOverlay.removeItem(mOne);	
			}
		}
		
		mNew.removeAll(mItemsYet);
		for(OverlayItem mOne : mNew){
			if (mCurItem == null
					|| (mCurItem.getPoint().getLatitudeE6() != mOne.getPoint().getLatitudeE6()
					|| mCurItem.getPoint().getLongitudeE6() != mOne.getPoint().getLongitudeE6())) {
				mOverlay.addItem(mOne);	
			}
		}

		mItems.addAll(mOverlay.getAllItem());
		// Removing and re-adding the current item puts it after the others in the overlay.
		if (mCurItem != null){
			mOverlay.removeItem(mCurItem);
			mOverlay.addItem(mCurItem);
		}
		mMapView.refresh();
	}
	
	/**
	 * 设置当前中心位置
	 * @param lat
	 * @param lon
	 */
	private void setCenterPoint(double lat,double lon){
		// Converts degrees to the map's E6 integers, truncating as in refreshMapIcon.
		GeoPoint p = new GeoPoint((int) (lat * 1E6),(int) (lon * 1E6));
		mMapController.setCenter(p);
	}
	
	/**
	 * 刷新当前对象坐标位置
	 * @param curItem
	 */
	private void refreshCurrentItem(OverlayItem curItem,double lat,double lon,String dValue){
		
		// The previously highlighted item gets the plain marker back before a new one is chosen.
		if(mCurItem != null){
			mCurItem.setMarker(getResources().getDrawable(R.drawable.icon_marka));
			mOverlay.removeItem(mCurItem);
			mOverlay.addItem(mCurItem);
		}
		
		// Without a tapped item, a new one is made at lat/lon titled with dValue; a tapped item
		// ignores lat, lon and dValue.
		if (curItem == null) {
			GeoPoint p1 = new GeoPoint((int) (lat * 1E6),(int) (lon * 1E6));
			OverlayItem item = new OverlayItem(p1, dValue, dValue);
			item.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
			mCurItem = item;
			mOverlay.addItem(item);
			mItems.addAll(mOverlay.getAllItem());
		} else {
			mCurItem = curItem;
			mOverlay.removeItem(curItem);
			mCurItem.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
			mOverlay.addItem(mCurItem);
		}
		mMapView.refresh();
	}
	

	
	 //ItemizedOverlay的子类，完成地图标注功能
    public class MyOverlay extends ItemizedOverlay<OverlayItem>{
		
    	public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		/**
		 * 单击地图事件响应方法
		 */
		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			return false;
		}
		
		/**
		 * 单击当前标注事件响应方法
		 */
		@Override
		public boolean onTap(int index) {
			// Highlights the tapped marker, flags the tap so the following search keeps the map
			// where it is, and sends its title to the handler, which searches for it.
			OverlayItem im = getItem(index);
			refreshCurrentItem(im, 0, 0,"");
			isTheIcon = true;
			Message msg = new Message();
			msg.obj = im.getTitle();
			msg.what = 2;
			hd.sendMessage(msg);
			return true;
		}
	}  
	
    private Handler hd = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			// Message 1 hides the cursor and clear buttons; message 2 puts the text in the search
			// box and searches for it.
			switch (msg.what) {
			case 1:
				plan_search_edit.setCursorVisible(false);
				plan_search_clearns.setVisibility(View.GONE);
				plan_search_clearns_layout.setVisibility(View.GONE);
				break;
			case 2:
				plan_search_edit.setText(msg.obj.toString());
				refresh(msg.obj.toString());
				break;
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
    	
    };
    
    /**
     * 初始化化左边，右边点经纬度坐标，供刷新图标周边使用
     * 确定左下方和右上方的经纬度坐标
     */
    private void getLeftBottomAndRightTop(){
    	  // 获取地图的中心点坐标  
        Point pCenter = mMapView.getCenterPixel();  
          // 确定左下方和右上方的经纬度坐标  
        Point blPoint = new Point(1, 2 * pCenter.y - 1);  
        // The center pixel doubled gives the view size; with center (360, 500) the corners are (1,
        // 999) bottom-left and (719, 1) top-right.
        Point trPoint = new Point(2 * pCenter.x - 1, 1);
        GeoPoint blgeoPoint = mMapView.getProjection().fromPixels(blPoint.x,blPoint.y);
        GeoPoint trgeoPoint = mMapView.getProjection().fromPixels(trPoint.x,trPoint.y);
        // Each corner is sent as "longitude,latitude" in degrees, E6 values divided by 1e6.
        workList(blgeoPoint.getLongitudeE6()/1e6 + "," + blgeoPoint.getLatitudeE6()/1e6,
        		trgeoPoint.getLongitudeE6()/1e6 + "," + trgeoPoint.getLatitudeE6()/1e6);
    }
    
	@Override
	public void onResize(int w, int h, int oldw, int oldh) {
		// A height gain of more than 90 px, for example 800 to 900, posts message 1 to hide the
		// cursor and clear buttons.
		if ((h-oldh)>90) {
			hd.sendEmptyMessage(1);
		}
	}
	
	 @Override
	public void onBackPressed() {
		// backPress from DefaultActivity runs before the default back handling.
		backPress();
		super.onBackPressed();
	}

}
