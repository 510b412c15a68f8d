/*
 * Holds one participant's uid, nickname, sex, three avatar sizes, tel and msg, copied as strings
 * from a JSON object. A null object returns false, and missing keys become empty strings.
 */
package com.alritro.invitepartner.data;

import org.json.JSONObject;

public class Joiners
{
    public String uid;
    public String nickname;
    public String sex;
    public String avatar_big;
    public String avatar_mini;
    public String avatar_mid;
    public String tel;
    public String msg;

    public boolean fromJson(JSONObject jsonObject)
    {
        if (jsonObject == null)
            return false;
        uid = jsonObject.optString("uid");
        nickname = jsonObject.optString("nickname");
        sex = jsonObject.optString("sex");
        avatar_mid = jsonObject.optString("avatar_mid");
        avatar_mini = jsonObject.optString("avatar_mini");
        avatar_big = jsonObject.optString("avatar_big");
        tel = jsonObject.optString("tel");
        msg = jsonObject.optString("msg");
        return true;
    }
}
