/*
 * Shows a paged list of AllInvite entries fetched with the user's token and uid through
 * AllInviteListMyRRequest, 30 per request. The first load starts when the window gains focus while
 * no data is held. Pulling down reloads from offset 0, and binding the last row in the adapter
 * asks for the next page at offset data.size(). onTaskDone uses the page size to decide whether
 * more pages exist, then replaces or extends the shared data list that the inner adapter reads.
 * Row taps open InviteDetailActivity and avatar taps open PersonalSpaceActivity; one ImageFetcher
 * serves every row's images until onDestroy closes it.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.adapter.AllMyRepItem;
import com.alritro.invitepartner.data.AllInvite;
import com.alritro.invitepartner.data.AllInviteList;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.img.zc.ImageCache;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.img.zc.Utils_4_Image;
import com.alritro.invitepartner.request.AllInviteListMyRRequest;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.OtherBoot;
import com.alritro.invitepartner.utils.PullToRefresh;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyReplayActivity extends DefaultActivity implements View.OnClickListener, TaskCallBack,
		PullToRefresh.UpdateHandle, AdapterView.OnItemClickListener {
	private static final String TAG = "MyReplayActivity";
	private ListView listView;
	private AInviteAdapter adapter;
	private RelativeLayout leftrel;
	private ImageView title_bar_left;
	private TextView textcenter;
	private RelativeLayout noneselect;
	private PullToRefresh pullDownView;
	/**
	 * Rows read by the adapter; null until the first page arrives, and that null is what makes
	 * onWindowFocusChanged start the first load.
	 */
	private List<AllInvite> data;
	/**
	 * Created on the first request and reused afterwards with new parameters, so its callback is
	 * registered only once.
	 */
	private AllInviteListMyRRequest task;
	/**
	 * Offset of the request in flight; 0 tells onTaskDone to replace the list instead of appending
	 * to it.
	 */
	private int offset;
	private boolean hasMore;
	/**
	 * Set while a next-page request is pending, so repeated binding of the last row sends no
	 * duplicates; cleared on both success and failure.
	 */
	private boolean loadingMore;
	private ImageFetcher mImageFetcher;

	private View footer;

	/**
	 * Pixel width left for row text after the avatar and a 35 dp margin, handed to each row on
	 * bind.
	 */
	private int maxWidth;

	private int ava_size;

	@Override
	protected void doSomeThingForReSetCache() {
		// Lets the fetcher resume the image work that onSomeThingForKillCache stopped.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onSomeThingForKillCache() {
		// Makes pending image loads stop early and writes the cache out.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interested);
		// initSize must run before maxWidth is computed, because maxWidth subtracts ava_size.
		initSize();
		initLogin();
		initImageViewCon();
		initView();
		// For example, a 720 px screen where 35 dp comes to 70 px and ava_size is 96 gives 720 -
		// 70 - 96 = 554.
		maxWidth = (screenW - OtherBoot.dip2px(this, 35) - ava_size);
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		title_bar_left = (ImageView) findViewById(R.id.title_bar_left);
		title_bar_left.setOnClickListener(this);
		leftrel = (RelativeLayout) findViewById(R.id.leftrel);
		leftrel.setOnClickListener(this);
		textcenter = (TextView) findViewById(R.id.textcenter);
		textcenter.setText(getString(R.string.control_my_re));
		noneselect = (RelativeLayout) findViewById(R.id.noneselect);
		noneselect.setVisibility(View.GONE);
		pullDownView = (PullToRefresh) findViewById(R.id.pullDownView);
		pullDownView.setUpdateHandle(this);
		listView = (ListView) findViewById(R.id.interestedlist);
		listView.setOnItemClickListener(this);
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		if (Utils_4_Image.hasGingerbread()) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		// The progress footer is added before setAdapter and starts hidden; onTaskDone later
		// removes or re-adds it as pages run out or continue.
		footer = getLayoutInflater().inflate(R.layout.progress_bar, null, true);
		listView.addFooterView(footer);
		footer.setVisibility(View.GONE);

		adapter = new AInviteAdapter();
		listView.setAdapter(adapter);
	}

	private void initSize() {
		ava_size = getResources().getDimensionPixelSize(R.dimen.all_title_h);
	}

	private void initImageViewCon() {
		// 初始化
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this.getApplicationContext(),
				"MyReplayActivity");
		// Passes 0.2 as the memory-cache size fraction for this screen's cache.
		cacheParams.setMemCacheSizePercent(0.2f);
		mImageFetcher = new ImageFetcher(this.getApplicationContext());
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Loads only while data is null, so regaining focus after returning from another screen
		// keeps the list already shown.
		if (hasFocus && data == null) {
			refresh();
		}
	}

	private void refresh() {
		// Offset 0 makes onTaskDone replace the list.
		newWork(0, false);
	}

	private void onMore() {
		// Guarded because getView calls this each time the last row is bound; the next offset is
		// the count already loaded, e.g. 30 after one full page.
		if (hasMore && !loadingMore) {
			loadingMore = true;
			newWork(data.size(), true);
		}
	}

	private void newWork(int offset, boolean showBlocker) {
		this.offset = offset;
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", lp.getToken());
		param.put("uid", lp.getUserId());
		param.put("offset", offset + "");
		param.put("size", 30 + "");
		// The first call creates the request and registers this activity for onTaskDone and
		// onTaskAbort; later calls only swap in the new parameters.
		if (task == null) {
			task = new AllInviteListMyRRequest(getApplicationContext(), true, param);
			task.setCallBack(this);
		} else {
			task.resetParam(param, showBlocker);
		}
		task.exe();
	}

	@Override
	public void onTaskAbort(int taskCode, int errCode, Object data) {
		// Cleared first so paging can be tried again after a failure.
		loadingMore = false;
		if (!isFinishing()) {
			// Closes the pull-down header if this failure ended a pull refresh.
			if (pullDownView != null && pullDownView.getMyState() == PullToRefresh.STATE_UPDATE) {
				pullDownView.endUpdate();
			}
			// Here data is the callback argument, which shadows the list field; without it a
			// generic request-error toast is shown, otherwise the message held in the request's
			// CommonResult.
			if (data == null) {
				Toast tt = CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast, R.string.requesterr,
						200);
				tt.show();
			} else {
				// 请求失败信息提示
				CommonResult result = (CommonResult) task.getResult();
				Toast tt = CustomToastUtils.makeText(this, R.drawable.failtoast, result.msg, 200);
				if (tt != null) {
					tt.show();
				}
			}
		}
	}

	@Override
	public void onTaskDone(int taskCode, Object result) {
		loadingMore = false;
		// listView is null after onDestroy, so a response that arrives late is dropped.
		if (listView != null && !isFinishing()) {
			List<AllInvite> albums = ((AllInviteList) result).albumList;
			// A page of 30 or more means another may exist: 30 entries set hasMore, while 12
			// entries or a null list clear it.
			hasMore = albums != null && albums.size() >= 30;
			// 下方进度条提示状态更新
			if (hasMore) {
				// Re-adds the footer only if an earlier short page removed it, so it is never
				// added twice.
				if (listView.getFooterViewsCount() <= 0) {
					listView.addFooterView(footer);
				}
				if (listView.getVisibility() == View.GONE) {
					listView.setVisibility(View.VISIBLE);
				}
			} else {
				if (!hasMore) {
					listView.removeFooterView(footer);
				}
			}
			// STATE_UPDATE: pull-to-refresh is refreshing
			if (pullDownView.getMyState() == PullToRefresh.STATE_UPDATE) {
				data = albums;
				pullDownView.endUpdate();
				adapter.notifyDataSetChanged();
			} else {
				// Otherwise offset 0 (first load or reload after an edit) replaces the list and
				// any later offset appends the page.
				if (data == null || offset == 0) {
					data = albums;
				} else {
					data.addAll(albums);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View target) {
		if (target.getId() == R.id.title_bar_left || target.getId() == R.id.leftrel) {
			backPress();
		} else if (target.getId() == R.id.item_avatar) {
			// The avatar's tag is read as an index into data.
			int pos = Integer.parseInt(target.getTag().toString());
			AllInvite sItem = data.get(pos);
			Intent intent = new Intent(this, PersonalSpaceActivity.class);
			intent.putExtra("U_avatarUrl", sItem.avatar_mid);
			intent.putExtra("U_nikename", sItem.nickname);
			intent.putExtra("U_sex", sItem.sex);
			intent.putExtra("U_id", sItem.uid);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
	}

	@Override
	public void onUpdate() {
		// 刷新
		refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (data == null || data.size() == 0) {
			return;
		}
		// Header rows shift ListView positions, so they are subtracted before indexing data.
		int titlecount = listView.getHeaderViewsCount();
		if (titlecount > 0) {
			/**
			 * 减去标题数
			 */
			position -= titlecount;
		}
		// Rejects positions outside data, such as a tap on the footer row, which sits past the
		// last entry.
		if (position < data.size() && position >= 0) {
			AllInvite ainvite = data.get(position);
			String conts = data.get(position).sticky_body;
			Intent intent = new Intent(this, InviteDetailActivity.class);
			intent.putExtra("sticky_id", ainvite.sticky_id);
			intent.putExtra("contents", conts);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 1 is the one onActivityResult checks.
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the detail screen returns isTheEditOrDelete as true, the list reloads from offset
		// 0.
		if (requestCode == 1 && data != null) {
			boolean isTheEditOrDelete = data.getBooleanExtra("isTheEditOrDelete", false);
			if (isTheEditOrDelete) {
				refresh();
			}
		}
	}

	@Override
	public void onBackPressed() {
		backPress();
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// Releases the image cache, then the request with its load dialog turned off, then views
		// and data; nulling listView turns later onTaskDone calls into no-ops.
		mImageFetcher.clearCache();
		mImageFetcher.closeCache();
		mImageFetcher = null;
		if (task != null) {
			task.setLoadDialog(false);
			task = null;
		}
		footer = null;
		listView = null;
		adapter = null;
		data = null;
		if (pullDownView != null) {
			// Unregisters the pull listener so the view no longer calls back into this activity.
			pullDownView.setUpdateHandle(null);
			pullDownView = null;
		}
		super.onDestroy();
		System.gc();
	}

	private class AInviteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns a boxed 0 rather than null while nothing is loaded.
			return data == null ? 0 : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View cache, ViewGroup parent) {
			// Reuses the recycled row when one is given; every row here is an AllMyRepItem, so the
			// cast holds.
			AllMyRepItem item = null;

			if (cache == null) {
				item = new AllMyRepItem(getApplicationContext(), MyReplayActivity.this, ava_size);
			} else {
				item = (AllMyRepItem) cache;
			}

			item.update(data.get(position), mImageFetcher, position, screenW, maxWidth);
			// Binding the last row is the trigger for fetching the next page.
			if (position == getCount() - 1) {
				onMore();
			}
			return item;
		}

	}

}
