/*
 * Shows a paged, pull-to-refresh list of invites matched to one sticky, whose id and new-sticky
 * flag arrive as intent extras. onStart triggers the first load, newWork sends an offset-based
 * request through a single reused AllMatchFitRequest, and the onTaskDone and onTaskAbort callbacks
 * update the list, footers and empty state. The adapter asks for the next page when the last row
 * is bound, which only sends a request while hasMore holds. Item taps open InviteDetailActivity,
 * avatar taps open PersonalSpaceActivity, and returning from the latter reloads from offset 0.
 */
package com.alritro.invitepartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.adapter.AllInviteItem;
import com.alritro.invitepartner.data.AllInvite;
import com.alritro.invitepartner.data.AllInviteList;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.img.Size;
import com.alritro.invitepartner.request.AllMatchFitRequest;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.OtherBoot;
import com.alritro.invitepartner.utils.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchFitStickyActivity extends DefaultActivity implements View.OnClickListener, TaskCallBack, PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener, Animation.AnimationListener {
	private String stickyId;
	private boolean isNewSticky;

	/**
	 * True when the last response held 30 or more items; onMore sends no request while it is
	 * false.
	 */
	private boolean hasMore;
	/**
	 * Progress footer kept in the list while more pages are expected; footNull below is the
	 * empty-result footer.
	 */
	private View footer;
	private View footNull;
	private PullToRefreshListView listView;
	private List<AllInvite> data;
	private AInviteAdapter adapter;
	private ImageView title_bar_left;
	private AllMatchFitRequest task;
	private RelativeLayout noneselect;
	/**
	 * Offset of the request last sent, read by onTaskDone to choose between replacing and
	 * appending rows.
	 */
	private int offset;

	private TranslateAnimation transani_closed;

	/**
	 * Request codes for startActivityForResult; onActivityResult reloads only for req_code_per.
	 */
	private static final int req_code_per = 1;
	private static final int req_code_det = 2;

	private TextView successid;

	Handler handler = new Handler();
	private TextView uncountview;
	private int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.matchfitlist);
		Intent intent = getIntent();
		// Both extras are read from getExtras(), so the launching intent must carry extras or this
		// line throws.
		stickyId = intent.getExtras().getString("stickty_Id");
		isNewSticky = intent.getExtras().getBoolean("stickty_boo");
		initLogin();
		initView();
		initSize();
	}

	private Size[] cacheSize;
	private int ava_size;
	private int maxWidth;

	private void initView() {
		title_bar_left = (ImageView) findViewById(R.id.title_bar_left);
		title_bar_left.setOnClickListener(this);
		uncountview = (TextView) findViewById(R.id.uncountview);

		initAni();
		successid = (TextView) findViewById(R.id.successid);
		if (isNewSticky) {
			successid.setVisibility(View.VISIBLE);
			// Hides the success banner after 10 s and reposts itself every 10 s until the back
			// arrow, back press, an item click or onDestroy removes it.
			runnable = new Runnable() {
				@Override
				public void run() {
					if (count == 1)
						handler.removeCallbacks(this);
					successid.setVisibility(View.GONE);
					handler.postDelayed(this, 10 * 1000);
				}
			};
			handler.postDelayed(runnable, 10 * 1000);
		}
		noneselect = (RelativeLayout) findViewById(R.id.noneselect);
		noneselect.setVisibility(View.GONE);
		listView = (PullToRefreshListView) findViewById(R.id.interestedlist);
		listView.setArrowRes(R.drawable.ic_arrow);

		listView.setLabelPullToRefresh(getString(R.string.pull_down_to_refresh));
		listView.setLabelRefreshing(getString(R.string.refreshing));
		listView.setLabelReleaseToRefresh(getString(R.string.release_to_refresh));

		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);

		listView.setFadingEdgeLength(0);
		listView.setBackgroundColor(0xffeeeeee);

		listView.setDividerHeight(0);

		footer = getLayoutInflater().inflate(R.layout.progress_bar, null, true);

		adapter = new AInviteAdapter();
		listView.setAdapter(adapter);
		footNull = getLayoutInflater().inflate(R.layout.noneresult, null, true);
	}

	private void initSize() {
		cacheSize = new Size[1];
		ava_size = getResources().getDimensionPixelSize(R.dimen.all_title_h);

		Size size = new Size(ava_size, ava_size);
		cacheSize[0] = size;
		// Width left for the location line in each row, e.g. screenW 1080, 30dp = 90px at density
		// 3 and ava_size 135 give 855.
		maxWidth = screenW - OtherBoot.dip2px(this, 30) - ava_size;
	}

	private class AInviteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (data == null) ? 0 : data.size();
		}

		@Override
		public Object getItem(int pos) {
			return (data == null) ? Integer.valueOf(0) : data.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AllInviteItem item;
			if (convertView == null) {
				item = new AllInviteItem(MatchFitStickyActivity.this, MatchFitStickyActivity.this, false, ava_size);
			} else {
				item = (AllInviteItem) convertView;
			}
			// Passing the position lets AllInviteItem tag the avatar with it, which onClick later
			// parses back into a data index.
			item.update(data.get(position), position, cacheSize, screenW, maxWidth);

			// Binding the last row pulls the next page: with 30 rows loaded, binding row 29 calls
			// onMore, which requests offset 30.
			if (position == getCount() - 1) {
				onMore();
			}

			return item;
		}
	}

	private void initAni() {
		transani_closed = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, // fromXType：动画开始的点离当前View X坐标上的移动位置类型
				0.0f, // fromXValue：动画开始的点离当前View X坐标上的移动位置
				TranslateAnimation.RELATIVE_TO_SELF, // toXType：动画结束的点离当前View X坐标上的移动位置类型
				0.0f, // toXValue：动画结束的点离当前View X坐标上的移动位置
				TranslateAnimation.RELATIVE_TO_SELF, // fromYType：动画开始的点离当前View Y坐标上的移动位置类型
				0.0f, // fromYValue：动画开始的点离当前View Y坐标上的移动位置
				TranslateAnimation.RELATIVE_TO_SELF, // toYType：动画结束的点离当前View Y坐标上的移动位置类型
				-0.2f);// toYValue：动画结束的点离当前View Y坐标上的移动位置

		transani_closed.setDuration(1000);
	}

	@Override
	public void onStart() {
		// data stays null until the first response arrives, so later onStart calls after returning
		// from other screens do not reload.
		if (data == null) {
			refresh();
		}
		super.onStart();
	}

	private void refresh() {
		newWork(0, false);
	}

	private void onMore() {
		if (hasMore) {
			newWork(data.size(), true);
		}
	}

	/**
	 * The offset goes into a field so onTaskDone can tell a first page from a following one. The
	 * first call creates the request with its blocker flag true; later calls reuse it and only
	 * swap the parameters and the showBlocker flag.
	 */
	private void newWork(int offset, boolean showBlocker) {
		this.offset = offset;

		Map<String, String> param = new HashMap<String, String>();
		// 第一页是offset=0，之后为当前总条目数
		param.put("stickyID", stickyId);
		param.put("offset", offset + "");

		if (task == null) {
			task = new AllMatchFitRequest(this, true, param);
			task.setCallBack(this);
		} else {
			task.resetParam(param, showBlocker);
		}
		task.exe();
	}

	@Override
	public void onTaskAbort(int taskCode, int errCode, Object data) {
		// Callbacks arriving after finish are dropped so no views are touched.
		if (isFinishing()) {
			return;
		}
		if (listView != null && listView.isRefreshingData()) {
			listView.onRefreshComplete();
		}

		// The parameter data shadows the list field; null means no server answer, so a generic
		// error is shown, otherwise the server message is taken from the task's CommonResult.
		if (data == null) {
			Toast tt = CustomToastUtils.makeText(this, R.drawable.failtoast, R.string.requesterr, 200);
			tt.show();
		} else {
			CommonResult result = (CommonResult) task.getResult();
			Toast tt = CustomToastUtils.makeText(this, R.drawable.failtoast, result.msg, 200);
			if (tt != null) tt.show();
		}
	}

	@Override
	public void onTaskDone(int taskCode, Object result) {
		if (listView == null || isFinishing()) {
			return;
		}

		AllInviteList response = (AllInviteList) result;
		List<AllInvite> albums = response.albumList;

		// 显示是否有数据
		boolean replaces = data == null || offset == 0 || listView.isRefreshingData();
		if (albums.size() == 0 && (replaces || data.size() == 0)) {
			noneselect.setVisibility(View.VISIBLE);
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footNull);
			}
		}else {
			if (listView.getFooterViewsCount() == 1) {
				listView.removeFooterView(footNull);
			}
			if(noneselect.getVisibility() == View.VISIBLE) {
				noneselect.setVisibility(View.GONE);
			}
		}

		// 30 is taken as the page size: a page of 30 items adds the progress footer and allows
		// another request, while 12 items remove it and end paging.
		hasMore = (albums != null) && albums.size() >= 30;
		if (hasMore && listView.getFooterViewsCount() <= 0) {
			listView.addFooterView(footer);
		} else if (!hasMore) {
			listView.removeFooterView(footer);
		}

		// Pull-to-refresh and offset-0 results replace data; other results append, e.g. 30 loaded
		// plus a 12-item page at offset 30 gives 42 rows.
		if (listView.isRefreshingData()) {
			data = albums;
			listView.onRefreshComplete();
			adapter.notifyDataSetChanged();
		} else {
			if (data == null || offset == 0) {
				data = albums;
			} else {
				data.addAll(albums);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View target) {
		if (target.getId() == R.id.title_bar_left) {
			handler.removeCallbacks(runnable);
			backPress();
		} else if (target.getId() == R.id.item_avatar) {
			int pos = Integer.parseInt(target.getTag().toString());
			AllInvite sItem = data.get(pos);
			goToPersonalSpace(sItem.avatar_mid, sItem.nickname, sItem.uid, sItem.sex);
		}
	}

	private void goToPersonalSpace(String url, String nickname, String userId, String sex) {
		Intent intent = new Intent(this, PersonalSpaceActivity.class);
		intent.putExtra("U_avatarUrl", url);
		intent.putExtra("U_nikename", nickname);
		intent.putExtra("U_sex", sex);
		intent.putExtra("U_id", userId);
		startActivityForResult(intent, req_code_per);
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (this.data == null || this.data.size() == 0) {
			return;
		}
		handler.removeCallbacks(runnable);
		// ListView positions count header rows such as the pull-to-refresh header, so with one
		// header a click at position 1 maps to data index 0; footer rows fall outside the range
		// check below and are ignored.
		int titlecount = listView.getHeaderViewsCount();
		if (titlecount > 0) {
			position = position - titlecount;
		}

		if (position < data.size() && position >= 0) {
			AllInvite ainvite = data.get(position);
			String conts =  data.get(position).sticky_body;
			Intent intent = new Intent(this, InviteDetailActivity.class);
			intent.putExtra("sticky_id", ainvite.sticky_id);
			intent.putExtra("contents", conts);
			startActivityForResult(intent, req_code_det);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a return from PersonalSpaceActivity reloads the first page; results from
		// InviteDetailActivity are ignored.
		if (requestCode == req_code_per) {
			refresh();
		}
	}

	@Override
	public void onBackPressed() {
		handler.removeCallbacks(runnable);
		backPress();
		super.onBackPressed();
	}

	private Runnable runnable = null;

	@Override
	public void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	protected void backPress() {
		// The result is set before the inherited backPress runs.
		setResult(RESULT_CANCELED);
		super.backPress();
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		// Hides the success banner when an animation reporting to this listener ends.
		successid.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}

	@Override
	public void onAnimationStart(Animation arg0) {

	}

}
