/*
 * Lists search results ordered by "create" in pages of 30, fetched with AllSearchListRequest and
 * shown through an inner adapter of AllSearchItem rows. Fetches come from onStart, setFilters,
 * pull-to-refresh, a detail screen reporting an edit or delete, and the adapter reaching its last
 * row. newWork stores the requested offset, and onTaskDone reads it to decide between replacing
 * and appending to the shared data list. Row taps open a detail screen and avatar taps a personal
 * space screen. A to-top button shows after rows beyond index 20 are drawn. newInstance keeps one
 * static instance, so onCreate drops the helpers built for an earlier activity.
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

public class PublishFragment extends Fragment implements TaskCallBack, View.OnClickListener,
		PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {

	private PullToRefreshListView listView;
	/**
	 * Set when the latest page returned 30 or more items; onMore fetches only while it holds.
	 */
	private boolean hasMore;
	/**
	 * Backing list for the adapter, null before the first response; onStart fetches while it is
	 * null.
	 */
	private List<AllSearch> data;
	private LoginHelp lp;
	private Size[] cacheSize;
	private ImageFetcher mImageFetcher;
	private AInviteAdapter adapter;
	private View footer;
	/**
	 * Value of the "order" request parameter.
	 */
	private static String orderDefault="create";
	/**
	 * Marks a refresh left pending by setFilters, run and cleared by the next onStart.
	 */
	private boolean isRefresh;
	/**
	 * Both are computed once in initLogin, with zero meaning not yet computed.
	 */
	private int maxWidth, screenW;
	private ImageView isthetotop;
	private AllSearchListRequest task;
	private int ava_size;
	/**
	 * Request codes for startActivityForResult; onActivityResult reacts only to req_code_det.
	 */
	private static int req_code_det = 1;
	private static int req_code_per = 2;
	private String keyWords;
	private String dateTimes;
	private String around;
	/**
	 * Holds the one instance newInstance returns.
	 */
	private static PublishFragment newFragment;
	/**
	 * Offset sent by the latest newWork call; zero tells onTaskDone to replace rather than append.
	 */
	private int offset;

	/**
	 * Creates the fragment and stores current under "MY" only on the first call; every later call
	 * returns the same instance whatever it is passed.
	 */
	public static PublishFragment newInstance(String current) {
		if (newFragment == null) {
			newFragment = new PublishFragment();
			Bundle arg = new Bundle();
			arg.putString("MY", current);
			newFragment.setArguments(arg);
		}
		return newFragment;
	}

	/**
	 * Passing true fetches with the new filters now and leaves no refresh pending; passing false
	 * only stores them and marks a refresh for onStart.
	 */
	public void setFilters(String keyWords, String dateTimes, String around, boolean isRefresh) {
		this.keyWords = keyWords;
		this.dateTimes = dateTimes;
		this.around = around;
		if (isRefresh) {
			refresh();
		}
		this.isRefresh = !isRefresh;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSize();
		mImageFetcher = new ImageFetcher(getActivity().getApplicationContext());
		// The image cache is named "PublishFragment".
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(),
				new ImageCache.ImageCacheParams(getActivity().getApplicationContext(), "PublishFragment"));
		// The one instance outlives its activity: the login helper and the request are made again
		// for this one.
		lp = null;
		task = null;
	}

	/**
	 * ava_size comes from the all_title_h dimension in pixels and is used for the avatar size and
	 * the text width.
	 */
	private void initSize() {
		cacheSize = new Size[1];
		ava_size = getResources().getDimensionPixelSize(R.dimen.all_title_h);
		Size cs = new Size(ava_size, ava_size);
		cacheSize[0] = cs;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initLogin();
		View v = inflater.inflate(R.layout.lay1, container, false);
		listView = (PullToRefreshListView) v.findViewById(R.id.invitelistview);
		listView.setArrowRes(R.drawable.ic_arrow);
		listView.setLabelPullToRefresh(getString(R.string.pull_down_to_refresh));
		listView.setLabelRefreshing(getString(R.string.refreshing));
		listView.setLabelReleaseToRefresh(getString(R.string.release_to_refresh));
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.setFadingEdgeLength(0);
		listView.setBackgroundColor(0xFFEEEEEE);
		listView.setDividerHeight(0);
		footer = getActivity().getLayoutInflater().inflate(R.layout.progress_bar, null, true);
		adapter = new AInviteAdapter();
		listView.setAdapter(adapter);
		isthetotop = (ImageView) v.findViewById(R.id.isthetotop);
		isthetotop.setOnClickListener(this);
		return v;
	}

	private void initLogin() {
		if (lp == null)
			lp = new LoginHelp(getActivity());
		if (screenW == 0) {
			WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			screenW = wm.getDefaultDisplay().getWidth();
		}
		if (maxWidth == 0) {
			// E.g. with a 720 px screen, 30 dp giving 60 px and ava_size 80, the row text may use
			// 580 px.
			maxWidth = screenW - OtherBoot.dip2px(getActivity(), 30.0F) - ava_size;
		}
	}

	@Override
	public void onStart() {
		// Runs the first fetch, or the one setFilters left pending.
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
	public void onTaskAbort(int taskCode, int errCode, Object abort) {
		// Returns early if the fragment has left its activity or the activity is finishing, so no
		// toast is shown.
		if (getActivity() == null || getActivity().isFinishing())
			return;
		if (abort == null) {
			CustomToastUtils.makeText(getActivity(), R.drawable.failtoast, R.string.requesterr, 200).show();
		} else {
			// A non-null abort makes the request's result be read as a CommonResult, whose msg
			// becomes the toast text.
			CommonResult c = (CommonResult) task.getResult();
			Toast remind = CustomToastUtils.makeText(getActivity(), R.drawable.failtoast, c.msg, 200);
			if (remind != null)
				remind.show();
		}
	}

	@SuppressLint("Recycle")
	@Override
	public void onTaskDone(int taskCode, Object result) {
		if (listView == null)
			return;
		List<AllSearch> albums = ((AllSearchList) result).albumList;
		// E.g. 30 items keep the footer and allow another page; 29 items or a null list remove it.
		hasMore = albums != null && albums.size() >= 0x1e;
		if (hasMore && listView.getFooterViewsCount() <= 0)
			listView.addFooterView(footer);
		else if (!hasMore)
			listView.removeFooterView(footer);
		// During pull-to-refresh the new page becomes the whole list.
		if (listView.isRefreshingData()) {
			data = albums;
			listView.onRefreshComplete();
			adapter.notifyDataSetChanged();
		} else {
			// A first page (offset 0) replaces the list; any other offset adds the page to the
			// end, e.g. offset 60 appends after 60 rows.
			if (data == null||offset==0)
				data = albums;
			else
				data.addAll(albums);
			adapter.notifyDataSetChanged();
			// A fresh first page also scrolls the list back to its top and hides the to-top
			// button, as a click on that button does.
			if (offset == 0) {
				listView.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_CANCEL, 0, 0, 0));
				if (!listView.isStackFromBottom()) {
					listView.setStackFromBottom(true);
				}
				listView.setStackFromBottom(false);
				isthetotop.setVisibility(View.GONE);
				listView.onRefreshComplete();
			}
		}
	}

	/**
	 * Requests offset "0" with the current filters.
	 */
	private void refresh() {
		newWork("", false);
	}

	private void onMore() {
		// The next page starts at the number of rows held, e.g. 30 rows ask for offset "30".
		if (hasMore)
			newWork("" + data.size(), true);
	}

	public void refreshView() {
	}

	@SuppressLint("Recycle")
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.isthetotop) {
			// cancel any touch in progress and jump back to the first item
			listView.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
					SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
			if (!listView.isStackFromBottom()) {
				listView.setStackFromBottom(true);
			}
			listView.setStackFromBottom(false);
			isthetotop.setVisibility(View.GONE);
			listView.onRefreshComplete();
		} else if (v.getId() == R.id.item_avatar) {
			// The avatar's tag holds the row index as text.
			int pos = Integer.parseInt(v.getTag().toString());
			if (data != null) {
				AllSearch sItem = data.get(pos);
				if (sItem != null) {
					Intent intent = new Intent(getActivity(), PersonalSpaceActivity.class);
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

	/**
	 * Invoked by getView for rows past index 20; it only shows the button when it is hidden.
	 */
	public void goToTop() {
		if (isthetotop.getVisibility() == View.GONE)
			isthetotop.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int index, long id) {
		if (data != null && data.size() != 0) {
			// Header rows come before the data, so their count is taken off the position; e.g. one
			// header makes position 3 map to data index 2.
			int titlecount = listView.getHeaderViewsCount();
			if (titlecount > 0)
				index -= titlecount;
			if (index < data.size() && index >= 0) {
				AllSearch ainvite = data.get(index);
				String conts = data.get(index).sticker_body;
				Intent intent = new Intent(getActivity(), InviteDetailActivity.class);
				intent.putExtra("sticky_id", ainvite.sticker_id);
				intent.putExtra("contents", conts);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, req_code_det);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A refresh follows only a RESULT_OK detail result whose isTheEditOrDelete extra is true.
		if (resultCode == Activity.RESULT_OK && requestCode == req_code_det) {
			boolean isTheEditOrDelete = data.getBooleanExtra("isTheEditOrDelete", false);
			if (isTheEditOrDelete) {
				refresh();
			}
		}
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	/**
	 * An empty newStart means offset zero; isLoadMore is passed to the request. Filter fields go
	 * into the map as they are, null included.
	 */
	private void newWork(String newStart, boolean isLoadMore) {
		if (TextUtils.isEmpty(newStart))
			newStart = "0";
		offset = Integer.parseInt(newStart);
		Map<String, String> params = new HashMap<String, String>();
		params.put("offset", newStart);
		// Page size 30, the same count onTaskDone compares against to set hasMore.
		params.put("size", "" + 0x1e);
		params.put("token", lp.getToken());
		params.put("order", orderDefault);
		params.put("from", keyWords);
		params.put("date", dateTimes);
		params.put("range", around);
		// The first call with this activity builds the request. Later calls reuse it through
		// resetParam.
		if (task == null) {
			task = new AllSearchListRequest(getActivity(), isLoadMore, params);
			task.setCallBack(this);
		} else
			task.resetParam(params, isLoadMore);
		task.exe();
	}

	/**
	 * Besides binding rows, getView starts the next page fetch and shows the to-top button.
	 */
	private class AInviteAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns Integer 0 when there is no data.
			return data == null ? 0 : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			AllSearchItem item;
			// A recycled view is reused; otherwise a new AllSearchItem is built and handed this
			// fragment.
			if (convertView == null)
				item = new AllSearchItem(getActivity(), PublishFragment.this, false, ava_size);
			else
				item = (AllSearchItem) convertView;
			item.update(data.get(index), mImageFetcher, index, screenW, maxWidth, maxWidth);
			// The last row triggers onMore, which fetches only if hasMore is set.
			if (index == getCount() - 1)
				onMore();
			if (index > 0x14)
				goToTop();
			return item;
		}
	}

}
