package com.tf.calcview.util;

import com.tf.ccdoc.CcProtectionSettings;

/**
 * The hash of sheet and book protection passwords, the same one the document keeps.
 */
public final class PasswordHasher {

	private PasswordHasher() {
	}

	/** The 16-bit protection hash of password; 0 for null. */
	public static int hash(String password) {
		if (password == null) {
			return 0;
		}
		return CcProtectionSettings.hash(password);
	}

	public static int hash(char[] password) {
		return password == null ? 0 : hash(new String(password));
	}
}
