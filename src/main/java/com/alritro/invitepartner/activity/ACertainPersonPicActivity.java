/*
 * Shows one user's photos in a four-column grid and lets the user open or delete them. onCreate
 * copies the photo list from the launching Intent, sets up the image cache and the grid, and sizes
 * the cells once the grid has been laid out. The adapter puts four blank, zero-height cells ahead
 * of the photos, so grid position p maps to data index p - 4. A deletion comes either from a
 * long-press confirmation that sends a server request or from the detail screen's result. Both
 * paths remove the item from data, refresh the grid and set isDelete, which picks the result code
 * returned on going back.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.data.Personal_Photo_Lists;
import com.alritro.invitepartner.img.zc.ImageCache;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.img.zc.Utils_4_Image;
import com.alritro.invitepartner.request.DeleteOnePics;
import com.alritro.invitepartner.utils.CustomToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示某人一些图片activity
 */
public class ACertainPersonPicActivity extends DefaultActivity implements TaskCallBack, View.OnClickListener, AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener{
	private static final String TAG = "ACertainPersonPicActivity";
	private GridView gridView;
	private TextView usertv;
	private AInviteAdapter adapter;
	private String u_nickname;
	private String user_id;
	private List<Personal_Photo_Lists> data;
	
	private int grid_item_width;
	private int grid_space;
	
	private ImageFetcher mImageFetcher;
	private ImageView title_bar_left;
	private RelativeLayout leftrel;
	
	/**
	 * Set once any photo has been deleted here; onSetBack turns it into RESULT_OK.
	 */
	private boolean isDelete;
	private DeleteOnePics dOnep;

	/**
	 * onTaskDone removes the item at current, and onActivityResult removes the item at currentInt.
	 */
	private int current;
	private int currentInt;
	
	/**
	 * Pairs with onSomeThingForKillCache: that hook sets the fetcher's exit-early flag and flushes
	 * its cache, and this one clears the flag again.
	 */
	@Override
	protected void doSomeThingForReSetCache() {
		mImageFetcher.setExitTasksEarly(false);
	}


	@Override
	protected void onSomeThingForKillCache() {
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		user_id = intent.getStringExtra("user_id");
		u_nickname = intent.getStringExtra("u_nickname");
		
		data = new ArrayList<Personal_Photo_Lists>();
		
		// The theValueList extra must hold an Object array of Personal_Photo_Lists; the casts
		// throw if it holds anything else.
		Object[] cobjs = (Object[]) intent.getSerializableExtra("theValueList");
		for(int i = 0; i < cobjs.length; i++){
			Personal_Photo_Lists user = (Personal_Photo_Lists) cobjs[i];
			data.add(user);
		}
		
		setContentView(R.layout.acertainperson);
		
		grid_item_width = getResources().getDimensionPixelSize(R.dimen.grid_item_width);
		grid_space = getResources().getDimensionPixelSize(R.dimen.grid_space);
		
		initLogin();
		initImageViewCon();
		
		title_bar_left = (ImageView) findViewById(R.id.title_bar_left);
		title_bar_left.setOnClickListener(this);
		leftrel = (RelativeLayout) findViewById(R.id.leftrel);
		leftrel.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.order_form_grid);
		adapter = new AInviteAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemLongClickListener(this);
		gridView.setOnItemClickListener(this);
		
	    if (Utils_4_Image.hasGingerbread() ) {
	    	gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
		
		usertv = (TextView) findViewById(R.id.usertv);
		usertv.setText(getResources().getString(R.string.u_pics_show, u_nickname));
		
		// 布局完成后按GridView宽度计算每列的高度
		gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Runs on every layout pass but sets a size only while the height is still 0. For
				// example, a 1080 px grid with grid_space 8 gives 1080 / 4 - 8 = 262 px cells.
				if(adapter.getItemHeight() == 0){
					final int columnWidth = (gridView.getWidth() / 4) - grid_space;  
		            adapter.setItemHeight(columnWidth);
				}
				
			}
		});
	
	}
	

	
	/*==========================缓存图片=========================*/
	private void initImageViewCon(){
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), "ACertainPersonPicActivity");
		// 内存缓存所占的比例
		cacheParams.setMemCacheSizePercent(0.1f);

		// The ImageFetcher takes care of loading images into our ImageView children
		// asynchronously
		mImageFetcher = new ImageFetcher(this.getApplicationContext());
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	}
	
	/*=============================服务器数据请求=================================*/
	@Override	
	public void onTaskAbort(int taskCode, int errCode, Object data) {
		// No toast is shown once the activity is finishing. Null data gives the generic request
		// error. For task 273, the server's msg from dOnep's CommonResult is shown instead.
		if(!isFinishing()){
			if(data == null){
				CustomToastUtils.makeText(this, R.drawable.failtoast, R.string.requesterr, 200).show();
			}else{
				if(273 == taskCode){
					CommonResult c = (CommonResult) dOnep.getResult();
					Toast t = CustomToastUtils.makeText(this, R.drawable.failtoast, c.msg, 200);
					if(t != null){
						t.show();
					}
				}
			}
		}
	}


	@Override
	public void onTaskDone(int taskCode, Object result) {
		// Task 273 is the delete sent from the long-press dialog; the photo at current is removed
		// locally only after the server reports success.
		if(273 == taskCode){
			CustomToastUtils.makeText(this, R.drawable.successtoast, R.string.del_yet, 200).show();
			isDelete = true;

			data.remove(current);
			adapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// The result has to be set before super finishes the activity, or the caller would not
		// receive it.
		onSetBack();
		super.onBackPressed();
	}

	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.title_bar_left || v.getId() == R.id.leftrel){
			onSetBack();
		}
		
	}
	/**
	 * isDelete is always put in the Intent; the result code is RESULT_OK after a deletion and
	 * RESULT_CANCELED otherwise.
	 */
	private void onSetBack(){
		Intent intent = new Intent();
		intent.putExtra("isDelete", isDelete);
		if(isDelete){
			setResult(RESULT_OK, intent);
		}else{
			setResult(RESULT_CANCELED, intent);
		}
		backPress();
	}
	
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Deletion is offered only when lp.isLogin() is true and user_id equals lp.getUserId().
		// Subtracting 4 skips the blank cells, so position 6 is data index 2. Returning true
		// consumes the long press.
		if(lp.isLogin() && user_id.equals(lp.getUserId())){
			current = position - 4;	//这里是标记删除的位置。
			
			new AlertDialog.Builder(this).setCancelable(false).setMessage(getString(R.string.sure_del_one_pic))
	    	.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
	        })
	        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					newWork_Del(data.get(current), lp.getToken());
					dialog.dismiss();
				}
			}).show();
		}
		return true;
	}
	
	//数据请求
	private void newWork_Del(Personal_Photo_Lists one, String token){
		// A single DeleteOnePics is created on first use with this activity as its callback, then
		// reused with fresh token and id parameters.
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", token);
		param.put("id", one.id);
		
		if(dOnep == null){
			dOnep = new DeleteOnePics(this, true, param);
			dOnep.setCallBack(this);
		}else{
			dOnep.resetParam(param, true);
		}
		dOnep.exe();
	}


	/**
	 * getCount is data.size() + 4, or 0 once data is null; getItem and getItemId return 0 for the
	 * blank cells.
	 */
	private class AInviteAdapter extends BaseAdapter {
		private int mItemHeight;
		private Context mContext;
		private AbsListView.LayoutParams mImageViewLayoutParams;
		private int mNums;
		public AInviteAdapter(Context context) {
			mContext = context;
			mImageViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			mNums = 4;
		}


		public int getItemHeight() {
			return mItemHeight;
		}

		@Override
		public int getCount() {
			return data==null?0:data.size() + mNums;
		}

		@Override
		public Object getItem(int position) {
			return data==null || position < mNums ? 0 : data.get(position-mNums);
		}

		@Override
		public long getItemId(int position) {
			return position < mNums ? 0 : position - mNums;
		}
		
		//加入了空白的item
		@Override
		public int getViewTypeCount(){
			// Two view types keep recycled blank Views from being handed to photo positions, whose
			// branch casts convertView to ImageView.
			return 2;
		}
		@Override
		public int getItemViewType(int position){
			return position < mNums ? 1 : 0; 
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup container) {
			View thatView;
			
			if (position < mNums) {
				if (convertView == null) {
					thatView = new View(mContext);
				}else{
					thatView = convertView;
				}
				
				// Height 0 keeps the four header cells, which fill the first grid row, from taking
				// up any space.
				thatView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
	            return thatView;
			}else{
				ImageView imageView;
				
				if (convertView == null) {
					thatView = new ImageView(mContext); 
					imageView = (ImageView) thatView;
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setLayoutParams(mImageViewLayoutParams);
				} else {
					thatView = convertView; 
					imageView = (ImageView) thatView;
				}
				
				// 确保重新设置的图片有正确的高
				if (imageView.getLayoutParams().height != mItemHeight) {
					// A recycled ImageView may still hold params from before setItemHeight ran, so
					// the current shared params replace them.
					imageView.setLayoutParams(mImageViewLayoutParams);
				}
				
				// grid_item_width becomes the cell height once setItemHeight runs, so images are
				// requested at cell size.
				mImageFetcher.loadImage(data.get(position - mNums).thumb_photo_url, imageView, grid_item_width, grid_item_width, 1, true);
			
				return thatView;
			}
		}
		/**
		 * An unchanged height returns early, so repeated layout passes do not rebind the grid.
		 * Otherwise new params are built and notifyDataSetChanged rebinds the visible cells.
		 */
		public void setItemHeight(int height) {
			if (height == mItemHeight) {
				return;
			}
			mItemHeight = height;
			mImageViewLayoutParams= new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
			grid_item_width = height;
			notifyDataSetChanged();
		}
	}
	
	/*==================点击图片得到大图=================*/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 to 3 are the blank cells and are ignored. The whole list and the data index
		// go to ImageDetailActivity, and currentInt keeps that index for onActivityResult.
		if(position >= 4){
			Intent intent = new Intent(this, ImageDetailActivity.class);
			intent.putExtra("theValueList", data.toArray());
			
			int current = position - 4;
			currentInt = current;
			
			intent.putExtra("isCurrent", current);
			intent.putExtra("picUserId", user_id);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent databack) {
		// Request code 1 is the detail screen. When it returns isDeleteBoo as true, the photo
		// opened there is removed at currentInt.
		if(resultCode == RESULT_OK && requestCode == 1){
			boolean isD = databack.getBooleanExtra("isDeleteBoo", false);
			if(isD){
				isDelete = isD;
				
				data.remove(currentInt);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clears and closes the image cache, turns off the delete request's load dialog and drops
		// references before destruction.
		mImageFetcher.clearCache();
		mImageFetcher.closeCache();
		mImageFetcher = null;
		
		if (dOnep != null) {
			dOnep.setLoadDialog(false);
			dOnep = null;
		}
		lp = null;
		
		gridView = null;
		adapter = null;
		data = null;
		
		super.onDestroy();
		System.gc();
	}
}
