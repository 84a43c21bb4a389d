package com.tf.xcom.install;

/**
 * A caller of Installer.install that starts AutoCorrect once it is installed.
 */
public interface InstallTask {

	/** Called when AutoCorrect is ready. */
	void initAutoCorrect();
}
