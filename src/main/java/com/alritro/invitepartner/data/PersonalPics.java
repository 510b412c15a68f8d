/*
 * Parses the photo list answer. After the base class accepts it, each object of the "data" array
 * becomes one Personal_Photo_Lists in albumList.
 */
package com.alritro.invitepartner.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalPics extends CommonResult{
	/**
	 * 此类用于存储TA的相册 (user/photos)
	 */
	public List<Personal_Photo_Lists> albumList;

	/**
	 * Each photo is parsed by Personal_Photo_Lists ("photo_id", "thumb_url", "photo_url").
	 */
	public boolean fromJson(String jsonResultStr) throws JSONException {
		albumList = new ArrayList<Personal_Photo_Lists>();
		// albumList is already emptied here, so a rejected answer leaves no stale photos.
		if (!super.fromJson(jsonResultStr)) {
			return false;
		}
		// An answer that is not a JSON object, or has no "data" array, still counts as success,
		// with no photos.
		if (!jsonResultStr.trim().startsWith("{")) {
			return true;
		}
		JSONArray sourceInfos = new JSONObject(jsonResultStr).optJSONArray("data");
		if (sourceInfos == null) {
			return true;
		}
		for (int i = 0; i < sourceInfos.length(); i++) {
			Personal_Photo_Lists temp = new Personal_Photo_Lists();
			temp.fromJson(sourceInfos.getJSONObject(i));
			albumList.add(temp);
		}
		return true;
	}
}
