/*
 * Holds the outcome of one send: the raw HttpResponse (null after an I/O failure), the request it
 * came from, any exception, and the error code that SyncHttpRequestSender sets.
 */
package cn.alritro.net;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * <p>返回类
 */
public class BaseResponse {
	/**错误 号*/
	public static final int ERR_PAGE_NOT_FOUND = 404;
	public static final int ERR_SERVER_ERR = 500;
	public static final int ERR_UNKNOWN = 0;
	public static final int ERR_NET_EXCEPTION = 1;
	public static final int ERR_NO_STATUS_LINE = 2;
	public static final int ERR_NET_CANCEL = 3;
	
	/**HttpResponse引用*/
	private HttpResponse resp;
	
	/**响应来源的Request*/
	private AbstractRequest req;
	
	/**抛出的IO或其他异常对象*/
	private Exception exception;
	
	/**响应的错误码*/
	private int errorCode;
	
	/**response中的body内容*/
	private String body;
	
	protected BaseResponse(final HttpResponse resp, final AbstractRequest req) {
		this.resp = resp;
		this.req = req;
		// 0xff000000 matches none of the named codes, and send leaves it unchanged for a 200
		// reply, so this value marks success.
		this.errorCode = 0xff000000;
	}
	
	public HttpResponse httpResponse() {
		return resp;
	}
	
	/**返回response中的body内容
	 * @return
	 */
	public String getBody() {
		if(resp == null) return null;
		// The entity can be read only once, so the text is cached; if reading fails, body stays
		// null and a later call tries again.
		if(body == null) {
			try {
				body = EntityUtils.toString(resp.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return body;
	}
	
	public AbstractRequest getRefRequest() {
		return req;
	}
	
	public Exception getException() {
		return exception;
	}
	
	protected void setException(final Exception exception) {
		this.exception = exception;
	}
	
	protected void setErrorCode(final int errorCode) {
		this.errorCode = errorCode;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
}
