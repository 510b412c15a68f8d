/*
 * Process-wide app settings. initConfig creates the working directories, turns on the image disk
 * cache and caches the app's SharedPreferences. The getters also create that cache lazily if
 * initConfig has not run yet.
 */
package com.alritro.invitepartner.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.alritro.common.DiskHelper;

import com.alritro.invitepartner.img.ImageCache;

public class Configuration {
	
	private static SharedPreferences settings;
	
	public static String NO_LOCATION;
	public static boolean isFirstIN;
	
	public static void initConfig(Context context) {
		// create work path
		DiskHelper.createDirectory(Constants.Paht.InvitePartner);
		DiskHelper.createDirectory(Constants.Paht.DOWNLOAD);
		DiskHelper.createDirectory(Constants.Paht.PIC_CAMERA_TEMP);
		// set disk cache enable
		ImageCache.setDiskCacheEnable(Constants.Paht.InvitePartner);	
		// Using the application context keeps the static field from holding on to the calling
		// activity.
		settings = context.getApplicationContext().getSharedPreferences(
				Constants.Shareds.SharedStaticSetting, Context.MODE_PRIVATE);
	}
	
	
	public static void clearsAll(){
		// Flushes cached images before their directory is deleted.
		ImageCache.instance().flush();
		DiskHelper.deleteFile(Constants.Paht.InvitePartner);
	}
	
	public static SharedPreferences getSharedSetting(Context context){
		if(settings ==null ){
			settings = context.getApplicationContext().getSharedPreferences(
					Constants.Shareds.SharedStaticSetting, Context.MODE_PRIVATE);
		}
		return settings;
	}
	
	public static boolean getIsFirst(Context context){
		if(settings ==null ){
			settings = context.getApplicationContext().getSharedPreferences(
					Constants.Shareds.SharedStaticSetting, Context.MODE_PRIVATE);
		}
		// The default of true makes a missing key count as a first launch. Writing false with
		// commit right after makes every later call return false.
		isFirstIN =settings.getBoolean(Constants.Shareds.IsFinalFirst, true);
		if(isFirstIN){
			SharedPreferences.Editor mEditor = settings.edit();
			mEditor.putBoolean(Constants.Shareds.IsFinalFirst, false);
			mEditor.commit();
		}
		return isFirstIN;
	}
	
}
