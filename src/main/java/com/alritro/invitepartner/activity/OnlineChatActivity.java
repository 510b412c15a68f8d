/*
 * Shows the signed-in user's chat contacts, and shows login and register forms in place of the
 * list when nobody is signed in. A contacts request goes to the server, each returned contact is
 * inserted or updated in a local database, and the list then reads pages of 28 rows back from that
 * database into the shared data list that the adapter draws. Scrolling to the last row asks the
 * server for the next page, while a search keyword instead filters every stored row by nickname
 * and stops that paging. The offset, hasMore and isTheSelectWords fields tie these paths together.
 * While resumed the activity is the push receiver's target, and pushes either refresh the list or
 * bump the tab's unread count.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.YueBanMsgReceiver;
import com.alritro.invitepartner.adapter.ChatContantsItem;
import com.alritro.invitepartner.config.LoginHelp;
import com.alritro.invitepartner.data.ChatContactsList;
import com.alritro.invitepartner.data.Register;
import com.alritro.invitepartner.img.zc.ImageCache;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.img.zc.Utils_4_Image;
import com.alritro.invitepartner.request.ChatContactsRequest;
import com.alritro.invitepartner.request.RegisterRequest;
import com.alritro.invitepartner.request.UserLoginRequest;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.OtherBoot;
import com.alritro.invitepartner.utils.PullToRefreshListView;
import com.alritro.invitepartner.utils.ReceiverInterface4activity;
import com.alritro.invitepartner.utils.ResizeOnline;
import com.alritro.invitepartner.utils.ScrollListen;
import com.alritro.invitepartner.utils.ToastUtils;
import com.alritro.invitepartner.utils.db.ChatC;
import com.alritro.invitepartner.utils.db.LocalChatDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 约搭对话页面
 * 
 */
public class OnlineChatActivity extends FragmentActivity implements View.OnClickListener,
		TaskCallBack, PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener,
		ReceiverInterface4activity, ResizeOnline.OnResizeListenOnline {
	/**
	 * Also names the image cache built in initImageViewCon.
	 */
	private static final String TAG = "OnlineChatActivity";
	/**
	 * Request code for the chat room; onActivityResult only reacts to results that carry it.
	 */
	public static final int req_code_chat = 2;
	/**
	 * 点进个人详情页的requestCode
	 */
	private static final int req_code_per = 1;
	private PullToRefreshListView listView;
	private AInviteAdapter adapter;
	/**
	 * Pixel size of the title dimension, read once in initSize and handed to every row view the
	 * adapter creates.
	 */
	private int ava_size;
	private LoginHelp lp;
	private List<ChatC> data;
	private int current = 0;
	/**
	 * Set by selectAll to true only when the local page came back full, and checked by onMore
	 * before it asks the server for more.
	 */
	private boolean hasMore;
	private View footerView;
	private ImageFetcher mImageFetcher;
	private EditText searchbar;
	private RelativeLayout clickbtnsearch;
	private RelativeLayout loginnone, loginsuccess;
	private RelativeLayout clelayout1, clelayout2, clearslayout;
	private ImageView clearsinput1, clearsinput2, clearsinput;
	private EditText maillocal, passwordt, registenick,
			registeemail, registepasw2, registepasw1;
	private RegisterRequest dRequest_register;
	private UserLoginRequest dRequest_login;
	private ScrollView thislayoutregiste, thislayoutlogin;
	private Button registebtn, loginbtn,
			loginbutton, rigistebutton;
	private RelativeLayout registeemailayout,searchlayoutedit;
	private ResizeOnline intelayout;
	private TextView textcenter;
	/**
	 * Read from LoginHelp just before each contacts request and sent as the ids parameter;
	 * onTaskDone clears the stored value once a result arrives.
	 */
	private String ids;
	/**
	 * 搜索关键词之后，是否还能更新数据
	 */
	private boolean isTheSelectWords;
	/**
	 * 上次返回键的时间
	 */
	private long lastBackPressedTime;
	/**
	 * One contacts request object, built on the first call and given new parameters on every later
	 * call.
	 */
	private ChatContactsRequest task;
	private ScrollListen onScroll;
	/**
	 * Rows per local database page, used by selectAll; reqSize is the count asked of the server.
	 */
	private static int pageSize = 28;
	private int reqSize = 28;
	/**每次请求的偏移量*/
	private int offset;
	
	/**
	 * Order matters: the image fetcher and row size exist before the adapter is built in initView,
	 * and LoginHelp must exist before the login check and refresh read from it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interested4chat);
		initSize();
		initImageViewCon();
		initView();
		initLoginHelp();
		if (lp.isLogin()) {
			refresh();
		}
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		searchlayoutedit=(RelativeLayout)findViewById(R.id.searchlayoutedit);
		searchlayoutedit.setOnClickListener(this);
		intelayout = (ResizeOnline) findViewById(R.id.intelayout);
		intelayout.setActivityListen(this);
		loginsuccess = (RelativeLayout) findViewById(R.id.loginsuccess);

		textcenter = (TextView) findViewById(R.id.textcenter);
		textcenter.setText(getString(R.string.onntrol_onlinechat));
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
		if (Utils_4_Image.hasGingerbread()) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		// Inflated but not attached; the search watcher and addFot add or remove it as results
		// change.
		footerView = getLayoutInflater().inflate(R.layout.listviewfooterview, null, true);
		adapter = new AInviteAdapter();
		listView.setAdapter(adapter);
		if (onScroll == null) {
			// The list calls this while scrolling, so the soft keyboard is dismissed from the
			// search bar.
			onScroll = new ScrollListen() {
				@Override
				public void refresh() {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchbar.getWindowToken(), 0);
				}

			};
		}
		
		listView.setTheScrollListener(onScroll);
		// This button sits inside the footer, so it can only be tapped while the footer is
		// attached.
		clickbtnsearch = (RelativeLayout) footerView.findViewById(R.id.clickbtnsearch);
		clickbtnsearch.setOnClickListener(this);
		searchbar = (EditText) findViewById(R.id.searchbar);
		clearsinput = (ImageView) findViewById(R.id.clearsinput);
		clearsinput.setOnClickListener(this);
		clearslayout = (RelativeLayout) findViewById(R.id.clearslayout);
		clearslayout.setOnClickListener(this);

		loginnone = (RelativeLayout) findViewById(R.id.loginnone);
		maillocal = (EditText) findViewById(R.id.maillocal);
		clelayout1 = (RelativeLayout) findViewById(R.id.clelayout1);
		clearsinput1 = (ImageView) findViewById(R.id.clearsinput1);

		passwordt = (EditText) findViewById(R.id.passwordt);
		passwordt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordt.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		clelayout2 = (RelativeLayout) findViewById(R.id.clelayout2);
		clearsinput2 = (ImageView) findViewById(R.id.clearsinput2);

		thislayoutregiste = (ScrollView) findViewById(R.id.thislayoutregiste);
		thislayoutlogin = (ScrollView) findViewById(R.id.thislayoutlogin);

		loginbtn = (Button) findViewById(R.id.loginbtn);
		registebtn = (Button) findViewById(R.id.registebtn);

		loginbutton = (Button) findViewById(R.id.loginbutton);
		rigistebutton = (Button) findViewById(R.id.rigistebutton);
		registeemailayout = (RelativeLayout) findViewById(R.id.registeemailayout);
		registenick = (EditText) findViewById(R.id.registenick);
		registeemail = (EditText) findViewById(R.id.registeemail);
		registepasw2 = (EditText) findViewById(R.id.registepasw2);
		registepasw1 = (EditText) findViewById(R.id.registepasw1);
		registepasw1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		registepasw1.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		registepasw2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		registepasw2.setTransformationMethod(PasswordTransformationMethod
				.getInstance());

		registeemailayout.setOnClickListener(this);
		loginbtn.setOnClickListener(this);
		registebtn.setOnClickListener(this);
		clelayout1.setOnClickListener(this);
		clearsinput2.setOnClickListener(this);
		clearsinput1.setOnClickListener(this);
		clelayout2.setOnClickListener(this);
		loginbutton.setOnClickListener(this);
		rigistebutton.setOnClickListener(this);
		initTxtChange();

	}

	/**
	 * The two form watchers show or hide a clear button only when the field switches between empty
	 * and non-empty, so repeated edits cost nothing.
	 */
	private void initTxtChange() {
		passwordt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					if (clearsinput2.getVisibility() == View.VISIBLE) {
						clearsinput2.setVisibility(View.GONE);
						clelayout2.setVisibility(View.GONE);
					}
				} else {
					if (clearsinput2.getVisibility() == View.GONE) {
						clelayout2.setVisibility(View.VISIBLE);
						clearsinput2.setVisibility(View.VISIBLE);
					}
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
		maillocal.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					if (clearsinput1.getVisibility() == View.VISIBLE) {
						clearsinput1.setVisibility(View.GONE);
						clelayout1.setVisibility(View.GONE);
					}
				} else {
					if (clearsinput1.getVisibility() == View.GONE) {
						clearsinput1.setVisibility(View.VISIBLE);
						clelayout1.setVisibility(View.VISIBLE);
					}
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
		searchbar.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the search returns to normal paging: offset goes back to 0 so selectAll
				// reloads the first local page and replaces the filtered rows.
				if (TextUtils.isEmpty(s)) {
					clearslayout.setVisibility(View.GONE);
					clearsinput.setVisibility(View.GONE);
					offset = 0;
					selectAll();
					if (listView.getFooterViewsCount() == 1) {
						listView.removeFooterView(footerView);
					}
				} else {
					clearslayout.setVisibility(View.VISIBLE);
					clearsinput.setVisibility(View.VISIBLE);
					// selectAllKeyWord adds the footer itself when nothing matches; the check
					// below keeps it attached even when there are matches.
					selectAllKeyWord();
					if (listView.getFooterViewsCount() <= 0) {
						listView.addFooterView(footerView);
					}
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
		searchbar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the first touch removes the bottom padding that the resize handler adds and
				// shows the overlay that dismisses the keyboard; returning false lets the field
				// still take focus and place its cursor.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (loginsuccess.getPaddingBottom() > 0) {
						loginsuccess.setPadding(0, 0, 0, 0);
					}
					searchlayoutedit.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void initSize() {
		ava_size = getResources().getDimensionPixelSize(R.dimen.all_title_h);
	}

	private void initImageViewCon() {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				getApplicationContext(), TAG);
		// Gives the in-memory image cache a 0.06 share, as ImageCacheParams takes it.
		cacheParams.setMemCacheSizePercent(0.06f);
		mImageFetcher = new ImageFetcher(getApplicationContext());
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	}

	private void initLoginHelp() {
		if (lp == null) {
			lp = new LoginHelp(getApplicationContext());
		}
	}

	/**
	 * Runs every time the tab returns, so the list is rebuilt here rather than only in onCreate.
	 */
	@Override
	protected void onResume() {
		initLoginHelp();
		if (lp.isLogin()) {
			if (loginnone.getVisibility() == View.VISIBLE) {
				loginnone.setVisibility(View.GONE);
				loginsuccess.setVisibility(View.VISIBLE);
			}
			String keyword = searchbar.getEditableText().toString().trim();
			boolean hasNew=lp.getHasNewCount();
			boolean isHasNew=lp.getHasNewConTact();
			// A server refresh only happens when no search is active and LoginHelp flags new
			// messages or contacts. Otherwise selectAllKeyWord runs, and it returns at once when
			// the keyword is empty, so with no search and no new flags the list keeps its current
			// rows.
			if (TextUtils.isEmpty(keyword)&&(isHasNew||hasNew)) {
				refresh();
			}else{
				selectAllKeyWord();
			}
			// Makes incoming pushes reach receiver4RefreshView; onPause clears it so pushes never
			// reach a paused screen.
			YueBanMsgReceiver.pushTarget = this;
		} else {
			loginnone.setVisibility(View.VISIBLE);
			loginsuccess.setVisibility(View.GONE);
		}
		MainTabActivity.mainTabActivity.onRefreshUnCount();
		mImageFetcher.setExitTasksEarly(false);
		super.onResume();
	}

	@Override
	protected void onPause() {
		YueBanMsgReceiver.pushTarget = null;
		// Image loads stop early and cached images are written out while the screen is hidden;
		// onResume turns loading back on.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		super.onPause();
	}


	public void refresh() {
		newWork(0, false);
	}

	/**
	 * Called from the adapter on the last row. The offset equals the rows already shown, so after
	 * 28 rows it asks for rows starting at 28.
	 */
	private void onMore() {
		if (hasMore) {
			newWork(data.size(), true);
		}
	}

	/**
	 * Stores the offset in the field because the reply is handled later by onTaskDone, and
	 * selectAll reads the local page at that same offset. A refresh passes 0 with no blocker, and
	 * paging passes the list size with a blocker.
	 */
	private void newWork(int offset, boolean showBlocker) {
		ids = lp.getIDS();
		this.offset=offset;
		if(offset==0){
			current=0;
		}else{
			current++;
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", lp.getToken());
		param.put("offset", offset + "");
		param.put("ids", ids);
		param.put("size", String.valueOf(reqSize));
		if (task == null) {
			task = new ChatContactsRequest(this, true, param);
			task.setCallBack(this);
		} else {
			task.resetParam(param, showBlocker);
		}
		task.exe();
	}

	/**
	 * Failures are dropped once the activity is finishing and for task code 274. Without any data,
	 * a generic error toast is shown and any pull gesture is ended. Codes 6 and 4 show the message
	 * from the login or register request's own result. Any other code just ends the pull.
	 */
	@Override
	public void onTaskAbort(int taskCode, int errCode, Object data) {
		if (isFinishing() == false) {
			if (taskCode != 274) {
				if (data == null) {
					CustomToastUtils.makeText(this, R.drawable.failtoast,
							R.string.requesterr, 200).show();
					if (listView != null && listView.isRefreshingData()) {
						listView.onRefreshComplete();
					}
					return;
				}
				if (taskCode == 6) {
					Register r = (Register) dRequest_login.getResult();
					if (r != null) {
						CustomToastUtils.makeText(this, R.drawable.failtoast,
								r.msg, 200).show();
					}
					return;
				} 
				else if (taskCode == 4) {
					Register r = (Register) dRequest_register.getResult();
					if (r != null) {
						CustomToastUtils.makeText(this, R.drawable.failtoast,
								r.msg, 200).show();
					}
					return;
				}
				if(listView!=null){
					listView.onRefreshComplete();
				}
			}
		}
	}
	@Override
	public void onTaskDone(int taskCode, Object result) {
		if (isFinishing() == false) {
			if (taskCode != 274) {
				// Codes 6 and 4 carry the login or register reply; every other code is taken to be
				// a contacts list.
				if (taskCode == 6 || taskCode == 4) {
					onSuccessLoginOrRegister(result);
				} else {
					initLoginHelp();
					//结果全部返回后，清空搜索条件
					lp.setIDS(null);
					lp.setHasNewCount(false);
					lp.setHasNewConTact(false);
					List<ChatC> albums = ((ChatContactsList) result).albumList;
					// On an empty reply the list keeps the rows it already has; only the pull
					// indicator is stopped.
					if (albums == null || albums.size() == 0) {
						if (listView.isRefreshingData() == true) {
							listView.onRefreshComplete();
						}
						return;
					}
					// Server rows are written to the database first, and the screen then reads
					// them back through selectAll at the offset stored by newWork.
					saveContacts(albums);
					onrefreshTab(albums);
					selectAll();
				}
			}
		}
	}
	/**刷新主页面 未读消息数 数据*/
	private void onrefreshTab(List<ChatC> albums) {
		boolean isHasNews = false;
		if (albums != null) {
			for (int i = 0; i < albums.size(); i++) {
				ChatC contact = albums.get(i);
				// Any contact with unread messages sets the tab count to 1. If no contact has
				// them, the count is set to 0.
				if (Integer.parseInt(contact.unread) > 0) {
					isHasNews = true;
					lp.setConptCount(1);
					break;
				}
			}
		}
		if (!isHasNews) {
			lp.setConptCount(0);
		}
		//刷新tab主页面
		MainTabActivity.mainTabActivity.onRefreshUnCount();
	}

	/**
	 * Clears all six form fields, stores the session, and starts the first contacts load before
	 * the list panel is shown. The push alias is then set to the user id with an empty tag set.
	 */
	private void onSuccessLoginOrRegister(Object result) {
		maillocal.setText("");
		passwordt.setText("");
		registenick.setText("");
		registeemail.setText("");
		registepasw2.setText("");
		registepasw1.setText("");
		Register r = (Register) result;
		lp.saveLogin(r.uid, r.token, r.nickname,
				r.avatar_mid, r.bg_image, r.avatar_big, r.media_type, r.usex,r.remark);
		refresh();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(maillocal.getWindowToken(), 0);
		loginnone.setVisibility(View.GONE);
		loginsuccess.setVisibility(View.VISIBLE);
		Set<String> tagSet = new HashSet<String>();
		JPushInterface.setAliasAndTags(getApplicationContext(), r.uid,tagSet);
	}

	@SuppressLint("Recycle")
	@Override
	public void onClick(View v) {
		// The cancel event ends any pull gesture in progress before the search screen opens, so
		// the list is not left half pulled.
		if (v.getId() == R.id.clickbtnsearch) {
			if (listView != null) {
				listView.onTouchEvent(MotionEvent.obtain(0L, 0L,
						MotionEvent.ACTION_CANCEL, 0, 0, 0));
			}
			Intent intent = new Intent(this, SearchChatOnlineActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("keyWords", searchbar.getEditableText().toString().trim());
			startActivity(intent);
		} else if(v.getId()==R.id.item_avatar){
			// The avatar's tag is parsed as an index into data.
			int pos = Integer.parseInt(v.getTag().toString());
			ChatC sItem = data.get(pos);
			Intent intent = new Intent(this,PersonalSpaceActivity.class);
			intent.putExtra("U_avatarUrl", sItem.avatar_mid);
			intent.putExtra("U_nikename", sItem.nick_name);
			intent.putExtra("U_id", sItem.uid);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, req_code_per);
		} else if (v.getId() == R.id.clelayout1 || v.getId() == R.id.clearsinput1) {
			maillocal.setText("");
		} else if (v.getId() == R.id.clelayout2 || v.getId() == R.id.clearsinput2) {
			passwordt.setText("");
		} else if (v.getId() == R.id.loginbutton) {
			startLogin();
		} else if (v.getId() == R.id.loginbtn) {
			// Switches to the login tab only when it is hidden, recolouring both tab buttons.
			if (thislayoutlogin.getVisibility() == View.GONE) {
				registebtn.setBackgroundResource(R.drawable.a_bar_register);
				registebtn.setTextColor(Color.parseColor("#FFAC1E"));
				loginbtn.setBackgroundResource(R.drawable.transparent);
				loginbtn.setTextColor(Color.parseColor("#717171"));
				thislayoutregiste.setVisibility(View.GONE);
				thislayoutlogin.setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == R.id.registebtn) {
			if (thislayoutregiste.getVisibility() == View.GONE) {
				registebtn.setBackgroundResource(R.drawable.transparent);
				registebtn.setTextColor(Color.parseColor("#717171"));
				loginbtn.setBackgroundResource(R.drawable.a_bar_login);
				loginbtn.setTextColor(Color.parseColor("#FFAC1E"));

				thislayoutregiste.setVisibility(View.VISIBLE);
				thislayoutlogin.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.rigistebutton) {
			startRegister();
		} else if (v.getId() == R.id.clearsinput || v.getId() == R.id.clearslayout) {
			searchbar.setText("");
		}else if(v.getId()==R.id.searchlayoutedit){
			searchlayoutedit.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchbar.getWindowToken(), 0);
		}

	}

	/**
	 * Inputs are checked in order and the first failure shows its toast and stops. The order is:
	 * nickname present, password present, password of 3 to 15 characters, the isPass check,
	 * confirmation present, confirmation equal, email present, email valid. For example, a
	 * password "ab" fails the length check, and "abc " matches "abc" because both are trimmed
	 * before comparing.
	 */
	private void startRegister() {
		String password = registepasw1.getEditableText().toString();
		String passwordAgain = registepasw2.getEditableText().toString();
		String name=registenick.getEditableText().toString();
		String email = registeemail.getEditableText().toString().trim();
		if (password == null) {
			password = null;
		} else {
			password = password.trim();
		}
		if (passwordAgain == null) {
			passwordAgain = null;
		} else {
			passwordAgain = passwordAgain.trim();
		}
		if (name == null) {
			name = null;
		} else {
			name = name.trim();
		}
		if (TextUtils.isEmpty(name)) {
			CustomToastUtils.makeText(this, R.drawable.failtoast,R.string.usernone, 200).show();
		} else if (TextUtils.isEmpty(password)) {
			CustomToastUtils.makeText(this, R.drawable.failtoast,R.string.passwordn, 200).show();
		} else if (password.length() >= 3 && password.length() <= 15) {
			if (ToastUtils.isPass(password)) {
				if (TextUtils.isEmpty(passwordAgain)) {
					CustomToastUtils.makeText(this, R.drawable.failtoast,R.string.passwordrn, 200).show();
				} else if (!password.equals(passwordAgain)) {
					CustomToastUtils.makeText(this, R.drawable.failtoast,R.string.passwordterr, 200).show();
				} else if (TextUtils.isEmpty(email)) {
					CustomToastUtils.makeText(this, R.drawable.failtoast,R.string.emailn, 200).show();
				} else if (!ToastUtils.isEmail(email)) {
					CustomToastUtils.makeText(this, R.drawable.failtoast,R.string.emailerr, 200).show();
				} else {
					Map<String, String> param = new HashMap<String, String>();
					param.put("email", email);
					param.put("password", password);
					param.put("username", name);
					dRequest_register = new RegisterRequest(this, true, param);
					dRequest_register.setCallBack(this);
					dRequest_register.exe();
				}
			} else{
				CustomToastUtils.makeText(this, R.drawable.failtoast,R.string.passwordrg, 200).show();
			}
		}else {
			CustomToastUtils.makeText(this, R.drawable.failtoast,R.string.pass_geshi_yet, 200).show();
		}

	}

	/**
	 * Both fields are trimmed before the empty checks, so a password made only of spaces is
	 * refused.
	 */
	private void startLogin() {
		String mail = maillocal.getEditableText().toString();
		String pword = passwordt.getEditableText().toString();
		if (mail == null) {
			mail = null;
		} else {
			mail = mail.trim();
		}
		if (pword == null) {
			pword = null;
		} else {
			pword = pword.trim();
		}
		if (TextUtils.isEmpty(mail)) {
			CustomToastUtils.makeText(this, R.drawable.failtoast,R.string.emailn, 200).show();
		} else if (TextUtils.isEmpty(pword)) {
			CustomToastUtils.makeText(this, R.drawable.failtoast,R.string.passwordrn, 200).show();
		} else {
			Map<String, String> param = new HashMap<String, String>();
			param.put("email", mail);
			param.put("password", pword);
			dRequest_login = new UserLoginRequest(getApplicationContext(), true, param);
			dRequest_login.setCallBack(this);
			dRequest_login.exe();

		}

	}

	@Override
	public void onRefresh() {
		String keyword = searchbar.getEditableText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			refresh();
		}else{
			listView.onRefreshComplete();
			selectAllKeyWord();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks are ignored when there are no rows.
		if (data == null || data.size() == 0) {
			return;
		}
		// The pull-to-refresh header counts in position, so with one header the first contact
		// arrives as 1 and becomes index 0; header or footer clicks fall outside the range and
		// return.
		int titlecount = listView.getHeaderViewsCount();
		if (titlecount > 0) {
			position = position - titlecount;
		}
		if (position >= data.size()||position<0) {
			return;
		}
		ChatC c = data.get(position);
		// An empty unread value counts as zero. Opening an unread chat marks it read in memory and
		// in the database, then recomputes the tab badge from the rows on screen.
		if(Integer.parseInt(TextUtils.isEmpty(c.unread)?"0":c.unread)>0){
			c.unread="0";
			c.userId = lp.getUserId();
			updateItem(c);
			onrefreshTab(data);
			adapter.notifyDataSetChanged();
		}
		initLoginHelp();
		Intent i = new Intent(this, ChatRoomActivity.class);
		i.putExtra("userToken", lp.getToken());
		i.putExtra("userId", c.uid);
		i.putExtra("toTextV", c.nick_name);
		startActivityForResult(i, req_code_chat);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The chat room answers RESULT_OK when its contact was removed: its row leaves the list.
		if (requestCode == req_code_chat && resultCode == RESULT_OK) {
			// The returned intent's extra is used here, not the data field, because the parameter
			// hides the field. Offset 0 makes selectAll reload the first page without the removed
			// row.
			LocalChatDao db = new LocalChatDao(getApplicationContext());
			db.delete(data.getStringExtra("userId"), lp.getUserId());
			db.destroy();
			offset = 0;
			selectAll();
		}
	}

	@Override
	public void receiver4RefreshView(String json) {
		initLoginHelp();
		onChangs(json);
	}

	/** 处理消息数据 */
	private void onChangs(String data) {
		try {
			JSONObject js = new JSONObject(data);
			String type = js.optString("type");
			if ("1".equals(type)) {
				refresh();
			} else {
				int iMesCount = lp.getMesIcount();
				iMesCount += 1;
				lp.setConptMesCount(iMesCount);
				MainTabActivity.mainTabActivity.onRefreshUnCount();
			}
		} catch (JSONException e) {
		}
	}

	private void selectDaoBase() {
		initLoginHelp();
	}

	/**
	 * Paging is turned back on by clearing isTheSelectWords. When a pull is in progress the rows
	 * replace data whatever the offset. Otherwise offset 0 replaces the rows and a later offset
	 * appends. For example, offset 28 with 10 stored rows appends them and sets hasMore false, so
	 * no further page is asked for.
	 */
	private void selectAll() {
		if (listView == null) {
			return;
		}
		isTheSelectWords = false;
		LocalChatDao db = new LocalChatDao(getApplicationContext());
		List<ChatC> albums = db.selectList(lp.getUserId(), pageSize, offset, true);
		db.destroy();
		hasMore = albums == null || albums.size() < pageSize ? false : true;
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

	/**
	 * Rebuilds data in place from every row the database call returns for this user; it is called
	 * with size 0, offset 0 and false. A row is kept when its nickname contains the keyword as an
	 * exact, case-sensitive substring. Setting isTheSelectWords stops getView from paging over the
	 * filtered rows.
	 */
	private void selectAllKeyWord() {
		String keyword = searchbar.getEditableText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		isTheSelectWords = true;
		if (data == null) {
			data = new ArrayList<ChatC>();
		} else {
			data.clear();
		}
		List<ChatC> c;
		LocalChatDao db = new LocalChatDao(getApplicationContext());
		c = db.selectList(lp.getUserId(), 0, 0, false);
		for (int i = 0; i < c.size(); i++) {
			String n = c.get(i).nick_name;
			if (n.indexOf(keyword) != -1) {
				data.add(c.get(i));
			}
		}
		db.destroy();
		addFot();
		adapter.notifyDataSetChanged();
	}

	/**
	 * The footer is added when nothing is shown. It is removed only when rows exist and the search
	 * text is empty, so it stays under a non-empty search result.
	 */
	private void addFot() { // 添加底栏
		String searchV = searchbar.getEditableText().toString();
		if (listView.getFooterViewsCount() <= 0
				&& (data == null || data.size() == 0)) {
			listView.addFooterView(footerView);
		} else if (listView.getFooterViewsCount() > 0 && data != null
				&& data.size() > 0 && TextUtils.isEmpty(searchV)) {
			listView.removeFooterView(footerView);
		}
	}

	/**
	 * One database handle serves the whole loop: each contact is looked up by uid and then updated
	 * if found or inserted if not.
	 */
	private void saveContacts(List<ChatC> albums) {
		LocalChatDao db = new LocalChatDao(getApplicationContext());
		for (int i = 0; i < albums.size(); i++) {
			ChatC contact = albums.get(i);
			ChatC c = db.selectBy(contact.uid);
			if (c == null) {
				saveContact(contact, true, db);
			} else {
				saveContact(contact, false, db);
			}
		}
		db.destroy();
	}

	private void saveContact(ChatC contact, boolean isNew, LocalChatDao db) {
		// Stamps the signed-in user's id on the row, which is the id the list queries filter on.
		contact.userId = lp.getUserId();
		if (isNew) {
			db.insertAlbum(contact);
		} else {
			db.update(contact);
		}
	}
	private void updateItem(ChatC cc) {
		LocalChatDao db = new LocalChatDao(getApplicationContext());
		db.update(cc);
		db.destroy();
	}
	@Override
	public void onBackPressed() {
		long t = System.currentTimeMillis();
		// The first press, or any press 2000 ms or more after the last, only shows a hint. For
		// example, presses at 10000 and 11500 ms are 1500 ms apart, so the second one exits;
		// lastBackPressedTime starts at 0, so the very first press always shows the hint.
		if (t - lastBackPressedTime >= 2000) {
			lastBackPressedTime = t;
			CustomToastUtils.makeText(getApplicationContext(),R.drawable.failtoast, R.string.pressed_back_again_exit, 200).show();
		} else {
			MainTabActivity.isTheBackPress = true;
			this.finish();
			super.onBackPressed();
		}
	}

	@Override
	public void onResize(int w, int h, int oldw, int oldh) {
		// A shrink of more than 50 px shows the search cursor. A growth of more than 90 px hides
		// the overlay and cursor and queues the padding change, so changes of 50 to 90 px do
		// neither.
		if (oldh - h > 50) {
			searchbar.setCursorVisible(true);
		} else if (h - oldh > 90) {
			searchlayoutedit.setVisibility(View.GONE);
			searchbar.setCursorVisible(false);
			her.sendEmptyMessage(1);
		}
	}

	private Handler her = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Adds 52 dp of bottom padding after the resize callback has returned; touching
				// the search bar removes it again.
				loginsuccess.setPadding(0, 0, 0,OtherBoot.dip2px(getApplicationContext(), 52.0f));
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private class AInviteAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return (data == null) ? 0 : data.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns Integer 0 rather than a row when no list is loaded.
			return (data == null) ? Integer.valueOf(0) : data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ChatContantsItem item = null;
			if (v == null) {
				// Row views are reused, so a recycled view is cast back and refilled.
				item = new ChatContantsItem(getApplicationContext(),
						OnlineChatActivity.this, ava_size);
			} else {
				item = (ChatContantsItem) v;
			}
			ChatC sItem = data.get(position);
			item.update(sItem, mImageFetcher, position);
			// Reaching the last row asks for the next page, but not while a search result is
			// shown; onMore itself does nothing unless hasMore is true.
			if (position == getCount() - 1&& !isTheSelectWords) {
				onMore();
			}
			return item;
		}
	}

	@Override
	public void onDestroy() {
		mImageFetcher.clearCache();
		mImageFetcher.closeCache();
		mImageFetcher = null;
		// Turns off the loading dialog of the login and contacts requests before dropping them, so
		// a late reply does not try to show it.
		if (dRequest_login != null) {
			dRequest_login.setLoadDialog(false);
			dRequest_login = null;
		}
		if (task != null) {
			task.setLoadDialog(false);
			task = null;
		}
		lp=null;
		listView=null;
		footerView=null;
		adapter=null;
		data=null;
		super.onDestroy();
		System.gc();
	}

}
