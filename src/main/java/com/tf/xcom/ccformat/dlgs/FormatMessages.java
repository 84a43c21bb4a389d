package com.tf.xcom.ccformat.dlgs;

/**
 * Messages of the Format Cells dialog, by number. A bundle
 * "com.tf.xcom.ccformat.dlgs.resources.FormatResource" with keys IDS_FORMAT_MESSAGE_n overrides the
 * built-in English text.
 */
public final class FormatMessages {

	static final String BUNDLE = "com.tf.xcom.ccformat.dlgs.resources.FormatResource";

	private static final String[] MESSAGES = {
		"Enter a number between 1 and 409.",
		"The number format is not valid. Enter a valid number format or choose one from the list.",
		"The number format cannot be deleted because it is a built-in format.",
		"The value is out of range."
	};

	private FormatMessages() {
	}

	public static String getMessage(int index) {
		String s = FormatDialogResources.lookup("IDS_FORMAT_MESSAGE_" + index);
		if (s != null) {
			return s;
		}
		return index >= 0 && index < MESSAGES.length ? MESSAGES[index] : "";
	}
}
