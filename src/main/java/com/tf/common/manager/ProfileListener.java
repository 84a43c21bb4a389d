package com.tf.common.manager;

/**
 * Told when the settings of the suite have changed and must be read again.
 */
public interface ProfileListener {

	void onProfileChanged();
}
