package com.tf.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.MissingResourceException;

import com.tf.common.i18n.LocaleManager;
import com.tf.common.util.LocaleResourceBundle;

/**
 * Reading and writing whole files.
 */
public final class XFUtil {

	private XFUtil() {
	}

	/**
	 * Opens the file for writing, replacing its contents. A file or folder the user may not write
	 * fails with the localized IDS_NO_WRITE_PERMISSION message of XFileResource, which the save
	 * actions recognize.
	 */
	public static OutputStream getOutputStream(XFile xfile) throws IOException {
		File file = xfile != null ? xfile.toFile() : null;
		if (file == null) {
			throw new FileNotFoundException("no file name");
		}
		File abs = file.getAbsoluteFile();
		File dir = abs.getParentFile();
		if (abs.exists() ? !abs.canWrite() : (dir != null && dir.isDirectory() && !dir.canWrite())) {
			throw new IOException(getNoWritePermissionMessage());
		}
		return new BufferedOutputStream(new FileOutputStream(abs));
	}

	/** The whole contents of the file. */
	public static byte[] toByteArray(XFile xfile) throws IOException {
		File file = xfile != null ? xfile.toFile() : null;
		if (file == null) {
			throw new FileNotFoundException("no file name");
		}
		return Files.readAllBytes(file.toPath());
	}

	static String getNoWritePermissionMessage() {
		try {
			return LocaleResourceBundle.getBundle("com.tf.io.resources.XFileResource", LocaleManager.getCurrentLocale(),
					XFile.class.getClassLoader()).getString("IDS_NO_WRITE_PERMISSION");
		} catch (MissingResourceException e) {
			return "no write permission";
		}
	}
}
