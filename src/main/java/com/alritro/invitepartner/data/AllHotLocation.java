/*
 * Parses the home screen's hot-location response into rows of up to four location names.
 * CommonResult judges success first. Then each run of four consecutive location_name values in the
 * "data" array is packed into one SearchData.
 */
package com.alritro.invitepartner.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//这是首页的 热门地址
public class AllHotLocation extends CommonResult
{
    public List<SearchData> albumList;

    @Override
    public boolean fromJson(String jsonString) throws JSONException
    {
        // Created before any check, so a failed or empty parse leaves an empty list rather than
        // null.
        albumList = new ArrayList<SearchData>();
        boolean isSuccess = super.fromJson(jsonString);
        if(!isSuccess)
            return false;
        if (!jsonString.trim().startsWith("{"))
            return isSuccess;

        JSONObject jObject = new JSONObject(jsonString);
        JSONArray jsonArray = jObject.optJSONArray("data");
        if(jsonArray == null || jsonArray.length() == 0)
        {
            return isSuccess;
        }
        // 每四个地址放进一个 SearchData
        SearchData sD = null;
        int size = jsonArray.length();
        int allFour = 0;
        for(int i=0; i < size; i++)
        {
            // Index 4 starts the second row: allFour becomes 1 and sD is cleared, and index 8
            // starts the third. With six entries, the second row gets s1 and s2 and leaves s3 and
            // s4 null.
            if(i > 3)
            {
                if(i % 4 == 0)
                {
                    allFour++;
                    sD = null;
                }
            }
            if(null == sD)
            {
                sD = new SearchData();
                albumList.add(sD);
            }
            String str = jsonArray.getJSONObject(i).optString("location_name");
            if(allFour * 4 == i)
                sD.s1 = str;
            else if(allFour * 4 + 1 == i)
                sD.s2 = str;
            else if(allFour * 4 + 2 == i)
                sD.s3 = str;
            else if(allFour * 4 + 3 == i)
                sD.s4 = str;
        }
        return isSuccess;
    }

    public class SearchData
    {
        public String s1;
        public String s2;
        public String s3;
        public String s4;
    }
}
