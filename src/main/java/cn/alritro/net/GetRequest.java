/*
 * Builds an HttpGet by appending the request's params to the stored URL as a query string after
 * "?".
 */
package cn.alritro.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * <p>Get请求
 */
public class GetRequest extends AbstractRequest {
	public GetRequest(final int requestCode, final String url) {
		super(requestCode, url);
	}
	
    @Override
    protected HttpUriRequest asHttpUriRequest() {
    	// With no params, the bare URL is used with no "?" added.
    	if(params == null || params.size() == 0) {
    		return new HttpGet(url);
    	}
		
		// Pairs are URL-encoded (UTF-8) and joined in HashMap order, e.g. {a=1, b=2} gives url?a=1&b=2 or
		// url?b=2&a=1.
		String urlParams = null;
		Set<String> keys = params.keySet();
		for(String key : keys) {
			String param;
			try {
				// String.valueOf turns a null value into the text "null", so {k=null} gives
				// k=null.
				param = URLEncoder.encode(key, "UTF-8") + "="
						+ URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Every Java platform must support UTF-8, so this line is not expected to run.
				throw new IllegalStateException(e);
			}
			if(urlParams == null) {
				urlParams = param;
			} else {
				urlParams += "&" + param;
			}
		}
		
    	return new HttpGet(url + "?" + urlParams);
    }
}
