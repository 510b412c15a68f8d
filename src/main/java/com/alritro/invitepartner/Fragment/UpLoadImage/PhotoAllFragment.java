/*
 * Lists the device's images grouped by folder, under a header strip of up to seven camera photos
 * and a tile that opens the camera. When the view is first created, onLoadImage reads every
 * external MediaStore image and storageData groups each one by its folder. Each folder is sorted
 * newest first, and the camera folder's first seven images fill the header slots. Selection state
 * lives in ItemUrl.isSelected and HeaderData.isSelected. Header taps, camera results and the
 * public onChosePhotoClick overloads change it, and changes are reported to the host through
 * PhotoShowInteface.
 */
package com.alritro.invitepartner.Fragment.UpLoadImage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.img.zc.ImageCache;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.img.zc.Utils_4_Image;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoAllFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	private static final String TAG = "PhotoAllFragment";
	
	/**
	 * Built by the adapter, one row per entry in data_, with headerView added above the rows.
	 */
	private ListView listView;
	/**
	 * Inflated apart from the list layout and added to listView as its header. It holds the
	 * capture tile and the seven header photo slots.
	 */
	private View headerView;
	
	private ImageView item_avatar1;
	private ImageView post_header_img1, post_header_img2, post_header_img3, post_header_img4, post_header_img5, post_header_img6, post_header_img7;
	private RelativeLayout item_avatar_layout, item_avatar1_layout, item_avatar2_layout, item_avatar3_layout, item_avatar4_layout, item_avatar5_layout, item_avatar6_layout, item_avatar7_layout;
	private ImageView click_image1, click_image2, click_image3, click_image4, click_image5, click_image6, click_image7; 
	/**
	 * One CurrentData per folder, in the order each folder first appears in the MediaStore query.
	 * It stays null until the first load, and it outlives view recreation.
	 */
	private List<CurrentData> data_;
	/**
	 * Header slots in display order, at most seven. Slot i is drawn into post_header_img(i+1) and
	 * its overlay click_image(i+1).
	 */
	private List<HeaderData> data_header_default;
	
	private AInviteAdapter1 adapter_list;
	private ImageFetcher mImageFetcher;
	private PhotoShowInteface photoShowInterface;
	/**
	 * MediaStore row made before the camera starts. It is saved in the instance state so
	 * onActivityResult can still find it if the fragment is recreated while the camera is open.
	 */
	private Uri photoUri ;
	/**
	 * sdCardUri is the primary storage camera folder with a trailing slash, set on the first
	 * storageData call. Images found under extCardCameraDir are filed under sdCardUri instead.
	 */
	private String sdCardUri, extCardCameraDir;
	/**
	 * Index in data_ of the camera folder, or -1 until onLoadImage finds it or onActivityResult
	 * creates it.
	 */
	private int currentDCIMCamare = -1;
	/**
	 * Pixel sizes for header thumbnails (big) and list row thumbnails (small), read from dimension
	 * resources in onCreate.
	 */
	private int ava_big_size, ava_small_size;
	
	/**
	 * Sets the flag on item currentPos of folder countPos. Both indexes must be in range, since
	 * only a null data_ is tolerated. The header view is not redrawn.
	 */
	public void onChosePhotoClick(boolean isSelected, int currentPos, int countPos){
			if (data_ == null) {
				return;
			}
			CurrentData cuDB = data_.get(countPos);
			ItemUrl iU = cuDB.da.get(currentPos);
			iU.isSelected = isSelected;
			data_.set(countPos, cuDB);
		}
	/**
	 * Sets the flag on header slot pos. A null list or an index past its end is ignored, and the
	 * header is not redrawn.
	 */
	public void onChosePhotoClick(boolean isSelected, int pos) {
		if (data_header_default == null || data_header_default.size() <= pos) {
			return ;
		}
		HeaderData hData = data_header_default.get(pos);
		hData.isSelected = isSelected;
	}
	
	/**
	 * Finds value by path. In each folder, the first item with that path gets isSelected set to
	 * false. In the header, the first matching slot takes isSelected, and the header is redrawn.
	 */
	public void onChosePhotoClick(boolean isSelected, String value) {
		if (data_ != null) {
			for (int i = 0; i < data_.size(); i++) {
				CurrentData cuDB = data_.get(i);
				for (int j = 0; j < cuDB.da.size(); j++) {
					ItemUrl iU = cuDB.da.get(j);
					if (iU.url_.equals(value)) {
						iU.isSelected = false;
						data_.set(i, cuDB);
						break;
					}
				}
			}
		}
		
		if (data_header_default != null) {
			for (int i = 0; i < data_header_default.size(); i++) {
				if (data_header_default.get(i).uriStr.equals(value)) {
					HeaderData hda = data_header_default.get(i);
					hda.isSelected = isSelected;
					data_header_default.set(i, hda);
					refresHeaderView();
					break;
				}
			}
		}
	}

	/**
	 * Drops references and closes the fetcher's cache. mImageFetcher is null afterwards, so
	 * nothing may load images once this has run.
	 */
	@Override
	public void onDestroy() {
		photoShowInterface = null;
		listView = null;
		adapter_list = null;
		headerView = null;
		data_ = null;
		data_header_default = null;
		mImageFetcher.closeCache();
		mImageFetcher = null;
		super.onDestroy();
	}

	/**
	 * Restores photoUri first, before any camera result is delivered. The host becomes the
	 * listener only if it implements PhotoShowInteface; otherwise photoShowInterface stays null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		if (getActivity() instanceof PhotoShowInteface) {
			photoShowInterface = (PhotoShowInteface) getActivity();
		}
		ava_big_size = getResources().getDimensionPixelSize(R.dimen.planitemavatar);
		ava_small_size = getResources().getDimensionPixelSize(R.dimen.photo_show_img);
		
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), "PhotoAllFragment");
		// Asks ImageCache to use 0.20 as its memory cache share, under the cache name
		// "PhotoAllFragment".
		cacheParams.setMemCacheSizePercent(0.20f);
		mImageFetcher = new ImageFetcher(getActivity());
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.photo_show_listview, container, false);
		// Inflated with no parent because ListView.addHeaderView attaches it itself.
		headerView = inflater.inflate(R.layout.post_photo_header, null, false);
		initView(v);
		// data_ survives when only the view is rebuilt, so MediaStore is queried only when there
		// is no data yet. Otherwise the header is just redrawn from the kept slots.
		if (data_ == null) {
			onLoadImage();
		} else {
			refresHeaderView();
		}
		return v;
	}
	@SuppressLint("NewApi")
	private void initView(View v) {
		listView = (ListView) v.findViewById(R.id.photo_listview);
		listView.setOnItemClickListener(this);
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		if (Utils_4_Image.hasGingerbread()) {
			listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}
		// The header must be added before setAdapter, which ListView on older platform versions
		// requires.
		listView.addHeaderView(headerView);
		
		initHeaderView();
		
		adapter_list = new AInviteAdapter1();
		listView.setAdapter(adapter_list);
	}
	
	/**
	 * Finds the header views and wires clicks. item_avatar_layout and item_avatar1 start the
	 * camera. The seven slot layouts carry tags "1" to "7", which onClick turns back into slot
	 * numbers.
	 */
	private void initHeaderView() {
		item_avatar_layout = (RelativeLayout) headerView.findViewById(R.id.item_avatar_layout);
		item_avatar_layout.setOnClickListener(this);
		
		item_avatar1 = (ImageView) headerView.findViewById(R.id.item_avatar1);
		post_header_img1 = (ImageView) headerView.findViewById(R.id.post_header_img1);
		post_header_img2 = (ImageView) headerView.findViewById(R.id.post_header_img2);
		post_header_img3 = (ImageView) headerView.findViewById(R.id.post_header_img3);
		post_header_img4 = (ImageView) headerView.findViewById(R.id.post_header_img4);
		post_header_img5 = (ImageView) headerView.findViewById(R.id.post_header_img5);
		post_header_img6 = (ImageView) headerView.findViewById(R.id.post_header_img6);
		post_header_img7 = (ImageView) headerView.findViewById(R.id.post_header_img7);
	
		
		item_avatar1_layout = (RelativeLayout) headerView.findViewById(R.id.item_avatar1_layout);
		item_avatar2_layout = (RelativeLayout) headerView.findViewById(R.id.item_avatar2_layout);
		item_avatar3_layout = (RelativeLayout) headerView.findViewById(R.id.item_avatar3_layout);
		item_avatar4_layout = (RelativeLayout) headerView.findViewById(R.id.item_avatar4_layout);
		item_avatar5_layout = (RelativeLayout) headerView.findViewById(R.id.item_avatar5_layout);
		item_avatar6_layout = (RelativeLayout) headerView.findViewById(R.id.item_avatar6_layout);
		item_avatar7_layout = (RelativeLayout) headerView.findViewById(R.id.item_avatar7_layout);
		
		click_image1 = (ImageView) headerView.findViewById(R.id.click_image1);
		click_image2 = (ImageView) headerView.findViewById(R.id.click_image2);
		click_image3 = (ImageView) headerView.findViewById(R.id.click_image3);
		click_image4 = (ImageView) headerView.findViewById(R.id.click_image4);
		click_image5 = (ImageView) headerView.findViewById(R.id.click_image5);
		click_image6 = (ImageView) headerView.findViewById(R.id.click_image6);
		click_image7 = (ImageView) headerView.findViewById(R.id.click_image7);
		
		item_avatar1.setOnClickListener(this);
		
		item_avatar1_layout.setOnClickListener(this);
		item_avatar2_layout.setOnClickListener(this);
		item_avatar3_layout.setOnClickListener(this);
		item_avatar4_layout.setOnClickListener(this);
		item_avatar5_layout.setOnClickListener(this);
		item_avatar6_layout.setOnClickListener(this);
		item_avatar7_layout.setOnClickListener(this);
		
		item_avatar1_layout.setTag("1");
		item_avatar2_layout.setTag("2");
		item_avatar3_layout.setTag("3");
		item_avatar4_layout.setTag("4");
		item_avatar5_layout.setTag("5");
		item_avatar6_layout.setTag("6");
		item_avatar7_layout.setTag("7");
	}
	
	/**
	 * Posts to hd instead of drawing inline, so the redraw runs later on the handler's looper and
	 * sees every change made before it.
	 */
	private void refresHeaderView(){
		hd.sendEmptyMessage(0);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler hd = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Slot i loads its path into post_header_img(i+1) as a square of ava_big_size and
			// syncs its overlay. Slots past index 6 have no view and are skipped, and an empty
			// path is still passed to loadImage.
			for (int i = 0; i < data_header_default.size(); i++) {
				if (i == 0) {
					mImageFetcher.loadImage(data_header_default.get(i).uriStr, post_header_img1, ava_big_size, ava_big_size, 3, true, false, false);
					onRefreshImageBG(data_header_default.get(i).isSelected, item_avatar1_layout, click_image1);
				} else if (i == 1) {
					mImageFetcher.loadImage(data_header_default.get(i).uriStr, post_header_img2, ava_big_size, ava_big_size, 3, true, false, false);
					onRefreshImageBG(data_header_default.get(i).isSelected, item_avatar2_layout, click_image2);
				} else if (i == 2) {
					mImageFetcher.loadImage(data_header_default.get(i).uriStr, post_header_img3, ava_big_size, ava_big_size, 3, true, false, false);
					onRefreshImageBG(data_header_default.get(i).isSelected, item_avatar3_layout, click_image3);
				} else if (i == 3) {
					mImageFetcher.loadImage(data_header_default.get(i).uriStr, post_header_img4, ava_big_size, ava_big_size, 3, true, false, false);
					onRefreshImageBG(data_header_default.get(i).isSelected, item_avatar4_layout, click_image4);
				} else if (i == 4) {
					mImageFetcher.loadImage(data_header_default.get(i).uriStr, post_header_img5, ava_big_size, ava_big_size, 3, true, false, false);
					onRefreshImageBG(data_header_default.get(i).isSelected, item_avatar5_layout, click_image5);
				}else if (i == 5) {
					mImageFetcher.loadImage(data_header_default.get(i).uriStr, post_header_img6, ava_big_size, ava_big_size, 3, true, false, false);
					onRefreshImageBG(data_header_default.get(i).isSelected, item_avatar6_layout, click_image6);
				}else if (i == 6) {
					mImageFetcher.loadImage(data_header_default.get(i).uriStr, post_header_img7, ava_big_size, ava_big_size, 3, true, false, false);
					onRefreshImageBG(data_header_default.get(i).isSelected, item_avatar7_layout, click_image7);
				}
			}
		};
	};
	
	private void onLoadImage() {
		// managedQuery with a null projection returns every column of every external image, in the
		// provider's default order.
		Cursor cursor_ = getActivity().managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		if(cursor_.moveToFirst()) {
		    do {
		        String path = cursor_.getString(cursor_.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
		        String name = cursor_.getString(cursor_.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME));
		        String createTime = cursor_.getString(cursor_.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED));
		        // The folder is the path with the display name removed. For example,
		        // "/sdcard/DCIM/Camera/a.jpg" with name "a.jpg" gives "/sdcard/DCIM/Camera/".
		        storageData(path, path.replace(name, ""), createTime);
		    } while (cursor_.moveToNext());
		}
		
		// A cursor from managedQuery belongs to the activity, which handles it over its lifecycle.
		// This code closes it itself only below Ice Cream Sandwich.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			cursor_.close();
		}
		List<ItemUrl> da_db = null;
		if (data_ == null) {
			data_ = new ArrayList<PhotoAllFragment.CurrentData>();
		}
		for (int i = 0; i < data_.size(); i++) {
			CurrentData cd = data_.get(i);
			List<ItemUrl> da_ = cd.da;
			
			// Sorts each folder newest first with ComparatorItem. The folder whose title matches
			// sdCardUri, ignoring case, becomes the header source, and its index is kept in
			// currentDCIMCamare.
			ComparatorItem comparator = new ComparatorItem();
			Collections.sort(da_, comparator);
			//刷新defultView
			if (cd.da_Title.equalsIgnoreCase(sdCardUri)) {
				da_db = da_;
				currentDCIMCamare = i;
			}
		}
		
		// Runs only when a camera folder exists. data_header_default was created by storageData
		// and is appended to here.
		if (da_db != null) {
			int j;
			if (da_db.size() - 1 < 0) {
				j = 0;
			} else {
				j = da_db.size() - 1;
			}
			
			// Always makes seven slots; those past the folder's last index get "". Example: 3
			// photos give j = 2, so slots 0 to 2 take the three newest paths and slots 3 to 6 are
			// empty.
			for (int i = 0; i < 7; i++) {
				HeaderData header = new HeaderData();
				if (i > j) {
					header.uriStr = "";
				} else {
					header.uriStr = da_db.get(i).url_;
				}
				data_header_default.add(header);
			}
			
			refresHeaderView();
		}
	}
	
	/**
	 * Files one image under its folder, creating both lists on first use. Each call scans data_
	 * for the folder title, so the folder count sets the cost per image.
	 */
	private void storageData(String filePath, String dataUrl, String createTime) {
	    if (data_ == null) {
	    	data_ = new ArrayList<PhotoAllFragment.CurrentData>();
		}
	    
	    if (data_header_default == null) {
	    	data_header_default = new ArrayList<HeaderData>();
		}
	    
	    if (TextUtils.isEmpty(sdCardUri)) {
			sdCardUri = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
			extCardCameraDir = "/storage/extSdCard/DCIM/Camera/";
		}
	    
	    // Merges the external card camera folder into the primary one.
	    // "/storage/extSdCard/DCIM/Camera/" becomes sdCardUri, so both land in the same
	    // CurrentData.
	    if (extCardCameraDir.equals(dataUrl)) {
	    	dataUrl = sdCardUri;
		}
	    
		int index = -1;
		for (int i = 0; i < data_.size(); i++) {
			CurrentData cD = data_.get(i);
			if (cD.da_Title.equals(dataUrl)) {
				index = i;
				break;
			}
		}
		
		// String.split drops trailing empty strings. For example, "/sdcard/DCIM/Camera/" gives
		// ["", "sdcard", "DCIM", "Camera"], so the last element, "Camera", becomes da_Name.
		String[] fileP = dataUrl.split("/");
		if (index != -1) {
			CurrentData cDD = data_.get(index);
			ItemUrl iU = new ItemUrl();
			iU.url_ = filePath;
			iU.createTime = createTime;
			cDD.da.add(iU);
			data_.set(index, cDD);
			
		} else {
			CurrentData add_ =new CurrentData();
			// addString creates the folder's list. A new folder's da is null until this call.
			add_.addString(filePath, createTime);
			add_.da_Title = dataUrl;
			add_.da_Name = fileP[(fileP.length - 1 < 0)?0:fileP.length - 1];
			data_.add(add_);
		}
	}
	
	/**
	 * One row per folder, showing the folder's first image (its newest after sorting), its name
	 * and its image count.
	 */
	private class AInviteAdapter1 extends BaseAdapter {

		@Override
		public int getCount() {
			return  (data_==null)?0:data_.size();
		}

		@Override
		public Object getItem(int position) {
			return (data_==null)?0:data_.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View cache, ViewGroup parent) {
			
			PhotoShowImageAll item;
			// A recycled row is reused as PhotoShowImageAll, the only row type this adapter
			// builds.
			if (cache == null) {
				item = new PhotoShowImageAll(getActivity(), PhotoAllFragment.this, false, ava_small_size);
			}else {
				item = (PhotoShowImageAll) cache;
			}
			// Each folder must hold at least one item here. onActivityResult adds the photo to a
			// new camera folder before it notifies the list.
			String uri = data_.get(position).da.get(0).url_;
			item.update(uri, data_.get(position).da_Name, data_.get(position).da.size(), mImageFetcher);
			return item;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.item_avatar1 || v.getId() == R.id.item_avatar_layout) {
			// Capture runs only with external storage mounted. An empty MediaStore row is inserted
			// first, and its Uri is passed as the camera's output target, so the photo is written
			// into that row.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
				ContentValues values = new ContentValues(); 
				photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values); 
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri); 
				startActivityForResult(intent, 1); 
		    } 
		}else if (v.getId() == R.id.item_avatar1_layout || v.getId() ==  R.id.item_avatar2_layout 
				|| v.getId() ==  R.id.item_avatar3_layout || v.getId() ==  R.id.item_avatar4_layout
				|| v.getId() ==  R.id.item_avatar5_layout || v.getId() ==  R.id.item_avatar6_layout
				|| v.getId() ==  R.id.item_avatar7_layout) {
			// Tags "1".."7" were set in initHeaderView; a tag is usable only when the header list
			// holds at least that many entries and that slot has a photo.
			int tag = Integer.parseInt(v.getTag().toString());
			if (data_header_default != null && data_header_default.size() >= tag
					&& !TextUtils.isEmpty(data_header_default.get(tag - 1).uriStr)) {
				clickHeaderImage(v, tag);
			}
		}
	}
	
	/**
	 * All seven branches do the same thing for their slot. Each flips the selection, the overlay
	 * and the view's selected state, and mirrors the change into the camera folder item at the
	 * same index. It then tells the host the path, the new state, the slot index and the camera
	 * folder index.
	 */
	private void clickHeaderImage(View v, int tag) {
		if (tag == 1) {
			// Using the slot index as the item index relies on slot i showing element i of the
			// camera list. Loading fills the slots in list order, and a capture puts the new photo
			// at the front of both.
			if (data_header_default.get(tag - 1).isSelected) {
				click_image1.setVisibility(View.GONE);
				v.setSelected(false);
				data_header_default.get(tag - 1).isSelected = false;
				onChosePhotoClick(false, tag - 1, currentDCIMCamare);
				// The host must implement PhotoShowInteface by now, because the listener is called
				// without a null check.
				photoShowInterface.atNotiListViewChange(data_header_default.get(tag - 1).uriStr, false, tag - 1, currentDCIMCamare);
			} else {
				click_image1.setVisibility(View.VISIBLE);
				v.setSelected(true);
				data_header_default.get(tag - 1).isSelected = true;
				onChosePhotoClick(true, tag - 1, currentDCIMCamare);
				photoShowInterface.atNotiListViewChange(data_header_default.get(tag - 1).uriStr, true, tag - 1, currentDCIMCamare);
			}
		}else if (tag == 2) {
			if (data_header_default.get(tag - 1).isSelected) {
				click_image2.setVisibility(View.GONE);
				v.setSelected(false);
				data_header_default.get(tag - 1).isSelected = false;
				onChosePhotoClick(false, tag - 1, currentDCIMCamare);
				photoShowInterface.atNotiListViewChange(data_header_default.get(tag - 1).uriStr, false, tag - 1, currentDCIMCamare);
			} else {
				click_image2.setVisibility(View.VISIBLE);
				v.setSelected(true);
				data_header_default.get(tag - 1).isSelected = true;
				onChosePhotoClick(true, tag - 1, currentDCIMCamare);
				photoShowInterface.atNotiListViewChange(data_header_default.get(tag - 1).uriStr, true, tag - 1, currentDCIMCamare);
			}
		}else if (tag == 3) {
			if (data_header_default.get(tag - 1).isSelected) {
				click_image3.setVisibility(View.GONE);
				v.setSelected(false);
				data_header_default.get(tag - 1).isSelected = false;
				onChosePhotoClick(false, tag - 1, currentDCIMCamare);
				photoShowInterface.atNotiListViewChange(data_header_default.get(tag - 1).uriStr, false, tag - 1, currentDCIMCamare);
			} else {
				click_image3.setVisibility(View.VISIBLE);
				v.setSelected(true);
				data_header_default.get(tag - 1).isSelected = true;
				onChosePhotoClick(true, tag - 1, currentDCIMCamare);
				photoShowInterface.atNotiListViewChange(data_header_default.get(tag - 1).uriStr, true, tag - 1, currentDCIMCamare);
			}
		}else if (tag == 4) {
			if (data_header_default.get(tag - 1).isSelected) {
				click_image4.setVisibility(View.GONE);
				v.setSelected(false);
				data_header_default.get(tag - 1).isSelected = false;
				onChosePhotoClick(false, tag - 1, currentDCIMCamare);
				photoShowInterface.atNotiListViewChange(data_header_default.get(tag - 1).uriStr, false, tag - 1, currentDCIMCamare);
			} else {
				click_image4.setVisibility(View.VISIBLE);
				v.setSelected(true);
				data_header_default.get(tag - 1).isSelected = true;
				onChosePhotoClick(true, tag - 1, currentDCIMCamare);
				photoShowInterface.atNotiListViewChange(data_header_default.get(tag - 1).uriStr, true, tag - 1, currentDCIMCamare);
			}
		}else if (tag == 5) {
			if (data_header_default.get(tag - 1).isSelected) {
				click_image5.setVisibility(View.GONE);
				v.setSelected(false);
				data_header_default.get(tag - 1).isSelected = false;
				onChosePhotoClick(false, tag - 1, currentDCIMCamare);
				photoShowInterface.atNotiListViewChange(data_header_default.get(tag - 1).uriStr, false, tag - 1, currentDCIMCamare);
			} else {
				click_image5.setVisibility(View.VISIBLE);
				v.setSelected(true);
				data_header_default.get(tag - 1).isSelected = true;
				onChosePhotoClick(true, tag - 1, currentDCIMCamare);
				photoShowInterface.atNotiListViewChange(data_header_default.get(tag - 1).uriStr, true, tag - 1, currentDCIMCamare);
			}
		}else if (tag == 6) {
			if (data_header_default.get(tag - 1).isSelected) {
				click_image6.setVisibility(View.GONE);
				v.setSelected(false);
				data_header_default.get(tag - 1).isSelected = false;
				onChosePhotoClick(false, tag - 1, currentDCIMCamare);
				photoShowInterface.atNotiListViewChange(data_header_default.get(tag - 1).uriStr, false, tag - 1, currentDCIMCamare);
			} else {
				click_image6.setVisibility(View.VISIBLE);
				v.setSelected(true);
				data_header_default.get(tag - 1).isSelected = true;
				onChosePhotoClick(true, tag - 1, currentDCIMCamare);
				photoShowInterface.atNotiListViewChange(data_header_default.get(tag - 1).uriStr, true, tag - 1, currentDCIMCamare);
			}
		}else if (tag == 7) {
			if (data_header_default.get(tag - 1).isSelected) {
				click_image7.setVisibility(View.GONE);
				v.setSelected(false);
				data_header_default.get(tag - 1).isSelected = false;
				onChosePhotoClick(false, tag - 1, currentDCIMCamare);
				photoShowInterface.atNotiListViewChange(data_header_default.get(tag - 1).uriStr, false, tag - 1, currentDCIMCamare);
			} else {
				click_image7.setVisibility(View.VISIBLE);
				v.setSelected(true);
				data_header_default.get(tag - 1).isSelected = true;
				onChosePhotoClick(true, tag - 1, currentDCIMCamare);
				photoShowInterface.atNotiListViewChange(data_header_default.get(tag - 1).uriStr, true, tag - 1, currentDCIMCamare);
			}
		}
	}
	
	/**
	 * Keeps the slot's selected state and its check overlay in step: both on, or both off.
	 */
	private void onRefreshImageBG(boolean isSelected, View v, ImageView iv) {
		if (isSelected) {
			v.setSelected(true);
			iv.setVisibility(View.VISIBLE);
		} else {
			v.setSelected(false);
			iv.setVisibility(View.GONE);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions count header rows, so they are subtracted to make position 0 the
		// first folder. A tap on the header gives a negative value and is ignored.
		int titlecount = listView.getHeaderViewsCount();
		if (titlecount > 0) {
			position -= titlecount;
		}
		
		
		if (position < 0) {
			return;
		}
		
		if (photoShowInterface != null) {
			CurrentData cD = data_.get(position);
			photoShowInterface.onChoseItemValue(cD, position);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK deletes the placeholder row inserted in onClick, so no empty
		// entry stays in MediaStore.
		if (resultCode != Activity.RESULT_OK){ 
			getActivity().getContentResolver().delete(photoUri, null, null); 
		} else { 
			String img_path = null; 
			ContentResolver cr = getActivity().getContentResolver();
			Cursor cursor = cr.query(photoUri, null, null, null, null);
			cursor.moveToFirst();
			
			if (cursor != null) { 
				// Takes the second column of the captured row as the image path.
				img_path = cursor.getString(1);
				cursor.close();
			}
			
			if (data_header_default == null) {
				data_header_default = new ArrayList<HeaderData>();
			}
			
			// Keeps at most seven slots: when full, the last is dropped before the new photo goes
			// to the front. For example, slots A to G become N, A to F.
			if (data_header_default.size() == 7) {
				data_header_default.remove(data_header_default.size() - 1);
			}
		
			HeaderData hData = new HeaderData();
			hData.uriStr = img_path;
			hData.isSelected = true;
			data_header_default.add(0, hData);
			
			// With no camera folder yet, an empty one is appended and its index recorded, so the
			// new photo has a folder to join.
			if (currentDCIMCamare < 0) {
				CurrentData camera = new CurrentData();
				camera.da = new ArrayList<ItemUrl>();
				camera.da_Title = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
				camera.da_Name = "Camera";
				data_.add(camera);
				currentDCIMCamare = data_.size() - 1;
			}
			
			photoShowInterface.atNotiListViewChange(img_path, true, 0, currentDCIMCamare);
			refresHeaderView();
			
			// The new item has no createTime. It goes to the front of the camera folder, matching
			// header slot 0, and the list rows are then refreshed.
			ItemUrl iU = new ItemUrl();
			iU.isSelected = true;
			iU.url_ = img_path;
			
			CurrentData cD = data_.get(currentDCIMCamare);
			cD.da.add(0, iU);
			adapter_list.notifyDataSetChanged();
		}
	}

	/**
	 * Orders ItemUrl by createTime, newest first, comparing the strings from MediaStore's modified
	 * date. If either value is empty, the pair counts as equal.
	 */
	public class ComparatorItem implements java.util.Comparator<Object> {

		@Override
		public int compare(Object arg0, Object arg1) {
			ItemUrl user0 = (ItemUrl) arg0;
			ItemUrl user1 = (ItemUrl) arg1;
			int flag = 0 ;
			
			if (!TextUtils.isEmpty(user1.createTime) && !TextUtils.isEmpty(user0.createTime)) {
				// Comparing strings matches numeric order only when both hold the same number of
				// digits, for example "1400000000" after "1300000000".
				flag = user1.createTime.compareTo(user0.createTime);
			} 

			return flag;
		}
		
		/**
		 * A plain overload outside Comparator<Object> that orders strings ascending.
		 */
		public int compare(String arg0, String arg1) {
			return arg0.compareTo(arg1);
		}
	}

	/**
	 * Orders strings in descending natural order by swapping the arguments.
	 */
	public class ComparatorString implements java.util.Comparator<String> {

		@Override
		public int compare(String arg0, String arg1) {
			return arg1.compareTo(arg0);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Clears the fetcher's exit-early flag that onPause sets.
		mImageFetcher.setExitTasksEarly(false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Sets the exit-early flag and flushes the fetcher's cache while the fragment is paused.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}
	
	/**
	 * One folder. da_Title is the folder path with a trailing slash and is the key used for
	 * grouping. da_Name is its last path segment, shown in the row.
	 */
	public class CurrentData {
		public List<ItemUrl> da;
		public boolean isGridViewHas;
		public String da_Title;
		public String da_Name;

		/**
		 * Creates da on first use and appends one image with its path and modified-time string.
		 */
		public void addString(String addVaue, String createTime) {
				if (da == null) {
					da = new ArrayList<ItemUrl>();
				}
				ItemUrl iU = new ItemUrl();
				iU.url_ = addVaue;
				iU.createTime = createTime;
				da.add(iU);
			}
	}
	
	/**
	 * One image: its absolute path, its modified-time string used for sorting, and its selection
	 * flag.
	 */
	public class ItemUrl {
		public String url_;
		public String createTime;
		public boolean isSelected;
	}
	
	/**
	 * One header slot: an image path, or "" when the slot is empty, and its selection flag.
	 */
	public class HeaderData {
		public boolean isSelected;
		public String uriStr;
	}

}
