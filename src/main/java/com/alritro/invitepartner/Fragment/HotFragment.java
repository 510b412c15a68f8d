/*
 * Shows a paged list of search results ordered by "hot", fetched through AllSearchListRequest and
 * drawn by an inner adapter of AllSearchItem rows. A fetch starts from onStart, setFilters,
 * pull-to-refresh, a detail screen that reports a change, or the adapter drawing the last row.
 * newWork records the offset it asks for, and onTaskDone uses that offset to replace or extend the
 * shared data list. Tapping an item opens a detail screen, tapping an avatar opens a personal
 * space screen, and a to-top button appears once rows past index 20 are drawn. Because the static
 * newInstance keeps one instance, onCreate clears the objects tied to the previous activity.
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
public class HotFragment extends Fragment implements TaskCallBack, View.OnClickListener,
		PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {

	private PullToRefreshListView listView;
	/**
	 * True when the last page held at least 30 items; it gates onMore and decides whether the
	 * loading footer stays.
	 */
	private boolean hasMore;
	/**
	 * Rows shown by the adapter. It stays null until the first result arrives, and onStart uses
	 * that to decide to fetch.
	 */
	private List<AllSearch> data;
	private LoginHelp lp;
	private Size[] cacheSize;
	private ImageFetcher mImageFetcher;
	private AInviteAdapter adapter;
	private View footer;
	/**
	 * Sent as the "order" parameter of every request.
	 */
	private static String orderDefault = "hot";
	/**
	 * Set by setFilters when it did not fetch at once, so the next onStart fetches from offset
	 * zero.
	 */
	private boolean isRefresh;
	/**
	 * maxWidth and screenW are measured once in initLogin; zero means not yet measured.
	 */
	private int maxWidth, screenW;
	private ImageView isthetotop;
	private AllSearchListRequest task;
	private int ava_size;
	private String keyWords;
	private String dateTimes;
	private String around;
	/**
	 * The single shared instance handed out by newInstance.
	 */
	private static HotFragment newFragment;
	/**
	 * Offset of the latest request; onTaskDone treats zero as a fresh first page that replaces the
	 * list.
	 */
	private int offset;
	/**
	 * Request codes for startActivityForResult. Only req_code_det results are acted on in
	 * onActivityResult.
	 */
	private static int req_code_det = 1;
	private static int req_code_per = 2;

	/**
	 * Only the first call creates the fragment and stores current under "MY"; later calls return
	 * that same instance and ignore their argument.
	 */
	public static HotFragment newInstance(String current) {
		if (newFragment == null) {
			newFragment = new HotFragment();
			Bundle arg = new Bundle();
			arg.putString("MY", current);
			newFragment.setArguments(arg);
		}
		return newFragment;
	}

	/**
	 * With isRefresh true the new filters are fetched at once and no refresh stays pending; with
	 * false they are only stored, and the next onStart fetches.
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
		// The image cache is keyed by the name "HotFragment".
		mImageFetcher = new ImageFetcher(getActivity().getApplicationContext());
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(),
				new ImageCache.ImageCacheParams(getActivity().getApplicationContext(), "HotFragment"));
		// The one instance outlives its activity: the login helper and the request are made again
		// for this one.
		lp = null;
		task = null;
	}

	/**
	 * Reads the avatar edge length in pixels from all_title_h; ava_size sizes each row's avatar
	 * and is subtracted from maxWidth.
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
			// Width left for a row's text, e.g. if the screen is 1080 px wide, 30 dp converts to
			// 90 px and ava_size is 120, maxWidth is 870.
			maxWidth = screenW - OtherBoot.dip2px(getActivity(), 30.0F) - ava_size;
		}
	}

	@Override
	public void onStart() {
		// Fetches on first start, or when setFilters left a refresh pending.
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
		// toast is shown over a closing screen.
		if (getActivity() == null || getActivity().isFinishing())
			return;
		if (abort == null) {
			CustomToastUtils.makeText(getActivity(), R.drawable.failtoast, R.string.requesterr, 200).show();
		} else {
			// With a non-null abort, the request's result is read as a CommonResult and its msg
			// shown in the toast.
			CommonResult c = (CommonResult) task.getResult();
			Toast remind = CustomToastUtils.makeText(getActivity(), R.drawable.failtoast, c.msg, 200);
			if (remind != null)
				remind.show();
		}
	}

	@Override
	public void onTaskDone(int taskCode, Object result) {
		if (listView == null)
			return;
		List<AllSearch> albums = ((AllSearchList) result).albumList;
		// Thirty or more items mean another page may follow; e.g. 30 items set hasMore, while 12
		// items or a null list clear it and drop the footer.
		hasMore = (albums != null && albums.size() >= 0x1e);
		if (hasMore && listView.getFooterViewsCount() <= 0)
			listView.addFooterView(footer);
		else if (!hasMore)
			listView.removeFooterView(footer);
		// A pull-to-refresh in progress replaces the list with the new page.
		if (listView.isRefreshingData()) {
			data = albums;
			listView.onRefreshComplete();
			adapter.notifyDataSetChanged();
		} else {
			// Offset zero replaces the list and a later page appends, e.g. offset 30 adds the next
			// items after the first 30.
			if (data == null||offset==0)
				data = albums;
			else
				data.addAll(albums);
			adapter.notifyDataSetChanged();
			// After a fresh first page the list is reset to its top and the to-top button hidden,
			// the same steps the button's click runs.
			if (offset == 0) {
				listView.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(),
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
	 * Fetches the first page (offset "0") with the current filters.
	 */
	private void refresh() {
		newWork("", false);
	}

	private void onMore() {
		// Uses the count already loaded as the next offset, e.g. 60 loaded rows request offset
		// "60".
		if (hasMore)
			newWork("" + data.size(), true);
	}

	public void refreshView() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.isthetotop) {
			// cancel any touch in progress and jump back to the first item
			listView.onTouchEvent(MotionEvent.obtain(
					SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
					MotionEvent.ACTION_CANCEL, 0, 0, 0));
			if (!listView.isStackFromBottom()) {
				listView.setStackFromBottom(true);
			}
			listView.setStackFromBottom(false);
			isthetotop.setVisibility(View.GONE);
			listView.onRefreshComplete();
		} else if (v.getId() == R.id.item_avatar) {
			// The avatar view's tag is parsed as the row index into data.
			int pos = Integer.parseInt(v.getTag().toString());
			if (data != null) {
				AllSearch sItem = data.get(pos);
				if (sItem != null) {
					Intent intent = new Intent(getActivity(),PersonalSpaceActivity.class);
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
	 * Called from getView once a row past index 20 is drawn; it only shows the button if it is
	 * hidden.
	 */
	public void goToTop() {
		if (isthetotop.getVisibility() == View.GONE)
			isthetotop.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int index, long id) {
		if (data != null && data.size() != 0) {
			// List positions count header views first, so they are subtracted; e.g. with one
			// header, position 1 maps to data index 0.
			int titlecount = listView.getHeaderViewsCount();
			if (titlecount > 0)
				index -= titlecount;
			if (index < data.size() && index >= 0) {
				AllSearch ainvite = data.get(index);
				String conts = data.get(index).sticker_body;
				Intent intent = new Intent(getActivity(),InviteDetailActivity.class);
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
		// A detail result refreshes the list only when it is RESULT_OK and carries
		// isTheEditOrDelete set to true.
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
	 * start is the offset as text, where empty means zero; loading is passed on to the request.
	 * The filter fields go into the map as they are, including null.
	 */
	private void newWork(String start, boolean loading) {
		if (TextUtils.isEmpty(start))
			start = "0";
		offset = Integer.parseInt(start);
		Map<String, String> param = new HashMap<String, String>();
		param.put("offset", start);
		// Thirty items per page, the same number onTaskDone uses to set hasMore.
		param.put("size",String.valueOf(0x1e));
		param.put("token", lp.getToken());
		param.put("order", orderDefault);
		param.put("from", keyWords);
		param.put("date", dateTimes);
		param.put("range", around);
		// One request object is created and then reused with new parameters for every later fetch
		// with this activity.
		if (task == null) {
			task = new AllSearchListRequest(getActivity(), loading, param);
			task.setCallBack(this);
		} else
			task.resetParam(param, loading);
		task.exe();
	}

	/**
	 * Adapter over data; drawing rows also drives paging and the to-top button.
	 */
	private class AInviteAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int posx) {
			// With no data it returns the Integer 0 rather than null.
			return data == null ? 0 : data.get(posx);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup viewGroup) {
			AllSearchItem item;
			// Reuses a recycled row view when one is given, else creates an AllSearchItem that is
			// handed this fragment.
			if (convertView == null)
				item = new AllSearchItem(getActivity(), HotFragment.this, false,ava_size);
			else
				item = (AllSearchItem) convertView;
			item.update(data.get(pos), mImageFetcher, pos, screenW, maxWidth, maxWidth);
			// Drawing the last row asks for the next page, which onMore sends only when hasMore is
			// set.
			if (pos == getCount() - 1)
				onMore();
			if (pos > 0x14)
				goToTop();
			return item;
		}
	}
}
