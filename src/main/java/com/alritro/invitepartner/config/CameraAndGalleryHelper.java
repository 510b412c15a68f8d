/*
 * Static helpers that launch the system image picker or the camera through startActivityForResult.
 * They use the GALLERY and CAMERA request codes from Constants, so the result returns to the
 * calling Activity or Fragment's onActivityResult. Camera launches need mounted external storage
 * and give the camera a target location. The caller must keep that returned location to find the
 * captured image afterwards.
 */
package com.alritro.invitepartner.config;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.widget.Toast;

import com.alritro.invitepartner.R;

import java.io.File;

public class CameraAndGalleryHelper {

	/**
	 * 跳相册
	 */
	public static void toGallery(Fragment activity) {
		Intent local_intent= new Intent(Intent.ACTION_GET_CONTENT, null);
		local_intent.setType("image/*");
		local_intent.addCategory(Intent.CATEGORY_OPENABLE);
		activity.startActivityForResult(local_intent, Constants.ACTION.GALLERY);
	}	
	
	public static Uri toCameraFile(Activity activity) 
	{
		Uri uri = null;
		// Without mounted external storage nothing is started and null is returned.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// Inserts an empty image row, so the camera writes the photo to that row's content
			// Uri.
			uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);  
			activity.startActivityForResult(intent, Constants.ACTION.CAMERA);
			
		}
		return uri;
	}
	
	
	/**
	 * 跳相机
	 */
	public static String toCamera(Fragment activity) {
		String localFile = null;
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = Environment.MEDIA_MOUNTED.equals(state);
		// When storage is unmounted this only shows a toast and returns null, so callers must
		// handle a null path.
		if (!mExternalStorageAvailable) {
			Toast toast = Toast.makeText(activity.getActivity(), R.string.alert_sdcard_unavailable, Toast.LENGTH_SHORT);
			toast.show();
		} else {
			// The target file name is chosen before launch; the returned path is where the photo
			// will be once the CAMERA result arrives.
			localFile = genericPath(activity.getActivity());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri = Uri.fromFile(new File(localFile));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			activity.startActivityForResult(intent, Constants.ACTION.CAMERA);
		}
		return localFile;
	}
	
	
	/**
	 * 跳相册
	 */
	public static void toGallery(Activity activity) {
		Intent local_intent_ = new Intent(Intent.ACTION_GET_CONTENT, null);
		local_intent_.setType("image/*");
		local_intent_.addCategory(Intent.CATEGORY_OPENABLE);
		activity.startActivityForResult(local_intent_,
				Constants.ACTION.GALLERY);
	}

	/**
	 * 跳相机
	 */
	public static String toCamera(Activity activity) {
		String localFile = null;
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = Environment.MEDIA_MOUNTED
				.equals(state);
		if (!mExternalStorageAvailable) {
			Toast toast = Toast.makeText(activity,
					R.string.alert_sdcard_unavailable,
					Toast.LENGTH_SHORT);
			toast.show();
		} else {
			localFile = genericPath(activity);
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri = Uri.fromFile(new File(localFile));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			activity.startActivityForResult(intent,
					Constants.ACTION.CAMERA);
		}
		return localFile;
	}
	
	private static String genericPath(Context context){
		Time t = new Time();
		t.setToNow();
		// PIC_CAMERA_TEMP ends with a slash. format2445 renders the current local time as a
		// compact stamp to the second, so two captures within the same second get the same name.
		return Constants.Paht.PIC_CAMERA_TEMP + t.format2445() + ".jpeg";
	}
}
