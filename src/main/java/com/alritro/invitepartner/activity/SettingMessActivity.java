/*
 * Runs a settings screen whose rows open profile editing, password editing, feedback, a cache
 * clear, a version check and a logout. Each row and the title-bar back icon share one click
 * handler that branches on the view id. Each start refreshes which rows are visible from the
 * inherited login state `lp`. A tap on the update row starts a `VersionCheckTask` stored in
 * `task`; its callbacks show a toast or a version dialog, and the abort callback reads `task`
 * again for the error message. Leaving the screen goes through `backPress`, which always reports
 * `RESULT_CANCELED`.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.config.Configuration;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.data.VersionData;
import com.alritro.invitepartner.img.zc.Utils_4_Image;
import com.alritro.invitepartner.request.VersionCheckTask;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.CustomerScrollView;
import com.alritro.invitepartner.utils.VersionCheckDialog;
import com.umeng.fb.UMFeedbackService;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SettingMessActivity extends DefaultActivity implements View.OnClickListener, TaskCallBack, VersionCheckDialog.OnActionListener{

	private ImageView title_bar_left;
	private RelativeLayout editl;
	private RelativeLayout xggezl;
	private RelativeLayout gxlayout;
	private RelativeLayout yjlayout;
	private RelativeLayout geilayout;
	private RelativeLayout cllayout;
	private RelativeLayout xgmima;
	private Button loginout;
	private VersionCheckTask task;
	private CustomerScrollView pullDownView;
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any `findViewById` below, or every lookup would return
		// null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingsystem);	
		pullDownView = (CustomerScrollView) findViewById(R.id.pullDownView);
		//利用Os底层的供能，去掉ScrollView 滑倒底阴影
		if (Utils_4_Image.hasGingerbread()) {
			pullDownView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		title_bar_left=(ImageView) findViewById(R.id.title_bar_left);
		title_bar_left.setOnClickListener(this);
		editl=(RelativeLayout) findViewById(R.id.editl);
		editl.setOnClickListener(this);
		xggezl=(RelativeLayout) findViewById(R.id.xggezl);
		xggezl.setOnClickListener(this);
		gxlayout=(RelativeLayout) findViewById(R.id.gxlayout);
		gxlayout.setOnClickListener(this);
		yjlayout=(RelativeLayout) findViewById(R.id.yjlayout);
		yjlayout.setOnClickListener(this);
		geilayout=(RelativeLayout)findViewById(R.id.geilayout);
		geilayout.setOnClickListener(this);

		cllayout=(RelativeLayout) findViewById(R.id.cllayout);
		cllayout.setOnClickListener(this);
		this.xgmima = (RelativeLayout) findViewById(R.id.xgmima);
		xgmima.setOnClickListener(this);
		loginout=(Button)findViewById(R.id.loginout);
		loginout.setOnClickListener(this);
	}
	@Override
	public void onStart() {
		// `initLogin` runs before `onRefresh`, and both run before the base `onStart`, so row
		// visibility is set on every return to this screen.
		initLogin();
		onRefresh();
		super.onStart();
	}

	public void onRefresh(){
	    // Logout, profile editing and password editing are visible only while logged in; otherwise
	    // they are `GONE`, so they take no space in the layout.
	    if(lp.isLogin()){
		    loginout.setVisibility(View.VISIBLE);
		    xggezl.setVisibility(View.VISIBLE);
		    xgmima.setVisibility(View.VISIBLE);
	    }else{
		    loginout.setVisibility(View.GONE);
		    xggezl.setVisibility(View.GONE);
		    xgmima.setVisibility(View.GONE);
	    }
	}


	public void onClick(View v)
	{
	    if(v.getId()==R.id.loginout)////退出登录
		{
		    // Logout asks for confirmation first; cancel only dismisses the dialog.
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setCancelable(true).setMessage(getString(R.string.loginoutalert))
		    .setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		        }
		    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		        // Passing null for all nine fields clears the saved login. The next call replaces
		        // this device's push alias with a fixed value and sets a one-element tag set
		        // holding that same value.
		        lp.saveLogin(null, null, null, null, null, null, null, null,null);
				Set<String> tagSet = new HashSet<String>();
				tagSet.add("fuck");
				JPushInterface.setAliasAndTags(getApplicationContext(), "fuck", tagSet);

		        // Leaves the screen only after the login data and push alias have been reset.
		        backPress();
		        }
		    }).show();
		}
	    else if(v.getId()==R.id.cllayout)////清除缓存
	    {
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingMessActivity.this);
		builder.setCancelable(true).setMessage(getString(R.string.sure_clearn))
		.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		    }
		}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
			// The cache is cleared before the dialog closes and the success toast appears.
			Configuration.clearsAll();
			dialog.dismiss();

			Toast custom = CustomToastUtils.makeText(getApplicationContext(), R.drawable.successtoast, R.string.clears_yet,
					200);

			custom.show();
		    }
		}).show(); 
	    }else if(v.getId()==R.id.yjlayout)////意见反馈
	    {
		UMFeedbackService.openUmengFeedbackSDK(SettingMessActivity.this);

	    }else if(v.getId()==R.id.gxlayout)////更新
	    {
			// Each tap creates a new task and overwrites the field, because `onTaskAbort` reads
			// the latest task's result.
			task = new VersionCheckTask(this,true);
			task.setCallBack(this);
			task.exe();
	    }
	    else if(v.getId()==R.id.title_bar_left)
		{
			backPress();
		}else if(v.getId()==R.id.xgmima)
		{
		    // Any media type other than "0", including null, gets a failure toast instead of the
		    // password screen; calling `equals` on the literal avoids a null dereference.
		    if(!"0".equals(lp.getMediaType())){
			Toast custom = CustomToastUtils.makeText(this, R.drawable.failtoast, R.string.user8264conot_pass,
					200);

			custom.show();
		    }else{
			Intent intent=new Intent(SettingMessActivity.this,EditPasswordActivity.class);
			// `CLEAR_TOP` reuses an existing instance of the target activity in the stack instead
			// of stacking a duplicate.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		    }
		}
	    else if(v.getId()==R.id.xggezl)
		{
			Intent intent=new Intent(SettingMessActivity.this,EditPersonalMesActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
	}

 /**
		 * 
		 * @Title: changeLocalLanguage
		 * @Description: 切换应用的语言资源（中文/英文）
		 * @param lanValue "zh" or "en"
		 * @return void
		 */

		private void changeLocalLanguage(String lanValue){

			// Reads the stored language, defaulting to "zh", and returns early if it is empty or
			// already equal to `lanValue`. For example, a stored "zh" with `lanValue` "zh" changes
			// nothing and does not restart `MainTabActivity`.
			String lanKey = Configuration.getSharedSetting(this).getString("alritro.language", "zh");

			if(TextUtils.isEmpty(lanKey)){

				return;
			}

			if(lanKey.equals(lanValue)){
				/**
				 *  如果当前语言和系统语言相同则不进行提交语言，防止重复调用MainTabActivity  解决方式 得到的是两份缓存数据
				 */
				return;
			}

			SharedPreferences settings = Configuration.getSharedSetting(this);
			SharedPreferences.Editor edit = settings.edit();
			edit.putString("alritro.language", lanValue);
			edit.commit();

			// Any value other than "en" maps to `Locale.CHINA` in the resource configuration. For
			// example, "fr" gives `Locale.CHINA` there, while the JVM default locale becomes "fr".
			Locale locale = new Locale(lanValue);
			Locale.setDefault(locale);
			android.content.res.Configuration config = getResources().getConfiguration();

			if(lanValue.equals("en")){
				config.locale = Locale.ENGLISH ;
			}else{
				config.locale = Locale.CHINA ;
			}
			getResources().updateConfiguration(config , null);

			// Restarts `MainTabActivity` with `CLEAR_TOP` and finishes this screen so the new
			// language is picked up.
			Intent intent = new Intent();
			intent.setClass(SettingMessActivity.this, MainTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

    @Override
    public void onTaskAbort(int id, int code, Object obj) {
	// Callbacks that arrive while the activity is finishing are dropped, so no toast appears on a
	// closing screen.
	if(isFinishing()){
	    return;
	}
	
	
	if(obj == null) {
		    Toast custom = CustomToastUtils.makeText(this, R.drawable.failtoast, R.string.requesterr,
				    200);

		    custom.show();


	    return;
	}
	
	// The error text comes from the stored task's result, not from `obj`; `obj` only decides
	// whether a generic failure toast is shown instead.
	CommonResult result = (CommonResult) task.getResult();
	Toast tt = CustomToastUtils.makeText(this, R.drawable.failtoast, result.msg,
			200);

	// The toast is shown only when the helper returns a non-null toast.
	if ( tt!=null ){
		tt.show();
	}
	return;
    }

    @Override
    public void onTaskDone(int id, Object obj) {
	// 35: version check request
	if(id == 35){
	   VersionData versionData = (VersionData) obj;

		// A toast appears only when the version can be ignored and there is no newer one. For
		// example, `canIgnore` true with `hasNew` true opens the dialog, and `canIgnore` false
		// opens the dialog even when `hasNew` is false.
		if ( versionData.canIgnore && !versionData.hasNew){
			Toast custom = CustomToastUtils.makeText(getApplicationContext(), R.drawable.successtoast, R.string.is_thenew_versions,
					200);

			custom.show();
		}else {
			VersionCheckDialog.show(this, versionData, this);
		}
	}
    }

    @Override
    public void cancelUpdate() {
	
    }

    @Override
    public void update() {
	// Accepting the update finishes this screen.
	finish();
    }
    
	@Override
	public void onBackPressed() {
		backPress();
		super.onBackPressed();
	}
	
	@Override
	protected void backPress() {
	    // The result is set before the base `backPress` runs, so the caller always receives
	    // `RESULT_CANCELED` from this screen.
	    setResult(Activity.RESULT_CANCELED);
		super.backPress();
	}
	@Override
	protected void onDestroy() {
		// Drops the reference to the scroll view before the base class tears the activity down.
		pullDownView=null;
	    super.onDestroy();
	}
    
}
