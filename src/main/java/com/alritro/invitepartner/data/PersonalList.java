/*
 * Builds a feed list grouped by date from a reply's "data" array. Each element becomes a
 * OnePersonal, and the first entry of each calendar day is flagged as a date header. A photo entry
 * (type "p") that follows another photo entry on the same day is merged into that earlier entry by
 * comma-joining ids and image URLs. The list is created before any check, so callers get an empty
 * list rather than null when the base check fails or the reply holds nothing.
 */
package com.alritro.invitepartner.data;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalList extends CommonResult{
	
	public List<OnePersonal> albumList;
	
	/**
	 * Raw count of "data" elements taken before merging, so it can exceed albumList.size(); it is
	 * not set when "data" is missing or empty.
	 */
	public int allSize;

	@SuppressLint("SimpleDateFormat")
	public boolean fromJson(String jsonResultStr) throws JSONException {
		albumList = new ArrayList<OnePersonal>();
		if (super.fromJson(jsonResultStr)) {
			// A reply that does not start with '{' after trimming counts as success and yields an
			// empty list.
			if (!jsonResultStr.trim().startsWith("{")) {
				return true;
			}
			JSONObject mJson = new JSONObject(jsonResultStr);
			JSONArray sourceInfos = mJson.optJSONArray("data");
			if (sourceInfos == null || sourceInfos.length() == 0) {

				return true;
			}

			allSize = sourceInfos.length();
			
			String groupDay = "";
			// Index in albumList of the last photo entry added, or -1 after a non-photo entry;
			// only that entry can absorb later photos.
			int i_index = -1;
			
			// This constructor uses the default locale and time zone, so day boundaries follow the
			// device's zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			for (int i = 0; i < sourceInfos.length(); i++) {

				JSONObject oneInfo = sourceInfos.getJSONObject(i);
				OnePersonal temp = new OnePersonal();
				temp.create_time = oneInfo.optString("create_time");
				temp.sid = oneInfo.optString("sid");
				temp.related = oneInfo.optString("related");
				temp.related_avatar = oneInfo.optString("related_avatar");
				temp.type = oneInfo.optString("type");
				temp.id = oneInfo.optString("id");
				temp.content = oneInfo.optString("content");
				
				if (temp.type.equals("p")) {
					// A photo entry's content holds "small,big". With one part, both fields get
					// it: "a.jpg" sets both small and big to "a.jpg".
					String[] parts = temp.content.split(",");
					temp.content_img_small = parts[0];
					temp.content_img_big = parts.length > 1 ? parts[1] : parts[0];
				}
				
				// create_time is in seconds, and multiplying by 1000 gives the milliseconds that
				// format expects; for example, 86400 becomes 86400000.
				String currentTime = sdf
						.format(Long.parseLong(temp.create_time) * 1000L);
				
				// An empty groupDay means this is the first entry, so it always opens a new date
				// header.
				if (TextUtils.isEmpty(groupDay)) {
					
					groupDay = currentTime;
					temp.isHasTimeValue = true;
				} else {
					if (groupDay.equals(currentTime)) {
						temp.isHasTimeValue = false;
						// 同一天的图片合并到前一条图片记录中
						if (temp.type.equals("p") && i_index != -1) {
							
							OnePersonal oPer = albumList.get(i_index);
							
							StringBuffer bf_id = new StringBuffer();
							bf_id.append(oPer.id);
							bf_id.append("," + oneInfo.optString("id"));
							oPer.id = bf_id.toString();
							
							StringBuffer bf_pic = new StringBuffer();
							bf_pic.append(oPer.content_img_small);
							bf_pic.append("," + temp.content_img_small);
							oPer.content_img_small = bf_pic.toString();
							
							StringBuffer bf_pic_big = new StringBuffer();
							bf_pic_big.append(oPer.content_img_big);
							bf_pic_big.append("," + temp.content_img_big);
							oPer.content_img_big = bf_pic_big.toString();
							
							albumList.set(i_index, oPer);
							continue;
						}
					} else {
						groupDay = currentTime;
						temp.isHasTimeValue = true;
					}
				}
				
				// Only a photo entry becomes a merge target. A text entry between two same-day
				// photos resets i_index, so the second photo becomes its own entry without a
				// header.
				if (temp.type.equals("p")) {
					i_index = albumList.size();
				} else {
					i_index = -1;
				}
				albumList.add(temp);

			}
			
			return true;
		}

		return false;
	}
	
}
