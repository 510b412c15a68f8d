/*
 * Fills one search-result row: the constructor inflates the allcontextsitem layout once and keeps
 * its views, and update is then called for each AllSearch record to bind it. update loads the
 * avatar, breaks the sticker text to width, and builds one bracketed line from the start date,
 * start location and comma-separated location names. It also shows the response count when it is
 * positive.
 */
package com.alritro.invitepartner.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.config.DisplayUnit;
import com.alritro.invitepartner.data.AllSearch;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.utils.LocalRelativeLayout;
import com.alritro.invitepartner.utils.OtherBoot;

import java.util.Calendar;
import java.util.Date;

public class AllSearchItem extends LocalRelativeLayout {
	private ImageView item_avatar;
	private TextView nikename, contents,locationname,cCount;
	private int size;
	private String kg;
	private String at_Start;
	
	public AllSearchItem(Context con, OnClickListener clickLitener,boolean fuck,int avaSize) {
		super(con);
		this.size = avaSize;
		kg=con.getResources().getString(R.string.kongge);
		at_Start=con.getResources().getString(R.string.at_start);
		View view = View.inflate(con, R.layout.allcontextsitem, null);
		item_avatar = (ImageView) view.findViewById(R.id.item_avatar);
		item_avatar.setMinimumHeight(avaSize);
		item_avatar.setMaxHeight(avaSize);
		item_avatar.setAdjustViewBounds(false);
		item_avatar.setOnClickListener(clickLitener);
		nikename = (TextView) view.findViewById(R.id.nikename);
		contents=(TextView) view.findViewById(R.id.contents);
		locationname=(TextView) view.findViewById(R.id.locationname);
		cCount=(TextView)view.findViewById(R.id.cCount);
		addView(view);
	}

	/**
	 * kgLength is not read here; wordMaxLength bounds the location line and wordMaxLength2 bounds
	 * the content text, each passed to OtherBoot.wordbreak.
	 */
	public void update(AllSearch album, ImageFetcher mImageFetcher, int index,
			int kgLength, int wordMaxLength,int wordMaxLength2) {
		if (!TextUtils.isEmpty(album.avatar_mid)) {
			mImageFetcher.loadImage(album.avatar_mid, item_avatar,
					size, size, 1, true);
		} else {
			item_avatar.setImageResource(R.drawable.boy);
		}

		// The tag stores the row index so the click listener given to the constructor can tell
		// which row's avatar was pressed.
		item_avatar.setTag(Integer.valueOf(index));
		nikename.setText(album.nickname);
		String contents_strContent=OtherBoot.wordbreak(album.sticker_body,contents.getPaint(),wordMaxLength2,true,contents,"",3);
		contents.setText(contents_strContent);
		
		Date date = new Date();
		Calendar c_start = Calendar.getInstance();
		// sticker_starttime is in seconds, so it is multiplied by 1000 for milliseconds; when it
		// is empty or the literal "null" the date stays at the current time, and a non-numeric
		// value makes parseLong throw.
		if (!TextUtils.isEmpty(album.sticker_starttime) && !"null".equals(album.sticker_starttime)) {
			date.setTime(Long.parseLong(album.sticker_starttime)* 1000);
		}
		c_start.setTime(date);
		// Calendar.MONTH counts from zero, hence the +1 before appending the month and day
		// characters.
		String timeStart=(c_start.get(Calendar.MONTH)+1)+"月"+c_start.get(Calendar.DATE)+"日";
		
		String str_t_c_m = "【"+timeStart+kg+ album.start_location+at_Start+"】";
		
		// number of kg separators that fill the width of one full-width character
		float kLength=DisplayUnit.getTextViewLength(locationname," ");
		float oLength=DisplayUnit.getTextViewLength(locationname,"燕");
		// The ratio is truncated by the int cast; for example a full-width width of 28 px and a
		// space of 7 px gives s = 4, so separator is kg repeated four times.
		int s=(int)(oLength/kLength);
		String separator="";
		for(int sLeng=0;sLeng<s;sLeng++){
			separator+=kg;
		}
		
		String otherL="";
		// Only the whole name is trimmed, not each part; "A,B,C" becomes "A" + separator + "B" +
		// separator + "C", while a name without commas is used as is.
		String[] b=album.location_name.trim().split(",");
		if(b.length>1){
			for(int i=0;i<b.length;i++){
				if(i==b.length-1){
					otherL+=b[i];
				}else{
					otherL+=b[i]+separator;
				}
			}
		}else{
			otherL=album.location_name.trim();
		}
		
		str_t_c_m+=otherL;
		
		str_t_c_m = OtherBoot.wordbreak(str_t_c_m, locationname.getPaint(),
				wordMaxLength, false, locationname, kg);
		locationname.setText(str_t_c_m);
		
		// The count is shown with the 回应 suffix only when it parses above zero; empty or zero
		// hides it with GONE, and a non-numeric value makes parseInt throw.
		if(!TextUtils.isEmpty(album.c_count)){
			if(Integer.parseInt(album.c_count)>0){
				cCount.setText(album.c_count+"回应");
				cCount.setVisibility(View.VISIBLE);
			}else{
				cCount.setVisibility(View.GONE);
			}
		}else{
			cCount.setVisibility(View.GONE);
		}
		
	}

}
