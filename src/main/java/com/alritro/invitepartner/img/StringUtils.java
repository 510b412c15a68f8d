/*
 * Static string helpers: an email pattern check, reading a stream into text, trimming to null, an
 * MD5 hex digest, and converting between URL query strings and maps. urlparamsConnect2host runs
 * both of its inputs through trim, so a blank value counts as missing. The other methods do not
 * call each other.
 */
package com.alritro.invitepartner.img;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {

	/**
	 * 检测Email是否合法<br />
	 * Mail address检查
	 * 
	 * @param strEmail
	 * @return true || false
	 */
	public static boolean email(String strEmail) {
		String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	public static final String stream2string(InputStream in) {
		return stream2string(in, "UTF-8");
	}

	public static final String stream2string(InputStream in, String charset) {
		if (in == null) {
			return null;
		}
		String result = null;
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			int count;
			// Reading stops at the first read that returns no bytes. The stream is left open for
			// the caller to close.
			while ((count = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, count);
			}
			// An empty stream yields null, not "".
			if (bytes.size() > 0) {
				result = new String(bytes.toByteArray(), charset);
			}

		} catch (Exception e) {
			// Any read or decoding failure, such as an unsupported charset, discards the partial
			// data and yields null.
			result = null;
		}
		return result;
	}

	/**
	 * Null, empty or all-whitespace input gives null, so callers can test a single null.
	 */
	public static final String trim(String text) {
		String value = null;
		if (text != null && text.length() != 0) {
			value = text.trim();
			if (value.length() == 0) {
				value = null;
			}
		}
		return value;
	}

	/**
	 * Gives 32 lowercase hex characters, or the input unchanged if MD5 is unavailable. getBytes
	 * uses the platform default charset.
	 */
	public static final String encodeMD5(String text) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			return text;
		}
		messageDigest.update(text.getBytes());
		byte[] md5 = messageDigest.digest();
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5.length; i++) {
			// The mask maps the signed byte to 0–255. For example, byte -1 becomes 255 and then
			// "ff", and 10 becomes "0a" after the padding below.
			int val = ((int) md5[i]) & 0xff;
			// pad single hex digits with a leading zero
			hexValue.append(val < 16 ? String.valueOf(0) + Integer.toHexString(val) : Integer
					.toHexString(val));
		}
		return hexValue.toString();
	}

	public static final Map<String, String> urlparams2map(String urlstr) {
		Map<String, String> params = null;
		if (urlstr != null) {
			int start = urlstr.indexOf('?');
			if (start >= 0) {
				urlstr = urlstr.substring(start + 1);
			}
			urlstr = urlstr.trim();
			if (urlstr.length() >= 3) {
				String[] couples = urlstr.split("&");
				if (couples != null && couples.length != 0) {
					int pos;
					String llstr;
					String key, value;
					params = new HashMap<String, String>();
					for (String couple : couples) {
						couple = couple.trim();
						if (couple.length() < 3) {
							continue;
						}
						pos = couple.indexOf('=');
						// An '=' at position 0 means an empty key, and one in the last position
						// means an empty value.
						if (pos <= 0 || pos == couple.length() - 1) {
							continue;
						}
						llstr = couple.substring(0, pos);
						key = llstr.trim();
						llstr = couple.substring(pos + 1);
						value = llstr.trim();
						if (key.length() == 0 || value.length() == 0) {
							continue;
						}
						params.put(key, value);
					}
					if (params.isEmpty()) {
						params = null;
					}
				}
			}
		}
		return params;
	}

	/**
	 * Pairs follow the map's key iteration order. A pair whose encoding throws is silently
	 * skipped. Returns null when no pair survives.
	 */
	public static final String map2urlparams(Map<String, String> map,
			boolean urlnecode, String encode) {
		if (map == null || map.isEmpty()) {
			return null;
		}
		String params = null;
		String couplestr;
		Set<String> keyset = map.keySet();
		for (String key : keyset) {
			couplestr = null;
			try {
				String value = urlnecode ? URLEncoder
						.encode(map.get(key), encode) : map.get(key);
				key = urlnecode ? URLEncoder.encode(key, encode) : key;
				couplestr = new StringBuilder(String.valueOf(key)).append('=').append(value)
						.toString().trim();
			} catch (Exception e) {
			}
			if (couplestr == null) {
				continue;
			}
			if (params == null) {
				params = couplestr;
			} else {
				params += "&" + couplestr;
			}
		}
		if (params == null || params.length() == 0) {
			params = null;
		}
		return params;
	}

	public static final String urlparamsConnect2host(String host, String params) {
		host = trim(host);
		params = trim(params);
		String urlstr = params;
		if (host != null) {
			if (params == null) {
				urlstr = host;
			} else if (host.charAt(host.length() - 1) == '?') {
				urlstr = host + params;
			} else {
				if (host.indexOf('?') >= 0) {
					urlstr = host + '&' + params;
				} else {
					urlstr = host + '?' + params;
				}
			}
		}
		return urlstr;
	}

}
