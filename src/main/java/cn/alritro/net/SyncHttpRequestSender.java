/*
 * Sends one request at a time on the calling thread and turns the result into a BaseResponse with
 * an error code. The last request is kept so that cancel can flag it and shut the connection
 * manager down while send blocks. The blocked execute then fails with an IOException, which send
 * reports as ERR_NET_CANCEL.
 */
package cn.alritro.net;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;

/**
 * <p>同步的网络请求发送器
 */
public class SyncHttpRequestSender {
	private AbstractRequest currentRequest;
	private HttpClient httpClient;
	
	private SyncHttpRequestSender(final Context ctx) {
		this.httpClient = ConnectionManager.createHttpClient(ctx);
	}
	
	public static final SyncHttpRequestSender normalSender(final Context ctx) {
		return new SyncHttpRequestSender(ctx);
	}
	
	/**
	 * 同步的，放在子线程或异步任务中执行。<br>
	 * <b>该操作通过请求持续时间的长短依赖于网络状态或请求发送者是否被取消</b>。
	 * <p>获得请求通信结果的方式可以通过BaseResponse返回值<br>
	 * 请求在发送之前可通过setCanceled(boolean)方法设置是否需要取消，可通过isCanceled()
	 * 获得true或false提供给合适点取消
	 */
	public final BaseResponse send(final AbstractRequest request) {
		currentRequest = request;
		HttpResponse response = null;
		BaseResponse baseRespone = null;
		try {
			// ClientProtocolException is a subclass of IOException, so both catches build the same
			// kind of response.
			response = httpClient.execute(request.asHttpUriRequest());
		} catch (ClientProtocolException e) {
			// 生成，并返回BaseResponse，并标记请求结果
			return createResponseIOException(request, e);
			
		} catch (IOException e) {
			// 取消标志出现有IO异常出现
			return createResponseIOException(request, e);
	        
		}
		
		baseRespone = new BaseResponse(response, request);
		// 404 and 500 get their own codes, and 200 keeps the constructor's initial code. Any other
		// status, such as 302 or 403, gets ERR_UNKNOWN.
		if(response == null || response.getStatusLine() == null) {
			baseRespone.setErrorCode(BaseResponse.ERR_NO_STATUS_LINE);
		} else if(response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
			baseRespone.setErrorCode(BaseResponse.ERR_PAGE_NOT_FOUND);
		} else if(response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
			baseRespone.setErrorCode(BaseResponse.ERR_SERVER_ERR);
		} else if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			
		} else {
			baseRespone.setErrorCode(BaseResponse.ERR_UNKNOWN);
		}
		
		return baseRespone;
	}
	
	
	private BaseResponse createResponseIOException(final AbstractRequest request, final IOException e) {
		BaseResponse baseRespone;
		baseRespone = new BaseResponse(null, request);
		// The flag is read after the failure, so a shutdown caused by cancel is told apart from an
		// ordinary network error.
		if(currentRequest != null && currentRequest.isCanceled) {
			baseRespone.setErrorCode(BaseResponse.ERR_NET_CANCEL);
			
		} else {
			baseRespone.setErrorCode(BaseResponse.ERR_NET_EXCEPTION);
		}
		baseRespone.setException(e);
		return baseRespone;
	}
	
	/**
	 * 通过请求关键点cancel，需要在AbstractRequest的isCanceled()配合使用，<br>
	 * 通过httpClient的异常提取取消标志，结果在send返回值中判定
	 */
	public void cancel() {
		if(currentRequest != null && !currentRequest.isCanceled) {
			currentRequest.isCanceled = true;
			// Shutting down the manager closes open connections, which ends the blocking execute
			// in send.
			httpClient.getConnectionManager().shutdown();
		}
		httpClient = null;
	}
	
	/**
	 * <b>同步的请求，在界面即将销毁时需要调用，否则在提交Http连接池中资源不会释放，影响进程中其他请求</b>。
	 */
	public void destroy() {
		if(httpClient != null) {
			ClientConnectionManager cm = httpClient.getConnectionManager();
			cm.shutdown();
			httpClient = null;
		}
		currentRequest = null;
	}
}
