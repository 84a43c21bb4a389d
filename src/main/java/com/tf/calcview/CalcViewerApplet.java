package com.tf.calcview;

import com.tf.calcview.control.ActionBase;

import java.awt.Component;
import javax.swing.AbstractButton;
import javax.swing.Action;

/**
 * Support for the editor run inside an applet host, where some actions are not offered.
 */
public final class CalcViewerApplet {

	private CalcViewerApplet() {
	}

	/** Removes the toolbar's buttons that run the action. */
	public static void removeButton(ActionBase toolBar, Action action) {
		if (toolBar == null || action == null) {
			return;
		}
		Component[] items = toolBar.getComponents();
		boolean removed = false;
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof AbstractButton && ((AbstractButton) items[i]).getAction() == action) {
				toolBar.remove(items[i]);
				removed = true;
			}
		}
		if (removed) {
			toolBar.revalidate();
			toolBar.repaint();
		}
	}
}
