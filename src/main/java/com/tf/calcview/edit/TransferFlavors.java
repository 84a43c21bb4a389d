package com.tf.calcview.edit;

import java.awt.datatransfer.DataFlavor;

/**
 * Data flavors of the clipboard: copied cells inside the program, plain text (tab separated
 * cells), HTML and pictures for other programs.
 */
public final class TransferFlavors {

	/** A CVEditTransfer handed over inside this program. */
	public static final DataFlavor EDIT_TRANSFER = createLocalFlavor(CVEditTransfer.class, "Spreadsheet selection");

	public static final DataFlavor TEXT = DataFlavor.stringFlavor;

	public static final DataFlavor HTML = DataFlavor.allHtmlFlavor;

	public static final DataFlavor IMAGE = DataFlavor.imageFlavor;

	private TransferFlavors() {
	}

	private static DataFlavor createLocalFlavor(Class c, String name) {
		try {
			return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + c.getName(), name,
					c.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	public static boolean isHtml(DataFlavor f) {
		return f != null && f.isMimeTypeEqual("text/html") && String.class.equals(f.getRepresentationClass());
	}
}
