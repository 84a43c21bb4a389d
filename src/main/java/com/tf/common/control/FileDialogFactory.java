package com.tf.common.control;

import java.awt.Component;

/**
 * Makes the file and directory dialogs.
 */
public final class FileDialogFactory {

	private FileDialogFactory() {
	}

	/**
	 * @param mode FileDialog.OPEN or FileDialog.SAVE
	 */
	public static FileDialog createFileDialog(Component parent, String title, int mode) {
		return new FileDialog(parent, title, mode);
	}

	public static DirectoryDialog createDirectoryDialog(Component parent, String title) {
		return new DirectoryDialog(parent, title);
	}
}
