/*
 * Parses a response whose "data" array lists places, putting each location_name string into
 * albumList. For each element, fromJson(String) calls the JSONObject overload, which stores the
 * name in loc, and then appends loc. The two calls must stay in that order.
 */
package com.alritro.invitepartner.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CateGoryData extends CommonResult
{
    public List<String> albumList;
    private String loc;

    @Override public boolean fromJson(String jsonString) throws JSONException
    {
        albumList = new ArrayList<String>();
        boolean isSuccess = super.fromJson(jsonString);
        if (!isSuccess)
            return false;
        if (!jsonString.trim().startsWith("{"))
            return isSuccess;

        JSONObject jObject = new JSONObject(jsonString);
        JSONArray jsonArray = jObject.optJSONArray("data");
        if (jsonArray == null || jsonArray.length() == 0)
        {
            return isSuccess;
        }
        int size = jsonArray.length();
        for (int i = 0; i < size; i++)
        {
            JSONObject obj = jsonArray.getJSONObject(i);
            fromJson(obj);
            albumList.add(loc);
        }
        return isSuccess;

    }

    public boolean fromJson(JSONObject jsonObject)
    {
        if (jsonObject == null)
            return false;
        // A missing name is stored as an empty string; loc keeps the last element's value after
        // parsing.
        loc = jsonObject.optString("location_name");
        return true;
    }

}
