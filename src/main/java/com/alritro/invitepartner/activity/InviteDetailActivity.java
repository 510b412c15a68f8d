/*
 * Shows one posting and its replies, and lets users act on it: a header with the author, body,
 * times, optional extras and a location line, then a paged list of replies, with a bar for sending
 * replies and, for the owner, a menu to edit, end, refresh or delete the posting. After the window
 * first gains focus, the header and the first page of replies are requested together, and either
 * result may arrive first. onTaskDone draws the replies only once both are present, so the order
 * of arrival does not matter. The fields data, total, offset and hasMore are shared between
 * refreshReplay and the adapter. Together they decide when the footer shows and when reaching the
 * last row asks for the next page. Every request reports back to this activity through onTaskDone
 * or onTaskAbort, matched by task code.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.YueBanMsgReceiver;
import com.alritro.invitepartner.adapter.ReplayItem;
import com.alritro.invitepartner.config.DisplayUnit;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.data.InviteDetail;
import com.alritro.invitepartner.data.SendReplay;
import com.alritro.invitepartner.data.StickyItem;
import com.alritro.invitepartner.data.StickyList;
import com.alritro.invitepartner.img.zc.ImageCache;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.img.zc.Utils_4_Image;
import com.alritro.invitepartner.request.DeleteStickyRequest;
import com.alritro.invitepartner.request.InviteDetailRequest;
import com.alritro.invitepartner.request.InviteReplayRequest;
import com.alritro.invitepartner.request.RefreshDetail;
import com.alritro.invitepartner.request.SendReplayRequest;
import com.alritro.invitepartner.request.SticktyOverRequest;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.OtherBoot;
import com.alritro.invitepartner.utils.ResizeLayoutDetail;
import com.alritro.invitepartner.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own callback for every request it starts, the click listener for most of its
 * views, and the listener for the ani_in/ani_out slides of detailr1 and detailr2.
 */
public class InviteDetailActivity extends DefaultActivity implements TaskCallBack,View.OnClickListener,Animation.AnimationListener  {

	private static final String TAG="InviteDetailActivity";

	/**
	 * Taken from the launching intent's extras and sent with every request; requestHeader turns an
	 * empty or "null" value into null.
	 */
	private String sticky_id;
	private String contents;

	/**
	 * Header data from the last taskCode 2 result; it is null until that arrives, and replies are
	 * not drawn before it is set.
	 */
	private InviteDetail dataDetail;
	/**
	 * Rows the adapter shows; null means no rows. It is replaced on offset 0, appended to on later
	 * pages, and extended locally after a sent reply.
	 */
	private List<StickyItem> data;
	private RefreshDetail rDetail;
	private ImageView title_bar_left,title_bar_right;
	private RelativeLayout rightrel,leftrel;

	private ImageFetcher mImageFetcher;

	private SticktyOverRequest reR;
	private DeleteStickyRequest deleteRequest;
	private InviteDetailRequest dRequest;

	private ResizeLayoutDetail personnalmain;


	private TextView compiletext;
	private TextView stickyovertext;
	private TextView deletetext;

	private ImageView title_bar_left1,title_bar_right2;

	private TextView invtext,invttext;
	private TextView createtime;

	private SendReplayRequest irequest;
	private EditText replaybar;
	/**
	 * Input type read from the layout in initView; onResume restores it after a logged-out state
	 * set TYPE_NULL.
	 */
	private int replayInputType;
	private TextView sendbutton;
	private RelativeLayout istheyc;
	private TextView theqq;
	private RelativeLayout controltie;
	private RelativeLayout stickyover;
	private Button allp;
	private Button othercause;
	private Button cancle;

	private TextView titletexte;


	private InviteReplayRequest imrequest;

	private RelativeLayout detailr1,detailr2;

	private Animation ani_in,ani_out;

	private ImageView titleavatar;
	private TextView titlename;
	private ImageView yjt;
	private ImageView detailsex;

	private TextView titlecontents;
	
	private TextView projecty;
	private TextView zmsizetext;
	private TextView refreshbutton;

	private TextView titlelocation;

	private boolean in_out;

	/**
	 * True when the last page held at least 30 items; together with data.size() != total it
	 * decides whether binding the last row asks for more.
	 */
	private boolean hasMore;

	/**
	 * Set true by refreshHeader when the current user owns the posting.
	 */
	boolean iscurr=false;

	private ListView invitedetaillist;
	private AInviteAdapter adapter;
	/**
	 * Reply count reported with each page, raised by one when a sent reply is appended locally.
	 */
	private int total;
	/**
	 * Pixel widths from initSize used to wrap the body text, the location text and the reply text.
	 */
	private int totalContext;
	private int totalLocal;
	private int maxWidthReplay;

	private View viewHeader;

	private int ava_big;


	/**
	 * Reply row tapped while the bar was empty; clickSend uses its id and author only while
	 * isReplayItem is true.
	 */
	private StickyItem replyTarget;
	private boolean isReplayItem;
	private boolean isTheReplay;
	private EditText deletecause;
	private Handler mHandler;
	/**
	 * Body and target of the last sent reply, kept so the taskCode 9 result can be turned into a
	 * local StickyItem.
	 */
	private String addItem_body;
	private String addItem_toID;
	private String addItem_toName;
	/**
	 * Guards onWindowFocusChanged so the first loads run once per instance.
	 */
	private boolean isFirst;
	private  View footer;
	/**
	 * Latest reply page from taskCode 3, kept so a header that arrives later can still draw it.
	 */
	private List<StickyItem> stickyList;
	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on Edit_Sticky and
	 * Over_Sticky.
	 */
	private static int Edit_Sticky=1;
	private static int Over_Sticky=2;
	private static int Pers_Space=3;

	/**
	 * Offset of the last requested reply page; refreshReplay replaces data when it is 0 and
	 * appends otherwise.
	 */
	private int offset;
	private int ava_size;
	/**
	 * Sent back to the caller as the "isTheEditOrDelete" extra to report that the posting changed.
	 */
	private boolean isTheEditOrDelete;
	/**
	 * Constant string used as the monitor that runs the bodies of onTaskDone one at a time.
	 */
	private final String ABThread="ABTHREAD";


	@Override
	protected void doSomeThingForReSetCache() {
		// Lets the image fetcher run its tasks again after onSomeThingForKillCache stopped them.
		mImageFetcher.setExitTasksEarly(false);

	}

	@Override
	protected void onSomeThingForKillCache() {
		mImageFetcher.setExitTasksEarly(true);	
		mImageFetcher.flushCache();
		mImageFetcher.clearCache();

	}

	@Override
	public void onSaveInstanceState(Bundle outstate){
		// The keys match the extra names that onCreate reads from the intent.
		outstate.putString("sticky_id", sticky_id);
		outstate.putString("contents", contents);

	}

	@Override
	public void onDestroy() {
		mImageFetcher = null;

		// Each request created so far has its loading dialog switched off before its reference is
		// dropped.
		if(deleteRequest!=null){
			deleteRequest.setLoadDialog(false);

		}
		if(reR!=null){
			reR.setLoadDialog(false);

		}
		if(irequest!=null){
			irequest.setLoadDialog(false);

		}
		if(imrequest!=null){
			imrequest.setLoadDialog(false);

		}

		if(dRequest!=null){
			dRequest.setLoadDialog(false);

		}
		deleteRequest=null;
		reR=null;
		irequest=null;
		imrequest=null;
		dRequest=null;
		dataDetail=null;
		lp=null;
		data=null;
		footer=null;
		adapter=null;
		stickyList=null;

		// Unlinks this activity from the resize layout that initView linked it to.
		personnalmain.setActi(null);
		personnalmain=null;
		invitedetaillist=null;

		super.onDestroy();
		// System.gc only asks the VM for a collection; it does not force one.
		System.gc();

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.invitedetail);
		final Intent intent=getIntent();
		// The launching intent must carry extras, because getExtras() is dereferenced directly.
		sticky_id=intent.getExtras().getString("sticky_id");
		contents=intent.getExtras().getString("contents");



		// The order matters: initSize sets the widths that initHeader uses, and initView inflates
		// viewHeader, which initHeader searches.
		initSize();
		initImageViewCon();
		initView();
		initHeader();
		initAni();	
		initListenEditText();
		initLogin();

	}

	private void initImageViewCon() {
		// The cache parameters are named after this activity so its images use their own cache.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), "InviteDetailActivity");
		cacheParams.setMemCacheSizePercent(0.1f); // Set memory cache to 10% of app memory		
		mImageFetcher=new ImageFetcher(getApplicationContext());
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);	
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		invitedetaillist=(ListView)findViewById(R.id.invitedetaillist);
		// Over-scroll mode exists only from Gingerbread on, so it is set only there.
		if(Utils_4_Image.hasGingerbread()){
			invitedetaillist.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}


		titletexte=(TextView)findViewById(R.id.titletexte);
		titletexte.setText(getString(R.string.nav_title_detail));

		replaybar=(EditText)findViewById(R.id.replaybar);
		// Saved before onResume can change it, so the original type can be restored.
		replayInputType=replaybar.getInputType();
		sendbutton=(TextView)findViewById(R.id.sendbutton);
		sendbutton.setOnClickListener(this);	

		title_bar_left=(ImageView)findViewById(R.id.title_bar_left);
		title_bar_left.setOnClickListener(this);	

		title_bar_right=(ImageView)findViewById(R.id.title_bar_right);
		title_bar_right.setOnClickListener(this);	

		leftrel=(RelativeLayout)findViewById(R.id.leftrel);
		leftrel.setOnClickListener(this);		
		rightrel=(RelativeLayout)findViewById(R.id.rightrel);
		rightrel.setOnClickListener(this);		
		/*init the dropMenu:view*/
		controltie=(RelativeLayout)findViewById(R.id.controltie);
		deletetext=(TextView)findViewById(R.id.deletetext);
		stickyovertext=(TextView)findViewById(R.id.stickyovertext);
		compiletext=(TextView)findViewById(R.id.compiletext);
		refreshbutton=(TextView)findViewById(R.id.refreshbutton);
		deletetext.setOnClickListener(this);
		refreshbutton.setOnClickListener(this);
		stickyovertext.setOnClickListener(this);
		compiletext.setOnClickListener(this);

		stickyover=(RelativeLayout)findViewById(R.id.stickyover);
		// Alpha 225 of 255 keeps the overlay background slightly see-through.
		stickyover.getBackground().setAlpha(225);
		allp=(Button)findViewById(R.id.allp);
		othercause=(Button)findViewById(R.id.othercause);
		cancle=(Button)findViewById(R.id.cancle);
		allp.setOnClickListener(this);
		othercause.setOnClickListener(this);
		cancle.setOnClickListener(this);

		personnalmain=(ResizeLayoutDetail)findViewById(R.id.personnalmain);
		personnalmain.setActi(this);
		deletecause=(EditText)findViewById(R.id.deletecause);
		detailr1=(RelativeLayout)findViewById(R.id.detailr1);
		detailr2=(RelativeLayout)findViewById(R.id.detailr2);		



		title_bar_left1=(ImageView)findViewById(R.id.title_bar_left1);
		title_bar_right2=(ImageView)findViewById(R.id.title_bar_right2);
		title_bar_left1.setOnClickListener(this);	

		title_bar_right2.setOnClickListener(this);	

		// The header is added before setAdapter, because ListView required that order before API
		// 19.
		viewHeader =getLayoutInflater().inflate(R.layout.detailheader, null,true);
		invitedetaillist.addHeaderView(viewHeader);

		// The footer is inflated once here; refreshReplay attaches or removes it depending on
		// whether more pages exist.
		footer =getLayoutInflater().inflate(R.layout.progress_bar, null,true);
		adapter=new AInviteAdapter();
		invitedetaillist.setAdapter(adapter);
		invitedetaillist.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Any touch on the list hides the keyboard; returning false leaves scrolling and
				// clicks to the list.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(replaybar.getWindowToken(),0);
				return false;
			}
		});	
	}


	/**
	 * Text widths for wrapping, each reduced by 5px. Example: screenW 720, ava_size 90, left
	 * margin 20 gives maxWidthReplay = 720 - 90 - 60 - 5 = 565.
	 */
	private void initSize() {
		ava_size=getResources().getDimensionPixelSize(R.dimen.height_45);

		ava_big=getResources().getDimensionPixelSize(R.dimen.all_title_h);	

		// totalLocal is the width of the location line beside the large avatar, and totalContext
		// is the body width across the whole row.
		totalLocal=screenW-ava_big
				-getResources().getDimensionPixelSize(R.dimen.all_invite_item_margin_right)
				-getResources().getDimensionPixelSize(R.dimen.all_invite_item_margin_left_text)
				-getResources().getDimensionPixelSize(R.dimen.all_invite_item_margin_left);
		totalContext=screenW
				-getResources().getDimensionPixelSize(R.dimen.all_invite_item_margin_right)
				-getResources().getDimensionPixelSize(R.dimen.all_invite_item_margin_left);

		maxWidthReplay=screenW-ava_size-getResources().getDimensionPixelSize(R.dimen.all_invite_item_margin_left)*3;

		totalLocal-=5;
		totalContext-=5;
		maxWidthReplay-=5;
	}


	private void initListenEditText() {
		// The background follows the press and whether the bar holds text; returning false lets
		// onClick still fire.
		sendbutton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String va=replaybar.getEditableText().toString();
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					if(!TextUtils.isEmpty(va)){
						sendbutton.setBackgroundResource(R.drawable.send_re_hl2);						
					}
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					if(TextUtils.isEmpty(va)){
						sendbutton.setBackgroundResource(R.drawable.send_re);
					}else{
						sendbutton.setBackgroundResource(R.drawable.send_re_hl);
					}

				}else if(event.getAction()==MotionEvent.ACTION_CANCEL){
					if(TextUtils.isEmpty(va)){
						sendbutton.setBackgroundResource(R.drawable.send_re);
					}else{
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
				// The send button is highlighted only while the bar has text.
				if(TextUtils.isEmpty(s)){
					sendbutton.setBackgroundResource(R.drawable.send_re);

				}else{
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

	}




	private void initAni() {

		// Both animations report to this activity's onAnimationStart and onAnimationEnd, which
		// show and hide detailr1 and detailr2.
		ani_in=AnimationUtils.loadAnimation(this, R.anim.top_in);
		ani_out=AnimationUtils.loadAnimation(this, R.anim.top_out);

		ani_in.setAnimationListener(this);
		ani_out.setAnimationListener(this);




	}


	@Override
	public void onStart() {
		super.onStart();



	}

	@Override
	public void onResume() {
		// Registered as the push target while visible; onPause clears it.
		YueBanMsgReceiver.pushTarget=this;
		initLogin();
		// Logged out: TYPE_NULL keeps the keyboard away, and each touch shows the login toast
		// without consuming the event.
		if(!lp.isLogin()){
			replaybar.setInputType(InputType.TYPE_NULL);	
			replaybar.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						CustomToastUtils.makeText(getApplicationContext(),R.drawable.failtoast, R.string.must_login_must, 200).show();
					}
					return false;
				}
			});
		}else{
			// Logged in: the layout's input type comes back, and the toast listener is removed.
			replaybar.setInputType(replayInputType);
			replaybar.setOnTouchListener(null);
		}
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs only on the first gain of focus, then after 250 ms requests the header and reply
		// page 0.
		if(hasFocus&&!isFirst){
			isFirst=true;
			mHandler=new Handler();
			mHandler.postDelayed(new Runnable(){

				@Override
				public void run() {
					requestHeader();
					reqeustReplay(0);
					// The runnable removes itself and drops the handler, so the load cannot
					// repeat.
					mHandler.removeCallbacks(this);
					mHandler=null;
				}
			}, 250);

		}
	}

	@Override
	public void onTaskAbort(int taskCode, int errCode, Object data) {
		if(!isFinishing()){
			// With no data a generic error is shown. Otherwise the task code picks the request
			// whose result holds the server message: 24 delete, 32 end, 9 send, 3 replies, 2
			// header, 1029 refresh. Other codes show nothing.
			if(data==null){
				CustomToastUtils.makeText(this,R.drawable.failtoast,R.string.requesterr, 200).show();
			}else{

				CommonResult result=null;
				if(taskCode==24){
					result=(CommonResult) deleteRequest.getResult();
				}else if(taskCode==32){
					result=(CommonResult) reR.getResult();
				}else if(taskCode==9){
					result=(CommonResult) irequest.getResult();
				}else if(taskCode==3){
					result=(CommonResult) imrequest.getResult();
				}else if(taskCode==2){
					result=(CommonResult) dRequest.getResult();
				}else if(taskCode==1029){
					result=(CommonResult) rDetail.getResult();
				}	
				if(result!=null){
					Toast tt=CustomToastUtils.makeText(getApplicationContext(),R.drawable.failtoast, result.msg, 200);
					if(tt!=null){
						tt.show();
					}
				}


			}
		}

	}


	@Override
	public void onTaskDone(int taskCode, Object result) {
		// Results are handled one at a time, and initLogin runs first so that lp is read fresh.
		synchronized(ABThread){
			if(!isFinishing()){

				initLogin();

				// Header result: draw it, then draw replies that came first, unless rows are
				// already shown.
				if(taskCode==2){
					dataDetail=(InviteDetail)result;
					if(dataDetail!=null){

						refreshHeader();
						if(stickyList!=null&&data==null){
							refreshReplay(stickyList);
						}



					}
				}else if(taskCode==3){
					// Reply result: keep the page and the total, and draw only if the header is
					// present; otherwise the taskCode 2 branch draws them.
					StickyList sticktyd=(StickyList)result;
					if(sticktyd!=null){
						stickyList=sticktyd.stickyList;
						total=sticktyd.total;

						if(dataDetail!=null){
							refreshReplay(stickyList);
						}
					}
				}else if(taskCode==9){
					SendReplay sr=(SendReplay)result;
					// The new reply is appended locally only when no list exists yet or every
					// reply is loaded; otherwise a success toast is shown and the list is left as
					// it is.
					if(sr!=null&&(data==null||data.size()==total)){
						total++;
						final StickyItem sItem=new StickyItem();
						// The creation time is set in seconds since the epoch.
						sItem.createtime=String.valueOf(System.currentTimeMillis()/1000);					
						// Newlines are removed from a non-empty body; an empty or null body is
						// kept as it is.
						addItem_body=TextUtils.isEmpty(addItem_body)?addItem_body:addItem_body.replaceAll("\n", "");
						sItem.body=addItem_body;
						sItem.at_uid=addItem_toID;
						sItem.at_screen_name=addItem_toName;
						sItem.from_uid=lp.getUserId();
						sItem.from_nickname=lp.getNickName();
						sItem.ava_mini=lp.getAvatar();
						sItem.id=sr.cid;
						if(data==null){
							data=new ArrayList<StickyItem>();
						}
						data.add(sItem);
						adapter.notifyDataSetChanged();	
						// Position 0 is the header view, so position data.size() is the newly
						// added last reply.
						invitedetaillist.setSelection(data.size());	
					}else{
						CustomToastUtils.makeText(getApplicationContext(),R.drawable.successtoast,R.string.replay_hite_suc, 200).show();

					}
				}else if(taskCode==24){
					CustomToastUtils.makeText(getApplicationContext(),R.drawable.successtoast,R.string.delete_yet_oh, 200).show();

					// AllContentsActivity is told through its static fields which posting changed,
					// then this screen returns RESULT_OK and closes.
					AllContentsActivity.isTheRefreshValue=true;
					AllContentsActivity.sticktyId=sticky_id;
					isTheEditOrDelete=true;
					Intent intent=new Intent();
					intent.putExtra("isTheEditOrDelete", isTheEditOrDelete);		
					setResult(Activity.RESULT_OK, intent);	

					backPress();
				}else if(taskCode==22){
					// Task code 22 only reloads the header.
					requestHeader();
				}else if(taskCode==32){
					// After ending, the header is reloaded; refreshHeader then greys the owner
					// menu because the status changed.
					isTheEditOrDelete=true;
					requestHeader();
				}else if(taskCode==1029){
					Toast tt=CustomToastUtils.makeText(getApplicationContext(),R.drawable.failtoast, R.string.alert_refresh_success, 200);
					if(tt!=null){
						tt.show();
					}
				}
			}
		}
	}
	private void refreshReplay(List<StickyItem> albums) {

		if(invitedetaillist!=null&&adapter!=null){

			// Example: total 75. Page 0 returns 30, so hasMore is set and the footer is added.
			// Binding row 29 asks for offset 30, giving 60 rows. The next page of 15 clears
			// hasMore and removes the footer.
			hasMore = (albums != null && albums.size() >= 30);			
			if (hasMore && (invitedetaillist.getFooterViewsCount() <= 0)) {	
				invitedetaillist.addFooterView(footer);
			} else if (!hasMore) {
				invitedetaillist.removeFooterView(footer);
			}

			// If exactly 30 replies exist, hasMore is true but the list is already complete, so
			// the footer is removed.
			if(offset==0){
				data=albums;				
				adapter.notifyDataSetChanged();		

				if(hasMore&&data.size()==total){
					if(invitedetaillist.getFooterViewsCount()>0){
						invitedetaillist.removeFooterView(footer);
					}
				}
			}else{
				if(data==null){
					data=albums;
				}else{
					// Later pages are appended, which keeps the rows loaded before.
					data.addAll(albums);
				}
				adapter.notifyDataSetChanged();	

				if(hasMore&&data.size()==total){
					if(invitedetaillist.getFooterViewsCount()>0){
						invitedetaillist.removeFooterView(footer);
					}
				}
			}
		}

	}
	private void initHeader() {

		yjt=(ImageView)viewHeader.findViewById(R.id.yjt);		
		titleavatar=(ImageView)viewHeader.findViewById(R.id.titleavatar);
		titleavatar.setOnClickListener(this);
		// The avatar is held at ava_big height, matching the size requested in refreshHeader.
		titleavatar.setMinimumHeight(ava_big);
		titleavatar.setMaxHeight(ava_big);
		titleavatar.setAdjustViewBounds(false);

		titlename=(TextView)viewHeader.findViewById(R.id.titlename);

		// The bitmap is decoded only to read the width of the chat button.
		Bitmap talkBt= BitmapFactory.decodeResource(getResources(), R.drawable.talkabour_btn);

		int talkWidth=talkBt.getWidth();

		// The name width leaves room for the chat button, the large avatar and 55dp of margins.
		titlename.setMaxWidth(screenW-talkWidth-ava_big-OtherBoot.dip2px(this, 55));

		titlelocation=(TextView)viewHeader.findViewById(R.id.titlelocation);



		detailsex=(ImageView)viewHeader.findViewById(R.id.detailsex);
		titlecontents=(TextView)viewHeader.findViewById(R.id.titlecontents);
		projecty=(TextView)viewHeader.findViewById(R.id.projecty);
		zmsizetext=(TextView)viewHeader.findViewById(R.id.zmsizetext);
		createtime=(TextView)viewHeader.findViewById(R.id.createtime);
		invtext=(TextView)viewHeader.findViewById(R.id.invtext);
		istheyc=(RelativeLayout)viewHeader.findViewById(R.id.istheyc);
		theqq=(TextView)viewHeader.findViewById(R.id.theqq);
		// A tap copies the shown contact text to the clipboard; an empty text does nothing.
		theqq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String q=theqq.getText().toString();
				if(!TextUtils.isEmpty(q)){
					ClipboardManager clip=(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

					clip.setText(q);
					CustomToastUtils.makeText(getApplicationContext(),R.drawable.successtoast,R.string.ctrlcyes, 200).show();
				}	
			}
		});
		invttext=(TextView)viewHeader.findViewById(R.id.invttext);
		detailsex.setOnClickListener(this);
		// The background shows the pressed state; returning false lets onClick open the chat.
		detailsex.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					detailsex.setBackgroundResource(R.drawable.talkabour_btn_hl);
				}else if(event.getAction()==MotionEvent.ACTION_CANCEL){
					detailsex.setBackgroundResource(R.drawable.talkabour_btn);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					detailsex.setBackgroundResource(R.drawable.talkabour_btn);
				}
				return false;
			}
		});
	}
	private void refreshHeader() {
		String currentId=lp.getUserId();
		String sticky_uid=dataDetail.uid;
		// The owner gets the right title button and loses the chat button; other users see the
		// chat button.
		if(currentId!=null&&currentId.equals(sticky_uid)){
			iscurr=true;
			title_bar_right.setVisibility(View.VISIBLE);
			detailsex.setVisibility(View.GONE);
		}else{
			detailsex.setVisibility(View.VISIBLE);
		}

		// sticky_starttime is in seconds. The deadline is 23:59:59 local time on the start day, so
		// a start at 10:00 stays open until the end of that day.
		long sst=Long.parseLong(dataDetail.sticky_starttime);
		Date startDate=new Date();
		Calendar c=Calendar.getInstance();
		startDate.setTime(sst*1000);
		c.setTime(startDate);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 23, 59, 59);
		long ymd=c.getTimeInMillis()/1000;
		long ct=System.currentTimeMillis()/1000;
		// The posting counts as open only while status is "0" and the deadline has not passed.
		// Otherwise edit, end and refresh are greyed and unclickable, and the yjt marker shows.
		if("0".equals(dataDetail.status)&&ct<=ymd){
			yjt.setVisibility(View.GONE);
		}else{
			compiletext.setTextColor(Color.parseColor("#A3A3A3"));
			stickyovertext.setTextColor(Color.parseColor("#A3A3A3"));
			refreshbutton.setTextColor(Color.parseColor("#A3A3A3"));
			compiletext.setClickable(false);
			stickyovertext.setClickable(false);
			refreshbutton.setClickable(false);

			yjt.setVisibility(View.VISIBLE);
		}			
		if(!TextUtils.isEmpty(dataDetail.avatar_mid)){
			// The avatar is fetched as an ava_big square.
			mImageFetcher.loadImage(dataDetail.avatar_mid,titleavatar, ava_big, ava_big,1, true);
		}

		titlename.setText(dataDetail.nickname);	

		// The body is broken to the totalContext width before it is shown.
		titlecontents.setText(OtherBoot.wordbreak(dataDetail.sticky_body, titlecontents.getPaint(), totalContext, true, titlecontents, ""));

		String t=TimeUtils.getDateOnly(Long.valueOf(dataDetail.sticky_createtime), false);
		String st=getResources().getString(R.string.feed_back_in);
		t=st+t;
		createtime.setText(t);

		// The extras row shows when a duration or cost is set and not "0", or when a contact is
		// set.
		if((!TextUtils.isEmpty(dataDetail.duration)&&!"0".equals(dataDetail.duration))
				||(!TextUtils.isEmpty(dataDetail.cost)&&!"0".equals(dataDetail.cost))
				||!TextUtils.isEmpty(dataDetail.qq)){
			istheyc.setVisibility(View.VISIBLE);

			if((!TextUtils.isEmpty(dataDetail.duration))&&!"0".equals(dataDetail.duration)){
				invtext.setVisibility(View.VISIBLE);
				zmsizetext.setVisibility(View.VISIBLE);
				String peo=getResources().getString(R.string.jhts_t,dataDetail.duration);
				zmsizetext.setText(peo);
			}else{
				zmsizetext.setVisibility(View.GONE);
				invtext.setVisibility(View.GONE);
			}
			if((!TextUtils.isEmpty(dataDetail.cost))&&!"0".equals(dataDetail.cost)){
				// INVISIBLE hides invttext but keeps its space in the layout.
				invttext.setVisibility(View.INVISIBLE);
				projecty.setVisibility(View.VISIBLE);
				projecty.setText(getResources().getString(R.string.yr, dataDetail.cost));
			}else{
				projecty.setVisibility(View.GONE);
				invttext.setVisibility(View.GONE);

			}
			if(TextUtils.isEmpty(dataDetail.qq)){
				theqq.setVisibility(View.GONE);
			}else{
				theqq.setVisibility(View.VISIBLE);
				theqq.setText(dataDetail.qq);
			}

			// Only when all three extras are present are the gaps between them sized to fit the
			// screen.
			if(!TextUtils.isEmpty(dataDetail.duration)&&(!"0".equals(dataDetail.duration))
					&&!TextUtils.isEmpty(dataDetail.cost)&&!"0".equals(dataDetail.cost)
					&&!TextUtils.isEmpty(dataDetail.qq)){

				Paint paint=new Paint();
				paint.setTextSize(theqq.getTextSize());
				float textWidth=paint.measureText(theqq.getText().toString());
				textWidth+=paint.measureText(projecty.getText().toString());
				textWidth+=paint.measureText(zmsizetext.getText().toString());
				// Example: screenW 720, text widths summing to 400, and 128dp giving 256 px leave
				// 64. Half of that is 32, and because 32 does not exceed 20dp (40 px), each gap
				// becomes 32.
				int width=(int) (screenW-textWidth-OtherBoot.dip2px(this, 128));

				if((width/2)>OtherBoot.dip2px(this, 20)){
					width=OtherBoot.dip2px(this, 20);
				}else{
					width/=2;
				}
				// Each gap view sits to the right of the text it follows.
				RelativeLayout.LayoutParams llp1=new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
				llp1.addRule(RelativeLayout.RIGHT_OF,R.id.zmsizetext);
				invtext.setLayoutParams(llp1);

				RelativeLayout.LayoutParams llp=new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
				llp.addRule(RelativeLayout.RIGHT_OF,R.id.projecty);
				invttext.setLayoutParams(llp);
			}


		}else{
			istheyc.setVisibility(View.GONE);
		}

		Date date=new Date();
		Calendar c_start=Calendar.getInstance();
		date.setTime(Long.parseLong(dataDetail.sticky_starttime)*1000);
		c_start.setTime(date);

		// Calendar.MONTH is zero-based, hence the +1.
		String timeC=(c_start.get(Calendar.MONTH)+1)+"月"+c_start.get(Calendar.DAY_OF_MONTH)+"日";

		// The bracketed prefix holds the start day and start_location; the location parts follow
		// after it.
		String str_t_c_m="【".trim()+timeC+getResources().getString(R.string.kongge)
				+dataDetail.start_location+getString(R.string.at_start)+"】";

		// charCount is how many " " fit in the width of one "燕", truncated. Example: spaces of 5px
		// and a glyph of 16px give 3. separator is that many copies of R.string.kongge.
		final float kLength=DisplayUnit.getTextViewLength(titlelocation," ");

		final int charCount=(int) (DisplayUnit.getTextViewLength(titlelocation,"燕")/kLength);

		String separator="";

		for(int sLeng=0;sLeng<charCount;sLeng++){			
			separator+=getResources().getString(R.string.kongge);

		}
		// With several comma-separated parts, every part, including the last, is followed by the
		// separator. A single part is only trimmed.
		String[] locationParts=dataDetail.location_name.trim().split(",");
		String otherL="";
		if(locationParts.length>1){
			for(int i=0;i<locationParts.length;i++){
				otherL+=locationParts[i]+separator;
			}

		}else{
			otherL=dataDetail.location_name.trim();
		}

		str_t_c_m=str_t_c_m+otherL;
		// The whole line is broken to totalLocal, with kongge passed as the last argument.
		str_t_c_m=OtherBoot.wordbreak(str_t_c_m,titlelocation.getPaint(),totalLocal,false, titlelocation, getResources().getString(R.string.kongge));

		titlelocation.setText(str_t_c_m);

	}

	/**
	 * Returns true after showing the login toast when lp.isLogin() is false; callers return early
	 * on true.
	 */
	private boolean isLoginToast() {
		boolean isT=false;
		if (!lp.isLogin()) {
			CustomToastUtils.makeText(this,R.drawable.failtoast,R.string.must_login_must, 200).show();
			isT=true;
		}
		return isT;
	}


	@Override
	public void onClick(View v) {


		// Sending needs a login and text in the bar; clickSend trims the text and checks again.
		if(v.getId()==R.id.sendbutton){
			if (isLoginToast()) {
				return;
			}
			if(TextUtils.isEmpty(replaybar.getEditableText().toString())){
				return;
			}
			clickSend();
		}else if(v.getId()==R.id.title_bar_left||v.getId()==R.id.leftrel){
			// The canceled result still carries the change flag; the flag is reset only after
			// backPress.
			Intent intent=new Intent();
			intent.putExtra("isTheEditOrDelete", isTheEditOrDelete);		
			setResult(Activity.RESULT_CANCELED, intent);


			backPress();
			isTheEditOrDelete=false;
		}else if(v.getId()==R.id.replayimage||v.getId()==R.id.idrel){

			if (isLoginToast()) {
				return;
			}
			String reValue=replaybar.getEditableText().toString();
			if(TextUtils.isEmpty(reValue)){
				// The view's tag holds the row's position in data.
				int tag=Integer.parseInt(v.getTag().toString());	
				replyTarget=data.get(tag);
				String reback=getString(R.string.rp_is)+getString(R.string.kongge)+replyTarget.from_nickname+":";	
				replaybar.setHint(reback);				
				// The keyboard is toggled only while the send button is not visible.
				if(sendbutton.getVisibility()!=View.VISIBLE){
					replaybar.requestFocus();
					InputMethodManager m=(InputMethodManager) replaybar.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if(m==null)return;
					m.toggleSoftInput(0,0);
				}
				isReplayItem=true;
			}else{
				if(sendbutton.getVisibility()!=View.VISIBLE){
					replaybar.requestFocus();
					replaybar.setSelection(replaybar.getEditableText().toString().length());
					InputMethodManager m=(InputMethodManager) replaybar.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if(m==null)return;
					m.toggleSoftInput(0,0);
				}
			}
		}else if(v.getId()==R.id.title_bar_right||v.getId()==R.id.rightrel){
			// Only the owner can open the drop-down menu; the same tap toggles it shut.
			String currentId=lp.getUserId();
			String sticky_uid=dataDetail.uid;
			if(currentId!=null&&currentId.equals(sticky_uid)){
				if(controltie.getVisibility()==View.GONE){
					startAniForEdit(true);
				}else{
					startAniForEdit(false);
				}
			}

		}else if(v.getId()==R.id.title_bar_right2){
			deletesticky();
		}else if(v.getId()==R.id.deletetext){
			startAniForEdit(false);
			deletesticky();
		}else if(v.getId()==R.id.title_bar_left1){
			// The keyboard is hidden, then detailr2 slides out; in_out false makes onAnimationEnd
			// hide detailr2.
			InputMethodManager imm=(InputMethodManager) deletecause.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);

			in_out=false;		
			detailr2.startAnimation(ani_out);
		}else if(v.getId()==R.id.stickyovertext){
			startAniForEdit(false);
			myjt();
		}else if(v.getId()==R.id.allp){
			// The overlay is closed first, then the end confirmation appears.
			hideOverDialog();
			myjt();
		}else if(v.getId()==R.id.cancle){
			hideOverDialog();
		}else if(v.getId()==R.id.othercause){
			startAniForEdit(false);
			hideOverDialog();
			// The reason is entered in InputCauseActivity; a RESULT_OK there reloads the header
			// through onActivityResult.
			final Intent intent=new Intent(this,InputCauseActivity.class);
			intent.putExtra("sticky_id",sticky_id);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent,Over_Sticky);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}else if(v.getId()==R.id.compiletext){
			startAniForEdit(false);
			final Intent intent=new Intent(this,InvitenPartnerEditActivity.class);
			intent.putExtra("sticky_id",sticky_id);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent,Edit_Sticky);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
		else if(v.getId()==R.id.titleavatar){
			if(dataDetail!=null){
				goToPersonalSpace(dataDetail.avatar_mid,dataDetail.nickname,dataDetail.uid,dataDetail.user_sex);
			}
		}	 		
		else if(v.getId()==R.id.item_avatar){
			// The avatar's tag is the row position; reply authors are passed with an empty sex.
			int pos=Integer.parseInt(v.getTag().toString());

			StickyItem sItem=data.get(pos);
			goToPersonalSpace(sItem.ava_mini,sItem.from_nickname,sItem.from_uid,"");
		}
		else if(v.getId()==R.id.detailsex){
			if (isLoginToast()) {
				return;
			}
			if(dataDetail!=null){
				// The chat opens with the posting owner's uid and nickname, after the login check.
				Intent intent=new Intent(this, ChatRoomActivity.class);
				intent.putExtra("userToken", lp.getToken());
				intent.putExtra("userId", dataDetail.uid);		
				intent.putExtra("toTextV", dataDetail.nickname);	
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		}
		else if(v.getId()==R.id.refreshbutton){
			// The menu is closed, then the refresh is requested; its result 1029 only shows a
			// toast.
			startAniForEdit(false);
			requestRefresh();
		}

	}
	private void goToPersonalSpace(String url,String nikename,String userId,String sex){
		Intent intent=new Intent(this,PersonalSpaceActivity.class);
		intent.putExtra("U_avatarUrl",url);
		intent.putExtra("U_nikename",nikename);
		intent.putExtra("U_sex",sex);
		intent.putExtra("U_id",userId);
		// Started for a result with Pers_Space, which onActivityResult ignores.
		startActivityForResult(intent,Pers_Space);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}
	private void hideOverDialog() {
		// stickyover is set to GONE only when the close animation ends.
		final Animation ani=AnimationUtils.loadAnimation(this, R.anim.close_tab);
		stickyover.startAnimation(ani);
		ani.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				stickyover.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Lets code outside this class turn reply-to-row mode on or off.
	 */
	public void setIsReplayItem(boolean isReplayItem) {
		this.isReplayItem = isReplayItem;
	}

	private void clickSend() {
		String text=replaybar.getEditableText().toString();
		// A bar holding only spaces counts as empty and produces the "cannot be empty" toast.
		text=text==null?null:text.trim();
		if(TextUtils.isEmpty(text)){
			String res=getResources().getString(R.string.replay_value);

			res=getString(R.string.cannotnone, res);
			CustomToastUtils.makeText(this,R.drawable.failtoast, res, 200).show();

		}else{
			// The keyboard is hidden before the request goes out.
			InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(replaybar.getWindowToken(),0);
			// replyTarget was set when a reply row was tapped with an empty bar.
			if(isReplayItem){
				onSendReplayRequest(text, replyTarget.id,replyTarget.from_uid,replyTarget.from_nickname);
			}else{
				onSendReplayRequest(text, null,null,null);
			}
			// The bar is cleared as soon as the request starts; the body lives on in addItem_body.
			replaybar.setText("");
		}		
	}
	private void deletesticky() {
		// The dialog cannot be dismissed by tapping outside; only Delete starts deleteStrick.
		new AlertDialog.Builder(this).setCancelable(false)		
		.setMessage(getString(R.string.delete_yet))
		.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {//添加"取消"按钮  

			@Override
			public void onClick(DialogInterface dialog, int which) {//响应事件  
				dialog.dismiss();
			}
		}) 
		.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {//添加确定按钮

			@Override
			public void onClick(DialogInterface dialog, int which) {//响应事件
				dialog.dismiss();
				deleteStrick();
			}
		}).show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK counts; an edit or an end marks the posting changed and reloads the
		// header.
		if(resultCode==Activity.RESULT_OK){
			if(requestCode == Edit_Sticky||requestCode == Over_Sticky){
				isTheEditOrDelete=true;	
				requestHeader();	

			}
		}
	}
	@Override
	public void onPause() {
		YueBanMsgReceiver.pushTarget=null;
		super.onPause();

	}
	private void startAniForEdit(boolean isVisb) {

		if(isVisb){
			controltie.setVisibility(View.VISIBLE);
			// The menu drops in from 15 px above with an overshoot over 250 ms.
			TranslateAnimation animation=new TranslateAnimation(0, 0, -15, 0);
			animation.setFillAfter(false);
			animation.setDuration(250);
			animation.setInterpolator(new OvershootInterpolator(5F));		
			controltie.startAnimation(animation);
		}else{
			// The animation is cleared before GONE so a running slide stops drawing.
			controltie.clearAnimation();
			controltie.setVisibility(View.GONE);
		}
	}
	private void requestRefresh() {

		// The refresh result comes back as task code 1029.
		Map<String, String> param=new HashMap<String, String>();
		param.put("token", lp.getToken());
		param.put("sid", sticky_id);
		rDetail=new RefreshDetail(this, true, param);
		rDetail.setCallBack(this);
		rDetail.exe();

	}
	private void deleteStrick() {

		// The delete result comes back as task code 24.
		Map<String, String> param=new HashMap<String, String>();
		param.put("token", lp.getToken());
		param.put("stickyid", sticky_id);
		deleteRequest=new DeleteStickyRequest(this, true, param);
		deleteRequest.setCallBack(this);
		deleteRequest.exe();
	}
	private void requestJieTie(String over) {

		// over and reasoncode are always "1" from the shown callers; the result comes back as task
		// code 32.
		Map<String, String> param=new HashMap<String, String>();
		param.put("token", lp.getToken());
		param.put("id", sticky_id);
		param.put("over", over);
		param.put("reasoncode", "1");

		reR=new SticktyOverRequest(this, true, param);
		reR.setCallBack(this);
		reR.exe();

	}
	private void onSendReplayRequest(String body,String commentid,String touser,String toName) {	
		// The target and body are stored before sending, for the taskCode 9 handler.
		addItem_toID=touser;
		addItem_toName=toName;
		addItem_body=body;
		Map<String, String> param=new HashMap<String, String>();
		param.put("token", lp.getToken());
		param.put("sticktyid", sticky_id);
		param.put("body", body);
		// For a reply to the posting itself, commentid and touser are null.
		param.put("commentid", commentid);
		param.put("touser", touser);
		irequest=new SendReplayRequest(this, true, param);
		irequest.setCallBack(this);
		irequest.exe();

		// Reply-to-row mode ends with every send.
		isReplayItem=false;

	}

	private void reqeustReplay(int offset) {

		// offset is stored before the request, so refreshReplay knows whether to replace or
		// append.
		this.offset=offset;
		Map<String, String> param=new HashMap<String, String>();			
		param.put("sticky",sticky_id);
		param.put("offset",offset+"");
		// One request object is created and then reused with new parameters.
		if(imrequest==null){
			imrequest=new InviteReplayRequest(this, true, param);
			imrequest.setCallBack(this);
		}else{
			imrequest.resetParam(param,false);
		}
		imrequest.exe();
	}
	private void requestHeader(){
		String token=lp.getToken();
		Map<String, String> param=new HashMap<String, String>();
		// Both "" and the literal "null" become null before they are sent as the id.
		sticky_id=!TextUtils.isEmpty(sticky_id)&&!"null".equals(sticky_id)?sticky_id:null;
		param.put("id", sticky_id);
		param.put("token",token);
		// Like reqeustReplay, one request object is created once and then reused.
		if(dRequest==null){
			dRequest=new InviteDetailRequest(this, true, param);
			dRequest.setCallBack(this);
		}else{
			dRequest.resetParam(param,false);
		}

		dRequest.exe();
	}
	@Override
	public void onAnimationStart(Animation animation) {
		// Both panels are made visible at the start, so the one sliding away stays visible during
		// the slide.
		if(detailr1.getVisibility()==View.GONE){
			detailr1.setVisibility(View.VISIBLE);
		}
		if(detailr2.getVisibility()==View.GONE){
			detailr2.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// in_out chooses which panel is hidden when the slide ends.
		if(in_out){
			detailr1.setVisibility(View.GONE);
		}else{
			detailr2.setVisibility(View.GONE);
		}		

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	private class AInviteAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return data==null?0:data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns Integer 0 when no rows exist, although getCount is then 0.
			return data==null?Integer.valueOf(0):data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View cache, ViewGroup parent) {

			ReplayItem item;
			// Recycled views are always ReplayItem, since this adapter creates no other view type.
			if(cache==null){
				item=new ReplayItem(getApplicationContext(), InviteDetailActivity.this,ava_size);

			}else{
				item=(ReplayItem)cache;
			}

			item.update(data.get(position),mImageFetcher,position,maxWidthReplay);
			// Binding the last row while more pages exist and fewer than total are loaded asks for
			// the page at offset data.size().
			if(hasMore&&data.size()!=total){
				if(position==getCount()-1){
					reqeustReplay(data.size());
				}
			}
			return item;
		}

	}
	private void myjt() {		
		// On confirm the posting is ended with over "1".
		new AlertDialog.Builder(this).setCancelable(false)		
		.setMessage(getString(R.string.about_jt))
		.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {//添加"取消"按钮  

			@Override
			public void onClick(DialogInterface dialog, int which) {//响应事件  
				dialog.dismiss();
			}
		}) 
		.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {//添加确定按钮

			@Override
			public void onClick(DialogInterface dialog, int which) {//响应事件
				dialog.dismiss();
				requestJieTie("1");
			}
		}).show();

	}
	@Override
	public void onBackPressed() {
		// Back closes the open layer first, in this order: the menu, the end overlay, detailr2.
		// Only with none open does it leave with a canceled result.
		if(controltie!=null&&controltie.getVisibility()==View.VISIBLE){
			startAniForEdit(false);
		}else if(stickyover!=null&&stickyover.getVisibility()==View.VISIBLE){
			hideOverDialog();
		}else if(detailr2!=null&&detailr2.getVisibility()==View.VISIBLE){
			in_out=false;		
			detailr2.startAnimation(ani_out);
		}else{
			Intent intent=new Intent();
			intent.putExtra("isTheEditOrDelete", isTheEditOrDelete);		
			setResult(Activity.RESULT_CANCELED, intent);

			backPress();
			isTheEditOrDelete=false;
			super.onBackPressed();
		}




	}
}
