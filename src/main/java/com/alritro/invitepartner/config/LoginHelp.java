/*
 * Keeps the signed-in user's profile fields and a set of UI flags and counters in the shared
 * preferences returned by Configuration.getSharedSetting. Each value also has a static in-memory
 * copy. A getter returns that copy and reads the stored value only while the copy is unset: empty
 * for strings, 0 for counts, false for most flags, -1 for the two lengths. Each setter writes the
 * copy and the store, then commits synchronously. Because the copies are static, every LoginHelp
 * instance in the process sees the same values. Login state comes only from whether a token is
 * present.
 */
package com.alritro.invitepartner.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class LoginHelp {
    /**
     * Used only by getSettings to reach the preferences store; the cached values themselves are
     * static and do not depend on which instance's context is used.
     */
    private Context context;
	/**
	 * The static string caches start null; getters treat null and "" alike as not loaded and go
	 * back to preferences, so a value saved as "" is re-read on every call.
	 */
	private static String token = null;
    private static String userid = null;
    private static String nickname = null;
    private static String avatar_mid = null;
    private static String svatar_bg = null;
    private static String avatar_big = null;
    private static String usex = null;
    private static String media_type = null;
    /**
     * Public, so other code can assign it directly; such an assignment changes only the in-memory
     * copy and is not written to preferences.
     */
    public static String ids = null;
    private static String remark = null;
    private static String join_count = null;
    private static String like_count = null;
    private static String locationName = null;
    private static String createttime = null;
    private static String tel = null;
    private static String unreadMsg = null;
    private static String email = null;
    /**
     * Recomputed from the token on each isLogin call, so its stored value between calls has no
     * effect.
     */
    private static boolean isLogin = false;
    private static String clientId = null;
    private static String iMei = null;
    /**
     * Zero doubles as "not loaded": a stored count of 0 makes every getIcount or getMesIcount call
     * read preferences again.
     */
    private static int iCount = 0;
    private static int iMesCount = 0;
    /**
     * False doubles as "not loaded"; once a getter or setter makes one of these flags true, the
     * getter stops reading preferences until a setter assigns false.
     */
    private static boolean hasNewCount = false;
    private static boolean hasNewConTact = false;
    public static boolean isOndestroy = false;
    public static boolean isSDchange = false;//这个用于判断sd卡な状态变化的时候，默认返回是false
    /**
     * Starts false in memory, but getActivityLocation's stored default is true, so on a store with
     * no saved value the first call returns true.
     */
    public static boolean isCheckLocation;//判断是否可以返回主界面进行重新立即校验位置
    public static boolean isRefrshListView = false;// boo判断是否立即刷新聊天列表
    /**
     * -1 marks "not measured yet" for both lengths, both in memory and as the stored default.
     */
    private static int oneHanZiLeng = -1; // 一个汉字高度
    private static int oneKGleng = -1; // 一个空格高度
    public LoginHelp(Context context) {
        this.context = context;
    }
    public String getToken() {
        // TextUtils.isEmpty is true for null and "", so a missing or empty token triggers a
        // preferences read each time.
        if(TextUtils.isEmpty(token)){
            token = getSettings().getString("IS_FINAL_TOKEN", null);
        }
       return token;
    }

    public String getLocationName() {
        if(TextUtils.isEmpty(locationName)){
            locationName = getSettings().getString("IS_FINAL_LOCNAME", null);
        }
        return locationName;
    }
    public String getUserId() {
        if(TextUtils.isEmpty(userid)){
            userid = getSettings().getString("IS_FINAL_USERID", null);
        }
        return userid;
    }
    public String getNickName() {
        if(TextUtils.isEmpty(nickname)){
            nickname = getSettings().getString("IS_FINAL_NICKNAME", null);
        }
        return nickname;
    }
    public String getSex() {
        if(TextUtils.isEmpty(usex)){
            usex = getSettings().getString("IS_FINAL_SEX", null);
        }
        return usex;
    }
    public String getAvatarBig(){
        if(TextUtils.isEmpty(avatar_big)){
            avatar_big = getSettings().getString("IS_FINAL_AVATAR_BIG", null);
        }
        return avatar_big;
    }
    public String getAvatar() {
        if(TextUtils.isEmpty(avatar_mid)){
            avatar_mid = getSettings().getString("IS_FINAL_AVATAR", null);
        }
        return avatar_mid;
    }
    public String getAvatarBG(){
        if(TextUtils.isEmpty(svatar_bg)){
            svatar_bg = getSettings().getString("IS_FINAL_AVATAR_bg", null);
        }
        return svatar_bg;

    }
    public String getMediaType(){
        if(TextUtils.isEmpty(media_type)){
            media_type = getSettings().getString("IS_FINAL_TYPE", null);
        }
        return media_type;
    }
    public String getRemardk(){
        if(TextUtils.isEmpty(remark)){
            remark = getSettings().getString("IS_FINAL_REMARK", null);
        }
        return remark;
    }
    /**
     * Example: after saveToken(null) the store has no token key, getToken returns null, and this
     * returns false; any non-empty token, even one the server would reject, returns true.
     */
    public boolean isLogin() {
        if(TextUtils.isEmpty(getToken())){
            isLogin = false;
        }else{
            isLogin = true;
        }
		return isLogin;
	}
    /**
     * The fourth and fifth arguments map to different fields: avatarnew goes to avatar_mid under
     * IS_FINAL_AVATAR and avatarminnew goes to svatar_bg under IS_FINAL_AVATAR_bg. All nine keys
     * are written unconditionally. Passing null to putString removes that key, so a null argument
     * erases the previously stored value.
     */
    public void saveLogin(String useridnew,String tokennew,String nicknamenew,String avatarnew,String avatarminnew,String avabignew,String typenew,String sexnew,String remark_n) {
        userid = useridnew;
        token = tokennew;
        nickname = nicknamenew;
        avatar_mid = avatarnew;
        svatar_bg = avatarminnew;
        avatar_big = avabignew;
        usex = sexnew;
        media_type = typenew;
        remark = remark_n;
		SharedPreferences settings = getSettings();
		SharedPreferences.Editor edit = settings.edit();
        edit.putString("IS_FINAL_TOKEN", tokennew);
        edit.putString("IS_FINAL_USERID", useridnew);
        edit.putString("IS_FINAL_NICKNAME", nicknamenew);
        edit.putString("IS_FINAL_AVATAR", avatarnew);
        edit.putString("IS_FINAL_AVATAR_bg", avatarminnew);
        edit.putString("IS_FINAL_TYPE", typenew);
        edit.putString("IS_FINAL_SEX", sexnew);
        edit.putString("IS_FINAL_AVATAR_BIG", avabignew);
        edit.putString("IS_FINAL_REMARK", remark_n);
		// commit writes to disk synchronously on the calling thread, so the values are persisted
		// before this method returns.
		edit.commit();
	}
    public void saveToken(String tokennew){
        token = tokennew;
        SharedPreferences settings = getSettings();
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("IS_FINAL_TOKEN", tokennew);
        edit.commit();
    }
    /**
     * The cached avatar_big is always replaced, but the stored one only when avaBig is non-empty.
     * Example: with a stored big avatar, calling with avaBig "" empties the cache, and the next
     * getAvatarBig reloads the old stored value.
     */
    public void saveAvatar(String min,String avatarnew,String avaBig){
        avatar_mid = avatarnew;
        avatar_big = avaBig;
        SharedPreferences settings = getSettings();
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("IS_FINAL_AVATAR", avatarnew);
        if(!TextUtils.isEmpty(avaBig)){
            edit.putString("IS_FINAL_AVATAR_BIG",avaBig);
        }
        edit.commit();
    }
    /**
     * locationName is written to preferences, and getLocationName reads it back while its cached
     * copy is empty.
     */
    public void saveLocal(String local){
        locationName = local;
        SharedPreferences settings = getSettings();
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("IS_FINAL_LOCNAME", locationName);
        edit.commit();
    }
    /**
     * Stored under "ISBOO" with no static copy, so getLocalThreadBoo always reads preferences and
     * defaults to false.
     */
    public void saveLocalBoo(boolean isSaveBoo){
        SharedPreferences settings = getSettings();
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("ISBOO", isSaveBoo);
        edit.commit();
    }
    public boolean getLocalThreadBoo(){
       return getSettings().getBoolean("ISBOO", false);
    }
    /**
     * Every cached field is overwritten, but avatar, uid and big avatar reach the store only when
     * non-empty, while nickname, sex and remark are always written. Example: uid null sets userid
     * to null, and getUserId then reloads the earlier stored id. The background avatar is not
     * touched.
     */
    public void saveMess(String nicknamenew,String min,String avatarnew,String avabig,String sexnew, String uid,String remark_n){
        nickname = nicknamenew;
        avatar_mid = avatarnew;
        avatar_big = avabig;
        usex = sexnew;
        userid = uid;
        remark = remark_n;
        SharedPreferences settings = getSettings();
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("IS_FINAL_NICKNAME", nicknamenew);
        if(!TextUtils.isEmpty(avatarnew)){
            edit.putString("IS_FINAL_AVATAR", avatarnew);
        }
        if(!TextUtils.isEmpty(uid)){
            edit.putString("IS_FINAL_USERID", uid);
        }
        if(!TextUtils.isEmpty(avabig)){
            edit.putString("IS_FINAL_AVATAR_BIG",avabig);
        }
        edit.putString("IS_FINAL_SEX", sexnew);
        edit.putString("IS_FINAL_REMARK", remark_n);
        edit.commit();
    }
    public void saveNikeName_Sex(String nicknamenew,String sexnew){
        nickname = nicknamenew;
        usex = sexnew;
        SharedPreferences settings = getSettings();
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("IS_FINAL_NICKNAME", nicknamenew);
        edit.putString("IS_FINAL_SEX", sexnew);
        edit.commit();
    }
    /**
     * This overload shares only the name with the profile saveMess. It stores a single flag under
     * IS_FINAL_SAVE, which getSave reads with a default of false.
     */
    public void saveMess(boolean saveLogin){
        SharedPreferences settings = getSettings();
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("IS_FINAL_SAVE", saveLogin);
        edit.commit();
    }
    public boolean getSave(){
        return  getSettings().getBoolean("IS_FINAL_SAVE",false);
    }
	/**
	 * Every key in this class lives in this one store, so key names must stay unique across all
	 * getters and setters.
	 */
	private SharedPreferences getSettings() {
		return Configuration.getSharedSetting(context);
	}
    public void setfirstIn(boolean firstin){
        SharedPreferences settings = getSettings();
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("IS_FINAL_FIRSTIN", firstin);
        edit.commit();
    }
    /**
     * Defaults to true, so a fresh install reports a first launch until setfirstIn(false) has been
     * called.
     */
    public boolean getFirstIn(){
        return getSettings().getBoolean("IS_FINAL_FIRSTIN", true);
    }
    public String getClientID(){
        if(TextUtils.isEmpty(clientId)){
            clientId = getSettings().getString("IS_FINAL_CLIENTID", null);
        }
        return clientId;
    }
    /**
     * Writes the stored value and the static clientId, so getClientID returns the new value at
     * once.
     */
    public void setClientID(String clientId){
        this.clientId = clientId;
        SharedPreferences settings = getSettings();
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("IS_FINAL_CLIENTID", clientId);
        edit.commit();
    }
    public String getIMEI(){
        if(TextUtils.isEmpty(iMei)){
            iMei = getSettings().getString("IS_FINAL_IMEI", null);
        }
        return iMei;
    }
    /**
     * Same as setClientID: the stored value and the cached copy both change, so getIMEI returns
     * the new value.
     */
    public void setImei(String iMei){
        this.iMei = iMei;
        SharedPreferences settings = getSettings();
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("IS_FINAL_IMEI", iMei);
        edit.commit();
    }
    /**
     * The static field is named iCount like the parameter, so this.iCount refers to the static
     * field and the parameter is copied into it.
     */
    public void setConptCount(int iCount){
        this.iCount = iCount;
        SharedPreferences settings = getSettings();
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("IS_FINAL_CONPTREAD", iCount);
        edit.commit();
    }
    /**
     * Example: after setConptCount(0), the cache is 0, so each call reads the stored 0 again and
     * returns it; any non-zero value is served from memory after the first read.
     */
    public int getIcount(){
        if(iCount == 0){
            iCount = getSettings().getInt("IS_FINAL_CONPTREAD", 0);
        }
        return iCount;
    }
    /**
     * Same pattern as setConptCount, but for the message count under its own key.
     */
    public void setConptMesCount(int iCount){
        this.iMesCount = iCount;
        SharedPreferences settings = getSettings();
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("IS_FINAL_CONPTREAD_Mes", iCount);
        edit.commit();
    }
    public int getMesIcount(){
        if(iMesCount == 0){
            iMesCount = getSettings().getInt("IS_FINAL_CONPTREAD_Mes", 0);
        }
        return iMesCount;
    }
    public void setHasNewCount(boolean hasNewCount){
        this.hasNewCount = hasNewCount;
        SharedPreferences settings = getSettings();
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("IS_FINAL_HASNEWCOUNT", hasNewCount);
        edit.commit();
    }
    /**
     * Once true, later calls return true from memory without checking the store, until
     * setHasNewCount(false) resets both.
     */
    public boolean getHasNewCount(){
        if(!hasNewCount){
            hasNewCount = getSettings().getBoolean("IS_FINAL_HASNEWCOUNT", false);
        }
        return hasNewCount;
    }
    public void setHasNewConTact(boolean hasNewConTact){
        this.hasNewConTact = hasNewConTact;
        SharedPreferences settings = getSettings();
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("IS_FINAL_HASNEWCONTACT", hasNewConTact);
        edit.commit();
    }
    public boolean getHasNewConTact(){
        if(!hasNewConTact){
            hasNewConTact = getSettings().getBoolean("IS_FINAL_HASNEWCONTACT", false);
        }
        return hasNewConTact;
    }
    public void setIDS(String ids){
        this.ids = ids;
        SharedPreferences settings = getSettings();
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("IS_FINAL_IDS", ids);
        edit.commit();
    }
    /**
     * A null or empty ids, including one assigned directly to the public field, makes this reload
     * the last value saved through setIDS.
     */
    public String getIDS(){
        if(TextUtils.isEmpty(ids)){
            ids = getSettings().getString("IS_FINAL_IDS", null);
        }
        return ids;
    }
    public boolean getActivityOndestroy(){
        if(!isOndestroy){
            isOndestroy = getSettings().getBoolean("IS_FINAL_ONACTIVITYDESTROY", false);
        }
        return isOndestroy;
    }
    /**
     * The parameter goes to preferences and to the static isOndestroy, so getActivityOndestroy
     * sees the new value at once.
     */
    public void setOnActivityOndestroy(boolean isOndestroy){
        this.isOndestroy = isOndestroy;
        SharedPreferences settings = getSettings();
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("IS_FINAL_ONACTIVITYDESTROY", isOndestroy);
        edit.commit();
    }
    /**
     * Same sentinel pattern as getActivityOndestroy: only a false in-memory value leads to a
     * preferences read.
     */
    public boolean getActivityOnSDC(){
        if(!isSDchange){
            isSDchange = getSettings().getBoolean("IS_FINAL_SDC", false);
        }
        return isSDchange;
    }
    public void setOnActivityOnSDC(boolean isS){
        this.isSDchange = isS;
        SharedPreferences settings = getSettings();
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("IS_FINAL_SDC", isSDchange);
        edit.commit();
    }
    /**
     * Because the stored default is true, this returns true until setOnActivityLocation(false) is
     * called. After that, the in-memory false causes a read on every call, which also returns
     * false.
     */
    public boolean getActivityLocation(){
        if(!isCheckLocation){
            isCheckLocation = getSettings().getBoolean("IS_FINAL_CHECK_LOCATION",true);
        }
        return isCheckLocation;
    }
    public void setOnActivityLocation(boolean isS){
        this.isCheckLocation = isS;
        SharedPreferences settings = getSettings();
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("IS_FINAL_CHECK_LOCATION", isS);
        edit.commit();
    }
    /**
     * Default false; after setOnActivityrefrsh(true), this returns true from memory without a
     * store read.
     */
    public boolean getActivityRefrsh(){
        if(!isRefrshListView){
            isRefrshListView = getSettings().getBoolean("IS_FINAL_Refresh_list",false);
        }
        return isRefrshListView;
    }
    public void setOnActivityrefrsh(boolean isS){
        this.isRefrshListView = isS;
        SharedPreferences settings = getSettings();
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("IS_FINAL_Refresh_list", isS);
        edit.commit();
    }
    /**
     * Returns -1 until setOneHanZiL has stored a measured length; callers must treat -1 as
     * unmeasured.
     */
    public int getOneLH(){
        if(-1 == oneHanZiLeng){
            oneHanZiLeng = getSettings().getInt("isTheOneHanZiL",-1);
        }
        return oneHanZiLeng;
    }
    /**
     * Same as getOneLH, for the length set by setOneKonggeL.
     */
    public int getOneLK(){
        if(-1 == oneKGleng){
            oneKGleng = getSettings().getInt("isTheOneKongGeL",-1);
        }
        return oneKGleng;
    }
    public void setOneHanZiL(int onel){
        this.oneHanZiLeng = onel;
        SharedPreferences settings = getSettings();
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("isTheOneHanZiL", onel);
        edit.commit();
    }
    /**
     * A value of -1 stored here is indistinguishable from unmeasured and makes getOneLK reread
     * preferences each call.
     */
    public void setOneKonggeL(int onel){
        this.oneKGleng = onel;
        SharedPreferences settings = getSettings();
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("isTheOneKongGeL", onel);
        edit.commit();
    }
}
