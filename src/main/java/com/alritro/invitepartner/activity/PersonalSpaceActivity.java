/*
 * Shows one user's personal space as a pull-to-refresh list: its header holds the profile, a
 * flowing row of want-to tags and a column of yet-go trip rows, and a feed of entries follows. The
 * first load is started from onWindowFocusChanged through newWork. When that profile request
 * succeeds, onTaskDone starts the feed, trips and meets requests, and each result comes back
 * through the TaskCallBack methods, told apart by task code. Several clicks open a shared choice
 * panel whose two buttons act on the mode stored in isAddOrOwnClick. Results from started screens
 * go to handlerReult as messages, which either upload a picked photo or reload the matching
 * section.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.adapter.PersonalSticktyItem;
import com.alritro.invitepartner.adapter.PersonalSticktyItem1;
import com.alritro.invitepartner.adapter.PersonalSticktyItem2;
import com.alritro.invitepartner.adapter.PersonalSticktyItem3;
import com.alritro.invitepartner.adapter.PersonalSticktyItem4;
import com.alritro.invitepartner.config.CameraAndGalleryHelper;
import com.alritro.invitepartner.config.Constants;
import com.alritro.invitepartner.config.DisplayUnit;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.data.OnePersonal;
import com.alritro.invitepartner.data.PersonalList;
import com.alritro.invitepartner.data.PersonalSpaceUser;
import com.alritro.invitepartner.data.Personal_Meets;
import com.alritro.invitepartner.data.Personal_Meets_Data;
import com.alritro.invitepartner.data.Personal_Photo_Lists;
import com.alritro.invitepartner.data.Personal_Trips;
import com.alritro.invitepartner.data.Personal_Trips_Data;
import com.alritro.invitepartner.img.BitmapHelper;
import com.alritro.invitepartner.img.zc.ImageCache;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.img.zc.Utils_4_Image;
import com.alritro.invitepartner.request.DeleteItemTrips;
import com.alritro.invitepartner.request.PersonalDetailRequest;
import com.alritro.invitepartner.request.PersonalSpaceMeetsRequest;
import com.alritro.invitepartner.request.PersonalSpaceTripRequest;
import com.alritro.invitepartner.request.PersonalUserRequest;
import com.alritro.invitepartner.request.UpLoadPersonalPicRequest;
import com.alritro.invitepartner.utils.AvatarCrop;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.OtherBoot;
import com.alritro.invitepartner.utils.PullListView4Detail;
import com.alritro.invitepartner.utils.TimeUtils;
import com.alritro.invitepartner.utils.ToReFreshInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户个人空间界面
 */
public class PersonalSpaceActivity extends DefaultActivity implements TaskCallBack, View.OnClickListener {

	private static final String TAG = "PersonalSpaceActivity";

	/**
	 * Request codes for startActivityForResult. onActivityResult passes them as Message.what into
	 * the same switch as Constants.ACTION.CAMERA and Constants.ACTION.GALLERY, so their values
	 * must stay distinct from those two.
	 */
	private static final int req_show_photo_1 = 3;
	private static final int req_show_photo_2 = 4;
	private static final int req_add_trips = 5;
	private static final int req_add_meets = 6;
	private static final int req_delete_meets = 7;
	private static final int req_edit_trips = 8;
	private static final int req_hava_a_look = 9;

	/**
	 * Tags set on the placeholder views shown when a section is empty, so that a later load can
	 * find them with findViewWithTag and remove them.
	 */
	private static String IsNoneValue_Meets = "IsNoneValue_Meets";
	private static String IsNoneValue_Trips = "IsNoneValue_Trips";

	private PullListView4Detail listView;
	private PersonalUserRequest userPer;
	private PersonalDetailRequest userPersnal;
	private PersonalSpaceTripRequest tripsRequest;
	private PersonalSpaceMeetsRequest meetsRequest;
	private ImageView per_header_avatar_bg;
	private RelativeLayout per_header_title, per_none_layout, checkbox;
	private TextView per_header_name, per_header_name1, per_header_sex_value,per_header_nal_value,titletexte;
	private RelativeLayout per_header_title2;
	private ImageView per_header_rightbtn, per_header_leftbtn, per_header_photo1, per_header_photo, per_header_avatar,headerviewid;
	private RefreshWork refresWork;
	private View viewHeader;
	private ProgressBar refreshpro;
	/**
	 * Feed entries shown by adapter. Adapter position 0 is a fixed item, so entry i is drawn at
	 * position i + 1.
	 */
	private List<OnePersonal> pList;
	private List<Personal_Meets_Data> meetsList;
	private List<Personal_Trips_Data> tripsList;
	private PersonalSpaceUser pUser;

	/**
	 * isFirstRequest lets the delayed first load run only once. isMore is set when a feed page
	 * held 50 or more entries, and it makes the adapter fetch the next page when it draws the last
	 * entry. isMore_Trips decides whether the last trip row keeps its trailing line.
	 */
	private boolean isFirstRequest, isMore, isMore_Trips;
	private String U_id;
	/**
	 * Number of feed entries received so far, sent as the offset of the next feed request.
	 * refreshValue resets it to 0, so the next result replaces pList instead of being appended to
	 * it.
	 */
	private int offset_dt = 0;
	private DeleteItemTrips deleteTrips;
	private UpLoadPersonalPicRequest reqAddPics;

	private AInviteAdapter adapter;
	private ImageFetcher mImageFetcher;
	private String mOriginalPath;
	private Uri photoUri;
	/**
	 * notify_policy and notify_sign are copied from the tapped photo slot of a trip row in
	 * OnClickYetOrWant and sent with the next upload.
	 */
	private String defaultVlaue,notify_policy,notify_sign;
	private int ava_size, maxWidth2, maxWidth, defaultDpi, defaultHeight, ava_big,ava_yet_go,want_to_maxWidth,want_to_pLR,yet_go_maxwidth;
	/**
	 * isAddOrOwnClick is the panel mode: 1 for adding, 2 for an own trip, and anything else for
	 * choosing a photo source. clickItem and clickItemId hold the trip id of the last tapped slot
	 * or row. The last four fields carry the want-to flow layout from one addViewWantTo call to
	 * the next.
	 */
	private int isAddOrOwnClick,clickItem,clickItemId,theLastHid,theFirstId,theLastOneID,theLastWidth;
	private Button p_want_to, p_yet_to, p_cancle;
	private TextView want_to_more,yet_go_more;
	private RelativeLayout wanttorelativelayout;
	private ImageView isycxwantto;
	private LinearLayout yetgorelativelayout;

	/**
	 * Handles every click registered with this activity, chosen by view id. The header bars slide
	 * between two states, and the avatar opens the large picture. The photo icons and trip items
	 * open the choice panel, feed items open image viewers or detail screens, and the two panel
	 * buttons act on isAddOrOwnClick.
	 */
	@Override
	/**界面单击事件进入所有事件监听*/
	public void onClick(View v) {
		// Swaps the first title bar for the second. noClick only attaches the slide when no other
		// slide is still running, while the visibility swap happens either way.
		if (v.getId() == R.id.per_header_rightbtn) {
			Animation anil = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in);
			per_header_title2.setVisibility(View.VISIBLE);
			noClick(per_header_title2, anil);
			per_header_title.setVisibility(View.INVISIBLE);
		} else if (v.getId() == R.id.per_header_leftbtn) {
			Animation aniol = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.f_slide_in);
			per_header_title.setVisibility(View.VISIBLE);
			noClick(per_header_title, aniol);
			per_header_title2.setVisibility(View.INVISIBLE);
		} else if(v.getId() == R.id.title_bar_left||v.getId() == R.id.leftrel){
			backPress();
		}else if (v.getId() == R.id.per_header_avatar_bg) {
			// The large avatar is wrapped in a one-item photo list so the image viewer can open it
			// at index 0.
			if(pUser!=null){
				List<Personal_Photo_Lists> ph = new ArrayList<Personal_Photo_Lists>();
				Personal_Photo_Lists pph = new Personal_Photo_Lists();
				pph.photo_url = pUser.avatar_big;
				ph.add(pph);
				Intent intent = new Intent(this, ImageDetailActivity.class);
				intent.putExtra("theValueList", ph.toArray());
				intent.putExtra("isCurrent", 0);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		} else if (v.getId() == R.id.per_header_photo||v.getId() == R.id.per_header_photo1) {
			// Mode 1 labels the panel buttons for adding a want-to entry and a yet-go trip.
			onSetCheckBoxValue(1);
		} else if (v.getId() == R.id.per_header_name1) {
			// Opening a chat needs lp.isLogin() to be true; otherwise a toast is shown and nothing
			// else happens.
			if (!lp.isLogin()) {
				CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast, getString(R.string.must_login_must), 200).show();
			} else if (pUser != null) {
				Intent intent = new Intent(this, ChatRoomActivity.class);
				intent.putExtra("userToken", lp.getToken());
				intent.putExtra("userId", U_id);
				intent.putExtra("toTextV", pUser.screen_name);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		} else if (v.getId() == R.id.personal_item_image_v1||v.getId() == R.id.personal_item_image_v2||v.getId() == R.id.personal_item_image_v3||v.getId() == R.id.right_more_btn) {
			if (pList != null&&pUser != null) {
				// The view tag holds the feed index. content_img_small, content_img_big and id are
				// comma lists split and paired by index, so the big list and the id list need at
				// least as many parts as the small list. For example, small "a,b", big "A,B" and
				// ids "7,8" give two photos, a with A and id 7, and b with B and id 8.
				int tag = Integer.parseInt(v.getTag().toString());
				OnePersonal on = pList.get(tag);
				String urls = on.content_img_small;
				String[] urls_ = urls.split(",");
				String urls_big = on.content_img_big;
				String[] urls_big_ = urls_big.split(",");
				String ids = on.id;
				String[] ids_ = ids.split(",");
				List<Personal_Photo_Lists> ph = new ArrayList<Personal_Photo_Lists>();
				for (int i = 0; i < urls_.length; i++) {
					Personal_Photo_Lists pph = new Personal_Photo_Lists();
					pph.thumb_photo_url = urls_[i];
					pph.photo_url = urls_big_[i];
					pph.id = ids_[i];
					ph.add(pph);
				}
				// More than three pictures opens the user's gallery screen. Up to three opens the
				// viewer at the tapped slot, where image_v1 gives 0, image_v2 gives 1 and any
				// other id gives 2. Both results come back as req_show_photo_1 or
				// req_show_photo_2, which reload the feed.
				if (urls_.length > 3) {
					Intent intent = new Intent(this, ACertainPersonPicActivity.class);
					intent.putExtra("user_id", pUser.uid);
					intent.putExtra("u_nickname", pUser.screen_name);
					intent.putExtra("theValueList", ph.toArray());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, req_show_photo_1);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				} else {
					int current = v.getId() == R.id.personal_item_image_v1 ? 0 : v.getId() == R.id.personal_item_image_v2 ? 1 : 2;
					Intent intent = new Intent(this, ImageDetailActivity.class);
					intent.putExtra("theValueList", ph.toArray());
					intent.putExtra("isCurrent", current);
					intent.putExtra("picUserId", U_id);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, req_show_photo_2);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			}
		} else if(v.getId() == R.id.personal_item_layout){
			if (pList != null){
				int tag = Integer.parseInt(v.getTag().toString());
				OnePersonal one=pList.get(tag);
				// Entries of type "m" open the user's plan list. Every other type opens the detail
				// screen for its sid.
				if(one.type.equals("m")){
					Intent intent = new Intent(this, MyPlanActivity.class);
					intent.putExtra("uid", U_id);
					if(pUser!=null){
						intent.putExtra("username",pUser.screen_name);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}else{
					Intent intent = new Intent(this, InviteDetailActivity.class);
					intent.putExtra("sticky_id", one.sid);
					intent.putExtra("contents", one.content);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			}
		}else if(v.getId() == R.id.yet_go_more){
			// Loads the next trip page. The offset sent is the current size of tripsList, and the
			// result is appended.
			newWorkStickyTrip(true);
		}else if(v.getId() == R.id.per_none_layout||v.getId() == R.id.p_cancle){
			clickClosedView();
		}else if(v.getId() == R.id.p_want_to){
			// The panel is closed first. Mode 1 adds a meet, mode 2 opens the tapped trip, and any
			// other mode, such as 3 from a photo slot, picks from the gallery.
			clickClosedView();
			if(isAddOrOwnClick==1){
				onToAddTripsOrMeets(1,req_add_meets);
			}else if(isAddOrOwnClick==2){
				onToTripsDetail();
			}else{
				CameraAndGalleryHelper.toGallery(this);
			}
		}else if(v.getId() == R.id.p_yet_to){
			clickClosedView();
			// Mode 1 adds a trip, and mode 2 asks whether to delete the tapped trip. Any other
			// mode starts the camera and keeps its output Uri in photoUri, which the CAMERA branch
			// of handlerReult reads and a cancelled capture deletes.
			if(isAddOrOwnClick==1){
				onToAddTripsOrMeets(2,req_add_trips);
			}else if(isAddOrOwnClick==2){
				onClickOwnShowTab();
			}else{
				photoUri = CameraAndGalleryHelper.toCameraFile(this);
			}
		}else if(v.getId() == R.id.want_to_more){
			newWorkStickyWant(true);
		}
	}


	/**
	 * Lets the image fetcher run its tasks again. It pairs with onSomeThingForKillCache, which
	 * stops the tasks and flushes and clears the cache.
	 */
	@Override
	protected void doSomeThingForReSetCache() {
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onSomeThingForKillCache() {
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		mImageFetcher.clearCache();
	}

	@Override
	public void onSaveInstanceState(Bundle outstate) {
		// U_id and photoUri are kept across recreation; photoUri must still be known when the
		// camera returns to a recreated activity.
		outstate.putString("U_id", U_id);// 存进数据
		outstate.putParcelable("photoUri", photoUri);
		super.onSaveInstanceState(outstate);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personspacedetail);
		if (savedInstanceState != null) {
			U_id = savedInstanceState.getString("U_id");
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		Intent intent = getIntent();
		// The starting intent must carry extras with "U_id". The intent value is read after the
		// saved one, so U_id ends up holding the intent value.
		U_id = intent.getExtras().getString("U_id");
		// Order matters here. initSize reads screenW and densityDpi_Default, initView inflates
		// viewHeader, and initHeaderView then looks up its child views inside viewHeader.
		initLogin();
		initSize();
		initImageViewCon();
		initView();
		initHeaderView();
	}

	/**界面布局设置初始化*/
	private void initSize() {
		// Widths are screenW less layout margins. Terms of the form densityDpi_Default * n /
		// DENSITY_HIGH scale n pixels from high density (240) to the value of densityDpi_Default;
		// if that value is 480, 24 becomes 48. Every derived width is then reduced by 5 pixels.
		defaultDpi = DisplayMetrics.DENSITY_HIGH;
		defaultVlaue = getString(R.string.url_vlaue);
		// Twice the header height, used as the requested height when loading the background image.
		defaultHeight = this.getResources().getDimensionPixelSize(R.dimen.personal_header_height)*2;
		ava_yet_go = this.getResources().getDimensionPixelSize(R.dimen.personal_yet_go_ava);
		ava_big = this.getResources().getDimensionPixelSize(R.dimen.personal_header_ima_size);
		ava_size = this.getResources().getDimensionPixelSize(R.dimen.height_40);
		// maxWidth2 is the content width handed to the feed item views; maxWidth is narrower still
		// and is only passed to type "c" items.
		maxWidth2 = screenW - densityDpi_Default * 24 / defaultDpi - getResources().getDimensionPixelSize(R.dimen.detail_yq_margin_left) - this.getResources().getDimensionPixelSize(R.dimen.personal_item_time_marginleft) - (densityDpi_Default * 36 / defaultDpi);
		maxWidth = maxWidth2 - densityDpi_Default * 24 / defaultDpi - this.getResources().getDimensionPixelSize(R.dimen.right_margin_32);
		// Width limit for the trip title, description and duration text in the yet-go rows.
		yet_go_maxwidth = screenW - this.getResources().getDimensionPixelSize(R.dimen.personal_header_text_margintop)*2-this.getResources().getDimensionPixelSize(R.dimen.personal_item_time_marginleft)*2;
		want_to_maxWidth =  screenW-this.getResources().getDimensionPixelSize(R.dimen.personal_item_time_marginleft)*2;
		// Combined left and right padding of a want-to tag, added to its text width when placing
		// the tag.
		want_to_pLR = this.getResources().getDimensionPixelSize(R.dimen.personal_want_to_padding)*2;
		maxWidth = maxWidth - 5;
		maxWidth2 = maxWidth2 - 5;
		yet_go_maxwidth= yet_go_maxwidth-5;
		want_to_maxWidth = want_to_maxWidth-5;
	}

	/**初始化显示图片的类*/
	private void initImageViewCon() {
		// The image cache is named after this screen, and its memory cache is limited to 0.2
		// through setMemCacheSizePercent. The fetcher loads every header, trip and feed image.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), "PersonalSpaceActivity");
		cacheParams.setMemCacheSizePercent(0.2F);
		mImageFetcher = new ImageFetcher(getApplicationContext());
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	}

	/**初始化选择window弹出层*/
	@SuppressLint("InlinedApi")
	private void initView() {
		per_none_layout = (RelativeLayout)this.findViewById(R.id.per_none_layout);
		checkbox = (RelativeLayout)this.findViewById(R.id.checkbox);
		p_want_to=(Button)this.findViewById(R.id.p_want_to);
		p_yet_to=(Button)this.findViewById(R.id.p_yet_to);
		p_cancle=(Button)this.findViewById(R.id.p_cancle);
		per_none_layout.setOnClickListener(this);
		p_want_to.setOnClickListener(this);
		p_yet_to.setOnClickListener(this);
		p_cancle.setOnClickListener(this);
		titletexte = (TextView)this.findViewById(R.id.titletexte);
		title_bar_left=(ImageView)this.findViewById(R.id.title_bar_left);
		leftrel=(RelativeLayout)this.findViewById(R.id.leftrel);
		listView = (PullListView4Detail) findViewById(R.id.personallist);
		// Over-scroll glow is turned off on Gingerbread and later.
		if (Utils_4_Image.hasGingerbread()) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		// The same header is added to the list and handed to setHeaderView with refresWork, whose
		// toRefreshView reloads the profile and so every section.
		refresWork = new RefreshWork();
		viewHeader = getLayoutInflater().inflate(R.layout.personalspaceheader, null, true);
		listView.addHeaderView(viewHeader);
		listView.setHeaderView(viewHeader, refresWork);
		adapter = new AInviteAdapter();
		listView.setAdapter(adapter);
		title_bar_left.setOnClickListener(this);
		leftrel.setOnClickListener(this);
	}

	/**初始化界面头部试图*/
	private void initHeaderView() {
		// All header widgets are looked up inside viewHeader rather than the activity, because
		// they live in the list header.
		headerviewid=(ImageView)viewHeader.findViewById(R.id.headerviewid);
		per_header_title = (RelativeLayout)viewHeader.findViewById(R.id.per_header_title);
		per_header_photo = (ImageView)viewHeader.findViewById(R.id.per_header_photo);
		per_header_avatar = (ImageView)viewHeader.findViewById(R.id.per_header_avatar);
		per_header_avatar_bg = (ImageView)viewHeader.findViewById(R.id.per_header_avatar_bg);
		per_header_rightbtn = (ImageView)viewHeader.findViewById(R.id.per_header_rightbtn);
		per_header_name = (TextView)viewHeader.findViewById(R.id.per_header_name);
		per_header_name1 = (TextView)viewHeader.findViewById(R.id.per_header_name1);
		per_header_title2 = (RelativeLayout)viewHeader.findViewById(R.id.per_header_title2);
		per_header_leftbtn = (ImageView)viewHeader.findViewById(R.id.per_header_leftbtn);
		per_header_photo1 = (ImageView)viewHeader.findViewById(R.id.per_header_photo1);
		per_header_sex_value = (TextView)viewHeader.findViewById(R.id.per_header_sex_value);
		per_header_nal_value = (TextView)viewHeader.findViewById(R.id.per_header_nal_value);
		refreshpro=(ProgressBar)viewHeader.findViewById(R.id.refreshpro);
		per_header_avatar_bg.setOnClickListener(this);
		per_header_photo.setOnClickListener(this);
		per_header_avatar.setOnClickListener(this);
		per_header_rightbtn.setOnClickListener(this);
		per_header_leftbtn.setOnClickListener(this);
		per_header_photo1.setOnClickListener(this);
		per_header_name1.setOnClickListener(this);
		yet_go_more=(TextView)viewHeader.findViewById(R.id.yet_go_more);
		yet_go_more.setOnClickListener(this);
		yetgorelativelayout=(LinearLayout)viewHeader.findViewById(R.id.yetgorelativelayout);
		wanttorelativelayout=(RelativeLayout)viewHeader.findViewById(R.id.wanttorelativelayout);
		isycxwantto=(ImageView)viewHeader.findViewById(R.id.isycxwantto);
		want_to_more=(TextView)viewHeader.findViewById(R.id.want_to_more);
		want_to_more.setOnClickListener(this);
	}

	/**
	 * The first load waits until the window has focus, then 250 ms more. isFirstRequest makes it
	 * happen only once, and a non-null pUser skips it.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !isFirstRequest && pUser == null) {
			isFirstRequest = true;
			final Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				public void run() {
					newWork(true);
					mHandler.removeCallbacks(this);
				}
			}, 250);
		}
	}

	/**重置好友信息请求参数,请求数据*/
	private void newWork(boolean isShow) {
		// Each request object is created on first use and reused through resetParam afterwards.
		// Here isShow goes to both the constructor and resetParam, while the section requests
		// below pass false on creation and showBlocker only on reset.
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", U_id);
		param.put("token", lp.getToken());
		if (userPer == null) {
			userPer = new PersonalUserRequest(this, isShow, param);
			userPer.setCallBack(this);
		} else {
			userPer.resetParam(param, isShow);
		}
		userPer.exe();
	}

	/**重置好友脚印请求参数,请求数据*/
	private void newWorkSticky(boolean showBlocker) {
		// Uses offset_dt as the feed offset; the result comes back to onTaskDone under task code
		// 1281.
		Map<String, String> param = new HashMap<String, String>();
		param.put("offset", offset_dt + "");
		param.put("uid", U_id);
		param.put("token", lp.getToken());
		if (userPersnal == null) {
			userPersnal = new PersonalDetailRequest(this, false, param);
			userPersnal.setCallBack(this);
		} else {
			userPersnal.resetParam(param, showBlocker);
		}
		userPersnal.exe();
	}

	/**重置好友行程请求参数,请求数据*/
	private void newWorkStickyTrip(boolean showBlocker) {
		// The offset is the number of trips already held. refreshYetGo sets tripsList to null
		// first, so the offset becomes 0 and addViewYetGo rebuilds the column.
		Map<String, String> param = new HashMap<String, String>();
		param.put("offset", (tripsList == null ? 0 : tripsList.size()) + "");
		param.put("uid", U_id);
		param.put("token", lp.getToken());
		if (tripsRequest == null) {
			tripsRequest = new PersonalSpaceTripRequest(this, false, param);
			tripsRequest.setCallBack(this);
		} else {
			tripsRequest.resetParam(param, showBlocker);
		}
		tripsRequest.exe();
	}
	
	/**重置好友希望行程请求参数,请求数据*/
	private void newWorkStickyWant(boolean showBlocker) {
		// Same paging as the trip request, counted on meetsList. refreshWantGo nulls meetsList so
		// addViewWantTo clears and re-flows the tags.
		Map<String, String> param = new HashMap<String, String>();
		param.put("offset", (meetsList == null ? 0 : meetsList.size()) + "");
		param.put("uid", U_id);
		param.put("token", lp.getToken());
		if (meetsRequest == null) {
			meetsRequest = new PersonalSpaceMeetsRequest(this, false, param);
			meetsRequest.setCallBack(this);
		} else {
			meetsRequest.resetParam(param, showBlocker);
		}
		meetsRequest.exe();
	}

	/**重置删除行程请求参数,请求数据*/
	private void newWorkDeleteTrips(String tid) {
		// Deletes trip tid. On success, onTaskDone (code 2321) removes the entry and the row whose
		// id equals clickItemId, so clickItemId must still hold the same trip.
		Map<String, String> param = new HashMap<String, String>();
		param.put("tid", tid);
		param.put("token", lp.getToken());
		if (deleteTrips == null) {
			deleteTrips = new DeleteItemTrips(this, true, param);
			deleteTrips.setCallBack(this);
		} else {
			deleteTrips.resetParam(param, true);
		}
		deleteTrips.exe();
	}
	
	/**重置新增图片参数,请求数据*/
	private void startLoadImageRequest(String path) {
		// Sends the file at path with the policy and sign stored from the tapped photo slot; a
		// success places the new picture on the row whose id is clickItem.
		Map<String, String> paramPic = new HashMap<String, String>();
		paramPic.put("token", lp.getToken());
		paramPic.put("photo", path);
		paramPic.put("policy", notify_policy);
		paramPic.put("sign", notify_sign);
		if (reqAddPics == null) {
			reqAddPics = new UpLoadPersonalPicRequest(this, true, paramPic);
			reqAddPics.setCallBack(this);
		} else {
			reqAddPics.resetParam(paramPic, true);
		}
		reqAddPics.exe();
	}
	
	/**下拉刷新重置参数,重新设置*/
	private class RefreshWork implements ToReFreshInterface {
		/**
		 * Ties a pull on the list header to a profile reload and shows refreshpro until any
		 * request ends.
		 */
		private int TOREFRESH = 0;
		private int TOSTATE = 1;
		private int state = -1;

		@Override
		public void toRefreshView() {
			// state is -1 at start, 0 while a refresh runs and 1 afterwards; a pull during a
			// running refresh is ignored. toGoneThePRO runs on every finished or failed task, so
			// any completed request allows pulling again.
			if (state != TOREFRESH) {
				state = TOREFRESH;
				refreshpro.setVisibility(View.VISIBLE);
				newWork(false);
			}
		}

		/**
		 * Called from both task callbacks for every task code, so any request ending ends the
		 * refresh state and hides the progress bar.
		 */
		private void toGoneThePRO() {
			state = TOSTATE;
			refreshpro.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Clears isMore before requesting. The adapter calls onMore while drawing the last entry, so
	 * this keeps it from asking again until a full page sets isMore once more.
	 */
	private void onMore() {
		isMore = false;
		newWorkSticky(true);
	}

	/**刷新脚印数据*/
	private void refreshValue(boolean showBlocker) {
		// Resets the offset so the next feed result replaces pList instead of being appended.
		offset_dt = 0;
		newWorkSticky(showBlocker);
	}

	/**刷新行程数据*/
	private void refreshYetGo(boolean showBlocker) {
		// Nulling tripsList makes the request start at offset 0 and makes addViewYetGo clear the
		// column.
		tripsList=null;
		newWorkStickyTrip(showBlocker);
	}
	
	/**刷新好友希望数据*/
	private void refreshWantGo(boolean showBlocker) {
		// Nulling meetsList makes the request start at offset 0 and makes addViewWantTo reset its
		// layout state.
		meetsList=null;
		newWorkStickyWant(showBlocker);
	}
	
	/**错误回调函数*/
	public void onTaskAbort(int taskCode, int errCode, Object data) {
		// Failure callback. Null data shows a generic error toast. Otherwise the task code picks
		// the request whose getResult is cast to CommonResult, and its msg is shown; an unlisted
		// code shows nothing. A failed feed page clears isMore, so paging stops there.
		if (listView != null && !isFinishing()) {
			refresWork.toGoneThePRO();
			if (data == null) {
				CustomToastUtils.makeText(this, R.drawable.failtoast, R.string.requesterr, 200).show();
			} else {
				CommonResult result = null;
				// Each code is matched to the request object that reports it, the same pairing
				// onTaskDone uses: 770 userPer, 1281 userPersnal, 2305 tripsRequest, 2306
				// meetsRequest, 2321 deleteTrips, 2312 reqAddPics.
				if (taskCode == 770) {
					result = (CommonResult) userPer.getResult();
				} else if (taskCode == 1281) {
					isMore = false;
					result = (CommonResult) userPersnal.getResult();
				}else if(taskCode==2305){
					result = (CommonResult) tripsRequest.getResult();
				}else if(taskCode==2306){
					result = (CommonResult) meetsRequest.getResult();
				}else if(taskCode==2321){
					result = (CommonResult) deleteTrips.getResult();
				}else if (taskCode == 2312) {
					result = (CommonResult) reqAddPics.getResult();
				}
				if (result != null) {
					Toast tt = CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast, result.msg, 200);
					if (tt != null) {
						tt.show();
					}
				}
			}
		}
	}

	/**回调界面数据刷新*/
	public void onTaskDone(int taskCode, Object result) {
		// Success callback, dispatched by task code; results arriving after the activity is
		// finishing or after onDestroy has cleared listView are ignored.
		if (listView != null && !isFinishing()) {
			if(refresWork!=null){
				refresWork.toGoneThePRO();
			}
			// A non-null profile fills the header and then reloads the feed, trips and meets, each
			// from offset 0.
			if (taskCode == 770) {
				pUser = (PersonalSpaceUser) result;
				if (pUser != null) {
					refreshHeader();
					refreshValue(false);
					refreshYetGo(false);
					refreshWantGo(false);
				}
			} else if (taskCode == 1281) {
				// allSize is added to offset_dt, and a page of 50 or more sets isMore. For
				// example, a first page of 50 gives offset 50 with isMore true; a second page of
				// 12 gives 62 and leaves isMore false, since onMore cleared it before the request.
				int currentSize = ((PersonalList) result).allSize;
				if (currentSize >= 50) {
					isMore = true;
				}
				List<OnePersonal> albums = ((PersonalList) result).albumList;
				// When offset_dt is 0 (first page or refresh) the page replaces the list. Later
				// pages are appended after equalStartEndTime hides a date that repeats across the
				// page boundary.
				if (pList != null && offset_dt != 0) {
					equalStartEndTime(albums);
					pList.addAll(albums);
				} else {
					pList = albums;
				}
				offset_dt += currentSize;
				adapter.notifyDataSetChanged();
			}else if(taskCode==2305){
				List<Personal_Trips_Data> tripsList_ =((Personal_Trips) result).albumList;
				if(tripsList_!=null){
					addViewYetGo(tripsList_);
				}
			}else if(taskCode==2306){
				List<Personal_Meets_Data> meetsList_ =((Personal_Meets) result).albumList;
				if(meetsList_!=null){
					addViewWantTo(meetsList_);
				}
			}else if(taskCode==2321){
				// Trip ids are compared as integers with clickItemId, which the row view id came
				// from, so the list entry and the row are removed together. goneTheLastView then
				// shows the placeholder or hides the new last row's trailing line.
				if(tripsList!=null){
					for(int i=0;i<tripsList.size();i++){
						if(Integer.parseInt(tripsList.get(i).id)==clickItemId){
							tripsList.remove(i);
							break;
						}
					}
				}
				View vRemove=yetgorelativelayout.findViewById(clickItemId);
				if(vRemove!=null){
					yetgorelativelayout.removeView(vRemove);
				}
				goneTheLastView();
			} else if (taskCode == 2312) {
				// The new picture fills the first empty slot on the trip row whose id is
				// clickItem, and the visible add layout moves one slot right. For example, with
				// two pictures p_layout2 is visible, so the picture goes into per_item_ava3 and
				// p_layout3 becomes the add button. After a fourth picture, all four add layouts
				// are gone.
				UpLoadPersonalPicRequest.PersonalUploadError uE= (UpLoadPersonalPicRequest.PersonalUploadError) result;
				if(uE!=null){
					View vFa=yetgorelativelayout.findViewById(clickItem);
					if(vFa!=null){
						ImageView viewCurrent1=(ImageView)vFa.findViewById(R.id.per_item_ava1);
						ImageView viewCurrent2=(ImageView)vFa.findViewById(R.id.per_item_ava2);
						ImageView viewCurrent3=(ImageView)vFa.findViewById(R.id.per_item_ava3);
						ImageView viewCurrent4=(ImageView)vFa.findViewById(R.id.per_item_ava4);
						RelativeLayout p_layout=(RelativeLayout)vFa.findViewById(R.id.per_item_ava_layout);
						RelativeLayout p_layout1=(RelativeLayout)vFa.findViewById(R.id.per_item_ava_layout1);
						RelativeLayout p_layout2=(RelativeLayout)vFa.findViewById(R.id.per_item_ava_layout2);
						RelativeLayout p_layout3=(RelativeLayout)vFa.findViewById(R.id.per_item_ava_layout3);
						if(p_layout.getVisibility()==View.VISIBLE){
							p_layout.setVisibility(View.INVISIBLE);
							p_layout1.setVisibility(View.VISIBLE);
							viewCurrent1.setVisibility(View.VISIBLE);
							mImageFetcher.loadImage(uE.url, viewCurrent1, ava_yet_go, ava_yet_go, 3, false);
						}else if(p_layout1.getVisibility()==View.VISIBLE){
							p_layout.setVisibility(View.INVISIBLE);
							p_layout1.setVisibility(View.INVISIBLE);
							p_layout2.setVisibility(View.VISIBLE);
							viewCurrent2.setVisibility(View.VISIBLE);
							mImageFetcher.loadImage(uE.url, viewCurrent2, ava_yet_go, ava_yet_go, 3, false);
						}else if(p_layout2.getVisibility()==View.VISIBLE){
							p_layout.setVisibility(View.INVISIBLE);
							p_layout1.setVisibility(View.INVISIBLE);
							p_layout2.setVisibility(View.INVISIBLE);
							p_layout3.setVisibility(View.VISIBLE);
							viewCurrent3.setVisibility(View.VISIBLE);
							mImageFetcher.loadImage(uE.url, viewCurrent3, ava_yet_go, ava_yet_go, 3, false);
						}else if(p_layout3.getVisibility()==View.VISIBLE){
							p_layout.setVisibility(View.GONE);
							p_layout1.setVisibility(View.GONE);
							p_layout2.setVisibility(View.GONE);
							p_layout3.setVisibility(View.GONE);
							viewCurrent4.setVisibility(View.VISIBLE);
							mImageFetcher.loadImage(uE.url, viewCurrent4, ava_yet_go, ava_yet_go, 3, false);
						}
					}
				}
			}
		}
	}


	/**更新界面头部试图*/
	private void refreshHeader() {
		// The background loads only when bg_image is non-empty and differs from the url_vlaue
		// string. The name link and both photo icons depend on whether lp.getUserId() equals U_id.
		// sex "1" picks the boy background and any other value the girl one, and an empty remark
		// falls back to the solan string.
		if(!TextUtils.isEmpty(pUser.bg_image)&&!pUser.bg_image.equals(defaultVlaue)){
			mImageFetcher.loadImage(pUser.bg_image, headerviewid, screenW, defaultHeight, 3, false);
		}
		if (!TextUtils.isEmpty(lp.getUserId()) && lp.getUserId().equals(U_id)) {
			per_header_name1.setVisibility(View.GONE);
			per_header_name.setText(pUser.screen_name);
			per_header_photo.setVisibility(View.VISIBLE);
		} else {
			per_header_photo.setVisibility(View.INVISIBLE);
			per_header_photo1.setVisibility(View.INVISIBLE);
		}
		if ("1".equals(pUser.sex)) {
			per_header_sex_value.setText(getResources().getString(R.string.man));
			per_header_avatar_bg.setBackgroundResource(R.drawable.personal_header_bg_boy);
		} else {
			per_header_sex_value.setText(getResources().getString(R.string.woman));
			per_header_avatar_bg.setBackgroundResource(R.drawable.personal_header_bg_gril);
		}
		titletexte.setText(pUser.screen_name);
		String s=TextUtils.isEmpty(pUser.remark)?getString(R.string.solan):pUser.remark;
		per_header_nal_value.setText(s);
		mImageFetcher.loadImage(pUser.avatar_mid, per_header_avatar, ava_big, ava_big, 2, false);
	}

	//选择操作栏值设置
	private void onSetCheckBoxValue(int isCheck){
		// Mode 1 labels the buttons for adding, mode 2 for viewing or deleting, and any other
		// value for gallery or camera. The panel and its dim layer are shown if hidden, and the
		// mode is stored for the panel buttons in onClick.
		if(isCheck==1){
			p_want_to.setText(getString(R.string.personal_want_to));
			p_yet_to.setText(getString(R.string.personal_yet_to));
		}else if(isCheck==2){
			p_want_to.setText(getString(R.string.personal_have_a_look));
			p_yet_to.setText(getString(R.string.delete));
		}else{
			p_want_to.setText(getString(R.string.from_gallery));
			p_yet_to.setText(getString(R.string.from_camera));
		}
		if(checkbox.getVisibility()!=View.VISIBLE){
			per_none_layout.setVisibility(View.VISIBLE);
			checkbox.setVisibility(View.VISIBLE);
		}
		isAddOrOwnClick=isCheck;
	}
	
	/**
	 * Hides the dim layer and the panel together; onBackPressed uses the panel's visibility to
	 * decide whether back closes it or leaves.
	 */
	private void clickClosedView(){
		per_none_layout.setVisibility(View.GONE);
		checkbox.setVisibility(View.GONE);
	}
	
	/**
	 * tripsOrMeets is 1 for a meet and 2 for a trip. The request code chosen with it decides which
	 * section handlerReult reloads when the screen returns RESULT_OK.
	 */
	private void onToAddTripsOrMeets(int tripsOrMeets,int requestCode){
		Intent intent = new Intent(this, PersonalAddTripsOrMeetsActivity.class);
		intent.putExtra("addTripsOrMeets", tripsOrMeets);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent,requestCode);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}
	
	/**
	 * Passes the id of the last tapped trip; a RESULT_OK return reloads the trips.
	 */
	private void onToTripsDetail(){
		Intent intent = new Intent(this, PersonalTripsDetailActivity.class);
		intent.putExtra("trips_id", clickItemId+"");
		intent.putExtra("user_id", U_id);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent,req_hava_a_look);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}
	
	/**
	 * Asks before deleting and cannot be dismissed by back or an outside tap. Confirm sends the
	 * delete for clickItemId.
	 */
	private void onClickOwnShowTab(){
		new AlertDialog.Builder(this).setCancelable(false).setMessage(getString(R.string.personal_detail_sure_delete_trips)).setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				newWorkDeleteTrips(clickItemId+"");
			}
		}).show();
	}
	
	/**
	 * Lays out meet tags as a flow inside a RelativeLayout. A tag goes RIGHT_OF the previous one
	 * while the summed widths stay below want_to_maxWidth; otherwise it starts a new row BELOW the
	 * previous tag. With a limit of 600 and widths 250, 250 and 200, the first two share a row
	 * (500) and the third starts a new one (700).
	 */
	private void addViewWantTo(List<Personal_Meets_Data> meetsList_){
		// A null list means a first load or refresh, so the layout state is reset and old tags are
		// removed.
		if(meetsList==null){
			theLastHid=-1;
			theFirstId=-1;
			theLastOneID=-1;
			theLastWidth=0;
			wanttorelativelayout.removeAllViews();
			meetsList=meetsList_;
		}else{
			meetsList.addAll(meetsList_);
		}
		// The more link and its marker show when this page held 3 or more meets.
		if(meetsList_.size()>=3){
			isycxwantto.setVisibility(View.VISIBLE);
			want_to_more.setVisibility(View.VISIBLE);
		}else{
			isycxwantto.setVisibility(View.GONE);
			want_to_more.setVisibility(View.GONE);
		}
		if(meetsList.size()<1){
			View vi_none=View.inflate(this, R.layout.personalspaceheader_yet_item_none, null);
			vi_none.setTag(IsNoneValue_Meets);
			TextView tv=(TextView)vi_none.findViewById(R.id.personal_none);
			tv.setText(getResources().getString(R.string.personal_none_want,pUser==null?"用户":pUser.screen_name));
			wanttorelativelayout.addView(vi_none);
		}else{
			View v_none=yetgorelativelayout.findViewWithTag(IsNoneValue_Meets);
			yetgorelativelayout.removeView(v_none);
			for(int i=0;i<meetsList_.size();i++){
				Personal_Meets_Data dva=meetsList_.get(i);
				// Meet ids become view ids, which the RIGHT_OF and BELOW rules refer to, so they
				// must parse as integers.
				int meetsid=Integer.parseInt(dva.id);
				String meetsDate=null;
				// An empty from shows a placeholder string; otherwise it is parsed as a long and
				// formatted as a date.
				if(TextUtils.isEmpty(dva.from)){
					meetsDate=getString(R.string.personal_add_trip_meets_none);
				}else{
					 meetsDate=TimeUtils.getDateOnly(Long.valueOf(dva.from), false, "/",true,false);
				}
				View vi_want=View.inflate(this, R.layout.personalspaceheader_want_item, null);
				vi_want.setOnClickListener(new OnClickWantTo());
				vi_want.setId(meetsid);
				TextView tLoc=(TextView)vi_want.findViewById(R.id.personal_want_loc);
				TextView tTime=(TextView)vi_want.findViewById(R.id.personal_start_time);
				
				float tLocLen=DisplayUnit.getTextViewLength(tLoc, dva.at);
				float tTimeLen=DisplayUnit.getTextViewLength(tTime, meetsDate);
				// A tag's width is the longer of its two texts plus the side padding, and that
				// width drives the row breaks.
				int ItemLen=((tLocLen>tTimeLen)?(int)tLocLen:(int)tTimeLen)+ want_to_pLR;
				if(theFirstId==-1){
					wanttorelativelayout.addView(vi_want);
					theFirstId=meetsid;
					theLastOneID=meetsid;
					theLastWidth=ItemLen;
				}else{
					// theFirstId is the first tag of the current row, and theLastHid the first tag
					// of the row above. Later tags in a row sit RIGHT_OF the previous tag and
					// BELOW theLastHid, so the whole row stays under the row above.
					if((theLastWidth+ItemLen)<want_to_maxWidth){
						 RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);  
						 lp.addRule(RelativeLayout.RIGHT_OF,theLastOneID);
						 if(theLastHid!=-1){
							 lp.addRule(RelativeLayout.BELOW,theLastHid);
						 }
						 wanttorelativelayout.addView(vi_want,lp);
						 theLastOneID=meetsid;
						 theLastWidth=theLastWidth+ItemLen;
					}else{
						RelativeLayout.LayoutParams lpbelow = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						lpbelow.addRule(RelativeLayout.BELOW,theLastOneID);
						wanttorelativelayout.addView(vi_want,lpbelow);
						theLastHid=theFirstId;
						theFirstId=meetsid;
						theLastOneID=meetsid;
						theLastWidth=ItemLen;
					}
				}
					// Both texts go through OtherBoot.wordbreak with the widest allowed tag less
					// padding as the limit.
					tLoc.setText(OtherBoot.wordbreak(dva.at, tLoc.getPaint(),want_to_maxWidth-want_to_pLR, true,tLoc,""));
					tTime.setText(OtherBoot.wordbreak(meetsDate, tLoc.getPaint(),want_to_maxWidth-want_to_pLR, true,tTime,""));
			}
		}
	}
	
	/**
	 * A null tripsList means a refresh: the column is cleared and the page becomes the list;
	 * otherwise the page is appended. isMore_Trips is set from the page size before the rows are
	 * built, because initLoadYetGoItem reads it for the last row.
	 */
	private void addViewYetGo(List<Personal_Trips_Data> tripsList_){
		if(tripsList==null){
			yetgorelativelayout.removeAllViews();
			tripsList=tripsList_;
		}else{
			tripsList.addAll(tripsList_);
		}
		// A page of 2 or more trips counts as possibly having more, which shows the more link.
		if(tripsList_.size()>=2){
			isMore_Trips=true;
			yet_go_more.setVisibility(View.VISIBLE);
		}else{
			isMore_Trips=false;
			yet_go_more.setVisibility(View.GONE);
		}
		if(tripsList.size()>=1){
			View v_none=yetgorelativelayout.findViewWithTag(IsNoneValue_Trips);
			yetgorelativelayout.removeView(v_none);
			for(int i=0;i<tripsList_.size();i++){
				View vi=View.inflate(this, R.layout.personalspaceheader_yet_item, null);
				initLoadYetGoItem(vi, tripsList_.get(i), i==tripsList_.size()-1?true:false);
				yetgorelativelayout.addView(vi);
			}
			// An empty extra page on a non-empty list hides the trailing line of the last existing
			// row.
			if(tripsList_.size()==0){
				goneTheLastView();
			}
		}else{
			// No trips at all shows the placeholder, with a literal fallback name when pUser is
			// null.
			addNoneYetTo();
		}
	}
	
	/**
	 * After a removal, an empty column gets the placeholder; otherwise the trailing line (isycx2)
	 * of the bottom row is hidden.
	 */
	private void goneTheLastView(){
		int allCount=yetgorelativelayout.getChildCount();
		if(allCount<=0){
			addNoneYetTo();
		}else{
			View lastV=yetgorelativelayout.getChildAt(yetgorelativelayout.getChildCount()-1).findViewById(R.id.isycx2);
			if(lastV!=null){
				lastV.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Tagged with IsNoneValue_Trips so that addViewYetGo can remove it once trips arrive.
	 */
	private void addNoneYetTo(){
		View vi_none=View.inflate(this, R.layout.personalspaceheader_yet_item_none, null);
		vi_none.setTag(IsNoneValue_Trips);
		TextView tv=(TextView)vi_none.findViewById(R.id.personal_none);
		tv.setText(getResources().getString(R.string.personal_none_go,pUser==null?"用户":pUser.screen_name));
		yetgorelativelayout.addView(vi_none);
	
	}
	
	/**
	 * Binds one trip row. The row id is the trip id, which delete, upload and detail look up, so
	 * it must parse as an integer. theLast marks the bottom row of this page.
	 */
	private void initLoadYetGoItem(View v,Personal_Trips_Data pData,boolean theLast){
		v.setId(Integer.parseInt(pData.id));
		v.setTag(pData.user_id);
		v.setOnClickListener(new OnClickYetOrWant());
		TextView loc_Time=(TextView) v.findViewById(R.id.personal_yet_loc_time);
		TextView dur_Time=(TextView)v.findViewById(R.id.personal_dur_time);
		ImageView iva1=(ImageView) v.findViewById(R.id.per_item_ava1);
		ImageView iva2=(ImageView) v.findViewById(R.id.per_item_ava2);
		ImageView iva3=(ImageView) v.findViewById(R.id.per_item_ava3);
		ImageView iva4=(ImageView) v.findViewById(R.id.per_item_ava4);
		ImageView isycx=(ImageView)v.findViewById(R.id.isycx);
		ImageView isycx2=(ImageView)v.findViewById(R.id.isycx2);
		TextView context_value=(TextView)v.findViewById(R.id.per_item_textv);
		RelativeLayout per_item_ava_layout=(RelativeLayout)v.findViewById(R.id.per_item_ava_layout);
		// Each of the four add-photo layouts carries the policy and sign under the bq_1 and bq_2
		// keys and the trip id as its plain tag. OnClickYetOrWant reads all three.
		per_item_ava_layout.setTag(R.string.bq_1, pData.notify_policy);
		per_item_ava_layout.setTag(R.string.bq_2, pData.notify_sign);
		per_item_ava_layout.setTag(pData.id);
		per_item_ava_layout.setOnClickListener(new OnClickYetOrWant());
		RelativeLayout per_item_ava_layout1=(RelativeLayout)v.findViewById(R.id.per_item_ava_layout1);
		per_item_ava_layout1.setTag(R.string.bq_1, pData.notify_policy);
		per_item_ava_layout1.setTag(R.string.bq_2, pData.notify_sign);
		per_item_ava_layout1.setTag(pData.id);
		per_item_ava_layout1.setOnClickListener(new OnClickYetOrWant());
		RelativeLayout per_item_ava_layout2=(RelativeLayout)v.findViewById(R.id.per_item_ava_layout2);
		per_item_ava_layout2.setTag(R.string.bq_1, pData.notify_policy);
		per_item_ava_layout2.setTag(R.string.bq_2, pData.notify_sign);
		per_item_ava_layout2.setTag(pData.id);
		per_item_ava_layout2.setOnClickListener(new OnClickYetOrWant());
		RelativeLayout per_item_ava_layout3=(RelativeLayout)v.findViewById(R.id.per_item_ava_layout3);
		per_item_ava_layout3.setTag(R.string.bq_1, pData.notify_policy);
		per_item_ava_layout3.setTag(R.string.bq_2, pData.notify_sign);
		per_item_ava_layout3.setTag(pData.id);
		per_item_ava_layout3.setOnClickListener(new OnClickYetOrWant());
		//设置去过标题和时间
		String durTime=getString(R.string.personal_loc_time_v, pData.duration);
		float durTimeLength=DisplayUnit.getTextViewLength(dur_Time, durTime);
		String startTime=TimeUtils.getDateOnly(Long.valueOf(pData.start_time), false, "/",true,true);
		String title_time=pData.title+getResources().getString(R.string.kongge);
		int lenStart=title_time.length();
		// The title plus a spacer is shortened by wordbreak to fit beside the duration, with
		// startTime passed along.
		title_time=OtherBoot.wordbreak(title_time, loc_Time.getPaint(),(int) (yet_go_maxwidth-durTimeLength-20F), true, loc_Time,getResources().getString(R.string.kongge),startTime);
		int lenEnd=title_time.length();
		SpannableStringBuilder style=new SpannableStringBuilder(title_time);
        // The black span ends startTime.length() characters before the end of the returned text.
        // For example, 20 returned characters with a 10-character time colour 0 to 10 black, and
        // the rest keeps the view's colour.
        style.setSpan(new ForegroundColorSpan(Color.BLACK),0,lenEnd-lenStart-startTime.length()+lenStart,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		loc_Time.setText(style);
		dur_Time.setText(durTime);
		
		// When lp.isLogin() is true and lp.getUserId() equals U_id, exactly one add layout is
		// visible: the slot after the last filled picture. With all four pictures none is, and
		// earlier slots become INVISIBLE so their space is kept.
		if(lp.isLogin()&&lp.getUserId().equals(U_id)){
			if(TextUtils.isEmpty(pData.ava1)){
				per_item_ava_layout.setVisibility(View.VISIBLE);
				per_item_ava_layout1.setVisibility(View.GONE);
				per_item_ava_layout2.setVisibility(View.GONE);
				per_item_ava_layout3.setVisibility(View.GONE);
			}else{
				if(TextUtils.isEmpty(pData.ava2)){
					per_item_ava_layout.setVisibility(View.INVISIBLE);
					per_item_ava_layout1.setVisibility(View.VISIBLE);
					per_item_ava_layout2.setVisibility(View.GONE);
					per_item_ava_layout3.setVisibility(View.GONE);
				}else{
					if(TextUtils.isEmpty(pData.ava3)){
						per_item_ava_layout.setVisibility(View.INVISIBLE);
						per_item_ava_layout1.setVisibility(View.INVISIBLE);
						per_item_ava_layout2.setVisibility(View.VISIBLE);
						per_item_ava_layout3.setVisibility(View.GONE);
					}else if(TextUtils.isEmpty(pData.ava4)){
						per_item_ava_layout.setVisibility(View.INVISIBLE);
						per_item_ava_layout1.setVisibility(View.INVISIBLE);
						per_item_ava_layout2.setVisibility(View.INVISIBLE);
						per_item_ava_layout3.setVisibility(View.VISIBLE);
					}else{
						per_item_ava_layout.setVisibility(View.GONE);
						per_item_ava_layout1.setVisibility(View.GONE);
						per_item_ava_layout2.setVisibility(View.GONE);
						per_item_ava_layout3.setVisibility(View.GONE);
					}
				}
			}
		}
		// The first picture stays INVISIBLE (space kept) in that logged-in, matching-id case when
		// it is empty, is loaded when present, and is GONE otherwise.
		if(TextUtils.isEmpty(pData.ava1)&&(lp.isLogin()&&lp.getUserId().equals(U_id))){
			iva1.setVisibility(View.INVISIBLE);
		}else if(!TextUtils.isEmpty(pData.ava1)){
			iva1.setVisibility(View.VISIBLE);
			mImageFetcher.loadImage(pData.ava1, iva1, ava_yet_go, ava_yet_go, 3, false);
		}else{
			iva1.setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(pData.ava2)){
			iva2.setVisibility(View.GONE);
		}else{
			iva2.setVisibility(View.VISIBLE);
			mImageFetcher.loadImage(pData.ava2, iva2, ava_yet_go, ava_yet_go, 3, false);
		}
		if(TextUtils.isEmpty(pData.ava3)){
			iva3.setVisibility(View.GONE);
		}else{
			iva3.setVisibility(View.VISIBLE);
			mImageFetcher.loadImage(pData.ava3, iva3, ava_yet_go, ava_yet_go, 3, false);
		}
		if(TextUtils.isEmpty(pData.ava4)){
			iva4.setVisibility(View.GONE);
		}else{
			iva4.setVisibility(View.VISIBLE);
			mImageFetcher.loadImage(pData.ava4, iva4, ava_yet_go, ava_yet_go, 3, false);
		}
		
		// Only the bottom row of a page with no further pages loses its trailing line.
		if(theLast&&!isMore_Trips){
			isycx2.setVisibility(View.INVISIBLE);
		}else{
			isycx2.setVisibility(View.VISIBLE);
		}
		// When logged in with a matching id, the description becomes tappable for editing, and an
		// empty one shows a prompt with its marker. Otherwise an empty description hides the text
		// view.
		if(lp.isLogin()&&lp.getUserId().equals(U_id)){
			String tValue=pData.description;
			if(TextUtils.isEmpty(tValue)){
				isycx.setVisibility(View.VISIBLE);
				context_value.setText(getString(R.string.personal_detail_say_none));
			}else{
				context_value.setText(OtherBoot.wordbreak(tValue, context_value.getPaint(), yet_go_maxwidth, true, context_value,getResources().getString(R.string.kongge)));
			}
			context_value.setTag(R.string.bq_1, pData.id);
			context_value.setTag(R.string.bq_2, tValue);
			context_value.setOnClickListener(new OnClickYetOrWant());
		}else{
			if(!TextUtils.isEmpty(pData.description)){
				String tValue=pData.description;
				context_value.setText(OtherBoot.wordbreak(tValue, context_value.getPaint(), yet_go_maxwidth, true, context_value,getResources().getString(R.string.kongge)));
			}else{
				context_value.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Tapping a meet tag opens the meets list only when logged in with U_id; a RESULT_OK return
	 * reloads the tags.
	 */
	private class OnClickWantTo implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(lp.isLogin()&&U_id.equals(lp.getUserId())){
				Intent intent=new Intent(PersonalSpaceActivity.this,PersonalMeetsListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, req_delete_meets);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		}
	}
	
	/**
	 * Tells three kinds of tap apart by view id: an add-photo layout, the description text, and
	 * the trip row itself.
	 */
	private class OnClickYetOrWant implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.per_item_ava_layout||v.getId() == R.id.per_item_ava_layout1||v.getId() == R.id.per_item_ava_layout2||v.getId() == R.id.per_item_ava_layout3){
				notify_policy=v.getTag(R.string.bq_1).toString();
				notify_sign=v.getTag(R.string.bq_2).toString();
				// Keeps the trip id of the tapped slot for the upload result, then opens the panel
				// in photo-source mode.
				clickItem=Integer.parseInt(v.getTag().toString());
				onSetCheckBoxValue(3);
			}else if(v.getId() == R.id.per_item_textv){
				Intent intent=new Intent(PersonalSpaceActivity.this,PersonalEditDescriptionActivity.class);
				intent.putExtra("allDesOrPicDes", true);
				intent.putExtra("trips_id", v.getTag(R.string.bq_1).toString());
				intent.putExtra("desValue", v.getTag(R.string.bq_2).toString());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, req_edit_trips);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}else{
				// A row tap keeps the trip id. When logged in with a matching U_id it opens the
				// view-or-delete panel; otherwise it opens the trip detail directly.
				clickItemId=v.getId();
				if(lp.isLogin()&&lp.getUserId().equals(U_id)){
					onSetCheckBoxValue(2);
				}else{
					onToTripsDetail();
				}
			}
		}
	}
	
	/**滑动动画设置，没有点击事件*/
	private boolean animating = false;
	private ImageView title_bar_left;
	private RelativeLayout leftrel;
	/**
	 * Attaches ani only when no earlier slide is still running; onAnimationEnd clears the flag
	 * again. A skipped call changes nothing here.
	 */
	private void noClick(View v, Animation ani) {
		if (!animating) {
			animating = true;
			v.setAnimation(ani);
			ani.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					animating = false;
				}
			});
		}
	}

	/**
	 * Gets onActivityResult data as messages whose what is the request code. CAMERA and GALLERY
	 * resolve an image path; when AvatarCrop reports a positive degree, the image is written
	 * through putImageValue with 1024 limits to a fixed file that is uploaded instead. Other codes
	 * reload the section the returning screen may have changed.
	 */
	private Handler handlerReult = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.ACTION.CAMERA:
				mOriginalPath = BitmapHelper.getFromPhotoImagePath(PersonalSpaceActivity.this, photoUri);
				if (!TextUtils.isEmpty(mOriginalPath)) {
					int degree = 0;
					try {
						// A failed read leaves degree at 0, so the original file is uploaded as it
						// is.
						degree = AvatarCrop.getImgDefaultRotato(mOriginalPath);
					} catch (IOException e) {
					}
					String path;
					if (degree > 0) {
						path = Constants.Paht.InvitePartner + "uploadImage.jpeg";
						AvatarCrop.putImageValue(mOriginalPath, path, 1024, 1024);
					} else {
						path = mOriginalPath;
					}
					startLoadImageRequest(path);
				}
				break;
			case Constants.ACTION.GALLERY:
				// The path is replaced only when the message carries an Intent; otherwise the
				// previous mOriginalPath is used.
				if (msg.obj instanceof android.content.Intent) {
					Intent data = (Intent) msg.obj;
					Uri uri = data.getData();
					mOriginalPath = BitmapHelper.getAbsoluteImagePath(PersonalSpaceActivity.this, uri);
				}
				if (!TextUtils.isEmpty(mOriginalPath)) {
					int degree = 0;
					try {
						degree = AvatarCrop.getImgDefaultRotato(mOriginalPath);
					} catch (IOException e) {
					}
					String path;
					if (degree > 0) {
						path = Constants.Paht.InvitePartner + "uploadImage.jpeg";
						AvatarCrop.putImageValue(mOriginalPath, path, 1024, 1024);
					} else {
						path = mOriginalPath;
					}
					startLoadImageRequest(path);
				}
				break;
			case req_show_photo_1:
			case req_show_photo_2:
				refreshValue(false);
				break;
			case req_add_trips:
			case req_hava_a_look:
				refreshYetGo(false);
				break;
			case req_add_meets:
			case req_delete_meets:
				refreshWantGo(false);
				break;
			case req_edit_trips:
				refreshYetGo(false);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Successful results are queued on handlerReult rather than handled inline. A cancelled or
	 * failed camera capture deletes the entry that photoUri points to, created before the camera
	 * started.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Message msg = new Message();
			msg.what = requestCode;
			msg.obj = data;
			handlerReult.sendMessage(msg);
		} else if (requestCode == Constants.ACTION.CAMERA) {
			getContentResolver().delete(photoUri, null, null);
		}
	}

	/**新加载的第一条与已有最后一条为同一天时，不再显示日期*/
	private void equalStartEndTime(List<OnePersonal> albums) {
		// When the first new entry falls on the same formatted day as the last entry already held,
		// its date is hidden by clearing isHasTimeValue. pList must not be empty, because the last
		// element is read.
		if (albums.size() > 0) {
			OnePersonal oPer = albums.get(0);
			OnePersonal oPerHas = pList.get(pList.size() - 1);
			String str1 = TimeUtils.getDateOnly(Long.valueOf(oPer.create_time), false, "/");
			String str2 = TimeUtils.getDateOnly(Long.valueOf(oPerHas.create_time), false, "/");
			if (str1.equals(str2)) {
				oPer.isHasTimeValue = false;
				albums.set(0, oPer);
			}
		}
	}

	/**
	 * Back first closes the choice panel if it is open, and only otherwise leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		 if(checkbox.getVisibility()==View.VISIBLE){
			 clickClosedView();
		 }else{
			 backPress();
			 super.onBackPressed();
		 }
	}

	public void onDestroy() {
		// Each existing request gets setLoadDialog(false) before its reference is dropped. The
		// list header and its refresh listener are detached before the list is released.
		if (userPer != null) {
			userPer.setLoadDialog(false);
		}
		if (userPersnal != null) {
			userPersnal.setLoadDialog(false);
		}
		if(tripsRequest!=null){
			tripsRequest.setLoadDialog(false);
		}
		if(meetsRequest!=null){
			meetsRequest.setLoadDialog(false);
		}
		if(deleteTrips!=null){
			deleteTrips.setLoadDialog(false);
		}
		if (reqAddPics != null) {
			reqAddPics.setLoadDialog(false);
		}
		reqAddPics = null;
		deleteTrips=null;
		meetsRequest=null;
		userPersnal = null;
		userPer = null;
		userPer = null;
		pUser = null;
		meetsList=null;
		tripsList=null;
		listView.setHeaderView(null, null);
		listView = null;
		adapter = null;
		pList = null;
		pUser = null;
		lp = null;
		viewHeader = null;
		refresWork = null;
		super.onDestroy();
		System.gc();
	}

	/**
	 * Position 0 is a fixed item; feed entries follow at position - 1. View types are 0 for the
	 * fixed item, 1, 2 or 3 for type "p" with one, two or more small images, 4 for "c" and 5
	 * otherwise. That makes 6 types, which keeps recycled views matched to the class getView casts
	 * them to.
	 */
	private class AInviteAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The extra slot is the fixed item. A null list gives 0 rows, while an empty list
			// still gives 1.
			return pList == null ? 0 : pList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return pList == null ? Integer.valueOf(0) : position < 1 ? Integer.valueOf(0) : pList.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position < 1 ? 0 : position - 1;
		}

		@Override
		public int getItemViewType(int position) {
			// For example, type "p" with content_img_small "a,b" splits into two parts and gives
			// type 2; "a,b,c,d" gives 3.
			return position < 1 ? 0 : pList.get(position - 1).type.equals("p") ? pList.get(position - 1).content_img_small.split(",").length == 1 ? 1
					: pList.get(position - 1).content_img_small.split(",").length == 2 ? 2 : 3 : pList.get(position - 1).type.equals("c") ? 4 : 5;
		}

		@Override
		public int getViewTypeCount() {
			return 6;
		}

		/**
		 * The last feed entry is i == getCount() - 2. Drawing it passes an end flag when isMore is
		 * false, and calls onMore to fetch the next page when it is true. Type 1 uses
		 * PersonalSticktyItem4, 2 uses Item3, 3 uses Item2, 4 uses Item1 and 5 uses
		 * PersonalSticktyItem.
		 */
		@Override
		/**调取界面数据刷新方法*/
		public View getView(int position, View cache, ViewGroup parent) {
			PersonalSticktyItem4 cv4;
			PersonalSticktyItem3 cv3;
			PersonalSticktyItem2 cv2;
			PersonalSticktyItem1 cv1;
			PersonalSticktyItem cv5;
			View view;
			if (position < 1) {
				// The fixed item is inflated once and reused as it is.
				view = cache == null ? getLayoutInflater().inflate(R.layout.prosonalspaceitem5, null, true) : cache;
			} else {
				int i = position - 1;
				OnePersonal oItem = pList.get(i);
				if (oItem.type.equals("p")) {
					if (oItem.content_img_small.split(",").length == 1) {
						if (cache == null) {
							cv4 = new PersonalSticktyItem4(getApplicationContext(), PersonalSpaceActivity.this, false);
							view = cv4;
						} else {
							cv4 = (PersonalSticktyItem4) cache;
							view = cv4;
						}
						cv4.update(oItem, i, mImageFetcher, maxWidth2, !isMore && i == getCount() - 1 - 1);
						if (isMore && i == getCount() - 1 - 1) {
							onMore();
						}
					} else if (oItem.content_img_small.split(",").length == 2) {
						if (cache == null) {
							cv3 = new PersonalSticktyItem3(getApplicationContext(), PersonalSpaceActivity.this, false);
							view = cv3;
						} else {
							cv3 = (PersonalSticktyItem3) cache;
							view = cv3;
						}
						// Multi-image entries get the content width less an image margin, plus a
						// gap of 10 pixels scaled by densityDpi_Default / 240.
						cv3.update(oItem, i, mImageFetcher, maxWidth2 - PersonalSpaceActivity.this.getResources().getDimensionPixelSize(R.dimen.detail_imageortext_margin_left),
								densityDpi_Default * 10 / defaultDpi, !isMore && i == getCount() - 1 - 1);
						if (isMore && i == getCount() - 1 - 1) {
							onMore();
						}
					} else {
						if (cache == null) {
							cv2 = new PersonalSticktyItem2(getApplicationContext(), PersonalSpaceActivity.this, false);
							view = cv2;
						} else {
							cv2 = (PersonalSticktyItem2) cache;
							view = cv2;
						}
						cv2.update(oItem, i, mImageFetcher, maxWidth2 - PersonalSpaceActivity.this.getResources().getDimensionPixelSize(R.dimen.detail_imageortext_margin_left),
								densityDpi_Default * 10 / defaultDpi, !isMore && i == getCount() - 1 - 1);
						if (isMore && i == getCount() - 1 - 1) {
							onMore();
						}
					}
				} else if (oItem.type.equals("c")) {
					if (cache == null) {
						cv1 = new PersonalSticktyItem1(getApplicationContext(), PersonalSpaceActivity.this, false);
						view = cv1;
					} else {
						cv1 = (PersonalSticktyItem1) cache;
						view = cv1;
					}
					cv1.update(oItem, i, mImageFetcher, ava_size, maxWidth, maxWidth2, !isMore && i == getCount() - 1 - 1 ? true : false);
					if (isMore && i == getCount() - 1 - 1) {
						onMore();
					}
				} else {
					if (cache == null) {
						cv5 = new PersonalSticktyItem(getApplicationContext(), PersonalSpaceActivity.this, false);
						view = cv5;
					} else {
						cv5 = (PersonalSticktyItem) cache;
						view = cv5;
					}
					// The end flag is written in inverted form but means the same as in the other
					// branches: true only for the last entry when isMore is false.
					cv5.update(oItem, i, maxWidth2, isMore || i != getCount() - 1 - 1 ? false : true);
					if (isMore && i == getCount() - 1 - 1) {
						onMore();
					}
				}
			}
			return view;
		}
	}
}
