package com.tf.xcom.install;

import javax.swing.JFrame;

/**
 * Installs an optional component on demand and then hands control back to the caller. The spell
 * checker and AutoCorrect ship inside the program, so installing completes at once and the caller
 * is called back on the same thread before install returns.
 */
public final class Installer {

	private Installer() {
	}

	/**
	 * Makes the spell checker ready and calls client.checkSpelling().
	 *
	 * @param owner the frame that would own an install prompt; may be null
	 */
	public static void install(InstallClient client, JFrame owner) {
		if (client != null) {
			client.checkSpelling();
		}
	}

	/**
	 * Makes AutoCorrect ready and calls task.initAutoCorrect().
	 *
	 * @param owner the frame that would own an install prompt; may be null
	 */
	public static void install(InstallTask task, JFrame owner) {
		if (task != null) {
			task.initAutoCorrect();
		}
	}
}
