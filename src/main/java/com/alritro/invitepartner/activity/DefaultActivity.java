package com.alritro.invitepartner.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.config.LoginHelp;

/**
 * 所有普通页面的基类：屏幕尺寸、登录信息、返回动画，以及图片缓存的暂停/恢复钩子。
 * The sizes are set in onCreate, before a subclass's own onCreate body reads them.
 */
public class DefaultActivity extends FragmentActivity {

	protected LoginHelp lp;
	protected int screenW, screenH, densityDpi_Default;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
		densityDpi_Default = dm.densityDpi;
	}

	/** Lets image loading run again, then refreshes whatever the screen shows on its return. */
	@Override
	protected void onResume() {
		super.onResume();
		doSomeThingForReSetCache();
		doSomeThingActivity();
	}

	@Override
	protected void onPause() {
		onSomeThingForKillCache();
		super.onPause();
	}

	// 初始化loginHelp
	protected void initLogin() {
		if (lp == null) {
			lp = new LoginHelp(this);
		}
	}

	/** 返回：关闭页面，旧页面从左滑入 */
	protected void backPress() {
		finish();
		overridePendingTransition(R.anim.f_slide_in, R.anim.f_slide_out);
	}

	/** Runs on every resume; the tabs refresh their unread badges here, MessageActivity its list. */
	protected void doSomeThingActivity() {
	}

	/** 恢复图片加载（onResume） */
	protected void doSomeThingForReSetCache() {
	}

	/** 停止图片加载并写出缓存（onPause） */
	protected void onSomeThingForKillCache() {
	}
}
