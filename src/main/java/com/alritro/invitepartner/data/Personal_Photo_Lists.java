/*
 * Serializable record of one album photo. fromJson fills it from a JSON object, and getters and
 * setters cover three of the four fields.
 */
package com.alritro.invitepartner.data;

import java.io.Serializable;

import org.json.JSONObject;

public class Personal_Photo_Lists implements Serializable{
	/**
	 * 此类用于存储TA的相册相片列表信息
	 */
	private static final long serialVersionUID = 5864425046121103349L;
	public String photo_url, thumb_photo_url, id, description;
	public String getThumb_photo_url() {
		return thumb_photo_url;
	}

	public void setThumb_photo_url(String thumb_photo_url) {
		this.thumb_photo_url = thumb_photo_url;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Personal_Photo_Lists(){
		
	}
	
	/**
	 * Keys differ from field names: "thumb_url" fills thumb_photo_url and "photo_id" fills id.
	 * This method does not touch description.
	 */
	public boolean fromJson(JSONObject json) {
		if (json == null) {
			return false;
		}
		
		this.thumb_photo_url = json.optString("thumb_url");
		this.photo_url = json.optString("photo_url");
		this.id = json.optString("photo_id");
		return true;
	}
}
