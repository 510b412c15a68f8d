/*
 * Parses a response whose "data" array holds entries with uid and avatar, and builds two lists
 * from that one array: albumList packs the entries four to a row and albumList_ keeps one object
 * per entry. Parsing goes on only after the base class's fromJson accepts the string. Both lists
 * are recreated on every call, so they are empty rather than stale when that check fails or the
 * array is missing.
 */
package com.alritro.invitepartner.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanSearchList extends CommonResult{
	
	public List<OneItemPlan> albumList;
	public List<OneItemPlan_> albumList_;
	

	@Override
	public boolean fromJson(String json) throws JSONException {
		boolean flag = true;
		albumList = new ArrayList<OneItemPlan>();
		albumList_ = new ArrayList<OneItemPlan_>();
		if (!super.fromJson(json)) {
			flag = false;
		} else if (json.trim().startsWith("{")) {
			JSONObject appObj = new JSONObject(json);
			JSONArray PictureArray = appObj.optJSONArray("data");
			if (!(appObj == null || PictureArray == null || PictureArray.length()==0)){
				int allpics = PictureArray.length();
				int allrows ;
				// Rounds up: 10 entries give 10/4 = 2 plus one for the remainder, so 3 rows, and
				// the last row holds only entries 8 and 9.
				if (allpics % 4 == 0) {
					allrows = allpics / 4;
				} else {
					allrows = allpics / 4 + 1;
				}
				
				// group the entries four per row
				for (int i = 0; i < allrows; i++) {
					OneItemPlan oItem = new OneItemPlan();
					
					// Each slot is filled only if its index exists, so unused slots in the last
					// row keep their defaults; any filled slot sets itemtype to 2.
					if (i * 4 < allpics) {
						oItem.itemtype = 2;
						oItem.uid_1 = PictureArray.getJSONObject(i * 4).optString("uid");
						oItem.avatar_1 = PictureArray.getJSONObject(i * 4).optString("avatar");
					}
					if (i * 4 + 1 < allpics) {
						oItem.itemtype = 2;
						oItem.uid_2 = PictureArray.getJSONObject(i * 4 + 1).optString("uid");
						oItem.avatar_2 = PictureArray.getJSONObject(i * 4 + 1).optString("avatar");
					}
					if (i * 4 + 2 < allpics) {
						oItem.itemtype = 2;
						oItem.uid_3 = PictureArray.getJSONObject(i * 4 + 2).optString("uid");
						oItem.avatar_3 = PictureArray.getJSONObject(i * 4 + 2).optString("avatar");
					}
					if (i * 4 + 3 < allpics) {
						oItem.itemtype = 2;
						oItem.uid_4 = PictureArray.getJSONObject(i * 4 + 3).optString("uid");
						oItem.avatar_4 = PictureArray.getJSONObject(i * 4 + 3).optString("avatar");
					}
					albumList.add(oItem);
				}
				
				for(int j =0 ; j < PictureArray.length(); j ++){
					OneItemPlan_ oi = new OneItemPlan_();
					oi.uid = PictureArray.getJSONObject(j).optString("uid");
					oi.avatar = PictureArray.getJSONObject(j).optString("avatar");
					albumList_.add(oi);
				}
			}
		}
		return flag;
	}
	
	
	
	

}
