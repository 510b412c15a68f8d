/*
 * Static helpers over ConnectivityManager and the telephony content provider. They check network
 * state, read the preferred APN's proxy host for ConnectionManager, and open a URL in an external
 * viewer.
 */
package cn.alritro.net;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

/**
 * <p>网络状态检测帮助类
 */
public class GenericNetHelper {
	/**获取当前活动的网络信息
	 */
	public static final NetworkInfo currentNetworkInfo(final Context ctx) {
		ConnectivityManager cnnMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when no network is active, and both checks below treat that as not
		// connected.
		return cnnMgr.getActiveNetworkInfo();
	}
	
	/**网络连接是否可用
	 * @return
	 */
	public static final boolean isNetworkActive(final Context ctx) {
		NetworkInfo ni = currentNetworkInfo(ctx);
		return ni != null && ni.isConnected() && ni.getState() == NetworkInfo.State.CONNECTED;
	}
	
	/**当前的网络连接是否为wifi
	 * @param ctx
	 * @return
	 */
	public static final boolean isWifiActive(final Context ctx) {
		NetworkInfo ni = currentNetworkInfo(ctx);
		return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
	}
	
	/**查找当前使用的代理
	 * @return
	 */
	public static final String queryAPNProxyHost(final Context ctx) {
		String proxyHost = null;
		// Reads the preferred APN row; a null cursor or an empty one makes the method return null.
		Uri uri = Uri.parse("content://telephony/carriers/preferapn");  
        Cursor cur = ctx.getContentResolver().query(uri, null, null, null, null);
        if (cur != null) {
            if (!cur.moveToNext()) {
                cur.close();
            } else {
            	int proxyIndex = cur.getColumnIndex("proxy");
                // A missing "proxy" column gives index -1, which also returns null; every branch
                // closes the cursor.
                if (proxyIndex < 0) {
                	cur.close();
                } else {
                	proxyHost = cur.getString(proxyIndex);
                	cur.close();
                }
            }
        }
        return proxyHost;
	}
	
	/**跳转浏览器下载
	 * @param ctx
	 * @param url
	 */
	public static final void download(final Context ctx, final String url) {
		// A null or empty URL is ignored; otherwise ACTION_VIEW lets the system choose an app that
		// can show the URI.
		if(!TextUtils.isEmpty(url)) {
			Intent viewIntent = new Intent();
	        viewIntent.setAction(Intent.ACTION_VIEW);
	        Uri content_url = Uri.parse(url);
	        viewIntent.setData(content_url);
	        ctx.startActivity(viewIntent);
		}
	}
}
