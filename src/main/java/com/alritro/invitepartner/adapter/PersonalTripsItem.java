/*
 * Builds one list row for a trip photo. The row has a square image area as tall as the screen is
 * wide, then a description or an add-description prompt, then a comment count and up to two
 * comment previews with coloured names. The constructor inflates the layout once and wires each
 * clickable child to the caller's listener. update() rebinds the row and sets visibility, text and
 * margins in every branch, so its result does not depend on what an earlier call left behind.
 * While the image loads, the inner RefreshProgressView posts messages to the handler hd, which
 * shows, advances and hides the round progress bar.
 */
package com.alritro.invitepartner.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.Personal_Trips_Detail_Data;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.img.zc.ImageWorker;
import com.alritro.invitepartner.utils.LocalRelativeLayout;
import com.alritro.invitepartner.utils.OtherBoot;
import com.alritro.invitepartner.utils.RoundProgressBar;

import java.util.List;

public class PersonalTripsItem extends LocalRelativeLayout {
	private Context ctx;
	private TextView per_trip_item_describe;
	private TextView per_trip_item_describein;
	private TextView per_trip_item_re1, per_trip_item_re2;
	private TextView plcount;
	private ImageView per_trip_item_ava, isycx, addtalk;
	private RelativeLayout layoutmart, tripsitemlayout, gressbarlayout;
	private RoundProgressBar refreshpro;
	/**
	 * Image-load callback bound to refreshpro; the same instance is passed to every loadImage call
	 * this row makes.
	 */
	private RefreshProgressView cProgress;

	public PersonalTripsItem(Context context, View.OnClickListener listener) {
		super(context);
		this.ctx = context;

		// Inflated without a parent and then attached with addView, so the row itself is the
		// parent of the whole layout.
		View view = View.inflate(context, R.layout.personspacetripitem2, null);
		tripsitemlayout = (RelativeLayout) view.findViewById(R.id.tripsitemlayout);
		gressbarlayout = (RelativeLayout) view.findViewById(R.id.gressbarlayout);
		per_trip_item_ava = (ImageView) view.findViewById(R.id.per_trip_item_ava);
		per_trip_item_ava.setOnClickListener(listener);
		per_trip_item_describe = (TextView) view.findViewById(R.id.per_trip_item_describe);
		per_trip_item_describe.setOnClickListener(listener);
		per_trip_item_describein = (TextView) view.findViewById(R.id.per_trip_item_describein);
		per_trip_item_describein.setOnClickListener(listener);
		per_trip_item_re1 = (TextView) view.findViewById(R.id.per_trip_item_re1);
		per_trip_item_re2 = (TextView) view.findViewById(R.id.per_trip_item_re2);
		plcount = (TextView) view.findViewById(R.id.plcount);
		addtalk = (ImageView) view.findViewById(R.id.addtalk);
		layoutmart = (RelativeLayout) view.findViewById(R.id.layoutmart);
		isycx = (ImageView) view.findViewById(R.id.isycx);

		per_trip_item_re1.setOnClickListener(listener);
		per_trip_item_re2.setOnClickListener(listener);
		plcount.setOnClickListener(listener);
		addtalk.setOnClickListener(listener);

		refreshpro = (RoundProgressBar) view.findViewById(R.id.refreshpro);
		addView(view);
		// Created only after refreshpro has been looked up, because it captures that bar; update()
		// relies on it being non-null.
		cProgress = new RefreshProgressView(refreshpro);
	}

	/**
	 * A description counts as missing when it is empty or the literal string "null". The previews
	 * show at most the first two entries of album.aList, and album.aList must not be null.
	 * maxWidth is the wrap width given to OtherBoot.wordbreak for each text.
	 */
	public void update(Personal_Trips_Detail_Data album, ImageFetcher mImageFetcher, int position, int screenW, int screenH, int maxWidth, boolean isMine, boolean isTheEnd) {

		// gressbarlayout gets a height of screenW, which makes the image area square at screen
		// width. The same params object is then given to the image view as well.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gressbarlayout.getLayoutParams();
		lp.height = screenW;
		gressbarlayout.setLayoutParams(lp);
		// Click tags hold the list position as an Integer, except on the image view, which gets it
		// as a String; the listener must read each accordingly.
		per_trip_item_re1.setTag(position);
		per_trip_item_re2.setTag(position);
		plcount.setTag(position);
		addtalk.setTag(position);
		per_trip_item_ava.setTag(position + "");
		per_trip_item_ava.setLayoutParams(lp);
		if (!TextUtils.isEmpty(album.url)) {
			per_trip_item_ava.setVisibility(View.VISIBLE);
			mImageFetcher.setImageFadeIn(false);
			// Requests the image at screenW by screenW; cProgress then receives start, progress
			// and end callbacks for this load. With no url the image view is hidden and the
			// progress bar is not touched.
			mImageFetcher.loadImage(album.url, per_trip_item_ava, screenW, screenW, 3, false,true,false,cProgress);
		} else {
			per_trip_item_ava.setVisibility(View.GONE);
		}
		// Three cases. An owner with no description sees the prompt, and the text view is cleared
		// and kept INVISIBLE so it still takes its space. Another user with no description sees
		// neither view. Any real description is wrapped and shown along with isycx.
		if (isMine && (TextUtils.isEmpty(album.description) || "null".equals(album.description))) {
			isycx.setVisibility(View.GONE);
			per_trip_item_describe.setText("");
			per_trip_item_describe.setVisibility(View.INVISIBLE);
			per_trip_item_describein.setVisibility(View.VISIBLE);
		} else if (!isMine && (TextUtils.isEmpty(album.description) || "null".equals(album.description))) {
			isycx.setVisibility(View.GONE);
			per_trip_item_describe.setVisibility(View.GONE);
			per_trip_item_describein.setVisibility(View.GONE);
		} else {
			isycx.setVisibility(View.VISIBLE);
			per_trip_item_describein.setVisibility(View.GONE);
			per_trip_item_describe.setVisibility(View.VISIBLE);
			per_trip_item_describe.setText(OtherBoot.wordbreak(album.description, per_trip_item_describe.getPaint(), maxWidth, true, per_trip_item_describe, ""));
		}

		// The record id and the raw description, which may be null or "null", travel to the click
		// listener as keyed tags on both description views.
		per_trip_item_describe.setTag(R.string.bq_1, album.id);
		per_trip_item_describe.setTag(R.string.bq_2, album.description);
		per_trip_item_describein.setTag(R.string.bq_1, album.id);
		per_trip_item_describein.setTag(R.string.bq_2, album.description);

		plcount.setText(getResources().getString(R.string.personal_detail_to_re, album.comments_count));
		List<Personal_Trips_Detail_Data.Trips_D_Data> dItem = album.aList;
		// With no comments both previews are hidden, and layoutmart gets the longer top margin
		// only when the owner sees the prompt.
		if (dItem.size() == 0) {
			per_trip_item_re1.setVisibility(View.GONE);
			per_trip_item_re2.setVisibility(View.GONE);
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) layoutmart.getLayoutParams();
			if (isMine && (TextUtils.isEmpty(album.description) || "null".equals(album.description))) {
				rl.setMargins(0, (int) this.getResources().getDimension(R.dimen.personal_talk_no_mar_long), 0, 0);
			} else {
				rl.setMargins(0, (int) this.getResources().getDimension(R.dimen.personal_talk_no_mar), 0, 0);
			}
			layoutmart.setLayoutParams(rl);

		} else if (dItem.size() == 1) {
			// With exactly one comment, only the first preview is shown.
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) layoutmart.getLayoutParams();
			rl.setMargins(0, (int) this.getResources().getDimension(R.dimen.personal_talk_has_mar), 0, 0);
			layoutmart.setLayoutParams(rl);
			Personal_Trips_Detail_Data.Trips_D_Data dP = dItem.get(0);
			per_trip_item_re1.setVisibility(View.VISIBLE);
			per_trip_item_re2.setVisibility(View.GONE);
			String str_re1;
			String str_reid = null;
			// A non-empty at_uid other than "null" marks a reply. Example: screen_name "Ann",
			// at_screen_name "Bo", body "hi" give "Ann: @Bo hi". The first span covers 0 to 3,
			// which is "Ann". The mention span starts at "Ann:".length()+1 = 5 and ends at 5 +
			// "@Bo".length() = 8, which is "@Bo".
			if (!TextUtils.isEmpty(dP.at_uid) && !"null".equals(dP.at_uid)) {
				str_re1 = dP.screen_name + ": " + "@" + dP.at_screen_name + " " + dP.body;
				str_reid = "@" + dP.at_screen_name;
			} else {
				str_re1 = dP.screen_name + ": " + dP.body;
			}
			// The span offsets are computed from the unwrapped parts, so they line up only while
			// wordbreak leaves the leading name and mention at the same indices.
			str_re1 = OtherBoot.wordbreak(str_re1, per_trip_item_re1.getPaint(), maxWidth, true, per_trip_item_re1, "");
			SpannableStringBuilder style = new SpannableStringBuilder(str_re1);
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#FFAC1E")), 0, dP.screen_name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			if (str_reid != null) {
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#a3a3a3")), (dP.screen_name + ":").length() + 1, (dP.screen_name + ":").length() + 1 + str_reid.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			}

			per_trip_item_re1.setText(style);
		} else {
			// With two or more comments, only the first two are shown; the rest are only counted
			// in plcount.
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) layoutmart.getLayoutParams();
			rl.setMargins(0, (int) this.getResources().getDimension(R.dimen.personal_talk_has_mar), 0, 0);
			layoutmart.setLayoutParams(rl);
			Personal_Trips_Detail_Data.Trips_D_Data dP = dItem.get(0);
			Personal_Trips_Detail_Data.Trips_D_Data dP1 = dItem.get(1);
			per_trip_item_re1.setVisibility(View.VISIBLE);
			per_trip_item_re2.setVisibility(View.VISIBLE);
			String str_re1;
			String str_reid = null;
			if (!TextUtils.isEmpty(dP.at_uid) && !"null".equals(dP.at_uid)) {
				str_re1 = dP.screen_name + ": " + "@" + dP.at_screen_name + " " + dP.body;
				str_reid = "@" + dP.at_screen_name;
			} else {
				str_re1 = dP.screen_name + ": " + dP.body;
			}
			str_re1 = OtherBoot.wordbreak(str_re1, per_trip_item_re1.getPaint(), maxWidth, true, per_trip_item_re1, "");
			SpannableStringBuilder style = new SpannableStringBuilder(str_re1);
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#FFAC1E")), 0, dP.screen_name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			if (str_reid != null) {
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#a3a3a3")), (dP.screen_name + ":").length() + 1, (dP.screen_name + ":").length() + 1 + str_reid.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			per_trip_item_re1.setText(style);

			// The second preview uses the same "name: @target body" format and span arithmetic as
			// the first.
			String str_re2;
			String str_reid2 = null;
			if (!TextUtils.isEmpty(dP1.at_uid) && !"null".equals(dP1.at_uid)) {
				str_re2 = dP1.screen_name + ": " + "@" + dP1.at_screen_name + " " + dP1.body;
				str_reid2 = "@" + dP1.at_screen_name;
			} else {
				str_re2 = dP1.screen_name + ": " + dP1.body;
			}
			str_re2 = OtherBoot.wordbreak(str_re2, per_trip_item_re1.getPaint(), maxWidth, true, per_trip_item_re1, "");
			SpannableStringBuilder style2 = new SpannableStringBuilder(str_re2);
			style2.setSpan(new ForegroundColorSpan(Color.parseColor("#FFAC1E")), 0, dP1.screen_name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			if (str_reid2 != null) {
				style2.setSpan(new ForegroundColorSpan(Color.parseColor("#a3a3a3")), (dP1.screen_name + ":").length() + 1, (dP1.screen_name + ":").length() + 1 + str_reid2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			per_trip_item_re2.setText(style2);
		}
		// The first preview sits closer to the top only when the owner sees the prompt and there
		// is at least one comment; every other case uses the regular margin.
		if (isMine && (TextUtils.isEmpty(album.description) || "null".equals(album.description)) && dItem.size() != 0) {
			RelativeLayout.LayoutParams lp_t = (RelativeLayout.LayoutParams) per_trip_item_re1.getLayoutParams();
			lp_t.topMargin = (int) this.getResources().getDimension(R.dimen.per_replay_1_m_top_no_des);
			per_trip_item_re1.setLayoutParams(lp_t);
		} else {
			RelativeLayout.LayoutParams lp_t = (RelativeLayout.LayoutParams) per_trip_item_re1.getLayoutParams();
			lp_t.topMargin = (int) this.getResources().getDimension(R.dimen.per_replay_1_m_top);
			per_trip_item_re1.setLayoutParams(lp_t);
		}
		// Only the last row gets bottom padding; other rows are reset to zero so padding from an
		// earlier bind does not stay.
		if (isTheEnd) {
			tripsitemlayout.setPadding(0, 0, 0,getResources().getDimensionPixelSize(R.dimen.main_tab_padding_bottom));

		} else {
			tripsitemlayout.setPadding(0, 0, 0, 0);

		}
	}

	/**
	 * Each callback wraps the bar in a Message with a code (1 start, 2 progress, 3 end) and sends
	 * it to hd, so the bar is changed only inside hd's handleMessage.
	 */
	public class RefreshProgressView implements ImageWorker.ImageWorkerCallBack {

		private RoundProgressBar pBar;
		int defaultInt = 0;
		int fileSize = 0;

		public RefreshProgressView(RoundProgressBar pBar) {
			this.pBar = pBar;
		}

		@Override
		public void onStartWorkCallBack() {
			// Cleared at the start of each load so progress from an earlier image does not carry
			// over.
			defaultInt = 0;
			Message msg = new Message();
			msg.obj = pBar;
			msg.what = 1;

			hd.sendMessage(msg);

		}

		@Override
		public void onEndWorkCallBack() {

			Message msg = new Message();
			msg.obj = pBar;
			msg.what = 3;

			hd.sendMessage(msg);
		}

		@Override
		public void onImageLoadIngCallBack(int fileSize, int currentSize) {

			defaultInt = currentSize;

			Message msg = new Message();
			msg.obj = pBar;
			msg.what = 2;
			// arg1 carries bytes loaded so far and arg2 the total size; handleMessage turns them
			// into a percent.
			msg.arg1 = defaultInt;
			msg.arg2 = fileSize;

			hd.sendMessage(msg);
		}

	}

	// Drives the progress bar on the UI thread: 1 = start, 2 = progress, 3 = end
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			RoundProgressBar pBar;
			pBar = (RoundProgressBar) msg.obj;
			switch (msg.what) {
			case 1:
				// Starts the animation before showing the bar.
				pBar.startCartoom();
				pBar.setVisibility(View.VISIBLE);
				break;
			case 2:
				int fileSize = msg.arg2;
				int currentSize = msg.arg1;
				// Integer percent, truncated: 512 of 2048 gives 25. A fileSize of 0 makes this
				// division throw, and currentSize*100 overflows int above about 21 million.
				int percent = currentSize * 100 / fileSize;
				pBar.onChangeSize(percent);

				break;
			case 3:
				// Hides the bar and then stops its animation, the reverse of case 1.
				pBar.setVisibility(View.GONE);
				pBar.stopCartoom();
				break;
			}
			super.handleMessage(msg);
		}
	};

}
