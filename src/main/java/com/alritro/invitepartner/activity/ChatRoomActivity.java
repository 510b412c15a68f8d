/*
 * Shows the chat with one user. AllChatRoomRequest (260) loads the history, SendChatRequest (261)
 * sends a message, and DeleteChatRequest (272) removes the contact. All three report to this
 * activity, and onTaskDone tells them apart by taskCode. The pull state of pullDownView decides
 * whether a loaded page replaces the list or is put before it. The adapter reads the shared data
 * list and picks a row class by whether the logged-in user sent the message.
 */
package com.alritro.invitepartner.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.YueBanMsgReceiver;
import com.alritro.invitepartner.adapter.ChatRoomItem1;
import com.alritro.invitepartner.adapter.ChatRoomItem2;
import com.alritro.invitepartner.data.ChatItem;
import com.alritro.invitepartner.data.ChatRoomList;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.img.zc.ImageCache;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.request.AllChatRoomRequest;
import com.alritro.invitepartner.request.DeleteChatRequest;
import com.alritro.invitepartner.request.SendChatRequest;
import com.alritro.invitepartner.request.utils.BaseTask;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.PullToRefresh;
import com.alritro.invitepartner.utils.ReceiverInterface4activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat with one user ("userId", named "toTextV"): the history, 30 a page, older pages by
 * pulling (before the oldest id); my messages on the right (ChatRoomItem2), the other's on the
 * left (ChatRoomItem1); send; remove the contact from the title bar. While it is shown, the
 * other's pushed message reloads the newest page.
 */
public class ChatRoomActivity extends DefaultActivity implements TaskCallBack,
		View.OnClickListener, PullToRefresh.UpdateHandle, ReceiverInterface4activity {

	private String userToken, userId;
	private List<ChatItem> data = new ArrayList<ChatItem>();
	/**
	 * True when the last page came back full (30 or more), so pulling may fetch an older page.
	 */
	private boolean hasMore;
	private ListView listView;
	private PullToRefresh pullDownView;
	private EditText replaybar;
	private ImageFetcher mImageFetcher;
	private ChatAdapter adapter;
	private SendChatRequest sendRequest;
	private AllChatRoomRequest recordsRequest;
	private DeleteChatRequest deleteRequest;
	/**
	 * Kept for the local echo after a successful send, because the send result itself is not read.
	 */
	private String sentText;
	/**
	 * Row avatar size, which is also used to leave room for avatars in the bubble width.
	 */
	private int ava_size;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatroom);
		initLogin();
		userToken = getIntent().getStringExtra("userToken");
		userId = getIntent().getStringExtra("userId");
		// Taken from the title bar height dimension, so avatars match it.
		ava_size = getResources().getDimensionPixelSize(R.dimen.all_title_h);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				getApplicationContext(), "ChatRoomActivity");
		cacheParams.setMemCacheSizePercent(0.2f);
		mImageFetcher = new ImageFetcher(getApplicationContext());
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		((TextView) findViewById(R.id.invitedetailtitle)).setText(getIntent().getStringExtra("toTextV"));
		findViewById(R.id.title_bar_left).setOnClickListener(this);
		findViewById(R.id.title_bar_right).setOnClickListener(this);
		findViewById(R.id.sendbutton).setOnClickListener(this);
		replaybar = (EditText) findViewById(R.id.replaybar);
		pullDownView = (PullToRefresh) findViewById(R.id.pullmyChat);
		pullDownView.setUpdateHandle(this);
		listView = (ListView) findViewById(R.id.invitelistview);
		adapter = new ChatAdapter();
		listView.setAdapter(adapter);
		// An empty theMoreId asks for the newest page.
		newWork("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pushes come to this room while it is shown; onPause hands them back to the receiver.
		YueBanMsgReceiver.pushTarget = this;
	}

	@Override
	protected void onPause() {
		// Cleared before pausing so that later pushes are counted by the receiver instead of this
		// room.
		YueBanMsgReceiver.pushTarget = null;
		super.onPause();
	}

	/** The other's message reloads the newest page; any other push is counted as the receiver does. */
	@Override
	public void receiver4RefreshView(String json) {
		try {
			JSONObject push = new JSONObject(json);
			// Only a chat push from this room's user reloads; a chat from anyone else still counts
			// as unread.
			if ("1".equals(push.optString("type")) && userId.equals(push.optString("uid"))) {
				newWork("");
			} else {
				YueBanMsgReceiver.count(lp, push);
			}
		} catch (JSONException e) {
		}
	}

	@Override
	protected void doSomeThingForReSetCache() {
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onSomeThingForKillCache() {
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	protected void onDestroy() {
		mImageFetcher.closeCache();
		super.onDestroy();
	}

	/** 加载聊天记录，theMoreId为空时取最新一页 */
	private void newWork(String theMoreId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", userToken);
		param.put("uid", userId);
		param.put("theMoreId", theMoreId);
		recordsRequest = new AllChatRoomRequest(this, false, param);
		recordsRequest.setCallBack(this);
		recordsRequest.exe();
	}

	@Override
	public void onUpdate() {
		// The oldest shown message's id is the cursor for the next older page; with nothing more
		// the pull spinner is just closed.
		if (hasMore && data.size() > 0) {
			newWork(data.get(0).id);
		} else {
			pullDownView.endUpdate();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_bar_left) {
			backPress();
		} else if (v.getId() == R.id.sendbutton) {
			send();
		} else if (v.getId() == R.id.title_bar_right) {
			new AlertDialog.Builder(this).setMessage(R.string.clear_chat)
					.setNegativeButton(R.string.cancle, null)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Map<String, String> param = new HashMap<String, String>();
							param.put("token", userToken);
							param.put("to_user_id", userId);
							deleteRequest = new DeleteChatRequest(ChatRoomActivity.this, true, param);
							deleteRequest.setCallBack(ChatRoomActivity.this);
							deleteRequest.exe();
						}
					}).show();
		} else {
			// 点击头像进入个人空间
			ChatItem item = data.get((Integer) v.getTag());
			// Any other clicked view is a row avatar whose tag holds its index in data; the
			// sender's id and avatar open their space.
			Intent intent = new Intent(this, PersonalSpaceActivity.class);
			intent.putExtra("U_id", item.from);
			intent.putExtra("U_avatarUrl", item.avatar);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
	}

	private void send() {
		// Surrounding spaces are dropped, so a message of only spaces counts as empty.
		String text = replaybar.getEditableText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			String res = getString(R.string.cannotnone, getString(R.string.replay_value));
			CustomToastUtils.makeText(this, R.drawable.failtoast, res, 200).show();
			return;
		}
		// The text field is cleared only after the server accepts the message, so a failed send
		// keeps it for retry.
		sentText = text;
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", userToken);
		param.put("msg", text);
		param.put("to", userId);
		sendRequest = new SendChatRequest(this, false, param);
		sendRequest.setCallBack(this);
		sendRequest.exe();
	}

	@Override
	public void onTaskDone(int taskCode, Object result) {
		if (isFinishing()) {
			return;
		}
		if (taskCode == 260) {
			List<ChatItem> page = ((ChatRoomList) result).chatList;
			// Exactly 30 rows counts as maybe more; if the next pull returns none, hasMore turns
			// false and pulling stops.
			hasMore = page.size() >= 30;
			// A pull in progress means this page is older history; any other load (first open or
			// push) is the newest page.
			boolean older = pullDownView.getMyState() == PullToRefresh.STATE_UPDATE;
			// the newest page (first load, or a pushed message) replaces what is shown
			if (!older) {
				data.clear();
			}
			// Older pages go before the shown rows; for the newest page the list was just cleared,
			// so it becomes the whole list.
			data.addAll(0, page);
			adapter.notifyDataSetChanged();
			if (older) {
				pullDownView.endUpdate();
				// Keeps the former top row where it was: with 30 rows added, row 30 is the one the
				// user had at the top.
				listView.setSelection(page.size());
			} else {
				listView.setSelection(data.size() - 1);
			}
		} else if (taskCode == 261) {
			ChatItem item = new ChatItem();
			item.from = lp.getUserId();
			item.message = sentText;
			// Stored as Unix seconds, the same unit as the rows the server sends.
			item.sent = String.valueOf(System.currentTimeMillis() / 1000);
			item.avatar = lp.getAvatar();
			data.add(item);
			adapter.notifyDataSetChanged();
			listView.setSelection(data.size() - 1);
			replaybar.setText("");
		} else if (taskCode == 272) {
			// the start intent names the removed contact ("userId") for the chat tab
			setResult(Activity.RESULT_OK, getIntent());
			backPress();
		}
	}

	@Override
	public void onTaskAbort(int taskCode, int errCode, Object data) {
		if (isFinishing()) {
			return;
		}
		// A failed older-page load still has to close the pull spinner or it would stay open.
		if (taskCode == 260 && pullDownView.getMyState() == PullToRefresh.STATE_UPDATE) {
			pullDownView.endUpdate();
		}
		// the server's message when it answered, otherwise a generic one
		BaseTask task = taskCode == 261 ? sendRequest : taskCode == 272 ? deleteRequest : recordsRequest;
		// With data null the task got no server answer, so the generic text is used; otherwise the
		// matching task's parsed CommonResult supplies the message.
		CommonResult r = data == null ? null : (CommonResult) task.getResult();
		String msg = r != null && !TextUtils.isEmpty(r.msg) ? r.msg
				: getString(taskCode == 261 ? R.string.alert_send_fail : R.string.requesterr);
		CustomToastUtils.makeText(this, R.drawable.failtoast, msg, 200).show();
	}

	/**
	 * Sender id compared with the logged-in user id; a null on either side is not mine.
	 */
	private boolean isMine(ChatItem item) {
		return TextUtils.equals(item.from, lp.getUserId());
	}

	private class ChatAdapter extends BaseAdapter {

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep recycling apart, so a convertView is always the row class its
			// type cast expects (1 for mine, 0 for the other's).
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return isMine(data.get(position)) ? 1 : 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ChatItem cur = data.get(position);
			// The previous message is passed to each row; the first row gets itself.
			ChatItem prev = data.get(position == 0 ? 0 : position - 1);
			// Bubble width leaves three avatar sizes of room: on a 720 px screen with 48 px
			// avatars, 720 - 144 = 576 px.
			int maxWidth = screenW - ava_size * 3;
			if (isMine(cur)) {
				ChatRoomItem2 item = convertView == null ? new ChatRoomItem2(ChatRoomActivity.this,
						ChatRoomActivity.this, ava_size, maxWidth) : (ChatRoomItem2) convertView;
				// My rows use my own stored avatar; the other's rows use the avatar in each
				// message.
				item.update(cur, mImageFetcher, lp.getAvatar(), position, prev);
				return item;
			}
			ChatRoomItem1 item = convertView == null ? new ChatRoomItem1(ChatRoomActivity.this,
					ChatRoomActivity.this, ava_size, maxWidth) : (ChatRoomItem1) convertView;
			item.update(cur, mImageFetcher, cur.avatar, position, prev);
			return item;
		}
	}
}
