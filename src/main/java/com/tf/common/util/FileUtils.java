package com.tf.common.util;

import java.io.File;

/**
 * File helpers.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * Tells whether the path names a network location: a UNC path ("\\server\share", "//server/share")
	 * or a URL other than file:.
	 */
	public static boolean isNetworkPath(String path) {
		if (path == null) {
			return false;
		}
		if (path.startsWith("\\\\") || path.startsWith("//")) {
			return true;
		}
		int colon = path.indexOf("://");
		if (colon > 1) {
			return !path.regionMatches(true, 0, "file", 0, colon);
		}
		return false;
	}

	/** Tells whether the path names an existing, readable file. */
	public static boolean isFileAvailable(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		if (path.regionMatches(true, 0, "file:", 0, 5)) {
			try {
				path = new File(new java.net.URI(path)).getPath();
			} catch (Exception e) {
				return false;
			}
		}
		File f = new File(path);
		return f.isFile() && f.canRead();
	}
}
