/*
 * Shows a paged list of search results from AllSearchListRequest, in pages of 30, with a sort
 * order, keyword, date and range filters, pull-to-refresh and a jump-to-top button. Loads start in
 * onStart, onMore, refresh, the filter clicks and pull-to-refresh, and all go through newWork.
 * newWork reuses one request object, and onTaskDone either replaces or appends data before
 * notifying AInviteAdapter. Binding the last row in getView asks for the next page, which keeps
 * loading as the user scrolls. Two static fields let other screens force a reload on resume, and
 * the time picker lives in MainTabActivity, which reports back through an IntefaceClick callback.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.adapter.AllSearchItem;
import com.alritro.invitepartner.data.AllSearch;
import com.alritro.invitepartner.data.AllSearchList;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.img.zc.ImageCache;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.img.zc.Utils_4_Image;
import com.alritro.invitepartner.request.AllSearchListRequest;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.OtherBoot;
import com.alritro.invitepartner.utils.PullToRefresh;
import com.alritro.invitepartner.utils.ResizeViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllContentsActivity extends DefaultActivity implements View.OnClickListener, TaskCallBack, AdapterView.OnItemClickListener, ResizeViewPager.OnResizeListen,PullToRefresh.UpdateHandle{

	private static final String TAG = AllContentsActivity.class.getSimpleName();
	
	/**
	 * Set by other screens; onResume reloads only if it is true and sticktyId matches a loaded
	 * row, and both onResume and onActivityResult clear it.
	 */
	public static boolean isTheRefreshValue = false;
	
	/**
	 * Compared with each loaded row's sticker_id in onResume, then reset to "".
	 */
	public static String sticktyId;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult only acts on req_code_det.
	 */
	public final static int req_code_per=1;
	public final static int req_code_invt=2;
	public final static int req_code_det=3;
	/**
	 * Progress-bar footer, shown while more pages may exist and removed after a short page.
	 */
	private View footer;
	/**
	 * True when the last page held at least 30 rows (the page size); onMore does nothing while it
	 * is false.
	 */
	private boolean hasMore;
	/**
	 * Start index of the latest request; in onTaskDone, 0 means replace the list and scroll to
	 * top, and any other value means append.
	 */
	private int offset;
	private AInviteAdapter adapter;
	/***返回键2次退出*/
	 private long lastBackPressedTime;
	private ListView listView;
	/**
	 * One request object, created on the first newWork and re-armed with resetParam after that.
	 */
	private AllSearchListRequest task;
	private ImageView isthetotop;//回到顶部
	/***最多保留的头像分辨率*/
	private int ava_size;
	/***缩略图的宽度*/
	private int maxWidth;
	/***内容的最大宽度*/
	private int maxWidthText;
	private ImageFetcher mImageFetcher;
	
	/**
	 * Shown when the loaded list is null or empty.
	 */
	private TextView textValueNone;
	
    private InputMethodManager imm;
	private EditText editkeywords;
	private ImageView clearsBtn;
	private RelativeLayout clearsLay;
	private Button aroundtimes;
	private Button btn1;
	private Button btn2;
	
	
	private RelativeLayout searchLayout;
	/***选择时间布局*/
    private RelativeLayout searchLayoutTime;
	
	//解决键盘遮挡问题
	private ResizeViewPager resizeallcontents;
	
	/**
	 * Current rows, null until the first result arrives; onStart uses that null to trigger the
	 * first load.
	 */
	private List<AllSearch> data;
	
	/**
	 * Its STATE_UPDATE state tells onTaskDone and onTaskAbort that the request came from a
	 * pull-to-refresh.
	 */
	private PullToRefresh pullDownView;
	
	private ImageView searchnoe;
	
	private RelativeLayout isThePadding;

    private TextView time_search;
    private Button search_keyworlds;
	
    /**
     * Summary bar (layout1) and keyword editing bar (layout2); the code switches them so one shows
     * while the other is hidden.
     */
    private LinearLayout title_search_layout1;
    private RelativeLayout title_search_layout2;
    private ImageView search_clearns;
    private RelativeLayout search_clearns_layout;
    
    /**
     * Sent as the "order" parameter; onClickSort only ever sets it to DefaultOrderCreate or
     * DefaultOrderHot.
     */
    private String order="create";
    
    private String DefaultOrderHot="hot";
    private String DefaultOrderCreate="create";
    
    /**
     * Sent as "date" and "range"; empty means no time filter, and only the time picker callback
     * sets them.
     */
    private String dateTimes="";
    private String around = "";

    /**
     * Created on the first time_search click and reused, so MainTabActivity always gets the same
     * callback object.
     */
    private IntefaceClick inter;
    
    /**
     * Fed by onResize: 0 after the view shrinks, 1 after it grows back.
     */
    private Handler hd=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				searchLayout.setVisibility(View.VISIBLE);
				break;
            // Growing back restores the summary bar, hides searchLayout and gives back the bottom
            // padding that the keyword touch and search_keyworlds click set to 0.
            case 1 :
                title_search_layout1.setVisibility(View.VISIBLE);
                title_search_layout2.setVisibility(View.GONE);
                aroundtimes.setBackgroundResource(R.drawable.btn_bar_times);
                aroundtimes.setHint(R.string.tab_new_s);
                searchLayout.setVisibility(View.GONE);
                isThePadding.setPadding(0,0,0,getResources().getDimensionPixelSize(R.dimen.main_tab_padding_bottom));
                break ;
			default:
				break;
			}
			
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Undoes onSomeThingForKillCache, letting the fetcher run its load tasks again.
	 */
	@Override
	protected void doSomeThingForReSetCache() {
		this.mImageFetcher.setExitTasksEarly(false);
	}
	
	/**
	 * Stops pending image loads early and flushes the cache.
	 */
	@Override
	protected void onSomeThingForKillCache() {
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initSize and initImageViewCon run before initView creates the adapter, because getView
		// reads ava_size, maxWidth, maxWidthText and mImageFetcher.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allcontents_buttonclick);
		initSize();
		initLogin();
		initImageViewCon();
		initView();
	}
	
	
	/** 初始图片缓存数据 */
	private void initImageViewCon() {
		// The cache parameters are named after this activity, and the fetcher is attached to them
		// through the support fragment manager.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this.getApplicationContext(), "AllContentsActivity");
		// 设置所允许使用的内存的比例（占给应用程序的最大内存）
		cacheParams.setMemCacheSizePercent(0.06f);
		mImageFetcher = new ImageFetcher(this.getApplicationContext());
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	}
	
	/**
	 * Width budget for a row, using screenW from the base class. For example, with screenW 720,
	 * avatar 80, margin 20 and text margin 10, maxWidth = 720-80-40-10-5 = 585 and maxWidthText =
	 * 720-80-60-5 = 575.
	 */
	private void initSize() {
		//初始化尺寸
		ava_size=getResources().getDimensionPixelSize(R.dimen.all_title_h);
		maxWidth=screenW-ava_size-getResources().getDimensionPixelSize(R.dimen.all_invite_item_margin_left)*2-getResources().getDimensionPixelSize(R.dimen.all_invite_item_margin_left_text);
		maxWidthText=screenW-ava_size-getResources().getDimensionPixelSize(R.dimen.all_invite_item_margin_left)*3;
		maxWidth-=5;
		maxWidthText-=5;
	}
	
	@SuppressLint("InlinedApi")
	private void initView() {
		isthetotop=(ImageView) findViewById(R.id.isthetotop);
		isthetotop.setOnClickListener(this);
		
		editkeywords = (EditText) findViewById(R.id.editkeywords);
		editkeywords.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// When the field is empty, the search icon shows and the left padding is 30dp to
				// leave room for it; with text, the clear button shows instead and the padding
				// drops to 10dp.
				if (TextUtils.isEmpty(s)) {
					clearsBtn.setVisibility(View.GONE);
					clearsLay.setVisibility(View.GONE);
					searchnoe.setVisibility(View.VISIBLE);
					editkeywords.setPadding(OtherBoot.dip2px(AllContentsActivity.this,30), editkeywords.getPaddingTop(), editkeywords.getPaddingRight(), editkeywords.getPaddingBottom());
				} else {
					clearsBtn.setVisibility(View.VISIBLE);
					clearsLay.setVisibility(View.VISIBLE);
					searchnoe.setVisibility(View.GONE);
					editkeywords.setPadding(OtherBoot.dip2px(AllContentsActivity.this,10), editkeywords.getPaddingTop(), editkeywords.getPaddingRight(), editkeywords.getPaddingBottom());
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
		editkeywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				        // IME_NULL also covers the Enter key. The listener returns false, so the
				        // editor still runs its default handling.
				        if(actionId==EditorInfo.IME_ACTION_SEARCH|| actionId == EditorInfo.IME_NULL||actionId == EditorInfo.IME_ACTION_DONE  ){
				        	keyWordsSearch();
				        }
						return false;
					}
				});
		
		editkeywords.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the field while searchLayout is hidden drops the bottom padding to 0;
				// handler message 1 restores it.
				if(event.getAction()==MotionEvent.ACTION_DOWN&&searchLayout.getVisibility()==View.GONE){
					isThePadding.setPadding(0, 0, 0, 0);
				}
				return false;
			}
		});
		
		searchnoe = (ImageView) findViewById(R.id.searchnoe);
		clearsBtn = (ImageView) findViewById(R.id.clearsBtn);
		clearsBtn.setOnClickListener(this);
		clearsLay = (RelativeLayout) findViewById(R.id.clearsLay);
		clearsLay.setOnClickListener(this);
		aroundtimes= (Button) findViewById(R.id.aroundtimes);
		aroundtimes.setOnClickListener(this);
		btn1 = (Button) findViewById(R.id.btn1);
		btn2 = (Button) findViewById(R.id.btn2);
		// onClick reads these tags back and passes them to onClickSort: 0 selects "create" and 1
		// selects "hot".
		btn1.setTag(0);
		btn2.setTag(1);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		
		searchLayout=(RelativeLayout) findViewById(R.id.searchLayout);
		searchLayout.setOnClickListener(this);
		searchLayoutTime=(RelativeLayout) findViewById(R.id.searchLayoutTime);
		searchLayoutTime.setOnClickListener(this);
		
		resizeallcontents=(ResizeViewPager) findViewById(R.id.resizeallcontents);
		// Size changes of this container call onResize, which drives the handler.
		resizeallcontents.setActivityListen(this);
		
		isThePadding=(RelativeLayout) findViewById(R.id.isThePadding);
		
		textValueNone=(TextView)findViewById(R.id.textValueNone);
		
		pullDownView=(PullToRefresh) findViewById(R.id.pullDownView);
		pullDownView.setUpdateHandle(this);
		
		listView = (ListView) findViewById(R.id.invitelistview);
		listView.setOnItemClickListener(this);
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		// setOverScrollMode exists only from API level 9, hence the version check.
		if(Utils_4_Image.hasGingerbread()){
			listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}
		// The footer is added before setAdapter, which older ListView versions need. It stays
		// hidden until onTaskDone sees a full page.
		footer = getLayoutInflater().inflate(R.layout.progress_bar, null, false);
		listView.addFooterView(footer);
		footer.setVisibility(View.GONE);
		adapter=new AInviteAdapter();
		listView.setAdapter(adapter);
		// Any touch on the list asks MainTabActivity to hide its panel; returning false lets
		// scrolling go on.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MainTabActivity.mainTabActivity.onInvisible();
				return false;
			}
		});
	     
        time_search = (TextView) findViewById(R.id.time_search);       
        time_search.setOnClickListener(this);
        search_keyworlds = (Button)findViewById(R.id.search_keyworlds);
        search_keyworlds.setOnClickListener(this);
        title_search_layout1 = (LinearLayout)findViewById(R.id.title_search_layout1);
        title_search_layout2 =(RelativeLayout)findViewById(R.id.title_search_layout2);
        search_clearns = (ImageView) findViewById(R.id.search_clearns);
        search_clearns.setOnClickListener(this);
        search_clearns_layout = (RelativeLayout)findViewById(R.id.search_clearns_layout);
        search_clearns_layout.setOnClickListener(this);
        
        
        // search_keyworlds shows the last submitted keywords, and its clear icon is visible only
        // while it has text.
        search_keyworlds.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(TextUtils.isEmpty(s)){
                    search_clearns_layout.setVisibility(View.GONE);
                    search_clearns.setVisibility(View.GONE);
                }else{
                    search_clearns_layout.setVisibility(View.VISIBLE);
                    search_clearns.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        
	}
	
	/**
	 * Hides the keyboard and, if searchLayout is hidden, switches back to the summary bar. It
	 * starts a load from offset 0 only when the trimmed keywords are not empty, so a blank search
	 * sends no request.
	 */
	private void keyWordsSearch(){
		if(imm==null){
			imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		imm.hideSoftInputFromWindow(editkeywords.getWindowToken(), 0);
		if(searchLayout.getVisibility()==View.GONE){
            title_search_layout1.setVisibility(View.VISIBLE);
            title_search_layout2.setVisibility(View.GONE);
            aroundtimes.setBackgroundResource(R.drawable.btn_bar_times);
            aroundtimes.setHint(R.string.tab_new_s);
		}
		String keyWords=editkeywords.getEditableText().toString().trim();
        if(!TextUtils.isEmpty(keyWords)){
            search_keyworlds.setText(keyWords);
            newWork("",true);
        }
    }
	
	/**
	 * Loads only while data is null, so coming back from another screen keeps the current list.
	 */
	public void onStart() {
		if(data==null){
			refresh();
		}
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		// Another screen flagged a change; a reload happens only if the changed sticker is among
		// the loaded rows, and the flags are cleared either way.
		if(isTheRefreshValue&&data!=null){
			for (int i = 0; i < data.size(); i++) {
				if(sticktyId.equals(data.get(i).sticker_id)){
					refresh();
					isTheRefreshValue=false;
					sticktyId="";
					break;
				}
			}
			isTheRefreshValue=false;
			sticktyId="";
		}
		doSomeThingActivity();
		super.onResume();
	}
	
	private void refresh() {
		newWork("",true);
	}
	
	/**
	 * The next offset is the current row count; with 30 rows loaded it requests offset "30".
	 */
	private void onMore() {
		if (hasMore) {
			newWork(data.size()+"",true);
		}
	}

	/**
	 * An empty offset means the first page. The keyword comes from editkeywords, not from
	 * search_keyworlds. The parameter map is rebuilt on each call and handed to the single reused
	 * task.
	 */
	private void newWork(String offset, boolean showBlocker) {
		if (TextUtils.isEmpty(offset)) {
			offset = "0";
		}
		this.offset = Integer.parseInt(offset);
		Map<String, String> param = new HashMap<String, String>();
		param.put("offset", offset);
		param.put("size", String.valueOf(30));
		param.put("token", lp.getToken());
		param.put("order", order);
		String keyWords = editkeywords.getEditableText().toString().trim();
		param.put("to", keyWords);
		param.put("date", dateTimes);
		param.put("range", around);

		if (task == null) {
			task = new AllSearchListRequest(this, showBlocker, param);
			task.setCallBack(this);
		} else {
			task.resetParam(param, showBlocker);
		}
		task.exe();
	}

	@Override
	public void onTaskAbort(int taskCode, int errCode, Object data) {
		// Ends any pull-to-refresh first. With null data it shows a generic error; otherwise it
		// shows the msg from the task's CommonResult.
		if (!isFinishing()) {
			if(pullDownView!=null&&pullDownView.getMyState()==PullToRefresh.STATE_UPDATE){
				pullDownView.endUpdate();
			}
			if (data == null) {
				CustomToastUtils.makeText(this, R.drawable.failtoast,R.string.requesterr, 200).show();
			} else {
				CommonResult c = (CommonResult) task.getResult();
				Toast t = CustomToastUtils.makeText(this, R.drawable.failtoast,c.msg, 200);
				if (t != null) {
					t.show();
				}
			}
		}

	}

	@SuppressLint("Recycle")
	@Override
	public void onTaskDone(int taskCode, Object result) {
		// Results that arrive after the list is released in onDestroy, or while finishing, are
		// dropped.
		if (listView == null || isFinishing()) {
			return;
		}
		AllSearchList allInvite=(AllSearchList) result;
		List<AllSearch> albums = allInvite.albumList;
		// A full page may have a successor: 30 rows sets hasMore, while 12 rows clears it and
		// removes the footer.
		hasMore = albums != null && albums.size() >= 30;
		if (hasMore) {
			// Adds the footer again if an earlier short page removed it.
			if (listView.getFooterViewsCount() <= 0) {
				listView.addFooterView(footer);
			} else {
				footer.setVisibility(View.VISIBLE);
			}
		} else if (!hasMore) {
			listView.removeFooterView(footer);
		}
		//下拉刷新判断是分开的
		if(pullDownView.getMyState()==PullToRefresh.STATE_UPDATE){
			// A pull-to-refresh always replaces the rows, whatever the offset.
			data=albums;
			pullDownView.endUpdate();
            if (data == null || data.size() == 0) {
                textValueNone.setVisibility(View.VISIBLE);
            }else{
                textValueNone.setVisibility(View.GONE);
            }
			adapter.notifyDataSetChanged();            
		}else{
			// Appends only for a later page onto an existing list; offset 0 or no list yet
			// replaces it.
			if (data != null && offset != 0) {
				data.addAll(albums);
			} else {
				data = albums;
			}
			
			if (data == null ||data.size()==0) {
                textValueNone.setVisibility(View.VISIBLE);
            }else{
                textValueNone.setVisibility(View.GONE);
            }
			
			adapter.notifyDataSetChanged();
			if(offset==0){
				// The cancel event stops any fling, and toggling stackFromBottom makes the list
				// lay out again from its first row, which scrolls it to the top.
				listView.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL,0, 0, 0));
				if(!listView.isStackFromBottom()){
					listView.setStackFromBottom(true);
				}
				listView.setStackFromBottom(false);
				isthetotop.setVisibility(View.GONE);
			}
		}

	}
	
	/**
	 * Called from getView once rows past index 20 are bound.
	 */
	public void goToTop(){
		if(isthetotop.getVisibility()==View.GONE){
			isthetotop.setVisibility(View.VISIBLE);
		}
	}
	
	@SuppressLint("Recycle")
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.item_avatar){
			// The avatar's tag is parsed as the row index into data.
			int pos=Integer.parseInt(v.getTag().toString());
			if (data==null) {
				return;
			}
			AllSearch sItem= data.get(pos);
			if (sItem==null) {
				return;
			}
			Intent intent = new Intent(this,PersonalSpaceActivity.class);
			intent.putExtra("U_avatarUrl", sItem.avatar_mid);
			intent.putExtra("U_nikename", sItem.nickname);
			intent.putExtra("U_sex", sItem.user_sex);
			intent.putExtra("U_id", sItem.uid);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, req_code_per);
		}else if(v.getId()==R.id.isthetotop){
			listView.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL,0, 0, 0));
			if(!listView.isStackFromBottom()){
				listView.setStackFromBottom(true);
			}
			listView.setStackFromBottom(false);
			isthetotop.setVisibility(View.GONE);
		}else if(v.getId()==R.id.btn1||v.getId()==R.id.btn2){
			// A non-empty tag is parsed and forwarded to onClickSort.
			String tagStr = v.getTag().toString();
			// 排序方式改变
			if (!TextUtils.isEmpty(tagStr)) {
				int tag = Integer.parseInt(tagStr);
				onClickSort(tag);
			}
		}else if(v.getId()==R.id.aroundtimes){
            // While the editing bar is shown, this button submits the search. Otherwise it opens
            // InvitenPartnerActivity for a logged-in user and shows a toast when the user is not
            // logged in.
            if(title_search_layout1.getVisibility()==View.GONE){
                keyWordsSearch();
            }else{
                if(lp.isLogin()){
                    Intent intent = new Intent(this,InvitenPartnerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else{
                    CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast, getString(R.string.must_login_must),200).show();
                }
            } 
		}else if(v.getId()==R.id.clearsBtn||v.getId() ==R.id.clearsLay){
			// Clears both keyword fields and reloads from offset 0 without a keyword.
			editkeywords.setText("");
			search_keyworlds.setText("");
            newWork("",true);
		}else if(v.getId()==R.id.time_search){
            // Hides the keyboard, hands the callback to MainTabActivity's time picker and shows
            // the searchLayoutTime overlay.
            goneTheinput();
            if(inter==null){
                inter=new IntefaceClick() {

                    @Override
                    public void onRefreshView(String curren_around, long timecuo,
                            String s,boolean isNone,boolean isTheSmallFont) {
                        // 面板已由 MainTabActivity 收起，这里收起自己的遮罩
                        searchLayoutTime.setVisibility(View.GONE);
                        // isNone clears the time filter; otherwise the timestamp is sent as a
                        // decimal string and the label font is 14 or 16 sp. Both branches reload
                        // from offset 0.
                        if(isNone){
                            dateTimes="";
                            around="";
                            time_search.setText("");
                        }else{
                            dateTimes=String.valueOf(timecuo);
                            around=curren_around;
                            if(isTheSmallFont){
                                time_search.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            }else{
                                time_search.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            }
                            time_search.setText(s);
                        }
                        newWork("",true);
                    }
                };
            }
            MainTabActivity.mainTabActivity.onClickTimeSelect(inter);
            searchLayoutTime.setVisibility(View.VISIBLE);
        }else if(v.getId()==R.id.search_keyworlds){
            // Switches to the editing bar, removes the bottom padding, focuses the field and
            // toggles the keyboard.
            title_search_layout2.setVisibility(View.VISIBLE);
            title_search_layout1.setVisibility(View.GONE);
            aroundtimes.setBackgroundResource(R.drawable.btn_bar_times2);
            aroundtimes.setHint("");
            isThePadding.setPadding(0, 0, 0, 0);
            editkeywords.requestFocus();
            if(imm==null){
                imm=(InputMethodManager) editkeywords.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }else if(v.getId() ==R.id.search_clearns_layout||v.getId() ==R.id.search_clearns){
            editkeywords.setText("");
            search_keyworlds.setText("");
            newWork("",true);
        }else if(v.getId()==R.id.searchLayoutTime){
            // Tapping the overlay closes MainTabActivity's panel as well as the overlay.
            MainTabActivity.mainTabActivity.onInvisible();
            searchLayoutTime.setVisibility(View.GONE);
        }
	}
	
	private void goneTheinput() {
		//隐藏软键盘
		if(imm==null){
			imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		}
        imm.hideSoftInputFromWindow(editkeywords.getWindowToken(), 0);
	}
	
	private void onClickSort(int tag) {
		// Acts only when the order really changes, so tapping the active button again sends no
		// request.
		if (tag == 0 && !order.equals(DefaultOrderCreate)) {
			order = DefaultOrderCreate;
			setTextColor(Color.parseColor("#616161"), Color.parseColor("#a3a3a3"),Color.parseColor("#a3a3a3"));
			setTextBg(R.drawable.order_use, R.drawable.order_use_hl,R.drawable.order_use_hl);
			refresh();
		} else if (tag == 1 && !order.equals(DefaultOrderHot)) {
			order = DefaultOrderHot;
			setTextColor(Color.parseColor("#a3a3a3"), Color.parseColor("#616161"),Color.parseColor("#a3a3a3"));
			setTextBg(R.drawable.order_use_hl, R.drawable.order_use,R.drawable.order_use_hl);
			refresh();
		} 
	}
	
	private void setTextColor(int color1, int color2, int color3) {
		btn1.setTextColor(color1);
		btn2.setTextColor(color2);
	}
	
	private void setTextBg(int bg1, int bg2, int bg3) {
		btn1.setBackgroundResource(bg1);
		btn2.setBackgroundResource(bg2);
	}
	
	/**
	 * onActivityResult runs before onResume, so clearing the static flags here stops onResume from
	 * reloading a second time.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case req_code_det:
				boolean isTheEditOrDelete = data.getBooleanExtra("isTheEditOrDelete", false);
				if (isTheEditOrDelete) {
					refresh();
				}
				isTheRefreshValue=false;
				sticktyId="";
				break;
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(data==null||data.size()==0){
			return;
		}
		// Header views shift adapter positions; the range check below also skips the footer, whose
		// position equals data.size() when there are no headers.
		int titlecount=listView.getHeaderViewsCount();
		if(titlecount>0){
			position=position-titlecount;
		}
		if (position<data.size()&&position>=0) {
			AllSearch ainvite=data.get(position);
			String conts=data.get(position).sticker_body;
			
			Intent intent = new Intent(this,InviteDetailActivity.class);
			intent.putExtra("sticky_id", ainvite.sticker_id);
			intent.putExtra("contents", conts);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, req_code_det);
        }
	}

	/**
	 * Binds rows from data into AllSearchItem views, reusing convertView when one is given.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AllSearchItem item;
			if (convertView == null) {
				item = new AllSearchItem(getApplicationContext(),AllContentsActivity.this,false,ava_size);
			} else {
				item = (AllSearchItem) convertView;
			}
			item.update(data.get(position), mImageFetcher,position,screenW,maxWidth,maxWidthText);
			// Binding the last row asks onMore for the next page, and hasMore stops this after a
			// short page.
			if (position == getCount() - 1) {
				onMore();
			}
			if(position>20){
				goToTop();
			}
			return item;
		}

	}			
	
	@Override
	protected void doSomeThingActivity() {
		// 分享消除页面数目
		MainTabActivity.mainTabActivity.onRefreshUnCount();
	}
	
	
	@Override
	public void onResize(int w, int h, int oldw, int oldh) {
		// Changes of 90 or less are ignored. For example, oldh 1200 and h 700 give change 500 and
		// send message 0, while the reverse sends message 1.
		int change=oldh-h;
		if(change>90){
			hd.sendEmptyMessage(0);
		}else if(h-oldh>90){
		    hd.sendEmptyMessage(1);
		}
	}
	
	@Override
	public void onUpdate() {
		mImageFetcher.clearCache();
		newWork("",false);
	}
	
	@Override
    public void onBackPressed() {
	    // If MainTabActivity had its panel open, the first back press only closes it and the
	    // overlay.
	    if(MainTabActivity.mainTabActivity.onInvisible()){
	        searchLayoutTime.setVisibility(View.GONE);
	        return ;
	    }
        long t = System.currentTimeMillis();
        // The first press records the time and shows a toast; a second press within 2000 ms exits.
        // Presses at t and t+1500 exit, while t+2500 shows the toast again.
        if(t - lastBackPressedTime >= 2 * 1000 ) {
            lastBackPressedTime = t;
            CustomToastUtils.makeText(this, R.drawable.failtoast,R.string.pressed_back_again_exit, 200).show();
        } else {
            // 完全退出
            MainTabActivity.isTheBackPress=true;
            finish();
            super.onBackPressed(); 
        }
    }
	
	@Override
	public void onDestroy() {
		// Releases caches and references, and passes null to MainTabActivity so it no longer holds
		// this activity's callback.
		mImageFetcher.clearCache();
		mImageFetcher.closeCache();
		if(task!=null){
			task.setLoadDialog(false);
		}
		task=null;
		data=null;
		listView=null;
		adapter=null;
		footer=null;
		lp=null;
		hd=null;
		if(pullDownView!=null){
			pullDownView.setUpdateHandle(null);
		}
		pullDownView=null;
		MainTabActivity.mainTabActivity.onClickTimeSelect(null);
		super.onDestroy();
		System.gc();
	}
	

    /**
     * Callback from the time picker with a no-op default. isNone clears the filter; otherwise the
     * range, timestamp and label are applied, and isTheSmallFont picks 14 sp over 16 sp.
     */
    public abstract class IntefaceClick{
        /**
         * 刷新界面
         */
        public void onRefreshView(String curren_around, long timecuo,
                String s,boolean isNone,boolean isTheSmallFont){};
    }
}
