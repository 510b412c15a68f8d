/*
 * Shows one image per page of ImageDetailActivity. It loads the image through the host's fetcher
 * at the host's size, and a tap on it toggles the host's bars. A static map holds the live page
 * for each URL, filled in onCreate and emptied in onDestroy, so getInstance finds a page to
 * refresh. The image is first placed once the activity is created, because loading needs both the
 * host and the built view.
 */
package com.alritro.invitepartner.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alritro.invitepartner.R;

import java.util.HashMap;
import java.util.Map;

/**
 * ImageDetailActivity 的一页：按屏幕大小显示一张图，点一下显示或隐藏标题栏和底栏。
 * The live pages are kept by URL, so the activity can refresh a page it has left.
 */
public class ImageDetailFragment extends Fragment {
	private static final String IMAGE_DATA_EXTRA = "extra_image_data";
	/**
	 * One entry per URL: the most recently created page showing it.
	 */
	private static final Map<String, ImageDetailFragment> pages = new HashMap<String, ImageDetailFragment>();
	private String mImageUrl;
	private ImageView mImageView;

	public static Fragment newInstance(String imageUrl) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imageUrl);
		fragment.setArguments(args);
		return fragment;
	}

	/** 这张图的页还在就返回它，否则 null */
	public static ImageDetailFragment getInstance(String imageUrl) {
		return pages.get(imageUrl);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The URL comes from the arguments set in newInstance, so pages must be made through it.
		mImageUrl = getArguments().getString(IMAGE_DATA_EXTRA);
		pages.put(mImageUrl, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (ImageView) v.findViewById(R.id.imageView);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((ImageDetailActivity) getActivity()).refreshTopBottom();
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Here both the view from onCreateView and the host activity exist, so the first load can
		// run.
		refreshImage();
	}

	/** 重新按屏幕大小放上这张图 */
	public void refreshImage() {
		ImageDetailActivity host = (ImageDetailActivity) getActivity();
		// Skipped while detached or before the view is built, for example when getInstance finds a
		// page whose view is gone.
		if (host != null && mImageView != null) {
			host.getImageFetcher().loadImage(mImageUrl, mImageView, host.getWidth(), host.getHeight(), 3, false);
		}
	}

	@Override
	public void onDestroy() {
		// Removes the entry only if it still points to this page, so a newer page for the same URL
		// stays registered.
		if (pages.get(mImageUrl) == this) {
			pages.remove(mImageUrl);
		}
		super.onDestroy();
	}
}
