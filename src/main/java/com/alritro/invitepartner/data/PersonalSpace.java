/*
 * Parses a user profile reply. fromJson(String) checks the base result, takes the "data" object
 * and hands it to fromJson(JSONObject). That method copies the scalar fields and then calls
 * initPhotos and initSticky to build the photo and sticky lists. Several fields read keys with
 * other names: nickname comes from "nick_name", local_name from "location" and msg_count from
 * "readed_count".
 */
package com.alritro.invitepartner.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalSpace extends CommonResult{
	
	public String uid;
	public String nickname;
	public String remark;
	public String email;
	public String createttime;
	public String media_type;
	public String tel;
	public String avatar_big;
	public String avatar_mid;
	public String avatar_mini;
	public String like_count;
	public String join_count;
	public String sex;
	public String local_name;
	public String msg_count;
	public String im_count;
	
	/**
	 * Stays null when "user_photos" is missing or empty, because initPhotos creates the list only
	 * when there is at least one element.
	 */
	public List<Personal_Photo> photos;
	
	/**
	 * Follows the same rule as photos, using the "user_stickies" array.
	 */
	public List<Personal_Sticky> pList;
	
	/**
	 * Non-static inner class, so each instance needs an enclosing PersonalSpace; code outside must
	 * write space.new Personal_Photo().
	 */
	public class Personal_Photo {
		
		public String photo_url;
		public String thumb_photo_url;
		
	}
	
	public class Personal_Sticky {
		
		public String sticker_id;
		public String sticker_body;
		public String sticker_create_time;
		public String sticker_starttime;
		public String sticker_start_location;
		public String sticker_location_name;
		
	}
	
	/**
	 * Returns false only for null. Missing keys become empty strings, and the two list helpers run
	 * after the scalar fields are set.
	 */
	public boolean fromJson(JSONObject json) {
		if (json == null) {
			return false;
		}
		this.uid = json.optString("uid");
		this.nickname = json.optString("nick_name");
		this.remark = json.optString("remark");
		this.email = json.optString("email");
		this.createttime = json.optString("createttime");
		this.media_type = json.optString("media_type");
		this.tel = json.optString("tel");
		this.avatar_big =json.optString("avatar_big");
		this.avatar_mid = json.optString("avatar_mid");
		this.avatar_mini = json.optString("avatar_mini");
		this.like_count = json.optString("like_count");
		this.join_count = json.optString("join_count");
		this.sex = json.optString("sex");
		this.local_name = json.optString("location");
		this.msg_count = json.optString("readed_count");
		this.im_count = json.optString("im_count");
		initPhotos(json);
		initSticky(json);
		return true;
	}
	
	private void initPhotos(JSONObject json) {
		// A JSONException from an element that is not an object is swallowed, and photos keeps the
		// items read before it.
		try {
			JSONArray photoArray = json.optJSONArray("user_photos");
			if (photoArray != null && photoArray.length() != 0) {
				this.photos = new ArrayList<Personal_Photo>();
				for (int i=0; i<photoArray.length(); i++) {
					JSONObject oneObj = photoArray.getJSONObject(i);
					if (oneObj != null) {
						Personal_Photo ip = new Personal_Photo();
						ip.thumb_photo_url = oneObj.optString("thumb_photo_url");
						ip.photo_url = oneObj.optString("photo_url");
						this.photos.add(ip);
					}
				}
			}
		} catch (JSONException e) {
			
		}
	}
	
	/**
	 * Mirrors initPhotos for "user_stickies": an element that is not an object stops the loop, and
	 * pList keeps what was read before it.
	 */
	private void initSticky(JSONObject json) {
		try {
			JSONArray stickyArray = json.optJSONArray("user_stickies");
			if (stickyArray != null && stickyArray.length() != 0) {
				this.pList = new ArrayList<Personal_Sticky>();
				for (int i=0; i<stickyArray.length(); i++) {
					JSONObject oneObj = stickyArray.getJSONObject(i);
					if (oneObj != null) {
						Personal_Sticky pk = new Personal_Sticky();
						pk.sticker_id = oneObj.optString("sticker_id");
						pk.sticker_body = oneObj.optString("sticker_body");
						pk.sticker_create_time = oneObj.optString("sticker_create_time");
						pk.sticker_starttime = oneObj.optString("sticker_starttime");
						pk.sticker_start_location = oneObj.optString("sticker_start_location");
						pk.sticker_location_name = oneObj.optString("sticker_location_name");
						this.pList.add(pk);
					}
				}
			}
		} catch (JSONException e) {
			
		}
	}
	
	@Override
	public boolean fromJson(String jsonResultStr) throws JSONException {
		if (super.fromJson(jsonResultStr)) {
			JSONObject json = new JSONObject(jsonResultStr);
			// Replaces the outer object with its "data" member; a missing or non-object "data"
			// returns false even though the base check passed.
			json = json.optJSONObject("data");
			if (json != null) {
				fromJson(json);
				return true;
			}
		}
		
		return false;
	}
}
