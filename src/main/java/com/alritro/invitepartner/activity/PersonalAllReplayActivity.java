/*
 * Shows one picture followed by its paged list of replies, and lets a logged-in user post a reply
 * or answer a chosen reply. The first window focus starts getAllList after a short delay. Its
 * result arrives in onTaskDone under task code 2325 and fills picReplayList, whose index 0 is a
 * head item carrying the picture URL, which AInviteAdapter draws as the image row. Scrolling to
 * the last row fetches the next page by offset, while pulling down resets offset to 0 and replaces
 * the list. Sending goes through clickSend and addReplay, whose result returns under code 2326;
 * leaving hands back whether a reply was posted.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.adapter.PicReplayItem;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.data.Personal_Trips_Replay;
import com.alritro.invitepartner.data.Personal_Trips_Replay_Data;
import com.alritro.invitepartner.data.SendReplay;
import com.alritro.invitepartner.img.zc.ImageCache;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.img.zc.Utils_4_Image;
import com.alritro.invitepartner.request.AddPicReplay;
import com.alritro.invitepartner.request.PersonalSpaceTripReplayRequest;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.PullToRefresh;
import com.alritro.invitepartner.utils.ResizeViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalAllReplayActivity extends DefaultActivity implements
		TaskCallBack, View.OnClickListener {
	private static final String TAG = "PersonalAllReplayActivity";
	private ListView invitelistview;
	private ImageView title_bar_left;
	private RelativeLayout leftrel;
	private ResizeViewPager vFather;
	private EditText replaybar;
	private TextView sendbutton;
	/**
	 * Number of replies already loaded, excluding the head item; sent as the paging offset of the
	 * next fetch and set back to 0 by a pull refresh.
	 */
	private int offset;
	private PullToRefresh pullDownView;
	private AInviteAdapter adapter;
	private int ava_size;// 每一个回复布局的空头像和右面的边距宽度
	/**
	 * Widest a reply's text may be, in pixels, computed once in initSize and passed to every reply
	 * row.
	 */
	private int maxWidthReplay;
	private boolean isReplayItem;// 是否是回复喝一个的
	private Personal_Trips_Replay_Data replyTarget;// 点击的那个回复的条目
	private PersonalSpaceTripReplayRequest replayrequest;
	private String pid;
	/**
	 * True when the last page came back full, so more replies may exist; it gates both the load on
	 * reaching the last row and the local echo of a sent reply.
	 */
	private boolean hasMore;
	/**
	 * Keeps the adapter from starting a second page fetch while one is running; cleared when task
	 * 2325 finishes or aborts.
	 */
	private boolean isLoadingMore;
	/**
	 * Index 0 is always a head item whose body holds the picture URL, followed by the reply rows.
	 */
	private List<Personal_Trips_Replay_Data> picReplayList;
	private String imageUrl;
	private ImageFetcher mImageFetcher;
	/**
	 * 是否点击发送方法了
	 */
	private boolean isaddone;
	/**
	 * 增加的回复内容及被回复的用户
	 */
	private String addItem_body, to_userid, to_uName;
	/**
	 * 增加回复的请求
	 */
	private AddPicReplay addReuest;

	/**
	 * Set on the first focus gain so the initial fetch is scheduled only once.
	 */
	private boolean isFirst;
	private Handler mHandler;

	/**
	 * Message 1 arrives when the layout shrinks and turns input on; message 2 arrives when it
	 * grows back and turns input off. The send button's visibility doubles as the sign that input
	 * is active, which onClick checks.
	 */
	private Handler hSize = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				replaybar.setCursorVisible(true);
				sendbutton.setVisibility(View.VISIBLE);
				break;
			case 2:
				replaybar.setCursorVisible(false);
				sendbutton.setVisibility(View.GONE);
				String editValue = replaybar.getEditableText().toString();
				// Leaving an empty field drops reply-to mode and restores the default hint, so the
				// next send is a top-level reply; typed text keeps its target.
				if (TextUtils.isEmpty(editValue)) {
					replaybar.setHint(getResources().getString(
							R.string.personal_detail_add_pic_talk));
					isReplayItem = false;
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/** 
	 * @see com.alritro.invitepartner.activity.DefaultActivity#doSomeThingForReSetCache() 
	 */
	@Override
	protected void doSomeThingForReSetCache() {
		mImageFetcher.setExitTasksEarly(false);
	}
	
	/** 
	 * @see com.alritro.invitepartner.activity.DefaultActivity#onSomeThingForKillCache() 
	 */
	@Override
	protected void onSomeThingForKillCache() {
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		mImageFetcher.clearCache();
	}

	/**
	 * Stops the requests from showing load dialogs and removes any pending delayed fetch, so
	 * getAllList cannot run after the views are released below.
	 */
	public void onDestroy() {
		if (addReuest != null) {
			addReuest.setLoadDialog(false);
			addReuest = null;
		}
		if (replayrequest != null) {
			replayrequest.setLoadDialog(false);
			replayrequest = null;
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
		picReplayList = null;
		adapter = null;
		invitelistview = null;
		pullDownView = null;
		vFather = null;
		replyTarget = null;
		super.onDestroy();
		System.gc();
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// The delay lets the window finish laying out before the request and its load dialog
			// start.
			if (!isFirst) {
				isFirst = true;
				mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					public void run() {
						getAllList();
						// The runnable clears mHandler after it runs, which onDestroy's null check
						// then skips.
						mHandler.removeCallbacks(this);
						mHandler = null;
					}
				}, 250);

			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personaltripsreplay);
		Intent intent = getIntent();
		// The activity needs a "pid" extra; the list and add requests both send it.
		pid = intent.getExtras().getString("pid");
		// Order matters: initSize needs screenW, and the image fetcher must exist before initView
		// attaches the adapter whose rows use it.
		initLogin();
		initSize();
		initImageViewCon();
		initView();
		initListenEditText();
	}

	private void initSize() {
		ava_size = getResources().getDimensionPixelSize(R.dimen.height_45);
		// Example with assumed sizes: screenW 720, ava_size 90, left margin 20 counted twice and
		// right margin 20 gives 720 - 90 - 40 - 20 = 570, then 565 after the 5 px trim below.
		maxWidthReplay = screenW
				- ava_size
				- getResources().getDimensionPixelSize(
						R.dimen.all_invite_item_margin_left)
				* 2
				- getResources().getDimensionPixelSize(
						R.dimen.all_invite_item_margin_right);
		maxWidthReplay = maxWidthReplay - 5;
	}

	private void initImageViewCon() {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				getApplicationContext(), "PersonalAllReplayActivity");
		// Gives the memory cache a tenth of the available heap; the cache name separates this
		// screen's entries.
		cacheParams.setMemCacheSizePercent(0.1f);
		// The ImageFetcher takes care of loading images into our ImageView
		// children asynchronously
		mImageFetcher = new ImageFetcher(getApplicationContext());
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		vFather = (ResizeViewPager) findViewById(R.id.personnalmain);
		vFather.setActivityListen(new ResizeEditView());
		leftrel = (RelativeLayout) findViewById(R.id.leftrel);
		leftrel.setOnClickListener(this);
		title_bar_left = (ImageView) findViewById(R.id.title_bar_left);
		title_bar_left.setOnClickListener(this);

		replaybar = (EditText) findViewById(R.id.replaybar);
		sendbutton = (TextView) findViewById(R.id.sendbutton);
		sendbutton.setOnClickListener(this);

		pullDownView = (PullToRefresh) findViewById(R.id.pullDownView);
		pullDownView.setUpdateHandle(new ReFreshList());
		invitelistview = (ListView) findViewById(R.id.invitelistview);
		if (Utils_4_Image.hasGingerbread()) {
			invitelistview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		adapter = new AInviteAdapter();
		invitelistview.setAdapter(adapter);
		// Touching the list hides the keyboard but returns false, so scrolling and row clicks
		// still happen.
		invitelistview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(replaybar.getWindowToken(), 0); // 强制隐藏键盘
				return false;
			}
		});
		// Logged-out users get a field that opens no keyboard and shows the must-login toast on
		// each press.
		if (!lp.isLogin()) {
			replaybar.setInputType(InputType.TYPE_NULL);
			replaybar.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						CustomToastUtils.makeText(getApplicationContext(),
								R.drawable.failtoast,
								R.string.must_login_must, 200).show();
					}
					return false;
				}
			});
		}
	}

	private void initListenEditText() {
		// Only changes the send button's background on press, release and cancel; returning false
		// lets the click reach onClick and clickSend.
		sendbutton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String editValue = replaybar.getEditableText().toString();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!TextUtils.isEmpty(editValue)) {
						sendbutton.setBackgroundResource(R.drawable.send_re_hl2);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (TextUtils.isEmpty(editValue)) {
						sendbutton.setBackgroundResource(R.drawable.send_re);
					} else {
						sendbutton.setBackgroundResource(R.drawable.send_re_hl);
					}
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (TextUtils.isEmpty(editValue)) {
						sendbutton.setBackgroundResource(R.drawable.send_re);
					} else {
						sendbutton.setBackgroundResource(R.drawable.send_re_hl);
					}
				}
				return false;
			}
		});
		replaybar.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the button's highlighted look in step with whether the field holds any
				// text.
				if (TextUtils.isEmpty(s)) {
					sendbutton.setBackgroundResource(R.drawable.send_re);
				} else {
					sendbutton.setBackgroundResource(R.drawable.send_re_hl);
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
		// A view keeps one touch listener, so this replaces the one set in initView; it shows the
		// login toast on each press while logged out.
		replaybar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!lp.isLogin()) {
						CustomToastUtils.makeText(getApplicationContext(),
								R.drawable.failtoast,
								R.string.must_login_must, 200).show();
					}
				}
				return false;
			}
		});
	}

	@Override
	public void onTaskAbort(int taskCode, int errCode, Object data) {
		// 2325 is the list request's code, so a failed page load frees the adapter to try again.
		if (taskCode == 2325) {
			isLoadingMore = false;
		}
		if (pullDownView != null && !isFinishing()) {
			// Ends the pull-down spinner whichever request failed.
			if (pullDownView.getMyState() == PullToRefresh.STATE_UPDATE) {
				pullDownView.endUpdate();
			}
			// With no data the generic request error is shown; otherwise the server message is
			// read from the request that failed.
			if (data == null) {
				CustomToastUtils.makeText(this, R.drawable.failtoast,
						R.string.requesterr, 200).show();
			} else {
				CommonResult result = null;
				if (taskCode == 2325) {
					result = (CommonResult) replayrequest.getResult();
				} else if (taskCode == 2326) {
					result = (CommonResult) addReuest.getResult();
				}
				if (result != null) {
					Toast toast = CustomToastUtils.makeText(
							getApplicationContext(), R.drawable.failtoast,
							result.msg, 200);
					if (toast != null) {
						toast.show();
					}
				}
			}
		}
	}

	@Override
	public void onTaskDone(int taskCode, Object result) {
		if (pullDownView == null || isFinishing()) {
			return;
		}
		// Task 2325 is the reply list page.
		if (taskCode == 2325) {
			isLoadingMore = false;
			Personal_Trips_Replay replay = (Personal_Trips_Replay) result;
			List<Personal_Trips_Replay_Data> cList = replay.albumList;
			imageUrl = replay.imageUrl;
			if (cList == null) {
				hasMore = false;
			} else {
				// A full page of 30 means more may follow; for example 30 replies gives true, 12
				// gives false.
				hasMore = (cList.size() >= 30);
				// In the pull's update state the fetched page replaces the whole list rather than being
				// appended.
				if (pullDownView.getMyState() == PullToRefresh.STATE_UPDATE) {
					picReplayList = cList;
					pullDownView.endUpdate();
					Personal_Trips_Replay_Data headItem = new Personal_Trips_Replay_Data();
					headItem.body = imageUrl;
					picReplayList.add(0, headItem);
					// The offset sent with the next fetch counts the replies, not the head item.
					offset = picReplayList.size() - 1;
					adapter.notifyDataSetChanged();
				} else {
					// A fresh list (first load, or offset reset to 0) gets a new head item; any
					// later page is appended after the existing rows.
					if (picReplayList == null || offset == 0) {
						picReplayList = cList;
						Personal_Trips_Replay_Data headItem = new Personal_Trips_Replay_Data();
						headItem.body = imageUrl;
						picReplayList.add(0, headItem);
					} else {
						picReplayList.addAll(cList);
					}
					offset = picReplayList.size() - 1;
					adapter.notifyDataSetChanged();
				}
			}
		} else if (taskCode == 2326) {
			isaddone = true;
			SendReplay sendResult = (SendReplay) result;
			// While more pages remain the list does not yet reach its end, so the new reply is
			// only confirmed by a toast and will appear when the pages load.
			if (hasMore) {
				CustomToastUtils.makeText(this, R.drawable.successtoast,
						R.string.replay_hite_suc, 200).show();
			} else {
				Personal_Trips_Replay_Data sItem = new Personal_Trips_Replay_Data();
				sItem.id = sendResult.cid;
				// Creation time in whole seconds, matching the Unix-seconds form of
				// System.currentTimeMillis divided by 1000.
				sItem.create_time = String.valueOf(System.currentTimeMillis() / 1000);
				sItem.body = addItem_body;
				sItem.uid = lp.getUserId();
				sItem.screen_name = lp.getNickName();
				sItem.avatar_mini = lp.getAvatar();
				// Empty strings here mean a top-level reply; addReplay fills them from replyTarget
				// otherwise.
				sItem.at_uid = to_userid;
				sItem.at_screen_name = to_uName;
				if (picReplayList == null) {
					picReplayList = new ArrayList<Personal_Trips_Replay_Data>();
				}
				picReplayList.add(sItem);
				adapter.notifyDataSetChanged();
				// Scrolls past the last index so the new reply is in view.
				invitelistview.setSelection(picReplayList.size());
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Reply rows set this listener and store their list position in the tag, which indexes
		// picReplayList below.
		if (v.getId() == R.id.pic_replay) {
			if (!isLoginToast()) {
				String reValue = replaybar.getEditableText().toString();
				// With an empty field, tapping a row switches to replying to that row's author;
				// with text already typed the target is left unchanged and only the cursor moves
				// to the end.
				if (TextUtils.isEmpty(reValue)) {
					int tag = Integer.parseInt(v.getTag().toString());
					replyTarget = picReplayList.get(tag);
					String reback = getString(R.string.rp_is)
							+ getString(R.string.kongge) + replyTarget.screen_name
							+ ":";
					replaybar.setHint(reback);
					// A hidden send button means input is off, so the keyboard is toggled open;
					// when already visible, toggling would close it.
					if (sendbutton.getVisibility() != View.VISIBLE) {
						replaybar.requestFocus();
						InputMethodManager imm = (InputMethodManager) replaybar
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						if (imm == null)
							return;
						imm.toggleSoftInput(0, 0);
					}
					isReplayItem = true;
				} else {
					if (sendbutton.getVisibility() != View.VISIBLE) {
						replaybar.requestFocus();
						replaybar.setSelection(replaybar.getEditableText()
								.toString().length());
						InputMethodManager imm = (InputMethodManager) replaybar
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.toggleSoftInput(0, 0);
						}
					}
				}
			}
		} else if (v.getId() == R.id.sendbutton) {
			clickSend();
		} else if (v.getId() == R.id.title_bar_left || v.getId() == R.id.leftrel) {
			goBack();
		}
	}

	/**
	 * 弹出登录提示框
	 * 
	 * @Title: isLoginToast
	 * @return boolean
	 */
	private boolean isLoginToast() {
		// Returns true when the user is not logged in, after showing the toast, so callers go on
		// only on false.
		boolean isLogin = false;
		if (!lp.isLogin()) {
			CustomToastUtils.makeText(this, R.drawable.failtoast,
					R.string.must_login_must, 200).show();
			isLogin = true;
		}
		return isLogin;
	}

	private void clickSend() {
		// Whitespace-only text counts as empty and is refused with a formatted message.
		String text = replaybar.getEditableText().toString();
		if (text != null) {
			text = text.trim();
		}
		if (TextUtils.isEmpty(text)) {
			String res = getResources().getString(R.string.replay_value);
			res = getString(R.string.cannotnone, res);
			CustomToastUtils.makeText(PersonalAllReplayActivity.this,
					R.drawable.failtoast, res, 200).show();
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(replaybar.getWindowToken(), 0); // 强制隐藏键盘
		// replyTarget is set only together with isReplayItem in onClick, so it is non-null on this
		// branch.
		if (isReplayItem) {
			addReplay(replyTarget.id, text);
		} else {
			addReplay("", text);
		}
		// Clearing the field right after sending keeps it empty for the message-2 hint reset.
		replaybar.setText("");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Builds the query from pid, the current offset and the login token; the request object is
	 * created once and reused with new parameters on later calls.
	 */
	private void getAllList() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("pid", pid);
		param.put("offset", offset + "");
		param.put("token", lp.getToken());
		if (replayrequest == null) {
			replayrequest = new PersonalSpaceTripReplayRequest(
					PersonalAllReplayActivity.this, true, param);
			replayrequest.setCallBack(this);
		} else {
			replayrequest.resetParam(param, true);
		}
		replayrequest.exe();
	}

	/**
	 * 增加的请求
	 * 
	 * @Title: addReplay
	 * @return void
	 */
	private void addReplay(String to_cid, String body) {
		addItem_body = body;
		if (TextUtils.isEmpty(to_cid)) {
			to_userid = "";
			to_uName="";
		} else {
			to_userid = replyTarget.uid;
			to_uName = replyTarget.screen_name;
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("pid", pid);
		param.put("token", lp.getToken());
		param.put("to_cid", to_cid);
		param.put("body", body);
		if (addReuest == null) {
			addReuest = new AddPicReplay(this, true, param);
			addReuest.setCallBack(this);
		} else {
			addReuest.resetParam(param, true);
		}
		addReuest.exe();
		// Reset after each send so the next one is top-level unless a row is tapped again.
		isReplayItem = false;
	}

	private class AInviteAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return picReplayList == null ? 0 : picReplayList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns 0 rather than an item when the list is null.
			return picReplayList == null ? 0 : picReplayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Two row types keep the image head row and reply rows from recycling into each other.
			return (position < 1) ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < 1) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.picreplayitempic, null, true);
				}
				ImageView picView = (ImageView) convertView
						.findViewById(R.id.per_trip_item_ava);
				// The head row draws the picture at full screen width and height.
				mImageFetcher.loadImage(imageUrl, picView, screenW, screenW, 3,
						true);
			} else {
				PicReplayItem item = null;
				if (convertView == null) {
					item = new PicReplayItem(getApplicationContext(),
							PersonalAllReplayActivity.this);
				} else {
					item = (PicReplayItem) convertView;
				}
				item.update(picReplayList.get(position), mImageFetcher,
						position, maxWidthReplay, ava_size);
				// Drawing the last row starts the next page once, guarded by isLoadingMore until
				// task 2325 completes or aborts.
				if (hasMore && !isLoadingMore && position == getCount() - 1) {
					isLoadingMore = true;
					getAllList();
				}
				convertView = item;
			}

			return convertView;
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	    super.onBackPressed();
	}

	/**
	 * Returns isaddone to the caller so it knows a reply was posted here.
	 */
	private void goBack() {
		Intent intent = new Intent();
		intent.putExtra("isaddone", isaddone);
		setResult(RESULT_OK, intent);
		backPress();
	}

	private class ReFreshList implements PullToRefresh.UpdateHandle {
		@Override
		public void onUpdate() {
			// Restarting at offset 0 makes onTaskDone replace the list, since the pull is in its
			// update state.
			offset = 0;
			getAllList();
		}
	}

	private class ResizeEditView implements ResizeViewPager.OnResizeListen {
		@Override
		public void onResize(int w, int h, int oldw, int oldh) {
			// Example: a height drop from 1100 to 700 px (400 > 50) sends message 1; a rise back
			// of more than 90 px sends message 2. Changes within these margins are ignored.
			if (oldh - h > 50) {
				hSize.sendEmptyMessage(1);
			} else if (h - oldh > 90) {
				hSize.sendEmptyMessage(2);
			}
		}
	}

}
