/*
 * Builds the HttpClient used by SyncHttpRequestSender with HTTP/1.1, a UTF-8 content charset, no
 * Expect-continue handshake, and 30-second connect and read timeouts. On older Android versions it
 * also routes traffic through the APN proxy.
 */
package cn.alritro.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * <p>连接管理工厂类
 */
public class ConnectionManager {
	/**
	 * Timeouts are in milliseconds, so 30 * 1000 is 30 seconds; the socket timeout limits each
	 * wait for data, not the whole request.
	 */
	public static final int DEFAULT_CONNECTION_TIMEOUT = 30 * 1000;
	public static final int DEFAULT_SOCKET_TIMEOUT = 30 * 1000;
	public static final HttpVersion DEFAULT_HTTP_VERSION = HttpVersion.HTTP_1_1;
	public static final boolean DEFAULT_USE_EXPECT_CONTINUE = false;
	public static final String DEFAULT_CHARSET = "UTF-8";
	
	/**
	 * Every APN proxy uses this port, because only the host is read from the APN table.
	 */
	public static final int	DEFAULT_PROXY_PORT = 80;
	
	protected static HttpClient createHttpClient(final Context ctx){
		final HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, DEFAULT_HTTP_VERSION);
        HttpProtocolParams.setContentCharset(params, DEFAULT_CHARSET);
        HttpProtocolParams.setUseExpectContinue(params, DEFAULT_USE_EXPECT_CONTINUE);
        HttpConnectionParams.setConnectionTimeout(params, DEFAULT_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, DEFAULT_SOCKET_TIMEOUT);
        // From Android 4.0 the client follows the APN proxy itself, and from 4.2 the APN table is
        // closed to apps, so the proxy is set here only before 4.0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	setProxy(ctx, params);
        }
		return new DefaultHttpClient(params);
	}
	
	/**
	 * Leaves params untouched on Wi-Fi, or when the preferred APN has no proxy host; the client
	 * then connects directly.
	 */
	private static final void setProxy(final Context ctx, final HttpParams params) {
		// wifi下不需要代理
    	if(!GenericNetHelper.isWifiActive(ctx)) {
    		final String proxyHost = GenericNetHelper.queryAPNProxyHost(ctx);
        	if(!TextUtils.isEmpty(proxyHost)) {
        		HttpHost httpHost = new HttpHost(proxyHost, DEFAULT_PROXY_PORT);
        		// Sends every request of this client through host:80 by setting the default proxy
        		// route parameter.
        		params.setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
            } 
    	}
	}
}
