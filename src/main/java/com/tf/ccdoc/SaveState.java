package com.tf.ccdoc;

/**
 * Whether a book is being written out; views and listeners check it to hold back updates meanwhile.
 */
public final class SaveState {

	private static volatile boolean saving;

	private SaveState() {
	}

	public static void setSaving(boolean on) {
		saving = on;
	}

	public static boolean isSaving() {
		return saving;
	}
}
