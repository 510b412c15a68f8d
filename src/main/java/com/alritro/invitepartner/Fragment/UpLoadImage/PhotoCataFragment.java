/*
 * Shows the photos of one catalog as a list of rows, four thumbnails to a row, under a header
 * view. onSetValue must supply the catalog first, because onStart regroups its photo list into
 * TheItemValue rows that hold four URLs and four selected flags. Each row is drawn by
 * PhotoShowImageCata. A click on one of the four cell layouts toggles that cell through
 * onSelectedOne, which reports the change to the host activity through PhotoShowInteface. The
 * image fetcher's cache is set up in onCreate, flushed in onPause and closed in onDestroy.
 */
package com.alritro.invitepartner.Fragment.UpLoadImage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.img.zc.ImageCache;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.img.zc.Utils_4_Image;

import java.util.ArrayList;
import java.util.List;

public class PhotoCataFragment extends Fragment implements View.OnClickListener {

	private List<TheItemValue> rows;
	private ListView listView;
	private AInviteAdapter1 adapter_list;

	private ImageFetcher mImageFetcher;

	private static final String TAG = "PhotoAllFragment";

	private PhotoShowInteface photoShowInterface;
	/**
	 * Index of this catalog, passed to the host with each list and data notification.
	 */
	private int allPosition;
	private PhotoAllFragment.CurrentData currentData;

	private View headerView;
	private int ava_big_size;

	/**
	 * Camera folder path; onClickPhoto compares the catalog title against it.
	 */
	private String sdCardURI;

	@Override
	public void onDestroy() {
		// The image cache is closed before the fetcher reference is dropped.
		photoShowInterface = null;
		listView = null;
		adapter_list = null;
		headerView = null;
		rows = null;
		currentData = null;

		mImageFetcher.closeCache();
		mImageFetcher = null;
		super.onDestroy();
	}

	/**
	 * Must run before onStart, which reads currentData.da to build the rows.
	 */
	public void onSetValue(PhotoAllFragment.CurrentData cD, int pos) {
		currentData = cD;
		this.allPosition = pos;
	}

	public void atRemoveItemSelected(int pos) {
		// Turns a flat photo index into a row and a 1-based column; for example, 6 gives row 1,
		// column 3. The flag is only ever cleared here. An index past the last row is skipped, but
		// the list still redraws.
		int row = pos / 4;
		int column = pos % 4 + 1;

		if (rows != null && rows.size() > row) {
			TheItemValue tVa = rows.get(row);
			if (column == 1) {
				tVa.isSelectVisible1 = false;
			} else if (column == 2) {
				tVa.isSelectVisible2 = false;
			} else if (column == 3) {
				tVa.isSelectVisible3 = false;
			} else if (column == 4) {
				tVa.isSelectVisible4 = false;
			}
			rows.set(row, tVa);
		}

		adapter_list.notifyDataSetChanged();

	}

	/**
	 * One list row: four photo URLs and their selected flags. Slots past the end of the photo list
	 * stay null and false.
	 */
	public class TheItemValue {
		public String item1;
		public String item2;
		public String item3;
		public String item4;

		public boolean isSelectVisible1;
		public boolean isSelectVisible2;
		public boolean isSelectVisible3;
		public boolean isSelectVisible4;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host is kept only when it implements PhotoShowInteface; every selection change is
		// reported to it.
		if (getActivity() instanceof PhotoShowInteface) {
			photoShowInterface = (PhotoShowInteface) getActivity();
		}

		sdCardURI = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/DCIM/Camera/";

		ava_big_size = getResources()
				.getDimensionPixelSize(R.dimen.planitemavatar);

		// 图片加载器
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				getActivity(), TAG);

		cacheParams.setMemCacheSizePercent(0.1f); // Set memory cache to 10% of
													// app memory

		mImageFetcher = new ImageFetcher(getActivity());
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(),
				cacheParams);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.photo_show_listview, container,
				false);
		headerView = inflater.inflate(R.layout.post_photo_header_inv, null,
				false);

		initView(v);
		return v;
	}

	@SuppressLint("NewApi")
	private void initView(View v) {
		listView = (ListView) v.findViewById(R.id.photo_listview);
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);

		// Over-scroll is turned off only when hasGingerbread reports true.
		if (Utils_4_Image.hasGingerbread()) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headerView);

		adapter_list = new AInviteAdapter1();

		listView.setAdapter(adapter_list);
	}

	@Override
	public void onStart() {
		// Rows are rebuilt from currentData on every start, so the flags follow the catalog data
		// rather than earlier local toggles.
		rows = new ArrayList<TheItemValue>();

		int allLength = currentData.da.size();
		int count;
		// Ceiling division by 4: for example, 10 photos make 3 rows, and the last row holds two.
		if (allLength % 4 == 0) {
			count = allLength / 4;
		} else {
			count = allLength / 4 + 1;
		}

		for (int j = 0; j < count; j++) {
			TheItemValue oItem = new TheItemValue();
			// Each slot is filled only while its flat index j * 4 + k is inside the list, which
			// leaves the trailing slots of the last row empty.
			if (j * 4 < allLength) {
				oItem.item1 = currentData.da.get(j * 4).url_;
				oItem.isSelectVisible1 = currentData.da.get(j * 4).isSelected;
			}

			if (j * 4 + 1 < allLength) {
				oItem.item2 = currentData.da.get(j * 4 + 1).url_;
				oItem.isSelectVisible2 = currentData.da.get(j * 4 + 1).isSelected;
			}

			if (j * 4 + 2 < allLength) {
				oItem.item3 = currentData.da.get(j * 4 + 2).url_;
				oItem.isSelectVisible3 = currentData.da.get(j * 4 + 2).isSelected;
			}

			if (j * 4 + 3 < allLength) {
				oItem.item4 = currentData.da.get(j * 4 + 3).url_;
				oItem.isSelectVisible4 = currentData.da.get(j * 4 + 3).isSelected;
			}
			rows.add(oItem);
		}
		adapter_list.notifyDataSetChanged();
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the early-exit flag that onPause sets on the fetcher.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	private class AInviteAdapter1 extends BaseAdapter {

		public int getCount() {
			return rows == null ? 0 : rows.size();
		}

		public Object getItem(int position) {
			return rows == null ? 0 : rows.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View cache, ViewGroup viewGroup) {
			PhotoShowImageCata item;

			// Recycled row views are reused; new ones are built with this fragment and the large
			// avatar size passed in.
			if (cache == null) {
				item = new PhotoShowImageCata(getActivity(),
						PhotoCataFragment.this, false, ava_big_size);
			} else {
				item = (PhotoShowImageCata) cache;
			}

			item.update(rows.get(position), mImageFetcher, position);
			return item;
		}
	}

	/**
	 * The column runs 1 to 4. row * 4 + column - 1 is the inverse of
	 * atRemoveItemSelected; for example, row 2, column 2 gives 9. Each toggle updates the model
	 * flag, the check mark, the view's selected state, and the listeners together.
	 */
	private void onSelectedOne(ImageView iv, View v, int row, int column) {
		TheItemValue tV = rows.get(row);

		if (column == 1) {
			if (tV.isSelectVisible1) {
				tV.isSelectVisible1 = false;
				iv.setVisibility(View.GONE);
				v.setSelected(false);
				onClickPhoto(tV.item1, false, row * 4 + column - 1);
			} else {
				tV.isSelectVisible1 = true;
				iv.setVisibility(View.VISIBLE);
				v.setSelected(true);
				onClickPhoto(tV.item1, true, row * 4 + column - 1);
			}
		} else if (column == 2) {
			if (tV.isSelectVisible2) {
				tV.isSelectVisible2 = false;
				iv.setVisibility(View.GONE);
				v.setSelected(false);
				onClickPhoto(tV.item2, false, row * 4 + column - 1);
			} else {
				tV.isSelectVisible2 = true;
				iv.setVisibility(View.VISIBLE);
				v.setSelected(true);
				onClickPhoto(tV.item2, true, row * 4 + column - 1);
			}
		} else if (column == 3) {
			if (tV.isSelectVisible3) {
				tV.isSelectVisible3 = false;
				iv.setVisibility(View.GONE);
				v.setSelected(false);
				onClickPhoto(tV.item3, false, row * 4 + column - 1);
			} else {
				tV.isSelectVisible3 = true;
				iv.setVisibility(View.VISIBLE);
				v.setSelected(true);
				onClickPhoto(tV.item3, true, row * 4 + column - 1);
			}

		} else if (column == 4) {
			if (tV.isSelectVisible4) {
				tV.isSelectVisible4 = false;
				iv.setVisibility(View.GONE);
				v.setSelected(false);
				onClickPhoto(tV.item4, false, row * 4 + column - 1);
			} else {
				tV.isSelectVisible4 = true;
				iv.setVisibility(View.VISIBLE);
				v.setSelected(true);
				onClickPhoto(tV.item4, true, row * 4 + column - 1);
			}
		}

		rows.set(row, tV);

	}

	@Override
	public void onClick(final View v) {
		// Each cell layout carries its row in the photo_tag1 tag and its column in photo_tag2; the
		// check mark is looked up inside the clicked layout.
		if (v.getId() == R.id.item_avatar1_layout) {
			onSelectedOne((ImageView) v.findViewById(R.id.click_image1), v,
					Integer.parseInt(v.getTag(R.string.photo_tag1).toString()),
					Integer.parseInt(v.getTag(R.string.photo_tag2).toString()));
		} else if (v.getId() == R.id.item_avatar2_layout) {
			onSelectedOne((ImageView) v.findViewById(R.id.click_image2), v,
					Integer.parseInt(v.getTag(R.string.photo_tag1).toString()),
					Integer.parseInt(v.getTag(R.string.photo_tag2).toString()));
		} else if (v.getId() == R.id.item_avatar3_layout) {
			onSelectedOne((ImageView) v.findViewById(R.id.click_image3), v,
					Integer.parseInt(v.getTag(R.string.photo_tag1).toString()),
					Integer.parseInt(v.getTag(R.string.photo_tag2).toString()));
		} else if (v.getId() == R.id.item_avatar4_layout) {
			onSelectedOne((ImageView) v.findViewById(R.id.click_image4), v,
					Integer.parseInt(v.getTag(R.string.photo_tag1).toString()),
					Integer.parseInt(v.getTag(R.string.photo_tag2).toString()));
		}
	}

	/**
	 * Notifies the host in a fixed order: first the list change with the photo URL, then the data
	 * change, then the header change.
	 */
	private void onClickPhoto(String value, boolean isSelected, int pos) {
		atNotiList(value, isSelected, pos);
		atNotiBase(isSelected, pos);

		// The header is told only for the camera catalog, that is, when the title equals the
		// camera path, ignoring case.
		if (currentData != null
				&& currentData.da_Title.equalsIgnoreCase(sdCardURI)) {
			atNotiHeader(isSelected, pos);
		}
	}

	private void atNotiList(String value, boolean isSelected, int pos) {
		photoShowInterface.atNotiListViewChange(value, isSelected, pos,
				allPosition);
	}

	private void atNotiBase(boolean isSelected, int pos) {
		photoShowInterface.atNotiAllChangeDATA(isSelected, pos, allPosition);
	}

	private void atNotiHeader(boolean isSelected, int pos) {
		photoShowInterface.atNotiAllChangeHeader(isSelected, pos);
	}

}
