/*
 * Runs from ReleaseListener. It selects all of the name box editor's text and aligns it left.
 */
package com.tf.calc.control;

import javax.swing.SwingConstants;

class SelectAllTask
implements Runnable
{
	private final ReleaseListener owner;

	SelectAllTask(ReleaseListener owner)
	{
		this.owner = owner;
	}

	public void run()
	{
		ReleaseListener.getHost(owner).getEditor2().selectAll();
		ReleaseListener.getHost(owner).getEditor2().setHorizontalAlignment(SwingConstants.LEFT);
		// Clearing the flag stops ReleaseListener from queuing this task again until the flag is
		// set.
		NameBox.setFocusGranted(ReleaseListener.getHost(owner), false);
	}
}
