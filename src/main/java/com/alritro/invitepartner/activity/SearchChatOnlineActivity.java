/*
 * Searches contacts by keyword and lists them, opening a chat for a tapped row or the personal
 * space for a tapped avatar. Every edit to the search box, each pull-to-refresh and each
 * search-button press restarts the search at offset 0. Reaching the last row requests the next
 * page at the current list size. The offset of the latest request is kept in a field, so
 * onTaskDone can tell a new search, whose results replace data, from a further page, which is
 * appended, and onTaskAbort knows whether to re-arm paging. A progress footer stays attached only
 * while more pages may exist.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.adapter.ChatContantsSearchItem;
import com.alritro.invitepartner.data.ChatC4Search;
import com.alritro.invitepartner.data.ChatContacts4SearchList;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.img.zc.ImageCache;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.img.zc.Utils_4_Image;
import com.alritro.invitepartner.request.ChatContactsReRequest;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.PullToRefresh;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索联系人
 */
public class SearchChatOnlineActivity extends DefaultActivity implements
		TaskCallBack, View.OnClickListener, AdapterView.OnItemClickListener, PullToRefresh.UpdateHandle {

	private final static String TAG = "SearchChatOnlineActivity";

	private PullToRefresh pullmyCon;

	/**
	 * Offset of the latest request; 0 marks a fresh search.
	 */
	private int offset;
	private ChatContactsReRequest taskRe;

	private EditText searchbar;
	private ImageView clearsinput;
	private RelativeLayout clearslayout;
	private Button gosearchbutton;
	private ListView listView;
	private ImageView title_bar_left;

	private View footer;
	/**
	 * True only after a page of 30 or more entries; onMore clears it before requesting, so the
	 * last row triggers one request per page.
	 */
	private boolean hasMore;
	private AInviteAdapter adapter;
	private ImageFetcher mImageFetcher;

	private List<ChatC4Search> data;
	/**
	 * Pixel size read from the all_title_h dimension and passed to every row view.
	 */
	private int ava_size;
	private String keyWords; // 搜索关键词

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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contactssearch);

		Intent intent = getIntent();
		keyWords = intent.getExtras().getString("keyWords");

		initLogin();
		initSize();
		initImageViewCon();
		initView();
		// Listeners are attached before the keywords are put in the box, so setText fires
		// onTextChanged, which starts the first search.
		onSetChange();
		searchbar.setText(keyWords);
	}

	@SuppressLint("InlinedApi")
	private void initView() {

		title_bar_left = (ImageView) findViewById(R.id.title_bar_left);
		title_bar_left.setOnClickListener(this);
		searchbar = (EditText) findViewById(R.id.searchbar);
		gosearchbutton = (Button) findViewById(R.id.gosearchbutton);
		gosearchbutton.setOnClickListener(this);

		clearsinput = (ImageView) findViewById(R.id.clearsinput);

		clearslayout = (RelativeLayout) findViewById(R.id.clearslayout);
		clearslayout.setOnClickListener(this);

		pullmyCon = (PullToRefresh) findViewById(R.id.pullmyCon);
		pullmyCon.setUpdateHandle(this);

		listView = (ListView) findViewById(R.id.listv);
		listView.setOnItemClickListener(this);
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		if (Utils_4_Image.hasGingerbread()) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		// The footer is added hidden; onTaskDone shows it, adds it back or removes it as paging
		// allows.
		footer = getLayoutInflater().inflate(R.layout.progress_bar, null, false);
		listView.addFooterView(footer);
		footer.setVisibility(View.GONE);
		adapter = new AInviteAdapter();
		listView.setAdapter(adapter);
	}

	private void initSize() {
		ava_size = getResources()
				.getDimensionPixelSize(R.dimen.all_title_h);
	}

	// 缓存配置
	private void initImageViewCon() {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				getApplicationContext(), "SearchChatOnlineActivity");
		cacheParams.setMemCacheSizePercent(0.25f);

		mImageFetcher = new ImageFetcher(getApplicationContext());
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	}

	// 设置监听
	private void onSetChange() {

		// 输入监听
		searchbar.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every change, including clearing the box, sends a new search from offset 0
				// without a progress dialog; an empty box still sends an empty keyword.
				if (TextUtils.isEmpty(s)) {

					clearsinput.setVisibility(View.GONE);
					clearslayout.setVisibility(View.GONE);

				} else {

					clearsinput.setVisibility(View.VISIBLE);
					clearslayout.setVisibility(View.VISIBLE);
				}
				refreshRe();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		gosearchbutton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only swaps the button background; returning false leaves the event to the
				// button, so its click still reaches onClick.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					gosearchbutton.setBackgroundResource(R.drawable.go_search_hl2);

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					String sStr = searchbar.getEditableText().toString().trim();

					if (TextUtils.isEmpty(sStr)) {
						// On release, the background shows whether the trimmed text is empty.
						gosearchbutton.setBackgroundResource(R.drawable.go_search);
					} else {
						gosearchbutton.setBackgroundResource(R.drawable.go_search_hl);
					}
					
				}

				return false;
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// 请求下一页
	private void onMore() {
		if (hasMore) {
			hasMore = false;
			// The next page starts at the count already held, for example 30 after one full page.
			newWorkSearch(data.size(), true);
		}
	}

	private void refreshRe() {
		newWorkSearch(0, false);
	}

	// 请求查询
	private void newWorkSearch(int offset, boolean showPro) {
		this.offset = offset;

		Map<String, String> param = new HashMap<String, String>();

		// lp must be non-null here; onDestroy sets it to null.
		param.put("token", lp.getToken());

		param.put("offset", offset + "");

		String keyw = searchbar.getEditableText().toString().trim();
		param.put("keyword", keyw);

		if (taskRe == null) {
			// The first task is always built with the progress flag false; only later calls pass
			// showPro through resetParam.
			taskRe = new ChatContactsReRequest(this, false, param);
			taskRe.setCallBack(this);
		} else
			taskRe.resetParam(param, showPro);
		taskRe.exe();
	}

	@Override
	public void onTaskAbort(int taskCode, int errCode, Object data) {
		// A failed page request re-arms paging so that reaching the last row can retry it; a
		// failed fresh search leaves hasMore as it was.
		if (offset != 0) {
			hasMore = true;
		}
		if (!isFinishing()) {
			if (pullmyCon != null && pullmyCon.getMyState() == PullToRefresh.STATE_UPDATE) {
				pullmyCon.endUpdate();
			}
			if (data == null) {
				CustomToastUtils.makeText(this, R.drawable.failtoast,
						R.string.requesterr, 200).show();
			} else {
				// When data is non-null, the message comes from the task's own result read as a
				// CommonResult.
				CommonResult result = (CommonResult) taskRe.getResult();
				Toast tt = CustomToastUtils.makeText(this, R.drawable.failtoast,
						result.msg, 200);
				if (tt != null) {
					tt.show();
				}
			}
		}
	}

	@Override
	public void onTaskDone(int taskCode, Object result) {
		// listView is null after onDestroy, so late results do nothing.
		if (listView != null) {
			List<ChatC4Search> albums = ((ChatContacts4SearchList) result).albumList;
			// Fewer than 30 entries, or a null list, ends paging.
			hasMore = (albums == null || albums.size() < 30 ? false : true);

			if (hasMore) {
				// An earlier short page may have removed the footer, so it is added back rather
				// than only shown.
				if (listView.getFooterViewsCount() <= 0) {
					listView.addFooterView(footer);
				} else {
					footer.setVisibility(View.VISIBLE);
				}
			} else if (!hasMore) {
				listView.removeFooterView(footer);
			}

			// When pullmyCon reports its update state, the list is replaced outright and the pull is ended.
			if (pullmyCon.getMyState() == PullToRefresh.STATE_UPDATE) {
				data = albums;
				pullmyCon.endUpdate();
				adapter.notifyDataSetChanged();
			} else {
				// A new search (offset 0) replaces the list and a later page is appended: full
				// pages at offsets 0 and then 30 give 30 and then 60 rows.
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

		if (target.getId() == R.id.title_bar_left) {
			backPress();
		} else if (target.getId() == R.id.item_avatar) {
			// The avatar's tag holds the row position as text, which indexes data directly.
			int pos = Integer.parseInt(target.getTag().toString());
			ChatC4Search sItem = data.get(pos);

			Intent intent = new Intent(this, PersonalSpaceActivity.class);
			intent.putExtra("U_avatarUrl", sItem.avatar);
			intent.putExtra("U_nikename", sItem.screen_name);
			intent.putExtra("U_sex", sItem.sex);
			intent.putExtra("U_id", sItem.uid);
			// CLEAR_TOP reuses a PersonalSpaceActivity already in the task and finishes the
			// activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		} else if (target.getId() == R.id.clearslayout) {

			/* 清空输入框 */
			searchbar.setText("");

		} else if (target.getId() == R.id.gosearchbutton) {

			String keyw = searchbar.getEditableText().toString().trim();
			// A blank box does nothing, and the keyboard stays up.
			if (!TextUtils.isEmpty(keyw)) {
				// 查询逻辑
				refreshRe();
				
				// 收键盘
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchbar.getWindowToken(), 0);
			}

		}
	}

	@Override
	public void onDestroy() {
		mImageFetcher.clearCache();
		mImageFetcher.closeCache();
		mImageFetcher = null;

		if (taskRe != null) {
			taskRe.setLoadDialog(false);
			taskRe = null;
		}

		// With these references dropped, late callbacks and adapter calls see null.
		lp = null;
		listView = null;
		adapter = null;
		data = null;
		super.onDestroy();
		// Requests garbage collection after the activity has been torn down.
		System.gc();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (data != null && data.size() != 0) {
			// Header rows are subtracted first; the bounds check then ignores taps on the footer,
			// which sits at position data.size().
			int titlecount = listView.getHeaderViewsCount();

			if (titlecount > 0) {
				position -= titlecount;
			}
			if (position >= data.size() || position < 0) {
				return;
			}

			ChatC4Search c = data.get(position);
			Intent intent = new Intent(this, ChatRoomActivity.class);
			// Opens the chat with the current user's token and the tapped contact's id and name.
			intent.putExtra("userToken", lp.getToken());
			intent.putExtra("userId", c.uid);
			intent.putExtra("toTextV", c.screen_name);
			startActivity(intent);
		}

	}

	/** 背压 */
	@Override
	public void onBackPressed() {

		backPress();
		super.onBackPressed();
	}

	@Override
	public void onUpdate() {
		refreshRe();
	}

	private class AInviteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns Integer 0 when no list is held.
			return data == null ? 0 : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View cache, ViewGroup patent) {

			ChatContantsSearchItem view;
			// The adapter has only one view type, so any recycled row is a ChatContantsSearchItem.
			if (cache == null) {
				view = new ChatContantsSearchItem(
						SearchChatOnlineActivity.this,
						SearchChatOnlineActivity.this, ava_size);
			} else {
				view = (ChatContantsSearchItem) cache;
			}

			view.update(data.get(position), mImageFetcher, position);
			// Showing the last row asks for the next page; onMore does nothing unless hasMore is
			// set.
			if (position == (getCount() - 1)) {
				onMore();
			}

			return view;
		}
	}

}
