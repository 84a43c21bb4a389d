package com.tf.xcom.install;

/**
 * A caller of InstallManager.checkInstall that runs the spell check once the speller is installed.
 */
public interface InstallListener {

	/** Called when the spell checker is ready. */
	void checkSpelling();
}
