package com.tf.common.help.event;

/**
 * Told when the set of available help items has changed, so that help menus are built again.
 */
public interface HelpChangeListener {

	void refresh();
}
