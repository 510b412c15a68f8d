package com.alritro.invitepartner;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.alritro.invitepartner.config.Configuration;
import com.alritro.invitepartner.img.ImageLoader;
import com.alritro.invitepartner.utils.OnLocationCallBack;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * The application: holds the map manager the map screens create, and the location client whose
 * city goes to the registered callBack. Starts the work paths, the image loader's pool, the push
 * service and CoreService.
 */
public class BMapApiDemoApp extends Application {

	public BMapManager mBMapManager = null;
	public LocationClient mLocationClient;
	public OnLocationCallBack callBack;

	@Override
	public void onCreate() {
		super.onCreate();
		Configuration.initConfig(this);
		ImageLoader.initialize(this, 3);
		JPushInterface.init(this);
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null && callBack != null) {
					callBack.onCallBack(location.getCity());
				}
			}
		});
		startService(new Intent(this, CoreService.class));
	}

	/** 地图引擎的网络与授权状态，出错时地图不可用 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
		}

		@Override
		public void onGetPermissionState(int iError) {
		}
	}
}
