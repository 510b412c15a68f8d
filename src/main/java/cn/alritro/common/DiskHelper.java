/*
 * Creates a directory with any missing parents, true when it already exists or was made, and
 * deletes files or whole trees depth-first, so every directory is emptied before its own delete.
 */
package cn.alritro.common;

import java.io.File;

/**
 * <p>磁盘目录与文件操作
 */
public class DiskHelper {

	public static boolean createDirectory(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * 删除文件，目录连同其内容一起删除
	 */
	public static void deleteFile(String path) {
		deleteFile(new File(path));
	}

	private static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}
