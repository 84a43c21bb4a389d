package com.tf.calcview.view;

/**
 * A view of sheet cells that belongs to a book view (a pane, or a header following a pane).
 */
public interface SheetView {

	/** The book view the sheet view belongs to. */
	BaseBookView getSheetBean();
}
