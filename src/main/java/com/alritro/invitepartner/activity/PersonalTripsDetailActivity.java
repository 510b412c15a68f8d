/*
 * Shows one trip in a list: a header with title, start date, duration and description, then rows
 * of photos loaded page by page through a detail request (task 2307). Loading more starts when the
 * adapter binds the last row, and pull-to-refresh or a child activity's result reloads from offset
 * 0. The owner, a logged-in user whose id equals user_id, can open editors for the trip or a photo
 * and can pick or shoot a photo, which is uploaded (task 2312). The fields offset, photos,
 * hasMore, isLoadingMore and per_Detail are shared between the callbacks and the adapter. onCreate
 * must build the header before initView adds it to the list, and the first request waits until the
 * window gets focus.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.adapter.PersonalTripsItem;
import com.alritro.invitepartner.config.CameraAndGalleryHelper;
import com.alritro.invitepartner.config.Constants;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.data.Personal_Photo_Lists;
import com.alritro.invitepartner.data.Personal_Trips_Detail;
import com.alritro.invitepartner.data.Personal_Trips_Detail_Data;
import com.alritro.invitepartner.img.BitmapHelper;
import com.alritro.invitepartner.img.zc.ImageCache;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.img.zc.Utils_4_Image;
import com.alritro.invitepartner.request.PersonalSpaceTripDetailRequest;
import com.alritro.invitepartner.request.UpLoadPersonalPicRequest;
import com.alritro.invitepartner.utils.AvatarCrop;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.OtherBoot;
import com.alritro.invitepartner.utils.PullToRefresh;
import com.alritro.invitepartner.utils.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalTripsDetailActivity extends DefaultActivity implements TaskCallBack, View.OnClickListener {

	private static final String TAG = "PersonalTripsDetailActivity";
	private View viewHeader;

	private TextView titletexte;

	private ImageView title_bar_left;
	private String trips_id;
	private PersonalSpaceTripDetailRequest dRequest;
	/**
	 * Number of photos already held, sent as the paging offset; 0 means the next response replaces
	 * the list instead of extending it.
	 */
	private int  offset;
	/**
	 * Backs the adapter; row i shows photos.get(i), and row views carry i as their tag for the
	 * click handlers.
	 */
	private List<Personal_Trips_Detail_Data> photos;
	private AInviteAdapter adapter;

	private ListView invitelistview;
	private TextView per_trips_title_time;
	private TextView per_trips_title_around;
	private TextView per_trips_title_context;

	private PullToRefresh pullDownView;

	private String user_id;
	private ImageView title_bar_right;

	private Personal_Trips_Detail per_Detail;
	private UpLoadPersonalPicRequest reqAddPics;

	private RelativeLayout per_none_layout;

	private Uri photoUri;
	private String mOriginalPath;
	private Button p_gallery;
	private Button p_camera;
	private Button p_cancle;
	private RelativeLayout checkphoto;
	/**
	 * These request codes route onActivityResult; the gallery and camera codes are only checked
	 * after all of them fail to match, so none may share their values.
	 */
	private final static int reqeustCode_add_edit_pic_des = 5;
	private final static int requestCode_editMes = 3;
	private final static int requestCode_editDesTitle = 4;
	private final static int requestCode_add_talk = 6;
	private final static int requestCode_see_pic = 7;
	private int context_maxWidth;
	/**
	 * Message 1 reloads the trip from the first page; child-activity results post it instead of
	 * calling requestHeader directly.
	 */
	Handler hd_result = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://刷新
				// With offset 0 and no pull in progress, onTaskDone takes the replace branch, so
				// the list is rebuilt rather than appended to.
				offset=0;
				requestHeader();

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void doSomeThingForReSetCache() {
		mImageFetcher.setExitTasksEarly(false);

	}

	/**
	 * Stops pending image loads and empties the fetcher's caches so they are not kept after the
	 * screen is killed.
	 */
	@Override
	protected void onSomeThingForKillCache() {
		// 退出程序时结束所有的下载任务
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		mImageFetcher.clearCache();
	}

	/**
	 * Keeps the camera Uri so a camera result that arrives after the activity is recreated can
	 * still find its file; onCreate reads the ids from the intent, not from here.
	 */
	@Override
	public void onSaveInstanceState(Bundle outstate) {
		outstate.putString("trips_id", trips_id);
		outstate.putString("user_id", user_id);
		outstate.putParcelable("photoUri", photoUri);
	}

	@Override
	public void onDestroy() {
		if (reqAddPics != null) {
			reqAddPics.setLoadDialog(false);
		}
		if (dRequest != null) {
			dRequest.setLoadDialog(false);
		}
		// onTaskDone checks pullDownView for null, so a request finishing after this point changes
		// nothing.
		viewHeader=null;
		invitelistview=null;
		adapter=null;
		photoUri=null;
		pullDownView=null;
		per_Detail=null;
		photos=null;
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personspacetrip);
		Intent intent = getIntent();
		// The starting intent must carry extras, or getExtras() returns null and this line throws.
		trips_id = intent.getExtras().getString("trips_id");
		user_id = intent.getExtras().getString("user_id");
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		initLogin();

		initSize();
		
		// The image fetcher must exist before any row is bound, because getView passes it to every
		// row.
		initImageViewCon();

		// The header must be inflated before initView, which adds viewHeader to the list.
		initHeader();

		initView();

	}

	/**
	 * Width available for the description text. Example: screenW 720 and a margin of 30 give 720 -
	 * 60 - 5 = 655 pixels.
	 */
	private void initSize() {
		context_maxWidth = screenW-getResources().getDimensionPixelSize(R.dimen.personal_header_text_margintop)*2;
		final int padd = 5;
		context_maxWidth -= padd;
	}

	private void initImageViewCon() {
		final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), "PersonalTripsDetailActivity");

		// Set memory cache to 20% of app memory
		cacheParams.setMemCacheSizePercent(0.2f);

		// One fetcher serves every photo row; its cache is named after this screen and uses 20% of
		// app memory.
		mImageFetcher = new ImageFetcher(getApplicationContext());
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	}


	@SuppressLint("InlinedApi")
	private void initView() {


		titletexte = (TextView) findViewById(R.id.titletexte);

		title_bar_left = (ImageView) findViewById(R.id.title_bar_left);
		title_bar_left.setOnClickListener(this);

		title_bar_right = (ImageView) findViewById(R.id.title_bar_right);
		title_bar_right.setOnClickListener(this);
		// The add-photo button is shown only to the owner of the trip.
		if (lp.isLogin()) {
			if (lp.getUserId().equals(user_id)) {
				title_bar_right.setVisibility(View.VISIBLE);
			}
		}

		pullDownView = (PullToRefresh) findViewById(R.id.pullDownView);
		pullDownView.setUpdateHandle(new RefreshValueIML());
		invitelistview = (ListView) findViewById(R.id.invitelistview);
		// Turns off the overscroll glow on devices that support it, since pulling is handled by
		// PullToRefresh.
		if(Utils_4_Image.hasGingerbread()){
			invitelistview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		// The header becomes list position 0, so photo rows start at position 1.
		invitelistview.addHeaderView(viewHeader);
		adapter = new AInviteAdapter();
		invitelistview.setAdapter(adapter);


		per_none_layout = (RelativeLayout) findViewById(R.id.per_none_layout);
		per_none_layout.setOnClickListener(this);

		checkphoto = (RelativeLayout) findViewById(R.id.checkphoto);

		p_gallery = (Button) findViewById(R.id.p_gallery);
		p_camera = (Button) findViewById(R.id.p_camera);
		p_cancle = (Button) findViewById(R.id.p_cancle);

		p_gallery.setOnClickListener(this);
		p_camera.setOnClickListener(this);
		p_cancle.setOnClickListener(this);



	}

	private void initHeader() {
		viewHeader = getLayoutInflater().inflate(R.layout.personspacetripitem1, null, true);
		per_trips_title_time = (TextView) viewHeader.findViewById(R.id.per_trips_title_time);
		per_trips_title_around = (TextView) viewHeader.findViewById(R.id.per_trips_title_around);
		per_trips_title_context = (TextView) viewHeader.findViewById(R.id.per_trips_title_context);

		per_trips_title_time.setOnClickListener(this);
		per_trips_title_around.setOnClickListener(this);
		per_trips_title_context.setOnClickListener(this);

	}

	/**
	 * Set on the first window focus so that the first load happens only once.
	 */
	private boolean isFirst;
	private Handler mHandler;

	/**
	 * Defers the first load until the window is shown; later focus changes do nothing.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (!isFirst) {
				isFirst = true;
				mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Runs 250 ms after the first focus; the handler is dropped afterwards
						// since it has no further use.
						requestHeader();
						mHandler.removeCallbacks(this);
						mHandler = null;
					}
				}, 250);


			}
		}
	}

	/**
	 * Sends trip id, token and current offset. One request object is reused, with its params
	 * reset, so each call fetches the page starting at offset.
	 */
	private void requestHeader() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("trip_id", trips_id);
		param.put("token", lp.getToken());
		param.put("offset", String.valueOf(offset));
		if (dRequest == null) {
			dRequest = new PersonalSpaceTripDetailRequest(this, true, param);
			dRequest.setCallBack(this);
		} else {
			dRequest.resetParam(param, true);
		}
		dRequest.exe();
	}


	private ImageFetcher mImageFetcher;
	/**
	 * True when the last page was full, meaning more photos may exist.
	 */
	private boolean hasMore;
	/**
	 * Blocks a second load-more while one is in flight; both task callbacks clear it for task
	 * 2307.
	 */
	private boolean isLoadingMore;
	/**
	 * Failure path: clears the load-more flag so the last row can try again, ends any pull, and
	 * shows a toast.
	 */
	@Override
	public void onTaskAbort(int taskCode, int errCode, Object data) {
		if (taskCode == 2307) {
			isLoadingMore = false;
		}
		if (!isFinishing()) {
			if (pullDownView != null && pullDownView.getMyState() == PullToRefresh.STATE_UPDATE) {
				pullDownView.endUpdate();
			}
			// No payload gives a generic error; otherwise the message comes from the CommonResult
			// of the request that matches the task code.
			if (data == null) {
				CustomToastUtils.makeText(this, R.drawable.failtoast, R.string.requesterr, 200).show();
			} else {
				CommonResult result = null;
				if (taskCode == 2307) {
					result = (CommonResult) dRequest.getResult();
				} else if (taskCode == 2312) {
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

	/**
	 * Success path: 2307 fills the header and list, 2312 appends an uploaded photo.
	 */
	@Override
	public void onTaskDone(int taskCode, Object result) {
		if (pullDownView != null && !isFinishing()) {
			if (taskCode == 2307) {
				isLoadingMore = false;
				Personal_Trips_Detail dDtail_ = (Personal_Trips_Detail) result;
				if(dDtail_ != null){
					refreshTitle(dDtail_);
					// Example: a page of 30 sets hasMore, so binding its last row requests the
					// next page; a page of 12 stops paging.
					List<Personal_Trips_Detail_Data> albumList = dDtail_.albumList;
					// A full page of 30 photos marks the trip as having more to load. A shorter
					// page ends paging.
					if (albumList.size() >= 30) {
						hasMore = true;
					} else {
						hasMore = false;
					}



					per_Detail = dDtail_;
					// While the pull view is in its update state, the response replaces the whole list and
					// the pull is ended, whatever the offset.
					if (pullDownView.getMyState() == PullToRefresh.STATE_UPDATE) {
						photos = albumList;
						offset=photos.size();
						pullDownView.endUpdate();
						adapter.notifyDataSetChanged();
					} else {
						// A nonzero offset means this is a next page, so it is appended. Example:
						// offset 30 plus a page of 12 gives 42, which becomes the new offset.
						if (albumList != null&&offset != 0) {
							photos.addAll(albumList);
						} else {
							photos = albumList;
						}

						offset=photos.size();
						adapter.notifyDataSetChanged();

					}
				}

			} else if (taskCode == 2312) {
				// Lets backPressThis report RESULT_OK so the caller knows the trip changed.
				isEdit = true;
				// When pages remain, the new photo is not added here, because the list is not at
				// its end yet.
				if (!hasMore) {
					UpLoadPersonalPicRequest.PersonalUploadError uE = (UpLoadPersonalPicRequest.PersonalUploadError) result;
					Personal_Trips_Detail_Data pD = new Personal_Trips_Detail_Data();
					pD.id = uE.pid;
					pD.url = uE.url;
					pD.comments_count = "0";
					pD.description = "";
					pD.aList=new ArrayList<>();
					if (photos == null) {
						photos = new ArrayList<Personal_Trips_Detail_Data>();
					}
					photos.add(pD);
					adapter.notifyDataSetChanged();
					// Position 0 of the list is the header view, so photos.size() is the
					// position of the photo just appended. With 3 photos, positions 1 to 3 are
					// rows and 3 selects the last.
					invitelistview.setSelection(photos.size());
				}
			}
		}
	}


	/**
	 * start_time must hold a number of milliseconds or seconds the TimeUtils call accepts; a
	 * non-numeric string makes Long.valueOf throw.
	 */
	private void refreshTitle(Personal_Trips_Detail dDtail_) {
		titletexte.setText(dDtail_.title);
		per_trips_title_time.setText(TimeUtils.getDateOnly(Long.valueOf(dDtail_.start_time), false, "/", true,true));
		per_trips_title_around.setText(getResources().getString(R.string.personal_loc_time_v,dDtail_.duration));
		String contextValue;
		// Only the owner sees a placeholder when the description is empty; for others, an empty
		// description hides the field.
		if(TextUtils.isEmpty(dDtail_.description)&&(lp.isLogin()&&lp.getUserId().equals(user_id))){
			contextValue=getString(R.string.personal_detail_say_none);
		} else {
			contextValue=dDtail_.description;
		}
		if(TextUtils.isEmpty(contextValue)){
			per_trips_title_context.setVisibility(View.GONE);
		}else{
			// The placeholder goes in as a hint so it looks unlike real text; real text is wrapped
			// to context_maxWidth first.
			if(TextUtils.isEmpty(dDtail_.description)){
				per_trips_title_context.setHint(contextValue);
			}else{
				per_trips_title_context.setText(OtherBoot.wordbreak(contextValue, per_trips_title_context.getPaint(), context_maxWidth,true,per_trips_title_context,""));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Routes clicks by view id; row views reach here because each row is built with this
		// activity as its listener.
		if (v.getId() == R.id.per_none_layout) {
			per_none_layout.setVisibility(View.GONE);
			checkphoto.setVisibility(View.GONE);

		} else if (v.getId() == R.id.title_bar_left) {
			backPressThis();
		} else if (v.getId() == R.id.title_bar_right) {
			// Opens the gallery/camera picker over the list with its dimmed backdrop.
			checkphoto.setVisibility(View.VISIBLE);
			per_none_layout.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.per_trips_title_time
				||v.getId() == R.id.per_trips_title_around) {
			//修改出行信息
			if (lp.isLogin()&&lp.getUserId().equals(user_id)) {
				// Trip date and duration open the same confirm dialog, mode 1; non-owners get no
				// reaction.
				alertEditDdialog(getString(R.string.personal_detail_sure_edit_mes),1,v);
			} 
		} else if (v.getId() == R.id.per_trips_title_context) {
			//修改描述
			if (lp.isLogin()&&lp.getUserId().equals(user_id)) {
				alertEditDdialog(getString(R.string.personal_detail_sure_edit_description),2,v);
			} 

		} else if (v.getId() == R.id.p_gallery) {
			// 从相册选择
			CameraAndGalleryHelper.toGallery(this);
			checkphoto.setVisibility(View.GONE);
			per_none_layout.setVisibility(View.GONE);
		} else if (v.getId() == R.id.p_camera) {
			// 拍照
			photoUri = CameraAndGalleryHelper.toCameraFile(this);
			// The Uri is kept so the camera result, or a cancel, can find the file.
			checkphoto.setVisibility(View.GONE);
			per_none_layout.setVisibility(View.GONE);
		} else if (v.getId() == R.id.p_cancle) {
			checkphoto.setVisibility(View.GONE);
			per_none_layout.setVisibility(View.GONE);
		} else if (v.getId() == R.id.per_trip_item_ava) {//查看图片
			 // Builds the viewer list from every photo; a "!c600" in a URL is replaced by "!big"
			 // before it is passed on.
			 List<Personal_Photo_Lists> rpics = new ArrayList<Personal_Photo_Lists>();
			 for (int i = 0; i < photos.size(); i++) {
				 Personal_Photo_Lists pH = new Personal_Photo_Lists();
				 pH.id = photos.get(i).id;
				 String urlPhoto=photos.get(i).url;
				 if(!TextUtils.isEmpty(urlPhoto)&&urlPhoto.indexOf("!c600")!=-1){
					 urlPhoto=urlPhoto.replace("!c600","!big");
				 }
				 pH.photo_url = urlPhoto;
				 pH.description = photos.get(i).description;
				 rpics.add(pH);
			 }
			 Intent intent = new Intent(PersonalTripsDetailActivity.this, ImageDetailActivity.class);
			 intent.putExtra("theValueList", rpics.toArray());
			 // The row tag is the photo index, which the viewer opens first.
			 intent.putExtra("isCurrent", Integer.parseInt(v.getTag().toString()));
			 intent.putExtra("picUserId", user_id);
			 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 startActivityForResult(intent, requestCode_see_pic);
			 overridePendingTransition(R.anim.slide_in, R.anim.slide_out);



		} else if (v.getId() == R.id.per_trip_item_describe
				||v.getId() == R.id.per_trip_item_describein) {//图片描述
				if (lp.isLogin()&&lp.getUserId().equals(user_id)) {
					alertEditDdialog(getString(R.string.personal_detail_sure_edit_trips_des),3,v);
				} 
		} else if(v.getId() == R.id.per_trip_item_re1
				||v.getId() == R.id.per_trip_item_re2
				||v.getId() == R.id.plcount
				||v.getId() == R.id.addtalk){
			// The tag is the photo index, so the comment screen gets that photo's id and URL.
			Personal_Trips_Detail_Data one=photos.get(Integer.parseInt(v.getTag().toString()));
			Intent intent = new Intent(PersonalTripsDetailActivity.this, PersonalAllReplayActivity.class);
			intent.putExtra("pid", one.id);
			intent.putExtra("imageUrl", one.url);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, requestCode_add_talk);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}

	}

	/**
	 * Confirms, then opens an editor: mode 1 edits trip info, mode 2 the trip description, and any
	 * other mode a photo description taken from the clicked view's tags.
	 */
	private void alertEditDdialog(String mesStr,final int isEditMes,final View v_current) {
		new AlertDialog.Builder(PersonalTripsDetailActivity.this)
		.setCancelable(false)
		.setMessage(mesStr)
		.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton(getString(R.string.editmes_), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (isEditMes == 1) {
					Intent intent = new Intent(PersonalTripsDetailActivity.this, PersonalAddTripsOrMeetsActivity.class);
					intent.putExtra("addTripsOrMeets", 2);
					intent.putExtra("isEditTripsOrMeets", true);
					// Sends the current title, start time and duration so the editor starts with
					// them filled in.
					intent.putExtra("edit_title", per_Detail.title);
					intent.putExtra("edit_data", per_Detail.start_time);
					intent.putExtra("edit_dur", per_Detail.duration);
					intent.putExtra("edit_trips_id", trips_id);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, requestCode_editMes);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}else if(isEditMes==2){
					Intent intent = new Intent(PersonalTripsDetailActivity.this,PersonalEditDescriptionActivity.class);
					intent.putExtra("allDesOrPicDes",true);
					intent.putExtra("trips_id",trips_id);
					intent.putExtra("desValue",per_Detail==null?"":per_Detail.description);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, requestCode_editDesTitle);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}else {
					Intent intent = new Intent(PersonalTripsDetailActivity.this,PersonalEditDescriptionActivity.class);
					intent.putExtra("allDesOrPicDes",false);
					// Tag bq_1 holds the photo id and bq_2 its description; both must be set on
					// the clicked view or toString throws.
					intent.putExtra("pics_id",v_current.getTag(R.string.bq_1).toString());
					intent.putExtra("desValue",v_current.getTag(R.string.bq_2).toString());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, reqeustCode_add_edit_pic_des);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
				dialog.dismiss();
			}
		})
		.show();
	}

	/**
	 * Only RESULT_OK results are applied; a cancelled camera shot deletes the file its Uri points
	 * to.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == requestCode_editDesTitle
					||requestCode==requestCode_editMes) {
				isEdit = true;
				// Empty returned values leave the matching field unchanged, so one editor can
				// return only what it changed.
				String editValue = data.getExtras().getString("editValue");
				String edit_title=data.getExtras().getString("edit_title");
				String edit_time=data.getExtras().getString("edit_time");
				String edit_dur=data.getExtras().getString("edit_dur");
				if (per_Detail != null) {
					if(!TextUtils.isEmpty(editValue)){
						per_Detail.description = editValue;
					}
					if(!TextUtils.isEmpty(edit_title)){
						per_Detail.title=edit_title;
					}
					if(!TextUtils.isEmpty(edit_time)){
						per_Detail.start_time=edit_time;
					}
					if(!TextUtils.isEmpty(edit_dur)){
						per_Detail.duration=edit_dur;
					}
					refreshTitle(per_Detail);
				}

			}else if(requestCode == reqeustCode_add_edit_pic_des){
				// A changed photo description is fetched again through a full reload rather than
				// patched locally.
				hd_result.sendEmptyMessage(1);
			}else if(requestCode == requestCode_add_talk){
				// A reload happens only if the comment screen reports an added comment.
				boolean isaddone = data.getExtras().getBoolean("isaddone");
				if (isaddone) {
					hd_result.sendEmptyMessage(1);
				}

			}else if(requestCode==requestCode_see_pic){
				// The viewer may have changed photos, so the result is flagged as edited and the
				// list is reloaded.
				isEdit=true;
				hd_result.sendEmptyMessage(1);
			} else {
				if (requestCode == Constants.ACTION.GALLERY) {
					// 从相册返回
					Uri uri = data.getData();
					// Resolves the picked content Uri to a file path for the upload.
					mOriginalPath = BitmapHelper.getAbsoluteImagePath(this, uri);
				} else if (requestCode == Constants.ACTION.CAMERA) {
					// 从相机返回
					mOriginalPath = BitmapHelper.getFromPhotoImagePath(this, photoUri);
				}

				// An empty path, such as a Uri that cannot be resolved, uploads nothing.
				if (!TextUtils.isEmpty(mOriginalPath)) {
					int degree = 0;
					try {
						// A read error leaves degree at 0, so the original file is uploaded.
						degree = AvatarCrop.getImgDefaultRotato(mOriginalPath);
					} catch (IOException e) {
					}

					String path = mOriginalPath;
					// Rotated images are rewritten, bounded by 1024x1024, to one fixed file, which
					// each later rotated upload overwrites.
					if (degree > 0) {
						path =  Constants.Paht.InvitePartner+"uploadImage.jpeg";
						AvatarCrop.putImageValue(mOriginalPath, path, 1024, 1024);
					}
					startLoadImageRequest(path);
				}
			}

		} else if (requestCode == Constants.ACTION.CAMERA) {
			//如果拍照取消 就删除这个URI
			getContentResolver().delete(photoUri, null, null);
		}
	}

	/**
	 * Needs the policy and sign from the loaded trip, so nothing is uploaded before the first
	 * detail response; the request is reused like the detail one.
	 */
	private void startLoadImageRequest(String path) {
		if (per_Detail != null) {
			Map<String, String> paramPic = new HashMap<String, String>();
			paramPic.put("token", lp.getToken());
			paramPic.put("photo", path);
			paramPic.put("policy", per_Detail.notify_policy);
			paramPic.put("sign", per_Detail.notify_sign);
			if (reqAddPics == null) {
				reqAddPics = new UpLoadPersonalPicRequest(this, true, paramPic);
				reqAddPics.setCallBack(this);
			} else {
				reqAddPics.resetParam(paramPic, true);
			}
			reqAddPics.exe();
		}
	}

	private boolean isEdit;
	/**
	 * 消除显示的布局
	 * @return
	 */
	private boolean backPressThis() {
		// Returns false when it only closed the picker panel, so the screen stays open; otherwise
		// sets the result from isEdit and returns true.
		boolean is = false;
		if (checkphoto.getVisibility() == View.VISIBLE) {
			checkphoto.setVisibility(View.GONE);
			per_none_layout.setVisibility(View.GONE);
		} else {
			if(isEdit){
				setResult(RESULT_OK);
			}else{
				setResult(RESULT_CANCELED);
			}
			backPress();
			is = true;
		}
		return is;
	}

	@Override
	public void onBackPressed() {
		// The system back action runs only when backPressThis did not just close the picker.
		if(backPressThis()){
			super.onBackPressed();
		}
	}

	private class AInviteAdapter extends BaseAdapter {

		/**
		 * A null list yields zero rows, so the list is empty before the first response.
		 */
		@Override
		public int getCount() {
			return photos == null ? 0 : photos.size();
		}

		@Override
		public Object getItem(int position) {
			// Gives 0 instead of a photo when the list is null; getCount is then 0, so this is not
			// reached during normal binding.
			return photos == null ? Integer.valueOf(0) : photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		/**
		 * Reuses a recycled row when the list offers one; each row is a PersonalTripsItem that
		 * owns its own child views.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PersonalTripsItem p_trips_item = null;
			if (convertView == null) {
				p_trips_item = new PersonalTripsItem(PersonalTripsDetailActivity.this, PersonalTripsDetailActivity.this);
			} else {
				p_trips_item = (PersonalTripsItem) convertView;
			}
			// The last-row flag is true only on the final row once no pages remain, so the end of
			// the list is marked just once.
			p_trips_item.update(photos.get(position), mImageFetcher, position, screenW, screenH,context_maxWidth,(lp.isLogin()&&lp.getUserId().equals(user_id)),!hasMore&&position==getCount()-1?true:false);
			// Binding the last row while more pages exist fetches the next one; isLoadingMore
			// stops repeated binds of that row from sending duplicates.
			if(hasMore&&!isLoadingMore&&position==getCount()-1){
				isLoadingMore=true;
				requestHeader();
			}
			return p_trips_item;
		}



	}

	/**
	 * Pull-to-refresh handler: the response comes back while the view is in its update state, so
	 * onTaskDone replaces the list.
	 */
	private class RefreshValueIML implements PullToRefresh.UpdateHandle {

		public RefreshValueIML() {
			super();
		}

		@Override
		public void onUpdate() {
			// Cached images are dropped so the reload fetches photos fresh, and offset 0 restarts
			// paging.
			mImageFetcher.clearCache();
			offset = 0;
			requestHeader();
		}

	}

}
