/*
 * Performs one HTTP GET per execute call and can stream the response body into a file. execute
 * resets the sending and cancel flags, then calls executeInternal. That method checks
 * connectivity, opens and configures the HttpURLConnection in the shared conn field, and passes
 * its input stream to readResponse. cancel sets a flag and, while sending is true, disconnects
 * conn to abort the transfer. The Context is held weakly, so once it is collected execute returns
 * false.
 */
package com.alritro.invitepartner.img;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class HttpConnectionWrapper {
	
	/**
	 * Read buffer in bytes when the body is decoded as text; RESP_BUF_SIZE_F is used when writing
	 * to a file.
	 */
	private static final int RESP_BUF_SIZE = 256;
	private static final int RESP_BUF_SIZE_F = 1024;
		
	private ProgressCallback progressCallback;
	private Map<String, byte[]> prefixs;	
	private Map<String, String> requestProperty;
	/**
	 * Fixed for each call from whether a callback was set when execute started.
	 */
	private boolean needNotice;
	private HttpURLConnection conn;
	
	private int connectionTimeout;
	private int socketTimeout;
	
	private String charset;
	
	/**
	 * sending is true only while execute runs; cancelCalled is reset by each execute and set by
	 * cancel.
	 */
	private AtomicBoolean sending;
	private AtomicBoolean cancelCalled;
	private WeakReference<Context> context;
		
	public HttpConnectionWrapper(Context ctx) {
		this(ctx, "UTF-8");
	}
	
	public HttpConnectionWrapper(Context ctx, String charset) {
		// Below Froyo, HTTP keep-alive is switched off process-wide; both timeouts default to 8000
		// ms.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
		this.connectionTimeout = 8000;
		this.socketTimeout = 8000;
		
		this.charset = charset;		
		this.sending = new AtomicBoolean(false);
		this.cancelCalled = new AtomicBoolean(false);
		this.context = new WeakReference<Context>(ctx);
	}
	
	private void init() {
		if (sending == null) {
			this.sending = new AtomicBoolean(false);
		}
		if (cancelCalled == null) {
			this.cancelCalled = new AtomicBoolean(false);
		}
	}	
	
	public void cancel() {
		cancelCalled.set(true);
		// conn is disconnected only while a request is running; otherwise only the flag is set,
		// and the next execute clears it.
		if (sending.get()) {
			try {
				conn.disconnect();
			} catch (Exception ex) {
			}
		}
	}
	
	public void setProgressCallback(ProgressCallback progressCallback) {
		this.progressCallback = progressCallback;
	}
	
	public boolean isSending() {
		return sending.get();
	}
	
	public boolean isLastReqCallCancel() {
		return cancelCalled.get();
	}
	
	
	public boolean execute(String urlstr, String savetofile) {
		boolean result = false;
		Context ctx = context.get();
		if (ctx == null)
			return result;
		this.sending.set(true);
		this.cancelCalled.set(false);
		this.needNotice = progressCallback != null;
		this.prefixs = new HashMap<String, byte[]>();
		
		result = executeInternal(urlstr, savetofile);
		
		// The callback gets one value, 1.0, at the end whether or not the request succeeded,
		// unless cancel was called meanwhile.
		if (needNotice && !cancelCalled.get())
			progressCallback.progressChange(1.0f);
		this.needNotice = false;
		this.prefixs.clear();
		this.prefixs = null;
		
		this.sending.set(false);
		return result;
	}	
	
	public static final boolean isNetworkAvailable(Context ctx) {
		boolean result = false;
		if (ctx != null) {
			ConnectivityManager mgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo =  mgr.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				result = true;
			}
		}
		return result;
	}
	
	private boolean executeInternal(String urlstr, String savetofile) {
		boolean result = false;
		File saveto = null;
		if (savetofile == null) {
			saveto = null;	
		} else {
			// A save path that cannot be recreated comes back null, so the body is then read as
			// text instead of failing.
			saveto = checkSavetofile(savetofile);
		}
		Context ctx = context.get();
		// Returns false before opening any connection when no active network is connected.
		if (ctx == null || !isNetworkAvailable(ctx))
			return result;
		try {
			URL url = new URL(urlstr);
			conn = (HttpURLConnection) url.openConnection();
		} catch (Exception ex) {
			return result;
		}		
		try {
			conn.setRequestMethod("GET");
		} catch (ProtocolException e) {
			return result;
		}
		
		connSetting(conn);
		
		InputStream in = null;
		OutputStream out = null;		
		try {
			// Sends the request and reads the status; errors here are otherwise ignored and
			// surface when getInputStream throws, which also happens for error statuses.
			conn.getResponseCode();
		} catch (IOException ex) {			
			// retry once when the connection ended with an unexpected EOF
			if (ex.getMessage() != null && -1 != ex.getMessage().indexOf("EOF")) {
				try {
					conn.getResponseCode();
				} catch (IOException es) {
				}
			}
		}		
		try {
			in = conn.getInputStream();
			readResponse(in, saveto);				
			// True once the body has been read to the end without an exception.
			result = true;
		} catch (Exception ex) {
			result = false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		
		return result;
	}
	
	private void readResponse(InputStream in, File saveto) throws Exception {
		byte[] data;
		if (saveto == null) {
			data = new byte[RESP_BUF_SIZE];
		} else {
			data = new byte[RESP_BUF_SIZE_F];
		}
		StringBuilder sb = new StringBuilder();
		FileOutputStream fout = null;
		try {
			int fcount;
			if (saveto != null)
				fout = new FileOutputStream(saveto);
			// Reads until read returns 0 or -1. File chunks are flushed one by one, while in text
			// mode each chunk is decoded separately with charset into a local builder.
			while ((fcount = in.read(data)) > 0) {
				if (fout != null) {
					fout.write(data, 0, fcount);
					fout.flush();
				} else {
					sb.append(new String(data, 0, fcount, charset));
				}
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (Exception ex) {
				}				
			}
		}
	}
	
	private File checkSavetofile(String filename) {
		File saveto = null;
		if (filename == null) {
			return null;
		}
		saveto = new File(filename);
		// Any existing file is deleted so createNewFile yields a fresh empty one; failure returns
		// null.
		if (saveto.exists()) {
			saveto.delete();
		}
		boolean success = false;
		try {
			success = saveto.createNewFile();
		} catch (IOException e) {				
		}
		if (!success) {
			saveto.delete();
			saveto = null;
		}
		return saveto;
	}
	
	private HttpURLConnection connSetting(HttpURLConnection conn) {
		conn.setRequestProperty("Accept", "*/*");
		conn.setDoInput(true);
		conn.setConnectTimeout(connectionTimeout);
		conn.setReadTimeout(socketTimeout);
		
		// Extra headers are applied after the Accept default, so an Accept entry here replaces it.
		if (requestProperty != null && !requestProperty.isEmpty()) {
			Set<String> properties = requestProperty.keySet();
			for (String name : properties) {
				String value = requestProperty.get(name);
				conn.setRequestProperty(name, value);
			}
		}		
		
		return conn;
	}	
	
	public interface ProgressCallback {
		
		public void progressChange(float progress);		
	}
}
