/*
 * Builds an HttpPost whose body is the params as a form-urlencoded entity in the request's
 * charset.
 */
package cn.alritro.net;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

/**
 * <p>Post请求，Http的数据在body中
 */
public class PostRequest extends AbstractRequest {
	public PostRequest(final int requestCode, final String url) {
		super(requestCode, url);
	}
	
	/**
	 * @param requestCode 请求码，用于一个Activity处理多请求的响应，不仅限于Https中类型
	 * @param url 请求地址
	 * @param charsets 编码字符集
	 */
	public PostRequest(final int requestCode, final String url, final String charsets) {
		super(requestCode, url, charsets);
	}
	
	@Override
	protected HttpUriRequest asHttpUriRequest() {
		HttpPost httpPost = new HttpPost(url);
		// With no params, the POST has no entity at all.
		if(params == null || params.size() == 0) return httpPost;
    	
		// Pairs follow HashMap key order, so {a=1, b=2} may be sent as a=1&b=2 or as b=2&a=1.
		List<NameValuePair> np = new ArrayList<NameValuePair>();
		Set<String> keys = params.keySet();
		for(String key : keys) {
			np.add(new BasicNameValuePair(key, params.get(key)));
		}
		
		try {
			// An unsupported charset name makes the constructor throw; the stack trace is printed
			// and the POST is sent without a body.
			httpPost.setEntity(new UrlEncodedFormEntity(np, charsets));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return httpPost;
    }
}
