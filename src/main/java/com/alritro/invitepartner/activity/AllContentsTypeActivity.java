/*
 * Shows a paged feed of mixed entries in a pull-to-refresh list, fetching pages through one reused
 * AllRequest and drawing each entry with one of three row views picked by its type string. Paging
 * runs on the cursor field before: it starts as "none", takes the last entry's last_update after
 * each page, and becomes "end" when a page is empty or ends with "0", which stops further
 * requests. The adapter calls onMore when it draws the final row whose last_update equals the
 * cursor, so reaching the bottom loads the next page. A pull resets the cursor and image cache,
 * and the reply then replaces the list instead of extending it. Taps open detail, profile, map or
 * title-bar screens by entry type or view id.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.adapter.AllContentsType1;
import com.alritro.invitepartner.adapter.AllContentsType2;
import com.alritro.invitepartner.adapter.AllContentsType3;
import com.alritro.invitepartner.data.AllSearch;
import com.alritro.invitepartner.data.AllSearchList;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.img.zc.ImageCache;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.img.zc.Utils_4_Image;
import com.alritro.invitepartner.request.AllRequest;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.LocalRelativeLayout;
import com.alritro.invitepartner.utils.PullToRefresh;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllContentsTypeActivity extends DefaultActivity implements
		View.OnClickListener, TaskCallBack, AdapterView.OnItemClickListener,
		PullToRefresh.UpdateHandle {
	private static final String TAG = "AllContentsTypeActivity";

	/** 标题栏左右按钮 **/
	private ImageView title_bar_left, title_bar_right;
	/** 回到顶部 **/
	private ImageView isthetotop;
	/** items **/
	private List<AllSearch> data;
	/** adapter **/
	private AInviteAdapter adapter;
	/** listview **/
	private ListView listView;
	private PullToRefresh pullDownView;
	private AllRequest task;
	/**
	 * Paging cursor: "none" means no page is loaded yet, so no last_update parameter is sent, and
	 * "end" makes newWork return without a request.
	 */
	private String before = "none";

	/**
	 * Pixel sizes read once in initSize and handed to every row view the adapter builds.
	 */
	private int ava_size, ava_size_big, maxWidthText, map_icon_w;

	private ImageFetcher mImageFetcher;

	/**
	 * Lets the image fetcher run its tasks again when the base activity restores the cache.
	 */
	@Override
	protected void doSomeThingForReSetCache() {
		mImageFetcher.setExitTasksEarly(false);

	}

	/**
	 * Tells the image fetcher to stop its tasks early and flushes its cache when the base activity
	 * releases the cache.
	 */
	@Override
	protected void onSomeThingForKillCache() {
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();

	}

	public static boolean isTheRefreshValue = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sizes and the image fetcher are set up before the views, because the adapter's rows read
		// ava_size, maxWidthText and mImageFetcher.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allcontents_type);
		initSize();
		initLogin();
		initImageViewCon();
		initView();
	}

	private void initSize() {
		ava_size = getResources().getDimensionPixelSize(R.dimen.all_title_h);
		ava_size_big = getResources().getDimensionPixelSize(R.dimen.allcontents_avatar_size);

		map_icon_w = getResources().getDimensionPixelSize(
				R.dimen.map_icon_w);

		// Text width left beside the avatar, then 5 more pixels; e.g. screenW 720, ava_size 80,
		// item margin 10 and page margin 20 give 720 - 80 - 20 - 20 - 5 = 595.
		maxWidthText = screenW
				- ava_size
				- getResources().getDimensionPixelSize(
						R.dimen.all_invite_item_margin_left) * 2
				- getResources().getDimensionPixelSize(
						R.dimen.all_invite_item_margin_left_page)

		;
		/** 去除listview margin **/
		maxWidthText -= 5;

	}

	private void initImageViewCon() {

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				getApplicationContext(), TAG);
		cacheParams.setMemCacheSizePercent(0.06f); // Set memory cache to 6%
													// of app memory

		// The ImageFetcher takes care of loading images into our ImageView
		// children asynchronously
		mImageFetcher = new ImageFetcher(getApplicationContext());
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		title_bar_left = (ImageView) findViewById(R.id.title_bar_left);
		title_bar_right = (ImageView) findViewById(R.id.title_bar_right);
		title_bar_left.setOnClickListener(this);
		title_bar_right.setOnClickListener(this);
		pullDownView = (PullToRefresh) findViewById(R.id.pullDownView);
		pullDownView.setUpdateHandle(this);
		listView = (ListView) findViewById(R.id.invitelistview);
		listView.setOnItemClickListener(this);
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		if (Utils_4_Image.hasGingerbread()) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		adapter = new AInviteAdapter();
		listView.setAdapter(adapter);
		// Returns false so the list still gets the touch and scrolls normally after the main tab
		// is told to hide its overlay.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MainTabActivity.mainTabActivity.onInvisible();
				return false;
			}
		});
		isthetotop = (ImageView) findViewById(R.id.isthetotop);
		isthetotop.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		// The first page loads only while no data exists, so coming back to this screen keeps the
		// list as it was.
		if (data == null) {
			refresh();
		}

		super.onStart();
	}

	@Override
	protected void onResume() {
		doSomeThingActivity();
		super.onResume();
	}

	@Override
	protected void doSomeThingActivity() {
		MainTabActivity.mainTabActivity.onRefreshUnCount();
	}

	private void refresh() {
		newWork(0, true);
	}

	private void onMore() {
		// Only the cursor in before selects the next page; the count passed here does not reach
		// the request.
		newWork(data.size(), true);
	}

	private void newWork(int size, boolean showBlocker) {
		if (before.equals("end"))
			return;
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", lp.getToken());
		// last_update is sent only once a page has set the cursor.
		if (!before.equals("none")) {
			param.put("last_update", before);
		}
		// A single task object is reused; later calls only swap its parameters and blocker flag
		// before running it again.
		if (task == null) {
			task = new AllRequest(this, showBlocker, param);
			task.setCallBack(this);
		} else {
			task.resetParam(param, showBlocker);
		}
		task.exe();
	}

	@Override
	public void onTaskAbort(int taskCode, int errCode, Object data) {
		if (!isFinishing()) {
			// Stops the pull-to-refresh spinner if this request came from a pull (its update state).
			if (pullDownView != null
					&& pullDownView.getMyState() == PullToRefresh.STATE_UPDATE) {
				pullDownView.endUpdate();
			}
			// Here data is the callback's parameter, not the list field; with no error payload a
			// generic request error is shown, otherwise the message from the task's CommonResult.
			if (data == null) {
				CustomToastUtils.makeText(this, R.drawable.failtoast,
						R.string.requesterr, 200).show();
			} else {
				CommonResult c = (CommonResult) task.getResult();
				Toast t = CustomToastUtils.makeText(this, R.drawable.failtoast,
						c.msg, 200);
				// makeText can return null for this call, so the toast is guarded.
				if (t != null)
					t.show();
			}
		}
	}

	@SuppressLint("Recycle")
	@Override
	public void onTaskDone(int taskCode, Object result) {
		if (listView != null && !isFinishing()) {
			AllSearchList rs = (AllSearchList) result;
			List<AllSearch> albums = rs.albumList;

			// Cursor example: if the page's last entry has last_update "1400", the next request
			// sends last_update=1400; a last value of "0" or an empty page sets "end".
			if (albums != null && albums.size() > 0) {
				before = albums.get(albums.size() - 1).last_update;
				if (before.equals("0"))
					before = "end";
			} else {
				before = "end";
			}

			// The update state is a pull-to-refresh in progress, so the new page replaces the list instead
			// of being appended.
			if (pullDownView.getMyState() == PullToRefresh.STATE_UPDATE) {
				data = albums;

				pullDownView.endUpdate();
				adapter.notifyDataSetChanged();
			} else {
				// Outside a pull, the first load assigns the page and later loads append to the
				// list already shown.
				if (data == null || before.equals("none"))
					data = albums;
				else
					data.addAll(albums);
				adapter.notifyDataSetChanged();

			}

		}
	}

	/** 重新回到最上方 **/
	public void goToTop() {
		// Only reveals the back-to-top button; the scroll itself happens when that button is
		// clicked.
		if (isthetotop.getVisibility() == View.GONE)
			isthetotop.setVisibility(View.VISIBLE);
	}

	@SuppressLint("Recycle")
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.item_avatar) {
			// Avatar views carry their row position as a tag string, parsed back here to index
			// data.
			int pos = Integer.parseInt(v.getTag().toString());
			if (data != null) {
				AllSearch sItem = data.get(pos);
				if (sItem != null) {
					Intent intent = new Intent(this, PersonalSpaceActivity.class);
					intent.putExtra("U_avatarUrl", sItem.avatar_mid);
					intent.putExtra("U_nikename", sItem.nickname);
					intent.putExtra("U_sex", sItem.user_sex);
					intent.putExtra("U_id", sItem.uid);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		} else if (v.getId() == R.id.isthetotop) {
			// A synthetic cancel ends any touch or fling in progress, then stack-from-bottom is
			// switched on and back off to return the list to its first rows before the button
			// hides.
			listView.onTouchEvent(MotionEvent.obtain(
					SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
					MotionEvent.ACTION_CANCEL, 0, 0, 0));
			if (!listView.isStackFromBottom()) {
				listView.setStackFromBottom(true);
			}
			listView.setStackFromBottom(false);
			isthetotop.setVisibility(View.GONE);
		} else if (v.getId() == R.id.title_bar_left) {
			// Both title buttons require a login; without one only a failure toast appears.
			if (!lp.isLogin()) {
				CustomToastUtils.makeText(getApplicationContext(),
						R.drawable.failtoast,
						getString(R.string.must_login_must), 200).show();
			} else {
				Intent intent = new Intent(this, MySubscribeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.title_bar_right) {
			if (!lp.isLogin()) {
				CustomToastUtils.makeText(getApplicationContext(),
						R.drawable.failtoast,
						getString(R.string.must_login_must), 200).show();
			} else {
				Intent intent = new Intent(this, InvitenPartnerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}

	}

	/**
	 * Row types: "dep" and "des" map to 0 (AllContentsType1), "trip" to 1 (AllContentsType2),
	 * anything else to 2 (AllContentsType3); getView branches on the same strings, so a recycled
	 * convertView always has the class it is cast to.
	 */
	private class AInviteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			// With no data, an Integer 0 is returned in place of an entry.
			return data == null ? Integer.valueOf(0) : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			AllSearch oItem = data.get(position);
			if (oItem.type.equals("dep") || oItem.type.equals("des")) {
				return 0;
			} else if (oItem.type.equals("trip")) {
				return 1;
			} else
				return 2;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LocalRelativeLayout wrapperView = null;
			AllSearch oItem = data.get(position);
			if (oItem.type.equals("dep") || oItem.type.equals("des")) {
				AllContentsType1 type = null;
				if (convertView == null) {
					type = new AllContentsType1(getApplicationContext(),
							AllContentsTypeActivity.this, false, ava_size);
				} else {
					type = (AllContentsType1) convertView;
				}
				wrapperView = type;
				type.update(oItem, mImageFetcher, position, maxWidthText);

				// The last row triggers the next page only when its last_update equals the cursor;
				// once a page arrives the cursor moves on, and after "end" the test no longer
				// matches real entries.
				if (position == data.size() - 1
						&& oItem.last_update.equals(before)) {
					onMore();
				}
				/** to top **/
				if (position > 20) {
					goToTop();
				}

			} else if (oItem.type.equals("trip")) {
				AllContentsType2 type = null;
				if (convertView == null) {
					// Trip rows take the large avatar size and are updated without a text width
					// limit.
					type = new AllContentsType2(getApplicationContext(),
							AllContentsTypeActivity.this, ava_size,
							ava_size_big);
				} else {
					type = (AllContentsType2) convertView;
				}

				wrapperView = type;

				type.update(oItem, mImageFetcher, position);

				if (position == data.size() - 1
						&& oItem.last_update.equals(before)) {
					onMore();
				}
				/** to top **/
				if (position > 20) {
					goToTop();
				}
			} else {
				AllContentsType3 type = null;
				if (convertView == null) {
					// Other rows take the map icon width in place of the large avatar size.
					type = new AllContentsType3(getApplicationContext(),
							AllContentsTypeActivity.this, ava_size,
							map_icon_w);
				} else {
					type = (AllContentsType3) convertView;
				}
				wrapperView = type;
				type.update(oItem, mImageFetcher, position, maxWidthText);

				if (position == data.size() - 1
						&& oItem.last_update.equals(before)) {
					onMore();
				}
				/** to top **/
				if (position > 20) {
					goToTop();
				}
			}
			return wrapperView;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (data == null || data.size() == 0) {
			return;
		}
		// Click positions include header views, so they are shifted back to data indices and
		// out-of-range taps are ignored.
		int titlecount = listView.getHeaderViewsCount();
		if (titlecount > 0)
			position -= titlecount;
		if (position >= data.size() || position < 0)
			return;

		AllSearch ainvite = data.get(position);
		// The entry type picks the target: sticker detail for "dep"/"des", trip detail for "trip",
		// and a map search seeded with the start location otherwise.
		if (ainvite.type.equals("dep") || ainvite.type.equals("des")) {
			String conts = data.get(position).sticker_body;
			Intent intent = new Intent(this, InviteDetailActivity.class);
			intent.putExtra("sticky_id", ainvite.sub_id);
			intent.putExtra("contents", conts);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (ainvite.type.equals("trip")) {
			Intent intent = new Intent(this, PersonalTripsDetailActivity.class);
			intent.putExtra("trips_id", ainvite.sub_id);
			intent.putExtra("user_id", ainvite.uid);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, OverlayMapSearchActivity.class);
			intent.putExtra("defaultStr", ainvite.start_location);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	public void onUpdate() {
		// Called by the pull-to-refresh view: clears cached images and resets the cursor so
		// newWork is not blocked by "end" and sends no last_update; no blocker is shown since the
		// pull spinner is visible, and onTaskDone replaces the list because the view is still in
		// its update state.
		mImageFetcher.clearCache();
		before = "none";
		newWork(0, false);
	}

	private long lastBackPressedTime;

	@Override
	public void onBackPressed() {
		long t = System.currentTimeMillis();
		// Exit needs two presses under 2 seconds apart; e.g. presses at 10000 and 11500 ms exit,
		// while 10000 and 12500 show the toast again and restart the window.
		if (t - lastBackPressedTime >= 2 * 1000) {// 2秒
			lastBackPressedTime = t;
			CustomToastUtils.makeText(this, R.drawable.failtoast,
					R.string.pressed_back_again_exit, 200).show();
		} else {// exit
			// The main tab is flagged before this activity finishes.
			MainTabActivity.isTheBackPress = true;
			finish();
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		// Releases the image cache, turns off the task's load dialog, and drops the references;
		// onTaskDone checks listView for null, so a reply arriving after this is ignored.
		mImageFetcher.clearCache();
		mImageFetcher.closeCache();

		if (task != null) {
			task.setLoadDialog(false);
		}
		task = null;
		data = null;
		listView = null;
		adapter = null;
		lp = null;
		if (pullDownView != null)
			pullDownView.setUpdateHandle(null);

		pullDownView = null;
		MainTabActivity.mainTabActivity.onClickTimeSelect(null);
		super.onDestroy();
		System.gc();
	}
}
