/*
 * Reads one "locations" string from a JSON object; a null input returns false and leaves the field
 * unset.
 */
package com.alritro.invitepartner.data;

import org.json.JSONException;
import org.json.JSONObject;

public class OneMySubscribe {

	public String locations;

	public boolean fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return false;
		}

		this.locations = json.optString("locations");
		return true;
	}

}
