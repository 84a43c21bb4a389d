package com.tf.ccdoc;

/**
 * Protection state: on or off, the password hash, and which actions stay allowed while protected
 * (bit flags).
 */
public class CcProtectionSettings {

	public static final int ALLOW_EDIT = 1;
	public static final int ALLOW_EDIT_RANGES = 2;
	public static final int ALLOW_FORMAT = 4;
	public static final int ALLOW_OBJECTS = 8;

	private boolean protectedOn;
	private int allowed;
	private int passwordHash;

	public boolean isProtected() {
		return protectedOn;
	}

	public void setProtected(boolean on) {
		protectedOn = on;
	}

	public boolean isAllowed(int action) {
		return !protectedOn || (allowed & action) != 0;
	}

	public void setAllowed(int action, boolean on) {
		allowed = on ? (allowed | action) : (allowed & ~action);
	}

	/**
	 * Sets the password; a null or empty password removes it. With hashed true, password holds the
	 * hash as 4 hex digits.
	 */
	public void setPassword(String password, boolean hashed) {
		if (password == null || password.length() == 0) {
			passwordHash = 0;
		} else if (hashed) {
			passwordHash = Integer.parseInt(password, 16) & 0xffff;
		} else {
			passwordHash = hash(password);
		}
	}

	public boolean hasPassword() {
		return passwordHash != 0;
	}

	/** The password hash as 4 hex digits, or null when there is no password. */
	public String getPasswordHash() {
		if (passwordHash == 0) {
			return null;
		}
		String h = Integer.toHexString(passwordHash).toUpperCase();
		while (h.length() < 4) {
			h = "0" + h;
		}
		return h;
	}

	public boolean checkPassword(String password) {
		return passwordHash == 0 ? password == null || password.length() == 0 : password != null && hash(password) == passwordHash;
	}

	/** The 16-bit protection hash of a password (rotated XOR of its characters). */
	public static int hash(String password) {
		int h = 0;
		int len = Math.min(password.length(), 15);
		for (int i = len - 1; i >= 0; i--) {
			h = ((h >> 14) & 0x01) | ((h << 1) & 0x7fff);
			h ^= password.charAt(i);
		}
		h = ((h >> 14) & 0x01) | ((h << 1) & 0x7fff);
		h ^= len;
		h ^= 0xce4b;
		return h & 0xffff;
	}
}
