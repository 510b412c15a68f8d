/*
 * Runs the profile tab. With no login it shows login and register forms; once logged in it shows a
 * pull-to-refresh list whose header carries the profile, a column of trip rows with up to four
 * photo slots, and a wrapped grid of meet chips. Each section is loaded by its own request object,
 * which is created once and reused, and every result returns through onTaskDone or onTaskAbort,
 * chosen by taskCode. Results of launched screens are posted through handlerReult, which uploads a
 * picked photo or reloads the section it touches. Clicks record state (clickItemId, clickItem,
 * notify_policy, notify_sign, isAddOrOwnClick) that later callbacks read.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.YueBanMsgReceiver;
import com.alritro.invitepartner.adapter.PersonalSticktyItem;
import com.alritro.invitepartner.adapter.PersonalSticktyItem1;
import com.alritro.invitepartner.adapter.PersonalSticktyItem2;
import com.alritro.invitepartner.adapter.PersonalSticktyItem3;
import com.alritro.invitepartner.adapter.PersonalSticktyItem4;
import com.alritro.invitepartner.config.CameraAndGalleryHelper;
import com.alritro.invitepartner.config.Constants;
import com.alritro.invitepartner.config.DisplayUnit;
import com.alritro.invitepartner.config.LoginHelp;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.data.OnePersonal;
import com.alritro.invitepartner.data.PersonalList;
import com.alritro.invitepartner.data.PersonalSpaceUser;
import com.alritro.invitepartner.data.Personal_Meets;
import com.alritro.invitepartner.data.Personal_Meets_Data;
import com.alritro.invitepartner.data.Personal_Photo_Lists;
import com.alritro.invitepartner.data.Personal_Trips;
import com.alritro.invitepartner.data.Personal_Trips_Data;
import com.alritro.invitepartner.data.Register;
import com.alritro.invitepartner.img.BitmapHelper;
import com.alritro.invitepartner.img.zc.ImageCache;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.img.zc.Utils_4_Image;
import com.alritro.invitepartner.request.DeleteItemTrips;
import com.alritro.invitepartner.request.PersonalDetailRequest;
import com.alritro.invitepartner.request.PersonalSpaceMeetsRequest;
import com.alritro.invitepartner.request.PersonalSpaceTripRequest;
import com.alritro.invitepartner.request.PersonalUserRequest;
import com.alritro.invitepartner.request.RegisterRequest;
import com.alritro.invitepartner.request.UpLoadPersonalPicRequest;
import com.alritro.invitepartner.request.UserLoginRequest;
import com.alritro.invitepartner.utils.AvatarCrop;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.OtherBoot;
import com.alritro.invitepartner.utils.PullListView4Detail;
import com.alritro.invitepartner.utils.ReceiverInterface4activity;
import com.alritro.invitepartner.utils.TimeUtils;
import com.alritro.invitepartner.utils.ToReFreshInterface;
import com.alritro.invitepartner.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own view clicks and receives request callbacks as TaskCallBack. It also receives
 * push payloads through receiver4RefreshView while it is set as YueBanMsgReceiver.pushTarget,
 * which is between onResume and onPause.
 */
public class SettingsActivity extends FragmentActivity implements View.OnClickListener,TaskCallBack,ReceiverInterface4activity{
	private static final String TAG = SettingsActivity.class.getSimpleName();
	// 绑定的button
	private Button loginbutton;
	// 注册
	private Button rigistebutton;
	/**
	 * Registration inputs. startRegister reads all four; the email is trimmed as it is read and
	 * the other three right after.
	 */
	private EditText registenick;
	private EditText registeemail;
	private EditText registepasw1;
	private EditText registepasw2;
	
	// 清空输入的
	private ImageView clearsinput1;
	private ImageView clearsinput2;
	/**
	 * Tap areas around the two clear icons. The text watchers show and hide each one together with
	 * its icon, and a tap on either empties its field.
	 */
	private RelativeLayout clelayout1,clelayout2;
	// 输入邮箱地址
	private EditText maillocal;
	// 密码
	private EditText passwordt;
	private LoginHelp lp;
	// 登录和注册请求对象
	private UserLoginRequest dRequest;
	private RegisterRequest dRequest_register;
	
	/**
	 * Request for the paged list rows; its pages fill pList and advance offset_dt.
	 */
	private PersonalDetailRequest userPersnal;
	
	/**
	 * Requests for the trip rows and meet chips in the list header; their offsets are the sizes of
	 * tripsList and meetsList.
	 */
	private PersonalSpaceTripRequest tripsRequest;
	private PersonalSpaceMeetsRequest meetsRequest;
	/**
	 * Request for the profile header data; its result is saved through lp.saveLogin and redrawn.
	 */
	private PersonalUserRequest userPer;
	
	/**
	 * Deletes the trip in clickItemId; on success the row leaves both yetgorelativelayout and
	 * tripsList.
	 */
	private DeleteItemTrips deleteTrips;
	
	/**
	 * Container of the login and register forms. It is visible while lp.isLogin() is false and
	 * hidden once a login succeeds.
	 */
	private RelativeLayout loginnone;
	private ImageView per_header_avatar;
	private ImageView per_header_avatar_bg;
	private TextView per_header_name;
	private TextView per_header_name1;
	private TextView per_header_nal_value;
	private TextView per_header_sex_value;
	private ImageView per_header_photo;
	private ImageView per_header_photo1;
	/**
	 * Background image at the top of the header. It is loaded at screenW by defaultHeight, and a
	 * tap opens UploadAvatarActivity with the extra isTheTuPianJiHe.
	 */
	private ImageView headerviewid;
	private ImageView per_header_leftbtn;
	private ImageView per_header_rightbtn;
	
	/**
	 * Spinner that RefreshWork shows during a pull refresh and hides in toGoneThePRO.
	 */
	private ProgressBar refreshpro;
	
	/**
	 * Two header title bars that swap with a slide when the arrow buttons are tapped; the one not
	 * shown is INVISIBLE.
	 */
	private RelativeLayout per_header_title2;
	private RelativeLayout per_header_title;
	
	private Button loginbtn;
	private Button registebtn;
	/**
	 * Scroll containers of the register and login forms; loginbtn and registebtn show one and set
	 * the other GONE.
	 */
	private ScrollView thislayoutregiste;
	private ScrollView thislayoutlogin;
	/**
	 * [标题，左边按钮，右边按钮]
	 */
	private ImageView title_bar_left;
	private ImageView title_bar_right;
	/**
	 * Larger tap area around the right title icon; clickable only while logged in.
	 */
	private RelativeLayout rightrel;
	/**
	 * 未读消息数量
	 */
	private TextView uncountview;
	
	
	/**
	 * Main list. Adapter position 0 is a placeholder row and the later positions mirror pList.
	 */
	private PullListView4Detail personallist;
	private AInviteAdapter adapter;
	/**
	 * Shared image loader. It is paused in onPause, resumed in onResume, and cleared and closed in
	 * onDestroy.
	 */
	private ImageFetcher mImageFetcher;
	
	/**equals*/
	private String defaultVlaue;
	
	/**
	 * Screen density and the DENSITY_HIGH baseline (240). Sizes written as densityDpi*N/defaultDpi
	 * scale N to this screen; for example, 24 at 480 dpi gives 24*480/240 = 48.
	 */
	private int densityDpi;
	private int defaultDpi;
	
	/**
	 * Profile values drawn in the header. onResume fills them from lp, and login and profile
	 * results overwrite them.
	 */
	private String u_UnReadCount;
	private String u_Avatar;
	private String u_Mark;
	private String u_Bg;
	private String u_Name;
	private String u_Sex;
	
	
	/**
	 * Target height for the background image, twice the header height dimension.
	 */
	private int defaultHeight;
	
	/***image rim -- personal_header_ima_size*/
	private int ava_big;
	/***image rim -- height_40*/
	private int ava_size;
	/***image rim -- personal_yet_go_ava*/
	private int ava_yet_go;
	/***item text max width*/
	private int maxWidth;
	/**
	 * Text widths for list rows, derived in initSize. maxWidth is maxWidth2 less a further scaled
	 * 24 and right_margin_32.
	 */
	private int maxWidth2;
	/***get the value of yet go & want to go's max width*/
	private int yet_go_maxwidth;
	/**
	 * Width limit of a meet chip row; a chip that would bring the running width to this value
	 * starts a new row.
	 */
	private int want_to_maxWidth;
	/***get the value of yet go & want to go's padding left & right*/
	private int want_to_pLR;
	
	/**
	 * Offset of the next list page. refreshValue resets it to 0 and each page adds its allSize.
	 */
	private int offset_dt = 0;
	/**
	 * Pull-to-refresh callback given to personallist. onTaskDone and onTaskAbort also use it to
	 * hide the spinner.
	 */
	private RefreshWork refresWork;
	/**
	 * Rows of the main list. It is null until the first page; a page at offset 0 replaces it and
	 * later pages are appended.
	 */
	private List<OnePersonal> pList;
	/**
	 * Screen width in pixels. It is read in initLoginHelp, before initSize builds every width
	 * limit from it.
	 */
	private int screenW;
	
	/**
	 * Tag of the empty placeholder in the meets grid.
	 */
	private static String IsNoneValue_Meets = "IsNoneValue_Meets";
	/**
	 * Vertical container of trip rows. Each row's view id is its trip id, and the delete and
	 * upload results find rows by it.
	 */
	private LinearLayout yetgorelativelayout;
	/**
	 * Id of the first chip on the previous grid row, or -1 while there is only one row. Chips
	 * added to the current row are placed below it.
	 */
	private int theLastHid;
	
	private View viewHeader;
	/**
	 * RelativeLayout of meet chips, positioned by RIGHT_OF and BELOW rules on chip ids.
	 */
	private RelativeLayout wanttorelativelayout;
	/**
	 * Id of the first chip on the current row; -1 before any chip is placed.
	 */
	private int theFirstId;
	/**
	 * Id of the last chip placed, which anchors the next chip.
	 */
	private int theLastOneID;
	/**
	 * Running width of the current chip row, padding included.
	 */
	private int theLastWidth;
	private ImageView isycxwantto;
	/**
	 * Overlay shown while the tab activity's chooser is open. A tap on it, or back, hides both.
	 */
	private RelativeLayout per_none_layout;
	/**
	 * More buttons that fetch the next page of meets or trips. Each is visible only after a page
	 * that was large enough.
	 */
	private TextView want_to_more;
	private TextView yet_go_more;
	/**
	 * Tag of the empty placeholder in the trip column; addViewYetGo finds it by this tag and
	 * removes it when rows arrive.
	 */
	private static String IsNoneValue_Trips = "IsNoneValue_Trips";
	/**
	 * True while a title bar slide runs; noClick attaches no new animation until it ends.
	 */
	private boolean animating = false;
	
	
	
	
	
	/**
	 * Trips and meets loaded so far. Null means the next result replaces the section and clears
	 * its views; otherwise the size is the next page offset.
	 */
	private List<Personal_Trips_Data> tripsList;
	private List<Personal_Meets_Data> meetsList;
	/**
	 * Trip id of the last tapped trip row. The detail screen, the delete request and the delete
	 * result all read it.
	 */
	private int clickItemId;
	/**
	 * Trip id of the row whose photo slot was tapped last; the upload result fills the next free
	 * slot of that row.
	 */
	private int clickItem;
	private ImageView personal_item_sg;
	/**
	 * Single chooser callback given to MainTabActivity; it is created on first use.
	 */
	private ClickAlertViewIML cIml;
	/**
	 * Chooser mode set by onSetCheckBoxValue: 1 from the header photo buttons, 2 from a trip row,
	 * 3 from a trip photo slot. Any value other than 1 or 2 takes the gallery and camera branches.
	 */
	private int isAddOrOwnClick;
	
	// 拍照保存的图片地址
	private Uri photoUri;
	// 选择图片后的原始路径
	private String mOriginalPath;
	/**
	 * Upload request for a trip photo. It sends notify_policy and notify_sign captured from the
	 * tapped slot.
	 */
	private UpLoadPersonalPicRequest reqAddPics;
	
	/**
	 * Upload parameters read from the keyed tags of the tapped photo slot.
	 */
	private String  notify_sign,notify_policy;
	
	/**
	 * True when the last trips page had at least 2 items. It keeps the divider under the page's
	 * last row and keeps the more button visible.
	 */
	private boolean isMore_Trips=false;
	
	/**
	 * Request codes for startActivityForResult. onActivityResult copies them into Message.what, so
	 * they share the handler's switch with Constants.ACTION.CAMERA and GALLERY, and Java rejects
	 * duplicate case labels at compile time.
	 */
	private static final int req_ava = 0x003;
	private static final int req_show_photo_1 = 0x004;
	private static final int req_show_photo_2 = 0x005;
	private static final int req_bg = 0x006;
	private static final int req_delete_meets = 0x007;
	private static final int req_edit_trips = 0x008;
	private static final int req_add_meets = 0x009;
	private static final int req_add_trips = 0x00A;
	private static final int req_hava_a_look = 0x00B;
	/**
	 * Set when a list page reports 50 or more rows. Binding the last row then calls onMore, which
	 * clears the flag before requesting, so only one load fires per page.
	 */
	private boolean isMore;
	/**
	 * Time of the back press that showed the exit toast; a second press within 2000 ms exits.
	 */
	private long lastBackPressedTime;
	
	/**
	 * Handles screen results on the main thread, with what as the request code and obj as the
	 * returned Intent. Picked photos are uploaded, avatar and background changes reload the
	 * profile, and other codes reload only the section they affect.
	 */
	private Handler handlerReult = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            // Camera: photoUri was set when the camera was launched, or restored in onCreate. Its
            // file path becomes the upload source.
            case Constants.ACTION.CAMERA:
            	mOriginalPath = BitmapHelper.getFromPhotoImagePath(SettingsActivity.this, photoUri);
				if(!TextUtils.isEmpty(mOriginalPath)){
					String ImageValue = null;
					int degree = 0;
					try {
						// If reading the rotation throws, degree stays 0 and the original file is
						// uploaded as it is.
						degree = AvatarCrop.getImgDefaultRotato(mOriginalPath);
					} catch (IOException e) {
					}
					// A rotated image goes to AvatarCrop.putImageValue with a fixed output path
					// and bounds of 1024 by 1024, and that output path is uploaded. Each upload
					// reuses the same path.
					if (degree > 0) {
						ImageValue = Constants.Paht.InvitePartner + "uploadImage.jpeg";
						AvatarCrop.putImageValue(mOriginalPath, ImageValue, 1024, 1024);
					} else {
						ImageValue = mOriginalPath;
					}
					
					startLoadImageRequest(ImageValue);
				}
            	break;
            case Constants.ACTION.GALLERY:
            	// Gallery: the path comes from the data Uri of the returned Intent. If obj is not
            	// an Intent, the previous mOriginalPath is used as it stands.
            	if ((msg.obj instanceof Intent)) {
    				Intent intent = (Intent) msg.obj;
    				Uri photoUri = intent.getData();
    				mOriginalPath = BitmapHelper.getAbsoluteImagePath(
    						SettingsActivity.this, photoUri);
    			}
    			if (!TextUtils.isEmpty(mOriginalPath)) {
    				String ImageValue = null;
    				int degree = 0;
    				try {
    					degree = AvatarCrop.getImgDefaultRotato(mOriginalPath);
    				} catch (IOException e) {
    				}
    				if (degree > 0) {
    					ImageValue = Constants.Paht.InvitePartner + "uploadImage.jpeg";
						AvatarCrop.putImageValue(mOriginalPath, ImageValue, 1024, 1024);
					} else {
						ImageValue = mOriginalPath;
					}
    				startLoadImageRequest(ImageValue);
    			}
            	break;
            // Avatar or background changed: the profile header is requested again.
            case req_ava:
            case req_bg:
            	newWork();
            	break;
            // Photo viewers report a deletion with either extra, and only then is the list
            // reloaded from offset 0.
            case req_show_photo_1:
            case req_show_photo_2:{
            	Intent inT = (Intent) msg.obj;
            	if (inT.getBooleanExtra("isDelete", false) ||
            		inT.getBooleanExtra("isDeleteBoo", false) ) {
            		refreshValue(false);
				}
            	break;
            }
            // Meets changed: the grid is rebuilt from offset 0.
            case req_add_meets:
            case req_delete_meets:
            	refreshWantGo(false);
            	break;
            // Trips edited, added or viewed: the trip column is rebuilt from offset 0.
            case req_edit_trips:
            	refreshYetGo(false);
            	break;
            case req_add_trips:
            case req_hava_a_look:
            	refreshYetGo(false);
            	break;
            default:
                break;
            }
            super.handleMessage(msg);
        };
    };
    
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// One dispatcher for every view that uses this activity as its listener; each branch
		// compares the view id with resource ids.
		if (v.getId() == R.id.loginbutton) {
			startLogin();
			
		} else if (v.getId() == R.id.clearsinput1 || v.getId() == R.id.clelayout1) {
			maillocal.setText("");
			
		} else if (v.getId() == R.id.clearsinput2 || v.getId() == R.id.clelayout2) {
			passwordt.setText("");
		
		} else if (v.getId() == R.id.title_bar_right || v.getId() == R.id.rightrel) {
			// Hides the tab activity's chooser and the overlay before opening another screen.
			MainTabActivity.mainTabActivity.checkbox.setVisibility(View.GONE);
			per_none_layout.setVisibility(View.GONE);
			
			Intent intent = new Intent(SettingsActivity.this, SettingMessActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			
		}else if (v.getId() == R.id.rigistebutton) {
			startRegister();
			
		} else if (v.getId() == R.id.loginbtn) {
			// Restyles the two tab buttons and shows the login form. A tap while that form is
			// already visible does nothing.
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
		} else if (v.getId() == R.id.per_header_rightbtn) {
			// Slides the second title bar in. If an animation is still running, noClick attaches
			// none, but the visibility still swaps.
			Animation anil = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in);
			per_header_title2.setVisibility(View.VISIBLE);
			noClick(per_header_title2, anil);
			per_header_title.setVisibility(View.INVISIBLE);
			
		} else if (v.getId() == R.id.per_header_leftbtn) {
			Animation aniol = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.f_slide_in);
			per_header_title.setVisibility(View.VISIBLE);
			noClick(per_header_title, aniol);
			per_header_title2.setVisibility(View.INVISIBLE);
			
		} else if (v.getId() == R.id.per_header_photo ||
				   v.getId() == R.id.per_header_photo1) {
			// Opens the chooser in mode 1, where option 1 adds a meet and option 2 adds a trip.
			onSetCheckBoxValue(1);
		} else if (v.getId() == R.id.personal_item_image_v1 ||
				   v.getId() == R.id.personal_item_image_v2 ||
				   v.getId() == R.id.personal_item_image_v3 ||
				   v.getId() == R.id.right_more_btn) {
			// Thumbnails carry their row index as their tag. pList is null before the first page.
			if (pList == null) {
				return ;
			}
			int tag = Integer.parseInt(v.getTag().toString());
			OnePersonal on = pList.get(tag);
			String urls = on.content_img_small;
			// Small URLs, big URLs and ids are comma-joined in parallel, and entry i of each forms
			// one photo. The big-URL and id strings must split into at least as many parts as the
			// small one, or the loop throws.
			String[] urls_ = urls.split(",");
			String urls_big = on.content_img_big;
			String[] urls_big_ = urls_big.split(",");
			String ids = on.id;
			String[] ids_ = ids.split(",");
			List<Personal_Photo_Lists> ph = new ArrayList<Personal_Photo_Lists>();
			for(int i=0; i<urls_.length; i++){
				Personal_Photo_Lists pph = new Personal_Photo_Lists();
				pph.thumb_photo_url = urls_[i];
				pph.photo_url = urls_big_[i];
				pph.id = ids_[i];
				ph.add(pph);
			}
		
			// More than three photos open the album screen. Otherwise the viewer opens at the
			// tapped index: v1 gives 0, v2 gives 1, and any other view, right_more_btn included,
			// gives 2.
			if (urls_.length > 3) {
				Intent intent = new Intent(SettingsActivity.this, ACertainPersonPicActivity.class);
				intent.putExtra("user_id", lp.getUserId());
				intent.putExtra("u_nickname", u_Name);
				intent.putExtra("theValueList", ph.toArray());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, req_show_photo_1);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}else{
				int current;
				if (v.getId() == R.id.personal_item_image_v1) {
					current = 0;
				}else if (v.getId() == R.id.personal_item_image_v2) {
					current = 1;
				}else{
					current = 2;
				}
				Intent intent = new Intent(SettingsActivity.this, ImageDetailActivity.class);
				intent.putExtra("theValueList", ph.toArray());
				intent.putExtra("isCurrent", current);
				intent.putExtra("picUserId", lp.getUserId());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, req_show_photo_2);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
			
			
		} else if (v.getId() == R.id.personal_item_layout) {
			if (pList == null) {
				return ;
			}
			int tag = Integer.parseInt(v.getTag().toString());
			OnePersonal one = pList.get(tag);
			// Rows of type "m" open the user's plan list; every other type opens the invite detail
			// by sid.
			if (one.type.equals("m")) {
				Intent intent = new Intent(SettingsActivity.this, MyPlanActivity.class);
				intent.putExtra("uid", lp.getUserId());
				intent.putExtra("username", u_Name);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}else{
				Intent intent = new Intent(SettingsActivity.this, InviteDetailActivity.class);
				intent.putExtra("sticky_id", one.sid);
				intent.putExtra("contents", one.content);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		}else if (v.getId() == R.id.per_header_avatar || v.getId() == R.id.per_header_avatar_bg) {
			// Both the avatar and its frame open the upload screen; an OK result reloads the
			// profile.
			Intent intent = new Intent(this, UploadAvatarActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, req_ava);
		}else if (v.getId() == R.id.title_bar_left) {
			MainTabActivity.mainTabActivity.checkbox.setVisibility(View.GONE);
			per_none_layout.setVisibility(View.GONE);
			
			Intent intent = new Intent(SettingsActivity.this, MessageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (v.getId() == R.id.headerviewid) {
			// Same upload screen with isTheTuPianJiHe set; result code req_bg also reloads the
			// profile.
			Intent intent = new Intent(this, UploadAvatarActivity.class);
			intent.putExtra("isTheTuPianJiHe", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, req_bg);
		} else if (v.getId() == R.id.per_none_layout) {
			per_none_layout.setVisibility(View.GONE);
			MainTabActivity.mainTabActivity.checkbox.setVisibility(View.GONE);
		} else if (v.getId() == R.id.yet_go_more) {
			// Loads the next page without clearing; the offset is the count already held.
			newWorkStickyTrip(true);
		} else if (v.getId() == R.id.want_to_more) {
			newWorkStickyWant(true);
		}
	}

	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Turns off the load dialog flag of each live request, then drops request references and
		// loaded lists.
		if (this.dRequest != null) {
			this.dRequest.setLoadDialog(false);
			this.dRequest = null;
		}
		if (this.dRequest_register != null){
			dRequest_register.setLoadDialog(false);
			dRequest_register = null;
		}
		
		if (tripsRequest != null) {
			tripsRequest.setLoadDialog(false);
		}
		if (meetsRequest != null) {
			meetsRequest.setLoadDialog(false);
		}
		if (deleteTrips != null) {
			deleteTrips.setLoadDialog(false);
		}
		if (reqAddPics != null) {
			reqAddPics.setLoadDialog(false);
		}
		
		
		reqAddPics = null;
		deleteTrips = null;
		meetsRequest = null;
		userPersnal = null;
		
		userPer = null;
		userPer = null;
		
		meetsList = null;
		tripsList =null;
		
		// The cache is cleared and closed, and mImageFetcher is nulled, so no image may load after
		// this runs.
		mImageFetcher.clearCache();
		mImageFetcher.closeCache();
		mImageFetcher = null;
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onSaveInstanceState(Bundle outstate) {
		// Keeps the camera target Uri across recreation. The CAMERA handler branch and the cancel
		// path in onActivityResult both read it.
		outstate.putParcelable("photoUri", photoUri);
		super.onSaveInstanceState(outstate);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinvitesettings);
		// Restores the camera Uri saved in onSaveInstanceState.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		
		// Order matters: initLoginHelp sets screenW and densityDpi, which initSize uses, and the
		// image fetcher must exist before any view loads images.
		initLoginHelp();
		initSize();
		initImageViewCon();
		initLogin();
		initLoginSuccessView();
		// Only the profile request starts here. onResume requests the list sections when
		// personallist is not yet visible.
		if (lp.isLogin()) {
			newWork();
		}
	}


	private void initLoginHelp() {
		// LoginHelp is created once, bound to the application context.
		if (lp == null) {
			lp = new LoginHelp(getApplicationContext());
		}
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		densityDpi = metric.densityDpi;
		// With a 240 baseline, densityDpi/defaultDpi is 2 on a 480 dpi screen.
		defaultDpi = DisplayMetrics.DENSITY_HIGH; 
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Width of the default display in pixels; every width limit in initSize starts from it.
		screenW = wm.getDefaultDisplay().getWidth();
	}

	/**
	 * init the values of different types of possible display
	 */
	private void initSize() {
		// defaultVlaue is compared with u_Bg so that no background load starts for that value.
		defaultVlaue = getString(R.string.url_vlaue);
		defaultHeight = getResources().getDimensionPixelSize(R.dimen.personal_header_height)*2;
		
		ava_big = getResources().getDimensionPixelSize(R.dimen.personal_header_ima_size);
		ava_size = getResources().getDimensionPixelSize(R.dimen.height_40);
		ava_yet_go = getResources().getDimensionPixelSize(R.dimen.personal_yet_go_ava);
		
		// maxWidth2 is the screen width less scaled gaps of 24 and 36 and two margin dimensions.
		// For example, at 1080 px and 480 dpi with margins of 30 and 20 px: 1080 - 48 - 30 - 20 -
		// 72 = 910.
		maxWidth2 = screenW - densityDpi *24/defaultDpi - 
				getResources().getDimensionPixelSize(R.dimen.detail_yq_margin_left)-
				getResources().getDimensionPixelSize(R.dimen.personal_item_time_marginleft)-
				densityDpi *36/defaultDpi;
		
		// Derived from maxWidth2 before its 5 px trim. Continuing the example with right_margin_32
		// at 64 px: 910 - 48 - 64 = 798.
		maxWidth = maxWidth2 - densityDpi *24/defaultDpi - 
				getResources().getDimensionPixelSize(R.dimen.right_margin_32);
		
		// Both widths lose 5 px, giving 905 and 793 in the example.
		maxWidth2 = maxWidth2 - 5;
		maxWidth = maxWidth - 5;
		

		// Trip row text width is the screen less twice personal_header_text_margintop and twice
		// personal_item_time_marginleft. With 1080, 24 and 20 px that is 1080 - 48 - 40 = 992,
		// then 987 after the trim.
		yet_go_maxwidth = screenW - getResources().getDimensionPixelSize(R.dimen.personal_header_text_margintop)*2 - 
				getResources().getDimensionPixelSize(R.dimen.personal_item_time_marginleft)*2;
		
		// Meet grid width is the screen less two margins. want_to_pLR is the padding added to each
		// chip's text width, counted for both sides.
		want_to_maxWidth = screenW - getResources().getDimensionPixelSize(R.dimen.personal_item_time_marginleft)*2;
		want_to_pLR = getResources().getDimensionPixelSize(R.dimen.personal_want_to_padding)*2;
		
		yet_go_maxwidth = yet_go_maxwidth - 5;
		want_to_maxWidth = want_to_maxWidth - 5;
		
	}


	/**
	 * init the ImageViewCon
	 */
	private void initImageViewCon(){
		// The cache is named SettingsActivity and is attached through the support fragment
		// manager.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), 
				"SettingsActivity");
		cacheParams.setMemCacheSizePercent(0.05f); // Set memory cache to 5% of app memory
		mImageFetcher = new ImageFetcher(getApplicationContext());
		
		mImageFetcher.addImageCache(getSupportFragmentManager(),
				cacheParams);
	}
	/**
	 * initLogin 初始化登录界面
	 */
	@SuppressLint("InlinedApi")
	private void initLogin() {
		title_bar_right = (ImageView) findViewById(R.id.title_bar_right);
		title_bar_right.setOnClickListener(this);
		rightrel = (RelativeLayout) findViewById(R.id.rightrel);
		rightrel.setOnClickListener(this);
		title_bar_left = (ImageView) findViewById(R.id.title_bar_left);
		title_bar_left.setOnClickListener(this);
		uncountview = (TextView) findViewById(R.id.uncountview);
		
		loginnone = (RelativeLayout) findViewById(R.id.loginnone);
		maillocal = (EditText) findViewById(R.id.maillocal);
		passwordt = (EditText) findViewById(R.id.passwordt);
		// Input type and transformation are both set, so the field masks its text whatever the
		// layout declares.
		passwordt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordt.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		
		loginbutton = (Button) findViewById(R.id.loginbutton);
		loginbutton.setOnClickListener(this);
		
		clearsinput1 = (ImageView) findViewById(R.id.clearsinput1);
		clearsinput2 = (ImageView) findViewById(R.id.clearsinput2);
		clelayout1 = (RelativeLayout) findViewById(R.id.clelayout1);
		clelayout2 = (RelativeLayout) findViewById(R.id.clelayout2);
		clelayout1.setOnClickListener(this);
		clelayout2.setOnClickListener(this);
		clearsinput1.setOnClickListener(this);
		clearsinput2.setOnClickListener(this);
		// -------------------------------
		thislayoutregiste = (ScrollView) findViewById(R.id.thislayoutregiste);
		thislayoutlogin = (ScrollView) findViewById(R.id.thislayoutlogin);
		// Turns off over-scroll on both forms when Utils_4_Image.hasGingerbread() is true.
		if (Utils_4_Image.hasGingerbread()) {
			thislayoutregiste.setOverScrollMode(View.OVER_SCROLL_NEVER);
			thislayoutlogin.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		
		
		loginbtn = (Button) findViewById(R.id.loginbtn);
		registebtn = (Button) findViewById(R.id.registebtn);
		rigistebutton = (Button) findViewById(R.id.rigistebutton);
		registenick = (EditText) findViewById(R.id.registenick);
		registeemail = (EditText) findViewById(R.id.registeemail);
		registepasw2 = (EditText) findViewById(R.id.registepasw2);
		registepasw1 = (EditText) findViewById(R.id.registepasw1);
		registepasw1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		registepasw1.setTransformationMethod(PasswordTransformationMethod.getInstance());
		registepasw2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		registepasw2.setTransformationMethod(PasswordTransformationMethod.getInstance());
		loginbtn.setOnClickListener(this);
		registebtn.setOnClickListener(this);
		rigistebutton.setOnClickListener(this);
		// The watchers need maillocal, passwordt and the clear views bound above.
		initTxtChange();
	}
	
	private void initTxtChange(){
		passwordt.addTextChangedListener(new TextWatcher() {

					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						// The clear icon shows only while the field has text. Visibility changes
						// only on the change between empty and non-empty, tested by the icon's
						// current visibility.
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
					
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) { 
					}
					
					public void afterTextChanged(Editable s) {
					}
				});
		maillocal.addTextChangedListener(new TextWatcher() {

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

					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}

					public void afterTextChanged(Editable s) {
					}
				});

	}
	@SuppressLint("InlinedApi")
	private void initLoginSuccessView(){
		// A tap on the overlay closes the chooser.
		per_none_layout = (RelativeLayout) findViewById(R.id.per_none_layout);
		per_none_layout.setOnClickListener(this);
		refresWork = new RefreshWork();
		personal_item_sg = (ImageView) findViewById(R.id.personal_item_sg);
		personallist = (PullListView4Detail) findViewById(R.id.personallist);
		if (Utils_4_Image.hasGingerbread()) {
			personallist.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		
		// The profile header is both a list header and the pull handle given to setHeaderView,
		// with RefreshWork as its callback.
		viewHeader = getLayoutInflater().inflate(R.layout.personalspaceheader, null,true);
		
		personallist.addHeaderView(viewHeader);
		personallist.setHeaderView(viewHeader,refresWork);
		// The adapter reads pList directly; notifyDataSetChanged follows every change to pList.
		adapter = new AInviteAdapter();  
		personallist.setAdapter(adapter);
		
		headerviewid = (ImageView) viewHeader.findViewById(R.id.headerviewid);
		per_header_title = (RelativeLayout) viewHeader.findViewById(R.id.per_header_title);
		per_header_photo = (ImageView) viewHeader.findViewById(R.id.per_header_photo);
		// per_header_photo is forced visible and per_header_name1 hidden, whatever the layout
		// sets.
		per_header_photo.setVisibility(View.VISIBLE);
		per_header_avatar = (ImageView) viewHeader.findViewById(R.id.per_header_avatar);
		per_header_avatar_bg = (ImageView) viewHeader.findViewById(R.id.per_header_avatar_bg);
		per_header_rightbtn = (ImageView) viewHeader.findViewById(R.id.per_header_rightbtn);
		per_header_name = (TextView) viewHeader.findViewById(R.id.per_header_name);
		per_header_name1 = (TextView) viewHeader.findViewById(R.id.per_header_name1);
		per_header_name1.setVisibility(View.GONE);
		per_header_title2 = (RelativeLayout) viewHeader.findViewById(R.id.per_header_title2);
		per_header_leftbtn = (ImageView) viewHeader.findViewById(R.id.per_header_leftbtn);
		per_header_photo1 = (ImageView) viewHeader.findViewById(R.id.per_header_photo1);
		per_header_sex_value = (TextView) viewHeader.findViewById(R.id.per_header_sex_value);
		per_header_nal_value = (TextView) viewHeader.findViewById(R.id.per_header_nal_value);
		
		refreshpro = (ProgressBar) viewHeader.findViewById(R.id.refreshpro);
		
		per_header_avatar_bg.setOnClickListener(this);
		per_header_photo.setOnClickListener(this);
		per_header_avatar.setOnClickListener(this);
		per_header_rightbtn.setOnClickListener(this);
		per_header_leftbtn.setOnClickListener(this);
		per_header_photo1.setOnClickListener(this);
		headerviewid.setOnClickListener(this);
		
		yet_go_more = (TextView) viewHeader.findViewById(R.id.yet_go_more);
		yet_go_more.setOnClickListener(this);
		yetgorelativelayout = (LinearLayout) viewHeader.findViewById(R.id.yetgorelativelayout);
		
		wanttorelativelayout = (RelativeLayout) viewHeader.findViewById(R.id.wanttorelativelayout);
		isycxwantto = (ImageView) viewHeader.findViewById(R.id.isycxwantto);
		want_to_more = (TextView) viewHeader.findViewById(R.id.want_to_more);
		want_to_more.setOnClickListener(this);
	}
	
	/** 
	 * 下载头像
	 */
	private void refreshTitleAva() {
		// Square load at ava_big pixels.
		mImageFetcher.loadImage(u_Avatar, per_header_avatar,ava_big,ava_big,2,false);
		
	}
	/**
	 * 刷新个性背景图和姓名其他
	 */
	private void refreshHeaderView(){
		// No load starts when the URL is empty or equals defaultVlaue, so the view keeps what it
		// already shows.
		if (!TextUtils.isEmpty(u_Bg) && !u_Bg.equals(defaultVlaue)) {
			mImageFetcher.loadImage(u_Bg, headerviewid,screenW,defaultHeight,3,false);
		}
		// The badge is hidden for an empty count or "0"; any other string is shown as it is.
		if (TextUtils.isEmpty(u_UnReadCount) || u_UnReadCount.equals("0")) {
			uncountview.setVisibility(View.GONE);
		} else {
			uncountview.setVisibility(View.VISIBLE);
			uncountview.setText(u_UnReadCount);
		}
		
		per_header_name.setText(u_Name);
		// Only "1" selects the man label and boy frame; any other value, null included, selects
		// the woman ones.
		if ("1".equals(u_Sex)) {
			per_header_sex_value.setText(getResources().getString(R.string.man));
			per_header_avatar_bg.setBackgroundResource(R.drawable.personal_header_bg_boy);
		}else{
			per_header_sex_value.setText(getResources().getString(R.string.woman));
			per_header_avatar_bg.setBackgroundResource(R.drawable.personal_header_bg_gril);
		}
		// An empty remark falls back to the solan string.
		String s = TextUtils.isEmpty(u_Mark)?getString(R.string.solan):u_Mark;
		per_header_nal_value.setText(s);
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onResume()
	 */
	@Override
	protected void onResume() {
		// Push payloads are delivered here only while resumed; onPause clears the target.
		YueBanMsgReceiver.pushTarget = this;
		if(lp.isLogin()){
			/**获取用户信息**/
			u_Avatar = lp.getAvatar();
			u_Mark = lp.getRemardk();
			u_Name = lp.getNickName();
			u_Sex = lp.getSex();
			u_Bg = lp.getAvatarBG();
			u_UnReadCount = lp.getMesIcount()+"";
			/**end**/
			if (loginnone.getVisibility() == View.VISIBLE) {
				loginnone.setVisibility(View.GONE);
			}
			if (title_bar_left.getVisibility() !=  View.VISIBLE) {
				title_bar_left.setVisibility(View.VISIBLE);
				title_bar_right.setVisibility(View.VISIBLE);
				
				title_bar_left.setClickable(true);
				title_bar_right.setClickable(true);
				rightrel.setClickable(true);
			}
			// The list sections load only when the list was hidden, so a plain resume does not
			// fetch them again. The header is redrawn every time.
			if(personallist.getVisibility() !=  View.VISIBLE){
				personal_item_sg.setVisibility(View.VISIBLE);
				personallist.setVisibility(View.VISIBLE);
				refreshTitleAva();
				refreshValue(false);
				refreshYetGo(false);
				refreshWantGo(false);
			}
			refreshHeaderView();
		}else{
			
			// Logged out: shows the forms and makes the title icons invisible and unclickable.
			loginnone.setVisibility(View.VISIBLE);
			personal_item_sg.setVisibility(View.GONE);
			personallist.setVisibility(View.GONE);
			
			title_bar_left.setVisibility(View.INVISIBLE);
			title_bar_right.setVisibility(View.INVISIBLE);
			
			title_bar_left.setClickable(false);
			title_bar_right.setClickable(false);
			rightrel.setClickable(false);
		}
		refreshTabBadges();
		// Lets image work run again after onPause set it to exit early.
		mImageFetcher.setExitTasksEarly(false);
		super.onResume();
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		YueBanMsgReceiver.pushTarget = null;
		// Stops pending image work and flushes the cache while the screen is paused.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		super.onPause();
	}
	
	/**
	 * Attaches the animation and sets animating until it ends, so fast taps do not stack slides.
	 * While a slide runs, the next view changes visibility without animation.
	 */
	private void noClick(View v,Animation ani){
		if (!animating) {
			animating = true;
			v.setAnimation(ani);
			ani.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					animating = false;
				}
				
			});
			
		}
	}
	
	/********************************登录注册*******************************************/
	
	private void startLogin(){
		// Both fields are trimmed; an empty email or password shows a toast and sends nothing.
		String mail = maillocal.getEditableText().toString();
		String pword = passwordt.getEditableText().toString();
		mail = mail == null ? null : mail.trim();
		pword = pword == null ? null : pword.trim();
		if (TextUtils.isEmpty(mail)) {
			CustomToastUtils.makeText(SettingsActivity.this, R.drawable.failtoast,
					R.string.emailn, 200).show();
			return;
		}
		if (TextUtils.isEmpty(pword)) {
			CustomToastUtils.makeText(SettingsActivity.this, R.drawable.failtoast,
					R.string.passwordrn, 200).show();
			return;
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("email", mail);
		param.put("password", pword);
		// A new request is made for each attempt; its outcome arrives in onTaskDone or
		// onTaskAbort.
		dRequest = new UserLoginRequest(this, true, param);
		dRequest.setCallBack(this);
		dRequest.exe();
	}
	
	private void startRegister(){
		String password = registepasw1.getEditableText().toString();
		String passwordAgain = registepasw2.getEditableText().toString();
		String name = registenick.getEditableText().toString();
		String email = registeemail.getEditableText().toString().trim();
		
		password = password == null ? null : password.trim();
		passwordAgain = passwordAgain == null ? null : passwordAgain.trim();
		name = name == null ? null : name.trim();
		
		// Checks run in this order and stop at the first failure with its toast: name, password
		// present, length 3 to 15, isPass, confirmation present, match, email present, isEmail.
		// For example, "ab" fails the length check and shows pass_geshi_yet.
		if (TextUtils.isEmpty(name)) {
			CustomToastUtils.makeText(SettingsActivity.this, R.drawable.failtoast,
					R.string.usernone, 200).show();
			return;
		}
		

		if (TextUtils.isEmpty(password)) {
			CustomToastUtils.makeText(SettingsActivity.this, R.drawable.failtoast,
					R.string.passwordn, 200).show();
			return;
		}

		if (password.length() < 3 || password.length() > 15) {
			CustomToastUtils.makeText(SettingsActivity.this,
					R.drawable.failtoast, R.string.pass_geshi_yet, 200)
					.show();
			return;
		}

		if (!ToastUtils.isPass(password)) {
			CustomToastUtils.makeText(SettingsActivity.this, R.drawable.failtoast,
					R.string.passwordrg, 200).show();// 密码格式有误
			return;
		}
		
		if (TextUtils.isEmpty(passwordAgain)) {
			CustomToastUtils.makeText(SettingsActivity.this, R.drawable.failtoast,
					R.string.passwordrn, 200).show();
			return;
		}

		if (!password.equals(passwordAgain)) {
			CustomToastUtils.makeText(SettingsActivity.this, R.drawable.failtoast,
					R.string.passwordterr, 200).show();
			return;
		}

		if (TextUtils.isEmpty(email)) {
			CustomToastUtils.makeText(SettingsActivity.this, R.drawable.failtoast,
					R.string.emailn, 200).show();
			return;
		}
		if (!ToastUtils.isEmail(email)) {
			CustomToastUtils.makeText(SettingsActivity.this, R.drawable.failtoast,
					R.string.emailerr, 200).show();
			return;
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("email", email);
		param.put("password", password);
		param.put("username", name);
		
		dRequest_register = new RegisterRequest(getApplicationContext(), true, param);
		dRequest_register.setCallBack(this);
		dRequest_register.exe();
	}
	
	
	
	
	
	
	
	/********************************个人****************************/
	
	private void newWork() {
		// Sends uid and token. The request object is reused, and resetParam gets false.
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", lp.getUserId());
		param.put("token", lp.getToken());
		if (userPer == null) {
			userPer = new PersonalUserRequest(this, true, param);
			userPer.setCallBack(this);
		} else {
			userPer.resetParam(param,false);
		}
		userPer.exe();
	}
	
	/**
	 * Clears isMore before requesting, so binding the last row again cannot start a second load
	 * for the same page.
	 */
	private void onMore(){
		isMore = false;
		newWorkSticky(true);
	}

	/**
	 * Offset 0 makes onTaskDone replace pList instead of appending.
	 */
	private void refreshValue(boolean showBlocker){
		offset_dt = 0;
		newWorkSticky(showBlocker);
	}
	private void refreshYetGo(boolean showBlocker){
		// A null tripsList gives offset 0 and tells addViewYetGo to clear the column.
		tripsList = null;
		newWorkStickyTrip(showBlocker);
	}
	private void refreshWantGo(boolean showBlocker){
		// A null meetsList gives offset 0 and makes addViewWantTo reset its row trackers and clear
		// the grid.
		meetsList = null;
		newWorkStickyWant(showBlocker);
	}
	/**
	 * Each request object is created once and reused with new parameters. showBlocker is passed to
	 * resetParam only on later calls.
	 */
	private void newWorkSticky(boolean showBlocker) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("offset", offset_dt+"");
		param.put("uid", lp.getUserId());
		param.put("token", lp.getToken());
		if (userPersnal == null) {
			userPersnal = new PersonalDetailRequest(this, false, param);
			userPersnal.setCallBack(this);
		} else {
			userPersnal.resetParam(param,showBlocker);
		}
		userPersnal.exe();
	}
	private void newWorkStickyTrip(boolean showBlocker) {
		Map<String, String> param = new HashMap<String, String>();
		// The offset is the count already held; for example, 4 loaded trips send "4".
		param.put("offset",(tripsList == null ?0 :tripsList.size())+"");
		param.put("uid", lp.getUserId());
		param.put("token", lp.getToken());
		if (tripsRequest == null) {
			tripsRequest = new PersonalSpaceTripRequest(this, false, param);
			tripsRequest.setCallBack(this);
		} else {
			tripsRequest.resetParam(param,showBlocker);
		}
		tripsRequest.exe();
	}
	
	private void newWorkStickyWant(boolean showBlocker) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("offset",(meetsList == null ?0 :meetsList.size())+"");
		param.put("uid", lp.getUserId());
		param.put("token", lp.getToken());
		if (meetsRequest == null) {
			meetsRequest = new PersonalSpaceMeetsRequest(this, false, param);
			meetsRequest.setCallBack(this);
		} else {
			meetsRequest.resetParam(param,showBlocker);
		}
		meetsRequest.exe();
	}
	private void newWorkDeleteTrips(String tid) {
		Map<String, String> param = new HashMap<String, String>();
		// Sends only the trip id and the token.
		param.put("tid",tid);
		param.put("token", lp.getToken());
		if (deleteTrips == null) {
			deleteTrips = new DeleteItemTrips(this, true, param);
			deleteTrips.setCallBack(this);
		} else {
			deleteTrips.resetParam(param,true);
		}
		deleteTrips.exe();
	}
	private void startLoadImageRequest(String path){
		Map<String, String> paramPic = new HashMap<String, String>();
		// policy and sign come from the photo slot tapped last; path is the local file to send.
		paramPic.put("token", lp.getToken());
		paramPic.put("photo", path);
		paramPic.put("policy", notify_policy);
		paramPic.put("sign", notify_sign);
		if (reqAddPics == null) {
			reqAddPics = new UpLoadPersonalPicRequest(this, true, paramPic);
			reqAddPics.setCallBack(this);
		} else {
			reqAddPics.resetParam(paramPic,true);
		}
		reqAddPics.exe();
	}
	@Override
	public void onTaskAbort(int taskCode, int errCode, Object data) {
		// Ignored once the activity is finishing.
		if (!isFinishing()) {
			// No payload: hides the spinner and shows the generic request error.
			if (data == null) {
				refresWork.toGoneThePRO();
				CustomToastUtils.makeText(SettingsActivity.this, R.drawable.failtoast,
						R.string.requesterr, 200).show();
			} else {
				CommonResult result = null;
				// The result is read from the request object paired with the code; 1281 also hides
				// the spinner and stops paging. Any other code leaves result null, and no toast
				// shows.
				if (taskCode == 6) {
						result = (CommonResult) dRequest.getResult();
				}else if (taskCode == 4) {
						result = (CommonResult) dRequest_register.getResult();
				}else if (taskCode == 770) {
					result = (CommonResult) userPer.getResult();
					
				}else if (taskCode == 1281) {
					result = (CommonResult) userPersnal.getResult();
					refresWork.toGoneThePRO();
					isMore = false;
				}else if (taskCode == 2321) {
					result = (CommonResult) deleteTrips.getResult();
				}else if (taskCode == 2312) {
					result = (CommonResult) reqAddPics.getResult();
				}
				// The server's msg is shown; the toast is checked for null before show.
				if (result != null) {
					Toast tt =  CustomToastUtils.makeText(getApplicationContext(), 
							R.drawable.failtoast, result.msg, 200);
					if (tt != null) {
						tt.show();
					}
				}
			}
		}
	}
	@Override
	public void onTaskDone(int taskCode, Object result) {
		if (!isFinishing()) {
			// Any finished request ends the pull refresh state.
			if (refresWork != null) {
				refresWork.toGoneThePRO();
			}
			// Codes 6 and 4 are both read as a Register and lead to onSuccessLogin.
			if (taskCode == 6
					|| taskCode == 4){
				onSuccessLogin(result);
			}else {
				if (personallist == null || isFinishing()) {
					return ;
				}
				if (taskCode == 770) {
					PersonalSpaceUser pUser = (PersonalSpaceUser) result;
					if (pUser != null) {
						// Saves the new profile but keeps the token already stored, then redraws
						// the header.
						lp.saveLogin(pUser.uid, lp.getToken(), pUser.screen_name, pUser.avatar_mid, pUser.bg_image,
								pUser.avatar_big, pUser.mType, pUser.sex, pUser.remark);
						u_Avatar = pUser.avatar_mid;
						u_Name = pUser.screen_name;
						u_Sex = pUser.sex;
						u_Mark = pUser.remark;
						u_UnReadCount = pUser.unread_messages;
						u_Bg = pUser.bg_image;
						refreshTitleAva();
						refreshHeaderView();
					}
				}else if (taskCode == 1281) {
					// An allSize of 50 or more marks another page, and offset_dt grows by allSize.
					// A first page of 50 gives offset 50, and the next request starts there.
					int currentSize = ((PersonalList) result).allSize;
					if (currentSize >= 50) {
						isMore = true;
					}
					List<OnePersonal> albums = ((PersonalList) result).albumList;
					// With no list or at offset 0 the rows are replaced; later pages are appended
					// after equalStartEndTime adjusts their first row.
					if (pList == null || offset_dt == 0) {
						pList = albums;
					} else {
						equalStartEndTime(albums);
						pList.addAll(albums);
					}
					offset_dt += currentSize;
					adapter.notifyDataSetChanged();
				}else if (taskCode == 2305) {
					// A null page leaves the section unchanged.
					List<Personal_Trips_Data> tripsList_ = ((Personal_Trips) result).albumList;
					if (tripsList_ != null) {
						addViewYetGo(tripsList_);
					}
					
				}else if (taskCode == 2306) {
					List<Personal_Meets_Data> meetsList_ = ((Personal_Meets) result).albumList;
					if (meetsList_ != null) {
						addViewWantTo(meetsList_);
					}
					
				}else if (taskCode == 2321){
					// Removes the deleted row found by its view id, then its entry in tripsList by
					// comparing parsed ids.
					View vRemove = yetgorelativelayout.findViewById(clickItemId);
					if (vRemove != null) {
						yetgorelativelayout.removeView(vRemove);
					}
					if (tripsList != null) {
						for (int i = 0; i < tripsList.size(); i++) {
							if (Integer.parseInt(tripsList.get(i).id) == clickItemId) {
								tripsList.remove(i);
								break;
							}
						}
					}
					// Adds the empty placeholder if no rows remain, or hides the divider of the
					// new last row.
					goneTheLastView();
				}else if (taskCode == 2312) {
					UpLoadPersonalPicRequest.PersonalUploadError uE = 
							(UpLoadPersonalPicRequest.PersonalUploadError) result;
					if (uE != null)
					{
						// Finds the row of the trip whose slot was tapped; its visible add slot
						// marks the next free position.
						View vFa = yetgorelativelayout.findViewById(clickItem);
						if (vFa != null) {
							
							ImageView viewCurrent1 = (ImageView) vFa.findViewById(R.id.per_item_ava1);
							ImageView viewCurrent2 = (ImageView) vFa.findViewById(R.id.per_item_ava2);
							ImageView viewCurrent3 = (ImageView) vFa.findViewById(R.id.per_item_ava3);
							ImageView viewCurrent4 = (ImageView) vFa.findViewById(R.id.per_item_ava4);
							
							RelativeLayout p_layout = (RelativeLayout) vFa.findViewById(R.id.per_item_ava_layout);
							RelativeLayout p_layout1 = (RelativeLayout) vFa.findViewById(R.id.per_item_ava_layout1);
							RelativeLayout p_layout2 = (RelativeLayout) vFa.findViewById(R.id.per_item_ava_layout2);
							RelativeLayout p_layout3 = (RelativeLayout) vFa.findViewById(R.id.per_item_ava_layout3);
							
							// The visible add slot moves one step right, and the photo loads into
							// the position it freed. With layout1 visible, the photo goes to
							// viewCurrent2 and layout2 becomes visible. With layout3 the row is
							// full, so all slots go GONE and the photo fills viewCurrent4.
							if (p_layout.getVisibility() == View.VISIBLE) {
								p_layout.setVisibility(View.INVISIBLE);
								p_layout1.setVisibility(View.VISIBLE);
								viewCurrent1.setVisibility(View.VISIBLE);
							
								mImageFetcher.loadImage(uE.url, viewCurrent1,ava_yet_go,ava_yet_go,3,false);
							}else if (p_layout1.getVisibility() == View.VISIBLE) {
								p_layout.setVisibility(View.INVISIBLE);
								p_layout1.setVisibility(View.INVISIBLE);
								p_layout2.setVisibility(View.VISIBLE);
								viewCurrent2.setVisibility(View.VISIBLE);
								mImageFetcher.loadImage(uE.url, viewCurrent2,ava_yet_go,ava_yet_go,3,false);
							}else if (p_layout2.getVisibility() == View.VISIBLE) {
								p_layout.setVisibility(View.INVISIBLE);
								p_layout1.setVisibility(View.INVISIBLE);
								p_layout2.setVisibility(View.INVISIBLE);
								p_layout3.setVisibility(View.VISIBLE);
								viewCurrent3.setVisibility(View.VISIBLE);
								mImageFetcher.loadImage(uE.url, viewCurrent3,ava_yet_go,ava_yet_go,3,false);
							}else if (p_layout3.getVisibility() == View.VISIBLE) {
								p_layout.setVisibility(View.GONE);
								p_layout1.setVisibility(View.GONE);
								p_layout2.setVisibility(View.GONE);
								p_layout3.setVisibility(View.GONE);
								viewCurrent4.setVisibility(View.VISIBLE);
								mImageFetcher.loadImage(uE.url, viewCurrent4,ava_yet_go,ava_yet_go,3,false);
							}
							
						}
						
					}
				}
			}
		}
	}
	/**
	 * Needs a non-empty pList. It compares the day of the first new album with the last held album
	 * through TimeUtils.getDateOnly, and on a match clears the new one's isHasTimeValue.
	 * create_time must parse as a long.
	 */
	private void equalStartEndTime(List<OnePersonal> albums){
		if (albums.size()>0) {
			OnePersonal oPer = albums.get(0);
			OnePersonal oPerHas = pList.get(pList.size()-1);
			
			String str1 = TimeUtils.getDateOnly(Long.valueOf(oPer.create_time), false, "/");
		
			String str2 = TimeUtils.getDateOnly(Long.valueOf(oPerHas.create_time), false, "/");
			if (str1.equals(str2)) {
				oPer.isHasTimeValue = false;
				albums.set(0, oPer);
			}
		}
	}
	
	private void onSuccessLogin(Object result){
		// Clears the form, saves the session, hides the keyboard and swaps to the list layout.
		maillocal.setText("");
		passwordt.setText("");
		Register r_ = (Register) result;
		saveToken(r_);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  // 隐藏键盘
		imm.hideSoftInputFromWindow(maillocal.getWindowToken(), 0);
			
		// pList is cleared, so the list shows no rows until refreshValue's first page arrives.
		pList = null;
		adapter.notifyDataSetChanged();
		loginnone.setVisibility(View.GONE);
		title_bar_left.setVisibility(View.VISIBLE);
		title_bar_right.setVisibility(View.VISIBLE);
		
		personal_item_sg.setVisibility(View.VISIBLE);
		personallist.setVisibility(View.VISIBLE);
		
		title_bar_left.setClickable(true);
		title_bar_right.setClickable(true);
		rightrel.setClickable(true);
		/**设置别名和标记**/
		final Set<String> tagSet = new HashSet<String>(); 
		// The push alias and the single tag are both the user id.
		tagSet.add(r_.uid);
		
		JPushInterface.setAliasAndTags(getApplicationContext(), r_.uid, tagSet);
		
		// All three sections reload from offset 0.
		refreshValue(false);
		refreshYetGo(false);
		refreshWantGo(false);
	
	}
	
	private void saveToken(Register r){
		// An empty unread count gives 0; a non-numeric string throws NumberFormatException.
		int i = TextUtils.isEmpty(r.unread_messages) ?0:Integer.parseInt(r.unread_messages);
		lp.setConptMesCount(i);
		refreshTabBadges();
		lp.saveLogin(r.uid, r.token, r.nickname, r.avatar_mid, r.bg_image,r.avatar_big
				, r.media_type, r.usex,r.remark);
		u_Avatar = r.avatar_mid;
		u_Name = r.nickname;
		u_Sex = r.usex;
		u_Mark = r.remark;
		u_UnReadCount = r.unread_messages;
		u_Bg = r.bg_image;
		refreshTitleAva();
		refreshHeaderView();
	}
	
	/*************************************into my sticky*********************/
	private void addViewYetGo(List<Personal_Trips_Data> tripsList_){
		// A null tripsList means this is the first page after a refresh, so old rows and the
		// placeholder are removed and the page becomes the list. Otherwise the page is appended.
		if (tripsList == null) {
			yetgorelativelayout.removeAllViews();
			tripsList = tripsList_;
		}else{
			tripsList.addAll(tripsList_);
		}
		// Two or more trips in this page show the more button; fewer hide it and let the last row
		// drop its divider.
		if (tripsList_.size() >= 2) {
			isMore_Trips = true;
			yet_go_more.setVisibility(View.VISIBLE);
		}else{
			isMore_Trips = false;
			yet_go_more.setVisibility(View.GONE);
		}
		// When rows exist, any placeholder is dropped and only this page's rows are added, with
		// the last flagged.
		if (tripsList.size()>=1) {
			View v_none = yetgorelativelayout.findViewWithTag(IsNoneValue_Trips);
			yetgorelativelayout.removeView(v_none);
			for(int i=0; i<tripsList_.size(); i++){
				View vi = View.inflate(this, R.layout.personalspaceheader_yet_item, null);
				initLoadYetGoItem(vi, tripsList_.get(i),i == tripsList_.size()-1 ? true : false);
				yetgorelativelayout.addView(vi);
			}
			// An empty extra page adds nothing, so the divider of the last existing row is hidden
			// here.
			if (tripsList_.size() == 0) {
				goneTheLastView();
			}
		}else{
			addNoneViewYetTo();
		}
	}
	
	private void goneTheLastView(){
		// With no children the placeholder is added; otherwise isycx2 in the last child is hidden,
		// if that child has one.
		int allCount = yetgorelativelayout.getChildCount();
		if (allCount <= 0) {
			addNoneViewYetTo();
		}else{
			 View lastV = yetgorelativelayout.getChildAt(yetgorelativelayout.getChildCount()-1).findViewById(R.id.isycx2);
			 if (lastV != null) {
				 lastV.setVisibility(View.INVISIBLE);
			 }
		}
		
	}
	
	private void addNoneViewYetTo(){
		View vi_none = View.inflate(this, R.layout.personalspaceheader_yet_item_none, null);
		// The tag lets addViewYetGo find and remove the placeholder.
		vi_none.setTag(IsNoneValue_Trips);
		TextView tv = (TextView) vi_none.findViewById(R.id.personal_none);
		tv.setText(getResources().getString(R.string.personal_none_go, u_Name));
		yetgorelativelayout.addView(vi_none);
	}
	private void initLoadYetGoItem(View v, Personal_Trips_Data pData,boolean theLast){
		// The row id is the trip id parsed as an int, which the delete and upload results use to
		// find the row. The tag holds the owner's user id.
		v.setId(Integer.parseInt(pData.id));
		v.setTag(pData.user_id);
		v.setOnClickListener(new OnClickYetOrWant());
		
		TextView loc_Time = (TextView) v.findViewById(R.id.personal_yet_loc_time);
		TextView dur_Time = (TextView) v.findViewById(R.id.personal_dur_time);
		ImageView iva1 = (ImageView) v.findViewById(R.id.per_item_ava1);
		ImageView iva2 = (ImageView) v.findViewById(R.id.per_item_ava2);
		ImageView iva3 = (ImageView) v.findViewById(R.id.per_item_ava3);
		ImageView iva4 = (ImageView) v.findViewById(R.id.per_item_ava4);
		
		ImageView isycx = (ImageView) v.findViewById(R.id.isycx);
		ImageView isycx2 = (ImageView) v.findViewById(R.id.isycx2);
		TextView context_value = (TextView) v.findViewById(R.id.per_item_textv);
		
		RelativeLayout per_item_ava_layout = (RelativeLayout) v.findViewById(R.id.per_item_ava_layout);
		// Each slot carries policy, sign and trip id as tags, and OnClickYetOrWant reads them to
		// start an upload.
		per_item_ava_layout.setTag(R.string.bq_1, pData.notify_policy);
		per_item_ava_layout.setTag(R.string.bq_2, pData.notify_sign);
		per_item_ava_layout.setTag(pData.id);
		per_item_ava_layout.setOnClickListener(new OnClickYetOrWant());
		RelativeLayout per_item_ava_layout1 = (RelativeLayout) v.findViewById(R.id.per_item_ava_layout1);
		per_item_ava_layout1.setTag(R.string.bq_1, pData.notify_policy);
		per_item_ava_layout1.setTag(R.string.bq_2, pData.notify_sign);
		per_item_ava_layout1.setTag(pData.id);
		per_item_ava_layout1.setOnClickListener(new OnClickYetOrWant());
		RelativeLayout per_item_ava_layout2 = (RelativeLayout) v.findViewById(R.id.per_item_ava_layout2);
		per_item_ava_layout2.setTag(R.string.bq_1, pData.notify_policy);
		per_item_ava_layout2.setTag(R.string.bq_2, pData.notify_sign);
		per_item_ava_layout2.setTag(pData.id);
		per_item_ava_layout2.setOnClickListener(new OnClickYetOrWant());
		RelativeLayout per_item_ava_layout3 = (RelativeLayout) v.findViewById(R.id.per_item_ava_layout3);
		per_item_ava_layout3.setTag(R.string.bq_1, pData.notify_policy);
		per_item_ava_layout3.setTag(R.string.bq_2, pData.notify_sign);
		per_item_ava_layout3.setTag(pData.id);
		per_item_ava_layout3.setOnClickListener(new OnClickYetOrWant());
		
		String durTime = getString(R.string.personal_loc_time_v, pData.duration);
		float durTimeLength = DisplayUnit.getTextViewLength(dur_Time, durTime);
		String startTime = TimeUtils.getDateOnly(Long.valueOf(pData.start_time), false, 
				"/", true, true);
		String title_time = new StringBuilder().append(pData.title)
				.append(getResources().getString(R.string.kongge)).toString();
		int lenStart = title_time.length();
		// Title plus spacer is wrapped to yet_go_maxwidth less the duration text width and 20 px,
		// with startTime passed along.
		title_time = OtherBoot.wordbreak(title_time, loc_Time.getPaint(), (int)(yet_go_maxwidth-durTimeLength-20.0f), true, loc_Time,getResources().getString(R.string.kongge), startTime);
		int lenEnd = title_time.length();
		SpannableStringBuilder style=new SpannableStringBuilder(title_time);
		// The end index reduces to lenEnd - startTime.length(), so black covers all but the last
		// startTime.length() characters. For example, a 24-character result with a 10-character
		// date colours 0 to 14.
		style.setSpan(new ForegroundColorSpan(Color.BLACK),0,lenEnd-lenStart -startTime.length()+lenStart,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		loc_Time.setText(style);
		dur_Time.setText(durTime);
		
		
		// The first empty ava marks the add slot. That slot is VISIBLE, those before it are
		// INVISIBLE so they keep their space, and those after are GONE; with ava1 and ava2 set and
		// ava3 empty, layout2 shows. When all four are set, every slot is hidden.
		if (TextUtils.isEmpty(pData.ava1)) {
			per_item_ava_layout.setVisibility(View.VISIBLE);
			per_item_ava_layout1.setVisibility(View.GONE);
			per_item_ava_layout2.setVisibility(View.GONE);
			per_item_ava_layout3.setVisibility(View.GONE);
		}else{
			if (TextUtils.isEmpty(pData.ava2)) {
				per_item_ava_layout.setVisibility(View.INVISIBLE);
				per_item_ava_layout1.setVisibility(View.VISIBLE);
				per_item_ava_layout2.setVisibility(View.GONE);
				per_item_ava_layout3.setVisibility(View.GONE);
			}else{
				if (TextUtils.isEmpty(pData.ava3)) {
					per_item_ava_layout.setVisibility(View.INVISIBLE);
					per_item_ava_layout1.setVisibility(View.INVISIBLE);
					per_item_ava_layout2.setVisibility(View.VISIBLE);
					per_item_ava_layout3.setVisibility(View.GONE);
				}else{
					if (TextUtils.isEmpty(pData.ava4)) {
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
		
		// With no first photo and a login held, the first slot is forced visible while its image
		// stays invisible.
		if (TextUtils.isEmpty(pData.ava1) && lp.isLogin()) {
			per_item_ava_layout.setVisibility(View.VISIBLE);
			iva1.setVisibility(View.INVISIBLE);
		}else if(!TextUtils.isEmpty(pData.ava1)){
			iva1.setVisibility(View.VISIBLE);
			mImageFetcher.loadImage(pData.ava1, iva1,ava_yet_go,ava_yet_go,3,false);
		}
		if (TextUtils.isEmpty(pData.ava2)) {
			iva2.setVisibility(View.GONE);
		}else{
			iva2.setVisibility(View.VISIBLE);
			mImageFetcher.loadImage(pData.ava2, iva2,ava_yet_go,ava_yet_go,3,false);
		}
		if (TextUtils.isEmpty(pData.ava3)) {
			iva3.setVisibility(View.GONE);
		}else{
			iva3.setVisibility(View.VISIBLE);
			mImageFetcher.loadImage(pData.ava3, iva3,ava_yet_go,ava_yet_go,3,false);
		}
		if (TextUtils.isEmpty(pData.ava4)) {
			iva4.setVisibility(View.GONE);
		}else{
			iva4.setVisibility(View.VISIBLE);
			mImageFetcher.loadImage(pData.ava4, iva4,ava_yet_go,ava_yet_go,3,false);
		}
		
		// The divider is hidden only under the last row of a page that ends the list.
		if (theLast && !isMore_Trips) {
			isycx2.setVisibility(View.INVISIBLE);
		}else{
			isycx2.setVisibility(View.VISIBLE);
		}
		// When logged in, the description is shown wrapped, or a placeholder with isycx when it is
		// empty. Its tags carry the trip id and text for the description editor.
		if (lp.isLogin()) {
			String tValue = pData.description;
			if (TextUtils.isEmpty(tValue)) {
				isycx.setVisibility(View.VISIBLE);
				context_value.setText(getString(R.string.personal_detail_say_none));
			}else{
				context_value.setText(OtherBoot.wordbreak(tValue, context_value.getPaint(), yet_go_maxwidth, true, context_value,getResources().getString(R.string.kongge)));
			}
			context_value.setTag(R.string.bq_1, pData.id);
			context_value.setTag(R.string.bq_2, tValue);
			context_value.setOnClickListener(new OnClickYetOrWant());
		}else{
			context_value.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Opens the add screen with 1 or 2; the request code decides which section reloads.
	 */
	private void onToAddTripsOrMeets(int tripsOrMeets,int requestCode){
		Intent intent = new Intent(this, PersonalAddTripsOrMeetsActivity.class);
		intent.putExtra("addTripsOrMeets", tripsOrMeets);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}
	
	/**
	 * Opens the detail of the trip in clickItemId; its OK result reloads the trips.
	 */
	private void onToTripsDetail(){
		Intent intent = new Intent(this, PersonalTripsDetailActivity.class);
		intent.putExtra("trips_id", clickItemId+"");
		intent.putExtra("user_id", lp.getUserId());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, req_hava_a_look);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}
	
	/**
	 * A confirm dialog that cannot be cancelled; only the positive button deletes clickItemId.
	 */
	private void onClickOwnShowTab(){
		new AlertDialog.Builder(SettingsActivity.this)
        .setCancelable(false)
        .setMessage(getString(R.string.personal_detail_sure_delete_trips))
        .setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog,
                 int which) {
             dialog.dismiss();
           }
        })
        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog,
                 int which) {
        	   newWorkDeleteTrips(clickItemId+"");
           }
        }).show();
	}
	
	
	/**
	 * Callback that the tab activity's chooser calls with the chosen option, 1 or 2.
	 */
	public interface ClickAlertView {
		public void clickGoTo(int tag);
	}
	public class ClickAlertViewIML implements ClickAlertView{

		/**
		 * Maps option and mode to an action. Mode 1 adds a meet (1) or a trip (2); mode 2 opens
		 * the trip detail (1) or confirms delete (2). Other modes pick from the gallery (1) or the
		 * camera (2), and the camera Uri is kept in photoUri.
		 */
		@Override
		public void clickGoTo(int tag) {
			per_none_layout.setVisibility(View.GONE);
			if (tag == 1) {
				if (isAddOrOwnClick == 1) {
					onToAddTripsOrMeets(1,req_add_meets);
				}else if(isAddOrOwnClick == 2){
					onToTripsDetail();
				}else{
					CameraAndGalleryHelper.toGallery(SettingsActivity.this);
				}
			}else if (tag == 2) {
				if (isAddOrOwnClick == 1) {
					onToAddTripsOrMeets(2,req_add_trips);
				} else if (isAddOrOwnClick == 2){
					onClickOwnShowTab();
				} else {
					photoUri = CameraAndGalleryHelper.toCameraFile(SettingsActivity.this);
				}
				
			}
		}
		
	}
	
	
	/**
	 * Stores the mode that the callback will read, gives the shared callback to MainTabActivity
	 * and shows the overlay.
	 */
	private void onSetCheckBoxValue(int isCheck){
		if (cIml == null) {
			cIml = new ClickAlertViewIML();
		}
		isAddOrOwnClick = isCheck;
		MainTabActivity.mainTabActivity.onSetViewIml(cIml,isCheck);
		per_none_layout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Lays meet chips left to right and wraps when a row would reach want_to_maxWidth.
	 */
	private void addViewWantTo(List<Personal_Meets_Data> meetsList_){
		// A null meetsList means the first page after a refresh: the row trackers reset to -1 and
		// 0, and old chips are removed.
		if (meetsList == null) {
			theLastHid = -1;
			theFirstId = -1;
			theLastOneID = -1;
			theLastWidth = 0;
			wanttorelativelayout.removeAllViews();
			meetsList = meetsList_;
		}else{
			meetsList.addAll(meetsList_);
		}
		// Three or more meets in this page show the more button and its divider.
		if (meetsList_.size() >= 3) {
			isycxwantto.setVisibility(View.VISIBLE);
			want_to_more.setVisibility(View.VISIBLE);
		}else{
			isycxwantto.setVisibility(View.GONE);
			want_to_more.setVisibility(View.GONE);
		}
		// With no meets the placeholder is added; otherwise only this page's chips are laid out.
		if (meetsList.size()<1) {
			View vi_none = View.inflate(this, R.layout.personalspaceheader_yet_item_none, null);
			vi_none.setTag(IsNoneValue_Meets);
			TextView tv = (TextView) vi_none.findViewById(R.id.personal_none);
			tv.setText(getResources().getString(R.string.personal_none_want, u_Name));
			wanttorelativelayout.addView(vi_none);
		}else{
			View v_none = yetgorelativelayout.findViewWithTag(IsNoneValue_Meets);
			yetgorelativelayout.removeView(v_none);
			for(int i=0; i<meetsList_.size(); i++){
				Personal_Meets_Data dva = meetsList_.get(i);
				// The chip's view id is the meet id, which later RIGHT_OF and BELOW rules refer
				// to.
				int meetsid =  Integer.parseInt(dva.id);
				String meetsDate = "";
				// An empty from shows the personal_add_trip_meets_none text instead of a date.
				if (TextUtils.isEmpty(dva.from)) {
					meetsDate = getString(R.string.personal_add_trip_meets_none);
				}else{
					meetsDate = TimeUtils.getDateOnly(Long.valueOf(dva.from), false, "/", true, false);
				}
				View vi_want = View.inflate(this, R.layout.personalspaceheader_want_item, null);
				vi_want.setOnClickListener(new OnClickWantTo());
				vi_want.setId(meetsid);
				
				TextView tLoc = (TextView) vi_want.findViewById(R.id.personal_want_loc);
				TextView tTime = (TextView) vi_want.findViewById(R.id.personal_start_time);
				float tLocLen = DisplayUnit.getTextViewLength(tLoc, dva.at);
				float tTimeLen = DisplayUnit.getTextViewLength(tTime, meetsDate);
				// Chip width is the wider of its two texts plus want_to_pLR.
				int maxLen = (tLocLen > tTimeLen ?(int)tLocLen:(int)tTimeLen);
				int ItemLen = maxLen + want_to_pLR;
				// The first chip of the grid opens the first row.
				if (theFirstId == -1) {	//id--layout是第一个元素
					wanttorelativelayout.addView(vi_want);
					theFirstId = meetsid;     //记录在屏幕中的第一个元素的ID
					theLastOneID = meetsid;	//记录当前一个控件所在的layout的ID
					theLastWidth = ItemLen;	//记录当前的item所在的layout的length
					tLoc.setText(OtherBoot.wordbreak(dva.at, tLoc.getPaint(), want_to_maxWidth-want_to_pLR, true, tLoc,""));
					tTime.setText(OtherBoot.wordbreak(meetsDate, tLoc.getPaint(), want_to_maxWidth-want_to_pLR, true, tTime,""));
				}else{
					// 没有完全填满
					if (theLastWidth + ItemLen < want_to_maxWidth) {
						// The chip fits, so it goes right of the last chip and, after the first
						// row, below the previous row's first chip. With want_to_maxWidth 1000 and
						// chips of 400, 450 and 300, the row width goes 400 then 850; 1150 is not
						// under 1000, so the third chip starts a row.
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.RIGHT_OF,theLastOneID);
						if (theLastHid != -1) {
							lp.addRule(RelativeLayout.BELOW,theLastHid);
						}
						wanttorelativelayout.addView(vi_want,lp);
						theLastOneID = meetsid;
						theLastWidth += ItemLen;
						//完全填满
					}else{
						// New row: the chip goes below the last chip, the old row's first chip
						// becomes theLastHid, and the trackers restart from this chip.
						RelativeLayout.LayoutParams lpbelow = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						lpbelow.addRule(RelativeLayout.BELOW,theLastOneID);
						wanttorelativelayout.addView(vi_want,lpbelow);
						
						theLastHid = theFirstId;	//记录屏幕中上一行的第一个元素的ID
						theFirstId = meetsid;
						theLastOneID = meetsid;
						theLastWidth = ItemLen;
					}
					// Both texts are wrapped to the grid width less padding; the date is measured
					// with tLoc's paint.
					tLoc.setText(OtherBoot.wordbreak(dva.at, tLoc.getPaint(), want_to_maxWidth-want_to_pLR, true, tLoc,""));
					tTime.setText(OtherBoot.wordbreak(meetsDate, tLoc.getPaint(), want_to_maxWidth-want_to_pLR, true, tTime,""));
				}
			}
			
		}
		
	}
	/**
	 * Any chip opens the meets list; its OK result rebuilds the grid.
	 */
	private class OnClickWantTo implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SettingsActivity.this, PersonalMeetsListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, req_delete_meets);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
		
	}
	private class OnClickYetOrWant implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Photo slot: captures policy, sign and trip id from its tags and opens the chooser in
			// mode 3.
			if (v.getId() == R.id.per_item_ava_layout || v.getId() == R.id.per_item_ava_layout1 ||
				v.getId() == R.id.per_item_ava_layout2 ||v.getId() == R.id.per_item_ava_layout3) {
				notify_policy = v.getTag(R.string.bq_1).toString();
				notify_sign = v.getTag(R.string.bq_2).toString();
				clickItem = Integer.parseInt(v.getTag().toString());
				onSetCheckBoxValue(3);
			}else if(v.getId() == R.id.per_item_textv){
				Intent intent = new Intent(SettingsActivity.this, PersonalEditDescriptionActivity.class);
				intent.putExtra("allDesOrPicDes", true);
				intent.putExtra("trips_id", v.getTag(R.string.bq_1).toString());
				intent.putExtra("desValue", v.getTag(R.string.bq_2).toString());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, req_edit_trips);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			} else{
				// Otherwise the view is a trip row whose id is the trip id, and the chooser opens
				// in mode 2.
				clickItemId = v.getId();
				onSetCheckBoxValue(2);
			}
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Not OK: for the camera code the entry at photoUri is deleted. OK results are posted to
		// handlerReult with the request code as what and the Intent as obj.
		if (resultCode != RESULT_OK) {
         if (requestCode == Constants.ACTION.CAMERA) {
         	getContentResolver().delete(photoUri, null, null);
         }
		} else {
         Message msg = new Message();
         msg.what = requestCode;
         msg.obj = data;
         handlerReult.sendMessage(msg);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// An open chooser is closed first. Otherwise two presses within 2000 ms exit: presses at
		// 10000 and 11500 finish, while 10000 and 12500 only show the toast again.
		if (MainTabActivity.mainTabActivity.checkbox.getVisibility() == View.VISIBLE) {
			MainTabActivity.mainTabActivity.checkbox.setVisibility(View.GONE);
			per_none_layout.setVisibility(View.GONE);
		}else{
			long t = System.currentTimeMillis();
	        if (t - lastBackPressedTime >= 2000) {
	            lastBackPressedTime = t;
	            CustomToastUtils.makeText(SettingsActivity.this, R.drawable.failtoast,
	    				R.string.pressed_back_again_exit, 200).show();
	        } else {
	        	MainTabActivity.isTheBackPress = true;
	            this.finish();
	            super.onBackPressed();
	        }
		}
		
	}
	/**
	 * Row 0 is a placeholder and row n shows pList[n-1], so the count is size + 1, or 0 when pList
	 * is null.
	 */
	private class AInviteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pList == null ? 0 : pList.size() + 1;
		}

		/**
		 * Returns Integer 0 for row 0 or when there is no list.
		 */
		@Override
		public Object getItem(int position) {
			return pList == null || position < 1 ? 0 : pList.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position < 1 ? 0 : position - 1;
		}
		/**
		 * Type 0 is the placeholder. Rows of type "p" get 1, 2 or 3 by the number of
		 * comma-separated small images, 3 meaning three or more; type "c" gets 4; any other type
		 * gets 5. getViewTypeCount must stay 6 to cover them.
		 */
		@Override
		public int getItemViewType(int position) {
			if (position < 1) {
				return 0;
			} else {
				OnePersonal oItem = pList.get(position-1);
				if (oItem.type.equals("p")) {
					if (oItem.content_img_small.split(",").length == 1) {
						return 1;
					} else {
						if (oItem.content_img_small.split(",").length == 2) {
							return 2;
						} else {
							return 3;
						}
					}
				} else {
					if (oItem.type.equals("c")) {
						return 4;
					} else {
						return 5;
					}
				}
			}
		}
		
		@Override
		public int getViewTypeCount() {
			return 6;
		}

		/**
		 * ListView passes as cache only views of the same view type, so each cast of cache matches
		 * its branch.
		 */
		@Override
		public View getView(int position, View cache, ViewGroup parent) {
			View view;
			if (position < 1) {
				view = cache == null ? getLayoutInflater().inflate(R.layout.prosonalspaceitem5, null, true) : cache;
			} else {
				int i = position - 1;
				OnePersonal oItem = pList.get(i);
				if (oItem.type.equals("p")) {
					if (oItem.content_img_small.split(",").length == 1) {
						PersonalSticktyItem4 item;
						if (cache == null) {
							item = new PersonalSticktyItem4(getApplicationContext(), SettingsActivity.this,false);
							view = item;
						} else {
							item = (PersonalSticktyItem4) cache;
							view = item;
						}
						// The last flag is true only for the final row when no more pages exist,
						// and i == getCount()-2 is the last index; 3 rows give a count of 4 and a
						// last i of 2. Binding that row with isMore set starts the next page.
						item.update(oItem, i, mImageFetcher, maxWidth2,!isMore&&i==getCount()-1-1);
						if (isMore && i == getCount()-1-1) {
							onMore();
						}
					} else {
						if (oItem.content_img_small.split(",").length == 2) {
							PersonalSticktyItem3 item;
							if (cache == null) {
								item = new PersonalSticktyItem3(getApplicationContext(), SettingsActivity.this,false);
								view = item;
							} else {
								item = (PersonalSticktyItem3) cache;
								view = item;
							}
							// Image rows get the width less detail_imageortext_margin_left and a
							// gap of 10 scaled by density, which is 20 at 480 dpi.
							item.update(oItem, i, mImageFetcher, maxWidth2-getResources().getDimensionPixelSize(R.dimen.detail_imageortext_margin_left),densityDpi*10/defaultDpi,!isMore&&i==getCount()-1-1);
							if (isMore && i == getCount()-1-1) {
								onMore();
							}
						} else{
							PersonalSticktyItem2 item;
							if (cache == null) {
								item = new PersonalSticktyItem2(getApplicationContext(), SettingsActivity.this,false);
								view = item;
							} else {
								item = (PersonalSticktyItem2) cache;
								view = item;
							}
							item.update(oItem, i, mImageFetcher, maxWidth2-getResources().getDimensionPixelSize(R.dimen.detail_imageortext_margin_left),densityDpi*10/defaultDpi,!isMore&&i==getCount()-1-1);
							if (isMore && i == getCount()-1-1) {
								onMore();
							} 
						}
					}
				} else {
					if (oItem.type.equals("c")) {
						PersonalSticktyItem1 item;
						if (cache == null) {
							item = new PersonalSticktyItem1(getApplicationContext(), SettingsActivity.this,false);
							view = item;
						} else {
							item = (PersonalSticktyItem1) cache;
							view = item;
						}
						item.update(oItem, i, mImageFetcher, ava_size,maxWidth,maxWidth2,!isMore&&i==getCount()-1-1 ? true : false);
						if (isMore && i == getCount()-1-1) {
							onMore();
						}
					} else {
						PersonalSticktyItem item;
						if (cache == null) {
							item = new PersonalSticktyItem(getApplicationContext(), SettingsActivity.this,false);
							view = item;
						} else {
							item = (PersonalSticktyItem) cache;
							view = item;
						}
						// The same last-row flag, written as a negation.
						item.update(oItem, i, maxWidth2,isMore || i != getCount()-1-1 ? false : true);
						if (isMore && i == getCount()-1-1) {
							onMore();
						}
					}
				}
			}
			return view;
		}
	}
	/**
	 * state is -1 initial, 0 refreshing, 1 idle. A pull while refreshing is
	 * ignored. toGoneThePRO returns to idle and is called when any request finishes or fails, so
	 * the first finished request ends the refreshing state.
	 */
	private class RefreshWork implements ToReFreshInterface {
		private int TOREFRESH = 0;
		private int TOSTATE = 1;
		private int state = -1;

		/**
		 * Starts a refresh unless one is running. It shows the spinner, redraws the header from
		 * the current fields and reloads all three sections.
		 */
		@Override
		public void toRefreshView() {
			if (state != TOREFRESH) {
				state = TOREFRESH;
				refreshpro.setVisibility(View.VISIBLE);
				refreshTitleAva();
				refreshHeaderView();
				refreshValue(false);
				refreshYetGo(false);
				refreshWantGo(false);
			}
		}

		private void toGoneThePRO(){
			state = TOSTATE;
			refreshpro.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Applies the push payload, then redraws the tab badges.
	 */
	@Override
	public void receiver4RefreshView(String json) {
		onChangs(json);
		refreshTabBadges();
	}
	/**
	 * Type "1" raises lp.getIcount() by one. Any other type, including a missing one, raises the
	 * message count and shows it, so 3 becomes 4. Unparsable JSON changes nothing, including the
	 * new-count flag.
	 */
	private void onChangs(String data) {
		try {
			String type = new JSONObject(data).optString("type");
			if ("1".equals(type)) {
				int iCount = lp.getIcount() + 1;
				lp.setConptCount(iCount);
			} else {
				int iMesCount = lp.getMesIcount() + 1;
				lp.setConptMesCount(iMesCount);
				uncountview.setVisibility(View.VISIBLE);
				uncountview.setText(iMesCount+"");
			}
			lp.setHasNewCount(true);
		} catch (JSONException e) {}
	}
	/**
	 * Badge redraw is handed to the tab activity's static instance.
	 */
	private void refreshTabBadges() {
		MainTabActivity.mainTabActivity.onRefreshUnCount();
	}
}
