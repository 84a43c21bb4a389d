package com.tf.common.manager;

import com.tf.common.util.Platform;

import java.awt.event.ActionListener;

/**
 * The autosave timer a document gets when it is opened: it starts at once, unless the interval is
 * 0 or less (autosave off) or the suite runs in restricted mode.
 */
public class AutoSaveScheduler extends AutoSaveTimer {

	/**
	 * @param saver   the document's saver
	 * @param minutes the autosave interval in minutes; 0 or less turns autosave off
	 */
	public AutoSaveScheduler(ActionListener saver, int minutes) {
		super(saver, minutes);
		if (!Platform.isRestrictedMode()) {
			start();
		}
	}
}
