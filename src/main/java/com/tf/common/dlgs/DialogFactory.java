package com.tf.common.dlgs;

import java.awt.Component;

import com.tf.io.XFile;

/**
 * Makes the common dialogs.
 */
public final class DialogFactory {

	private DialogFactory() {
	}

	/**
	 * The properties dialog of the document stored in file.
	 *
	 * @param firstPage the page shown first: PropertiesDialog.GENERAL_PAGE, SUMMARY_PAGE or
	 *                  STATISTICS_PAGE
	 */
	public static PropertiesDialog createPropertiesDialog(Component parent, XFile file, int firstPage) {
		String path = file != null ? file.getPath() : null;
		return new PropertiesDialog(parent, path, firstPage);
	}
}
