package com.tf.calcview.view;

import com.tf.drawing.ClientAnchor;

import java.awt.Rectangle;

/**
 * One of the (up to four) panes of a book view showing the cells of the active sheet.
 */
public interface SheetPane {

	int getWidth();

	int getHeight();

	/** The pane's content component (the grid). */
	CalcEditorView getContent();

	/** View bounds of this pane to logical bounds (zoom 1, from cell A1). */
	Rectangle toModelBounds(Rectangle view);

	/** The cell anchor of logical bounds on the pane's sheet. */
	ClientAnchor createAnchor(Object shape, Rectangle logical);
}
