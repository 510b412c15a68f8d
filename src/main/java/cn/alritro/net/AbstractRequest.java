package cn.alritro.net;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * <p>请求父类
 */
public abstract class AbstractRequest {
	/**映射HttpRequest
	 * @return
	 */
	protected abstract HttpUriRequest asHttpUriRequest();
	
	// 请求参数
	protected Map<String, String> params;
	
	// 请求url
	protected String url;
	
	// 请求码
	protected int requestCode;
	
	// 编码字符集
	protected String charsets;
	
	/**0 基本请求   1<N存在连锁操作  -1扩展附加参数*/
	protected short subRequestCode;
	
	// 判断当前请求是否被取消
	protected boolean isCanceled;
	
	/**默认请求编码UTF-8*/
	public AbstractRequest(final int requestCode, final String url) {
		// Delegates with ConnectionManager.DEFAULT_CHARSET, so requests built this way encode
		// their parameters as UTF-8.
		this(requestCode, url, ConnectionManager.DEFAULT_CHARSET);
	}
	
	/**
	 * @param requestCode 请求码，用于一个Activity处理多请求的响应，不仅限于Https中类型
	 * @param url 请求地址
	 * @param charsets 编码字符集
	 */
	public AbstractRequest(final int requestCode, final String url, final String charsets) {
		this.requestCode = requestCode;
		this.url = url;
		this.charsets = charsets;
	}
	
	public short getSubRequestCode() {
		return subRequestCode;
	}

	public void setSubRequestCode(short subRequestCode) {
		this.subRequestCode = subRequestCode;
	}
	
	public int getRequestCode() {
		return requestCode;
	}
	
	public String getUrl() {
		return url;
	}
	
	/**
	 * The map is created on the first put, so params stays null until then; every asHttpUriRequest
	 * checks for that. A repeated key replaces the earlier value.
	 */
	public void setParams(final String key, final String value) {
		if(params == null) {
			params = new HashMap<String, String>();
		}
		params.put(key, value);
	}
	
	/**通过key获取指定请求参数
	 * @param key
	 * @return
	 */
	public String getRequestParam(final String key) {
		// Returns null both for an absent key and when no parameter was ever set.
		return params != null ? params.get(key) : null;
	}
	
	/**判断当前请求是否被取消
	 * @return true 被取消  false 没有
	 */
	public boolean isCanceled() {
		return isCanceled;
	}
	
	/**设置取消标识
	 * @param isCanceled
	 */
	protected void setCanceled(final boolean isCanceled) {
		this.isCanceled = isCanceled;
	}
}
