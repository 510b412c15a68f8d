/*
 * Shows a paged, pull-to-refresh list of messages, opens the matching detail or profile screen
 * when a row or avatar is tapped, and deletes one or all messages after a confirmation dialog. The
 * first load is posted 250 ms after the window first gains focus. newWork sends a MessageRequest
 * with an offset, and the result comes back through onTaskDone or onTaskAbort. Those two callbacks
 * tell requests apart by task code: 36 is the list, 2 is the detail, 37 deletes one and 38 deletes
 * all. Paging has no scroll listener: binding the last row in getView calls onMore, which asks for
 * the next page at offset data.size(). The data list, offset, hasMore and loadingMore are shared
 * between these paths, and onDestroy turns off each request's load dialog before dropping all of
 * them.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.alritro.invitepartner.adapter.MessItem2;
import com.alritro.invitepartner.adapter.MessItem3;
import com.alritro.invitepartner.config.LoginHelp;
import com.alritro.invitepartner.data.AllMessList;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.data.InviteDetail;
import com.alritro.invitepartner.data.Mess;
import com.alritro.invitepartner.img.zc.ImageCache;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.img.zc.Utils_4_Image;
import com.alritro.invitepartner.request.DeleteAllRequest;
import com.alritro.invitepartner.request.DeleteOneRequest;
import com.alritro.invitepartner.request.InviteDetailRequest;
import com.alritro.invitepartner.request.MessageRequest;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.OtherBoot;
import com.alritro.invitepartner.utils.PullToRefresh;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageActivity extends DefaultActivity implements
		View.OnClickListener, TaskCallBack, PullToRefresh.UpdateHandle,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private static final String TAG = MessageActivity.class.getSimpleName();

	/**
	 * One MessageRequest serves every refresh and page: newWork creates it on first use and
	 * afterwards only resets its parameters.
	 */
	private MessageRequest task;
	private DeleteOneRequest deleteOneRequest;
	private List<Mess> data;
	private ListView listView;
	private AInviteAdapter adapter;
	private TextView textcenter;
	private View footer;
	private Handler mHandler;
	private PullToRefresh pullDownView;
	/**
	 * hasMore is true when the last list result held at least 30 entries, and it gates onMore.
	 */
	private boolean hasMore;
	/**
	 * Set when a next-page request starts and cleared when task 36 finishes or aborts, so repeated
	 * last-row binds cannot stack page requests.
	 */
	private boolean loadingMore;
	private InviteDetailRequest dRequest;
	private DeleteAllRequest deleteAllRequest;
	private RelativeLayout noneselect;
	private ImageView title_bar_left, title_bar_right;
	/**
	 * offset is the parsed offset of the latest list request, which onTaskDone uses to choose
	 * append or replace; the remaining fields are pixel sizes computed once in initSize and passed
	 * to each row.
	 */
	private int offset, ava_size, ava_size_big, maxWidthReplay,
			maxWidthContext, maxItem2;
	/**
	 * Makes the delayed first load run only on the first focus gain, not on every return to the
	 * screen.
	 */
	private boolean isFirst;
	/**
	 * Read from the "push.msg" extra; when true, leaving this screen first starts MainTabActivity.
	 */
	private boolean isPusMsg;
	private RelativeLayout leftrel;
	private ImageFetcher mImageFetcher;

	public abstract class IsMessReceiver {
		public void onRefreshItem() {

		}

	}

	@Override
	protected void doSomeThingForReSetCache() {
		// Lets the image fetcher run its tasks again after onSomeThingForKillCache stopped them.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onSomeThingForKillCache() {
		// Pending image tasks are told to exit early before the cache is flushed.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interested4mess);
		// initSize and initImageViewCon run before initView creates the adapter, because getView
		// uses their widths and the fetcher; no request starts here, since the first load waits
		// for window focus.
		initLogin();
		initSize();
		initImageViewCon();
		initView();
		isPusMsg = getIntent().getBooleanExtra("push.msg", false);
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		title_bar_left = (ImageView) this.findViewById(R.id.title_bar_left);
		leftrel = (RelativeLayout) this.findViewById(R.id.leftrel);
		leftrel.setOnClickListener(this);
		title_bar_right = (ImageView) this.findViewById(R.id.title_bar_right);
		title_bar_left.setOnClickListener(this);
		title_bar_right.setVisibility(android.view.View.VISIBLE);
		title_bar_right.setOnClickListener(this);
		noneselect = (RelativeLayout) this.findViewById(R.id.noneselect);
		noneselect.setVisibility(View.GONE);
		textcenter = (TextView) this.findViewById(R.id.textcenter);
		textcenter.setText(getString(R.string.control_message));
		pullDownView = (PullToRefresh) this.findViewById(R.id.pullDownView);
		pullDownView.setUpdateHandle(this);
		listView = (ListView) this.findViewById(R.id.interestedlist);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		// The over-scroll constant only exists on Gingerbread and later, so the call is guarded.
		if (Utils_4_Image.hasGingerbread()) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		// The footer is a progress row added before setAdapter, as older ListView versions
		// require; it stays hidden until a full page shows more may exist.
		footer = getLayoutInflater().inflate(R.layout.progress_bar, null, true);
		listView.addFooterView(footer);
		footer.setVisibility(View.GONE);
		adapter = new AInviteAdapter();
		listView.setAdapter(adapter);
	}

	private void initSize() {
		ava_size = getResources().getDimensionPixelSize(R.dimen.height_40);
		ava_size_big = getResources().getDimensionPixelSize(R.dimen.height_79);
		// Reply text width is the screen width minus 10 dp, the avatar, both item margins and the
		// unread-count width; with, say, screenW 720, 20 px for 10 dp, an 80 px avatar, 24 px
		// margins and a 40 px count, this gives 532, and 527 after the trim below.
		maxWidthReplay = screenW
				- OtherBoot.dip2px(MessageActivity.this, 10)
				- ava_size
				- getResources().getDimensionPixelSize(
						R.dimen.all_invite_item_margin_left)
				- getResources().getDimensionPixelSize(
				R.dimen.all_invite_item_margin_right) - getResources().getDimensionPixelSize(R.dimen.mess_unread_count);
		maxWidthContext = screenW
				- getResources().getDimensionPixelSize(
						R.dimen.all_invite_item_margin_left)
				- getResources().getDimensionPixelSize(
						R.dimen.all_invite_item_margin_right)
				- OtherBoot.dip2px(MessageActivity.this, 20)-
				 getResources().getDimensionPixelSize(R.dimen.mess_unread_count);
		// Unlike the other widths, the right margin is subtracted twice here, and the height_86
		// dimension is removed as well.
		maxItem2 = screenW - ava_size
				- OtherBoot.dip2px(MessageActivity.this, 10)
				- getResources().getDimensionPixelSize(R.dimen.all_invite_item_margin_left)
				- getResources().getDimensionPixelSize(
						R.dimen.all_invite_item_margin_right)*2
				- getResources().getDimensionPixelSize(R.dimen.height_86);
		// Each width loses 5 more pixels as slack.
		maxItem2 -= 5;
		maxWidthReplay -= 5;
		maxWidthContext -= 5;
	}

	private void initImageViewCon() {
		// The image cache for this screen is keyed "MessageActivity" and given a memory share of
		// 0.2.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				getApplicationContext(), "MessageActivity");
		cacheParams.setMemCacheSizePercent(0.2f);
		mImageFetcher = new ImageFetcher(getApplicationContext());
		mImageFetcher.addImageCache(this.getSupportFragmentManager(),
				cacheParams);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs once per activity instance; the runnable removes itself and clears mHandler after
		// calling refresh.
		if (hasFocus && !isFirst) {
			isFirst = true;
			mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				public void run() {
					refresh();
					mHandler.removeCallbacks(this);
					mHandler = null;
				}
			}, 250);
		}
	}

	private void refresh() {
		// A null offset becomes "0" in newWork, so a refresh always reloads from the start.
		newWork(null, true);
	}

	/**
	 * 加载更多
	 */
	private void onMore() {
		if (hasMore && !loadingMore) {
			loadingMore = true;
			// The next page starts at the current count; with 30 messages loaded the offset sent
			// is "30".
			newWork(data.size() + "", true);

		}
	}

	private void newWork(String offset, boolean showBlocker) {
		if (lp == null)
			lp = new LoginHelp(this);
		if (TextUtils.isEmpty(offset))
			offset = "0";
		// A null or empty offset becomes "0", and offset 0 later means the result replaces data
		// instead of being appended.
		this.offset = Integer.parseInt(offset);
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", lp.getToken());
		param.put("offset", offset + "");
		// The first call builds the request with its callback, and later calls reuse it through
		// resetParam with the new offset and blocker flag.
		if (task == null) {
			task = new MessageRequest(this.getApplicationContext(), showBlocker,
					param);
			task.setCallBack(this);
		} else {
			task.resetParam(param, showBlocker);
		}
		task.exe();
	}

	@Override
	public void onTaskAbort(int taskCode, int errCode, Object data) {
		// Code 36 is the list request; the flag is cleared before the isFinishing check so it
		// resets even while closing.
		if (taskCode == 36)
			loadingMore = false;
		if (isFinishing())
			return;
		if (pullDownView != null && pullDownView.getMyState() == PullToRefresh.STATE_UPDATE) {
			pullDownView.endUpdate();
		}
		// With no error data a generic request-error toast is shown; otherwise the message comes
		// from the CommonResult of whichever request matches the task code.
		if (data == null) {
			CustomToastUtils
					.makeText(this, R.drawable.failtoast,
							R.string.requesterr, 200).show();
		} else {
			CommonResult result = null;
			if (taskCode == 2) {
				result = (CommonResult) dRequest.getResult();
			} else if (taskCode == 37) {
				result = (CommonResult) deleteOneRequest.getResult();
			} else if (taskCode == 38) {
				result = (CommonResult) deleteAllRequest.getResult();
			} else if (taskCode == 36) {
				result = (CommonResult) task.getResult();
			}
			Toast tt = CustomToastUtils.makeText(MessageActivity.this,
					R.drawable.failtoast, result.msg, 200);
			if (tt != null) {
				tt.show();
			}
		}
	}

	@Override
	public void onTaskDone(int taskCode, Object result) {
		// listView is nulled in onDestroy, so results that arrive after destruction are ignored.
		if (listView == null) {
			return;
		}
		// A loaded detail marks every listed message read and then opens InviteDetailActivity with
		// the sticky id and body.
		if (taskCode == 2) {
			clearsNoRead();
			InviteDetail idetail = (InviteDetail) dRequest.getResult();
			if(idetail!=null){
			Intent intent = new Intent(MessageActivity.this,
					InviteDetailActivity.class);
			intent.putExtra("sticky_id", idetail.sticky_id);
			intent.putExtra("contents", idetail.sticky_body);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		} else if (taskCode == 36) {
			loadingMore = false;
			List<Mess> albums = ((AllMessList) result).albumList;
			// A full page of 30 or more means more may follow: 30 results keep the footer visible,
			// while 12 remove it and stop onMore.
			hasMore = albums != null && albums.size() >= 30;
			if (hasMore) {
				// The footer may have been removed by an earlier short page, so it is added back
				// before being shown.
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
			// In the pull's update state the fresh list replaces data and the pull control is ended.
			// Otherwise an offset above 0 appends, as when paging.
			if (pullDownView.getMyState() == PullToRefresh.STATE_UPDATE) {
				data = albums;
				pullDownView.endUpdate();
				adapter.notifyDataSetChanged();
			} else {
				if (data != null && offset != 0)
					data.addAll(albums);
				else
					data = albums;
				adapter.notifyDataSetChanged();
				// After a load outside the pull's update state, the stored message count is reset to 0.
				lp.setConptMesCount(0);
			}
		} else if (taskCode == 37) {
			// After a single delete the list reloads from offset 0, so positions match the server
			// again.
			CustomToastUtils.makeText(this.getApplicationContext(),
					R.drawable.successtoast, R.string.del_yet, 200).show();
			refresh();
		} else if (taskCode == 38) {
			CustomToastUtils.makeText(this.getApplicationContext(),
					R.drawable.successtoast, R.string.del_yet, 200).show();
			refresh();
		}
	}

	@Override
	public void onClick(View target) {
		if (target.getId() == R.id.title_bar_right) {
			// The right title-bar button deletes all messages and is refused with a toast when
			// nothing is listed.
			if (data == null || data.size() == 0) {
				CustomToastUtils.makeText(this.getApplicationContext(),
						R.drawable.failtoast, R.string.cannotdelt, 200).show();
				return;
			}
			new AlertDialog.Builder(this).setCancelable(false)
					.setMessage(getString(R.string.sure_del_all))
					.setNegativeButton(getString(R.string.cancle),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									deleteAll();
									dialog.dismiss();
								}
							}).show();
		} else if (target.getId() == R.id.title_bar_left
				|| target.getId() == R.id.leftrel) {
			backpress();
		} else if (target.getId() == R.id.item_avatar
				|| target.getId() == R.id.item_avatar2) {
			clearsNoRead();
			int pos = Integer.parseInt(target.getTag().toString());
			Mess sItem = data.get(pos);
			Intent intent = new Intent(this, PersonalSpaceActivity.class);
			intent.putExtra("U_avatarUrl", sItem.avatar);
			intent.putExtra("U_nikename", sItem.screen_name);
			intent.putExtra("U_id", sItem.uid);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
	}

	/**
	 * Only messages with readed "0" become "1"; other values are left, and the list is redrawn
	 * locally without a request.
	 */
	private void clearsNoRead() {
		for (Mess m : data) {
			m.readed = "0".equals(m.readed) ? "1" : m.readed;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onUpdate() {
		refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (data == null || data.size() == 0) {
			return;
		}
		// Positions are shifted past any header views; the footer's position equals data.size()
		// and is rejected by the bounds check.
		int titlecount = this.listView.getHeaderViewsCount();
		if (titlecount > 0) {
			position = position - titlecount;
		}
		if (position >= data.size() || position < 0) {
			return;
		}
		Mess ms = data.get(position);
		// Type "2" opens PersonalAllReplayActivity only when ref_content contains "http"; every
		// other type requests the detail by sid, skipping an empty sid or the literal text "null".
		if (ms.msg_type.equals("2")) {
			if (TextUtils.isEmpty(ms.ref_content)
					|| ms.ref_content.indexOf("http") == -1) {
				return;
			}
			Intent intent = new Intent(this, PersonalAllReplayActivity.class);
			intent.putExtra("pid", ms.pid);
			intent.putExtra("imageUrl", ms.ref_content);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		} else {// 跳到要求的详情界面
			String sid = ms.sid;
			if (TextUtils.isEmpty(sid) || "null".equals(sid)) {
				return;
			}
			requestHeader(sid);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// po is final so the confirm listener can use it after this method returns.
		final int po = position - listView.getHeaderViewsCount();
		// 点到列表尾部的加载栏时没有可删除的消息
		if (data == null || po < 0 || po >= data.size()) {
			return false;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false)
				.setMessage(getString(R.string.sure_del_one))
				.setNegativeButton(getString(R.string.cancle),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// deleteOne deletes a single message, and deleteAll deletes all
								// of them. Both refresh from offset 0 on success.
								deleteOne(po);
								dialog.dismiss();
							}
						}).show();
		return true;
	}

	/**
	 * Sends the message id together with the token and media type; like the list request, the
	 * delete request is created once and reused.
	 */
	private void deleteOne(int pos) {
		Mess m = data.get(pos);
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", lp.getToken());
		param.put("type", lp.getMediaType());
		param.put("id", m.id);
		if (deleteOneRequest == null) {
			deleteOneRequest = new DeleteOneRequest(this.getApplicationContext(),
					true, param);
			deleteOneRequest.setCallBack(this);
		} else {
			deleteOneRequest.resetParam(param, true);
		}
		deleteOneRequest.exe();
	}

	private void deleteAll() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", lp.getToken());
		param.put("type", lp.getMediaType());
		// Same create-or-reset pattern as deleteOne, but without an id, so the request covers
		// every message.
		if (deleteAllRequest == null) {
			deleteAllRequest = new DeleteAllRequest(this.getApplicationContext(), true,
					param);
			deleteAllRequest.setCallBack(this);
		} else {
			deleteAllRequest.resetParam(param, true);
		}
		deleteAllRequest.exe();
	}

	private void requestHeader(String sticky_id) {
		String token = lp.getToken();
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", sticky_id);
		param.put("token", token);
		param.put("type", lp.getMediaType());
		// Unlike the other requests, a new detail request is built on every call and replaces
		// dRequest, which onTaskDone and onTaskAbort read for code 2.
		dRequest = new InviteDetailRequest(this.getApplicationContext(), true,
				param);
		dRequest.setCallBack(this);
		dRequest.exe();
	}

	@Override
	public void onBackPressed() {
		// backpress may start MainTabActivity before the default back handling closes this screen.
		backpress();
		super.onBackPressed();
	}

	private void backpress() {
		// When opened from a push, MainTabActivity is started at tab 3 with CLEAR_TOP, so leaving
		// returns to that tab instead of exiting.
		if (isPusMsg) {
			Intent intent = new Intent(this, MainTabActivity.class);
			intent.putExtra("isTheTabItem", 3);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		backPress();
	}

	/**
	 * Reads the activity's data list directly, so replacing or appending to data only needs
	 * notifyDataSetChanged.
	 */
	private class AInviteAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data == null ? 0 : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 其中1，3是同一种类型
		 */
		@Override
		public int getItemViewType(int position) {
			Mess oItem = data.get(position);
			// Types "1" and "3" share view type 0 and MessItem3, and every other type is 1 with
			// MessItem2; getView uses the same test, so a recycled view always has the class it is
			// cast to.
			if (oItem.msg_type.equals("1") || oItem.msg_type.equals("3")) {
				return 0;
			}
			return 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(final int position, View cache, ViewGroup parent) {
			final Mess oItem = data.get(position);
			if (oItem.msg_type.equals("1") || oItem.msg_type.equals("3")) {
				MessItem3 item;
				if (cache == null) {
					item = new MessItem3(getApplicationContext(),
							MessageActivity.this, ava_size);
				} else {
					item = (MessItem3) cache;
				}
				item.update(oItem, mImageFetcher, position, maxWidthReplay,
						maxWidthContext);
				// Binding the last row is the paging trigger; onMore itself checks hasMore and
				// loadingMore.
				if (position == getCount() - 1) {
					onMore();
				}
				return item;
			} else {
				MessItem2 item;
				if (cache == null) {
					item = new MessItem2(getApplicationContext(),MessageActivity.this);
				} else {
					item = (MessItem2) cache;
				}
				item.update(oItem, mImageFetcher, position, maxItem2, ava_size,
						ava_size_big);
				if (position == getCount() - 1) {
					onMore();
				}
				return item;
			}
		}
	}
	@Override
	protected void doSomeThingActivity() {
		// Reloads only when getMesIcount reports more than zero.
		if(lp.getMesIcount()>0)
		refresh();
	}
	
	@Override
	public void onDestroy() {
		 // Each request has its load dialog turned off before being dropped, and this happens
		 // before the list state is cleared.
		 if(dRequest!=null){
			dRequest.setLoadDialog(false);
			dRequest = null;
		}
		if(deleteAllRequest!=null){
			deleteAllRequest.setLoadDialog(false);
			deleteAllRequest = null;
		}
		if(deleteOneRequest!=null){
			deleteOneRequest.setLoadDialog(false);
			deleteOneRequest = null;
		}
		if(task!=null){
			task.setLoadDialog(false);
			task = null;
		}
		data = null;
		footer = null;
		listView = null;
		adapter = null;
		lp = null;
		if(pullDownView!=null){
			pullDownView.setUpdateHandle(this);
			pullDownView = null;
		}
		// The image cache is cleared and closed before the fetcher is dropped and super.onDestroy
		// runs.
		mImageFetcher.clearCache();
		mImageFetcher.closeCache();
		mImageFetcher = null;
		super.onDestroy();
		System.gc();
	}
}
