/*
 * Lets the user pick photos from albums and collects the picks in a one-row strip at the bottom of
 * the screen. An album-list fragment fills main_content first. Choosing an album swaps in an
 * album-contents fragment on the back stack. Both fragments report tick changes back here through
 * the PhotoShowInteface callbacks, which keep the shared selected list, the strip and the confirm
 * button in step. Confirm returns the list to the caller, and the upload path chains
 * showProgressDialog, startWork and the task callbacks through a Handler to send the picks one at
 * a time.
 */
package com.alritro.invitepartner.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.Fragment.UpLoadImage.PhotoAllFragment;
import com.alritro.invitepartner.Fragment.UpLoadImage.PhotoCataFragment;
import com.alritro.invitepartner.Fragment.UpLoadImage.PhotoShowImageMain;
import com.alritro.invitepartner.Fragment.UpLoadImage.PhotoShowInteface;
import com.alritro.invitepartner.R;
import com.alritro.invitepartner.config.Constants;
import com.alritro.invitepartner.data.AllSelectedDB;
import com.alritro.invitepartner.img.zc.ImageCache;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.request.UpLoadPicRequest;
import com.alritro.invitepartner.utils.AvatarCrop;
import com.alritro.invitepartner.utils.CustomToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoShowMainActivity extends DefaultActivity 
		implements AdapterView.OnItemClickListener, 
					View.OnClickListener, 
					PhotoShowInteface,
					TaskCallBack {
	
	/**
	 * thepagevalue is the confirm button, and its text also carries the pick count; titletexte
	 * shows either the generic title or the open album's name.
	 */
	private TextView thepagevalue,titletexte;
	private ImageView title_bar_left;
	/**
	 * Tags used to find the two fragments again: strTag for the album list and strTag_GridView for
	 * the album contents.
	 */
	private static final String strTag="PhotoAllFragment";
	private static final String strTag_GridView = "PhotoCataFragment";
	private static final String TAG="PhotoShowMainActivity";
	private ImageFetcher mImageFetcher;
	
	
	/**
	 * Pixel sizes read once in onCreate; every strip cell takes their sum in width.
	 */
	private int photo_show_grid_img;
	private int space_item;
	/**
	 * Picks in the order they were made, null until the first pick; strip cell i shows entry i, so
	 * a tap on cell i removes entry i.
	 */
	private List<AllSelectedDB> selected;
	
	private GridView gridView_Bottom;
	private GridViewAdapter adapter;
	
/**
 * Upload state: hd and progress are set only by showProgressDialog, and progress is the number of
 * the item being sent, from 1 up to selected.size().
 */
private ProgressDialog progressDialog;
private Handler hd;
private int progress;
private UpLoadPicRequest uploadRequest;

@Override
protected void onDestroy() {
	selected=null;
	adapter=null;
	mImageFetcher.clearCache();
	mImageFetcher.closeCache();
	mImageFetcher=null;
	gridView_Bottom=null;
	if(uploadRequest!=null){
		uploadRequest.setLoadDialog(false);
		uploadRequest=null;
	}
	super.onDestroy();
}

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    	setContentView(R.layout.photo_show_main);
        initLogin();
        photo_show_grid_img = getResources()
                .getDimensionPixelSize(R.dimen.photo_show_grid_img);
        space_item = getResources()
                .getDimensionPixelSize(R.dimen.personal_header_text_margintop);
        // The fetcher and its cache are built before initView because the strip adapter's getView
        // hands mImageFetcher to every thumbnail; the memory cache is given a 0.06 fraction.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
                getApplicationContext(), "PhotoShowMainActivity");
        cacheParams.setMemCacheSizePercent(0.06f);
        mImageFetcher = new ImageFetcher(getApplicationContext());
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        // The strip and its adapter must exist before the fragments are added, since fragment
        // callbacks resize gridView_Bottom and notify adapter.
        initView();
        onChoseFragment();
}



private void initView(){
	thepagevalue=(TextView)findViewById(R.id.thepagevalue);
	thepagevalue.setText(getString(R.string.confirm));
	thepagevalue.setOnClickListener(this);
	titletexte=(TextView)findViewById(R.id.titletexte);
	titletexte.setText(getString(R.string.pthoto_show_pic));
	title_bar_left=(ImageView)findViewById(R.id.title_bar_left);
	title_bar_left.setOnClickListener(this);
	
	gridView_Bottom=(GridView)findViewById(R.id.gridView_Bottom);
	gridView_Bottom.setOnItemClickListener(this);
	adapter=new GridViewAdapter();
	gridView_Bottom.setAdapter(adapter);
}



@Override
public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	// The entry's currentPos unticks it in the album-contents fragment and its vlaue unticks it in
	// the album list, each only if that fragment is present, before the entry leaves the strip.
	AllSelectedDB aDB = selected.get(position);
	FragmentManager mgr=getSupportFragmentManager();
	PhotoCataFragment fragment_cata =(PhotoCataFragment) mgr.findFragmentByTag(strTag_GridView);
	if(fragment_cata!=null){
		fragment_cata.atRemoveItemSelected(aDB.currentPos);
	}
	PhotoAllFragment fragment =(PhotoAllFragment) mgr.findFragmentByTag(strTag);
	if(fragment!=null){
		fragment.onChosePhotoClick(false, aDB.vlaue);
	}
	selected.remove(position);
	adapter.notifyDataSetChanged();
	computButton();
}



//返回按钮
public void onClick(View v) {
	// Confirm with nothing picked does nothing; otherwise the list goes back to the caller as an
	// array extra named "dbArray".
	if(v.getId()==R.id.thepagevalue){
		if(selected==null||selected.size()==0){
			return ;
		}
		Intent intent = new Intent();
		intent.putExtra("dbArray", selected.toArray());
		setResult(Activity.RESULT_OK, intent);
		backPress();
	}else if(v.getId()==R.id.title_bar_left){
			FragmentManager mgr=getSupportFragmentManager();
			// A back stack entry means an album's contents are showing, so the title set to the
			// album name is reset before popping back to the list; with no entry the activity
			// closes through backPress.
			if(mgr.getBackStackEntryCount() > 0) {
				titletexte.setText(getString(R.string.pthoto_show_pic));
			  super.onBackPressed();
			} else {
			  backPress();
			}
	}
	
}

//添加第一个fragment
private void onChoseFragment(){
	FragmentManager mgr=getSupportFragmentManager();
	FragmentTransaction transaction=mgr.beginTransaction();
	// A fragment already registered under strTag is attached again instead of a second album list
	// being added.
	PhotoAllFragment fragment =(PhotoAllFragment) mgr.findFragmentByTag(strTag);
	if(fragment==null){
		fragment = new PhotoAllFragment();
		transaction.add(R.id.main_content, fragment,strTag);
	}else{
		transaction.attach(fragment);
	}
    transaction.commit();
}


//当你点击一个相册时，执行这里
public void onChoseItemValue(PhotoAllFragment.CurrentData cD, int pos) {
	onChoseFragment_4_GridView(cD,pos);
	titletexte.setText(cD.da_Name);
}

//将照片列表加载到fragment
private void onChoseFragment_4_GridView(PhotoAllFragment.CurrentData cD,int pos){
	FragmentManager mgr=getSupportFragmentManager();
	FragmentTransaction transaction=mgr.beginTransaction();
	// The contents fragment is reused when found and refilled through onSetValue before the
	// replace; the back stack entry lets back return to the album list.
	PhotoCataFragment fragment =(PhotoCataFragment) mgr.findFragmentByTag(strTag_GridView);
	if(fragment==null){
		fragment = new PhotoCataFragment();
	}
	fragment.onSetValue(cD, pos);
	transaction.addToBackStack(strTag);
	
	transaction.replace(R.id.main_content, fragment,strTag_GridView);
    transaction.commit();
}


/**
 * Unticking removes the first entry whose vlaue equals value, and the strip is relaid only if one
 * was found. Ticking appends a new entry of type 2 with no duplicate check. The strip width is
 * count × (photo_show_grid_img + space_item) with one column per entry, so it stays a single row:
 * with sizes of 80 and 10 pixels and 3 picks it is 270 pixels wide with 3 columns.
 */
public void atNotiListViewChange(String value, boolean isSelected, int currentPos,
		int countPos) {
	if(selected==null){
		selected=new ArrayList<AllSelectedDB>();
	}
	int J=-1;
	if(!isSelected){
		for(int i=0;i<selected.size();i++){
			AllSelectedDB aDB=selected.get(i);
			if(aDB.vlaue.equals(value)){
				J=i;
				break;
			}
		}
		if(J!=-1){
			selected.remove(J);
		}
	}else{
		AllSelectedDB aDB=new AllSelectedDB();
		aDB.vlaue=value;
		aDB.currentPos=currentPos;
		aDB.countPos=countPos;
		aDB.type=2;
		selected.add(aDB);
	}
	if(!isSelected){
		if(J!=-1){
			LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(selected.size()*(photo_show_grid_img+space_item), LinearLayout.LayoutParams.WRAP_CONTENT);
			gridView_Bottom.setLayoutParams(params);
			gridView_Bottom.setNumColumns(selected.size());
			adapter.notifyDataSetChanged();
		}
	}else{
		LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(selected.size()*(photo_show_grid_img+space_item), LinearLayout.LayoutParams.WRAP_CONTENT);
		gridView_Bottom.setLayoutParams(params);
		gridView_Bottom.setNumColumns(selected.size());
		adapter.notifyDataSetChanged();
	}
	
	computButton();
}


//计算按钮上的数量
private void computButton(){
	// With picks the button gets the chosen background and shows the confirm label with the count
	// on a second line; with none it goes back to the plain label and bar background.
	if(selected.size()>0){
		thepagevalue.setBackgroundResource(R.drawable.compose_photo_choose_button);
		thepagevalue.setText(getString(R.string.confirm)+"\n"+selected.size());
	}else{
		thepagevalue.setBackgroundResource(R.drawable.userinfo_navigationbar_background);
		thepagevalue.setText(getString(R.string.confirm));
	}
}


public void atNotiAllChangeDATA(boolean isSelected, int currentPos, int countPos) {
	// Passes the tick change to the album-list fragment, if present, so its marks match.
	PhotoAllFragment fragment =(PhotoAllFragment) getSupportFragmentManager().findFragmentByTag(strTag);
	if(fragment!=null){
		fragment.onChosePhotoClick(isSelected, currentPos, countPos);
	}
}



//执行标题
public void atNotiAllChangeHeader(boolean isSelected, int position) {
	PhotoAllFragment fragment =(PhotoAllFragment) getSupportFragmentManager().findFragmentByTag(strTag);
	if(fragment!=null){
		fragment.onChosePhotoClick(isSelected, position);
	}
}


@Override
public void onBackPressed() {
	FragmentManager mgr=getSupportFragmentManager();
	// Same rule as the title-bar back button: pop the album contents and restore the title, or
	// leave the activity.
	if(mgr.getBackStackEntryCount() > 0) {
		titletexte.setText(getString(R.string.pthoto_show_pic));
	  super.onBackPressed();
	} else {
		backPress();
	}
}


 @Override
 public void onConfigurationChanged(Configuration newConfig) {
   super.onConfigurationChanged(newConfig);
 }

/**
 * Feeds the bottom strip from selected; each cell is a PhotoShowImageMain of size
 * photo_show_grid_img, recycled through convertView and pointed at its entry's vlaue through the
 * shared fetcher.
 */
private class GridViewAdapter extends BaseAdapter {

    /**
     * Gets the number of images in the list
     *
     * @return the number of images
     */
    @Override
    public int getCount() {
        return selected == null ? 0 : selected.size();
    }

    /**
     * Get the item that corresponds to the selected position for adapterview.
     *
     * @param position The position to get the item from within the adapter's data set.
     * @return Can return any {@link Object}, the implementer is responsible
     *         for knowing how to use the object.
     */
    @Override
    public Object getItem(int position) {
        return selected == null ? Integer.valueOf(0): selected.get(position);
    }

    /**
     * Get the row id for the item that is currently selected.
     *
     * @param position
     * @return the row id associated with the current position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A {@link PhotoShowImageMain} is returned for the view at the given position in the
     * grid.
     *
     * @param position
     * @param convertView
     * @param container
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup container) {
    	PhotoShowImageMain imageView;
        if (convertView == null) {
        	imageView= new PhotoShowImageMain(PhotoShowMainActivity.this, PhotoShowMainActivity.this,false,photo_show_grid_img);
            
        } else {
        	imageView = (PhotoShowImageMain) convertView;
        }
        AllSelectedDB addb=selected.get(position);
        imageView.update(addb.vlaue, mImageFetcher,position);
        return imageView;
    }
}

/**
 * Sends item number progress, which is written by cacheToFile to the one file at path and uploaded
 * with the login token and media type. The request's callback then makes the handler move to the
 * next item. Since every item reuses that file, the next one is written only after the previous
 * upload has reported back. hd and progress come from showProgressDialog, so that must run first.
 */
private void startWork(){
	if(selected!=null){
		if(progress<=selected.size()){
			String path=Constants.Paht.InvitePartner+"avatar"+"1"+".jpeg";
			// progress is 1-based, so item N of the list is selected[N-1].
			AllSelectedDB adb=selected.get(progress-1);
			boolean isY= cacheToFile(adb.vlaue,path);
			// If the file cannot be written, the item is skipped: message 1 moves the chain on
			// exactly as a finished upload would.
			if(!isY){
				hd.sendEmptyMessage(1);
				return;
			}
			Map<String, String> paramPic;
			paramPic=new HashMap<String, String>();
			paramPic.put("token", lp.getToken());
			paramPic.put("photo", path);
			paramPic.put("type", lp.getMediaType());
			uploadRequest=new UpLoadPicRequest(PhotoShowMainActivity.this,false, paramPic);
			uploadRequest.setCallBack(PhotoShowMainActivity.this);
			uploadRequest.exe();
		}
	}
}

/**
 * Its boolean result decides whether startWork uploads the item or skips it.
 */
private boolean cacheToFile(String path,String path2){
	return AvatarCrop.putImageValue(path, path2, 600, 600);
}

@Override
public void onTaskAbort(int taskCode, int errCode, Object data) {
	// Failure and success both post message 1, so an aborted upload counts as done and the chain
	// moves on; nothing is posted once the activity is finishing.
	if(!isFinishing()){
		uploadRequest=null;
		hd.sendEmptyMessage(1);
	}
}

@Override
public void onTaskDone(int taskCode, Object data) {
	if(!isFinishing()){
		uploadRequest=null;
		hd.sendEmptyMessage(1);
	}
}

	
/**
 * Sets up the bar with max selected.size(), starts progress at 1 and creates hd. The handler ends
 * the chain once progress reaches the list size; otherwise it moves to the next item. With 3
 * picks, the first two messages take progress from 1 to 2 and from 2 to 3, with an upload each.
 * The third message, at 3, dismisses the dialog, shows the success toast, sets RESULT_OK and
 * leaves.
 */
private void showProgressDialog(){
	progressDialog=new ProgressDialog(PhotoShowMainActivity.this);
	progressDialog.setCanceledOnTouchOutside(false);
	progressDialog.setTitle(getString(R.string.load_n_p));
	progressDialog.setMax(selected.size());//设置进度条的大小
	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	progressDialog.show();
	progress=1;
	progressDialog.setProgress(progress);
	hd=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(progress>=selected.size()){
				progress=0;
				progressDialog.dismiss();
				CustomToastUtils.makeText(PhotoShowMainActivity.this, R.drawable.successtoast,R.string.alert_change_pic_ok, 200).show();
				setResult(Activity.RESULT_OK);
				backPress();
			}else{
				progress++;
				progressDialog.incrementProgressBy(1);
				startWork();
			}
		}
	};
}

}
