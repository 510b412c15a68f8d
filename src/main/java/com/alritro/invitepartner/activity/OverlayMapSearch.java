/*
 * Screen that searches places by keyword and shows the results both as a list and as markers on a
 * Baidu map. A keyword, whether typed, taken from the hot-location grid or taken from a tapped
 * marker, goes to newWork. The search response (task code 290) fills the list, recenters the map
 * and marks the searched place, and the visible map bounds are then sent to a second request (291)
 * whose results are merged into the single overlay as markers. A third request (2049), issued once
 * at creation, fills the hot-location grid, which grows by initDefaultSize rows per tap on its
 * footer. All network results return through onTaskDone or onTaskAbort, which branch on the task
 * code, and the handler hd carries keyboard-collapse and marker-tap events back into the UI.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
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
import com.alritro.invitepartner.utils.LocalRelativeLayout;
import com.alritro.invitepartner.utils.ResizeViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, item-click, network-callback and resize listener, so every view and
 * request wired below reports back to methods of this activity.
 */
public class OverlayMapSearch extends DefaultActivity implements View.OnClickListener, TaskCallBack, AdapterView.OnItemClickListener, ResizeViewPager.OnResizeListen {
	private static final String TAG = "OverlayMapSearch";
	private BMapApiDemoApp application;
	public static boolean isTheRefreshValue;
	private RelativeLayout isThePadding;
	private ListView listView, gridView;
	private EditText plan_search_edit;
	private ImageView plan_search_clearns;
	private RelativeLayout plan_search_clearns_layout;
	private ListAdapter adapter;
	private GridAdapter adapter_grid;
	private RelativeLayout order_click_iamge;
	private View footView;
	private TextView gridmore;
	/**
	 * Center of the latest search result, parsed from the response's latitude and longitude
	 * strings; initViewMapB centers the map and places the search marker there.
	 */
	private double centerLat, centerLon;
	private String range_type;
	/**
	 * albumHot is the displayed prefix of albumHotAll, taken with subList, so it is a view over
	 * the full list rather than a copy; the grid adapter reads only albumHot.
	 */
	private List<AllHotLocation.SearchData> albumHot, albumHotAll;
	private int initDefaultSize;// <320时表示3个数据，否则表示4个数据
	/**
	 * True while the grid footer should stay, meaning more hot items may still be revealed.
	 */
	private boolean isHasMore;
	private ImageFetcher mImageFetcher;
	private List<AllSearch> data;

	// 有需要被还原的缓存条目
	@Override
	protected void doSomeThingForReSetCache() {
		// Clears the flag that onSomeThingForKillCache sets; the two hooks toggle the same flag on
		// the shared fetcher.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onSomeThingForKillCache() {
		// Sets the exit-early flag and flushes the fetcher's cache; doSomeThingForReSetCache
		// clears the flag again.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	/**
	 * 地图资料
	 */
	private MapView mMapView = null;
	private MapController mMapController = null;
	/**
	 * The one marker overlay for this map, created lazily by initItemIcon; it holds both the
	 * bounds-query markers and the current place marker.
	 */
	private MyOverlay mOverlay = null;
	private ArrayList<OverlayItem> mItems = null;
	/**
	 * The highlighted place marker (icon_gcoding); every other marker uses icon_marka.
	 * refreshMapIcon leaves any marker at these coordinates untouched.
	 */
	private OverlayItem mCurItem = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (BMapApiDemoApp) this
				.getApplication();
		// The map manager lives on the application object, so it is created and initialized once
		// and then shared; this runs before setContentView, so it is ready before the layout with
		// the map view is inflated.
		if (application.mBMapManager == null) {
			application.mBMapManager = new BMapManager(this);
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			application.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
					new BMapApiDemoApp.MyGeneralListener());
		}
		setContentView(R.layout.activity_overlay);
		// Order matters: initViewMap must run before initItemIcon, which builds the overlay on
		// mMapView, and before any response can reach the map methods.
		initSize();
		initLogin();
		initImageViewCon();
		initView();
		initViewMap();
		initItemIcon();
		requestHotLocation();
		// Decides how many hot items one grid page shows: 4 at xhdpi (320 dpi) or higher,
		// otherwise 3.
		initDefaultSize = densityDpi_Default >= DisplayMetrics.DENSITY_XHIGH ? 4 : 3;
	}

	private int ava_size, maxWidthText;

	private void initSize() {
		ava_size = getResources().getDimensionPixelSize(
				R.dimen.map_avatar_size);
		// Text width left beside the avatar is the screen width minus the avatar size minus three
		// item margins, less 5 more pixels. For example 720 - 90 - 3*20 - 5 = 565 pixels.
		maxWidthText = screenW
				- ava_size
				- getResources().getDimensionPixelSize(
						R.dimen.all_invite_item_margin_left) * 3;
		maxWidthText = maxWidthText - 5;
	}

	private void initImageViewCon() {
		// Image cache named after this screen; the fetcher built next is passed to every result
		// row in ListAdapter.getView.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				getApplicationContext(), "OverlayMapSearch");
		cacheParams.setMemCacheSizePercent(0.06f);

		mImageFetcher = new ImageFetcher(getApplicationContext());
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	}

	private ResizeViewPager resizeallcontents;

	@SuppressLint("InlinedApi")
	private void initView() {
		plan_search_edit = (EditText) findViewById(R.id.plan_search_edit);
		plan_search_clearns = (ImageView) findViewById(R.id.plan_search_clearns);
		plan_search_clearns_layout = (RelativeLayout) findViewById(R.id.plan_search_clearns_layout);
		plan_search_clearns.setOnClickListener(this);
		plan_search_clearns_layout.setOnClickListener(this);

		resizeallcontents = (ResizeViewPager) findViewById(R.id.resizeallcontents);
		// Registers this activity for size changes, which onResize uses to detect the soft
		// keyboard closing.
		resizeallcontents.setActivityListen(this);

		isThePadding = (RelativeLayout) findViewById(R.id.isThePadding);
		order_click_iamge = (RelativeLayout) findViewById(R.id.order_click_iamge);
		// The hot-location list. Its footer holds the "more" button gridmore, and the footer is
		// removed once every hot item is shown.
		gridView = (ListView) findViewById(R.id.order_click_grid);
		gridView.setFadingEdgeLength(0);
		gridView.setDividerHeight(0);
		footView = getLayoutInflater().inflate(R.layout.mapsearchfooter, null,
				false);
		// The footer is added before setAdapter, as ListView requires on older platform versions.
		gridView.addFooterView(footView);
		adapter_grid = new GridAdapter();
		gridView.setAdapter(adapter_grid);

		if (Utils_4_Image.hasGingerbread()) {
			gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		// 设置footerView
		gridmore = (TextView) footView.findViewById(R.id.gridmore);
		gridmore.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.invitelistview);
		listView.setOnItemClickListener(this);
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);

		if (Utils_4_Image.hasGingerbread()) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		adapter = new ListAdapter();
		listView.setAdapter(adapter);

		// Search, enter or done on the keyboard starts a keyword search. isClickOne blocks a
		// second search until onTaskDone or onTaskAbort clears it, and the grid panel is hidden so
		// the results list shows. Each of these actions is reported handled, even with an empty
		// keyword, so the editor runs no default action.
		plan_search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_NULL
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					String keyValue = plan_search_edit.getEditableText()
							.toString().trim();
					if (!TextUtils.isEmpty(keyValue)) {
						if (!isClickOne) {
							hideKeyboard();
							refresh(keyValue);
							isClickOne = true;
							gridView.setVisibility(View.GONE);
							order_click_iamge.setVisibility(View.GONE);
						}
					}
					handled = true;
				}
				return handled;
			}
		});

		// Touching the box opens the search panel. It removes the bottom padding that handler case
		// 1 restores, shows the clear button only when there is text, and shows the hot grid.
		plan_search_edit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					plan_search_edit.setCursorVisible(true);
					if (isThePadding.getPaddingBottom() > 0) {
						isThePadding.setPadding(0, 0, 0, 0);
					}
					String keyValue = plan_search_edit.getEditableText()
							.toString().trim();

					if (!TextUtils.isEmpty(keyValue)) {
						plan_search_clearns.setVisibility(View.VISIBLE);
						plan_search_clearns_layout.setVisibility(View.VISIBLE);
					}
					gridView.setVisibility(View.VISIBLE);
					order_click_iamge.setVisibility(View.VISIBLE);
				}
				// Returns false so the EditText still gets the touch and handles focus and the
				// cursor as usual.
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

					// The clear button is shown only while the grid panel is open, so text changes
					// made while the panel is hidden, such as setText from a marker tap, leave it
					// hidden.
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
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		// Flags 0 hides the keyboard whether it was shown implicitly or explicitly.
		imm.hideSoftInputFromWindow(plan_search_edit.getWindowToken(), 0);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// The map view is resumed before super.onResume, mirroring onPause, where the map is
		// paused first.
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
		MainTabActivity.mainTabActivity.onRefreshUnCount();
	}

	private AllHotCategoryRequest allHotLocation;

	/**
	 * 1.加载集合热门列表网络请求
	 */
	private void requestHotLocation() {
		Map<String, String> param = new HashMap<String, String>();
		// The request object is created once and reused; later calls only reset its parameters.
		// The parameter map is empty, so every call fetches the same hot list.
		if (allHotLocation == null) {
			allHotLocation = new AllHotCategoryRequest(this, true, param);
			allHotLocation.setCallBack(this);
		} else {
			allHotLocation.resetParam(param, false);
		}
		allHotLocation.exe();
	}

	private AllMapSearchAroundRequest taskAround;

	/**
	 * 2.加载地图可视范围内的标记
	 */
	private void workList(String sw, String ne) {
		// sw and ne are "longitude,latitude" strings for the bottom-left and top-right corners,
		// built by getLeftBottomAndRightTop. Results arrive in onTaskDone under code 291.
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
	 * 搜索刷新
	 */
	private void refresh(String strLocation) {
		// Offset 0 makes refreshViewList replace the list instead of appending to it.
		newWork(strLocation, 0, true);
	}

	/**
	 * 下一页
	 */
	private void onMore() {
		// hasMoreList is true only when the last page returned 30 or more rows. For example, with
		// 30 rows of which 2 have typeItem 1, records is 28 and the next request asks for offset
		// 28.
		if (hasMoreList) {
			String keyValue = plan_search_edit.getEditableText().toString().trim();
			// The next page starts after the records loaded; month section rows are not records.
			int records = 0;
			for (AllMapSearch m : mapSearchList) {
				records += m.typeItem == 1 ? 0 : 1;
			}
			newWork(keyValue, records, true);
		}
	}

	private AllMapSearchRequest task;
	private int offset;

	private void newWork(String strLocation, int offset, boolean showBlocker) {
		// Stored so that refreshViewList can tell a first page (0, replace) from a later page
		// (append).
		this.offset = offset;
		Map<String, String> param = new HashMap<String, String>();
		param.put("offset", offset + "");
		param.put("location", strLocation);
		// The one search request is reused; resetParam swaps in the new keyword and offset before
		// exe runs it again.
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
		// Clears the search guard on any failure; for code 290 it also clears isTheIcon, so the
		// next search result recenters the map.
		if (!isFinishing()) {
			isClickOne = false;
			if (taskCode == 290) {
				isTheIcon = false;
			}
			// With no data a generic error toast shows. Otherwise the message comes from the
			// failed request's own result, picked by task code: 2049 is the hot list, 290 the
			// keyword search and 291 the map bounds.
			if (data == null) {
				CustomToastUtils.makeText(OverlayMapSearch.this, R.drawable.failtoast, R.string.requesterr, 200).show();
			} else {
				if (taskCode == 2049) {
					AllHotLocation r = (AllHotLocation) allHotLocation.getResult();
					if (r != null) 
						CustomToastUtils.makeText(OverlayMapSearch.this, R.drawable.failtoast, r.msg, 200).show();
				} else {
					CommonResult c = null;
					if(taskCode == 290){
						c = (CommonResult) task.getResult();
					}else if(taskCode == 291){
						c = (CommonResult)taskAround.getResult();
					}
					Toast t = CustomToastUtils.makeText(OverlayMapSearch.this, R.drawable.failtoast, c.msg, 200);
					if (t != null) {
						t.show();
					}
				}
			}
		}
	}

	@SuppressLint("Recycle")
	@Override
	public void onTaskDone(int taskCode, Object result) {
		// listView is nulled in onDestroy, so a response that arrives after destruction returns
		// here.
		if (listView == null || isFinishing()) {
			return;
		}
		isClickOne = false;
		if (taskCode == 290) {
			// Code 290 is the keyword search. Its center and range_type are stored. Unless the
			// search came from a marker tap, the map is recentered and the marker set; the list is
			// then filled.
			centerLat = Double.parseDouble(((AllMapSearchList) result).latitude);
			centerLon = Double.parseDouble(((AllMapSearchList) result).longitude);
			range_type = ((AllMapSearchList) result).range_type;
			if (!isTheIcon) {
				initViewMapB();
			} else {
				isTheIcon = false;
			}
			refreshViewList(((AllMapSearchList) result).albumList);
		} else if (taskCode == 291) {
			// Code 291 is the bounds query; initItemIcon only makes sure the overlay exists before
			// the markers are merged.
			List<AllMapGeo> allIcon = ((AllMapGeoList) result).albumList;
			initItemIcon();
			refreshMapIcon(allIcon);
		} else if (taskCode == 2049) {
			// Code 2049 is the hot list. Only the first initDefaultSize items show, and the footer
			// is removed when fewer than that many exist. For example, 10 items with
			// initDefaultSize 4 show items 0 to 3 and keep the footer.
			albumHotAll = ((AllHotLocation) result).albumList;
			isHasMore = (albumHotAll.size() >= initDefaultSize);
			if (!isHasMore) {
				gridView.removeFooterView(footView);
			}
			albumHot = albumHotAll.subList(0, albumHotAll.size() >= initDefaultSize ? initDefaultSize : albumHotAll.size());
			adapter_grid.notifyDataSetChanged();
		}
	}

	private void initViewMapB() {
		// Centers first, then reads the corner coordinates of the new view, so the bounds query
		// matches the searched place.
		setCenterPoint(centerLat, centerLon);
		refreshCurrentItem(null, centerLat, centerLon, plan_search_edit.getEditableText().toString().trim());
		getLeftBottomAndRightTop();
	}

	private void refreshViewList(List<AllMapSearch> al) {
		// 30 or more rows means another page may exist; fewer rows, or null, ends paging.
		hasMoreList = (al != null && al.size() >= 30) ? true
				: false;
		// Later pages append to the existing list; a first page (offset 0), or having no list yet,
		// replaces it.
		if (mapSearchList != null && offset != 0)
			mapSearchList.addAll(al);
		else
			mapSearchList = al;
		adapter.notifyDataSetChanged();
	}

	private List<AllMapSearch> mapSearchList;
	private boolean hasMore, hasMoreList;
	private boolean isClickOne;

	/**
	 * Shows mapSearchList with two row kinds. typeItem 1 rows use PlanSearchItem1 (view type 0)
	 * and all others use AllMapSearchItem (view type 1), so a recycled view always matches its row
	 * kind and the casts below hold.
	 */
	private class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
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
			return oItem.typeItem == 1 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View cache, ViewGroup parent) {
			AllMapSearch oItem = mapSearchList.get(position);
			LocalRelativeLayout layout;
			if (oItem.typeItem == 1) {
				PlanSearchItem1 item;
				if (cache == null) {
					item = new PlanSearchItem1(getApplicationContext());
					layout = item;
				} else {
					item = (PlanSearchItem1) cache;
					layout = item;
				}
				item.update(oItem);
			} else {
				AllMapSearchItem item;
				if (cache == null) {
					item = new AllMapSearchItem(getApplicationContext(), OverlayMapSearch.this, false, ava_size);
					layout = item;
				} else {
					item = (AllMapSearchItem) cache;
					layout = item;
				}
				item.update(oItem, mImageFetcher, position, maxWidthText);
			}
			// Binding the last row asks for the next page.
			if (position == getCount() - 1) {
				onMore();
			}
			return layout;
		}
	}

	private class GridAdapter extends BaseAdapter {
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
			// 1.得到item
			PlanSearchClickItem item;

			if (cache == null) {
				item = new PlanSearchClickItem(OverlayMapSearch.this, OverlayMapSearch.this);
			} else {
				item = (PlanSearchClickItem) cache;
			}
			item.update(albumHot.get(position));
			return item;
		}
	}

	@SuppressLint("Recycle")
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.item_avatar) {
			// The avatar's tag holds a row position as text, which indexes mapSearchList directly.
			int tag = Integer.parseInt(v.getTag().toString());
			// 直接浏览他人空间
			AllMapSearch ainvite = mapSearchList.get(tag);
			Intent intent = new Intent(this, PersonalSpaceActivity.class);
			intent.putExtra("U_avatarUrl", ainvite.avatar);
			intent.putExtra("U_nikename", ainvite.screen_name);
			intent.putExtra("U_id", ainvite.uid);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (v.getId() == R.id.isthetotop) {
			// A cancel event ends any touch the list is tracking; toggling stack-from-bottom on
			// and then off makes the list lay itself out again.
			listView.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
			if (!listView.isStackFromBottom()) {
				listView.setStackFromBottom(true);
			}
			listView.setStackFromBottom(false);
		} else if (v.getId() == R.id.gridmore) {
			if (albumHot == null || albumHotAll == null) {
				return;
			}
			// Reveals initDefaultSize more items. With 10 items and size 4, 4 are showing: cuSize
			// 8 is at most 10, so 8 show and the footer stays. On the next tap cuSize 12 exceeds
			// 10, so all 10 show and the footer is removed.
			int cuSize = albumHot.size() + initDefaultSize;
			isHasMore = (albumHotAll.size() >= cuSize);
			albumHot = albumHotAll.subList(0, isHasMore ? cuSize : albumHotAll.size());
			if (!isHasMore) {
				gridView.removeFooterView(footView);
			}
			adapter_grid.notifyDataSetChanged();
		} else if (v.getId() == R.id.textv || v.getId() == R.id.textv1 || v.getId() == R.id.textv2 || v.getId() == R.id.textv3) {
			// Hot-location text views carry the keyword in their tag; it fills the box and runs a
			// first-page search, closing the grid panel.
			String str = v.getTag().toString();
			if (!TextUtils.isEmpty(str)) {
				plan_search_edit.setText(str);
				refresh(str);
				gridView.setVisibility(View.GONE);
				order_click_iamge.setVisibility(View.GONE);
			}
		} else if(v.getId() == R.id.plan_search_clearns_layout || v.getId() == R.id.plan_search_clearns){
			// Clearing the text does not clear the results list or the map.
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
		// Positions from ListView include header rows, so they are shifted by the header count and
		// then bounds-checked.
		if (mapSearchList == null || mapSearchList.size() == 0) {
			return;
		}
		int titlecount = listView.getHeaderViewsCount();
		if (titlecount > 0) {
			position = position - titlecount;
		}
		if (position >= mapSearchList.size() || position < 0) {
			return;
		}
		AllMapSearch ainvite = mapSearchList.get(position);

		// Rows with typeItem 1 do nothing on click. "des" and "dep" rows open the invite detail by
		// id, and any other row opens the user's personal space.
		if (ainvite.typeItem == 1) {

		} else if (ainvite.type.equals("des") || ainvite.type.equals("dep")) {
			Intent intent = new Intent(this, InviteDetailActivity.class);
			intent.putExtra("sticky_id", ainvite.id);
			intent.putExtra("contents", ainvite.title);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, PersonalSpaceActivity.class);
			intent.putExtra("U_avatarUrl", ainvite.avatar);
			intent.putExtra("U_nikename", ainvite.screen_name);
			intent.putExtra("U_id", ainvite.uid);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	private long lastBackPressedTime;

	@Override
	public void onBackPressed() {
		// A second press within 2000 ms exits; otherwise only a hint toast shows. For example,
		// presses at t and t+1500 exit, while presses at t and t+2500 show the toast twice.
		long t = System.currentTimeMillis();
		if (t - lastBackPressedTime >= 2000) {
			lastBackPressedTime = t;
			CustomToastUtils.makeText(this, R.drawable.failtoast, R.string.pressed_back_again_exit, 200).show();
		} else {
			MainTabActivity.isTheBackPress = true;
			finish();
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		// The map view is destroyed first. The image cache is then cleared and closed, and the
		// fields that late callbacks check are nulled.
		mMapView.destroy();
		mImageFetcher.clearCache();
		mImageFetcher.closeCache();
		if (task != null)
			task.setLoadDialog(false);
		task = null;
		data = null;
		listView = null;
		adapter = null;
		lp = null;
		MainTabActivity.mainTabActivity.onClickTimeSelect(null);
		super.onDestroy();
		System.gc();
	}

	/**
	 * Set when a marker tap starts a search, so the resulting 290 response skips recentering the
	 * map and re-placing the marker. That response clears it, and so does a failed 290.
	 */
	private boolean isTheIcon = false;

	private void initViewMap() {
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mMapController = mMapView.getController();
		// 设置地图是否响应点击事件
		mMapController.enableClick(true);
		// Initial zoom level 10, used before any search sets a center.
		mMapController.setZoom(10);// 放大几级
		MKMapViewListener mapViewListener = new MKMapViewListener() {
			@Override
			public void onMapMoveFinish() {
				// Every finished move requests markers for the new visible bounds through
				// workList.
				getLeftBottomAndRightTop();
			}

			@Override
			public void onMapLoadFinish() {
			}

			@Override
			public void onMapAnimationFinish() {
			}

			@Override
			public void onGetCurrentMap(Bitmap arg0) {
			}

			@Override
			public void onClickMapPoi(MapPoi arg0) {
			}
		};
		mMapView.regMapViewListener(application.mBMapManager, mapViewListener);
	}

	/**
	 * Marker overlay. Tapping a marker highlights it as the current place and searches for its
	 * title.
	 */
	public class MyOverlay extends ItemizedOverlay<OverlayItem> {
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			OverlayItem im = getItem(index);
			refreshCurrentItem(im, 0, 0, "");
			// isTheIcon is set before the search is posted, so its 290 response keeps the map
			// where it is. The search goes through hd as message 2 with the title as payload, so
			// it runs after the tap handling returns.
			isTheIcon = true;// 不用重复请求
			Message msg = new Message();
			msg.obj = im.getTitle();
			msg.what = 2;
			hd.sendMessage(msg);
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			// Taps away from a marker are not consumed.
			return false;
		}
	}

	/**
	 * 初始化Icon
	 */
	private void initItemIcon() {
		// Creates the overlay and the item list only once; later calls, such as the one made for
		// each 291 response, do nothing.
		if (mOverlay == null) {
			mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_marka), mMapView);
			mMapView.getOverlays().add(mOverlay);
		}
		if (mItems == null) {
			mItems = new ArrayList<OverlayItem>();
		}
	}

	/**
	 * 刷新Icon
	 */
	private void refreshMapIcon(List<AllMapGeo> allIcon) {
		ArrayList<OverlayItem> mItemsYet, mItemsNew;
		mItemsYet = mOverlay.getAllItem();
		mItemsNew = new ArrayList<OverlayItem>();

		// Latitude and longitude strings become integer microdegrees for GeoPoint; for example
		// 39.5 becomes 39500000.
		for (int i = 0; i < allIcon.size(); i++) {
			AllMapGeo aM = allIcon.get(i);
			double latAm = Double.parseDouble(aM.latitude);
			double lonAm = Double.parseDouble(aM.longitude);
			GeoPoint p1 = new GeoPoint((int) (latAm * 1E6), (int) (lonAm * 1E6));
			OverlayItem item = new OverlayItem(p1, aM.location, aM.location);
			mItemsNew.add(item);
		}
		// Diffs old and new markers with removeAll, which matches by OverlayItem.equals. Old
		// markers missing from the new set are removed, and new ones not yet shown are added. The
		// exception is any marker at the current item's exact microdegree coordinates, which stays
		// as it is.
		ArrayList<OverlayItem> mHas = new ArrayList<OverlayItem>();
		mHas.addAll(mItemsYet);
		ArrayList<OverlayItem> mNew = new ArrayList<OverlayItem>();
		mNew.addAll(mItemsNew);
		mHas.removeAll(mItemsNew);
		for (OverlayItem mOne : mHas) {
			if (mCurItem != null) {
				if (mCurItem.getPoint().getLatitudeE6() == mOne.getPoint().getLatitudeE6()
						&& mCurItem.getPoint().getLongitudeE6() == mOne.getPoint().getLongitudeE6()) {
					continue;
				}
			}
			mOverlay.removeItem(mOne);
		}
		mNew.removeAll(mItemsYet);
		for (OverlayItem mOne : mNew) {
			if (mCurItem != null) {
				if (mCurItem.getPoint().getLatitudeE6() == mOne.getPoint().getLatitudeE6()
						&& mCurItem.getPoint().getLongitudeE6() == mOne.getPoint().getLongitudeE6()) {
					continue;
				}
			}
			mOverlay.addItem(mOne);
		}
		mItems.addAll(mOverlay.getAllItem());
		// The current item is removed and added again, so it ends up last in the overlay's item
		// list.
		if (mCurItem != null) {
			mOverlay.removeItem(mCurItem);
			mOverlay.addItem(mCurItem);
		}
		mMapView.refresh();
	}

	private void setCenterPoint(double lat, double lon) {
		// Degrees are scaled by 1E6 and truncated to the integer microdegrees that GeoPoint takes.
		GeoPoint p = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
		mMapController.setCenter(p);
	}

	/**
	 * 获取最新定位点
	 */
	private void refreshCurrentItem(OverlayItem curItem, double lat, double lon,
			String dValue) {
		// The previous current item goes back to the plain marker, and removing and re-adding it
		// puts the changed marker into the overlay.
		if (mCurItem != null) {
			mCurItem.setMarker(getResources().getDrawable(R.drawable.icon_marka));
			mOverlay.removeItem(mCurItem);
			mOverlay.addItem(mCurItem);
		}
		// With no tapped item, a new marker is made at the given point and titled with the search
		// text. With a tapped item, that item itself becomes current, and lat, lon and dValue are
		// ignored.
		if (curItem == null) {
			GeoPoint p1 = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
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

	private void getLeftBottomAndRightTop() {
		// 左下角(1,共绘高)右上角(分辨率X,1)
		Point pCenter = mMapView.getCenterPixel();
		Point blPoint = new Point(1, pCenter.y * 2 - 1);
		Point trPoint = new Point(pCenter.x * 2 - 1, 1);
		GeoPoint blgeoPoint = mMapView.getProjection().fromPixels(blPoint.x, blPoint.y);
		GeoPoint trgeoPoint = mMapView.getProjection().fromPixels(trPoint.x, trPoint.y);
		// Each corner is sent as "longitude,latitude" in degrees; for example 116400000
		// microdegrees becomes 116.4.
		workList(blgeoPoint.getLongitudeE6() / 1e6 + "," + blgeoPoint.getLatitudeE6() / 1e6,
				trgeoPoint.getLongitudeE6() / 1e6 + "," + trgeoPoint.getLatitudeE6() / 1e6);
	}

	@Override
	public void onResize(int w, int h, int oldw, int oldh) {
		// 高度增加超过90像素视为软键盘收起
		int changeHeight = h - oldh;
		// For example, a height change from 700 to 1200 gives 500 and posts message 1; smaller
		// changes, or shrinking, do nothing.
		if (changeHeight > 90) {
			hd.sendEmptyMessage(1);
		}
	}

	/**
	 * Runs on the thread that created the activity, so views can be touched here. Message 1 comes
	 * from onResize when the keyboard closes: it restores the bottom padding that onTouch removes
	 * and hides the cursor and the clear button. Message 2 comes from a marker tap and searches
	 * for the marker's title.
	 */
	private Handler hd = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				isThePadding.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.main_tab_padding_bottom));
				plan_search_edit.setCursorVisible(false);
				plan_search_clearns.setVisibility(View.GONE);
				plan_search_clearns_layout.setVisibility(View.GONE);
				break;
			case 2:
				plan_search_edit.setText((msg.obj).toString());
				refresh((msg.obj).toString());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

}
