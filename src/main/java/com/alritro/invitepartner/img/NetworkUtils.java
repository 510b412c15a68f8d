/*
 * Connectivity checks through ConnectivityManager, plus default tuning for Apache HttpClient
 * parameters. Each check uses an explicit manager or looks one up from the context, and reports
 * false when both are null.
 */
package com.alritro.invitepartner.img;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class NetworkUtils {
	
	public static final boolean isNetworkAvailable(Context ctx) {
		return isNetworkAvailable(ctx, null);
	}
	
	public static final boolean isWifiAvailable(Context ctx) {
		return isWifiAvailable(ctx, null);
	}
	
	public static final boolean isNetworkAvailable(Context ctx, ConnectivityManager mgr) {
		boolean result = false;
		// The manager argument takes precedence; the context is used only to fetch the system
		// service when it is null.
		if (ctx != null || mgr != null) {
			ConnectivityManager cm = mgr == null ?
					(ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE) : mgr;
			NetworkInfo netInfo =  cm.getActiveNetworkInfo();
			// True when an active network is connected, whatever its type.
			if (netInfo != null && netInfo.isConnected()) {
				result = true;
			}
		}
		return result;
	}
	
	public static final boolean isWifiAvailable(Context ctx, ConnectivityManager mgr) {
		boolean result = false;
		if (ctx != null || mgr != null) {
			ConnectivityManager cm = mgr == null ?
					(ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE) : mgr;
			// Looks only at the Wi-Fi network entry, not at whichever network is active.
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (netInfo != null && netInfo.isConnected()) {
				result = true;
			}
		}
		return result;
	}
	
	public static final void defaultClientRecommendSettings(HttpParams params, int connTimeout, 
			int soTimeout, String charset) {
		// Stale-connection checks, redirects and Expect: 100-continue are turned off, and the
		// socket buffer is 8192 bytes. The charset applies to both content and header elements.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, connTimeout);
		HttpConnectionParams.setSoTimeout(params, soTimeout);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpClientParams.setRedirecting(params, false);
		HttpProtocolParams.setContentCharset(params, charset);
		HttpProtocolParams.setHttpElementCharset(params, charset);
		HttpProtocolParams.setUseExpectContinue(params, false);
	}
	
	public static final void defaultClientRecommendSettings(HttpParams params) {
		// Defaults to a 5000 ms connect timeout, an 8000 ms socket timeout and UTF-8.
		defaultClientRecommendSettings(params, 5000, 8000, "UTF-8");
	}
	
	public static final void defaultClientRecommendSettings(HttpParams params, 
			int connTimeout, int soTimeout) {
		defaultClientRecommendSettings(params, connTimeout, soTimeout, "UTF-8");
	}
}
