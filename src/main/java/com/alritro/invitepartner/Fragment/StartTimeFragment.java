/*
 * Shows a paged, pull-to-refresh list of search results, filtered by keyword, date and range
 * values given through setFilters. newWork builds the request parameters and runs one reused
 * AllSearchListRequest with this fragment as its callback. onTaskDone either replaces the shared
 * data list or appends a page to it, and adds or removes a progress footer depending on whether a
 * full page came back. The adapter reads that list directly, asks for the next page when its last
 * row is drawn, and shows a back-to-top button. Item and avatar taps open other screens for a
 * result, and an edit or delete reported back from the detail screen reloads the list.
 */
package com.alritro.invitepartner.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.activity.InviteDetailActivity;
import com.alritro.invitepartner.activity.PersonalSpaceActivity;
import com.alritro.invitepartner.adapter.AllSearchItem;
import com.alritro.invitepartner.config.LoginHelp;
import com.alritro.invitepartner.data.AllSearch;
import com.alritro.invitepartner.data.AllSearchList;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.img.Size;
import com.alritro.invitepartner.img.zc.ImageCache;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.request.AllSearchListRequest;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.OtherBoot;
import com.alritro.invitepartner.utils.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("Recycle")
public class StartTimeFragment extends Fragment implements TaskCallBack,
		View.OnClickListener, PullToRefreshListView.OnRefreshListener,
		AdapterView.OnItemClickListener {

	/**
	 * Held statically, so every newInstance call after the first returns this same fragment
	 * together with its loaded list data.
	 */
	private static StartTimeFragment newFragment;

	/**
	 * The "MY" argument is stored only when the instance is first made; later calls return the
	 * existing fragment and ignore current.
	 */
	public static StartTimeFragment newInstance(String current) {
		if (newFragment == null) {
			newFragment = new StartTimeFragment();
			Bundle bundle = new Bundle();
			bundle.putString("MY", current);
			newFragment.setArguments(bundle);
		}
		return newFragment;
	}

	private PullToRefreshListView listView;
	private AInviteAdapter adapter;
	private AllSearchListRequest task;
	private View footer;
	/**
	 * True when the last page returned at least 30 entries; onMore requests another page only
	 * while this holds.
	 */
	private boolean hasMore;
	private List<AllSearch> data;
	private LoginHelp loginHelp;
	private static int req_code_det = 0x01;
	private static int req_code_per = 0x02;
	/**
	 * Numeric start of the latest request: 0 marks a first page, and any other value marks a page
	 * to append.
	 */
	private int offset;
	private ImageView isthetotop;
	private int screenW;
	/**
	 * Width left in a row: screen width less 30dp and the avatar size. For example, if 30dp is 90
	 * px and ava_size is 120, a 1080 px screen gives 870.
	 */
	private int maxWidth;
	private int ava_size;
	private Size[] cacheSize;
	private ImageFetcher mImageFetcher;
	private static String orderDefault = "";

	/**
	 * Set when setFilters defers a reload; onStart reads it and clears it.
	 */
	private boolean isRefresh;

	private String keyWords;
	private String dateTimes;
	private String around;

	/**
	 * Stores the search filters that newWork sends. With isRefresh true it reloads at once and
	 * clears the pending flag. Otherwise this.isRefresh is set so the next onStart does the reload.
	 */
	public void setFilters(String keyWords, String dateTimes, String around, boolean isRefresh) {
		this.keyWords = keyWords;
		this.dateTimes = dateTimes;
		this.around = around;

		if (isRefresh) {
			refresh();
		}
		// Called with false, the flag becomes true and the next onStart reloads; called with true,
		// the reload has already run and the flag becomes false.
		this.isRefresh = !isRefresh;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSize();
		mImageFetcher = new ImageFetcher(getActivity().getApplicationContext());
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(),
				new ImageCache.ImageCacheParams(getActivity().getApplicationContext(), "StartTimeFragment"));
		// The one instance outlives its activity: the login helper and the request are made again
		// for this one.
		loginHelp = null;
		task = null;
	}

	/**
	 * Builds one square size whose sides are the all_title_h dimension in pixels. ava_size also
	 * feeds maxWidth and the row views, so this must run before initLogin.
	 */
	private void initSize() {
		cacheSize = new Size[1];
		ava_size = getResources().getDimensionPixelSize(R.dimen.all_title_h);
		Size size = new Size(ava_size, ava_size);
		cacheSize[0] = size;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// Rebuilds the login helper after onCreate cleared it. newWork reads its token, and the
		// refresh in onStart only runs after this view is built.
		initLogin();

		View view = inflater.inflate(R.layout.lay1, container, false);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.invitelistview);
		listView.setArrowRes(R.drawable.ic_arrow);
		listView.setLabelPullToRefresh(getString(R.string.pull_down_to_refresh));
		listView.setLabelRefreshing(getString(R.string.refreshing));
		listView.setLabelReleaseToRefresh(getString(R.string.release_to_refresh));
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.setFadingEdgeLength(0);
		listView.setBackgroundColor(0xffeeeeee);
		listView.setDividerHeight(0);

		isthetotop = (ImageView) view.findViewById(R.id.isthetotop);
		isthetotop.setOnClickListener(this);

		// Inflated once; onTaskDone attaches or detaches it as the paging state changes.
		footer = getActivity().getLayoutInflater().inflate(
				R.layout.progress_bar, null, true);

		adapter = new AInviteAdapter();

		listView.setAdapter(adapter);
		return view;
	}

	private void initLogin() {
		if (loginHelp == null) {
			loginHelp = new LoginHelp(getActivity());
		}

		// Screen width and maxWidth are measured only while still 0, so a recreated view reuses
		// the earlier values.
		if (screenW == 0) {
			WindowManager wm = (WindowManager) getActivity().getSystemService(
					Context.WINDOW_SERVICE);
			screenW = wm.getDefaultDisplay().getWidth();
		}

		if (maxWidth == 0) {
			maxWidth = screenW - OtherBoot.dip2px(getActivity(), 30f)
					- ava_size;
		}

	}

	@Override
	public void onStart() {

		// Loads on first start, or when setFilters deferred a reload. The flag is cleared so a
		// later start does not fetch again.
		if (data == null || isRefresh) {
			refresh();
			isRefresh = false;
		}
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onTaskAbort(final int taskCode, final int errCode,
			final Object data) {
		// A finishing or already left activity gets no toast.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// With no payload, a generic request-error toast is shown; otherwise the message comes
		// from the request's own CommonResult.
		if (data == null) {
			CustomToastUtils.makeText(getActivity(),
					R.drawable.failtoast, R.string.requesterr,
					200).show();
		} else {
			CommonResult c = (CommonResult) task.getResult();
			Toast t = CustomToastUtils.makeText(getActivity(),
					R.drawable.failtoast, c.msg,
					200);

			if (t != null) {
				t.show();
			}
		}
	}

	@Override
	public void onTaskDone(final int taskCode, final Object result) {
		// Results that arrive before any view is built are dropped.
		if (listView == null) {
			return;
		}
		AllSearchList invites = (AllSearchList) result;
		List<AllSearch> albums = invites.albumList;
		// A page of 30 or more means more may follow. For example, 30 results add the loading
		// footer, and the footer count keeps it from being added twice; 12 results remove it.
		hasMore = albums != null && albums.size() >= 30;
		if (hasMore && listView.getFooterViewsCount() <= 0) {
			listView.addFooterView(footer);
		} else if (!hasMore) {
			listView.removeFooterView(footer);
		}

		// A pull-to-refresh always replaces the list and closes the header, whatever offset was
		// requested.
		if (listView.isRefreshingData()) {
			data = albums;
			listView.onRefreshComplete();
			adapter.notifyDataSetChanged();
			return;
		}

		// Paged results are appended: with 30 rows shown, onMore asks for offset 30, and the next
		// 30 results make 60 rows. Offset 0 replaces the list instead.
		if (data != null && offset != 0) {
			data.addAll(albums);
		} else {
			data = albums;
		}

		adapter.notifyDataSetChanged();
		// For a first page, runs the same steps as the back-to-top button: it cancels any touch in
		// progress, flips stack-from-bottom on and off, hides the button and ends the refresh
		// header.
		if (offset == 0) {
			listView.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
					SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0,
					0, 0));

			if (listView.isStackFromBottom() == false) {
				listView.setStackFromBottom(true);
			}
			listView.setStackFromBottom(false);
			isthetotop.setVisibility(View.GONE);
			listView.onRefreshComplete();
		}
	}

	/**
	 * Reads the fragment's data list directly, so calling notifyDataSetChanged after replacing or
	 * extending data is enough to redraw.
	 */
	private class AInviteAdapter extends BaseAdapter {
		public AInviteAdapter() {

		}

		public int getCount() {
			return data == null ? 0 : data.size();
		}

		public Object getItem(int position) {
			return data == null ? 0 : data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View cache, ViewGroup viewGroup) {
			AllSearchItem item;

			// Recycled rows are reused as AllSearchItem views; new ones are built with this
			// fragment and the avatar size passed in.
			if (cache == null) {
				item = new AllSearchItem(getActivity(),
						StartTimeFragment.this, false, ava_size);
			} else {
				item = (AllSearchItem) cache;
			}
			item.update(data.get(position), mImageFetcher, position, screenW, maxWidth, maxWidth);
			// Drawing the last row asks for the next page; onMore does nothing once hasMore is
			// false.
			if (position == getCount() - 1) {
				onMore();
			}

			// Drawing any row past position 20 reveals the back-to-top button.
			if (position > 20) {
				goToTop();
			}

			return item;
		}
	}

	/**
	 * Reloads from offset 0 with showBlocker false.
	 */
	private void refresh() {
		newWork("", false);
	}

	private void onMore() {
		if (hasMore) {
			// The next offset is the number of rows already loaded; for example, 60 rows give
			// "60".
			newWork(data.size() + "", true);
		}
	}

	public void refreshView() {
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.isthetotop) {
			listView.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
					SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0,
					0, 0));
			if (listView.isStackFromBottom() == false) {
				listView.setStackFromBottom(true);
			}
			listView.setStackFromBottom(false);
			isthetotop.setVisibility(View.GONE);
			listView.onRefreshComplete();
		} else if (v.getId() == R.id.item_avatar) {
			// The avatar's tag is parsed as an index into data, so it must hold the row position
			// as text.
			int pos = Integer.parseInt(v.getTag().toString());

			if (data != null) {
				AllSearch sItem = data.get(pos);
				if (sItem != null) {
					Intent intent = new Intent(getActivity(),
							PersonalSpaceActivity.class);
					intent.putExtra("U_avatarUrl", sItem.avatar_mid);
					intent.putExtra("U_nikename", sItem.nickname);
					intent.putExtra("U_sex", sItem.user_sex);
					intent.putExtra("U_id", sItem.uid);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, req_code_per);
				}
			}
		}
	}

	public void goToTop() {
		if (isthetotop.getVisibility() == View.GONE) {
			isthetotop.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (data == null || data.size() == 0) {
			return;
		}
		// Positions from the list count its header views too; with one header, position 3 maps to
		// data index 2. Positions that fall outside data after this shift are ignored.
		int titlecount = listView.getHeaderViewsCount();
		if (titlecount > 0) {
			position = position - titlecount;
		}
		if (position >= data.size() || position < 0) {
			return;
		}

		AllSearch ainvite = data.get(position);
		String conts = data.get(position).sticker_body;

		Intent intent = new Intent(getActivity(), InviteDetailActivity.class);
		intent.putExtra("sticky_id", ainvite.sticker_id);
		intent.putExtra("contents", conts);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, req_code_det);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result from the detail screen is checked, and only a true isTheEditOrDelete
		// extra triggers a reload from the first page.
		if (resultCode == Activity.RESULT_OK && requestCode == req_code_det) {
			boolean isTheEditOrDelete = data.getBooleanExtra(
					"isTheEditOrDelete", false);
			if (isTheEditOrDelete) {
				refresh();
			}
		}
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	private void newWork(String start, final boolean showBlocker) {
		// An empty start means the first page, offset "0". offset is stored so onTaskDone can tell
		// an append from a replace.
		if (TextUtils.isEmpty(start)) {
			start = "0";
		}
		offset = Integer.parseInt(start);

		// Every request sends the page start, a page size of 30, the login token, the order value
		// and the three filters from setFilters.
		Map<String, String> param = new HashMap<String, String>();
		param.put("offset", start);
		param.put("size", String.valueOf(30));
		param.put("token", loginHelp.getToken());
		param.put("order", orderDefault);
		param.put("from", keyWords);
		param.put("date", dateTimes);
		param.put("range", around);

		// One request object is created for this activity and then reused through resetParam, so a
		// single callback serves every page.
		if (task == null) {
			task = new AllSearchListRequest(getActivity(), showBlocker, param);
			task.setCallBack(this);
		} else {
			task.resetParam(param, showBlocker);
		}
		task.exe();
	}
}
