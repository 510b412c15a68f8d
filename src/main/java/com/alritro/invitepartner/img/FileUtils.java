/*
 * File-system helpers for MIME lookup by extension, directory creation, recursive deletion and
 * channel-based copying. The String entry points trim paths with StringUtils.trim and treat a null
 * result as failure before delegating to the File overloads.
 */
package com.alritro.invitepartner.img;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public final class FileUtils {
	
	/**
	 * 根据文件名获取文件mime类型
	 * 
	 * @param filename
	 * @return mime 类型
	 */
	public static final String fileMimeType(String filename) {
		// The extension is parsed from the name as from a URL and mapped through the platform MIME
		// table; unknown extensions give null.
		String type = MimeTypeMap.getFileExtensionFromUrl(filename);
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
	}
	
	/**
	 * 创建目录
	 * 
	 * @param path
	 * @return 成功返回true
	 */
	public static final boolean createDirectory(String path) {
		String p = StringUtils.trim(path);
		if (p == null)
			return false;
		File dir = new File(p);
		// An existing directory succeeds at once and a missing path is created with all parents; a
		// path that exists as a regular file returns false.
		if (dir.exists() && dir.isDirectory()) {
			return true;
		} else if (!dir.exists() || dir.isDirectory()) {
			return dir.mkdirs();
		}
		return false;
	}
	
	/**
	 * 清空指定目录
	 * 
	 * @param path
	 * @return 成功返回true
	 */
	public static final boolean deleteAll(String path) {
		String p = StringUtils.trim(path);
		if (p == null) {
			return false;
		}
		File dir = new File(p);
		if (!dir.exists()) {
			// A path that does not exist counts as already deleted.
			return true;
		}
		return deleteAll(dir);
	}
	
	/**删除某个文件*/
	public static final boolean deleteAll(File dir) {
		if (dir == null) {
			return false;
		}
		if (!dir.exists()) {
			return true;
		}
		if (!dir.isDirectory()) {
			return dir.delete();
		}
		File[] files = dir.listFiles();
		if (files == null || files.length == 0) {
			return dir.delete();
		}		
		boolean result = true;
		// Entries are deleted depth-first before their directory. &= keeps the loop going after a
		// failure so every entry is tried, but any failure leaves the directory in place and
		// returns false.
		for (File file : files) {
			result &= deleteAll(file);
		}
		return result && dir.delete();
	}
	
	/**快速复制*/
	public static final boolean nioCopy(String src, String dist) {
		return nioCopy(src, dist, false);
	}
	
	/**快速复制*/
	public static final boolean nioCopy(String src, String dist, boolean cover) {
		String s = StringUtils.trim(src);
		String d = StringUtils.trim(dist);
		if (s == null || d == null) {
			return false;
		}
		return nioCopy(new File(s), new File(d), cover);
	}
	
	public static final boolean nioCopy(File src, File dist, boolean cover) {
		FileInputStream instream = null;
		FileOutputStream outstream = null;
		
		FileChannel in = null;
		FileChannel out = null;
		
		boolean result = true;
		// A missing source fails. An existing destination also fails unless cover is true, in
		// which case it is deleted and recreated empty.
		if (src == null || dist == null || !src.exists()) {
			return false;
		}
		if (dist.exists() && !cover) {
			return false;
		}
		if (dist.exists()) {
			dist.delete();
		}
		try {
			dist.createNewFile();
		} catch (Exception e1) {
			return false;
		}
		try {
			instream = new FileInputStream(src);
			outstream = new FileOutputStream(dist);
			
			in = instream.getChannel();
			out = outstream.getChannel();
			// Copies channel to channel from offset 0 for the source's full size.
			in.transferTo(0, in.size(), out);
			
		} catch (Exception e) {
			result = false;
		} finally {
			if (instream != null) {
				try {
					instream.close();
				} catch (Exception e) {
				}
			}
			if (outstream != null) {
				try {
					outstream.close();
				} catch (Exception e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
		// On error the partly written destination is removed.
		if (!result && dist.exists()) {
			dist.delete();
		}
		return result;
	}
}
