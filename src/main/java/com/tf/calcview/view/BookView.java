package com.tf.calcview.view;

import java.awt.Component;

/**
 * The view of a book as seen by the dialogs that change the sheet structure.
 */
public interface BookView {

	/** The grid component of the active pane. */
	Component getSheetComponent();

	ViewState getViewState();

	void revalidate();

	void repaint();
}
