package com.tf.xcom.install;

/**
 * A caller of Installer.install that starts the spell checker once it is installed.
 */
public interface InstallClient {

	/** Called when the spell checker is ready. */
	void checkSpelling();
}
