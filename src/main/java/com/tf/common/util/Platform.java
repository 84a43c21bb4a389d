package com.tf.common.util;

import com.tf.common.i18n.LocaleManager;
import com.tf.common.manager.HelpManager;

/**
 * Facts about the platform and the way the suite runs.
 * Restricted mode (no settings file, no autosave, no file browsing) is on when the system
 * property "tfcalc.restricted" is "true".
 */
public final class Platform {

	public static final String RESTRICTED_PROPERTY = "tfcalc.restricted";

	/** Device types returned by {@link #getDeviceType()}. */
	public static final int DEVICE_WINDOWS = 0;
	public static final int DEVICE_MAC = 1;
	public static final int DEVICE_UNIX = 2;
	/** A managed installation (restricted mode): no update check. */
	public static final int DEVICE_MANAGED = -2;

	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

	private Platform() {
	}

	public static boolean isMac() {
		return OS_NAME.startsWith("mac") || OS_NAME.startsWith("darwin");
	}

	public static boolean isMacOS() {
		return isMac();
	}

	public static boolean isWindows() {
		return OS_NAME.startsWith("windows");
	}

	/** Menu texts follow the platform's own wording (Mac). */
	public static boolean usesPlatformMenuText() {
		return isMac();
	}

	/** The platform has a full-screen mode of its own (Mac). */
	public static boolean supportsNativeFullScreen() {
		return isMac();
	}

	/** Menu mnemonics are shown (not on the Mac). */
	public static boolean supportsMnemonics() {
		return !isMac();
	}

	/**
	 * AWT refuses to change the decoration of a displayable frame on every platform, so the frame
	 * must be disposed first.
	 */
	public static boolean canChangeDecorationInPlace() {
		return false;
	}

	public static boolean isRestrictedMode() {
		return Boolean.getBoolean(RESTRICTED_PROPERTY);
	}

	/** Returns one of the DEVICE_ constants. */
	public static int getDeviceType() {
		if (isRestrictedMode()) {
			return DEVICE_MANAGED;
		}
		if (isMac()) {
			return DEVICE_MAC;
		}
		return isWindows() ? DEVICE_WINDOWS : DEVICE_UNIX;
	}

	/** The suite runs in a language other than English. */
	public static boolean isLocalized() {
		String lang = LocaleManager.getLocale().getLanguage();
		return lang.length() > 0 && !"en".equals(lang);
	}

	/** The editor runs on its own: neither under the suite launcher nor inside an applet host. */
	public static boolean isStandalone() {
		return !HelpManager.isAppletMode() && !HelpManager.isStarted();
	}

	/** Browsing the local file system is not allowed (restricted mode or applet host). */
	public static boolean isFileAccessRestricted() {
		return isRestrictedMode() || HelpManager.isAppletMode();
	}
}
