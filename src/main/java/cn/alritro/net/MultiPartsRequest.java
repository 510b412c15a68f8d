/*
 * Builds a multipart/form-data POST. Each text param becomes a string part encoded in the request
 * charset, and each fileParts entry becomes a file part read from its path. Text parts are added
 * before file parts.
 */
package cn.alritro.net;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * <p>Multi part method提交请求，用于包含文件提交时使用
 */
public class MultiPartsRequest extends AbstractRequest {
	/**MultipartEntity使用的部分，如果有文件需要提交使用此字段*/
	private Map<String, String> fileParts;
	
	/**默认使用ConnectionManager.DEFAULT_CHARSET*/
	public MultiPartsRequest(final int requestCode, final String url) {
		super(requestCode, url);
	}
	
	/**
	 * @param requestCode 请求码，用于一个Activity处理多请求的响应，不仅限于Https中类型
	 * @param url 请求地址
	 * @param charsets 编码字符集
	 */
	public MultiPartsRequest(final int requestCode, final String url, final String charsets) {
		super(requestCode, url, charsets);
	}
	
	/**设置文件请求文件
	 * @param fileParts
	 */
	public void setFileParts(final Map<String, String> fileParts) {
		// The map is kept as given, not copied, so changes made to it later still appear when the
		// request is built.
		this.fileParts = fileParts;
	}
	
	@Override
	protected HttpUriRequest asHttpUriRequest() {
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mulEntity = new MultipartEntity();
		try {
			normalPartsInsert(mulEntity);
			filePartsInsert(mulEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(mulEntity);
		return httpPost;
	}
	
	/**请求内容
	 * @param mulEntity
	 * @throws UnsupportedEncodingException 
	 */
	private void normalPartsInsert(final MultipartEntity mulEntity) throws UnsupportedEncodingException {
		// Null or empty params add no parts; with no files either, the POST carries an empty
		// multipart body.
		if(params == null || params.size() == 0) return;
		
		Set<String> keys = params.keySet();
		for(String key : keys) {
			mulEntity.addPart(key, new StringBody(params.get(key), Charset.forName(charsets)));
		}
	}
	
	/**添加文件
	 * @param mulEntity
	 * @throws UnsupportedEncodingException 
	 */
	private void filePartsInsert(final MultipartEntity mulEntity) throws UnsupportedEncodingException {
		if(fileParts == null || fileParts.size() == 0) return;
		
		Set<String> keys = fileParts.keySet();
		for(String key : keys) {
			// Each value is a file path. FileBody reads the file's content when the entity is
			// written, not here.
			mulEntity.addPart(key, new FileBody(new File(fileParts.get(key))));
		}
	}
}
