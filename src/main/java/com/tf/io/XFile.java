package com.tf.io;

import java.io.File;

/**
 * A file named by a path. A null path names no file: it does not exist and cannot be deleted.
 * Also the anchor of the bundle com.tf.io.resources.XFileResource.
 */
public class XFile {

	private final String path;
	private final File file;

	public XFile(String path) {
		this.path = path;
		this.file = path != null ? new File(path) : null;
	}

	/** The path as given. */
	public String getPath() {
		return path;
	}

	public boolean exists() {
		return file != null && file.exists();
	}

	public boolean delete() {
		return file != null && file.delete();
	}

	/**
	 * The folder of this path: the path itself when it names a folder, otherwise the folder that
	 * holds it; null for a null path or a bare name.
	 */
	public String getDirectoryPath() {
		if (file == null) {
			return null;
		}
		if (file.isDirectory()) {
			return file.getPath();
		}
		return file.getParent();
	}

	/** The java.io.File of this path, or null for a null path. */
	public File toFile() {
		return file;
	}

	public String toString() {
		return String.valueOf(path);
	}
}
