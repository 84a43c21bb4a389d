package com.tf.xcom.install;

import javax.swing.JFrame;

/**
 * Makes sure the spell checker is installed before a spell check runs. The speller ships inside the
 * program, so the check completes at once and the listener is called back before checkInstall
 * returns.
 */
public final class InstallManager {

	/**
	 * Set by the listener while its spell check runs, so a second request during the check is
	 * ignored. checkInstall clears it when the listener returns, also after a failure.
	 */
	public static boolean busy;

	private InstallManager() {
	}

	/**
	 * Calls listener.checkSpelling().
	 *
	 * @param owner the frame that would own an install prompt; may be null
	 */
	public static void checkInstall(InstallListener listener, JFrame owner) {
		if (listener == null || busy) {
			return;
		}
		try {
			listener.checkSpelling();
		} finally {
			busy = false;
		}
	}
}
