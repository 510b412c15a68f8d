/*
 * Interface fields are implicitly public static final, so these serve as app-wide constants. They
 * cover request codes, the preferences file name and keys, storage paths, fragment tags and extras
 * keys.
 */
package com.alritro.invitepartner.config;

import android.os.Environment;

public interface Constants {

    public int REQUEST_SIZE= 30;
	public int SPLASH_DELAY  = 1500;
	/**
	 * Holds 24 entries: "1" to "12" twice in a row.
	 */
	public String[] str_Y = new String[] {"1", "2", 
		"3", "4", "5", "6", "7", "8",
		"9", "10", "11", "12"
		,"1", "2","3", "4", "5", "6", "7", "8",
	    "9", "10", "11", "12"
		};
 
    public interface ActivityResult{
    	int Com_To_Register =1;
    }
    /**
     * Request codes passed to startActivityForResult. Each value in this group is distinct, so
     * onActivityResult can tell the flows apart. CAMERA and GALLERY are used by
     * CameraAndGalleryHelper.
     */
    public interface ACTION { 
    	int CAMERA = 1;
    	
    	int GALLERY =2;
    	
    	int WRITE_TO_COMMENT = 3; 
    	
    	int WRITE_TO_FEEDBACK = 4; 
    	
    	int WRITE_TO_CONVERSATION = 5;  
    	
    	int ADD_OR_EDIT_ALBUM = 6;  
    	
    	int EDIT_PICTURE = 7;
    	
    	int IMAGE_FILTERS = 8; 
    	
    	int GOOGLE_MAP = 9; 
    	
    	int EDIT_PROFILE = 16; 
    }
    
	public interface AvatarShorOrGone {
		int KEY_FIRSTPAGE = 1;
		int KEY_SECONDPAGE = 2;
		int KEY_LAYOUT_ID = 3; 
		}
	
    /**
     * SharedStaticSetting names the preferences file that Configuration opens, and IsFinalFirst is
     * the first-launch flag it reads and then clears.
     */
    public interface Shareds {
		String SharedStaticSetting= "SHARED_STATIC_SETTING";
		String IsFinalFirst = "IS_FINAL_FIRST"; 
		String IsFinalId = "IS_FINAL_ID";
	}
	
	public interface Paht {
		/**
		 * Evaluated once, when the interface is first initialized, so a later change of external
		 * storage state is not reflected. Every directory string below ends with "/", so callers
		 * append a file name directly.
		 */
		String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
		/**
		 * Configuration enables the image disk cache on this directory, and clearsAll deletes it.
		 */
		String InvitePartner = SDCARD +"/InvitePartner/pics/"; 
		String FILTER_CACHE = SDCARD + "/InvitePartner/filterscache/"; 
		String PROJECT = SDCARD + "/InvitePartner/";
		String PIC_CAMERA_TEMP = SDCARD + "/InvitePartner/camera/";
		String SOUND_TRACK_TEMP = SDCARD + "/InvitePartner/sounds/";
		String DOWNLOAD = SDCARD + "/InvitePartner/download/";
	}
	
	public interface FragmentValue {
		String IS_FINAL_MYREPLAYS = "IS_FINAL_MY_REPLAY";
		String IS_FINAL_ALLCONTENTS = "IS_FINAL_ALLCONTENTS";
		String IS_FINAL_MYSTICKY = "IS_FINAL_MYSTICKY";
		String IS_FINAL_MESSAGES = "IS_FINAL_MESSAGES";
		String IS_FINAL_SETTINGS = "IS_FINAL_SETTINGS";
		String IS_FINAL_INVITEPARTNER = "IS_FINAL_INVITEPARTNER";
		String IS_FINAL_LOGINOUTSET = "IS_FINAL_LOGINOUTSET";
		
		String IS_FINAL_ALLCONTENTS2 = "IS_FINAL_ALLCONTENTS2";
		String IS_FINAL_SETTINGS2 = "IS_FINAL_SETTINGS2";
		String IS_FINAL_SETTINGS_MESSAGE = "IS_FINAL_SETTINGS_MESSAGE";
		String IS_FINAL_INTERESTS = "IS_FINAL_INTERESTS";
		
		String IS_FINAL_INVITEPARTNER_Q = "IS_FINAL_INVITEPARTNER_Q";
		String IS_FINAL_SIGNUP = "IS_FINAL_SIGNUP";
		String IS_FINAL_8264 = "IS_FINAL_8264";
		
	}
	
	public interface isLogin {
		String IsFinalUserId = "IS_FINAL_USERID";
		String IsFinalImei = "IS_FINAL_IMEI";
		String IsFinalNickName = "IS_FINAL_NICKNAME";
		String IsFinalAvatar = "IS_FINAL_AVATAR";
		String IsFinalLocName = "IS_FINAL_LOCNAME";
		String IsFinalClientId = "IS_FINAL_CLIENTID";
		String IsFinalToken = "IS_FINAL_TOKEN";
		String IsFinalType = "IS_FINAL_TYPE";
		String IsFinalhasNewCount = "IS_FINAL_HASNEWCOUNT";
		String IsFinalhasNewConTact = "IS_FINAL_HASNEWCONTACT";
		String IsFinalSave = "IS_FINAL_SAVE";
		String IsFinalConptRead = "IS_FINAL_CONPTREAD";
		String IsFinalConptReadMes = "IS_FINAL_CONPTREAD_Mes";
		String IsFinalAvatarBig = "IS_FINAL_AVATAR_BIG";
		String IsFinalSex = "IS_FINAL_SEX";
		String IsFinalFirstIn = "IS_FINAL_FIRSTIN";
		String IsFinalids = "IS_FINAL_IDS";
		String IsFinalAvatarBG = "IS_FINAL_AVATAR_bg";
		String IsFinalRemark = "IS_FINAL_REMARK";
		String IsFinalonactivitydestroy = "IS_FINAL_ONACTIVITYDESTROY";
	}
	
	public interface EventCode {
		int Code_GoTo_SticktyDetail = 1;
		int Code_GoTo_PersonalDetail = 2;
		int Code_GoTo_ChatRoom = 3;
		int Code_GoTo_SearchContacts = 4;
		int Code_GoTo_MatchFitStickty = 5;
		
	}
	
	public interface EventStation {
		/**
		 * Pull-to-refresh states; the values start at 2.
		 */
		int PULL_TO_REFRESH = 2;
		int RELEASE_TO_REFRESH = 3;
		int REFRESHING = 4;
	}
	
	public interface FragmentIntent {
		String per_user_text = "PER_USER_TEXT";
		String per_user_id = "PER_USER_ID";
		String per_user_token = "PER_USER_TOKEN";
		String GoTo_MatchFit_Stickty_id = "GOTO_MATCHFIT_STICKTY_ID";
		String GoTo_MatchFit_Stickty_boolean = "GOTO_MATCHFIT_STICKTY_BOOLEAN";
	}
	
	public interface Fragment{
		String FRAGMENT_PERSONAL_SPACE = "FRAGMENT_PERSONAL_SPACE";
		String FRAGMENT_INVITE_DETAIL = "FRAGMENT_INVITE_DETAIL";
		String FRAGMENT_CHAT_ROOM = "FRAGMENT_CHAT_ROOM";
	}
	
}
