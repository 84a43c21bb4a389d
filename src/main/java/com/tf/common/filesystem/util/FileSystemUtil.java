package com.tf.common.filesystem.util;

import java.io.File;

/**
 * File system facts for the user.
 */
public final class FileSystemUtil {

	private FileSystemUtil() {
	}

	/**
	 * Returns the folder where documents are opened and saved by default: the "Documents" folder in
	 * the user's home when it exists, else the home folder.
	 */
	public static String getDefaultDirectory() {
		String home = System.getProperty("user.home", ".");
		File docs = new File(home, "Documents");
		return docs.isDirectory() ? docs.getPath() : new File(home).getPath();
	}
}
