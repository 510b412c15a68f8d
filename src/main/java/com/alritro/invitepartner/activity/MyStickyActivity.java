/*
 * Shows a paged list of PersonalStickies.Personal_Sticky entries fetched with the user's uid and
 * token through PersonalStickiesRequest, 30 per request. The list loads when the window gains
 * focus with no data held. It reloads from offset 0 on pull-down or when the detail screen returns
 * a change flag, and it asks for the next page at offset data.size() whenever the adapter binds
 * its last row. onTaskDone sets hasMore from the page size, shows or drops the progress footer,
 * and replaces or extends the data list that the inner adapter reads. Row taps open
 * InviteDetailActivity, avatar taps open PersonalSpaceActivity, and one ImageFetcher feeds all row
 * images until onDestroy closes it.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.alritro.invitepartner.adapter.AllMySticktyItem;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.data.PersonalStickies;
import com.alritro.invitepartner.img.zc.ImageCache;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.img.zc.Utils_4_Image;
import com.alritro.invitepartner.request.PersonalStickiesRequest;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.OtherBoot;
import com.alritro.invitepartner.utils.PullToRefresh;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyStickyActivity extends DefaultActivity implements View.OnClickListener, TaskCallBack,
		PullToRefresh.UpdateHandle, AdapterView.OnItemClickListener {
	private static final String TAG = "MyStickyActivity";
	private ListView listView;
	private AInviteAdapter adapter;
	private RelativeLayout leftrel;
	private ImageView title_bar_left;
	private TextView textcenter;
	private RelativeLayout noneselect;
	private PullToRefresh pullDownView;
	/**
	 * Entries read by the adapter; stays null until the first page arrives, which is what lets
	 * onWindowFocusChanged start the first load.
	 */
	private List<PersonalStickies.Personal_Sticky> data;
	/**
	 * Built on the first request and reused with fresh parameters afterwards, keeping one callback
	 * registration.
	 */
	private PersonalStickiesRequest task;
	/**
	 * Offset of the latest request; 0 makes onTaskDone replace rather than append.
	 */
	private int offset;
	private boolean hasMore;
	/**
	 * Blocks duplicate next-page requests while one is pending; both completion paths clear it.
	 */
	private boolean loadingMore;
	private ImageFetcher mImageFetcher;

	private View footer;

	/**
	 * Pixel width for row text once the avatar and a 30 dp margin are taken off; set in
	 * initHelpMaxW.
	 */
	private int maxWidth;

	private int ava_size;

	@Override
	protected void doSomeThingForReSetCache() {
		// Lets image work resume after onSomeThingForKillCache halted it.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onSomeThingForKillCache() {
		// Makes in-flight image loads exit early and flushes the cache.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interested);
		initLogin();
		// initSize has to precede initHelpMaxW, which subtracts ava_size.
		initSize();
		initImageViewCon();
		initView();
		initHelpMaxW();
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		title_bar_left = (ImageView) findViewById(R.id.title_bar_left);
		title_bar_left.setOnClickListener(this);
		leftrel = (RelativeLayout) findViewById(R.id.leftrel);
		leftrel.setOnClickListener(this);
		textcenter = (TextView) findViewById(R.id.textcenter);
		textcenter.setText(getString(R.string.control_mys));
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

		// The footer is attached before setAdapter and hidden; onTaskDone shows it while pages
		// remain and removes it when they run out.
		footer = getLayoutInflater().inflate(R.layout.progress_bar, null, true);
		listView.addFooterView(footer);
		footer.setVisibility(View.GONE);

		adapter = new AInviteAdapter();
		listView.setAdapter(adapter);
	}

	private void initHelpMaxW() {
		// Example: a 720 px screen where 30 dp comes to 60 px and ava_size is 96 gives 720 - 60 -
		// 96 = 564.
		maxWidth = (screenW - OtherBoot.dip2px(this, 30) - ava_size);
	}

	private void initSize() {
		ava_size = getResources().getDimensionPixelSize(R.dimen.all_title_h);
	}

	private void initImageViewCon() {
		// 初始化
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this.getApplicationContext(),
				"MyStickyActivity");
		// Passes 0.1 as the memory-cache size fraction for this screen's cache.
		cacheParams.setMemCacheSizePercent(0.1f);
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
		// Only a null list triggers loading, so focus returning from another screen keeps what is
		// shown.
		if (hasFocus && data == null) {
			refresh();
		}
	}

	private void refresh() {
		newWork(0, false);
	}

	private void onMore() {
		// getView calls this on every bind of the last row, hence both guards; the offset is the
		// loaded count, e.g. 60 after two full pages.
		if (hasMore && !loadingMore) {
			loadingMore = true;
			newWork(data.size(), true);
		}
	}

	private void newWork(int offset, boolean showBlocker) {
		this.offset = offset;
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", lp.getUserId());
		param.put("token", lp.getToken());
		param.put("offset", offset + "");
		param.put("size", 30 + "");
		// First use creates the request and makes this activity its callback; later uses only
		// reset the parameters.
		if (task == null) {
			task = new PersonalStickiesRequest(getApplicationContext(), true, param);
			task.setCallBack(this);
		} else {
			task.resetParam(param, showBlocker);
		}
		task.exe();
	}

	@Override
	public void onTaskAbort(int taskCode, int errCode, Object data) {
		// Cleared first so a failed page can be requested again.
		loadingMore = false;
		if (!isFinishing()) {
			if (pullDownView != null && pullDownView.getMyState() == PullToRefresh.STATE_UPDATE) {
				pullDownView.endUpdate();
			}
			// data is the callback argument here, shadowing the list field; a null argument gives
			// a generic request-error toast, otherwise the CommonResult message is shown.
			if (data == null) {
				Toast tt = CustomToastUtils.makeText(this, R.drawable.failtoast, R.string.requesterr, 200);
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
		// Only listView is checked: it is null after onDestroy, so a late response is ignored,
		// while one arriving as the activity finishes is still applied.
		if (listView != null) {
			List<PersonalStickies.Personal_Sticky> albums = ((PersonalStickies) result).perStickys;
			// 30 or more entries mean another page may follow; a shorter page or a null list ends
			// paging.
			hasMore = albums != null && albums.size() >= 30;
			// 下方进度条提示状态更新
			if (hasMore) {
				// The footer is re-added only if a short page removed it, then made visible
				// because initView hid it.
				if (listView.getFooterViewsCount() <= 0) {
					listView.addFooterView(footer);
				}
				if (footer.getVisibility() == View.GONE) {
					footer.setVisibility(View.VISIBLE);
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
				// Otherwise offset 0 replaces the list and a later offset appends the new page.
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
			// The avatar's tag is parsed as an index into data.
			int pos = Integer.parseInt(target.getTag().toString());
			PersonalStickies.Personal_Sticky sItem = data.get(pos);
			Intent intent = new Intent(this, PersonalSpaceActivity.class);
			intent.putExtra("U_avatarUrl", sItem.avatar_mid);
			intent.putExtra("U_nikename", sItem.nickname);
			// The sex extra is not taken from the tapped entry; a null or empty lp.getSex()
			// becomes an empty string.
			intent.putExtra("U_sex", TextUtils.isEmpty(lp.getSex()) ? "" : lp.getSex());
			intent.putExtra("U_id", sItem.uid);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (data == null || data.size() == 0) {
			return;
		}
		// Header rows are subtracted so the position indexes data.
		int titlecount = listView.getHeaderViewsCount();
		if (titlecount > 0) {
			/**
			 * 减去标题数
			 */
			position -= titlecount;
		}
		// Skips taps outside data, such as on the footer row.
		if (position < data.size() && position >= 0) {
			PersonalStickies.Personal_Sticky ainvite = data.get(position);
			String conts = data.get(position).sticker_body;
			Intent intent = new Intent(this, InviteDetailActivity.class);
			// The entry's sticker_id is sent under the sticky_id key.
			intent.putExtra("sticky_id", ainvite.sticker_id);
			intent.putExtra("contents", conts);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A true isTheEditOrDelete from request 1 reloads the list from offset 0.
		if (data != null && requestCode == 1) {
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
	public void onUpdate() {
		// 刷新
		refresh();
	}

	@Override
	public void onDestroy() {
		// Releases the image cache, then the request with its load dialog off, then the pull
		// listener, views and data; a null listView makes later onTaskDone calls do nothing.
		mImageFetcher.clearCache();
		mImageFetcher.closeCache();
		mImageFetcher = null;
		if (task != null) {
			task.setLoadDialog(false);
			task = null;
		}
		if (pullDownView != null) {
			pullDownView.setUpdateHandle(null);
			pullDownView = null;
		}
		footer = null;
		listView = null;
		adapter = null;
		data = null;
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
			// Gives a boxed 0 instead of null while nothing is loaded.
			return data == null ? 0 : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View cache, ViewGroup parent) {
			AllMySticktyItem item = null;

			// New rows are built only when no recycled view is given; every row is an
			// AllMySticktyItem, so the cast holds.
			if (cache == null) {
				item = new AllMySticktyItem(getApplicationContext(), MyStickyActivity.this, true, ava_size);
			} else {
				item = (AllMySticktyItem) cache;
			}

			// Each bind also passes lp.getSex() and maxWidth, and binding the last row triggers
			// onMore.
			item.update(data.get(position), mImageFetcher, position, screenW, lp.getSex(), maxWidth);
			if (position == getCount() - 1) {
				onMore();
			}
			return item;
		}

	}

}
