package com.tf.common.control;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Dialog for choosing a directory. getDirectory gives the chosen directory, or null when the
 * dialog was cancelled.
 */
public class DirectoryDialog {

	private final Component parent;

	private final String title;

	private String directory;

	private boolean approved;

	public DirectoryDialog(Component parent, String title) {
		this.parent = parent;
		this.title = title;
	}

	/** The directory the dialog starts in. */
	public void setDirectory(String directory) {
		this.directory = directory;
	}

	/** The chosen directory, or null when the dialog was cancelled. */
	public String getDirectory() {
		return approved ? directory : null;
	}

	/** Shows the dialog and waits until it is closed. */
	public void setVisible(boolean visible) {
		if (!visible) {
			return;
		}
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setAcceptAllFileFilterUsed(false);
		if (title != null) {
			chooser.setDialogTitle(title);
		}
		if (directory != null && directory.length() > 0) {
			File start = new File(directory);
			chooser.setCurrentDirectory(start);
			if (start.isDirectory()) {
				chooser.setSelectedFile(start);
			}
		}
		approved = false;
		if (chooser.showDialog(parent, null) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
			directory = chooser.getSelectedFile().getAbsolutePath();
			approved = true;
		}
	}
}
