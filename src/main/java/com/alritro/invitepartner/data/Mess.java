/*
 * Holds one message record and fills it from a JSON object. The "type" key feeds msg_type, and
 * every other field takes the key of the same name.
 */
package com.alritro.invitepartner.data;

import org.json.JSONObject;

public class Mess
{
    public String id;
    public String msg_type;
    public String avatar;
    public String ref_cid;
    public String readed;
    public String ref_content;
    public String content;
    public String sid;

    public String uid;
    public String cid;
    public String create_time;
    public String screen_name;
    public String pid;

    /**
     * Returns false only for null; absent keys become empty strings. Flags such as readed stay
     * strings, so callers compare them as text rather than numbers.
     */
    public boolean fromJson(JSONObject jsonObject)
    {
        if (jsonObject == null)
            return false;

        id = jsonObject.optString("id");
        msg_type = jsonObject.optString("type");
        avatar = jsonObject.optString("avatar");
        ref_cid = jsonObject.optString("ref_cid");
        readed = jsonObject.optString("readed");
        ref_content = jsonObject.optString("ref_content");
        content = jsonObject.optString("content");
        sid = jsonObject.optString("sid");

        uid = jsonObject.optString("uid");
        ref_cid = jsonObject.optString("ref_cid");
        cid = jsonObject.optString("cid");
        create_time = jsonObject.optString("create_time");
        screen_name = jsonObject.optString("screen_name");
        pid = jsonObject.optString("pid");
        return true;
    }

}
