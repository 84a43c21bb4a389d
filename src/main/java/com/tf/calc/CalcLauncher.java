package com.tf.calc;

import com.tf.common.manager.HelpManager;

import javax.swing.SwingUtilities;

/**
 * Starts the program: the editor frame is created through the suite launcher, the same path that
 * File > New and File > Open take, with a blank book or the file given as the first argument.
 */
public class CalcLauncher {

	public static void main(String[] args) {
		final String path = args.length > 0 ? args[0] : null;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				HelpManager manager = HelpManager.getInstance();
				if (path == null) {
					manager.createNewDocument(Calc.EDITOR_ID, null);
				} else {
					manager.openDocument(Calc.EDITOR_ID, path);
				}
			}
		});
	}
}
